/*
 * Shows a travel line in three tabs, overview text, a per-day hotspot list and a map, switched by
 * button1 to button3 through changeImageTitle. initData loads the line on a worker thread, either
 * from the local DAO or from RecommentDataApi, caches a downloaded copy through addCache, and then
 * posts setDetail to the UI thread. hotspotlist holds one hotspot list per day, and num_day picks
 * the day shown in the list, the day label and the map. The left and right buttons move num_day
 * through showDayDetailLine, which ignores out-of-range days, and each day change rebuilds the map
 * markers through refresh.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.LineAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.MabcCustomItemizedOverlay;
import cn.net.torsalix.android.common.MabcInchOverlayItem;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.TravelLine;
import cn.net.torsalix.android.domain.TravelLine_r_hotspot;
import cn.net.torsalix.android.webapi.RecommentDataApi;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.mapabc.mapapi.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * 线路详情页面
 */
public class RecommendLine extends MapActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final int LINE_FINISH = 0x100;// 线路加载完成

	private List<Hotspot> data;
	private ImageView image_title;
	private TextView txt_day;
	private TextView line_detail;
	private TextView toptitle; // 顶部标题
	private Button button_left;
	private Button button_right;
	private LineAdapter favAdapter;
	private View lineMapView;// 推荐路线地图
	private MapView mMapView;

	private View popView;
	private List<Route> routeResult;
	/**
	 * Outer index is the day, counted from 0; each inner list holds that day's hotspots in
	 * visiting order.
	 */
	private List<List<Hotspot>> hotspotlist;

	private TravelLine line;

	private RelativeLayout layout1;

	private ListView listview;

	// 当前是哪一天
	private int num_day = 0;

	/**
	 * Built on the main thread; initData posts setDetail through it, and markerHotspot passes it
	 * to every overlay it creates.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			int what = msg.what;
			switch (what) {
			case LINE_FINISH:

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 0 until the map tab has been opened once; showLineMap sets it to 1 so that its first draw
	 * and centering happen only once.
	 */
	private int mapIsInstance = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean onKeyDown;
		// Back finishes the activity directly and reports the key as not consumed.
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			this.finish();
			onKeyDown = false;
		} else {
			onKeyDown = super.onKeyDown(keyCode, event);
		}
		return onKeyDown;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recommendline);

		toptitle = (TextView) this.findViewById(R.id.module_top_title);
		toptitle.setText("线路安排");

		Button btn_right = (Button) findViewById(R.id.module_top_right);
		btn_right.setVisibility(View.GONE);

		lineMapView = (View) findViewById(R.id.map_layout);
		Button btn_left = (Button) findViewById(R.id.module_top_left);
		btn_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				RecommendLine.this.finish();
			}
		});
		mMapView = (MapView) findViewById(R.id.mapView);
		// The popup view is attached to the map at bottom centre with no GeoPoint and stays
		// hidden; each overlay created in markerHotspot receives it.
		popView = super.getLayoutInflater().inflate(R.layout.popview, null);
		mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);

		mMapView.getController().setZoom(14);
		image_title = (ImageView) findViewById(R.id.image1);
		TextView button1 = (TextView) findViewById(R.id.button1);
		button1.setOnClickListener(this);

		TextView button2 = (TextView) findViewById(R.id.button2);
		button2.setOnClickListener(this);

		TextView button3 = (TextView) findViewById(R.id.button3);
		button3.setOnClickListener(this);

		line_detail = (TextView) findViewById(R.id.textview1);

		layout1 = (RelativeLayout) findViewById(R.id.layout1);

		listview = (ListView) findViewById(R.id.listContent);

		txt_day = (TextView) findViewById(R.id.txt_day);

		button_left = (Button) findViewById(R.id.button_left);
		button_left.setOnClickListener(this);

		button_right = (Button) findViewById(R.id.button_right);
		button_right.setOnClickListener(this);

		data = new ArrayList<Hotspot>();

		favAdapter = new LineAdapter(RecommendLine.this, data, listview);
		listview.setAdapter(favAdapter);

		listview.setOnItemClickListener(this);

		// Called last, because setDetail, posted from the worker thread, uses the adapter and
		// views set up above.
		initData();
	}

	private void initData() {
		new Thread() {
			@Override
			public void run() {
				try {
					// A missing LINEID extra yields 0, which blocks the remote fetch below.
					Long lineid = RecommendLine.this.getIntent().getLongExtra("LINEID", 0L);
					String updateStr = RecommendLine.this.getIntent().getStringExtra("UPDATEDATE");
					line = DaoFactory.getTravelLineDao().getObject(lineid);
					// && binds tighter than ||, so this reads (cached line exists and its sync
					// date is not older than UPDATEDATE) or offline. When offline, hotspots come
					// from the DAO even if the line is null. When there is no usable cache, the
					// app is online and lineid is 0, neither branch runs and both line and
					// hotspotlist stay null.
					if (line != null && AppMethod.getIntDate(line.getSycDate()) >= AppMethod.getIntDate(updateStr) || AppCache.isOffLine()) {
						hotspotlist = DaoFactory.getTravelLineDao().getHotspotListList(lineid);
					} else if (lineid > 0L) {
						line = new RecommentDataApi().getDetail(lineid);
						hotspotlist = line.getHotspotlist();
						// Stamping the downloaded line with UPDATEDATE makes the date test above
						// pass on the next visit, so the DAO copy is used until the server date
						// moves on.
						line.setSycDate(updateStr);
						addCache(line);
					}
					// View updates must run on the UI thread, so setDetail is posted rather than
					// called here.
					handler.post(new Runnable() {
						public void run() {
							setDetail();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * 添加到缓存
	 */
	public void addCache(TravelLine travelLine) {
		// Inserts the line, then each day's hotspots, and builds one join row per hotspot whose
		// dayTime is the day index. For days [[A, B], [C]] the rows are A/0, B/0 and C/1, saved
		// together at the end. Any exception is printed and the remaining steps are skipped.
		try {
			DaoFactory.getTravelLineDao().insert(travelLine);
			int i = 0;
			List<TravelLine_r_hotspot> tList = new ArrayList<TravelLine_r_hotspot>();
			for (List<Hotspot> hList : travelLine.getHotspotlist()) {
				DaoFactory.getHotspotDao().addHotspotsWithArgs(hList);
				for (Hotspot hotspot : hList) {
					TravelLine_r_hotspot travelLine_r_hotspot = new TravelLine_r_hotspot();
					travelLine_r_hotspot.setDayTime(i);
					Log.w("dayTime", "dayTime" + i);
					travelLine_r_hotspot.setPlayNote(hotspot.getPlayNote());
					travelLine_r_hotspot.setPlayTime(hotspot.getPlayTime());
					travelLine_r_hotspot.setHotspotId(hotspot.getId());
					travelLine_r_hotspot.setTravelId(travelLine.getId());
					tList.add(travelLine_r_hotspot);
				}
				i++;
			}
			DaoFactory.getTravelLineDao().addTravelLineRationHotspot(tList);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A null line throws here and is caught, so the screen keeps its layout defaults; otherwise it
	 * shows day num_day, which is 0 on first load.
	 */
	private void setDetail() {
		try {
			toptitle.setText(line.getLineName());
			line_detail.setText(line.getLineDes());
			showDayDetailLine(num_day);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds one single-item overlay per hotspot. Non-satellite maps use the offset coordinates and
	 * satellite maps the raw ones, converted from degrees to microdegrees (30.5 becomes 30500000).
	 * If the chosen pair is null, gpGeoPoint stays null.
	 */
	public void markerHotspot(Hotspot hotspot) {
		if (hotspot != null) {
			GeoPoint gpGeoPoint = null;
			if (!mMapView.isSatellite()) {
				if (hotspot.getLatitudeOffset() != null && hotspot.getLongitudeOffset() != null) {
					gpGeoPoint = new GeoPoint((int) (hotspot.getLatitudeOffset() * 1E6), (int) (hotspot.getLongitudeOffset() * 1E6));
				}
			} else {
				if (hotspot.getLatitude() != null && hotspot.getLongitude() != null) {
					gpGeoPoint = new GeoPoint((int) (hotspot.getLatitude() * 1E6), (int) (hotspot.getLongitude() * 1E6));
				}
			}
			Drawable drawable = null;

			// The null check comes first because the comparisons below unbox the Integer type id.
			// Ids 1 to 5 get their own icons, and any other value gets star_off.
			if (hotspot.getHotspotTypeId() == null) {
				drawable = getResources().getDrawable(android.R.drawable.star_off);
			} else if (hotspot.getHotspotTypeId() == 1) {
				drawable = getResources().getDrawable(R.drawable.intrest);
			} else if (hotspot.getHotspotTypeId() == 2) {
				drawable = getResources().getDrawable(R.drawable.hotel);
			} else if (hotspot.getHotspotTypeId() == 3) {
				drawable = getResources().getDrawable(R.drawable.foot);
			} else if (hotspot.getHotspotTypeId() == 4) {
				drawable = getResources().getDrawable(R.drawable.shopping_);
			} else if (hotspot.getHotspotTypeId() == 5) {
				drawable = getResources().getDrawable(R.drawable.fun_);
			} else {
				drawable = getResources().getDrawable(android.R.drawable.star_off);
			}

			MabcCustomItemizedOverlay itemizedOverlay = new MabcCustomItemizedOverlay(drawable, RecommendLine.this, popView, mMapView, handler,
					1);
			MabcInchOverlayItem overlayItem = new MabcInchOverlayItem(gpGeoPoint, "", "", hotspot);
			itemizedOverlay.addOverlay(overlayItem);
			mMapView.getOverlays().add(itemizedOverlay);
			itemizedOverlay.onTap(gpGeoPoint, mMapView);
		}
	}

	/**
	 * 0 shows only the description, 1 shows layout1 with the day list, and 2 shows layout1 with
	 * the map instead of the list and triggers showLineMap.
	 */
	private void changeImageTitle(int i) {
		switch (i) {
		case 0:
			// 线路概览
			image_title.setBackgroundResource(R.drawable.bg_xianlu1);
			line_detail.setVisibility(View.VISIBLE);
			layout1.setVisibility(View.GONE);
			lineMapView.setVisibility(View.GONE);
			break;
		case 1:
			// 每日详细安排
			image_title.setBackgroundResource(R.drawable.bg_xianlu2);
			line_detail.setVisibility(View.GONE);
			layout1.setVisibility(View.VISIBLE);
			listview.setVisibility(View.VISIBLE);
			lineMapView.setVisibility(View.GONE);
			break;
		case 2:
			// 线路地图
			image_title.setBackgroundResource(R.drawable.bg_xianlu3);
			line_detail.setVisibility(View.GONE);
			listview.setVisibility(View.GONE);
			layout1.setVisibility(View.VISIBLE);
			lineMapView.setVisibility(View.VISIBLE);
			showLineMap();
			break;
		}
	}

	/**
	 * Runs its body only on the first call. The flag is set before the data check, but
	 * showDayDetailLine redraws the map on its own once data arrives.
	 */
	public void showLineMap() {
		// 执行一次地图显示
		if (mapIsInstance == 0) {
			mapIsInstance = 1;
			// Only day 0 is checked for being non-empty; an empty list for num_day makes get(0)
			// throw inside the try, which is caught.
			if (hotspotlist != null && hotspotlist.size() > 0 && hotspotlist.get(0).size() > 0) {
				refresh(hotspotlist.get(num_day));
				GeoPoint startPoint = null;
				try {
					startPoint = getGeoPointByHotspot(hotspotlist.get(num_day).get(0));
					mMapView.getController().animateTo(startPoint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 地图刷新
	 * 
	 * @param hotspots
	 */
	public void refresh(List<Hotspot> hotspots) {
		// A null or empty list leaves the existing markers in place; otherwise every overlay is
		// cleared and one marker is added per hotspot.
		if (hotspots != null && !hotspots.isEmpty()) {
			this.mMapView.getOverlays().clear();
			for (Hotspot item : hotspots) {
				markerHotspot(item);
			}
		}
	}

	/* 根据某个景点获取他出地图的坐标 */
	public GeoPoint getGeoPointByHotspot(Hotspot hotspot) {
		GeoPoint geoPoint = null;
		if (hotspot != null) {
			// Uses the offset coordinates whether or not the map is in satellite mode, scaled by
			// 1E6 like markerHotspot; a null hotspot gives null.
			if (!AppMethod.isEmpty("" + hotspot.getLatitudeOffset()) && !AppMethod.isEmpty("" + hotspot.getLongitudeOffset())) {
				geoPoint = new GeoPoint((int) (hotspot.getLatitudeOffset() * 1E6), (int) (hotspot.getLongitudeOffset() * 1E6));
			}
		}
		return geoPoint;
	}

	public void searchRouteResult(GeoPoint startPoint, GeoPoint endPoint) {
	}

	/**
	 * Accepts i only when it is at least 0 and below both line.getDays() and hotspotlist.size();
	 * otherwise nothing changes. With 3 days and num_day 2, the right button asks for 3 and is
	 * ignored, so the arrows stop at the first and last day.
	 */
	private void showDayDetailLine(int i) {// i从0开始
		if (line == null || hotspotlist == null) {
			return;
		}
		Log.w("date", line.getDays() + "天");
		if (i >= 0 && i < line.getDays() && i < hotspotlist.size()) {
			// data is the adapter's own list, so it is refilled in place before
			// notifyDataSetChanged.
			data.clear();
			data.addAll(hotspotlist.get(i));
			num_day = i;
			// The label is 1-based: num_day 0 is shown as day one, in Chinese numerals from
			// AppMethod.transitionChinese.
			txt_day.setText("第" + AppMethod.transitionChinese(num_day + 1) + "天");
			favAdapter.notifyDataSetChanged();

			if (mMapView != null) {
				refresh(hotspotlist.get(i));
				GeoPoint startPoint = null;
				try {
					// Centres the map on the day's first hotspot; an empty day throws on get(0),
					// which is caught.
					startPoint = getGeoPointByHotspot(hotspotlist.get(i).get(0));
					mMapView.getController().animateTo(startPoint);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		// Every resume, including a return from HotspotInfoActivity, resets the screen to the
		// overview tab.
		changeImageTitle(0);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			changeImageTitle(0);
			break;
		case R.id.button2:
			changeImageTitle(1);
			break;
		case R.id.button3:
			changeImageTitle(2);
			break;
		case R.id.button_left:
			showDayDetailLine(num_day - 1);
			break;
		case R.id.button_right:
			showDayDetailLine(num_day + 1);
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// The position indexes data, which mirrors the day shown now, so the click opens that
		// day's hotspot.
		final Hotspot hotspot = data.get(arg2);
		Intent intent = new Intent(this, HotspotInfoActivity.class);
		intent.putExtra("HOTSPOTID", hotspot.getId());
		startActivity(intent);
	}

}
