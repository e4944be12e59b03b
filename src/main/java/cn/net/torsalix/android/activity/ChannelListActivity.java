/*
 * Shows a list of channels for one parent id, or for a search keyword, and opens a detail screen
 * for the channel the user taps. Worker threads load data from the local DAOs and ChannelDataApi
 * and hand the results to the handler, which copies them into chList, the list the adapter
 * renders. tempList keeps the last unfiltered load, and name search, tag filtering and recommend
 * sorting read from it. Buttons re-sort the shown list by distance, recommendation or a
 * server-side order, or narrow it by a tag from the server's tag string. Location comes from a
 * cached "LOCATION" value, the last known fix or a one-shot listener, and voice input fills the
 * search field.
 */
package cn.net.torsalix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.RecognizerIntent;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.ChannelListAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.UnitChange;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.ChannelTag;
import cn.net.torsalix.android.domain.ContentCount;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.webapi.ChannelDataApi;
import cn.net.torsalix.android.webapi.NoteDataApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONException;

/**
 * @descrition 频道列表
 */
public class ChannelListActivity extends ParentActivity implements
		OnClickListener, OnItemClickListener {

	/**
	 * Message codes that handleMessage switches on; only their being distinct from one another
	 * matters.
	 */
	private static final int DATA_SUCCESS = 273;
	private static final int DATA_FAIL = 274;
	private static final int LIST_GONE = 275;
	private static final int TO_NOTE = 276;
	/**
	 * Request code passed to startActivityForResult for speech recognition and checked again in
	 * onActivityResult.
	 */
	private static final int REQUEST_SECCESS = 1;
	private ListView listView;
	private RelativeLayout searchLayout;
	/**
	 * Filled from the comma-separated tag string the server returns in initData; while it is null,
	 * showTags shows a placeholder text instead of buttons.
	 */
	private String[] tags;
	private Button btn_searchbar;
	private LinearLayout tagbar;
	private TextView textView;
	private LinearLayout tagLayout;
	private LinearLayout.LayoutParams params;
	/**
	 * The list object the adapter was built with in init, so it is never replaced, only cleared
	 * and refilled on the UI thread, each time followed by notifyDataSetChanged.
	 */
	List<Channel> chList;
	/**
	 * The last full load (local database or server search), assigned from worker threads; filters
	 * and the recommend sort read it so they can bring back items that chList no longer shows.
	 */
	List<Channel> tempList;
	/**
	 * Scratch list for matches, shared by search and the keyword branch of initData.
	 */
	List<Channel> cachelist;
	ChannelListAdapter listViewAdater = null;
	/**
	 * Set to the launching Intent in init; the TO_NOTE case reuses this same object to open a
	 * note, so the launch extras travel along with NOTEID and CHANNELID.
	 */
	private Intent intent;
	private View progressBarView;
	private Button btnSpeak;
	/**
	 * Id of the tapped note channel, written by the worker thread in onItemClick before TO_NOTE is
	 * sent, then read by the handler.
	 */
	private Long cacheId;
	private Long values;
	private Button searchCom;

	/**
	 * Created on the UI thread with the no-argument constructor, so it is bound to the main
	 * looper; worker threads send messages and post runnables here to touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case DATA_SUCCESS:
				// A null obj, as sent by a keyword search with no hits, leaves chList as it is but
				// still re-sorts and refreshes it.
				if (msg.obj != null) {
					chList.clear();
					// The senders pass a list separate from chList; if chList itself were passed,
					// the clear above would empty the source before addAll.
					chList.addAll((List<Channel>) msg.obj);
				}
				listViewAdater.setIsShowDiantce(0);// 默认设置不显示距离字段
				try {
					// Sorted by orderId on every successful load, except a list the server already
					// sorted (arg1 is 1). If the comparison throws, the exception is swallowed and
					// the adapter is still refreshed with the list as it stands.
					if (msg.arg1 != 1)
						sortByOrderID(chList); // 对频道进行排序
				} catch (Exception e) {
					new Exception("orderID为空");
				}
				listViewAdater.notifyDataSetChanged();
				progressBarView.setVisibility(View.GONE);
				break;
			case DATA_FAIL:
				Toast.makeText(ChannelListActivity.this, "数据加载失败",
						Toast.LENGTH_LONG).show();
				progressBarView.setVisibility(View.GONE);
				break;
			case TO_NOTE:
				// This is the value getNoteByNetWork returned, which is null when loading failed.
				final Note note = (Note) msg.obj;
				// 根据note的isMoreImg字段选择跳转页面
				progressBarView.setVisibility(View.GONE);
				if (note != null && note.getIsMoreImg() != null) {
					Integer isMoreImg = note.getIsMoreImg();
					// 判断多张图片
					if (isMoreImg == 0) {
						intent.setClass(ChannelListActivity.this,
								NoteInfoActivity.class);
					} else {
						intent.setClass(ChannelListActivity.this,
								ImageActivity.class);
					}
					intent.putExtra("NOTEID", note.getId());
					intent.putExtra("CHANNELID", cacheId);
					startActivity(intent);

				} else {
					Toast.makeText(ChannelListActivity.this, "网络出错！",
							Toast.LENGTH_LONG).show();
					// Returning here skips super.handleMessage for this message.
					return;
				}
				break;

			}
			super.handleMessage(msg);

		}

	};
	/**
	 * Sorts ascending by orderId, e.g. ids 3, 1, 2 become 1, 2, 3; any exception from the
	 * comparison reaches the try in the DATA_SUCCESS case.
	 */
	private void sortByOrderID(List<Channel> chList) {
		Collections.sort(chList, new Comparator<Channel>() {
			@Override
			public int compare(Channel object1, Channel object2) {

				return object1.getOrderId() > object2.getOrderId() ? 1
						: (object1.getOrderId() < object2.getOrderId() ? -1 : 0);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.channel_view);
		// init must come first: initData's worker relies on the handler targets chList,
		// listViewAdater and searchLayout that init creates.
		init();
		initData();
	}

	private Button conditionalBt;
	private LinearLayout conditonallayout;
	public Button popularityBt, scoreBt, recommendBt, byDistanceBt;
	private Button tagBt;
	private EditText searchEt;

	/**
	 * @description 初始化组件
	 */
	private void init() {
		intent = getIntent();
		textView = (TextView) findViewById(R.id.module_top_title);
		String title = intent.getStringExtra("title");
		String keyword = intent.getStringExtra("keyword");
		// SHOWTYPE defaults to 0 and goes to the adapter; the header shows the "title" extra if
		// set, otherwise "keyword".
		Integer showtype = intent.getIntExtra("SHOWTYPE", 0);
		if (!AppMethod.isEmpty(title)) {
			textView.setText(title);
		} else if (!AppMethod.isEmpty(keyword)) {
			textView.setText(keyword);
		}
		listView = (ListView) findViewById(R.id.listview_id);
		chList = new ArrayList<Channel>();
		listViewAdater = new ChannelListAdapter(this, chList, listView,
				showtype);
		listView.setAdapter(listViewAdater);
		listView.setOnItemClickListener(this);
		cachelist = new ArrayList<Channel>();

		// The spinner stays visible until a DATA_SUCCESS or DATA_FAIL message hides it.
		progressBarView = findViewById(R.id.ProgessBar_layout);
		if (progressBarView != null)
			progressBarView.setVisibility(View.VISIBLE);

		// 初始化searchbar
		searchLayout = (RelativeLayout) findViewById(R.id.searchbar);
		searchLayout.setVisibility(View.VISIBLE);
		//按钮
		searchCom=(Button) findViewById(R.id.searchCom);
		//获取输入关键字
		searchEt=  (EditText) findViewById(R.id.searchId);
		
		// 初始化条件按钮
		conditionalBt = (Button) findViewById(R.id.conditional);
		conditionalBt.setOnClickListener(this);
		tagBt = (Button) findViewById(R.id.taglist);
		tagBt.setOnClickListener(this);
		// 初始化标签面板
		tagbar = (LinearLayout) findViewById(R.id.tagbar);
		tagbar.setVisibility(View.GONE);
		tagLayout = (LinearLayout) findViewById(R.id.tagPanel);
		// Tag views are 29dp high with wrapped width; margins are added later in showTags, and
		// every tag view shares this one params object.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				UnitChange.dipToPx(29, this));
		// 初始化筛选面板
		conditonallayout = (LinearLayout) findViewById(R.id.conditonal_ll);
		conditonallayout.setVisibility(View.GONE);
		popularityBt = (Button) findViewById(R.id.popularityBt);
		scoreBt = (Button) findViewById(R.id.scoreBt);
		recommendBt = (Button) findViewById(R.id.recommendBt);
		byDistanceBt = (Button) findViewById(R.id.byDistance);
		btnSpeak = (Button) findViewById(R.id.btn_speak_channel);
		btnSpeak.setOnClickListener(this);
		popularityBt.setOnClickListener(this);
		scoreBt.setOnClickListener(this);
		recommendBt.setOnClickListener(this);
		byDistanceBt.setOnClickListener(this);
		findViewById(R.id.module_top_left).setOnClickListener(this);
		searchCom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.i("etTxt", searchEt.getText().toString());
				// Trimmed, so a blank entry shows the prompt instead of running a search.
				String keyword=searchEt.getText().toString().trim();
				if(keyword!=null&&!keyword.equals("")){
					search(keyword);
				}else{
					Toast.makeText(getApplicationContext(), "请输入关键字", Toast.LENGTH_LONG).show();
				}					
			}

		});
	}
	/**
	 * Keeps the tempList channels whose name contains the keyword as a case-sensitive substring;
	 * "Lake" matches "West Lake" but not "west lake".
	 */
	private void search(final String keyword) {
		// run() is called directly rather than start(), so the filtering executes on the clicking
		// UI thread, and the posted update runs once the click handler returns.
		new Thread(){
			public void run() {
				// 按频道名称过滤
				cachelist.clear();
				// When nothing is loaded yet, cachelist stays empty and the "no records" toast
				// below appears.
				if(tempList!=null)
				for (Channel channel : tempList) {
					if(channel.getChannelName().contains(keyword)){
						cachelist.add(channel);
					}
				}
				handler.post(new Runnable(){
					public void run() {
						// 用过滤结果替换原来的资源
						chList.clear();
						chList.addAll(cachelist);
						listViewAdater.notifyDataSetChanged();
						if (chList.isEmpty()) {
							Toast.makeText(ChannelListActivity.this, "没有你要找的记录！", Toast.LENGTH_LONG).show();
						}
					}
				});
			};
		}.run();

	}
	/*
	 * @description 初始化数据
	 */
	private void initData() {
		// Network and database work happens on this thread; every view change goes through the
		// handler.
		new Thread() {
			public void run() {
				try {
					intent = getIntent();
					// 0 means the extra is absent; with no keyword either, the load ends in
					// DATA_FAIL.
					Long id = intent.getLongExtra("id", 0);
					String keyword = intent.getStringExtra("keyword");

					Log.w("id", id.toString());
					// Any exception from here on, including from this lookup, is caught below and
					// reported as DATA_FAIL.
					Long cityId = AppCache.getCity().getId().longValue();

					// A keyword takes precedence over the id: results come only from the server
					// search, and the in-page search bar is hidden.
					if (!AppMethod.isEmpty(keyword)) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								searchLayout.setVisibility(View.GONE);
							}
						});
						tempList = new ChannelDataApi()
								.searchChannel(cityId, keyword);
						if (tempList != null && tempList.size() > 0) {
							cachelist.clear();
							cachelist.addAll(tempList);
						}
						// A copy is sent so that a later search clearing cachelist cannot change
						// the list the handler reads; with no hits, found stays null.
						List<Channel> found = null;
						if (cachelist != null && cachelist.size() > 0) {
							found = new ArrayList<Channel>(cachelist);
						}
						handler.sendMessage(handler.obtainMessage(DATA_SUCCESS, found));

					} else if (id == null || id == 0) {
						handler.sendEmptyMessage(DATA_FAIL);
						return;
					} else {
						// The locally cached channels are shown first, so a list appears even
						// offline; when online, a second DATA_SUCCESS follows with refreshed data.
						ChannelDataApi channelDataApi = new ChannelDataApi();

						// 先从缓存中取出频道列表
						tempList = DaoFactory.getChannelDao().getChannelList(
								id, cityId);
						if (tempList != null && tempList.size() > 0) {
							handler.sendMessage(handler.obtainMessage(DATA_SUCCESS,
									new ArrayList<Channel>(tempList)));
						}
						// 判断网络状态
						if (!AppCache.isOffLine()) {
							// 从服务器端返回该话题下的频道列表
							ChannelTag channelTag = channelDataApi
									.getChannelListAndTags(id, cityId);
							if (channelTag != null
									&& channelTag.getAllTag() != null) {
								// For example "全部,美食" gives two tags; the parts are not trimmed.
								tags = (channelTag.getAllTag()).split(",");
							}
							// Returned rows are stored first and the list is then read back from
							// the database, so the screen shows the merged local copy rather than
							// the raw response.
							if (channelTag.getChList() != null
									&& channelTag.getChList().size() > 0) {
								// 先将返回的数据更新到缓存中
								DaoFactory.getChannelDao()
										.batchInsertChannels(
												channelTag.getChList());
								// 将数据存入缓存成功过后再从本地取数据(更新了订阅数目)
								tempList = DaoFactory.getChannelDao()
										.getChannelList(id, cityId);
								handler.sendMessage(handler.obtainMessage(DATA_SUCCESS,
										new ArrayList<Channel>(tempList)));
							}
						}
					}
				} catch (Exception e) {
					// Any failure here, even after the cached list was already shown, produces the
					// failure toast.
					e.printStackTrace();
					handler.sendEmptyMessage(DATA_FAIL);
				}
			}
		}.start();

	}

	/*
	 * @description 列表item监听事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		// position indexes chList, the list as currently shown, possibly filtered or re-sorted.
		final Channel channel = chList.get(position);
		Intent intent = new Intent();
		// Channel types other than 3 to 7 do nothing on tap.
		switch (channel.getChannelType()) {

		case 3: // 频道

			AppCache.put("channel", channel);
			intent = new Intent(this, ChannelInfo.class);
			intent.putExtra("CHANNELID", channel.getId());
			startActivity(intent);
			break;

		case 4: // 游记
			// The TO_NOTE case hides the spinner again.
			progressBarView.setVisibility(View.VISIBLE);
			new Thread() {
				public void run() {
					// Runs on the worker thread because it may call the server.
					Note note = getNoteByNetWork(channel.getObjId(), // 新的游记信息
							channel.getSycDate()); // 旧的同步时间
					AppCache.put("selectNote", note);
					cacheId = channel.getId();
					handler.sendMessage(handler.obtainMessage(TO_NOTE, note));
				};
			}.start();
			break;

		case 5: // 热点
			intent.setClass(this, HotspotInfoActivity.class);
			intent.putExtra("HOTSPOTID", channel.getObjId());
			intent.putExtra("CHANNELID", channel.getId());
			intent.putExtra("UPDATEDATE", channel.getSycDate());
			Log.w("channel_activity_sysDate", "" + channel.getSycDate());
			startActivity(intent);
			break;

		case 6: // 景区
			intent = new Intent(this, ScenicAreaInfoActivity.class);
			intent.putExtra("SCENICAREAID", channel.getObjId());
			intent.putExtra("UPDATEDATE", channel.getSycDate());
			startActivity(intent);
			break;

		case 7: // 推荐路线
			intent.setClass(this, RecommendLine.class);
			intent.putExtra("LINEID", channel.getObjId());
			intent.putExtra("UPDATEDATE", channel.getSycDate());
			startActivity(intent);
			break;
		}

	}

	/**
	 * @param noteId
	 * @param update
	 * @return
	 * @description 从本地或网络获得note
	 */
	private Note getNoteByNetWork(Long noteId, String update) {

		// Replaced at once by the DAO result; on failure, whatever was assigned last is returned,
		// possibly null.
		Note _note = new Note();

		try {
			// Used only for the load-time log below.
			long startTime = System.currentTimeMillis();

			// 本地获取游记信息
			_note = DaoFactory.getNoteDao().getObject(noteId);

			// 游记信息对比更新时间,本地时间大于后台时间,则不更新,否则更新
			if (_note != null
					&& AppMethod.getIntDate(update) <= AppMethod
							.getIntDate(_note.getUpdateDate())
					|| AppCache.isOffLine()) {

				// Reached when a local note exists whose stored date is equal to or later than the
				// channel's sync date, or whenever offline, since && binds before ||. Offline with
				// no local note leaves _note null; the title step then throws and null is
				// returned.
				if (_note != null) {// 重新获取图片,可能图片已经下载
					List<Img> imgs = DaoFactory
							.getImgDao()
							.getList(new Img(
									Integer.valueOf(1), noteId));
					_note.setImgs(imgs);
				}
			} else {// 更新本地数据
				_note = NoteDataApi.getNote(noteId);
				// Stores the channel's sync date as the note's update date, so the next open of
				// this note compares equal and uses the local copy.
				_note.setUpdateDate(update);
				addcache(_note);
			}

			// Keeps the text after the last '】': '【Tag】Hello' gives 'Hello'. If nothing follows,
			// as in '【Hello】', the first character is dropped and the text before the last '】' is
			// kept, again giving 'Hello'.
			String title = _note.getTitle();
			int indexT = title.lastIndexOf("】");
			if (indexT != -1) {
				title = title.substring(indexT + 1);
				if (title.length() < 1) {
					title = _note.getTitle().substring(1);
					indexT = title.lastIndexOf("】");
					if (indexT != -1) {
						title = title.substring(0, indexT);
					}
				}
				_note.setTitle(title);
			}
			Log.w("取数据时间", String.valueOf(System.currentTimeMillis()
					- startTime));

			// 统计游记访问量
			ContentCount contentCount = new ContentCount();
			// Every open of a note, whether local or from the server, records a view in the
			// content count table.
			contentCount.setObjId(_note.getId());
			contentCount.setType(ContentCount.NOTE_CONTENT_TYPE);
			DaoFactory.getContentCountDao().savaOrUpdate(contentCount);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return _note;
	}

	/*
	 * `游记`
	 * 
	 * @param note
	 * 
	 * @return
	 * 
	 * @throws JSONException
	 * 
	 * @throws DBException
	 */
	private Note addcache(Note note) throws JSONException, DBException {
		// Marked as downloaded; deleting before inserting replaces any existing row with this id
		// instead of adding a second one.
		note.setIsDownload(1);
		DaoFactory.getNoteDao().delete(note.getId());
		DaoFactory.getNoteDao().insert(note);

		if (note.getImgs() != null) {
			// Images are stored only when the fetched note carries a list.
			DaoFactory.getImgDao().addImgs(note.getImgs());
		}
		return note;
	}

	/* 列出标签 */
	public void showTags() {
		try {
			// Margins set here on the shared params apply to every tag view built below.
			params.setMargins(UnitChange.dipToPx(3, this), UnitChange.dipToPx(
					3, this), UnitChange.dipToPx(3, this), UnitChange.dipToPx(
					3, this));
			// Cleared first, so reopening the panel does not duplicate buttons.
			tagLayout.removeAllViews();
			if (tags != null && tags.length > 0) {
				Log.w("tags", tags.length + "--");
				for (String s : tags) {
					final Button button = new Button(this);
					button.setLayoutParams(params);
					button.setBackgroundResource(R.drawable.btn_custom_2);
					button.setText(s);
					button.setTextColor(Color.WHITE);
					button.setTextSize(14);
					button.setPadding(0, UnitChange.dipToPx(3, this), 0,
							UnitChange.dipToPx(3, this));
					button.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// The button's own label is the tag used as the filter.
							ergodicChannelByTag(button.getText().toString()
									.trim());
						}
					});
					tagLayout.addView(button);
				}
				tagLayout.postInvalidate();
			} else {
				TextView textView = new TextView(this);
				textView.setText("暂无标签！");
				textView.setPadding(0, UnitChange.dipToPx(3, this), 0,
						UnitChange.dipToPx(3, this));
				textView.setTextColor(Color.WHITE);
				textView.setTextSize(14);
				textView.setLayoutParams(params);
				tagLayout.addView(textView);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * @param tag
	 * @description 根据标签过滤频道
	 */
	protected void ergodicChannelByTag(String tag) {
		Log.w("tags", tag);
		// "全部" restores the full unfiltered tempList.
		if (tag.equals("全部")) {
			chList.clear();
			chList.addAll(tempList);
			listViewAdater.notifyDataSetChanged();
		} else {
			if (tempList != null && tempList.size() >= 0) {
				List<Channel> cacheList = new ArrayList<Channel>();
				for (Channel channel : tempList) {
					// Substring match on titleTag, so the tag "A" also matches a titleTag of "AB".
					if (channel.getTitleTag() != null
							&& channel.getTitleTag().contains(tag)) {
						cacheList.add(channel);
						Log.w("tags",
								"++++++++++++++++++++++++++++++++++++++++++++"
										+ channel.getTitleTag());
					} else {
						Log.w("tags",
								"---------------------------------------------"
										+ channel.getTitleTag());
					}

				}
				// With no matches, the shown list is left unchanged and only a toast appears.
				if (cacheList != null && cacheList.size() > 0) {
					chList.clear();
					chList.addAll(cacheList);
					listViewAdater.notifyDataSetChanged();
				} else {
					Toast.makeText(this, "改筛选标签下无内容", Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.module_top_left:
			ChannelListActivity.this.finish();
			break;

		case R.id.taglist:

			// This only opens the panel; a click while it is visible does nothing. Opening it
			// hides the condition panel, so at most one of the two shows.
			if (tagbar.getVisibility() != View.VISIBLE) {
				Log.w("调试", "tagbar show");
				tagbar.setVisibility(View.VISIBLE);
				conditonallayout.setVisibility(View.GONE);
				showTags();
			}
			break;

		// For the "城市概况" title, or when the list is empty, the button is made unclickable and
		// stays so for the rest of this screen; an empty list also disables the tag button.
		case R.id.conditional:
			//添加 条件筛选功能
			if("城市概况".equals(getIntent().getStringExtra("title"))){
				//无条件
				conditionalBt.setClickable(false);
			}else if (chList == null || chList.size() < 1) {
				conditionalBt.setClickable(false);
				tagBt.setClickable(false);
			} else {
				if (conditonallayout.getVisibility() != View.VISIBLE) {
					conditonallayout.setVisibility(View.VISIBLE);
					tagbar.setVisibility(View.GONE);
				}
			}
			break;

		case R.id.btn_speak_channel:
			try {
				// Android throws ActivityNotFoundException when no recognizer is installed, and
				// the catch turns that into the toast.
				Intent intent = new Intent(
						RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
						RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				startActivityForResult(intent, REQUEST_SECCESS);
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(),
						"Sorry！你系统未内置google语音功能，该功能不能使用！", Toast.LENGTH_LONG)
						.show();
			}

			break;

		case R.id.recommendBt:

			try {
				// Exceptions from the sort are only logged.
				sortByrecommend();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.byDistance:
			sortByDistance();
			break;

		case R.id.popularityBt:
			// 3 and 2 are sort types passed to the server; the result keeps the server's order
			// because DATA_SUCCESS is sent with arg1 set to 1.
			if (AppCache.isOffLine()) {
				Toast.makeText(this, "需要联网...", Toast.LENGTH_LONG).show();
			} else {
				getSortChannelList(3);
			}
			break;
		case R.id.scoreBt:
			if (AppCache.isOffLine()) {
				Toast.makeText(this, "需要联网...", Toast.LENGTH_LONG).show();
			} else {
				getSortChannelList(2);
			}
			break;
		default:
			break;
		}
	}

	// 从服务器端返回按指定类型排好序的数据
	public void getSortChannelList(final int type) {

		// Read on the UI thread before the worker starts; parentId is 0 when the launch intent has
		// no id extra.
		final Long cityId = AppCache.getCurrentCityId();
		final Long parentId = getIntent().getLongExtra("id", 0);

		progressBarView.setVisibility(View.VISIBLE);
		new Thread() {
			public void run() {
				ChannelDataApi channelDataApi = new ChannelDataApi();
				List<Channel> cList = channelDataApi.getSortChannelList(
						parentId, cityId, type);

				// 返回点击按钮后数据更新
				if (cList != null && cList.size() > 0) {
					// arg1 1 tells the handler not to re-sort by orderId.
					handler.sendMessage(handler.obtainMessage(DATA_SUCCESS, 1, 0, cList));
				} else {
					handler.sendEmptyMessage(DATA_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Channels lacking coordinates, or with 0.0 in either one, keep whatever distance they already
	 * had; the others get AppMethod.GetDistance of the channel and then the user position.
	 */
	private void setDistance(List<Channel> chList, Location location) {
		for (Channel channel : chList) {
			if (channel.getLatitude() != null
					&& channel.getLongitude() != null
					&& channel.getLatitude() != 0.0
					&& channel.getLongitude() != 0.0) {
				channel.setDistance(AppMethod.GetDistance(
						channel.getLatitude(), channel.getLongitude(),
						location.getLatitude(), location.getLongitude()));
				Log.w("distance", channel.getDistance() + "------------");
			} else {
				Log.w("null", "null");
			}

		}
	}

	// 按距离排序
	private void sortByDistance() {
		// The location is cached app-wide and reused for later sorts until replaced.
		Location location = (Location) AppCache.get("LOCATION");
		if (location == null) {
			Toast.makeText(this, "正在定位...", Toast.LENGTH_SHORT).show();
			// initGps may call back into this method once a fix is known, so a first tap sorts
			// either at once or only when the listener fires.
			initGps();
		} else {
			// 计算各channel与用户位置的距离
			setDistance(chList, location);
			Collections.sort(chList, new Comparator<Channel>() {
				@Override
				public int compare(Channel object1, Channel object2) {
					return object1.getDistance() > object2.getDistance() ? 1
							: (object1.getDistance() < object2.getDistance() ? -1
									: 0);
				}
			});
			// Sorted nearest first; the adapter is switched to show the distance field, which
			// DATA_SUCCESS and the recommend sort switch off again.
			listViewAdater.setIsShowDiantce(1);
			listViewAdater.notifyDataSetChanged();
		}
	}

	// 推荐
	private void sortByrecommend() throws Exception {
		// Sorts tempList ascending by isRecommend (values 1, 0 become 0, 1), then replaces chList
		// with it, which drops any active tag or name filter.
		Collections.sort(tempList, new Comparator<Channel>() {
			@Override
			public int compare(Channel object1, Channel object2) {
				return object1.getIsRecommend() > object2.getIsRecommend() ? 1
						: (object1.getIsRecommend() < object2.getIsRecommend() ? -1
								: 0);
			}
		});
		chList.clear();

		try {
			if (tempList != null)
				chList.addAll(tempList);
		} catch (Exception e) {
			throw new Exception("templist is null");
		}

		listViewAdater.setIsShowDiantce(0);// 设置不显示距离
		listViewAdater.notifyDataSetChanged();
	}

	/**
	 * 
	 * @param channel
	 * @return double distance 根据频道的经纬度与获得的GPS比较方位
	 */
	private double getDistance(Channel channel) {
		// Distance from the cached location to one channel; the arguments are in the reverse order
		// to setDistance.
		Location location = (Location) AppCache.get("LOCATION");
		return AppMethod.GetDistance(location.getLatitude(),
				location.getLongitude(), channel.getLatitude(),
				channel.getLongitude());
	}

	/**
	 * @description 开启GPS
	 */
	public void initGps() {
		// Prefers the GPS last-known fix over the network one when both exist.
		LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// 获得上次的位置，可能为空
		Location location = locationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location loc = locationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (loc != null) {
			location = loc;
		}
		// With a fix, the sort runs at once; otherwise GPS updates are requested at most every
		// 5000 ms or 10 m, and the listener completes the sort.
		if (location != null) {
			AppCache.put("LOCATION", location);
			sortByDistance();
		} else
			// 注册用户位置的更新事件
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
					5000L, 10F, listener);
	}

	/**
	 * @decription 获取经纬度监听
	 */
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
			// Stores the fix, sorts, then unregisters, so the listener handles a single update.
			AppCache.put("LOCATION", location);
			sortByDistance();
			LocationManager localLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			localLocationManager.removeUpdates(listener);// 获得了记得销毁
		}
	};

	@Override
	protected void onPause() {

		try {
			// Also unregisters when the screen pauses, so a pending request does not outlive the
			// visible activity.
			LocationManager localLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			localLocationManager.removeUpdates(listener);// 获得了记得销毁
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int paramInt, KeyEvent paramKeyEvent) {
		// Back finishes this activity directly and reports the key as not consumed by returning
		// false.
		boolean bool = true;
		if (paramInt == KeyEvent.KEYCODE_BACK) {
			ChannelListActivity.this.finish();
			bool = false;
		} else {
			bool = super.onKeyDown(paramInt, paramKeyEvent);
		}
		return bool;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == REQUEST_SECCESS && resultCode == RESULT_OK) {
			ArrayList<String> result = data
					.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			// The first entry is the recognizer's top match; it only fills the search field, so
			// the user must still tap search to filter.
			String strData = result.get(0);
			searchEt.setText(strData);
			searchEt.setSelection(strData.length());
			searchEt.requestFocus();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
