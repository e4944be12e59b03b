/*
 * Holds the single network-state receiver for the process; startNetworkReceiver creates and
 * registers it on the first call and ignores every later call.
 */
package cn.net.torsalix.android.application;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.net.torsalix.android.service.NetworkReceiver;

/**
 * 乐自游Application
 */
public class LZYApplication extends Application {
	private static NetworkReceiver networkReceiver;

	/**
	 * 注册网络状态广播（只注册一次，挂在Application上，随进程存在）
	 */
	public static synchronized void startNetworkReceiver(Context context) {
		if (networkReceiver == null) {
			networkReceiver = new NetworkReceiver();
			// Registering on the application context rather than the caller ties the receiver to
			// the process, so it outlives the activity that started it; it listens for
			// CONNECTIVITY_ACTION broadcasts.
			context.getApplicationContext().registerReceiver(networkReceiver,
					new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
}
