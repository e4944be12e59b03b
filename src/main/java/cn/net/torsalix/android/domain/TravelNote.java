/*
 * Travel note holder that links a title and content to its author by memberId and to a city by
 * cityId. It stores ids, not Member or City objects, and has no logic.
 */
package cn.net.torsalix.android.domain;

/**
 * 游记的domain
 */
public class TravelNote {

	private Long id;
	private String title;
	private String content;
	private Long memberId;// 作者ID
	private Long cityId;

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

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}
}
