/*
 * Offline package record for a city, built three ways: empty, from the current row of a database
 * cursor, or from a fastjson item of the server list. The two builders map the same fourteen
 * fields, the cursor by upper-case column names and the JSON by field names, so a package read
 * from either source carries the same data. The raw size and the displayed size are kept apart in
 * size and csize.
 */
package cn.net.torsalix.android.domain;

import android.database.Cursor;

import com.alibaba.fastjson.JSONObject;

/**
 * 城市离线包的domain
 */
public class CityPackage {

	private Long id;
	private String name;// 包名称
	private String icon;// 图标
	private String info;// 说明
	/**
	 * Raw size text as the source gives it; csize is the form meant for display.
	 */
	private String size;// 大小
	private String csize;// 显示用的大小，如 12.5MB
	/**
	 * Stored as given by either source; no path check is done here.
	 */
	private String srcPath;// 包地址
	private Long objId;// 对象ID（城市ID）
	private Integer objType;// 对象类型
	private String objName;// 对象名称（城市名）
	private String objTypeName;// 对象类型名称
	private Integer shownum;// 显示顺序
	private Integer type;// 包类型
	private String typeName;// 包类型名称

	/**
	 * Empty package for filling through setters; all fields start null.
	 */
	public CityPackage() {
	}

	/**
	 * Reads the row the cursor is on, by the SM_T_CITYPACKAGE column names. Numeric columns come
	 * back as 0 when NULL.
	 */
	public CityPackage(Cursor cursor) {
		// The cursor must already sit on a row, such as after moveToNext returned true; the
		// constructor neither moves nor closes it, so the caller owns it.
		this.id = cursor.getLong(cursor.getColumnIndex("ID"));
		// String columns keep SQL NULL as null.
		this.name = cursor.getString(cursor.getColumnIndex("NAME"));
		this.icon = cursor.getString(cursor.getColumnIndex("ICON"));
		this.info = cursor.getString(cursor.getColumnIndex("INFO"));
		this.size = cursor.getString(cursor.getColumnIndex("SIZE"));
		this.csize = cursor.getString(cursor.getColumnIndex("CSIZE"));
		this.srcPath = cursor.getString(cursor.getColumnIndex("SRCPATH"));
		// getLong and getInt return primitives, so on this path the boxed number fields are never
		// null, and a stored value cannot be told apart from a missing one.
		this.objId = cursor.getLong(cursor.getColumnIndex("OBJID"));
		this.objType = cursor.getInt(cursor.getColumnIndex("OBJTYPE"));
		this.objName = cursor.getString(cursor.getColumnIndex("OBJNAME"));
		this.objTypeName = cursor.getString(cursor.getColumnIndex("OBJTYPENAME"));
		this.shownum = cursor.getInt(cursor.getColumnIndex("SHOWNUM"));
		this.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
		this.typeName = cursor.getString(cursor.getColumnIndex("TYPENAME"));
	}

	/**
	 * Reads one item of the server's package list, whose keys are the field names. Absent keys
	 * leave the fields null.
	 */
	public CityPackage(JSONObject jObject) {
		// getLong and getInteger keep the boxed types, so code that handles packages from both
		// builders must expect null numbers only from this path.
		this.id = jObject.getLong("id");
		this.name = jObject.getString("name");
		this.icon = jObject.getString("icon");
		this.info = jObject.getString("info");
		this.size = jObject.getString("size");
		this.csize = jObject.getString("csize");
		this.srcPath = jObject.getString("srcPath");
		this.objId = jObject.getLong("objId");
		this.objType = jObject.getInteger("objType");
		this.objName = jObject.getString("objName");
		this.objTypeName = jObject.getString("objTypeName");
		this.shownum = jObject.getInteger("shownum");
		this.type = jObject.getInteger("type");
		this.typeName = jObject.getString("typeName");
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getSize() {
		return size;
	}

	public void setSize(String size) {
		this.size = size;
	}

	public String getCsize() {
		return csize;
	}

	public void setCsize(String csize) {
		this.csize = csize;
	}

	public String getSrcPath() {
		return srcPath;
	}

	public void setSrcPath(String srcPath) {
		this.srcPath = srcPath;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public Integer getObjType() {
		return objType;
	}

	public void setObjType(Integer objType) {
		this.objType = objType;
	}

	public String getObjName() {
		return objName;
	}

	public void setObjName(String objName) {
		this.objName = objName;
	}

	public String getObjTypeName() {
		return objTypeName;
	}

	public void setObjTypeName(String objTypeName) {
		this.objTypeName = objTypeName;
	}

	public Integer getShownum() {
		return shownum;
	}

	public void setShownum(Integer shownum) {
		this.shownum = shownum;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}
}
