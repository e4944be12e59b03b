/*
 * Binds Note records to rows of the item_notelist layout with title, intro, a distance label and a
 * thumbnail. Rows are recycled through a holder kept in the view tag. Each image view is tagged
 * with its note's id. The image loader's callback looks the view up in the ListView by that id, so
 * a late image lands only on a row still tagged with that note.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.Note;

import java.text.DecimalFormat;
import java.util.List;

public class NoteListImgAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Holds the note of the most recent getView call and is overwritten on every row.
	 */
	private Note note;
	private List<Note> list;
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private ListView listview;
	AsyncImageLoader asyncImageLoader;

	public NoteListImgAdapter(Context _context, ListView _listveiw,
			List<Note> _list) {
		this.context = _context;
		this.list = _list;
		this.listview = _listveiw;
		asyncImageLoader = new AsyncImageLoader();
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

	public View getView(final int position, View convertView, ViewGroup parent) {

		VIEWHOLDER_IMG mViewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_notelist, null);
			mViewHolder = new VIEWHOLDER_IMG();
			mViewHolder.Img_photo = (ImageView) convertView
					.findViewById(R.id.item_notelist_image);
			mViewHolder.txt_title = (TextView) convertView
					.findViewById(R.id.item_notelist_title);
			mViewHolder.txt_detial = (TextView) convertView
					.findViewById(R.id.item_notelist_detail);
			mViewHolder.txt_distance = (TextView) convertView
					.findViewById(R.id.item_notelist_distance);
			convertView.setTag(mViewHolder);
		} else {
			mViewHolder = (VIEWHOLDER_IMG) convertView.getTag();
		}
		try {
			note = getItem(position);
			mViewHolder.txt_title.setText(note.getTitle());
			mViewHolder.txt_detial.setText(note.getIntro());
			mViewHolder.Img_photo.setTag(note.getId());
			double hotspotDisatance = note.getDistance();
			
			// Distance is read as kilometres. Zero clears the label; below 1 it shows metres, so
			// 0.25 becomes "250.0m"; otherwise it shows kilometres, so 2.34 becomes "2.3km".
			if(hotspotDisatance == 0){
				mViewHolder.txt_distance.setText("");			
			}else if (hotspotDisatance < 1.0) {
				String dis = decimalFormat.format(hotspotDisatance * 1000);
				mViewHolder.txt_distance.setText(dis + "m");
			} else {
				String dis = decimalFormat.format(hotspotDisatance);
				mViewHolder.txt_distance.setText(dis + "km");
			}
			// 异步加载图片
			Bitmap bmMinImg = asyncImageLoader.loadDrawable(note.getSmaImg(),new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView imagebmMinImg = (ImageView) listview
									.findViewWithTag(getItem(position).getId());
							if (imagebmMinImg != null && imageBitmap != null) {
								imagebmMinImg.setImageBitmap(imageBitmap);
							} else {
								AppMethod.Log("notelist__" + "图片加载失败");
							}

						}
					});
			if (bmMinImg != null) {
				mViewHolder.Img_photo.setImageBitmap(bmMinImg);
			} else {
				mViewHolder.Img_photo.setImageBitmap(null);
				mViewHolder.Img_photo.setBackgroundResource(R.drawable.img_none);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private static class VIEWHOLDER_IMG {
		ImageView Img_photo;
		TextView txt_title, txt_detial,txt_distance;
	}

}
