/*
 * Shows a note's images in a cover-flow gallery above a WebView page that renders the selected
 * image's description, its comments and its action links. onCreate wires up the views, loads the
 * local HTML page and registers a JavaScript bridge named noteInfoService. It then starts
 * downImage on a background thread, which gets the note from the local store or the network, fills
 * the shared imgs list, requests the first comment page and preloads image files. Background
 * threads and bridge calls never change views directly; they post message codes to the handler,
 * which updates the progress overlay, gallery visibility, adapter and page. Gallery selection
 * drives both the page content and further preloading.
 */
package cn.net.torsalix.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.GalleryImagAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.ContentFormatter;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.common.WeiboCommon;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.ContentCountDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.HistroyNoteDao;
import cn.net.torsalix.android.domain.AddContent;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.CollectContent;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.domain.ContentCount;
import cn.net.torsalix.android.domain.FavChannel;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Member;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.view.GalleryFlow;
import cn.net.torsalix.android.webapi.AddContentDataApi;
import cn.net.torsalix.android.webapi.CommentDataApi;
import cn.net.torsalix.android.webapi.NoteDataApi;

import com.alibaba.fastjson.JSON;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;

/**
 * Acts as the listener for its own buttons, for gallery selection and for location updates;
 * initGps registers the location listener only when no last known fix exists.
 */
public class ImageActivity extends ParentActivity implements View.OnClickListener,AdapterView.OnItemSelectedListener,LocationListener {
	/**
	 * Passed to WeiboCommon.summit as the type argument, alongside the weibo type the user picks.
	 */
	static final int WEIBO_TYPE = 3;
	private Hotspot hotspot;
	private HistroyNoteDao noteDao;
	private List<Img> imgs;
	private City city;
	private EditText contentText;
	private RatingBar evaLevelRBar;
	protected Long noteId;
	private Long channelId;
	private Note note;
	/**
	 * Message codes handled by handler. IMG_FINISH and INIT_IMG are both 265, so a message sent
	 * with either code runs the IMG_FINISH branch.
	 */
	protected static final int SHOW_IMG = 273;
	protected static final int IMG_ID = 272;
	protected static final int IMG_FINISH = 265;
	private static final int INIT_FINISH = 340;
	private static final int NAVIGETLOCATION = 304;
	private static final int SHARE_WEIBO = 338;
	private static final int OFFLINE_NULLPOINT = 339;
	protected static final int INIT_IMG = 265;
	private static final int LOADCOMMENT = 275;
	private static final int SHOW_HIMG = 336;
	private static final int HIDDEN_HIMG = 337;
	/**
	 * Next slot in imgsSrcList to fill. showImg advances it by one per SHOW_IMG message, so paths
	 * are stored in arrival order, not by the index they were fetched for.
	 */
	private int i = 0;
	/**
	 * downImage sizes this to one empty string per image; showImg then replaces those entries one
	 * by one.
	 */
	private List<String> imgsSrcList;
	private GalleryImagAdapter imageAdapter;
	/**
	 * Set by getNoteByNetWork; true when the locally stored note already has isDownload equal to
	 * 1.
	 */
	private Boolean isCache = false;
	private TextView Txt_progress;
	private TextView txt_title;
	private GalleryFlow gallery;
	private LayoutInflater inflater;
	private AlertDialog alertDialog;
	Img img;
	private Img imgShow;
	private EditText addContent;
	private String isFav;
	private RelativeLayout progressLayout;
	private Bitmap bitmap;
	private WebView webView;
	private String preContent;
	/**
	 * Last gallery position selected; -1 until the first selection.
	 */
	private int select;
	private List<String> results;
	/**
	 * location is read by the NAVIGETLOCATION branch and is set by initGps or onLocationChanged.
	 */
	public LocationManager locationManager;
	public Location location;
	
