/*
 * Abstract base for screens that show a loading overlay while they start up. onCreate first calls
 * the subclass's init, which must set the content view because every view lookup after it depends
 * on that layout. It then finds the overlay, registers with ExitApplication, routes the header
 * left button to onKeyDown as a Back press, and shows the overlay. Subclasses hide the overlay by
 * sending INIT_FINISH to xHandler.
 */
package cn.net.torsalix.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.domain.City;

public abstract class FrameActivity extends ParentActivity {
	/**
	 * Set to 1 once menu item 1 has been shown, so later menu preparations skip it.
	 */
	private int menuStu = 0;
	protected City city;
	private RelativeLayout progressLayout;
	private TextView Txt_progress;
	private Boolean isFinish = false;
	/** 页面初始化完成 */
	protected final static int INIT_FINISH = 0x108;

	protected Handler xHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_FINISH:
				// The overlay is looked up again here in case it was not found when onCreate ran.
				if (progressLayout == null) {
					progressLayout = (RelativeLayout) findViewById(R.id.ProgessBar_layout);
				}
				progressLayout.setVisibility(View.GONE);
				;

				break;

			}
		}
	};;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		init(savedInstanceState);

		try {
			progressLayout = (RelativeLayout) findViewById(R.id.ProgessBar_layout);
			ExitApplication.getInstance().addActivity(this);
			Button btn_back = (Button) findViewById(R.id.module_top_left);
			btn_back.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					KeyEvent kev = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
					// The built event goes through onKeyDown, so a subclass's Back handling
					// applies exactly as it does for the hardware key.
					onKeyDown(KeyEvent.KEYCODE_BACK, kev);
				}
			});

			if (progressLayout != null) {
				progressLayout.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// If any lookup fails, for example in a layout with no header left button, the
			// remaining steps are skipped, including showing the overlay.
			e.printStackTrace();
		}

	}

	protected abstract void init(Bundle savedInstanceState);

	/**
	 * 设置加载提示文字，为空串时显示默认提示
	 */
	protected void setProgressText(String txtName) {
		try {
			Txt_progress = (TextView) findViewById(R.id.ProgressBar_txt);
			// An empty string selects the default loading text. A null argument throws here, the
			// exception is caught, and the text stays unchanged.
			if (txtName.equals("")) {
				Txt_progress.setText("正在加载中，请稍候...");
			} else {
				Txt_progress.setText(txtName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 当menu准备显示的时候
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {

		/** 如果正在播放，则有停止播放功能 */
		boolean isPlaying = (Boolean) AppCache.get("MEDIAISPLAYING");
		if (isPlaying) {
			// menuStu makes this happen only on the first preparation after playback starts.
			if (menuStu == 0) {
				menu.getItem(1).setVisible(true);
				menuStu = 1;
			}
		}
		return true;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
