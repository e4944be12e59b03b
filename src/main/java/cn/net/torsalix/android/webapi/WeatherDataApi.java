/*
 * Fetches a city's weather object from the weather action through a newly constructed JsonDataApi.
 * Any failure, including a reply without weather, is printed and null is returned.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;

public class WeatherDataApi extends JsonDataApi {
	private static final String ACTION_NAME = "weather";
	private static String TAG = "WeatherDataApi";
	public static JSONObject getWeatherByCityId(Long cityId) {
		JSONObject jo = null;
		try {
			JsonDataApi api = new JsonDataApi();
			api.addParam("id", cityId.toString());
			JSONObject jObject = api.postForJsonResult(getUrl(ACTION_NAME, "getData"));
			jo = jObject.getJSONObject("weather");	
			Log.e(TAG, jo.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jo;
	}
}
