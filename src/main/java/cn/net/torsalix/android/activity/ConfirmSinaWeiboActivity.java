/*
 * Links the app to Sina Weibo through an OAuth request-token / verifier exchange and stores the
 * resulting access token in AppConfig. The confirm button starts the flow when no token is stored:
 * it gets a request token, caches it, opens WeiboBrowse on the authorization URL and finishes.
 * When already linked, it instead opens the activity named in AppCache. onResume handles the later
 * launch carrying an "oauth_verifier_url" extra and exchanges the cached request token for the
 * access token, so it relies on the button step having run first.
 */
package cn.net.torsalix.android.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.weibo.RequestToken;
import cn.net.torsalix.android.weibo.Weibo;
import cn.net.torsalix.android.weibo.WeiboException;

public class ConfirmSinaWeiboActivity extends ParentActivity implements View.OnClickListener{

	private Button comButton;
	private TextView txtTitle;
	private TextView msgTView;
	private Button backBt;
	private Weibo m_weibo;
	/**
	 * Static, so the value outlives this activity instance; the shown code only ever sets it to 1.
	 */
	private static int authstarted = 0;
	/* Set the callback url to your application */
	private static final String URL_ACTIVITY_CALLBACK = "leziyouandroidsdk://ConfirmSinaWeiboActivity";
	private static final String from = "leziyou";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.confirm_sina);
		comButton = (Button) findViewById(R.id.comfrim_btn);
		findViewById(R.id.module_top_right).setVisibility(View.GONE);
		txtTitle =	(TextView)findViewById(R.id.module_top_title);
		txtTitle.setVisibility(View.VISIBLE);
		txtTitle.setText("新浪微博");
		msgTView = (TextView)findViewById(R.id.comfrim_msg);
		msgTView.setText("是否同意乐自游关联至新浪微博。");
		comButton.setOnClickListener(this);
		backBt = (Button)findViewById(R.id.module_top_left);
		backBt.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		// Without this extra the block is skipped and only super.onResume runs.
		String sinaUrl = getIntent().getStringExtra("oauth_verifier_url");
		if (sinaUrl != null) {
			Log.w("sinaUrl", sinaUrl);
			Uri sinaUri = Uri.parse(sinaUrl);
			authstarted = 1;
			m_weibo = Weibo.getInstance();
			// For example, a URL ending "?oauth_token=a&oauth_verifier=123" yields "123"; a
			// missing parameter yields null.
			String oauth_verifier = sinaUri.getQueryParameter("oauth_verifier");
			m_weibo.addOauthverifier(oauth_verifier);
			Thread thread = new Thread(new Runnable() {
                public void run() {
                	try {
            			// Uses the request token cached by the confirm button under
            			// "sina_requestToken".
            			m_weibo.generateAccessToken(ConfirmSinaWeiboActivity.this, (RequestToken)AppCache.get("sina_requestToken"));
            			// A failed exchange stores nothing.
            			String accessTaken = m_weibo.getAccessToken().getToken();
            			String accessSecret = m_weibo.getAccessToken().getSecret();
            			AppConfig appConfig=AppConfig.getInstance();
            			appConfig.setStore("ACCESSTAKEN", accessTaken);
            			appConfig.setStore("TOKENSECRET", accessSecret);
            			// Reached only after both token parts have been saved.
            			AppCache.put("w_type", 1);
            		} catch (WeiboException e) {
            			e.printStackTrace();
            		}
                }
			});
			// Calling run() directly executes the exchange on the current thread, so it completes
			// before the message is set and the activity finishes.
			thread.run();
			msgTView.setText("授权成功，关闭返回!");
			comButton.setText("关闭");
			this.finish();
		}
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.module_top_left:
			finish();
			break;
		case R.id.comfrim_btn:
			AppConfig appConfig=AppConfig.getInstance();
			// A null token means no account is linked yet, so the OAuth flow is started; otherwise
			// the stored link is reused.
			String access = appConfig.getStoreValue("ACCESSTAKEN");
			if(access==null){
				try {
		        	Weibo weibo = Weibo.getInstance();
					RequestToken requestToken = weibo.getRequestToken(ConfirmSinaWeiboActivity.this,Weibo.APP_KEY, Weibo.APP_SECRET, URL_ACTIVITY_CALLBACK);
					// Cached so that onResume can exchange it once the verifier comes back.
					AppCache.put("sina_requestToken", requestToken);
					AppCache.put(AppCache.WEIBOTYPE, 1);
					Uri.parse(Weibo.URL_AUTHENTICATION + "?display=wap2.0&oauth_token="+requestToken.getToken()+"&from="+from);
					// With token "abc", this yields URL_AUTHENTICATION +
					// "?display=wap2.0&oauth_token=abc".
					String weibourlString = Weibo.URL_AUTHENTICATION + "?display=wap2.0&oauth_token="+requestToken.getToken();
					Log.w("url", weibourlString);
					Bundle weibobundle = new Bundle();
					weibobundle.putString("web_url", weibourlString);
					Intent weibointent = new Intent(ConfirmSinaWeiboActivity.this, WeiboBrowse.class);
					weibointent.putExtras(weibobundle);
					AppMethod.StartActivityWithAnimationEffects(this, weibointent);
					finish();
				} catch (WeiboException e) {
					e.printStackTrace();
				}
			}else{
				// Must be a simple class name in the activity package; for example, "Foo" becomes
				// cn.net.torsalix.android.activity.Foo.
				String activityName = (String) AppCache.get("activityName");
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				// Added only when cached, and the cached value must be a Long for the cast to
				// succeed.
				if(AppCache.get("hotspotId")!=null)
				bundle.putLong("hotspotId", (Long) AppCache.get("hotspotId"));
				intent.putExtras(bundle);
	    		intent.setComponent(new ComponentName("cn.net.torsalix.android", "cn.net.torsalix.android.activity."+activityName)); 
                AppMethod.StartActivityWithAnimationEffects(this, intent);
				finish();
			}
			break;
		}
	}
}
