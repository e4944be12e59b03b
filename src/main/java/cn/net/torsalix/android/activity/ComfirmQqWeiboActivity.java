/*
 * Links the app to a Weibo account: confirming opens the service's authorization page in
 * WeiboBrowse with the app callback address, then closes this screen. When the screen is started
 * with an "oauth_verifier_url" extra, the token and token secret in that address's query go into
 * AppConfig and "w_type" is recorded; without a token nothing is stored.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.WeiboCommon;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.webapi.WeiboDataApi;
import cn.net.torsalix.android.weibocommon.ConfigUtil;

/**
 * 关联腾讯微博：确定后在WeiboBrowse中打开授权页；授权页回调时（带oauth_verifier_url）保存令牌。
 */
public class ComfirmQqWeiboActivity extends ParentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_sina);
		findViewById(R.id.module_top_right).setVisibility(View.GONE);
		((TextView) findViewById(R.id.module_top_title)).setText("腾讯微博");
		((TextView) findViewById(R.id.comfrim_msg)).setText("是否同意乐自游关联至腾讯微博。");
		findViewById(R.id.comfrim_btn).setOnClickListener(this);
		findViewById(R.id.module_top_left).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// 回调地址带回令牌；拒绝授权时没有令牌，只关闭本页
		String url = getIntent().getStringExtra("oauth_verifier_url");
		if (url != null) {
			Uri uri = Uri.parse(url);
			String token = uri.getQueryParameter("oauth_token");
			if (token != null) {
				AppConfig appConfig = AppConfig.getInstance();
				appConfig.setStore(AppConfig.QACCESSTAKEN, token);
				// Stores whatever getQueryParameter returns, which is null when the parameter is
				// absent from the address.
				appConfig.setStore(AppConfig.QTOKENSECRET, uri.getQueryParameter("oauth_token_secret"));
				AppCache.put("w_type", WeiboDataApi.WEIBOTYPE_TENXUN);
			}
			finish();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comfrim_btn) {
			// The service type goes into AppCache before the browser opens, under the
			// AppCache.WEIBOTYPE key rather than "w_type".
			AppCache.put(AppCache.WEIBOTYPE, WeiboDataApi.WEIBOTYPE_TENXUN);
			Intent intent = new Intent(this, WeiboBrowse.class);
			// The callback is URL-encoded because it is itself passed as the value of a query
			// parameter.
			intent.putExtra("web_url", WeiboCommon.QQ_API + "cgi-bin/authorize?oauth_callback="
					+ Uri.encode(ConfigUtil.callBackUrl));
			AppMethod.StartActivityWithAnimationEffects(this, intent);
		}
		finish();
	}
}
