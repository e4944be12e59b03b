/*
 * Keeps a process-wide list of opened activities with no duplicates, so that exit() can finish
 * them all at once; every access goes through the synchronized singleton.
 */
package cn.net.torsalix.android.application;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * 记录打开过的Activity，退出程序时将它们全部关闭
 */
public class ExitApplication {
	private static ExitApplication instance;

	private List<Activity> activityList = new LinkedList<Activity>();

	private ExitApplication() {
	}

	public static synchronized ExitApplication getInstance() {
		if (instance == null) {
			instance = new ExitApplication();
		}
		return instance;
	}

	public synchronized void addActivity(Activity activity) {
		// Adding the same activity again does nothing, so each one is finished at most once per
		// exit.
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	/**
	 * 关闭所有记录的Activity
	 */
	public synchronized void exit() {
		for (Activity activity : activityList) {
			// Activities already finishing are skipped, and the list is emptied afterwards so a
			// later exit() starts fresh.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}
}
