/*
 * Renders Hotspot entries as item_notelist rows with an icon, a distance, an HTML intro and a
 * cleaned-up title. getView reuses or inflates the row and passes it to refresh. Icons load
 * through AsyncImageLoader, with the ImageView tagged by its Hotspot so the callback can find the
 * row. downloadImg caches an image on a new thread and posts IMG_FINISH to handler, which calls
 * notifyDataSetChanged on the handler's thread so the rows redraw.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.domain.Hotspot;

import java.text.DecimalFormat;
import java.util.List;

/**
 * @Describe:美景适配器
 * **/
public class HotspotAdapter extends BaseAdapter {

	private Context mContext;

	private List<Hotspot> hotspotList;

	private LayoutInflater mInflater;

	private static DecimalFormat decimalFormat = new DecimalFormat("0.0");

	private ImageView imageView;

	private static final int IMG_FINISH = 0x0110;

	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the adapter, so
	 * the adapter must be created on a thread that has one, normally the main thread.
	 */
	public Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case IMG_FINISH: 
				notifyDataSetChanged();				
				break;
			default:
				break;
			}
		}
	};
	private ListView listView;
	private String website;
	private AsyncImageLoader asyncImageLoader;

	public HotspotAdapter(Context c, List<Hotspot> list, ListView listView) {
		mContext = c;
		hotspotList = list;
		this.listView = listView;
		website = "http://www.tripguide.example/";
		asyncImageLoader = new AsyncImageLoader();
	}

	public int getCount() {
		return this.hotspotList.size();
	}

	/**
	 * Returns the Hotspot typed, in place of the Object that BaseAdapter declares.
	 */
	public Hotspot getItem(int position) {
		return this.hotspotList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, final ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			mInflater = LayoutInflater.from(mContext);
			convertView = mInflater.inflate(R.layout.item_notelist, null);
			holder = new ViewHolder();
			holder.distanceTv = (TextView) convertView.findViewById(R.id.item_notelist_distance);
			holder.titleTv = (TextView) convertView.findViewById(R.id.item_notelist_title);
			holder.contentTv = (TextView) convertView.findViewById(R.id.item_notelist_detail);
			holder.iconView = (ImageView) convertView.findViewById(R.id.item_notelist_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final Hotspot hotspot = this.hotspotList.get(position);
		refresh(holder,hotspot);
		return convertView;
	}

	/**
	 * Called for each bound row. The icon, distance and intro are set inside the try; the title is
	 * set after it, so a failure above still leaves a title.
	 */
	public void refresh(ViewHolder v,final Hotspot hotspot){

		try {

			// Without a small-image URL the placeholder is shown and no tag is set, so no callback
			// can target this view.
			if( hotspot.getSmaImg()==null){
				v.iconView.setImageResource(R.drawable.img_none);
			}
			else{

				// The Hotspot object is the tag; findViewWithTag matches tags with equals, so the
				// callback finds the view only while it still shows this hotspot.
				v.iconView.setTag( hotspot);

				Bitmap cachedImage = asyncImageLoader
						.loadDrawable( hotspot.getSmaImg(), new AsyncImageLoader.ImageCallback() {
							public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
								// 更新UI
								ImageView imageViewByTag = (ImageView)listView.findViewWithTag(hotspot);
								if(imageBitmap!=null&&imageViewByTag!=null)imageViewByTag.setImageBitmap(imageBitmap);
							}
						});
				if (cachedImage != null) {
					v.iconView.setImageBitmap(cachedImage);
				} else {
					v.iconView.setImageResource(R.drawable.img_none);
				}
			}

			double hotspotDisatance = hotspot.getDistance();

			// The distance is in km. Zero is treated as unknown and shown blank; below 1 km it is
			// shown in metres, e.g. 0.4567 becomes "456.7m"; otherwise, e.g., 2.34 becomes
			// "2.3km".
			if (hotspotDisatance == 0) {
				v.distanceTv.setText("");
			}
			else if(hotspotDisatance < 1){
				String dis = decimalFormat.format(hotspot.getDistance() * 1000);
				v.distanceTv.setText(dis + "m");

			}else{
				String dis = decimalFormat.format(hotspot.getDistance());
				v.distanceTv.setText(dis + "km");
			}

			if (hotspot.getIntro() == null || hotspot.getIntro().equals("")) {
				v.contentTv.setVisibility(View.GONE);
			} else {
				v.contentTv.setVisibility(View.VISIBLE);
				v.contentTv.setText(Html.fromHtml(hotspot.getIntro()));
			}
		} catch (Exception e) {
			// After any failure the icon falls back to the placeholder.
			e.printStackTrace();
			v.iconView.setImageResource(R.drawable.img_none);
		}

		// The name must be non-null, because this runs outside the try.
		String spotName = hotspot.getName();
		// Keeps the text after the first "】", e.g. "【Park】North Gate" becomes "North Gate". If
		// nothing is left, as in "【Park】", both brackets are stripped to give "Park". With no "】",
		// indexOf gives -1 and substring(0) keeps the whole name.
		if(spotName.contains("【")){
			spotName = spotName.substring(spotName.indexOf("】")+1);
			if(spotName.trim().length()==0){
				spotName = hotspot.getName().replace("【", "").replace("】", "");
			}
		}
		v.titleTv.setText(spotName);
	}

	/**
	 * On success, IMG_FINISH triggers a redraw on the handler's thread; on failure the error is
	 * printed and no message is sent.
	 */
	public void downloadImg(final String _path, final Long spotId,
			final int position) {
		new Thread() {
			public void run() {
				try {
					AppCache.downloadImgForCache(_path);
					handler.sendEmptyMessage(IMG_FINISH);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	static class ViewHolder {
		TextView distanceTv;
		TextView titleTv;
		TextView contentTv;
		ImageView iconView;
	}
}
