/*
 * Gives each DAO instance one DBOperater, fetched lazily for the configured database file;
 * synchronized so concurrent first calls assign it once.
 */
package cn.net.torsalix.android.dao.impl;

import cn.net.torsalix.android.common.DBOperater;
import cn.net.torsalix.android.conf.AppConfig;

/**
 * 数据库操作基础类
 */
public class BaseDaoImpl {
	private DBOperater dbOperater;

	public synchronized DBOperater getDBOperater() {
		if (dbOperater == null) {
			dbOperater = DBOperater.getInstance(AppConfig.getDBFilePath());
		}

		return dbOperater;
	}
}
