/*
 * Base screen for a detail page: it shows HTML content in a WebView with a comments list beside
 * it, and offers map, navigation, favourite, share, audio and comment actions. onCreate first
 * calls the subclass hook initComfigData, then builds the shared views, then calls initData. Page
 * JavaScript calls back into the activity through the "commonInfo" bridge registered in
 * setCommonWebView. Network work (loading and posting comments) runs on plain threads, and results
 * return to the UI thread through a Handler. The shared handler field is never assigned in this
 * class, so the subclass must set it, presumably in inithandle, before any action that posts to
 * it.
 */
package cn.net.torsalix.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.ConfirmNet;
import cn.net.torsalix.android.common.ContentFormatter;
import cn.net.torsalix.android.common.MediaManager;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.domain.FavChannel;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.view.ImageBrowseActivity;
import cn.net.torsalix.android.webapi.CommentDataApi;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 通用详细
 * 
 */

public abstract class CommonInfoActivity extends ParentActivity implements
		OnClickListener {
	protected RadioGroup radioGroup_Imag;
	protected RadioButton note_content_left; // 内容
	protected RadioButton note_content_right; // 点评		
	protected ListView commentListView; // listview对象
	protected ImageView note_ImageView;
	protected TextView txt_title;
	protected Long id;
	protected int type;

	protected WebView webView;
	/**
	 * Message codes for the subclass's handler; only SHOW_IMG is sent from this class, by a tap on
	 * the main image.
	 */
	protected static final int SHOW_IMG = 0x111;
	protected static final int INIT_VIEW = 0x112;
	protected static final int INIT_IMG = 0x115;
	protected static final int SHOW_INDEX_BTN = 0x113;
	protected static final int NAVIGETLOCATION = 0x114;

	protected static final int IMG_ID = 0x116;
	protected static final int LOADCOMMENT = 0x119;
	protected static final int SHOW_HIMG = 0x150;// 显示图片
	protected static final int HIDDEN_HIMG = 0X151;// 隐藏图片展示

	protected static final int INIT_FINISH = 0X154;//初始化完成
	protected static final int LAOD_DATA_INFO = 0X155;//加载通用详细数据 
	protected static final int LOADJS = 0X220;//加载HTML完成

	protected RelativeLayout progressLayout;

	protected TextView isCommentTag;

	protected MediaManager mediaManager; // 音频控制

	protected Handler handler;

	

	/**
	 * Object kinds a subclass can pass as the comment type when it loads or posts comments.
	 */
	protected static final int TYPE_NOTE = 1;
	protected static final int TYPE_HOTSPOT = 2;
	protected static final int TYPE_CHANNEL = 3;

	/**
	 * Tencent share code is derived from this as WEIBO_TYPE - 1, which gives 2; the Sina and
	 * NetEase buttons pass 1 and 3 directly.
	 */
	public static final int WEIBO_TYPE = 3;

	public abstract void initData();

	/**
	 * Called in onCreate before any view exists, with the current values of type, id and
	 * channelId, so an implementation must not touch views.
	 */
	public abstract void initComfigData(int type, Long id, Long channelId);

	public abstract void inithandle();

	protected City city;
	protected Long channelId;
	/**
	 * Not read or written anywhere in this class.
	 */
	protected int isReloadComment;

	public abstract void showComment(int type);

	public abstract void shareCommon(int type);

	public abstract void showContent();

	/**
	 * 定位类
	 */
	public LocationManager locationManager;
	public Location location;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before initCommonView, which replaces channelId with the intent's "CHANNELID"
		// extra (0 if that extra is absent).
		initComfigData(type, id, channelId);
		
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题
		setContentView(R.layout.common_info);
		initCommonView();
		initData();
	}

	private void initCommonView() {
		progressLayout = (RelativeLayout) this
				.findViewById(R.id.ProgessBar_layout);
		// The spinner starts visible; it is hidden on pause, when offline, or by subclass code
		// once data arrives.
		progressLayout.setVisibility(View.VISIBLE);
		city = AppCache.getCity();
		txt_title = (TextView) findViewById(R.id.module_top_title);

		note_ImageView = (ImageView) findViewById(R.id.noteinfo_note_image);
		note_ImageView.setOnClickListener(this);
		radioGroup_Imag = (RadioGroup) findViewById(R.id.noteinfo_note_image_radiogroup);
		

		note_time = (TextView) findViewById(R.id.noteinfo_note_time);
		
		webView = (WebView) findViewById(R.id.webView_id);

		webView.setVisibility(View.VISIBLE);
		commentListView =(ListView) findViewById(R.id.commentList);
		note_content_left = (RadioButton) this
				.findViewById(R.id.noteinfo_radio_left);

		note_content_right = (RadioButton) this
				.findViewById(R.id.noteinfo_radio_right);
		// The two radio buttons toggle between the comment list and the WebView; only the newly
		// checked button acts, so each switch triggers exactly one load.
		note_content_right
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							commentListView.setVisibility(View.VISIBLE);
							webView.setVisibility(View.GONE);
							showComment(0);

						}
					}
				});

		note_content_left
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							commentListView.setVisibility(View.GONE);
							webView.setVisibility(View.VISIBLE);
							showContent();

						}
					}
				});
		// Read after initComfigData has run, so any channelId that hook set is overwritten here.
		channelId = this.getIntent().getLongExtra("CHANNELID", 0);
		try {
			// A WebView setup failure is only logged, so the rest of the screen is still wired up.
			setCommonWebView();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		this.findViewById(R.id.noteinfo_map).setOnClickListener(this);
		this.findViewById(R.id.noteinfo_video).setOnClickListener(this);
		this.findViewById(R.id.noteinfo_position).setOnClickListener(this);
		this.findViewById(R.id.noteinfo_fav).setOnClickListener(this);
		this.findViewById(R.id.noteinfo_share).setOnClickListener(this);
		findViewById(R.id.module_top_left).setOnClickListener(this);
	}

	@Override
	protected void onStart() {
		AppMethod.Log("noteinfo-----onStart");
		super.onStart();
	}

	@Override
	protected void onResume() {
		AppMethod.Log("hotspotinfo-----onResume");
		
		// A share choice can be left in AppCache under "w_type" while another screen is on top; it
		// is replayed here once, then removed so the next resume does not share again.
		Integer type = (Integer) AppCache.get("w_type");
		if (type != null) {
			shareCommon(type);
			AppCache.remove("w_type");
		}
		txt_title.requestFocus();

		super.onResume();
	}

	@Override
	protected void onStop() {
		AppMethod.Log("hotspotinfo-----onStop");
		super.onStop();
	}

	@Override
	protected void onPause() {
		AppMethod.Log("hotspotinfo-----onPause");
		try {
			progressLayout.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		AppMethod.Log("hotspotinfo-----onDestroy");
		super.onDestroy();
	}

	

	/**
	 * Rewrites the content so that phone, map and navigation links call the bridge methods
	 * registered as "commonInfo". It then hands the content to the page's getHotspotInfo function.
	 * Empty content shows an error toast instead.
	 */
	protected void putContentToWebView(String content) {
		if (!AppMethod.isEmpty(content)) {
			String formatCallContent = ContentFormatter.formatCallContent(
					content, "window.commonInfo.toCallAction");
			String formatMapContent = ContentFormatter.formatMapContent(
					formatCallContent, "window.commonInfo.toHotspotMap");

			String formatNavContent = ContentFormatter.formatNavContent(
					formatMapContent, "window.commonInfo.navigat");

			// JSON encoding turns the text into a quoted, escaped JavaScript string literal, so
			// quotes or line breaks in the content cannot break the javascript: URL.
			String hotspotJson = JSON.toJSONString(formatNavContent);

			webView.loadUrl("javascript:getHotspotInfo(" + hotspotJson + ")");
		} else {
			Toast.makeText(this, "数据加载异常！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Loads the local page and exposes the bridge object to it as window.commonInfo. The bridge
	 * method names must match the names passed to ContentFormatter in putContentToWebView.
	 */
	protected void setCommonWebView() throws Exception {
		// 载入js
		webView.loadUrl("file:///android_asset/www/common_info.html");
		
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		webView.getSettings().setJavaScriptEnabled(true);

		webView.addJavascriptInterface(new Object() {
			// Bridge methods run on a WebView thread, not the UI thread.
			public void toCallAction(String cs) {
				Log.w("StringNum", cs);
				callAction(cs);

			}

			public void toHotspotMap(String cs) {
				Log.w("toHotspotMap", cs);
				// Long.valueOf throws NumberFormatException if the page passes a non-numeric id.
				redirctHotspot(Long.valueOf(cs));
			}
			public void navigat(String cs) {
				Log.w("navigat", cs);
				// The toast is posted through the handler because this method is not on the UI
				// thread.
				handler.post(new Runnable() {
					@Override
					public void run() {
						AppMethod.getToast(CommonInfoActivity.this, "正在定位当前位置，请稍候。。。").show();
						
					}
				});
				
				// Type 1 is the navigation mode, the same one the map button uses; redirctHotspot
				// uses 2.
				NavigatHotspot(Long.valueOf(cs), 1);
			}

		}, "commonInfo");

	}

	/**
	 * Fetches page cp of comments for the object on a background thread and delivers the list to
	 * callBack on the thread that called this method. That thread must therefore have a Looper,
	 * normally the UI thread. The result arrives only through the callback, never through the
	 * return value. When offline, the callback is never invoked.
	 */
	protected List<Comment> CMListAction(final int cp, final int type,
			final Long objId, final CommentCallBack callBack) {
		if (AppCache.isOffLine()) {
			Toast.makeText(CommonInfoActivity.this, "需要联网...", Toast.LENGTH_LONG)
					.show();
			progressLayout.setVisibility(View.GONE);
		} else{
			Log.w("cp", cp + "-" + type + "-" + objId);
			// The local Handler binds to the caller's Looper, which is how the worker thread's
			// result gets back to the caller's thread.
			final Handler handler = new Handler() {
				public void handleMessage(final Message msg) {
					callBack.commentCallBack((List<Comment>) msg.obj);
				}
			};
			new Thread() {
				@Override
				public void run() {
					List<Comment> cList = CommentDataApi.getCommonList(cp,
							type, objId);
					handler.sendMessage(handler.obtainMessage(0, cList));
				}
			}.start();
		}
		return null;
	}

	// 调用页面js方法
	protected void excuMethod(String method, Object obj) {
		// obj is joined in with its toString(), so a string argument must already carry its own
		// JavaScript quotes.
		webView.loadUrl("javascript:" + method + "(" + obj + ")");
	}

	// 收藏
	public void collectNote(Long channelId, Long catId) {

		// A guest is saved under member id 0; a logged-in user uses the stored MEMBER_ID, which
		// must parse as a long.
		Long mId = 0L;
		if (AppCache.isLogin()) {
			mId = Long.valueOf(AppConfig.getInstance().getStoreValue(
					"MEMBER_ID"));
		} else {
			Toast.makeText(this, "收藏成功!", Toast.LENGTH_LONG).show();
		}
		FavChannel favChannel = new FavChannel(mId, channelId);

		// The shared handler is passed along, so it must be set before a favourite click.
		AppMethod.saveFavChannel(favChannel, handler, this);

	}

	// 取消收藏
	public void cancelCollectNote(Long channelId, Long catId) {
		Long mId = 0L;
		if (AppCache.isLogin()) {
			mId = Long.valueOf(AppConfig.getInstance().getStoreValue(
					"MEMBER_ID"));
		} else {
			Toast.makeText(this, "收藏成功!", Toast.LENGTH_LONG).show();
		}

		FavChannel favChannel = new FavChannel(mId, channelId);
		AppMethod.cannelFavChannel(favChannel, handler, this);

	}

	// 设置圆点
	protected void setImagRadioGroup(List<Img> imgs) {

		// The first image needs no extra dot. Once there are two images, dots 1 and 2 both appear,
		// and each further image reveals one more, up to five. For example, 4 images show dots 1
		// to 4, while 1 image leaves the group as the layout defines it.
		if (imgs == null || imgs.size() == 0) {
			return;
		}
		RadioButton imgRadio;
		for (int i = 1; i <= imgs.size(); i++) {
			if (i == 1) {
				continue;
			} else if (i == 2) {
				imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn1);
				imgRadio.setVisibility(View.VISIBLE);
				imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn2);
				imgRadio.setVisibility(View.VISIBLE);
			} else if (i == 3) {
				imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn3);
				imgRadio.setVisibility(View.VISIBLE);
			} else if (i == 4) {
				imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn4);
				imgRadio.setVisibility(View.VISIBLE);

			} else if (i == 5) {
				imgRadio = (RadioButton) findViewById(R.id.noteinfo_img_radiobtn5);
				imgRadio.setVisibility(View.VISIBLE);
			} else if (i > 5) {
				break;
			}
		}
	}
	protected TextView note_time;

	// 全屏浏览图片（点击图片时的 SHOW_IMG）
	protected void browseImgs(List<Img> imgs) {
		if (imgs == null || imgs.size() == 0) {
			return;
		}
		// Passes the large-image path of every image, in list order, to ImageBrowseActivity under
		// the "imgs" extra.
		String[] paths = new String[imgs.size()];
		for (int i = 0; i < paths.length; i++) {
			paths[i] = imgs.get(i).getBigImg();
		}
		Intent intent = new Intent(this, ImageBrowseActivity.class);
		intent.putExtra("imgs", paths);
		startActivity(intent);
	}

	public void playMedia(String title, String urlPale) { // 播放音频
		if (!AppMethod.isEmpty(urlPale)) {

			// The first call creates the player inside the noteinfo_videobar layout; later calls
			// toggle its visibility. If toggling throws, the player is dropped, so the next call
			// builds a new one.
			if (mediaManager == null) {
				Log.w("调试", "音频播放···");
				LinearLayout mediaGrop = (LinearLayout) findViewById(R.id.noteinfo_videobar);
				mediaManager = MediaManager.getInstance(this, title, urlPale,
						mediaGrop, 1);
			} else {
				try {
					mediaManager.showOrHid();
				} catch (Exception e) {
					mediaManager = null;
					e.printStackTrace();
				}
			}
		}else{
			AppMethod.getToast(CommonInfoActivity.this, "该景点暂无导游讲解。您的点播意见已提交，该景点的导游讲解会尽快添加。").show();
		}
	}

	private Object preContent;

	/**
	 * 设置软键盘
	 */
	private void setupInputWindow() {
		// Pan mode keeps the focused comment box visible above the soft keyboard.
		int inputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
		getWindow().setSoftInputMode(inputMode);
	}

	/**
	 * Builds the comment-entry view. A submit goes through only when the user is logged in, the
	 * rating is above zero and the text is not empty. After a submit, the rating and text are
	 * cleared, whatever the outcome.
	 */
	public View showAddView() {
		View view = LayoutInflater.from(this).inflate(R.layout.comment_add,
				null);

		Button button = (Button) view.findViewById(R.id.addBt);
		final EditText editText = (EditText) view
				.findViewById(R.id.editContent);
		editText.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setupInputWindow();

			}
		});
		final RatingBar ratingBar = (RatingBar) view.findViewById(R.id.evaLevel);
		isCommentTag = (TextView) view.findViewById(R.id.comment_tag);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!AppCache.isLogin()) {
					Toast.makeText(CommonInfoActivity.this, "请先登录！", Toast.LENGTH_LONG).show();
					startActivity(new Intent(CommonInfoActivity.this, UserRegister.class));
				} else{
					float ratingInt = ratingBar.getRating();
					if (ratingInt == 0) {
						Toast.makeText(CommonInfoActivity.this, "给个评分吧！",Toast.LENGTH_LONG).show();
					} else{
						String editStr = editText.getText().toString();
						Log.w("editStr", editStr + "");
						if (AppMethod.isEmpty(editStr)) {
							Toast.makeText(CommonInfoActivity.this, "评论内容不能太少！",Toast.LENGTH_LONG).show();
						}else if(!AppMethod.isEmpty(editStr)&& ratingInt > 0) {
							addComment(editStr, ratingInt, id, type);
							ratingBar.setRating(0);
							editText.setText("");
						}
					}
				}
			}
		});
		return view;
	}
	
