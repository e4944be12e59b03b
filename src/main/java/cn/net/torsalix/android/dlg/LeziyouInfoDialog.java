/*
 * Builds an alert dialog that shows one of three informational texts, chosen by the aboutType key
 * passed to the constructor. The constructor stores the activity and the key, then calls init,
 * which inflates the layout, binds the views, sets the text and adds the OK button. When OK is
 * pressed with the checkbox ticked, showAction writes "false" into AppConfig under the same key
 * that chose the text.
 */
package cn.net.torsalix.android.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Member;

/**
 * 关于乐自由的提示信息
 */
public class LeziyouInfoDialog extends AlertDialog.Builder implements View.OnClickListener {
	private Member member;
	private Activity activity;
	private int page;
	private String aboutType;
	private static final int pageSize = 3;

	private TextView info;
	private CheckBox checkBox;
	private Button nextPageButton, privPageButton;

	/**
	 * The activity and aboutType are assigned before init() runs, because init reaches setText,
	 * and later showAction, both of which read aboutType.
	 */
	public LeziyouInfoDialog(Activity activity, String aboutType) {
		super(activity);
		this.activity = activity;
		this.aboutType = aboutType;
		this.page = 1;
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		GridView gridView = (GridView) activity.findViewById(R.id.layout_root);

		View layout = inflater.inflate(R.layout.dlg_about_info, gridView);
		// The minimum height is given in pixels, so the dialog body keeps at least 200 px of
		// height even when the text is short.
		layout.setMinimumHeight(200);
		setView(layout);

		info = (TextView) layout.findViewById(R.id.info);
		checkBox = (CheckBox) layout.findViewById(R.id.chkView);

		nextPageButton = (Button) layout.findViewById(R.id.nextPage);
		nextPageButton.setOnClickListener(this);
		privPageButton = (Button) layout.findViewById(R.id.privPage);
		privPageButton.setOnClickListener(this);

		// This call must come after info is bound two lines above, since setText writes into that
		// TextView.
		setText();

		setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				showAction();
			}
		});
	}

	/**
	 * 按提示类型设置dialog里显示的文字
	 */
	private void setText() {

		// equals is called on aboutType itself, so a null key throws NullPointerException. A key
		// that matches none of the three branches leaves the text that the layout already holds.
		if (aboutType.equals("LEZIYOU_ABOUT")) {
			info.setText(R.string.welcomeInfo);
		} else if (aboutType.equals("NOTE_ABOUT")) {
			info.setText(R.string.noteAboutInfo);

		} else if (aboutType.equals("NAVICAT_ABOUT")) {
			info.setText(R.string.navicatAboutInfo);
		}

	}

	/**
	 * 保存不再显示提示的选择
	 */
	private void showAction() {
		// If the box is unticked, nothing is stored. If it is ticked, the stored key is the same
		// string as aboutType, and the value is the text "false", not a boolean.
		if (checkBox.isChecked()) {
			if (aboutType.equals("LEZIYOU_ABOUT")) {
				// 如果选中了则不再显示关于乐自由的提示了
				AppConfig.getInstance().setStore("LEZIYOU_ABOUT",
						"false");
			} else if (aboutType.equals("NOTE_ABOUT")) {
				AppConfig
						.getInstance()
						.setStore(
								"NOTE_ABOUT", "false");

			} else if (aboutType.equals("NAVICAT_ABOUT")) {
				AppConfig
						.getInstance()
						.setStore("NAVICAT_ABOUT", "false");
			}
		}
	}

	@Override
	public void onClick(View v) {

	}
}
