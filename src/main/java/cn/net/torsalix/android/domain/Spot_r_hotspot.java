/*
 * Pairs one hotspot id with one travel spot id. Neither constructor sets id, which is assigned
 * only through setId.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 景点与热点的对照关系
 *
 */
public class Spot_r_hotspot {

	private Long id;
	private Long hotspotId;
	private Long travelSpotId;

	public Spot_r_hotspot() {

	}

	/**
	 * Expects nested "hotspot" and "travelSpot" objects, each with an "id"; if either nested
	 * object is missing, its getJSONObject returns null and the chained getLong throws.
	 */
	public Spot_r_hotspot(JSONObject jObject) {
		this.hotspotId = jObject.getJSONObject("hotspot").getLong("id");
		this.travelSpotId = jObject.getJSONObject("travelSpot").getLong("id");
	}

	public Spot_r_hotspot(Long hotspotId, Long travelSpotId) {
		this.hotspotId = hotspotId;
		this.travelSpotId = travelSpotId;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getHotspotId() {
		return hotspotId;
	}

	public void setHotspotId(Long hotspotId) {
		this.hotspotId = hotspotId;
	}

	public Long getTravelSpotId() {
		return travelSpotId;
	}

	public void setTravelSpotId(Long travelSpotId) {
		this.travelSpotId = travelSpotId;
	}

}
