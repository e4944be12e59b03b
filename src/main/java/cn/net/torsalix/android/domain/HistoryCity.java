/*
 * Holds one city history entry (row id, city id, city name and a long timestamp), filled from a
 * cursor row or through setters.
 */
package cn.net.torsalix.android.domain;

import android.database.Cursor;

public class HistoryCity {
	private int id;
	private Long cityId;
	private String cityName;
	private Long dateTime;
	
	
	/**
	 * Reads the current row by uppercase column name, so the cursor must already be positioned on
	 * a row; cityId and dateTime box primitive longs here, so they are never null.
	 */
	public HistoryCity (Cursor cursor){
		setId(cursor.getInt(cursor.getColumnIndex("ID")));
		setCityId(cursor.getLong(cursor.getColumnIndex("CITYID")));
		setCityName(cursor.getString(cursor.getColumnIndex("CITYNAME")));
		setDateTime(cursor.getLong(cursor.getColumnIndex("DATETIME")));
	}
	
	public HistoryCity(){
		
	}
	
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	
	public Long getCityId() {
		return cityId;
	}
	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}
	public Long getDateTime() {
		return dateTime;
	}
	public void setDateTime(Long dateTime) {
		this.dateTime = dateTime;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getCityName() {
		return cityName;
	}
}
