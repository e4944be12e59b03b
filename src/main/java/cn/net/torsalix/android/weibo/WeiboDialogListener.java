/*
 * Callbacks for a Weibo dialog: success delivers a Bundle, failure arrives as a DialogError or
 * WeiboException, and cancellation comes through onCancel.
 */
package cn.net.torsalix.android.weibo;

import android.os.Bundle;

public interface WeiboDialogListener
{
	/**
	 * 接口操作成功，调用该方法，并将登录验证返回的Bundle对象传递给它
	 * 
	 * @param bundle
	 */

	public abstract void onComplete(Bundle bundle);

	public abstract void onError(DialogError dialogerror);

	public abstract void onWeiboException(WeiboException weiboexception);

	public abstract void onCancel();
}
