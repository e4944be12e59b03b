/*
 * Hosts a web login page in a WebView. When the page navigates to the configured callback address,
 * it hides the page, shows a progress bar and passes the callback URL to a confirmation activity
 * chosen by the cached weibo type. The start URL comes from the "web_url" intent extra; the back
 * button only finishes the activity.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.weibocommon.ConfigUtil;

/**
 * 登陆微博界面
 */
public class WeiboBrowse extends ParentActivity implements View.OnClickListener{

	private WebView webView;
	private Button backButton;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.weibo_browse);
		
		backButton=(Button)findViewById(R.id.back_bt);
		backButton.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webView_id);
		// 取消滚动条
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);

		Bundle bundle=getIntent().getExtras();
		if(bundle!=null){
			String url = bundle.getString("web_url");
			Log.w("url",url);
			// The parameter is appended with "&", so the incoming URL must already contain a query
			// string.
			url += "&type=0";
			WebViewC webViewC = new WebViewC();
			webView.setWebViewClient(webViewC);
			webView.loadUrl(url);
		}else{
			Toast.makeText(this, "出错了，返回重试！", Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onClick(View v) {
		finish();
	}
	/**
	 * Keeps every navigation inside this WebView and intercepts the callback redirect in
	 * onPageStarted.
	 */
	class WebViewC extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			view.loadUrl(url);

			return true;

		}

		@Override
		public void onReceivedSslError(WebView view,
				SslErrorHandler handler,
				SslError error) {
			// Any certificate error cancels the load instead of proceeding.
			handler.cancel();

		}

		/**
		 * Guards against handling the callback more than once in the same client instance.
		 */
		private int index = 0;

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			view.setWebViewClient(new WebViewC());
			Log.d("Urllll", "onPageStarted url = " + url);
			// Concatenating with an empty string turns a missing value into the text "null", which
			// matches none of the checks below.
			String weiboType=""+AppCache.get("WEIBOTYPE");
			//凡是authcallback地址用进度条显示替代，不加载
			if (url.contains(ConfigUtil.callBackUrl) && index == 0) {
				webView.setVisibility(View.GONE);
				findViewById(R.id.ProgessBar_layout).setVisibility(
						View.VISIBLE);
				index++;
				Intent intent=new Intent();
				Log.w("weiboType",weiboType);
				// Checked in the order 2, 1, 3, so a value containing several of these digits goes
				// to the first match; with no match the intent gets no target class.
				if (weiboType.contains("2")) {
					intent.setClass(WeiboBrowse.this,ComfirmQqWeiboActivity.class);
					
				}else if (weiboType.contains("1")) {
					intent.setClass(WeiboBrowse.this,ConfirmSinaWeiboActivity.class);
					
				}else if (weiboType.contains("3")) {
					intent.setClass(WeiboBrowse.this,ComfirmEasyNetWeiboActivity.class);
					// The third type also receives the URL through AppCache, in addition to the
					// intent extra set below.
					AppCache.put("oauth_verifier_url", url);
					
				}
				intent.putExtra("oauth_verifier_url",url);
				AppMethod.StartActivityWithAnimationEffects(WeiboBrowse.this, intent);
				// Finishing removes this screen, so going back from the confirmation screen does
				// not return here.
				finish();
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			super.onPageFinished(view, url);
		}
	}
}
