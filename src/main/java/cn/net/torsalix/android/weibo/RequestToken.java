/*
 * Token subtype that passes an authorization result string straight to Token's constructor.
 */
package cn.net.torsalix.android.weibo;

public class RequestToken extends Token {

	public RequestToken(String authResult) {
		super(authResult);
	}

}
