/*
 * Holds one favorite entry, recording which object was saved, its type, its folder and the
 * server-side ids. The JSON constructor fills the object and server fields only, while id, isDel,
 * isSys and memberId come from their defaults or setters. fastjson's getLong returns null for
 * absent keys, so any of the JSON-filled fields can be null.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

/**
 * 收藏内容对象的Domain
 */
public class CollectContent {

	/**
	 * These are Long values, matching the Long type of objType.
	 */
	public static final Long NOTETYPE = 1L;
	public static final Long HOTSPOTTYPE = 2L;
	public static final Long IMGTYPE = 3L;

	private Long id;
	private Long objId;// 收藏的对象的ID
	private String objName;// 收藏的对象的名称
	private Long objType;// 收藏的对象的类型
	private Long collectDirId;// 收藏对象所在的收藏目录的ID
	private Long contentId;// 如果收藏对象是从网络获取的，收藏对象的内容的对应的ID

	/** 收藏的内容的ID */
	private Long favId;

	/**
	 * Deletion flag, which starts at 0. No constructor sets it.
	 */
	private int isDel = 0;

	private int isSys = 0;// 是否系统收藏 默认为0(不是系统收藏)

	/** 收藏对应的会员ID */
	private Long memberId;

	public CollectContent() {
	}

	public CollectContent(JSONObject jsonObject) {

		this.objId = jsonObject.getLong("objId");
		this.objName = jsonObject.getString("objName");
		this.objType = jsonObject.getLong("objType");
		this.collectDirId = jsonObject.getLong("collectDirId");
		// The JSON "id" goes into contentId, not id, so the local id stays null until setId is
		// called.
		this.contentId = jsonObject.getLong("id");
		this.favId = jsonObject.getLong("favId");

	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public Long getObjType() {
		return objType;
	}

	public void setObjType(Long objType) {
		this.objType = objType;
	}

	public Long getCollectDirId() {
		return collectDirId;
	}

	public void setCollectDirId(Long collectDirId) {
		this.collectDirId = collectDirId;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getObjName() {
		return objName;
	}

	public Long getFavId() {
		return favId;
	}

	public void setFavId(Long favId) {
		this.favId = favId;
	}

	public Long getContentId() {
		return contentId;
	}

	public void setContentId(Long contentId) {
		this.contentId = contentId;
	}

	public void setIsDel(int isDel) {
		this.isDel = isDel;
	}

	public int getIsDel() {
		return isDel;
	}

	public void setIsSys(int isSys) {
		this.isSys = isSys;
	}

	public int getIsSys() {
		return isSys;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public Long getMemberId() {
		return memberId;
	}
}
