/*
 * One screen serves phone login, registration and one-key login through Sina or Tencent Weibo. It
 * starts in login mode. The first press of the register button hides login and shows the
 * confirm-password row, and a second press submits. Phone login and registration call
 * MemberDataApi on the calling thread; on success they store MEMBER_ID and PHONE_NO in AppConfig,
 * mark AppCache as logged in, return RESULT_OK and close. Weibo logins call OneKeyLogin on a
 * worker thread and post the id to handler, which does the same bookkeeping on the UI thread. A
 * device line number, when present, prefills the mobile field and is attached to the members sent.
 */
package cn.net.torsalix.android.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.common.AppMethod;
import cn.net.torsalix.android.common.WeiboCommon;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Member;
import cn.net.torsalix.android.webapi.MemberDataApi;
import cn.net.torsalix.android.weibo.AsyncWeiboRunner;
import cn.net.torsalix.android.weibo.WeiboException;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * <p>Title: 会员登录</p>
 * <p>Description: 会员登录</p>
 */

public class UserRegister extends ParentActivity implements View.OnClickListener{
	
	private Button btnLogin;
	private Button btnRegister;
	private Button btnCancel; //返回按钮 
	private Button sinaLoginBt;
	private Button tencentLoginBt;
	private TableRow trCommitPwd;
	private EditText txtMobile;
	private EditText txtPwd;
	private EditText txtConfirmPwd;
	private TextView lable_dengru;
	
	private String IMEI;
	private String phoneNo;

	private Boolean isChangeUser = false;
	
	/**
	 * False means login mode and true means register mode. It becomes true on the first press of
	 * the register button, and the default click branch resets it.
	 */
	private boolean registerState = false;
	
	    
	private static final int TENCENT_WEIBO_LOGIN = 0x110;

