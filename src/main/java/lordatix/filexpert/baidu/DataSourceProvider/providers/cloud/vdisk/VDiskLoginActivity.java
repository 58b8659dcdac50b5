/*
 * Collects account, password and the weibo flag, then asks VdiskUtil.getAuthToken for a token on a
 * worker thread. The result is checked on the UI thread through the shared VDiskAPI.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.R;

/**
 * 微盘登录：输入帐户和密码(可选用微博帐户)，取得令牌后保存帐户信息，以RESULT_OK结束；失败时提示，留在本界面
 */
public class VDiskLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		final EditText account = (EditText) findViewById(R.id.loginAccount);
		final EditText password = (EditText) findViewById(R.id.loginPassword);
		final CheckBox weibo = (CheckBox) findViewById(R.id.loginVdiskCheckBox);
		findViewById(R.id.loginSubmitBtn).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Only the account is trimmed; the password is passed exactly as typed.
				final String acc = account.getText().toString().trim();
				final String pw = password.getText().toString();
				final boolean isSina = weibo.isChecked();
				// 取令牌要等网络，在后台线程中进行
				new Thread() {
					public void run() {
						VdiskUtil.getAuthToken(acc, pw, isSina);
						runOnUiThread(new Runnable() {
							public void run() {
								// Success is judged by whether the shared VDiskAPI now holds a
								// token, not by any return value.
								if (VdiskUtil.getApi().isTokenNull()) {
									FeUtil.showToast(VDiskLoginActivity.this, R.string.operate_failed);
								} else {
									setResult(RESULT_OK);
									finish();
								}
							}
						});
					}
				}.start();
			}
		});
		findViewById(R.id.loginBackBtn).setOnClickListener(new View.OnClickListener() {
			// Leaves without setting a result, so the caller sees the default result.
			public void onClick(View v) {
				finish();
			}
		});
	}
}
