/*
 * Sends one AddContent's text, comment type, target id and member id to the addContentSave
 * endpoint of the add_content action and returns the server's "result" flag as the outcome.
 */
package cn.net.torsalix.android.webapi;

import cn.net.torsalix.android.domain.AddContent;

import com.alibaba.fastjson.JSONObject;

public class AddContentDataApi extends JsonDataApi {
	private static final String ACTION_NAME = "add_content";
	/**
	 * 保存专栏信息
	 * @param addContent
	 * @return
	 */
	public static boolean addAddContent(AddContent addContent){
		JsonDataApi api = getInstance();
		api.addParam("addContent.content", addContent.getContent());
		api.addParam("addContent.commentType", addContent.getCommentType());
		api.addParam("addContent.targetId", addContent.getTargetId().toString());
		api.addParam("addContent.member.id", addContent.getMember().getId().toString());
		
		JSONObject jsonResult = null;
		// A failed post is only printed here, so jsonResult stays null and the check below returns
		// false instead of throwing.
		try {
			jsonResult = api.postForJsonResult(getUrl(ACTION_NAME, "addContentSave"));
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		// 请求失败时视为保存失败
		if (jsonResult == null) {
			return false;
		}
		return jsonResult.getBoolean("result");
	}
}
