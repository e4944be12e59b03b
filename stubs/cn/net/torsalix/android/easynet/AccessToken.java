/*
 * Stand-in for the NetEase Weibo library's AccessToken.
 */
package cn.net.torsalix.android.easynet;

public class AccessToken extends OAuthToken {

	private static final long serialVersionUID = 1L;

	public AccessToken(String token, String tokenSecret) {
		super(token, tokenSecret);
	}
}
