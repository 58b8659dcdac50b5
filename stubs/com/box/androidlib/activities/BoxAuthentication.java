/*
 * Stand-in for the sign-in screen of Box's Android library (com.box.androidlib.activities), whose
 * service cannot be had. It asks for an account name and signs it in to the Box stand-in (the disks
 * of BoxSynchronous; any name is accepted and its folder made), then finishes with RESULT_OK and
 * the token in the extra "AUTH_TOKEN". Back cancels.
 */
package com.box.androidlib.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.baidu.clouddriveapi.CloudDriveClient;
import com.box.androidlib.BoxSynchronous;

import java.io.IOException;

public class BoxAuthentication extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		final EditText account = new EditText(this);
		account.setHint("Box account");
		Button ok = new Button(this);
		ok.setText(android.R.string.ok);
		ok.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					String token = CloudDriveClient.login(BoxSynchronous.KIND, account.getText().toString());
					setResult(RESULT_OK, new Intent().putExtra("AUTH_TOKEN", token));
					finish();
				} catch (IOException e) {
					Toast.makeText(BoxAuthentication.this, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
		layout.addView(account);
		layout.addView(ok);
		setContentView(layout);
	}
}
