/*
 * Carries one city's weather snapshot as plain settable fields, with only the implicit default
 * constructor and no parsing or validation of its own. It holds the current day's date,
 * temperature range, description and icon, a separate nowTemp reading with wind, three following
 * days, and the fszs, cyjy and jyhd strings. The city is identified by id, name and pinyin.
 * updateDate is the only field typed as a Date; every other value is kept as text exactly as set,
 * and every field stays null until a caller sets it.
 */
package cn.net.torsalix.android.domain;

import java.util.Date;

/**
 * 天气API的实体
 *
 */
public class WeatherApi {

	private String currentyDay;//当天日期
	private String currentTemp;//当天城市的最高气温和最低气温
	private String currentInfo;//当天的城市的天气简要描述 。
	/**
	 * next1, next2 and next3 form three parallel groups of day, temperature and icon for the
	 * following days; each string is set and read on its own, so a partly filled forecast leaves
	 * the other strings null.
	 */
	private String next1Day;
	private String next1Temp;
	private String next1Icon;
	private String next2Day;
	private String next2Temp;
	private String next2Icon;
	private String next3Day;
	private String next3Temp;
	private String next3Icon;
	private String fszs;
	private String cyjy;//着装建议
	private String jyhd;
	private Long cityId;
	private String cityName;
	private String cityPinyin;
	/**
	 * java.util.Date is mutable and the getter returns the same instance that was set, so changing
	 * the returned object also changes the value stored here.
	 */
	private Date updateDate;
	private String currentIcon;
	private String nowTemp;
	private String wind;

	public String getCurrentyDay() {
		return currentyDay;
	}
	public void setCurrentyDay(String currentyDay) {
		this.currentyDay = currentyDay;
	}
	public String getCurrentTemp() {
		return currentTemp;
	}
	public void setCurrentTemp(String currentTemp) {
		this.currentTemp = currentTemp;
	}
	public String getCurrentInfo() {
		return currentInfo;
	}
	public void setCurrentInfo(String currentInfo) {
		this.currentInfo = currentInfo;
	}
	public String getNext1Day() {
		return next1Day;
	}
	public void setNext1Day(String next1Day) {
		this.next1Day = next1Day;
	}
	public String getNext1Temp() {
		return next1Temp;
	}
	public void setNext1Temp(String next1Temp) {
		this.next1Temp = next1Temp;
	}
	public String getNext1Icon() {
		return next1Icon;
	}
	public void setNext1Icon(String next1Icon) {
		this.next1Icon = next1Icon;
	}
	public String getNext2Day() {
		return next2Day;
	}
	public void setNext2Day(String next2Day) {
		this.next2Day = next2Day;
	}
	public String getNext2Temp() {
		return next2Temp;
	}
	public void setNext2Temp(String next2Temp) {
		this.next2Temp = next2Temp;
	}
	public String getNext2Icon() {
		return next2Icon;
	}
	public void setNext2Icon(String next2Icon) {
		this.next2Icon = next2Icon;
	}
	public String getNext3Day() {
		return next3Day;
	}
	public void setNext3Day(String next3Day) {
		this.next3Day = next3Day;
	}
	public String getNext3Temp() {
		return next3Temp;
	}
	public void setNext3Temp(String next3Temp) {
		this.next3Temp = next3Temp;
	}
	public String getNext3Icon() {
		return next3Icon;
	}
	public void setNext3Icon(String next3Icon) {
		this.next3Icon = next3Icon;
	}
	public String getFszs() {
		return fszs;
	}
	public void setFszs(String fszs) {
		this.fszs = fszs;
	}
	public String getCyjy() {
		return cyjy;
	}
	public void setCyjy(String cyjy) {
		this.cyjy = cyjy;
	}
	public String getJyhd() {
		return jyhd;
	}
	public void setJyhd(String jyhd) {
		this.jyhd = jyhd;
	}
	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}
	public Long getCityId() {
		return cityId;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getCityName() {
		return cityName;
	}
	public void setCityPinyin(String cityPinyin) {
		this.cityPinyin = cityPinyin;
	}
	public String getCityPinyin() {
		return cityPinyin;
	}
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}
	public Date getUpdateDate() {
		return updateDate;
	}
	public void setCurrentIcon(String currentIcon) {
		this.currentIcon = currentIcon;
	}
	public String getCurrentIcon() {
		return currentIcon;
	}
	public void setNowTemp(String nowTemp) {
		this.nowTemp = nowTemp;
	}
	public String getNowTemp() {
		return nowTemp;
	}
	public void setWind(String wind) {
		this.wind = wind;
	}
	public String getWind() {
		return wind;
	}

}
