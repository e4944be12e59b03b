package cn.net.torsalix.android.common;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.widget.Toast;

/**
 * 返回是否开启网络
 */
public class ConfirmNet {
	private Activity activity;
	public ConfirmNet(Activity activity) {
		this.activity = activity;
	}
	/**
	 * Offline mode is checked before any system service lookup, so no network state is read while
	 * offline.
	 */
	public boolean openInternet() {
		if (AppCache.isOffLine()) {
			AppMethod.getToast(activity, "离线模式下无法查看该信息").show();
			return false;
		}
		String internetServce = Context.TELEPHONY_SERVICE;
		TelephonyManager telephonyManager =(TelephonyManager)this.activity.getSystemService(internetServce);
		WifiManager wifiManager = (WifiManager)activity.getSystemService(Context.WIFI_SERVICE);
		// Mobile counts only when data is connected.
		if(telephonyManager.getDataState()==TelephonyManager.DATA_CONNECTED||isWifiConnected(wifiManager)){
			return true;
		}else{
			Toast.makeText(activity, "网络错误，请检查网络设置。", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * Wi-Fi counts when the radio is enabled and has an address: enabled alone may have joined no
	 * network.
	 */
	public static boolean isWifiConnected(WifiManager wifiManager) {
		return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
				&& wifiManager.getConnectionInfo() != null
				&& wifiManager.getConnectionInfo().getIpAddress() != 0;
	}
}
