/*
 * Sign-in screen. The submit button reads the account and password, and a new thread signs in at
 * Facebook's token endpoint, hands the token to the FacebookServer from SocialShareUtil and calls
 * writeComment. The activity finishes right after starting the thread, so sign-in and posting go
 * on with no screen and report nothing here.
 */
package lordatix.filexpert.baidu.SocialShare.FacebookServer;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SocialShare.SocialServerBase;
import lordatix.filexpert.baidu.SocialShare.SocialShareUtil;

/**
 * Facebook sign-in (layout login), started by FacebookServer.startServer: the token it gets is handed
 * to that server, which saves it and posts the waiting comment.
 */
public class FacebookLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		final EditText accountView = (EditText) findViewById(R.id.loginAccount);
		final EditText passwordView = (EditText) findViewById(R.id.loginPassword);

		findViewById(R.id.loginSubmitBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String account = accountView.getText().toString();
				final String password = passwordView.getText().toString();
				// The network request runs on its own thread because Android does not allow
				// network access on the main thread.
				new Thread() {
					public void run() {
						// The cast assumes the server registered under R.string.facebook is a
						// FacebookServer.
						FacebookServer server = (FacebookServer) SocialShareUtil.getServer(R.string.facebook);
						server.setAccessToken(SocialServerBase.signIn("https://graph.facebook.com/oauth/access_token",
								account, password));
						// writeComment is called with whatever token signIn returned.
						server.writeComment();
					}
				}.start();
				finish();
			}
		});
		findViewById(R.id.loginBackBtn).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
