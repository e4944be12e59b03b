/*
 * Stand-in for the Sina Weibo SDK's AccessToken.
 */
package cn.net.torsalix.android.weibo;

public class AccessToken extends Token {

	public AccessToken(String token, String secret) {
		super(token, secret);
	}
}
