/*
 * Lists the offline notes of one city and note type in a WebView, choosing one of three asset
 * pages by the type's display type. Each page reaches the activity through a bridge named
 * noteService. The page's getData loads the notes, from the history DAO when AppCache's
 * OFFLINE_MODEL is "BROWSE" and from the note DAO otherwise, and passes them to setNoteList. For
 * the picture layout, putSmaImgs then sends each existing thumbnail path to setSmaImg from a
 * background thread. clickOnAndroid opens either OffImageActivity or OffLineNoteInfoActivity for
 * the tapped note.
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
import android.widget.ProgressBar;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.domain.NoteType;

import com.alibaba.fastjson.JSON;

import java.io.File;
import java.util.List;

/**
 * 
 * @Description：离线攻略列表页面
 * @File：OffLineNoteListActivity.java
 * @Package cn.net.torsalix.android.activity
 * @Title: OffLineNoteListActivity
 */
public class OffLineNoteListActivity extends ParentActivity {
	private Long cityId;
	private Long noteTypeId;
	private NoteType noteType;
	private WebView webView;
	/**
	 * Written by putWebNoteList and read by the putSmaImgs thread; it stays null if loading
	 * failed.
	 */
	private List<Note> notes;// 要显示的攻略笔记
	private ProgressBar progressBar;
	protected static final int INIT_FINISH = 0x108;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.offline_note_list);
		progressBar = (ProgressBar) findViewById(R.id.circleProgressBar);
		if (progressBar != null) {
			progressBar.setIndeterminate(false);
			progressBar.setVisibility(View.VISIBLE);
		}
		Bundle bundle = getIntent().getExtras();
		// Both ids come from extras and default to 0 when absent; they form the filter for the
		// note query.
		cityId = bundle.getLong("cityId");
		noteTypeId = bundle.getLong("noteTypeId");
		try {
			noteType = DaoFactory.getNoteTypeDao().getObject(noteTypeId);
		} catch (DBException e) {
			e.printStackTrace();
		}

		webView = (WebView) findViewById(R.id.webView_id);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		
		// PIC_TITLE_DES_TYPE gets the page with thumbnails, TITLE_DES_TYPE the title page, and any
		// other display type the plain list.
		if (NoteType.PIC_TITLE_DES_TYPE == noteType.getDisplayType()) {

			webView.loadUrl("file:///android_asset/www/off_note_list_vice_title.html");
			webView.addJavascriptInterface(new Object() {
				public void clickOnAndroid(String id) {
					Log.d("noteId", id);
					if (id != null && id.length() > 0) {
						// The id is stored in AppCache under "noteId" before navigating, as well
						// as being passed to visitNote.
						AppCache.put("noteId", Long.valueOf(id));
						visitNote(Long.valueOf(id));
					}
				}

				public void closeProgressBar() {
					Message msgMessage = new Message();
					msgMessage.what = INIT_FINISH;
					xHandler.sendMessage(msgMessage);
				}
				// Lets the page warn that a note's details are not available offline. This variant
				// shows its toast through AppMethod.getToast, the other two through
				// Toast.makeText.
				public void showMsg(){
					AppMethod.getToast(OffLineNoteListActivity.this, "sorry！你未下载离线包或者未在线浏览过此攻略信息，所以无法查看详情。").show();
				}
				// Order matters: putSmaImgs reads the notes field that putWebNoteList fills first.
				public void getData() {
					putWebNoteList();
					putSmaImgs();
				}
			}, "noteService");
		} else if (NoteType.TITLE_DES_TYPE==noteType.getDisplayType()){
			
			webView.loadUrl("file:///android_asset/www/off_note_list_title.html");
			webView.addJavascriptInterface(new Object(){
				
				public void clickOnAndroid(String id){
					Log.d("noteId", id);
					if (id != null && id.length() > 0) {
						AppCache.put("noteId", Long.valueOf(id));
						visitNote(Long.valueOf(id));
					}
				}
				public void showMsg(){
					Toast.makeText(OffLineNoteListActivity.this, "sorry！你未下载离线包或者未在线浏览过此攻略信息，所以无法查看详情。", Toast.LENGTH_SHORT).show();
				}
				public void closeProgressBar(){
					Message msgMessage = new Message();
					msgMessage.what = INIT_FINISH;
					xHandler.sendMessage(msgMessage);
				}
				public void getData() {
					putWebNoteList();
				}
				
			}, "noteService");
		}else {
			webView.loadUrl("file:///android_asset/www/off_note_list.html");
			webView.addJavascriptInterface(new Object() {
				public void clickOnAndroid(String id) {
					Log.d("noteId", id);
					if (id != null && id.length() > 0) {
						AppCache.put("noteId", Long.valueOf(id));
						visitNote(Long.valueOf(id));
					}
				}
				
				public void closeProgressBar() {
					Message msgMessage = new Message();
					msgMessage.what = INIT_FINISH;
					xHandler.sendMessage(msgMessage);
				}
				public void showMsg(){
					Toast.makeText(OffLineNoteListActivity.this, "sorry！你未下载离线包或者未在线浏览过此攻略信息，所以无法查看详情。", Toast.LENGTH_SHORT).show();
				}
				public void getData() {
					putWebNoteList();
				}
			}, "noteService");
		}
	}

	/**
	 * Here the handler's only job is hiding the spinner.
	 */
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
	 * @description:
	 * load the note list for the page
	 * 
	 */
	private void putWebNoteList() {
		Note note = new Note();
		note.setCityId(cityId);
		note.setNoteTypeId(noteTypeId);
		try {
			// "BROWSE" mode reads notes kept from online browsing through the history DAO; any
			// other mode reads the note DAO.
			if ("BROWSE".equals(AppCache.get("OFFLINE_MODEL"))) {
				notes = DaoFactory.getHistroyNoteDao().getList(note);
			} else {
				notes = DaoFactory.getNoteDao().getList(note);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-null but empty list is still sent, as "[]". With no list at all, the spinner is
		// hidden from here because the page has nothing to render.
		if (notes != null) {
			final String jsonStr = JSON.toJSONString(notes);
			Log.d("JSONNoteList", jsonStr);
			// Bridge calls run off the main thread, so the page is called through xHandler.
			xHandler.post(new Runnable() {
				public void run() {
					webView.loadUrl("javascript:setNoteList(" + jsonStr + ")");
				}
			});
		}else {
			Message msgMessage = new Message();
			msgMessage.what = INIT_FINISH;
			xHandler.sendMessage(msgMessage);
		}

	}

	/**
	 * @description:
	 * 跳到相应攻略页面
	 * 
	 */
	private void visitNote(Long noteId) {
		try {
			Note note = null;
			if ("BROWSE".equals(AppCache.get("OFFLINE_MODEL"))) {
				note = DaoFactory.getHistroyNoteDao().getObject(noteId);
			} else {
				note = DaoFactory.getNoteDao().getObject(noteId);
			}
            // Notes marked with more-image value 1 open OffImageActivity, which gets no extras.
            // All other notes open the detail page with their id.
            if (note!=null && note.getIsMoreImg().intValue()==1) {
            	Intent intent=new Intent();
            	intent.setClass(OffLineNoteListActivity.this, OffImageActivity.class);
            	AppMethod.StartActivityWithAnimationEffects(this, intent);
			} else {
				Bundle bundle = new Bundle();
				// No "isPersnoal" extra is set, so OffLineNoteInfoActivity takes its regular-note
				// path. If no note was found, the call here throws and the catch below prints it,
				// so nothing opens.
				bundle.putLong("noteId", note.getId());
				Intent intent = new Intent(OffLineNoteListActivity.this,OffLineNoteInfoActivity.class);
				intent.putExtras(bundle);
				AppMethod.StartActivityWithAnimationEffects(OffLineNoteListActivity.this, intent);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The file checks run on a separate thread, and each result is posted to xHandler for the
	 * page.
	 */
	private void putSmaImgs() {
		new Thread() {

			@Override
			public void run() {
				// Reads the list once, so later changes to the field don't affect this pass.
				List<Note> notes=OffLineNoteListActivity.this.notes;
				if ((notes != null) && (notes.size() > 0)) {
					for (Note note : notes)// 根据攻略列表的id，处理上面显示的图片
					{
						String localImg = FileUtil.getImgLocalPath(note.getSmaImg());
						// The message joins id and path with "#", for example "42#" followed by
						// the local thumbnail path.
						final String info = (new StringBuilder(String.valueOf(note.getId().toString()))).append("#").append(localImg).toString();
						File file = new File(localImg);
						// A note is skipped unless its thumbnail file exists and the path contains
						// a dot.
						if (file.exists() && localImg.indexOf(".") != -1)// 图片存在
						{
							// The page is called on the main thread, after setNoteList.
							xHandler.post(new Runnable() {
								public void run() {
									webView.loadUrl((new StringBuilder("javascript:setSmaImg(")).append(JSON.toJSONString(info)).append(")").toString());
								}
							});
							Log.w("noteList_img\t", info);
						}
					
					}

				}
			}

		}.start();
	}
}
