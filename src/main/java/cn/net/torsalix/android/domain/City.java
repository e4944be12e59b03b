/*
 * City record filled field by field or from a fastjson object of the city list. It also holds the
 * city's scenery images and note types, so getNoteType can find a type by id. Ids and the Integer
 * flag are boxed and may be null, while isRecommend, isPub and isValid are primitives that start
 * at 0.
 */
package cn.net.torsalix.android.domain;

import com.alibaba.fastjson.JSONObject;

import java.util.Date;
import java.util.List;

/**
 * 城市的domain
 */
public class City {

	private Long id;
	private String name;// 城市名称
	private String code;// 城市编码
	private String pinyin;// 城市拼音
	private String thumbImg;// 城市缩略图
	private String description;// 城市描述
	private String intro;// 城市简介
	private String weatherCity;// 天气查询用的城市名
	/**
	 * Coordinates are kept as text, as the server and the local table give them. Callers check
	 * them with AppMethod.isEmpty before parsing.
	 */
	private String longitude;
	private String latitude;
	private Long provinceId;
	private String provinceName;
	private Long countryId;
	private String countryName;
	private Long lookUpTime;// 最后查看时间（毫秒）
	/**
	 * Boxed, so null means unknown, unlike the int flags below, which default to 0.
	 */
	private Integer isDownLoad;// 离线包是否已下载 1：是
	private int isRecommend;// 是否推荐城市 1：是
	/**
	 * isPub and isValid are set only through setters; the JSON constructor leaves them at 0.
	 */
	private int isPub;
	private int isValid;
	private Date publishDate;// 发布时间
	private List<Img> cityImgs;// 城市风景图
	/**
	 * Read only by getNoteType; while it is null, every lookup returns null.
	 */
	private List<NoteType> noteTypes;// 城市的攻略类型

	public City() {
	}

	/**
	 * Builds a city with only id and name; every other field stays null or 0.
	 */
	public City(Long id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Reads a city object of the jsonCity answer, with the keys that CityDataApi reads for the
	 * city list. Absent keys leave the fields null (isRecome gives 0).
	 */
	public City(JSONObject jObject) throws Exception {
		// If a value cannot be read the constructor throws, and no City object is made.
		this.id = jObject.getLong("id");
		this.name = jObject.getString("name");
		this.code = jObject.getString("code");
		this.pinyin = jObject.getString("pinyin");
		this.thumbImg = jObject.getString("thumbImg");
		this.description = jObject.getString("description");
		this.intro = jObject.getString("intro");
		this.weatherCity = jObject.getString("weatherCity");
		this.longitude = jObject.getString("longitude");
		this.latitude = jObject.getString("latitude");
		// The server key isRecome differs from the field name; renaming either side breaks this
		// mapping.
		this.isRecommend = jObject.getIntValue("isRecome");
		this.provinceId = jObject.getLong("provinceId");
		this.provinceName = jObject.getString("provinceName");
		this.countryId = jObject.getLong("countryId");
		this.countryName = jObject.getString("countryName");
	}

	/**
	 * 取得城市中指定ID的攻略类型，没有时返回null
	 */
	public NoteType getNoteType(Long noteTypeId) {
		// A null list counts as having no note types, so the lookup returns null and does not
		// throw.
		if (noteTypes != null) {
			for (NoteType noteType : noteTypes) {
				// Types with a null id are skipped. Ids are compared by value with equals, so a
				// Long 7 created elsewhere still matches an entry with id 7. If ids repeat, the
				// first match wins, and a null noteTypeId matches nothing.
				if (noteType.getId() != null && noteType.getId().equals(noteTypeId)) {
					return noteType;
				}
			}
		}
		return null;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getThumbImg() {
		return thumbImg;
	}

	public void setThumbImg(String thumbImg) {
		this.thumbImg = thumbImg;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public String getWeatherCity() {
		return weatherCity;
	}

	public void setWeatherCity(String weatherCity) {
		this.weatherCity = weatherCity;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public Long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public Long getCountryId() {
		return countryId;
	}

	public void setCountryId(Long countryId) {
		this.countryId = countryId;
	}

	public String getCountryName() {
		return countryName;
	}

	public void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	public Long getLookUpTime() {
		return lookUpTime;
	}

	public void setLookUpTime(Long lookUpTime) {
		this.lookUpTime = lookUpTime;
	}

	public Integer getIsDownLoad() {
		return isDownLoad;
	}

	public void setIsDownLoad(Integer isDownLoad) {
		this.isDownLoad = isDownLoad;
	}

	public int getIsRecommend() {
		return isRecommend;
	}

	public void setIsRecommend(int isRecommend) {
		this.isRecommend = isRecommend;
	}

	public int getIsPub() {
		return isPub;
	}

	public void setIsPub(int isPub) {
		this.isPub = isPub;
	}

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	public Date getPublishDate() {
		return publishDate;
	}

	public void setPublishDate(Date publishDate) {
		this.publishDate = publishDate;
	}

	/**
	 * Returns the stored list itself, so changes the caller makes show in this city.
	 */
	public List<Img> getCityImgs() {
		return cityImgs;
	}

	public void setCityImgs(List<Img> cityImgs) {
		this.cityImgs = cityImgs;
	}
}
