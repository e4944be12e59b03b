/*
 * Holds one note record for display, built either from a Hotspot or from a server JSON object,
 * with plain getters and setters on the result. The Hotspot constructor copies location, contact,
 * score and business fields and sets isHotspot to true. The JSON constructor fills note-specific
 * fields, and it takes the note type from AppCache rather than from the JSON. Fields that neither
 * constructor fills keep their initial values, so a JSON-built note reports latitude, longitude
 * and the score counters as 0.
 */
package cn.net.torsalix.android.domain;

import cn.net.torsalix.android.common.AppCache;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The flat field set covers both sources, so any one instance has only part of its fields filled,
 * and which part depends on the constructor that made it.
 */
public class Note {

	private Long id;
	private Long noteTypeId;
	private String content;
	private String title;
	private Long cityId;
	private String hotspotName;
	/**
	 * Filled only from JSON; a Hotspot-built note puts the hotspot's id in id instead.
	 */
	private Long hotspotId;

	private String notice;
	private String cityName;
	private Integer isMoreImg; // 多媒体（图片，声音，视频标志）0：无1：有
	private Integer linkToCity;
	private String updateDate;
	/**
	 * Kept apart from isRecome below: recome comes from the JSON "recome" key, and isRecome is
	 * copied from a Hotspot.
	 */
	private Integer recome;
	private String smaImg;
	/**
	 * Starts as an empty string, but both constructors overwrite it with whatever the source
	 * holds, which can be null.
	 */
	private String intro = "";
	private Integer orderId;
	private List<Img> imgs;

	// hotspot 信息
	private boolean isHotspot = false;
	private Double latitude = 0.0;
	private Double longitude = 0.0;
	private Integer currentScore = 0;
	// 被评价得总数
	private Integer evaCount = 0;

	// 总分数
	private Integer totScore = 0;
	// 实际评价总数
	private Integer count = 0;

	private String audioPath;
	private Long hotspotTypeId;
	/**
	 * A primitive double, so it reads 0.0 on a note built from JSON.
	 */
	private double distance;
	private String description;
	private String level;
	private Double latitudeOffset;
	private Double longitudeOffset;
	private String mail;
	private String phone;
	private String fax;
	private String isValid;
	private String bookphone;
	private String website;
	private String address;
	private String titleTag;
	private int isRecome;

	private Integer imgCount;
	private Integer isDownload;

	private String businessStart;
	private String businessEnd;
	private String refPrice;
	private String prePrice;
	private String situation;

	public Note() {

	}

	/**
	 * Copies the hotspot field by field, so the note keeps no reference to the Hotspot itself,
	 * though the imgs list is shared. isMoreImg is forced to 0, and content is set to the
	 * hotspot's description, which means the same text also sits in description.
	 */
	public Note(Hotspot hotspot) {
		this.id = hotspot.getId();
		this.setIsMoreImg(0);
		this.title = hotspot.getName();
		this.latitude = hotspot.getLatitude();
		this.longitude = hotspot.getLongitude();
		this.audioPath = hotspot.getAudioPath();
		this.hotspotTypeId = hotspot.getHotspotTypeId();
		this.distance = hotspot.getDistance();
		this.description = hotspot.getDescription();
		this.level = hotspot.getLevel();
		this.latitudeOffset = hotspot.getLatitudeOffset();
		this.longitudeOffset = hotspot.getLongitudeOffset();
		this.mail = hotspot.getMail();
		this.phone = hotspot.getPhone();
		this.fax = hotspot.getFax();

		this.currentScore = hotspot.getCurrentScore();
		this.evaCount = hotspot.getEvaCount();
		this.totScore = hotspot.getTotScore();
		this.count = hotspot.getCount();

		this.isValid = hotspot.getIsValid();
		this.bookphone = hotspot.getBookphone();
		this.website = hotspot.getWebsite();
		this.address = hotspot.getAddress();
		this.titleTag = hotspot.getTitleTag();
		this.isRecome = hotspot.getIsRecome();

		this.content = hotspot.getDescription();
		if (hotspot.getImgCount() != null) // 图片
			this.imgCount = Integer.valueOf(hotspot.getImgCount().toString());
		this.smaImg = hotspot.getSmaImg();
		this.intro = hotspot.getIntro();
		this.cityId = hotspot.getCityId();
		this.imgs = hotspot.getImgs();
		// Unlike imgCount above, this has no null guard, so the hotspot must carry an isDownload
		// value.
		this.isDownload = Integer.valueOf(hotspot.getIsDownload().toString());
		this.isHotspot = true;

		this.businessStart = hotspot.getBusinessStart();
		this.businessEnd = hotspot.getBusinessEnd();
		this.refPrice = hotspot.getRefPrice();
		this.prePrice = hotspot.getPrePrice();
		this.situation = hotspot.getSituation();

	}

