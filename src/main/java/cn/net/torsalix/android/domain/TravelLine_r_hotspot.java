/*
 * Links one hotspot to one travel line with a visit time, a note and a zero-based day index.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 旅游路线与热点一一对应的关系
 * 
 * 
 */
public class TravelLine_r_hotspot {

	private Long id;
	private Long travelId;
	private Long hotspotId;

	private String playTime;
	private String playNote;
	private int dayTime;

	public TravelLine_r_hotspot() {

	}
	/**
	 * Reads both ids from the nested "travelLine" and "hotspot" objects, so both must be present.
	 */
	public TravelLine_r_hotspot(JSONObject jObject) {
		this.travelId = jObject.getJSONObject("travelLine").getLong("id");
		this.hotspotId = jObject.getJSONObject("hotspot").getLong("id");
		this.playTime =jObject.getString("playTime"); 
		this.playNote =jObject.getString("playNote"); 
		// Turns the 1-based "dayOrder" into a zero-based index, so dayOrder 1 gives 0. getIntValue
		// yields 0 for a missing key, which makes dayTime -1.
		this.dayTime = jObject.getIntValue("dayOrder")-1;
	}
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getTravelId() {
		return travelId;
	}

	public void setTravelId(Long travelId) {
		this.travelId = travelId;
	}

	public Long getHotspotId() {
		return hotspotId;
	}

	public void setHotspotId(Long hotspotId) {
		this.hotspotId = hotspotId;
	}

	/**
	 * Takes the zero-based value directly, without the shift the JSON constructor applies.
	 */
	public void setDayTime(int dayTime) {
		this.dayTime = dayTime;
	}

	public int getDayTime() {
		return dayTime;
	}
	public String getPlayTime() {
		return playTime;
	}
	public void setPlayTime(String playTime) {
		this.playTime = playTime;
	}
	public String getPlayNote() {
		return playNote;
	}
	public void setPlayNote(String playNote) {
		this.playNote = playNote;
	}

}