    /**
     * preContent starts null, so the first submitted comment or supplement text never matches it.
     * hotspot starts as an empty Hotspot, so the NAVIGETLOCATION null check passes and the outcome
     * depends only on its offsets.
     */
    public ImageActivity() {
    	preContent = null;
    	hotspot = new Hotspot();
    }
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, which is
	 * the main thread, so every branch may touch views. Worker threads and bridge methods reach
	 * the UI only by posting here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {  
			case IMG_FINISH:
				progressLayout.setVisibility(View.GONE);
				// Relies on imgs holding at least one image; downImage sends this only after
				// filling imgs.
				loadImgMes(imgs.get(0));
				break;
			case SHOW_HIMG:
				// SHOW_HIMG and HIDDEN_HIMG switch gallery visibility and title focusability
				// together.
				gallery.setVisibility(View.VISIBLE);
				txt_title.setFocusable(true);
				break;
			case HIDDEN_HIMG:
				txt_title.setFocusable(false);
				gallery.setVisibility(View.GONE);
				break;
			case SHOW_IMG:
				String url2 = msg.getData().getString("imgSrc");
				// SHOW_IMG carries the local file path under the "imgSrc" key; a missing path is
				// ignored.
				if (url2!=null) {	
					Log.w("img", url2);
					showImg(url2);
				}
				break; 
			case INIT_FINISH:
				progressLayout.setVisibility(View.GONE);
				break; 
			case LOADCOMMENT:
				// msg.obj is joined into the script text as the argument of the page's getCMList,
				// so its string form must already be a valid JavaScript value.
				putCommentInfo("getCMList",msg.obj);
				break;	
			case NAVIGETLOCATION:
        			try {
        				// Does nothing without a location fix. With a fix, it navigates only when
        				// hotspot has both offsets; any exception shows the same
        				// missing-coordinates toast.
        				if(location!= null && hotspot != null){
            				if(hotspot.getLongitudeOffset() != null && hotspot.getLatitudeOffset() != null){
            					// Type 1 is the navigation mode; redirctHotspot passes 2 for the
            					// map view.
            					NavigatHotspot(hotspot.getId(),1);
            				}else{
            					AppMethod.getToast(ImageActivity.this, "sorry ！缺少经纬度数据，无法导航···").show();            					
            				}
            			}
        			} catch (Exception e) {							
        				e.printStackTrace();
        				AppMethod.getToast(ImageActivity.this, "sorry ！缺少经纬度数据，无法导航···").show();
				}
				
				break;
			}
		};
	};
	
	/**
	 * Rewrites describe in three passes: call markup, map markup and nav markup become calls to
	 * the bridge methods toCallAction, toHotspotMap and navigat. It then serializes the whole Img
	 * with fastjson and hands it to the page's changeContent. The Img is changed in place, so
	 * afterwards its describe holds the formatted text.
	 */
	public void loadImgMes(Img img){
		
		img.setDescribe(ContentFormatter.formatCallContent(img.getDescribe(),"window.noteInfoService.toCallAction"));
		img.setDescribe(ContentFormatter.formatMapContent(img.getDescribe(),"window.noteInfoService.toHotspotMap"));
		img.setDescribe(ContentFormatter.formatNavContent(img.getDescribe(),"window.noteInfoService.navigat"));
		String imgJson = JSON.toJSONString(img);
		webView.loadUrl("javascript:window.loction.href='#'");
		webView.loadUrl("javascript:changeContent(" + imgJson + ")");	
		
	}
	
	public List<Integer> iList = new ArrayList<Integer>();
	/**
	 * max is one past the highest gallery position selected so far. pagesize is the exclusive end
	 * index of the images already requested for preload; it starts at 3 and grows in
	 * onItemSelected.
	 */
	private int max = 0;
	private int pagesize = 3;    
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_layout);
		try {
			webView = (WebView) this.findViewById(R.id.webView_id);
			ImageButton btn_map = (ImageButton) findViewById(R.id.noteinfo_map);
			btn_map.setOnClickListener(this);
			ImageButton btn_video = (ImageButton) findViewById(R.id.noteinfo_video);
			btn_video.setOnClickListener(this);
			ImageButton btn_position = (ImageButton) findViewById(R.id.noteinfo_position);
			btn_position.setOnClickListener(this);
			CheckBox btn_addfav = (CheckBox) findViewById(R.id.noteinfo_fav);
			btn_addfav.setOnClickListener(this);
			ImageButton btn_shareWeibo = (ImageButton) findViewById(R.id.noteinfo_share);
			btn_shareWeibo.setOnClickListener(this);
			Button  btn_back = (Button) this.findViewById(R.id.module_top_left);
			btn_back.setOnClickListener(this);
			txt_title = (TextView) findViewById(R.id.module_top_title);
			progressLayout = (RelativeLayout) findViewById(R.id.ProgessBar_layout);
			gallery = (GalleryFlow) findViewById(R.id.gallery);
			gallery.setFadingEdgeLength(0);
			gallery.setSpacing(-20);		
			gallery.setOnItemSelectedListener(this);
			// imgs is shared with the adapter, so downImage fills this same list with clear and
			// addAll instead of replacing it.
			imgs = new ArrayList<Img>();
			imageAdapter = new GalleryImagAdapter(this,imgs,gallery);
			imageAdapter.createPhotoFrame(true);
			gallery.setAdapter(imageAdapter);
			gallery.setVisibility(View.VISIBLE);
			select = -1;
			city = (City) AppCache.getCity();
			// The note comes from AppCache under "selectNote". When it is absent, downImage falls
			// back to the NOTEID intent extra.
			note = (Note) AppCache.get("selectNote");
			noteId = note != null ? note.getId() : null;
			if (note != null && city !=null) {
				txt_title.setText(city.getName()+ "-" + note.getTitle());
			}
			String memberId = AppConfig.getInstance().getStoreValue("MEMBER_ID");
			//初始化channelId
			channelId = getIntent().getLongExtra("CHANNELID", 0);
			// The favourite checkbox starts checked only when the store already holds this member
			// and channel pair.
			if(DaoFactory.getFavChannelDao().isFavChannel(memberId, String.valueOf(channelId))){
				btn_addfav.setChecked(true);
			}else{
				btn_addfav.setChecked(false);
			}
			//初始化进度框
			progressLayout.setVisibility(View.VISIBLE);
			String progressPrompt = AppMethod.getProgressPrompt(this);
			setProgressText(progressPrompt);
			
			// The bridge is registered and the page starts loading before downImage posts any
			// results. HidActionBtn runs right after the thread starts, so note may still be null
			// if the thread has not fetched it yet; in that case the audio action is hidden.
			putWebView();
			downImage();
			HidActionBtn();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	@Override
	protected void onStart() {
		super.onStart();
	}
		
	@Override
	protected void onResume() {
		// A share type left in AppCache under "w_type" is acted on once and then removed, so it
		// does not fire again on the next resume.
		Integer weiboType = (Integer) AppCache.get("w_type");
		if(weiboType != null){
			shareNoteToWeibo(weiboType);
			AppCache.remove("w_type");
		}
		
		txt_title.requestFocus();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (imageAdapter != null){
			imageAdapter.GC();
		}	
		super.onDestroy();
	}
	

	/**
	 * 在后台加载note
	 * 
	 * @param noteId
	 */
	private Note getNoteByNetWork(Long noteId) {
		// Runs on the downImage thread. The stored note is used as it is only when isDownload is
		// 1; otherwise the note is fetched through NoteDataApi and written back with addcache. It
		// then trims the title and records a content count. Any exception is printed, and the
		// method returns whatever _note held at that point, which may be null.
		Note _note = null;
		try {
			long startTime = System.currentTimeMillis();
			_note = DaoFactory.getNoteDao().getObject(noteId);
			if (_note != null) {
				isCache =false;
				if (_note != null && _note.getIsDownload() == 1) {
					isCache =true;
				}
				Log.w("isCache", isCache+"");
				// 不缓存则请求
				if (!isCache) {
					_note = (Note) NoteDataApi.getNote(noteId);
					// 写入缓存
					addcache(_note);
				}
			} else if (_note == null) {
				// 缓存note不存在 请求数据
				_note = (Note) NoteDataApi.getNote(noteId);
				// 写入缓存
				addcache(_note);
			}
			String title = _note.getTitle();
			
			/***去掉标题中最后一个"】"之前的内容;若剩余为空,则取"【"与最后一个"】"之间的内容**/
			int indexT = title.lastIndexOf("】");
			if (indexT != -1) {
				title = title.substring(indexT+1);
				if (title.length() < 1) {
					title = _note.getTitle().substring(1);
					indexT = title.lastIndexOf("】");
					if (indexT != -1) {
						title = title.substring(0,indexT);
					}
				}
				_note.setTitle(title);
			}
			Log.w("取数据时间", String.valueOf(System.currentTimeMillis() - startTime));
			// downImage also saves a ContentCount for the same note after this method returns.
			ContentCount contentCount = new ContentCount();
			contentCount.setObjId(_note.getId());
			contentCount.setType(ContentCount.NOTE_CONTENT_TYPE);
			ContentCountDao contentCountDao = DaoFactory.getContentCountDao();
			contentCountDao.savaOrUpdate(contentCount);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return _note;
	}
	
	/**
	 * JavaScript is enabled before the page loads. The object is exposed to the page as
	 * window.noteInfoService. Bridge methods run on the WebView's bridge thread rather than the
	 * main thread, which is why the methods that change views post to handler.
	 */
	private void putWebView(){
		try {
			webView.getSettings().setJavaScriptEnabled(true);
			webView.setVerticalScrollBarEnabled(false);
			webView.setHorizontalScrollBarEnabled(false);
			webView.loadUrl("file:///android_asset/www/img_info.html");
			webView.addJavascriptInterface(new Object() { 
				public void getData() { 
		        }
				
				public void showCurHotspot(long hotspotId){
					Intent intent = new Intent(ImageActivity.this,NoteInfoActivity.class);
					Bundle bundle = new Bundle();
					bundle.putLong("hotspotId",hotspotId);
					intent.putExtras(bundle);
					AppMethod.StartActivityWithAnimationEffects(ImageActivity.this, intent);			
				}
				
				//分享
				public void shareWeibo(int weiboType){
					Log.w("weiboType",weiboType+"");
					if(imgs == null){
						Toast.makeText(ImageActivity.this, "分享失败！", 0).show();
					}else{
						String content = city.getName() + "-[" + note.getTitle() + "] " + note.getIntro();
						WeiboCommon.summit(weiboType,content, imgs, ImageActivity.this,WEIBO_TYPE,noteId);
					}
				};
				
				public void addComment(String content,String evaLevel){
					// Text equal to the last successful submission is silently ignored. A user who
					// is not logged in is sent to UserRegister with isLoginClose set. evaLevel
					// must parse as a float, or Float.valueOf throws.
					if(!content.equals(preContent)){
						boolean isLogin = AppCache.isLogin();
						if(isLogin){
							ImageActivity.this.addComment(content,Float.valueOf(evaLevel));
							Toast.makeText(ImageActivity.this, "评论成功,待审核",Toast.LENGTH_SHORT).show();
							preContent = content;
						}else{
							Bundle bundle = new Bundle();
							bundle.putBoolean("isLoginClose",true);
							Intent intent = new Intent(ImageActivity.this,UserRegister.class);
				        	intent.putExtras(bundle);
				        	AppMethod.StartActivityWithAnimationEffects(ImageActivity.this,intent);
						}
					}
				}
				
				public void showMsg(String msg){
					new AlertDialog.Builder(ImageActivity.this)
					.setTitle("温馨提示")
					.setMessage(""+msg)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
						}
					}).show();
				};
				
				public void hiddenImg(){
					boolean canDo = AppCache.isLogin();
					if(!canDo){
						Bundle bundle = new Bundle();
						bundle.putBoolean("isLoginClose",true);
						Intent intent = new Intent(ImageActivity.this,UserRegister.class);
			        	intent.putExtras(bundle);
			        	AppMethod.StartActivityWithAnimationEffects(ImageActivity.this,intent);
					}
					// The gallery is hidden whether or not the login screen was opened.
					Message message = new Message();
					message.what= HIDDEN_HIMG;
					handler.sendMessage(message);
				}
				
				public void showImg(){
					Message message = new Message();
					message.what = SHOW_HIMG;
					handler.sendMessage(message);
				}
				
				public void additional(String content){
					if (!content.equals(preContent)) {
						boolean isLogin = AppCache.isLogin();
						if(isLogin){
							addContent(content);
							Toast.makeText(ImageActivity.this, "补充成功"+content, 0).show();
							preContent = content;
						}else{
							Bundle bundle = new Bundle();
							bundle.putBoolean("isLoginClose",true);
							Intent intent = new Intent(ImageActivity.this,UserRegister.class);
				        	intent.putExtras(bundle);
				        	AppMethod.StartActivityWithAnimationEffects(ImageActivity.this,intent);
						}
					}

				}
				
				public void collectImg(){
					Boolean isLogin = AppCache.isLogin();
					if(isLogin){
						Intent intent = new Intent(ImageActivity.this,CollectActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("OBJNAME", city.getName() + "-" +note.getTitle());
						bundle.putLong("OBJID", note.getId());
						bundle.putLong("TYPEID", CollectContent.IMGTYPE);
						intent.putExtras(bundle);
						AppMethod.StartActivityWithAnimationEffects(ImageActivity.this,intent);
					}else{
						Bundle bundle = new Bundle();
						bundle.putBoolean("isLoginClose",true);
						Intent intent = new Intent(ImageActivity.this,UserRegister.class);
			        	intent.putExtras(bundle);
			        	AppMethod.StartActivityWithAnimationEffects(ImageActivity.this,intent);
					}
				}
				
				public void getCMListMore(int cp){
					Long noteId = note.getId();
					if(noteId != null){
						// Fetches comment page cp on the bridge thread and posts the result, using
						// the same middle argument of 1 as CMListAction.
						Object cmList = CommentDataApi.getCMList(cp, 1, noteId);
						handler.sendMessage(handler.obtainMessage(LOADCOMMENT, cmList));
					}
				}
				/**
				 * 关闭进度条
				 */
				public void closeProgressBar(){
					// Sends the same code downImage sends, so the overlay is hidden and the first
					// image's description is reloaded.
					handler.sendEmptyMessage(IMG_FINISH);
				}
				
				public void toCallAction(String callNo){
					callAction(callNo);
				}
				
				public void toHotspotMap(String hotspotId){
					Toast.makeText(ImageActivity.this, "正在定位当前位置，请稍候。。。", 0).show();
					// hotspotId must be a decimal string, or Long.valueOf throws.
					redirctHotspot(Long.valueOf(hotspotId));
				}
				
				public void navigat(String hotspotId){
					NavigatHotspot(Long.valueOf(hotspotId), 1);
				}
				
			},"noteInfoService");			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 下载图片
	 */
	private void downImage() {
		// Resolves the note, from the NOTEID extra when nothing was cached, and fetches it only
		// when that id is above 0. With no note or no images it returns early and leaves the
		// progress overlay visible. Otherwise, in order, it fills imgs, requests the first comment
		// page, signals IMG_FINISH and preloads the first pagesize images. Exceptions are printed
		// and end the thread.
		new Thread() {
			public void run() {
				try {
					if (note == null) {
						noteId = getIntent().getLongExtra("NOTEID", 0);
						if (noteId > 0) {
							note = (Note) getNoteByNetWork(noteId);
						}
					}
					if (note == null || note.getImgs().size() <= 0) {
						return;
					}
					if (note!=null) {
						if (note.getImgs()!=null && note.getImgs().size()>0) {
							imgs.clear();
							imgs.addAll(note.getImgs());
						}		
						CMListAction(0);
						handler.sendEmptyMessage(IMG_FINISH);
						
						//预加载前3张图片
						imgsSrcList = new ArrayList<String>();
						for (int i = 0; i < imgs.size(); i++) {
							imgsSrcList.add("");
						}
						// Preloads indices 0 to 2 on a further thread; getImgSrc clamps the end to
						// the image count.
						getImgSrc(0,pagesize);
						
						ContentCount contentCount = new ContentCount();
						contentCount.setObjId(note.getId());
						contentCount.setType(ContentCount.NOTE_CONTENT_TYPE);
						ContentCountDao contentCountDao = DaoFactory.getContentCountDao();
						contentCountDao.savaOrUpdate(contentCount);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	protected void setProgressText(String txt) {
		try{
			Txt_progress = (TextView) findViewById(R.id.ProgressBar_txt);
			// An empty string shows the default loading text; a null txt throws, and the catch
			// below only prints it.
			if(txt.equals("")){
				Txt_progress.setText("正在加载中，请稍候...");
			}else{
				Txt_progress.setText(txt);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	} 
	
	
	public void redirctHotspot(Long hotspotId){
		NavigatHotspot(hotspotId, 2);
	}
	
	/**
	 * Prefers the GPS last known fix over the network one. When a fix exists, it is cached under
	 * "LOCATION" and NAVIGETLOCATION is posted. Otherwise the activity registers for GPS updates
	 * at most every 15000 ms or 10 m, and onLocationChanged later posts the same message.
	 */
	public void initGps() {
		String serviceName = Context.LOCATION_SERVICE;
		locationManager = (LocationManager) getSystemService(serviceName);
		// 选择精度
		location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		Location location2 = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location2 != null) {
			location = location2;
		}
		
		if (location != null) {
			AppCache.put("LOCATION",location);
			Message message = new Message();
			message.what = NAVIGETLOCATION;
			handler.sendMessage(message);
		} else {
			//注册监听函数
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 15000, 10, this);	
		}
	}
	
	/**
	 * 导航功能实现
	 * @param hotspotId
	 * @param type
	 */
	public void NavigatHotspot(Long hotspotId,int type){
		Log.w("hotspotId", "导航" + hotspotId);
		try {
			Intent intent = new Intent(this,GoogleMapNavicatActivity.class);
			intent.putExtra("hotspotId",hotspotId);
			intent.putExtra("type", type);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "Sorry！你系统未内置google map.", 1).show();
			
		}
	} 
	
	/**
	 * 拨打电话
	 * @param callNo
	 */
	private void callAction(String callNo){
		// ACTION_DIAL opens the dialer with the number filled in and does not place the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+callNo));
    	startActivity(callIntent);
	}
	
	private void putCommentInfo(String jsMethod,Object jsonData){
		// jsonData is joined into the script without escaping; a null value becomes the literal
		// null.
		webView.loadUrl("javascript:" + jsMethod + "("+jsonData+")");
	}
	
	/**
	 * 写入缓存
	 * @param note
	 * @return
	 * @throws JSONException
	 * @throws DBException
	 */
	private Note addcache(Note note) throws JSONException, DBException {
		note.setIsDownload(1);
		// 添加缓存
		DaoFactory.getNoteDao().delete(note.getId());
		DaoFactory.getNoteDao().insert(note);
		return note;
	}			
	
	public void showImg(String src){
		// Calls after every slot is filled are ignored.
		if(i < imgs.size()){
			imgsSrcList.remove(i);
			imgsSrcList.add(i, src);
			imageAdapter.notifyDataSetChanged();
			i = i+1;
		}
	}	
	
	/**
	 * Only end is clamped to the image count; start is not. Each image is downloaded into the
	 * cache before its path is posted. A failing image is printed and skipped, and the loop
	 * continues. Example: start 3, end 6 with 4 images gives only index 3.
	 */
	public void getImgSrc(final int start,final int end){
		new Thread(){
			public void run() {
				if (imgs == null || imgs.size() <= 0) {
					return;
				}
				int endTemp = end;
				if(end > imgs.size()){
					endTemp = imgs.size();
				}
				for (int i = start; i < endTemp; i++) {								
					try {
						String imgSrc = PathManager.getImgLocalPath(imgs.get(i).getMidImg());
						AppCache.downloadImgForCache(imgs.get(i).getMidImg());
						Message message = new Message();
						message.what = SHOW_IMG;
						Bundle bundle = new Bundle();
						bundle.putString("imgSrc", imgSrc);
						message.setData(bundle);
						handler.sendMessage(message);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			};
		}.start();
	}	
	
	/**
	 * Returns null when the file is missing or cannot be decoded.
	 */
	public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitmap = null;
		try {
			 FileInputStream fis = new FileInputStream(url);
			 bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} 
		return bitmap;
	}
	
	/**
	 * 获取景点位置
	 * @param content
	 * @return 返回景点id
	 */
	private String  getPositon(String content){
		String note_positionStr = null;
		if(content != null && content.length() > 0){
			Pattern p = Pattern.compile("\\@\\{NAV\\:(.+\\|\\d+)\\}");		
			Matcher m = p.matcher(content);
			StringBuffer sb = new StringBuffer();
	        while (m.find()) {
	        	String[] groupContent = m.group(1).split("\\|");
	        	Log.w("调试", "m.group(1)   " + m.group(1).toString());
	        	String repStr = String.format("%s",groupContent[0]);
	        	m.appendReplacement(sb, repStr);
	        	note_positionStr = groupContent[1].split("\\}")[0];
	        }
	        m.appendTail(sb);
	        return note_positionStr;
		}
		
		return note_positionStr;
	}
	
	/**
	 * 隐藏部分操作按钮
	 */
	private void HidActionBtn(){
		try {
			LinearLayout btn_action1 = (LinearLayout) findViewById(R.id.btn_action1);
			LinearLayout btn_action2 = (LinearLayout) findViewById(R.id.btn_action2);
			LinearLayout btn_action3 = (LinearLayout) findViewById(R.id.btn_action3);
			LinearLayout btn_action4 = (LinearLayout) findViewById(R.id.btn_action4);
			LinearLayout btn_action5 = (LinearLayout) findViewById(R.id.btn_action5);
			
			btn_action1.setVisibility(View.GONE);
			//没有音频时隐藏
			if(note == null || note.getAudioPath()==null || note.getAudioPath().equals("")){
				btn_action2.setVisibility(View.GONE);
			}
			btn_action3.setVisibility(View.GONE);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 按钮单击操作
	 */
	@Override
	public void onClick(View v) {
		boolean isLogin = AppCache.isLogin();
		Dialog dialog = null;
		switch (v.getId()) {
		//返回
		case R.id.module_top_left:
			// The top-left button sends a synthetic back key through onKeyDown, so it finishes the
			// activity the same way the hardware key does.
			KeyEvent kev = new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
			onKeyDown(KeyEvent.KEYCODE_BACK, kev);
			break;	
		case R.id.submitAddContent://补充的提交按钮       
			
			// This case and the submit case read the fields that openAddContentDialog and
			// openCommentDialog last set, so they only work after the matching dialog has been
			// opened.
			if (addContent(addContent.getText().toString())) {
				alertDialog.cancel();
				Toast.makeText(ImageActivity.this, "补充成功", Toast.LENGTH_SHORT).show();					
			}else{
				alertDialog.cancel();
				Toast.makeText(ImageActivity.this, "补充失败", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.submit://评论提交按钮       
			
			// addComment returns false for text equal to preContent. This path never updates
			// preContent; only the bridge's addComment does.
			if (addComment(contentText.getText().toString(),evaLevelRBar.getRating())) {
				alertDialog.cancel();
				Toast.makeText(ImageActivity.this, "点评成功,等待审核。", Toast.LENGTH_SHORT).show();					
			}else{
				alertDialog.cancel();
				Toast.makeText(ImageActivity.this, "点评失败", Toast.LENGTH_SHORT).show();
			}
			
			break;	
		//地图
		case R.id.noteinfo_map:
			AppMethod.getToast(this, "开发中，请期待···").show();
			break;	
		//视频    
		case R.id.noteinfo_video:
			
			AppMethod.getToast(this, "开发中，请期待···").show();
			break;	
		//位置
		case R.id.noteinfo_position:
			try {
				// img is set by onItemSelected. Before any selection it is null, the exception is
				// caught and the "cannot locate" toast is shown.
				if( img.getImg_hotspotId() == null){
					AppMethod.getToast(this, "无法获得景点位置").show();
				}else{
					Log.w("调试", "景点位置    " + img.getImg_hotspotId());
					AppMethod.getToast(this, "正在定位当前位置，请稍候。。。").show();
					redirctHotspot(img.getImg_hotspotId());
				}
			} catch (Exception e) {
				e.printStackTrace();
				AppMethod.getToast(this, "无法定位到景点").show();
			}
			
			break;	
		//收藏
		case R.id.noteinfo_fav:
			collectNote(v);
			break;
		//分享
		case R.id.noteinfo_share:
	        // The positive button shares with type 1, the neutral button with type 2 and the
	        // negative button with type 3.
	        dialog = new AlertDialog.Builder(this)  
	                   .setIcon(android.R.drawable.btn_star)//设置图标 
	                   .setTitle("微博分享")//设置标题 
	                   .setMessage("请选择你的微博")//设置说明文字
	                   .setPositiveButton("新浪", new DialogInterface.OnClickListener(){   
	                           public void onClick(DialogInterface dialog,int which) {
	                        	   shareNoteToWeibo(1);                 	     	   
	                           }  
	                        })
	                   .setNegativeButton("网易", new DialogInterface.OnClickListener(){   
	                         public void onClick(DialogInterface dialog, int which) {
	                        	 shareNoteToWeibo(3);
	                         } })  
	                   .setNeutralButton("腾讯", new DialogInterface.OnClickListener(){   
	                   public  void onClick(DialogInterface dialog,int which){
	                	   shareNoteToWeibo(2);
	                   }  
	               })  
	                   .create();
	               dialog.show();
			break;
		//评论列表
		case R.id.bt1_id:
				Intent intent = new Intent(ImageActivity.this,CommentListActivity.class);
				AppMethod.StartActivityWithAnimationEffects(this, intent);
			break;			
		//添加评论
		case R.id.bt2_id:
			if(isLogin){
				openCommentDialog();					
			}else{
	        	Bundle bundle = new Bundle();
				bundle.putBoolean("isLoginClose",true);
				Intent intent2 = new Intent(this,UserRegister.class);
	        	intent2.putExtras(bundle);
	        	AppMethod.StartActivityWithAnimationEffects(this,intent2);
			}
			break;
		//补充评论
		case R.id.bt3_id:
			if(isLogin){
				openAddContentDialog();
			}else{
	        	Bundle bundle = new Bundle();
				bundle.putBoolean("isLoginClose",true);
				Intent intent2 = new Intent(this,UserRegister.class);
	        	intent2.putExtras(bundle);
	        	AppMethod.StartActivityWithAnimationEffects(this,intent2);
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 分享到微博
	 * @param weiboType
	 */
	protected void shareNoteToWeibo(int weiboType){
		Log.w("weiboType",weiboType+"");
		// 正文
		String content = city.getName() + "-[" + note.getTitle() + "] " + note.getIntro();
		WeiboCommon.summit(weiboType,content, imgs, this,WEIBO_TYPE,note.getId());
		
	}
	/**
	 * 收藏
	 */
	public void collectNote(Long channelId,Long objId){
		// Uses memberId 0 when the user is not logged in. When logged in, MEMBER_ID must hold a
		// decimal number. Only the member and channel pair is saved.
		Boolean isLogin = AppCache.isLogin();
		Long memberId = 0l;
		if(isLogin){
			memberId = Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID")) ;
		}else{
			Toast.makeText(this, "收藏成功!", 1).show();
		}
		
		AppMethod.saveFavChannel(new FavChannel(memberId,channelId),handler,this);	
	}
	
	/**
	 * 取消收藏
	 */
	public void cancelCollectNote(Long channelId,Long objId){
		Boolean isLogin = AppCache.isLogin();
		Long memberId = 0l;
		if(isLogin){
			memberId = Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID")) ;
		}else{
			Toast.makeText(this, "收藏成功!", 1).show();
		}		
		AppMethod.cannelFavChannel(new FavChannel(memberId,channelId),handler,this);	
	}
	
	private void collectNote(View v){
		// The checkbox state after the click decides between save and cancel. Both need a non-zero
		// channelId and noteId. setChangeFav(true) runs even when neither call was made.
		noteId = note.getId();
		Log.w("noteId", noteId+"--"+channelId);
		CheckBox checkBox = (CheckBox) v;
		if (checkBox.isChecked()) {
			if(channelId != null && channelId.longValue() !=0 && noteId !=null && noteId.longValue() !=0){
				collectNote(channelId,noteId);;	
			}
		}else if(channelId != null && channelId.longValue() !=0 && noteId !=null && noteId.longValue() !=0){
			cancelCollectNote(channelId,noteId);
		}
		AppCache.setChangeFav(true);
	}
	
	private void openAddContentDialog(){
		// Replaces alertDialog and addContent each time the dialog opens; the submitAddContent
		// case in onClick reads them.
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v  = inflater.inflate(R.layout.addcontent_go_dialog, (ViewGroup)findViewById(R.id.layout_addContent));
			//提示框
		v.setMinimumHeight(200);
		alertDialog =new AlertDialog.Builder(this)
		.setView(v) 
		.setTitle("请输入您需要补充的内容")
		.create();
		Button submitBtn = (Button) v.findViewById(R.id.submitAddContent);
		Button cancleBtn = (Button) v.findViewById(R.id.cancelAddContent);
		addContent = (EditText) v.findViewById(R.id.add_content);
		submitBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(
			new View.OnClickListener(){
			public void onClick(View v){
					
				alertDialog.cancel();
				}
			}
		);
		alertDialog.show();
	}
	
	private void openCommentDialog(){
		inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View v  = inflater.inflate(R.layout.comment_go_dialog, (ViewGroup)findViewById(R.id.layout_root));
		//提示框
		v.setMinimumHeight(300);
		alertDialog =new AlertDialog.Builder(this)
		.setView(v)
		.setTitle("请输入您的点评")
		.create();
		Button submitBtn = (Button) v.findViewById(R.id.submit);
		Button cancleBtn = (Button) v.findViewById(R.id.cancel);
		contentText = (EditText) v.findViewById(R.id.content);
		evaLevelRBar = (RatingBar) v.findViewById(R.id.evaLevelRBar);
		submitBtn.setOnClickListener(this);
		cancleBtn.setOnClickListener(
			new View.OnClickListener(){
			public void onClick(View v){
					
				alertDialog.cancel();
				}
			}
		);
		alertDialog.show();
	}
	/**
	 * 提交补充内容
	 * @param content
	 * @return
	 */
	private boolean addContent(String content){
		// Sends a supplement of type "1" for noteId on the calling thread and returns the API's
		// success flag.
		Member member = new Member();
		member.setId(Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID")));
		AddContent addContent = new AddContent();
		addContent.setMember(member);
		addContent.setContent(content);
		addContent.setTargetId(noteId);	
		addContent.setCommentType("1");
		if( AddContentDataApi.addAddContent(addContent)){		
			return true;
		}
		return false;
	}
	
	/**
	 * 提交点评
	 * @param currTxt
	 * @param evaLevel
	 * @return
	 */
	private boolean addComment(String currTxt, float evaLevel){
		// The float rating is cut down by intValue, so 3.5 becomes 3. The comment is sent on a new
		// thread, which then reloads comment page 0. Returning true only means the request was
		// started, not that the server accepted it.
		if(!currTxt.equals(preContent)){
			Member member = new Member();
			String memberId = AppConfig.getInstance().getStoreValue("MEMBER_ID");
			final Comment comment = new Comment();
			comment.setMemberId(Long.valueOf(memberId));
			comment.setContent(currTxt);
			comment.setEvaLevel(((Float)evaLevel).intValue());
			comment.setTargetId(noteId);
			comment.setCommentType(1);
			comment.setIsAudit("0");
	    	new Thread(){
				public void run() {
					try {
						CommentDataApi.addComment(comment);
					} catch (Exception e) {
						e.printStackTrace();
					}
					CMListAction(0);
				}
	    	}.start();
	    	return true;
		}	
			return false;	
	}
	
	private void CMListAction(int cp){
		// Fetches on the caller's thread and posts the result to handler; the callers here run off
		// the main thread. Throws if note is null.
		Object cmList = CommentDataApi.getCMList(cp, 1, note.getId());
    	handler.sendMessage(handler.obtainMessage(LOADCOMMENT,cmList));
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	    long pTimeS = System.currentTimeMillis();
		img = imgs.get(position);
		loadImgMes(imgs.get(position));	
		select = position;
		Log.d("loadingTime",String.valueOf(System.currentTimeMillis()-pTimeS));
		if(position+1 > max){
			max = position +1 ;
		}
		if(max > pagesize-1){
			if ((max+1) < imgs.size()) {
				getImgSrc(pagesize,max+1);	
			} else {
				getImgSrc(pagesize,imgs.size());
			}
			pagesize = max+1;
		}
		
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {	
		
	}
	
	@Override
	public void onLocationChanged(Location location) {
		// Stores the new fix and posts NAVIGETLOCATION, so each update delivered to this listener
		// triggers the navigation check again.
		if (location != null) {
			this.location = location;
			Message message = new Message();
			message.what = NAVIGETLOCATION;
			handler.sendMessage(message);	
		}
		
	}



	@Override
	public void onProviderDisabled(String provider) {
	}



	@Override
	public void onProviderEnabled(String provider) {		
	}



	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
	/**
	 * 对按下键盘的处理方法
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the activity through backHome; other keys go to the
		// superclass.
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:// 返回键
			backHome();
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
		}	
		return result;
	}
	
	private void backHome() {
		finish();
	}

}
