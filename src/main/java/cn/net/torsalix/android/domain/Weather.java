/*
 * Weather holder for one city and day. The description, temperature, wind, icon and date are all
 * kept as display text, with no parsing or units handled here.
 */
package cn.net.torsalix.android.domain;

/**
 * 天气的domain
 */
public class Weather {

	private String cityName;
	private String msg;// 天气描述
	private String temp;// 温度
	/**
	 * Icon reference as given; nothing here loads or checks it.
	 */
	private String imgSrc;// 天气图标
	private String time;// 日期
	private String wind;// 风力

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getTemp() {
		return temp;
	}

	public void setTemp(String temp) {
		this.temp = temp;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public void setImgSrc(String imgSrc) {
		this.imgSrc = imgSrc;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getWind() {
		return wind;
	}

	public void setWind(String wind) {
		this.wind = wind;
	}
}
