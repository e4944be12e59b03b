/*
 * Shows hotspot markers on a map and turns a tap into a shared info bubble. Items are added with
 * addOverlay and served back to ItemizedOverlay through createItem and size. On each tap the
 * single popView is moved to the marker, reset, and filled with the hotspot name plus either a
 * details link (isPothost 1) or its address. A small image, if there is one, is fetched on a
 * worker thread and set through handler on the main thread. Markers that are not hotspots show
 * their own title and snippet.
 */
package cn.net.torsalix.android.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.activity.HotspotInfoActivity;
import cn.net.torsalix.android.domain.Hotspot;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;

import java.util.ArrayList;

/**
 * 地图上的热点标记图层。点击标记时把 popView 移到标记处并显示热点名称和小图；
 * isPothost 为 1 时点击弹出框打开热点详情，否则只显示地址。
 */
public class MabcCustomItemizedOverlay extends ItemizedOverlay<MabcInchOverlayItem> {
	private ArrayList<MabcInchOverlayItem> mapOverlays = new ArrayList<MabcInchOverlayItem>();
	private Context context;
	private View popView;
	private MapView mapView;
	/** 小图下载完成后经它回到主线程设置图片 */
	private Handler handler;
	private int isPothost;

	public MabcCustomItemizedOverlay(Drawable defaultMarker, Context context, View popView,
			MapView mapView, Handler handler, int isPothost) {
		// boundCenterBottom anchors each marker by its bottom centre, so the pin tip sits on the
		// point.
		super(boundCenterBottom(defaultMarker));
		this.context = context;
		this.popView = popView;
		this.mapView = mapView;
		this.handler = handler;
		this.isPothost = isPothost;
	}

	@Override
	protected MabcInchOverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {
		return mapOverlays.size();
	}

	public void addOverlay(MabcInchOverlayItem overlayItem) {
		mapOverlays.add(overlayItem);
		// populate must run after every add so the overlay re-reads size and createItem; without
		// it, new markers are neither drawn nor tappable.
		populate();
	}

	/**
	 * 弹出显示该点的悬浮框
	 */
	@Override
	protected boolean onTap(int i) {
		MabcInchOverlayItem item = mapOverlays.get(i);
		final Hotspot hotspot = item.getHotspot();
		// popView must already be attached to mapView with MapView.LayoutParams, or this cast
		// fails.
		MapView.LayoutParams geoLp = (MapView.LayoutParams) popView.getLayoutParams();
		geoLp.point = item.getPoint();
		mapView.updateViewLayout(popView, geoLp);
		popView.setVisibility(View.VISIBLE);
		TextView title = (TextView) popView.findViewById(R.id.map_bubbleTitle);
		TextView text = (TextView) popView.findViewById(R.id.map_bubbleText);
		final ImageView icon = (ImageView) popView.findViewById(R.id.map_icon);
		// The bubble is reused across taps, so parts set for a previous hotspot are hidden again
		// first.
		popView.findViewById(R.id.media_bt).setVisibility(View.GONE);
		icon.setVisibility(View.GONE);
		View.OnClickListener detailListener = null;
		if (hotspot == null) {
			// 当前位置等非热点标记
			title.setText(item.getTitle());
			text.setText(item.getSnippet());
		} else {
			title.setText(Html.fromHtml("<b>" + hotspot.getName() + "</b>"));
			if (isPothost == 1) {
				text.setText(Html.fromHtml("<u>查看详情</u>"));
				detailListener = new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(context, HotspotInfoActivity.class);
						intent.putExtra("HOTSPOTID", hotspot.getId());
						context.startActivity(intent);
					}
				};
			} else {
				text.setText(hotspot.getAddress());
			}
			final String smaImg = hotspot.getSmaImg();
			if (!AppMethod.isEmpty(smaImg)) {
				// The placeholder stays until the download thread posts the bitmap, and it remains
				// if decoding returns null.
				icon.setImageResource(R.drawable.img_none);
				icon.setVisibility(View.VISIBLE);
				new Thread() {
					public void run() {
						try {
							AppCache.downloadImgForCache(smaImg);
						} catch (Exception e) {
							e.printStackTrace();
						}
						final Bitmap bitmap = FileUtil.getLoacalBitmap(PathManager.getImgLocalPath(smaImg));
						if (bitmap != null) {
							handler.post(new Runnable() {
								public void run() {
									icon.setImageBitmap(bitmap);
								}
							});
						}
					}
				}.start();
			}
		}
		// Setting the listener, which may be null, on all three views clears a details link left
		// by an earlier tap.
		title.setOnClickListener(detailListener);
		text.setOnClickListener(detailListener);
		icon.setOnClickListener(detailListener);
		// Returning true marks the tap as handled.
		return true;
	}
}
