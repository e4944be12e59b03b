/*
 * Sends a feedback message, with its content, mail, type and, when known, the member id, to the
 * server and reports whether the server accepted it.
 */
package cn.net.torsalix.android.webapi;

import cn.net.torsalix.android.domain.Feedback;

import com.alibaba.fastjson.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackDataApi extends JsonDataApi{
	private final static  String ACTION_NAME = "question";
	
	/**
	 * Only a msg value of 1 gives true and any other value gives false; nothing is caught, so
	 * request and parse failures reach the caller.
	 */
	public static Boolean add_feedBack(Feedback feedback) throws Exception{
		Boolean msg=false;
		JsonDataApi jsonDataApi = getInstance();
		jsonDataApi.addParam("content", feedback.getContent());
		jsonDataApi.addParam("mail", feedback.getEmail());
		jsonDataApi.addParam("type", feedback.getType());
		// A member who is logged in is named by id; otherwise no id is sent.
		if (feedback.getMember() != null && feedback.getMember().getId() != null) {
			jsonDataApi.addParam("memberId", feedback.getMember().getId().toString());
		}
		JSONObject jObject=jsonDataApi.postForJsonResult(getUrl(ACTION_NAME,"sub"));
		Long result=jObject.getLong("msg");
		if(result.equals(1l)){
			msg=true;
		}
		
		return msg;
		
		
	}
	
	
}
