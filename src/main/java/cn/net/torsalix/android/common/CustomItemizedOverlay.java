/*
 * Keeps a list of map markers and shows a shared pop-up bubble in the LeziyouMap activity when one
 * is tapped. For a hotspot marker, onTap parses the marker title into ids, an audio address and an
 * image address. It then starts a thread that caches the thumbnail and signals mHandler, which
 * sets the icon. It also wires a button that downloads the audio on another thread and posts the
 * result to the activity's mhandler. Tapping the title, text or icon then opens
 * HotspotInfoActivity with the parsed hotspot id. Markers must be added through addOverlay so the
 * base class sees them.
 */
package cn.net.torsalix.android.common;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.activity.HotspotInfoActivity;
import cn.net.torsalix.android.activity.LeziyouMap;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class CustomItemizedOverlay extends  ItemizedOverlay<OverlayItem> {
	public static final int AUDIOPATH=0x110;
	/**
	 * IMG_FINISH is handled by this class's mHandler, and MEDIA_MSG is the what code posted to the
	 * activity's mhandler when the audio download completes.
	 */
	private static final int IMG_FINISH = 0x140;
	private static final int  MESSAGE=0x120;
	private static final int MEDIA_MSG=0x150;
	/**
	 * Backs size() and createItem(), which ItemizedOverlay reads after populate().
	 */
	private ArrayList<OverlayItem> mapOverlays = new ArrayList<OverlayItem>();	
	private Context context;
	/**
	 * Static, so every instance shares it, and the detail listener uses the id parsed by the most
	 * recent hotspot tap on any overlay.
	 */
	private static long hotspotId;
	private TextView textView1;
	private TextView textView2;
	private LeziyouMap leziyouMap;	
	private ImageView hotIcon;
	private Button mediaBt;
	private String  audioPath;
	private String smaImg;
	/**
	 * Prefix placed in front of the audio segment of the title to form audioPath.
	 */
	private static String  tuYaDor="http://www.tourguide.example/";
	private Animation animation;
	/**
	 * The last tapped marker, read later by the detail listener.
	 */
	private OverlayItem item;
	private Handler handler;
	int i,j;
    private String audioFileName;
	private long  hotspotTypeId;
	
	
	
	/**
	 * boundCenterBottom sets the marker's bounds so the bottom centre of the image sits on the
	 * geographic point.
	 */
	public CustomItemizedOverlay(Drawable defaultMarker){		
		super(boundCenterBottom(defaultMarker));
	}
	
	/**
	 * onTap uses the pop-up view, map view, handler and animation of leziyouMap, which only this
	 * constructor sets.
	 */
	public CustomItemizedOverlay(Drawable defaultMarker,
			LeziyouMap leziyouMap,Handler handler) {
		this(defaultMarker);
		this.leziyouMap=leziyouMap;
		animation=AnimationUtils.loadAnimation(leziyouMap, R.anim.my_scale_action);
		this.handler=handler;
	}

	@Override
	protected OverlayItem createItem(int i) {
		return mapOverlays.get(i);
	}

	@Override
	public int size() {
		return mapOverlays.size();
	}
	/**
	 * A Handler created with no Looper argument binds to the thread that builds this overlay, so
	 * the icon update runs there rather than on the download thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == IMG_FINISH){	
				String imgUrl = msg.getData().getString("imgUrl");
				String LocalUrl = FileUtil.getImgLocalPath(imgUrl);
				if(LocalUrl!=null){
					Log.w("local", LocalUrl);
					// temp includes the last '/', so a length over 1 means at least one character
					// of file name follows it.
					String temp = LocalUrl.substring(LocalUrl.lastIndexOf("/"));
					if(temp.length()>1){
						// hotIcon is the view found during the latest onTap.
						hotIcon.setImageBitmap(getLoacalBitmap(LocalUrl));					
					}
				}
			}
		}
	};
	/**
	 * 将本地图片文件转换成位图
	 * @param url
	 * @return
	 */
	public static Bitmap getLoacalBitmap(String url) {
	    // Returns null when the file is missing; decodeStream can also return null for data it
	    // cannot decode.
	    Bitmap bitmap;
		try {
			FileInputStream fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			bitmap = null;
		}
	    return bitmap;
	}	
	/**
	 * 弹出显示详情的界面
	 */
	@Override
	protected boolean onTap(int i) {
		// Moves the shared bubble to the marker by setting the point in its MapView.LayoutParams,
		// then shows it and plays the scale animation.
		item = mapOverlays.get(i);
		MapView.LayoutParams geoLp=(MapView.LayoutParams)leziyouMap.popView.getLayoutParams();
		geoLp.point=item.getPoint();
		leziyouMap.mapView.updateViewLayout(leziyouMap.popView, geoLp);
		leziyouMap.popView.setVisibility(View.VISIBLE);
		leziyouMap.popView.startAnimation(animation);
		textView1=(TextView)leziyouMap.findViewById(R.id.map_bubbleTitle);
		textView2=(TextView)leziyouMap.findViewById(R.id.map_bubbleText);
		hotIcon=(ImageView)leziyouMap.findViewById(R.id.map_icon);
		mediaBt=(Button)leziyouMap.findViewById(R.id.media_bt);
		mediaBt.setVisibility(View.GONE);
		// A snippet ending in "1" marks the current-location marker. It gets a fixed label and no
		// icon, its title is not parsed, and the detail listener ignores it.
		if(item.getSnippet().toString().endsWith("1")){
			textView1.setText("当前位置");
			textView2.setText("");
			hotIcon.setVisibility(View.GONE);
		}else{
			int intZoom=leziyouMap.mapView.getZoomLevel();
			LeziyouMap.refreshMapView(item.getPoint(), leziyouMap.mapView,intZoom);
			// 标题格式：热点ID.类型ID#音频路径#小图地址
			hotspotId = Long.parseLong(item.getTitle().substring(0,item.getTitle().indexOf(".")));
			hotspotTypeId = Long.parseLong(item.getTitle().substring(item.getTitle().indexOf(".")+1,item.getTitle().indexOf("#")));
			audioPath=tuYaDor+item.getTitle().substring(item.getTitle().indexOf("#")+1,item.getTitle().lastIndexOf("#"));

			smaImg=item.getTitle().substring(item.getTitle().lastIndexOf("#")+1);
			
		     hotIcon.setImageResource(R.drawable.img_none);
			 hotIcon.setPadding(1, 1, 1, 1);
			 hotIcon.setBackgroundColor(0xffffffff);

			 
		     textView1.setText(Html.fromHtml("<b>"+item.getSnippet().toString()+"</b>"));
		     textView2.setText(Html.fromHtml("<u>查看详情</u>")) ;
		     // The file name is the part after the last '/', for example "g01.mp3".
		     audioFileName=audioPath.substring(audioPath.lastIndexOf("/")+1);
		     Log.w("audio", audioFileName);
			// The play button appears only for names longer than 6 characters that do not contain
			// "null". "a.mp3", with 5 characters, keeps it hidden.
			if(audioFileName!=null&&audioFileName.length()>6&&audioFileName.indexOf("null")==-1){
				mediaBt.setVisibility(View.VISIBLE);
			}
	     	mediaBt.setOnTouchListener(new TouchLight());
	     	//点击开启语音播放界面事件监听
	     	mediaBt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					leziyouMap.isGraSelect = false;
					if(!(audioFileName==null&&audioFileName.length()<6&&audioFileName.indexOf("null")!=-1))
					{

					 Toast.makeText(leziyouMap, "正在下载该点音频文件，稍候播放。。", Toast.LENGTH_SHORT).show();						
					 // The current field values are copied into finals because a later tap
					 // overwrites the fields before the thread may run.
					 final String fileName=audioFileName;
					 final String remotePath=audioPath;
					 final OverlayItem tappedItem=item;
					 final String img=smaImg;
					 final long id=hotspotId;
					 new Thread(){
							@Override
				            public void run(){
								FileUtil fileUtil=new FileUtil();
								String aduioPath=fileUtil.getAduioPath()+fileName;
								try {
									Log.w("", aduioPath);
									// On an IOException, nothing is posted, so the activity gets
									// no playback message.
									FileUtil.downloadForCache(remotePath, aduioPath);		
									Message message=new Message();
									message.what=MEDIA_MSG;
									Bundle bundle=new Bundle();
									bundle.putString("audioPath", aduioPath);
									// base_audioPath is the raw segment between the two '#',
									// without the prefix that audioPath carries.
									bundle.putString("base_audioPath", tappedItem.getTitle().substring(tappedItem.getTitle().indexOf("#")+1,tappedItem.getTitle().lastIndexOf("#")));
									bundle.putString("hotspotName", tappedItem.getSnippet().toString());
									bundle.putString("hotImg", img);
									bundle.putLong("hotspotId", id);
									message.setData(bundle);
									leziyouMap.mhandler.sendMessage(message);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
					 }.start();
					}else{
	        			Toast.makeText(leziyouMap, "sorry! 該点无音频文件介绍", Toast.LENGTH_SHORT).show();
					}
					}
			});
			 hotIcon.setVisibility(View.VISIBLE);
			Log.w("hotspotId-image", hotspotId+"");
			    // Runs the thumbnail download off the calling thread.
			    new Thread() {	
					@Override
					public void run() {
						
						String imgUrl = smaImg;
						FileUtil fUtil = new FileUtil();
						try {
					        // Failures are caught and the message is still sent, so mHandler
					        // decides from the local path whether an image exists.
					        AppCache.downloadImgForCache(imgUrl);
						} catch (Exception e) {
							e.printStackTrace();
						}
						Message message = new Message();
						message.what = IMG_FINISH;
						Bundle bundle = new Bundle();
						bundle.putString("imgUrl", imgUrl);
						message.setData(bundle);
						mHandler.sendMessage(message);	
					}
			    	
			    }.start();
		}
		// The listeners are set for both branches; for the current-location marker the snippet
		// check at the start of the listener makes them do nothing.
		textView2.setOnClickListener(showDetaiListener);
		textView1.setOnClickListener(showDetaiListener);
		hotIcon.setOnClickListener(showDetaiListener);
		return true;
	}
	
	/**
	 * 详情
	 */
	private View.OnClickListener showDetaiListener=new View.OnClickListener() {		
		@Override
		public void onClick(View v) {
			if(!item.getSnippet().toString().endsWith("1")){				
				try {
					Intent intent=new Intent();
					intent.putExtra("HOTSPOTID", hotspotId);
					intent.setClass(leziyouMap,HotspotInfoActivity.class);
					leziyouMap.startActivity(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	/**
	 * add a overlay
	 * @param overlay
	 */
	public void addOverlay(OverlayItem overlay) {	    
	    // populate() makes ItemizedOverlay rebuild its items from size() and createItem(), so an
	    // added item is drawn and can be tapped.
	    mapOverlays.add(overlay);	    
	    this.populate();
	}	
	/**
	 * 转换经纬度
	 */
	public String GeoPointToString(GeoPoint geoPoint)	{
		String geoPointString=null;
		if(geoPoint!=null){
			try 
			{
				// Converts E6 integer microdegrees to degrees, for example 39915000 becomes
				// 39.915. The result is "lat,lng", or null for a null point.
				double geoLatitude = geoPoint.getLatitudeE6()/1e6;
				double geoLongitude = geoPoint.getLongitudeE6()/1e6;
				geoPointString =String.valueOf(geoLatitude) +","+String.valueOf(geoLongitude);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
		return geoPointString;
	}
	

}
