/*
 * Builds Gallery items for a list of Img records, one center-cropped ImageView per item, filled
 * with the mid-size image from AsyncImageLoader. When the loader returns a bitmap at once it is
 * shown directly; otherwise a placeholder is shown and the callback later sets the bitmap on the
 * view stored in imgViewMap under the image id. Views are cached in imgViewMap and never recycled
 * through convertView.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.Img;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CityGralleryAdapter extends BaseAdapter {
	private Context context;
	private AsyncImageLoader asyncImageLoader;
	private static final int LOADIMG=0x110;
	private List<Img> imgs;
	private Map imgViewMap=new HashMap();
	private Map<Integer, Object> map = new HashMap<Integer, Object>();
	public CityGralleryAdapter(Context c,List<Img> imgs){
		this.context=c;
		this.imgs=imgs;
		asyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {

		return imgs.size();
	}

	public Object getItem(int position) {

		return position;

	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {  
		
		// convertView is ignored; an ImageView is built only when this lookup in imgViewMap finds
		// none.
		ImageView i = (ImageView) imgViewMap.get(position);  
        if (i == null) {  
            i = new ImageView(context);  
            i.setLayoutParams(new Gallery.LayoutParams(
					android.view.ViewGroup.LayoutParams.FILL_PARENT,
					android.view.ViewGroup.LayoutParams.FILL_PARENT));
            i.setScaleType(ImageView.ScaleType.CENTER_CROP);
			i.setPadding(1, 1, 1, 1);
			final Img img = imgs.get(position);
			imgViewMap.put(img.getId(), i);
			// A non-null return is treated as ready to show; a null return leaves the placeholder
			// until the callback finds the view by image id and sets the bitmap.
			Bitmap bitmap = asyncImageLoader.loadDrawable(img.getMidImg(),
					new AsyncImageLoader.ImageCallback() {
						public void imageLoaded(Bitmap bitmap,
								String imageUrl) {
							ImageView imageView = (ImageView) imgViewMap.get(img.getId()) ;
							if (bitmap != null && imageView != null) {
								imageView.setImageBitmap(bitmap );
								//保存到map里
								map.put(position, imageView);
							}
						}
					});
			if (bitmap != null) {
				i.setImageBitmap(bitmap );
				//保存到map里
				map.put(position, i);
			}else{
				i.setImageResource(R.drawable.img_none);
			}
        }  
  
        return i;  
	}
}
