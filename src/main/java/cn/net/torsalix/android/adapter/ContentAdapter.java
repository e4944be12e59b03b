/*
 * Shows the names of collected items, one fav_text row per CollectContent, with the row's icon
 * hidden.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.CollectContent;

import java.util.List;

public class ContentAdapter extends BaseAdapter{
	private List<CollectContent> collectContentList;
	private Context context;
	private LayoutInflater mInflater;
	public ContentAdapter(Context context,List<CollectContent> collectContentList){
		this.collectContentList=collectContentList;
		this.context=context;
	}
	
	public int getCount() {
		return collectContentList.size();
	}

	/**
	 * Returns the boxed position, not the CollectContent, so callers must index the list
	 * themselves.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A fresh row is inflated on every call and convertView is ignored, so no state carries over
	 * from a previous item.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		mInflater = LayoutInflater.from(context);
		convertView = mInflater.inflate(R.layout.fav_text, null);
		final TextView nameTv = (TextView) convertView
				.findViewById(R.id.fav_name);
		final ImageView imgIv = (ImageView) convertView
				.findViewById(R.id.fav_icon);
		// The icon is hidden on every row, so only the name text appears.
		imgIv.setVisibility(View.GONE);
		nameTv.setText(collectContentList.get(position).getObjName());
		return convertView;
	}

}
