/*
 * Fetches travel lines from the travel_line action. getDetail reads root.travelLine from viewLine
 * for one line id, and getList reads root.list from line for a city, with optional sycDate. Both
 * catch every exception, print its stack trace and return null.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.TravelLine;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 推荐线路API数据
 */
public class RecommentDataApi extends JsonDataApi {
	private static final String ACTION_NAME="travel_line";
	/**
	 * 查询线路详情
	 * 
	 * @return
	 */
	public TravelLine getDetail(Long lineId) {
		TravelLine channel = null;
		JsonDataApi jsonDataApi = JsonDataApi.getInstance();
		// Concatenation with an empty string turns a null lineId into the text null instead of
		// throwing.
		jsonDataApi.addParam("lineId", "" + lineId);
		try {
			Log.w("action_url", getUrl(ACTION_NAME, "viewLine"));
			// If root is missing, the chained getJSONObject throws NullPointerException, which the
			// catch turns into a null result.
			JSONObject jObject = jsonDataApi.postForJsonResult(getUrl(
					ACTION_NAME, "viewLine")).getJSONObject("root")
					.getJSONObject("travelLine");
			Log.w("action_url", getUrl(ACTION_NAME, JSON.toJSONString(jObject)));
			if (jObject != null) {
				channel = new TravelLine(jObject);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return channel;
	}

	// -------------------------------------------------查询线路集合

	public List<TravelLine> getList(Long city_id, String sycDate) {
		List<TravelLine> cList = null;
		JsonDataApi jsonDataApi = JsonDataApi.getInstance();
		jsonDataApi.addParam("city_id", "" + city_id);
		// sycDate is sent only when AppMethod.isEmpty reports it non-empty.
		if (!AppMethod.isEmpty(sycDate)) {
			jsonDataApi.addParam("sycDate", sycDate);
		}
		try {
			JSONArray jArray = jsonDataApi.postForJsonResult(
					getUrl(ACTION_NAME, "line")).getJSONObject("root")
					.getJSONArray("list");
			// An empty or missing list leaves cList null rather than empty.
			if (jArray != null && jArray.size() > 0) {
				cList = new ArrayList<TravelLine>();
				for (Object object : jArray) {
					JSONObject jObject = (JSONObject) object;
					TravelLine channel = new TravelLine(jObject);
					cList.add(channel);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cList;
	}
}
