/*
 * Hosts the note screens inside one ActivityGroup by running a child activity through the local
 * activity manager and placing its window's decor view into the `container` layout. onCreate shows
 * the note type screen first and keeps the group in a static field, so the static switchActivity
 * and BackView can swap children from other classes afterwards; they must not be called before
 * onCreate has run. The static cruuentId records which child is showing. The back key is passed to
 * the current child, and the options menu offers an about dialog and an exit confirmation.
 */
package cn.net.torsalix.android.activity;

import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dlg.LeziyouInfoDialog;

public class NoteGroup extends ActivityGroup {
	/**
	 * Id of the child currently shown: 0 for the type screen, 1 for the list screen.
	 */
	private static int cruuentId;
    private static NoteGroup activity;
	private static boolean havelist;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     setContentView(R.layout.group);
		LinearLayout container = (LinearLayout) findViewById(R.id.container);
		container.removeAllViews();
		Intent intent = new Intent(this, NoteTypeActivity.class);
		// The first child is registered under "subActivity", while switchActivity uses "subA" and
		// "subB".
		Window subA = getLocalActivityManager().startActivity("subActivity",intent);
		container.addView(subA.getDecorView(), LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		cruuentId = 0;
		havelist = false;
		// The usage introduction dialog is shown only while the "NOTE_ABOUT" store value is empty.
		if(AppMethod.isEmpty(AppConfig.getInstance().getStoreValue("NOTE_ABOUT"))){
			LeziyouInfoDialog infodlg = new LeziyouInfoDialog(this, "NOTE_ABOUT");
			AlertDialog alerdlg = infodlg.create();
			alerdlg.setTitle("攻略使用介绍");
			alerdlg.show();
		}
		// Stored last, so the static methods can reach the group only once its content view and
		// first child are set up.
		activity= this;
	}
	
	public static void switchActivity(int id) {

		// Ids 2 and 3 pass this guard but match no case, so they change nothing on screen yet
		// still become cruuentId.
		if (cruuentId == id || id < 0||id > 3) {
			return;
		}

		switch (id) {

		case 0: {
			LinearLayout container = (LinearLayout) activity.getWindow().findViewById(R.id.container);
			container.removeAllViews();
			Intent intent = new Intent(activity, NoteTypeActivity.class);
			// FLAG_ACTIVITY_SINGLE_TOP lets the local activity manager reuse an existing child for
			// this id rather than build a new one.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Window subA = activity.getLocalActivityManager().startActivity("subA",intent);
			container.addView(subA.getDecorView(), LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			break;
		}
		case 1: {
			havelist = true;
			LinearLayout container = (LinearLayout) activity.getWindow().findViewById(R.id.container);
			container.removeAllViews();
			Intent intent = new Intent(activity,NoteListActivity .class);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Window subB = activity.getLocalActivityManager().startActivity("subB",intent);
			container.addView(subB.getDecorView(), LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
			break;
		}
		}
		cruuentId = id;
	}
	
	/**
	 * Any id other than 0 leads back to the type screen; on the type screen itself nothing
	 * happens.
	 */
	public static void BackView(){
		switch (cruuentId) {
			case 0:
				break;
			case 1:
				switchActivity(0);
				break;
			default:
				switchActivity(0);
				break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean falg = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handed to the current child, and false is returned whatever the child does
			// with it.
			getLocalActivityManager().getCurrentActivity().onKeyDown(KeyEvent.KEYCODE_BACK, event);
			falg = false;
		} else {
			falg =  super.onKeyDown(keyCode, event);
		}
		return falg;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuId:
			// Dialogs are built on the parent activity's context, not on this group's.
			new AlertDialog.Builder(this.getParent()).setTitle("关于乐自游")
					.setMessage(R.string.aboutLeziyou).setPositiveButton(
							"关闭", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
			break;
		case R.id.finish:
			try {
				AlertDialog.Builder builder = new AlertDialog.Builder(this.getParent());
				builder.setMessage("确定退出乐自游吗？");
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Confirming exit broadcasts "EXIT_ACTION", finishes this group, calls
						// ExitApplication's exit and then ends the process with System.exit.
						Intent intent = new Intent();  
						intent.setAction("EXIT_ACTION");  
						sendBroadcast(intent);  
						finish();
						ExitApplication.getInstance().exit();
		    			System.exit(0);
					}
				});

				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogInterface, int i) {
					}
				});
				builder.create().show();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}

		return true;
	}
	
}
