/*
 * Shares content to Sina, Tencent or NetEase weibo and signs users in with Sina or Tencent
 * accounts. summit picks the stored token for the chosen weibo. Without one, it records the
 * calling screen in AppCache and opens that weibo's confirmation screen instead of sending. With a
 * token, it sends on a worker thread through send, toasts the result on the UI thread, and then
 * joins any matching city share activity. The login flows store the returned tokens and user id in
 * AppConfig.
 */
package cn.net.torsalix.android.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.net.torsalix.android.activity.ComfirmEasyNetWeiboActivity;
import cn.net.torsalix.android.activity.ComfirmQqWeiboActivity;
import cn.net.torsalix.android.activity.ConfirmSinaWeiboActivity;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Img;
import cn.net.torsalix.android.domain.Member;
import cn.net.torsalix.android.easynet.Configuration;
import cn.net.torsalix.android.webapi.WebDataApi;
import cn.net.torsalix.android.webapi.WeiboDataApi;
import cn.net.torsalix.android.weibo.AccessToken;
import cn.net.torsalix.android.weibo.AsyncWeiboRunner;
import cn.net.torsalix.android.weibo.DialogError;
import cn.net.torsalix.android.weibo.Oauth2AccessTokenHeader;
import cn.net.torsalix.android.weibo.SinaWeiboApi;
import cn.net.torsalix.android.weibo.Utility;
import cn.net.torsalix.android.weibo.Weibo;
import cn.net.torsalix.android.weibo.WeiboDialogListener;
import cn.net.torsalix.android.weibo.WeiboException;
import cn.net.torsalix.android.weibo.WeiboParameters;

import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 微博公共方法：分享到微博、微博账号登录
 */
public class WeiboCommon {

	/** 腾讯微博接口地址 */
	public static final String QQ_API = "http://open.t.qq.com/";

