/*
 * Binds a list of Channel favourites to rows of the fav_item layout inside a ListView. The
 * constructor takes one snapshot of the device location through AppMethod.getLocation and reads
 * the cached city. getView then fills each row with the title, the HTML abstract, the distance to
 * that snapshot location, a city label and an icon. Icons come from an AsyncImageLoader: a cached
 * bitmap is shown at once; otherwise a placeholder is shown and the loader's callback later finds
 * the row in the ListView by its URL tag.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.text.Html;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.Channel;
import cn.net.torsalix.android.domain.City;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 个人收藏适配器
 * **/
public class FavAdapter extends BaseAdapter {
	
	/**表明是导游树目录*/
	public static final int FAVDIRTYPE=1;
	/** 表明是内容 **/
	public static final int FAVCONTENTTYPE=2;
	private int favType;
	
	private Context context;
	private LayoutInflater mInflater;
	private List<Channel> data;
	private ListView listView;
	private AsyncImageLoader asyncImageLoader;
	/**
	 * Read once in the constructor, so every distance is measured from that single fix; when it is
	 * null the distance text is left untouched.
	 */
	private Location location;
	private City city;

	private SpannableString spannableString;

	/**
	 * One decimal place, e.g. 3.456 formats as "3.5"; static, so one instance serves every
	 * adapter.
	 */
	private static final DecimalFormat decimalFormat = new DecimalFormat("0.0");

	public FavAdapter(Context context, List<Channel> data,ListView listView) {
		this.data = data;
		this.context = context;
		this.listView = listView;
		location = AppMethod.getLocation(context);
		asyncImageLoader = new AsyncImageLoader();
		// A failure while reading the cached city is only printed, which leaves city null and lets
		// construction finish.
		try {
			city = AppCache.getCity();

		} catch (Exception e) {
			e.printStackTrace();
		}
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Inflates and caches the child views only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.fav_item, null);
			holder.iconIv = (ImageView) convertView.findViewById(R.id.icon);
			holder.titleName =(TextView) convertView.findViewById(R.id.title_name);
			holder.content_id = (TextView) convertView.findViewById(R.id.content_id);
			holder.distance = (TextView) convertView.findViewById(R.id.distance);
			holder.fav_num =(TextView) convertView.findViewById(R.id.fav_num);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Any exception while filling the row is printed, and the partly filled row is still
		// returned.
		try {
			Channel channel = data.get(position);

			holder.titleName.setText(channel.getChannelName());
			if (!AppMethod.isEmpty(channel.getAbstruct()))
				holder.content_id.setText(Html.fromHtml(channel.getAbstruct()));

		// If either coordinate is empty the distance is cleared, and a warning tagged with the
		// channel name records which coordinates are null and whether the location is missing.
		if (AppMethod.isDoubleEmpty(channel.getLatitude())||AppMethod.isDoubleEmpty(channel.getLongitude())){
			Log.w(""+channel.getChannelName(),""+(channel.getLatitude()==null)+"--"+(channel.getLongitude()==null)+"--"+(location==null));
			holder.distance.setText("");
		}
			else {
				if (location!=null) {
					double distanceNum = AppMethod.GetDistance(channel.getLatitude(), channel.getLongitude(), 
							location.getLatitude(), location.getLongitude());
					String distance=null;
					// Anything over 100 km collapses to ">100" over "km"; otherwise, e.g., 12.34
					// becomes "12.3" with "km" on the next line.
					if(distanceNum > 100){
						distance  = ">100\nkm";
					}else{
						distance = decimalFormat.format(distanceNum) + "\n" 
								+ "km" ;
					}
					holder.distance.setVisibility(View.VISIBLE);
					holder.distance.setText(distance );
				}
			}
		
			if (channel.getCityName()!=null)
				holder.fav_num.setText("所属城市：" + channel.getCityName());

			String imgUrl = channel.getClientIcon();
			// The URL tag lets the callback find this ImageView later; if the row has since been
			// rebound to another URL, the lookup misses and the late bitmap is not drawn.
			holder.iconIv.setTag(imgUrl);
			Bitmap cachedImage = asyncImageLoader.loadDrawable(imgUrl,
					new AsyncImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Bitmap imageBitmap,
								String imageUrl) {
							ImageView imageViewByTag = (ImageView) listView.findViewWithTag(imageUrl);
							if (imageBitmap != null&&imageViewByTag!=null) {								
								imageViewByTag.setImageBitmap(imageBitmap);
							}
						}

					});
			// A non-null result is a synchronous cache hit; null means the load is pending and the
			// placeholder stays until the callback fires.
			if (cachedImage != null) {
				holder.iconIv.setImageBitmap(cachedImage);
			} else {
				holder.iconIv.setImageResource(R.drawable.img_none);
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
		TextView distance;
		TextView fav_num;
	}
}
