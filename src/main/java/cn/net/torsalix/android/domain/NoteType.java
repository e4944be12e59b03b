/*
 * Note-type record of a city: it ties a type to its city, icon, tags and display order, and
 * displayType chooses how the type's note list is shown.
 */
package cn.net.torsalix.android.domain;

import java.util.List;

/**
 * 攻略类型的domain
 */
public class NoteType {

	/** 展示方式：图片、标题和说明 */
	public static final int PIC_TITLE_DES_TYPE = 1;
	/** 展示方式：标题和说明 */
	public static final int TITLE_DES_TYPE = 2;

	private Long id;
	private Long cityId;
	private String name;// 类型名称
	private String img;// 类型图标
	/**
	 * The on-device copy of img; the two are set separately, and nothing keeps them in step.
	 */
	private String localImg;// 类型图标的本地路径
	private String tags;// 标签，逗号分隔
	/**
	 * Meant to hold PIC_TITLE_DES_TYPE or TITLE_DES_TYPE; it is boxed, so null is possible, and no
	 * check ties it to those two values.
	 */
	private Integer displayType;// 攻略列表的展示方式
	private Integer orderId;// 显示顺序
	private Integer hotspotTypeId;// 对应的热点类型

	/**
	 * Notes already loaded for this type. Null means they are read from the database.
	 */
	private List<Note> notes;

	/**
	 * Returns the stored list, not a copy, and null when no notes have been loaded.
	 */
	public List<Note> getNotes() {
		return notes;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getLocalImg() {
		return localImg;
	}

	public void setLocalImg(String localImg) {
		this.localImg = localImg;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public Integer getDisplayType() {
		return displayType;
	}

	public void setDisplayType(Integer displayType) {
		this.displayType = displayType;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getHotspotTypeId() {
		return hotspotTypeId;
	}

	public void setHotspotTypeId(Integer hotspotTypeId) {
		this.hotspotTypeId = hotspotTypeId;
	}
}
