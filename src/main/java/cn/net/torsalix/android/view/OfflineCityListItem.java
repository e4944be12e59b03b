/*
 * A list row for one offline city that shows its name and has two tapped links, one opening the
 * city's hotspot list and one opening its note types. The owner calls updateView to bind a City,
 * and onClick later reads that city's id, so a row must be bound before either link can be tapped.
 * Both links put the same OFFLINE_MODEL value in AppCache before starting their activity.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.activity.OffHotspotList;
import cn.net.torsalix.android.activity.OffLineNoteTypeActivity;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.domain.City;

public class OfflineCityListItem extends RelativeLayout implements View.OnClickListener{
	private City city;
	private TextView tvCityName;
	private TextView toHotspot;
	private TextView toNote;
	/**
	 * Kept from the constructor so that onClick can start activities from it.
	 */
	private Context context;

	public OfflineCityListItem(Context context) {
		super(context);
		this.context = context;
		initialize(context);
	}

	private void initialize(Context context){
		// The layout is inflated with no parent and then added as this row's only child, so its
		// own root layout params are not applied.
		View view = LayoutInflater.from(context).inflate(R.layout.offline_city_listview, null);
		tvCityName = (TextView)view.findViewById(R.id.itemTitle);
		toHotspot = (TextView) view.findViewById(R.id.toHotspot);
		toHotspot.setOnClickListener(this);
		toNote = (TextView)view.findViewById(R.id.toNote);
		toNote.setOnClickListener(this);
		this.addView(view);
	}
	
	public void updateView(City city) {
		this.city  = city;
		tvCityName.setText(city.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both cases pass the city id under "cityId" and differ only in the target activity.
		case R.id.toHotspot:
			// Written to the shared cache before the activity starts, so the opened screen can
			// read it.
			AppCache.put("OFFLINE_MODEL", "DWONLOAD");
			Bundle hBundle = new Bundle();
			hBundle.putLong("cityId", city.getId());
			Intent hIntent = new Intent(context, OffHotspotList.class);
			hIntent.putExtras(hBundle);
			context.startActivity(hIntent);
			break;
		case R.id.toNote:
			AppCache.put("OFFLINE_MODEL", "DWONLOAD");
			Bundle bundle = new Bundle();
			bundle.putLong("cityId", city.getId());
			Intent intent = new Intent(context, OffLineNoteTypeActivity.class);
			intent.putExtras(bundle);
			context.startActivity(intent);
			break;
		default:
			break;
		}
		
	}

	
}
