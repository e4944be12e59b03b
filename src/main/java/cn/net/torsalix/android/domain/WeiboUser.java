/*
 * Builds a user record from a JSON object string, keeping its name, screen name and numeric id.
 */
package cn.net.torsalix.android.domain;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class WeiboUser {

	private String name;
	private String screen_name;
	private Long uId;
	
	public String getName() {
		return name;
	}
	/**
	 * Logs the parsed object at warning level, then reads the fields; the id is read as text and
	 * passed to Long.valueOf, so a missing or non-numeric id throws NumberFormatException.
	 */
	public WeiboUser(String jStirng){
		JSONObject jObject = JSON.parseObject(jStirng);
		Log.w("weiboUser", jObject.toJSONString());
		this.name =jObject.getString("name");
		this.screen_name = jObject.getString("screen_name");
		this.uId = Long.valueOf(jObject.getString("id"));
	}
	
	public void setName(String name) {
		this.name = name;
	}
	public Long getUId() {
		return uId;
	}
	public void setUId(Long id) {
		this.uId = id;
	}
	public String getScreen_name() {
		return screen_name;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
}
