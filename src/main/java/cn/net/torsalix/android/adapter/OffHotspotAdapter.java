/*
 * Lists offline hotspots from parallel lists of names, distances, image paths, descriptions and
 * download flags, all read at the same position. The row count comes from the names list, so every
 * other list read in getView must be at least as long. Each getView call inflates a fresh listview
 * layout and decodes its image from a local file path.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

public class OffHotspotAdapter extends BaseAdapter{

	private List<String> hotspotNames;
	private List<String> distances;
	private List<String> imgSrcs;
	private List<String> descriptionList;
	private List<Long> isDownloads;
	private LayoutInflater mInflater;
	private Context mContext;
	/**
	 * Holds the last bitmap decoded by getView.
	 */
	Bitmap bitmap;
	public OffHotspotAdapter(
			Context c,List<String> hotspotNames,List<String> distances,List<String> imgSrcs,List<String> _descriptionList,List<Long> isDownloads
			) {
		mContext = c;
		this.imgSrcs = imgSrcs;
		this.descriptionList = _descriptionList;
		this.distances = distances;
		this.hotspotNames = hotspotNames;
		this.isDownloads = isDownloads;
	}

	@Override
	public int getCount() {
		return hotspotNames.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Decodes the image file at the given path and returns null when the file cannot be opened;
	 * the stream is closed in every case. BitmapFactory also yields null for data it cannot
	 * decode.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		 Bitmap bitmap = null;
		 FileInputStream fis = null;
		 try {
			 fis = new FileInputStream(url);
			 bitmap  = BitmapFactory.decodeStream(fis);
			 } catch (FileNotFoundException e) {
			 e.printStackTrace();
			 bitmap = null;
			 } finally {
			 if (fis != null) {
				 try {
					 fis.close();
				 } catch (IOException e) {
					 e.printStackTrace();
				 }
			 }
			 }
		 return bitmap;
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
			mInflater = LayoutInflater.from(mContext);
	        View v = mInflater.inflate(R.layout.listview, null);
	        TextView distance = (TextView) v.findViewById(R.id.distance_id);
	        TextView description = (TextView) v.findViewById(R.id.description_id);
	        TextView title = (TextView) v.findViewById(R.id.ItemTitle);
	        ImageView img = (ImageView) v.findViewById(R.id.img_id);

			try {
				// A flag equal to 0 gives the hotspot a gray title.
				if (isDownloads.get(position).equals(0L)) {
					title.setTextColor(Color.GRAY);
				}
				if (descriptionList.get(position) != null) {
					description.setText(descriptionList.get(position));
				}

				// 读取本地图片
				File file = new File(imgSrcs.get(position));
				// Decoding is tried only for an existing regular file; otherwise, or on any
				// exception, the placeholder is shown.
				if (file.exists() && file.isFile()) {
					bitmap = getLoacalBitmap(imgSrcs.get(position));
					img.setImageBitmap(bitmap);
				} else {
					img.setImageResource(R.drawable.img_none);
				}
			} catch (Exception e) {
				e.printStackTrace();
				img.setImageResource(R.drawable.img_none);
			}
			
			// The title is set outside the try, so it appears even when the description or image
			// step fails.
			title.setText(hotspotNames.get(position));
			return v;
	}

}
