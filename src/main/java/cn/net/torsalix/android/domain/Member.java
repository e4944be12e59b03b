/*
 * Member record used for account data and for login with a weibo account. It is filled either
 * through setters or by the constructor that copies a weibo user object. The weibo fields wtype,
 * wid and waccount record the linked account, while loginName, password, mobile and email are left
 * for setters.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 会员的domain
 */
public class Member {

	private Long id;
	private String loginName;// 登录名
	private String password;
	private String mobile;// 手机号
	private String email;
	private String qq;
	private String memberName;// 会员名称
	private String shotName;// 昵称
	/**
	 * Holds whatever device identifier the caller sets; nothing here reads it from the phone.
	 */
	private String imsi;// 手机的IMSI或设备号
	private String apkVersion;// app版本
	private String deviceVersion;// 手机系统版本
	private Integer wtype;// 微博类型
	private Long wid;// 微博用户ID
	private String waccount;// 微博账号
	private String photo;// 头像地址

	/**
	 * Empty member; all fields start null.
	 */
	public Member() {
	}

	/**
	 * Builds a member from a weibo user object, for the one-key login. wtype is the weibo type
	 * passed in (1 for Sina).
	 */
	public Member(JSONObject user, int wtype) {
		// The int argument is boxed into wtype, so a member built here always has a weibo type.
		this.wtype = wtype;
		// getLong returns null when the user object has no id, so wid may be null.
		this.wid = user.getLong("id");
		// The user's name fills both waccount and memberName; screen_name fills the nickname
		// shotName.
		this.waccount = user.getString("name");
		this.memberName = user.getString("name");
		this.shotName = user.getString("screen_name");
		// profile_image_url is stored as given, as the photo address.
		this.photo = user.getString("profile_image_url");
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getQq() {
		return qq;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getShotName() {
		return shotName;
	}

	public void setShotName(String shotName) {
		this.shotName = shotName;
	}

	public String getImsi() {
		return imsi;
	}

	public void setImsi(String imsi) {
		this.imsi = imsi;
	}

	public String getApkVersion() {
		return apkVersion;
	}

	public void setApkVersion(String apkVersion) {
		this.apkVersion = apkVersion;
	}

	public String getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(String deviceVersion) {
		this.deviceVersion = deviceVersion;
	}

	public Integer getWtype() {
		return wtype;
	}

	public void setWtype(Integer wtype) {
		this.wtype = wtype;
	}

	public Long getWid() {
		return wid;
	}

	public void setWid(Long wid) {
		this.wid = wid;
	}

	public String getWaccount() {
		return waccount;
	}

	public void setWaccount(String waccount) {
		this.waccount = waccount;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
