/*
 * Activity record read from a fastjson item of the server list or filled through setters. The
 * times stay as text in the server's format and content stays as HTML, so parsing and rendering
 * belong to the caller.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 游猎旅行活动的domain
 */
public class LeziyouActivity {

	private Long id;
	private String title;
	private String content;// 活动内容（html）
	private String startTime;// 开始时间，yyyy-MM-dd...
	private String endTime;// 结束时间，yyyy-MM-dd...
	private String sponsor;// 赞助方
	private String prizeRemark;// 奖品说明
	/**
	 * Image reference kept as given; nothing here loads it.
	 */
	private String prizeImg;// 奖品图片
	/**
	 * The field name begins with get, so its accessors are getGetPrizeCount and setGetPrizeCount.
	 */
	private Integer getPrizeCount;// 已获奖人数

	/**
	 * Empty activity for filling through setters.
	 */
	public LeziyouActivity() {
	}

	/**
	 * Reads one item of the server's activity list, whose keys are the field names.
	 */
	public LeziyouActivity(JSONObject jObject) {
		// Absent keys leave their fields null; getLong and getInteger keep id and the prize count
		// boxed.
		this.id = jObject.getLong("id");
		this.title = jObject.getString("title");
		this.content = jObject.getString("content");
		this.startTime = jObject.getString("startTime");
		this.endTime = jObject.getString("endTime");
		this.sponsor = jObject.getString("sponsor");
		this.prizeRemark = jObject.getString("prizeRemark");
		this.prizeImg = jObject.getString("prizeImg");
		// The JSON key is getPrizeCount, the same as the field name, not prizeCount.
		this.getPrizeCount = jObject.getInteger("getPrizeCount");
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

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getSponsor() {
		return sponsor;
	}

	public void setSponsor(String sponsor) {
		this.sponsor = sponsor;
	}

	public String getPrizeRemark() {
		return prizeRemark;
	}

	public void setPrizeRemark(String prizeRemark) {
		this.prizeRemark = prizeRemark;
	}

	public String getPrizeImg() {
		return prizeImg;
	}

	public void setPrizeImg(String prizeImg) {
		this.prizeImg = prizeImg;
	}

	public Integer getGetPrizeCount() {
		return getPrizeCount;
	}

	public void setGetPrizeCount(Integer getPrizeCount) {
		this.getPrizeCount = getPrizeCount;
	}
}