	/**
	 * Taken from the "isLoginClose" intent extra; it stays false when the intent has no extras.
	 */
	private boolean isLoginClose = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.user_register);
		
		lable_dengru = (TextView) findViewById(R.id.module_top_title);
		lable_dengru.setText("登录");
		
		Button btn_back = (Button) findViewById(R.id.module_top_left); // 返回按钮
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				
			}
		});
		
		btnLogin = (Button) findViewById(R.id.bt1_id);
		btnLogin.setOnClickListener(this);
		btnRegister = (Button) findViewById(R.id.bt2_id);
		btnRegister.setOnClickListener(this);
		btnCancel = (Button) findViewById(R.id.bt3_id); // 返回按钮
		btnCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		sinaLoginBt = (Button) findViewById(R.id.sina_login_id);

		tencentLoginBt = (Button) findViewById(R.id.tencent_login_id);

		sinaLoginBt.setOnClickListener(this);
		tencentLoginBt.setOnClickListener(this);

		trCommitPwd = (TableRow) findViewById(R.id.confirm_pwd);
		txtMobile = (EditText) findViewById(R.id.txt_mobile);
		txtPwd = (EditText) findViewById(R.id.txt_pwd);
		txtConfirmPwd = (EditText) findViewById(R.id.txt_confirmpwd);
        
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null) {
			this.isLoginClose = bundle.getBoolean("isLoginClose");
		}

		TelephonyManager tManager = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		this.IMEI = tManager.getDeviceId();// Return null if device ID is not available.
		// getLine1Number can be null or empty, and in that case the field is left for the user to
		// fill.
		this.phoneNo = tManager.getLine1Number();
		if (this.phoneNo != null && this.phoneNo.length() > 0) {
			txtMobile.setText(this.phoneNo);
		}
	}

	private static final int WEIBO_LOGIN_SUCCESS = 0x111;

	private static final int WEIBO_LOGIN_FAIL = 0x112;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt1_id:
			this.loginAction();
			break;
		case R.id.bt2_id:
			// The login button is hidden on every register press, so nothing on this screen brings
			// it back once register mode starts.
			btnLogin.setVisibility(View.GONE);
			if (registerState) {
				this.registerAction();
			} else {
				// The first press only switches the form; nothing is sent until the next press.
				btnLogin.setEnabled(false);
				lable_dengru.setText("注册");
				trCommitPwd.setVisibility(View.VISIBLE);
				registerState = true;
			}
			break;
		
		case R.id.bt3_id:
			this.finish();
			break;
		case R.id.sina_login_id:
			Log.w("leziyou", "新浪微博登录");
			WeiboCommon.sinaWeiboLogin(UserRegister.this, requestListener);
			break;
		case R.id.tencent_login_id:

			// Tencent login runs off the UI thread and reports only through handler messages; if
			// tencentLogin returns null, nothing is posted and the screen stays unchanged.
			new Thread() {
				public void run() {
					Member member = WeiboCommon.tencentLogin(UserRegister.this);

					if (member != null) {
						TelephonyManager tManager = (TelephonyManager) UserRegister.this.getSystemService(Context.TELEPHONY_SERVICE);
						IMEI = tManager.getDeviceId();// Return null if device ID is not available.
						phoneNo = tManager.getLine1Number();
						if (phoneNo != null && phoneNo.length() > 0) {
							member.setMobile(phoneNo);
							AppConfig.getInstance().setStore("PHONE_NO", phoneNo);
						}
						MemberDataApi memberData = new MemberDataApi();
						// The returned member id is treated as failure when it is 0.
						long id = memberData.OneKeyLogin(member);

						if (id != 0) {

							// The id is boxed as a Long in msg.obj, which handleMessage casts
							// back.
							handler.sendMessage(handler.obtainMessage(WEIBO_LOGIN_SUCCESS, id));
						} else {
							handler.sendEmptyMessage(WEIBO_LOGIN_FAIL);
						}

					}
				};
			}.start();

			break;
		default:

			if (registerState == true) {
				btnLogin.setEnabled(true);
				trCommitPwd.setVisibility(View.INVISIBLE);
				registerState = false;
			} else {
				this.finish();
			}

			break;
		}
	}

	/**
	 * The handler is created with the activity on the UI thread, so handleMessage runs there even
	 * when worker threads post to it.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case WEIBO_LOGIN_SUCCESS:
				long id = (Long) msg.obj;
				
				AppConfig.getInstance().setStore(
						"MEMBER_ID", id + "");
				AppCache.setLogin(true);
				setResult(RESULT_OK);
				AppCache.setChangeFav(true);
				finish();
				break;
			case WEIBO_LOGIN_FAIL:
				Toast.makeText(UserRegister.this, "sorry！登录失败,请稍后重试...",
						Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	// 新浪微博登录
	private AsyncWeiboRunner.RequestListener requestListener = new AsyncWeiboRunner.RequestListener() {
		// Kept in a field so the worker thread started in onComplete can read it.
		private Member member;

		@Override
		public void onComplete(String response) {
			member = new Member(JSONObject.parseObject(response), 1);

			TelephonyManager tManager = (TelephonyManager) UserRegister.this.getSystemService(Context.TELEPHONY_SERVICE);
			IMEI = tManager.getDeviceId();// Return null if device ID is not available.
			phoneNo = tManager.getLine1Number();
			if (phoneNo != null && phoneNo.length() > 0) {
				AppConfig.getInstance().setStore("PHONE_NO", phoneNo);
				member.setMobile(phoneNo);
			}

			// Unlike the Tencent path, the Sina member also carries the device id.
			member.setImsi(IMEI);

			// The server call runs on its own thread, and the result reaches the UI only through
			// handler.
			new Thread() {
				public void run() {

					Log.w("js", JSON.toJSONString(member));
					MemberDataApi memberData = new MemberDataApi();
					long id = memberData.OneKeyLogin(member);

					if (id != 0) {

						handler.sendMessage(handler.obtainMessage(
								WEIBO_LOGIN_SUCCESS, id));
					} else {
						handler.sendEmptyMessage(WEIBO_LOGIN_FAIL);
					}
					Log.w("id", id + "==");
				};
			}.start();

		}

		// Both error callbacks are empty, so a failed Sina request leaves the screen unchanged
		// with no message.
		@Override
		public void onIOException(IOException e) {
		}

		@Override
		public void onError(WeiboException e) {
		}

	};

	

	private void loginAction() {

		// The mobile number must be longer than 10 chars: "1381234567" (10) is rejected and an
		// 11-digit number passes. There is no upper bound here, unlike in registerAction.
		if (this.txtMobile.getText() == null|| this.txtMobile.getText().toString().length() <= 10) {
			this.showAlertMsg("请正确输入手机号码！");
			
		} else {
			String mobile = this.txtMobile.getText().toString();
			// A password must have at least 6 chars before a request is sent.
			if (this.txtPwd.getText() == null || this.txtPwd.getText().toString().length() < 6) {
				this.showAlertMsg("请输入正确的密码！");
			
			} else {
				String pwd      = this.txtPwd.getText().toString();
				
				Member mb = new Member();
				mb.setMobile(mobile);
				mb.setImsi(this.IMEI);
				mb.setPassword(pwd);
				
				try {
					Map<String, Object> resultMap = MemberDataApi.login(mb);
					Boolean result = (Boolean) resultMap.get("result");
					if(result) {
						AppConfig.getInstance().setStore("MEMBER_ID", resultMap.get("id").toString());
						AppConfig.getInstance().setStore("PHONE_NO", mobile);
						AppConfig.getInstance().setStore("MEMBER_NAME", mobile);
						String memberMail = (String)resultMap.get("email");
						// Email is stored only when present and not the literal text "null".
						if(memberMail != null && !memberMail.equals("null")) {
							AppConfig.getInstance().setStore("email", memberMail);
						}
						AppCache.setLogin(true);
						setResult(RESULT_OK);
						if(!this.isLoginClose) {
							this.finish();
						}
						AppCache.removePNote();
						this.finish();
						AppCache.setChangeFav(true);
					} else {
						String errorMessage = (String)resultMap.get("message");
						this.showAlertMsg(errorMessage);
					}
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	private void registerAction() {
		String phoneString = txtMobile.getText().toString().trim();
		// The trimmed number must be 11 or 12 chars long, so 11 digits pass and 13 are rejected.
		if (phoneString == null||phoneString.length() <= 10 || phoneString.length() >= 13) {
			this.showAlertMsg("请正确输入手机号码！");
			
		} else {
			String mobile = this.txtMobile.getText().toString();
			if (this.txtPwd.getText() == null || this.txtPwd.getText().toString().length() < 6) {
				this.showAlertMsg("请输入六位或六位以上的密码！");
		
			} else {
				String pwd      = this.txtPwd.getText().toString();
				// The confirmation must also reach 6 chars before it is compared with the
				// password.
				if (this.txtConfirmPwd.getText() == null || this.txtConfirmPwd.getText().toString().length() < 6) {
					this.showAlertMsg("请输入确认密码！");
				} else {
					String conpwd   = this.txtConfirmPwd.getText().toString();
					if(!conpwd.equals(pwd)) {
						this.showAlertMsg("两次输入密码不一致，请重新输入！");
					} else {
					
							Member mb = new Member();
							mb.setMobile(mobile);
							mb.setImsi(this.IMEI);
							mb.setPassword(pwd);
							try {
								// 注册...
								Map<String, Object> resultMap = MemberDataApi.register(mb);
								Boolean result = (Boolean) resultMap.get("result");
								// Unlike login, a successful registration stores no MEMBER_NAME or
								// email and leaves the favourites flag alone.
								if(result) {
									AppConfig.getInstance().setStore("MEMBER_ID", resultMap.get("id").toString());
									AppConfig.getInstance().setStore("PHONE_NO", mobile);
									AppCache.setLogin(true);
									setResult(RESULT_OK);
									
									if(!this.isLoginClose) {
										this.finish();
									}
									AppCache.removePNote();
									this.finish();
								} else {
									String errorMessage = (String)resultMap.get("message");
									this.showAlertMsg(errorMessage);
								}
							}catch(Exception e) {
								// As in loginAction, an exception is only printed and the form
								// stays as entered.
								e.printStackTrace();
							}
					}
				}
			}
		}
	}
	
	private void showAlertMsg(String message) {
		AppMethod.getToast(this, message).show();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a non-repeated back press closes the screen and passes on to super. Any other key,
		// or a held back key, returns false without calling super.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {
			finish();
			return super.onKeyDown(keyCode, event);
		} else {
			return false;
		}
	}

}
