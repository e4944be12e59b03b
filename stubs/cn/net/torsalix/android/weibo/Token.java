/*
 * Stand-in for the Sina Weibo SDK's Token: an OAuth token and its secret.
 */
package cn.net.torsalix.android.weibo;

public class Token {

	private String mToken = "";
	private String mSecret = "";

	/**
	 * Reads a form-encoded auth result such as "oauth_token=T&oauth_token_secret=S".
	 */
	public Token(String rltString) {
		for (String pair : rltString.split("&")) {
			int eq = pair.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String key = pair.substring(0, eq);
			if (key.equals("oauth_token")) {
				mToken = pair.substring(eq + 1);
			} else if (key.equals("oauth_token_secret")) {
				mSecret = pair.substring(eq + 1);
			}
		}
	}

	public Token(String token, String secret) {
		mToken = token;
		mSecret = secret;
	}

	public String getToken() {
		return mToken;
	}

	public String getSecret() {
		return mSecret;
	}
}
