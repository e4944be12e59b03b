/*
 * Shows the prize screen for the LeziyouActivity object that an earlier screen left in AppCache
 * under the key "obj". onCreate fills in the date range, sponsor, prize text, winner count and
 * title, then loads the prize image from its local path, asking AppCache to download it first when
 * the file is missing. If AppConfig holds a MEMBER_ID, a worker thread asks SigninDataApi for the
 * prize number and posts the outcome to the main thread through the handler, which writes the
 * number or an error message into prize_no. When no cached object exists, only the placeholder
 * text is shown.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.LeziyouActivity;
import cn.net.torsalix.android.webapi.SigninDataApi;

import java.io.File;

public class PrizeActivity extends Activity {
	private ImageView activityImg;
	private TextView activityTime,activityAss,activityPrize,prize_no;
	private TextView prize_num;
	private TextView titleTv;
	private LeziyouActivity leziyouActivity;
	/**
	 * Created on the main thread when the activity is built, so Runnables posted from the worker
	 * thread run on the UI thread, where the TextViews may be changed.
	 */
	Handler handler=new Handler();
	/**
	 * A field rather than a local so that the worker thread can write it and the posted Runnable
	 * can read it.
	 */
	String pricenumber;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.prize);
		activityImg=(ImageView)this.findViewById(R.id.activity_img);
		activityTime=(TextView)this.findViewById(R.id.activity_time);
		activityAss=(TextView)this.findViewById(R.id.activity_ass);
		activityPrize=(TextView)this.findViewById(R.id.activity_prize);
		prize_num=(TextView)this.findViewById(R.id.signBt);
		titleTv=(TextView)this.findViewById(R.id.module_top_title);
		prize_no=(TextView)this.findViewById(R.id.prize_no);
		prize_no.setText("奖品ID获取中...");
		Button leftbtn=(Button)this.findViewById(R.id.module_top_left);
		leftbtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		leziyouActivity=(LeziyouActivity)AppCache.get("obj");
		if(leziyouActivity!=null){
			// substring(5, 10) keeps the characters at indices 5 through 9 of each time string; a
			// string shorter than 10 characters throws StringIndexOutOfBoundsException, and this
			// line sits outside the try below.
			activityTime.setText("活动时间："+leziyouActivity.getStartTime().substring(5, 10)+"到"+leziyouActivity.getEndTime().substring(5, 10));
			activityAss.setText("活动赞助："+leziyouActivity.getSponsor());
			activityPrize.setText("奖品:"+leziyouActivity.getPrizeRemark());
			prize_num.setText("已获奖人数："+leziyouActivity.getGetPrizeCount());
			titleTv.setText(leziyouActivity.getTitle());
			Bitmap mBitmap;
			try {
				File file_down=new File(PathManager.getImgLocalPath(leziyouActivity.getPrizeImg()));
				if(file_down.exists()&&file_down.isFile()){//判断文件是否存在
					mBitmap=BitmapFactory.decodeFile(file_down.getPath());
					activityImg.setImageBitmap(mBitmap);
				}else{
					// After the download request, the same path is decoded again; decodeFile
					// returns null when the file still isn't there, hence the null check before
					// setting the image.
					AppCache.downloadImgForCache(leziyouActivity.getPrizeImg());
					mBitmap=BitmapFactory.decodeFile(file_down.getPath());
					if(mBitmap!=null){
						activityImg.setImageBitmap(mBitmap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} 
			String memberId=AppConfig.getInstance().getStoreValue("MEMBER_ID");
			if(!AppMethod.isEmpty(memberId)){
				// The prize-number request is a network call, so it runs off the main thread; any
				// exception is only printed, and prize_no then keeps its placeholder.
				new Thread(){
					public void run(){
						try {
							SigninDataApi signinDataApi=new SigninDataApi();
							pricenumber=signinDataApi.getPrizeNumber(leziyouActivity.getId());
							handler.post(new Runnable(){
								@Override
								public void run() {
									if(AppMethod.isEmpty(pricenumber)){
										prize_no.setText("奖品序列号获取错误！");
									}
									else{
										prize_no.setText("奖品序列号："+pricenumber);
									}
								}
								
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
										
					}
				}.start();
				// Shown until the posted Runnable replaces it with the number or the error text.
				prize_no.setText("奖品ID获取中...");
			}else{
				prize_no.setText("用户ID获取错误！请重新登录。");
			}
		}
	}
	
}
