/*
 * Lists stored messages from the message DAO and lets a long press delete one after confirmation;
 * opening the screen also clears the message notification. The right title button stays visible,
 * labelled to start the app, only when no running task checked has CityInfoActivity as its base
 * activity. Pressing it opens Leziyou and closes this screen. sList backs the adapter, so a
 * deletion removes the row from both the database and sList at the same position.
 */
package cn.net.torsalix.android.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.MessageAdapter;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.common.LeziyouConstant;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.SpecMes;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表
 * 
 */
public class Mess extends ParentActivity implements View.OnClickListener {
	private ListView listView;
	private Button closeBt;
	private List<SpecMes> sList = new ArrayList<SpecMes>();
	private MessageAdapter messageAdapter;
	private TextView titleTv;
	private Button startLzyBt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.message);
		listView = (ListView) findViewById(R.id.listView_id);
		closeBt = (Button) findViewById(R.id.module_top_left);
		titleTv = (TextView) findViewById(R.id.module_top_title);
		titleTv.setText("乐自游消息");
		startLzyBt = (Button) findViewById(R.id.module_top_right);
		closeBt.setOnClickListener(this);
		startLzyBt.setOnClickListener(this);
		try {
			// If getMsg throws, sList keeps its empty initial list and the adapter still gets a
			// valid list.
			sList = DaoFactory.getMessageDao().getMsg();

		} catch (DBException e) {
			e.printStackTrace();
		}
		if (isStartService(this) == true) {
			startLzyBt.setVisibility(View.GONE);
		} else {
			startLzyBt.setText("启动乐自游");
		}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Clears the message notification by its id, since its messages are now shown.
		nm.cancel(LeziyouConstant.MESSAGE_NOTICE);
		Log.w("listsize", sList.size() + "---");
		messageAdapter = new MessageAdapter(sList, Mess.this);
		listView.setAdapter(messageAdapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int position, long id) {
				// The negative button carries the confirm label and performs the deletion; the
				// positive button is the cancel and does nothing.
				new AlertDialog.Builder(Mess.this).setTitle("是否删除")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								try {
									// The row is deleted from the database first; sList and the
									// view change only if that succeeds, so the list keeps
									// matching the stored messages.
									DaoFactory.getMessageDao().deleteById(
											sList.get(position).getId());
									sList.remove(position);
									messageAdapter.notifyDataSetChanged();
								} catch (DBException e) {
									e.printStackTrace();
								}
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
						}).show();

				// Returning false leaves the long press unconsumed.
				return false;
			}
		});

	}

	/**
	 * Compares each task's base activity class name with className and returns true at the first
	 * match; an empty task list gives false.
	 */
	private boolean igrsBaseServiceIsStart(
			List<ActivityManager.RunningTaskInfo> mServiceList, // 存储栈信息
			String className) {// 类的名称
		boolean isStart = false;
		for (int i = 0; i < mServiceList.size(); i++) {
			// 这个信息就包含在栈信息里面
			Log.w("-activity-", mServiceList.get(i).baseActivity.getClassName());

			if (className.equals(mServiceList.get(i).baseActivity
					.getClassName())) {
				isStart = true;
				return isStart;
			}
		}
		return isStart;
	}

	/**
	 * 判断CityInfoActivity是否为运行中任务栈的根Activity
	 * 
	 * @param ctx
	 * @return
	 */
	private boolean isStartService(Context ctx) {
		ActivityManager myManager = (ActivityManager) ctx
				.getSystemService(Context.ACTIVITY_SERVICE); // 获取ActivityManager实例

		// Asks for at most 100 running tasks; on newer Android versions the platform limits this
		// to the caller's own tasks.
		List<ActivityManager.RunningTaskInfo> currentService = myManager
				.getRunningTasks(100); // 获取栈信息
		boolean serviceRunning = igrsBaseServiceIsStart(currentService,
				"cn.net.torsalix.android.activity.CityInfoActivity"); // 调用判断过程的返回值

		return serviceRunning;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.module_top_left:
			finish();
			break;
		case R.id.module_top_right:
			// Opens the main screen and finishes this one, so back does not return here.
			Intent intent = new Intent(Mess.this, Leziyou.class);
			startActivity(intent);
			finish();

		}
	}
}
