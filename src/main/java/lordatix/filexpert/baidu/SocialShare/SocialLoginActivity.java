package lordatix.filexpert.baidu.SocialShare;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;

import lordatix.filexpert.baidu.R;

public class SocialLoginActivity extends Activity {
	private EditText accountView;
	private EditText passwordView;
	private Button submitButton;
	private Button backButton;
	
	int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		Intent intent = getIntent();
		mode = intent.getIntExtra("mode", 0);
		
		// mode is a channel's R.string id; the default of 0 matches no channel.
		accountView = (EditText)findViewById(R.id.loginAccount);
		passwordView = (EditText)findViewById(R.id.loginPassword);
		
		// Masks the typed password.
		passwordView.setInputType(InputType.TYPE_CLASS_TEXT | 
				InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		submitButton = (Button)findViewById(R.id.loginSubmitBtn);
		backButton = (Button)findViewById(R.id.loginBackBtn);
		
		submitButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				
				// Both fields are read as typed; empty input is passed on unchanged.
				String account = accountView.getText().toString();
				String password = passwordView.getText().toString();
				
				// Only a server cached by an earlier SocialShareUtil call is returned; this screen
				// never creates one. There is none when the screen was restored after the app's
				// process had ended, and then the comment it waited for is gone.
				SocialShareServer server = SocialShareUtil.getServer(mode);
				// The results of getToken and writeComment are ignored, and the screen closes
				// whether the login worked or not.
				if (server != null) {
					server.getToken(account, password);
					server.writeComment();
				}
				
				finish();
			}
		});
		
		backButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
