/*
 * Adapter that binds each Comment to a row showing the commenter's short name, date string, star
 * rating and text. Row views are inflated once and their child views kept in a ViewHolder in the
 * tag.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.domain.Comment;

import java.util.List;

/**
 * 点评列表：每行显示点评人昵称、时间、星级和内容。
 */
public class CommentListAdapter extends BaseAdapter {
	private Context context;
	/**
	 * Held by reference, so callers add to this list and then call notifyDataSetChanged; it must
	 * not be null, as getCount has no guard.
	 */
	private List<Comment> list;

	public CommentListAdapter(Context context, List<Comment> list) {
		this.context = context;
		this.list = list;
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
		TextView name;
		TextView date;
		TextView content;
		RatingBar rating;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// Inflated without a parent, so the layout parameters on the row layout's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(R.layout.comment_listview, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.memberName);
			holder.date = (TextView) convertView.findViewById(R.id.date);
			holder.content = (TextView) convertView.findViewById(R.id.commentContext);
			holder.rating = (RatingBar) convertView.findViewById(R.id.evaLevel);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is rewritten for each position, so recycled rows show only the current
		// comment.
		Comment comment = list.get(position);
		holder.name.setText(comment.getShotName());
		holder.date.setText(comment.getCreateDateStr());
		holder.content.setText(comment.getContent());
		// A recycled row must not keep the previous comment's stars.
		holder.rating.setRating(comment.getEvaLevel() == null ? 0 : comment.getEvaLevel().intValue());
		return convertView;
	}
}
