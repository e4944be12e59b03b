/*
 * List row view that inflates the simple_listview layout into itself and keeps a reference to its
 * title TextView; updateView then writes a note's title followed by its city in brackets.
 */
package cn.net.torsalix.android.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.Note;

public class BrowseNotesItem extends RelativeLayout{

	private TextView tvTilte;
	
	public BrowseNotesItem(Context context) {
		super(context);
		
		initialize(context);
	}
	
	private void initialize(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		// The layout is inflated with no parent, so its root joins this layout only through the
		// addView call below.
		View view = inflater.inflate(R.layout.simple_listview, null);
		tvTilte = (TextView) view.findViewById(R.id.itemTitle);
		addView(view);
	}


	/**
	 * The note must be non-null; a title "Park" with city "Xi'an" shows as "Park[Xi'an]".
	 */
	public void updateView(Note note) {
		tvTilte.setText(note.getTitle() + "[" + note.getCityName() + "]");
	}

}
