/*
 * Opens the device's messaging app with a new message that already holds the given text. If no app
 * can handle the request, a failure toast is shown instead.
 */
package lordatix.filexpert.baidu.SocialShare.SMSUtils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * Hands the comment to the messaging app as the text of a new SMS.
 */
public class SMSUtils {
	public static void sendShortMessage(String text) {
		// The bare "smsto:" URI carries no number, so the user picks the recipient in the
		// messaging app.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		try {
			FileLister.getInstance().startActivity(intent);
		} catch (ActivityNotFoundException e) {
			FeUtil.showToastSafeWay(R.string.social_share_fail);
		}
	}
}
