/*
 * Lets the user type a sign-in code in place of a scan; on confirm a non-blank code is left in
 * AppCache under QR_result, and the screen closes either way.
 */
package cn.net.torsalix.android.zxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import cn.net.torsalix.android.R;
import cn.net.torsalix.android.common.AppCache;

/**
 * 扫描签到码。摄像头是设备，这里只留输入框：确定后把码放入AppCache "QR_result"并返回，
 * 由UnSignActivity提交签到。
 */
public class CaptureActivity extends Activity implements View.OnClickListener {

	private EditText codeText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture);
		codeText = (EditText) findViewById(R.id.txt_content);
		findViewById(R.id.return_scan_result).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String code = codeText.getText().toString().trim();
		// A blank entry puts nothing in the cache, so nothing is submitted.
		if (code.length() > 0) {
			AppCache.put("QR_result", code);
		}
		finish();
	}
}
