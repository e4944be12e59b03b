/*
 * Holds one hotspot record, built from a local database row, from three server JSON shapes, or
 * from a name, distance and thumbnail. It travels between components as a Parcelable whose content
 * is a single Java-serialized object. Each constructor reads its own key names and fills only some
 * fields. The others keep their defaults: 0 for latitude, longitude, the four score counters and
 * the primitives, "" for intro, and null for the rest. Coordinate text is parsed only after null
 * and the literal string "null" are filtered out, and the JSON paths also require more than five
 * characters. Getters and setters are plain field access with no checks.
 */
package cn.net.torsalix.android.domain;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import cn.net.torsalix.android.common.AppMethod;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class Hotspot implements Serializable, Parcelable{

	/** 地图页经 Bundle 传递热点列表；跨进程时按 Serializable 写入 */
	public static final Parcelable.Creator<Hotspot> CREATOR = new Parcelable.Creator<Hotspot>() {
		// Mirrors writeToParcel: the whole object comes back from one readSerializable call, so
		// the write and the read must stay a matching single-object pair.
		public Hotspot createFromParcel(Parcel in) {
			return (Hotspot) in.readSerializable();
		}

		public Hotspot[] newArray(int size) {
			return new Hotspot[size];
		}
	};

	/**
	 * Nothing in the parcel is a file descriptor, so the content flags are 0.
	 */
	public int describeContents() {
		return 0;
	}

	/**
	 * Writes the entire object graph through Java serialization rather than field by field, so a
	 * new field needs no change here or in CREATOR.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(this);
	}

	private Long id;
	private String description;
	private String name;
	/**
	 * Coordinates default to 0 rather than null. A source that omits or rejects them therefore
	 * yields 0.0 from getLatitude and getLongitude, while the offsets below stay null in the same
	 * case.
	 */
	private Double latitude=0d ;
	private Double longitude=0d;
	private Long hotspotTypeId;
	private String audioPath;
	private String address;
	private String level;
	private Double latitudeOffset;
	private Double longitudeOffset;
	private String mail;
	private String phone;
	private String fax;
	private String bookphone;
	private String website;
	private String refPrice;
	private String prePrice;
	private String isValid;
	private String playTime;
	private String playNote;
	private int isRecome;//是否重点推荐
	private Integer currentScore = 0;//当前用户评分
	private Integer evaCount = 0;//评分用户数量
	private Integer totScore = 0;//星级
	private Integer count = 0;//获得的园点
	private String sysDate;//获取完园点的时间
	private String businessStart;
	private String businessEnd;
	private String situation;
	private String titleTag;//景点分类
	private Long imgCount;
	/**
	 * Starts empty, but the Cursor and JSON constructors replace it with the source value, which
	 * may be null.
	 */
	private String intro = "";
	/**
	 * No constructor fills this list; only setImgs assigns it.
	 */
	private List<Img> imgs;
	private String smaImg;
	private Long isDownload;
	private Long cityId;
	/**
	 * Primitive, so it reads 0.0 unless the Cursor constructor, the three-argument constructor or
	 * setDistance supplies it.
	 */
	private double distance;
	private int isSign;
	private Long channelId;
	public Hotspot(){
		
	}
	
	/**
	 * Copies the current row by uppercase column name, so the cursor must be positioned on a row.
	 * Coordinates and DISTANCE are stored as text and parsed here, while the other numbers are
	 * read directly.
	 */
	public Hotspot(Cursor cursor){
		setId(cursor.getLong(cursor.getColumnIndex("ID")));
		setName(cursor.getString(cursor.getColumnIndex("NAME")));
		// Parses only real text; a SQL NULL or the stored word "null" leaves latitude at its 0
		// default. For example, "31.2304" becomes 31.2304.
		if(cursor.getString(cursor.getColumnIndex("LATITUDE")) !=null && !cursor.getString(cursor.getColumnIndex("LATITUDE")).equals("null")){
			setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LATITUDE"))));
		}
		if(cursor.getString(cursor.getColumnIndex("LONGITUDE")) != null && !cursor.getString(cursor.getColumnIndex("LONGITUDE")).equals("null")){
			setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LONGITUDE"))));
		}
		setAudioPath(cursor.getString(cursor.getColumnIndex("AUDIOPATH")));
		setHotspotTypeId(cursor.getLong(cursor.getColumnIndex("HOTSPOTTYPEID")));
		// DISTANCE is text converted with Double.parseDouble, e.g. "1523.7" gives 1523.7 metres or
		// whatever unit the row uses.
		setDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndex("DISTANCE"))));
		setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
		setCityId(cityId);
		setTitleTag(cursor.getString(cursor.getColumnIndex("TITLETAG")));
		setLevel(cursor.getString(cursor.getColumnIndex("LEVEL")));
		// When skipped, the offsets stay null, unlike latitude and longitude, which stay 0.
		if(cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")) !=null && !cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")).equals("null")){
			setLatitudeOffset(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET"))));
		}
		if(cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")) !=null && !cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")).equals("null")){
			setLongitudeOffset(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET"))));
		}
		setMail(cursor.getString(cursor.getColumnIndex("MAIL")));
		setPhone(cursor.getString(cursor.getColumnIndex("PHONE")));
		setFax(cursor.getString(cursor.getColumnIndex("FAX")));
		setBookphone(cursor.getString(cursor.getColumnIndex("BOOKPHONE")));
		setWebsite(cursor.getString(cursor.getColumnIndex("WEBSITE")));
		setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
		setImgCount(cursor.getLong(cursor.getColumnIndex("IMGCOUNT")));
		setSmaImg(cursor.getString(cursor.getColumnIndex("SMAIMG")));
		setIntro(cursor.getString(cursor.getColumnIndex("INTRO")));
		setCount(cursor.getInt(cursor.getColumnIndex("COUNT")));
		setCurrentScore(cursor.getInt(cursor.getColumnIndex("CURRENTSCORE")));
		setEvaCount(cursor.getInt(cursor.getColumnIndex("EVACOUNT")));
		setTotScore(cursor.getInt(cursor.getColumnIndex("TOTSCORE")));
		setIsDownload(cursor.getLong(cursor.getColumnIndex("ISDOWNLOAD")));
		setIsRecome(cursor.getInt(cursor.getColumnIndex("ISRECOME")));
		// These text columns are copied only when non-null. Because the fields start null, a NULL
		// column leaves them null either way.
		if(cursor.getString(cursor.getColumnIndex("BUSINESSSTART")) !=null){
			setBusinessStart(cursor.getString(cursor.getColumnIndex("BUSINESSSTART")));
		}
		if(cursor.getString(cursor.getColumnIndex("BUSINESSEND")) !=null){
			setBusinessEnd(cursor.getString(cursor.getColumnIndex("BUSINESSEND")));
		}
		if(cursor.getString(cursor.getColumnIndex("REFPRICE")) !=null){
			setRefPrice(cursor.getString(cursor.getColumnIndex("REFPRICE")));
		}
		if(cursor.getString(cursor.getColumnIndex("PREPRICE")) !=null){
			setPrePrice(cursor.getString(cursor.getColumnIndex("PREPRICE")));
		}
		if(cursor.getString(cursor.getColumnIndex("SITUATION")) !=null){
			setSituation(cursor.getString(cursor.getColumnIndex("SITUATION")));
		}
		// Assigned straight from getLong, without going through setChannelId.
		channelId = cursor.getLong(cursor.getColumnIndex("CHANNELID"));
	}
	
	/**
	 * Builds from the main server JSON shape, where numbers may come as strings or numbers and
	 * missing keys read as null through fastjson's getString, getLong and getInteger.
	 */
	public Hotspot(JSONObject hotData){
		id = hotData.getLong("id");
		// A coordinate is parsed only when its text is longer than five characters. "116.397" (7
		// chars) is parsed, but "39.9" (4 chars) or "0" is skipped and leaves latitude at 0, or
		// the offset at null.
		if(hotData.getString("latitude") !=null && !hotData.getString("latitude").equals("null") && hotData.getString("latitude").length() > 5){
			latitude = Double.parseDouble(hotData.getString("latitude"));
		}
		if(hotData.getString("longitude") !=null && !hotData.getString("longitude").equals("null") && hotData.getString("longitude").length() > 5){
			longitude = Double.parseDouble(hotData.getString("longitude"));
		}
		if(hotData.getString("latitudeOffset") !=null && !hotData.getString("latitudeOffset").equals("null") && hotData.getString("latitudeOffset").length() > 5){
			latitudeOffset = Double.parseDouble(hotData.getString("latitudeOffset"));
		}
		if(hotData.getString("longitudeOffset") !=null && !hotData.getString("longitudeOffset").equals("null") && hotData.getString("longitudeOffset").length() > 5){
			longitudeOffset = Double.parseDouble(hotData.getString("longitudeOffset"));
		}
		setBookphone(hotData.getString("bookphone"));
		if(hotData.getString("phone") !=null){
			setPhone(hotData.getString("phone"));
		}
		setCityId(hotData.getLong("cityId"));
		setFax(hotData.getString("fax"));
		// The thumbnail key differs between payloads; when "smaImg" is absent, "thumg" is used.
		setSmaImg(hotData.getString("smaImg"));
		if(this.getSmaImg() == null){
			setSmaImg(hotData.getString("thumg"));
		}
		setWebsite(hotData.getString("website"));
		setMail(hotData.getString("mail"));
		setName(hotData.getString("name"));
		// The type id comes from the flat "typeId" when present, else from the nested "type"
		// object's "id". If both are missing it stays null.
		setHotspotTypeId(hotData.getLong("typeId"));
		if(this.getHotspotTypeId() == null && hotData.getJSONObject("type") !=null){
			setHotspotTypeId(hotData.getJSONObject("type").getLong("id"));
		}
		setAudioPath(hotData.getString("audioPath"));
		setAddress(hotData.getString("address"));
		setIntro(hotData.getString("intro"));
		setImgCount(hotData.getLong("imgCount"));
		setDescription(hotData.getString("description"));
		// The counters are read as boxed Integers so that a missing key gives null, and the checks
		// below then keep the 0 defaults instead of storing null.
		Integer evacount = hotData.getInteger("evaCount");
		Integer totscore = hotData.getInteger("totScore");
		Integer isrecome = hotData.getInteger("isRecome");
		Integer currenscore = hotData.getInteger("currentScore");
		Integer count = hotData.getInteger("count");
		if(evacount != null){
			setEvaCount(evacount);
		}		
		if(totscore != null){
			setTotScore(totscore);
		}
		if(isrecome != null){
			setIsRecome(isrecome);
		}
		if(currenscore != null){
			setCurrentScore(currenscore);
		}
		if(count != null){
			this.setCount(count);
		}
		// Skips both JSON null and the literal string "null", so the field stays null rather than
		// holding the word.
		if(hotData.getString("businessStart") != null && !hotData.getString("businessStart").equals("null")){
			setBusinessStart(hotData.getString("businessStart"));
		}
		if(hotData.getString("businessEnd") !=null && !hotData.getString("businessEnd").equals("null")){
			setBusinessEnd(hotData.getString("businessEnd"));
		}
		if(hotData.getString("refPrice") !=null && !hotData.getString("refPrice").equals("null")){
			setRefPrice(hotData.getString("refPrice"));
		}
		if(hotData.getString("prePrice") !=null && !hotData.getString("prePrice").equals("null")){
			setPrePrice(hotData.getString("prePrice"));
		}
		// situation is stored only when AppMethod.isEmpty returns false for it.
		if(!AppMethod.isEmpty(hotData.getString("situation"))){
			setSituation(hotData.getString("situation"));
		}
		setTitleTag(hotData.getString("titleTag"));
		setCityId(cityId);
		// Records built from this JSON shape are always marked with isDownload 0; only the Cursor
		// constructor copies a stored value.
		setIsDownload(0l);
		// An empty level string is skipped, so level stays null rather than "".
		if(hotData.getString("level") !=null && !hotData.getString("level").equals("")){
			setLevel(hotData.getString("level"));
		}
		this.setDescription(hotData.getString("description"));
		// getIntValue returns 0 for a missing key, so isSign is 0 unless the server sends
		// "isSigned".
		this.isSign = hotData.getIntValue("isSigned");
		this.channelId = hotData.getLong("channelId");
	}
	
	/**
	 * value selects the JSON shape: 1 is a note entry with "hot"-prefixed keys, 0 a hotspot entry,
	 * 2 a favourite. Any other value reads nothing and leaves every field at its default.
	 */
	public Hotspot(JSONObject dataObject,int value){
		if(value == 1){//note
			this.cityId = dataObject.getLong("cityId");
			this.id = dataObject.getLong("hotId");
			this.intro = dataObject.getString("hotIntro");
			// This shape carries no offsets, so latitudeOffset and longitudeOffset stay null, and
			// the same length > 5 rule applies to the coordinates.
			if( dataObject.getString("hotLatitude") != null && !dataObject.getString("hotLatitude").equals("null") && dataObject.getString("hotLatitude").length() > 5){
				latitude = Double.parseDouble(dataObject.getString("hotLatitude"));
			}
			if(dataObject.getString("hotLongitude") != null && !dataObject.getString("hotLongitude").equals("null")&& dataObject.getString("hotLongitude").length() > 5 ){
				longitude = Double.parseDouble(dataObject.getString("hotLongitude"));
			}
			this.name = dataObject.getString("hotName");
			this.setSmaImg(dataObject.getString("hotThumbImg"));
		}else if(value == 0){//hotspot
			// Here "type" is read as a plain number, whereas the main JSON constructor treats
			// "type" as an object holding "id".
			hotspotTypeId = dataObject.getLong("type");
			audioPath = dataObject.getString("audioPath");
			id = dataObject.getLong("hotspotId");
			name = dataObject.getString("hotspotName");
			intro = dataObject.getString("intro");
			smaImg = dataObject.getString("thumbImg");
			if(dataObject.getString("latitude") !=null && !dataObject.getString("latitude").equals("null") && dataObject.getString("latitude").length() > 5){
				latitude = Double.parseDouble(dataObject.getString("latitude"));
			}
			if(dataObject.getString("longitude") !=null && !dataObject.getString("longitude").equals("null") && dataObject.getString("longitude").length() > 5){
				longitude = Double.parseDouble(dataObject.getString("longitude"));
			}
			if(dataObject.getString("latitudeOffset") !=null && !dataObject.getString("latitudeOffset").equals("null") && dataObject.getString("latitudeOffset").length() > 5){
				latitudeOffset = Double.parseDouble(dataObject.getString("latitudeOffset"));
			}
			if(dataObject.getString("longitudeOffset") !=null && !dataObject.getString("longitudeOffset").equals("null") && dataObject.getString("longitudeOffset").length() > 5){
				longitudeOffset = Double.parseDouble(dataObject.getString("longitudeOffset"));
			}
		}else if(value == 2){//favourite
			playTime = dataObject.getString("playTime");
			playNote = dataObject.getString("playNote");
			address = dataObject.getString("address");
			audioPath = dataObject.getString("audioPath");
			// Business hours are copied as given here, without the "null" filtering used by the
			// main JSON constructor, so the literal word can be stored.
			businessEnd = dataObject.getString("businessEnd");
			businessStart = dataObject.getString("businessStart");
			id = dataObject.getLong("hotspotId");
			intro = dataObject.getString("intro");
			name = dataObject.getString("name");
			phone = dataObject.getString("phone");
			hotspotTypeId = dataObject.getLong("typeId");
			situation = dataObject.getString("situation");
			// Like the main constructor's fallback, this shape names the thumbnail "thumg".
			smaImg = dataObject.getString("thumg");
			if(dataObject.getString("latitude") !=null && !dataObject.getString("latitude").equals("null") && dataObject.getString("latitude").length() > 5){
				latitude = Double.parseDouble(dataObject.getString("latitude"));
			}
			if(dataObject.getString("longitude") !=null && !dataObject.getString("longitude").equals("null") && dataObject.getString("longitude").length() > 5){
				longitude = Double.parseDouble(dataObject.getString("longitude"));
			}
			if(dataObject.getString("latitudeOffset") !=null && !dataObject.getString("latitudeOffset").equals("null") && dataObject.getString("latitudeOffset").length() > 5){
				latitudeOffset = Double.parseDouble(dataObject.getString("latitudeOffset"));
			}
			if(dataObject.getString("longitudeOffset") !=null && !dataObject.getString("longitudeOffset").equals("null") && dataObject.getString("longitudeOffset").length() > 5){
				longitudeOffset = Double.parseDouble(dataObject.getString("longitudeOffset"));
			}
		}
	}
	
	/**
	 * Lightweight record carrying only a display name, a distance and a thumbnail. Coordinates
	 * stay 0 and every id stays null.
	 */
	public Hotspot(String name ,double distance,String smaImgse){
		this.name = name;
		this.distance = distance;
		this.smaImg = smaImgse;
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

	public String getMail() {
		return mail;
	}

	public void setMail(String mail) {
		this.mail = mail;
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

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getBookphone() {
		return bookphone;
	}

	public void setBookphone(String bookphone) {
		this.bookphone = bookphone;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public Long getId() {
		return id;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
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

	public void setHotspotTypeId( Long hotspotTypeId) {
		this.hotspotTypeId = hotspotTypeId;
	}

	public Long getHotspotTypeId() {
		return hotspotTypeId;
	}

	public void setAudioPath(String audioPath) {
		this.audioPath = audioPath;
	}

	public String getAudioPath() {
		return audioPath;
	}

	public void setDistance(double distance) {
		this.distance = distance;
	}

	public double getDistance() {
		return distance;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	public String getLevel() {
		return level;
	}

	public void setLatitudeOffset(Double latitudeOffset) {
		this.latitudeOffset = latitudeOffset;
	}

	public Double getLatitudeOffset() {
		return latitudeOffset;
	}

	public void setLongitudeOffset(Double longitudeOffset) {
		this.longitudeOffset = longitudeOffset;
	}

	public Double getLongitudeOffset() {
		return longitudeOffset;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getAddress() {
		return address;
	}
	public void setImgCount(Long imgCount) {
		this.imgCount = imgCount;
	}
	public Long getImgCount() {
		return imgCount;
	}
	public void setIntro(String intro) {
		this.intro = intro;
	}
	public String getIntro() {
		return intro;
	}
	public void setSmaImg(String smaImg) {
		this.smaImg = smaImg;
	}
	public String getSmaImg() {
		return smaImg;
	}
	public void setImgs(List<Img> imgs) {
		this.imgs = imgs;
	}
	public List<Img> getImgs() {
		return imgs;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public Long getCityId() {
		return cityId;
	}

	/**
	 * No constructor sets isValid; it is only assigned through this setter.
	 */
	public void setIsValid(String isValid) {
		this.isValid = isValid;
	}

	public String getIsValid() {
		return isValid;
	}

	/**
	 * The main JSON constructor always sets this to 0, while the Cursor constructor copies
	 * ISDOWNLOAD.
	 */
	public void setIsDownload(Long isDownload) {
		this.isDownload = isDownload;
	}

	public Long getIsDownload() {
		return isDownload;
	}

	public Integer getCurrentScore() {
		return currentScore;
	}

	public void setCurrentScore(Integer currentScore) {
		this.currentScore = currentScore;
	}

	public Integer getEvaCount() {
		return evaCount;
	}

	public void setEvaCount(Integer evaCount) {
		this.evaCount = evaCount;
	}

	public Integer getTotScore() {
		return totScore;
	}

	public void setTotScore(Integer totScore) {
		this.totScore = totScore;
	}
	public void setTitleTag(String titleTag) {
		this.titleTag = titleTag;
	}
	public String getTitleTag() {
		return titleTag;
	}
	/**
	 * Primitive, so it is 0 whenever a constructor finds no value.
	 */
	public void setIsRecome(int isRecome) {
		this.isRecome = isRecome;
	}
	public int getIsRecome() {
		return isRecome;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public Integer getCount() {
		return count;
	}

	/**
	 * Filled only by the main JSON constructor, from "isSigned", or through this setter.
	 */
	public void setIsSign(int isSign) {
		this.isSign = isSign;
	}

	public int getIsSign() {
		return isSign;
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

	/**
	 * Only the Cursor constructor and the main JSON constructor read a channel id; the other
	 * constructors leave it null.
	 */
	public void setChannelId(Long channelId) {
		this.channelId = channelId;
	}

	public Long getChannelId() {
		return channelId;
	}

	/**
	 * No constructor fills sysDate; it is only set here.
	 */
	public void setSysDate(String sysDate) {
		this.sysDate = sysDate;
	}

	public String getSysDate() {
		return sysDate;
	}
	
	
}
