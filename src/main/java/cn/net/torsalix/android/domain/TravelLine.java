/*
 * Holds one travel line, built from a server JSON object or from a database Cursor row whose
 * column names match the class comment. Only the JSON path fills city, price and attention, and
 * only that path builds the per-day hotspot lists.
 */
package cn.net.torsalix.android.domain;

import android.database.Cursor;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Id 编号 LINE_NAME 名称 ENG_NAME VARCHAR(256) 英文名称 TRAVEL_SERVICE VARCHAR(256) 旅行社
 * SIGNUP_TEL 报名电话 LINE_DES Text(65535) 线路描述 ENG_DES Text 英文描述 INTRO VARCHAR(256)
 * 简介 IMG_COUNT 图片数量(若有多个图片，一个图片路径一条记录放权此表) IS_PUBLISH CHAR(1) 是否发布 SYC_DATE
 * 如有报名电话，说明时间
 *
 */
public class TravelLine {

	private Long id;
	private String lineName;
	private String engName;
	private String travelService;
	private String signupTel;
	private String lineDes;
	private String engDes;
	private String intro;
	private Integer imgCount;
	private String isPublish;
	private String sycDate;
	private Integer days;

	private Long cityId;
	private String cityName;
	private BigDecimal linePrice;
	private String attention;

	/**
	 * Outer list is ordered by day and each inner list holds that day's hotspots; it stays null
	 * unless the JSON carried "hotspotLineMap".
	 */
	private List<List<Hotspot>> hotspotlist;

	public TravelLine() {

	}

	/**
	 * Reads scalar fields by key first, because the per-day loop below depends on days being set
	 * already.
	 */
	public TravelLine(JSONObject jObject) {
		this.id = jObject.getLong("id");
		this.lineName = jObject.getString("lineName");
		this.engName = jObject.getString("engName");
		this.travelService = jObject.getString("travelService");
		this.signupTel = jObject.getString("signupTel");
		this.lineDes = jObject.getString("lineDes");
		this.engDes = jObject.getString("engDes");
		this.intro = jObject.getString("intro");
		this.intro = jObject.getString("intro");
		this.imgCount = jObject.getInteger("imgCount");
		this.imgCount = jObject.getInteger("imgCount");
		this.isPublish = jObject.getString("isPublish");

		this.cityId = jObject.getLong("cityId");
		this.cityName = jObject.getString("cityName");

		this.linePrice = jObject.getBigDecimal("linePrice");
		this.sycDate = jObject.getString("sycDate");
		this.days = jObject.getInteger("days");
		this.attention = jObject.getString("attention");

		JSONObject hotspotLineJObject = jObject.getJSONObject("hotspotLineMap");
		// The map is keyed by 1-based day numbers as strings, so loop index i looks up key i+1,
		// and days gives the number of keys tried. Days with no array are skipped rather than
		// given an empty list, so with days = 3 and only keys "1" and "3" present, hotspotlist has
		// two entries and day 3 sits at index 1.
		if (hotspotLineJObject != null) {
			hotspotlist = new ArrayList<List<Hotspot>>();
			// days is unboxed here, so the JSON must include "days" whenever it has
			// "hotspotLineMap".
			for (int i = 0; i < days; i++) {
				JSONArray array = hotspotLineJObject.getJSONArray(String
						.valueOf(i + 1));
				if (array != null) {
					List<Hotspot> list = new ArrayList<Hotspot>();
					for (Object object : array) {
						// Each element is turned into a Hotspot through its JSON constructor with
						// the argument 2, and every element must be a JSON object.
						list.add(new Hotspot((JSONObject) object, 2));
					}
					hotspotlist.add(list);
				}

			}
		}
	}

	/**
	 * Reads the row the cursor is positioned on, so callers move the cursor first. getColumnIndex
	 * returns -1 for an absent column, and reading at that index fails. cityId, cityName,
	 * linePrice, attention and hotspotlist are not stored in these columns and stay null.
	 */
	public TravelLine(Cursor cursor) {

		this.id = cursor.getLong(cursor.getColumnIndex("ID"));
		this.lineName = cursor.getString(cursor.getColumnIndex("LINE_NAME"));
		this.engName = cursor.getString(cursor.getColumnIndex("ENG_NAME"));
		this.travelService = cursor.getString(cursor
				.getColumnIndex("TRAVEL_SERVICE"));

		this.signupTel = cursor.getString(cursor.getColumnIndex("SIGNUP_TEL"));
		this.lineDes = cursor.getString(cursor.getColumnIndex("LINE_DES"));
		this.engDes = cursor.getString(cursor.getColumnIndex("ENG_DES"));
		this.intro = cursor.getString(cursor.getColumnIndex("INTRO"));
		this.imgCount = cursor.getInt(cursor.getColumnIndex("IMG_COUNT"));
		this.isPublish = cursor.getString(cursor.getColumnIndex("IS_PUBLISH"));

		this.sycDate = cursor.getString(cursor.getColumnIndex("SYC_DATE"));
		this.days = cursor.getInt(cursor.getColumnIndex("DAYS"));
	}

	public String getLineName() {
		return lineName;
	}

	public void setLineName(String lineName) {
		this.lineName = lineName;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public String getTravelService() {
		return travelService;
	}

	public void setTravelService(String travelService) {
		this.travelService = travelService;
	}

	public String getSignupTel() {
		return signupTel;
	}

	public void setSignupTel(String signupTel) {
		this.signupTel = signupTel;
	}

	public String getLineDes() {
		return lineDes;
	}

	public void setLineDes(String lineDes) {
		this.lineDes = lineDes;
	}

	public String getEngDes() {
		return engDes;
	}

	public void setEngDes(String engDes) {
		this.engDes = engDes;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public Integer getImgCount() {
		return imgCount;
	}

	public void setImgCount(Integer imgCount) {
		this.imgCount = imgCount;
	}

	public String getIsPublish() {
		return isPublish;
	}

	public void setIsPublish(String isPublish) {
		this.isPublish = isPublish;
	}

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public BigDecimal getLinePrice() {
		return linePrice;
	}

	public void setLinePrice(BigDecimal linePrice) {
		this.linePrice = linePrice;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public void setSycDate(String sycDate) {
		this.sycDate = sycDate;
	}

	public String getSycDate() {
		return sycDate;
	}

	public Integer getDays() {
		return days;
	}

	public void setDays(Integer days) {
		this.days = days;
	}

	public String getAttention() {
		return attention;
	}

	public void setAttention(String attention) {
		this.attention = attention;
	}

	public List<List<Hotspot>> getHotspotlist() {
		// Null for lines built from a Cursor or from JSON without "hotspotLineMap".
		return hotspotlist;
	}

	public void setHotspotlist(List<List<Hotspot>> hotspotlist) {
		this.hotspotlist = hotspotlist;
	}

}
