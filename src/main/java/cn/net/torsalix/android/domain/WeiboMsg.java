/*
 * Parses a JSON array of posts into a list of messages, each keeping an id, a text and the
 * poster's name. The string constructor builds a container object whose only populated field is
 * weiboList, and each element comes from the no-argument constructor plus setters.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class WeiboMsg {

	private Long id;
	private String text;
	private String userName;
	private List<WeiboMsg> weiboList;
	
	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public List<WeiboMsg> getWeiboList() {
		return weiboList;
	}
	public void setWeiboList(List<WeiboMsg> weiboList) {
		this.weiboList = weiboList;
	}

	public WeiboMsg(){
		
	}
	
	/**
	 * weiboList is created before the check, so it is empty rather than null when the parsed array
	 * is null or has no elements.
	 */
	public WeiboMsg(String jsonString){
		JSONArray jArray = JSON.parseArray(jsonString);
		weiboList = new ArrayList<WeiboMsg>();
		if(null!=jArray&&jArray.size()>0){
			for(Object object : jArray){
				JSONObject jObject = (JSONObject)object;
				WeiboMsg weiboMsg = new WeiboMsg();
				// The id is read as text and parsed, so a non-numeric id throws
				// NumberFormatException.
				weiboMsg.setId(Long.valueOf(jObject.getString("id")));
				weiboMsg.setText(jObject.getString("text"));
				JSONObject user = (JSONObject)jObject.get("user");
				weiboMsg.setUserName(user.getString("name"));
				weiboList.add(weiboMsg);
			}
		}
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public String getUserName() {
		return userName;
	}
	
}
