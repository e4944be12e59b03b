/*
 * Shows local image files in a Gallery as 200×150 dp ImageViews, stretched with FIT_XY and given a
 * 1 px white border. A path that is not an existing regular file shows the placeholder. Otherwise
 * the file is decoded through FileUtil, the bitmap is appended to the caller-supplied bList and
 * the view is stored in map by position.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.FileUtil;
import cn.net.torsalix.android.common.UnitChange;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ImageAdapter extends BaseAdapter {

	private Context mContext;
	private List<String> imgsSrc;
	private List<Bitmap> bList;
	
	private ViewHolder viewHolder;
	private Map map = new HashMap();
	
	public ImageAdapter(Context c, List<String> imgsSrcList,List<Bitmap> bitList) {
		mContext = c;
		imgsSrc = imgsSrcList;
		bList=bitList;
	}

	public int getCount() {
		return imgsSrc.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent)  {
		if (convertView == null) {
			View imageView = new ImageView(mContext);
			convertView = imageView;
			viewHolder = new ViewHolder();
			viewHolder.imageView = new ImageView(mContext);
			viewHolder.imageView.setLayoutParams(new Gallery.LayoutParams(
					UnitChange.dipToPx(200, mContext), UnitChange.dipToPx(150,
							mContext)));
			viewHolder.imageView.setScaleType(ImageView.ScaleType.FIT_XY); // 设置图片的缩放类型
			viewHolder.imageView.setPadding(1, 1, 1, 1);
			viewHolder.imageView.setBackgroundColor(Color.WHITE);
			// 返回的是viewHolder.imageView，标签需设在它上面
			viewHolder.imageView.setTag(viewHolder);
		} else {
			// A reused view is the holder's ImageView returned earlier, whose tag is its own
			// ViewHolder.
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		Log.w("ff", imgsSrc.get(position));
		File file = new File(imgsSrc.get(position));
		
		if(!file.exists()||!file.isFile())
			viewHolder.imageView.setImageResource(R.drawable.img_none);
		else{
			Bitmap bitmap=FileUtil.getLoacalBitmap(imgsSrc.get(position));
			// Every bind of an existing file appends here, so rebinding the same position adds the
			// bitmap again to the caller's list.
			bList.add(bitmap);
	        viewHolder.imageView.setImageBitmap(bitmap);
	        map.put(position, viewHolder.imageView);
		}
  
        // Returns the holder's view, which carries the tag, so later calls can recover the
        // ViewHolder from convertView.
        return viewHolder.imageView;
	}
    private class ViewHolder {
        ImageView imageView;
    } 
}
