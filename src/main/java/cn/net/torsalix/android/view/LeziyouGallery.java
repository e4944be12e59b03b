/*
 * Gallery subclass that only forwards the three standard view constructors and adds no behaviour
 * of its own.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

public class LeziyouGallery extends Gallery {


	public LeziyouGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LeziyouGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LeziyouGallery(Context context) {
		super(context);
	}


}
