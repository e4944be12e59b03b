/*
 * Adapter over a list of cities where each row is an OfflineCityListItem that draws itself from
 * its City through updateView.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.net.torsalix.android.domain.City;
import cn.net.torsalix.android.view.OfflineCityListItem;

import java.util.List;

/**
 * 离线城市列表适配器，每行是一个OfflineCityListItem
 */
public class OfflineCityListAdapter extends BaseAdapter {
	private Context context;
	private List<City> citys;

	public OfflineCityListAdapter(Context context, List<City> citys) {
		this.context = context;
		this.citys = citys;
	}

	@Override
	public int getCount() {
		return citys.size();
	}

	@Override
	public Object getItem(int position) {
		return citys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OfflineCityListItem item;
		// instanceof is false for null, so this one check both reuses a recycled item and creates
		// a new one when there is nothing to reuse.
		if (convertView instanceof OfflineCityListItem) {
			item = (OfflineCityListItem) convertView;
		} else {
			item = new OfflineCityListItem(context);
		}
		// Called for reused items too, so each item is rebound to the city at its new position.
		item.updateView(citys.get(position));
		return item;
	}
}
