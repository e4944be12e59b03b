/*
 * Base activity whose exit closes this screen and every activity ExitApplication tracks, then
 * kills the app's own process.
 */
package cn.net.torsalix.android.activity;

import android.app.Activity;

import cn.net.torsalix.android.application.ExitApplication;

/**
 * Activity基类
 */
public class ParentActivity extends Activity {

	/**
	 * 退出乐自游：关闭本页和所有记录的Activity，并结束进程
	 */
	public void exit() {
		finish();
		ExitApplication.getInstance().exit();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
