/*
 * Shows two tabs of city offline packages: those offered by the server and not yet stored locally,
 * and those already saved through the package DAO. A row's button starts, pauses or resumes a
 * download, with at most three running at once and the rest held in a FIFO queue. Worker threads
 * report through the handler's messages, and DOWNLOAD_FINISH leads to initPackData, which unpacks
 * and imports the package and moves it to the second tab. Each row's state lives in a CityListItem
 * cached in itemMap under the key package id + "-" + current tab, for example "12-0", so every
 * getView call reuses the same view and status.
 */
package cn.net.torsalix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.CityPackage;
import cn.net.torsalix.android.webapi.PackDataApi;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * 
 * 下载列表
 *
 *
 */
public class CityDownloadActivity extends ParentActivity {
	/**
	 * Guard for the top button. It is set when FileBrowse is opened and cleared by a thread 2000
	 * ms later, so taps within that window do nothing.
	 */
	private boolean isDialog  = false;
	/**
	 * Current tab index, 0 or 1, set by changeTab. It is the suffix of every itemMap key, so a row
	 * registered under one tab is looked up under that same suffix.
	 */
	private int tag=0;
	/**
	 * One-decimal format used for megabyte and percent texts, for example 2.36 becomes "2.4".
	 * intDecimalFormat below rounds to whole numbers.
	 */
	private DecimalFormat decimalFormat;
	private DecimalFormat intDecimalFormat;
	/**
	 * Number of downloads in progress. download increments it and refuses a fourth. The handler
	 * decrements it on DOWNLOAD_FINISH, DOWNLOAD_ERROR and PAUSE_DOWNLOAD.
	 */
	private int downloadNum;
	/**
	 * Message codes for the handler. The handler below acts only on DOWNLOAD_FINISH, UPDATE_BAR,
	 * DOWNLOAD_ERROR and PAUSE_DOWNLOAD, and any other code falls to its default case.
	 */
	public static final int GET_PACK_INFO = 256;
	public static final int DOWNLOAD_FINISH = 257;
	public static final int UNPACK_FINISH = 258;
	public static final int UPDATE_FINISH = 259;
	public static final int UNPACK_ERROR = 260;
	public static final int DELETE_TEM_DIR = 261;
	public static final int ALL_SUCCESS = 262;
	public static final int NO_PACK_INFO = 263;
	public static final int UPDATE_BAR = 264;
	public static final int START_DOWNLOAD = 265;
	public static final int STOP_DOWNLOAD = 272;
	public static final int PAUSE_DOWNLOAD = 273;
	public static final int DOWNLOAD_ERROR = 274;
 
	private ListView listview1;
	private ListView listview2;
	private CityListAdapter cityListAdapter;
	private CityListAdapter alreadydownAdapter;
	/**
	 * Backing list of cityListAdapter, shared by reference. Changing it and then calling
	 * notifyDataSetChanged is how listview1 is updated, and alreadydownList does the same for
	 * listview2.
	 */
	private List<CityPackage>  cityList;
	private List<CityPackage> alreadydownList;
	/**
	 * Stored packages keyed by objId. It is used to filter the server list and to mark rows as
	 * finished in updateView.
	 */
	public Map<Long, CityPackage> downsMap;
	private Map<String,CityListItem> itemMap;
	ImageView bg_left;
	ImageView bg_right;
	Button btn_left;
	Button btn_right;

	/**
	 * Created on first use, when a download is requested while three are already running. It is
	 * polled in FIFO order each time a slot is freed.
	 */
	Queue<CityListItem> queue_downs=null;
	
