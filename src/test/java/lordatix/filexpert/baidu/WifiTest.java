/*
 * Robolectric tests of Wi-Fi transfer in which the app sends to its own receiver over loopback
 * sockets. setUp builds a docs/pack tree and gives the phone a 127.0.0.x Wi-Fi address. Tests then
 * switch receiving on or off from the share page and either send through the UI or act as the peer
 * with raw sockets. Receiver threads run alongside the test, so every helper polls in 10 ms steps:
 * for a port to open or close, for the accept question, or for a toast. Each test leaves the
 * receiver running until tearDown stops it.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.BluetoothTest.awaitPopup;
import static lordatix.filexpert.baidu.BluetoothTest.awaitToast;
import static lordatix.filexpert.baidu.BluetoothTest.bytes;
import static lordatix.filexpert.baidu.BluetoothTest.fill;
import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.concurrent.locks.LockSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassDataProvider;
import valvolio.java.FileTransferOverStream.ByteStream;
import valvolio.java.FileTransferOverStream.CommandSender;

/**
 * Wi-Fi transfer between two phones: the peer is the app itself, its receiver listening on this machine,
 * found by the sweep of the phone's Wi-Fi /24 (127.0.0.x).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class WifiTest {
	/**
	 * External storage root; the received folder lies beneath it.
	 */
	private File root;
	/**
	 * Folder sent in the tests: a.txt 10 bytes, b.bin 70000, sub/c.txt 6.
	 */
	private File pack;
	/**
	 * Where the receiver saves incoming files.
	 */
	private File received;
	private FileLister fl;

	@Before
	public void setUp() throws Exception {
		org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		pack = new File(root, "docs/pack");
		fill(new File(pack, "a.txt"), 10);
		fill(new File(pack, "b.bin"), 70000);
		fill(new File(pack, "sub/c.txt"), 6);
		received = new File(root, "FileExpert/received");
		fl = startLister();
		// The sweep covers this address's /24, so the receiver on loopback is found.
		StartApp.wifi("127.0.0.2");
	}

	@After
	public void tearDown() {
		// Stopped only when running, as tests end with receiving on.
		if (WiFiFileReceiver.isReceiverStarted()) {
			WiFiFileReceiver.disableService();
		}
	}

	/** Share page, then its Wi-Fi receive row (on or off); waits until the detect port answers or is closed. */
	private void toggleReceiving(boolean on) throws Exception {
		// Opens the share page through its data provider URL.
		fl.gotoDirGeneric(ClassDataProvider.ShareURL, DIR_ENTER_MODE.FORWARD, 12);
		tapRow(fl, fl.getString(on ? R.string.enable_wifi_recv : R.string.disable_wifi_recv));
		// After the tap the row flips to its opposite label, which shows the state changed.
		assertTrue(rows(fl).contains(fl.getString(on ? R.string.disable_wifi_recv : R.string.enable_wifi_recv)));
		// Polls for up to 2000 × 10 ms, about 20 seconds, until the port state matches the
		// request.
		for (int i = 0; detectPortOpen() != on; i++) {
			assertTrue("detect port still " + (on ? "closed" : "open"), i < 2000);
			LockSupport.parkNanos(10000000L);
		}
	}

	/**
	 * Any IOException, not only a refused connect, counts as closed.
	 */
	private static boolean detectPortOpen() {
		try {
			new Socket("127.0.0.1", WiFiFileReceiver.WIFI_DETECT_PORT).close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/** The transfer port is bound on its own thread, a moment after the discovery port. */
	private static Socket connectTransfer() throws Exception {
		// Only ConnectException is retried, up to 2000 × 10 ms; any other error goes to the test.
		for (int i = 0;; i++) {
			try {
				return new Socket("127.0.0.1", WiFiFileReceiver.WIFI_TRANSFER_PORT);
			} catch (ConnectException e) {
				assertTrue("transfer port closed", i < 2000);
				LockSupport.parkNanos(10000000L);
			}
		}
	}

	/** The pack folder's long-press, Send, then Wi-Fi. */
	private void sendPack() {
		// Lists pack's parent so the pack row can be long-pressed.
		fl.gotoDirGeneric(pack.getParent(), DIR_ENTER_MODE.FORWARD, 0);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("pack"), 0);
		clickPopup(fl.getString(R.string.send));
		clickPopup(fl.getString(R.string.sendWifi));
	}

	/** Waits until the receiver asks whether to accept the files, then answers with that button. */
	private static void answer(int button) {
		// Each round idles the main looper so the dialog the receiver posts can show. Up to 3000
		// rounds of 10 ms are allowed.
		for (int i = 0; i < 3000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// The accept dialog is told apart from others by its title id.
			if (d instanceof FEAlertDialog && d.isShowing() && ((FEAlertDialog) d).getTittleId() == R.string.getFileByWifi) {
				((FEAlertDialog) d).getButton(button).performClick();
				// Idles again so the work behind the click runs before returning.
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			LockSupport.parkNanos(10000000L);
		}
		fail("no question from the receiver");
	}

	@Test
	public void receiveOnThenSendAFolderToTheDeviceFoundGivesTheSameTree() throws Exception {
		toggleReceiving(true);
		sendPack();
		// The found device is listed under the model name that the detect port answers with.
		awaitPopup(Build.MODEL);
		clickPopup(Build.MODEL);
		answer(DialogInterface.BUTTON_POSITIVE);
		awaitToast(fl.getString(R.string.wifireceriv_ok));
		for (String f : new String[] { "a.txt", "b.bin", "sub/c.txt" }) {
			// Files land under received/pack, keeping the folder's tree.
			assertArrayEquals(f, bytes(new File(pack, f)), bytes(new File(received, "pack/" + f)));
		}
		// the receiver opens its folder through FileLister, which is singleTop
		fl.onNewIntent(shadowOf(fl).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(received.getPath(), fl.getCurrentPath());
	}

	@Test
	public void receiveOffClosesThePortsAndEachAnswerOrRefusalEndsItsConnection() throws Exception {
		toggleReceiving(true);
		Socket probe = new Socket("127.0.0.1", WiFiFileReceiver.WIFI_DETECT_PORT);
		probe.setSoTimeout(5000);
		// The detect port sends "FileExpert", then the model name, then closes.
		assertEquals("FileExpert", ByteStream.toString(probe.getInputStream()));
		assertEquals(Build.MODEL, ByteStream.toString(probe.getInputStream()));
		assertEquals("the answer ends the connection", -1, probe.getInputStream().read());
		toggleReceiving(false);
		try {
			// Once receiving is off the transfer port must refuse connections; a connect reaches
			// fail.
			new Socket("127.0.0.1", WiFiFileReceiver.WIFI_TRANSFER_PORT).close();
			fail("transfer port still open");
		} catch (ConnectException e) {
		}
		sendPack();
		awaitToast("No device found");
		// on again, a push is asked about; Cancel ends its connection
		toggleReceiving(true);
		Socket peer = connectTransfer();
		peer.setSoTimeout(5000);
		answer(DialogInterface.BUTTON_NEGATIVE);
		// Refusing makes the receiver close the connection, so the peer reads end of stream.
		assertEquals(-1, peer.getInputStream().read());
	}

	/**
	 * Reads the notification posted with id 0, where the receiver shows its progress.
	 */
	private static Notification progressNotification() {
		NotificationManager nm = (NotificationManager) org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	@Test
	public void theNotificationShowsProgressAndAStreamEndingEarlyFails() throws Exception {
		toggleReceiving(true);
		Socket peer = connectTransfer();
		answer(DialogInterface.BUTTON_POSITIVE);
		OutputStream os = peer.getOutputStream();
		// Acts as the peer: two values of 1 and the name "half.bin", then a declared length of
		// 40000 followed by only 20000 bytes.
		ByteStream.toStream(os, 1);
		ByteStream.toStream(os, 1);
		ByteStream.toStream(os, "half.bin");
		ByteStream.toStream(os, 40000);
		os.write(new byte[20000]);
		os.flush();
		ProgressBar bar = null;
		// Inflates the notification's remote views on each poll to read the bar, until it exists
		// and reports at least 16384.
		for (int i = 0; bar == null || bar.getProgress() < 16384; i++) {
			assertTrue("no progress shown", i < 3000);
			LockSupport.parkNanos(10000000L);
			Notification n = progressNotification();
			if (n != null) {
				bar = (ProgressBar) n.contentView.apply(fl, new FrameLayout(fl)).findViewById(R.id.progressBar);
			}
		}
		// The bar's maximum is the declared file length.
		assertEquals(40000, bar.getMax());
		// the peer goes away before the end of the file, then after a whole file without the end command
		peer.close();
		awaitToast(fl.getString(R.string.wifireceriv_no));
		ShadowToast.reset();
		peer = new Socket("127.0.0.1", WiFiFileReceiver.WIFI_TRANSFER_PORT);
		answer(DialogInterface.BUTTON_POSITIVE);
		// A whole file is sent with no end command, so closing still ends in the failure toast.
		CommandSender.send(new File(pack, "a.txt"), peer.getOutputStream(), null, fl);
		peer.close();
		awaitToast(fl.getString(R.string.wifireceriv_no));
		// Even so, a.txt was saved complete before the failure.
		assertArrayEquals(bytes(new File(pack, "a.txt")), bytes(new File(received, "a.txt")));
	}
}
