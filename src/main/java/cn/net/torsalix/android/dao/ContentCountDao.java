/*
 * Storage contract for ContentCount records in which every single-record call (insert, update,
 * delete, lookup and the combined savaOrUpdate) takes a whole ContentCount rather than an id.
 * Listing, table creation and table removal take no arguments.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.ContentCount;

import java.util.List;

/**
 * 此类描述的是：内容计数
 */
public interface ContentCountDao {
	public void createTable() throws DBException;

	public void savaOrUpdate(ContentCount contentCount) throws DBException;

	public void insert(ContentCount contentCount) throws DBException;

	public void delete(ContentCount contentCount) throws DBException;

	public ContentCount getObject(ContentCount contentCount) throws DBException;

	public void update(ContentCount contentCount) throws DBException;

	public List<ContentCount> getList() throws DBException;

	public void deleteTable() throws DBException;
}