	/**
	 * Builds the views and adapters, then fills the stored list and the downsMap first, because
	 * the server list is filtered against downsMap. Exceptions anywhere in the loading are only
	 * printed, and the lists keep whatever they held so far.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		decimalFormat = new DecimalFormat("0.0");
		intDecimalFormat = new DecimalFormat("0");
		downloadNum = 0;
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.city_list);
		ExitApplication.getInstance().addActivity(this);
		itemMap = new HashMap<String, CityListItem>();
		// Must run before the adapters are attached, because it looks up listview1 and listview2.
		// Its changeTab(0) call runs while cityListAdapter is still null, which is why changeTab
		// checks for null.
		widgetBind();
		cityList =  new ArrayList<CityPackage>();
		cityListAdapter = new CityListAdapter(this, cityList);
		listview1.setAdapter(cityListAdapter);
		
		alreadydownList = new ArrayList<CityPackage>();
		alreadydownAdapter = new CityListAdapter(this, alreadydownList);
		listview2.setAdapter(alreadydownAdapter);
		 
		downsMap = new HashMap<Long, CityPackage>();
		new Thread() {
			public void run() {
				try {

					List<CityPackage> downs = DaoFactory.getCityPackageDao()
							.getList(null);
					if (downs != null && downs.size() > 0) {
						alreadydownList.clear();
						alreadydownList.addAll(downs);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								alreadydownAdapter.notifyDataSetChanged();
							}
						});
						for (CityPackage c : downs) {
							downsMap.put(
									c.getObjId(), c);
							Log.w("city", c.getObjName());
						}

					}
 
					List<CityPackage> citys= PackDataApi.QueryNew(null);
					if (citys != null && citys.size() > 0) {
						cityList.clear();
						for (CityPackage ci : citys) {
							// Keeps only packages not already stored and whose size text does not
							// end in "KB". For example "850KB" is dropped and "12.5MB" is kept.
							if (downsMap.get(ci.getObjId()) == null&&!ci.getCsize().endsWith("KB")) {
								cityList.add(ci);
							}
						}
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							cityListAdapter.notifyDataSetChanged();
						}
					});
					// For every server package whose icon file is not in the local image cache,
					// fetches it and refreshes the list so getView can load the new file.
					if (citys != null && citys.size() > 0) {
						for (CityPackage cp : citys) {
							File iconFile = new File(
									PathManager.getImgLocalPath(cp.getIcon()));
							if (!iconFile.exists() && !iconFile.isFile()) {
								AppCache.downloadImgForCache(cp.getIcon());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										cityListAdapter.notifyDataSetChanged();
									}
								});
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}.run();

	}
	



	/**
	 * Wires the title bar and the two tab buttons, then shows tab 0.
	 */
	private void widgetBind() {
		//绑定title事件
		((TextView)findViewById(R.id.module_top_title)).setText("城市列表");
		// The button is hidden but still gets a listener that opens FileBrowse.
		Button top_btn = (Button)findViewById(R.id.module_top_right);
		top_btn.setText("离线包");
		top_btn.setVisibility(View.GONE);
		top_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!(isDialog)) {
					isDialog = true;
					Intent intent = new Intent(CityDownloadActivity.this,
							FileBrowse.class);
					AppMethod.StartActivityWithAnimationEffects(CityDownloadActivity.this, intent);
					new Thread() {
						public void run() {
							try {
								sleep(2000L);
								isDialog = false;
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						};
					}.start();
				}
			}
		});
		
		Button top_btn_back = (Button)findViewById(R.id.module_top_left);
		top_btn_back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		listview1 = (ListView) findViewById(R.id.cityListView1);
		listview2 = (ListView) findViewById(R.id.cityListView2);

	
		bg_left = (ImageView) findViewById(R.id.bg1);
		bg_right = (ImageView) findViewById(R.id.bg2);
		btn_left = (Button) findViewById(R.id.button1);
		btn_right = (Button) findViewById(R.id.button2);
		changeTab(0);
		btn_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(0);
			}
		});
		btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changeTab(1);
			}
		});
	}
	
	/**
	 * 选项卡切换
	 */
	private void changeTab(int pos) {
		// Any pos other than 0 or 1 matches no case and leaves both the views and tag unchanged.
		Resources resource = (Resources) getBaseContext().getResources();
		ColorStateList color_white = resource.getColorStateList(R.color.white);
		ColorStateList color_gray = resource.getColorStateList(R.color.gray);
		switch (pos) {
		case 0:
			bg_left.setVisibility(View.VISIBLE);
			bg_right.setVisibility(View.GONE);
			btn_left.setTextColor(color_white);
			btn_right.setTextColor(color_gray);
			listview1.setVisibility(View.VISIBLE);
			listview2.setVisibility(View.GONE);
			if (cityListAdapter != null) {
				cityListAdapter.notifyDataSetChanged();
			}
			tag = 0;
			break;
		case 1:
			bg_left.setVisibility(View.GONE);
			bg_right.setVisibility(View.VISIBLE);
			btn_left.setTextColor(color_gray);
			btn_right.setTextColor(color_white);
			listview1.setVisibility(View.GONE);
			listview2.setVisibility(View.VISIBLE);
			tag = 1;
			break;
		}

	}
	
 
	
	/**
	 * Queries cities flagged isDownLoad = 1 and returns null if the DAO throws a DBException.
	 */
	private List<City> getDownloadCity(){
		City tem = new City();
		tem.setIsDownLoad(1);
		List<City> cDownList = null;
		try {
			cDownList = DaoFactory.getCityDao().getList(tem);
		} catch (DBException e) {
			e.printStackTrace();
		}
		return cDownList;
	}


	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
 
	
	/**
	 * Simulates progress. While the item stays DOWNLOADING it advances one step per second up to
	 * 100, posting UPDATE_BAR each time, so a full run lasts about 100 s. Afterwards it marks the
	 * item DOWNLOAD_FINISH unless it was paused.
	 */
	public void moniDownload(CityListItem cityListItem, Handler handler){
		try {
			cityListItem.viewHolder.progressBar.setMax(100);
			int i = 0;
			while(cityListItem.getStatus() == 2 && i < 100){
				
					i++;
				Thread.sleep(1000);
		    	cityListItem.viewHolder.progressBar.setProgress(i);
		    	handler.sendMessage(handler.obtainMessage(UPDATE_BAR, cityListItem));
		      }
			if(cityListItem.getStatus() != CityListItem.STATUS_PAUSE){
				cityListItem.setStatus(CityListItem.STATUS_DOWNLOAD_FINISH);
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Synchronized so that the slot count and the queue change together. With downloadNum at 0 to
	 * 2 the item starts at once. At 3, for example on a fourth tap, it is queued with STATUS_WAIT
	 * and a toast is shown.
	 */
	private synchronized void download(final CityListItem cityListItem){
		
		if(downloadNum<3){
			downloadNum++;
			if(cityListItem != null){
				cityListItem.setStatus(CityListItem.STATUS_DOWNLOADING);
				itemMap.put(cityListItem.city.getId()+"-"+tag, cityListItem);
				cityListItem.viewHolder.progressBar.setVisibility(View.VISIBLE);
				new Thread(){
					@Override
					public void run() {
						try {
							// When offline, DOWNLOAD_ERROR is sent at once, and that still
							// decrements the slot count taken above.
							if(AppCache.isOffLine()){
								handler.sendMessage(handler.obtainMessage(DOWNLOAD_ERROR, cityListItem));
							}else{
								//下载
								FileUtil.downloadForCityContinueOrPause(PathManager.getWebPackPath(cityListItem.city.getName()), cityListItem, handler);
								// After the transfer call returns, the status it left on the item
								// picks the message: PAUSE, DOWNLOAD_FINISH and ERROR map to
								// PAUSE_DOWNLOAD, DOWNLOAD_FINISH and DOWNLOAD_ERROR.
								if(cityListItem.getStatus() == CityListItem.STATUS_PAUSE){
									handler.sendMessage(handler.obtainMessage(PAUSE_DOWNLOAD, cityListItem));
									Log.w("status", cityListItem.getStatus()+"---");
								}else if(cityListItem.getStatus() == CityListItem.STATUS_DOWNLOAD_FINISH){
									handler.sendMessage(handler.obtainMessage(DOWNLOAD_FINISH, cityListItem));
									Log.w("status", cityListItem.getStatus()+"-----");
								}else if(cityListItem.getStatus() == CityListItem.STATUS_ERROR){
									Log.w("下载", "网络异常，下载暂停");
									handler.sendMessage(handler.obtainMessage(DOWNLOAD_ERROR, cityListItem));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}else{
			if(queue_downs==null){
				queue_downs=new LinkedList<CityDownloadActivity.CityListItem>();
			}
			Toast.makeText(this,"加入下载队列，请等待!", Toast.LENGTH_LONG).show();
			cityListItem.setStatus(CityListItem.STATUS_WAIT);
			itemMap.put(cityListItem.city.getId()+"-"+tag, cityListItem);
			queue_downs.add(cityListItem);
		}
	}
	
	
	
	public void downloadCityData(){
	}
	
	/**
	 * Maps a status to the button's background and label. STATUS_INIT and unknown values leave the
	 * button as it is. It is reached through setStatus, which posts it to the handler.
	 */
	protected void updateCityItemView(CityListItem item) {
		switch (item.status) {
			case CityListItem.STATUS_INIT: {
				break;
			}
			case CityListItem.STATUS_WAIT: {
				item.viewHolder.btDownload.setBackgroundResource(R.drawable.btn_oranger);
				item.viewHolder.btDownload.setText("等待中");
				break;
			}
			case CityListItem.STATUS_DOWNLOADING: {
				item.viewHolder.btDownload.setText("");
				item.viewHolder.btDownload.setBackgroundResource(R.drawable.btn_pause);
				break;
			}
			case CityListItem.STATUS_PAUSE: {
				item.viewHolder.btDownload.setText("");
				item.viewHolder.btDownload.setBackgroundResource(R.drawable.btn_down);
				break;
			}
			case CityListItem.STATUS_UNZIP: {
				item.viewHolder.btDownload.setBackgroundResource(R.drawable.btn_oranger);
				item.viewHolder.btDownload.setText("解压中");
				break;
			}
			case CityListItem.STATUS_FINISH: {
				item.viewHolder.btDownload.setBackgroundResource(R.drawable.btn_oranger);
				item.viewHolder.btDownload.setText("完成");
				break;
			}
			case CityListItem.STATUS_DOWNLOAD_FINISH: {
				item.viewHolder.btDownload.setBackgroundResource(R.drawable.btn_oranger);
				item.viewHolder.btDownload.setText("下载完成");
				break;
			}
			case CityListItem.STATUS_ERROR: {
				item.viewHolder.btDownload.setBackgroundResource(R.drawable.btn_oranger);
				item.viewHolder.btDownload.setText("暂停");
				break;
			}
			case CityListItem.STATUS_COPY: {
				item.viewHolder.btDownload.setBackgroundResource(R.drawable.btn_oranger);
				item.viewHolder.btDownload.setText("加载");
				break;
			}
			default: {
				break;
			}
		}
	}

	// 解压离线包
	public void initPackData(final CityListItem item) {
		// Runs on its own thread and goes UNZIP, then COPY, then FINISH. The import path is the
		// pack path with its extension cut off, for example ".../pack/12.rar" becomes
		// ".../pack/12".
		new Thread() {
			public void run() {
				item.setStatus(CityListItem.STATUS_UNZIP);
				if (PackDataApi.unPack(item.packPath)) {
					try {
						 
						item.setStatus(CityListItem.STATUS_COPY);
						PackDataApi.updateData(
								LeziyouConstant.PACK_TYPE_3, item.packPath
										.substring(0, item.packPath
												.lastIndexOf(".")),item.city.getId(),item.city.getIcon());

					} catch (Exception e) {
						e.printStackTrace();
					}
					// 删除临时文件夹
					PackDataApi.delTemDir(item.packPath);
					item.setStatus(CityListItem.STATUS_FINISH);
					PackDataApi.delTemDir(item.packPath);
					try {
						DaoFactory.getCityPackageDao().saveOrUpdata(
								item.city);
						// List and map changes go through runOnUiThread because the adapters read
						// these lists from the main thread.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Log.w("cityName", item.city.getObjName());
								cityList.remove(item.city);
								itemMap.remove(item.city.getId()+"-"+tag);
								cityListAdapter.notifyDataSetChanged();
								alreadydownList.add(item.city);
								item.status=CityListItem.STATUS_FINISH;
								downsMap.put(   item.city.getObjId(), item.city);
								alreadydownAdapter.notifyDataSetChanged();
							}
						});
						
					} catch (DBException e) {
						e.printStackTrace();
					}
				} else {
					// 删除临时文件夹
					PackDataApi.delTemDir(item.packPath);
					// Written directly rather than through setStatus, so the status returns to
					// INIT without a redraw being posted.
					item.status = 0;
				}
			}
		}.start();
	}

	/**
	 * Adapter over a list it shares with the activity. It ignores convertView and returns each
	 * package's own cached view from itemMap. The field item holds the row handled by the most
	 * recent getView call.
	 */
	class CityListAdapter extends BaseAdapter {
		private Context context;
		private List<CityPackage> datas;
		private CityListItem item;

		public CityListAdapter(Context context, List<CityPackage> datas) {
			super();
			this.datas = datas;
			this.context = context;
		}

		public int getCount() {
			return datas.size();
		}

		public Object getItem(int position) {
			return datas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			// The lookup key uses the tab active at call time.
			item = itemMap.get(datas.get(position).getId()+"-"+tag);
			final ViewHolder viewHolder;
				if (item == null) {
					item = new CityListItem(datas.get(position));
					viewHolder = new ViewHolder();
					item.view = LayoutInflater.from(context).inflate(
							R.layout.city_listview, null);
					viewHolder.initView(item.view);
					viewHolder.position = position;
					viewHolder.btDownload.setTag(datas.get(position));
					viewHolder.btDownload
							.setOnClickListener(new OnClickListener() {
								public void onClick(final View v) {
								    //防止连续点击
									v.setClickable(false);
									// The button tag holds the row's package; its position is
									// looked up now, as packages leave the list.
									final int currentPosition = datas.indexOf(v.getTag());
									final CityListItem cityListItem = itemMap.get(datas.get(currentPosition).getId()+"-"+tag);
									// INIT starts a download, DOWNLOADING switches to PAUSE, and
									// PAUSE switches back to DOWNLOADING and calls download again.
									// Other statuses, such as WAIT or FINISH, cause no action
									// beyond re-enabling the button later.
									int status=cityListItem.getStatus();
									cityListItem.position = currentPosition;
									Log.w("pause", status+"--");
									if(status==CityListItem.STATUS_INIT){
										download(cityListItem);
									}else if(status==CityListItem.STATUS_DOWNLOADING){
										cityListItem.setStatus(CityListItem.STATUS_PAUSE);
									}else if(status==CityListItem.STATUS_PAUSE){
										cityListItem.setStatus(CityListItem.STATUS_DOWNLOADING);
										download(cityListItem);
										Toast.makeText(CityDownloadActivity.this, "继续下载", Toast.LENGTH_LONG).show();
									}
									// Re-enables the button after 3000 ms, which pairs with the
									// setClickable(false) above.
									handler.postDelayed(new Runnable() { 
										public void run() {
											 v.setClickable(true);
										}
									}, 3000);
									
								}
							});
					item.viewHolder = viewHolder;
					// Sets the starting status from what is on disk before the row is registered
					// in itemMap.
					updateView(item);
					itemMap.put(datas.get(position).getId()+"-"+tag, item);
				} else {
					viewHolder = item.viewHolder;
				}
			try {
				// The name, size and icon are reapplied on every call, including for a reused row.
				viewHolder.tvCityName.setText(item.tvCityName);
				viewHolder.allsize.setText(item.city.getCsize());
				
				String path = item.city.getIcon();
				File iconFile = new File(PathManager.getImgLocalPath(path));
				if (iconFile.exists() && iconFile.isFile()) {
				    viewHolder.imageview.setImageBitmap(BitmapFactory
				            .decodeFile(iconFile.getPath()));
				} else {
				    viewHolder.imageview.setImageResource(R.drawable.img_none);
				}
			} catch (Exception e) { 
				e.printStackTrace();
			}
			return item.view;
		}

		/**
		 * Three cases. If the package is in downsMap the row is FINISH with its button disabled.
		 * Otherwise, if a partial pack file exists, the row becomes PAUSE and shows its progress.
		 * Otherwise it is INIT.
		 */
		public void updateView(CityListItem item) {
			if (downsMap != null
					&& downsMap.size() > 0
					&& downsMap.get(item.city.getObjId()) != null) {
				item.viewHolder.btDownload.setText("完成");
				item.viewHolder.btDownload
						.setBackgroundResource(R.drawable.btn_oranger);
				item.status = CityListItem.STATUS_FINISH;
				item.viewHolder.btDownload.setClickable(false);
				item.viewHolder.progressBar.setVisibility(View.GONE);
			} else {
				File file = new File(item.packPath);

				if (file.exists()) {
					item.viewHolder.btDownload.setText("");
					item.viewHolder.btDownload
							.setBackgroundResource(R.drawable.btn_down);
					// Example: a 5,242,880-byte file with size "20MB" gives 5.0 MB and 25.0 %, so
					// the text reads "已下载：5.0 MB" and the progress is set to 25 on the bar's
					// default maximum of 100.
					float fileLegth = (float) file.length() / 1024 / 1024;
					item.viewHolder.nowsize.setText("已下载："
							+ decimalFormat.format(fileLegth) + " MB");
					String totalSize = item.city.getCsize();
					totalSize = totalSize.replace("MB", "");
					float precent = 100 * fileLegth / Float.valueOf(totalSize);
					item.viewHolder.percent.setText(decimalFormat.format(precent) + " %");
					item.viewHolder.progressBar.setVisibility(View.VISIBLE); 
					Log.w("--",    item.viewHolder.progressBar.getMax()+"-"+precent);
					item.viewHolder.progressBar.setProgress((int) precent);
					item.status = CityListItem.STATUS_PAUSE;
				} else {
					item.viewHolder.btDownload.setText("");
					item.viewHolder.progressBar.setVisibility(View.GONE);
					item.viewHolder.btDownload
							.setBackgroundResource(R.drawable.btn_down);
					item.status = CityListItem.STATUS_INIT;
				}
			}

		}
	}

	/**
	 * Per-row state: the package, its view, its pack path and its status. Status values run from
	 * INIT 0 to COPY 8.
	 */
	public class CityListItem {
		private static final int STATUS_WAIT = 1;
		public static final int STATUS_DOWNLOADING = 2;
		public static final int STATUS_PAUSE = 3;
		private static final int STATUS_UNZIP = 4;
		private static final int STATUS_FINISH = 5;
		private static final int STATUS_INIT = 0;
		private static final int STATUS_COPY = 8;
		public static final int STATUS_DOWNLOAD_FINISH = 6;
		public static final int STATUS_ERROR = 7;
		public CityPackage city;
		public ViewHolder viewHolder;
		public String packPath;
		public View view;
		private int status;
		public String tvCityName;
		public int position;

		public CityListItem(CityPackage city) {
			super();
			this.city = city;
			this.tvCityName = city.getObjName();
			// The pack file path is the app root + "pack/" + id + ".rar". The root is joined
			// without an added separator, so for id 12 the result is "<root>pack/12.rar".
			this.packPath = FileUtil.getAppRootPath()
					+ "pack" + File.separator + city.getId()
					+ ".rar";
			status = STATUS_INIT;/* 初始化 */
		}

		public int getStatus() {
			return status;
		}

		/**
		 * Stores the status and then posts a redraw to the handler, so worker threads can call it.
		 * Direct writes to the status field skip the redraw.
		 */
		public void setStatus(int status) {
			this.status = status;
			handler.post(new Runnable() {
				@Override
				public void run() {
					updateCityItemView(CityListItem.this);
				}
			});
		}

	}

	/**
	 * Holds one row's child views. initView must run before any field is read, and it clears the
	 * size and percent texts and makes the progress bar determinate.
	 */
	public class ViewHolder {
		TextView tvCityName;
		ImageView imageview;
		TextView nowsize;
		TextView percent;
		Button btDownload;
		TextView allsize;
		int position;
		public ProgressBar progressBar;
		private void updataview(CityListItem city) {
			tvCityName.setText(city.tvCityName);
 		}
		private void uodataProgress(int progress){
		    progressBar.setProgress(progress);
		}
		public void initView(View item) {
			tvCityName = (TextView) item.findViewById(R.id.title);
			allsize = (TextView) item.findViewById(R.id.size);
			percent = (TextView) item.findViewById(R.id.textview1);
			nowsize = (TextView) item.findViewById(R.id.nowsize);
			nowsize.setText("");
			percent.setText("");
			imageview = (ImageView) item.findViewById(R.id.image);
			btDownload = (Button) item.findViewById(R.id.btn_download);

			progressBar = (ProgressBar) item
					.findViewById(R.id.rectangleProgressBar);
			progressBar.setIndeterminate(false);
		}
	}


	/**
	 * The back key finishes the activity directly, and all other keys get the default handling.
	 */
	@Override   
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	finish(); 
	    	return false;
	    }
	    return super.onKeyDown(keyCode, event);
	}

	/**
	 * Created together with the activity, so it processes messages and posted redraws on the
	 * activity's thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) { 
			case DOWNLOAD_FINISH: {
				final CityListItem cityListItem = (CityListItem) msg.obj;
				// Frees a slot and starts the next queued item before the finished package is
				// unpacked.
				downloadNum--;
				if(queue_downs!=null&&!queue_downs.isEmpty()){
					
					download(queue_downs.poll());
				}
				initPackData(cityListItem);
				
				break;
			}
			case UPDATE_BAR:
				CityListItem cityListItem = (CityListItem) msg.obj;
				ProgressBar progressBar = cityListItem.viewHolder.progressBar;
				// Progress and max are treated as byte counts. For example, progress 3,145,728
				// with max 10,485,760 shows "3.0MB" and "30%".
				String nowsize = decimalFormat.format(progressBar.getProgress()/1024.0/1024.0);
				double percentDouble = (double)progressBar.getProgress()/(double)progressBar.getMax();
				Log.i("CityDownloadActivity", "percent_double:"+percentDouble);
				Log.i("CityDownloadActivity","percent_Pro:"+progressBar.getProgress());
				Log.i("CityDownloadActivity","percent_Max:"+progressBar.getMax());
				
				String percent = intDecimalFormat.format(percentDouble*100);
				cityListItem.viewHolder.percent.setText(percent+"%");
				cityListItem.viewHolder.nowsize.setText(nowsize+"MB");
				break;
			case DOWNLOAD_ERROR:

				// Frees a slot and resets the item to PAUSE so the next tap resumes it. Unlike the
				// other two cases, it starts no queued item.
				downloadNum--;
				Toast.makeText(CityDownloadActivity.this, "网络异常,下载出错，请稍后...", Toast.LENGTH_LONG)
						.show();
				cityListItem = (CityListItem) msg.obj;
				cityListItem
						.setStatus(CityDownloadActivity.CityListItem.STATUS_PAUSE);
				break;
			case PAUSE_DOWNLOAD:
				 cityListItem = (CityListItem) msg.obj;
				 // A pause also frees a slot, and the next queued item takes it.
				 downloadNum--;
					if(queue_downs!=null&&!queue_downs.isEmpty()){
						
						download(queue_downs.poll());
					}
					break;
			default:
				break;
			}
		}
	};

	
}
