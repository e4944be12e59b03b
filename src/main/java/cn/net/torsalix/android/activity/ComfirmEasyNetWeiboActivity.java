/*
 * Links the app to a Weibo account in two passes. Confirming fetches an OAuth request token, keeps
 * it in AppCache under "easynet_requestToken" and opens the authorization page in WeiboBrowse; the
 * screen closes either way. When a screen of this class later resumes and finds
 * "oauth_verifier_url" in AppCache, the verifier from that address is exchanged with the saved
 * request token for an access token. The token and its secret are then stored in AppConfig.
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
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.easynet.AccessToken;
import cn.net.torsalix.android.easynet.HttpClient;
import cn.net.torsalix.android.easynet.RequestToken;
import cn.net.torsalix.android.easynet.TBlogException;
import cn.net.torsalix.android.webapi.WeiboDataApi;
import cn.net.torsalix.android.weibocommon.ConfigUtil;

/**
 * 关联网易微博：确定后取请求令牌并在WeiboBrowse中打开授权页；WeiboBrowse把回调地址放入
 * AppCache "oauth_verifier_url"，回到本页时用其中的oauth_verifier换取访问令牌。
 */
public class ComfirmEasyNetWeiboActivity extends ParentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comfirm_easy_net);
		((TextView) findViewById(R.id.module_top_title)).setText("网易微博");
		((TextView) findViewById(R.id.comfrim_msg)).setText("是否同意乐自游关联至网易微博。");
		findViewById(R.id.comfrim_btn).setOnClickListener(this);
		findViewById(R.id.module_top_left).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		String url = (String) AppCache.get("oauth_verifier_url");
		if (url != null) {
			// Removed before use, so each callback address is exchanged only once, even if the
			// screen resumes again or the exchange fails.
			AppCache.remove("oauth_verifier_url");
			try {
				RequestToken requestToken = (RequestToken) AppCache.get("easynet_requestToken");
				AccessToken accessToken = requestToken.getAccessToken(Uri.parse(url)
						.getQueryParameter("oauth_verifier"));
				AppConfig appConfig = AppConfig.getInstance();
				appConfig.setStore(AppConfig.EACCESSTOKEN, accessToken.getToken());
				appConfig.setStore(AppConfig.ETOKENSECRET, accessToken.getTokenSecret());
				// "w_type" is set only after both token parts are stored, so a failed exchange
				// never sets it.
				AppCache.put("w_type", WeiboDataApi.WEIBOTYPE_EASYNET);
			} catch (Exception e) {
				// 没有请求令牌或拒绝授权时不保存，只关闭本页
				e.printStackTrace();
			}
			finish();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.comfrim_btn) {
			try {
				// A failure here is only logged: nothing is cached, no browser opens, and the
				// screen still closes.
				RequestToken requestToken = new HttpClient().getOAuthRequestToken();
				AppCache.put("easynet_requestToken", requestToken);
				AppCache.put(AppCache.WEIBOTYPE, WeiboDataApi.WEIBOTYPE_EASYNET);
				Intent intent = new Intent(this, WeiboBrowse.class);
				intent.putExtra("web_url", requestToken.getAuthenticationURL(ConfigUtil.callBackUrl));
				AppMethod.StartActivityWithAnimationEffects(this, intent);
			} catch (TBlogException e) {
				e.printStackTrace();
			}
		}
		finish();
	}
}
