/*
 * Image record with big, medium and small image strings, a title, a description and an id,
 * optionally tied to an owning object through objType and objId. The one-argument JSON constructor
 * reads only the image fields. The two-argument one also reads objType and objId from the JSON.
 * The (objType, objId) constructor sets only the owner.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

public class Img {
	/**
	 * objType codes. The values are not consecutive (4 and 6 are not defined here), so compare
	 * against these constants rather than testing a range.
	 */
	public static final int IMG_OBJ_TYPE_NOTE = 1;
	public static final int IMG_OBJ_TYPE_CITY = 2;
	public static final int IMG_OBJ_TYPE_HOTSPOT = 3;
	public static final int IMG_OBJ_TYPE_TRAVEL_LINE = 5;
	public static final int IMG_OBJ_TYPE_SPOT = 7;
	
	/**
	 * type, name, imgOrderId and img_hotspotId are filled by no constructor; only their setters
	 * assign them.
	 */
	private Integer type;
	private String name;
	private String bigImg;
	private String smaImg;
	private String midImg;
	private Integer imgOrderId;
	private Long img_hotspotId;
	private Long id;
	private String title;
	private String describe;
	private Integer objType;
	private Long objId;

	public Img() {
	}
	
	/**
	 * Builds an owner-only reference with every image field null, e.g. Img(IMG_OBJ_TYPE_HOTSPOT,
	 * 42L) for hotspot 42.
	 */
	public Img(Integer objType, Long objId) {
		this.objId = objId;
		this.objType = objType;
	}
	public Img(JSONObject imgJson) {//景点图片
		setBigImg(imgJson.getString("bigImg"));
		setMidImg(imgJson.getString("midImg"));
		setSmaImg(imgJson.getString("smaImg"));
		setDescribe(imgJson.getString("describe"));
		setTitle(imgJson.getString("title"));
		setId(imgJson.getLong("id"));
	}

	/**
	 * objType and objId come from JSON keys of those names; fastjson's getInteger and getLong give
	 * null for absent keys, so they stay null then.
	 */
	public Img(JSONObject imgJson, int Type) {
		setBigImg(imgJson.getString("bigImg"));
		setMidImg(imgJson.getString("midImg"));
		setSmaImg(imgJson.getString("smaImg"));
		setDescribe(imgJson.getString("describe"));
		setTitle(imgJson.getString("title"));
		setId(imgJson.getLong("id"));
		setObjType(imgJson.getInteger("objType"));
		setObjId(imgJson.getLong("objId"));
	}

	public void setBigImg(String bigImg) {
		this.bigImg = bigImg;
	}

	public String getBigImg() {
		return bigImg;
	}

	public void setMidImg(String midImg) {
		this.midImg = midImg;
	}

	public String getMidImg() {
		return midImg;
	}

	public void setSmaImg(String smaImg) {
		this.smaImg = smaImg;
	}

	public String getSmaImg() {
		return smaImg;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Integer getType() {
		return type;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public Integer getObjType() {
		return objType;
	}

	public void setObjType(Integer objType) {
		this.objType = objType;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public void setImg_hotspotId(Long img_hotspotId) {
		this.img_hotspotId = img_hotspotId;
	}

	public Long getImg_hotspotId() {
		return img_hotspotId;
	}

	public void setImgOrderId(Integer imgOrderId) {
		this.imgOrderId = imgOrderId;
	}

	public Integer getImgOrderId() {
		return imgOrderId;
	}

}
