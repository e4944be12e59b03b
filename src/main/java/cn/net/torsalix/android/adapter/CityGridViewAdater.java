/*
 * Fills a GridView with cities. Each cell shows the name, a thumbnail loaded through
 * AsyncImageLoader, and the distance from a device location read once in the constructor. The
 * image view is tagged with its URL, so the loader callback, through parentview.findViewWithTag,
 * only updates a cell still showing that URL. A recycled cell that now shows another city carries
 * a different tag and is left alone.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.City;

import java.text.DecimalFormat;
import java.util.List;

public class CityGridViewAdater extends BaseAdapter {
	private List<City> cList;
	private LayoutInflater mInflater;
	private Context c;
	private Location location;
	/**
	 * The pattern keeps exactly one decimal, so 3.456 becomes "3.5" and 0 becomes "0.0".
	 */
	private DecimalFormat decimalFormat = new DecimalFormat("0.0");// 构造方法的字符格式这里如果小数不足1位,会以0补足.
	private GridView parentview;
	private AsyncImageLoader asyncImageLoader;

	public CityGridViewAdater(Context c, List<City> cList,GridView parentview) {
		this.c = c;
		this.cList = cList;
		this.parentview = parentview;
		asyncImageLoader = new AsyncImageLoader();
		// Read once; a null location makes getView hide the distance in every cell, and a non-null
		// one is used for every cell.
		location = AppMethod.getLocation(c);
	}

	public int getCount() {

		return cList.size();
	}

	public Object getItem(int position) {

		return cList.get(position);

	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView titleTv;
		ImageView imageView;
		TextView distance;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View view = null;
		final ViewHolder viewHolder;

		// 优化的判断方法：利用viewHolder优化：
		if (convertView == null) {
			view = LayoutInflater.from(c).inflate(R.layout.city_item, null);
			viewHolder = new ViewHolder();
			// 找到组件 设置参数
			viewHolder.titleTv = (TextView) view.findViewById(R.id.ItemText);
			viewHolder.imageView = (ImageView) view
					.findViewById(R.id.ItemImage);
			viewHolder.distance = (TextView) view.findViewById(R.id.textview1);
			view.setTag(viewHolder);
		} else {
			view = convertView;
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final City city = cList.get(position);
		viewHolder.titleTv.setText(city.getName());
		// 从AsyncImageLoader中得到图片
		String imgurl = city.getThumbImg();
		// The URL tag is what the callback searches for, so it must be set before loadDrawable
		// runs.
		viewHolder.imageView
				.setTag(imgurl);
		Bitmap bitmap = asyncImageLoader.loadDrawable(imgurl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap bitmap,
							String imageUrl) {
						ImageView imageViewByTag = (ImageView) parentview
								.findViewWithTag(imageUrl);
						// A missing view, because the cell was recycled to another URL, or a null
						// bitmap both take the log branch.
						if (imageViewByTag != null && bitmap != null) {
							imageViewByTag.setImageBitmap(bitmap);
						}else{
							AppMethod.Log("notelist__图片加载失败");
						}
					}
				});
		// A bitmap returned at once is shown directly; otherwise the placeholder stays until the
		// callback replaces it.
		if (bitmap != null) {
			viewHolder.imageView.setImageBitmap(bitmap);
		} else {
			viewHolder.imageView.setImageResource(R.drawable.img_none);
		}
		if(location!=null)
		{
			try{
				// Double.valueOf throws on a null or non-numeric coordinate; the catch below
				// prints the trace and leaves the distance text as it was.
				double distance=AppMethod.GetDistance(location.getLatitude(),location.getLongitude(),Double.valueOf(city.getLatitude()),Double.valueOf(city.getLongitude()));
				// For example 1234.5 shows ">1000\n km" and 12.34 shows "12.3\n km".
				if (distance>1000) {
					viewHolder.distance.setText(">1000\n km");
				}else{
					viewHolder.distance.setText(decimalFormat.format(distance)+"\n km");
				}
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			viewHolder.distance.setVisibility(View.GONE);
		}
		return view;
	}

}
