/*
 * List adapter that shows a title and intro for each SpecMes, reusing row views through a
 * ViewHolder kept in the row's tag.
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

import java.util.List;

/**
 * 城市信息页的专题列表：每行显示标题和简介。A null list shows no rows.
 */
public class CityInfoAdapter extends BaseAdapter {
	private Context context;
	private List<SpecMes> list;

	public CityInfoAdapter(Context context, List<SpecMes> list) {
		this.context = context;
		this.list = list;
	}

	public int getCount() {
		// This is the only null guard: with a null list getCount returns 0, so the list view asks
		// for no rows and getView and getItem are not called.
		return list == null ? 0 : list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView title;
		TextView intro;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up only when a row is first inflated; recycled rows reuse the
		// holder from their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_specmes, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.text_titleName_id);
			holder.intro = (TextView) convertView.findViewById(R.id.text_content_id);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both fields are set on every call, so a recycled row never keeps the previous item's
		// text.
		SpecMes specMes = list.get(position);
		holder.title.setText(specMes.getTitle());
		holder.intro.setText(specMes.getIntro());
		return convertView;
	}
}
