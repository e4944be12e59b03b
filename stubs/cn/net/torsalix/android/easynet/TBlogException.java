/*
 * Stand-in for the NetEase Weibo library's TBlogException (the sign-in service is not rebuilt).
 */
package cn.net.torsalix.android.easynet;

public class TBlogException extends Exception {

	private static final long serialVersionUID = 1L;

	public TBlogException(String message) {
		super(message);
	}
}
