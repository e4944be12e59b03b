/*
 * Stand-in for the Sina Weibo SDK's DialogError: the error that the sign-in dialog hands to
 * WeiboDialogListener.onError. The stand-in dialog never fails, so nothing creates one.
 */
package cn.net.torsalix.android.weibo;

public class DialogError extends Throwable {

	private static final long serialVersionUID = 1L;

	public DialogError(String message) {
		super(message);
	}
}
