/*
 * Shows the notes of one note type for the current city, taken from the note type, the cache or a
 * local DAO, in one of three adapter layouts, with a search bar, condition buttons and tag buttons
 * that open a hotspot list. onCreate reads the city and note type id from AppCache, then
 * loadListView fills the shared notes list and picks the adapter. For note types 2 and 4,
 * AddItemTask adds hotspots from the same city and hotspot type in pages of SIZEPAGE, sorted by
 * distance. The task converts each page to Note objects off the main thread and appends them to
 * notes through the Handler on the UI thread.
 */
package cn.net.torsalix.android.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.NoteListImgAdapter;
import cn.net.torsalix.android.adapter.NoteListUnImgAdapter;
import cn.net.torsalix.android.adapter.NoteListUnImgAndDesAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.AsyncLocationLoader;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.common.UnitChange;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.domain.NoteType;
import cn.net.torsalix.android.webapi.HotspotDataApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NoteListActivity extends ParentActivity implements
		OnClickListener {

	/**
	 * Message codes handled by handler; LISTVIEW_NOTIFY makes the current adapter redraw from the
	 * notes list.
	 */
	private final static int INIT_FINISH = 272;
	private final static int LISTVIEW_NOTIFY = 273;
	private Long noteTypeId;
	private ListView listView_notelist;
	private TextView txt_title;
	private RelativeLayout progressLayout;
	private RelativeLayout searchLayout;
	private TextView Txt_progress;
	private LinearLayout.LayoutParams params;
	private AddItemTask addItemTask;
	private City city;
	private NoteType noteType;
	/**
	 * Backing list shared with whichever adapter loadListView builds; it is cleared and refilled
	 * there and only grows afterwards, through handler.post, so the adapter sees changes on the UI
	 * thread.
	 */
	private List<Note> notes = new ArrayList<Note>();
	/**
	 * The Handler is created during field setup on the thread that builds the activity, so its
	 * posts and messages run on the UI thread and may touch views and notes.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_FINISH:
				progressLayout.setVisibility(View.GONE);
				break;

			case LISTVIEW_NOTIFY:
				try {
					// Redraws the list from notes; any exception here is printed and the message
					// is dropped.
					notesAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	};
	private BaseAdapter notesAdapter;
	private Button btn_searchbar;
	private Button searchCom;
	private EditText searchEt;
	private LinearLayout conditonallayout;
	private Button conditionalBt;
	private Button tagBt;
	private LinearLayout tagbar;
	private LinearLayout tagLayout;
	public Button popularityBt;// 热门度
	public Button byDistanceBt;// 距离优先
	public Button scoreBt; // 得分
	public Button recommendBt; // 推荐度
	Button laodMoreBt; // 底部的加载更多按钮
	View loadMoreView; // 加载更多
	private int visibleLastIndex; // 最后的可视项索引
	private List<Hotspot> hotspots;
	private List<Long> hotspotid_notes;
	/**
	 * Count of hotspots already turned into notes, used as the 1-based position where the next
	 * page begins; it is not a page size.
	 */
	private int pageSize;
	private boolean isOffLine;
	private int hotspotTypeId;
	/**
	 * Set after the first background load so the DAO and web queries and the distance sort run
	 * only once per activity.
	 */
	private boolean isGetHotspot = false;
	/**
	 * Number of hotspots converted per load-more step.
	 */
	final int SIZEPAGE = 20;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 显示页面内容
		setContentView(R.layout.note_list);
		try {
			progressLayout = (RelativeLayout) findViewById(R.id.ProgessBar_layout);
			Txt_progress = (TextView) findViewById(R.id.ProgressBar_txt);
			searchLayout = (RelativeLayout) findViewById(R.id.searchbar);
			searchLayout.setVisibility(View.VISIBLE);
			// 后退按钮
			Button btn_back = (Button) findViewById(R.id.module_top_left);
			btn_back.setOnClickListener(this);
			// 搜索按钮
			btn_searchbar = (Button) findViewById(R.id.module_top_right);
			btn_searchbar.setOnClickListener(this);
			searchCom = (Button) findViewById(R.id.searchCom);

			searchEt = (EditText) findViewById(R.id.searchId);
			// 条件按钮
			conditionalBt = (Button) findViewById(R.id.conditional);
			conditionalBt.setOnClickListener(this);
			// 标签按钮
			tagBt = (Button) findViewById(R.id.taglist);
			tagBt.setOnClickListener(this);
			tagbar = (LinearLayout) findViewById(R.id.tagbar);
			tagbar.setVisibility(View.GONE);
			tagLayout = (LinearLayout) findViewById(R.id.tagPanel);
			params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					UnitChange.dipToPx(29, this));
			conditonallayout = (LinearLayout) findViewById(R.id.conditonal_ll);
			conditonallayout.setVisibility(View.GONE);
			popularityBt = (Button) findViewById(R.id.popularityBt);
			scoreBt = (Button) findViewById(R.id.scoreBt);
			recommendBt = (Button) findViewById(R.id.recommendBt);
			byDistanceBt = (Button) findViewById(R.id.byDistance);
			popularityBt.setOnClickListener(this);
			scoreBt.setOnClickListener(this);
			recommendBt.setOnClickListener(this);
			byDistanceBt.setOnClickListener(this);

			txt_title = (TextView) findViewById(R.id.module_top_title);

			listView_notelist = (ListView) findViewById(R.id.list_notelist);
			// City and note type id must be in AppCache before ShowProgress, which reads both to
			// build its message.
			city = (City) AppCache.getCity();
			isOffLine = AppCache.isOffLine();
			this.noteTypeId = (Long) AppCache.get("noteTypeId");
			this.noteType = city.getNoteType(noteTypeId);
			this.pageSize = 0;
			ShowProgress();
			// The city's cached note type is used when present; otherwise it is read from the note
			// type DAO by id.
			if (noteType == null) {
				noteType = DaoFactory.getNoteTypeDao().getObject(noteTypeId);
			}
			// The condition and tag buttons pass on the note type's hotspot type.
			hotspotTypeId = noteType.getHotspotTypeId();
			txt_title.setText(city.getName() + "-" + noteType.getName());
			loadListView();
			// Hides the overlay that ShowProgress showed once the list is built; all of setup runs
			// in one try block, so a failure leaves the rest unbound and only prints the trace.
			progressLayout.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		searchCom.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(NoteListActivity.this,
						HotspotList.class);
				// An empty query does nothing; otherwise HotspotList opens with type "search" and
				// the typed text.
				if (!AppMethod.isEmpty(searchEt.getText().toString())) {
					intent.putExtra("type", "search");
					intent.putExtra("searchStr", searchEt.getText().toString());
					AppMethod.StartActivityWithAnimationEffects(
							NoteListActivity.this, intent);
				}

			}
		});
	}

	// 加载攻略内容
	private void loadListView() {
		try {
			// Clearing first keeps the list from holding two copies if it is loaded again.
			notes.clear();
			notes.addAll(getNotes());
			// 获取指定的 列表展示方式
			if (NoteType.PIC_TITLE_DES_TYPE == noteType.getDisplayType()) {
				// 图标题说
				notesAdapter = new NoteListImgAdapter(this, listView_notelist,
						notes);
			} else if (NoteType.TITLE_DES_TYPE == noteType.getDisplayType()) {
				// 标题带说明
				notesAdapter = new NoteListUnImgAdapter(this, notes);
			} else {
				// 不带说明
				notesAdapter = new NoteListUnImgAndDesAdapter(this, notes);
				btn_searchbar.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
			}
			
			// Paging restarts from the first hotspot whenever the list is rebuilt.
			pageSize = 0;
			
			// Only note types 2 and 4 get the load-more footer and scroll paging; noteTypeId is a
			// Long, so it is unboxed for these comparisons.
			if (noteTypeId == 2 || noteTypeId == 4) {
				if (noteTypeId == 4){
					btn_searchbar.setVisibility(View.GONE);
					searchLayout.setVisibility(View.GONE);
				}
				loadMoreView = getLayoutInflater().inflate(R.layout.load_more,
						null);
				laodMoreBt = (Button) loadMoreView
						.findViewById(R.id.loadMoreButton);
				laodMoreBt.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						addItem();
					}
				});
				// The count check keeps the footer from being added twice; it is added before
				// setAdapter, which older ListView versions require for footers.
				if (listView_notelist.getFooterViewsCount() == 0) {
					listView_notelist.addFooterView(loadMoreView);
				}
				
				
				listView_notelist.setOnScrollListener(new OnScrollListener() {

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {
					}

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// 滚到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE
								&& visibleLastIndex == view.getCount()) {
							addItem();
						}
					}

				});
			}
			listView_notelist.setAdapter(notesAdapter);

			listView_notelist.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// Disabling the list around visitNote stops a second tap from starting another
					// launch while this one is handled.
					listView_notelist.setEnabled(false);
					visitNote(notes.get(arg2));
					listView_notelist.setEnabled(true);
				}

			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets each hotspot's distance from its latitude and longitude to the current location and
	 * sorts hotspots nearest first. If loadLocation returns a location at once, distances are set
	 * and sorted here. The callback fills distances later when a fix arrives but does not sort.
	 */
	private void sortByDistance() {
		// 当前位置
		Location location = new AsyncLocationLoader().loadLocation(this,
				new AsyncLocationLoader.LocationCallback() {
					public void locationLoaded(Location location) {
						for (Hotspot hotspot : hotspots) {
							if (hotspot.getLongitude() != null
									&& hotspot.getLatitude() != null) {
								// 根据经度和横坐标，计算距离
								hotspot.setDistance(AppMethod.GetDistance(
										hotspot.getLatitude(), hotspot
												.getLongitude(), location
												.getLatitude(), location
												.getLongitude()));
							}

						}

					}
				});

		// With no immediate location or no hotspot list the order stays as the DAO returned it.
		if (location != null && hotspots != null) {
			for (Hotspot hotspot : hotspots) {
				// Hotspots lacking either coordinate keep their previous distance value.
				if (hotspot.getLongitude() != null
						&& hotspot.getLatitude() != null) {
					// 根据经度和横坐标，计算距离
					hotspot.setDistance(AppMethod.GetDistance(hotspot
							.getLatitude(), hotspot.getLongitude(), location
							.getLatitude(), location.getLongitude()));
				}

			}
			Collections.sort(hotspots, new Comparator() {
				@Override
				public int compare(Object object1, Object object2) {
					Hotspot ob1 = (Hotspot) object1;
					Hotspot ob2 = (Hotspot) object2;
					// Ascending order: for distances 5 and 2 the comparator returns 1, so the 2
					// sorts first.
					return ob1.getDistance() > ob2.getDistance() ? 1 : ob1
							.getDistance() < ob2.getDistance() ? -1 : 0;

				}
			});
		}
	}

	/**
	 * Measures a view with no parent: width comes from its layout params against a zero size, and
	 * height is exact when the params give a positive pixel height, otherwise unconstrained.
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/**
	 * Guard against overlapping loads; set before a task starts and cleared when its work ends.
	 */
	private boolean isAdd = false;

	private void addItem() {
		if (!this.isAdd) {
			this.isAdd = true;
			addItemTask = new AddItemTask();
			addItemTask.execute();
		}
	}

	/**
	 * Loads one more page of hotspots. doInBackground fetches and sorts once, then converts the
	 * next page. onPostExecute restores the button text and drops the footer when every hotspot is
	 * consumed.
	 */
	private class AddItemTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			if (laodMoreBt != null) {
				laodMoreBt.setText("加载中...");
			}

			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				if (!isGetHotspot) {
					getHotspots();
					isGetHotspot = true;
				}
				if (hotspots == null) {
					hotspots = new ArrayList<Hotspot>();
				}
				// No hotspots leaves pageSize at 0, so onPostExecute sees 0 == 0 and removes the
				// footer.
				if (hotspots.size() == 0) {
					pageSize = 0;
				} else {
					// Example with 45 hotspots: calls cover positions 1–20, 21–40, then 41–60,
					// clamped to 41–45. subList(start - 1, end) turns these into 0-based,
					// end-exclusive bounds, and pageSize ends at 45.
					int start = pageSize + 1;
					int end = start + SIZEPAGE - 1;
					if (end >= hotspots.size()) {
						end = hotspots.size();
					}
					// start 与 end 均为从1开始的位置，end 包含在内
					List<Hotspot> cacheList = new ArrayList<Hotspot>(hotspots
							.subList(start - 1, end));
					// Conversion runs on the background thread; only the append and redraw are
					// posted to the UI thread.
					final List<Note> pageNotes = translateToNoteList(cacheList);
					pageSize = end;
					handler.post(new Runnable() {
						@Override
						public void run() {
							AppMethod.Log("pageSize : " + pageSize + "--"
									+ pageSize + "hotspotsize"
									+ hotspots.size());
							notes.addAll(pageNotes);
							notesAdapter.notifyDataSetChanged();
						}

					});
					isAdd = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (laodMoreBt != null) {
				laodMoreBt.setText("查看更多...");
			}
			// Once pageSize reaches the hotspot count no more pages remain, so the footer and its
			// button are removed.
			if (pageSize == hotspots.size()) {
				listView_notelist.removeFooterView(loadMoreView);
			}
			isAdd = false;
			handler.sendEmptyMessage(LISTVIEW_NOTIFY);
			super.onPostExecute(result);
		}
	}

	// 获取所有的热点
	private void getHotspots() throws Exception {
		try {
			hotspots = DaoFactory.getHotspotDao().getHotspotListByCityAndType(
					city.getId(), Long.valueOf(noteType.getHotspotTypeId()));
			if ((hotspots == null || hotspots.size() == 0)) {
				if (!AppCache.isOffLine()) {
					hotspots = new HotspotDataApi().getHotspotListByCity(city
							.getId());
					hotspots = DaoFactory.getHotspotDao()
							.getHotspotListByCityAndType(city.getId(),
									Long.valueOf(noteType.getHotspotTypeId()));
				}
			}
			hotspotid_notes = new ArrayList<Long>();
			for (Note note : notes) {
				// Notes with a null or zero hotspot id are not linked to a hotspot and are left
				// out.
				if (!(note.getHotspotId() == null || note.getHotspotId() == 0)) {
					hotspotid_notes.add(note.getHotspotId());
				}
			}
			sortByDistance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 转换热点为Note对象，跳过攻略中已存在的热点
	private List<Note> translateToNoteList(List<Hotspot> _hotspots) {
		List<Note> _notes = new ArrayList<Note>();
		for (Hotspot hotspot : _hotspots) {
			if (!compareIsRepet(hotspot.getId())) {
				_notes.add(new Note(hotspot));
			}
		}
		return _notes;
	}

	// 验证攻略中是否存在
	private boolean compareIsRepet(Long hotspot) {
		boolean flag = false;
		if (hotspotid_notes == null) {
			return false;
		}
		for (Long hotspotid_note : hotspotid_notes) {
			if (hotspot != null && hotspot.equals(hotspotid_note)) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	/**
	 * Sets the overlay text and shows it; type 3 gets a fixed food line, and every other id,
	 * including the default, gets the same city loading message.
	 */
	private void ShowProgress() {
		String noteTxt = "";
		switch (Integer.valueOf(noteTypeId.toString())) {
		case 1:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		case 2:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		case 3:
			noteTxt = "特色风味美食，诱惑挡不住！";
			break;
		case 4:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		case 7:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		case 8:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		case 9:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		case 10:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		case 12:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		default:
			noteTxt = "“" + city.getName() + " 城市”加载中，请稍候。。。";
			break;
		}
		Txt_progress.setText(noteTxt);
		progressLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * Prefers the notes already held by the note type. Otherwise it queries by city and note type
	 * id, using the history DAO in the "BROWSE" offline model and the note DAO otherwise. It
	 * returns null if that query throws.
	 */
	private List<Note> getNotes() {
		List<Note> _noteList = new ArrayList<Note>();
		_noteList = noteType.getNotes();
		if (_noteList == null) {
			Note search = new Note();
			search.setCityId(city.getId());
			search.setNoteTypeId(noteTypeId);
			try {
				if ("BROWSE".equals(AppCache.get("OFFLINE_MODEL"))) {
					_noteList = DaoFactory.getHistroyNoteDao().getList(search);
				} else {
					_noteList = DaoFactory.getNoteDao().getList(search);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return _noteList;
	}

	/**
	 * 根据orderId排序
	 * 
	 * @param String
	 *            jsonString
	 * @return String
	 */
	private String sortByOrderId(String jsonString) {
		@SuppressWarnings("rawtypes")
		JSONArray jsonArray = JSONArray.parseArray(jsonString);
		// Sorts in descending orderId; for orderIds 1, 3, 2 the result is 3, 2, 1. fastjson's
		// getIntValue gives 0 for a missing key, so such items sort as 0.
		Collections.sort(jsonArray, new Comparator() {
			@Override
			public int compare(Object object1, Object object2) {
				JSONObject ob1 = (JSONObject) object1;
				JSONObject ob2 = (JSONObject) object2;
				return ob1.getIntValue("orderId") < ob2.getIntValue("orderId") ? 1
						: ob1.getIntValue("orderId") > ob2
								.getIntValue("orderId") ? -1 : 0;
			}
		});

		return jsonArray.toJSONString();

	}

	/**
	 * Returns null when the tags string is null, empty or contains "null"; otherwise it splits on
	 * commas, so "a,b" gives two tags.
	 */
	public String[] getTags(NoteType type) {
		String[] tag = null;
		String tags = type.getTags();
		if (tags != null && tags.length() > 0 && !tags.contains("null")) {
			tag = tags.split(",");
		}
		return tag;
	}

	private void visitNote(Note _note) {
		try {
			// The chosen note and its id go into AppCache before launch, so the opened screen can
			// read them from there.
			AppCache.put("noteId", _note.getId());
			AppCache.put("selectNote", _note);
			if (_note != null) {
				ShowProgress();
				Intent intent = new Intent();

				int darftType = 0;
				Integer isMoreImg = _note.getIsMoreImg();
				// Online, a note with isMoreImg 0 opens NoteInfoActivity and any other value opens
				// ImageActivity. Offline, the same rule holds only for downloaded notes
				// (isDownload 1).
				if (!this.isOffLine) {
					if (isMoreImg == 0) {
						intent.setClass(this, NoteInfoActivity.class);
					} else {
						intent.setClass(this, ImageActivity.class);
					}
				} else {
					if (_note.getIsDownload() == 1) {
						if (isMoreImg == 0) {
							intent.setClass(this, NoteInfoActivity.class);
						} else {
							intent.setClass(this, ImageActivity.class);
						}
					} else {
						// Offline and not downloaded: the overlay ShowProgress just showed is
						// hidden again and nothing is launched.
						AppMethod.getToast(this, "请检查网络。").show();
						progressLayout.setVisibility(View.INVISIBLE);
						return;
					}
				}
				AppMethod.StartActivityWithAnimationEffects(this, intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the hotspot in AppCache, puts hotspotId and ISHOSPOT extras on an intent only when
	 * online, and then calls NoteGroup.switchActivity(2); the intent itself is not started here.
	 */
	private void visitHotspot(Hotspot _note) {
		try {
			AppCache.put("noteId", _note.getId());
			AppCache.put("selectNote", _note);
			ShowProgress();
			Intent intent = null;
			Bundle bundle = new Bundle();
			if (!this.isOffLine) {
				intent = new Intent();
				intent.setClass(this, NoteInfoActivity.class);
				bundle.putLong("hotspotId", _note.getId());
				bundle.putBoolean("ISHOSPOT", true);
				intent.putExtras(bundle);
			}
			if (intent != null) {
				NoteGroup.switchActivity(2);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void search(View v) {
		showDialog();

	}

	public void showTags() {
		try {
			final String[] tags = getTags(noteType);

			// The one shared params object gets 3 dp margins and a 29 dp height, and is reused by
			// every tag view.
			params.setMargins(UnitChange.dipToPx(3, this), UnitChange.dipToPx(
					3, this), UnitChange.dipToPx(3, this), UnitChange.dipToPx(
					3, this));

			// Old tag views are cleared first, so opening the tag bar again does not stack
			// duplicates.
			tagLayout.removeAllViews();
			if (tags != null && tags.length > 0) {
				Log.w("tags", tags.length + "--");
				for (final String s : tags) {
					Button button = new Button(this);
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
							// Tag buttons pass the note type's hotspot type, as the condition
							// buttons do.
							redirectHotspot(s, hotspotTypeId);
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

	EditText editText = null;

	private void showDialog() {
		editText = new EditText(this);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("输入查询攻略名称");
		builder.setView(editText);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dlg, int which) {
				// Gathers notes whose title contains the typed text into searchNotes. It then
				// turns the full notes list into JSON, sorts that by orderId and logs it.
				if (editText.getText() != null) {
					String searchName = editText.getText().toString();
					Log.d("SearchName", searchName);
					List<Note> searchNotes = new ArrayList<Note>();
					if (notes != null) {
						for (Note note : notes) {
							if (note.getTitle().indexOf(searchName) > -1) {
								searchNotes.add(note);
							}
						}
					}

					String json = JSON.toJSONString(notes);
					json = sortByOrderId(json);
					Log.d("JSONNoteList", json);

				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 后退按钮
		case R.id.module_top_left:
			// The top-left button fakes a Back key press with repeat count 0, so onKeyDown
			// finishes the activity.
			KeyEvent kev = new KeyEvent(KeyEvent.ACTION_DOWN,
					KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, kev);
			break;
		// 搜索按钮
		case R.id.module_top_right:
			// Hiding the search bar also hides the condition and tag bars nested in its flow.
			if (searchLayout.getVisibility() != View.VISIBLE) {
				searchLayout.setVisibility(View.VISIBLE);
			} else {
				searchLayout.setVisibility(View.GONE);
				conditonallayout.setVisibility(View.GONE);
				tagbar.setVisibility(View.GONE);
			}

			break;
		case R.id.taglist:
			// Tag and condition bars are mutually exclusive: showing one hides the other, and
			// tapping an open one leaves it open.
			if (tagbar.getVisibility() != View.VISIBLE) {
				Log.w("调试", "tagbar show");
				tagbar.setVisibility(View.VISIBLE);
				conditonallayout.setVisibility(View.GONE);
				showTags();
			}

			break;

		case R.id.conditional:
			if (conditonallayout.getVisibility() != View.VISIBLE) {
				conditonallayout.setVisibility(View.VISIBLE);
				tagbar.setVisibility(View.GONE);
			}
			break;

		// 推荐度
		case R.id.recommendBt: {
			// Each condition button passes its own key as the HotspotList type, together with the
			// note type's hotspot type.
			redirectHotspot("recommendBt", this.hotspotTypeId);
			break;
		}
		// 距离优先
		case R.id.byDistance: {
			redirectHotspot("byDistance", this.hotspotTypeId);
			break;
		}
		// 热门度
		case R.id.popularityBt: {
			redirectHotspot("popularityBt", this.hotspotTypeId);
			break;
		}
		// 得分
		case R.id.scoreBt: {
			redirectHotspot("scoreBt", this.hotspotTypeId);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Marks the app as being in note mode each time this screen comes to the front.
		AppCache.put("RUN_MODEL",
				LeziyouConstant.RUN_MODEL_NOTE);
		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	@Override
	protected void onStop() {

		try {
			// ShowProgress is shown before launching a note, so hiding it here keeps it from still
			// covering the list on return.
			progressLayout.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	public void redirectHotspot(String values, int hotspotTypeId) {
		Intent intent = new Intent();
		intent.setClass(NoteListActivity.this, HotspotList.class);
		intent.putExtra("type", values);
		// A hotspot type of 0 is left out of the extras instead of being sent.
		if (hotspotTypeId != 0) {
			intent.putExtra("hotspotTypeId", hotspotTypeId);
		}
		AppMethod.StartActivityWithAnimationEffects(NoteListActivity.this,
				intent);
	}

	/**
	 * 按返回键关闭页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) finishes the screen and also goes to the
		// parent handler. Other keys and repeated Back return false without reaching the parent.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			Log.w("fff", "finish");
			return super.onKeyDown(keyCode, event);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		Log.w("onDestroy", "onDestroy");
		super.onDestroy();
	}
}
