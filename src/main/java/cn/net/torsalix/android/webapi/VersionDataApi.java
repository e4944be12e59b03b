/*
 * Asks the version action for the Android client version and returns version, updateUri and
 * updateModel in a plain map. A key missing from the reply becomes a null value, and request or
 * parse errors propagate to the caller.
 */
package cn.net.torsalix.android.webapi;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class VersionDataApi extends JsonDataApi {
	private static final String ACTION_NAME = "version";
	public static Map getVersionInfo() throws Exception {

		Map result = new HashMap();
		JsonDataApi api = JsonDataApi.getInstance();
		JSONObject jsonNote = api.postForJsonResult(getUrl(ACTION_NAME,
				"getAndroidClientVersion"));
		String version = jsonNote.getString("version");
		String updateUri = jsonNote.getString("updateUri");
		Integer updateModel = jsonNote.getInteger("updateModel");
		result.put("version", version);
		result.put("updateUri", updateUri);
		result.put("updateModel", updateModel);
		return result;
	}
}
