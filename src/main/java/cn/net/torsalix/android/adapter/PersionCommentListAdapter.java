/*
 * Adapter for the member's own comments; each row is a PersonalCommentItem built with a reference
 * to this adapter, and removeComment drops a comment and redraws.
 */
package cn.net.torsalix.android.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.view.PersonalCommentItem;

import java.util.List;

/**
 * 会员自己的点评列表，每行是一个可删除的 PersonalCommentItem。A null list shows no rows.
 */
public class PersionCommentListAdapter extends BaseAdapter {
	private Context context;
	private List<Comment> comments;

	public PersionCommentListAdapter(Context context, List<Comment> comments) {
		this.context = context;
		this.comments = comments;
	}

	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	public Object getItem(int position) {
		return comments.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		PersonalCommentItem item;
		if (convertView == null) {
			// A recycled view is cast straight to PersonalCommentItem, since this adapter creates
			// no other row type.
			item = new PersonalCommentItem(context, this);
		} else {
			item = (PersonalCommentItem) convertView;
		}
		item.updateView(comments.get(position));
		return item;
	}

	/**
	 * 删除成功后从列表中移除该点评并刷新
	 */
	public void removeComment(Comment comment) {
		// List.remove(Object) drops only the first element equal to the given comment; the view is
		// then redrawn from the shortened list.
		comments.remove(comment);
		notifyDataSetChanged();
	}
}
