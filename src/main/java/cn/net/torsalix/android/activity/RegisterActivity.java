/*
 * Shows the user agreement, loaded from the bundled asset page, in a WebView with agree and cancel
 * buttons. agreement and closeApp take a View, the form Android uses for click handlers named in
 * layout XML. agreement moves on to SelectCity with an animation and closes this screen; closeApp
 * deletes the app database file and kills the process. getPhoneMessage gathers device and app
 * details into a Member and uploads them on a worker thread.
 */
package cn.net.torsalix.android.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.TouchLight;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Member;
import cn.net.torsalix.android.webapi.MemberDataApi;

import java.io.File;

public class RegisterActivity extends ParentActivity{

	private Button agreeButton;
	private Button cancelButton;
	private WebView webView;
	private Member member;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题
		setContentView(R.layout.register);
		
		agreeButton = (Button)this.findViewById(R.id.bt_agreement);
		agreeButton.setOnTouchListener(new TouchLight());
		cancelButton = (Button)this.findViewById(R.id.bt_cancel);
		cancelButton.setOnTouchListener(new TouchLight());
		
		webView = (WebView) this.findViewById(R.id.webView_id);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);
		webView.loadUrl("file:///android_asset/www/" + "useragreement.html");
		
	}
	
	public void closeApp(View target){
		File dbFile=new File(AppConfig.getDBFilePath());
		// The boolean result of delete is ignored, so the process is killed whether or not the
		// file was removed.
		dbFile.delete();//删除数据库
		// killProcess ends the process at once, with no lifecycle callbacks.
		android.os.Process.killProcess(android.os.Process.myPid());  //获取PID 并杀死进程
	}
	
	public void getPhoneMessage(){
		try {
			TelephonyManager telephonyManager=(TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.getSubscriberId();//获取imsi
			String deviceVer=telephonyManager.getDeviceSoftwareVersion();//获取手机设备版本号
			String lineNumber=telephonyManager.getLine1Number();
			String pName="cn.net.torsalix.android";
			// Reads versionName for the hard-coded package name; if that package isn't found, the
			// NameNotFoundException below is printed and nothing is uploaded.
			String apkVersionCode=(this.getPackageManager().getPackageInfo(pName, PackageManager.GET_CONFIGURATIONS)).versionName;//获取apk的版本
			member=new Member();
			member.setApkVersion(apkVersionCode);
			member.setDeviceVersion(deviceVer);
			member.setImsi(telephonyManager.getSubscriberId());
			member.setMobile(lineNumber);
			// The upload is a network call, so it runs on its own thread; failures are only
			// printed.
			new Thread(){
				public void run(){
					try {
						MemberDataApi.updateMember(member);//上传手机信息
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}.start();
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	public void agreement(View v) {
		Intent intent=new Intent();
		intent.setClass(this, SelectCity.class);
		AppMethod.StartActivityWithAnimationEffects(this,intent);
		// Finishing this screen means Back from SelectCity does not return to the agreement.
		finish();
	}
}
