/*
 * Looks up map images by city name and title through the map_img/queryMap action, using the URL
 * built by getTestUrl. Each entry in root.list becomes an Img.
 */
package cn.net.torsalix.android.webapi;

import cn.net.torsalix.android.domain.Img;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class ScenicAreaDataApi extends JsonDataApi {
	public static final String ACTION_NAME = "map_img";
	public List<Img> getScenicAreaImg(String cityName, String title) {
		List<Img> iList = null;
		JsonDataApi jsonDataApi = JsonDataApi.getInstance();
		jsonDataApi.addParam("cityName", cityName);
		jsonDataApi.addParam("title", title);
		try {
			JSONObject jsonObject = jsonDataApi.postForJsonResult(
					getTestUrl(ACTION_NAME, "queryMap")).getJSONObject("root");
			// The list is created before the root check, so a missing root returns an empty list.
			// A request failure before this line leaves null, and a root without list makes the
			// loop throw; the catch then returns the empty list.
			iList = new ArrayList<Img>();
			if (jsonObject != null) {
				JSONArray jArray = jsonObject.getJSONArray("list");
				for (Object object : jArray) {
					JSONObject jObject = (JSONObject) object;
					Img img = new Img(jObject);
					iList.add(img);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return iList;
	}
}
