/*
 * Binds a list of Channel rows to a ListView, choosing the row layout from the display type given
 * at construction. Each row gets a title, an abstract, an optional distance label and an icon
 * loaded asynchronously. Views are recycled through a ViewHolder whose fields stay null when the
 * chosen layout lacks that view, so binding checks each one before use. The distance label is
 * switched by a flag set from outside after construction.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.domain.Channel;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 栏目列表 adapter
 */
public class ChannelListAdapter extends BaseAdapter {
	/**
	 * Unboxed in getView's switch, so it must not be null; 2, 4 and 5 select specific layouts, and
	 * any other value selects the image-and-title layout.
	 */
	private Integer showtype;// 显示方式
	static class ViewHolder {
		TextView distanceTv;//显示距离
		TextView titleName;
		TextView titleContent;
		ImageView icon;
	}
	/**
	 * Formats with one decimal digit, for both metres and kilometres.
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("0.0");
	private Context context;
	private LayoutInflater mInflater;

	private AsyncImageLoader asyncImageLoader;
	/**
	 * 1 shows the distance and 0 hides it; any other value leaves the label's visibility as it was
	 * in the recycled view.
	 */
	private int isShowDiantce = 0;
	/**
	 * Used to find an icon view by its tag when its image arrives.
	 */
	private ListView listView;
	private List<Channel> list;

	public ChannelListAdapter(Context context, List<Channel> list,
			ListView listView, Integer _showtype) {
		this.context = context;
		this.listView = listView;
		this.list = list;
		this.showtype = _showtype;
		asyncImageLoader = new AsyncImageLoader();
		Log.w("showType", showtype + "---");
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// 如果缓存convertView为空，则需要创建View
		if (convertView == null) {
			mInflater = LayoutInflater.from(context);
			Log.w("showType", showtype + "");
			// Layout 2 has every field, layout 4 only title and distance, layout 5 adds the
			// abstract but no icon, and the default has title and icon but no abstract.
			switch (showtype) {
			case 2:
				convertView = mInflater.inflate(R.layout.item_notelist, null);
				holder = new ViewHolder();
				holder.titleName = (TextView) convertView
						.findViewById(R.id.item_notelist_title);// 标题
				holder.titleContent = (TextView) convertView
						.findViewById(R.id.item_notelist_detail);// 内容
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_notelist_image);// 图标
				holder.distanceTv=(TextView)convertView.findViewById(R.id.item_notelist_distance);
				convertView.setTag(holder);
				break;

			case 4:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_notelist_unimganddes, null);
				holder = new ViewHolder();
				holder.titleName = (TextView) convertView
						.findViewById(R.id.item_notelist_title);
				holder.distanceTv=(TextView)convertView.findViewById(R.id.item_notelist_distance);
				convertView.setTag(holder);
				break;
			case 5:
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_notelist_unimg, null);
				holder = new ViewHolder();
				holder.titleName = (TextView) convertView
						.findViewById(R.id.item_notelist_title);// 标题
				holder.titleContent = (TextView) convertView
						.findViewById(R.id.item_notelist_detail);// 内容
				holder.distanceTv=(TextView)convertView.findViewById(R.id.item_notelist_distance);
				convertView.setTag(holder);
				break;

			default:
				convertView = mInflater.inflate(
						R.layout.item_notelist_img_title, null);
				holder = new ViewHolder();
				holder.titleName = (TextView) convertView
						.findViewById(R.id.item_notelist_title);
				holder.icon = (ImageView) convertView
						.findViewById(R.id.item_notelist_image);// 图标
				holder.distanceTv=(TextView)convertView.findViewById(R.id.item_notelist_distance);
				convertView.setTag(holder);
				break;
			}

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Channel channel = list.get(position);
		if (holder.titleName != null) {
			holder.titleName.setText(channel.getChannelName());
		}
		// An empty abstract leaves the view's current text as it is.
		if(holder.titleContent!=null
				&&!AppMethod.isEmpty(channel.getAbstruct())){
			holder.titleContent.setText(channel.getAbstruct());
		}
		if (holder.distanceTv != null){
			if(isShowDiantce == 1){
				holder.distanceTv.setVisibility(View.VISIBLE);
				double distance=channel.getDistance();
				// Values above 20 print ">20km". Values below 1 are converted to metres, so 0.35
				// becomes "350.0m". Otherwise 3.456 becomes "3.5km", and exactly 20 shows
				// "20.0km".
				if(distance > 20){
					holder.distanceTv.setText(">20km");
				}else{
					if(distance < 1){
						holder.distanceTv.setText(new StringBuilder(String.valueOf(decimalFormat.format(distance * 1000)))
								.append("m").toString());
					}else{
						holder.distanceTv.setText(new StringBuilder(String.valueOf(decimalFormat.format(distance)))
								.append("km").toString());
					}
				}
			}else if(isShowDiantce == 0){
				holder.distanceTv.setVisibility(View.GONE);
			}
		}
		if (channel.getClientSelIcon() != null && holder.icon != null) {
			// 用channel作为tag关联ImageView
			holder.icon.setTag(channel);
			final ViewHolder holder1 = holder;
			Bitmap bitmap = asyncImageLoader.loadDrawable(channel.getClientSelIcon(),
					new AsyncImageLoader.ImageCallback() {// 图片加载完成后回调
						public void imageLoaded(Bitmap bitmap, String imageUrl) {
							// 通过tag找到对应的ImageView
							ImageView iv = (ImageView) listView
									.findViewWithTag(channel);
							// When the view is gone or no bitmap arrived, the placeholder is set
							// on this holder's icon if it still belongs to this channel.
							if (iv != null && bitmap != null) {
								iv.setImageBitmap(bitmap);
							} else if (holder1.icon.getTag() == channel) {
								Log.w("iscallback null", "YES");
								holder1.icon
										.setImageResource(R.drawable.img_none);
							}
						}
					});

			// A non-null return is shown at once; otherwise the placeholder stays until the
			// callback supplies the image.
			if (bitmap != null) {
				holder.icon.setImageBitmap(bitmap);
			} else {
				holder.icon.setImageResource(R.drawable.img_none);
			}
		} else {
			Log.w("is null", "YES");
			if (holder.icon != null)
				holder.icon.setImageResource(R.drawable.img_none);
		}
		Log.w("tags", "tag" + channel.getTitleTag());
		return convertView;
	}

	/**
	 * Affects only rows bound after this call, because no data change is notified here.
	 */
	public void setIsShowDiantce(int isShowDiantce){
		this.isShowDiantce = isShowDiantce;
	}
	
	public int getIsShowDiantce(){
		return this.isShowDiantce;
	}
}
