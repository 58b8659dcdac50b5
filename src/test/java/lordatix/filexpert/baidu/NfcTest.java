/*
 * Drives NFC tap-to-share end to end inside Robolectric, with both phones in one process sharing
 * the same default NFC and Bluetooth adapters. setUp mounts external storage, writes a 50000-byte
 * file, turns on the NFC feature and both adapters, and starts a lister. Each test picks an item
 * through the long-press popup. It then takes the TapProcessActivity the lister started as the
 * sender. tap builds the receiver from the message the sender pushed, resolved as the receiving
 * system would, and pumps the main looper until both activities finish. The tests then check the
 * received bytes, the progress bar, toasts, dialogs and adapter-enable requests.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.BluetoothTest.bytes;
import static lordatix.filexpert.baidu.BluetoothTest.fill;
import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.util.concurrent.locks.LockSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;

import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassDataProvider;

/**
 * NFC tap to share: two phones on this machine, the sending activity's and the receiving activity's
 * ends joined by the stand-in over Robolectric's NFC and Bluetooth.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class NfcTest {
	/**
	 * file is the payload every send test uses, and received is the folder the receiving activity
	 * writes into.
	 */
	private File file;
	private File received;
	private FileLister fl;

	@Before
	public void setUp() throws Exception {
		// Without the mounted state the external storage folder is unavailable to the app under
		// Robolectric.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		file = new File(Environment.getExternalStorageDirectory(), "docs/photo.jpg");
		// The size matters: the first test expects the receiver's progress bar max and progress to
		// equal exactly 50000, so both must change together.
		fill(file, 50000);
		received = new File(Environment.getExternalStorageDirectory(), "FileExpert/received");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
		// NFC and Bluetooth are switched on here, and tests that need them off switch them off
		// afterwards.
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
		fl = startLister();
	}

	private void longPress(String name) {
		// The position is the row's index in the listed names, so a name that is not listed is
		// passed as -1.
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf(name), 0);
		// Running the posted work makes the popup exist before clickPopup looks for it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activity the menu started. */
	private TapProcessActivity startedTapActivity() {
		// getNextStartedActivity consumes the intent, so a second call would return a later start
		// or null.
		Intent i = shadowOf(fl).getNextStartedActivity();
		assertEquals(TapProcessActivity.class.getName(), i.getComponent().getClassName());
		// setup() runs the lifecycle through resume, which is where the sender registers what it
		// pushes.
		return Robolectric.buildActivity(TapProcessActivity.class, i).setup().get();
	}

	private static NdefMessage pushed() {
		// Reads whatever message was last set on the shared adapter; it is null until some
		// activity has pushed one.
		return shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).getNdefPushMessage();
	}

	/** The message's NDEF_DISCOVERED intent, resolved by the package manager as the other phone's system does. */
	private static Intent discovered(NdefMessage m) {
		// The first record's URI becomes the intent data, so the manifest filter for that URI
		// decides which activity opens. The whole message rides along in the messages extra as a
		// one-element array.
		Intent i = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED, m.getRecords()[0].toUri())
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { m });
		// resolveActivity returns null when no filter matches, and the next line would then throw.
		ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(i, 0);
		return i.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
	}

	/** The other phone touches the sender: its app is started for the pushed message; waits until both are done. */
	private TapProcessActivity tap(TapProcessActivity sender) {
		// The receiver is created only after the sender's setup, so pushed() already holds the
		// sender's message.
		TapProcessActivity receiver = Robolectric.buildActivity(TapProcessActivity.class, discovered(pushed())).setup().get();
		// Stops only when both activities are finishing. At 3000 rounds of 10 ms each, a stalled
		// transfer fails after about 30 seconds.
		for (int i = 0; !(sender.isFinishing() && receiver.isFinishing()); i++) {
			assertTrue("transfer not finished", i < 3000);
			// The pause lets the transfer threads progress, and idle() then delivers the results
			// they posted to the UI.
			LockSupport.parkNanos(10000000L);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return receiver;
	}

	@Test
	public void tapShareAFileAndTheOtherPhoneGetsItWithProgress() throws Exception {
		fl.gotoDirGeneric(file.getParent(), DIR_ENTER_MODE.FORWARD, 0);
		longPress("photo.jpg");
		clickPopup(fl.getString(R.string.send));
		clickPopup(fl.getString(R.string.nfc_tapping));
		TapProcessActivity receiver = tap(startedTapActivity());
		// The file arrives under its own name in the received folder with identical bytes.
		assertArrayEquals(bytes(file), bytes(new File(received, "photo.jpg")));
		ProgressBar bar = (ProgressBar) receiver.findViewById(R.id.nfc_pbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(50000, bar.getMax());
		assertEquals(50000, bar.getProgress());
	}

	@Test
	public void aFailedReceiveOrSendIsNotShownAsASuccess() throws Exception {
		// A directory standing at the target path makes the receiver's write fail.
		new File(received, "photo.jpg").mkdirs();
		fl.gotoDirGeneric(file.getParent(), DIR_ENTER_MODE.FORWARD, 0);
		longPress("photo.jpg");
		clickPopup(fl.getString(R.string.send));
		clickPopup(fl.getString(R.string.nfc_tapping));
		TapProcessActivity sender = startedTapActivity();
		TapProcessActivity receiver = tap(sender);
		assertTrue(ShadowToast.showedToast(fl.getString(R.string.nfc_receive_failed)));
		for (Activity a : new Activity[] { sender, receiver }) {
			String shown = ((TextView) a.findViewById(R.id.nfc_main_info)).getText().toString();
			// Neither screen moved past its connecting text, so no success message replaced it.
			assertTrue(shown, shown.startsWith(fl.getString(R.string.nfc_connecting)));
		}
	}

	@Test
	public void tapShareAnAppAndItsApkArrivesToBeInstalled() throws Exception {
		StartApp.install("target/theme1.apk");
		fl.gotoDirGeneric(ClassDataProvider.HomeURL, DIR_ENTER_MODE.FORWARD, 12);
		tapRow(fl, fl.getString(R.string.myapps));
		// The app list loads in the background: up to 2000 rounds of 5 ms, about 10 seconds, are
		// allowed for the row to appear.
		for (int i = 0; i < 2000 && !rows(fl).contains("Blue theme"); i++) {
			LockSupport.parkNanos(5000000L);
			shadowOf(Looper.getMainLooper()).idle();
		}
		longPress("Blue theme");
		// For an app the popup offers NFC tapping directly, with no send submenu first.
		clickPopup(fl.getString(R.string.nfc_tapping));
		TapProcessActivity receiver = tap(startedTapActivity());
		File apk = new File(received, "theme1.apk");
		assertArrayEquals(bytes(new File("target/theme1.apk")), bytes(apk));
		// After receiving an APK, the receiver starts a view intent carrying the file URI and the
		// package-archive MIME type.
		Intent install = shadowOf(receiver).getNextStartedActivity();
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}

	@Test
	public void theSenderPushesTheAppLinkFirstWhichOpensTheAppOnTheOtherPhone() {
		// The data is a bare path with no scheme, built directly rather than through the lister's
		// menu.
		Intent send = new Intent().setClass(fl, TapProcessActivity.class).setData(Uri.parse(file.getPath()));
		Robolectric.buildActivity(TapProcessActivity.class, send).setup();
		NdefMessage m = pushed();
		// The first pushed record is the app's download link, not the file.
		assertEquals(Uri.parse("http://downloads.example/software/FileExpertLatest.apk"), m.getRecords()[0].toUri());
		// That link resolves back to TapProcessActivity, which is what opens the app on the other
		// phone.
		assertEquals(TapProcessActivity.class.getName(), discovered(m).getComponent().getClassName());
	}

	@Test
	public void withNfcOffOrBluetoothOffTheActivityAsksOnce() {
		Intent send = new Intent().setClass(fl, TapProcessActivity.class).setData(Uri.parse(file.getPath()));
		shadowOf(NfcAdapter.getDefaultAdapter(fl)).setEnabled(false);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		Activity a = Robolectric.buildActivity(TapProcessActivity.class, send).setup().get();
		// With both adapters off, a dialog appears instead of any enable request.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		// With NFC on and Bluetooth off, exactly one Bluetooth enable request is made, and
		// cancelling it finishes the activity.
		shadowOf(NfcAdapter.getDefaultAdapter(fl)).setEnabled(true);
		a = Robolectric.buildActivity(TapProcessActivity.class, send).setup().get();
		ShadowActivity.IntentForResult req = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, req.intent.getAction());
		assertNull(shadowOf(a).getNextStartedActivityForResult());
		shadowOf(a).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void withoutNfcTheActivitySaysSo() {
		ShadowNfcAdapter.setNfcHardwareExists(false);
		// A generic share intent with a stream resolves to TapProcessActivity even when the device
		// has no NFC hardware.
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)).setType("image/jpeg");
		ResolveInfo ri = fl.getPackageManager().resolveActivity(share, 0);
		assertEquals(TapProcessActivity.class.getName(), ri.activityInfo.name);
		Activity a = Robolectric.buildActivity(TapProcessActivity.class, share.setClassName(fl, ri.activityInfo.name)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		FEAlertDialog d = (FEAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(fl.getString(R.string.nfc_no_dev_warning), d.getMsgV().getText().toString());
		// The warning dialog's negative button is what finishes the activity.
		d.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(a.isFinishing());
	}
}
