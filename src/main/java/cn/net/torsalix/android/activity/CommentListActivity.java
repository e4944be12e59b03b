/*
 * Lists the comments on the note held in AppCache under "selectNote". The adapter is bound to an
 * empty list first, a worker thread fetches the comments, and a Handler created on the UI thread
 * posts them back into that same list. Offline, the list stays empty and only a notice is shown.
 */
package cn.net.torsalix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.CommentListAdapter;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.domain.Note;
import cn.net.torsalix.android.webapi.CommentDataApi;

import java.util.ArrayList;
import java.util.List;

/**
 * 游记的点评列表。游记取自 AppCache "selectNote"（ImageActivity 正在显示的那篇）。
 */
public class CommentListActivity extends ParentActivity {
	/**
	 * Shared with the adapter; the list is only added to on the UI thread, after which
	 * notifyDataSetChanged redraws it.
	 */
	private List<Comment> commentList = new ArrayList<Comment>();
	private CommentListAdapter commentListAdapter;
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comment_list);
		ExitApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.module_top_title)).setText("点评列表");
		findViewById(R.id.module_top_right).setVisibility(View.GONE);
		findViewById(R.id.module_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.commentListView);
		commentListAdapter = new CommentListAdapter(this, commentList);
		listView.setAdapter(commentListAdapter);
		// Checked after the adapter is set, so offline the screen shows an empty list rather than
		// nothing.
		if (AppCache.isOffLine()) {
			Toast.makeText(this, "需要联网...", Toast.LENGTH_LONG).show();
			return;
		}
		// Read on the UI thread and made final so the worker thread can use it; a Note must be
		// cached under "selectNote" before this screen starts.
		final Note note = (Note) AppCache.get("selectNote");
		new Thread() {
			@Override
			public void run() {
				final List<Comment> list = CommentDataApi.getCommonList(0,
						Comment.COMMENT_TYPE_NOTE, note.getId());
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (list != null && list.size() > 0) {
							commentList.addAll(list);
							commentListAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(CommentListActivity.this, "暂无点评", Toast.LENGTH_LONG).show();
						}
					}
				});
			}
		}.start();
	}
}
