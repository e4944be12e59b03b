/*
 * Holds a member id and name and turns them into one newline-terminated JSON object, the login
 * record for the chat server.
 */
package cn.net.torsalix.android.socket;

import com.alibaba.fastjson.JSONObject;

/**
 * 登录聊天服务器的用户，登录时作为一行JSON发送
 */
public class Use {

	private String mid;//会员ID
	private String sname;//会员名称

	public void setMid(String mid) {
		this.mid = mid;
	}

	public void setSname(String sname) {
		this.sname = sname;
	}

	/**
	 * 与Msg一样以换行结尾，服务端按行读取
	 */
	public byte[] toJSONStringBytes(){
		JSONObject js=new JSONObject();
		js.put("mid", mid);
		js.put("sname", sname);
		return (js.toJSONString()+"\n").getBytes();
	}
}
