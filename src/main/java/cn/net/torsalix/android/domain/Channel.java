/*
 * Holds one content channel, with its names, icons, coordinates, city and a list of child
 * channels, filled either from a database Cursor row or from a fastjson JSONObject. The two
 * constructors read different sets of keys: for example, type and isDownload come only from the
 * cursor, while isPub and isValid come only from JSON. Coordinates arrive as text and are parsed
 * only when AppMethod.isEmpty reports them non-empty, so otherwise they stay null. Fields that
 * neither constructor fills, such as isclick, isJingqu, imgList, allTag and distance, keep their
 * defaults until a setter changes them.
 */
package cn.net.torsalix.android.domain;

import android.database.Cursor;

import cn.net.torsalix.android.common.AppMethod;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 栏目的domain
 */
public class Channel {

	private Long id;
	private String channelName;// 栏目的名称
	private String engName;// 栏目的英文名称
	private String channelCode;// 栏目的编码
	private String clientIcon;// 栏目列表上的icon
	private String clientSelIcon;// 栏目选中时候的icon
	private Integer channelType;// 栏目类型
	private String content;// 栏目的简要描述信息
	private String engContent;// 栏目的英文简介信息
	private Integer imgCount;// 栏目下的图片个数
	private Long parentId;// 上级栏目的ID
	private Integer orderId;// 栏目的显示顺序
	private String titleTag;// 栏目的标签名称
	private Integer type;// 栏目的类型
	private String sycDate;// 栏目的同步时间
	/**
	 * Neither constructor decodes this flag. The cursor constructor copies the raw ISDOWNLOAD
	 * integer, and the JSON constructor leaves it at 0.
	 */
	private int isDownload;// 栏目是否下载完成了
	private int childCount;// 子栏目数量
	private Integer showType;// 景区的展示类型
	private Long objId;// 景区对应热点类型的 ID
	private int isJingqu;
	/**
	 * This starts as an empty list, so getChildren returns a list, not null, unless
	 * setChildren(null) was called. Neither constructor adds any entries.
	 */
	private List<Channel> children = new ArrayList<Channel>();// 子栏目列表
	/**
	 * No constructor fills this field, so it stays null until setImgList is called.
	 */
	private List<Img> imgList;
	private int isclick;
	private Double latitude;// 栏目的地域维度
	private Double longitude;// 栏目的经度
	private Double latitudeOffset;// 栏目的地域维度偏移
	private Double longitudeOffset;// 栏目的经度偏移
	private String abstruct;// 图文百科的简介
	private String audioPath;// 图文百科的附带音频信息
	private Long cityId;
	private String cityName;
	private int isRecommend;
	private int isPub;
	private int isValid;

	/** 定位景点的时候判断位置标示 */
	private double distance = 1000000;

	private String allTag;// 所有上级栏目

	public static final int RECOMMEND_TYPE = 1;
	public static final int SCORE_TYPE = 2;
	public static final int MOOD_TYPE = 3;

	public Channel() {
	}

