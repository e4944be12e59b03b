/*
 * Lets the signed-in member view and edit their profile. onCreate binds the views and routes the
 * submit, cancel, change-password and back buttons to onClick. initCtrlValue then loads the member
 * for the stored MEMBER_ID and fills the fields; the phone number comes from the PHONE_NO store
 * value and cannot be edited. Submitting runs modifyInfoAction, which checks the login name, email
 * and optional QQ number before any request. It then sends a Member to MemberDataApi.modify and
 * acts on the returned "result" and "message" entries.
 */
package cn.net.torsalix.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.application.ExitApplication;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Member;
import cn.net.torsalix.android.webapi.MemberDataApi;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UserModifyInfo extends ParentActivity implements View.OnClickListener {
	private EditText txtLoginName;//登入名称
	private EditText txtEmail;//电子邮件
	private TextView txvMobile;//手机
	private EditText txtQq;//QQ号码
	private EditText txtMemberName;//会员名称
	private	EditText txtShotName;//昵称
	private Button rightButton;
	private 	Button btnSumibt;
	private 	Button btnCancel;
	private TextView titleView;
	private Button btnChangePwd;
	private Button backButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, so this comes before
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_modifyinfo);
		ExitApplication.getInstance().addActivity(this);
		// 绑定控件
		btnSumibt = (Button) findViewById(R.id.bt1_id);
		btnSumibt.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.bt2_id);
		btnCancel.setOnClickListener(this);
		txtLoginName = (EditText) findViewById(R.id.txt_loginName);
		txtEmail = (EditText) findViewById(R.id.txt_email);
		txtQq = (EditText) findViewById(R.id.txt_qq);
		txtMemberName = (EditText) findViewById(R.id.txt_memberName);
		txtShotName = (EditText) findViewById(R.id.txt_shotName);
		txvMobile = (TextView) findViewById(R.id.txv_mobile);
		titleView = (TextView) findViewById(R.id.module_top_title);
		titleView.setText("个人信息");

		btnChangePwd=(Button) findViewById(R.id.changePwd);
		btnChangePwd.setOnClickListener(this);

		backButton=(Button) findViewById(R.id.module_top_left);
		backButton.setOnClickListener(this);

		rightButton=(Button)findViewById(R.id.module_top_right);
		rightButton.setVisibility(View.GONE);

		initCtrlValue();
	}

	/**
	 * 初始化
	 */
	private void initCtrlValue() {
		try {
			// Runs on the calling thread, here the main thread. If it throws, the fields stay
			// empty and the error is only logged.
			Member member = MemberDataApi.getMember(Long
					.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID")));
			txtLoginName.setText(member.getLoginName());
			txtEmail.setText(member.getEmail());
			txtQq.setText(member.getQq());
			txtMemberName.setText(member.getMemberName());
			txtShotName.setText(member.getShotName());
			txvMobile.setText(AppConfig.getInstance().getStoreValue("PHONE_NO"));
			// Replaces the listener set in onCreate for this button, but only after a successful
			// load; both paths end in finish().
			backButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserModifyInfo.this.finish();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.module_top_left:
			finish();
			break;
		case R.id.bt1_id:
			modifyInfoAction();
			break;
		case R.id.bt2_id:
			// Cancel returns RESULT_OK with the starting intent, the same result as a successful
			// save.
			setResult(RESULT_OK, getIntent());
			finish();
			break;
			case R.id.changePwd:
				Intent intent=new Intent(UserModifyInfo.this,UserModifyPwd.class);
				AppMethod.StartActivityWithAnimationEffects(UserModifyInfo.this, intent);
				break;
		default:
			break;
		}
	}

	/**
	 * 修改会员信息
	 */
	private void modifyInfoAction() {
		if (txtLoginName.getText() == null
				|| txtLoginName.getText().toString().length() == 0) {
			showAlertMsg("请输入登录名！");
			return;
		}

		if (txtEmail.getText() == null
				|| txtEmail.getText().toString().length() == 0) {
			showAlertMsg("请输入邮箱！");
			return;
		}

		// Requires runs of letters and digits joined by single _, | or . characters, then @. The
		// domain has runs joined by -, _, | or ., and the address ends with a dot and at least two
		// letters. A name that ends in a dot, or an ending of one letter, fails.
		if (!matches("^[a-zA-Z0-9]+([_|.][a-zA-Z0-9]+)*@[a-zA-Z0-9]+([-_|.][a-zA-Z0-9]+)*\\.[a-zA-Z]{2,}$", txtEmail.getText().toString())) {
			showAlertMsg("请输入正确的邮箱！");
			return;
		}

		// QQ号码可不填，填写时需格式正确
		if (txtQq.getText() != null
				&& txtQq.getText().toString().length() != 0
				&& !matches("^[1-9][0-9]{4,}$", txtQq.getText().toString())) {
			showAlertMsg("请输入正确的QQ号码！");
			return;
		}

		Member member = new Member();
		member.setId(Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID")));
		member.setLoginName(txtLoginName.getText().toString());
		member.setEmail(txtEmail.getText().toString());
		member.setQq(txtQq.getText().toString());
		member.setMemberName(txtMemberName.getText().toString());
		member.setShotName(txtShotName.getText().toString());
		try {
			// Only the whole form reaches the server; each earlier check stops at the first
			// failing field and shows its message.
			Map resultMap = MemberDataApi.modify(member);
			Boolean result = (Boolean)resultMap.get("result");
			String message = (String)resultMap.get("message");

			// On success the server's message is shown and the screen closes with RESULT_OK;
			// otherwise the message is shown and the form stays open for correction.
			if(result) {
				Toast.makeText(UserModifyInfo.this,message,Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, getIntent());
				finish();

			} else {
				showAlertMsg(message);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 使用正则表达式判断邮箱与QQ
	 */
	private boolean matches(String expression, String checkValue) {
		// The pattern is compiled on each call, and matches() requires the whole value to fit, not
		// just a part of it.
		Pattern p = Pattern.compile(expression);
		Matcher m = p.matcher(checkValue);
		return m.matches();
	}

	/**
	 * 弹出提示
	 */
	private void showAlertMsg(String message) {
		AppMethod.getToast(UserModifyInfo.this, message).show();
	}

}
