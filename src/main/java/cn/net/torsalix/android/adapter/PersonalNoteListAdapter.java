/*
 * Feeds a list of PersonalNote objects to a list view, one PersonalNoteItem row per note, and
 * getView recycles rows and refreshes them through updateView. The list is kept by reference, so
 * the caller changes it in place and then notifies the adapter.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.net.torsalix.android.domain.PersonalNote;
import cn.net.torsalix.android.view.PersonalNoteItem;

import java.util.List;

/**
 * 我的攻略列表，每行是一个 PersonalNoteItem。
 */
public class PersonalNoteListAdapter extends BaseAdapter {
	private Context context;
	private List<PersonalNote> notes;

	public PersonalNoteListAdapter(Context context, List<PersonalNote> notes) {
		this.context = context;
		this.notes = notes;
	}

	public int getCount() {
		return notes.size();
	}

	public Object getItem(int position) {
		return notes.get(position);
	}

	public long getItemId(int position) {
		// Ids are just positions, so they shift whenever notes are inserted or removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalNoteItem item;
		if (convertView == null) {
			item = new PersonalNoteItem(context);
		} else {
			// Recycled rows are assumed to be PersonalNoteItem views made by this adapter;
			// updateView below overwrites whatever the previous note left in them.
			item = (PersonalNoteItem) convertView;
		}
		item.updateView(notes.get(position));
		return item;
	}
}
