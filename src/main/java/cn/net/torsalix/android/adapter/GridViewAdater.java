/*
 * Builds the home-screen grid cells from two parallel lists of icon paths and titles, using the
 * gridview layout. Each cell view is inflated once per position, kept in vMap and reused for that
 * position, so the convertView argument plays no part. Each bind resets the icon to the
 * placeholder, then swaps in a locally stored image when FileUtil maps the entry to an existing
 * file.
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
import cn.net.torsalix.android.common.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* 首页功能选项的适配器 */
public class GridViewAdater extends BaseAdapter {
	/* 功能图标 */
	private List<String> imgs;
	/* 功能标题 */
	private List<String> titles;
	private LayoutInflater mInflater;
	private ImageView iv;
	private TextView tv;
	private Context c;
	/**
	 * Holds one view per position, keyed by the Integer position, for as long as the adapter
	 * lives.
	 */
	private Map vMap = new HashMap();// 用于存放GirdItem的View
	private Map iMap = new HashMap();
	private Bitmap bitmap;

	public GridViewAdater(Context c, List<String> list1, List<String> list2,Bitmap bitmap) {
		this.c = c;
		this.imgs = list1;
		this.titles = list2;
		this.bitmap = bitmap;
	}

	@Override
	public int getCount() {
		// The count follows titles, so imgs must have at least as many entries for every position
		// to find an icon path.
		return titles.size();
	}

	@Override
	public Object getItem(int position) {
		return titles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Describe:根据pos来对所以应用的图标和标题进行赋值
	 * **/
	public View getView(final int position, View convertView, ViewGroup parent) {
		View v = (View) vMap.get(position);
		// 如果为空，则载入gridview布局
		if (v == null) {
			mInflater = LayoutInflater.from(c);
			v = mInflater.inflate(R.layout.gridview, null);
			vMap.put(position, v);// 并放置vMap
		}
		iv = (ImageView) v.findViewById(R.id.img_id);
		tv = (TextView) v.findViewById(R.id.tv_id);
		
		// Resetting first means a cell with no local file shows the placeholder, not an image left
		// from a previous bind.
		iv.setImageResource(R.drawable.img_none);
		iv.setPadding(1, 1, 1, 1);
		iv.setBackgroundColor(Color.WHITE);
		
		try {
			// Any exception here, such as a short imgs list, is swallowed and the placeholder
			// stays.
			if(new File(FileUtil.getImgLocalPath(imgs.get(position))).isFile()){
				bitmap = getLoacalBitmap(FileUtil
						.getImgLocalPath(imgs.get(position)));
				iv.setImageBitmap(bitmap);
			}
			
		} catch (Exception e) {
		}
		
		tv.setText(titles.get(position));
		return v;
	}

	/**
	 * Decodes a file into a Bitmap. A missing file is printed and gives null, as does a failed
	 * decode. The stream is closed in finally, and any error on close is ignored.
	 */
	public static Bitmap getLoacalBitmap(String url) {
		Bitmap bitmap = null;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(url);
			bitmap = BitmapFactory.decodeStream(fis);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
				}
			}
		}
		return bitmap;
	}
}
