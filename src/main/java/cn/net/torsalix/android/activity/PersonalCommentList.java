/*
 * Shows the current member's comments split into two lists that a pair of radio buttons switch
 * between: type 1 in the first list and type 2 in the second. onCreate calls createTabs first to
 * bind the lists and wire the radio listeners. It then reads MEMBER_ID from the AppConfig store,
 * fetches that member's comments through CommentDataApi and filters them by type with
 * selectTypeComments. The radio listeners read the noteComments and hotspotComments fields, and
 * show an empty-state message in place of a list when the chosen one is null or empty.
 */
package cn.net.torsalix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.PersionCommentListAdapter;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.webapi.CommentDataApi;

import java.util.ArrayList;
import java.util.List;

public class PersonalCommentList extends ParentActivity {
	private static final String LogTag = "PersonalCommentList";
	
	//第一个列表，攻略点评，第二个列表，热点点评
	private ListView noteCommentList;
	private ListView hotspotCommentList;	
	
	
	/**
	 * Filled once in onCreate. Both stay null if the fetch throws or returns nothing, which the
	 * radio listeners treat the same as an empty list.
	 */
	List<Comment> noteComments = null;
	List<Comment> hotspotComments = null;	
	private TextView none_txtview;
	
	private Button backbt, rightBt;
	private TextView titlteTv;

	private TabHost tabhost;	 
	 
    private RadioButton comment_hotspot,comment_note;
 
	private TabWidget tabWidget;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_tabs);
		ExitApplication.getInstance().addActivity(this);// 加入list中
		// Must run before the adapters are set below, because it assigns both ListView fields.
		createTabs();
		titlteTv = (TextView) findViewById(R.id.module_top_title);
		rightBt = (Button) findViewById(R.id.module_top_right);
		backbt = (Button) findViewById(R.id.module_top_left);
		titlteTv.setText("点评管理");
		rightBt.setVisibility(View.GONE);
	    none_txtview=(TextView) findViewById(R.id.textView3_id);
	    none_txtview.setVisibility(View.GONE);

		backbt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Needs a numeric MEMBER_ID in the store: Long.valueOf throws NumberFormatException on
		// null or non-numeric text, and this call sits outside the try below.
		Long memberId = Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID"));
		try {
			List<Comment> comments = CommentDataApi.getMemberComments(memberId);
			//获取攻略点评
			noteComments = selectTypeComments(comments, 1);
			//获取热点点评
			hotspotComments = selectTypeComments(comments, 2);

		} catch (Exception e) {
			// On failure both lists keep their null start value, and the adapters below are built
			// with null.
			e.printStackTrace();
		}
		
		//设置攻略点评,评论列表
		PersionCommentListAdapter datasAdapter = new PersionCommentListAdapter(PersonalCommentList.this, noteComments);
		noteCommentList.setAdapter(datasAdapter);
		//设置热点点评,评论列表
		PersionCommentListAdapter hotspotatasAdapter = new PersionCommentListAdapter(PersonalCommentList.this, hotspotComments);
		hotspotCommentList.setAdapter(hotspotatasAdapter);
	}

	
	
	private void createTabs() {
		noteCommentList = (ListView) findViewById(R.id.listView1_id);		
		hotspotCommentList = (ListView) findViewById(R.id.listView2_id);		
		
		// Starts on the first list, matching the left radio button; the empty-state check runs
		// only in the listeners, when a button becomes checked.
		hotspotCommentList.setVisibility(View.GONE);
		noteCommentList.setVisibility(View.VISIBLE);
	    
	    comment_note = (RadioButton) this.findViewById(R.id.noteinfo_radio_left);
	    comment_hotspot = (RadioButton) this.findViewById(R.id.noteinfo_radio_right);
	    comment_hotspot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {    	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {			
				
				if(isChecked)
	    		{
	    			none_txtview.setVisibility(View.GONE);  
	    			hotspotCommentList.setVisibility(View.VISIBLE);
	    			noteCommentList.setVisibility(View.GONE);
	    			
	    			// Null and empty are handled alike: with zero type-2 comments,
	    			// hotspotCommentList is hidden and the hotspot message is shown in its place.
	    			if(hotspotComments==null || (hotspotComments!=null && hotspotComments.size()<1))
	    			{
	    				none_txtview.setText("你没有点评任何热点哦！");
	    				none_txtview.setVisibility(View.VISIBLE);
	    				
	    				hotspotCommentList.setVisibility(View.GONE);
	    			}
	    		}
			}
		});
	    
	    comment_note.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {	    	
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked)
	    		{
					none_txtview.setVisibility(View.GONE);  
	    			hotspotCommentList.setVisibility(View.GONE);
	    			noteCommentList.setVisibility(View.VISIBLE);
	    			
	    			if(noteComments==null || (noteComments!=null && noteComments.size()<1))
	    			{
	    				none_txtview.setText("你没有点评任何攻略哦！");
	    				none_txtview.setVisibility(View.VISIBLE);
	    				
	    				noteCommentList.setVisibility(View.GONE);
	    			}
	    		}
			}
		});
	}

	/**
	 * Returns null for a null or empty input; otherwise returns a new list, possibly empty, of the
	 * comments whose type equals type, in their original order. For example, types [1,2,1] with
	 * type 1 give the first and third comments.
	 */
	private List<Comment> selectTypeComments(List<Comment> comments, int type) {
		List<Comment> selectComments = null;
		
		if(comments == null || comments.size() <= 0)
			return selectComments;
		
		selectComments = new ArrayList<Comment>();
		
		for(Comment c : comments) {
			if(c.getCommentType().intValue() == type) {
				selectComments.add(c);
			}		
		}
		
		return selectComments;
	}


}
