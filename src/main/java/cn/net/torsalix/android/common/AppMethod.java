/*
 * Static helper methods used across the app's screens, grouped around location, user feedback,
 * favourites and text formatting. Location passes through AppCache under the "LOCATION" key:
 * findCityByLocation stores the location it is given, getLocation() reads it back, and setDistance
 * with GetDistance turns a location into per-hotspot distances in kilometres. The two Toast
 * getters share the static context and toast fields, so repeated calls from one context reuse a
 * single Toast. Favourite-channel changes run on new threads and call the web API. They then
 * update the local DAO whether or not the API call succeeded, and report back through the caller's
 * Handler.
 */
package cn.net.torsalix.android.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.FavChannel;
import cn.net.torsalix.android.domain.GoogleAddress;
import cn.net.torsalix.android.domain.Hotspot;
import cn.net.torsalix.android.webapi.FavDataApi;
import cn.net.torsalix.android.webapi.GoogleGetCityByLocation;

import com.google.android.maps.GeoPoint;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Random;

public class AppMethod {
	/**
	 * Last context passed to getToast or getTestToast. It is compared by identity to decide
	 * whether the cached toast can be reused.
	 */
	private static Context context = null;
	private static Toast toast = null;

	/**
	 * 在两个Activity切换时提供动画效果
	 * 
	 * @param activity
	 *            当前Activity
	 * @param intent
	 *            将要打开的Intent
	 * @param animType
	 *            动画类型，目前所有类型均使用左滑入右滑出效果
	 * @return void
	 */

	public static void StartActivityWithAnimationEffects(Activity activity,
			Intent intent) {
		StartActivityWithAnimationEffects(activity, intent, 0);
	}

	/**
	 * Every animType value, including the default branch, starts the intent and applies the same
	 * slide-in-left/slide-out-right transition. The override must follow startActivity to affect
	 * that transition.
	 */
	public static void StartActivityWithAnimationEffects(Activity activity,
			Intent intent, int animType) {
		switch (animType) {
		case 0:
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
			break;
		default:
			activity.startActivity(intent);
			activity.overridePendingTransition(android.R.anim.slide_in_left,
					android.R.anim.slide_out_right);
		}
	}

	/**
	 * Prefers the network provider's last fix and falls back to GPS only when the network has
	 * none. Returns null when neither provider has a cached fix; no update request is made.
	 */
	public static Location getLocation(Context activity) {
		LocationManager lm = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			Location gpsl = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (gpsl != null) {
				location = gpsl;
			}

		}

