/*
 * Stand-in for the Sina Weibo status calls: posts a status, with or without a picture, to the
 * Weibo API host and returns the new status as JSON text. The posted status is then recorded in
 * the app's own feed through WeiboDataApi.sendActivity, which reads exactly such a status
 * (TourActivity reloads that feed right after posting); a failure there leaves the post standing.
 */
package cn.net.torsalix.android.weibo;

import android.content.Context;

import cn.net.torsalix.android.webapi.WeiboDataApi;

public class SinaWeiboApi {

	private Context mContext;

	public SinaWeiboApi(Context context) {
		mContext = context;
	}

	public String update(Weibo weibo, String source, String status, String lat, String lon)
			throws WeiboException {
		return record(weibo.request(mContext, Weibo.SERVER + "statuses/update.json",
				params(source, status, lat, lon), "POST", weibo.getAccessToken()));
	}

	public String upload(Weibo weibo, String source, String file, String status, String lat,
			String lon) throws WeiboException {
		WeiboParameters params = params(source, status, lat, lon);
		params.add("pic", file);
		return record(weibo.request(mContext, Weibo.SERVER + "statuses/upload.json", params,
				"POST", weibo.getAccessToken()));
	}

	private String record(String status) {
		try {
			new WeiboDataApi().sendActivity(status);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/** Empty coordinates are left out. */
	private WeiboParameters params(String source, String status, String lat, String lon) {
		WeiboParameters params = new WeiboParameters();
		params.add("source", source);
		params.add("status", status);
		if (lat != null && lat.length() > 0) {
			params.add("lat", lat);
		}
		if (lon != null && lon.length() > 0) {
			params.add("long", lon);
		}
		return params;
	}
}
