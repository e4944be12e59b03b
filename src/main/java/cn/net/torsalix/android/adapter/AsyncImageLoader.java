/*
 * Returns a bitmap at once when it is in the memory cache or the local file cache; otherwise it
 * returns null and fetches the image on a new thread. The download goes to the local file cache
 * and is decoded from there by loadLocal, and the result goes to ImageCallback on the main thread.
 * Every decoded bitmap is framed if that is set and stored in the memory cache, so later calls for
 * the same URL return it directly.
 */
package cn.net.torsalix.android.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.PathManager;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 异步加载图片。
 * <p>
 * 先查内存缓存，再查本地图片缓存（PathManager.getImgLocalPath），都没有时在后台线程下载到本地，
 * 下载完成后在UI线程回调 ImageCallback；此时 loadDrawable 返回 null。
 */
public class AsyncImageLoader {

	/**
	 * Keyed by the URL string. Soft references let the system free bitmaps under memory pressure,
	 * after which the next call decodes the file again. Guarded by its own lock because the
	 * download thread writes to it too.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	/** 回调总在UI线程执行 */
	private Handler handler = new Handler(Looper.getMainLooper());

	/** 为图片加白色相框 */
	private boolean addPhotoFrame = false;

	/**
	 * Affects only bitmaps decoded after the call; ones already in the memory cache keep their
	 * earlier form.
	 */
	public void setAddPhotoFrame(boolean addPhotoFrame) {
		this.addPhotoFrame = addPhotoFrame;
	}

	/**
	 * 加载服务器上的图片，imageUrl 为相对图片根目录的路径
	 */
	public Bitmap loadDrawable(String imageUrl, ImageCallback imageCallback) {
		return load(imageUrl, false, imageCallback);
	}

	/**
	 * 加载微博图片，imageUrl 为完整的网络地址
	 */
	public Bitmap loadWeiboDrawable(String imageUrl, ImageCallback imageCallback) {
		return load(imageUrl, true, imageCallback);
	}

	private Bitmap load(final String imageUrl, final boolean isWeibo,
			final ImageCallback imageCallback) {
		if (AppMethod.isEmpty(imageUrl)) {
			return null;
		}
		synchronized (imageCache) {
			SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
			if (softReference != null && softReference.get() != null) {
				return softReference.get();
			}
		}
		// 本地已有缓存文件时直接返回
		Bitmap bitmap = loadLocal(imageUrl);
		if (bitmap != null) {
			return bitmap;
		}
		// The callback runs only on this path; when a bitmap is returned directly, it is never
		// called.
		new Thread() {
			@Override
			public void run() {
				try {
					if (isWeibo) {
						AppCache.downloadWeiboImgForCache(imageUrl);
					} else {
						AppCache.downloadImgForCache(imageUrl);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed download calls back with null.
				final Bitmap bmp = loadLocal(imageUrl);
				handler.post(new Runnable() {
					public void run() {
						imageCallback.imageLoaded(bmp, imageUrl);
					}
				});
			}
		}.start();
		return null;
	}

	/**
	 * 从本地缓存文件读取图片并放入内存缓存，没有或无法解码时返回 null
	 */
	private Bitmap loadLocal(String imageUrl) {
		String localPath = PathManager.getImgLocalPath(imageUrl);
		if (!new File(localPath).isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(localPath);
		if (bitmap == null) {
			return null;
		}
		if (addPhotoFrame) {
			bitmap = addPhotoFrame(bitmap);
		}
		synchronized (imageCache) {
			imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	/**
	 * 在大14px的白底上偏移7px绘制，四周留7px白边
	 */
	private Bitmap addPhotoFrame(Bitmap bitmap) {
		// A 100x80 image yields a 114x94 bitmap with the original drawn at (7, 7).
		Bitmap photoImage = Bitmap.createBitmap(bitmap.getWidth() + 14,
				bitmap.getHeight() + 14, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(photoImage);
		canvas.drawColor(Color.WHITE);
		canvas.drawBitmap(bitmap, 7, 7, null);
		return photoImage;
	}

	/**
	 * 图片加载完成后的回调，bitmap 为 null 表示加载失败
	 */
	public interface ImageCallback {
		public void imageLoaded(Bitmap imageBitmap, String imageUrl);
	}
}
