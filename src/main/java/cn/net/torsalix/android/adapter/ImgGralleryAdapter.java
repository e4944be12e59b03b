/*
 * Supplies Gallery ImageViews, one per Img, kept in imgViewMap by Img id and built without using
 * convertView. The first request for an id creates a CENTER_CROP view that fills its parent and
 * starts an async load of the mid-size image. The callback looks the view up again by id before
 * drawing. map records position to view once a bitmap has been set.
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

public class ImgGralleryAdapter extends BaseAdapter {
	private Context context;
	private List<Img> imgs;
	private static final int LOADIMG = 0x110;
	private AsyncImageLoader asyncImageLoader;
	private Map<Integer, Object> map = new HashMap<Integer, Object>();
	private Map imgViewMap = new HashMap();
	public ImgGralleryAdapter(Context c, List<Img> imgs) {
		this.context = c;
		this.imgs = imgs;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return imgs.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up by Img id, so two positions with the same id share one view, and a
		// cached view is returned without being reloaded.
		ImageView i = (ImageView) imgViewMap.get(imgs.get(position).getId());
		if(i==null){
			i = new ImageView(context);
			i.setLayoutParams(new Gallery.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			// 设置图片的缩放类型
			i.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// 图片间隔
			i.setPadding(1, 1, 1, 1);
			
			final Img img = imgs.get(position);
			imgViewMap.put(img.getId(), i);
			

			// The callback reads the view from imgViewMap, not from the local variable, so it
			// draws on whatever view is registered for this id when the bitmap arrives.
			Bitmap bitmap = asyncImageLoader.loadDrawable(
					img.getMidImg(), new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(final Bitmap bitmap,
								String imageUrl) {
							final ImageView imageView = (ImageView) imgViewMap.get(img.getId());
							if (bitmap != null && imageView != null) {
								imageView.setImageBitmap(bitmap);
								map.put(position, imageView);
							}
						}
					});
			// A non-null result is a cache hit drawn at once; otherwise the placeholder shows
			// until the callback sets the bitmap.
			if (bitmap != null) {
				i.setImageBitmap(bitmap);
				map.put(position, i);
			} else {
				i.setImageResource(R.drawable.img_none);
			}
		}
		return i;
	}
	
	
}