	/**
	 * Builds the note from a server JSON object, and declares Exception for its callers. setId
	 * runs first because the image loop below stamps each Img with this.getId().
	 */
	public Note(JSONObject jsonNote) throws Exception {
		this.setId(jsonNote.getLong("id"));
		this.setCityId(jsonNote.getLong("cityId"));
		// The note type comes from the shared AppCache and not from the JSON, so the cache must
		// hold a Long under "noteTypeId" before this runs; a value of another type fails the cast.
		this.setNoteTypeId((Long) AppCache.get("noteTypeId"));
		this.setImgCount(jsonNote.getInteger("imgCount"));
		this.setTitle(jsonNote.getString("title"));
		this.setContent(jsonNote.getString("content"));
		this.setIntro(jsonNote.getString("intro"));
		this.setHotspotId(jsonNote.getLong("hotspotId"));
		this.setHotspotName(jsonNote.getString("hotspotName"));
		this.setNotice(jsonNote.getString("notice"));
		this.setSmaImg(jsonNote.getString("smaImg"));
		this.setIsMoreImg(jsonNote.getInteger("isMoreImg"));
		this.setLinkToCity(jsonNote.getInteger("linkToCity"));
		this.setOrderId(jsonNote.getInteger("orderId"));
		this.setRecome(jsonNote.getInteger("recome"));

		jsonNote.getString("updateDate");

		// A field is taken only when the key is present and is not the literal text "null", so
		// either case leaves the field null. The same check repeats for businessEnd, refPrice and
		// prePrice.
		if (jsonNote.getString("businessStart") != null
				&& !jsonNote.getString("businessStart").equals("null"))
			this.setBusinessStart(jsonNote.getString("businessStart"));
		if (jsonNote.getString("businessEnd") != null
				&& !jsonNote.getString("businessEnd").equals("null"))
			this.setBusinessEnd(jsonNote.getString("businessEnd"));
		if (jsonNote.getString("refPrice") != null
				&& !jsonNote.getString("refPrice").equals("null"))
			this.setRefPrice(jsonNote.getString("refPrice"));
		if (jsonNote.getString("prePrice") != null
				&& !jsonNote.getString("prePrice").equals("null"))
			this.setPrePrice(jsonNote.getString("prePrice"));
		// Every element of "imgs" must be a JSON object for the cast to succeed. Each Img is
		// linked back to this note through objId and gets objType 1.
		List<Img> imgs = new ArrayList<Img>();
		JSONArray jArray = jsonNote.getJSONArray("imgs");
		// imgs is assigned only when the array exists and has at least one element, so a note
		// without images has a null imgs list and not an empty one.
		if (jArray != null && jArray.size() > 0) {
			Img img;
			for (Object object : jArray) {
				JSONObject jObject = (JSONObject) object;
				img = new Img();
				img.setId(jObject.getLong("id"));
				img.setBigImg(jObject.getString("bigImg"));
				img.setMidImg(jObject.getString("midImg"));
				img.setSmaImg(jObject.getString("smaImg"));
				img.setDescribe(jObject.getString("describe"));
				img.setTitle(jObject.getString("title"));
				img.setImg_hotspotId(jObject.getLong("img_hotspotId"));
				img.setObjId(this.getId());
				img.setObjType(1);
				imgs.add(img);
			}
			this.setImgs(imgs);
		}
	}

