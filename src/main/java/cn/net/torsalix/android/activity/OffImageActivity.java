/*
 * Shows the images attached to the note whose id is cached in AppCache under "noteId", as a
 * Gallery above a WebView that renders details of the selected image from a local HTML page. init
 * loads the page, registers the "noteInfoService" JavaScript bridge and starts a thread that reads
 * the note's images through the image DAO, then posts INIT_IMG to the handler. The handler builds
 * the gallery with one empty path slot per image, and getImgSrc posts SHOW_IMG for each image file
 * found on disk, which showImg writes into the next free slot. Selecting a gallery item formats
 * that image's description and passes it as JSON to the page's changeContent function.
 */
package cn.net.torsalix.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.ImageAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.ContentFormatter;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.dao.ImgDao;
import cn.net.torsalix.android.domain.Img;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class OffImageActivity extends FrameActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener, LocationListener {

	private ImageAdapter imageAdapter;
	protected static final int INIT_IMG = 0x109;
	protected static final int IMG_FINISH = 0x109;
	protected static final int IMG_ID = 0x110;
	protected static final int SHOW_IMG = 0x111;
	private List<String> imgsSrcList;
	private List<Img> imgs;
	private Gallery gallery;
	private WebView webView;
	private Bitmap bitmap;
	/**
	 * Index of the next gallery slot that showImg fills; it only moves forward, so paths land in
	 * the order their messages arrive rather than by image index.
	 */
	private int i=0;
	private static final int SHOW_HIMG=0x150;
    private static final int HIDDEN_HIMG=0x151;
    /**
     * Handed to ImageAdapter and freed in onDestroy; onResume replaces it with a new empty list.
     */
    private List<Bitmap> bList=null;
	/**
	 * Created during field initialisation on the activity's thread, so the background threads
	 * below reach the views only by sending it messages.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String imgSrc;
			switch (msg.what) {
			case INIT_IMG:
				     Log.w("leziyou",imgs.size()+"");
				     // Pre-sizes the path list to the image count so the adapter shows every slot
				     // before any path is known, e.g. three images give ["", "", ""].
				     imgsSrcList=new ArrayList<String>();
				     for(int i=0;i<imgs.size();i++){
				    	 imgsSrcList.add("");
				     }
					imageAdapter = new ImageAdapter(OffImageActivity.this,imgsSrcList,bList);
					gallery.setAdapter(imageAdapter);
					gallery.setOnItemSelectedListener(OffImageActivity.this);
					gallery.setVisibility(View.VISIBLE);
					// Passing the full size checks every image in one pass; getImgSrc clamps the
					// end bound anyway.
					getImgSrc(0, imgs.size());
					// close the progress bar
					Message message = new Message();
					message.what = 264;
					xHandler.sendMessage(message);
				break;

			case SHOW_IMG:
			    imgSrc=msg.getData().getString("imgSrc");
			    if(imgSrc!=null){
			    	Log.w("img",imgSrc);
			    	showImg(imgSrc);
			    }
			    break;
			// SHOW_HIMG and HIDDEN_HIMG are sent by the page through the bridge's showImg and
			// hiddenImg methods.
			case SHOW_HIMG:
			    gallery.setVisibility(View.VISIBLE);
			    break;
			case HIDDEN_HIMG:
			    gallery.setVisibility(View.GONE);
			    break;
			default:
				break;
			}
		}
	};
	public List<Integer> iList = new ArrayList<Integer>();
	private int max = 0;
	private int pagesize = 3;
	
	
	@Override
	protected void init(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this call has to stay first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_layout);
		webView = (WebView) findViewById(R.id.webView_id);
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setPadding(2, 2, 2, 2);
		// The gallery stays hidden until INIT_IMG has given it an adapter.
		gallery.setVisibility(View.GONE);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		bList=new ArrayList<Bitmap>();
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.loadUrl("file:///android_asset/www/img_info.html");
		// Bridge methods are called by page script off the main thread, so each one only sends a
		// message instead of touching views.
		webView.addJavascriptInterface(new Object() {
			public void hiddenImg(){
              Message message=new Message();
              message.what=HIDDEN_HIMG;
              handler.sendMessage(message);
			}
			
			public void showImg(){
	              Message message=new Message();
	              message.what=SHOW_HIMG;
	              handler.sendMessage(message);
			}
			public void closeProgressBar() {
				Message msgMessage = new Message();
				msgMessage.what = 264;
				xHandler.sendMessage(msgMessage);
			}
		}, "noteInfoService");
		// The database read runs off the main thread; with no cached note id, or on any exception,
		// INIT_IMG is never sent and the gallery stays hidden.
		new Thread() {
			@Override
			public void run() {
				try {
					Long cacheNoteId = (Long) AppCache.get("noteId");
					if(cacheNoteId != null) {
						ImgDao imgDao = DaoFactory.getImgDao();
						// The Img acts as a query filter: getList matches rows on the object type
						// and object id set here.
						Img img = new Img();
						img.setObjType(1);
						img.setObjId(cacheNoteId.longValue());
						imgs =  imgDao.getList(img);
						Message msg = new Message();
						msg.what = INIT_IMG;
						handler.sendMessage(msg);
					}
				} catch(Exception e) {
				}
			}
		}.start();
	}

	/**
	 * Replaces slot i with the path and stops once every slot is filled. With three images where
	 * image 1's file is missing, the slots end as [path0, path2, ""].
	 */
	public void showImg(String imgSrc) {
		if (i < imgs.size()) {
			imgsSrcList.remove(i);
			imgsSrcList.add(i, imgSrc);
			imageAdapter.notifyDataSetChanged();
			i++;
		}
	}

	/**
	 * Runs on a new thread and posts one SHOW_IMG per image whose mid-size file exists locally;
	 * end is clamped to the list size, so start 0 and end 5 with three images checks indices 0 to
	 * 2.
	 */
	public void getImgSrc(final int start, final int end) {
		new Thread() {
			

			@Override
			public void run() {
				if (imgs != null && imgs.size() > 0) {
					int endTemp = end;
					if (end > imgs.size()) {
						endTemp = imgs.size();
					}
					String imgSrc;
					for (int i = start; i < endTemp; i++) {
						imgSrc = FileUtil.getImgLocalPath(imgs.get(i).getMidImg());
						File file=new File(imgSrc);
						if(file.exists()){
						Message message = new Message();
						message.what = SHOW_IMG;
						Bundle bundle = new Bundle();
						bundle.putString("imgSrc", imgSrc);
						message.setData(bundle);
						handler.sendMessage(message);
						}
					}
				}
		}
	  }.start();
	}

	/**
	 * Returns null when the file cannot be opened; BitmapFactory.decodeStream can also return null
	 * for data it cannot decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis); // 把流转化为Bitmap图片

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press finishes the activity; any other key, or a repeated back
		// press, returns false without calling the superclass handler.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return false;

	}
	
	@Override
	protected void onResume() {
		// Each resume swaps in a new empty list, so onDestroy releases only the bitmaps in the
		// list current at that time.
		bList=new ArrayList<Bitmap>();
		super.onResume();
		
	}
	
	@Override
	protected void onDestroy() {
		AppMethod.releaseBitmap(bList);
		super.onDestroy();
	}

	@Override
	public void onLocationChanged(Location location) {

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
	 * arg2 is the selected position and indexes imgs directly, which relies on the adapter slots
	 * having the same count and order as imgs.
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		
		// Call links in the description are rewritten to invoke
		// window.noteInfoService.toCallAction, then the map and navigation content is rewritten
		// with empty arguments.
		imgs.get(arg2).setDescribe(ContentFormatter.formatCallContent(imgs.get(arg2).getDescribe(),
				"window.noteInfoService.toCallAction"));
		imgs.get(arg2).setDescribe(ContentFormatter.OffFormatMapContent(imgs.get(arg2).getDescribe(),""));
		imgs.get(arg2).setDescribe(ContentFormatter.offFormatNavContent(imgs.get(arg2).getDescribe(), ""));
		// fastjson serialises the whole Img, and the JSON is inlined as a JavaScript object
		// literal in the changeContent call.
		String imgJson = JSON.toJSONString(imgs.get(arg2));
		Log.w("Json String", imgJson);
		webView.loadUrl("javascript:changeContent(" + imgJson+ ")");
		webView.loadUrl("javascript:window.loction.href='#'");
		
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
		
	}
	
}
