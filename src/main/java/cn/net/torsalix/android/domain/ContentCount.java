/*
 * Counter record for one piece of content: objId and type name the content, and count holds how
 * often it was opened, for sending to the server. The three constants are the content-type values
 * that the type field's note refers to.
 */
package cn.net.torsalix.android.domain;

/**
 * 内容访问计数的domain，统计后提交给服务器
 */
public class ContentCount {

	/** 内容类型：攻略 */
	public static final int NOTE_CONTENT_TYPE = 1;
	/** 内容类型：热点 */
	public static final int HOTSPOT_CONTENT_TYPE = 2;
	/** 内容类型：专题消息 */
	public static final int MESS_CONTENT_TYPE = 3;

	private Long id;
	private Long objId;// 内容的ID
	private Integer type;// 内容类型
	/**
	 * Boxed, so a new record has a null count until it is set; callers must set it before adding
	 * to it.
	 */
	private Long count;// 访问次数
	/**
	 * Kept as text in snake_case; its getter and setter keep the underscore.
	 */
	private String audio_time;// 音频播放时间
	private String tokenId;// 登录时生成的令牌

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Long getCount() {
		return count;
	}

	public void setCount(Long count) {
		this.count = count;
	}

	public String getAudio_time() {
		return audio_time;
	}

	public void setAudio_time(String audio_time) {
		this.audio_time = audio_time;
	}

	public String getTokenId() {
		return tokenId;
	}

	public void setTokenId(String tokenId) {
		this.tokenId = tokenId;
	}
}
