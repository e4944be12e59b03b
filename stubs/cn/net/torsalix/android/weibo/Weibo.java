/*
 * Stand-in for the Sina Weibo SDK's Weibo class. The sign-in service is not rebuilt: its
 * authorisation hands back a fresh token at once, and requests go to the Weibo API host
 * (SERVER), which the stand-in web server answers.
 */
package cn.net.torsalix.android.weibo;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Weibo {

	public static final String SERVER = "http://api.weibo.com/2/";
	public static final String URL_AUTHENTICATION = "http://api.weibo.com/oauth/authorize";
	public static final String APP_KEY = "standin_app_key";
	public static final String APP_SECRET = "standin_app_secret";

	/** Seconds that a token handed back by authorize stays valid. */
	private static final String EXPIRES_IN = "86400";

	private static Weibo mWeiboInstance;

	private Token mAccessToken;
	private String mVerifier;
	private String mAppKey = APP_KEY;
	private String mAppSecret = APP_SECRET;
	private String mRedirectUrl;

	public static synchronized Weibo getInstance() {
		if (mWeiboInstance == null) {
			mWeiboInstance = new Weibo();
		}
		return mWeiboInstance;
	}

	public void setupConsumerConfig(String appKey, String appSecret) {
		mAppKey = appKey;
		mAppSecret = appSecret;
	}

	public void setRedirectUrl(String redirectUrl) {
		mRedirectUrl = redirectUrl;
	}

	public Token getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(AccessToken token) {
		mAccessToken = token;
	}

	public void addOauthverifier(String verifier) {
		mVerifier = verifier;
	}

	public RequestToken getRequestToken(Context context, String key, String secret,
			String callbackUrl) throws WeiboException {
		setupConsumerConfig(key, secret);
		return new RequestToken("oauth_token=" + newToken() + "&oauth_token_secret="
				+ newToken());
	}

	/**
	 * Without the verifier that the authorisation page handed back, the exchange is refused.
	 */
	public AccessToken generateAccessToken(Context context, RequestToken requestToken)
			throws WeiboException {
		if (requestToken == null || mVerifier == null || mVerifier.length() == 0) {
			throw new WeiboException("oauth_verifier missing");
		}
		AccessToken token = new AccessToken(newToken(), newToken());
		mAccessToken = token;
		return token;
	}

	/**
	 * Hands back "access_token" and "expires_in" to the listener at once.
	 */
	public void authorize(Activity activity, WeiboDialogListener listener) {
		AccessToken token = new AccessToken(newToken(), mAppSecret);
		mAccessToken = token;
		Bundle values = new Bundle();
		values.putString("access_token", token.getToken());
		values.putString("expires_in", EXPIRES_IN);
		listener.onComplete(values);
	}

	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, Token token) throws WeiboException {
		return Utility.openUrl(context, url, httpMethod, params, token);
	}

	private static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
