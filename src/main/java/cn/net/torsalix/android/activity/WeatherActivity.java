/*
 * Shows the current city's weather: today's temperature, description, date, clothing and travel
 * advice, and three following days, each with an icon. onCreate binds the views first. getData
 * then fetches one JSON object for the city held in AppCache and fills four Weather objects and
 * two advice strings. putData, posted to the handler, writes the text into the views. It also
 * starts a background thread that downloads any icon not already on disk through getWeatherImg,
 * then posts back to decode the local files into the four image views. getData writes the Weather
 * fields and putData and its thread read them, so getData must complete first.
 */
package cn.net.torsalix.android.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.PathManager;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Weather;
import cn.net.torsalix.android.webapi.WeatherDataApi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

/**
 * 天气
 */
public class WeatherActivity extends ParentActivity {

	Weather today;
	Weather next1;
	Weather next2;
	Weather next3;
	private String txt_clothes;//穿衣
	private String txt_travel;//出行
	private City city;
	private ImageView weather_today_img;
	private TextView weather_today_temp;
	private TextView weather_today_detail;
	private TextView weather_today_time;
	private TextView weather_today_clothes;
	private TextView weather_today_travel;
	/**
	 * Created on the thread that runs onCreate, so the runnables posted to it run on that thread's
	 * looper and may touch views.
	 */
	private Handler handler=new Handler();
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weather);
		inintView();
		// run() is called directly rather than start(), so the body executes inside onCreate:
		// getData completes, then putData is queued to run after onCreate returns.
		new Thread() {					
			public void run() {

				try {
				
					// If this fails, the Weather fields can stay null; putData then throws, and
					// the runnable's catch prints the exception.
					getData();
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.post(new Runnable() {
					
					public void run() {
						try {
							putData();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});			
			}
		}.run();
		
	}
	
	protected void onDestroy() {
		
		super.onDestroy();
	}
	
	/**
	 * Sets the text views right away while a separate thread fetches the icons, so the images
	 * appear after the text.
	 */
	private void putData() throws Exception {
		//图片
		new Thread(){

			@Override
			public void run() {
				try {
				
				// Downloads run one after another and getWeatherImg swallows each failure, so one
				// missing icon does not stop the rest; decodeFile later yields null for that icon.
				getWeatherImg(today.getImgSrc());
				
				getWeatherImg(next1.getImgSrc());
			
				getWeatherImg(next2.getImgSrc());
			
				getWeatherImg(next3.getImgSrc());
			
				// Decoding and setting the bitmaps is posted back to the handler because views may
				// only be changed on the main thread.
				handler.post(new Runnable() {
					
					public void run() {
						
						Bitmap bitmap = BitmapFactory.decodeFile(PathManager
								.getImgLocalPath(today.getImgSrc()));
						weather_today_img.setImageBitmap(bitmap);
						
						ImageView weather_afterone_img = (ImageView) WeatherActivity.this
								.findViewById(R.id.weather_afterone_img);
						Bitmap bitmap1 = BitmapFactory.decodeFile(PathManager
								.getImgLocalPath(next1.getImgSrc()));
						weather_afterone_img.setImageBitmap(bitmap1);
						ImageView weather_aftertwo_img = (ImageView) WeatherActivity.this
								.findViewById(R.id.weather_aftertwo_img);
						Bitmap bitmap2 = BitmapFactory.decodeFile(PathManager
								.getImgLocalPath(next2.getImgSrc()));
						weather_aftertwo_img.setImageBitmap(bitmap2);
						ImageView weather_afterthree_img = (ImageView) WeatherActivity.this
								.findViewById(R.id.weather_afterthree_img);
						Bitmap bitmap3 = BitmapFactory.decodeFile(PathManager
								.getImgLocalPath(next3.getImgSrc()));
						weather_afterthree_img.setImageBitmap(bitmap3);
					}
				});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		}.start();
		
		weather_today_temp.setText(today.getTemp());
		weather_today_detail.setText(today.getMsg());
		weather_today_time.setText(today.getTime());
		
		// Missing or empty clothing advice hides its whole block rather than showing a blank;
		// travel advice below follows the same rule.
		if (txt_clothes != null && !txt_clothes.equals("")) {
			weather_today_clothes.setText(txt_clothes);
	
		}else {
			findViewById(R.id.weather_today_cyzs).setVisibility(View.GONE);
			
		}
		
		if (txt_travel != null && !txt_travel.equals("")) {
			weather_today_travel.setText(txt_travel);

		}else {
			findViewById(R.id.weather_today_travlenum).setVisibility(View.GONE);
		
		}
		TextView next1_detail = (TextView) findViewById(R.id.weather_afterone_detail);
		TextView next1_time = (TextView) findViewById(R.id.weather_afterone_time);
		next1_time.setText(next1.getTime());
		// Temperature and description share one view on two lines, built as temp + "\n" + msg.
		next1_detail.setText(new StringBuffer(next1.getTemp()+"\n"+next1.getMsg()).toString());
		
		TextView next2_detail = (TextView) findViewById(R.id.weather_aftertwo_detail);
		TextView next2_time = (TextView) findViewById(R.id.weather_aftertwo_time);
		next2_time.setText(next2.getTime());
		next2_detail.setText(new StringBuffer(next2.getTemp()+"\n"+next2.getMsg()).toString());
		
		TextView next3_detail = (TextView) findViewById(R.id.weather_afterthree_detail);
		TextView next3_time = (TextView) findViewById(R.id.weather_afterthree_time);
		next3_time.setText(next3.getTime());
		next3_detail.setText(new StringBuffer(next3.getTemp()+"\n"+next3.getMsg()).toString());
		
	}
	/**
	 * Downloads an icon only when no regular file exists at its local path, so icons already on
	 * disk are reused; a failed download is printed and leaves the file absent.
	 */
	private void getWeatherImg(String imgSrc) {
		File file = new File(PathManager.getImgLocalPath(imgSrc));
		if (!file.exists() || !file.isFile()) {
			try {
				AppCache.downloadWeiboImgForCache(imgSrc);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 获得数据
	 * @throws Exception 
	 */
	private void getData() throws Exception {
		// A null city or a null response makes the following lines throw, and the caller catches
		// the exception.
		city = AppCache.getCity();
		JSONObject obj=WeatherDataApi.getWeatherByCityId(city.getId());
		Log.w("调试", "天气"+"  "+JSON.toJSONString(obj));
		
		today=new Weather();
		today.setMsg(obj.getString("currentInfo"));
		today.setTemp(obj.getString("currentTemp"));
		today.setCityName(obj.getString("cityName"));
		today.setImgSrc(obj.getString("currentIcon"));
		today.setTime(obj.getString("currentyDay"));
		today.setWind(obj.getString("wind"));
		
		// Either string is null when its key is absent; putData handles null and empty the same
		// way.
		txt_clothes=obj.getString("cyjy");
		txt_travel=obj.getString("jyhd");
		
		next1=new Weather();
		next1.setMsg(obj.getString("next1Info"));
		next1.setTemp(obj.getString("next1Temp"));
		next1.setImgSrc(obj.getString("next1Icon"));
		next1.setTime(obj.getString("next1Day"));
		
		next2=new Weather();
		next2.setMsg(obj.getString("next2Info"));
		next2.setTemp(obj.getString("next2Temp"));
		next2.setImgSrc(obj.getString("next2Icon"));
		next2.setTime(obj.getString("next2Day"));
		
		next3=new Weather();
		next3.setMsg(obj.getString("next3Info"));
		next3.setTemp(obj.getString("next3Temp"));
		next3.setImgSrc(obj.getString("next3Icon"));
		next3.setTime(obj.getString("next3Day"));

	}
	
	/**
	 * Keeps only today's views in fields for putData; the next-day views are looked up where they
	 * are filled.
	 */
	private void inintView() {
		TextView title = (TextView) findViewById(R.id.module_top_title);
		title.setText("天气");
		this.weather_today_img = (ImageView) findViewById(R.id.weather_today_img);
		this.weather_today_temp = (TextView) findViewById(R.id.weather_today_temperature);
		this.weather_today_detail = (TextView) findViewById(R.id.weather_today_detail);
		this.weather_today_time = (TextView) findViewById(R.id.weather_today_time);
		this.weather_today_clothes = (TextView) findViewById(R.id.weather_today_text1);
		this.weather_today_travel = (TextView) findViewById(R.id.weather_today_text2);
		
	}

}
