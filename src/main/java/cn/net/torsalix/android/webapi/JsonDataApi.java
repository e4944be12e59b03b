/*
 * Wraps the inherited POST request: the response text is parsed into a fastjson JSONObject, and a
 * null response is turned into an exception naming the address.
 */
package cn.net.torsalix.android.webapi;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * JSON数据接口基类。
 * <p>
 * 以POST方式提交表单参数，并将服务器返回的JSON字符串解析为JSONObject
 */
public class JsonDataApi extends WebDataApi {

	/**
	 * 每次返回新的实例，参数只属于本次请求
	 */
	public static JsonDataApi getInstance() {
		return new JsonDataApi();
	}

	/**
	 * 提交已添加的参数，解析返回的JSON
	 * 
	 * @param url 请求地址
	 * @return 返回的JSON对象
	 * @throws Exception 网络错误、服务器未返回200或返回的不是JSON对象时
	 */
	public JSONObject postForJsonResult(String url) throws Exception {
		String result = postRequest(url);
		if (result == null) {
			throw new Exception("no response from " + url);
		}
		return JSON.parseObject(result);
	}
}
