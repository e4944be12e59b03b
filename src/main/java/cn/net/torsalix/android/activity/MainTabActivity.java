/*
 * Hosts the app's five main tabs in an AnimationTabHost, each showing the screen named by an
 * Intent built in onCreate. The map tab uses LeziyouMap when the Google Maps class can be loaded
 * and HotspotList otherwise. onCreate keeps the instance in a static field so that the static
 * gotoTab, showTab and getContext can reach the tab host from other screens, which works only
 * after onCreate has run. Going to the first tab, through a tab change or gotoTab(0), writes "0"
 * to AppCache under "isSpec".
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.view.AnimationTabHost;

public class MainTabActivity extends TabActivity implements TabHost.OnTabChangeListener{
    private AnimationTabHost tabHost;
    private Intent mUserInfoIntent;
    private Intent mMapIntent;
    private Intent mMoreIntent;
    private Intent mNoteIntent;
    private Intent mCityInfoIntent;
    
    private static final String NOTE = "首页";
    private static final String MAP = "地图";
    private static final String ACTIVITY = "互动";
    private static final String PERSON = "会员";
    private static final String MORE = "更多";
    /**
     * Null until onCreate reaches its assignment; gotoTab and showTab throw NullPointerException
     * before then.
     */
    private static MainTabActivity tabActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.maintabs);
        ExitApplication.getInstance().addActivity(this);
        
        tabHost = (AnimationTabHost) findViewById(android.R.id.tabhost);
        mCityInfoIntent = new Intent(MainTabActivity.this, NoteTypeActivity.class);
        try {
			// Probe for the Maps library: when the class is absent, the exception is caught and
			// the list screen is used instead.
			Class.forName("com.google.android.maps.MapActivity");
			mNoteIntent = new Intent(MainTabActivity.this, LeziyouMap.class);
		} catch (Exception e) {
			Toast.makeText(MainTabActivity.this, "Oop! google地图不可用", Toast.LENGTH_SHORT).show();
			mNoteIntent = new Intent(MainTabActivity.this, HotspotList.class);
		}
        
        mMapIntent = new Intent(MainTabActivity.this, TourActivity.class);
        mUserInfoIntent = new Intent(MainTabActivity.this, PersonalCenter.class);  
        mMoreIntent = new Intent(MainTabActivity.this, SettingActivity.class);
            
        // Tab positions follow this order, 0 to 4, which is the numbering gotoTab uses; tags are
        // the display titles.
        tabHost.addTab(buildTabSpec(NOTE, R.drawable.hometabs_icon_1, mCityInfoIntent));
        tabHost.addTab(buildTabSpec(MAP, R.drawable.hometabs_icon_6, mNoteIntent));
        tabHost.addTab(buildTabSpec(ACTIVITY, R.drawable.hometabs_icon_3, mMapIntent));
        tabHost.addTab(buildTabSpec(PERSON, R.drawable.hometabs_icon_4, mUserInfoIntent));
        tabHost.addTab(buildTabSpec(MORE, R.drawable.hometabs_icon_5, mMoreIntent));

        tabHost.setOpenAnimation(true);

        tabActivity = this;
        tabHost.setOnTabChangedListener(this);	
    }
    
    /**
     * Position 0 is the NOTE tab, so it resets "isSpec" the same way onTabChanged does for that
     * tag.
     */
    public static void gotoTab(int position){
    	if (position == 0) {
    		/** 清除方案 */
            AppCache.put("isSpec", "0");
		}
    	tabActivity.tabHost.gotoTab(position);   	
    }
    
    /**
     * Hides or shows only the tab bar; the current tab's content stays.
     */
    public static void showTab(boolean flag){
    	if (flag) {
    		tabActivity.tabHost.getTabWidget().setVisibility(View.VISIBLE); 
		}else {
	    	tabActivity.tabHost.getTabWidget().setVisibility(View.GONE);   		
		}
    	
    }
    /**
     * 构建带图标和标题的tab项
     * 
     * @param tag
     * @param resIcon
     * @param content
     * @return
     */
    private TabHost.TabSpec buildTabSpec(String tag, int resIcon, final Intent content) {
        View view = View.inflate(this, R.layout.item_tab, null);

        ImageView imageView = (ImageView) view.findViewById(R.id.tab_imageview_icon);
        imageView.setImageResource(resIcon);

        TextView textView = (TextView) view.findViewById(R.id.tab_textview_title);
        textView.setText(tag);

        // The title doubles as the tab id, which is what onTabChanged compares against NOTE.
        return tabHost.newTabSpec(tag).setIndicator(view).setContent(content);
    }
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	 // Returning false without calling super skips Activity's default back handling, so back
    	 // never closes this tab host from here.
    	 if (keyCode == KeyEvent.KEYCODE_BACK) {//屏蔽系统的返回事件
         		return false;
         }else{
        	 return super.onKeyDown(keyCode, event);
         }
    	
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    public static Activity getContext() {
        return tabActivity;
    }

	@Override
	public void onTabChanged(String tabId) {
		
		if (tabId.equals(NOTE)) {
			/** 清除方案 */
            AppCache.put("isSpec", "0");
		}
		Log.w("tabid", tabId);
	}
}
