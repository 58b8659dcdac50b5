package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import lordatix.filexpert.baidu.R;

public class KDriveAuthActivity extends Activity {

	private WebView showWebView;
	public static String auth_Id = "";
	public static final int SUCCESS = 1;
	public static final int FAIL = 2;

	public boolean isUsingQQAccount = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginwebview);
		showWebView = (WebView) findViewById(R.id.show_webview);
		showWebView.setWebViewClient(new MyWebViewClient());

		Intent intent = getIntent();
		if (!intent.equals(null)) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// Nothing loads unless the starting intent carries a "url" extra.
				if (bundle.containsKey("url")) {
					String url = bundle.getString("url");
					WebSettings webSettings = showWebView.getSettings();
					webSettings.setJavaScriptEnabled(true); // 支持js
					webSettings.setSupportZoom(true); // 设置出现缩放工具
					showWebView.requestFocus();
					showWebView.loadUrl(url);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history first and only leaves the activity when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && showWebView.canGoBack()) {
			showWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyWebViewClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith("sybedor://login")) {
				String[] str = url.split("=");
				String oauthToken = str[2];
				String verifier = str[1].substring(0, 9);
				Intent intent = new Intent();
				intent.setAction("lordatix.filexpert.baidu.action.ACESS_TOKEN");
				// Setting the package keeps the broadcast to receivers in this app.
				intent.setPackage(getPackageName());
				intent.putExtra("oauthToken", oauthToken);
				intent.putExtra("veryfier", verifier);
				sendBroadcast(intent);
				finish();
			} else {
				// Loading here and returning true keeps every other link inside this WebView.
				view.loadUrl(url);
			}
			return true;
		}

		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			finish();
			return;
		}
	}
}
