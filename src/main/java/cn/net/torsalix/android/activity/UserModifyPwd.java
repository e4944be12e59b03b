/*
 * Lets a signed-in member change their password. onCreate binds the layout's fields and buttons,
 * and this activity acts as their click listener. onClick sends the submit button to
 * modifyPwdAction, which checks the three fields in turn and stops at the first failed check with
 * a toast. Once all checks pass, it sends the current password, the stored member id and the new
 * password to MemberDataApi.modifyPwd. On success it shows the server message, returns RESULT_OK
 * and closes; on failure it stays open and shows that message.
 */
package cn.net.torsalix.android.activity;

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

/**
 * <p>Title: 会员密码修改</p>
 * <p>Description: 会员密码修改</p>
 */

public class UserModifyPwd extends ParentActivity implements View.OnClickListener {
	
	private Button leftButton;
	private Button rightButton;
	private TextView titleView;
	
	private EditText txtCurrPwd;
	private EditText txtNewPwd;
	private EditText txtConfirmPwd;
	private Button btnSumibt;
	private Button btnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_modifypwd);
		
		ExitApplication.getInstance().addActivity(this);
		
		// 标题栏内容
		this.setTitle("修改密码");
		
		btnSumibt = (Button) findViewById(R.id.bt1_id);
		btnSumibt.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.bt2_id);
		btnCancel.setOnClickListener(this);
		
		txtCurrPwd = (EditText) findViewById(R.id.txt_currPwd);
		txtNewPwd = (EditText) findViewById(R.id.txt_newPwd);
		txtConfirmPwd = (EditText) findViewById(R.id.txt_confirmPwd);
		
		titleView = (TextView) findViewById(R.id.module_top_title);
		titleView.setText("修改密码");
		leftButton = (Button) findViewById(R.id.module_top_left);
		leftButton.setOnClickListener(this);
		rightButton = (Button) findViewById(R.id.module_top_right);
		// The right header button is hidden, and onClick has no case for its id.
		rightButton.setVisibility(View.GONE);
		
	}
	
	//事件监听处理(实现OnClickLinstener接口)
	public void onClick(View v) { 
		// The top-left button closes without setting a result, while the cancel button sets
		// RESULT_OK first, so a caller sees OK both after a cancel and after a successful change.
		switch (v.getId()) {
			case R.id.module_top_left:
				this.finish();
				break;
			case R.id.bt1_id:
				this.modifyPwdAction();
				break;
			case R.id.bt2_id:
				setResult(RESULT_OK, getIntent());
				this.finish();
				break;
		}
	}
	
	private void modifyPwdAction() {
		// This is the only check that returns early; the checks below form one if/else chain, so
		// each press gives exactly one message or one request.
		if(this.txtCurrPwd.getText() == null || this.txtCurrPwd.getText().toString().length() == 0) {
			this.showAlertMsg("请输入当前密码！");
			return;
		}
		
		if(this.txtNewPwd.getText() == null || this.txtNewPwd.getText().toString().length() == 0) {
			this.showAlertMsg("请输入密码！");
			
		} else if(this.txtNewPwd.getText().toString().length() < 6) {
			// Length counts chars: "12345" (5) is rejected and "123456" (6) passes.
			this.showAlertMsg("请输入六位或六位以上的密码！");
			
		} else if(this.txtConfirmPwd.getText() == null || this.txtConfirmPwd.getText().toString().length() < 1) {
			this.showAlertMsg("请输入确认密码！");
			
		} else {
			String conpwd = this.txtConfirmPwd.getText().toString();
			if(!conpwd.equals(this.txtNewPwd.getText().toString())) {
				this.showAlertMsg("两次输入密码不一致，请重新输入！");
				
			} else if(this.txtNewPwd.getText().toString().equals(this.txtCurrPwd.getText().toString())) {
				this.showAlertMsg("请更改新密码！");
				
			} else {
				Member member = new Member();
				// The member carries the current password, and the new one is passed to modifyPwd
				// as a separate argument.
				member.setPassword(this.txtCurrPwd.getText().toString());
				// MEMBER_ID is stored as a decimal string by the login code; Long.valueOf throws
				// if the stored value is not a number.
				member.setId(Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID")));
				try {
					Map<String, Object> resultMap = MemberDataApi.modifyPwd(member, this.txtNewPwd.getText().toString());
					// The map is read as a Boolean "result" plus a String "message", and result is
					// unboxed by the if below.
					Boolean result = (Boolean) resultMap.get("result");
					String message = (String) resultMap.get("message");
					if(result) {
						//修改后
						Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
						
						setResult(RESULT_OK, getIntent());
						this.finish();
					} else {
						this.showAlertMsg(message);
					}
				} catch(Exception e) {
					// An exception from the call or the casts is only printed, so no message
					// appears and the screen stays open.
					e.printStackTrace();
				}
			}
		}
	}
	
	private void showAlertMsg(String message) {
		AppMethod.getToast(this, message).show();
	}
	
}
