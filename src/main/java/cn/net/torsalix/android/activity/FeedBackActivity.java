/*
 * Screen for sending a feedback message with an optional contact email. onCreate sets up the
 * header and the two buttons, and fills in the stored email when the user is logged in. Submit
 * requires non-empty text. It builds a Feedback holding the stored member id, the text and the
 * email, and passes it to FeedBackDataApi. On success the screen returns RESULT_OK and closes. The
 * bottom back button also returns RESULT_OK, while the header back button just closes.
 */
package cn.net.torsalix.android.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;
import cn.net.torsalix.android.conf.AppConfig;
import cn.net.torsalix.android.domain.Feedback;
import cn.net.torsalix.android.domain.Member;
import cn.net.torsalix.android.webapi.FeedBackDataApi;

/**
 * 用户留言
 * 
 */
public class FeedBackActivity extends ParentActivity implements OnClickListener {

	private Button fb_submit;
	private Button fb_back;
	private EditText feedBack_txt;
	private EditText feedMail;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.feed_back);
		// widgetBind must run after setContentView, because it looks up header views in this
		// layout.
		widgetBind();

		fb_submit = (Button) findViewById(R.id.bt_submit);
		fb_submit.setOnClickListener(this);

		fb_back = (Button) findViewById(R.id.bt_back);
		fb_back.setOnClickListener(this);

		feedBack_txt = (EditText) findViewById(R.id.txt_feedBack);
		feedMail = (EditText) findViewById(R.id.feed_mail);
		String emailString = AppConfig.getInstance().getStoreValue("email");
		// The email is filled in only when the user is logged in and the stored value is not null,
		// not the literal text "null", and not empty.
		if ((AppCache.isLogin()) && (emailString != null) && (!emailString.equals("null")) && (!emailString.equals(""))) {
			feedMail.setText(emailString);
		}
	}

	/**
	 * 小标题文字绑定
	 */
	private void widgetBind() {

		((TextView) findViewById(R.id.module_top_title)).setText("意见反馈");
		((Button) findViewById(R.id.module_top_right)).setVisibility(View.GONE);

		Button top_back = (Button) findViewById(R.id.module_top_left);
		top_back.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_submit:
			submit_fbAction();
			break;
		case R.id.bt_back:
			setResult(RESULT_OK, getIntent());
			finish();
			break;
		default:
			break;
		}
	}

	private void submit_fbAction() {

		// With empty text nothing is sent and only the prompt toast appears.
		if (feedBack_txt.getText() != null && feedBack_txt.getText().toString().length() > 0) {
			String fb_txt = feedBack_txt.getText().toString();
			Log.w("fb_txt", fb_txt);
			// add_fb is called directly on the click, so neither toast shows until the API call
			// returns.
			if (add_fb(fb_txt)) {
				// A duration of 0 is the value of Toast.LENGTH_SHORT.
				Toast.makeText(this, "谢谢你的意见！", 0).show();
				setResult(RESULT_OK, getIntent());
				finish();
			} else {
				Toast.makeText(this, "留言失败！", 0).show();
			}
		} else {
			Toast.makeText(this, "请填写您的意见！", 0).show();
		}

	}

	/**
	 * Returns true only when FeedBackDataApi.add_feedBack returns true, and an exception from that
	 * call gives false. The member id is optional: if it cannot be read, the feedback is still
	 * sent with a member that has no id.
	 */
	private boolean add_fb(String content) {
		boolean flag = false;
		Member member = new Member();
		Feedback feedback = new Feedback();
		Long idLong;
		try {
			// A missing or non-numeric stored id makes Long.valueOf throw, which the catch below
			// absorbs.
			idLong = Long.valueOf(AppConfig.getInstance().getStoreValue("MEMBER_ID"));
			if (idLong != null) {
				member.setId(idLong);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		feedback.setMember(member);
		feedback.setContent(content);
		// The email is sent exactly as typed and may be empty.
		feedback.setEmail(feedMail.getText().toString());
		Log.e("意见反馈", content);

		try {
			flag = FeedBackDataApi.add_feedBack(feedback);
		} catch (Exception e) {

			e.printStackTrace();
		}

		return flag;
	}
}
