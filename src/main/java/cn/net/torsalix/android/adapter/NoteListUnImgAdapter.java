/*
 * Adapter for notes without images. The row layout is chosen by the constructor, so a subclass can
 * pass a layout with no detail view. Each row shows the note title, the intro when the layout has
 * a place for it, and the distance formatted by formatDistance.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.Note;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 标题带说明的攻略列表（无图）：每行显示标题、简介和距离；行布局里没有简介时只显示标题和距离。
 */
public class NoteListUnImgAdapter extends BaseAdapter {
	private Context context;
	private List<Note> list;
	private int layout;
	/**
	 * The pattern "0.0" always prints one decimal, rounding half-even as DecimalFormat does by
	 * default; for example 1.25 gives "1.2".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");

	public NoteListUnImgAdapter(Context context, List<Note> list) {
		this(context, list, R.layout.item_notelist_unimg);
	}

	/**
	 * Protected so only subclasses supply their own layout; that layout must still contain the
	 * title and distance views.
	 */
	protected NoteListUnImgAdapter(Context context, List<Note> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	public int getCount() {
		return list.size();
	}

	@Override
	public Note getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, null);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView.findViewById(R.id.item_notelist_title);
			holder.txt_detial = (TextView) convertView.findViewById(R.id.item_notelist_detail);
			holder.txt_distance = (TextView) convertView.findViewById(R.id.item_notelist_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Note note = getItem(position);
		holder.txt_title.setText(note.getTitle());
		// Null when the chosen layout has no detail view; such rows show only the title and
		// distance.
		if (holder.txt_detial != null) {
			holder.txt_detial.setText(note.getIntro());
		}
		holder.txt_distance.setText(formatDistance(note.getDistance(), decimalFormat));
		return convertView;
	}

	/**
	 * Distance is in km. Zero shows nothing, under 1 km it is shown in metres ("250.0m"), otherwise
	 * in km ("1.5km").
	 */
	private static String formatDistance(double distance, DecimalFormat decimalFormat) {
		if (distance == 0) {
			return "";
		} else if (distance < 1.0) {
			return decimalFormat.format(distance * 1000) + "m";
		} else {
			return decimalFormat.format(distance) + "km";
		}
	}

	private static class ViewHolder {
		TextView txt_title, txt_detial, txt_distance;
	}
}
