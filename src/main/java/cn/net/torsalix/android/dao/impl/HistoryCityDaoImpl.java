/*
 * Records the cities a user has picked in SM_T_HISTORY_CITY and reads back a short recent list.
 * insert appends a row each time, even for a city already stored. getList folds repeats into one
 * row per CITYID and sorts them by ID from highest down.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.HistoryCityDao;
import cn.net.torsalix.android.domain.HistoryCity;

import java.util.ArrayList;
import java.util.List;

public class HistoryCityDaoImpl extends BaseDaoImpl implements HistoryCityDao {

	@Override
	public void createTable() throws DBException {
		StringBuffer sb=new StringBuffer();
		sb.append("CREATE TABLE SM_T_HISTORY_CITY(ID INTEGER PRIMARY KEY AUTOINCREMENT,");
		sb.append("CITYID INTEGER,");
		sb.append("CITYNAME TEXT,");
		sb.append("DATETIME INTEGER");
		sb.append(")");
		getDBOperater().execQuery(sb.toString());
	}


	@Override
	public List<HistoryCity> getList() throws DBException {
		StringBuffer sBuffer =new StringBuffer();
		sBuffer.append("SELECT C.* FROM SM_T_HISTORY_CITY C  GROUP BY CITYID ORDER BY ID DESC");
		Cursor cursor = getDBOperater().openQuery(sBuffer.toString(),null);
		
		// 最多返回3条历史记录
		List<HistoryCity> hList=new ArrayList<HistoryCity>();
		// The loop stops at the end of the cursor or after three items, whichever comes first, so
		// an empty table gives an empty list. It reads the current row before moving, so it relies
		// on the cursor starting on its first row.
		for (int i = 0;!cursor.isAfterLast()&&i<3; i++) {
			hList.add(new HistoryCity(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return hList;
	}

	/**
	 * 插入历史城市
	 * @param historyCity
	 * @throws DBException
	 */
	@Override
	public void insert(HistoryCity historyCity) throws DBException {
		StringBuffer stringBuffer=new StringBuffer();
		stringBuffer.append("INSERT INTO SM_T_HISTORY_CITY(CITYID,CITYNAME,DATETIME) values(?,?,?)");
		
		Object[] objects={historyCity.getCityId(),historyCity.getCityName(),historyCity.getDateTime()};
		getDBOperater().execQuery(stringBuffer.toString(), objects);
	}

	
}
