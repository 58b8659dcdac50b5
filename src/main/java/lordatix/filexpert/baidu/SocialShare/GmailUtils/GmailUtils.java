/*
 * Opens a Gmail compose screen with the given text as the body, or shows a failure toast when the
 * app cannot be started.
 */
package lordatix.filexpert.baidu.SocialShare.GmailUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * Hands the comment to the Gmail app as the text of a new mail.
 */
public class GmailUtils {
	public static void sendGmailMessage(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The message/rfc822 type marks the intent as an email.
		intent.setType("message/rfc822");
		// The package restricts the target to Gmail, so no chooser appears; if Gmail is missing,
		// startActivity throws ActivityNotFoundException.
		intent.setPackage("com.google.android.gm");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		try {
			FileLister.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FeUtil.showToastSafeWay(R.string.social_share_fail);
		}
	}
}
