/*
 * Stand-in for the Sina Weibo SDK's Oauth2AccessTokenHeader: the OAuth 2 Authorization header
 * that Utility puts on each request once it is set.
 */
package cn.net.torsalix.android.weibo;

public class Oauth2AccessTokenHeader {

	public String getWeiboAuthHeader(Token token) {
		return "OAuth2 " + token.getToken();
	}
}
