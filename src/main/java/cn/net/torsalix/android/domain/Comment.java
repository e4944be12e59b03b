/*
 * Holds one comment record, naming its target, its text, its rating, its audit state and the
 * commenter's nickname and phone number. The JSON constructor copies keys through the setters and
 * falls back to "memberName" for the nickname. city, memberId and member are never read from JSON
 * and are filled only by their setters.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

public class Comment {

	/** 点评的类型，笔记 */
	public static final int COMMENT_TYPE_NOTE = 1;

	/** 点评的类型，热点 */
	public static final int COMMENT_TYPE_HOTSPOT = 2;

	private Long id;
	private Long targetId;// 点评的对象的ID
	private String content;// 点评内容
	private Integer commentType;// 点评的类型，具体参见上边
	private Integer evaLevel;// 点评的等级

	private String targetName;
	/**
	 * The field name is capitalised, but its accessors are getCreateDateStr and setCreateDateStr,
	 * and the JSON key is "createDateStr".
	 */
	private String CreateDateStr;
	private String isAudit;

	private City city;
	private Long memberId;// 点评人的ID

	/**
	 * Filled from the JSON key "memberMobile".
	 */
	private String mobileName;// 手机号

	private String shotName;// 昵称

	private Member member;

	public Comment() {
	}

	/**
	 * Keys missing from the JSON leave null in the matching field, because getLong, getInteger and
	 * getString return null for absent keys.
	 */
	public Comment(JSONObject jsonObject) {

		this.setId(jsonObject.getLong("id"));
		this.setContent(jsonObject.getString("content"));
		this.setEvaLevel(jsonObject.getInteger("evaLevel"));
		this.setCreateDateStr(jsonObject.getString("createDateStr"));
		this.setIsAudit(jsonObject.getString("isAudit"));
		this.setTargetId(jsonObject.getLong("targetId"));
		this.setTargetName(jsonObject.getString("targetName"));
		this.setCommentType(jsonObject.getInteger("commentType"));
		this.setShotName(jsonObject.getString("shotName"));
		// The fallback applies only when shotName is null. An empty string is kept as it is.
		// Example: {"memberName":"Amy"} with no "shotName" gives shotName "Amy".
		if (this.shotName == null) {
			this.setShotName(jsonObject.getString("memberName"));
		}
		this.setMobileName(jsonObject.getString("memberMobile"));
	}

	public City getCity() {
		return city;
	}

	public void setCity(City city) {
		this.city = city;
	}

	public String getTargetName() {
		return targetName;
	}

	public void setTargetName(String targetName) {
		this.targetName = targetName;
	}

	public String getCreateDateStr() {
		return CreateDateStr;
	}

	public void setCreateDateStr(String createDateStr) {
		CreateDateStr = createDateStr;
	}

	public String getIsAudit() {
		return isAudit;
	}

	public void setIsAudit(String isAudit) {
		this.isAudit = isAudit;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTargetId() {
		return targetId;
	}

	public void setTargetId(Long targetId) {
		this.targetId = targetId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getCommentType() {
		return commentType;
	}

	public void setCommentType(Integer commentType) {
		this.commentType = commentType;
	}

	public Integer getEvaLevel() {
		return evaLevel;
	}

	public void setEvaLevel(Integer evaLevel) {
		this.evaLevel = evaLevel;
	}

	public void setMobileName(String mobileName) {
		this.mobileName = mobileName;
	}

	public String getMobileName() {
		return mobileName;
	}

	public void setShotName(String shotName) {
		this.shotName = shotName;
	}

	public String getShotName() {
		return shotName;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getMemberId() {
		return memberId;
	}

	public void setMember(Member member) {
		this.member = member;
	}

	public Member getMember() {
		return member;
	}
}
