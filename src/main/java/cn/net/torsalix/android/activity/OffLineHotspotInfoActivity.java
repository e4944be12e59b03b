/*
 * Offline detail page for the Hotspot whose id arrives in the "hotspotId" intent extra. A local
 * HTML page is loaded, and its script calls the bridge's getData, which loads and formats the
 * Hotspot on the bridge thread and posts its JSON to the page's getNoteInfo. The page then calls
 * closeProgressBar, which sends INIT_FINISH to xHandler; that hides the spinner, adds the images
 * through putImg and shows an audio button when the audio file exists. If INIT_FINISH arrives
 * before getData has set hotspot, only the spinner is hidden.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.ContentFormatter;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.UnitChange;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.HotspotDao;
import cn.net.torsalix.android.dao.ImgDao;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.domain.Img;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class OffLineHotspotInfoActivity extends ParentActivity{
	private LinearLayout imgLayout;
	private ViewGroup.LayoutParams layoutParams;
	private List<Img> imgs;
	private ImageButton mediaBt;
	private WebView webView;
	private HorizontalScrollView horizontalScrollView;
	private ProgressBar progressBar;
	private MediaPlayer mediaPlayer;
	private Long hotspotId;
	private String content;
	private HotspotDao hotspotDao;
	private Hotspot hotspot;
	private boolean isCache=false;
	/**
	 * Player state for the audio button: 0 not started, 1 playing, 2 paused; clicks move 0→1, 1→2
	 * and 2→1.
	 */
	private int isPlaying=0;
	protected static final int IMG_ID = 0x190;
	protected static final int INIT_FINISH = 0x108;
	private String title;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline_note_info);
		// getExtras() throws if the intent has no extras, and Bundle.getLong gives 0 when the key
		// is absent.
		hotspotId = getIntent().getExtras().getLong("hotspotId");
		progressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		// The spinner stays visible until the page's closeProgressBar leads to INIT_FINISH.
		if (progressBar != null) {
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.VISIBLE);
		}

		imgLayout = (LinearLayout) findViewById(R.id.imgPanel);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.top_bar_views);
		mediaBt = (ImageButton) findViewById(R.id.media_id);
		webView = (WebView) findViewById(R.id.webView_id);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);	
		webView.loadUrl("file:///android_asset/www/offline_hotspot_info.html");
		// The bridge name must match the "window.offlineNoteInfoService.toCallAction" target
		// written into the description by putNoteInfo, so that call links in the page reach
		// callAction.
		webView.addJavascriptInterface(new Object (){
			public void getData(){
				putNoteInfo();
			}
			
			public void toCallAction(String callNo){
				callAction(callNo);
			}
			public void closeProgressBar() {
				Message msgMessage = new Message();
				msgMessage.what = INIT_FINISH;
				xHandler.sendMessage(msgMessage);
			}
			
		}, "offlineNoteInfoService");
	}
	
	protected Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_FINISH:
				progressBar.setVisibility(View.GONE);
				if (hotspot != null) {
					//根据hotspotId获取图片
					putImg(hotspot);
					// The literal string "null" is treated like a missing path, and the button
					// appears only when the resolved file exists.
					final String localMediaPath=FileUtil.getAudioPath(hotspot.getAudioPath());
					File file=new File(localMediaPath);
					if (hotspot.getAudioPath() != null && !hotspot.getAudioPath().equals("null") && file.exists()) {
						mediaBt.setVisibility(View.VISIBLE);
						mediaBt.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								// The first click builds and starts a new player; later clicks
								// only pause or resume the player that playMedia stored in
								// mediaPlayer.
								if(isPlaying==0){
								File file=new File(FileUtil.getAudioPath(hotspot.getAudioPath()));
							    playMedia(file);
							    mediaBt.setImageResource(R.drawable.bf_btn);
							    isPlaying=1;
								}else if(isPlaying==1){
									mediaPlayer.pause();
									mediaBt.setImageResource(R.drawable.stop_btn);
									isPlaying=2;
								}else if(isPlaying==2){
									mediaPlayer.start();
									mediaBt.setImageResource(R.drawable.bf_btn);
									isPlaying=1;
								}
								
							}
						});
					}
				}
				break;
			}
		}
	};

	

	
	/**
	 * Runs on the bridge thread, and the DAO read happens there. If the hotspot is null or any
	 * step throws, the exception is printed and the page gets no data.
	 */
	private void putNoteInfo() {
		hotspotDao =DaoFactory.getHotspotDao();
		try {
			hotspot = hotspotDao.getHotspotById(hotspotId);
			// Order of rewrites: map content, then navigation content, then call links pointing at
			// this activity's bridge.
			hotspot.setDescription(ContentFormatter.OffFormatMapContent(hotspot.getDescription(), ""));
			hotspot.setDescription(ContentFormatter.offFormatNavContent(hotspot.getDescription(), ""));
			hotspot.setDescription(ContentFormatter.formatCallContent(hotspot.getDescription(), "window.offlineNoteInfoService.toCallAction"));
			final String jsonStr = JSON.toJSONString(hotspot);
			Log.w("HotspotInfo",jsonStr);
			// Bridge calls run off the main thread, so the page is called through xHandler.
			xHandler.post(new Runnable() {
				public void run() {
					// The JSON is inlined as a JavaScript object literal in the call to the page's
					// getNoteInfo.
					webView.loadUrl("javascript:getNoteInfo(" + jsonStr + ")");
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 创建intent打电话
	 * @param callNo
	 */
	
	private void callAction(String callNo) {
		// ACTION_DIAL opens the dialer with the number filled in; it does not place the call
		// itself.
		Intent callIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:" + callNo));

		startActivity(callIntent);  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	/**
	 * Stops the player cached under "CURRENT_MEDIA_PLAYER", so a player started elsewhere under
	 * that key stops before this one starts.
	 */
	public void playMedia(File file) {
		Log.w("\u6587\u4ef6\u8def\u5f84+\u6587\u4ef6\u540d", file.getPath()+"---"+file.getName()+"++"+file.exists());
		// stop the media player that is currently cached
		mediaPlayer=(MediaPlayer)AppCache.get("CURRENT_MEDIA_PLAYER");
		if(mediaPlayer!=null){
			mediaPlayer.stop();
		}
		mediaPlayer = new MediaPlayer();
		try{
		    if (mediaPlayer.isPlaying()) 
		 	mediaPlayer.reset();
		    FileInputStream fis=new FileInputStream(file);
			// The data source is the opened file's descriptor, and prepare() runs synchronously
			// before start().
			mediaPlayer.setDataSource(fis.getFD());
			mediaPlayer.prepare();
			mediaPlayer.start();
			// The new player is cached only after start succeeds; on an exception the trace is
			// printed and the cache still holds the stopped player.
			AppCache.put("CURRENT_MEDIA_PLAYER", mediaPlayer);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Runs on the main thread from xHandler and reads images by object id and type 3. With two or
	 * more images, each is added to the horizontal panel as a 160×120 dp thumbnail. With exactly
	 * one, the panel is hidden and the page's appendImg shows it. With none or null, nothing
	 * changes.
	 */
	public void putImg(Hotspot hotspot) {
		ImgDao imgDao =  DaoFactory.getImgDao();
		Img img = new Img();
		img.setObjId(hotspotId);
		Log.w("noteId", hotspotId+"");
		img.setType(3);
		try {
		 imgs = imgDao.getList(img);
		if(imgs!=null&&imgs.size()>1) {
			for (int i = 0; i < imgs.size(); i++) {
				ImageView imageView = new ImageView(this);
				//把dp转换为像素为图片设置宽、高
				layoutParams = new ViewGroup.LayoutParams(160, 120);
				layoutParams.width = UnitChange.dipToPx(160, OffLineHotspotInfoActivity.this);
				layoutParams.height = UnitChange.dipToPx(120, OffLineHotspotInfoActivity.this);
				String imgLocalPath = FileUtil.getImgLocalPath(imgs
						.get(i).getMidImg());
				Log.w("localImg", imgLocalPath);
				Bitmap bitmap = FileUtil
						.getLoacalBitmap(imgLocalPath);
				imageView.setImageBitmap(bitmap);
				imageView.setPadding(2, 4, 2, 4);
				imageView.setBackgroundResource(R.drawable.img_none);
				imageView.setBackgroundColor(Color.rgb(214, 214, 214));
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imgLayout.addView(imageView);
			}
		} 
		else if(imgs!=null&&imgs.size()==1){
			// A single image goes to the page instead of the strip, so the empty panel is hidden.
			imgLayout.setVisibility(View.GONE);
			String localImg=imgs.get(0).getMidImg();
			String localImgPath = FileUtil
			.getImgLocalPath(localImg);
			Log.w("imgs",localImg);
			File file = new File(localImgPath);
			// The path is wrapped in single quotes in the script, and appendImg is only called
			// when the file exists and is a regular file.
			if (file.exists() && file.isFile())
				webView.loadUrl("javascript:appendImg('" + localImgPath
						+ "')");
		}
		
		}
		catch(DBException dbe){
			dbe.printStackTrace();
		}
        
	}
}
