/*
 * Shows a city's note types as a grid of icons in a WebView, talking to the page through a bridge
 * named noteTyteService. The page's getData builds HTML that groups the types three to a block and
 * hands it to setNoteTypeContent. A tapped type id reaches clickOnAndroid, which opens
 * OffLineNoteListActivity with that type and this city. closeProgressBar hides the spinner through
 * xHandler.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.NoteType;

import com.alibaba.fastjson.JSON;

import java.util.List;

/**
 * 离线攻略分类页面
 * @Package:cn.net.torsalix.android.activity
 * @ClassName: OffLineNoteTypeActivity
 */


public class OffLineNoteTypeActivity extends ParentActivity {
	private WebView webView;
	private Long cityId;
	private ProgressBar progressBar;
	protected static final int INIT_FINISH = 0x108;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline_note_type);	
		progressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		if (progressBar != null) {
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.VISIBLE);
		}
		Bundle bundle=getIntent().getExtras();
		// The city filters the note types here and is passed on to the note list.
		cityId=bundle.getLong("cityId");
	    webView=(WebView) findViewById(R.id.webView_id);
	    WebSettings webSettings=webView.getSettings();
	    webSettings.setJavaScriptEnabled(true);
	    webView.setVerticalScrollBarEnabled(false);
	    webView.loadUrl("file:///android_asset/www/note_type_grids.html");
	    webView.addJavascriptInterface(new Object(){
	    	
			public void clickOnAndroid(String id) {
				Log.d("typeId", id);
				if(id!=null && id.length()>0)
				{
					visitNoteList(Long.valueOf(id));
				}
			}
			
			public void closeProgressBar() {
				Message msgMessage = new Message();
				msgMessage.what = INIT_FINISH;
				xHandler.sendMessage(msgMessage);
			}
		
			public void getData() {
				putNoteTypes();
			}
	    }, "noteTyteService");
	}
	
	protected Handler xHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case INIT_FINISH:
				progressBar.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * builds the note type grid (three per row) and puts it in the page
	 */
	private void putNoteTypes(){
		// Types are queried by the city alone.
		NoteType noteType=new NoteType();
		noteType.setCityId(cityId);
		List<NoteType> noteTypes=null;
		try {
			noteTypes=DaoFactory.getNoteTypeDao().getList(noteType);
		} catch (DBException e) {
			e.printStackTrace();
		}
		// Base address put in front of a type's img when no local image path is set.
		String siteRoot="http://www.guide-site.example/";
		String content="";
		if(noteTypes!=null){
			int arrlen=noteTypes.size();
			for(int i=0;i<arrlen;i++){
				NoteType nt=noteTypes.get(i);
				// The local icon path is derived from the type's name and overwrites any value
				// already on the object.
				nt.setLocalImg(LeziyouConstant.getLocalNoteTypeImagePath(nt.getName()));
				// Types are grouped three per block: i%3==0 opens a block and i%3==2 closes it.
				// For 7 types, blocks open at i=0, 3 and 6 and close at i=2 and 5.
				if(i%3==0){
					content+="<div class=\"grids\" style=\"float:left;\"><ul>";
				}
				// An icon uses the local path when one is set; otherwise it is loaded from the
				// site base plus the type's img.
				if(nt.getLocalImg()!=null && nt.getLocalImg()!="") {
					// The src and the name are HTML-escaped so their quotes or brackets cannot
					// break the markup. The numeric id is inserted as is.
					content+=("<li><a onclick=\"toNoteList("+nt.getId()+");\"><img src=\""+TextUtils.htmlEncode(nt.getLocalImg())+"\" border=0  height=\"60px\"/><br>");
				}else{
					content+=("<li><a onclick=\"toNoteList("+nt.getId()+");\"><img src=\""+TextUtils.htmlEncode(siteRoot+nt.getImg())+"\" border=0  height=\"60px\"/><br>");
				}
				// String.valueOf turns a null name into the text "null".
				content+="<font class=\"font-1\" style=\"color:#666666;\">"+TextUtils.htmlEncode(String.valueOf(nt.getName()))+"</font></a></li>";
				if(i%3==2){
					content+="</ul></div>";
				}
			}
		}
		// The whole HTML is JSON-quoted, so setNoteTypeContent receives a single string. With no
		// types, that string is empty. Bridge calls run off the main thread, so the page is called
		// through xHandler.
		final String script="javascript:setNoteTypeContent("+JSON.toJSONString(content)+")";
		xHandler.post(new Runnable() {
			public void run() {
				webView.loadUrl(script);
			}
		});
	}
	
	/**
	 * opens the offline note list of the given note type
	 */
	private void visitNoteList(Long noteTypeId){
		// Each note list gets the city of this page together with the tapped type id.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putLong("cityId", cityId);
		bundle.putLong("noteTypeId", noteTypeId);
		intent.setClass(this,OffLineNoteListActivity.class);
		intent.putExtras(bundle);
		AppMethod.StartActivityWithAnimationEffects(this, intent);
	}
	
	
}
