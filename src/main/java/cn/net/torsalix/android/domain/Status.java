/*
 * Weibo status record read from a fastjson item or filled through setters. A forwarded status is
 * held as another Status in childStatus and is built by the same constructor, so a chain of
 * forwards becomes a chain of objects. A status with no forward has a null childStatus.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 微博消息的domain
 */
public class Status {

	private Long id;
	private String text;// 内容
	private String source;// 来源
	private String screenName;// 发言人的微博昵称
	/**
	 * Name of the member who posted, kept apart from the weibo nickname in screenName.
	 */
	private String useName;// 发言会员的名称
	private String useImg;// 发言人头像
	/**
	 * thumbnail_pic and bmiddle_pic keep the server's snake_case names, which the JSON keys also
	 * use.
	 */
	private String thumbnail_pic;// 缩略图
	private String bmiddle_pic;// 中图
	/**
	 * Kept as the server's text; no date parsing happens here.
	 */
	private String createdAt;// 发表时间
	private Status childStatus;// 转发的微博

	/**
	 * Empty status for filling through setters; childStatus stays null.
	 */
	public Status() {
	}

	/**
	 * Reads one item of the server's status list, whose keys are the field names. A forwarded
	 * status comes as the nested object childStatus.
	 */
	public Status(JSONObject jObject) {
		this.id = jObject.getLong("id");
		this.text = jObject.getString("text");
		this.source = jObject.getString("source");
		this.screenName = jObject.getString("screenName");
		this.useName = jObject.getString("useName");
		this.useImg = jObject.getString("useImg");
		this.thumbnail_pic = jObject.getString("thumbnail_pic");
		this.bmiddle_pic = jObject.getString("bmiddle_pic");
		this.createdAt = jObject.getString("createdAt");
		// getJSONObject returns null when the key is absent, which ends the recursion; each nested
		// level is built by a fresh call to this constructor.
		JSONObject child = jObject.getJSONObject("childStatus");
		if (child != null) {
			this.childStatus = new Status(child);
		}
	}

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

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public String getUseName() {
		return useName;
	}

	public void setUseName(String useName) {
		this.useName = useName;
	}

	public String getUseImg() {
		return useImg;
	}

	public void setUseImg(String useImg) {
		this.useImg = useImg;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public String getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(String createdAt) {
		this.createdAt = createdAt;
	}

	public Status getChildStatus() {
		return childStatus;
	}

	public void setChildStatus(Status childStatus) {
		this.childStatus = childStatus;
	}
}
