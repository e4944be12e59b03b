/*
 * Shows one scenic area's details. A background thread loads the TravelSpot named by the
 * SCENICAREAID extra, either from the local database or from the server. The handler then copies
 * its hotspots and images, on the main thread, into the lists the adapters already wrap. A copy
 * fetched from the server is stamped with the UPDATEDATE extra and saved to the database a second
 * later. The travelSpot field is shared by the worker and the handler, and handleMessage reads it
 * only after the worker has set it to a non-null value. Two checkboxes switch between the intro
 * text and the hotspot list, and clicks open hotspot details, the map or audio playback.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Gallery;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.HotspotAdapter;
import cn.net.torsalix.android.adapter.ImgGralleryAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.MediaManager;
import cn.net.torsalix.android.common.UnitChange;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Spot_r_hotspot;
import cn.net.torsalix.android.domain.TravelSpot;
import cn.net.torsalix.android.webapi.SpotAreaDataApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 景区详细信息相关.
 */
public class ScenicAreaInfoActivity extends Activity implements

		CompoundButton.OnCheckedChangeListener,

		View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Message code the worker sends once a TravelSpot is available; handleMessage acts only on
	 * this value.
	 */
	private static final int INIT_FINISH = 256;// 页面初始化完成

	private static final int INIT_FAIL = 257;// 页面初始化失败

	private TextView titleTView;
	
	private TextView infoTv; //指定单个简介
	
	private CheckBox showInfoBt,showListBt; //景点列表和景点信息按钮
	
	private RadioGroup radioGroup;//图片状态栏
	
	
	private ListView showList; //列表显示景点
	
	private ScrollView scrollView;  //文字部分 
	
	private Button mapBt;  //地图功能

	private Gallery gridView2;  //显示图片，平铺，可移动
	
	private ImgGralleryAdapter imgGralleryAdapter; //显示图片
	
	private HotspotAdapter hotspotAdapter;   //景区的热点
	
	
	/**
	 * Backing list for hotspotAdapter, refilled in handleMessage; onItemClick indexes it by
	 * position and the map button hands it on.
	 */
	private List<Hotspot> hotspotList = new ArrayList<Hotspot>();
	
	
	/**
	 * Backing list for the gallery; it is refilled only when the loaded spot has at least one
	 * image.
	 */
	private List<Img> imgList = new ArrayList<Img>();

	private List<Bitmap>bitList = new ArrayList<Bitmap>();

	private Button mediaBt;  //音频播放

	private TravelSpot travelSpot;

	private LinearLayout medaiLayout;  //音频显示区域

	private RelativeLayout.LayoutParams layoutParams;

	/**
	 * Id from the SCENICAREAID extra, used for both the database lookup and the server request.
	 */
	private Long travelSpotId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.scenic_area_info);

		Intent intent = getIntent();

		// Falls back to 0 when the extra is absent.
		this.travelSpotId = intent.getLongExtra("SCENICAREAID", 0L);

		initView();//初始化组件

		// The adapters wrap the same list objects that handleMessage fills later, so a
		// notifyDataSetChanged after loading is enough to show the data. initView must run first
		// because HotspotAdapter receives showList.
		this.imgGralleryAdapter = new ImgGralleryAdapter(this,imgList);

		this.hotspotAdapter = new HotspotAdapter(this, hotspotList, showList);

		gridView2.setAdapter(this.imgGralleryAdapter);

		showList.setAdapter(this.hotspotAdapter);

		initData();//初始化数据
		

	}

	private void initView() {

		this.mediaBt = (Button) findViewById(R.id.mediaBt);
		this.mapBt = (Button) findViewById(R.id.mapBt);
		this.showInfoBt = (CheckBox) findViewById(R.id.show_info);
		this.infoTv = (TextView) findViewById(R.id.info_id);
		gridView2 = (Gallery) findViewById(R.id.img_gra);
		showList = (ListView) findViewById(R.id.list);
		titleTView = (TextView) findViewById(R.id.module_top_title);
		this.scrollView = (ScrollView) findViewById(R.id.content_sv);
		this.showListBt = (CheckBox) findViewById(R.id.show_list);
		
		
		radioGroup = (RadioGroup) findViewById(R.id.rg_img);
		medaiLayout = (LinearLayout) findViewById(R.id.media_layout);
		this.mapBt.setOnClickListener( this);
		// Audio starts disabled with the no-media background; handleMessage enables it only when
		// the spot has an audio source.
		this.mediaBt.setClickable(false);
		this.mediaBt.setBackgroundDrawable(getResources().getDrawable(R.drawable.btnplay_nomedia_bg));
		this.mediaBt.setOnClickListener(this);
		findViewById(R.id.module_top_right).setVisibility(View.GONE);
		Button backBt = (Button) findViewById(R.id.module_top_left);
		backBt.setOnClickListener(this);
		this.showListBt.setOnCheckedChangeListener(this);
		this.showInfoBt.setOnCheckedChangeListener(this);
		this.showList.setOnItemClickListener(this);
		

	}

	private void initData() {
		// The overlay is hidden only by INIT_FINISH, and that is sent only when travelSpot is
		// non-null, so a failed load leaves it showing.
		findViewById(R.id.ProgessBar_layout).setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				SpotAreaDataApi spotAreaDataApi = new SpotAreaDataApi();

				try {
					
					// Null when no stored copy exists, which forces the server branch unless
					// offline.
					travelSpot = DaoFactory.getTravelSpotDao().getTravelSpotInfor(
							travelSpotId);
					// 从服务器更新
					String updateStr = getIntent().getStringExtra("UPDATEDATE");

					// With a stored copy, offline mode alone selects the local database
					// branch. Otherwise the stored copy is reused only while its sync date is not
					// later than the UPDATEDATE extra. Offline with no stored copy loads nothing.
					if (travelSpot != null
							&& (AppMethod.getIntDate(travelSpot.getSycDate()) <= AppMethod
									.getIntDate(updateStr)||AppCache.isOffLine())) {
						// Stored images are looked up with a filter Img carrying the spot id.
						List<Img> imgs = DaoFactory.getImgDao().getList(
								new Img(Integer.valueOf(7), travelSpot.getId()));
						List<Hotspot> hoList = DaoFactory.getTravelSpotDao()
								.getSpotHotspotList(travelSpotId);
						travelSpot.setImgList(imgs);
						
						travelSpot.setHotspotList(hoList);
					} else if (!AppCache.isOffLine()) {
						// Server fetch; stamping the result with updateStr means a later visit
						// with the same UPDATEDATE finds equal dates, passes the <= check and
						// reads from the database.
						travelSpot = spotAreaDataApi
								.getTravelSpotInfo(String.valueOf(travelSpotId));
						travelSpot.setSycDate(updateStr);
						// The database write is posted to the handler's thread with a one-second
						// delay, and it reads the travelSpot field when it runs, not when it is
						// posted.
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								addCache(travelSpot);
							}
						}, 1000L);
						
					}

				} catch (DBException e1) {
					e1.printStackTrace();
				}

				// Only a loaded spot triggers the UI update, because handleMessage dereferences
				// travelSpot without a check.
				if (travelSpot != null) {

					// All view updates and the filling of the backing lists happen in
					// handleMessage on the main thread.
					handler.sendEmptyMessage(INIT_FINISH);
				} 
			}

		}.start();
	}
	/**
	 * 缓存到数据库
	 * @param travelSpot
	 */
	public void addCache(TravelSpot travelSpot) {
		// Saves the spot, its hotspots, its images and then one link row per hotspot, in that
		// order; the first exception skips the remaining steps and is only printed.
		try {
			DaoFactory.getTravelSpotDao().SaveOrUpdateTravelSpot(travelSpot);
			DaoFactory.getHotspotDao().addHotspotsWithArgs(travelSpot.getHotspotList());
			
			DaoFactory.getImgDao().addImgsWithArgs(travelSpot.getImgList());
			// 加入关系表
			List<Spot_r_hotspot> aList = new ArrayList<Spot_r_hotspot>();
			Spot_r_hotspot sp = null;
			// Pairs each hotspot id with this spot's id, so a spot with 3 hotspots adds 3 link
			// rows.
			for (Hotspot hotspot : travelSpot.getHotspotList()) {
				sp = new Spot_r_hotspot();
				sp.setHotspotId(hotspot.getId());
				sp.setTravelSpotId(travelSpot.getId());
				aList.add(sp);
			}
			// 加入关系表
			DaoFactory.getTravelSpotDao().addRation(aList);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * 显示图片标签
	 * @param imgs
	 */
	public void showImgTag(List<Img> imgs ){
		
		// Indicator dots are built only for two or more images; with 0 or 1, the radio group and
		// gallery listener are left as they are.
		if (imgs != null && imgs.size() > 1) {

			android.widget.RadioGroup.LayoutParams layoutParams = new android.widget.RadioGroup.LayoutParams(
					15, 15);
			// Clearing first keeps repeated calls from stacking extra dots.
			radioGroup.removeAllViews();
			RadioButton radioButton = null;
			
			for (Img img : imgs) {

				radioButton = new RadioButton(this);
				radioButton.setLayoutParams(layoutParams);
				radioButton.setBackgroundResource(R.drawable.btn_show_img);
				radioButton.setButtonDrawable(R.drawable.gei); //让单选按钮不显示其他东西
				radioGroup.addView(radioButton);

			}
			
			gridView2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
						// The gallery position doubles as the dot index, so selecting image 2
						// checks the third dot, and the RadioGroup unchecks the others.
						RadioButton radioButton = (RadioButton)radioGroup.getChildAt(arg2);
						if(radioButton!=null)
							radioButton.setChecked(true);
						Log.w("isCheck",radioButton.isChecked()+"");

				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
			
		} 
		
		
	}

	/**
	 * Created during construction on the main thread, so handleMessage and the posted addCache
	 * both run there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_FINISH:
				findViewById(R.id.ProgessBar_layout).setVisibility(View.GONE);
				// The hotspot list is replaced whenever the spot's list is non-null, even if it is
				// empty.
				if (travelSpot.getHotspotList() != null) {
					hotspotList.clear();
					hotspotList.addAll(travelSpot.getHotspotList());
					Log.w("hh", hotspotList.size()+"---");
				}

				if (travelSpot.getImgList() != null
						&&travelSpot.getImgList().size()>0) {
					imgList.clear();
					imgList.addAll(travelSpot.getImgList());
					Log.w("ii", imgList.size()+"---");
				} 
				if (travelSpot != null && travelSpot.getSpotAudio() != null) {
					ScenicAreaInfoActivity.this.mediaBt.setClickable(true);
					ScenicAreaInfoActivity.this.mediaBt.setBackgroundDrawable(
							ScenicAreaInfoActivity.this.getResources().getDrawable(R.drawable.btn_show_audio));
				}
				// Adapters are notified after both backing lists have been refilled on the main
				// thread.
				hotspotAdapter.notifyDataSetChanged();
				imgGralleryAdapter.notifyDataSetChanged();
				titleTView.setText(travelSpot.getSpotName());
				infoTv.setText(travelSpot.getSpotIntro());
				Log.w("tr_info", travelSpot.getSpotIntro() + "");
				showImgTag(imgList);
                 break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		// Info mode is chosen when the info box gets checked or the list box gets unchecked; any
		// other change shows the list. The setChecked calls below re-enter this method only when a
		// state actually changes, and re-entry picks the same branch, so it settles.
		if((buttonView.equals(showInfoBt)&&isChecked)||(buttonView.equals(showListBt)&&(!isChecked))){
			showList.setVisibility(View.GONE);
			infoTv.setVisibility(View.VISIBLE);
			radioGroup.setVisibility(View.VISIBLE);
			this.showInfoBt.setChecked(true);
			this.showListBt.setChecked(false);
			// In info mode the list checkbox is pinned to the parent's bottom with 10dp side and
			// bottom margins.
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(UnitChange.dipToPx(10, this), 0, UnitChange.dipToPx(10, this), UnitChange.dipToPx(10, this));
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			this.showListBt.setLayoutParams(layoutParams);

		}else{
			showList.setVisibility(View.VISIBLE);
			infoTv.setVisibility(View.GONE);
			radioGroup.setVisibility(View.GONE);
			this.showListBt.setChecked(true);
			layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			// In list mode the list checkbox sits below re_ll with the same margins.
			layoutParams.addRule(RelativeLayout.BELOW, R.id.re_ll);
			layoutParams.setMargins(UnitChange.dipToPx(10, this), 0, UnitChange.dipToPx(10, this), UnitChange.dipToPx(10, this));
			this.showListBt.setLayoutParams(layoutParams);
			this.showInfoBt.setChecked(false);
			
			
		}
		
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.module_top_left: {

			finish();
			break;

		}

		case R.id.mediaBt: {
			
			// Playback needs a spot with audio; otherwise the button is disabled again and a toast
			// is shown.
			if (travelSpot != null&&travelSpot.getSpotAudio()!=null) {
				Log.w("音频测试",travelSpot.getSpotAudio());
				MediaManager manager = MediaManager.getInstance(
						ScenicAreaInfoActivity.this, travelSpot
								.getSpotName(), travelSpot.getSpotAudio(),
						medaiLayout,2);
				try {
					manager.showOrHid();
				} catch (Exception e) {

					e.printStackTrace();
				}

			}else{
				this.mediaBt.setClickable(false);
				Toast.makeText(this, "暂无音频..",Toast.LENGTH_LONG).show();
			}

			break;
		}

		case R.id.mapBt: {

			try {
				
				Intent intent = new Intent(
						ScenicAreaInfoActivity.this,
						GoogleMapNavicatActivity.class);
				
				// The hotspot list reaches the map screen through AppCache under "selectList", not
				// through the intent.
				AppCache.put("selectList",hotspotList);
				
				intent.putExtra("isPothost", 1);
				
				ScenicAreaInfoActivity.this.startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(ScenicAreaInfoActivity.this,
						"Sorry！你系统未内置google map.", Toast.LENGTH_LONG).show();

			}
			break;
		}

		}

	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		
				Intent intent = new Intent();
				intent.setClass(this, HotspotInfoActivity.class);
				// The click position indexes hotspotList directly, which matches the rows because
				// the adapter wraps this same list.
				intent.putExtra("HOTSPOTID", hotspotList.get(arg2).getId());
				startActivity(intent);

				
	}
	
}
