/*
 * Lists the hotspots of the current city that the user has not signed in at, ordered by distance,
 * and signs the user in by QR code or GPS. onCreate attaches an adapter to the hotspots list and
 * starts initData on a background thread. The result arrives as a DATA_LOAD_FIN or DATA_LOAD_FAIL
 * message on handler. After a successful load, initGps registers the location listener, and each
 * fix re-sorts the list through locationChange. A GPS sign-in uses current_loc, or sets isSign so
 * that the next fix triggers it. A QR sign-in reads the "QR_result" cache entry in onResume. Every
 * sign-in thread reports back with a SIGN_SUCCESS message that handler shows as a toast.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.HotspotAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.webapi.SigninDataApi;
import cn.net.torsalix.android.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class UnSignActivity extends Activity {
    private static final int SIGN_FAIL          = 0x102;
    private static final int DATA_LOAD_FIN      = 0x100 ;
    private static final int SIGN_SUCCESS       = 0x101 ;
    private static final int DATA_LOAD_FAIL     = 0x103 ;

    private HotspotAdapter hotspotAdapter;

    private TextView titleTv;

    private TextView showMsg;
    private 	int id;

    private ListView listView;
    private List<Hotspot>hotspots=new ArrayList<Hotspot>();

    private TextView scanView;

    private TextView gpsView;

    private LocationManager locationManager;

    private Location location;
    /**
     * 1 means a GPS sign-in was requested before any fix. The listener signs in on the next fix
     * and resets the flag to 0.
     */
    private int isSign=0;

    private List<Bitmap> bList=new ArrayList<Bitmap>();

    /**
     * Updates come from the GPS provider at the interval chosen in initGps and after at least 10
     * metres of movement.
     */
    private LocationListener listener= new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            current_loc=location;
            locationChange(location);
            Log.w("定位到当前位置",location.toString());

            if(isSign==1){
                // Cleared before the thread starts, so that a second fix cannot start a second
                // sign-in.
                isSign=0;
                new Thread(){
                    @Override
                    public void run() {
                        SigninDataApi signinDataApi=new SigninDataApi();
                        // signByGps is a network call, so it runs off the main thread; a null
                        // result shows the generic failure text in handler.
                        String msg=signinDataApi.signByGps(current_loc);
                        handler.sendMessage(handler.obtainMessage(SIGN_SUCCESS,msg));
                    }
                }.start();
            }

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }
    };

    /**
     * 当前位置
     */
    private Location current_loc;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.unsign_info);

        titleTv=(TextView)findViewById(R.id.module_top_title);
        listView=(ListView) findViewById(R.id.activity_hotspotlist_id);
        hotspotAdapter = new HotspotAdapter(UnSignActivity.this,
                hotspots,listView) ;
        listView.setAdapter(hotspotAdapter);
        showMsg=(TextView)findViewById(R.id.activity_none);
        titleTv.setText("立即签到");
        // Starts only the background fetch. The list stays empty until handler receives the
        // result.
        initData();

        scanView=(TextView)findViewById(R.id.scan);
        scanView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scan result is not returned to this screen directly; onResume picks it up
                // from AppCache under "QR_result".
                startActivity(new Intent(UnSignActivity.this,
                        CaptureActivity.class));
            }
        });

        gpsView=(TextView)findViewById(R.id.gps);
        gpsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // current_loc is set only by the listener, so this branch needs at least one live
                // fix since GPS started.
                if(current_loc!=null) {
                    new Thread() {
                        @Override
                        public void run() {
                            SigninDataApi signinDataApi = new SigninDataApi();
                            String msg = signinDataApi.signByGps(current_loc);
                            handler.sendMessage(handler.obtainMessage(SIGN_SUCCESS, msg));
                        }
                    }.start();
                }
                else {
                    isSign=1;
                    Toast.makeText(UnSignActivity.this,"正在定位当前位置...请稍后重试",Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    protected void onPause() {
        try{
            // locationManager stays null until initGps has run. A pause before the list loads
            // makes this call throw, and the catch absorbs it.
            locationManager.removeUpdates(listener);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Read into a final local so that the thread keeps the value after the cache entry is
        // removed. The entry is removed so that a later resume does not submit the same code
        // again.
        final String qr_result=(String) AppCache.get("QR_result");
        if(qr_result!=null) {
            new Thread() {
                @Override
                public void run() {
                    SigninDataApi signinDataApi = new SigninDataApi();
                    Log.w("qr", qr_result);
                    String msg = signinDataApi.signByCode(qr_result);
                    handler.sendMessage(handler.obtainMessage(SIGN_SUCCESS, msg));
                }
            }.start();
            AppCache.remove("QR_result");
        }
        // onPause removed the listener; once the list has loaded, GPS updates start again.
        if(locationManager!=null) {
            initGps();
        }
        super.onResume();
    }

    /**
     * 加载当前城市未签到的景点列表
     *
     */
    private void initData(){
        new Thread(){
            public void run(){
                SigninDataApi signinDataApi=new SigninDataApi();
                try {
                    // The city id is turned into a string by concatenation, for example 12 becomes
                    // "12".
                    List<Hotspot> tempList = signinDataApi.getUnSignHotspotList(""+AppCache.getCity().getId());
                    // A null or empty list sends DATA_LOAD_FAIL. An exception is only logged and
                    // sends no message, so the list stays empty and no message is shown.
                    if(tempList!=null&&tempList.size()>0){
                        handler.sendMessage(handler.obtainMessage(DATA_LOAD_FIN, tempList));
                    }
                    else{
                        handler.sendEmptyMessage(DATA_LOAD_FAIL);
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 获取gps位置信息
     */
    public void initGps(){
        String serviceName = Context.LOCATION_SERVICE;
        // 获得LocationManager对象
        locationManager = (LocationManager)
                this.getSystemService(serviceName);
        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        /**有 GPS 位置时优先使用，否则使用网络定位 **/
        Location gpsLocation=locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        if(gpsLocation!=null)
            location=gpsLocation;

        // 节电模式下采用30s的更新频率
        long updateInterval=5000L;
        // Only the exact value "1" switches to 30000 ms. A missing key or any other value keeps
        // 5000 ms.
        String powerSaving=AppConfig.getInstance().getStoreValue("POWER_SAVING_MODE");

        if(powerSaving!=null&&powerSaving.equals("1")){
            updateInterval=30000L;
        }
        /*
         *设置位置监听器，参数含义如下：
         *String provider : Location Provider的名称
         *long minTime : 两次更新之间的最小时间间隔，以毫秒为单位
         *float minDistance : 两次更新之间的最小距离，以米为单位
         *LocationListener listener : 用于响应位置变化的监听器
         */
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval,10.0f, listener);

        // The last-known fix sorts the list at once and is cached under "LOCATION". It does not
        // set current_loc, so the GPS button still waits for a listener update.
        if(location!=null){
            /** 缓存当前位置**/
            AppCache.put("LOCATION", location);
            locationChange(location);
        }
    }
    /**
     * 根据位置更新相应的view
     */
    public void locationChange(Location loc){
        // A null location makes no change.
        if(loc!=null&&hotspots!=null){
            // 写入相关景点距离
            AppMethod.setDistance(hotspots, loc);
            //按照距离从近到远进行排序
            Collections.sort(hotspots,new Comparator<Object>() {
                @Override
                public int compare(Object object1, Object object2) {
                    Hotspot ob1=(Hotspot)object1;
                    Hotspot ob2=(Hotspot)object2;
                    // Ascending order: distances 300 and 120 compare as 1, so 120 comes first.
                    // Equal distances compare as 0.
                    return ob1.getDistance() > ob2.getDistance() ? 1
                            : (ob1.getDistance() < ob2.getDistance() ? -1 : 0);
                }
            });
            // The sort rearranges the adapter's list in place, so only a notify is needed.
            hotspotAdapter.notifyDataSetChanged();
        }
    }

    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case SIGN_SUCCESS:
                    // A null reply from either sign-in call shows the same network message as
                    // SIGN_FAIL.
                    if(msg.obj!=null)
                        Toast.makeText(UnSignActivity.this,""+(String)msg.obj,Toast.LENGTH_LONG).show();
                    else
                        Toast.makeText(UnSignActivity.this,"网络异常，或未发现签到点，请确认后重试...",Toast.LENGTH_LONG).show();
                    break;
                case SIGN_FAIL:
                    Toast.makeText(UnSignActivity.this,"网络异常，或未发现签到点，请确认后重试...",Toast.LENGTH_LONG).show();
                    break;
                case DATA_LOAD_FIN:
                    // hotspots is the adapter's list, so it is refilled here on the UI thread.
                    hotspots.clear();
                    hotspots.addAll((List<Hotspot>) msg.obj);
                    hotspotAdapter.notifyDataSetChanged();
                    // GPS starts only after the list has loaded, so the first fix can sort real
                    // entries. A screen that is finishing starts none, as onDestroy may have run.
                    if (isFinishing()) {
                        break;
                    }
                    initGps();
                    break;
                case DATA_LOAD_FAIL:
                    // The "none" text replaces the list; nothing here shows the list again.
                    showMsg.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    break;
            }
        }
    };

}
