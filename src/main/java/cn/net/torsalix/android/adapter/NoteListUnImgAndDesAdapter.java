/*
 * Same note list as its parent, but rows use a layout that shows only the title and distance.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.Note;

import java.util.List;

/**
 * 不带说明的攻略列表（无图）：每行只显示标题和距离。
 */
public class NoteListUnImgAndDesAdapter extends NoteListUnImgAdapter {

	public NoteListUnImgAndDesAdapter(Context context, List<Note> list) {
		super(context, list, R.layout.item_notelist_unimganddes);
	}
}
