/*
 * Stand-in for the Sina Weibo SDK's WeiboException (the sign-in service is not rebuilt).
 */
package cn.net.torsalix.android.weibo;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}

	public WeiboException(Exception cause) {
		super(cause);
	}
}
