/*
 * Shows the member's personal notes in a WebView page loaded from app assets, with data passed to
 * the page over a JavaScript bridge named noteService. The page calls getData to pull the list:
 * putWebNoteList reads it from AppCache and serialises it with fastjson into the page's
 * setNoteList, or, when it is empty, sets isZero and posts INIT_FINISH. The page calls
 * closeProgressBar to post INIT_FINISH, and calls clickOnAndroid with a note id to open that note
 * through visitNote. xHandler handles INIT_FINISH on the main thread by hiding the progress bar
 * and, if isZero is set, replacing the WebView with a message.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.PersonalNote;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 
 * 个人攻略列表的展示
 */
public class PersonalNoteListActivity extends ParentActivity {

	private WebView webView;// webview 显示攻略列表
	private ProgressBar progressBar;
	private List<PersonalNote> notes;
	/**
	 * Message code shared by the bridge and putWebNoteList; it is the only code xHandler handles.
	 */
	protected static final int INIT_FINISH = 0x108;
	/**
	 * Starts true, so an INIT_FINISH that arrives before getData has run shows the empty message;
	 * putWebNoteList then sets it from the cached list.
	 */
	private Boolean isZero=true;

	/**
	 * Created while the activity is constructed on the main thread, so messages and posts sent
	 * from bridge callbacks run where views may be touched.
	 */
	protected Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_FINISH:
				if (isZero) {
					String ss="你还没添加个人攻略。如需要定制个人攻略，请到www.travel-guide.example登陆添加";
					TextView text_none=(TextView)findViewById(R.id.textView3_id);
					text_none.setText(ss);
					text_none.setVisibility(View.VISIBLE);
					
					webView.setVisibility(View.GONE);
					
				} 			
				progressBar.setVisibility(View.GONE);
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_note_list);
		ExitApplication.getInstance().addActivity(this);// 加入list中
		widgetBind();
		progressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		
		if (progressBar != null) {				
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.VISIBLE);
		}
		webView = (WebView) findViewById(R.id.webView_id);//初始化webview
		WebSettings webSettings = this.webView.getSettings();//获取webview控件中的内置的WebSettings的属性值
		webSettings.setJavaScriptEnabled(true);//可以让网页的执行JavaScript脚本
		webView.setVerticalScrollBarEnabled(false);
		 webView.loadUrl("file:///android_asset/www/note_list.html");//加载本地的页面

		// Exposes this object to page scripts under the name noteService; its methods are called
		// from the page, not from Java.
		webView.addJavascriptInterface(//把本地对象公开给WebView
				new Object() {
					public void clickOnAndroid(String id) {//当通过HTML页面在页面中发生某种状态改变时，想要把改变结果告诉Android应用程序，
						Log.d("noteId", id);					
						// A null or empty id is ignored; a non-numeric id makes Long.valueOf throw
						// inside the bridge call.
						if (id !=null && id.length()>0) {								
							visitNote(Long.valueOf(id));
						}

					}

					public void closeProgressBar() {//关闭进度条
						Message msgMessage=new Message();
						msgMessage.what=INIT_FINISH;
						xHandler.sendMessage(msgMessage);
						
					}
					// Entry point the page uses to request the note list.
					public void getData(){
						putWebNoteList(); 
					}

				}, "noteService");
	}
	private void widgetBind() {
		TextView title = (TextView) findViewById(R.id.module_top_title);
		title.setText("我的攻略");
		Button rbt=(Button)findViewById(R.id.module_top_right);
		rbt.setVisibility(View.GONE);
		Button top_back = (Button) findViewById(R.id.module_top_left);
		top_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
}
	private void putWebNoteList() {
		// 向webview发送数据 只能含有一个参数 不允许重复加载攻略列表
		notes = AppCache.getPersonalNoteList();
		if (notes != null && notes.size()>0) {
			isZero=false;
			final String jsonStr = JSON.toJSONString(notes);
			Log.d("JSONNoteList", jsonStr);		
			// JSON text is a valid JavaScript literal, so it is passed straight into the
			// setNoteList call without quoting. Bridge calls run off the main thread, so the page
			// is called through xHandler.
			xHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:setNoteList(" + jsonStr + ")");// 把notes转换成json
				}
			});
		} else {
			
			// With a missing or empty list, INIT_FINISH with isZero true hides the WebView and
			// shows the no-notes message.
			isZero=true;
			xHandler.sendEmptyMessage(INIT_FINISH);
			
		}
	}
	private void visitNote(Long id) {
		// Linear search for the clicked id in the last list sent to the page; an id not found
		// there does nothing.
		if (notes != null) {
			for (PersonalNote personalNote : notes) {
				if (id.equals(personalNote.getId())) {
					Bundle bundle = new Bundle();
					bundle.putLong("noteId", personalNote.getId());
					bundle.putString("isPersnoal", "Y");
					Intent intent = new Intent(this,OffLineNoteInfoActivity.class);
					
					intent.putExtras(bundle);
					AppMethod.StartActivityWithAnimationEffects(this, intent);
					break;
				}
			}
		}
	}
	

}
