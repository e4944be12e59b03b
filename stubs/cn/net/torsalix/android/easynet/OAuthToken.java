/*
 * Stand-in for the NetEase Weibo library's OAuthToken: an OAuth token and its secret.
 */
package cn.net.torsalix.android.easynet;

import java.io.Serializable;

public class OAuthToken implements Serializable {

	private static final long serialVersionUID = 1L;

	private String token;
	private String tokenSecret;

	/**
	 * Reads "oauth_token=T&oauth_token_secret=S"; an answer without oauth_token is refused.
	 */
	OAuthToken(Response res) throws TBlogException {
		for (String pair : res.asString().split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length < 2) {
				continue;
			}
			if (kv[0].equals("oauth_token")) {
				token = kv[1];
			} else if (kv[0].equals("oauth_token_secret")) {
				tokenSecret = kv[1];
			}
		}
		if (token == null) {
			throw new TBlogException("No oauth_token in: " + res.asString());
		}
	}

	public OAuthToken(String token, String tokenSecret) {
		this.token = token;
		this.tokenSecret = tokenSecret;
	}

	public String getToken() {
		return token;
	}

	public String getTokenSecret() {
		return tokenSecret;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof OAuthToken)) {
			return false;
		}
		OAuthToken that = (OAuthToken) o;
		return token.equals(that.token)
				&& (tokenSecret == null ? that.tokenSecret == null : tokenSecret
						.equals(that.tokenSecret));
	}

	@Override
	public int hashCode() {
		return 31 * token.hashCode() + (tokenSecret == null ? 0 : tokenSecret.hashCode());
	}
}
