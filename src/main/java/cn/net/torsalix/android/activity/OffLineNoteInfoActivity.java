/*
 * Shows one offline note in a WebView page from the app's assets, using a JavaScript bridge named
 * offlineNoteInfoService. The page calls getData, which reads either a personal note or a regular
 * note from the local DAOs and sends it back to the page's getNoteInfo as JSON. When the page
 * calls closeProgressBar, a message to xHandler hides the spinner and then builds the note's
 * images. The images come either as a horizontal row of ImageViews or, for a single image, through
 * the page's appendImg. The noteId extra keys both the note lookup and the image query.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.ContentFormatter;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.UnitChange;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.ImgDao;
import cn.net.torsalix.android.dao.NoteDao;
import cn.net.torsalix.android.dao.PersonalNoteDao;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.domain.PersonalNote;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 
 * @Description：离线攻略信息页面
 * @File：OffLineNoteInfoActivity.java
 * @Package cn.net.torsalix.android.activity 
 * @Title: OffLineNoteInfoActivity
 */
public class OffLineNoteInfoActivity extends ParentActivity {
	private WebView webView;
	/**
	 * Read from the "noteId" extra; Bundle.getLong yields 0 when the key is absent.
	 */
	private Long noteId;
	private String title;
	private String content;
	private Note note;
	private NoteDao noteDao;
	private TextView textView;
	private ProgressBar progressBar;
	private HorizontalScrollView horizontalScrollView;
	private LinearLayout imgLayout;// 动态添加图片的层
	private ViewGroup.LayoutParams layoutParams;// 组件参数
	private List<Img> imgs;// 获取图片的集合
	protected static final int IMG_ID = 400;
	/**
	 * Message code the bridge sends to xHandler once the page reports it has finished loading.
	 */
	protected static final int INIT_FINISH = 0x108;
	/**
	 * Any non-null value of the "isPersnoal" extra selects the personal-note path; the text itself
	 * is never compared.
	 */
	private String pNoteType;// 个人攻略
	private boolean isCache = false;// 控制下载

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline_note_info);
		Bundle bundle=getIntent().getExtras();
		noteId=bundle.getLong("noteId");
		pNoteType=bundle.getString("isPersnoal");//根据它来判断数据的显示
		textView=(TextView) findViewById(R.id.module_top_title);
		textView.setText("攻略信息");
		Button backButton=(Button) findViewById(R.id.module_top_left);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button cacheButton=(Button) findViewById(R.id.module_top_right);
		// The cache button in the shared top bar is hidden on this offline page.
		cacheButton.setVisibility(View.GONE);
		
		progressBar=(ProgressBar) findViewById(R.id.circleProgressBar);
		if (progressBar != null) {
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.VISIBLE);
		}
		
		imgLayout=(LinearLayout) findViewById(R.id.imgPanel);
		horizontalScrollView=(HorizontalScrollView) findViewById(R.id.top_bar_views);
		webView = (WebView) findViewById(R.id.webView_id);
		WebSettings webSettings = webView.getSettings();
		  webSettings.setJavaScriptEnabled(true);
		  webView.setVerticalScrollBarEnabled(false);
		  webView.setHorizontalScrollBarEnabled(false);
		webView.loadUrl("file:///android_asset/www/offline_note_info.html");
		webView.addJavascriptInterface(new Object(){
			 
			// Called by the page to ask for its data, which putNoteInfo pushes back into the page.
			public void getData() {
				putNoteInfo();
			}
			
			public void toCallAction(String callNo){
				callAction(callNo);
			}
			
			// Sent as a message so that hiding the spinner and adding image views happen on the
			// thread that owns xHandler.
			public void closeProgressBar(){
				Message msgMessage= new Message();
				msgMessage.what=INIT_FINISH;
				xHandler.sendMessage(msgMessage);
			}
		
		},"offlineNoteInfoService");
		
	}
	
	/**
	 *@description:
	 * open the dialer with the given number
	 *
	 */
	private void callAction(String callNo){
		// ACTION_DIAL only opens the dialer with the number filled in; the user still has to place
		// the call.
		Intent callIntent=new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+callNo));
		startActivity(callIntent);
	}
	

	/**
	 * Created when the activity is constructed on the main thread, so its messages and posts run
	 * there.
	 */
	protected Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case INIT_FINISH:
				progressBar.setVisibility(View.GONE);
				// Images are added only after the page signals it is ready, so the row appears
				// after the text.
				putImg(note);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 *@description:
	 * load the note by noteId and put it in the page
	 *
	 */

	private void putNoteInfo(){
		try {
			String jsonStr="";
			// Personal notes are serialized as stored; the content formatters below apply only to
			// regular notes.
			if (pNoteType!=null) {
				PersonalNoteDao personalNoteDao=DaoFactory.getPersonalNoteDao();
				PersonalNote personalNote=personalNoteDao.getObject(noteId);
				Log.w("perNote", personalNote.getCityName()+"--"+personalNote.getContent());
				jsonStr=JSON.toJSONString(personalNote);
			}else {
				 noteDao = DaoFactory.getNoteDao();
				Log.w("noteId", noteId+"");
				// Kept in the field as well as serialized, because the INIT_FINISH handler passes
				// it to putImg.
				note=noteDao.getObject(noteId);
				if(note.getContent()!=null){
					// The three passes run in order on the same content. The last pass is given
					// the bridge path of toCallAction, so numbers tapped in the page reach
					// callAction.
					note.setContent(ContentFormatter.OffFormatMapContent(note.getContent(), ""));
					note.setContent(ContentFormatter.offFormatNavContent(note.getContent(), ""));
					note.setContent(ContentFormatter.formatCallContent(note.getContent(), "window.offlineNoteInfoService.toCallAction"));
				}
				jsonStr=JSON.toJSONString(note);
			}
			// The JSON is placed directly into the call, so getNoteInfo receives an object, not a
			// string. Bridge calls run off the main thread, so the page is called through xHandler.
			final String str="javascript:getNoteInfo("+jsonStr+")";
			xHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl(str);
				}
			});
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 *@description:
	 * put the images of the note
	 *
	 */
	public void putImg(Note note) {
		ImgDao imgDao = DaoFactory.getImgDao();
		Img img = new Img();
		// Images are looked up by the note's id together with type 1.
		img.setObjId(noteId);
		Log.w("noteId", noteId+"");
		img.setType(1);
		try {
			imgs = imgDao.getList(img);
			// Two or more images become 160 by 120 dp thumbnails in imgLayout. Exactly one is
			// handed to the page instead, and none or null adds nothing.
			if (imgs != null && imgs.size()>1) {
				for (int i = 0; i < imgs.size(); i++) {
					ImageView imageView = new ImageView(this);
					layoutParams = new ViewGroup.LayoutParams(UnitChange.dipToPx(160, this), UnitChange.dipToPx(120, this));
					String imgLocalPath=FileUtil.getImgLocalPath(imgs.get(i).getMidImg());//取得图片的本地地址
					Log.w("localImg", imgLocalPath);
					Bitmap bitmap = FileUtil.getLoacalBitmap(imgLocalPath);
					imageView.setImageBitmap(bitmap);
					// The padding leaves a thin strip of the background around each bitmap as a
					// frame.
					imageView.setPadding(2, 4, 2, 4);
					imageView.setBackgroundResource(R.drawable.img_none);
					imageView.setBackgroundColor(Color.rgb(214, 214, 214));
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imgLayout.addView(imageView);
				}
				
			}else if (imgs != null && imgs.size()==1) {
				// With a single image the native strip is hidden and the page shows the picture
				// itself.
				imgLayout.setVisibility(View.GONE);
				String localImg = imgs.get(0).getMidImg();
				String localImgPath = FileUtil.getImgLocalPath(localImg);
				Log.w("imgs", localImg);
				// The path is JSON-quoted so appendImg receives a string. No post is needed
				// because putImg already runs from the handler on the main thread.
				webView.loadUrl("javascript:appendImg(" + JSON.toJSONString(localImgPath) + ")");
			}
		} catch (DBException e) {
			e.printStackTrace();
		}
	}

	
}
