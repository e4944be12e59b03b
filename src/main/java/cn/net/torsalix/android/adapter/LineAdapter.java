/*
 * Binds a list of Hotspot records to rows of the item_line layout, showing name, play time and
 * note, distance from the device, and a thumbnail. The device location is read once in the
 * constructor and reused for every row. getView recycles rows through a ViewHolder kept in the
 * view tag. It also tags each icon with its image URL, so the image loader's callback can find,
 * through the ListView, the row still showing that URL.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.Hotspot;

import java.text.DecimalFormat;
import java.util.List;

public class LineAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<Hotspot> data; // 数据
	public static final int FAVDIRTYPE = 1;
	public static final int FAVCONTENTTYPE = 2;
	private Context context;
	private ListView listView;
	private int favType;
	private AsyncImageLoader asyncImageLoader;
	public static final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	/**
	 * Captured once when the adapter is built, so rows show distance only if this was non-null at
	 * that moment.
	 */
	private Location location;

	// 构造函数
	public LineAdapter(Context context, List<Hotspot> data, ListView listView) {
		super();
		this.data = data;
		this.context = context;
		this.listView = listView;
		asyncImageLoader = new AsyncImageLoader();
		location = AppMethod.getLocation(context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.item_line, null);
			viewHolder.iconIv = (ImageView) convertView.findViewById(R.id.icon);
			viewHolder.titleName = (TextView) convertView
					.findViewById(R.id.title_name);
			viewHolder.content_id = (TextView) convertView
					.findViewById(R.id.content_id);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance);
			viewHolder.time_id = (TextView) convertView
					.findViewById(R.id.time_id);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		try {
			final Hotspot hotspot = data.get(position);
			viewHolder.titleName.setText(hotspot.getName());
			// Play time and note are filled only when the intro is non-empty; otherwise both are
			// cleared, so a recycled row keeps no earlier hotspot's text. A play time of 30 shows
			// as "30min " followed by a newline.
			if (!AppMethod.isEmpty(hotspot.getIntro())) {
				StringBuffer contentsb = new StringBuffer();
				contentsb.append(hotspot.getPlayTime()).append("min \n");
				viewHolder.time_id.setText(contentsb.toString());
				StringBuffer contentsb1 = new StringBuffer();
				contentsb1.append(hotspot.getPlayNote()).append("");
				viewHolder.content_id.setText(contentsb1.toString());
			} else {
				viewHolder.time_id.setText("");
				viewHolder.content_id.setText("");
			}
			// A null or exactly zero coordinate counts as unknown and hides the distance.
			if (hotspot.getLatitude() == null
					|| hotspot.getLongitude() == null || hotspot.getLatitude()==0.0 || hotspot.getLongitude()==0.0) {
			    viewHolder.distance.setVisibility(View.GONE);
			}else {
				if(location !=null){
			        // The result is shown as kilometres. Above 100 it reads ">100" with "km" on
			        // the next line; otherwise it has one decimal, so 3.46 becomes "3.5" then
			        // "km".
			        double distanceresult = AppMethod.GetDistance(hotspot.getLatitude(), hotspot.getLongitude(), location.getLatitude(), location.getLongitude());
			        String distanceString;
			        if (distanceresult > 100) {
						distanceString = ">100" + "\n" + "km";
					} else {
						distanceString = decimalFormat.format(distanceresult)
								+ "\n" + "km";
					}
			        viewHolder.distance.setText(distanceString);
			        // Visibility is reset because a recycled row may have had the distance hidden.
			        viewHolder.distance.setVisibility(View.VISIBLE);
				}else{
					viewHolder.distance.setVisibility(View.GONE);
				}
		       
			}
			String imageUrl = hotspot.getSmaImg();
			// The tag is set before loading so the callback below can match this row; once the row
			// is recycled and retagged, a late callback for the old URL no longer finds it.
			viewHolder.iconIv.setTag(imageUrl);
		    Bitmap bitmap = asyncImageLoader.loadDrawable(imageUrl, new AsyncImageLoader.ImageCallback() {
		            @Override
		            public void imageLoaded(Bitmap bitmap, String imageUrl) {
		                ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
		                if (bitmap !=null && imageViewByTag !=null) {
		                	imageViewByTag.setImageBitmap(bitmap);
							}
		            }
		    });
            // A non-null return is shown at once; otherwise the placeholder stays until the
            // callback, if it runs, sets the image.
            if (bitmap !=null) {
            	viewHolder.iconIv.setImageBitmap(bitmap);
			}else {
				viewHolder.iconIv.setImageResource(R.drawable.img_none);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {

		ImageView iconIv;
		TextView titleName;
		TextView content_id;
		TextView time_id;
		TextView distance;
	}

}
