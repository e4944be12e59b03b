/*
 * Storage for history notes held as Note objects: table creation and removal, insert, update, plus
 * delete and lookup by Long id, and a list query whose filter is passed as a Note.
 */
package cn.net.torsalix.android.dao;

import cn.net.torsalix.android.common.DBException;
import cn.net.torsalix.android.domain.Note;

import java.util.List;

/**
 * 历史笔记Dao接口
 */
public interface HistroyNoteDao {

	public void createTable() throws DBException;

	public void insert(Note note) throws DBException;

	public void delete(Long id) throws DBException;
	
	public void update(Note note) throws DBException;

	public List<Note> getList(Note note) throws DBException;

	public Note getObject(Long id) throws DBException;
	
	 public void deleteTable() throws DBException;

}
