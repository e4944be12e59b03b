/*
 * A list row for one of the user's own comments that shows its text, date, a summary line and a
 * star rating, with a delete button. The adapter that creates the row is kept so that a confirmed,
 * successful delete can drop the comment from the list. The row must be bound with updateView
 * before the button is used, since the dialog deletes the bound comment.
 */
package cn.net.torsalix.android.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.adapter.PersionCommentListAdapter;
import cn.net.torsalix.android.domain.Comment;
import cn.net.torsalix.android.webapi.CommentDataApi;

public class PersonalCommentItem extends RelativeLayout implements View.OnClickListener{
	private Comment comment;
	private Context context;
	private TextView tvDate;
	private TextView tvName;
	private TextView tvContext;
	private RatingBar rating;
	private Button btDelete;
	/**
	 * Told to remove the comment only after the server reports success.
	 */
	private PersionCommentListAdapter adapter;

	public PersonalCommentItem(Context context,PersionCommentListAdapter adapter) {
		super(context);
		this.adapter = adapter;
		initialize(context);
	}

	private void initialize(Context context){
		this.context = context;
		// Any failure while inflating is printed and swallowed, so the child fields stay null and
		// a later updateView would fail on them.
		try {
			View view= LayoutInflater.from(context).inflate(R.layout.personal_comment, null);
			
			tvContext = (TextView) view.findViewById(R.id.commentContext);
			tvDate = (TextView) view.findViewById(R.id.date);
			tvName = (TextView) view.findViewById(R.id.commentName);
			rating =(RatingBar)  view.findViewById(R.id.evaLevel);
			btDelete = (Button) view.findViewById(R.id.id_delete);
			btDelete.setOnClickListener(this);
			this.addView(view);
			} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void updateView(Comment comment) {
		this.comment = comment;
		tvContext.setText(comment.getContent());
		tvDate.setText(comment.getCreateDateStr());
		// String concatenation prints a null level as "null" in this line, while the rating bar
		// below is only set when the level is present.
		tvName.setText(comment.getCity().getName() + " " + comment.getTargetName() + " " + comment.getEvaLevel());
		if(comment.getEvaLevel() != null ){
			// Only the integer part is shown, so a level of 4.5 would show four stars.
			rating.setRating(comment.getEvaLevel().intValue());
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.id_delete:
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			builder.setMessage("确定删除吗？");
			// The user has to press one of the two buttons to close the dialog.
			builder.setCancelable(false);
			builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// A false result and an exception both leave the adapter untouched; only
						// the false case shows a message.
						if(CommentDataApi.delComment(comment)){
							Toast.makeText(context, "删除成功。", Toast.LENGTH_SHORT).show();
							adapter.removeComment(comment);
						}else{
							Toast.makeText(context, "删除失败！", Toast.LENGTH_SHORT).show();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			});
			// The negative button only closes the dialog.
			builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			builder.show();
			break;

		default:
			break;
		}
		
	}

}
