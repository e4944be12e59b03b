/*
 * Shows a map with markers for one or more hotspots and, in navigation mode, a route from the
 * device's position to a single hotspot. onCreate sets up the map and reads the intent extras,
 * then calls initData. initData loads the hotspot from the local DAO or, failing that, fetches it
 * on a worker thread, stores it, and calls initData again on the UI thread. The device position
 * comes from last-known fixes in enableMyLocation, or else from a one-shot GPS listener that
 * starts the route search itself. Worker threads post overlay changes back through runOnUiThread,
 * and the hotspot and current_loc fields are shared across these paths.
 */
package cn.net.torsalix.android.activity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.MabcCustomItemizedOverlay;
import cn.net.torsalix.android.common.MabcInchOverlayItem;
import cn.net.torsalix.android.common.RouteOverlay;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.webapi.GetOffsetLocation;
import cn.net.torsalix.android.webapi.GoogleRouteDataApi;
import cn.net.torsalix.android.webapi.HotspotDataApi;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

public class GoogleMapNavicatActivity extends MapActivity {

	private MapView mapView;
	/**
	 * This is the live list that mapView draws, so adding an overlay to it, as marker does, makes
	 * that overlay visible.
	 */
	private List<Overlay> overlays;
	private MapController mapController;
	private Location location;
	private View proView;
	/** 在地图上的预览视图 **/
	private View popView;
	/** 我的位置覆盖物 **/
	private MyLocationOverlay myLocationOverlay;
	private GeoPoint geoPoint;
	/**
	 * Holds the boxed value of getLongExtra with a default of 0, so it is never null here, and 0
	 * means no single hotspot was requested.
	 */
	private Long hotspotId;
	private int type;
	/**
	 * Passed to each item overlay built in marker; the two-argument markerHotspot passes 0
	 * instead.
	 */
	private int isPothost;
	private TextView titleTv;
	private LocationManager locationManager;
	/**
	 * Holds the best known device position: set by enableMyLocation from last-known fixes, or
	 * later by the listener. The route search in initData needs it.
	 */
	private Location current_loc;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Fires only when no last known fix was found at start. It removes itself after the first fix,
	 * so the route is searched once. Only a single hotspot (not the campaign map) gets a route.
	 */
	private LocationListener listener = new LocationListener() {

		public void onLocationChanged(Location location) {
			current_loc = location;
			if (hotspot != null && type == 1
					&& hotspot.getLatitudeOffset() != null
					&& hotspot.getLongitudeOffset() != null) {
				// If the hotspot is still being fetched, this is skipped, but current_loc is
				// already set, so the re-run of initData starts the route instead.
				searchRouteResult(getGeoPointByLocation(location),
						getGeoPointByLocation(getLocationByHotspot(hotspot)));
			}
			// Unregistering after the first fix means later movement never triggers another route
			// search.
			locationManager.removeUpdates(listener);
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mapview);
		// 设置布局参数
		mapView = (MapView) findViewById(R.id.MAIN_MAPVIEW_ID);
		overlays = mapView.getOverlays();
		// Runs before initData so that current_loc is already filled when a last-known fix exists.
		enableMyLocation();// 查看当前位置
		// 获取地图控制器
		mapController = mapView.getController();
		// GeoPoint takes integer microdegrees; this starting centre is replaced by the animateTo
		// calls in initData.
		mapController.animateTo(new GeoPoint(30301200, 120148800));// 设置地图中心点
		// 设置地图的初始级别
		mapController.setZoom(intZoomLevel);
		// Inflated without a parent, then added to mapView and hidden; every item overlay gets
		// this same view as its popup.
		popView = super.getLayoutInflater().inflate(R.layout.popview, null);
		// 在mapview添加popview,地图上的被点击后出现的悬浮框，也就是 popupOverlay
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
		titleTv = (TextView) findViewById(R.id.module_top_title);
		titleTv.setText("地图");
		popView.setVisibility(View.GONE);
		proView = findViewById(R.id.ProgessBar_layout);
		// 获取我的位置覆盖图
		myLocationOverlay = new MyLocationOverlay(this, mapView);// 我的位置覆盖物对象
		myLocationOverlay.enableMyLocation();// 启动我的位置层
		hotspotId = this.getIntent().getLongExtra("hotspotId", 0);
		type = this.getIntent().getIntExtra("type", 0);// 点击入口：0（位置），1（导航）
		isPothost = this.getIntent().getIntExtra("isPothost", 0);
		findViewById(R.id.module_top_left).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		String name = this.getIntent().getStringExtra("name");// 标识显示的位置名称
		if (name != null) {
			titleTv.setText(name);
		}
		if (hotspotId != null && hotspotId != 0) {
			// The progress view stays visible until the position branch of initData or a drawn
			// route hides it.
			proView.setVisibility(View.VISIBLE);
		}
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {
				// runOnFirstFix runs this when the overlay gets its first fix, which can be on a
				// thread other than the UI thread.
				geoPoint = myLocationOverlay.getMyLocation();
			}
		});
		initData();
	}

	private Hotspot hotspot;
	private int intZoomLevel = 16;// 放大级别
	private List<Hotspot> hotspots;

	private Handler handler = new Handler();

	/**
	 * Can run twice: on a local cache miss, the fetch thread stores the hotspot and calls initData
	 * again, and that second pass finds it in the DAO.
	 */
	private void initData() {
		if (hotspotId != null && hotspotId != 0) {
			try {
				// Overrides the initial zoom of 16 whenever a single hotspot is requested.
				mapView.getController().setZoom(12);
				hotspot = DaoFactory.getHotspotDao()
						.getHotspotById(hotspotId);
				if (hotspot != null) {
					Log.w("用缓存", "");
				} else {
					new Thread() {
						@Override
						public void run() {
							hotspot = new HotspotDataApi()
									.getHotspotById(hotspotId);
							// Marks the fetched record as downloaded before it is written to the
							// local store.
							hotspot.setIsDownload(1L);// 标识已下载
							List<Hotspot> hotspotList = new ArrayList<Hotspot>();
							hotspotList.add(hotspot);
							try {
								DaoFactory.getHotspotDao().addHotspotsWithArgs(
										hotspotList);
								// initData touches views and shows toasts, so it is posted back to
								// the UI thread rather than run on this worker thread.
								runOnUiThread(new Runnable() {
									public void run() {
										initData();
									}
								});
							} catch (DBException e) {
								e.printStackTrace();
							}
						}
					}.start();
				}
			} catch (DBException e) {
				e.printStackTrace();
			}
			// On a cache miss the hotspot is still null at this point, so every single-hotspot
			// step below is skipped until the second pass. Missing offsets return early and skip
			// the list markers too.
			if (hotspot != null && (hotspot.getLatitudeOffset() == null
					|| hotspot.getLongitudeOffset() == null)) {
				Toast.makeText(this, "缺少经纬度数据...", Toast.LENGTH_LONG).show();
				return;
			}
			if (hotspot != null) {
				// A type of 1 is navigation: the map is centred on the device, and the hotspot
				// marker is drawn only once a route arrives.
				if (type == 1) {
					titleTv.setText("导航");
					if (current_loc != null) {
						mapView.getController().animateTo(
								getGeoPointByLocation(current_loc));// 当前移动位置
					} else {
						Toast.makeText(this, "正在定位城市！请稍后...",
								Toast.LENGTH_LONG).show();
					}
				} else {
					markerHotspot(hotspot);
					mapView.getController().animateTo(
							getGeoPointByLocation(getLocationByHotspot(hotspot)));
					titleTv.setText("位置");
					proView.setVisibility(View.GONE);
				}
				// With no position yet, the GPS listener starts this same search after its first
				// fix.
				if (current_loc != null && hotspot != null && type == 1) {
					searchRouteResult(getGeoPointByLocation(current_loc),
							getGeoPointByLocation(getLocationByHotspot(hotspot)));// 搜索线路
				}
			}
		}
		// Campaign mode: the list comes from AppCache under "activitys", and entries whose
		// getIsSign is 1 get a filled star while the others get an empty one.
		if (this.getIntent().getBooleanExtra("activitys", false)) {
			ArrayList<Hotspot> tempList = (ArrayList<Hotspot>) AppCache
					.get("activitys");
			if (tempList != null && tempList.size() > 0) {
				for (Hotspot hotspot : tempList) {
					if (1 == hotspot.getIsSign()) {
						markerHotspot(hotspot, true);
					} else {
						markerHotspot(hotspot, false);
					}
				}
				if (myLocationOverlay != null) {
					mapView.getOverlays().add(myLocationOverlay);
					if (current_loc != null) {
						mapView.getController().animateTo(
								getGeoPointByLocation(current_loc));// 当前移动位置
					}
				} else {
					mapView.getController().animateTo(
							getGeoPointByLocation(getLocationByHotspot(tempList
									.get(0))));// 设置地图中心点
				}
			}
		}

		// The selection is removed from AppCache once it is drawn, so a second initData pass or a
		// later launch does not draw it again.
		List<Hotspot> selectList = (List<Hotspot>) AppCache.get("selectList");
		if (selectList != null && selectList.size() > 0) {
			for (Hotspot hotspot : selectList) {
				markerHotspot(hotspot);
			}
			AppCache.remove("selectList");
			mapView.getController().animateTo(
					getGeoPointByLocation(getLocationByHotspot(selectList
							.get(0))));// 设置地图中心点
		}
	}

	/**
	 * 启用我的位置
	 */
	private void enableMyLocation() {
		// Prefers GPS: the network fix is read first and is replaced when a GPS fix exists, so
		// with both available the GPS one is used.
		String serviceName = Context.LOCATION_SERVICE;
		locationManager = (LocationManager) getSystemService(serviceName);

		current_loc = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gpsLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (gpsLocation != null) {
			current_loc = gpsLocation;
		}
		if (current_loc == null) {
			AppMethod.getToast(this, "正在获取当前位置，请稍后...");
			// Asks for updates at most every 5000 ms and only after a move of 2 metres; the
			// listener unregisters itself after its first fix.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					5000L, 2f, listener);
		}
		if (current_loc != null) {
			Log.w("当前位置", current_loc.getLatitude() + "--"
					+ current_loc.getLongitude());
		}
	}

	/**
	 * 显示兴趣点
	 * 
	 * @param hotspot
	 */
	public void markerHotspot(Hotspot hotspot, boolean isChecked) {
		// Builds a separate item overlay for each hotspot and calls onTap right away, so the popup
		// opens for the marker just added.
		try {
			if (hotspot != null) {
				GeoPoint gpGeoPoint = null;
				if (hotspot.getLatitude() != null
						&& hotspot.getLongitude() != null) {
					// Uses the offset coordinates in microdegrees, cast with truncation: for
					// example 31.5 becomes 31500000.
					gpGeoPoint = new GeoPoint((int) (hotspot
							.getLatitudeOffset() * 1e6), (int) (hotspot
							.getLongitudeOffset() * 1e6));
				}

				Drawable drawable;
				if (isChecked) {
					drawable = getResources().getDrawable(
							android.R.drawable.star_on);
				} else {
					drawable = getResources().getDrawable(
							android.R.drawable.star_off);
				}
				MabcCustomItemizedOverlay customItemizedOverlay = new MabcCustomItemizedOverlay(
						drawable, this, popView, mapView, handler, 0);
				MabcInchOverlayItem overlayItem = new MabcInchOverlayItem(
						gpGeoPoint, "", "", hotspot);
				customItemizedOverlay.addOverlay(overlayItem);
				mapView.getOverlays().add(customItemizedOverlay);
				customItemizedOverlay.onTap(gpGeoPoint, mapView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void markerCurrentLocation(Location location) {
		// The current-position marker carries no hotspot, so its item gets a null hotspot.
		marker(location, "当前位置", "", android.R.drawable.star_big_on, null);
	}

	// 自动搜索路线
	private void searchRouteResult(final GeoPoint from, final GeoPoint to) {
		// Shifts the start point through GetOffsetLocation, then asks GoogleRouteDataApi for the
		// route points from that start to the destination. A null or empty result leaves the map
		// unchanged.
		new Thread() {
			public void run() {
				final Location offsetLocation = new GetOffsetLocation()
						.getLocationOffset(getLocationByGeoPoint(from));
				final List<GeoPoint> gList = new GoogleRouteDataApi().getListGeoPoint(
						AppMethod.getLocationStr(offsetLocation),
						AppMethod.getGeoPointStr(to));// 得到路线点集合
				if (gList != null && gList.size() > 0) {
					for (GeoPoint geoPoint : gList) {
						Log.w("GeoPoint", geoPoint.getLatitudeE6() + "--"
								+ geoPoint.getLongitudeE6());
					}
					Log.w("geoSize", gList.size() + "");
					runOnUiThread(new Runnable() {
						public void run() {
							RouteOverlay routeOverlay = new RouteOverlay(gList);
							mapView.getOverlays().add(routeOverlay);// 添加路线覆盖
							markerCurrentLocation(offsetLocation);// 到当前位置;
							// Centres the map on the last route point, which is the destination
							// end of the route.
							mapController.animateTo(gList.get(gList.size() - 1));
							markerHotspot(hotspot);// 到达点
							proView.setVisibility(View.GONE);
						}
					});
				}
			};
		}.start();
	}

	public void getOffsetLocation(final Location location) {
		// Runs the offset lookup off the UI thread, then draws the current-position marker on the
		// UI thread.
		new Thread() {
			public void run() {
				final Location locationOffset = new GetOffsetLocation()
						.getLocationOffset(location);
				runOnUiThread(new Runnable() {
					public void run() {
						markerCurrentLocation(locationOffset);
					}
				});
			};
		}.start();
	}

	/**
	 * Converts degrees to integer microdegrees with truncation, for example 45.123456 to 45123456;
	 * a null location gives null.
	 */
	public GeoPoint getGeoPointByLocation(Location location) {
		GeoPoint geoPoint = null;
		if (location != null) {
			geoPoint = new GeoPoint((int) (location.getLatitude() * 1e6),
					(int) (location.getLongitude() * 1e6));
		}
		return geoPoint;
	}

	/**
	 * 显示地图定位
	 * 
	 * @param drawable
	 * @param name
	 * @param desc
	 * @param location
	 */
	public void marker(Location location, String name, String desc,
			int drawable, Hotspot hotspot) {
		GeoPoint geoPoint = getGeoPointByLocation(location);
		// A null location produces a null point, and then no overlay is added.
		if (geoPoint != null) {
			Drawable drawableP = getResources().getDrawable(drawable);
			MabcCustomItemizedOverlay customItemizedOverlay = new MabcCustomItemizedOverlay(
					drawableP, this, popView, mapView, handler, isPothost);
			MabcInchOverlayItem overlayItem = new MabcInchOverlayItem(geoPoint,
					name, desc, hotspot);
			customItemizedOverlay.addOverlay(overlayItem);
			overlays.add(customItemizedOverlay);
		}
	}

	public Location getLocationByHotspot(Hotspot hotspot) {
		Location location = new Location("");
		// Satellite mode uses the hotspot's raw latitude and longitude; the map mode uses the
		// offset pair.
		if (mapView.isSatellite()) {
			location.setLatitude(hotspot.getLatitude());
			location.setLongitude(hotspot.getLongitude());
		} else {
			location.setLatitude(hotspot.getLatitudeOffset());
			location.setLongitude(hotspot.getLongitudeOffset());
		}
		return location;
	}

	/**
	 * The inverse of getGeoPointByLocation: 45123456 divided by 1E6 gives 45.123456, and a null
	 * point gives null.
	 */
	public Location getLocationByGeoPoint(GeoPoint from) {
		Location location = new Location("");
		if (from != null) {
			location.setLatitude(from.getLatitudeE6() / 1E6);
			location.setLongitude(from.getLongitudeE6() / 1E6);
		} else {
			location = null;
		}
		return location;
	}

	public void markerHotspot(Hotspot hotspot) {
		// Picks the icon from the hotspot type id, 1 to 5, and any other id falls back to the
		// system star_off icon. Hotspots without a latitude or longitude get no marker.
		if (hotspot.getLatitude() != null && hotspot.getLongitude() != null) {
			Integer drawableId;
			if (hotspot.getHotspotTypeId() == 1) {// 兴趣
				drawableId = R.drawable.intrest;
			} else if (hotspot.getHotspotTypeId() == 2) {// 住
				drawableId = R.drawable.hotel;
			} else if (hotspot.getHotspotTypeId() == 3) {// 食
				drawableId = R.drawable.foot;
			} else if (hotspot.getHotspotTypeId() == 4) {// 购
				drawableId = R.drawable.shopping_;
			} else if (hotspot.getHotspotTypeId() == 5) {// 娱
				drawableId = R.drawable.fun_;
			} else {
				drawableId = android.R.drawable.star_off;
			}
			marker(getLocationByHotspot(hotspot), "", "", drawableId, hotspot);
		}
	}

	@Override
	protected void onDestroy() {
		// listener is set when the field is declared, so this always unregisters it, which stops
		// GPS updates if the activity closes before a first fix.
		if (listener != null) {
			locationManager.removeUpdates(listener);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with disableMyLocation in onPause, so the my-location layer tracks position only
		// while the activity is in the foreground.
		myLocationOverlay.enableMyLocation();
	}

	@Override
	protected void onPause() {
		myLocationOverlay.disableMyLocation();
		super.onPause();
	}

}
