/*
 * Robolectric tests of Bluetooth file sharing through the lister's UI. They cover serving a folder
 * with the OBEX FTP server service, browsing the device found ("localhost"), copying both ways,
 * searching and sending by object push. makeFolders fills share and local folders with seeded
 * random bytes and points "bluetooth.inbox" at a folder beside the storage root, where pushed
 * files are checked. It then enables the shadow adapter and starts the lister; stopSharing stops
 * the server service afterwards so a share never carries into the next test. The waiting helpers
 * idle the main looper and also sleep in real time, because radio work runs on other threads.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassDataProvider;
import lordatix.filexpert.baidu.bluetooth.ObexFTP.FeObexFTPServerService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class BluetoothTest {
	private File root;
	private File share;
	private File local;
	private File inbox;
	private FileLister fl;

	/**
	 * Contents come from a Random seeded with the size, so the same size always gives the same
	 * bytes; parent folders are created first.
	 */
	static void fill(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		byte[] b = new byte[size];
		new Random(size).nextBytes(b);
		FileOutputStream out = new FileOutputStream(f);
		out.write(b);
		out.close();
	}

	static byte[] bytes(File f) throws IOException {
		return Files.readAllBytes(f.toPath());
	}

	@Before
	public void makeFolders() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = Environment.getExternalStorageDirectory();
		// share is the folder that gets served; the tests check that only its contents, not the
		// storage root, appear on the device.
		share = new File(root, "share");
		local = new File(root, "local");
		fill(new File(share, "a.txt"), 7000);
		fill(new File(share, "b.txt"), 20);
		fill(new File(share, "music/c.mp3"), 30);
		fill(new File(local, "d.txt"), 9000);
		// The inbox sits outside the storage root, so pushed files cannot be confused with the
		// shared ones.
		inbox = new File(root.getParentFile(), "inbox");
		System.setProperty("bluetooth.inbox", inbox.getPath());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		fl = startLister();
	}

	@After
	public void stopSharing() {
		if (FeObexFTPServerService.started) {
			FeObexFTPServerService.stopObexFTPService(fl, "");
		}
	}

	/** Runs the main looper (waiting in real time for the radio) until no list is read and no task runs. */
	static void settle(FileLister fl) throws InterruptedException {
		// Done only after five quiet rounds in a row, not one, so a short gap while work is handed
		// between threads is not taken as the end. Each round idles the main looper and sleeps 5
		// ms, and the assert fails after 2000 rounds.
		for (int i = 0, quiet = 0; quiet < 5; i++) {
			assertTrue("still waiting", i < 2000);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
			Dialog d = ShadowDialog.getLatestDialog();
			// A wait dialog is recognised by its wait_dlg_txt view rather than its title.
			boolean waiting = fl.m_goto_in_progress || fl.mBatchTaskMgr.getManagedTasksNumber() > 0
					|| d != null && d.isShowing() && d.findViewById(R.id.wait_dlg_txt) != null;
			quiet = waiting ? 0 : quiet + 1;
		}
	}

	/** Waits until a popup offers item. */
	static void awaitPopup(String item) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// Searches the first ListView inside the latest showing dialog; items are compared
			// with equals against the text, so only string items can match.
			ListView lv = d == null || !d.isShowing() ? null : findList(d.getWindow().getDecorView());
			for (int j = 0; lv != null && j < lv.getCount(); j++) {
				if (item.equals(lv.getItemAtPosition(j))) {
					return;
				}
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no popup with " + item);
	}

	private static ListView findList(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView lv = findList(((ViewGroup) v).getChildAt(i));
			if (lv != null) {
				return lv;
			}
		}
		return null;
	}

	/**
	 * Only the latest toast is compared, so a matching toast replaced by a later one is missed.
	 */
	static void awaitToast(String text) throws InterruptedException {
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (text.equals(ShadowToast.getTextOfLatestToast())) {
				return;
			}
			Thread.sleep(5);
		}
		throw new AssertionError("no toast " + text + ", last " + ShadowToast.getTextOfLatestToast());
	}

	private void open(File dir) {
		fl.gotoDirGeneric(dir.getPath(), DIR_ENTER_MODE.FORWARD, 0);
	}

	private void longPress(String name) {
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf(name), 0);
	}

	/** Home, Network, Bluetooth (OBEX FTP), then the device found. */
	private void browseTheDeviceFound() throws InterruptedException {
		// From Home: remote, then the OBEX client entry; discovery must find exactly "localhost"
		// before it is tapped and listed.
		fl.gotoDirGeneric(ClassDataProvider.HomeURL, DIR_ENTER_MODE.FORWARD, 12);
		tapRow(fl, fl.getString(R.string.remote));
		tapRow(fl, fl.getString(R.string.create_obex_client));
		settle(fl);
		assertEquals(Arrays.asList("localhost"), rows(fl));
		tapRow(fl, "localhost");
		settle(fl);
	}

	private void sendToTheDeviceFound() throws InterruptedException {
		// The device picker fills in once discovery ends, so the popup is awaited before the
		// click; success is known only from the toast.
		awaitPopup("localhost");
		clickPopup("localhost");
		awaitToast(fl.getString(R.string.send_successful));
	}

	@Test
	public void shareAFolderThenBrowseItOverBluetoothAndCopyBothWays() throws Exception {
		open(root);
		// Long-press the folder, then network share and OBEX FTP on: that starts the server
		// service on this folder.
		longPress("share");
		clickPopup(fl.getString(R.string.network_share));
		clickPopup(fl.getString(R.string.obexftp_on));
		assertTrue(FeObexFTPServerService.started);

		browseTheDeviceFound();
		// The tab is titled "OBEX", and folders are listed before files.
		assertEquals("OBEX", ((TextView) fl.getCurrentTab().findViewById(R.id.tv_tab_title)).getText());
		assertEquals(Arrays.asList("music", "a.txt", "b.txt"), rows(fl));
		tapRow(fl, "music");
		settle(fl);
		assertEquals(Arrays.asList("c.mp3"), rows(fl));

		longPress("c.mp3");
		clickPopup(fl.getString(R.string.copy));
		open(local);
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle(fl);
		assertArrayEquals(bytes(new File(share, "music/c.mp3")), bytes(new File(local, "c.mp3")));

		longPress("d.txt");
		clickPopup(fl.getString(R.string.copy));
		// Going back from the local folder returns to the remote music folder, so the paste
		// uploads d.txt there.
		fl.backProcess();
		settle(fl);
		assertEquals("back in the folder left", Arrays.asList("c.mp3"), rows(fl));
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle(fl);
		assertArrayEquals(bytes(new File(local, "d.txt")), bytes(new File(share, "music/d.txt")));
		assertEquals(Arrays.asList("c.mp3", "d.txt"), rows(fl));
		fl.backProcess();
		settle(fl);
		assertEquals(Arrays.asList("music", "a.txt", "b.txt"), rows(fl));
	}

	@Test
	public void searchingABrowsedFolderSearchesThatFolder() throws Exception {
		// A nested music/music folder checks that the search also reaches subfolders of the folder
		// being browsed.
		fill(new File(share, "music/music/e.mp3"), 5);
		open(root);
		longPress("share");
		clickPopup(fl.getString(R.string.network_share));
		clickPopup(fl.getString(R.string.obexftp_on));
		browseTheDeviceFound();
		tapRow(fl, "music");
		settle(fl);
		fl.onNewIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "mp3"));
		// The search finishes asynchronously, so settle repeats (at most 200 times) until the
		// lister switches to search-result mode.
		for (int i = 0; i < 200 && fl.mRunningMode != Mode.SEARCH_RESULT_MODE; i++) {
			settle(fl);
		}
		assertEquals(Arrays.asList("c.mp3", "e.mp3"), rows(fl));
	}

	@Test
	public void sendAFileByObjectPushToTheDeviceFound() throws Exception {
		open(local);
		longPress("d.txt");
		clickPopup(fl.getString(R.string.send));
		clickPopup(fl.getString(R.string.send_via_bt));
		sendToTheDeviceFound();
		assertArrayEquals(bytes(new File(local, "d.txt")), bytes(new File(inbox, "d.txt")));
	}

	@Test
	public void withBluetoothOffTheTurnOnRequestComesFirst() throws Exception {
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		shadowOf(bt).setEnabled(false);
		// With the adapter off, starting a Bluetooth share asks to enable it (request code 296)
		// before anything starts; a refusal leaves nothing shared.
		tapRow(fl, fl.getString(R.string.share_my_contents));
		tapRow(fl, fl.getString(R.string.start_share_via_bluetooth));
		ShadowActivity.IntentForResult req = shadowOf(fl).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, req.intent.getAction());
		assertEquals(296, req.requestCode);
		shadowOf(fl).receiveResult(req.intent, Activity.RESULT_CANCELED, null);
		assertFalse("refused: nothing shared", FeObexFTPServerService.started);

		open(root);
		longPress("share");
		clickPopup(fl.getString(R.string.network_share));
		clickPopup(fl.getString(R.string.obexftp_on));
		// Sharing from a folder's popup asks with the same code, and the share starts only once
		// the result comes back OK.
		req = shadowOf(fl).getNextStartedActivityForResult();
		assertEquals(296, req.requestCode);
		assertFalse(FeObexFTPServerService.started);
		shadowOf(bt).setEnabled(true);
		shadowOf(fl).receiveResult(req.intent, Activity.RESULT_OK, null);
		browseTheDeviceFound();
		assertEquals("the folder is shared, not the storage", Arrays.asList("music", "a.txt", "b.txt"), rows(fl));

		shadowOf(bt).setEnabled(false);
		open(local);
		longPress("d.txt");
		clickPopup(fl.getString(R.string.send));
		clickPopup(fl.getString(R.string.send_via_bt));
		// Sending asks with code 297; after OK the send carries on to the device picker.
		req = shadowOf(fl).getNextStartedActivityForResult();
		assertEquals(297, req.requestCode);
		shadowOf(bt).setEnabled(true);
		shadowOf(fl).receiveResult(req.intent, Activity.RESULT_OK, null);
		awaitPopup("localhost"); // the send goes on to the devices found
	}

	@Test
	public void aPhonesFolderListingGivesNamesFoldersAndSizes() throws Exception {
		// The listing escapes é, <, > and & as XML entities, and one name carries non-ASCII
		// letters directly; the rows must show them decoded.
		final String listing = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<!DOCTYPE folder-listing SYSTEM \"obex-folder-listing.dtd\">\n"
				+ "<folder-listing version=\"1.0\">\n"
				+ "  <parent-folder/>\n"
				+ "  <file name=\"r&#233;sum&#233; &lt;1&gt;.pdf\" size=\"34567\" modified=\"20120501T132000Z\" user-perm=\"R\"/>\n"
				+ "  <folder name=\"Photos &amp; Videos\" modified=\"20120501T132000Z\" user-perm=\"RWD\"/>\n"
				+ "  <file name=\"\u00dcn\u00efcode.txt\" size=\"5\"/>\n"
				+ "</folder-listing>\n";
		// A simulated phone: a session notifier that accepts one FTP session on a background
		// thread, allows every path change and answers every get with the listing above.
		final SessionNotifier phone = (SessionNotifier) Connector.open("btgoep://localhost:1106;name=FTP");
		new Thread() {
			public void run() {
				try {
					phone.acceptAndOpen(new ServerRequestHandler() {
						public int onSetPath(HeaderSet request, HeaderSet reply,
								boolean backup, boolean create) {
							return ResponseCodes.OBEX_HTTP_OK;
						}

						public int onGet(Operation op) {
							try {
								OutputStream out = op.openOutputStream();
								out.write(listing.getBytes("UTF-8"));
								out.close();
							} catch (IOException e) {
								return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
							}
							return ResponseCodes.OBEX_HTTP_OK;
						}
					});
				} catch (IOException e) {
				}
			}
		}.start();
		try {
			browseTheDeviceFound();
			assertEquals(Arrays.asList("Photos & Videos", "r\u00e9sum\u00e9 <1>.pdf", "\u00dcn\u00efcode.txt"), rows(fl));
			FeLogicFileDataProvider p = (FeLogicFileDataProvider) FileLister.getCurrentProvider();
			// The folder row and the file rows come back with different types, and file lengths
			// come from the size attribute, also when modified and user-perm are absent.
			assertEquals(1, p.getWritableLogicFile(0).getType());
			assertEquals(0, p.getWritableLogicFile(1).getType());
			assertEquals(34567, p.getWritableLogicFile(1).length());
			assertEquals(5, p.getWritableLogicFile(2).length());
		} finally {
			// The notifier is closed even when an assert fails, so the phone's session does not
			// outlive the test.
			phone.close();
		}
	}
}
