/*
 * ScrollView subclass that only passes each of the three standard view constructors through to
 * ScrollView, with no added behaviour.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class LeziyouScrollView extends ScrollView {

	public LeziyouScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public LeziyouScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
	}

	public LeziyouScrollView(Context context) {
		super(context);
		
	}

}
