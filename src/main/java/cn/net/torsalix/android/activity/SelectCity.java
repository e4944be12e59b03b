/*
 * Lets the user pick the current city, then stores the choice and either opens the main tab screen
 * or returns to the caller. Online, a two-page ViewPager shows a grid of recommended cities sorted
 * by distance on page 0, along with a located-city label and up to three history entries. Page 1
 * holds the full list, sorted by name and built on its first visit. Offline, a single list page is
 * built at once. Location lookup runs on worker threads that report to xHandler, and the text
 * search and the voice input both filter the shared showlist.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.AsyncImageLoader;
import cn.net.torsalix.android.adapter.CityGridViewAdater;
import cn.net.torsalix.android.adapter.LeziyouPagerAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.AsyncLocationLoader;
import cn.net.torsalix.android.common.AsyncLocationLoader.LocationCallback;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.HistoryCity;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 区域选择
 */
public class SelectCity extends ParentActivity  implements OnClickListener{
	
	/**
	 * Online, page 0 is the recommended grid and page 1 the full list; offline, page 0 is the only
	 * page and holds the list.
	 */
	private ViewPager viewPager;
	private List<View> viewList;
	Button btn_right;
	private LeziyouPagerAdapter pagerAdapter;//切换适配
	/**
	 * Loaded once in onCreate; stays null if loading throws, and initGridView, initListView and
	 * search then skip their work.
	 */
	private List<City> cityList;//所有城市
	private List<City> historyCityList;//历史城市
	private List<City> recommendCityList;//推荐城市
	/**
	 * Backing list of the list adapter; search and the back button replace its contents in place
	 * and then notify the adapter.
	 */
	private List<City> showlist;
	private CityGridViewAdater allCityListAdapter;
	private BaseAdapter citylistadapter;
	private GridView allGv;
	private ListView cityListView;//城市列表
	private City city;
	private TextView textview1;
	private TextView textview2;
	private TextView textview3;
	private TextView textview4;
	private ProgressBar progressBar;
	private EditText searchEditText;
	private Button SearchButton;
	private Button btnSpeak;
	private InputMethodManager imm;
	/**
	 * Scratch list for search matches; it is copied into showlist only when it holds at least one
	 * city.
	 */
	private List<City> cacheList;
	/**
	 * Set after a search that found matches, so the back button clears the search instead of
	 * finishing.
	 */
	private boolean isSearchClick;
	/**切换标识*/
	private int currentPage;
	/**
	 * Message codes: xHandler handles LOCATION_FINISH and LOCATION_ERROR, and handler handles
	 * LOCATION_FINISH and SEARCH_FINISH.
	 */
	private static final int LOCATION_FINISH = 1;
	private static final int LOCATION_ERROR = 2;
	private static final int SEARCH_FINISH = 3;
	/**
	 * Starts as the last known location from AppMethod and is replaced by any fix delivered
	 * through getCity.
	 */
	private Location location;
	/**
	 * Written by the location worker threads and read on the main thread in xHandler after
	 * LOCATION_FINISH arrives.
	 */
	private City locationCity;
	/**
	 * Request code for speech recognition, matched again in onActivityResult.
	 */
	protected static final int REQUEST_SECCESS = 1;
	/**
	 * Grid clicks; position indexes recommendCityList, the list the grid adapter was built on.
	 */
	private AdapterView.OnItemClickListener itemRecommandClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			progressBar.setVisibility(View.VISIBLE);
			SelectCity.this.city = recommendCityList.get(position);
			// Same selection steps as every other picker: store the id under CURRENT_CITY_ID, set
			// the cached city, and start MainTabActivity only when the launching intent has no
			// selectCity extra.
			AppConfig.getInstance().setStore("CURRENT_CITY_ID",SelectCity.this.city.getId().toString());
			AppCache.setCity(SelectCity.this.city);
			if (getIntent().getStringExtra("selectCity")==null) {
			    Intent intent = new Intent();
			    intent.setClass(SelectCity.this, MainTabActivity.class);
			    startActivity(intent);
			}
			AppCache.setChangleCity(true);
			SelectCity.this.finish();
		}
		
	};
	
	
	/**
	 * List clicks; position indexes showlist, so after a search it picks from the filtered
	 * results.
	 */
	private AdapterView.OnItemClickListener itemAllClickListener = new AdapterView.OnItemClickListener(){

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			progressBar.setVisibility(View.VISIBLE);
			SelectCity.this.city = showlist.get(position);
			AppConfig.getInstance().setStore("CURRENT_CITY_ID",SelectCity.this.city.getId().toString());
			AppCache.setCity(SelectCity.this.city);
			if (getIntent().getStringExtra("selectCity")==null) {
			    Intent intent = new Intent();
			    intent.setClass(SelectCity.this, MainTabActivity.class);
			    startActivity(intent);
			}
			AppCache.setChangleCity(true);
			SelectCity.this.finish();
		}
		
	};
	
	// 监听事件
	OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Read by the right-hand button to decide which page to switch to.
			currentPage = arg0;
			// 如果不是初始化
			if (!isInstance&&arg0 == 1) {
				// 初始化listview
				initListView(viewList.get(1));
				// Builds the list only on the first visit to page 1, so later page changes keep
				// its adapter and any search results.
				isInstance = true;
			}

			// The button names the other page: "列表" while the grid is shown, "推荐" while the list
			// is shown.
			if (arg0 == 0)
				btn_right.setText("列表");
			else
				btn_right.setText("推荐");

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/**
	 * Only the online page listener reads or sets this; offline mode builds its list directly in
	 * onCreate.
	 */
	private boolean isInstance=false;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		// Must run before setContentView, because Android rejects window features once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.select_city_main);
		
		 cacheList=new ArrayList<City>();
		 location=AppMethod.getLocation(this);
		Log.w("offline",AppCache.isOffLine()+"---");
		// On failure cityList stays null and a toast asks the user to check the network or local
		// database.
		try {
		 cityList = AppCache.getCityList();
		} catch (Exception e) {
			AppMethod.getToast(SelectCity.this, "获得城市列表错误,请检查网络或本地数据库").show();
			e.printStackTrace();
		}
		// Offline mode has no location lookup, no grid and no history; online builds the grid and
		// then starts locating.
		if (AppCache.isOffLine()) {
			initOfflineView();
			initListView(viewList.get(0));
		}else{
		initMainView();
		initGridView(viewList.get(0));
		// Called after initGridView, because xHandler writes to textview1 and recommendCityList,
		// which initGridView creates.
		getCity();		
		}
		
	}
	
	/**
	 * 
	 * 初始化离线模块界面
	 */
	public void initOfflineView(){
		// Back and right buttons are hidden, so offline there is no page toggle and btn_right is
		// never assigned.
		TextView moduleName = (TextView) findViewById(R.id.module_top_title);
		moduleName.setText("城市选择");
		Button btn_back = (Button) findViewById(R.id.module_top_left);
		btn_back.setVisibility(View.GONE);
		Button btn_list = (Button) findViewById(R.id.module_top_right);
		btn_list.setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewList = new ArrayList<View>();
		pagerAdapter = new LeziyouPagerAdapter(viewList);
		viewList.add(getLayoutInflater().inflate(R.layout.selectcity, null));

		viewPager.setAdapter(pagerAdapter);
		
		
		searchEditText = (EditText)findViewById(R.id.searchId);
		SearchButton = (Button)findViewById(R.id.searchCom);
		SearchButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				search();
				// imm is assigned in initListView, which onCreate calls right after this method in
				// offline mode.
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				
			}
		});
		btnSpeak = (Button)findViewById(R.id.speek);
		btnSpeak.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				try{
					Intent intent=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		            // If no activity can handle speech recognition, startActivityForResult throws
		            // and the toast explains the feature is unavailable.
		            startActivityForResult(intent, REQUEST_SECCESS);
				}catch(Exception e){
					Toast.makeText (getApplicationContext(), "Sorry！你系统未内置google语音功能，该功能不能使用！", Toast.LENGTH_LONG).show ();
					e.printStackTrace();
				}
				
			}
		});
		progressBar = (ProgressBar)findViewById(R.id.changeProgressBar);
		progressBar.setIndeterminate(false);
		
		
		
	}
	
	/*
	 * 初始化主页
	 */
	public void initMainView() {
		
		TextView moduleName = (TextView) findViewById(R.id.module_top_title);
		
		moduleName.setText("城市选择");
		Button btn_back = (Button) findViewById(R.id.module_top_left);
		btn_back.setOnClickListener(this);
		
		btn_right = (Button) findViewById(R.id.module_top_right);
		btn_right.setText("列表");
		
		viewPager = (ViewPager) findViewById(R.id.vPager);
		viewList = new ArrayList<View>();
		pagerAdapter = new LeziyouPagerAdapter(viewList);
		// 第一次进来时，不初始化listview
		
		
		viewList.add(getLayoutInflater().inflate(R.layout.city_list_view, null));
		
		
		viewList.add(getLayoutInflater().inflate(R.layout.selectcity, null));
		
		
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOnPageChangeListener(onPageChangeListener);

		btn_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 0：gridview
				// 1：listview
				if (currentPage == 1) {
					
					viewPager.setCurrentItem(0);
				} else {
					
					// Selecting page 1 goes through onPageSelected, which builds the list on first
					// visit.
					viewPager.setCurrentItem(1);
					// 初始化listview
				}
			}

		});
		
		
		searchEditText = (EditText)findViewById(R.id.searchId);
		SearchButton = (Button)findViewById(R.id.searchCom);
		SearchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
				imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
				
			}
		});
		
		btnSpeak = (Button)findViewById(R.id.speek);
		btnSpeak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				try{
					Intent intent=new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		            startActivityForResult(intent, REQUEST_SECCESS);
				}catch(Exception e){
					Toast.makeText (getApplicationContext(), "Sorry！你系统未内置google语音功能，该功能不能使用！", Toast.LENGTH_LONG).show ();
					e.printStackTrace();
				}
				
			}
		});
		
		progressBar = (ProgressBar)findViewById(R.id.changeProgressBar);
		progressBar.setIndeterminate(false);
	}
	
	/**
	 * Shows a history city on the given label and makes a tap on it select that city; the view's
	 * id is replaced by the city id.
	 */
	public void put(final City city,TextView cityTv){
		cityTv.setVisibility(View.VISIBLE);
		cityTv.setText(city.getName());
		cityTv.setId(city.getId().intValue());
		cityTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int id = v.getId();
				progressBar.setVisibility(View.VISIBLE);
				AppConfig.getInstance().setStore("CURRENT_CITY_ID",
						city.getId().toString());
				AppCache.setCity(city);
				if (getIntent().getStringExtra("selectCity")==null) {
				    Intent intent = new Intent();
				    intent.setClass(SelectCity.this, MainTabActivity.class);
				    startActivity(intent);
				}
				AppCache.setChangleCity(true);
				SelectCity.this.finish();
			}
		});
		
	}
	
	/**
	 * Reads the history on a background thread and posts to the main thread to fill textview2 to
	 * textview4 in order.
	 */
	private void getHistoryCitys() {
		
		historyCityList = new ArrayList<City>();
		new Thread(){
			
			public void run(){
				// A null or empty history returns early, leaving the labels hidden as initGridView
				// left them.
				final List<HistoryCity> longs =	AppCache.getCityHistory();
				if (longs == null || longs.size() == 0) {
					return;
				}
				// Views may only be changed on the main thread, so the update is posted through
				// handler.
				handler.post(new Runnable() {
					
					@Override
					public void run() {
						// i picks the label: the first entry goes to textview2, the second to
						// textview3, the third to textview4.
						int i=0;
						List<TextView> tList=new ArrayList<TextView>();
						tList.add(textview2);
						tList.add(textview3);
						tList.add(textview4);
						if (longs != null && longs.size() > 0) {
							for (HistoryCity historyCity:longs) {
								City city = new City(historyCity.getCityId(), historyCity.getCityName());
								put(city, tList.get(i));
								i++;
							}
						
						}
					}
				});
				
				
			}
			
			
		}.start();
		
	}
	
	
	
	

	/**
	 * 筛选推荐城市
	 */
	public List<City> getRecommendCityList(List<City> chList){
		
		// Builds a new list of cities whose recommend flag is 1, in input order; for flags 1, 0, 1
		// it returns the first and third cities. chList itself is left unchanged.
		List<City> cList = new ArrayList<City>();
		for(City city:chList){
			if (city.getIsRecommend() == 1&&(locationCity == null || !locationCity.equals(city.getId()))) {
				cList.add(city);
			}
		}
		return cList;	
	}
	
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// LOCATION_FINISH does nothing here; SEARCH_FINISH refreshes the list adapter.
			switch(msg.what) {
				case LOCATION_FINISH:	
			       break;
				case SEARCH_FINISH:
					citylistadapter.notifyDataSetChanged();
		}
     }
	};
	
	public double getCityDistance(City city,Location location){
		// Cities lacking either coordinate keep 100000.0, so they sort after any city with a
		// smaller computed distance.
		double distance = 100000.0;
		if (!AppMethod.isEmpty(city.getLatitude())&&!AppMethod.isEmpty(city.getLongitude())) {
			distance = AppMethod.GetDistance(Double.valueOf(city.getLatitude()), Double.valueOf(city.getLongitude()), location.getLatitude(),location.getLongitude());
		}
		return distance;
	} 
	
	/***
	 * 初始化gridview
	 */
	public void initGridView(View view) {
		
		allGv = (GridView) view.findViewById(R.id.allGv);
		
		textview1= (TextView)view.findViewById(R.id.textview1);
		textview2= (TextView)view.findViewById(R.id.textview2);
		textview3= (TextView)view.findViewById(R.id.textview3);
		textview4= (TextView)view.findViewById(R.id.textview4);
		// The label reads "定位中" until xHandler replaces it; history labels stay hidden until
		// getHistoryCitys fills them.
		textview1.setText("定位中");
		textview2.setVisibility(View.GONE);
		textview3.setVisibility(View.GONE);
		textview4.setVisibility(View.GONE);
		if (cityList != null) {
			recommendCityList = getRecommendCityList(cityList);
			if (location != null) {
				// Ascending by distance: cities at 12.0, 3.5 and one without coordinates end up
				// ordered 3.5, 12.0, 100000.0. With no location, the cityList order is kept.
				Collections.sort(recommendCityList, new Comparator<City>() {

					@Override
					public int compare(City object1, City object2) {

						if (getCityDistance(object1, location) > getCityDistance(object2, location)) {
							return 1;
						} else if (getCityDistance(object1, location) < getCityDistance(object2, location)) {
							return -1;
						} else {
							return 0;
						}
					}
					
				});
			}
			
			// xHandler later removes from this same list and calls notifyDataSetChanged on this
			// adapter.
			allCityListAdapter = new CityGridViewAdater(this, recommendCityList,
					allGv);
			allGv.setAdapter(allCityListAdapter);
			allGv.setOnItemClickListener(itemRecommandClickListener);
		}
		
		Button button2 = (Button)view.findViewById(R.id.button2);//查看更多按钮
		button2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		// progressBar and viewPager come from initMainView, so that method must run first.
		progressBar.setVisibility(View.INVISIBLE);

	}	
	
	
	public void initListView(View view) {
		
		// Used by the search buttons to hide the keyboard after searching.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);  
		cityListView = (ListView) view.findViewById(R.id.cityListView);
		// A separate copy, so search can replace its contents without changing cityList.
		showlist=new ArrayList<City>();
		if (cityList != null) {
			showlist.addAll(cityList);
		}
		citylistadapter =new SelectCityAdapter(this,showlist,cityListView);
		cityListView.setAdapter(citylistadapter);
		cityListView.setOnItemClickListener(itemAllClickListener);
		// A Collator for Locale.CHINA orders names by Chinese collation rules rather than by raw
		// char values.
		final Comparator comparator = Collator.getInstance(Locale.CHINA);
		Collections.sort(showlist, new Comparator<City>() {

			@Override
			public int compare(City object1, City object2) {

				return comparator.compare(object1.getName(), object2.getName());
			}

			
		});
		citylistadapter.notifyDataSetChanged();
		// Keeps the soft keyboard hidden when the window gains focus.
		this.getWindow().setSoftInputMode(   
			WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);  
		progressBar.setVisibility(View.INVISIBLE);
		
	}

	
	/**
	 * Cached in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private class ViewHolder{
		ImageView image;
		TextView tv;
		TextView detail;
	}
	
	/**
	 * Rows for the full city list; it shares showlist with the activity, so outside edits appear
	 * after notifyDataSetChanged.
	 */
	private class SelectCityAdapter extends BaseAdapter{
		private List<City> list;
		private ViewHolder mViewHolder;
		private Context context;
		private AsyncImageLoader asyncImageLoader;
		private ListView listView;
		public SelectCityAdapter(Context _context,List<City> _citylist,ListView listView) {
			context=_context;
			list=_citylist;
			this.listView = listView;
			asyncImageLoader = new AsyncImageLoader();
		}
		@Override
		public int getCount() {

			return list.size();
		}

		@Override
		public Object getItem(int position) {

			return list.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null){
				// Inflates only when no recycled row is offered; otherwise the holder is read back
				// from the tag.
				LayoutInflater _LayoutInflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
				convertView=_LayoutInflater.inflate(R.layout.item_select_city, null);
				mViewHolder=new ViewHolder();
				mViewHolder.image = (ImageView)convertView.findViewById(R.id.item_image);
				mViewHolder.detail = (TextView)convertView.findViewById(R.id.item_select_city_detail);
				mViewHolder.tv=(TextView)convertView.findViewById(R.id.item_select_city_name);
				convertView.setTag(mViewHolder);
			}
			else{
				mViewHolder=(ViewHolder)convertView.getTag();
			}

			final City city = list.get(position);
			mViewHolder.tv.setText(city.getName());
			if(city.getThumbImg() != null){
				// The image view is tagged with its city so the load callback can find the row
				// with findViewWithTag, and skips setting the bitmap when no view still carries
				// that tag.
				mViewHolder.image.setTag(city);
				Bitmap bitmap = asyncImageLoader.loadDrawable(city.getThumbImg(), new AsyncImageLoader.ImageCallback() {
	                 
	                public void imageLoaded(Bitmap imageDrawable, String imageUrl) {                  
	                 
	                 ImageView imageViewByTag = (ImageView)listView.findViewWithTag(city);

	                 if (imageViewByTag != null&&imageDrawable != null) {
	                	 imageViewByTag.setImageBitmap(imageDrawable);
	                 }else{
	                	 mViewHolder.image.setImageResource(R.drawable.img_none);
	                 }
	                } 
	              });

	               // A bitmap returned at once is shown directly; null shows the placeholder until
	               // the callback supplies one.
	               if(bitmap != null){
	            	   mViewHolder.image.setImageBitmap(bitmap);
	               }else{
	            	   mViewHolder.image.setImageResource(R.drawable.img_none);
	               }
	            }else{
	            	mViewHolder.image.setImageResource(R.drawable.img_none);
	            }
			// Intro is rendered as HTML; a null intro clears the text so a recycled row does not
			// keep the previous city's intro.
			if(city.getIntro() != null){
				mViewHolder.detail.setText(Html.fromHtml(city.getIntro()));
			}else{
				mViewHolder.detail.setText("");
			}
			return convertView;
		}
		
	}
	
	
	 
	/**
	 * Resolves the current city along two paths: a callback when the loader delivers a fix later,
	 * and a direct path when loadLocation returns one at once. Both map the location to a name and
	 * then to a City on a worker thread.
	 */
	private void getCity()
	{
			
		AsyncLocationLoader locationloader = new AsyncLocationLoader();
		location = locationloader.loadLocation(SelectCity.this,
				new LocationCallback() {

					@Override
					public void locationLoaded(Location _location) {
						location = _location;

						new Thread() {

							public void run() {

								String name = null;
								
								try {
									
									if (location != null) {
										
										// LOCATION_FINISH is sent only when a City is found; any
										// exception sends LOCATION_ERROR. If neither happens, the
										// label keeps "定位中".
										name = AppMethod.findCityByLocation(location);
									}
									if (name != null) {		
										locationCity = AppMethod.getCityByName(name);
									}	
									if (locationCity != null) {

										xHandler.sendEmptyMessage(LOCATION_FINISH);
									}
								} catch (Exception e) {
									
									xHandler.sendEmptyMessage(LOCATION_ERROR);
									e.printStackTrace();
								}

							};

						}.start();

					}
					
		});
		// Handles a location returned directly by loadLocation.
		if (location != null) {															
				new Thread() {
				public void run() {
					
					String name = null;
					try {
						if (location != null) {
							name = AppMethod.findCityByLocation(location);
						}
						if (name != null) {
							locationCity = AppMethod.getCityByName(name);
						}
						if (locationCity != null) {
							xHandler.sendEmptyMessage(LOCATION_FINISH);
						}
					} catch (Exception e) {
						xHandler.sendEmptyMessage(LOCATION_ERROR);
						e.printStackTrace();
					}
				}
			}.start();
		}
				
	}
	
	/**
	 * 处理定位结果
	 */
	private Handler xHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			// Handles the location results on the main thread, where textview1 and the grid may be
			// changed.
			switch (msg.what) {
			case LOCATION_FINISH: 
				// The label shows the located city and becomes a picker with the same selection
				// steps as the grid and list.
				textview1.setText(locationCity.getName().toString());
				textview1.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						city = locationCity;
						
						progressBar.setVisibility(View.VISIBLE);
						
						AppConfig.getInstance().setStore("CURRENT_CITY_ID",SelectCity.this.city.getId().toString());
						AppCache.setCity(city);
						if (getIntent().getStringExtra("selectCity")==null) {
						    Intent intent = new Intent();
						    intent.setClass(SelectCity.this, MainTabActivity.class);
						    startActivity(intent);
						}
						AppCache.setChangleCity(true);
						SelectCity.this.finish();
					}
				});
				// Tries to drop the located city from the recommended list and refresh the grid;
				// any exception is printed and ignored.
				if (locationCity != null && recommendCityList != null && recommendCityList.size() > 0) {
					try {
						recommendCityList.remove(locationCity);
						allCityListAdapter.notifyDataSetChanged();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case LOCATION_ERROR:
				 // The label shows "定位失败" and is disabled so it cannot be tapped.
				 textview1.setText("定位失败");
				 textview1.setEnabled(false);
				
			break;
			}
		};
		
	
	};

	@Override
	protected void onResume() {
		
		super.onResume();
		// textview1 exists only online, since offline mode never calls initGridView.
		if (textview1 != null) {
			textview1.requestFocus();
		}
		// Selection shows the progress bar, so it is hidden again whenever the activity returns.
		progressBar.setVisibility(View.INVISIBLE);
		if (!AppCache.isOffLine()) {
			// History is reloaded on every resume online, so labels reflect choices made
			// elsewhere.
			getHistoryCitys();
		}
	
	}
	
	/**
	 * Filters cityList into showlist by name substring and switches to the list page.
	 */
	private void search() {
		viewPager.setCurrentItem(1);
		if (cityList == null) {
			return;
		}
		String keyword=searchEditText.getText().toString().trim();
		int length=keyword.length();
		cacheList.clear();
		// For keyword "州" over 广州, 杭州, 北京, showlist becomes 广州, 杭州. With no match, a toast shows,
		// the box is cleared and showlist is unchanged. An empty keyword restores cityList in its
		// own order, not re-sorted by name.
		if(length > 0) {
			for (City city:cityList) {
				// contains is an exact, case-sensitive substring test.
				if (city.getName().contains(keyword)) {
					cacheList.add(city);
				}
			}
			if (cacheList != null && cacheList.size() < 1) {
				 Toast.makeText(getApplicationContext(), "没有符合条件的城市", Toast.LENGTH_LONG).show();
				 searchEditText.setText("");
				 searchEditText.setHint("请输入要搜索的关键字");
				return;
			}
			showlist.clear();
			showlist.addAll(cacheList);
			citylistadapter.notifyDataSetChanged();
			isSearchClick=true;
		}
		else {
			cacheList.clear();
			showlist.clear();
			showlist.addAll(cityList);
			citylistadapter.notifyDataSetChanged();
		}
	}


	@Override
	public void onClick(View v) {
		// Only the back button is routed here, and it gets this listener only in online mode.
		switch(v.getId())
		{
		case R.id.module_top_left://返回
			// Without an active search the activity finishes; after one, the box is cleared, the
			// full list restored, the grid page shown and the flag reset.
			if (!isSearchClick) {
				this.finish();
			}else {
				searchEditText.setText("");
				searchEditText.setHint("请输入要搜索的关键字");
				viewPager.setCurrentItem(0);
				showlist.clear();
				showlist.addAll(cityList);
				citylistadapter.notifyDataSetChanged();
				isSearchClick=false;
			}
			break;
		}
		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==REQUEST_SECCESS&&resultCode==Activity.RESULT_OK){   
            ArrayList<String> results=data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Takes the first recognised phrase and puts it into the search box; the user still
            // presses search to apply it.
            String strData=results.get(0);
            searchEditText.setText(strData);
            // Places the cursor after the inserted text.
            searchEditText.setSelection(strData.length());
            searchEditText.requestFocus();
		}  
		super.onActivityResult(requestCode, resultCode, data);
	}

	

}
