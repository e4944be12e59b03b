/*
 * Maps Hotspot objects to and from the SM_T_HOTSPOT table through the database helper returned by
 * getDBOperater. createTable defines 35 columns; insertHotspot writes all of them,
 * addHotspotsWithArgs writes 33 of them, and three readers copy columns back into new Hotspot
 * objects. Coordinates, offsets and distance are stored as text and parsed back to doubles on
 * read. Both insert paths delete any row with the same ID first, so an insert replaces a row,
 * while updateHotspotDes changes four columns in place. The table has to exist before any other
 * method here runs.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.BatchSqlBean;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.HotspotDao;
import cn.net.torsalix.android.domain.Hotspot;

import java.util.ArrayList;
import java.util.List;

public class HotspotDaoImpl extends BaseDaoImpl implements HotspotDao {

	/**
	 * Builds the DDL in pieces and runs it through execQuery, which is also used for the DELETE
	 * and INSERT statements here, so it is not limited to SELECTs.
	 */
	public void createTable() throws DBException {
		StringBuffer stBuffer = new StringBuffer();
		// There is no IF NOT EXISTS clause, so calling this once the table exists makes the
		// statement fail. ID is INTEGER PRIMARY KEY, which is why each insert path deletes a
		// matching ID before inserting.
		stBuffer.append("CREATE TABLE SM_T_HOTSPOT(ID INTEGER PRIMARY KEY,");
		stBuffer.append("NAME TEXT,");
		// Latitude, longitude, their offsets and distance are TEXT columns; the readers turn them
		// back into doubles with Double.parseDouble.
		stBuffer.append("LATITUDE TEXT,");
		stBuffer.append("LONGITUDE TEXT,");
		stBuffer.append("AUDIOPATH TEXT,");
		stBuffer.append("HOTSPOTTYPEID INTEGER,");
		stBuffer.append("DISTANCE TEXT,");
		stBuffer.append("DESCRIPTION TEXT,");
		stBuffer.append("LEVEL TEXT,");
		stBuffer.append("LATITUDEOFFSET TEXT,");
		stBuffer.append("LONGITUDEOFFSET TEXT,");
		stBuffer.append("MAIL TEXT,");
		stBuffer.append("PHONE TEXT,");
		stBuffer.append("FAX TEXT,");
		stBuffer.append("BOOKPHONE TEXT,");
		stBuffer.append("WEBSITE TEXT,");
		stBuffer.append("ADDRESS TEXT,");
		stBuffer.append("IMGCOUNT INTEGER,");
		stBuffer.append("SMAIMG TEXT,");
		stBuffer.append("CITYID TEXT,");
		stBuffer.append("COUNT INTEGER,");
		stBuffer.append("CURRENTSCORE  INTEGER,");
		stBuffer.append("EVACOUNT INTEGER,");
		stBuffer.append("TOTSCORE INTEGER,");
		//是否推荐
		stBuffer.append("ISRECOME INTEGER,");
		stBuffer.append("INTRO TEXT,");
		stBuffer.append("ISDOWNLOAD INTEGER,");
		stBuffer.append("BUSINESSSTART TEXT,");
		stBuffer.append("BUSINESSEND TEXT,");
		stBuffer.append("REFPRICE TEXT,");
		stBuffer.append("PREPRICE TEXT,");
		stBuffer.append("SITUATION TEXT,");
		stBuffer.append("CHANNELID INTEGER,");
		stBuffer.append("UPDATE_DATE TEXT,");
		// TITLETAG closes the column list, so this append carries the closing parenthesis; a
		// column added after it must move that parenthesis.
		stBuffer.append("TITLETAG TEXT)");

		getDBOperater().execQuery(stBuffer.toString());
	}

	/**
	 * insertHotspot calls this first, so every single insert becomes a replace of the row with
	 * that ID.
	 */
	public void deleteHotspotById(Long id) throws DBException {
		StringBuffer stBuffer = new StringBuffer();
		stBuffer.append("DELETE FROM SM_T_HOTSPOT WHERE ");
		// The id is appended as a literal rather than bound as a parameter; a null id becomes the
		// text null, and ID = null matches no rows.
		stBuffer.append("ID = ").append(id);
		// Each deletion is logged at warning level, including the ones made for each insertHotspot
		// call.
		Log.w("deleteHotspotById", "id="+id);
		getDBOperater().execQuery(stBuffer.toString());
	}
	
	public void deleteHotspotByCityId(Long cityId) throws DBException {
		StringBuffer stBuffer = new StringBuffer();
		stBuffer.append("DELETE FROM SM_T_HOTSPOT WHERE ");
		// cityId is written as a bare number although CITYID is a TEXT column; the readers bind
		// the same value as a string argument instead.
		stBuffer.append(" CITYID = ").append(cityId);
		getDBOperater().execQuery(stBuffer.toString());
		
	}	
	
	/**
	 * Returns null when no row has the ID, otherwise one fully populated Hotspot. Unlike the list
	 * readers, it also reads CHANNELID and UPDATE_DATE, but it leaves cityId unset.
	 */
	@Override
	public Hotspot getHotspotById(Long hotspotId) throws DBException {
		Hotspot hotspot = null;
		// hotspotId is turned into a string for binding, so a null hotspotId throws before any
		// query runs.
		String[] args = new String[]{hotspotId.toString()};
		StringBuffer stbBuffer = new StringBuffer();
		stbBuffer.append("SELECT * FROM SM_T_HOTSPOT WHERE ID=?");
		// No move call follows before the columns are read, so the cursor returned by openQuery
		// has to be placed on its first row already.
		Cursor cursor = getDBOperater().openQuery(stbBuffer.toString(), args);
		// 存在则返回
		if (cursor.getCount() > 0) {
				hotspot = new Hotspot();
				hotspot.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				hotspot.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				
				// A coordinate is parsed only when the column is neither SQL NULL nor the
				// four-letter text null; otherwise the Hotspot keeps its default. For example, the
				// stored text 39.9 becomes the double 39.9.
				if (cursor.getString(cursor.getColumnIndex("LATITUDE")) != null && !cursor.getString(cursor.getColumnIndex("LATITUDE")).equals("null")) {
					hotspot.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LATITUDE"))));
				}
				if (cursor.getString(cursor.getColumnIndex("LONGITUDE")) != null && !cursor.getString(cursor.getColumnIndex("LONGITUDE")).equals("null")) {
					hotspot.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LONGITUDE"))));
				}
                
				hotspot.setAudioPath(cursor.getString(cursor.getColumnIndex("AUDIOPATH")));
				hotspot.setHotspotTypeId(cursor.getLong(cursor.getColumnIndex("HOTSPOTTYPEID")));
				// DISTANCE has no such guard, so it must hold numeric text: SQL NULL makes
				// parseDouble throw NullPointerException and the text null throws
				// NumberFormatException.
				hotspot.setDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndex("DISTANCE"))));
				hotspot.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
				hotspot.setIntro(cursor.getString(cursor.getColumnIndex("INTRO")));
				hotspot.setLevel(cursor.getString(cursor.getColumnIndex("LEVEL")));
				if (cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")) != null && !cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")).equals("null")) {
					hotspot.setLatitudeOffset(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET"))));
				}
				if (cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")) != null && !cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")).equals("null")) {
					hotspot.setLongitudeOffset(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET"))));
				}
				hotspot.setMail(cursor.getString(cursor.getColumnIndex("MAIL")));
				hotspot.setPhone(cursor.getString(cursor.getColumnIndex("PHONE")));
				hotspot.setFax(cursor.getString(cursor.getColumnIndex("FAX")));
				hotspot.setBookphone(cursor.getString(cursor.getColumnIndex("BOOKPHONE")));
				hotspot.setWebsite(cursor.getString(cursor.getColumnIndex("WEBSITE")));
				hotspot.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
				hotspot.setTitleTag(cursor.getString(cursor.getColumnIndex("TITLETAG")));
			  
				hotspot.setImgCount(cursor.getLong(cursor.getColumnIndex("IMGCOUNT")));
				
				hotspot.setCount(cursor.getInt(cursor.getColumnIndex("COUNT")));
				hotspot.setCurrentScore(cursor.getInt(cursor.getColumnIndex("CURRENTSCORE")));
				hotspot.setEvaCount(cursor.getInt(cursor.getColumnIndex("EVACOUNT")));
				hotspot.setTotScore(cursor.getInt(cursor.getColumnIndex("TOTSCORE")));
				hotspot.setSmaImg(cursor.getString(cursor.getColumnIndex("SMAIMG")));
				hotspot.setIsRecome(cursor.getInt(cursor.getColumnIndex("ISRECOME")));
				
				hotspot.setIsDownload(cursor.getLong(cursor.getColumnIndex("ISDOWNLOAD")));
				// These five optional text fields are set only when the column is not NULL,
				// leaving the Hotspot's default in place otherwise.
				if (cursor.getString(cursor.getColumnIndex("BUSINESSSTART")) != null) {
					hotspot.setBusinessStart(cursor.getString(cursor.getColumnIndex("BUSINESSSTART")));
				}
				if (cursor.getString(cursor.getColumnIndex("BUSINESSEND")) != null) {
					hotspot.setBusinessEnd(cursor.getString(cursor.getColumnIndex("BUSINESSEND")));
				}
				if (cursor.getString(cursor.getColumnIndex("REFPRICE")) != null) {
					hotspot.setRefPrice(cursor.getString(cursor.getColumnIndex("REFPRICE")));
				}
				if (cursor.getString(cursor.getColumnIndex("PREPRICE")) != null) {
					hotspot.setPrePrice(cursor.getString(cursor.getColumnIndex("PREPRICE")));
				}
				if (cursor.getString(cursor.getColumnIndex("SITUATION")) != null) {
					hotspot.setSituation(cursor.getString(cursor.getColumnIndex("SITUATION")));
				}
				// Only this reader copies CHANNELID and UPDATE_DATE; the UPDATE_DATE column goes
				// into the sysDate field.
				hotspot.setChannelId(cursor.getLong(cursor.getColumnIndex("CHANNELID")));
				hotspot.setSysDate(cursor.getString(cursor.getColumnIndex("UPDATE_DATE")));
		}
		// The cursor is closed only on this path; an exception thrown while parsing above skips
		// this call.
		cursor.close();
		return hotspot;
	}

	/**
	 * Returns every row whose CITYID matches, in the order the cursor yields them, or an empty
	 * list when nothing matches; it never returns null.
	 */
	public List<Hotspot> getHotspotListByCity(Long cityId) throws DBException{
		List<Hotspot> hotspotList = new ArrayList<Hotspot>();
		// The city id is bound as a string argument, so the TEXT CITYID column is compared with
		// text.
		String[] args = new String[]{cityId.toString()};
		StringBuffer stbBuffer = new StringBuffer();
		stbBuffer.append("SELECT * FROM SM_T_HOTSPOT WHERE CITYID=?");
		Cursor cursor = getDBOperater().openQuery(stbBuffer.toString(), args);
		
		if (cursor.getCount() > 0) {
			// Walking until isAfterLast, without calling moveToFirst, relies on openQuery leaving
			// the cursor on the first row; moveToNext at the end of each pass moves the loop
			// forward.
			while (!cursor.isAfterLast()) {
				Hotspot hotspot = new Hotspot();
				
				hotspot.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				hotspot.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				if (cursor.getString(cursor.getColumnIndex("LATITUDE")) != null && !cursor.getString(cursor.getColumnIndex("LATITUDE")).equals("null")) {
					hotspot.setLatitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LATITUDE"))));
				}
				if (cursor.getString(cursor.getColumnIndex("LONGITUDE")) != null && !cursor.getString(cursor.getColumnIndex("LONGITUDE")).equals("null")) {
					hotspot.setLongitude(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LONGITUDE"))));
				}
				hotspot.setAudioPath(cursor.getString(cursor.getColumnIndex("AUDIOPATH")));
				hotspot.setHotspotTypeId(cursor.getLong(cursor.getColumnIndex("HOTSPOTTYPEID")));
				hotspot.setDistance(Double.parseDouble(cursor.getString(cursor.getColumnIndex("DISTANCE"))));
				hotspot.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
				// cityId comes from the method argument rather than the CITYID column; it is the
				// same value because the query filtered on it.
				hotspot.setCityId(cityId);		
				// This reader does not set channelId or sysDate, so Hotspots from the list readers
				// keep their defaults for those two fields.
				hotspot.setTitleTag(cursor.getString(cursor.getColumnIndex("TITLETAG")));
				hotspot.setLevel(cursor.getString(cursor.getColumnIndex("LEVEL")));
				if (cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")) != null && !cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")).equals("null")) {
					hotspot.setLatitudeOffset(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET"))));
				}
				if (cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")) != null && !cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")).equals("null")) {
					hotspot.setLongitudeOffset(Double.parseDouble(cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET"))));
				}
				hotspot.setMail(cursor.getString(cursor.getColumnIndex("MAIL")));
				hotspot.setPhone(cursor.getString(cursor.getColumnIndex("PHONE")));
				hotspot.setFax(cursor.getString(cursor.getColumnIndex("FAX")));
				hotspot.setBookphone(cursor.getString(cursor.getColumnIndex("BOOKPHONE")));
				hotspot.setWebsite(cursor.getString(cursor.getColumnIndex("WEBSITE")));
				hotspot.setAddress(cursor.getString(cursor.getColumnIndex("ADDRESS")));
				hotspot.setImgCount(cursor.getLong(cursor.getColumnIndex("IMGCOUNT")));
				hotspot.setSmaImg(cursor.getString(cursor.getColumnIndex("SMAIMG")));
				hotspot.setIntro(cursor.getString(cursor.getColumnIndex("INTRO")));
				hotspot.setCount(cursor.getInt(cursor.getColumnIndex("COUNT")));
				hotspot.setCurrentScore(cursor.getInt(cursor.getColumnIndex("CURRENTSCORE")));
				hotspot.setEvaCount(cursor.getInt(cursor.getColumnIndex("EVACOUNT")));
				hotspot.setTotScore(cursor.getInt(cursor.getColumnIndex("TOTSCORE")));
				hotspot.setIsDownload(cursor.getLong(cursor.getColumnIndex("ISDOWNLOAD")));
				hotspot.setIsRecome(cursor.getInt(cursor.getColumnIndex("ISRECOME")));
				if (cursor.getString(cursor.getColumnIndex("BUSINESSSTART")) != null) {
					hotspot.setBusinessStart(cursor.getString(cursor.getColumnIndex("BUSINESSSTART")));
				}
				if (cursor.getString(cursor.getColumnIndex("BUSINESSEND")) != null) {
					hotspot.setBusinessEnd(cursor.getString(cursor.getColumnIndex("BUSINESSEND")));
				}
				if (cursor.getString(cursor.getColumnIndex("REFPRICE")) != null) {
					hotspot.setRefPrice(cursor.getString(cursor.getColumnIndex("REFPRICE")));
				}
				if (cursor.getString(cursor.getColumnIndex("PREPRICE")) != null) {
					hotspot.setPrePrice(cursor.getString(cursor.getColumnIndex("PREPRICE")));
				}
				if (cursor.getString(cursor.getColumnIndex("SITUATION")) != null) {
					hotspot.setSituation(cursor.getString(cursor.getColumnIndex("SITUATION")));
				}
				hotspotList.add(hotspot);
				// Without this step isAfterLast never turns true and the loop never ends.
				cursor.moveToNext();
			}
		}
		// Closed after the loop or when there are no rows; the returned Hotspots do not depend on
		// the cursor.
		cursor.close();
		
		return hotspotList;
	}
	
	/**根据城市和景点类型取得景点
	 * @param cityId
	 * @param hotspotId
	 * @return
	 * @throws DBException
	 */
	public List<Hotspot> getHotspotListByCityAndType(Long cityId, Long hotspotId)
			throws DBException {
		// Same row mapping as getHotspotListByCity, narrowed to a single hotspot type within the
		// city.
		List<Hotspot> hotspotList = new ArrayList<Hotspot>();
		// Two arguments are bound in the order of the placeholders: cityId to CITYID, then the
		// second argument, hotspotId, to HOTSPOTTYPEID. A null in either throws before the query
		// runs.
		String[] args = new String[] {cityId.toString(),hotspotId.toString()};
		StringBuffer stbBuffer = new StringBuffer();
		stbBuffer.append("SELECT * FROM SM_T_HOTSPOT WHERE CITYID=? AND HOTSPOTTYPEID=?");
		Cursor cursor = getDBOperater().openQuery(stbBuffer.toString(), args);

		if (cursor.getCount() > 0) {
			while (!cursor.isAfterLast()) {
				Hotspot hotspot = new Hotspot();

				hotspot.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				hotspot.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				if (cursor.getString(cursor.getColumnIndex("LATITUDE")) != null && !cursor.getString(cursor.getColumnIndex("LATITUDE")).equals("null")) {
					hotspot.setLatitude(Double.parseDouble(cursor
							.getString(cursor.getColumnIndex("LATITUDE"))));
				}
				if (cursor.getString(cursor.getColumnIndex("LONGITUDE")) != null && !cursor.getString(cursor.getColumnIndex("LONGITUDE")).equals("null")) {
					hotspot.setLongitude(Double.parseDouble(cursor
							.getString(cursor.getColumnIndex("LONGITUDE"))));
				}
				hotspot.setAudioPath(cursor.getString(cursor
						.getColumnIndex("AUDIOPATH")));
				hotspot.setHotspotTypeId(cursor.getLong(cursor
						.getColumnIndex("HOTSPOTTYPEID")));
				hotspot.setDistance(Double.parseDouble(cursor
						.getString(cursor.getColumnIndex("DISTANCE"))));
				hotspot.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
				// As in getHotspotListByCity, cityId comes from the argument, and channelId and
				// sysDate are not read.
				hotspot.setCityId(cityId);
				hotspot.setTitleTag(cursor.getString(cursor
						.getColumnIndex("TITLETAG")));
				hotspot.setLevel(cursor.getString(cursor
						.getColumnIndex("LEVEL")));
				
				if (cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")) != null && !cursor.getString(cursor.getColumnIndex("LATITUDEOFFSET")).equals("null")) {
					hotspot.setLatitudeOffset(Double.parseDouble(cursor
						.getString(cursor.getColumnIndex("LATITUDEOFFSET"))));
				}
				if (cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")) != null && !cursor.getString(cursor.getColumnIndex("LONGITUDEOFFSET")).equals("null")) {
				   hotspot.setLongitudeOffset(Double.parseDouble(cursor
						.getString(cursor.getColumnIndex("LONGITUDEOFFSET"))));
				}
				hotspot.setMail(cursor.getString(cursor.getColumnIndex("MAIL")));
				hotspot.setPhone(cursor.getString(cursor
						.getColumnIndex("PHONE")));
				hotspot.setFax(cursor.getString(cursor.getColumnIndex("FAX")));
				hotspot.setBookphone(cursor.getString(cursor
						.getColumnIndex("BOOKPHONE")));
				hotspot.setWebsite(cursor.getString(cursor
						.getColumnIndex("WEBSITE")));
				hotspot.setAddress(cursor.getString(cursor
						.getColumnIndex("ADDRESS")));
				hotspot.setImgCount(cursor.getLong(cursor
						.getColumnIndex("IMGCOUNT")));

				hotspot.setSmaImg(cursor.getString(cursor
						.getColumnIndex("SMAIMG")));
				hotspot.setIntro(cursor.getString(cursor
						.getColumnIndex("INTRO")));
				hotspot.setCount(cursor.getInt(cursor
						.getColumnIndex("COUNT")));
				hotspot.setCurrentScore(cursor.getInt(cursor
						.getColumnIndex("CURRENTSCORE")));
				hotspot.setEvaCount(cursor.getInt(cursor
						.getColumnIndex("EVACOUNT")));
				hotspot.setTotScore(cursor.getInt(cursor
						.getColumnIndex("TOTSCORE")));
				hotspot.setIsDownload(cursor.getLong(cursor
						.getColumnIndex("ISDOWNLOAD")));
				hotspot.setIsRecome(cursor.getInt(cursor
						.getColumnIndex("ISRECOME")));
				if (cursor.getString(cursor.getColumnIndex("BUSINESSSTART")) != null) {
					hotspot.setBusinessStart(cursor.getString(cursor
							.getColumnIndex("BUSINESSSTART")));
				}
				if (cursor.getString(cursor.getColumnIndex("BUSINESSEND")) != null) {
					hotspot.setBusinessEnd(cursor.getString(cursor
							.getColumnIndex("BUSINESSEND")));
				}
				if (cursor.getString(cursor.getColumnIndex("REFPRICE")) != null) {
					hotspot.setRefPrice(cursor.getString(cursor
							.getColumnIndex("REFPRICE")));
				}
				if (cursor.getString(cursor.getColumnIndex("PREPRICE")) != null) {
					hotspot.setPrePrice(cursor.getString(cursor
							.getColumnIndex("PREPRICE")));
				}
				if (cursor.getString(cursor.getColumnIndex("SITUATION")) != null) {
					hotspot.setSituation(cursor.getString(cursor
							.getColumnIndex("SITUATION")));
				}

				hotspotList.add(hotspot);
				cursor.moveToNext();
			}
		}
		// Returns an empty list, not null, when the city has no hotspots of that type.
		cursor.close();

		return hotspotList;
	}
	
	
	/**
	 * The delete and the insert are two separate execQuery calls, so an insert that fails after
	 * the delete leaves no row for that ID.
	 */
	public void insertHotspot(Hotspot hotspot) throws DBException {
		//插入前，先删除其相同id的记录
		deleteHotspotById(hotspot.getId());
		// Writes all 35 columns, including CHANNELID and UPDATE_DATE, which the batch insert in
		// addHotspotsWithArgs omits.
		String sql = "INSERT INTO SM_T_HOTSPOT(ID,NAME,LATITUDE,LONGITUDE,AUDIOPATH,HOTSPOTTYPEID,DISTANCE,DESCRIPTION,LEVEL,LATITUDEOFFSET,LONGITUDEOFFSET,MAIL,PHONE,FAX,BOOKPHONE,WEBSITE,ADDRESS,IMGCOUNT,SMAIMG,CITYID,INTRO,ISDOWNLOAD,COUNT,CURRENTSCORE,EVACOUNT, TOTSCORE,TITLETAG,ISRECOME,BUSINESSSTART,BUSINESSEND,REFPRICE,PREPRICE,SITUATION,CHANNELID,UPDATE_DATE)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		// The values must follow the column list above position by position: TOTSCORE is
		// twenty-sixth, so its getter must be twenty-sixth here too. sysDate fills UPDATE_DATE,
		// matching how getHotspotById reads it back.
		Object[] params = {hotspot.getId(), hotspot.getName(),
				hotspot.getLatitude(), hotspot.getLongitude(),
				hotspot.getAudioPath(), hotspot.getHotspotTypeId(),
				hotspot.getDistance(), hotspot.getDescription(),
				hotspot.getLevel(), hotspot.getLatitudeOffset(),
				hotspot.getLongitudeOffset(), hotspot.getMail(),
				hotspot.getPhone(), hotspot.getFax(), hotspot.getBookphone(),
				hotspot.getWebsite(), hotspot.getAddress(),
				hotspot.getImgCount(), hotspot.getSmaImg(),
				hotspot.getCityId(), hotspot.getIntro(), hotspot.getIsDownload(), hotspot.getCount(),
				hotspot.getCurrentScore(), hotspot.getEvaCount(), hotspot.getTotScore(), hotspot.getTitleTag(), hotspot.getIsRecome(), hotspot.getBusinessStart(), hotspot.getBusinessEnd(), hotspot.getRefPrice(), hotspot.getPrePrice(), hotspot.getSituation(),hotspot.getChannelId(),hotspot.getSysDate()};

		getDBOperater().execQuery(sql, params);
	}
	
	/**
	 * Updates DESCRIPTION, ISDOWNLOAD, INTRO and SITUATION in place for an existing ID and leaves
	 * every other column as it was. No row is added when the ID is missing.
	 */
	public void updateHotspotDes(Hotspot hotspot) throws DBException{
		StringBuffer stbBuffer = new StringBuffer();
		// Every value is bound as a string, and the ID is last to match the WHERE placeholder.
		// getIsDownload() and getId() are converted with toString, so both must be non-null.
		String[] strings = new String[]{hotspot.getDescription(),hotspot.getIsDownload().toString(),hotspot.getIntro(),hotspot.getSituation(),hotspot.getId().toString()};
		stbBuffer.append("UPDATE SM_T_HOTSPOT SET DESCRIPTION=? ,ISDOWNLOAD=?,INTRO=?,SITUATION=? WHERE ID=? ");
		getDBOperater().execQuery(stbBuffer.toString(),strings);
	}


	/**
	 * 批量插入景点
	 * 
	 * @param hotspotList
	 * @throws DBException
	 */
	public void addHotspotsWithArgs(List<Hotspot> hotspotList)
			throws DBException {
		// A null or empty list returns without touching the database.
		if (hotspotList == null || hotspotList.size() <= 0) {
			return;
		} else {
			// 将SQL语句加入到这个集合中
			List<String> sqlList = new ArrayList<String>();
			// Each BatchSqlBean pairs the shared INSERT text with one hotspot's parameter array.
			List<BatchSqlBean> lists = new ArrayList<BatchSqlBean>();
			// Lists 33 columns, without CHANNELID or UPDATE_DATE. Because the old row is deleted
			// first, rows written here carry no channel or update date, unlike rows written by
			// insertHotspot.
			String sql = "INSERT INTO SM_T_HOTSPOT(ID,NAME,LATITUDE,LONGITUDE,AUDIOPATH,HOTSPOTTYPEID,DISTANCE,DESCRIPTION,LEVEL,LATITUDEOFFSET,LONGITUDEOFFSET,MAIL,PHONE,FAX,BOOKPHONE,WEBSITE,ADDRESS,IMGCOUNT,SMAIMG,CITYID,INTRO,ISDOWNLOAD,COUNT,CURRENTSCORE,EVACOUNT, TOTSCORE,TITLETAG,ISRECOME,BUSINESSSTART,BUSINESSEND,REFPRICE,PREPRICE,SITUATION)VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			for (Hotspot hotspot : hotspotList) {
				StringBuffer stBuffer = new StringBuffer();
				stBuffer.append("DELETE FROM SM_T_HOTSPOT WHERE ");
				// Same literal DELETE as deleteHotspotById, collected here instead of being run
				// one at a time.
				stBuffer.append("ID = ").append(hotspot.getId());
				sqlList.add(stBuffer.toString());
				
				// Must match the 33 columns above in order; the list is the same as in
				// insertHotspot without the last two values.
				Object[] params = {hotspot.getId(), hotspot.getName(),
						hotspot.getLatitude(), hotspot.getLongitude(),
						hotspot.getAudioPath(), hotspot.getHotspotTypeId(),
						hotspot.getDistance(), hotspot.getDescription(),
						hotspot.getLevel(), hotspot.getLatitudeOffset(),
						hotspot.getLongitudeOffset(), hotspot.getMail(),
						hotspot.getPhone(), hotspot.getFax(),
						hotspot.getBookphone(), hotspot.getWebsite(),
						hotspot.getAddress(), hotspot.getImgCount(),
						hotspot.getSmaImg(), hotspot.getCityId(),
						hotspot.getIntro(), hotspot.getIsDownload(), hotspot.getCount(),
						hotspot.getCurrentScore(), hotspot.getEvaCount(),
						hotspot.getTotScore(), hotspot.getTitleTag(),
						hotspot.getIsRecome(), hotspot.getBusinessStart(),
						hotspot.getBusinessEnd(), hotspot.getRefPrice(),
						hotspot.getPrePrice(), hotspot.getSituation() };

				lists.add(new BatchSqlBean(sql, params));
			}
				// All deletes run before any insert, which clears every listed ID first so the
				// inserts do not meet existing primary keys. Two entries in the list with the same
				// ID would still give two inserts of that ID.
				getDBOperater().batchExecQuery(sqlList);
				// One INSERT per hotspot, in list order, each with its own bound parameters.
				getDBOperater().batchExecQueryWithArgs(lists);
			
		}
	}

}
