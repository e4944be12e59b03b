/*
 * Runs a Weibo request and hands its outcome to a RequestListener: the response string goes to
 * onComplete and a WeiboException to onError. The stored Weibo supplies both the request call and
 * its access token.
 */
package cn.net.torsalix.android.weibo;

import android.content.Context;

import java.io.IOException;

public class AsyncWeiboRunner {
	private Weibo mWeibo;

	public AsyncWeiboRunner(Weibo weibo) {
		mWeibo = weibo;
	}

	public static interface RequestListener {
		/**
		 * 请求完成后调用该方法
		 * @param response 微博服务器返回的数据
		 */
		public void onComplete(String response);
		/**
		 * 因IO问题，产生I/O异常时，调用该方法
		 * @param e IOException
		 */
		public void onIOException(IOException e);
		/**
		 * 微博服务器返回错误时，调用该方法
		 * @param e WeiboException
		 */
		public void onError(WeiboException e);
	}
	
	public void request(final Context context, final String url, 
			final WeiboParameters params, final String httpMethod, 
			final RequestListener listener) {
		// run() 在调用线程中同步执行
		new Thread() {
			@Override
			public void run() {
				try {
					// Any other exception, from request or from the listener, propagates out of
					// request() to its caller.
					String resp = mWeibo.request(context, url, params, 
							httpMethod, mWeibo.getAccessToken());
					listener.onComplete(resp);
				} catch(WeiboException e) {
					listener.onError(e);
				}
			}
		}.run();
	}

}
