/*
 * Holds one spot record (name, intro, audio, thumbnail, coordinates with offsets, map level, city,
 * level) and fills it either from a fastjson object or from the current row of an Android database
 * cursor. The JSON path reads every scalar field and turns the nested image array into Img
 * objects. The cursor path reads the scalars from uppercase columns but leaves the image list and
 * the recommend flag unset. Neither constructor touches the hotspot list, so callers must attach
 * it through its setter after construction.
 */
package cn.net.torsalix.android.domain;

import android.database.Cursor;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class TravelSpot{
	private Long id;
	private String spotName;
	private String spotIntro;
	private String spotAudio;
	private String thumnImg;
	private BigDecimal longitude;
	private BigDecimal latitude;
	private BigDecimal latitudeOffset;
	private BigDecimal longitudeOffset;
	private String mapLevel;
	private Long cityId;
	private String cityName;
	private String sycDate;
	private Integer isRecommend;
	private Integer level;
	/**
	 * Stays null rather than empty when the JSON image array is missing or empty, and the cursor
	 * constructor never fills it, so readers must null-check it.
	 */
	private List<Img> imgList;
	private List<Hotspot> hotspotList;

	/**
	 * A missing key leaves the matching field null, because fastjson's typed getters return null
	 * for absent keys; this includes the coordinates.
	 */
	public TravelSpot(JSONObject jObject){
		// Logs the whole incoming object at warning level under the tag json before any field is
		// read.
		Log.w("json",jObject.toJSONString());
		id = jObject.getLong("id");
		spotName = jObject.getString("spotName");
		spotIntro = jObject.getString("spotIntro");
		spotAudio = jObject.getString("spotAudio");
		thumnImg = jObject.getString("thumnImg");
		longitude = jObject.getBigDecimal("longitude");
		latitude = jObject.getBigDecimal("latitude");
		longitudeOffset = jObject.getBigDecimal("longitudeOffset");
		latitudeOffset = jObject.getBigDecimal("latitudeOffset");
		mapLevel = jObject.getString("mapLevel");
		cityId = jObject.getLong("cityId");
		cityName = jObject.getString("cityName");
		sycDate = jObject.getString("sycDate");
		isRecommend = jObject.getInteger("isRecommend");
		level = jObject.getInteger("level");
		JSONArray jArray = jObject.getJSONArray("imgList");
		// Only a present, non-empty array creates the list: imgList: [] leaves the field null,
		// while two entries give a list of two Img objects in array order.
		if(null!=jArray&&jArray.size()>0){
			imgList = new ArrayList<Img>();
			for(Object object : jArray){
				// Each element must be a JSON object; a plain value such as a number in the array
				// throws ClassCastException here.
				JSONObject jObject2 = (JSONObject)object;
				Img img = new Img(jObject2);
				imgList.add(img);
			}
		}
	}

	/**
	 * The cursor must already be positioned on a row; values come from that row only and the
	 * cursor is not moved.
	 */
	public TravelSpot(Cursor cursor){
		this.id = cursor.getLong(cursor.getColumnIndex("ID"));
		// Column names differ from field names here: AUDIOPATH feeds spotAudio, NAME feeds
		// spotName and INTRO feeds spotIntro.
		this.spotAudio = cursor.getString(cursor.getColumnIndex("AUDIOPATH"));
		this.sycDate = cursor.getString(cursor.getColumnIndex("SYCDATE"));
		this.thumnImg = cursor.getString(cursor.getColumnIndex("THUMNIMG"));
		// Coordinates are stored as text and parsed exactly, so "30.2741" becomes BigDecimal
		// 30.2741; a NULL column makes the BigDecimal constructor throw NullPointerException, and
		// non-numeric text throws NumberFormatException.
		this.latitude = new BigDecimal(cursor.getString(cursor.getColumnIndex("LATITUDE")));
		this.longitude = new BigDecimal(cursor.getString(cursor.getColumnIndex("LONGITUDE")));
		this.latitudeOffset = new BigDecimal(cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")));
		this.longitudeOffset = new BigDecimal(cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")));
		this.mapLevel = cursor.getString(cursor.getColumnIndex("MAPLEVEL"));
		this.cityId = cursor.getLong(cursor.getColumnIndex("CITYID"));
		this.cityName = cursor.getString(cursor.getColumnIndex("CITYNAME"));
		// level is read as a primitive int and then boxed, so unlike the JSON path it is never
		// null here.
		this.level = cursor.getInt(cursor.getColumnIndex("LEVEL"));
		this.spotName = cursor.getString(cursor.getColumnIndex("NAME"));
		this.spotIntro = cursor.getString(cursor.getColumnIndex("INTRO"));
	}

	public Long getId() {
		return id;
	}
	public void setId(Long id) {
		this.id = id;
	}
	public String getSpotName() {
		return spotName;
	}
	public void setSpotName(String spotName) {
		this.spotName = spotName;
	}
	public String getSpotIntro() {
		return spotIntro;
	}
	public void setSpotIntro(String spotIntro) {
		this.spotIntro = spotIntro;
	}
	public String getThumnImg() {
		return thumnImg;
	}
	public void setThumnImg(String thumnImg) {
		this.thumnImg = thumnImg;
	}
	public BigDecimal getLongitude() {
		return longitude;
	}
	public void setLongitude(BigDecimal longitude) {
		this.longitude = longitude;
	}
	public BigDecimal getLatitude() {
		return latitude;
	}
	public void setLatitude(BigDecimal latitude) {
		this.latitude = latitude;
	}
	public BigDecimal getLongitudeOffset() {
		return longitudeOffset;
	}
	public void setLongitudeOffset(BigDecimal longitudeOffset) {
		this.longitudeOffset = longitudeOffset;
	}
	public BigDecimal getLatitudeOffset() {
		return latitudeOffset;
	}
	public void setLatitudeOffset(BigDecimal latitudeOffset) {
		this.latitudeOffset = latitudeOffset;
	}
	public String getMapLevel() {
		return mapLevel;
	}
	public void setMapLevel(String mapLevel) {
		this.mapLevel = mapLevel;
	}
	public String getSpotAudio() {
		return spotAudio;
	}
	public void setSpotAudio(String spotAudio) {
		this.spotAudio = spotAudio;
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

	public void setImgList(List<Img> imgList) {
		this.imgList = imgList;
	}

	public List<Img> getImgList() {
		return imgList;
	}

	public void setSycDate(String sycDate) {
		this.sycDate = sycDate;
	}

	public String getSycDate() {
		return sycDate;
	}

	public Integer getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(Integer isRecommend) {
		this.isRecommend = isRecommend;
	}

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public void setHotspotList(List<Hotspot> hotspotList) {
		this.hotspotList = hotspotList;
	}

	public List<Hotspot> getHotspotList() {
		return hotspotList;
	}

}
