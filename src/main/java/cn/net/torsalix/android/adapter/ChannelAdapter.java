/*
 * Grid adapter for channels: each cell shows the channel name and icon. Icons come from the
 * adapter's own AsyncImageLoader. A cached icon is set at once; otherwise a placeholder is shown
 * and the icon is filled in when the download calls back. Views are recycled through a ViewHolder
 * kept in each cell's tag.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.Channel;

import java.util.List;

/**
 * 首页频道九宫格：频道图标异步加载，下面是频道名称。
 */
public class ChannelAdapter extends BaseAdapter {
	private Context context;
	private List<Channel> list;
	/**
	 * Kept so the download callback can find the icon view by its URL tag, even after the cell may
	 * have been recycled.
	 */
	private GridView gridView;
	private AsyncImageLoader asyncImageLoader;

	public ChannelAdapter(Context context, List<Channel> list, GridView gridView) {
		this.context = context;
		this.list = list;
		this.gridView = gridView;
		asyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.channel_item, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.ItemImage);
			holder.name = (TextView) convertView.findViewById(R.id.ItemText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Channel channel = list.get(position);
		holder.name.setText(channel.getChannelName());
		String iconUrl = channel.getClientIcon();
		// The icon view is tagged with its URL, so a late image only goes to a view still showing it.
		holder.icon.setTag(iconUrl);
		Bitmap bitmap = asyncImageLoader.loadDrawable(iconUrl,
				new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						// findViewWithTag returns the first match, so when two cells show the same
						// icon URL, only one of them is updated by this callback.
						ImageView imageViewByTag = (ImageView) gridView.findViewWithTag(imageUrl);
						if (imageViewByTag != null && imageBitmap != null) {
							imageViewByTag.setImageBitmap(imageBitmap);
						}
					}
				});
		if (bitmap != null) {
			holder.icon.setImageBitmap(bitmap);
		} else {
			// The placeholder also clears any icon left over from a recycled cell.
			holder.icon.setImageResource(R.drawable.img_none);
		}
		return convertView;
	}
}
