/*
 * Stores city rows in table SM_T_CITY through the database operator inherited from BaseDaoImpl.
 * execQuery runs statements without results, and openQuery returns a Cursor that each read method
 * walks and then closes. createTable must run before any other call, and deleteTable drops the
 * table again. getList returns only published, valid rows, getHistroyList returns cities whose ID
 * appears in SM_T_NOTE_HISTROY, and getObject loads one row and attaches its images from the image
 * DAO. The read methods return null, not an empty list, when no row matches.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.dao.CityDao;
import cn.net.torsalix.android.dao.DaoFactory;
import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.domain.Img;

import java.util.ArrayList;
import java.util.List;

public class CityDaoImpl extends BaseDaoImpl implements CityDao{

	@Override
	public void createTable() throws DBException {
		StringBuffer sql = new StringBuffer();
		// The table has both THUMB_IMG and THUMBIMG: save writes only THUMBIMG, while the read
		// methods read THUMB_IMG, and only getList falls back to THUMBIMG.
		sql.append("CREATE TABLE SM_T_CITY(ID INTEGER PRIMARY KEY,");
		sql.append("NAME TEXT,");
		sql.append("CODE TEXT,");
		sql.append("PINYIN TEXT,");
		sql.append("THUMB_IMG TEXT,");
		sql.append("DESCRIPTION LONGTEXT,");
		sql.append("CITY_UPDATE_DATE TEXT,");
		sql.append("NOTE_TYPE_UPDATE_DATE TEXT,");
		sql.append("NOTE_UPDATE_DATE TEXT,");
		sql.append("HOTSPOT_UPDATE_DATE TEXT,");
		sql.append("IS_DOWNLOAD INTEGER,");
		sql.append("WEATHER_CITY TEXT,");
		sql.append("PROVINCEID TEXT,");
		sql.append("PROVINCENAME TEXT,");
		sql.append("COUNTRYID TEXT,");
		sql.append("COUNTRYNAME TEXT,");
		sql.append("LONGITUDE TEXT,");
		sql.append("LATITUDE TEXT,");
		sql.append("LOOKTIME LARGEINT,");
		sql.append("ISPUB INTEGER,");
		sql.append("THUMBIMG TEXT,");
		sql.append("INTRO TEXT,");
		sql.append("ISRECOME INTEGER,");
		sql.append("ISVALID INTEGER");
		sql.append(")");
		// There is no IF NOT EXISTS, so running this when the table already exists makes the
		// statement fail.
		super.getDBOperater().execQuery(sql.toString());
	}

	@Override
	public void save(City City) throws DBException {
		AppMethod.Log("数据库操作添加城市数据 城市："+City.getName());
		StringBuffer sql = new StringBuffer();
		// Only these eleven columns are written. CODE, PINYIN, THUMB_IMG, IS_DOWNLOAD, LOOKTIME,
		// the date columns and the province and country columns stay NULL. Because ID is the
		// primary key, saving an ID that already exists breaks the key constraint, which is why
		// updateCity deletes first.
		sql.append("INSERT INTO SM_T_CITY(ID,NAME,ISRECOME,LATITUDE,LONGITUDE,THUMBIMG,ISVALID,ISPUB,INTRO,DESCRIPTION,WEATHER_CITY) ");
		sql.append("values(?,?,?,?,?,?,?,?,?,?,?)");
		// The values must keep the order of the column list above; for example, ISRECOME takes
		// getIsRecommend.
		Object[] strings = {City.getId(),City.getName(),City.getIsRecommend(),City.getLatitude(),City.getLongitude(),
				            City.getThumbImg(),City.getIsValid(),City.getIsPub(),City.getIntro(),City.getDescription(),City.getWeatherCity()};
		super.getDBOperater().execQuery(sql.toString(),strings);
	}
	
	@Override
	public void updateCity(City city) throws DBException {
		// The row is replaced, not updated in place, so columns that save does not write are lost,
		// such as IS_DOWNLOAD and LOOKTIME. The two statements run one after the other, so a
		// failing save leaves the city deleted.
		delete(city.getId());
		save(city);
	}
	
	@Override
	public void delete(Long city) throws DBException {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM SM_T_CITY WHERE ");
		// The id is joined into the SQL text. A null id gives "ID = null", which matches no row
		// and deletes nothing.
		sql.append("ID = "+city);
		Log.w("数据库操作", "删除城市数据 城市ID："+city);
		super.getDBOperater().execQuery(sql.toString());
	}

	@Override
	public List<City> getList(City city) throws DBException {
		List<City> list = null;
		String[] strings = null;
		
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ID,NAME,CODE,PINYIN,THUMBIMG,THUMB_IMG,DESCRIPTION,WEATHER_CITY,LONGITUDE,LATITUDE,PROVINCEID,PROVINCENAME,COUNTRYID,COUNTRYNAME,LOOKTIME,INTRO ");
		// Rows whose ISPUB or ISVALID is anything other than 1, including NULL, never appear here.
		sql.append("FROM SM_T_CITY WHERE ISPUB=1 AND ISVALID=1");
		// Each set field adds a placeholder and its value in the same order. For example, id 7 and
		// isDownLoad 1 give " AND ID=? AND IS_DOWNLOAD=?" with ["7","1"]. A null filter leaves
		// strings null, so no arguments are bound.
		if(city!=null){
			List<String> slist = new ArrayList<String>();
			if(city.getId()!=null){
				sql.append(" AND ID=?");
				slist.add(String.valueOf(city.getId()));
			}
			// Rows written only by save have a NULL IS_DOWNLOAD, so they match no value of this
			// filter.
			if(city.getIsDownLoad()!=null){
				sql.append(" AND IS_DOWNLOAD=?");
				slist.add(String.valueOf(city.getIsDownLoad()));
			}
			strings = slist.toArray(new String[slist.size()]);
		}
		Cursor cursor = super.getDBOperater().openQuery(sql.toString(), strings);
		// The loop reads before it moves the cursor, so it needs openQuery to return the cursor
		// already on the first row.
		if(cursor.getCount()>0){
			list = new ArrayList<City>();
			while(!cursor.isAfterLast()){
				City obj = new City();
				obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				obj.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				obj.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
				obj.setPinyin(cursor.getString(cursor.getColumnIndex("PINYIN")));
				obj.setThumbImg(cursor.getString(cursor.getColumnIndex("THUMB_IMG")));
				obj.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
				obj.setWeatherCity(cursor.getString(cursor.getColumnIndex("WEATHER_CITY")));
				obj.setLongitude(cursor.getString(cursor.getColumnIndex("LONGITUDE")));
				obj.setLatitude(cursor.getString(cursor.getColumnIndex("LATITUDE")));
				obj.setProvinceId(cursor.getLong(cursor.getColumnIndex("PROVINCEID")));
				obj.setProvinceName(cursor.getString(cursor.getColumnIndex("PROVINCENAME")));
				obj.setCountryId(cursor.getLong(cursor.getColumnIndex("COUNTRYID")));
				obj.setCountryName(cursor.getString(cursor.getColumnIndex("COUNTRYNAME")));
				obj.setLookUpTime(cursor.getLong(cursor.getColumnIndex("LOOKTIME")));
				// THUMB_IMG is preferred. For a row written by save it is NULL, so the THUMBIMG
				// value is used.
				if(obj.getThumbImg()==null){
					obj.setThumbImg(cursor.getString(cursor.getColumnIndex("THUMBIMG")));
				}
				obj.setIntro(cursor.getString(cursor.getColumnIndex("INTRO")));
				
				list.add(obj);
				cursor.moveToNext();
			}
		}
		// The cursor is closed on both paths, including when no row matched and list stays null.
		cursor.close();
		return list;
	}

	@Override
	public List<City> getHistroyList() throws DBException {
		List<City> list = null;
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ID,NAME,CODE,PINYIN,THUMB_IMG,DESCRIPTION,WEATHER_CITY,");
		sql.append("LONGITUDE,LATITUDE,PROVINCEID,PROVINCENAME,COUNTRYID,COUNTRYNAME,LOOKTIME ");
		// Unlike getList, there is no ISPUB or ISVALID filter here. INTRO and THUMBIMG are not
		// read, so cities saved only through save come back with a null thumbnail.
		sql.append("FROM SM_T_CITY WHERE ID IN (SELECT CITY_ID FROM SM_T_NOTE_HISTROY )");
		Cursor cursor = super.getDBOperater().openQuery(sql.toString(), null);
		if(cursor.getCount()>0){
			list = new ArrayList<City>();
			while(!cursor.isAfterLast()){
				City obj = new City();
				obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
				obj.setName(cursor.getString(cursor.getColumnIndex("NAME")));
				obj.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
				obj.setPinyin(cursor.getString(cursor.getColumnIndex("PINYIN")));
				obj.setThumbImg(cursor.getString(cursor.getColumnIndex("THUMB_IMG")));
				obj.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
				obj.setWeatherCity(cursor.getString(cursor.getColumnIndex("WEATHER_CITY")));
				obj.setLongitude(cursor.getString(cursor.getColumnIndex("LONGITUDE")));
				obj.setLatitude(cursor.getString(cursor.getColumnIndex("LATITUDE")));
				// A NULL PROVINCEID or COUNTRYID is read as 0.
				obj.setProvinceId(cursor.getLong(cursor.getColumnIndex("PROVINCEID")));
				obj.setProvinceName(cursor.getString(cursor.getColumnIndex("PROVINCENAME")));
				obj.setCountryId(cursor.getLong(cursor.getColumnIndex("COUNTRYID")));
				obj.setCountryName(cursor.getString(cursor.getColumnIndex("COUNTRYNAME")));
				// LOOKTIME holds the milliseconds written by changeCityLookTime. If it was never
				// set it reads as 0.
				obj.setLookUpTime(cursor.getLong(cursor.getColumnIndex("LOOKTIME")));
				
				list.add(obj);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}
	
	@Override
	public City getObject(Long city) throws DBException {
		City obj = null;
		
		Log.w("数据库操作", "查询城市 id:"+city);
		// A null id throws NullPointerException here, before any query runs.
		String[] strings = {city.toString()};
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ID,NAME,CODE,PINYIN,THUMB_IMG, DESCRIPTION,IS_DOWNLOAD,WEATHER_CITY,");
		sql.append("LONGITUDE,LATITUDE,PROVINCEID,PROVINCENAME,COUNTRYID,COUNTRYNAME,LOOKTIME ");
		sql.append("FROM SM_T_CITY WHERE ID=? ");
		Cursor cursor = super.getDBOperater().openQuery(sql.toString(), strings);
		// ID is the primary key, so at most one row matches and only that row is read.
		if(cursor.getCount()>0){
			obj = new City();
			obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
			obj.setName(cursor.getString(cursor.getColumnIndex("NAME")));
			obj.setCode(cursor.getString(cursor.getColumnIndex("CODE")));
			obj.setPinyin(cursor.getString(cursor.getColumnIndex("PINYIN")));
			obj.setThumbImg(cursor.getString(cursor.getColumnIndex("THUMB_IMG")));
			obj.setDescription(cursor.getString(cursor.getColumnIndex("DESCRIPTION")));
			// A NULL IS_DOWNLOAD, as left by save, reads as 0.
			obj.setIsDownLoad(cursor.getInt(cursor.getColumnIndex("IS_DOWNLOAD")));
			obj.setWeatherCity(cursor.getString(cursor.getColumnIndex("WEATHER_CITY")));
			obj.setLongitude(cursor.getString(cursor.getColumnIndex("LONGITUDE")));
			obj.setLatitude(cursor.getString(cursor.getColumnIndex("LATITUDE")));
			obj.setProvinceName(cursor.getString(cursor.getColumnIndex("PROVINCENAME")));
			obj.setCountryName(cursor.getString(cursor.getColumnIndex("COUNTRYNAME")));
			obj.setLookUpTime(cursor.getLong(cursor.getColumnIndex("LOOKTIME")));
			// The cursor is closed before the image query starts.
			cursor.close();
			
			Img img = new Img();
			// The image owner id is the city argument.
			img.setObjId(city);
			// image object type 2: city images
			img.setObjType(2);
			obj.setCityImgs(DaoFactory.getImgDao().getList(img));
			
			Log.w("数据库操作", "查询到城市数据 :"+obj.getName());
		}else{
			// The cursor is closed on this path too, and the method returns null.
			Log.w("数据库操作", "未找到城市 ID:"+city+" 的数据");
			cursor.close();
		}
		
		return obj;
	}

	@Override
	public Boolean isExistCity(Long city) throws DBException {
		// Only the row count is used; the selected columns are never read.
		Boolean flag = false;
		String[] strings = {city.toString()};
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ID,NAME,CODE,PINYIN,THUMB_IMG, DESCRIPTION,IS_DOWNLOAD,WEATHER_CITY,");
		sql.append("LONGITUDE,LATITUDE,PROVINCEID,PROVINCENAME,COUNTRYID,COUNTRYNAME,LOOKTIME ");
		sql.append("FROM SM_T_CITY WHERE ID=? ");
		Cursor cursor = super.getDBOperater().openQuery(sql.toString(), strings);
		if(cursor.getCount()>0){
			flag = true;
			cursor.close();
		}else{
			cursor.close();
		}
		return flag;
	}
	
	@Override
	public void deleteTable() throws DBException {
		StringBuffer sql = new StringBuffer();
		sql.append("DROP TABLE SM_T_CITY");
		// This fails if the table does not exist, and it removes every city row.
		super.getDBOperater().execQuery(sql.toString());
	}

	@Override
	public void changeCityLookTime(Long city) throws DBException {
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE SM_T_CITY SET LOOKTIME=? WHERE ID=?");
		// The time is bound as text. For example, 1700000000000 goes into the LARGEINT column, and
		// getLong reads it back as the same number. An id with no row updates nothing.
		String[] strings = {String.valueOf(System.currentTimeMillis()),city.toString()};
		super.getDBOperater().execQuery(sql.toString(), strings);	
	}
}
