/*
 * Asks the signin/prizeNumber action for the prize code of an activity and member, logs the whole
 * response, and returns its prizeCode field, or null if it is missing.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class PrizeDataApi extends JsonDataApi {
	public String getPrizeNumber(Long activityId,String memberId) throws Exception{
		JsonDataApi api = JsonDataApi.getInstance();
		api.addParam("activityId", activityId.toString());
		api.addParam("memberId", memberId);
		JSONObject result = api.postForJsonResult(getUrl("signin", "prizeNumber"));
		Log.w("result", JSON.toJSONString(result));
		return result.getString("prizeCode");
	}
}
