/*
 * Reads and writes comments through the comment action: a target's comments, a member's comments,
 * paged comment lists, and saving or deleting one comment. getComment, addComment, delComment and
 * getMemberComments let exceptions reach the caller. getCMList and getCommonList print exceptions
 * and return what they have. The paged lists also send the member id stored in AppConfig under
 * MEMBER_ID when one is present.
 */
package cn.net.torsalix.android.webapi;

import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.domain.Member;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CommentDataApi extends JsonDataApi {
	private static final String ACTION_NAME = "comment";

	/**
	 * 获得评论
	 * @param noteId
	 * @param commentType
	 * @return
	 * @throws Exception
	 */
	public static List<Comment> getComment(Long noteId, Integer commentType)
			throws Exception {
		List<Comment> result = null;
		// 输出开始获取数据的时间
		long pTimeS = System.currentTimeMillis();
				
		JsonDataApi api = getInstance();

		// 设置参数
		api.addParam("comment.targetId", noteId.toString());
		api.addParam("comment.commentType", commentType.toString());
		// 获取远程数据
		JSONArray commentListArray = api.postForJsonResult(
				getUrl(ACTION_NAME, "commentListView")).getJSONArray(
				"commentApiList");

		// 如果获取到了数据,则进行数据的初始化操作
		if (commentListArray != null && commentListArray.size() > 0) {
			result = new ArrayList<Comment>();
			for (int i = 0; i < commentListArray.size(); i++) {
				Comment comment = new Comment();
				JSONObject jsonObject = (JSONObject) commentListArray.get(i);
				comment.setId(jsonObject.getLong("id"));

				comment.setCreateDateStr(jsonObject.getString("createDateStr"));
				comment.setContent(jsonObject.getString("content"));
				comment.setEvaLevel(jsonObject.getInteger("evaLevel"));
				// The author is rebuilt as a Member holding only mobile, login name and display
				// name, all taken from flat fields of the same entry.
				Member member = new Member();
				member.setMobile(jsonObject.getString("memberMobile"));
				member.setLoginName(jsonObject.getString("loginName"));
				member.setMemberName(jsonObject.getString("memberName"));
				comment.setMember(member);
				Log.d("comment-id", comment.getId() + "comment-Content"
						+ comment.getContent());
				result.add(comment);
			}
		}
		Log.d("getJsonDataTime", String.valueOf(System.currentTimeMillis()
				- pTimeS));
		return result;
	}

	/**
	 * 保存评论
	 * @param comment
	 * @return
	 * @throws Exception
	 */
	public static boolean addComment(Comment comment) throws Exception {
		JsonDataApi api = getInstance();

		// Every boxed field read here, evaLevel, targetId, commentType and memberId, must be
		// non-null because toString is called on it; isAudit is passed as it is.
		api.addParam("comment.content", comment.getContent());
		api.addParam("comment.evaLevel", comment.getEvaLevel().toString());
		api.addParam("comment.targetId", comment.getTargetId().toString());
		api.addParam("comment.commentType", comment.getCommentType().toString());
		api.addParam("comment.isAudit", comment.getIsAudit());
		api.addParam("comment.member.id", comment.getMemberId().toString());
		 JSONObject jsonResult=api.postForJsonResult(getUrl(ACTION_NAME, "commentSave"));
		 Log.w("json", JSON.toJSONString(jsonResult));
		 // The save counts as successful only when the response's "result" flag is true.
		 return jsonResult.getBoolean("result");
		
	}

	/**
	 * 删除评论
	 * @param comment
	 * @return
	 * @throws Exception
	 */
	public static boolean delComment(Comment comment) throws Exception {
		JsonDataApi api = getInstance();

		// Only the comment id is sent; every other field of the comment is ignored.
		api.addParam("id", comment.getId().toString());

		return api.postForJsonResult(getUrl(ACTION_NAME, "commentDelete"))
				.getBoolean("result");
	}

	/**
	 * 会员评论列表
	 * @param memberId
	 * @return
	 * @throws Exception
	 */
	public static List<Comment> getMemberComments(Long memberId)
			throws Exception {

		List<Comment> result = null;
		JsonDataApi api = getInstance();
		api.addParam("comment.member.id", memberId.toString());
		JSONArray commentArray = api.postForJsonResult(
				getUrl(ACTION_NAME, "memberComments")).getJSONArray(
				"commentApiList");

		// No comments for the member gives null rather than an empty list.
		if (commentArray != null && commentArray.size() > 0) {
			result = new ArrayList<Comment>();
			for (int i = 0; i < commentArray.size(); i++) {
				Comment comment = new Comment();
				JSONObject jsonObject = (JSONObject) commentArray.get(i);
				comment.setId(jsonObject.getLong("id"));

				comment.setContent(jsonObject.getString("content"));
				comment.setEvaLevel(jsonObject.getInteger("evaLevel"));

				comment.setCreateDateStr(jsonObject.getString("createDateStr"));
				String cityName = jsonObject.getString("cityName");
				// The city is a stub holding only the name carried in the entry, and targetId with
				// targetName identify what each comment was made on.
				City city = new City();
				city.setName(cityName);
				comment.setCity(city);

				comment.setIsAudit(jsonObject.getString("isAudit"));

				comment.setTargetId(jsonObject.getLong("targetId"));
				// 设置评论标题
				comment.setTargetName(jsonObject.getString("targetName"));
				// 设置评论类型
				comment.setCommentType(jsonObject.getInteger("commentType"));

				result.add(comment);
			}
		}

		return result;
	}
	
	
	/**
	 * 获得评论列表
	 * @param cp
	 * @param ct
	 * @param targetId
	 * @return
	 */
	public static Object getCMList(int cp,Integer ct,Long targetId){ 	
		
		// Returns the raw "root" object for the caller to read, or null when the request fails.
		JSONObject jr = null;
		try {

			JsonDataApi api =getInstance();
			
			api.addParam("cp",cp+"");
			api.addParam("ct",ct+"");		
			api.addParam("targetId",targetId+"");		
			
			String memberId=AppConfig.getInstance(). getStoreValue("MEMBER_ID");
			// The stored member id is sent only when it is non-empty, so requests without a
			// logged-in member omit memberId.
			if(!AppMethod.isEmpty(memberId)){
				api.addParam("memberId", memberId);
				Log.w("memberId", ""+memberId);
			}
			
			Log.w("ii","cp="+cp+" ct="+ct+" targetId="+targetId);
			
			jr=api.postForJsonResult(getUrl(ACTION_NAME, "comList")); 		  	
		  	jr=jr.getJSONObject("root");
			Log.w("come--------------+++",jr.toJSONString());
			
		} catch (Exception e) {			
			e.printStackTrace();
		}
	  	
	  	return jr;
	
	} 
	
	
	
	/**
	 * 获得评论列表
	 * @param cp
	 * @param ct
	 * @param objId
	 * @return
	 */
	public static List<Comment> getCommonList(int cp,Integer ct,Long objId){ 			
		List<Comment> list=null;
		try {

			JsonDataApi api =getInstance();
			String memberId=AppConfig.getInstance().getStoreValue("MEMBER_ID");
			if(!AppMethod.isEmpty(memberId))
			{
				api.addParam("memberId",""+ memberId);
			}
			api.addParam("cp",cp+"");
			api.addParam("ct",ct+"");		
			api.addParam("targetId",objId+"");		
			Log.w("ii","cp="+cp+" ct="+ct+" targetId="+objId);
			Log.w("memberId", ""+memberId);
			JSONObject jr=null;
			jr=api.postForJsonResult(getUrl(ACTION_NAME, "comList"));			
		  	jr=jr.getJSONObject("root");
			// A response with "root" but no "list" throws after the list is created, so the caller
			// gets an empty list; a missing "root" leaves the result null.
			if(jr!=null){			
				JSONArray hArray= jr.getJSONArray("list");
				list=new ArrayList<Comment>();
				for (int i = 0; i < hArray.size(); i++) {
					jr=hArray.getJSONObject(i);
					Comment comment=new Comment(jr);
					list.add(comment);
				}
			}	
			Log.w("come--------------+++",jr.toJSONString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	  	return list;
	
	} 

}
