/*
 * A plain one-line list row that shows a personal note's title, with its city name in brackets
 * when the note has one.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.PersonalNote;

public class PersonalNoteItem extends RelativeLayout {
	private TextView tvTilte;

	public PersonalNoteItem(Context context) {
		super(context);
		initialize(context);
	}

	private void initialize(Context context){
		View view = LayoutInflater.from(context).inflate(R.layout.simple_listview, null);
		tvTilte = (TextView)view.findViewById(R.id.itemTitle);
		this.addView(view);
	}
	
	public void updateView(PersonalNote note) {
		if(note.getCityName() != null) {
			// For a title "Day one" and city "Hangzhou" this shows "Day one[Hangzhou]".
			tvTilte.setText(note.getTitle() + "[" + note.getCityName() + "]");
		}else{
			tvTilte.setText(note.getTitle());
		}
		
		
	}

	
}
