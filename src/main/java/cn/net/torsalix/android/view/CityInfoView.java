/*
 * Drives the city information page inside a view supplied by the caller. The page has an image
 * gallery with one radio marker per image, a list of SpecMes entries that open
 * SpecMesInfoActivity, and a button that hides or shows the gallery. The constructor wires the
 * views, then two background threads fetch data and report by message code to the handler, which
 * fills the adapters and hides the progress view. getCityInstance keeps one shared instance.
 * Touching the gallery stops the enclosing LeziyouViewPager from taking the gesture, and a
 * rightward fling on the first image moves the pager to page 1.
 */
package cn.net.torsalix.android.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.activity.SpecMesInfoActivity;
import cn.net.torsalix.android.adapter.CityGralleryAdapter;
import cn.net.torsalix.android.adapter.CityInfoAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.SpecMes;
import cn.net.torsalix.android.webapi.SpecMesDataApi;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * cityinfo显示界面
 */
public class CityInfoView implements GestureDetector.OnGestureListener, AdapterView.OnItemClickListener,
		View.OnClickListener {
	/**
	 * Message codes the handler switches on; each background thread reports its outcome with one
	 * of them.
	 */
	private final static int DAT_FINISH = 0x100;
	private final static int LOAD_SPE_MSG = 0x101;
	private final static int LOAD_FAILED_MSG = 0x102;
	private final static int LOAD_FAILED_OFFLINE = 0x103;
	private View view;
	private Activity activity;
	private RadioGroup radioGroup;
	private Gallery gallery;
	private CityGralleryAdapter adapter;
	private GestureDetector gestureDetector;
	private LeziyouViewPager viewPager;
	private ImageView hintShow;

	private CityInfoAdapter mAdapter;
	private ListView mlistView;
	private ArrayList<SpecMes> data;
	private String cityId;
	private static CityInfoView cityInfoView;
	private View proView;
	/**
	 * 本地存储 SpecMes json数据
	 */

	private static Object SMListStr;

	/**
	 * 页面定义
	 * 
	 * @param view
	 * @param activity
	 * @param leziyouViewPager
	 */
	public CityInfoView(View view, Activity activity,
			LeziyouViewPager leziyouViewPager) {
		this.activity = activity;
		viewPager = leziyouViewPager;
		this.view = view;
		initView();
		initData();
	}

	/**
	 * 设置一个公用的对象
	 * 
	 * @param view
	 * @param activity
	 * @param isChange
	 * @param leziyouViewPager
	 * @return 公用的 CityInfoView
	 */
	public static CityInfoView getCityInstance(View view, Activity activity,
			int isChange, LeziyouViewPager leziyouViewPager) {
		// Rebuilt when there is no instance, when isChange is 1, when no list string has been
		// stored yet, or when the page is another screen's. Otherwise the arguments are ignored.
		if (cityInfoView == null || isChange == 1 || SMListStr == null || cityInfoView.view != view) {
			cityInfoView = null;
			cityInfoView = new CityInfoView(view, activity, leziyouViewPager);
		}
		return cityInfoView;
	}

	private void initView() {
		gallery = (Gallery) view.findViewById(R.id.city_gra);
		mlistView = (ListView) view.findViewById(R.id.listview_cityInfo);
		mlistView.setOnItemClickListener(this);
		hintShow = (ImageView) view.findViewById(R.id.img_hintOr_show);
		hintShow.setOnClickListener(this);

		// imgs is set by a field initializer, which runs before the constructor body, so the
		// adapter receives a non-null list that DAT_FINISH later refills in place.
		adapter = new CityGralleryAdapter(activity, imgs);
		cityId = AppConfig.getInstance().getStoreValue("CURRENT_CITY_ID");
		gallery.setAdapter(adapter);
		gestureDetector = new GestureDetector(this);
		proView = view.findViewById(R.id.ProgessBar_layout);
		gallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Pressing on the gallery stops the pager from intercepting, so horizontal swipes
				// scroll images instead of pages; lifting the finger or touching outside hands
				// interception back.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:// 按下
					viewPager.setIsonInterceptTouchEvent(false);
					break;
				case MotionEvent.ACTION_UP:
					viewPager.setIsonInterceptTouchEvent(true);
					break;
				case MotionEvent.ACTION_OUTSIDE:
					viewPager.setIsonInterceptTouchEvent(true);
				default:
					break;
				}

				// onDown returns false, so the detector does not claim the touch and the gallery
				// still runs its own scrolling.
				return gestureDetector
						.onTouchEvent(event);
			}
		});
		
		// The progress view stays visible until a handler case hides it. When SMListStr is already
		// set, this thread posts nothing, and DAT_FINISH does the hiding.
		hintShow.setVisibility(View.GONE);
		proView.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				if (AppCache.isOffLine()) {
					handler.sendEmptyMessage(LOAD_FAILED_MSG);
					return;
				}
				if (SMListStr == null || SMListStr.equals("")) {
					SMListStr = SpecMesDataApi.getObjListStr(AppCache
							.getCity().getId());
					if (SMListStr == null || SMListStr.equals("")) {
						handler.sendEmptyMessage(LOAD_FAILED_MSG);
					} else {
						handler.sendMessage(handler.obtainMessage(
								LOAD_SPE_MSG, SMListStr));
					}
				}

			}
		}.start();
	}

	/**
	 * 将数据输出到日志
	 * 
	 * @param obj
	 */
	private void putCityInfoStr(String jsMethod, String obj) {
		Log.d("web_info", obj);
	}

	/**
	 * img的数据
	 */
	private List<Img> imgs = new ArrayList<Img>();

	/**
	 * Runs off the main thread and assigns data before sending DAT_FINISH, so the handler sees the
	 * loaded list. When there is no city, DAT_FINISH is still sent with a null object, and the
	 * handler reports it as a network error.
	 */
	public void initData() {
		new Thread() {
			@Override
			public void run() {
				City city = AppCache.getCity();
				if (city != null) {
					data = (ArrayList<SpecMes>) SpecMesDataApi.getList(city
							.getId());
				}
				Message msg = handler.obtainMessage(DAT_FINISH, city);
				handler.sendMessage(msg);
			}

		}.start();
	}

	/**
	 * img的标签选择
	 */
	private int selectPosition = 0;
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Marker ids are the image indexes set in showImgTag, so clicking the third marker
			// selects gallery position 2.
			gallery.setSelection(v.getId());
		}
	};

	/**
	 * Clears and rebuilds the 15 by 15 pixel markers on every call so repeated loads do not stack
	 * them; with zero or one image nothing is drawn.
	 */
	public void showImgTag(List<Img> imgs) {
		if (imgs == null || imgs.size() <= 1)
			return;
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(15, 15);
		radioGroup = (RadioGroup) view.findViewById(R.id.rg_img);
		radioGroup.removeAllViews();
		int i = 0;
		for (Img img : imgs) {
			RadioButton button = new RadioButton(activity);
			button.setLayoutParams(params);
			button.setBackgroundResource(R.drawable.btn_show_img);
			button.setButtonDrawable(R.drawable.gei);
			button.setId(i);
			i++;
			button.setOnClickListener(onClickListener);
			radioGroup.addView(button);
		}
		
		
		// Keeps the checked marker and selectPosition in step with the gallery, and onFling reads
		// selectPosition.
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				RadioButton button = (RadioButton) radioGroup.getChildAt(position);
				if (button != null) {
					button.setChecked(true);
				}
				Log.w("isCheck", button.isChecked() + "");
				selectPosition = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A positive d means the finger moved right. For example, down at x 50 and up at x 200
		// with velocityX 500 gives d 150, which on image 0 switches the pager to item 1.
		float d = e2.getX() - e1.getX();
		if (d > 100 && Math.abs(velocityX) > 200) {
			if (selectPosition == 0) {
				viewPager.setCurrentItem(1);
				viewPager.setIsonInterceptTouchEvent(true);
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	// 消息信息处理
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = "";
			switch (msg.what) {
			case DAT_FINISH:
				hintShow.setVisibility(View.VISIBLE);
				City city = (City) msg.obj;
				
				// The city images are copied into imgs, the same list the gallery adapter already
				// holds, and notifyDataSetChanged then redraws the gallery.
				if (city != null) {
					mAdapter = new CityInfoAdapter(activity, data);
					mlistView.setAdapter(mAdapter);

					str = JSON.toJSONString(city);
					AppMethod.Log(str);
					List<Img> iList = city.getCityImgs();
					if(iList!=null && iList.size()>0){
						imgs.clear();
						imgs.addAll(iList);
						adapter.notifyDataSetChanged();
						if(iList.size()>1)
							showImgTag(iList);
					}
				}else{
					Toast.makeText(activity, "网络访问异常，请稍后再试...", Toast.LENGTH_LONG).show();
				}
				proView.setVisibility(View.GONE);
				break;
			case LOAD_SPE_MSG:
				// After an 800 ms delay, hides the progress view and logs the stored list string.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						proView.setVisibility(View.GONE);
						putCityInfoStr("getSMList", "" + SMListStr);
					}
				}, 800);

				break;
			case LOAD_FAILED_MSG:
				Toast.makeText(activity, "数据加载失败", Toast.LENGTH_LONG).show();
				proView.setVisibility(View.GONE);
				break;
			case LOAD_FAILED_OFFLINE:
				Toast.makeText(activity, "需要联网...", Toast.LENGTH_LONG).show();
				proView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	// 点击事件
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position, long rowId) {
		// A SpecMes with a null id passes an empty id; in offline mode only a toast is shown and
		// no screen opens.
		SpecMes bo = data.get(position);
		String id="";
		if (bo.getId() != null) {
			id = "" + bo.getId();
		}

		if (AppCache.isOffLine()) {
			Toast.makeText(activity, "当前为离线状态", Toast.LENGTH_LONG).show();
			return;
		}

		Intent intent = new Intent(activity, SpecMesInfoActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		intent.putExtras(bundle);
		// A negative request code means no result is delivered back, so this behaves like a plain
		// start.
		activity.startActivityForResult(intent, -1);
	}

	/**
	 * 判断img是否隐藏
	 */
	private boolean isHint = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_hintOr_show:
			if (!isHint) {
				hintShow.setImageResource(R.drawable.cityimg_show);
				gallery.setVisibility(View.GONE);
				isHint = true;
			} else {
				hintShow.setImageResource(R.drawable.cityimg_hint);
				gallery.setVisibility(View.VISIBLE);
				isHint = false;
			}
			break;

		default:
			break;
		}
	}
}