protected void clickFav(View v) {
	CheckBox imgView = (CheckBox) v;
	// By the time onClick runs, the CheckBox has already toggled itself, so isChecked() is the
	// state the user wants.
	if (imgView.isChecked()) {
		// With no channelId or id (null or 0), nothing is saved and the box keeps its toggled
		// state. The change flag below is still set either way.
		if (channelId != null && channelId !=0 && id != null && id != 0) {
			collectNote(channelId, id);
			imgView.setChecked(true);
		}
	} else {
		if (channelId != null && channelId !=0 &&  id != null && id != 0) {
			cancelCollectNote(channelId, id);
			imgView.setChecked(false);
		}
	}
	
	AppCache.setChangeFav(true); 
}


	@Override
	public void onClick(View v) {
		// The result of this call is discarded.
		AppCache.isLogin();
			
		switch (v.getId()) {
		case R.id.module_top_left:
			 // Goes through onKeyDown rather than calling backHome directly, so a subclass
			 // overriding onKeyDown also controls the top-left button.
			 KeyEvent kev=new KeyEvent(KeyEvent.ACTION_DOWN,KeyEvent.KEYCODE_BACK);
			this.onKeyDown(KeyEvent.KEYCODE_BACK, kev);
			break;
		case R.id.noteinfo_note_image:
			// The subclass handler decides what SHOW_IMG does.
			handler.sendEmptyMessage(SHOW_IMG);
			break;
		case R.id.noteinfo_map: // 跳到电子地图
			if (AppCache.isOffLine()) {
				Toast.makeText(CommonInfoActivity.this, "需要联网...",
						Toast.LENGTH_LONG).show();
				progressLayout.setVisibility(View.GONE);
			} else{
				// Same navigation mode (1) as the page's navigat link.
				NavigatHotspot(id, 1);
			}
			break;
		case R.id.noteinfo_position:
			if (AppCache.isOffLine()) {
				Toast.makeText(CommonInfoActivity.this, "需要联网...",
						Toast.LENGTH_LONG).show();
				progressLayout.setVisibility(View.GONE);
			} else{
				try {
					redirctHotspot(id);
				} catch (Exception e) {
					e.printStackTrace();
					AppMethod.getToast(CommonInfoActivity.this, "无法定位到景点").show();
				}
			}
			break;
		case R.id.noteinfo_video:
			break;
		case R.id.noteinfo_fav:
			clickFav(v);
			break;
		case R.id.noteinfo_share: // 分享

			if (AppCache.isOffLine()) {
				Toast.makeText(CommonInfoActivity.this, "需要联网...",
						Toast.LENGTH_LONG).show();
				progressLayout.setVisibility(View.GONE);
			} else{
				// Sina passes 1, NetEase passes 3, and Tencent passes WEIBO_TYPE - 1 = 2 to
				// shareCommon.
				Dialog dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.btn_star)
						.setTitle("微博分享")
						.setMessage("请选择你的微博")
						.setPositiveButton("新浪",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										shareCommon(1);
									}
								})
						.setNegativeButton("网易",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										shareCommon(3);
									}
								})
						.setNeutralButton("腾讯",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										shareCommon(WEIBO_TYPE - 1);
									}
								}).create();
				dialog.show();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Despite the name, this only syncs the favourite CheckBox with the local FavChannelDao record
	 * for the stored member and channelId. Any lookup error is logged and leaves the box
	 * unchanged.
	 */
	protected void HidActionBtn() {

		try {
			LinearLayout layoutAction1 = (LinearLayout) findViewById(R.id.btn_action1);

			LinearLayout layoutAction2 = (LinearLayout) findViewById(R.id.btn_action2);

			LinearLayout layoutAction3 = (LinearLayout) findViewById(R.id.btn_action3);

			LinearLayout layoutAction4 = (LinearLayout) findViewById(R.id.btn_action4);

			LinearLayout layoutAction5 = (LinearLayout) findViewById(R.id.btn_action5);
			CheckBox imgView = (CheckBox) findViewById(R.id.noteinfo_fav);
			String memberId = AppConfig.getInstance().getStoreValue(
					"MEMBER_ID");

			if (DaoFactory.getFavChannelDao().isFavChannel(memberId, String.valueOf(channelId))) {
				imgView.setChecked(true);

			} else {
				imgView.setChecked(false);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void redirctHotspot(Long id) {
		NavigatHotspot(id,2);
	}

	protected void callAction(String StrNum) {
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
				+ StrNum));
		AppMethod.StartActivityWithAnimationEffects(this, intent);
	}
	/**
	 * 
	 * @param content 评论内容
	 * @param evaLevel 星级
	 * @param objId  评论对象Id
	 * @param objType    评论类型
	 */

	protected boolean addComment(final String content,final float evaLevel, final Long objId,
			final int objType ) {
		// With no network, nothing is sent and no login check happens.
		ConfirmNet cn = new ConfirmNet(this);
		if (cn.openInternet()) {

			if (!AppCache.isLogin()) {
				Toast.makeText(CommonInfoActivity.this, "请先登录！", Toast.LENGTH_LONG).show();
				startActivity(new Intent(CommonInfoActivity.this, UserRegister.class));
				return false;
			}

			// A submission goes ahead only when the text differs from preContent; content must not
			// be null here.
			if (!content.equals(preContent)) { // 重复提交
				final Comment comment = new Comment();
				comment.setMemberId(Long.valueOf(AppConfig.getInstance()
						.getStoreValue("MEMBER_ID")));
				comment.setContent(content);
				// The float rating is cut to an int, so 3.5 stars is stored as 3.
				comment.setEvaLevel((int) evaLevel);

				comment.setTargetId(objId); // 评论对象Id
				comment.setCommentType(objType);
	
				Log.w("objType", objId+ "--" +objType);
				
				comment.setIsAudit("0");
				// 加线程防阻塞
				new Thread() {
					public void run() {
						try {
							Boolean flag = CommentDataApi.addComment(comment);
							if (flag) {
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(CommonInfoActivity.this,
												"评论成功!", Toast.LENGTH_LONG)
												.show(); 
										showComment(1);
									}
								});
							} else {
								handler.post(new Runnable() {
									public void run() {
										Toast.makeText(CommonInfoActivity.this,
												"评论失败!", Toast.LENGTH_LONG)
												.show();
									}
								});
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
					};
				}.start();
			}
		}
		// The return value does not report the outcome; that comes only from the toast posted
		// later.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
		// Back is always consumed here and routed through backHome; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backHome();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	protected void backHome() {
		// Result code 1 tells the calling activity this page was closed.
		CommonInfoActivity.this.setResult(1);
		finish();
	}

	/**
	 * Opens GoogleMapNavicatActivity for the hotspot with the given mode (1 from the map button
	 * and page links, 2 from redirctHotspot). If starting it throws, a toast is shown instead of
	 * crashing.
	 */
	public void NavigatHotspot(Long hotspotId,int type) {
		try {
			Log.w("hotspotId", "导航"+hotspotId);
			Intent it = new Intent(this, GoogleMapNavicatActivity.class);
			it.putExtra("hotspotId", hotspotId);
			it.putExtra("type", type);
			startActivity(it);

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this,
					"Sorry！你系统未内置google map。", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Receives the comment list from CMListAction on the calling thread; the list may be whatever
	 * CommentDataApi returned, including null.
	 */
	public interface CommentCallBack {
		public void commentCallBack(List<Comment> list);
	}

}
