/*
 * Offline screen with two tabs: cities from the city DAO and the user's personal notes, each
 * loaded synchronously in onCreate. A DAO failure is printed and yields null, which leaves that
 * list without an adapter. Tapping a note puts its id both into AppCache under "noteId" (the key
 * OffImageActivity reads) and into the intent bundle, then opens OffLineNoteInfoActivity.
 */
package cn.net.torsalix.android.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.OfflineCityListAdapter;
import cn.net.torsalix.android.adapter.PersonalNoteListAdapter;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.PersonalNote;

import java.util.List;

/**
 * TabActivity provides getTabHost, which createTabs uses to build the tabs from the layout's
 * content views.
 */
public class OffLineActivity extends TabActivity {
	private static final String LogTag = "OffLineActivity";
	private TextView title1;
	private TextView title2;
	private TextView title3;
	private ListView cityList;
	private ListView personalNoteList;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Called after super.onCreate but before setContentView, as window features require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lineoff_tabs);
		createTabs();
		cityList = (ListView) findViewById(R.id.listView2_id);
		personalNoteList = (ListView) findViewById(R.id.listView3_id);
		title1 = (TextView) findViewById(R.id.title1_id);
		title1.setText("  浏览城市列表");
		title2 = (TextView) findViewById(R.id.title2_id);
		title2.setText("  城市列表");
		title3 = (TextView) findViewById(R.id.title3_id);
		title3.setText("  我的攻略");
		getBrowseCity();
		// Declared final so the anonymous click listener can read personalNotes.
		final List<City> citys = getDownloadCity();
		final List<PersonalNote> personalNotes = getPersonalNotes();
		// An empty but non-null result still gets an adapter; only a DAO failure skips it.
		if(citys != null) {
			cityList.setAdapter(new OfflineCityListAdapter(this, citys));
			cityList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		}
		if(personalNotes != null) {
			personalNoteList.setAdapter(new PersonalNoteListAdapter(this, personalNotes));
			personalNoteList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
			personalNoteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes the same list the adapter was built from, so row order and
					// list order match.
					PersonalNote personalNote = personalNotes.get(position);
					Bundle bundle = new Bundle();
					AppCache.put("noteId", personalNote.getId());
					bundle.putLong("noteId", personalNote.getId());
					// The flag is stored as the string "true", not a boolean, so the receiver has
					// to read it with getString.
					bundle.putString("isPersnoal", "true");
					Intent intent = new Intent(OffLineActivity.this, OffLineNoteInfoActivity.class);
					intent.putExtras(bundle);
					AppMethod.StartActivityWithAnimationEffects(OffLineActivity.this, intent);
				}
			});
		}
	}
	
	/**
	 * 浏览城市信息
	 */
	
	private List<City> getBrowseCity() {
		// Returns null when the DAO throws DBException; callers must handle null.
		List<City> result = null;
		try {
		result = DaoFactory.getCityDao().getHistroyList();
		} catch(DBException dbe) {
			dbe.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 城市列表
	 */
	
	private List<City> getDownloadCity() {
		// Same null-on-DBException contract as getBrowseCity.
		List<City> result = null;
		try {
			result = DaoFactory.getCityDao().getList(null);
		} catch(DBException dbe) {
			dbe.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 我的攻略
	 */
	
	private List<PersonalNote> getPersonalNotes() {
		// Same null-on-DBException contract; onCreate skips the note list adapter when this
		// returns null.
		List<PersonalNote> result = null;
		try {
			result = DaoFactory.getPersonalNoteDao().getList(null);
		} catch(DBException dbe) {
			dbe.printStackTrace();
		}
		return result;
	}
	
	/**
	 * 创建两个标签
	 */
	
	private void createTabs() {
		TabHost tabHost;
		tabHost = getTabHost();
		// 攻略的标签
		 tabHost.addTab(tabHost.newTabSpec("download_tab")
		            .setIndicator("官方攻略")
		            .setContent(R.id.content2));
		                  
		// 个人攻略的标签 
		tabHost.addTab(tabHost.newTabSpec("personalNote_tab")
		            .setIndicator("我的攻略")
		            .setContent(R.id.content3));
		 // Selects the first tab, the city list, on entry.
		 getTabHost().setCurrentTab(0);
		 TabWidget tw = tabHost.getTabWidget();
		 // Applies the same styling to each tab indicator: height fixed at 40 pixels, icon height
		 // zeroed so it takes no space, and the label centred.
		 for (int i = 0; i < tw.getChildCount(); i++) {  		 	 
		        final View vwTabWidget = tw.getChildAt(i);  
		        ViewGroup.LayoutParams vwParams = vwTabWidget.getLayoutParams();  		         
		        vwParams.height = 40;
		        ImageView iv = (ImageView) tw.getChildAt(i).findViewById(android.R.id.icon);
		        iv.getLayoutParams().height = 0;		         
		        // The cast assumes each indicator is a RelativeLayout whose second child is the
		        // title; any other structure throws ClassCastException.
		        TextView tv = (TextView) ((RelativeLayout) tw.getChildAt(i)).getChildAt(1);
		        tv.getLayoutParams().height = 40;
		        tv.setGravity(Gravity.CENTER);
		 }   
	}
}
