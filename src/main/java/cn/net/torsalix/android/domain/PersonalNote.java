/*
 * Personal note holder with a title, content and the city's name as text, not a city id; it has no
 * logic, and every field starts null until set.
 */
package cn.net.torsalix.android.domain;

/**
 * 个人攻略的domain
 */
public class PersonalNote {

	private Long id;
	private String title;
	private String content;
	private String cityName;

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

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
}
