/*
 * Supplies fixed 140×105 dp ImageViews with FIT_CENTER scaling to the GalleryFlow, one per Img,
 * each showing that image's mid-size URL. Each view is tagged with its position so the loader's
 * callback can find it in the gallery when the bitmap arrives; a cache hit is drawn at once.
 * createPhotoFrame passes a frame flag on to the loader. getScale gives a size factor that halves
 * with each step away from the centre item.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.UnitChange;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.view.GalleryFlow;

import java.util.List;

public class GalleryImagAdapter extends BaseAdapter {
	private ViewHolder viewHolder;
	private Context mContext;
	int mGalleryItemBackground;
	private boolean isAddFrame;
	final int reflectionGap = 7;
	private GalleryFlow gallery;

	public GalleryImagAdapter(Context c, List<Img> imgs, GalleryFlow gallery) {
		mContext = c;
		this.mimgs = imgs;
		this.isAddFrame = false;
		this.gallery = gallery;
		asyncImageLoader = new AsyncImageLoader();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

		}
	};

	/**
	 * Sets both this adapter's flag and the loader's flag, then returns the value that was set.
	 */
	public boolean createPhotoFrame(boolean addFrameToImg) {
		this.isAddFrame = addFrameToImg;
		asyncImageLoader.setAddPhotoFrame(addFrameToImg);
		return isAddFrame;
	}

	/**
	 * Decodes the file and draws it on a canvas 14 px larger in each dimension, filled white and
	 * offset by 7 px, which leaves a 7 px white border on every side; e.g. a 100×80 image becomes
	 * 114×94.
	 */
	private Bitmap addPhotoFrame(String filePath) {
		Bitmap bitmap = BitmapFactory.decodeFile(filePath);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap photoImage = null;
		photoImage = Bitmap.createBitmap(width + 14, height + 14, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photoImage);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 7, 7, null);
		return photoImage;
	}

	private List<Img> mimgs;
	private AsyncImageLoader asyncImageLoader;

	private Resources getResources() {
		return null;
	}

	public int getCount() {
		return mimgs.size();
	}

	public Object getItem(int position) {
		// Returns the position itself, not the Img at that position.
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ImageView imageView = new ImageView(mContext);
			convertView = imageView;
			viewHolder = new ViewHolder();
			viewHolder.imageView = (ImageView) convertView;
			viewHolder.imageView.setLayoutParams(new Gallery.LayoutParams(
					UnitChange.dipToPx(140, mContext), UnitChange.dipToPx(
							105, mContext)));

			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_CENTER); // 设置图片的缩放类型
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// An Integer position tag; the callback searches the gallery with the same position, so a
		// view rebound to another position is not found.
		viewHolder.imageView.setTag(position);
		Bitmap bmp = asyncImageLoader.loadDrawable(mimgs.get(position).getMidImg(),
				new AsyncImageLoader.ImageCallback() {

					public void imageLoaded(Bitmap imageBitmap,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) gallery.findViewWithTag(position);
						if (imageViewByTag != null && imageBitmap != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						} else {
							AppMethod.Log("notelist__图片加载失败");
						}
					}

				});

		// The placeholder is set as the background, so a bitmap set later through setImageBitmap
		// draws over it.
		if (bmp == null)
			viewHolder.imageView.setBackgroundResource(R.drawable.img_none);
		else {
			viewHolder.imageView.setImageBitmap(bmp);
		}
		return convertView;
	}

	public void GC() {
	}

	private static class ViewHolder {
		ImageView imageView;
	}

	/**
	 * For example, offset 0 gives 1, ±1 gives 0.5 and ±2 gives 0.25. The focused flag does not
	 * enter the result, and Math.max keeps the result from going below 0.
	 */
	public float getScale(boolean focused, int offset) {
		/* Formula: 1 / (2 ^ |offset|) */
		return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs(offset)));
	}

}
