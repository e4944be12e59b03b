/*
 * Caches one DBOperater per database path and hands out a lazily opened SQLiteDatabase, reopening
 * it when the handle was closed or the file was deleted. Every statement and query goes through
 * getDatabase, so callers never open the database themselves. Single statements log failures and
 * rethrow them as DBException. The batch methods run their statements in one transaction that
 * commits only if every statement succeeds.
 */
package cn.net.torsalix.android.common;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQLite数据库操作类，每个数据库文件一个实例。
 * <p>
 * 数据库文件被删除（如表结构不完整时重建）后，下次操作会重新创建该文件。
 */
public class DBOperater {
	private static final String TAG = "DBOperater";

	/**
	 * Keyed by the path string exactly as given, so two spellings of the same file get separate
	 * instances and separate handles.
	 */
	private static Map<String, DBOperater> instances = new HashMap<String, DBOperater>();

	private String dbPath;
	private SQLiteDatabase db;

	private DBOperater(String dbPath) {
		this.dbPath = dbPath;
	}

	public static synchronized DBOperater getInstance(String dbPath) {
		DBOperater operater = instances.get(dbPath);
		if (operater == null) {
			operater = new DBOperater(dbPath);
			instances.put(dbPath, operater);
		}
		return operater;
	}

	/**
	 * 打开数据库文件，不存在时创建（包括所在目录）
	 */
	public static SQLiteDatabase openOrCreateDB(String dbPath) {
		return getInstance(dbPath).getDatabase();
	}

	private synchronized SQLiteDatabase getDatabase() {
		File file = new File(dbPath);
		// Reopens when there is no handle, the handle was closed, or the file vanished;
		// openOrCreateDatabase recreates a deleted file empty.
		if (db == null || !db.isOpen() || !file.exists()) {
			// A handle still open on a deleted file is closed first so it is not left behind when
			// db is replaced.
			if (db != null && db.isOpen()) {
				db.close();
			}
			File dir = file.getParentFile();
			if (dir != null && !dir.exists()) {
				dir.mkdirs();
			}
			Log.d(TAG, "open " + dbPath);
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
		}
		return db;
	}

	/**
	 * 判断表是否存在
	 */
	public boolean isTableExists(String tableName) throws DBException {
		Cursor cursor = openQuery(
				"SELECT name FROM sqlite_master WHERE type='table' AND name=?",
				new String[] { tableName });
		// sqlite_master lists tables by name, so a count above zero means the table exists.
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	public void execQuery(String sql) throws DBException {
		try {
			getDatabase().execSQL(sql);
		} catch (Exception e) {
			Log.e(TAG, sql + " : " + e.getMessage());
			throw new DBException(e);
		}
	}

	/**
	 * 执行带参数的SQL，参数依次绑定到?上
	 */
	public void execQuery(String sql, Object[] args) throws DBException {
		try {
			// execSQL with bind arguments rejects a null array, so null becomes an empty one.
			getDatabase().execSQL(sql, args == null ? new Object[0] : args);
		} catch (Exception e) {
			Log.e(TAG, sql + " : " + e.getMessage());
			throw new DBException(e);
		}
	}

	/**
	 * 查询，返回的游标已移到第一行（无结果时isAfterLast为true）
	 */
	public Cursor openQuery(String sql, String[] args) throws DBException {
		try {
			Cursor cursor = getDatabase().rawQuery(sql, args);
			// Callers read the first row without moving the cursor, and must close it themselves,
			// as isTableExists does.
			cursor.moveToFirst();
			return cursor;
		} catch (Exception e) {
			Log.e(TAG, sql + " : " + e.getMessage());
			throw new DBException(e);
		}
	}

	/**
	 * 在一个事务中依次执行多条SQL，任一条失败则全部回滚
	 */
	public void batchExecQuery(List<String> sqlList) throws DBException {
		SQLiteDatabase database = getDatabase();
		database.beginTransaction();
		try {
			for (String sql : sqlList) {
				database.execSQL(sql);
			}
			// This line is reached only if every statement ran. endTransaction in finally then
			// commits; otherwise it rolls back everything. An empty list commits an empty
			// transaction.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw new DBException(e);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * 在一个事务中依次执行多条带参数SQL，任一条失败则全部回滚
	 */
	public void batchExecQueryWithArgs(List<BatchSqlBean> beans) throws DBException {
		SQLiteDatabase database = getDatabase();
		database.beginTransaction();
		try {
			for (BatchSqlBean bean : beans) {
				Object[] params = bean.getParams();
				database.execSQL(bean.getSql(), params == null ? new Object[0] : params);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			throw new DBException(e);
		} finally {
			database.endTransaction();
		}
	}
}