	/**
	 * The cursor must already be positioned on a row, and the row must contain every column named
	 * below. Numeric columns are read with getLong or getInt and then boxed, so id, parentId,
	 * imgCount and the other boxed numbers from this constructor are never null; isPub and isValid
	 * are not read and stay 0.
	 */
	public Channel(Cursor cursor) {

		this.id = cursor.getLong(cursor.getColumnIndex("ID"));
		this.channelName = cursor.getString(cursor.getColumnIndex("NAME"));
		this.engName = cursor.getString(cursor.getColumnIndex("ENGNAME"));
		// The plural column CHANNELCODES feeds the singular channelCode field.
		this.channelCode = cursor.getString(cursor
				.getColumnIndex("CHANNELCODES"));
		this.clientIcon = cursor.getString(cursor.getColumnIndex("CLIENTICON"));
		this.clientSelIcon = cursor.getString(cursor
				.getColumnIndex("CLIENTSELICON"));
		this.channelType = cursor.getInt(cursor.getColumnIndex("CHANNEL_TYPE"));
		this.content = cursor.getString(cursor.getColumnIndex("CONTENT"));
		this.engContent = cursor.getString(cursor.getColumnIndex("ENG_CONTENT"));
		this.imgCount = cursor.getInt(cursor.getColumnIndex("IMG_COUNT"));
		this.parentId = cursor.getLong(cursor.getColumnIndex("PARENTID"));
		this.orderId = cursor.getInt(cursor.getColumnIndex("ORDER_ID"));
		// The SYSDATE column is stored as text in sycDate, with no date parsing.
		this.sycDate = cursor.getString(cursor.getColumnIndex("SYSDATE"));
		this.isDownload = cursor.getInt(cursor.getColumnIndex("ISDOWNLOAD"));
		this.type = cursor.getInt(cursor.getColumnIndex("TYPE"));
		this.childCount = cursor.getInt(cursor.getColumnIndex("CHILDCOUNT"));
		this.titleTag = cursor.getString(cursor.getColumnIndex("TITLETAG"));
		this.abstruct = cursor.getString(cursor.getColumnIndex("ABSTRUCT"));
		this.audioPath = cursor.getString(cursor.getColumnIndex("AUDIOPATH"));

		// Example: "30.25" becomes 30.25, while an empty value leaves latitude null. Text that is
		// not a number makes Double.valueOf throw NumberFormatException out of the constructor, so
		// no Channel is created.
		String lat = cursor.getString(cursor.getColumnIndex("LATITUDE"));
		if (!AppMethod.isEmpty(lat)) {
			this.latitude = Double.valueOf(lat);
		}

		String lon = cursor.getString(cursor.getColumnIndex("LONGITUDE"));
		if (!AppMethod.isEmpty(lon)) {
			this.longitude = Double.valueOf(lon);
		}

		String laOff = cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET"));
		if (!AppMethod.isEmpty(laOff)) {
			this.latitudeOffset = Double.valueOf(laOff);
		}

		String loOff = cursor
				.getString(cursor.getColumnIndex("LONGITUDEOFFSET"));
		if (!AppMethod.isEmpty(loOff)) {
			this.longitudeOffset = Double.valueOf(loOff);
		}

		this.showType = cursor.getInt(cursor.getColumnIndex("SHOWTYPE"));
		this.objId = cursor.getLong(cursor.getColumnIndex("OBJID"));
		this.cityId = cursor.getLong(cursor.getColumnIndex("CITYID"));
		this.cityName = cursor.getString(cursor.getColumnIndex("CITYNAME"));
		// The column is spelled ISRECOME but it fills isRecommend.
		this.isRecommend = cursor.getInt(cursor.getColumnIndex("ISRECOME"));

	}

