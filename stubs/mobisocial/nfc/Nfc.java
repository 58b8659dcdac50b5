/*
 * Stand-in for Mobisocial's EasyNFC class mobisocial.nfc.Nfc (no registry serves it): the members the
 * app calls, over Android's NfcAdapter (Robolectric's here). A message shared through it is what the
 * adapter pushes to a phone that touches this one while the activity is in front.
 */
package mobisocial.nfc;

import android.app.Activity;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;

public class Nfc {
	private final Activity mActivity;
	private NfcAdapter mAdapter;
	private NdefMessage mShared;

	public Nfc(Activity activity) {
		mActivity = activity;
	}

	public void onCreate(Activity activity) {
		mAdapter = NfcAdapter.getDefaultAdapter(activity);
	}

	/** the phone has an NFC adapter */
	public boolean isNativeNfcAvailable() {
		return mAdapter != null;
	}

	/** pushes message to the phone that touches this one, from now on while the activity is in front */
	public void share(NdefMessage message) {
		mShared = message;
		mAdapter.setNdefPushMessage(message, mActivity);
	}

	public void onResume(Activity activity) {
		if (mShared != null) {
			mAdapter.setNdefPushMessage(mShared, activity);
		}
	}

	public void onPause(Activity activity) {
		if (mShared != null) {
			mAdapter.setNdefPushMessage(null, activity);
		}
	}

	/** an NFC intent is taken (and dropped) here: true when intent was one */
	public boolean onNewIntent(Activity activity, Intent intent) {
		String action = intent.getAction();
		return NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action) || NfcAdapter.ACTION_TECH_DISCOVERED.equals(action)
				|| NfcAdapter.ACTION_TAG_DISCOVERED.equals(action);
	}
}
