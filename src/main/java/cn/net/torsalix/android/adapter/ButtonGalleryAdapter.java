/*
 * Supplies a Gallery with one plain button per label, in white text and a third of the screen
 * wide. Created buttons are stored in a map supplied by the caller and keyed by position, so each
 * position always returns the same button instance.
 */
package cn.net.torsalix.android.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import cn.net.torsalix.android.common.AppMethod;

import java.util.Map;

public class ButtonGalleryAdapter extends BaseAdapter{

	private String[] strings;
	
	private Activity context;
	private Map buttonMap;
	private int selectPositon;
	
	DisplayMetrics dm;
	
	public ButtonGalleryAdapter(String[] str, Activity cont,Map bMap){
		this.context=cont;
		this.strings=str;
		this.buttonMap=bMap;
		dm=AppMethod.getScreen(cont);
	}
	
	public int getCount() {
		return strings.length;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}

	
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored and the map acts as the cache, so the caller can reach these
		// buttons through its own map. On a screen 720 pixels wide, each button is 240 pixels
		// wide.
		TextView b = (TextView) buttonMap.get(position);
		if(b==null){
			b=new Button(context);
			b.setText(strings[position]);
			b.setPadding(1, 1, 1, 1);
			b.setTextSize(17);
			b.setTextColor(Color.WHITE);
			b.setLayoutParams(new Gallery.LayoutParams(dm.widthPixels/3,ViewGroup.LayoutParams.WRAP_CONTENT));
			buttonMap.put(position, b);
			b.setBackgroundDrawable(null);
		}
		return b;
	}

	 
	
}
