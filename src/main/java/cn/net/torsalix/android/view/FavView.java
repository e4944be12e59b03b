/*
 * Shows a member's favourite channels in a list and falls back to editor recommendations when
 * there are none. The constructor wires the adapter and the item-click routing, then initData runs
 * on a worker thread: it loads favourites from the local database, fetches the server list when a
 * member id exists, caches that list and reloads it, and otherwise requests recommended channels.
 * Every list update is posted to the handler, which refills cList in place and notifies the
 * adapter. Opening a note first fetches its detail on a worker thread and passes it to the handler
 * through AppCache under "selectNote".
 */
package cn.net.torsalix.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.activity.HotspotInfoActivity;
import cn.net.torsalix.android.activity.ImageActivity;
import cn.net.torsalix.android.activity.NoteInfoActivity;
import cn.net.torsalix.android.activity.RecommendLine;
import cn.net.torsalix.android.activity.ScenicAreaInfoActivity;
import cn.net.torsalix.android.adapter.FavAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.MediaManager;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.ContentCount;
import cn.net.torsalix.android.domain.FavChannel;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.webapi.ChannelDataApi;
import cn.net.torsalix.android.webapi.FavDataApi;
import cn.net.torsalix.android.webapi.NoteDataApi;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class FavView  implements View.OnClickListener{
	 
	private Context context;
	
	private ListView listView;
	
	private View view;
	
	private List<Channel> cList;
	
	private MediaManager mediaManager;
	//正在加载数据
	private View proView;
	//提示语
	private TextView txt_recommen;
	
	public static final String MEDIA_STAR = "MEDIA_STAR";
	//当前所在的城市名称
	private String cityName;
	protected static final int ADD_RECOMMEND = 0;
	
	private static final int INIT_DATA = 0x100;
	
	private static final int TO_NOTE = 0x114;
	
	private FavAdapter favAdapter;
	
	private volatile boolean hasFav;
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that builds FavView. Worker threads post here so that cList and the adapter change only on
	 * that thread.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case INIT_DATA:
					if(msg.obj != null){
						// Refills the list passed to FavAdapter in the constructor rather than
						// replacing it, so the adapter keeps reading the same list object.
						cList.clear();
						cList.addAll((List<Channel>)msg.obj);
					}
					favAdapter.notifyDataSetChanged();
					break;
				case ADD_RECOMMEND:
					txt_recommen.setText("您还没有收藏哦，看看编辑推荐的吧。");
					break;
				// The note comes from AppCache under "selectNote" and msg.obj carries the clicked
				// Channel. If the note is null, the progress view is hidden and nothing opens.
				case TO_NOTE:
					Intent intent = new Intent();
					//从Cache中取出这篇游记的详情
					Note note = (Note)AppCache.get("selectNote");
					//停止正在加载数据
					proView.setVisibility(View.GONE);
					if(note != null){
						// An isMoreImg of 0 opens the text view of the note; any other value opens
						// the image view.
						int isMoreImg = note.getIsMoreImg();
						if(isMoreImg == 0){
							intent.setClass(context, NoteInfoActivity.class);
						}else {
							intent.setClass(context, ImageActivity.class);
						}
						Channel channel = (Channel)msg.obj;
						intent.putExtra("CHANNELID", channel.getId());
						intent.putExtra("cityName", channel.getCityName());
						intent.putExtra("NOTEID", note.getId());
						((Activity)context).startActivityForResult(intent, 1);
					}
					break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	private FavView(){
		
	}
	public ListView getListView() {
		return listView;
	}
	
	
	public void setListView(ListView listView) {
		this.listView = listView;
	}
	public List<Channel> getCList() {
		return cList;
	}
	
	public void setCList(List<Channel> cList) {
		this.cList = cList;
	}
	public FavAdapter getFavAdapter() {
		return favAdapter;
	}
	public void setFavAdapter(FavAdapter favAdapter) {
		this.favAdapter = favAdapter;
	}

	/**
	 * The single shared instance returned by getInstance. It keeps the context and root view it
	 * was built with until getInstance replaces it.
	 */
	private static FavView favView;
	
	/**
	 * initData is called last because its worker thread posts to the handler, and the handler uses
	 * favAdapter, cList and txt_recommen, which must already be set.
	 */
	private FavView(Context c,View view){
		context = c;
		this.view = view;
		listView = (ListView)view.findViewById(R.id.listContent);
		//正在加载
		proView = (View) view.findViewById(R.id.circleProgressBar);
		txt_recommen = (TextView) view.findViewById(R.id.txt_recommened);
		cList = new ArrayList<Channel>();
		favAdapter = new FavAdapter(c, cList, listView);
		listView.setAdapter(favAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the clicked position, used directly as an index into the list the
				// adapter displays.
				final Channel channel = cList.get(arg2);
				Intent intent = new Intent();
				//记录所选频道的城市名称
				cityName = channel.getCityName();
				// Notes and hotspots are opened for a result with request code 1, while scenic
				// areas and routes are opened with a plain start. Any other channel type does
				// nothing.
				switch (channel.getChannelType()) {
					//游记：在后台取得详情后再跳转
					case 4:
						proView.setVisibility(View.VISIBLE);
						
						new Thread(){
							public void run() {
								Note note = getNoteByNetWork(channel.getObjId());
								//将获取到的游记详情暂存到cache中
								AppCache.put("selectNote", note);
								// The message carries the clicked channel so TO_NOTE can read its
								// id and city name.
								handler.sendMessage(handler.obtainMessage(TO_NOTE,channel));
							}
						}.start();
						break;
						//热点
					case 5:
						intent.setClass(context, HotspotInfoActivity.class);
						intent.putExtra("HOTSPOTID", channel.getObjId());
						intent.putExtra("CHANNELID", channel.getId());
						intent.putExtra("cityName", cityName);
						((Activity)context).startActivityForResult(intent, 1);
						break;
						//景区
					case 6:
						intent = new Intent(context, ScenicAreaInfoActivity.class);
						intent.putExtra("SCENICAREAID", channel.getObjId());
						context.startActivity(intent);
						break;
						//路线
					case 7 :
						intent.setClass(context, RecommendLine.class);
						intent.putExtra("LINEID", channel.getObjId());
						context.startActivity(intent);
						break;
				}
				
			}
		});
		
		initData();
	}
	
	/**
	 * A new instance is built only when none exists, the change flag is set, or the view is
	 * another screen's; the flag is then cleared. Otherwise the existing instance is returned and
	 * both arguments are ignored.
	 */
	public static FavView getInstance(Context context,View view){
		//如果是第一次直接创建
		//如果修改了配置 则 重新创建
		Log.w("fav", AppCache.isChangeFav()+"--");
		// The view check compares references, so passing the layout of a different screen forces a
		// rebuild bound to that layout.
		if(favView == null || AppCache.isChangeFav() || favView.view != view){
			favView = new FavView(context,view);
			AppCache.setChangeFav(false);
		}
		return favView;
	}
	/**
	 * Always builds a new FavView. It does not store it in the shared field and does not clear the
	 * change flag.
	 */
	public static FavView getMemberFavInstance(Context context,View view){
		
		return new FavView(context,view);
	}
	
	/**
	 * 获取收藏列表
	 * @throws DBException 
	 */
	public void refreshData(String memberId) throws DBException{
		// A missing member id is read as member 0, so guest favourites are looked up under id 0. A
		// non-numeric id makes Long.valueOf throw NumberFormatException.
		if(AppMethod.isEmpty(memberId)){
			memberId = "0";
		}
		Log.w("memberId", memberId);
		
			List<Channel> clist = DaoFactory.getFavChannelDao().getList(Long.valueOf(memberId));
			//将获取到的结果设置为收藏列表的值
			if(clist != null && clist.size() > 0){
				hasFav = true;
				handler.sendMessage(handler.obtainMessage(INIT_DATA, clist));
			}
			
	}
	
	//将服务器端得到的收藏列表全部缓存到本地数据库
	public void  cacheChannelList(List<Channel> channelList,Long memberId){
		// Every server favourite is stored with isSys and isValid set to 1. The favourite rows are
		// inserted before the channel rows, and if the first insert throws, the second is skipped
		// and the error is only printed.
		List<FavChannel> fList = new ArrayList<FavChannel>();
		for(Channel channel:channelList){
			FavChannel favChannel = new FavChannel(memberId,channel.getId());
			favChannel.setIsSys(1);
			favChannel.setIsValid(1);
			fList.add(favChannel);
		}
		try {
			DaoFactory.getFavChannelDao().batchInsertInto(fList);
			DaoFactory.getChannelDao().batchInsertChannels(channelList);
		} catch (DBException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 刷新一次信息
	 */
	private void initData(){
		new Thread(){
			
			@Override
			public void run() {
				// The local load comes first so cached favourites show before the network call
				// returns. After caching, the list is reloaded from the database so the display
				// comes from what was stored.
				String memberId = AppConfig.getInstance().getStoreValue("MEMBER_ID");
				try {	
					//先加载本地缓存的收藏
					refreshData(memberId);
					//这里的memberId可能为空
					if(!AppMethod.isEmpty(memberId)){
						List<Channel> clist = new FavDataApi().getCollectList(Long.valueOf(memberId));
						if(clist != null && clist.size() > 0){
							cacheChannelList(clist,Long.valueOf(memberId));
							refreshData(memberId);
						}
					}
					//如果收藏列表为空，显示编辑推荐
					if(!hasFav){
						handler.sendEmptyMessage(ADD_RECOMMEND);
						List<Channel> clist = new ChannelDataApi().getSortChannelList(0L, AppCache.getCurrentCityId(), 1);
						if(clist != null && clist.size() > 0){
							handler.sendMessage(handler.obtainMessage(INIT_DATA, clist));
						}
					}
				} catch (Exception e) {
					// Any failure in this sequence is printed and ends the remaining steps.
					e.printStackTrace();
				}
			};
		}.start();
		
	}
	
	
	
	
	//用来从后台取游记的详情
	private Note getNoteByNetWork(Long noteId) {
		Note _note = new Note();
		try {
			long s1 = System.currentTimeMillis();
			// A locally stored note is used only when its download flag is 1, and its images are
			// then read from the image table. Otherwise the note is fetched from the web API and
			// written to the local cache.
			_note = DaoFactory
					.getNoteDao()
					.getObject(noteId);
			if (_note != null) {
				boolean isCache = false;
				if (_note != null
						&& _note.getIsDownload() == 1) {
					isCache = true;
					List<Img> imgs = DaoFactory.getImgDao()
								.getList(
										new Img(1,
												noteId));
					_note.setImgs(imgs);
				}
				if (!isCache) {
					_note = NoteDataApi
							.getNote(noteId);
					addcache(_note);
				}
			}else if(_note==null){
				_note = NoteDataApi
						.getNote(noteId);
				addcache(_note);
			}
			
			String str=_note.getTitle();
			// Example: "【北京】故宫一日游" has its last "】" at index 3, which leaves "故宫一日游". For
			// "【故宫一日游】" the remainder after the last "】" is empty, so the first character is
			// dropped and the text is cut at the last "】", which also gives "故宫一日游". A title with
			// no "】" is kept as it is.
			int indexT=str.lastIndexOf("】");  
			if(indexT!=-1){  
				str=str.substring(indexT+1);  
				//如果截取后的标题为空 则改用原有标题去除首个字符后截取的字符串
				if(str.length()<1){
					str=_note.getTitle().substring(1);
					//计算【  】出现的位置
					indexT=str.lastIndexOf("】");  
					if(indexT!=-1){  
						//截取【】中的值
						str=str.substring(0,indexT);  
					}
				}
				_note.setTitle(str);
			}
			

			Log.w("取数据时间", String.valueOf((System.currentTimeMillis() - s1)));
			//每次游记详情请求都会记录一次访问计数
			ContentCount c=new ContentCount();
			c.setObjId(_note.getId());
			c.setType(ContentCount.NOTE_CONTENT_TYPE);
			DaoFactory.getContentCountDao().savaOrUpdate(c);
			
		//不处理任何异常
		} catch (Exception e) {
			e.printStackTrace();
		}
		// If an exception was caught, this returns whatever _note held last, starting from the
		// empty Note created at the top.
		return _note;
	}
	
	// 缓存
		private Note addcache(Note note) throws JSONException, DBException {
			// The download flag is set before the insert, so later calls to getNoteByNetWork take
			// the local path. Deleting first means the insert replaces any existing row with the
			// same id.
			note.setIsDownload(1);
			// 再缓存到数据库
			// 先删除原来的数据
			DaoFactory.getNoteDao().delete(note.getId());
			DaoFactory.getNoteDao().insert(note);
			if (note.getImgs() != null)
				DaoFactory.getImgDao().addImgs(note.getImgs());

			return note;
		}
		
		
	@Override
	public void onClick(View v) {
		v.getId();
	}
	
	
}
