/*
 * Storage contract for Img records: table creation and removal, insert, update, deletion by id or
 * by an object id and integer object type pair, lookup by id or by an example Img, an existence
 * check, and two batch-insert forms.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.Img;

import java.util.List;

/**
 * 图片Dao
 */
public interface ImgDao {

	public void createTable() throws DBException;

	public void insert(Img img) throws DBException;

	public void delete(Long id) throws DBException;

	public void deleteByObjIdAndObjType(Long object_id, Integer object_type)
			throws DBException;
	
	public List<Img> getList(Img img) throws DBException;
	
	public void update(Img img) throws DBException;
	
	public Img getObject(Long id) throws DBException ;
	
	/**
	 * Overload of getObject that matches on an Img argument instead of a Long id.
	 */
	public Img getObject(Img img) throws DBException ;
	
	public boolean isExistImg(Long id) throws DBException;
	
	 public void deleteTable() throws DBException;
	 
	 
	 	public void addImgs(List<Img> imgList) throws DBException;

		public void addImgsWithArgs(List<Img> imgList) throws DBException;
}
