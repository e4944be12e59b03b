/*
 * Shows the hotspots of one downloaded city as a list for offline browsing, twenty rows at a time,
 * with a trailing "更多" row that loads twenty more. init takes the city from the intent and either
 * reuses the hotspot list kept in AppCache or loads it from HotspotDao on a worker thread, which
 * hands it back through the handler. addHotspot and addItem fill parallel per-row lists that are
 * given to OffHotspotAdapter. Each also starts a thread that downloads every new row's small image
 * and posts INIT_IMG, so the row swaps its placeholder for the local file. The type checkboxes
 * edit typeIds, empty the rows with deleteItem and rebuild them from the filtered list; tapping a
 * downloaded row opens its detail screen.
 */
package cn.net.torsalix.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.OffHotspotAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.HotspotDao;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Hotspot;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Both view clicks and list item clicks come back to this activity, which registers itself as the
 * listener in init and in addHotspot.
 */
public class OffHotspotList extends FrameActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Message code for a finished image download; its Bundle carries smaImg, the row index "i" and
	 * the generation "gen".
	 */
	public static final int INIT_IMG = 546;
	
	private ListView listView;

	private OffHotspotAdapter hotspotAdapter;
	/**
	 * Hotspots currently listed, after filtering; row n of the list view shows element n, which
	 * onItemClick relies on.
	 */
	private List<Hotspot> hotspotList;
	private Button cityBt;
	private City city;
	/**
	 * Full list for the city, from which the filters work; it stays null until loaded, which
	 * onClick checks.
	 */
	private List<Hotspot> hotspots;
	private static String website;

	/**
	 * Static, so it is shared by every instance and keeps the value addItem left; the filter
	 * clicks reset it to 20. After addHotspot it holds the number of real rows, never more than
	 * the list size.
	 */
	private static int pageSize = 20;// 每页显示20条数据,默认显示20
	private List<Long> hotspotIds = new ArrayList<Long>();

	/**
	 * Hotspot type ids the filter keeps; init refills it with 1 to 5, so every type starts shown.
	 */
	private static List<Long> typeIds;
	/**
	 * Per-row image entries: a drawable id as text until the download message replaces it with a
	 * local path; the "更多" row gets an empty string.
	 */
	private List<String> imgSrcs = new ArrayList<String>();
	private List<String> hotspotNameList = new ArrayList<String>();
	private List<String> disList = new ArrayList<String>();
	private List<String> descriptionList = new ArrayList<String>();
	private Hotspot hotspot;
	private int pageSta = 0;// 0:没添加"更多"选项，1：添加了"更多"选项

	private static DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private int i = 0;
	private boolean flag = true;

	/**
	 * Message code sent once the worker in init has loaded the list.
	 */
	private static final int PROBAR_HIDDEN = 544;
	// Raised each time addHotspot rebuilds the rows; image messages from older loads are ignored.
	private int loadGen = 0;

	/**
	 * Created with no Looper argument on the thread building the activity, so both messages run on
	 * the UI thread, where the row lists and the adapter are changed.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROBAR_HIDDEN:
				// Same steps as the cache hit in init, using the list the worker just stored in
				// hotspots.
				hotspotList=hotspots;
				if (hotspotList != null) {
					addHotspot(hotspotList);
				}
				Message msgMessage = new Message();
				msgMessage.what = 264;
				xHandler.sendMessage(msgMessage);
				break;
			case INIT_IMG:
				
				Bundle bundle2=new Bundle();
				bundle2=msg.getData();
				String imgSrc= bundle2.getString("smaImg");
				int j=bundle2.getInt("i");
				// addItem sends the current generation, so its messages pass; once a filter
				// rebuild has raised loadGen, earlier downloads are dropped here instead of
				// overwriting rows by an old index.
				if (bundle2.getInt("gen") != loadGen) {
					break;
				}
				// Removing and then inserting at j replaces the row's placeholder in place.
				imgSrcs.remove(j);
				//将服务器图片地址变为本地存储地址
				imgSrc = FileUtil.getImgLocalPath(imgSrc);
				imgSrcs.add(j, imgSrc);
				hotspotAdapter.notifyDataSetChanged();
				break;
			}

		}
	};
	private MediaPlayer mediaPlayer;
	private ImageButton playBt;
	private SeekBar seekBar;
	private List<Long> isDownloads;
	private ImageButton stopBt;
	private CheckBox button1;
	private CheckBox button2;
	private CheckBox button3;
	private CheckBox cb_fun;
	private CheckBox cb_shopping;
	private RelativeLayout relativeLayout;
	private AlertDialog alertDialog;
	private Boolean isCache=false;// 默认为没有缓存

	@Override
	protected void init(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotspot_list);

		button1 = (CheckBox) findViewById(R.id.bt1_id);
		button2 = (CheckBox) findViewById(R.id.bt2_id);
		button3 = (CheckBox) findViewById(R.id.bt3_id);
		cb_fun = (CheckBox) findViewById(R.id.cb_fun);
		cb_shopping = (CheckBox) findViewById(R.id.cb_shopping);

		// The five filters start with the same images that onClick uses for the checked state,
		// matching the five ids put into typeIds below.
		button1.setButtonDrawable(R.drawable.intrest_bd);
		button2.setButtonDrawable(R.drawable.hotel_bd);
		button3.setButtonDrawable(R.drawable.foot_bd);
		cb_shopping.setButtonDrawable(R.drawable.shopping);
		cb_fun.setButtonDrawable(R.drawable.fun);

		website = "http://www.tourapp.example/";
		// Without a cityId extra the lookup asks for id 0; any failure is only printed, and city
		// stays null.
		try {
			// The downloaded city that OffLineActivity's row hands in.
			city = DaoFactory.getCityDao().getObject(getIntent().getLongExtra("cityId", 0));
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		button1.setOnClickListener(this);
		button2.setOnClickListener(this);
		button3.setOnClickListener(this);
		cb_fun.setOnClickListener(this);
		cb_shopping.setOnClickListener(this);
		mediaPlayer = (MediaPlayer) AppCache.get("mediaPlayer");
		listView = (ListView) findViewById(R.id.listView1_id);

		typeIds=new ArrayList<Long>();
		isDownloads=new ArrayList<Long>();
		typeIds.add(1l);
		typeIds.add(2l);
		typeIds.add(3l);
		typeIds.add(4l);
		typeIds.add(5l);
		hotspots=(List<Hotspot>) AppCache.get("hotspots");
		// The cached list is reused only when it holds this city's hotspots.
		if(hotspots!=null&&hotspots.size()>0&&city.getId().equals(hotspots.get(0).getCityId())){
			hotspotList=hotspots;
			if (hotspotList != null) {
				addHotspot(hotspotList);
			}
			Message msgMessage = new Message();
			msgMessage.what = 264;
			xHandler.sendMessage(msgMessage);
			
		}else{
			Log.w("cityId", city.getId().toString());
			// The worker stores the list in AppCache and hands it back through PROBAR_HIDDEN; if
			// the DAO throws DBException, no message is sent and no rows are built.
			new Thread() {

				@Override
				public void run() {
					HotspotDao hotspotDao = DaoFactory.getHotspotDao();
					try {
						hotspots = hotspotDao.getHotspotListByCity(city.getId());
						AppCache.put("hotspots", hotspots);
						if(hotspots!=null&&hotspots.size()>0){
							// Orders by isDownload, highest first; Collections.sort is stable, so
							// values 0,1,0,1 become 1,1,0,0 with DAO order kept within each group.
							Collections.sort(hotspots, new Comparator(){
								public int compare(Object object1, Object object2) {
									Hotspot ob1 = (Hotspot) object1;
									Hotspot ob2 = (Hotspot)object2;
									return ((ob1.getIsDownload().longValue()<ob2.getIsDownload().longValue())?1:((ob1.getIsDownload().longValue()>ob2.getIsDownload().longValue())?-1:0));
								}
								
							});
							Log.w("yourLocation sieze",hotspots.size()+"");
						}
						Message message3 = new Message();
						message3.what = PROBAR_HIDDEN;
						handler.sendMessage(message3);
					} catch (DBException e) {
						e.printStackTrace();
					}
				}

			}.start();
			
			
		}
		
	}

	@Override
	protected void onResume() {
		// The player is shared through AppCache; both branches need relativeLayout to be set, so
		// while it is null nothing is shown or restarted.
		mediaPlayer = (MediaPlayer) AppCache.get("mediaPlayer");
		if (mediaPlayer == null && relativeLayout != null) {
			relativeLayout.setVisibility(View.GONE);
		} else if (mediaPlayer != null && relativeLayout != null) {
			relativeLayout.setVisibility(View.VISIBLE);
			mediaPlayer.start();
		}
		super.onResume();
	}

	/**
	 * Appends rows for the first pageSize hotspots to the per-row lists, so callers empty them
	 * first with deleteItem, then builds a new adapter over those same lists. For a list of 45,
	 * the first 20 are shown and a "更多" row follows; for 12, pageSize drops to 12 and no "更多" row
	 * is added.
	 */
	public void addHotspot(List<Hotspot> hotspotList) {
		// spageSize keeps the requested size, so the "更多" check below still sees it after pageSize
		// is clamped.
		int spageSize = pageSize;
		if (pageSize > hotspotList.size()) {
			pageSize = hotspotList.size();
		}
		for (int i = 0; i < pageSize; i++) {
			hotspot = hotspotList.get(i);
			hotspotNameList.add(hotspot.getName());
			isDownloads.add(hotspot.getIsDownload());
			descriptionList.add(hotspot.getIntro());
			this.i = i;
			// Exactly 100.0 gets an empty label; below 1 the value is shown as whole metres (0.5
			// gives 500m), otherwise as kilometres with one decimal (12.36 gives 12.4km).
			if (hotspot.getDistance() != 100.0) {
				if (hotspot.getDistance() < 1) {
					int distance = (int) (hotspot.getDistance() * 1000);
					disList.add(distance + "m");
				} else {
					disList.add(decimalFormat.format(hotspot.getDistance())
							+ "km");
				}
			} else {
				disList.add("");
			}
			// Placeholder until INIT_IMG replaces the entry at this same index.
			int drawableId = R.drawable.img_none;
			imgSrcs.add(drawableId+"");
			hotspotIds.add(hotspot.getId());
		}
		
		// A new generation makes the handler ignore image messages still on their way from a
		// previous load.
		loadGen++;
		final int gen = loadGen;
		final int loadSize = pageSize;
		final List<Hotspot> loadList = hotspotList;
		// A failed download is only printed; the message is still sent, so the row gets the local
		// path either way.
		new Thread() {
			public void run() {
				// Uses the list and page size captured when the thread was started.
				for (int i = 0; i < loadSize; i++) {
					Hotspot hotspot = loadList.get(i);
					try {
						AppCache.downloadImgForCache(hotspot.getSmaImg());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = INIT_IMG;
					Bundle bundle = new Bundle();
					bundle.putString("smaImg", hotspot.getSmaImg());
					bundle.putInt("i", i);
					bundle.putInt("gen", gen);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}

		}.start();

		pageSta = 0;
		// The "更多" row has entries in names, images, distances and isDownloads only, not in
		// descriptionList or hotspotIds.
		if (spageSize < hotspotList.size()) {
			hotspotNameList.add("更多");
			imgSrcs.add("");
			disList.add("");
			isDownloads.add(1l);
			pageSta = 1;
		}
		hotspotAdapter = new OffHotspotAdapter(this, hotspotNameList, disList,
				imgSrcs, descriptionList,isDownloads);
		listView.setAdapter(hotspotAdapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * Each filter box adds or removes its type id, then rebuilds the rows: deleteItem, pageSize
	 * back to 20, filter the full list, addHotspot. The ids are bt1 1, bt2 2, bt3 3, cb_shopping 4
	 * and cb_fun 5.
	 */
	@Override
	public void onClick(View v) {
		// Filter clicks are undone until the hotspots have been loaded.
		if (hotspots == null && v.getId() != R.id.list_id) {
			((CheckBox) v).toggle();
			return;
		}
		switch (v.getId()) {
			case R.id.bt1_id:
				if (button1.isChecked()) {
					typeIds.add(1l);
					button1.setButtonDrawable(R.drawable.intrest_bd);
				}else{
					button1.setButtonDrawable(R.drawable.intrest_no);
					// 1l is a long, so it boxes to Long and calls remove(Object), dropping the
					// value 1 rather than the element at index 1.
					typeIds.remove(1l);
				}
				deleteItem();
				pageSize=20;
				hotspotList = hotspotListFilterByTypes(hotspots);
				Log.w("", hotspotList.size()+"");
				addHotspot(hotspotList);
				break;
			case R.id.bt2_id:
				pageSize=20;
				if (button2.isChecked()) {
					typeIds.add(2l);
					button2.setButtonDrawable(R.drawable.hotel_bd);
				}else{
					button2.setButtonDrawable(R.drawable.hotel_no);
					typeIds.remove(2l);
				}
				deleteItem();
				hotspotList = hotspotListFilterByTypes(hotspots);
				addHotspot(hotspotList);
				break;
			case R.id.bt3_id:
				pageSize=20;
				if (button3.isChecked()) {
					typeIds.add(3l);
					button3.setButtonDrawable(R.drawable.foot_bd);
					
				}else{
					button3.setButtonDrawable(R.drawable.foot_no);
					typeIds.remove(3l);
				}
				deleteItem();
				hotspotList = hotspotListFilterByTypes(hotspots);
				addHotspot(hotspotList);
				break;
			case R.id.cb_fun:
				pageSize=20;
				if(cb_fun.isChecked()){
					typeIds.add(5l);
					cb_fun.setButtonDrawable(R.drawable.fun);
				}
				else{
					cb_fun.setButtonDrawable(R.drawable.fun_noc);
					typeIds.remove(5l);
				}
				deleteItem();
				hotspotList = hotspotListFilterByTypes(hotspots);
				addHotspot(hotspotList);
				break;
			case R.id.cb_shopping:
				pageSize=20;
				if(cb_shopping.isChecked()){
					typeIds.add(4l);
					cb_shopping.setButtonDrawable(R.drawable.shopping);
				}else{
					cb_shopping.setButtonDrawable(R.drawable.shopping_noc);
					typeIds.remove(4l);
				}
				deleteItem();
				hotspotList = hotspotListFilterByTypes(hotspots);
				addHotspot(hotspotList);
				break;
			case R.id.list_id:
				// Class.forName only checks that the Google Maps library is on the device; without
				// it a notice is shown and the map is not opened.
				try {
					Class.forName("com.google.android.maps.MapActivity");
				} catch (Exception e) {
					Toast.makeText(this,
							"Sorry! 由于你的手机无内置Google地图，google地图不可用",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent();
				intent.setClass(this, LeziyouMap.class);
				AppMethod.StartActivityWithAnimationEffects(this, intent);
				break;
		}
	}

	/**
	 * The last position is the "更多" row only while pageSta is 1; any other position indexes
	 * hotspotList and hotspotIds directly, since both follow the row order.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		if ((arg2 + 1) == arg0.getCount() && pageSta == 1) {
			addItem(hotspotList);
		} else {
			// Only hotspots with isDownload 1 open the offline detail screen; the rest show a
			// notice.
			if(hotspotList.get(arg2).getIsDownload()==1){
				Intent intent = new Intent(OffHotspotList.this,OffLineHotspotInfoActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putLong("hotspotId", hotspotIds.get(arg2));
				intent.putExtras(bundle2);
				AppMethod.StartActivityWithAnimationEffects(this, intent);
			}else{
				Toast.makeText(this, "请下载离线包，或者在线浏览该点，才能离线浏览内容详情。 ", Toast.LENGTH_SHORT).show();;
			}
		}

	}

	// 返回
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press finishes the activity; repeated back events and every other
		// key return false without being handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) // 拦截返回键
		{
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	/**
	 * Requested end of the page, from which the start index of addItem's image thread is taken.
	 */
	private int sPage;

	// 添加新条目
	private void addItem(List<Hotspot> hotspotList) {

		// 依次将20个内容添加到ListView中
		pageSize += 20;
		// Drops the trailing "更多" row before appending; it has no descriptionList entry, so that
		// list is left alone.
		int size = hotspotNameList.size();
		if (size > 0) {
			disList.remove(size - 1);
			hotspotNameList.remove(size - 1);
			isDownloads.remove(size - 1);
			imgSrcs.remove(size - 1);
			hotspotAdapter.notifyDataSetChanged();
		}
		// With 45 hotspots, the first press makes pageSize 40 and appends rows 20 to 39 plus a new
		// "更多" row; the second press asks for 60, clamps to 45, appends rows 40 to 44 and adds no
		// "更多" row, since 60 is not below 45.
		int spageSize = pageSize;
		if (pageSize > hotspotList.size()) {
			pageSize = hotspotList.size();
		}
		for (int i = spageSize-20; i < pageSize; i++) {
			hotspotNameList.add(hotspotList.get(i).getName());
			isDownloads.add(hotspotList.get(i).getIsDownload());
			descriptionList.add(hotspotList.get(i).getIntro());
			if (hotspotList.get(i).getDistance() != 100.0) {
				if (hotspotList.get(i).getDistance() < 1) {
					int distance = (int) (hotspotList.get(i).getDistance() * 1000);
					disList.add(distance + "m");
				} else {
					disList.add(decimalFormat.format(hotspotList.get(i)
							.getDistance())
							+ "km");
				}
			} else {
				disList.add("");
			}

			int drawableId = R.drawable.img_none;
			imgSrcs.add(drawableId+"");
			hotspotIds.add(hotspotList.get(i).getId());
		}
		pageSta = 0;
		sPage=spageSize;
		final int from = sPage - 20;
		final int loadSize = pageSize;
		final List<Hotspot> loadList = hotspotList;
		// Reuses the current generation, so these messages are kept until the next filter rebuild.
		final int gen = loadGen;
		new Thread() {

			@Override
			public void run() {
				for (int i = from; i < loadSize; i++) {
					Hotspot hotspot = loadList.get(i);
					try {
						AppCache.downloadImgForCache(hotspot.getSmaImg());
					} catch (Exception e) {
						e.printStackTrace();
					}
					Message msg = new Message();
					msg.what = INIT_IMG;
					Bundle bundle = new Bundle();
					bundle.putString("smaImg", hotspot.getSmaImg());
					bundle.putInt("i", i);
					bundle.putInt("gen", gen);
					msg.setData(bundle);
					handler.sendMessage(msg);
				}
			}

		}.start();

		if (spageSize < hotspotList.size()) {
			hotspotNameList.add("更多");
			imgSrcs.add("");
			disList.add("");
			isDownloads.add(1l);
			pageSta = 1;
		}
		Log.w("", hotspotIds.size()+"");
		hotspotAdapter.notifyDataSetChanged();
	}

	// 清空所有条目的数据
	private void deleteItem() {

		Log.w("listItem", hotspotNameList.size() + "");

		// Removes names from the end until none are left, taking one id each time while ids
		// remain; with a "更多" row there is one name more than ids, hence the size check. The other
		// lists are cleared afterwards.
		int size = 0;
		while (hotspotNameList.size() - 1 >= size) {

			hotspotNameList.remove(hotspotNameList.size() - 1);
			if(hotspotIds.size()>0){
				hotspotIds.remove(hotspotIds.size() - 1);
				
			}
			Log.w("listItem", hotspotNameList.size() + "");
		}
		disList.clear();
		imgSrcs.clear();
		descriptionList.clear();
		isDownloads.clear();

	}

	/**
	 * Keeps hotList order and adds a hotspot once for each entry in typeIds equal to its type id,
	 * compared as an int against the long; a hotspot whose type id is not in typeIds is left out.
	 */
	public List<Hotspot> hotspotListFilterByTypes(List<Hotspot> hotList) {
		List<Hotspot> hotspotList=new ArrayList<Hotspot>();
		for(Hotspot hotspot: hotList){
			for(long tyid:typeIds){
				
				if(hotspot.getHotspotTypeId().intValue() == tyid){
					hotspotList.add(hotspot);
				}
				
			}
			
		}
		
		return hotspotList;

	}
}
