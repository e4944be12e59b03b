/*
 * Storage for HotspotType records: table creation, single and list insert, update, lookup by id,
 * and a list query filtered by a HotspotType argument. The interface declares no delete method.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.HotspotType;

import java.util.List;

/**
 * 景点类型Dao
 */
public interface HotspotTypeDao {

	public void createTable() throws DBException;

	public void insertHotspotType(HotspotType dto) throws DBException;

	public List<HotspotType> selectHotspotTypes(HotspotType dto)
			throws DBException;

	public HotspotType selectHotspotType(Long id) throws DBException;

	public void updateHotspotType(HotspotType dto) throws DBException;

	public void addHotspotTypes(List<HotspotType> hotspotTypes)
			throws DBException;

}
