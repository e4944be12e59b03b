/*
 * Adapter over a caller-owned list of files: each row shows a directory or file icon, chosen by
 * File.isDirectory, and the file's name. Row views are recycled with a ViewHolder in the tag.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.net.torsalix.android.R;

import java.io.File;
import java.util.List;

/**
 * 文件浏览列表适配器：每行显示目录或文件的图标和名称。
 * 列表由调用者持有，内容变化后调用notifyDataSetChanged
 */
public class FileListAdpater extends BaseAdapter {
	private Context context;
	private List<File> files;

	public FileListAdpater(Context context, List<File> files) {
		this.context = context;
		this.files = files;
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.text, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.name = (TextView) convertView.findViewById(R.id.file_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		File file = files.get(position);
		// isDirectory checks the file system each time the row is drawn, so the icon follows the
		// entry's current state; a path that no longer exists gets the file icon.
		holder.icon.setImageResource(file.isDirectory() ? R.drawable.dir_icon : R.drawable.file_icon);
		// getName is only the last part of the path, so rows show no parent directory.
		holder.name.setText(file.getName());
		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
}
