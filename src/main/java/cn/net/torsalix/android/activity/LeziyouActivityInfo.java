/*
 * Shows one activity taken from AppCache under "obj" (dates, sponsor, prize, HTML content and
 * prize image) and a list of its hotspots fetched through SigninDataApi. Each onResume starts a
 * worker thread that stores the fetched hotspots in tempList and sends LOAD_HOTSPOT. The handler
 * copies them into hList, the list the adapter renders, and then starts location so hList can be
 * sorted by distance. The signed/unsigned buttons rebuild hList from tempList, and isAllSign over
 * tempList decides whether the sign button leads to the prize screen or to the unsigned list.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.HotspotAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.LeziyouActivity;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.webapi.SigninDataApi;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class LeziyouActivityInfo extends Activity implements
		View.OnClickListener {
	private Button signBt;
	private Button leftBt;
	private Button unsignedBt;
	private Button signedBt;
	private TextView titleTv;
	private ImageView activityImg;
	private TextView activityTime;
	private TextView activityAss;
	private TextView activityPrize;
	private LeziyouActivity leziyouActivity;
	private List<Bitmap> list = new ArrayList<Bitmap>();
	private ListView listView;
	private List<Hotspot> hList = new ArrayList<Hotspot>();
	private HotspotAdapter hotspotAdapter;
	/**
	 * Full hotspot list from the latest fetch, replaced whole each time and null until a fetch
	 * assigns it; hList only ever holds a copy, a filtered subset or a sorted order of these
	 * items.
	 */
	private List<Hotspot> tempList;
	private LocationManager locationManager;
	private Location location;
	private Location current_loc;
	TextView activity_info;
	/**
	 * Only message code the handler acts on; sent by initData when a fetch returns at least one
	 * hotspot.
	 */
	private static final int LOAD_HOTSPOT = 0x100;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LOAD_HOTSPOT:
				// hList is the adapter's list, so it is refilled here on the UI thread.
				hList.clear();
				hList.addAll(tempList);
				hotspotAdapter.notifyDataSetChanged();
				// Location starts only after hotspots exist, so the first distance sort has rows
				// to work on. A screen that is finishing starts none, as onDestroy may have run.
				if (isFinishing()) {
					break;
				}
				initGps();
				// Re-checked here because the check in onResume ran against the previous tempList,
				// before this fetch finished.
				if (isAllSign()) {
					signBt.setText("领取奖品");
				}
				break;
			}
		}
	};
	private TextView msgTView;
	private Button btn_activityinfo;
	private ScrollView scrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_info);
		activityImg = (ImageView) findViewById(R.id.activity_img);
		activityTime = (TextView) findViewById(R.id.activity_time);
		activityAss = (TextView) findViewById(R.id.activity_ass);
		activityPrize = (TextView) findViewById(R.id.activity_prize);
		activity_info = (TextView) findViewById(R.id.activity_info);
		titleTv = (TextView) findViewById(R.id.module_top_title);
		signBt = (Button) findViewById(R.id.signBt);
		signedBt = (Button) findViewById(R.id.signed);
		unsignedBt = (Button) findViewById(R.id.unsigned);
		leftBt = (Button) findViewById(R.id.module_top_left);
		msgTView = (TextView) findViewById(R.id.activity_none);
		scrollView = (ScrollView)findViewById(R.id.scroll_view);
		leftBt.setOnClickListener(this);
		btn_activityinfo = (Button) findViewById(R.id.btn_activityinfo);
		btn_activityinfo.setOnClickListener(this);

		Button rightBtn = (Button) findViewById(R.id.module_top_right);
		rightBtn.setText("地图");
		rightBtn.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					Intent intent = new Intent();
					intent.setClass(LeziyouActivityInfo.this,
							GoogleMapNavicatActivity.class);
					intent.putExtra("activitys", true);
					// The map screen reads the full tempList from AppCache, not the filtered
					// hList; it is still null if no fetch has finished yet.
					AppCache.put("activitys", tempList);
					startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(LeziyouActivityInfo.this,
							"Sorry！你系统未内置google map.", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Put into AppCache by the screen that opened this one and removed again in onDestroy;
		// when it is null the header views keep their layout text.
		leziyouActivity = (LeziyouActivity) AppCache.get("obj");
		listView = (ListView) findViewById(R.id.activity_hotspotlist_id);
		hotspotAdapter = new HotspotAdapter(LeziyouActivityInfo.this, hList,
				listView);
		listView.setAdapter(hotspotAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter, so it is the hotspot in hList at that row,
				// wrapped as a Note and passed through AppCache under "noteId" and "selectNote".
				Hotspot hotspot = (Hotspot) parent.getAdapter()
						.getItem(position);
				Intent intent = new Intent();
				intent.setClass(LeziyouActivityInfo.this,
						NoteInfoActivity.class);
				intent.putExtra("activities", true);
				Note note = new Note(hotspot);
				AppCache.put("noteId", note.getId());
				AppCache.put("selectNote", note);
				startActivity(intent);
			}

		});
		if (leziyouActivity != null) {
			// substring(5, 10) keeps characters 5 to 9, which is the "MM-dd" part of a
			// "yyyy-MM-dd..." string; a time shorter than 10 characters throws
			// StringIndexOutOfBoundsException here.
			activityTime.setText("活动时间："
					+ leziyouActivity.getStartTime().substring(5, 10) + "到"
					+ leziyouActivity.getEndTime().substring(5, 10));
			activityAss.setText("活动赞助：" + leziyouActivity.getSponsor());
			activityPrize.setText("奖品:" + leziyouActivity.getPrizeRemark()
					+ "\n已获奖人数：" + leziyouActivity.getGetPrizeCount());
			titleTv.setText(leziyouActivity.getTitle());
			activity_info.setText(Html.fromHtml(leziyouActivity.getContent()));
			if (leziyouActivity.getPrizeImg() != null) {
				// Downloads on a worker thread. The image is set on the main thread only if a
				// regular file exists at the local path once the download call returns.
				new Thread() {
					public void run() {
						try {
							AppCache.downloadImgForCache(leziyouActivity
									.getPrizeImg());
							String imgPath = FileUtil
									.getImgLocalPath(leziyouActivity
											.getPrizeImg());
							File file = new File(imgPath);
							if (file.exists() && file.isFile()) {
								final Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
								// The handler was created on the main thread, so the posted
								// Runnable touches the ImageView on that thread.
								handler.post(new Runnable() {
									public void run() {
										activityImg.setImageBitmap(bitmap);
									}
								});
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
		signBt.setOnClickListener(this);
		unsignedBt.setOnClickListener(this);
		signedBt.setOnClickListener(this);

	}

	private void initData() {
		new Thread() {
			public void run() {
				try {
					String memberId = AppConfig.getInstance().getStoreValue(
							"MEMBER_ID");
					SigninDataApi signinDataApi = new SigninDataApi();
					tempList = signinDataApi.getActivityHotspotList(memberId,
							leziyouActivity.getId() + "");
					// With a null or empty result no message is sent, so hList and location stay
					// untouched, but tempList is still replaced, and filters and isAllSign see the
					// new value.
					if (tempList != null && tempList.size() > 0) {
						handler.sendEmptyMessage(LOAD_HOTSPOT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	@Override
	protected void onResume() {
		// On the first resume tempList is null, so this is false until a fetch completes.
		if (isAllSign()) {
			signBt.setText("领取奖品");
		}
		// Fetching on every resume picks up sign-ins made on screens opened from here.
		initData();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		AppCache.remove("obj");
		try {
			// locationManager is set only once initGps has run; before that this call throws
			// NullPointerException, which the catch absorbs.
			locationManager.removeUpdates(listener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	public void initGps() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// The GPS last-known fix overrides the network one when both exist.
		location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location gpsLocation = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (gpsLocation != null) {
			location = gpsLocation;
		}
		long time = 5000L;
		String POWER_SAVING_MODE = AppConfig.getInstance().getStoreValue(
				"POWER_SAVING_MODE");
		if (POWER_SAVING_MODE != null && POWER_SAVING_MODE.equals("1")) {
			time = 30000L;
		}
		// Any last-known fix is used once and no listener is registered; updates are requested
		// from GPS only when neither provider has a fix, every 5 s, or 30 s in power-saving mode,
		// with at least 10 m of movement.
		if (location != null) {
			AppCache.put("LOCATION", location);
			locationChange(location);
		} else {
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, time, 10.0f,
					listener);
		}
	}

	private LocationListener listener = new LocationListener() {

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {

		}

		@Override
		public void onProviderEnabled(String provider) {

		}

		@Override
		public void onProviderDisabled(String provider) {

		}

		@Override
		public void onLocationChanged(Location location) {
			current_loc = location;
			locationChange(location);
			Log.w("定位到当前位置", location.toString());
		}
	};

	public void locationChange(Location location) {
		if (location != null && hList != null) {
			AppMethod.setDistance(hList, location);
			// Sorts ascending by distance with explicit 1/-1/0 results; for distances 300 and 120
			// the comparator returns 1, so the 120 hotspot comes first.
			Collections.sort(hList, new Comparator() {
				@Override
				public int compare(Object object1, Object object2) {
					Hotspot ob1 = (Hotspot) object1;
					Hotspot ob2 = (Hotspot) object2;
					return ob1.getDistance() > ob2.getDistance() ? 1 : (ob1
							.getDistance() < ob2.getDistance() ? -1 : 0);
				}
			});
			hotspotAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View view) {
		// Any click hides the empty-list message first; filterHotspot shows it again when its
		// result is empty.
		msgTView.setVisibility(View.GONE);
		switch (view.getId()) {
		case R.id.module_top_left:
			finish();
			break;

		case R.id.signBt:
			// Only the prize path checks login; a visitor who is not logged in is sent to
			// registration instead.
			if (isAllSign()) {
				if (AppCache.isLogin()) {
					startActivity(new Intent(this, PrizeActivity.class));
				}else {
					startActivity(new Intent(this, UserRegister.class));
				}
			} else {
				startActivity(new Intent(this, UnSignActivity.class));
			}
			break;
		case R.id.btn_activityinfo:
			listView.setVisibility(View.GONE);
			activity_info.setVisibility(View.VISIBLE);
			scrollView.setVisibility(View.VISIBLE);
			break;
		case R.id.signed:
			activity_info.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			filterHotspot(1);
			break;
		case R.id.unsigned:
			activity_info.setVisibility(View.GONE);
			scrollView.setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			filterHotspot(0);
			break;
		}
	}

	/**
	 * type is compared with getIsSign: 1 keeps signed hotspots, 0 unsigned ones. hList is rebuilt
	 * in tempList order, so an earlier distance sort is lost, and nothing changes while tempList
	 * is null.
	 */
	public void filterHotspot(int type) {
		if (tempList != null) {
			hList.clear();
			for (Hotspot hotspot : tempList) {
				if (type == hotspot.getIsSign()) {
					hList.add(hotspot);
				}
			}
			if (hList != null && hList.isEmpty()) {
				// An empty unsigned result means every point is signed, so the message invites the
				// user to claim the prize.
				if (type == 0) {
					msgTView.setText("你全部点已签到完毕，点击领奖！");
					msgTView.setVisibility(View.VISIBLE);
					listView.setVisibility(View.GONE);
				} else {
					listView.setVisibility(View.GONE);
					msgTView.setVisibility(View.VISIBLE);
					msgTView.setText("你还没签到任何点...");
				}
			}
			hotspotAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * True when every hotspot in tempList is signed, including an empty list (0 signed of 0);
	 * false while tempList is null.
	 */
	public boolean isAllSign() {
		int count = 0;
		if (tempList != null) {
			for (Hotspot hotspot : tempList) {
				if (1 == hotspot.getIsSign()) {
					count += 1;
				}
			}
			if (count == tempList.size()) {
				return true;
			}
		}

		return false;
	}
}
