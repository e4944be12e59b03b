/*
 * Broadcast receiver that marks the app offline or online in AppCache on each connectivity change
 * and warns the user with toasts. A static counter shared by every instance limits the toasts
 * across the process.
 */
package cn.net.torsalix.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;

/**
 * 查看网络连接状况
 * 
 */
public class NetworkReceiver extends BroadcastReceiver {
	/**
	 * Counts events up to 12. From 0 to 10, disconnections show the offline toast and connections
	 * are counted silently. The event that finds the count at 11, of either kind, shows the
	 * instability warning once; no toast appears after that.
	 */
	private static int change_count = 0;
	protected Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		NetworkInfo gprsNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		NetworkInfo wifiNetInfo = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		try {
			if (activeNetInfo != null && activeNetInfo.isAvailable()) {

				// An active network that is neither a connected mobile network nor connected Wi-Fi
				// still counts as offline.
				if ((gprsNetInfo == null || !gprsNetInfo.isConnected())
						&& (wifiNetInfo == null || !wifiNetInfo.isConnected())) {
					AppCache.setOffLine(true);
				} else {
					AppCache.setOffLine(false);
					if (change_count <= 10) {
						change_count++;
					} else if (change_count == 11) {
						showToast("您当前的网络状况可能不太稳定，可能出现获取不到数据的情况。");
						change_count++;
					}
				}

			} else {
				AppCache.setOffLine(true);
				if (change_count <= 10) {
					showToast("网络已断开，进入离线模式");
					change_count++;
				} else if (change_count == 11) {
					showToast("您当前的网络状况可能不太稳定，可能出现获取不到数据的情况。");
					change_count++;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 显示一段文本信息
	 * 
	 * @param info
	 *            消息的内容
	 */
	public void showToast(String info) {
		AppMethod.getToast(mContext, info).show();
	}

	/**
	 * 撤销网络状态广播
	 */
	public void unregister() {
		// Uses the context saved by the last onReceive, so at least one broadcast must arrive
		// first.
		mContext.unregisterReceiver(this);
	}
}
