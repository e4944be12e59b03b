/*
 * Stores package records in table SM_T_CITYPACKAGE. Each record has its own primary key ID and an
 * owner id in OBJID; every by-city method and isExistCity match on OBJID. save inserts only the
 * non-null fields, while updateCity overwrites every field of all rows that share an OBJID.
 * saveOrUpdata combines isExistCity, deleteByCityId and save to replace an owner's packages with
 * one new row. The read methods hand each cursor row to the CityPackage constructor and return
 * null when nothing matches.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.CityPackageDao;
import cn.net.torsalix.android.domain.CityPackage;

import java.util.ArrayList;
import java.util.List;

public class CityPackageDaoImpl extends BaseDaoImpl implements CityPackageDao{

	@Override
	public void createTable() throws DBException {
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE SM_T_CITYPACKAGE(ID INTEGER PRIMARY KEY,");
		sql.append("NAME TEXT,");
		sql.append("ICON TEXT,");
		sql.append("INFO LONGTEXT,");
		sql.append("SIZE TEXT,");
		sql.append("CSIZE TEXT,");
		sql.append("SRCPATH TEXT,");
		sql.append("OBJID LONG,");
		sql.append("OBJTYPE INTEGER,");
		sql.append("OBJNAME TEXT,");
		sql.append("OBJTYPENAME TEXT,");
		sql.append("SHOWNUM INTEGER,");
		sql.append("TYPE INTEGER,");
		sql.append("TYPENAME TEXT");
		sql.append(")");
		super.getDBOperater().execQuery(sql.toString());
	}

	@Override
	public void save(CityPackage cityPackage) throws DBException {
		AppMethod.Log("数据库操作添加城市数据 城市："+cityPackage.getName());
		StringBuffer sql = new StringBuffer();
		// Columns and values are collected side by side, so a field that is null is left out and
		// stays NULL in the row.
		List<String> argStrings = new ArrayList<String>();
		sql.append("INSERT INTO SM_T_CITYPACKAGE(ID");
		// ID is always written first, so getId must not be null or this throws
		// NullPointerException.
		argStrings.add(cityPackage.getId().toString());
		if(cityPackage.getName()!=null){
			sql.append(",NAME");
			argStrings.add(cityPackage.getName());
		}
		if(cityPackage.getIcon()!=null){
			sql.append(",ICON");
			argStrings.add(cityPackage.getIcon());
		}
		if(cityPackage.getInfo()!=null){
			sql.append(",INFO");
			argStrings.add(cityPackage.getInfo());
		}
		if(cityPackage.getSize()!=null){
			sql.append(",SIZE");
			argStrings.add(cityPackage.getSize());
		}
		if(cityPackage.getCsize()!=null){
			sql.append(",CSIZE");
			argStrings.add(cityPackage.getCsize());
		}
		if(cityPackage.getSrcPath()!=null){
			sql.append(",SRCPATH");
			argStrings.add(cityPackage.getSrcPath());
		}
		if(cityPackage.getObjId()!=null){
			sql.append(",OBJID");
			argStrings.add(cityPackage.getObjId().toString());
		}
		if(cityPackage.getObjType()!=null){
			sql.append(",OBJTYPE");
			argStrings.add(cityPackage.getObjType().toString());
		}
		if(cityPackage.getObjName()!=null){
			sql.append(",OBJNAME");
			argStrings.add(cityPackage.getObjName());
		}
		if(cityPackage.getObjTypeName()!=null){
			sql.append(",OBJTYPENAME");
			argStrings.add(cityPackage.getObjTypeName());
		}
		if(cityPackage.getShownum()!=null){
			sql.append(",SHOWNUM");
			argStrings.add(cityPackage.getShownum().toString());
		}
		if(cityPackage.getType()!=null){
			sql.append(",TYPE");
			argStrings.add(cityPackage.getType().toString());
		}
		if(cityPackage.getTypeName()!=null){
			sql.append(",TYPENAME");
			argStrings.add(cityPackage.getTypeName());
		}
		sql.append(") values(");
		// This adds one placeholder per collected value and copies the values in the same order.
		// For example, id 5, name "A" and objId 3 give "INSERT INTO
		// SM_T_CITYPACKAGE(ID,NAME,OBJID) values(?,?,?)" with ["5","A","3"].
		int i =0;
		String[] strings = new String[argStrings.size()];
		for(String arg:argStrings){
			if(i==0){
				sql.append("?");
			}else{
				sql.append(",?");
			}
			strings[i] = arg;
			i++;
		}
		sql.append(")");
		super.getDBOperater().execQuery(sql.toString(),strings);
	}
	
	@Override
	public void updateCity(CityPackage city) throws DBException {
		// Unlike save, null fields are written as NULL here. ID and OBJID are left unchanged.
		StringBuffer sql = new StringBuffer();
		sql.append("UPDATE SM_T_CITYPACKAGE SET ");
		sql.append("NAME=?,");
		sql.append("ICON=?,");
		sql.append("INFO=?,");
		sql.append("SIZE=?,");
		sql.append("CSIZE=?,");
		sql.append("SRCPATH=?,");
		sql.append("OBJTYPE=?,");
		sql.append("OBJNAME=?,");
		sql.append("OBJTYPENAME=?,");
		sql.append("SHOWNUM=?,");
		sql.append("TYPE=?,");
		sql.append("TYPENAME=? ");
		// Every row with this OBJID receives the same values, and getObjId must not be null.
		sql.append("WHERE OBJID=?");
		Object[] strings = new Object[]{city.getName(),
							city.getIcon(),
							city.getInfo(),
							city.getSize(),
							city.getCsize(),
							city.getSrcPath(),
							city.getObjType(),
							city.getObjName(),
							city.getObjTypeName(),
							city.getShownum(),
							city.getType(),
							city.getTypeName(),
							city.getObjId().toString()
		};
		super.getDBOperater().execQuery(sql.toString(), strings);
	}
	
	public void deleteById(Long id) throws DBException {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM SM_T_CITYPACKAGE WHERE ");
		// The id is joined into the SQL text. A null id matches no row.
		sql.append("ID = "+id);
		super.getDBOperater().execQuery(sql.toString());
	}
	
	public void deleteByCityId(Long CityId) throws DBException {
		StringBuffer sql = new StringBuffer();
		sql.append("DELETE FROM SM_T_CITYPACKAGE WHERE ");
		// This deletes every package whose OBJID equals the given id, not just one row.
		sql.append("OBJID = "+CityId);
		Log.w("数据库操作", "删除城市数据 城市ID："+CityId);
		super.getDBOperater().execQuery(sql.toString());
	}

	@Override
	public List<CityPackage> getList(CityPackage cityPackage) throws DBException {
		List<CityPackage> list = null;
		String[] strings = null;
		
		StringBuffer sql = new StringBuffer();
		// "1=1" lets each optional filter begin with AND. The argument array keeps the same order
		// as the appended placeholders.
		sql.append("SELECT ID,NAME,ICON,INFO,SIZE,CSIZE,SRCPATH,OBJID,OBJTYPE,OBJNAME,OBJTYPENAME,SHOWNUM,TYPE,TYPENAME FROM SM_T_CITYPACKAGE WHERE 1=1 ");
		if(cityPackage!=null){
			List<String> slist = new ArrayList<String>();
			if(cityPackage.getObjId()!=null){
				sql.append("AND OBJID=?");
				slist.add(String.valueOf(cityPackage.getObjId()));
			}
			if(cityPackage.getId()!=null){
				sql.append("AND ID=?");
				slist.add(String.valueOf(cityPackage.getId()));
			}
			strings = slist.toArray(new String[slist.size()]);
		}
		Cursor cursor = super.getDBOperater().openQuery(sql.toString(), strings);
		if(cursor.getCount()>0){
			list = new ArrayList<CityPackage>();
			while(!cursor.isAfterLast()){
				// The CityPackage constructor receives the cursor while it is on the current row.
				// The loop also needs openQuery to return the cursor on its first row.
				CityPackage obj = new CityPackage(cursor);
				
				list.add(obj);
				cursor.moveToNext();
			}
		}
		cursor.close();
		return list;
	}

	public CityPackage getObjectByCityId(Long CityId) throws DBException {
		CityPackage obj = null;
		
		Log.w("数据库操作", "查询城市 id:"+CityId);
		String[] strings = {CityId.toString()};
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ID,NAME,ICON,INFO,SIZE,CSIZE,SRCPATH,OBJID,");
		sql.append("OBJTYPE,OBJNAME,OBJTYPENAME,SHOWNUM,TYPE,TYPENAME ");
		sql.append("FROM SM_T_CITYPACKAGE WHERE OBJID=? ");
		Cursor cursor = super.getDBOperater().openQuery(sql.toString(), strings);
		if(cursor.getCount()>0){
			// If several rows share this OBJID, only the row under the cursor is used.
			obj = new CityPackage(cursor);
			cursor.close();
		}else{
			cursor.close();
		}
		return obj;
	}

	@Override
	public Boolean isExistCity(Long city) throws DBException {
		// Existence is judged by OBJID, not by the package's own ID.
		Boolean flag = false;
		String[] strings = {city.toString()};
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ID,NAME,ICON,INFO,SIZE,CSIZE,SRCPATH,OBJID,");
		sql.append("OBJTYPE,OBJNAME,OBJTYPENAME,SHOWNUM,TYPE,TYPENAME ");
		sql.append("FROM SM_T_CITYPACKAGE WHERE OBJID=? ");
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
		sql.append("DROP TABLE SM_T_CITYPACKAGE");
		super.getDBOperater().execQuery(sql.toString());
	}

	@Override
	public void saveOrUpdata(CityPackage cityPackage) throws DBException {
		// With OBJID null, isExistCity throws NullPointerException. Otherwise, all rows for that
		// owner are removed before the single new row is inserted.
		if(isExistCity(cityPackage.getObjId()))
			deleteByCityId(cityPackage.getObjId());
		save(cityPackage);
	}
}
