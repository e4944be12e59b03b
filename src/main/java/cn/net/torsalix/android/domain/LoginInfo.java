/*
 * Statistics sent with a login: the member id, device IMSI, location and app release data. Every
 * field except memberId is text, and nothing here fills or checks them, so the caller sets each
 * field before sending.
 */
package cn.net.torsalix.android.domain;

/**
 * 登录时提交的统计信息
 */
public class LoginInfo {

	private Long memberId;
	private String address;
	/**
	 * A plain string with no format check.
	 */
	private String imsi;
	/**
	 * Latitude and longitude are kept as text, so no range or format check happens here.
	 */
	private String latitude;
	private String longitude;
	private String version;// app版本号
	private String type;// 登录类型
	private String market;// 发布市场

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getMarket() {
		return market;
	}

	public void setMarket(String market) {
		this.market = market;
	}
}