	public String getSituation() {
		return situation;
	}

	public void setSituation(String situation) {
		this.situation = situation;
	}

	public String getBusinessEnd() {
		return businessEnd;
	}

	public void setBusinessEnd(String businessEnd) {
		this.businessEnd = businessEnd;
	}

	public String getBusinessStart() {
		return businessStart;
	}

	public void setBusinessStart(String businessStart) {
		this.businessStart = businessStart;
	}

	public String getRefPrice() {
		return refPrice;
	}

	public void setRefPrice(String refPrice) {
		this.refPrice = refPrice;
	}

	public String getPrePrice() {
		return prePrice;
	}

	public void setPrePrice(String prePrice) {
		this.prePrice = prePrice;
	}

	/**
	 * The doubled "Is" comes from the field name isHotspot and tells a Hotspot-built note apart
	 * from a JSON-built one.
	 */
	public boolean isIsHotspot() {
		return isHotspot;
	}

	public void setIsHotspot(boolean ishotspot) {
		isHotspot = ishotspot;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public Long getHotspotTypeId() {
		return hotspotTypeId;
	}

	public double getDistance() {
		return distance;
	}

	public String getDescription() {
		return description;
	}

	public String getLevel() {
		return level;
	}

	public Double getLatitudeOffset() {
		return latitudeOffset;
	}

	public Double getLongitudeOffset() {
		return longitudeOffset;
	}

	public String getMail() {
		return mail;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public Integer getCurrentScore() {
		return currentScore;
	}

	public Integer getEvaCount() {
		return evaCount;
	}

	public Integer getTotScore() {
		return totScore;
	}

	public Integer getCount() {
		return count;
	}

	public String getIsValid() {
		return isValid;
	}

	public String getBookphone() {
		return bookphone;
	}

	public String getWebsite() {
		return website;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String _address) {
		address = _address;
	}

	public String getTitleTag() {
		return titleTag;
	}

	/**
	 * Returns the value copied from a Hotspot; JSON-built notes keep 0 here, and their flag is in
	 * getRecome.
	 */
	public int getIsRecome() {
		return isRecome;
	}

	public Integer getIsDownload() {
		return isDownload;
	}

	public void setIsDownload(Integer isDownload) {
		this.isDownload = isDownload;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getSmaImg() {
		return smaImg;
	}

	public void setSmaImg(String smaImg) {
		this.smaImg = smaImg;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getNoteTypeId() {
		return noteTypeId;
	}

	public void setNoteTypeId(Long noteTypeId) {
		this.noteTypeId = noteTypeId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public void setIsMoreImg(Integer isMoreImg) {
		this.isMoreImg = isMoreImg;
	}

	public Integer getIsMoreImg() {
		return isMoreImg;
	}

	public void setHotspotId(Long hotspotId) {
		this.hotspotId = hotspotId;
	}

	public Long getHotspotId() {
		return hotspotId;
	}

	public void setHotspotName(String hotspotName) {
		this.hotspotName = hotspotName;
	}

	public String getHotspotName() {
		return hotspotName;
	}

	public void setImgCount(Integer imgCount) {
		this.imgCount = imgCount;
	}

	public Integer getImgCount() {
		return imgCount;
	}

	public String getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(String updateDate) {
		this.updateDate = updateDate;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getNotice() {
		return notice;
	}

	public void setLinkToCity(Integer linkToCity) {
		this.linkToCity = linkToCity;
	}

	public Integer getLinkToCity() {
		return linkToCity;
	}

	public void setRecome(Integer recome) {
		this.recome = recome;
	}

	public Integer getRecome() {
		return recome;
	}

	public void setImgs(List<Img> imgs) {
		this.imgs = imgs;
	}

	/**
	 * Null when the JSON had no images or an empty "imgs" array; for a Hotspot-built note it is
	 * the hotspot's own list.
	 */
	public List<Img> getImgs() {
		return imgs;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

}
