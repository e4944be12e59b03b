/*
 * Binds TravelSpot records to rows of the listview02 layout with name, intro, a red distance and a
 * thumbnail. Rows are recycled through a holder kept in the view tag. Each icon is tagged with its
 * thumbnail URL so the image loader's callback can find the matching view through the list view.
 * The device location is requested again for every row bound.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.TravelSpot;

import java.util.List;

public class ScenicAreaAdapter extends BaseAdapter {

	private Context context;
	private List<TravelSpot> tList;
	private View listView;
	private AsyncImageLoader asyncImageLoader;

	public ScenicAreaAdapter(Context c, List<TravelSpot> tList,View listView) {
		context = c;
		this.listView = listView;
		this.tList = tList;
		asyncImageLoader = new AsyncImageLoader();
	}

	@Override
	public int getCount() {
		return tList.size();
	}

	@Override
	public Object getItem(int position) {
		// Items are not exposed here: getItem returns null and getItemId returns 0 for every row.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// 实例化控件
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.listview02, null);
			viewHolder = new ViewHolder();
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.ItemTitle);
			viewHolder.contentTv = (TextView) convertView
					.findViewById(R.id.description_id);
			viewHolder.distance = (TextView) convertView
					.findViewById(R.id.distance_id);
			viewHolder.iconIv = (ImageView) convertView
					.findViewById(R.id.img_id);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final TravelSpot travelSpot = tList.get(position);
		// Built per call; it sets the image only if some view still carries the URL that was
		// loaded.
		AsyncImageLoader.ImageCallback imageCallback = new AsyncImageLoader.ImageCallback() {
			@Override
			public void imageLoaded(Bitmap bitmap, String imageUrl) {
				ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
				if (bitmap !=null && imageViewByTag !=null) {
					imageViewByTag.setImageBitmap(bitmap);
				}
			}
		};
		try {
			Location location = AppMethod.getLocation(context);
			viewHolder.titleTv.setText(travelSpot.getSpotName());
			viewHolder.contentTv.setText(travelSpot.getSpotIntro());
			// Distance is written only when a location is known. The raw double goes into a red
			// font tag followed by " km" with no rounding, so 3.456 shows as "3.456 km".
			if (location !=null) {
				double distance = AppMethod.GetDistance(location.getLatitude(), location.getLongitude(), travelSpot.getLatitude().doubleValue(), travelSpot.getLongitude().doubleValue());
				viewHolder.distance.setText(Html.fromHtml("<font color='red'>" + distance + "</font>"+" km"));
			}
				viewHolder.iconIv.setTag(travelSpot.getThumnImg());
				Bitmap bitmap = asyncImageLoader.loadDrawable(travelSpot.getThumnImg(),imageCallback);
				if (bitmap != null) {
					viewHolder.iconIv.setImageBitmap(bitmap);
				} else {
					// Falls back to the app icon resource rather than the img_none placeholder.
					viewHolder.iconIv.setImageResource(R.drawable.icon);
				}
		} catch (Exception e) {
			// An exception, such as from unboxing a null coordinate, stops binding at that step
			// and is only printed.
			e.printStackTrace();
		}

		return convertView;
	}

	static class ViewHolder {
		private TextView titleTv;
		private TextView contentTv;
		private TextView distance;
		private ImageView iconIv;
	}

}
