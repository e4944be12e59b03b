/*
 * Shows the selected city's hotspots as markers on a Google map and in a list, filters them by the
 * type checkboxes, and starts audio guides for hotspots near the device. initData loads hotspots
 * into the shared static list, first from the local DAO and then from the web API, and posts
 * PROMESSAGE. The handler then installs the touch handling, sorts by distance and calls pointNear,
 * which sorts, filters by typeIds, pages by PAGESIZE and passes the result to markerRefresh to
 * rebuild every overlay and the list. GPS fixes flow through processLocationUpdated, and
 * background threads reach the UI only through mhandler messages. Static fields such as hotspots,
 * typeIds, intZoomLevel, city and currentPage outlive a single instance.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButton;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.HotspotAdapter;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.ConfirmNet;
import cn.net.torsalix.android.common.CustomItemizedOverlay;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.common.MediaManager;
import cn.net.torsalix.android.common.MyOverlayer;
import cn.net.torsalix.android.common.TouchLight;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.UpdateConnectDao;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.GoogleAddress;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.SpecMes;
import cn.net.torsalix.android.domain.UpdateConnect;
import cn.net.torsalix.android.webapi.GetOffsetLocation;
import cn.net.torsalix.android.webapi.GoogleGetCityByLocation;
import cn.net.torsalix.android.webapi.HotspotDataApi;
import cn.net.torsalix.android.webapi.SpecMesDataApi;
import cn.net.torsalix.android.webapi.WebDataApi;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class LeziyouMap extends MapActivity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Radius in kilometres used by GetDistance, so every distance stored on a Hotspot and compared
	 * below is in km.
	 */
	private static final double EARTH_RADIUS = 6378.137;
	/**
	 * When the nearest filtered hotspot is farther than this many km from the queried point,
	 * pointNear also fetches hotspots around that point from the web API.
	 */
	public static final double MAXCITYSIZE = 50;
	/**
	 * pointNear shows the nearest currentPage * PAGESIZE hotspots, so page 2 shows the nearest 40.
	 */
	public static final int PAGESIZE = 20;
	/**
	 * Handler message code carrying a Hotspot whose audio should start, sent by the first download
	 * thread in processLocationUpdated.
	 */
	public static final int AUDIOPATH = 272;
	/**
	 * Handler message code sent by initData each time a non-empty hotspot list has been loaded.
	 */
	private static final int PROMESSAGE = 281;
	/**
	 * Handler message code sent once the offset position of the device has been fetched in
	 * getLocationOffset.
	 */
	private static final int LOCATION_OFFSET = 385;
	// 步行时自动播放的距离阈值为0.05km
	private static final float AUDIOPLAYDIS_WALK = 0.05f;
	/**
	 * Auto-play threshold in km used instead of the walking one when the MODE_ADVANCE setting
	 * parses to 1.
	 */
	private static final float AUDIOPLAYDIS_DRIVE = 0.2f;
	private static final int NEARDISTANCE = 10;

	/**
	 * Equals MESSAGE (both 288), so the check in onActivityResult matches the speech-recognition
	 * request started with MESSAGE.
	 */
	private static final int REQUEST_SUCCESS = 288;

	/**
	 * Zoom level the code tracks itself; markerRefresh compares each hotspot's level against it,
	 * and it is static, so it carries over to a new instance.
	 */
	private static int intZoomLevel = 15;

	public MapView mapView;
	public View popView;
	public TextView tv1;

	private Button searchBt, btnSpeak, loadMoreBt;
	private ZoomButton zoomIn;
	private ZoomButton zoomOut;
	private TextView txtNews;
	private CheckBox toggleButton_map;
	private CheckBox toggleButton_satelite;
	private EditText searchEt;
	private Location location;
	private LocationManager locationManager;
	private GeoPoint tempGp;
	private Hotspot hotspot;
	/**
	 * The MapView's own overlay list, stored in init; markerRefresh clears it through mapView and
	 * the marker methods append to it.
	 */
	private static List<Overlay> overlays;
	private MapController mapController;
	/**
	 * Hotspot type ids enabled by the checkboxes; hotspotListFilterByTypes adds a hotspot once per
	 * matching entry, so a repeated id would list that hotspot twice.
	 */
	private static List<Long> typeIds = new ArrayList<Long>();
	/**
	 * Master hotspot list for the current city, replaced by the initData thread; pointNear and
	 * yourLocationCenter sort it in place.
	 */
	private static List<Hotspot> hotspots = null;
	/**
	 * Position handed from findCityByLocation or yourLocationCenter to the
	 * REDIRECT_CURRENT_POSITION handler, which clears it after use so a stale message does
	 * nothing.
	 */
	private Location redirectLocation = null;
	private Boolean isPoint = false;
	
	/**
	 * Time of the last down or move event; on release, more than 1000 ms since then counts as a
	 * long press.
	 */
	private long clickTime;
	/**
	 * Number of hotspots between 0 and 10 km from the last position passed to setDistance.
	 */
	private static int nearHots = 0;
	/**
	 * Prefix joined with each hotspot's audio path to form its download URL; set in init.
	 */
	private static String webSite = null;
	/**
	 * Distance of the last hotspot examined in processLocationUpdated, copied into a final local
	 * for its download thread.
	 */
	private static double distance;

	private static final int MESSAGE = 288;
	private Button imageButton;
	private CheckBox cb_area, cb_gourmet, cb_hotel, cb_fun, cb_shopping;
	/**
	 * Device position after GetOffsetLocation; map mode draws the user marker here, and it starts
	 * as an empty Location until the first fetch finishes.
	 */
	private Location locationOffset = new Location("");
	private RelativeLayout layout_searchbar;

	/**
	 * Page count for pointNear; a long press resets it to 1 and the load-more button advances it.
	 */
	public static int currentPage = 1;

	/**
	 * Raw and offset positions saved when LOCATION_OFFSET was last handled; getLocationOffset
	 * reuses the cached offset while location equals preLocation.
	 */
	private Location preLocation, preLocationOffset;
	/**
	 * Projection captured once in init and used to turn touch pixels into a GeoPoint and the
	 * screen corners into coordinates.
	 */
	private Projection jProjection;
	private Point point, tempPoint;
	/**
	 * While true, markerRefresh draws every filtered hotspot regardless of its level; callers set
	 * it around a refresh and clear it afterwards.
	 */
	private Boolean isSearch = false;
	private MediaManager mediaManager;
	private RelativeLayout relativeLayout;
	private MediaPlayer mediaPlayer;
	/**
	 * Hotspots most recently shown; zooming and switching map mode redraw this list.
	 */
	private List<Hotspot> tempList = new ArrayList<Hotspot>();
	private Boolean isFinish = false;
	private boolean flag = true;
	/**
	 * ii counts move events in a gesture and ij counts moves that stayed within 3 px of tempPoint,
	 * used to detect a finger held still.
	 */
	private int i, ii, ij;
	private static final int MSG_UPDATE_TXTNEWS = 119;
	private static final int ISCURRENT = 387;
	private static final int REDIRECT_CURRENT_POSITION = 386;
	private static final int MEDIA_MSG = 336;
	private long hotspotId;
	private String audioPath;
	private Bitmap bitmap;
	private Bundle bundle;
	/**
	 * 1 when reverse geocoding placed the device inside the selected city; yourLocationCenter then
	 * recentres the map on each fix.
	 */
	private int isCurrentCity;
	private boolean isOnpause;

	public Boolean isGraSelect = false;
	private MyLocationOverlay myLocationOverlay;
	/**
	 * Set by onPause to end the title rotation loop; volatile because that loop reads it on its
	 * own thread.
	 */
	private volatile boolean isExist = false;
	/**
	 * Identifies the live title rotation thread; a thread that is no longer referenced here leaves
	 * its loop and stops advancing specIndex.
	 */
	private volatile Thread titleThread;
	/**
	 * Slides the news text in from 200 px to the right of its place.
	 */
	private TranslateAnimation translateAnimation = new TranslateAnimation(
			200f, 0.0f, 0.0f, 0.0f);

	/**
	 * Every background thread reports here, so map, list and widget updates all run on the thread
	 * that created the activity.
	 */
	public Handler mhandler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			// Centres on the redirected position, shows the nearest hotspots around it, then
			// clears redirectLocation.
			if (msg.what == REDIRECT_CURRENT_POSITION) {
				if (redirectLocation != null) {
					tempGp = getGeoPointByLocation(redirectLocation);
					refreshMapView(tempGp, mapView, intZoomLevel);
					isSearch = true;
					tempList = pointNear(tempGp, currentPage);
					if (tempList != null && tempList.size() > 0) {
						markerRefresh(tempList, location);
					}
					isSearch = false;
					redirectLocation = null;
				}

			} else if (msg.what == ISCURRENT) {
				// The list fetched from the web for a point far from the city replaces tempList
				// and is drawn with the zoom filter off.
				tempList = new ArrayList<Hotspot>();
				ArrayList<Hotspot> arrayList = msg.getData().getParcelableArrayList("list");
				tempList = arrayList;
				Log.w("arrayList", tempList.size() + "---");
				isSearch = true;
				 if(tempList!=null&&tempList.size()>0){
					markerRefresh(tempList, location);
				}
				isSearch = false;
				progressLayout.setVisibility(View.GONE);
			} else if (msg.what == PROMESSAGE) {
				// Hotspots are ready: hide the progress bar, start gesture handling, sort by
				// distance from the device and show the city.
				progressLayout.setVisibility(View.GONE);
				// 地图重新设置地图中心之后 更新热点 因为地图移动会获取能够地图中全部的热点
				mapView.setOnTouchListener(new View.OnTouchListener() {

					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (intZoomLevel != mapView.getZoomLevel()) {
							Log.w("intZoom", mapView.getZoomLevel() + "");
							intZoomLevel = mapView.getZoomLevel();
							if (tempList != null && tempList.size() > 0) {
								isSearch = true;
								markerRefresh(tempList, location);
								isSearch = false;
							} else {
								markerRefresh(hotspots, location);
							}
						}
						Log.w("citytour", "地圖縮放等級" + mapView.getZoomLevel());
						// A long press is more than 4 near-still moves or more than 1000 ms since
						// the last down or move; for example 5 moves each within 3 px of tempPoint
						// make ij 5 and the release loads page 1 around the pressed point.
						switch (event.getAction()) {
						case MotionEvent.ACTION_DOWN:
							ii = 0;
							ij = 0;
							point = new Point((int) event.getX(), (int) event
									.getY());
							clickTime = System.currentTimeMillis();
							Log.w("fff", "---------=" + ii + "++" + clickTime);
							break;
						case MotionEvent.ACTION_MOVE:
							ii++;
							point = new Point((int) event.getX(), (int) event
									.getY());
							clickTime = System.currentTimeMillis();
							Log.w("temp", point.x + "-" + point.y);
							if (tempPoint != null
									&& Math.abs(point.x - tempPoint.x) < 3
									&& Math.abs(point.y - tempPoint.y) < 3) {
								ij++;

							} else {
								tempPoint = point;
								Log.w("noEq", "noEq" + ij);
							}
							break;
						case MotionEvent.ACTION_UP:
							long endS = System.currentTimeMillis();
							long clickSecond = endS - clickTime;
							Log.w("second", clickSecond + "--" + ij);
							if (ij > 4 || clickSecond > 1000) {
								tempGp = jProjection.fromPixels(point.x,
										point.y);
								double latitude = tempGp.getLatitudeE6() / 1E6;
								double longitude = tempGp.getLongitudeE6() / 1E6;
								Log.w("點擊--", "緯度：" + latitude + "經度;"
										+ longitude);
								currentPage = 1;
								
								tempList = pointNear(tempGp, currentPage);
								// Returning false here keeps this release from reaching
								// mapView.onTouchEvent, so the long press is not also handled as a
								// map gesture.
								return false;
							}
							break;
						}
						// Every other event is forwarded to the MapView itself, and its result
						// decides whether the event is consumed.
						return mapView.onTouchEvent(event);
					}
				});
				// Writes distances from the device into the hotspots and sorts them ascending
				// before the city view is drawn.
				yourLocationCenter(location);
				// Falls back to the cached city when the current one has no latitude.
				if (AppMethod.isEmpty(city.getLatitude())) {
					city = AppCache.getCity();
				}
				if (!AppMethod.isEmpty(city.getLatitude())
						&& !AppMethod.isEmpty(city.getLongitude())) {
					GeoPoint geoPoint = setGPint(Double.parseDouble(city
							.getLatitude()), Double.parseDouble(city
							.getLongitude()));

					if (geoPoint != null) {
						pointNear(geoPoint, currentPage);
						refreshMapView(geoPoint, mapView, intZoomLevel);

					}

				} else {
					// 将城市的名字反解成经纬度
					new Thread() {
						public void run() {

							// 根据城市名称获取city的经纬度
							Location location = GoogleGetCityByLocation
									.getLocationByCityName(city.getName());
							final GeoPoint geoPoint = getGeoPointByLocation(location);

							mhandler.post(new Runnable() {

								@Override
								public void run() {
									if (geoPoint != null) {

										pointNear(geoPoint, currentPage);
										refreshMapView(geoPoint, mapView,
												intZoomLevel);

									}
								}
							});
						}
					}.start();
				}

			} else if (msg.what == AUDIOPATH) {
				// Starts a guide only when the player cached in AppCache is absent or idle, so one
				// guide plays at a time.
				mediaPlayer = (MediaPlayer) AppCache.get("mediaPlayer");
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					Log.w("mediaPlay", "isNull");
				} else {
					addMedia((Hotspot) msg.obj);
				}
			} else if (LOCATION_OFFSET == msg.what) {
				try {
					// Drops the last overlay when it is the previous position marker, before
					// drawing the new one. An empty list throws, and the catch swallows it.
					if (overlays.get(overlays.size() - 1) instanceof MyOverlayer) {
						overlays.remove(overlays.size() - 1);
					}
					markerCurrentLocation(locationOffset);
					preLocation = location;
					preLocationOffset = locationOffset;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (1 == msg.what) {
				// 首次定位时发送的方向信息，不做处理
			} else if (MEDIA_MSG == msg.what) {
				Boolean isPlaying = true;
				Bundle bundle = msg.getData();
				String audioPath = bundle.getString("audioPath");
				String base_audioPath = bundle.getString("base_audioPath");
				// Without an explicit base path, the audio path is taken between the first and
				// last '#' of the overlay text built by markerHotspot; for example
				// "12.3#a/b.mp3#s.png" yields "a/b.mp3".
				if (base_audioPath == null) {
					base_audioPath = audioPath.substring(
							(audioPath.indexOf("#") + 1), audioPath
									.lastIndexOf("#"));
				}
				String hotspotName = bundle.getString("hotspotName");
				hotspotId = bundle.getLong("hotspotId");
				AppCache.put("MEDIAISPLAYING", isPlaying);
				Log.w("audioPath", audioPath);
				flag = true;
				ViewGroup mediaGrop = (ViewGroup) findViewById(R.id.media_parent);
				// Drops the old manager reference before a new bar is created for this hotspot.
				if (mediaManager != null) {
					mediaManager = null;
				}
				mediaManager = MediaManager.getInstance(LeziyouMap.this,
						hotspotName, base_audioPath, mediaGrop, 1);

				try {
					mediaManager.showBar();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (msg.what == MSG_UPDATE_TXTNEWS) {
				// Shows the next rotated title with a one-second slide-in.
				SpecMes obj = (SpecMes) msg.obj;
				txtNews.setText(obj.getTitle());
				// 添加动画
				translateAnimation.setDuration(1000);
				txtNews.startAnimation(translateAnimation);
			}
		}
	};
	private int status = 1;
	private Boolean isShow = true;
	private Boolean isGraShow = true;
	/**
	 * Each GPS fix replaces location and runs the distance, redraw and audio logic in
	 * processLocationUpdated; null fixes are ignored.
	 */
	private LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			if (location != null) {
				LeziyouMap.this.location = location;
				processLocationUpdated(location);
				Log.w("當前點", location.toString());
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};
	private int specIndex;
	private RelativeLayout progressLayout;
	private List<SpecMes> lists;
	private HotspotAdapter hotspotAdapter;
	private ListView listView;
	private String hotImg = "";
	int jf = 0;
	private List<Hotspot> hotspot_list = new ArrayList<Hotspot>();
	private static long cityId;
	private static Long hotId;
	private static String hotName;
	private static City city;

	// function: 输入几条Hotspot，前面几条显示在listview上面......
	public List<Hotspot> addShowList(List<Hotspot> list, int end) {
		// Replaces the contents of list with the first end hotspots of the master list; subList
		// throws when end exceeds its size.
		list.clear();
		list.addAll(hotspots.subList(0, end));
		return list;
	}

	// 判断temp是否位于start与end构成的矩形范围内
	public int compareGeopoint(GeoPoint start, GeoPoint end, GeoPoint temp) {
		// Returns 1 only when temp lies strictly inside the box with start as the north-west
		// corner and end as the south-east corner; a point on an edge returns 0.
		if (start.getLatitudeE6() > temp.getLatitudeE6()
				&& temp.getLatitudeE6() > end.getLatitudeE6()
				&& start.getLongitudeE6() < temp.getLongitudeE6()
				&& temp.getLongitudeE6() < end.getLongitudeE6()) {
			return 1;
		}
		return 0;
	}

	protected void addMedia(Hotspot obj) {

		// Shows the player bar for the hotspot's audio through a newly obtained MediaManager;
		// failures of showBar are printed and ignored.
		ViewGroup mediaGrop = (ViewGroup) findViewById(R.id.media_parent);
		if (mediaManager != null) {
			mediaManager = null;
		}
		Log.w("playMusic", obj.getName());
		mediaManager = MediaManager.getInstance(LeziyouMap.this, obj.getName(),
				obj.getAudioPath(), mediaGrop, 1);
		try {
			mediaManager.showBar();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		long startMap = System.currentTimeMillis();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// init must run after setContentView because it looks up every view, and the
		// MyLocationOverlay below needs the mapView that init finds.
		setContentView(R.layout.lzymap);
		isExist=false;
		AppMethod.Log("map--onCreate");
		AppCache.put("RUN_MODEL", LeziyouConstant.RUN_MODEL_NAVICAT);
		ExitApplication.getInstance().addActivity(this);

		// 热点列表listview
		listView = (ListView) findViewById(R.id.list_view);
		hotspotAdapter = new HotspotAdapter(LeziyouMap.this, hotspot_list,
				listView);
		listView.setAdapter(hotspotAdapter);
		// The tapped row index is read from hotspot_list, the same list the adapter displays, and
		// its id opens the detail screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(LeziyouMap.this,
						HotspotInfoActivity.class);
				intent.putExtra("HOTSPOTID", hotspot_list.get(arg2).getId());
				startActivity(intent);
			}
		});

		init();
		myLocationOverlay = new MyLocationOverlay(this, mapView);
		// The first-fix callback sends message code 1, which the handler deliberately ignores.
		myLocationOverlay.runOnFirstFix(new Runnable() {
			public void run() {

				mhandler.sendMessage(mhandler.obtainMessage(1, myLocationOverlay
						.getOrientation()));
				Log.w("myLocation", myLocationOverlay.getMyLocation()
						.getLatitudeE6()
						+ "---"
						+ myLocationOverlay.getOrientation());

			}
		});
		long endMap = System.currentTimeMillis();
		// Runs last, after init has loaded city, because a last known position immediately starts
		// findCityByLocation, which compares against city's name.
		initGps();
		Log.w("map", "启动map activity时间" + (endMap - startMap));
	}

	private void init() {
		// 地图定位
		Button btn_mylocation = (Button) findViewById(R.id.module_top_left);
		btn_mylocation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Recentres on the device and reloads the current page of nearby hotspots; does
				// nothing before the first position is known.
				if (location != null) {
					isSearch = true;
					tempGp = getGeoPointByLocation(location);
					pointNear(tempGp, currentPage);
					isSearch = false;
					refreshMapView(tempGp, mapView, intZoomLevel);
				}

			}
		});

		Button btn_searchbar = (Button) findViewById(R.id.module_top_right);
		layout_searchbar = (RelativeLayout) findViewById(R.id.ss);
		layout_searchbar.setVisibility(View.GONE);
		btn_searchbar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Toggles the search bar and always hides the hotspot list so the two panels never
				// overlap.
				if (layout_searchbar.getVisibility() != View.VISIBLE) {
					layout_searchbar.setVisibility(View.VISIBLE);
				} else {
					layout_searchbar.setVisibility(View.GONE);
				}
				if (listView.getVisibility() == View.VISIBLE) {
					listView.setVisibility(View.GONE);
				}

			}
		});
		mapView = (MapView) findViewById(R.id.MAIN_MAPVIEW_ID);
		// Overlays and the controller are fetched right after mapView so later calls in this
		// method and in markerRefresh can use them.
		overlays = mapView.getOverlays();
		mapController = mapView.getController();
		imageButton = (Button) findViewById(R.id.list_id);
		imageButton.setOnClickListener(this);
		loadMoreBt = (Button) findViewById(R.id.loadMore);
		loadMoreBt.setOnClickListener(this);
		loadMoreBt.setOnTouchListener(new TouchLight());
		searchBt = (Button) findViewById(R.id.searchCom);
		btnSpeak = (Button) findViewById(R.id.btn_speak_map);
		btnSpeak.setOnClickListener(this);
		searchBt.setOnClickListener(this);
		searchBt.setOnTouchListener(new TouchLight());
		searchEt = (EditText) findViewById(R.id.searchId);
		zoomIn = (ZoomButton) findViewById(R.id.zoomIn);
		zoomIn.setOnClickListener(this);
		zoomOut = (ZoomButton) findViewById(R.id.zoomOut);
		zoomOut.setOnClickListener(this);
		txtNews = (TextView) findViewById(R.id.txt_news);
		// 地图
		toggleButton_map = (CheckBox) findViewById(R.id.main_data_togbutton_id_map);

		toggleButton_map.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clicking either map toggle forces this pair into exclusive states, so the two
				// checkboxes act like radio buttons.
				toggleButton_map.setChecked(true);
				toggleButton_satelite.setChecked(false);

				mapView.setSatellite(false);
				// status records the mode; markers are redrawn because map mode uses offset
				// coordinates and satellite mode raw ones.
				status = 1; // map mode
				if (tempList != null) {
					markerRefresh(tempList, location);
				}

			}
		});

		toggleButton_satelite = (CheckBox) findViewById(R.id.main_data_togbutton_id_satellite);
		toggleButton_satelite.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				toggleButton_map.setChecked(false);
				toggleButton_satelite.setChecked(true);

				mapView.setSatellite(true);

				status = 2; // satelite mode
				if (tempList != null) {
					markerRefresh(tempList, location);
				}

			}
		});

		progressLayout = (RelativeLayout) findViewById(R.id.ProgessBar_layout);

		// 获取TelephonyManager准备为电话加监听
		TelephonyManager telephonyMangager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);

		// 通过TelephonyManager依个来监听电话
		telephonyMangager.listen(new TelListener(),
				PhoneStateListener.LISTEN_CALL_STATE);

		webSite = "http://www.citytour.example/";

		cb_area = (CheckBox) findViewById(R.id.cb_area);
		cb_area.setButtonDrawable(R.drawable.intrest_bd);
		cb_area.setOnCheckedChangeListener(this);
		cb_gourmet = (CheckBox) findViewById(R.id.cd_gourmet);
		cb_gourmet.setOnCheckedChangeListener(this);
		cb_gourmet.setButtonDrawable(R.drawable.foot_bd);
		cb_hotel = (CheckBox) findViewById(R.id.cb_hotel);
		cb_hotel.setOnCheckedChangeListener(this);
		cb_hotel.setButtonDrawable(R.drawable.hotel_bd);
		cb_fun = (CheckBox) findViewById(R.id.cb_fun);
		cb_fun.setOnCheckedChangeListener(this);
		cb_fun.setButtonDrawable(R.drawable.fun);
		cb_shopping = (CheckBox) findViewById(R.id.cb_shopping);
		cb_shopping.setOnCheckedChangeListener(this);
		cb_shopping.setButtonDrawable(R.drawable.shopping);
		popView = super.getLayoutInflater().inflate(R.layout.popview, null);
		mapView.setSatellite(false);
		// The popup view is attached to the map at the bottom centre and stays hidden until a
		// marker tap shows it.
		mapView.addView(popView, new MapView.LayoutParams(
				MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));

		popView.setVisibility(View.GONE);
		jProjection = mapView.getProjection();
		// typeIds is static, so it is seeded with all five types only when empty, keeping the
		// selection left by an earlier instance.
		if (typeIds.size() == 0) {
			typeIds.add(1l);
			typeIds.add(2l);
			typeIds.add(3l);
			typeIds.add(4l);
			typeIds.add(5l);
		}
		// Runs after the checkbox listeners are attached, so any box whose state it changes goes
		// through onCheckedChanged and updates typeIds.
		filterData();
		try {
			city = AppCache.getCity();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// city must be non-null here; an exception from AppCache.getCity leaves the previous
		// static value in place.
		cityId = city.getId();
		// The progress bar stays visible until a PROMESSAGE or ISCURRENT message hides it.
		progressLayout.setVisibility(View.VISIBLE);
		ConfirmNet connet = new ConfirmNet(this);
		if (!connet.openInternet()) {
		}

	}

	private void filterData() {
		Calendar c = Calendar.getInstance();

		// Bounds are strict, so food is preselected only at hours 12, 18 and 19, fun at 21 to 23
		// and hotels at 9 to 23; at 12:30 the hour is 12 and food is checked.
		int hout = c.get(Calendar.HOUR_OF_DAY);
		if ((hout > 11 && hout < 13) || (hout > 17 && hout < 20)) {
			cb_gourmet.setChecked(true);
		} else {
			cb_gourmet.setChecked(false);
		}

		if (hout > 20 && hout < 24) {
			cb_fun.setChecked(true);
		} else {
			cb_fun.setChecked(false);
		}

		if (hout > 8 && hout < 24) {
			cb_hotel.setChecked(true);
		} else {
			cb_hotel.setChecked(false);
		}

	}

	// 初始化当前城市的热点信息
	public void initData() {
		// Loads from the local database first for a quick display, then fetches from the web,
		// stores it, rereads the database and posts PROMESSAGE again, so the handler can run
		// twice.
		new Thread() {
			public void run() {

				// The city id comes from AppCache here, not from the static cityId field set in
				// init.
				Long cityId = AppCache.getCurrentCityId();;

				// 获取城市信息
				try {
					city = AppCache.getCity();
					hotspots = DaoFactory.getHotspotDao().getHotspotListByCity(
							cityId);
					if (hotspots != null && hotspots.size() > 0) {
						// 需要给handler发送消息
						Message message = new Message();
						message.what = PROMESSAGE;
						mhandler.sendMessage(message);

					}

				} catch (DBException e) {
					e.printStackTrace();
				}

				HotspotDataApi hotspotDataApi = new HotspotDataApi();
				hotspots = hotspotDataApi.getHotspotListByCity(cityId);
				if (hotspots != null && hotspots.size() > 0) {
					try {
						// 存到本地
						DaoFactory.getHotspotDao().addHotspotsWithArgs(
								hotspots);
					} catch (DBException e) {
						// When storing the fetched list fails, the update-connection record for
						// this city's hotspot URL is deleted before the rows are reread.
						UpdateConnectDao updateConnectDao = DaoFactory
								.getUpdateConnectDao();
						String url = WebDataApi.getUrl("hotspot",
								"getHotspotList");
						UpdateConnect updateConnect = new UpdateConnect();
						updateConnect.setObjId(cityId);
						updateConnect.setConnectUrl(url);
						try {
							updateConnectDao.deleteByObj(updateConnect);
						} catch (DBException e1) {
							e1.printStackTrace();
						}
						e.printStackTrace();
					}
					try {
						hotspots = DaoFactory.getHotspotDao()
								.getHotspotListByCity(cityId);
						if (hotspots != null && hotspots.size() > 0) {
							// 需要给handler发送消息
							Message message = new Message();
							message.what = PROMESSAGE;
							mhandler.sendMessage(message);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();

	}

	// 获得point中填入偏移后的经纬度....
	// 偏移后地图去的点击点经纬度。。。
	public void getLocationOffset() {
		// Reuses the cached offset while the raw position equals preLocation; otherwise fetches a
		// new offset on a background thread and finishes in the LOCATION_OFFSET handler.
		if (preLocation != null && location.equals(preLocation)) {
			markerCurrentLocation(locationOffset);
		} else {
			new Thread() {
				@Override
				public void run() {
					GetOffsetLocation getOffsetLocation = new GetOffsetLocation();
					locationOffset = getOffsetLocation
							.getLocationOffset(location);
					Message message = new Message();
					message.what = LOCATION_OFFSET;
					mhandler.sendMessage(message);

				}
			}.start();
			Log.w("isE", "!=");
		}

	}

	public Hotspot findHotspotById(long id) {
		// Never returns null: an unknown id or an empty list yields a new empty Hotspot.
		Hotspot hotspotResult = new Hotspot();
		if (hotspots != null && hotspots.size() > 0) {
			for (Hotspot hotspot : hotspots) {
				if (hotspot.getId() == id) {
					hotspotResult = hotspot;
					break;
				}
			}
		}
		return hotspotResult;

	}

	// 先取网络定位，有GPS定位时使用GPS定位
	public void initGps() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		// The network position is taken first and replaced by the GPS position when one exists.
		location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location locationg = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (locationg != null)
			location = locationg;

		// GPS定位5秒一次 10m以内不更新 ，省电
		long minTime = 5000;
		String power_saving = AppConfig.getInstance().getStoreValue(
				"POWER_SAVING_MODE");
		// Updates arrive at most every 5 s, or every 30 s when POWER_SAVING_MODE is "1", and only
		// after moving at least 10 m.
		if (power_saving != null && power_saving.equals("1"))
			minTime = 30000;
		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
				minTime, 10, listener);

		// With a last known position, it is cached and the city check starts at once instead of
		// waiting for the first fix.
		if (location != null) {
			AppCache.put("LOCATION", location);
			findCityByLocation(location);
		}
	}

	private GeoPoint getGeoPointByLocation(Location location) {
		GeoPoint gp = null;
		try {
			if (location != null) {
				// Degrees are scaled to microdegrees and truncated, for example 31.2304 becomes
				// 31230400; a null location yields null.
				double geoLatatitude = location.getLatitude() * 1E6;
				double geoLongitude = location.getLongitude() * 1E6;
				gp = new GeoPoint((int) geoLatatitude, (int) geoLongitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return gp;
	}

	private GeoPoint getGeoPointByHotspot(Hotspot hotspot) {
		GeoPoint gp = null;
		double geoLatatitude = 0;
		double geoLongitude = 0;
		if (hotspot != null && hotspot.getLatitude() != null
				&& hotspot.getLongitude() != null
				&& hotspot.getLatitudeOffset() != null
				&& hotspot.getLongitudeOffset() != null) {
			// Satellite mode uses the raw coordinates and map mode the offset ones, matching how
			// the marker for the hotspot is drawn; all four values must be non-null or the result
			// is null.
			if (mapView.isSatellite()) {

				geoLatatitude = hotspot.getLatitude() * 1E6;
				geoLongitude = hotspot.getLongitude() * 1E6;
			} else {
				geoLatatitude = hotspot.getLatitudeOffset() * 1E6;
				geoLongitude = hotspot.getLongitudeOffset() * 1E6;
			}

			gp = new GeoPoint((int) geoLatatitude, (int) geoLongitude);

		}
		return gp;
	}

	private void findCityByLocation(final Location location) {
		// Reverse geocoding runs off the main thread; only the redirect is sent back through the
		// handler.
		new Thread() {
			@Override
			public void run() {

				if (location != null) {
					GoogleGetCityByLocation googleGetCityByLocation = new GoogleGetCityByLocation();
					try {
						GoogleAddress googleAddress = new GoogleAddress(
								GoogleGetCityByLocation
										.getCityByLocation(location));
						String locationCityName = googleAddress.getCityName();
						// A null city name from the web lookup falls back to the platform
						// Geocoder.
						if (locationCityName == null) {
							locationCityName = getCityByGeoPoint(getGeoPointByLocation(location));
						}
						// Containment, not equality, decides the match, so a locality name that
						// includes the selected city's name counts as inside it.
						if(locationCityName.contains(city.getName())){
							redirectLocation = location;
							isCurrentCity = 1;
							mhandler.sendEmptyMessage(REDIRECT_CURRENT_POSITION);
							
						}else{
							Log.w("非当前城市", "非当前城市");
							isCurrentCity = 0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
			}

		}.start();

	}

	private String getCityByGeoPoint(GeoPoint gp) {
		// Returns the locality of the first Geocoder result, or null when there is no point, no
		// result or an exception.
		String cityName = null;
		try {
			// 将位置信息翻译成城市

			if (gp != null) {
				Geocoder mGeocoder = new Geocoder(LeziyouMap.this,
						Locale.getDefault());
				double latatitude = gp.getLatitudeE6() / 1E6;
				double longitude = gp.getLongitudeE6() / 1E6;
				List<Address> adsList = mGeocoder.getFromLocation(latatitude,
						longitude, 1);
				if (!adsList.isEmpty()) {
					Log.w("location", adsList.get(0).getLocality());
					cityName = adsList.get(0).getLocality();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cityName;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	public int findNear(Long hotspotId) {
		// Returns the index of the last hotspot whose id matches as an int, or 0 when none
		// matches, which cannot be told apart from a match at index 0.
		int j = 0;
		for (int i = 0; i < hotspots.size(); i++) {
			if (hotspotId.intValue() == hotspots.get(i).getId().intValue()) {
				j = i;
			}
		}
		return j;
	}

	@Override
	protected void onResume() {

		Log.i("LeziyouMap",  "onResume" + isExist);
		Log.i("LeziyouMap",  "onResume  pause" + isOnpause);
		mediaPlayer = (MediaPlayer) AppCache.get("mediaPlayer");
		// The player bar is shown only while a player is cached in AppCache.
		if (mediaPlayer == null&&relativeLayout!=null) {
			relativeLayout.setVisibility(View.GONE);
		} else if(mediaPlayer!=null&&relativeLayout!=null) {
			relativeLayout.setVisibility(View.VISIBLE);
		}
		// Reloads when nothing is loaded yet or another screen changed the city; clearing lists
		// also forces the titles to be fetched again.
		if (hotspots == null || hotspots.size() < 1) {
			initData();
		} else {
			if (AppCache.isChangleCity()) {
				lists = null;
				initData();
				AppCache.setChangleCity(false);
			}
		}
		AppMethod.Log("map--onResume");
		AppMethod.Log("map--isShowPosition" + AppCache.isShowPosition());
		
		myLocationOverlay.enableCompass();
		myLocationOverlay.enableMyLocation();
		// After a pause, queued title messages are dropped and rotation restarts from the first
		// title.
		if (isOnpause && isExist) {
			if (mhandler.hasMessages(MSG_UPDATE_TXTNEWS)) {
				mhandler.removeMessages(MSG_UPDATE_TXTNEWS);
			}
			isExist = false;
			isOnpause = false;
			specIndex = 0;
		}
		// Each resume starts a new rotation thread; any older one leaves its loop because
		// titleThread no longer refers to it.
		updateTitle();

		txtNews.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Opens the title at specIndex, so lists must already hold the loaded titles when
				// the text is tapped.
				bundle.putString("id", lists.get(specIndex).getId() + "");
				Intent intent = new Intent();
				intent.setClass(LeziyouMap.this, SpecMesInfoActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, -1);
			}
		});

		Log.i("LeziyouMap",  "onResumeExist  " + isExist);
		Log.i("LeziyouMap",  "onResumeExist  pause" + isOnpause);
		super.onResume();
	}

	private void updateTitle() {
		// Rotation only runs online; cached titles are reused and fetched for the current city
		// only when empty.
		if (!AppCache.isOffLine()) {
			titleThread = new Thread() {
				@Override
				public void run() {
					List<SpecMes> specs = lists;
					if ((specs == null || specs.size() == 0)) {
						specs = SpecMesDataApi.getList(AppCache.getCurrentCityId());
						lists = specs;
					}
					Log.w("isEXist", isExist + "");
					while (!isExist && titleThread == this) {
						// 循环轮播特产信息标题
						if (specs == null || specs.isEmpty()) {
							break;
						}
						int idx = specIndex;
						// Wraps around, so with 3 titles an index of 3 goes back to 0.
						if (idx >= specs.size()) {
							idx = 0;
							specIndex = 0;
						}
						mhandler.sendMessage(mhandler.obtainMessage(
								MSG_UPDATE_TXTNEWS, specs.get(idx)));
						try {
							// Each title stays on screen for 4 seconds before the next one is
							// sent.
							Thread.sleep(4000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// Only the live thread advances the index, so a superseded thread waking
						// from its sleep does not skip a title.
						if (titleThread == this) {
							specIndex = specIndex + 1;
						}
					}
				}
			};
			titleThread.start();
		}

	}

	@Override
	protected void onStart() {
		isExist = false;
		Log.i("LeziyouMap",  isExist + " onStart");
		super.onStart();
	}

	@Override
	protected void onRestart() {
		isExist = false;
		Log.i("LeziyouMap",  isExist + " onRestart");
		super.onRestart();
	}

	@Override
	protected boolean isLocationDisplayed() {
		return true;
	}

	@Override
	protected void onPause() {
		// Setting isExist ends the rotation loop, and the compass and location layer stop while
		// the screen is hidden.
		isOnpause = true;
		isExist = true;
		myLocationOverlay.disableCompass();
		myLocationOverlay.disableMyLocation();
		Log.i("LeziyouMap",  "onPause " + isExist);
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.searchCom:
			Log.w("search", "true");
			// Blank input does nothing; any match draws every result regardless of zoom level and
			// centres on the first.
			String keyWord = searchEt.getText().toString().trim();
			if (keyWord.length() >= 1) {
				isSearch = true;
				tempList = searchHotspot(searchEt.getText().toString());
				if (tempList != null && tempList.size() > 0) {

					markerRefresh(tempList, location);
					refreshMapView(getGeoPointByHotspot(tempList.get(0)),
							mapView, intZoomLevel);
				} else {
					AppMethod.getToast(this, "没有你搜索的内容").show();
				}
				isSearch = false;
			}

			break;
		case R.id.list_id:
			showListView();
			break;
		case R.id.btn_speak_map:
			try {
				// 启动语音识别并将识别结果返回
				Intent i = new Intent("android.speech.action.RECOGNIZE_SPEECH");
				i.putExtra("android.speech.extra.LANGUAGE_MODEL",
						"free_form");
				startActivityForResult(i, MESSAGE);
					}
			catch (Exception e) {
				Toast.makeText(getApplicationContext(),
						"Sorry！你系统未内置google语音功能，该功能不能使用！", Toast.LENGTH_LONG)
						.show();
				e.printStackTrace();
			}
			break;
		case R.id.loadMore:
			// Before any point is chosen, more results are loaded around the current map centre.
			if (tempGp == null) {
				mapView.getMapCenter();
				tempGp = mapView.getMapCenter();
			}

			// Post-increment passes the current page first, so with currentPage 1 a first press
			// reloads 20 hotspots and the next press shows 40.
			tempList = pointNear(tempGp, currentPage++);

			break;
		case R.id.zoomIn:
			zoomInfunction(false);

			break;
		case R.id.zoomOut:
			zoomOutfunction(false);
			break;
		default:
			break;
		}
	}

	// 采用模糊查询的方法进行搜索
	// 热点名称或标签中包含关键字即匹配
	public List<Hotspot> searchHotspot(String keyWord) {
		// Case-sensitive substring match on the name or the title tag; returns an empty list,
		// never null, for blank input or no data.
		keyWord = keyWord.trim();
		List<Hotspot> hotspotList = new ArrayList<Hotspot>();
		if (hotspots != null && hotspots.size() > 0 && keyWord.length() > 0) {

			for (Hotspot hotspot : hotspots) {
				if (hotspot.getName().contains(keyWord)
						|| (hotspot.getTitleTag() != null && hotspot
								.getTitleTag().contains(keyWord))) {
					hotspotList.add(hotspot);
				}
			}

		}
		return hotspotList;
	}

	private void zoomOutfunction(Boolean isCount) {
		// Zoom is clamped at 1; isCount true skips the marker redraw, which countPointInMapView
		// relies on while it adjusts zoom.
		intZoomLevel--;
		if (intZoomLevel < 1) {
			intZoomLevel = 1;
		}
		mapController.setZoom(intZoomLevel);
		if (!isCount) {

			isSearch = true;
			 markerRefresh(tempList, location);
			isSearch = false;
		}
	}

	private void zoomInfunction(Boolean isCount) {
		// Zoom is clamped to the map's maximum level.
		intZoomLevel++;
		if (intZoomLevel > mapView.getMaxZoomLevel()) {
			intZoomLevel = mapView.getMaxZoomLevel();
		}
		mapController.setZoom(intZoomLevel);
		if (!isCount) {
			isSearch = true;
			markerRefresh(tempList, location);
			isSearch = false;
		}
	}

	/**
	 * A zoomLevel of -1 means the tracked intZoomLevel; exceptions, such as from a null point, are
	 * printed and ignored.
	 */
	public static void refreshMapView(GeoPoint gp, MapView mv, int zoomLevel) {
		try {
			mv.displayZoomControls(true);
			MapController mc = mv.getController();
			mc.animateTo(gp);
			if (zoomLevel != -1) {
				mc.setZoom(zoomLevel);
			} else {
				mc.setZoom(intZoomLevel);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Forward geocodes the name with the China locale; returns null when nothing is found or any
	 * exception occurs.
	 */
	public GeoPoint getGeoPointByAddress(String locationName) {
		GeoPoint gPoint = null;
		try {
			// 获取gPoint 设置地图中心
			Geocoder geocoder = new Geocoder(this, Locale.CHINA);
			List<Address> addressList = geocoder.getFromLocationName(
					locationName, 1);

			Log.w("", "地址未找到" + addressList.size());

			if (!addressList.isEmpty()) {
				Address pointLocationAddress = addressList.get(0);
				gPoint = setGPint(pointLocationAddress.getLatitude(),
						pointLocationAddress.getLongitude());
			} else {
				Log.w("", "地址未找到");
			}

		} catch (Exception e) {

		}
		return gPoint;
	}

	public GeoPoint setGPint(double lat, double lon) {
		// Converts degrees to microdegrees, truncating toward zero.
		double geoLatitude = lat * 1E6;
		double geoLongitude = lon * 1E6;
		return new GeoPoint((int) geoLatitude, (int) geoLongitude);
	}

	public void yourLocationCenter(Location location) {

		try {
			if (location != null) {
				// The latest position is cached for other screens, and hotspot distances are
				// measured from it.
				AppCache.put("LOCATION", location);
			}
			if (hotspots != null) {
				if (location != null) {
					setDistance(hotspots, location);
				}

				// Ascending by distance, so callers can take the nearest hotspots from the front
				// of the list.
				Collections.sort(hotspots, new Comparator() {

					@Override
					public int compare(Object object1, Object object2) {
						Hotspot h1 = (Hotspot) object1;
						Hotspot h2 = (Hotspot) object2;
						return (h1.getDistance() > h2.getDistance()) ? 1 : ((h1
								.getDistance() < h2.getDistance()) ? -1 : 0);
					}
				});
				// Inside the selected city each fix also recentres the map and redraws the nearest
				// hotspots through REDIRECT_CURRENT_POSITION.
				if(isCurrentCity==1){
					redirectLocation = location;
					mhandler.sendEmptyMessage(REDIRECT_CURRENT_POSITION);
				}
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void processLocationUpdated(Location location) {

		// 更新列表

		yourLocationCenter(location);
		try {
			Log.w("location", location.getLatitude() + "---"
					+ location.getLongitude());
			String mode_daoyin = AppConfig.getInstance().getStoreValue(
					"AUTO_MAP_AUDIO");
			// Auto audio is off when AUTO_MAP_AUDIO is "0": the list is still refreshed but no
			// download starts.
			if (!AppMethod.isEmpty(mode_daoyin) && mode_daoyin.equals("0"))
				return;

		}

		catch (Exception e) {
			e.printStackTrace();
		}

		if (location != null) {
			// 每次播放1条 find nearest 3 hotspots
			List<Hotspot> nearHotspots = new ArrayList<Hotspot>();
			// The list was just sorted by yourLocationCenter, so the first three qualifying
			// entries within 0.1 km are the nearest ones.
			if (hotspots != null) {
				// got nearest 3 hots within 0.1 km
				nearHotspots = getNearHotspot(hotspots, location, typeIds, 3,
						0.1);
			}
			if (nearHotspots != null && !nearHotspots.isEmpty()) {
				Log.w("nearsize", nearHotspots.size() + "");
				// Shared across the download threads started for this fix, so the first thread to
				// run gets order 1.
				final AtomicInteger started = new AtomicInteger();
				for (Hotspot hotspot : nearHotspots) {
					// Hotspots whose audio path is null, the text "null" or empty are skipped.
					if (hotspot.getAudioPath() != null
							&& !hotspot.getAudioPath().equals("null")
							&& !hotspot.getAudioPath().equals("")) {
						// 获取本地音频文件路径
						final String fileName = hotspot.getAudioPath().substring(
								hotspot.getAudioPath().lastIndexOf("/") + 1);
						distance = hotspot.getDistance();
						final double hotDistance = distance;
						final String url = webSite + hotspot.getAudioPath();
						final Hotspot target = hotspot;
						new Thread() {
							public void run() {
								// order counts the download threads that have started, so only the
								// first one to run can post AUDIOPATH.
								int order = started.incrementAndGet();
								String localFilePath = FileUtil
										.getAduioPath()
										+ fileName;
								try {
									FileUtil.downloadForCache(url,localFilePath);
									// 下載完成后根據距離的大小決定是否播放	
									// 根據距離大小自動播放			
									String mode_advance = AppConfig
											.getInstance().getStoreValue(
													"MODE_ADVANCE");
									float audioplaydis = AUDIOPLAYDIS_WALK;
									if (mode_advance != null
											&& 1 == Integer
													.parseInt(mode_advance))
										audioplaydis = AUDIOPLAYDIS_DRIVE;
									// Plays only if this is the first download and the hotspot is
									// close enough: walking, 0.03 km plays and 0.08 km does not;
									// when driving, the 0.2 km limit lets 0.08 km play.
									if (order == 1 && hotDistance < audioplaydis) {
										Message message = mhandler
												.obtainMessage();
										message.what = AUDIOPATH;
										message.obj = target;
										mhandler.sendMessage(message);
									}

								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}.start();
					}
				}
			}
		}
	}

	public void onProviderDisabled(String provider) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void markerHotspot(Hotspot hotspot, int drawableId) {
		// Each hotspot gets its own overlay; the item title packs id, type, audio path and image
		// as "id.type#audio#img", which the MEDIA_MSG handler parses.
		if (hotspot != null) {
			GeoPoint gpGeoPoint = null;
			if (!mapView.isSatellite()) {
				if (hotspot.getLatitudeOffset() != null
						&& hotspot.getLongitudeOffset() != null)
					gpGeoPoint = new GeoPoint(
							(int) (hotspot.getLatitudeOffset() * 1E6),
							(int) (hotspot.getLongitudeOffset() * 1E6));
			} else {
				if (hotspot.getLatitude() != null
						&& hotspot.getLongitude() != null)
					gpGeoPoint = new GeoPoint((int) (hotspot.getLatitude() * 1E6),
							(int) (hotspot.getLongitude() * 1E6));
			}
			Drawable drawable = null;
			// Types 1 to 5 map to their icons; any other type gets a star.
			if (hotspot.getHotspotTypeId() == 1) {

				drawable = getResources().getDrawable(R.drawable.intrest);

			} else if (hotspot.getHotspotTypeId() == 2) {

				drawable = getResources().getDrawable(R.drawable.hotel);

			} else if (hotspot.getHotspotTypeId() == 3) {

				drawable = getResources().getDrawable(R.drawable.foot);
			}

			else if (hotspot.getHotspotTypeId() == 4) {

				drawable = getResources().getDrawable(R.drawable.shopping_);
			}

			else if (hotspot.getHotspotTypeId() == 5) {

				drawable = getResources().getDrawable(R.drawable.fun_);

			}

			else {
				drawable = getResources().getDrawable(
						android.R.drawable.star_off);
			}

			CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(
					drawable, this, mhandler);

			OverlayItem overlayItem = new OverlayItem(gpGeoPoint, hotspot
					.getId()
					+ "." + hotspot.getHotspotTypeId() + "#"
					+ hotspot.getAudioPath() + "#" + hotspot.getSmaImg(),
					hotspot.getName());
			itemizedOverlay.addOverlay(overlayItem);
			// A non-zero drawableId simulates a tap so the popup opens at once for this hotspot.
			if (drawableId != 0)
				itemizedOverlay.onTap(gpGeoPoint, mapView);

			overlays.add(itemizedOverlay);
		}
	}

	public int getNearHotspot(List<Hotspot> hotList, Hotspot hotspot) {
		int dis = 0;
		for (Hotspot hot : hotList) {
			if (hot.getDistance() != 100 && hotspot.getDistance() != 100) {
				Double dis1 = hot.getDistance() - hotspot.getDistance();
				Math.abs(dis1);
			}
			if (distance < 5) {
				dis += 1;
			}
		}
		return dis;
	}

	public void markerRefresh(List<Hotspot> hotspotLists, Location location) {
		// Clears every overlay, so each refresh redraws all markers, the user marker and the
		// direction arrow from scratch.
		mapView.getOverlays().clear();

		List<String> nearPointName = new ArrayList<String>();
		if (popView != null) {
			popView.setVisibility(View.GONE);
		}
		List<Hotspot> hotspotList4 = hotspotListFilterByTypes(hotspotLists);
		Log.w("hotspotSize", hotspotList4.size() + "");
		if (hotspotList4 != null) {
			for (Hotspot hotspot : hotspotList4) {
				Log.w("hotspot-filter", hotspot.getName() + "-"
						+ hotspot.getLevel() + "--" + hotspot.getDistance());
				// 放置热点图标
				// 根据缩放等级显示标记

				if (hotspot.getLevel() == null
						|| hotspot.getLevel().equals("null")) {
					continue;
				}
				// At zoom 15, a hotspot of level 16 is drawn only during a search or when it is
				// under 1 km away; one of level 14 is always drawn.
				if (Integer.parseInt(hotspot.getLevel()) <= intZoomLevel
						|| isSearch) {
					if (mapView.isSatellite()) {
						if (hotspot.getLongitude() != null
								&& hotspot.getLatitude() != null)
							markerHotspot(hotspot, 0);
						continue;
					}
					if (hotspot.getLongitudeOffset() != null
							&& hotspot.getLatitudeOffset() != null)
						markerHotspot(hotspot, 0);
				} else {
					if (Integer.parseInt(hotspot.getLevel()) > intZoomLevel
							&& hotspot.getDistance() < 1) {
						if (mapView.isSatellite()) {
							if (hotspot.getLongitude() != null
									&& hotspot.getLatitude() != null)
								markerHotspot(hotspot, 0);
							continue;
						}
						if (hotspot.getLongitudeOffset() != null
								&& hotspot.getLatitudeOffset() != null)
							markerHotspot(hotspot, 0);
					}
				}

			}
		}
		if (location != null) {
			// Map mode draws the cached offset position now and requests a fresh offset; satellite
			// mode draws the raw position.
			if (!mapView.isSatellite()) {
				markerCurrentLocation(locationOffset);
				getLocationOffset();
			} else {
				markerCurrentLocation(location);
			}
		}
		// The list shows every type-filtered hotspot, including those hidden on the map by the
		// level rule.
		changeListView(hotspotList4);
		mapView.postInvalidate();
	}

	private float getAngle(Location pre_loc, Location cur_loc) {
		// Returns the angle from atan(Δlongitude/Δlatitude), between -90 and 90 degrees; no
		// latitude change gives ±90, and no movement at all gives NaN.
		float longd = (float) (cur_loc.getLongitude() - pre_loc.getLongitude());
		float latid = (float) (cur_loc.getLatitude() - pre_loc.getLatitude());
		return (float) (Math.atan(longd / latid) * 180 / Math.PI);
	}

	private void markerCurrentLocation(Location locationTitle) {
		Log.w("一直执行否", "ture");
		// Needs an earlier saved position and a position different from it by reference; otherwise
		// nothing is drawn.
		if (preLocation != null && locationTitle != null
				&& preLocation != locationTitle) {
			getAngle(preLocation, location);

			MyOverlayer myOverlayer;
			// The arrow starts at the saved offset position in satellite mode and at the saved raw
			// position in map mode, and ends at the passed position.
			Bitmap dBitmap = BitmapFactory.decodeResource(this
					.getResources(), R.drawable.disrection);// 方向标图形资源的引入
			if (mapView.isSatellite()) {
				myOverlayer = new MyOverlayer(
						getGeoPointByLocation(preLocationOffset),
						getGeoPointByLocation(locationTitle), dBitmap);
			} else
				myOverlayer = new MyOverlayer(getGeoPointByLocation(

						preLocation), getGeoPointByLocation(locationTitle),
						dBitmap);

			// The location layer is re-added after each clear with its own tracking turned off.
			if (myLocationOverlay != null) {
				myLocationOverlay.disableMyLocation();
				overlays.add(myLocationOverlay);
			}
			overlays.add(myOverlayer);

		}
	}

	// 在地图上加载自己所在的位置
	public void markerLocation(Location location, String locationTitle,
			String locationContent, Drawable drawable) {
		// 获取经纬度
		GeoPoint gpGeoPoint = new GeoPoint((int) (location.getLatitude() * 1E6),
				(int) (location.getLongitude() * 1E6));

		Log.w("marketLocation", GeoPointToString(gpGeoPoint));
		CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(
				drawable, this, mhandler);
		OverlayItem overlayItem = new OverlayItem(gpGeoPoint, locationTitle,
				locationContent);
		itemizedOverlay.addOverlay(overlayItem);
		overlays.add(itemizedOverlay);
		if (myLocationOverlay != null) {
			myLocationOverlay.disableMyLocation();
			overlays.add(myLocationOverlay);
		}

		// 点击图标需要显示Location popView
		if (!isPoint) {
			itemizedOverlay.onTap(gpGeoPoint, mapView);
		}
	}

	// 求出和该地点距离比较近的热点
	public List<Hotspot> getNearHotspot(List<Hotspot> hotspotList,
			Location location, List<Long> hotspotTypeIds, int count,
			double distance) {
		// Takes the first count hotspots, in list order, that have coordinates and lie closer than
		// distance km; with a list sorted by distance these are the nearest. Returns null only for
		// a null list.
		int i = 0;
		List<Hotspot> hotspotList2 = new ArrayList<Hotspot>();
		if (hotspotList != null) {
			for (Hotspot hotspot : hotspotList) {
				if (hotspot.getLongitude() != null
						&& hotspot.getLatitude() != null
						&& hotspot.getDistance() < distance && i < count) {
					hotspotList2.add(hotspot);
					i += 1;
				}
			}
			return hotspotList2;
		}

		return null;
	}

	public void setDistance(List<Hotspot> hotspotList2, Location location) {
		double distance;
		// Writes the distance in km to each hotspot with coordinates; hotspots without coordinates
		// keep their old value, and the count skips distances of exactly 0.
		nearHots = 0;
		if (hotspotList2 != null) {
			for (Hotspot hotspot : hotspotList2) {
				if (hotspot.getLongitude() != null
						&& hotspot.getLatitude() != null) {
					distance = GetDistance(hotspot.getLatitude(), hotspot
							.getLongitude(), location.getLatitude(), location
							.getLongitude());
					hotspot.setDistance(distance);
					if (distance < 10 && distance != 0) {
						nearHots = nearHots + 1;
					}
				}
			}
			return;
		}

		return;
	}

	public Location getLocationByGeoPoint(GeoPoint gp) {
		// Returns null for a null point; otherwise a position with an empty provider name.
		Location location = new Location("");
		if (gp != null) {
			location.setLatitude(gp.getLatitudeE6() / 1E6);
			location.setLongitude(gp.getLongitudeE6() / 1E6);
		} else {
			return null;
		}
		return location;
	}

	public List<Hotspot> pointNear(final GeoPoint geoPoint, final int currentPage) {
		List<Hotspot> hList = new ArrayList<Hotspot>();
		if (hotspots == null) {
			return null;
		} else {
			 // 获取该点周围的热点并显示
			List<Hotspot> tempList = hotspots;
			setDistance(tempList, getLocationByGeoPoint(geoPoint));
			Collections.sort(tempList, new Comparator() {
				// 根据距离升序排列
				@Override
				public int compare(Object object1, Object object2) {
					Hotspot h1 = (Hotspot) object1;
					Hotspot h2 = (Hotspot) object2;
					return (h1.getDistance() > h2.getDistance()) ? 1
							: ((h1.getDistance() < h2.getDistance()) ? -1 : 0);
				}
			});
			tempList = hotspotListFilterByTypes(tempList);
			if (tempList != null && tempList.size() > 0) {
				// With 45 filtered hotspots, page 2 shows the first 40 and page 3 shows all 45.
				if (tempList.size() > currentPage * PAGESIZE) {
					hList.addAll(tempList.subList(0, currentPage * PAGESIZE));
				} else {
					hList.addAll(tempList.subList(0, tempList.size()));
				}
				Log.w("hList", tempList.get(0).getDistance() + "km");
				// A nearest hotspot beyond 50 km means the point lies outside the loaded city, so
				// hotspots around it are fetched and later drawn by the ISCURRENT handler.
				if (tempList.get(0).getDistance() > MAXCITYSIZE) {
					progressLayout.setVisibility(View.VISIBLE);
					AppMethod.getToast(this, "正在获取网络数据。。").show();
					new Thread() {
						public void run() {
							HotspotDataApi hotspotDataApi = new HotspotDataApi();
							List<Hotspot> hList = hotspotDataApi
									.pointNearHotspots(geoPoint);
							ArrayList<Hotspot> hArrayList = new ArrayList<Hotspot>();
							hArrayList.addAll(hList);
							Message message = mhandler.obtainMessage();
							Bundle bundle = new Bundle();
							bundle.putParcelableArrayList("list", hArrayList);
							message.setData(bundle);
							message.what = ISCURRENT;
							mhandler.sendMessage(message);
						}
					}.start();

				}

			}
			Log.w("hList", hList.size() + "==");
			isSearch = true;
			if (hList != null && hList.size() > 0) {
				markerRefresh(hList, location);
				// After drawing, tempGp is reset to the device position, so load more continues
				// around the device rather than the queried point.
				tempGp = getGeoPointByLocation(location);
			}
			isSearch = false;
			return hList;
		}
	}

	public List<Hotspot> hotspotListFilterByTypes(List<Hotspot> hotspotList) {
		List<Hotspot> hotspotList2 = new ArrayList<Hotspot>();
		// Keeps the original order and returns an empty list, never null, for null or empty input.
		if (hotspotList != null && hotspotList.size() > 0) {
			Log.w("hotspotSize", hotspotList.size() + "-------------------");
			for (Hotspot hotspot : hotspotList) {
				for (long typeId : typeIds) {
					if (hotspot.getHotspotTypeId() == typeId) {
						hotspotList2.add(hotspot);
					}
				}
			}
			Log.w("filterHotspotSize", hotspotList2.size() + "");
			return hotspotList2;
		}
		return hotspotList2;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Check which checkbox was clicked

		switch (buttonView.getId()) {
		case R.id.cb_area:

			if (cb_area.isChecked()) {
				typeIds.add(1l);
				cb_area.setButtonDrawable(R.drawable.intrest_bd);
			}

			else {
				// 1l boxes to a Long, so this removes the value 1 rather than the element at index
				// 1.
				typeIds.remove(1l);

				cb_area.setButtonDrawable(R.drawable.intrest_no);
			}
			break;

		case R.id.cd_gourmet:
			if (cb_gourmet.isChecked()) {
				typeIds.add(3l);
				cb_gourmet.setButtonDrawable(R.drawable.foot_bd);
			} else {
				cb_gourmet.setButtonDrawable(R.drawable.foot_no);
				typeIds.remove(3l);
			}

			break;
		case R.id.cb_hotel:
			if (cb_hotel.isChecked()) {
				typeIds.add(2l);
				cb_hotel.setButtonDrawable(R.drawable.hotel_bd);
			} else {
				cb_hotel.setButtonDrawable(R.drawable.hotel_no);
				typeIds.remove(2l);
			}

			break;
		case R.id.cb_fun:
			if (cb_fun.isChecked()) {
				typeIds.add(5l);

				cb_fun.setButtonDrawable(R.drawable.fun);

			} else {
				cb_fun.setButtonDrawable(R.drawable.fun_noc);
				typeIds.remove(5l);
			}

			break;

		case R.id.cb_shopping:
			if (cb_shopping.isChecked()) {
				typeIds.add(4l);
				cb_shopping.setButtonDrawable(R.drawable.shopping);
			}

			else {
				cb_shopping.setButtonDrawable(R.drawable.shopping_noc);
				typeIds.remove(4l);

			}

			break;
		}
		if (hotspotAdapter != null) {
			hotspotAdapter.notifyDataSetChanged();
		}
		// Reloads the current page around the device so the map and list reflect the new type
		// selection; before the first fix only typeIds changes.
		if (location != null) {
			tempList = pointNear(getGeoPointByLocation(location),
					currentPage);
		}

		return;
	}

	public String GeoPointToString(GeoPoint geoPoint) {
		// Formats "latitude,longitude" in degrees, or returns null for a null point.
		String geoPointString = null;
		try {
			if (geoPoint != null) {
				double latitude = geoPoint.getLatitudeE6() / 1E6;
				double longitude = geoPoint.getLongitudeE6() / 1E6;
				geoPointString = String.valueOf(String.valueOf(latitude))
						+ "," + String.valueOf(longitude);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return geoPointString;
	}

	private double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public double GetDistance(double lat1, double lng1, double lat2, double lng2) {
		// Haversine distance on a sphere of EARTH_RADIUS km; two points 0.001 degrees of latitude
		// apart give about 0.111 km.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}

	@Override
	public void onDestroy() {
		// Frees the bitmap and stops GPS updates so the listener no longer fires after the
		// activity is gone.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null; // Set reference to null
		}
		if (locationManager != null) {
			locationManager.removeUpdates(listener);
		}

		super.onDestroy();
	}

	// 判断Geopoint是否在地图的边界了
	public void countPointInMapView(List<Hotspot> hotspots) {
		int i = 0;
		// Measures the visible diagonal from the top-left to the bottom-right pixel and counts
		// hotspots within half of it; the list must be non-empty because its first entry is read.
		GeoPoint startPoint = jProjection.fromPixels(0, 0);
		GeoPoint endPoint = jProjection.fromPixels(mapView.getWidth(), mapView
				.getHeight());
		Log.w("起始點", startPoint.getLatitudeE6() + "-"
				+ startPoint.getLongitudeE6());
		Log.w("結束點", endPoint.getLatitudeE6() + "-" + endPoint.getLongitudeE6());
		GeoPoint temPoint = getGeoPointByHotspot(hotspots.get(0));
		Log.w("zhongjian ", temPoint.getLatitudeE6() + "-"
				+ temPoint.getLongitudeE6());
		double distance = GetDistance(startPoint.getLatitudeE6() / 1E6,
				startPoint.getLongitudeE6() / 1E6, endPoint.getLatitudeE6()
						/ 1E6, endPoint.getLongitudeE6() / 1E6);
		Log.w("兩者之間的距離", distance + "=====");
		for (Hotspot hotspot : hotspots) {
			// 求出两个物体的直线距离的情况下
			if (hotspot.getDistance() < (double) distance / 2) {
				i++;
			}
		}
		Log.w("i", i + "\\\\");
		// Fewer than 10 such hotspots zoom in one level and recount; exactly 20 zoom out; each
		// step increments jf, and recursion stops once jf reaches 3.
		if (i < 10 && jf < 3) {
			jf++;
			zoomInfunction(true);
			countPointInMapView(hotspots);
		}
		if (i == 20 && jf < 3) {
			jf++;
			zoomOutfunction(true);
			countPointInMapView(hotspots);
		}

	}

	public void changeListView(final List<Hotspot> hList) {
		// Refills the adapter's backing list in place so the adapter keeps the same list object; a
		// failure, such as a null list, is swallowed.
		try {
			if (hotspotAdapter != null) {
				hotspot_list.clear();
				hotspot_list.addAll(hList);
				hotspotAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {

		}
	}

	public void showListView() {

		// Toggles the hotspot list without changing the search bar.
		if (listView.getVisibility() == View.GONE) {
			listView.setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.GONE);
		}
	}

	// 返回键切换到第一个标签页
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// Back switches to the first tab and is consumed, so this activity is not finished by it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MainTabActivity.gotoTab(0);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_SUCCESS) {
            if (resultCode == Activity.RESULT_OK) {
                // The first, most likely recognition result fills the search box with the cursor
                // at its end; the search itself still needs a tap.
                ArrayList<String> result = data
                        .getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);// 取得语音的字符
                String text= result.get(0);
   
					searchEt.setText(text);
					searchEt.setSelection(text.length());//通过将光标放到输入的最后
				
			}
        }
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 电话打进打出监听类
	 */
	private final class TelListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				// 电话拨进振铃时停止播放
				if (mediaPlayer == null) {
					mediaPlayer = (MediaPlayer) AppCache.get("mediaPlayer");
				}
				if (mediaPlayer != null) {
					mediaPlayer.pause();
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				if (mediaPlayer == null) {
					mediaPlayer = (MediaPlayer) AppCache.get("mediaPlayer");
				}
				if (mediaPlayer != null) {
				}

				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}
}
