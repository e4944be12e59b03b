/*
 * Collects a title and body, builds a TravelNote with the stored member id and the current city
 * id, and posts it to the server on a worker thread. The reply comes back through a Handler to the
 * UI thread. A success result goes into AppCache under "addfinish" and the screen closes; a failed
 * post leaves the screen open with the text still in place.
 */
package cn.net.torsalix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.TravelNote;
import cn.net.torsalix.android.webapi.TravelNoteDataApi;

/**
 * 新增游记：标题和内容提交到服务器，成功后在 AppCache 放入 "addfinish"，
 * TravelNoteListActivity 返回时据此刷新列表。
 */
public class AddTravelNote extends ParentActivity {
	private EditText titleEt;
	private EditText contentEt;
	/**
	 * Created with the activity on the UI thread, so runnables posted from the upload thread run
	 * on the UI thread and may touch views and call finish.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.add_trave_note);
		ExitApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.module_top_title)).setText("新增游记");
		titleEt = (EditText) findViewById(R.id.travel_title);
		contentEt = (EditText) findViewById(R.id.travel_content);
		Button submitBt = (Button) findViewById(R.id.module_top_right);
		submitBt.setText("发布");
		submitBt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		findViewById(R.id.module_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void submit() {
		// Trimmed first, so a title or body of only spaces counts as empty and is rejected below.
		String title = titleEt.getText().toString().trim();
		String content = contentEt.getText().toString().trim();
		if (AppMethod.isEmpty(title) || AppMethod.isEmpty(content)) {
			Toast.makeText(this, "标题和内容不能为空！", Toast.LENGTH_LONG).show();
			return;
		}
		final TravelNote travelNote = new TravelNote();
		travelNote.setTitle(title);
		travelNote.setContent(content);
		// Like the list screen, this needs MEMBER_ID stored as digits.
		travelNote.setMemberId(Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID")));
		travelNote.setCityId(AppCache.getCurrentCityId());
		new Thread() {
			@Override
			public void run() {
				// The api answers "0" when the post fails.
				final String result = new TravelNoteDataApi().AddTravelNote(travelNote);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Null, "0" and "false" all mean failure; any other reply counts as
						// success, and that reply is itself what goes into the cache.
						if (result != null && !"0".equals(result) && !"false".equals(result)) {
							AppCache.put("addfinish", result);
							Toast.makeText(AddTravelNote.this, "发布成功", Toast.LENGTH_LONG).show();
							finish();
						} else {
							Toast.makeText(AddTravelNote.this, "发布失败！", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}
}
