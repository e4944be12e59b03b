/*
 * Shows SpecMes entries (title, content, send time) in rows of the message_view layout. Rather
 * than reusing convertView, it keeps one inflated view per position in a map and rebinds that
 * view's three text views on every call.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.SpecMes;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageAdapter extends BaseAdapter {
	private List<SpecMes> specMesList;
	public Context context;
	private LayoutInflater mInflater;
	private TextView titleTv;
	private TextView contentTv;
	private TextView sendTimeTv;
	/**
	 * Maps a position to the view built for it; entries are added but never removed.
	 */
	private Map map = new HashMap();

	public MessageAdapter(List<SpecMes> sList, Context context) {
		this.specMesList = sList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return specMesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the SpecMes at it.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = (View) map.get(position);
		if (view == null) {
			mInflater = LayoutInflater.from(context);
	         view = mInflater.inflate(R.layout.message_view, null);
			map.put(position, view);
		}
		titleTv = (TextView) view.findViewById(R.id.title_tv);
		contentTv = (TextView) view.findViewById(R.id.content_tv);
		sendTimeTv = (TextView) view.findViewById(R.id.send_time);
		titleTv.setText(specMesList.get(position).getTitle());
		contentTv.setText(specMesList.get(position).getContent());
		// A timestamp written with a "T" between date and time is shown with a space there
		// instead.
		sendTimeTv.setText(specMesList.get(position).getUpdate_date().replace("T", " "));
		return view;
		
		
	}

}