	/**
	 * fastjson's getLong and getInteger return null when a key is absent, so the boxed fields
	 * built here can be null, unlike those built by the cursor constructor. The getIntValue reads
	 * return 0 instead of null.
	 */
	public Channel(JSONObject jObject) throws Exception {
		this.id = jObject.getLong("id");
		this.abstruct = jObject.getString("abstruct");
		this.channelName = jObject.getString("channelName");
		this.engName = jObject.getString("engName");
		this.channelCode = jObject.getString("channelCode");
		this.clientIcon = jObject.getString("clientIcon");
		this.clientSelIcon = jObject.getString("clientSelIcon");
		this.channelType = jObject.getInteger("channelType");
		this.content = jObject.getString("content");
		this.engContent = jObject.getString("engContent");
		this.imgCount = jObject.getInteger("imgCount");
		this.parentId = jObject.getLong("parentId");
		this.orderId = jObject.getInteger("orderId");
		this.sycDate = jObject.getString("sycDate");
		this.childCount = jObject.getIntValue("childCount");
		this.showType = jObject.getInteger("showType");
		this.objId = jObject.getLong("objId");
		this.audioPath = jObject.getString("audioPath");
		this.titleTag = jObject.getString("titleTag");

		// Each coordinate key is read twice, once for the emptiness test and once for parsing.
		// parseDouble throws NumberFormatException on non-numeric text, and the declared Exception
		// lets that propagate.
		if (!AppMethod.isEmpty(jObject.getString("latitude")))
			this.latitude = Double.parseDouble(jObject.getString("latitude"));
		if (!AppMethod.isEmpty(jObject.getString("longitude")))
			this.longitude = Double.parseDouble(jObject.getString("longitude"));
		if (!AppMethod.isEmpty(jObject.getString("latitudeOffset")))
			this.latitudeOffset = Double.parseDouble(jObject
					.getString("latitudeOffset"));
		if (!AppMethod.isEmpty(jObject.getString("longitudeOffset")))
			this.longitudeOffset = Double.parseDouble(jObject
					.getString("longitudeOffset"));

		// The top-level cityId wins when it is present. Only when it is missing or null, and a
		// nested "city" object exists, is that object's "id" used: {"city":{"id":12}} yields
		// cityId 12. When neither is present, cityId stays null.
		this.cityId = jObject.getLong("cityId");
		if (null == this.cityId && jObject.getJSONObject("city") != null) {
			this.cityId = jObject.getJSONObject("city").getLong("id");
		}
		this.cityName = jObject.getString("cityName");
		// The JSON key "isRecome" fills isRecommend, and on the next lines "valid" fills isValid.
		// Any missing key gives 0.
		this.isRecommend = jObject.getIntValue("isRecome");

		this.isPub = jObject.getIntValue("isPub");
		this.isValid = jObject.getIntValue("valid");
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

	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getEngName() {
		return engName;
	}

	public void setEngName(String engName) {
		this.engName = engName;
	}

	public String getChannelCode() {
		return channelCode;
	}

	public void setChannelCode(String channelCode) {
		this.channelCode = channelCode;
	}

	public String getClientIcon() {
		return clientIcon;
	}

	public void setClientIcon(String clientIcon) {
		this.clientIcon = clientIcon;
	}

	public String getClientSelIcon() {
		return clientSelIcon;
	}

	public void setClientSelIcon(String clientSelIcon) {
		this.clientSelIcon = clientSelIcon;
	}

	public Integer getChannelType() {
		return channelType;
	}

	public void setChannelType(Integer channelType) {
		this.channelType = channelType;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEngContent() {
		return engContent;
	}

	public void setEngContent(String engContent) {
		this.engContent = engContent;
	}

	public Integer getImgCount() {
		return imgCount;
	}

	public void setImgCount(Integer imgCount) {
		this.imgCount = imgCount;
	}

	public Long getParentId() {
		return parentId;
	}

	public void setParentId(Long parentId) {
		this.parentId = parentId;
	}

	public Integer getOrderId() {
		return orderId;
	}

	public void setOrderId(Integer orderId) {
		this.orderId = orderId;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	/**
	 * This returns the stored list itself, so changes the caller makes to it change this channel's
	 * children.
	 */
	public List<Channel> getChildren() {
		return children;
	}

	public void setChildren(List<Channel> children) {
		this.children = children;
	}

	public void setSycDate(String sycDate) {
		this.sycDate = sycDate;
	}

	public String getSycDate() {
		return sycDate;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setImgList(List<Img> imgList) {
		this.imgList = imgList;
	}

	public List<Img> getImgList() {
		return imgList;
	}

	public void setIsDownload(int isDownload) {
		this.isDownload = isDownload;
	}

	public int getIsDownload() {
		return isDownload;
	}

	public void setChildCount(int childCount) {
		this.childCount = childCount;
	}

	public int getChildCount() {
		return childCount;
	}

	public void setIsclick(int isclick) {
		this.isclick = isclick;
	}

	public int getIsclick() {
		return isclick;
	}

	public void setIsJingqu(int isJingqu) {
		this.isJingqu = isJingqu;
	}

	public int getIsJingqu() {
		return isJingqu;
	}

	public void setAbstruct(String abstruct) {
		this.abstruct = abstruct;
	}

	public String getAbstruct() {
		return abstruct;
	}

	public Integer getShowType() {
		return showType;
	}

	public void setShowType(Integer showType) {
		this.showType = showType;
	}

	public Long getObjId() {
		return objId;
	}

	public void setObjId(Long objId) {
		this.objId = objId;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public Double getLatitudeOffset() {
		return latitudeOffset;
	}

	public void setLatitudeOffset(Double latitudeOffset) {
		this.latitudeOffset = latitudeOffset;
	}

	public Double getLongitudeOffset() {
		return longitudeOffset;
	}

	public void setLongitudeOffset(Double longitudeOffset) {
		this.longitudeOffset = longitudeOffset;
	}

	public String getTitleTag() {
		return titleTag;
	}

	public void setTitleTag(String titleTag) {
		this.titleTag = titleTag;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	public int getIsPub() {
		return isPub;
	}

	public void setIsPub(int isPub) {
		this.isPub = isPub;
	}

	public void setAllTag(String allTag) {
		this.allTag = allTag;
	}

	public String getAllTag() {
		return allTag;
	}

}
