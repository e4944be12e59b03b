/*
 * Shows a city's tour status feed and a list of promotional activities, and lets the user post a
 * text status with an optional photo. initData fetches statuses and then activities on a worker
 * thread and passes each result as a message to the main-thread handler. The handler refills
 * sList, which WeiboAdapter also holds, and rebuilds activityLayout from item_activitys rows. A
 * photo comes from the camera or a gallery picker through startActivityForResult, and
 * onActivityResult stores its path in imgPath and previews it on btn_carema. AddStatusWeibo posts
 * content and imgPath either through WeiboDataApi or, when AppData.getSinaWeiboId() is not empty,
 * through SinaWeiboApi, then clears the composer and reloads.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.WeiboAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppData;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.LeziyouActivity;
import cn.net.torsalix.android.domain.Status;
import cn.net.torsalix.android.webapi.SigninDataApi;
import cn.net.torsalix.android.webapi.WeiboDataApi;
import cn.net.torsalix.android.weibo.AccessToken;
import cn.net.torsalix.android.weibo.Oauth2AccessTokenHeader;
import cn.net.torsalix.android.weibo.SinaWeiboApi;
import cn.net.torsalix.android.weibo.Utility;
import cn.net.torsalix.android.weibo.Weibo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TourActivity extends Activity implements OnClickListener{
	/**
	 * Created in onCreate over sList, so it must exist before the handler receives DATA_FINISH.
	 */
	private WeiboAdapter weiboAdapter ;
	private EditText edittext;
	/**
	 * Replaced only in place by the handler, so the reference itself is never null.
	 */
	private List<LeziyouActivity> leziyouActivityList = new ArrayList<LeziyouActivity>();
	//拍照变量参数
    public static final int NONE = 0;
    public static final int PHOTOHRAPH = 1;// 拍照
    public static final int PHOTOZOOM = 2; //缩放 
    public static final int PHOTORESOULT = 3;// 处理结果
    private String photo_name;   
    private ImageView btn_carema;
    /**
     * Set just before the camera is launched; the camera writes to it through EXTRA_OUTPUT, and
     * onActivityResult reads its path back.
     */
    private File capturefile ;
    private Bitmap photo;   //定义Bitmap
    private String content ;
    /**
     * Path of the picked or captured image. When it is empty, AddStatusWeibo sends text only, and
     * a successful send resets it to null.
     */
    private String imgPath ;
    /**
     * Formats to 14 digits, so capture files are named "weibo", 14 digits, ".jpg". Two captures
     * within the same second reuse one name.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); 
    private View progressBar; 
    private Button leftBt;
    private Button rightBt;
    private TextView titleTv;
    /**
     * Preview of the chosen image. Its bitmap is recycled once a send completes.
     */
    private  BitmapDrawable drawable ;
    /**
     * Used when the login screen is opened from AddStatusWeibo, so that a non-cancelled return
     * retries the send.
     */
    public static final int REQUEST_ADDSTATUS = 11;
	/** 微博数据 */
	private List<Status> sList = new ArrayList<Status>();
	/**
	 * Message codes exchanged between the initData worker and the handler below.
	 */
	private static final int DATA_FINISH = 0x111;
	private static final int ACTIVITY_FINISH = 0x112;
	private static final int ACTIVITY_FAIL = 0x113;
	private static final int WEIBO_FAIL = 0x114;
    private ListView listView;
    private Button btn_send;
    private LinearLayout activityLayout;
	/**
	 * Built during construction on the main thread, so the no-argument Handler binds to the main
	 * looper and every case here may touch views.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DATA_FINISH:
				// The worker hands the fetched statuses over here, so sList changes only on the UI
				// thread, right before the adapter is notified. An empty or null result keeps the
				// previous statuses on screen instead of clearing them.
				List<Status> list = (List<Status>) msg.obj;
				if (list != null&&list.size()>0) {
					sList.clear();
					sList.addAll(list);
				}
				weiboAdapter.notifyDataSetChanged();
				break;
			case ACTIVITY_FINISH:
				// Each ACTIVITY_FINISH rebuilds activityLayout with one row per activity, in list
				// order.
				List<LeziyouActivity> activities = (List<LeziyouActivity>) msg.obj;
				if (activities != null) {
					leziyouActivityList.clear();
					leziyouActivityList.addAll(activities);
				}
				// An empty list here means no activity was ever received, because a null list
				// above keeps the previous entries.
				if(leziyouActivityList==null || leziyouActivityList.isEmpty()){
					activityLayout.setVisibility(View.GONE);
				}else{
					// Old rows are cleared first, so a refresh replaces the rows rather than
					// appending duplicates.
					activityLayout.removeAllViews();
					item_activitys activity = null;
					int i = 0;
					for(LeziyouActivity leziyouActivity:leziyouActivityList){
						activity = new item_activitys(TourActivity.this);
						activity.setImage(leziyouActivity.getPrizeImg());
						activity.setTitle(leziyouActivity.getTitle());
						activity.setDetail(leziyouActivity.getPrizeRemark());
						activity.setLeziyouActivity(leziyouActivity);
						activityLayout.addView(activity.getView());
						i++;
					}
					
					activityLayout.setVisibility(View.VISIBLE);
				}
				break;
			case ACTIVITY_FAIL:
				activityLayout.setVisibility(View.GONE);
				break;
			// initData sends this when the status list is empty, and DATA_FINISH follows anyway,
			// so nothing is done here.
			case WEIBO_FAIL:
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because window features cannot be requested once content
		// is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.tour_activity);
		listView = (ListView)findViewById(R.id.activity_list_id);
		
		progressBar = findViewById(R.id.ProgessBar_layout);
		leftBt =(Button)findViewById(R.id.module_top_left);
		rightBt =(Button)findViewById(R.id.module_top_right);
		titleTv=(TextView)findViewById(R.id.module_top_title);
		activityLayout = (LinearLayout)findViewById(R.id.activity_ly);
		// Hides the mediabutton view of the activity returned by MainTabActivity.getContext()
		// while this screen is created.
		MainTabActivity.getContext().findViewById(R.id.mediabutton).setVisibility(View.GONE);
        btn_carema = (ImageView) findViewById(R.id.btn_carema);
        btn_carema.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                // 选择图片来源：拍照或本地图片
                 new AlertDialog.Builder(TourActivity.this).setTitle("请选择图片来源")  
                 .setItems(new String[]{"拍照","本地图片"}, new DialogInterface.OnClickListener() {  
                
                 public void onClick(DialogInterface dialog, int which) {  
                 switch(which){  
                 case 0:   
                 // The capture file lives under the app root path, so the camera is offered only
                 // when external storage is mounted.
                 if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
                 {
                	 Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);  
                     String path = "output";
                     Log.w("ImgPath", path);
                     photo_name = getPhotoFileName();
                     System.out.println(PathManager.getAppRootPath()+"weiboimg"+File.separator);
                     System.out.println(photo_name);
                     // Each capture gets a fresh time-based name inside the weiboimg directory of
                     // the app root.
                     capturefile = new File(PathManager.getAppRootPath() +"weiboimg"+File.separator,photo_name);  
                     intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(capturefile));  
                    
                     startActivityForResult(intent,PHOTOHRAPH);  
                 }
                 else
                 {
                	 AppMethod.getToast(TourActivity.this, "没有SD卡").show();
                 }
                 	break;  
                 case 1:   
                  //调用系统系统图册的程序  
                  Intent intent = new Intent();   
                  // The picker returns a Uri in data, which is handled under PHOTORESOULT.
                  intent.setAction(Intent.ACTION_GET_CONTENT);                        intent.setType("image/*");   
                  startActivityForResult(intent,PHOTORESOULT);   
                  break;   
                  default:   
                  break;   
                  }  
                 }  
                 }).setNegativeButton("取消",null).show();  
            }
        });
        btn_send = (Button)findViewById(R.id.btn_send);
        btn_send.setOnClickListener(new OnClickListener(){
        	public void onClick(View v)
        	{
        		AddStatusWeibo();
        	}
        });
        edittext = (EditText)findViewById(R.id.edit_text);
        
        // The adapter shares sList itself, so the handler's in-place clear and addAll, followed by
        // notifyDataSetChanged, is enough to refresh the list.
        weiboAdapter = new WeiboAdapter(sList, this,progressBar);
        listView.setAdapter(weiboAdapter);
        
        titleTv.setText("旅游动态");
        leftBt.setVisibility(View.VISIBLE);
        rightBt.setVisibility(View.VISIBLE);
        leftBt.setOnClickListener(this);
        rightBt.setOnClickListener(this);
        rightBt.setText("刷新");
        leftBt.setText("签到");
	}
	
	
	
	 // 使用系统当前日期加以调整作为照片的名称   
    private String getPhotoFileName() { 
        return "weibo" + dateFormat.format(new Date()).toString() + ".jpg"; 
    }

	@Override
	protected void onResume() {
		// Loads only when online and nothing is loaded yet, so returning to this screen keeps the
		// current feed. The right button forces a reload.
		if(!AppCache.isOffLine()){
			if(sList == null || sList.size() < 1){
				initData();
			}
		}else{
			Toast.makeText(getApplicationContext(),
					"已断网，请检查您的网络", 1).show();
		}
		
		super.onResume();
	}



	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {  
    	System.out.println(resultCode);
    	System.out.println(requestCode);

    	// A result code of 0 (cancel) skips every case, including the login retry.
    	if (resultCode != NONE) {
        switch (requestCode) {   
        case PHOTOHRAPH:   
            // capturefile is set only on the camera path, so a camera result reuses the path
            // chosen before launch.
            if(capturefile != null)
            {
	        	imgPath =capturefile.getAbsolutePath();
	            Log.w("brand", Build.BRAND);
	            Log.w("brand", Build.DEVICE);
	            Log.w("brand", Build.MODEL);
	            Log.w("brand", Build.PRODUCT);
	            Bitmap resizeBmp;
				// On devices whose Build.DEVICE contains "9100", the photo is halved and turned 90
				// degrees. For example, 3264x2448 becomes 1632x1224 and then 1224x1632. Other
				// devices decode at full size.
				if(Build.DEVICE.contains("9100"))
	            {
		            Bitmap mBitmap = BitmapFactory.decodeFile(imgPath);
		    		int bWidth = mBitmap.getWidth();  
		            int bHeight = mBitmap.getHeight();  
		            Matrix matrix = new Matrix();  
		            float scaleWidth = 0.5f;  
		            float scaleHeight = 0.5f;   
		            matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例 
		            matrix.postRotate(90);
		            resizeBmp = Bitmap.createBitmap(mBitmap, 0, 0, bWidth, bHeight, matrix, true);//旋转
		            mBitmap.recycle(); 
	            }else{
	            	resizeBmp = BitmapFactory.decodeFile(imgPath);
	            }
	    		// The image goes into the background and the foreground is cleared, so the default
	    		// camera icon does not cover the preview.
	    		drawable = new BitmapDrawable(resizeBmp);
                btn_carema.setImageDrawable(null);
                btn_carema.setBackgroundDrawable(drawable);
            	
			    if(resizeBmp != null){
			    	if(resizeBmp.isRecycled()){
			    		resizeBmp.isRecycled();
			    		System.gc();//回收图片
			    	}	
			    }
            }
            break;   
        case PHOTORESOULT:   
            // Gallery results are either file Uris, whose path is used directly, or content Uris,
            // which are resolved through the media store.
            Uri uri = data.getData();
            String scheme = uri.getScheme();
            if(scheme.equalsIgnoreCase("file"))
            {
                imgPath = uri.getPath();
            	drawable = (BitmapDrawable) BitmapDrawable.createFromPath(imgPath); 
            	btn_carema.setImageDrawable(null);
                btn_carema.setBackgroundDrawable(drawable);
            }else  if(scheme.equalsIgnoreCase("content"))   //取得图片的位置
            {
	            // For content Uris the file path is read from the data column of the first row, and that
	            // path is what gets uploaded.
	            Cursor cursor = this.getContentResolver().query(uri, new String[]{android.provider.MediaStore.Images.Media.DATA}, null, null, null);   
	            // -1 stands for no cursor or no data column, and it keeps getString from being
	            // reached in those cases.
	            int dataColumn = cursor == null ? -1 : cursor.getColumnIndex(android.provider.MediaStore.Images.Media.DATA);
	            if (dataColumn >= 0 && cursor.moveToFirst()) {
	            imgPath = cursor.getString(dataColumn);   
	            drawable = (BitmapDrawable) BitmapDrawable.createFromPath(imgPath); 
	            btn_carema.setImageDrawable(null);
                btn_carema.setBackgroundDrawable(drawable);
	            }
	            if (cursor != null) {
	            	cursor.close();
	            }
	            
            }
            break;   
        // Returning from the login screen started by AddStatusWeibo retries the send with the text
        // still in the box.
        case REQUEST_ADDSTATUS:
        	AddStatusWeibo();
        	break;
        default:  
        	break;	
        }   
    	}
        super.onActivityResult(requestCode, resultCode, data);   
    }



	/**
	 * 新增微博
	 * @return void
	 */
	private void AddStatusWeibo() {
		// The check trims the text, so "   " is rejected, but the text that is sent is not
		// trimmed.
		if( edittext.getText().toString().trim().length()==0){
			AppMethod.getToast(this, "请输入内容").show();  
		}else if(AppMethod.isEmpty(AppData.getSinaWeiboId())){ //使用本应用账号发表
			if(AppMethod.isEmpty(AppData.getUserId())){
				handler.post(new Runnable() {
					public void run() {
						AppMethod.getToast(TourActivity.this, "请先登录！").show();                               
					}
				});
				Intent intent = new Intent();
				intent.setClass(this, UserRegister.class);
				// Started for result, so onActivityResult can resend after login under
				// REQUEST_ADDSTATUS.
				startActivityForResult(intent,REQUEST_ADDSTATUS);  
			}else{
				try {
					content = edittext.getText().toString();
					AppMethod.getToast(this, "发送中").show();   
					// The button stays disabled for 8000 ms whatever the outcome, to block
					// repeated taps while the upload runs.
					btn_send.setClickable(false);
					btn_send.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							// 为按钮重新设置为可用使用
							btn_send.setClickable(true);
						}
					}, 8000);
					// The network call runs off the main thread, and every view change goes back
					// through handler.post.
					new Thread(){
						@Override
						public void run() {
							try {
								long startTime = System.currentTimeMillis();
								String memberName = AppConfig.getInstance().getStoreValue("MEMBER_NAME");
								WeiboDataApi weiboApi = new WeiboDataApi();
								// The thread reads the fields content and imgPath as they are when
								// it runs, not as they were when the button was tapped.
								boolean isSuccess = weiboApi.addUserStatus(AppData.getUserId(),content, imgPath,memberName);
								long endTime = System.currentTimeMillis();
								Log.w("totalTime", ((endTime-startTime))+"");
								if(isSuccess){
									handler.post(new Runnable() {
										public void run() {
											// The reset runs on the main thread only after
											// success, so a failed send keeps the text and the
											// image for another try.
											imgPath = null;
											edittext.setText("");
											// The preview bitmap is freed and the background is
											// then cleared, so the view no longer draws it.
											if(drawable!=null)
												drawable.getBitmap().recycle();
											btn_carema.setBackgroundDrawable(null);
											btn_carema.setImageResource(R.drawable.btn_carema);
											AppMethod.getToast(TourActivity.this, "发送成功").show();   
											// Reloads the feed so the new status appears, and the
											// handler refreshes the adapter again when the data
											// arrives.
											initData();
											weiboAdapter.notifyDataSetChanged();
										}
									});
								}else{
									handler.post(new Runnable() {
										public void run() {
												AppMethod.getToast(TourActivity.this, "发送失败").show(); 
										}
									});
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}.start();
				} catch (Exception e) {
					AppMethod.getToast(this, "发送失败！").show();  
				}
				
			}
		}else{
			try {
				content= edittext.getText().toString();
				// A stored token selects the path below. When no token is stored, the posting step
				// is skipped and control goes straight to the reset further down.
				String accessToken = AppConfig.getInstance().getStoreValue("ACCESSTAKEN");
				AppConfig.getInstance().getStoreValue("TOKENSECRET");
				if(accessToken!=null){
					final Weibo weibo = Weibo.getInstance();
					weibo.setRedirectUrl("http://www.tourapp.example");
					weibo.setupConsumerConfig(Weibo.APP_KEY, Weibo.APP_SECRET);
					weibo.setAccessToken(new AccessToken(accessToken,Weibo.APP_SECRET));
					Utility.setAuthorization(new Oauth2AccessTokenHeader());
					
					// The mentions are appended with no separator; for example, "hello" becomes
					// "hello@DemoTourApp @DemoTourNews".
					content += "@DemoTourApp @DemoTourNews";
					if (!TextUtils.isEmpty(weibo.getAccessToken().getToken())) {
						
						final SinaWeiboApi sinaWeiboApi = new SinaWeiboApi(this);
						
						try {
							// A non-empty imgPath selects upload with the picture; otherwise
							// update sends text only.
							if(!AppMethod.isEmpty(imgPath)){
								sinaWeiboApi.upload(weibo,Weibo.APP_KEY,imgPath,content,"","");
							}else{
								sinaWeiboApi.update(weibo,Weibo.APP_KEY,content,"","");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					
				}
				// The inner try catches posting exceptions, so this reset and the success toast
				// follow on this path in every case that reaches here.
				handler.post(new Runnable() {
					public void run() {
						imgPath = null;
						edittext.setText("");
						if(drawable!=null)
							drawable.getBitmap().recycle();
						btn_carema.setBackgroundDrawable(null);
						btn_carema.setImageResource(R.drawable.btn_carema);
						AppMethod.getToast(TourActivity.this, "发送成功").show();                                    
						
						initData();
						weiboAdapter.notifyDataSetChanged();
					}
				});
		     
			} catch (Exception e) {
				e.printStackTrace();
				AppMethod.getToast(this, "发送失败！").show();  
			}
		}
	}
	
	/**
	 * Decodes in two passes: the first reads only the bounds, and the second decodes with a
	 * power-of-two sample size. It then builds a copy turned 90 degrees. Because setRotate
	 * replaces the earlier postScale, the copy is rotated but not halved.
	 */
	private Bitmap decodeFile(File f){
	    try {
	        //Decode image size
	        BitmapFactory.Options o = new BitmapFactory.Options();
	        o.inJustDecodeBounds = true;
	    FileInputStream fis = new FileInputStream(f);
	        BitmapFactory.decodeStream(fis, null, o);
	        fis.close();

	        int scale = 1;
	        // Images whose larger side is at most 100 keep scale 1. Larger ones get 2 to the power
	        // of round(log2(maxSide/100)). For a maxSide of 1600, that is log2(16) = 4, so scale
	        // is 16 and the result is about 100 px.
	        if (o.outHeight > 100 || o.outWidth > 100) {
	            scale = (int)Math.pow(2, (int) Math.round(Math.log(100 / 
	               (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
	        }

	        //Decode with inSampleSize
	        BitmapFactory.Options o2 = new BitmapFactory.Options();
	        o2.inSampleSize = scale;
	    FileInputStream fis2 = new FileInputStream(f);
	        Bitmap b = BitmapFactory.decodeStream(fis2, null, o2);
	        fis2.close();
	  
	        int bWidth = b.getWidth();  
            int bHeight = b.getHeight();   
            Matrix matrix = new Matrix();  
            float scaleWidth = 0.5f;  
            float scaleHeight = 0.5f;   
            matrix.postScale(scaleWidth, scaleHeight);// 长和宽放大缩小的比例 
            matrix.setRotate(90);
            Bitmap resizeBmp = Bitmap.createBitmap(b, 0, 0, bWidth, bHeight, matrix, true);//旋转
	        return resizeBmp;
	    } catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	
	/**
	 * 初始化数据
	 * @return void
	 */
	private void initData(){
		// Shown here and hidden by the worker through runOnUiThread once the status request
		// returns.
		progressBar.setVisibility(View.VISIBLE);
		new Thread() {
			@Override
			public void run() {
				// One city id drives both requests, and Long.valueOf below needs it to be a
				// decimal number.
				String cityId = AppConfig.getInstance().getStoreValue("CURRENT_CITY_ID");
				WeiboDataApi weiboApi = new WeiboDataApi();
				List<Status> list = weiboApi.getWeiboStatus(1,0L, cityId);
				if (list == null || list.size() == 0) {
					handler.sendEmptyMessage(WEIBO_FAIL);
				}
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						progressBar.setVisibility(View.GONE);
					}
					
				});
				// DATA_FINISH is sent even after WEIBO_FAIL, and the handler keeps the old
				// statuses when the list is null or empty.
				handler.sendMessage(handler.obtainMessage(DATA_FINISH, list));
				SigninDataApi signinDataApi = new SigninDataApi();
				// Activities are fetched after statuses on the same thread, so the feed can appear
				// before the activity rows.
				List<LeziyouActivity> leziyouList = signinDataApi.getLeziyouActivityList(Long.valueOf(cityId));
				Log.w("leziyouSize", (leziyouList == null ? 0 : leziyouList.size())+"");
				if(leziyouList!=null&&leziyouList.size()>0){
					// Every run ends with exactly one of ACTIVITY_FINISH or ACTIVITY_FAIL, and
					// ACTIVITY_FAIL hides the whole activity area.
					handler.sendMessage(handler.obtainMessage(ACTIVITY_FINISH, leziyouList));
				}else{
					handler.sendEmptyMessage(ACTIVITY_FAIL);
				}
			}
		}.start();
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.module_top_left:
			// The sign-in button opens UnSignActivity for logged-in users and the registration
			// screen otherwise.
			if(AppCache.isLogin()){
				Intent in = new Intent(this,UnSignActivity.class);
				startActivity(in);
			}else
		    	 startActivity(new Intent(TourActivity.this,
		    			 UserRegister.class));
			break;
		case R.id.module_top_right:
			if(!AppCache.isOffLine()){
				initData();
			}
			break;
		}
	}



	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isReturn=false;
		// Back switches to tab 0 and consumes the event, so this activity is not finished by the
		// back key.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			MainTabActivity.gotoTab(0);
			isReturn=true;
		}else{
			isReturn=super.onKeyDown(keyCode, event);
		}
		return isReturn;
	}
	/**
	 * Holds one inflated activity row: the image, title and detail views, and the LeziyouActivity
	 * opened when the row is tapped.
	 */
	private class item_activitys{
		private View RelativeLayout;
		private ImageView view_img;
		private TextView view_title;
		private TextView view_detail;
		private LeziyouActivity leziyouActivity;
		public LeziyouActivity getLeziyouActivity() {
			return leziyouActivity;
		}
		public void setLeziyouActivity(LeziyouActivity leziyouActivity) {
			this.leziyouActivity = leziyouActivity;
		}
		public  item_activitys(Context context){
			// Inflated without a parent; the handler adds the returned view to activityLayout.
			RelativeLayout = LayoutInflater.from(context).inflate(R.layout.item_activitys,null);
			view_img = (ImageView)RelativeLayout.findViewById(R.id.item_notelist_image);
			view_title = (TextView)RelativeLayout.findViewById(R.id.item_notelist_title);
			view_detail = (TextView)RelativeLayout.findViewById(R.id.item_notelist_detail);
			RelativeLayout.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						// Opening details requires login. The chosen activity is handed over
						// through AppCache under the key "obj" rather than in the Intent.
						if(AppCache.isLogin()){
							Intent intent = new Intent(TourActivity.this, LeziyouActivityInfo.class);
							AppCache.put("obj", leziyouActivity);
							TourActivity.this.startActivity(intent);
						}else
					    	 startActivity(new Intent(TourActivity.this,
					    			 UserRegister.class));
					}
			});
		}
		private String imgpath;
		public void setImage(String imgpath) {
			this.imgpath = imgpath;
			// The local file is the cache path that PathManager.getImgLocalPath maps the image url
			// to, and the download below fills that same path.
			File file = new File(PathManager.getImgLocalPath(this.imgpath));
			Log.w("brand", Build.BRAND+Build.DEVICE);
			// A cached file is used when present. Otherwise the image is downloaded on a worker
			// thread and then decoded from the same path, and the row is updated on the UI thread.
			// A failed download leaves the image empty.
			if(file.exists() && file.isFile())
			{
				Bitmap mBitmap = BitmapFactory.decodeFile(file.getPath());
				view_img.setImageBitmap(mBitmap);
			}
			else
			{
				final String url = imgpath;
				final File target = file;
				new Thread() {
					@Override
					public void run() {
						try {
							AppCache.downloadImgForCache(url);
							// decodeFile returns null when the file is missing or unreadable, and
							// a null bitmap leaves the row without an image.
							final Bitmap mBitmap = BitmapFactory.decodeFile(target.getPath());
							handler.post(new Runnable() {
								public void run() {
									view_img.setImageBitmap(mBitmap);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}.start();
			}
		}
		public void setTitle(String title) {
			view_title.setText(title);
		}
		public void setDetail(String detail) {
			view_detail.setText(detail);
		}
		public View getView(){
			// An empty image url hides the image view. This relies on setImage having run first,
			// as it does in the handler.
			if(AppMethod.isEmpty(imgpath)){
				view_img.setVisibility(View.GONE);
			}
			return RelativeLayout;
		}
		
	}
}
