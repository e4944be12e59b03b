/*
 * Storage contract for CityPackage records: table creation and removal, save, update, a combined
 * save-or-update, an id existence check returning a boxed Boolean, and a list query that takes a
 * CityPackage as its argument.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.CityPackage;

import java.util.List;

public interface CityPackageDao {
	public void createTable() throws DBException;
	
	public void save(CityPackage cityPackage) throws DBException;
	
	public void updateCity(CityPackage cityPackage) throws DBException;
	
	public void saveOrUpdata(CityPackage cityPackage) throws DBException;

	public void deleteTable() throws DBException;
	
	public Boolean isExistCity(Long id) throws DBException;
	
	public List<CityPackage> getList(CityPackage cityPackage) throws DBException;
}
