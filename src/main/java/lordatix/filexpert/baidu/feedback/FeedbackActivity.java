/*
 * Collects a feedback message and an optional reply address from its layout and passes them to
 * whichever mail app handles a mailto intent addressed to the app's email string. goFeedback opens
 * this screen from the file list. The button calls send, which refuses an empty message with a
 * toast, builds the mail and closes the screen.
 */
package lordatix.filexpert.baidu.feedback;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * 意见反馈：用户写下意见和邮箱，交给邮件程序发给开发者
 */
public class FeedbackActivity extends Activity {

	public static void goFeedback(FileLister lister) {
		lister.startActivity(new Intent(lister, FeedbackActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String msg = ((EditText) findViewById(R.id.fb_msg)).getText().toString().trim();
		if (msg.length() == 0) {
			FeUtil.showToast(this, R.string.feedback_alert);
			return;
		}
		String mail = ((EditText) findViewById(R.id.fb_user_mail)).getText().toString().trim();
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.emailaddr)));
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedback_title));
		// The body is the message, a blank line, then the label and the typed address, even when
		// that address is empty.
		intent.putExtra(Intent.EXTRA_TEXT, msg + "\n\n" + getString(R.string.feedback_user_mail) + " " + mail);
		startActivity(intent);
		finish();
	}
}