		return location;
	}

	/**
	 * Reads the location last stored under "LOCATION" by findCityByLocation or
	 * AsyncLocationLoader.
	 */
	public static Location getLocation() {
		return (Location) AppCache.get("LOCATION");
	}

	/**
	 * 取得当前地址
	 * 
	 * @param location
	 * @return
	 */
	public static String findCityByLocation(Location location) {

		// Cached before the lookup, so getLocation() sees this location whatever the geocoding
		// result.
		AppCache.put("LOCATION", location);
		String _locationCityName = null;
		if (location != null) {
			try {
				GoogleAddress ga = new GoogleAddress(
						GoogleGetCityByLocation.getCityByLocation(location));
				_locationCityName = ga.getCityName();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return _locationCityName;
	}

	/**
	 * Scans the cached city list for an exact name match. There is no early exit, so if several
	 * cities share a name the last one wins; null is returned when none matches.
	 */
	public static City getCityByName(String locationCityName) throws Exception {
		City _city = null;
		List<City> citylist = AppCache.getCityList();
		for (City city : citylist) {
			if (city.getName().equals(locationCityName)) {
				_city = city;
			}
		}

		return _city;
	}

	/**
	 * 判断后台服务是否正常运行
	 * 
	 * @param mServiceList
	 * @param className
	 * @return
	 */
	public static boolean serviceIsStart(
			List<ActivityManager.RunningServiceInfo> mServiceList,
			String className) {
		// Compares against each running service's fully qualified class name and returns on the
		// first match.
		for (int i = 0; i < mServiceList.size(); i++) {
			if (className.equals(mServiceList.get(i).service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 获得后台正在运行的Service名字
	 * 
	 * @param mServiceList
	 * @return
	 */
	public static String getServiceClassName(
			List<ActivityManager.RunningServiceInfo> mServiceList) {
		String res = "";
		for (int i = 0; i < mServiceList.size(); i++) {
			res += mServiceList.get(i).service.getClassName() + " /n";
		}
		return res;
	}

	/**
	 * 回收图片
	 * 
	 * @param bitmaps
	 */
	public static void releaseBitmap(List<Bitmap> bitmaps) {
		// Null or empty lists are ignored. Bitmaps that are already recycled are skipped, so
		// recycle() runs once per bitmap.
		if (bitmaps == null || bitmaps.size() == 0) {
			return;
		}
		for (Bitmap bitmap : bitmaps) {
			if (!bitmap.isRecycled()) {
				Log.w("isRecycle", "回收圖片" + bitmap.getDensity());
				bitmap.recycle();

			}
		}
	}

	/**
	 * 进度条风格随机生成
	 * 
	 * @param context
	 * @return
	 */
	public static String getProgressPrompt(Context context) {
		String strPrompt = null;
		try {

			String[] promptArry = context.getResources().getStringArray(
					R.array.progress_prompt);
			int promptSize = promptArry.length;
			Random rand = new Random();
			// Picks an index from 0 to size-1. For example, nextInt() of -7 with three prompts
			// gives 7 % 3 = index 1. Any failure, such as a missing array resource or an empty
			// array, yields null.
			int index = Math.abs(rand.nextInt()) % promptSize;
			strPrompt = promptArry[index];
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strPrompt;

	}

	/**
	 * 计算字符串的MD5值
	 * 
	 * @param str
	 * @return
	 */
	public static String getMD5Str(String str) {
		MessageDigest messageDigest = null;

		try {
			messageDigest = MessageDigest.getInstance("MD5");

			messageDigest.reset();

			// Hashes the UTF-8 bytes of the input, so the digest does not depend on the platform
			// default charset.
			messageDigest.update(str.getBytes("UTF-8"));
		} catch (NoSuchAlgorithmException e) {
			System.out.println("NoSuchAlgorithmException caught!");
			System.exit(-1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		byte[] byteArray = messageDigest.digest();

		StringBuffer md5StrBuff = new StringBuffer();

		// Each digest byte is masked to 0..255 and written as two lowercase hex digits, padding a
		// single digit with 0. For example, byte 0x0A becomes "0a", so a 16-byte MD5 gives 32
		// characters.
		for (int i = 0; i < byteArray.length; i++) {
			if (Integer.toHexString(0xFF & byteArray[i]).length() == 1)
				md5StrBuff.append("0").append(
						Integer.toHexString(0xFF & byteArray[i]));
			else
				md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
		}

		return md5StrBuff.toString();

	}

	/**
	 * 单例模式集合
	 * 
	 * @param acontext
	 * @param s
	 * @return
	 */
	public static Toast getToast(Context acontext, String s) {
		// Called again with the same context object, it cancels the showing toast and replaces its
		// text; a new context creates a fresh short toast. Either way the caller still has to call
		// show().
		if (context == acontext) {
			toast.cancel();
			toast.setText(s);
		} else {
			context = acontext;
			toast = Toast.makeText(acontext, s, Toast.LENGTH_SHORT);

		}
		return toast;
	}

	/**
	 * Same logic as getToast and shares the same cached fields, so calls to either method reuse
	 * one toast.
	 */
	public static Toast getTestToast(Context acontext, String s) {
		if (context == acontext) {
			toast.cancel();
			toast.setText(s);
		} else {
			context = acontext;
			toast = Toast.makeText(acontext, s, Toast.LENGTH_SHORT);

		}
		return toast;
	}

	public static void Log(String s) {
		android.util.Log.w("调试", s);
	}

	/**
	 * Treats as empty: null, zero-length text, whitespace-only text, and any text containing
	 * "null" in any letter case. For example, " NULL " and "nullable" both return true.
	 */
	public static boolean isEmpty(String txt) {
		boolean isEmpty = false;
		if (txt == null) {
			isEmpty = true;
		} else {
			try {
				if (txt.length() == 0) {
					isEmpty = true;
				} else {
					txt = txt.toLowerCase();
					txt = txt.trim();
					if (txt.contains("null")) {
						isEmpty = true;
					}
					if (txt.equals("null")) {
						isEmpty = true;
					}
					if (txt.equals("")) {
						isEmpty = true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				isEmpty = true;
			}
		}
		return isEmpty;
	}

	/**
	 * True for null or an exact zero. Any non-zero double, however small, is not empty.
	 */
	public static boolean isDoubleEmpty(Double txt) {
		boolean isEmpty = false;

		try {
			if (txt == null) {
				isEmpty = true;
			} else {
				if (txt.doubleValue() == 0f) {
					isEmpty = true;
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
			isEmpty = true;
		}

		return isEmpty;
	}

	/**
	 * Converts degrees to radians; for example, 180 becomes π.
	 */
	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	/**
	 * Equatorial Earth radius in kilometres, which makes GetDistance return kilometres.
	 */
	private static final double EARTH_RADIUS = 6378.137;

	/**
	 * 计算距离
	 * <p>
	 * 
	 * <pre>
	 * Location location = AppMethod.getLocation();
	 * 		if (location != null) {
	 * 			double distance = AppMethod.GetDistance(
	 * 					hotspot.getLatitude().doubleValue(), hotspot
	 * 							.getLongitude().doubleValue(), location
	 * 							.getLatitude(), location.getLongitude());
	 * 			hotspot.setDistance(distance);
	 * 		}
	 * 			</pre>
	 * 
	 * @param lat1
	 * @param lng1
	 * @param lat2
	 * @param lng2
	 * @return
	 */
	public static double GetDistance(double lat1, double lng1, double lat2,
			double lng2) {

		// Haversine formula: a and b are the latitude and longitude differences in radians, and s
		// is the central angle. Example: latitudes 0 and 1 on one meridian give a = 0.017453 and s
		// = 0.017453; times 6378.137 this is about 111.3 km.
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double a = radLat1 - radLat2;
		double b = rad(lng1) - rad(lng2);
		double s = 2 * Math.asin(Math.sqrt(Math.pow(Math.sin(a / 2), 2)
				+ Math.cos(radLat1) * Math.cos(radLat2)
				* Math.pow(Math.sin(b / 2), 2)));
		s = s * EARTH_RADIUS;
		return s;
	}

	/**
	 * Sets the distance from the given location on each hotspot that has both coordinates;
	 * hotspots missing either one keep their previous distance. The location must be non-null
	 * whenever any hotspot has coordinates.
	 */
	public static void setDistance(List<Hotspot> hotspotList, Location location) {
		if (hotspotList != null) {
			for (Hotspot hotspot : hotspotList) {
				if ((hotspot.getLongitude() != null)
						&& (hotspot.getLatitude() != null)) {
					double distance = AppMethod
							.GetDistance(hotspot.getLatitude().doubleValue(),
									hotspot.getLongitude().doubleValue(),
									location.getLatitude(),
									location.getLongitude());
					hotspot.setDistance(distance);
				}

			}
		}

	}

	/**
	 * 获取屏幕分辨率
	 * <p>
	 * 
	 * <pre>
	 * DisplayMetrics dm = getScreen(this);
	 * int width =  dm.widthPixels;         // 屏幕宽度（像素）
	 * int height = dm.heightPixels;        // 屏幕高度（像素） 
	 * float density =  dm.density;         // 屏幕密度（0.75 / 1.0 / 1.5） 
	 * int densityDpi =  dm.densityDpi;     // 屏幕密度dpi（120 / 160 / 240） 
	 * </pre>
	 * 
	 * @param activity
	 * @return
	 */
	public static DisplayMetrics getScreen(Activity activity) {

		// The metrics object is filled in place from the default display of the activity's window
		// manager.
		DisplayMetrics dm = new DisplayMetrics();

		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		return dm;

	}

	/**
	 * 阿拉伯数字转中文数字
	 * 
	 * @param i
	 * @return
	 */
	public static String transitionChinese(int i) {
		// Only 0 through 11 are mapped; any other value returns an empty string.
		String s = "";
		switch (i) {
		case 0: {
			s = "零";
			break;
		}
		case 1: {
			s = "一";
			break;
		}
		case 2: {
			s = "二";
			break;
		}
		case 3: {
			s = "三";
			break;
		}
		case 4: {
			s = "四";
			break;
		}
		case 5: {
			s = "五";
			break;
		}
		case 6: {
			s = "六";
			break;
		}
		case 7: {
			s = "七";
			break;
		}
		case 8: {
			s = "八";
			break;
		}
		case 9: {
			s = "九";
			break;
		}
		case 10: {
			s = "十";
			break;
		}
		case 11: {
			s = "十一";
			break;
		}
		}
		return s;
	}

	/**
	 * Instance method, unlike the rest of the class. It sums each adapter row's measured height
	 * plus one divider height and sets that total as the layout's height. For example, three 40px
	 * rows with a 2px divider give 126. measure(0, 0) passes unspecified constraints, so each row
	 * reports its natural height.
	 */
	public void setListViewHeight(ListView lv, LinearLayout layout) {
		ListAdapter listAdapter = lv.getAdapter();
		if (listAdapter != null) {
			int totalHeight = 0;
			ViewGroup.LayoutParams lp = layout.getLayoutParams();
			for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
				View listItem = listAdapter.getView(i, null, lv);
				listItem.measure(0, 0);
				totalHeight += (listItem.getMeasuredHeight() + lv
						.getDividerHeight());
			}
			lp.height = totalHeight;
			layout.setLayoutParams(lp);
		}
	}

	/**
	 * 异步保存收藏频道
	 * 
	 * @param favChannel
	 * @param handler
	 * @param context
	 */
	public static void saveFavChannel(final FavChannel favChannel,
			final Handler handler, final Context context) {
		// Runs on a new thread so the network and database calls stay off the caller's thread.
		new Thread() {
			@Override
			public void run() {
				if (favChannel != null) {
					FavDataApi actionApi = new FavDataApi();
					try {
						String favId = actionApi.addFavChannel(
								favChannel.getMemberId(),
								favChannel.getChannelId());
						// Reached only when the server call succeeds. On failure, the channel is
						// inserted without the server id or sync flag being set here.
						favChannel.setFavSerId(Long.valueOf(favId));
						favChannel.setIsSys(1);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						// The local insert sits in finally, so it happens whether or not the
						// server call threw. The confirmation toast is posted through the handler
						// so it shows on that handler's thread, and it is skipped if the insert
						// throws DBException.
						try {
							DaoFactory.getFavChannelDao().insert(favChannel);
							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "收藏成功",
											Toast.LENGTH_LONG).show();
								}
							});
						} catch (DBException e) {
							e.printStackTrace();
						}
					}

				}
			}

		}.start();

	}

	/**
	 * 异步取消收藏频道
	 * 
	 * @param favChannel
	 * @param handler
	 * @param context
	 */
	public static void cannelFavChannel(final FavChannel favChannel,
			final Handler handler, final Context context) {
		new Thread() {
			@Override
			public void run() {
				if (favChannel != null) {
					FavDataApi actionApi = new FavDataApi();
					try {
						actionApi.deleteNewFavContent(favChannel.getMemberId(),
								favChannel.getChannelId());
						// Set only when the server delete succeeds; the local row is deleted in
						// either case.
						favChannel.setIsSys(1);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						try {
							DaoFactory
									.getFavChannelDao()
									.deleteByMmeberIdAndChannel(
											favChannel.getMemberId(),
											favChannel.getChannelId());
							// Posted through the handler so the toast is built on the handler's
							// thread rather than on this worker thread.
							handler.post(new Runnable() {

								@Override
								public void run() {
									Toast.makeText(context, "收藏取消",
											Toast.LENGTH_LONG).show();

								}
							});
						} catch (DBException e) {
							e.printStackTrace();
						}
					}

				}
			}

		}.start();

	}

	/**
	 * 根据hotspot类型取得内容
	 * 
	 * @param name
	 * @param hotspotType
	 * @param hostspotId
	 * @return
	 */
	public static String getWeiboContent(String name, int hotspotType,
			Long hostspotId) {
		// Types 1 to 5 choose a check-in phrase around the name. Other types leave only the
		// trailing hotspot page address, which is built from the id and followed by a space.
		StringBuffer stringBuffer = new StringBuffer();
		switch (hotspotType) {
		case 1:
			stringBuffer.append("我在").append(name).append(",到此一游！");
			break;
		case 2:
			stringBuffer.append("我在").append(name).append(",休息一下！");
			break;
		case 3:
			stringBuffer.append("我在").append(name)
					.append(",有很多好吃的，赶快来品尝吧！");
			break;
		case 4:
			stringBuffer.append("我在").append(name).append("消费！");
			break;
		case 5:
			stringBuffer.append("我在").append(name).append("一起来玩吧！");
			break;
		}
		stringBuffer.append(" ");
		stringBuffer.append("http://www.travel-site.example/hotspot-").append(
				hostspotId);
		stringBuffer.append(".html ");
		return stringBuffer.toString();
	}

	public static long getIntDate(String stringdate) {
		long lon = 0;
		if (stringdate != null) {
			// Strips dashes, colons and spaces, then parses the remaining digits; for example,
			// "12-34 56:78" becomes 12345678. A null input returns 0, and any other non-digit
			// character makes Long.valueOf throw NumberFormatException.
			String ss = stringdate.replace("-", "").replace(":", "")
					.replace(" ", "");
			Log.w("ss", ss);
			lon = Long.valueOf(ss);
		}
		return lon;
	}

	public static String getLocationStr(Location location) {
		StringBuffer sb = new StringBuffer();
		sb.append(location.getLatitude());
		sb.append(",");
		sb.append(location.getLongitude());
		return sb.toString();
	}

	/**
	 * Uses the hotspot's offset coordinates rather than its raw latitude and longitude, in
	 * "lat,lng" form.
	 */
	public static String getLocationStr(Hotspot location) {
		StringBuffer sb = new StringBuffer();
		sb.append(location.getLatitudeOffset());
		sb.append(",");
		sb.append(location.getLongitudeOffset());
		return sb.toString();
	}

	public static String getGeoPointStr(GeoPoint geoPoint) {
		StringBuffer sb = new StringBuffer();
		// GeoPoint stores microdegrees, so dividing by 1E6 gives degrees; for example, 39900000
		// becomes 39.9.
		sb.append(((double) geoPoint.getLatitudeE6()) / 1E6);
		sb.append(",");
		sb.append(((double) geoPoint.getLongitudeE6()) / 1E6);
		return sb.toString();
	}

}
