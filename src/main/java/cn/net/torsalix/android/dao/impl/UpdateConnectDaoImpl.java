/*
 * Records, in the SQLite table SM_T_UPDATECONNECT, an update date for a combination of object ID,
 * connect URL and extra condition, using the SQL helper from getDBOperater. selectTable finds a
 * record by all three keys, deleteByObj removes the records that match whichever fields are set,
 * and saveOrUpdate chains deleteByObj and insertTable to replace a record. Object and row IDs are
 * written into the SQL text, while string values are bound as parameters.
 */
package cn.net.torsalix.android.dao.impl;

import android.database.Cursor;
import android.util.Log;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.dao.UpdateConnectDao;
import cn.net.torsalix.android.domain.UpdateConnect;

import java.util.ArrayList;
import java.util.List;

public class UpdateConnectDaoImpl extends BaseDaoImpl implements UpdateConnectDao {
    @Override
    public void createTable() throws DBException {
        StringBuffer sql = new StringBuffer();
        sql.append("CREATE TABLE SM_T_UPDATECONNECT(ID INTEGER PRIMARY KEY  AUTOINCREMENT,");
        sql.append("OBJID INTEGER,");
        sql.append("CONNECTURL TEXT,");
        sql.append("UPDATEDATE TEXT,");
        sql.append("ANOTHERCONDITION TEXT");
        sql.append(")");
        getDBOperater().execQuery(sql.toString());
    }

    @Override
    public void deleteByObj(UpdateConnect updateConnect) throws DBException {
        StringBuffer sql = new StringBuffer();
        List<String> args = new ArrayList<String>();
        // WHERE 1=1 lets every later filter begin with AND; if all four fields are null, no filter
        // is added and every row is deleted. For example, a null ID with OBJID 7 and URL u gives
        // "WHERE 1=1 AND OBJID=7 AND CONNECTURL=?" with the arguments [u].
        sql.append("DELETE FROM SM_T_UPDATECONNECT WHERE 1=1");
        if (updateConnect.getId() != null) {
            sql.append(" AND ID=").append(updateConnect.getId());
        }
        if (updateConnect.getObjId() != null) {
            sql.append(" AND OBJID=").append(updateConnect.getObjId());
        }
        if (updateConnect.getConnectUrl() != null) {
            sql.append(" AND CONNECTURL=?");
            args.add(updateConnect.getConnectUrl());
        }
        if (updateConnect.getAnotherCondition() != null) {
            sql.append(" AND ANOTHERCONDITION=?");
            args.add(updateConnect.getAnotherCondition());
        }
        getDBOperater().execQuery(sql.toString(), args.toArray(new String[args.size()]));
    }

    @Override
    public void insertTable(UpdateConnect updateConnect) throws DBException {
        StringBuffer sql = new StringBuffer();
        // null text values are stored as the string "null"
        String[] args = {String.valueOf(updateConnect.getConnectUrl()), String.valueOf(updateConnect.getUpdateDate()),
                String.valueOf(updateConnect.getAnotherCondition())};
        // OBJID is appended as literal text, and a null object ID prints as null, which SQLite
        // reads as NULL.
        sql.append("INSERT INTO SM_T_UPDATECONNECT(OBJID,CONNECTURL,UPDATEDATE,ANOTHERCONDITION) VALUES (");
        sql.append(updateConnect.getObjId()).append(",?,?,?)");
        getDBOperater().execQuery(sql.toString(), args);
    }

    @Override
    public UpdateConnect selectTable(UpdateConnect updateConnect) throws DBException {
        UpdateConnect obj = null;
        // getObjId must be non-null because toString is called on it; all three values must match
        // exactly, and the result is filled from the cursor's row.
        String[] args = {updateConnect.getObjId().toString(), updateConnect.getConnectUrl(),updateConnect.getAnotherCondition()};
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT ID,OBJID,CONNECTURL,UPDATEDATE,ANOTHERCONDITION FROM SM_T_UPDATECONNECT WHERE OBJID =? AND CONNECTURL=? AND ANOTHERCONDITION=?");
        Cursor cursor = getDBOperater().openQuery(sql.toString(), args);
        if (cursor.getCount() > 0) {
            obj = new UpdateConnect();
            obj.setId(cursor.getLong(cursor.getColumnIndex("ID")));
            obj.setConnectUrl(cursor.getString(cursor.getColumnIndex("CONNECTURL")));
            obj.setUpdateDate(cursor.getString(cursor.getColumnIndex("UPDATEDATE")));
            obj.setAnotherCondition(cursor.getString(cursor.getColumnIndex("ANOTHERCONDITION")));
            obj.setObjId(cursor.getLong(cursor.getColumnIndex("OBJID")));
        }
        cursor.close();
        return obj;
    }

    @Override
    public void updateTable(UpdateConnect updateConnect) throws DBException {
        StringBuffer sql = new StringBuffer();
        // null text values are stored as the string "null"
        String[] args = {String.valueOf(updateConnect.getUpdateDate()), String.valueOf(updateConnect.getConnectUrl()),
                String.valueOf(updateConnect.anotherCondition)};
        sql.append("UPDATE SM_T_UPDATECONNECT SET ");
        // OBJID is written as a quoted literal, and the column's INTEGER affinity turns text such
        // as '7' back into 7; the target row is chosen by getId, so that value must be set.
        sql.append("OBJID='").append(updateConnect.getObjId()).append("',");
        sql.append("UPDATEDATE=?");
        sql.append(",");
        sql.append("CONNECTURL=?,");
        sql.append("ANOTHERCONDITION=?");
        sql.append(" WHERE ");
        sql.append("ID =").append(updateConnect.getId());
        Log.w("update", sql.toString());
        getDBOperater().execQuery(sql.toString(), args);
    }

    @Override
    public void saveOrUpdate(UpdateConnect updateConnect) throws DBException {
        // Deleting by every set field and then inserting leaves one fresh row with a new
        // autoincrement ID; the old row's ID is not kept.
        deleteByObj(updateConnect);
        insertTable(updateConnect);
    }


}
