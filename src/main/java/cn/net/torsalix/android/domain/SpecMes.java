/*
 * Holds one message with a title, content and time, filled either from a server JSON object or
 * from nine explicit values, plus a read flag that starts at 0. Neither constructor sets isRead,
 * so callers mark it through setIsRead.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

public class SpecMes {

	private Long id;
	private String title;
	private String content;
	private Long city_id;
	private String city_name;
	private String update_date;
	private String intro;
	private String pic;
	private Integer recome;
	private int isRead = 0;// 是否已读

	public SpecMes() {

	}

	/**
	 * Reads only title, content, id and the time, and takes the time from the "sendTime" key into
	 * update_date; city, intro, pic and recome stay null.
	 */
	public SpecMes(JSONObject jObject) {
		this.title = jObject.getString("title");
		this.content = jObject.getString("content");
		this.id = jObject.getLong("id");
		this.update_date = jObject.getString("sendTime");
	}

	/**
	 * Fills every field except isRead, and the date argument goes into update_date.
	 */
	public SpecMes(Long id, String title, String content, Long city_id,
			String city_name, String date, String intro, String pic,
			Integer recome) {
		this.id = id;
		this.title = title;
		this.content = content;
		this.city_id = city_id;
		this.city_name = city_name;
		this.update_date = date;
		this.intro = intro;
		this.pic = pic;
		this.recome = recome;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getCity_id() {
		return city_id;
	}

	public void setCity_id(Long city_id) {
		this.city_id = city_id;
	}

	public String getCity_name() {
		return city_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getIntro() {
		return intro;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getPic() {
		return pic;
	}

	public void setRecome(Integer recome) {
		this.recome = recome;
	}

	public Integer getRecome() {
		return recome;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	public int getIsRead() {
		return isRead;
	}

}
