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
 * 不带说明的攻略列表（无图）：每行只显示标题和距离。
 */
public class NoteListUnImgAndDesAdapter extends BaseAdapter {
	private Context context;
	private List<Note> list;
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");

	public NoteListUnImgAndDesAdapter(Context context, List<Note> list) {
		this.context = context;
		this.list = list;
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_notelist_unimganddes, null);
			holder = new ViewHolder();
			holder.txt_title = (TextView) convertView.findViewById(R.id.item_notelist_title);
			holder.txt_distance = (TextView) convertView.findViewById(R.id.item_notelist_distance);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Note note = getItem(position);
		holder.txt_title.setText(note.getTitle());
		holder.txt_distance.setText(NoteListUnImgAdapter.formatDistance(note.getDistance(), decimalFormat));
		return convertView;
	}

	private static class ViewHolder {
		TextView txt_title, txt_distance;
	}
}
