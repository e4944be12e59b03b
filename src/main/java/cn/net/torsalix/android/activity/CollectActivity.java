/*
 * Builds the member favourites screen: a title bar whose back button closes the screen, with the
 * list itself handed to FavView.
 */
package cn.net.torsalix.android.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.view.FavView;

/**
 * 我的收藏：列出当前会员收藏的频道，取数据和点击跳转由 FavView 完成。
 */
public class CollectActivity extends ParentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.member_fav_content);
		ExitApplication.getInstance().addActivity(this);
		((TextView) findViewById(R.id.module_top_title)).setText("我的收藏");
		// The right bar button has no action on this screen, so it is hidden.
		findViewById(R.id.module_top_right).setVisibility(View.GONE);
		findViewById(R.id.module_top_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Runs after setContentView, since FavView is given the activity's content root, which
		// holds the layout only once it is set.
		FavView.getMemberFavInstance(this, findViewById(android.R.id.content));
	}
}