	/**
	 * 分享到微博（weiboType：1新浪，2腾讯，3网易）。
	 * 未授权时记下当前界面并打开该微博的授权确认界面，授权后界面由AppCache "w_type"再次分享；
	 * 发送成功后，若当前城市有此内容（type, typeNum）的分享活动，则参加。
	 */
	public static void summit(final int weiboType, final String content, final List<Img> imgs,
			final Activity context, final int type, final Long typeNum) {
		// Any weiboType other than Sina or Tencent is treated as NetEase, both here and in send.
		final String token = AppConfig.getInstance().getStoreValue(
				weiboType == WeiboDataApi.WEIBOTYPE_SINA ? AppConfig.ACCESSTOKEN
						: weiboType == WeiboDataApi.WEIBOTYPE_TENXUN ? AppConfig.QACCESSTAKEN
								: AppConfig.EACCESSTOKEN);
		if (token == null) {
			// The confirmation screen reads these values back; typeNum is stored under hotspotId
			// whatever type it is.
			AppCache.put("activityName", context.getClass().getSimpleName());
			AppCache.put("hotspotId", typeNum);
			Class<?> confirm = weiboType == WeiboDataApi.WEIBOTYPE_SINA ? ConfirmSinaWeiboActivity.class
					: weiboType == WeiboDataApi.WEIBOTYPE_TENXUN ? ComfirmQqWeiboActivity.class
							: ComfirmEasyNetWeiboActivity.class;
			AppMethod.StartActivityWithAnimationEffects(context, new Intent(context, confirm));
			return;
		}
		AppMethod.getToast(context, "分享中").show();
		new Thread() {
			@Override
			public void run() {
				String weiboId = null;
				try {
					weiboId = send(weiboType, token, content, imgs, context);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Success means only that send returned an id, and any exception counts as
				// failure.
				final String msg = weiboId != null ? "分享成功" : "分享失败";
				context.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppMethod.getToast(context, msg).show();
					}
				});
				// Joining the share activity happens after the toast, and its errors are only
				// printed, so it never changes what the user saw.
				if (weiboId != null) {
					try {
						WeiboDataApi weiboDataApi = new WeiboDataApi();
						JSONObject gambit = weiboDataApi.getActivity(AppCache.getCurrentCityId(),
								type, typeNum);
						// gambit is the share activity for the current city and this content; its
						// gambitId and the new weibo id are reported to the server.
						if (gambit != null) {
							weiboDataApi.sendToServer(gambit.getIntValue("gambitId"), weiboId,
									weiboType, content, weiboId);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 发一条微博，返回新微博的id。新浪微博带上第一张已缓存的图片。
	 */
	private static String send(int weiboType, String token, String content, List<Img> imgs,
			Activity context) throws Exception {
		String response;
		if (weiboType == WeiboDataApi.WEIBOTYPE_SINA) {
			Weibo weibo = Weibo.getInstance();
			weibo.setupConsumerConfig(Weibo.APP_KEY, Weibo.APP_SECRET);
			// The token secret comes from the stored TOKENSECRET value.
			weibo.setAccessToken(new AccessToken(token, AppConfig.getInstance().getStoreValue(
					AppConfig.TOKENSECRET)));
			Utility.setAuthorization(new Oauth2AccessTokenHeader());
			SinaWeiboApi sinaWeiboApi = new SinaWeiboApi(context);
			// Only Sina posts an image: the first Img's mid image, used only if its cached file
			// exists. With no images, or with an image that is not cached, Sina falls back to a
			// text-only update.
			File pic = imgs == null || imgs.isEmpty() || imgs.get(0).getMidImg() == null ? null
					: new File(PathManager.getImgLocalPath(imgs.get(0).getMidImg()));
			if (pic != null && pic.isFile()) {
				response = sinaWeiboApi.upload(weibo, Weibo.APP_KEY, pic.getPath(), content, "", "");
			} else {
				response = sinaWeiboApi.update(weibo, Weibo.APP_KEY, content, "", "");
			}
		} else if (weiboType == WeiboDataApi.WEIBOTYPE_TENXUN) {
			// Tencent posts a form with the token, JSON format and the text; images are not sent.
			WebDataApi api = new WebDataApi();
			api.addParam("access_token", token);
			api.addParam("format", "json");
			api.addParam("content", content);
			response = api.postRequest(QQ_API + "api/t/add");
		} else {
			WebDataApi api = new WebDataApi();
			api.addParam("oauth_token", token);
			api.addParam("status", content);
			response = api.postRequest(Configuration.getClientURL() + "/statuses/update.json");
		}
		// A response without an id yields null, which summit reports as failure; a response that
		// is not JSON throws.
		return JSONObject.parseObject(response).getString("id");
	}

	/**
	 * 新浪微博账号登录：授权后保存令牌，取当前用户资料（并记下其新浪用户id）交给listener。
	 */
	public static void sinaWeiboLogin(final Activity context,
			final AsyncWeiboRunner.RequestListener listener) {
		final Weibo weibo = Weibo.getInstance();
		weibo.setupConsumerConfig(Weibo.APP_KEY, Weibo.APP_SECRET);
		// Only a completed authorization continues; dialog errors, exceptions and cancel are
		// ignored, and listener is not called in those cases.
		weibo.authorize(context, new WeiboDialogListener() {
			@Override
			public void onComplete(Bundle values) {
				final AppConfig appConfig = AppConfig.getInstance();
				String token = values.getString("access_token");
				// The token and its lifetime are stored so that later shares through summit find
				// them.
				appConfig.setStore(AppConfig.ACCESSTOKEN, token);
				appConfig.setStore(AppConfig.EXPIRES_IN, values.getString("expires_in"));
				weibo.setAccessToken(new AccessToken(token, Weibo.APP_SECRET));
				Utility.setAuthorization(new Oauth2AccessTokenHeader());
				new Thread() {
					@Override
					public void run() {
						new AsyncWeiboRunner(weibo).request(context, Weibo.SERVER
								+ "users/show.json", new WeiboParameters(), "GET",
								new AsyncWeiboRunner.RequestListener() {
									@Override
									public void onComplete(String response) {
										// The Sina user id is saved before the response is handed
										// on, so listener can rely on SINAUSERID.
										appConfig.setStore(AppConfig.SINAUSERID, JSONObject
												.parseObject(response).getString("id"));
										listener.onComplete(response);
									}

									@Override
									public void onIOException(IOException e) {
										listener.onIOException(e);
									}

									@Override
									public void onError(WeiboException e) {
										listener.onError(e);
									}
								});
					}
				}.start();
			}

			@Override
			public void onError(DialogError e) {
			}

			@Override
			public void onWeiboException(WeiboException e) {
			}

			@Override
			public void onCancel() {
			}
		});
	}

	/**
	 * 腾讯微博账号登录（在工作线程中调用）。未关联时打开关联界面并返回null；
	 * 取资料失败也返回null。
	 */
	public static Member tencentLogin(Activity context) {
		String token = AppConfig.getInstance().getStoreValue(AppConfig.QACCESSTAKEN);
		// Without a Tencent token, the user is sent to the linking screen and the caller gets
		// null.
		if (token == null) {
			context.startActivity(new Intent(context, ComfirmQqWeiboActivity.class));
			return null;
		}
		try {
			WebDataApi api = new WebDataApi();
			api.addParam("access_token", token);
			api.addParam("format", "json");
			// The user info JSON is wrapped in a Member tagged as Tencent; network or parse
			// failures return null.
			return new Member(JSONObject.parseObject(api.postRequest(QQ_API + "api/user/info")),
					WeiboDataApi.WEIBOTYPE_TENXUN);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
