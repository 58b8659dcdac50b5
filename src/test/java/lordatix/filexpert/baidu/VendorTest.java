/*
 * End-to-end tests of FileLister's vendor-server jobs (update check, promotions, usage statistics,
 * the new-apps market, app likes and handler lookup for unknown file types) against a VendorServer
 * on loopback, fed from a temporary folder. Each test writes the server's properties and files
 * with write(), starts FileLister, then polls. idle() parks 5 ms and drains the main looper, and
 * the await helpers repeat it up to 4000 times, about 20 seconds plus work, until a result
 * appears. Requests the app sent are read back with server.received(type) as JSON objects whose
 * "Data" object holds the checked fields; the server is stopped after every test.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.BluetoothTest.awaitPopup;
import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.statistics.StatisticsHelper;
import lordatix.filexpert.baidu.utils.DES;
import lordatix.filexpert.baidu.utils.HttpUtil;
import vendorserver.VendorServer;

/** The vendor server's jobs against its stand-in (stubs/vendorserver) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class VendorTest {
	private File root;
	/**
	 * Set to null by a test that stops the server itself, so stopServer skips it.
	 */
	private VendorServer server;
	/**
	 * Kept so tests can deliver new intents and run pause, stop and destroy on the same activity.
	 */
	private ActivityController<FileLister> controller;
	private FileLister fl;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context c = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so the device id read from secure settings is the same in every run.
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		root = Files.createTempDirectory("vendor").toFile();
		// Written before the server starts from this folder; exitSendsTheMenuClicksMade deletes it
		// again.
		write("keys", "FileXpert\nDES_KEY_PLACEHOLDER\n".getBytes("UTF-8"));
		server = VendorServer.start(root);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}

	private void write(String name, byte[] data) throws Exception {
		File f = new File(root, name);
		// Creates subfolders such as files/, apps/ and promotions/ on demand.
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	private void start() {
		// Unlike StartTest.startLister, the controller is kept for newIntent and teardown.
		controller = Robolectric.buildActivity(FileLister.class).setup().visible();
		fl = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the update check has ended. */
	private void awaitCheck() {
		// Bounded at 4000 passes, about 20 seconds; the final idle runs whatever the check's end
		// posted, such as notifications.
		for (int i = 0; i < 4000 && !fl.mUpdater.isCheckFinish(); i++) {
			idle();
		}
		assertTrue("no answer to the update check", fl.mUpdater.isCheckFinish());
		idle();
	}

	private static void idle() {
		// The network work runs on other threads; parking gives them time before the main looper
		// handles what they posted.
		java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) fl.getSystemService(Context.NOTIFICATION_SERVICE);
		// Null when no notification with that id is posted, which the tests use to assert absence.
		return shadowOf(nm).getNotification(id);
	}

	/** Opens a notification as the user does: its intent reaches the running FileLister. */
	private void open(Notification n) {
		// The content PendingIntent's saved intent goes to the running activity through newIntent
		// rather than starting another one.
		controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		idle();
	}

	private Dialog awaitDialog(String text) {
		for (int i = 0; i < 4000; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			// Checks only the latest dialog and only while showing; the text may be a substring
			// anywhere in its view tree.
			if (d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text)) {
				return d;
			}
			idle();
		}
		throw new AssertionError("no dialog with " + text);
	}

	private static boolean hasText(View v, String text) {
		// Depth-first: a TextView containing the text matches, and a ViewGroup matches when any
		// child does.
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (hasText(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	private Intent awaitStarted() {
		for (int i = 0; i < 4000; i++) {
			// getNextStartedActivity consumes the intent, so a later call sees the next one.
			Intent next = shadowOf(fl).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			idle();
		}
		throw new AssertionError("nothing started");
	}

	private List<JSONObject> awaitReceived(String type) throws Exception {
		// Returns once the list is non-empty, or the empty list after the timeout, where the
		// caller's get(0) then fails.
		for (int i = 0; i < 4000 && server.received(type).isEmpty(); i++) {
			idle();
		}
		return server.received(type);
	}

	private static void press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		idle();
	}

	@Test
	public void aNewerVersionIsNotifiedThenDownloadedAndInstalled() throws Exception {
		// Seed 5 makes the 70000 random bytes the same each run, so the saved apk can be compared
		// byte for byte.
		byte[] apk = new byte[70000];
		new java.util.Random(5).nextBytes(apk);
		write("files/FileExpert-2.apk", apk);
		// Version 2 must count as newer and post notification 1; theSameVersionShowsNothing uses
		// version 1 and expects none.
		write("version.properties", "version=2\napk=FileExpert-2.apk\n".getBytes("UTF-8"));
		start();
		awaitCheck();
		// Opening notification 1 leads to the download and then an ACTION_VIEW install intent of
		// the package-archive type on the saved file.
		open(notification(1));
		Intent install = awaitStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The UpdateDownload report carries the target version code as the string "2".
		assertEquals("2", awaitReceived("UpdateDownload").get(0).getJSONObject("Data").getString("VersionCodeDest"));
	}

	@Test
	public void aPromotionShowsItsPopupOnceAndTheAnswerReachesTheServer() throws Exception {
		// Two promotions are served; the notification, dialog and report are expected for
		// promotion 7.
		write("promotions/7.properties", "name=Spring draw\ndesc=Your phone number\ncode=valvolio\n".getBytes("UTF-8"));
		write("promotions/8.properties", "name=Other shop\ndesc=-\ncode=othershop\n".getBytes("UTF-8"));
		start();
		awaitCheck();
		assertEquals("Spring draw", notification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		open(notification(2));
		// Positive on the promotion dialog opens the input dialog; its answer is sent with the
		// negative button, and the Report must carry promotion 7 with the typed text.
		press(awaitDialog("Spring draw"), DialogInterface.BUTTON_POSITIVE);
		Dialog input = awaitDialog("Your phone number");
		((EditText) input.findViewById(R.id.et_act_input)).setText("13800000000");
		press(input, DialogInterface.BUTTON_NEGATIVE);
		JSONObject act = awaitReceived("Report").get(0).getJSONObject("Data").getJSONArray("Activity").getJSONObject(0);
		assertEquals(7, act.getInt("Id"));
		assertEquals("13800000000", act.getString("Text"));
		// After answering, notification 2 is gone.
		assertNull(notification(2));

		// A full teardown and fresh start repeat the check; the answered promotion must not be
		// offered again, so taking part is remembered across activity instances.
		controller.pause().stop().destroy();
		start();
		awaitCheck();
		assertNull("a promotion taken part in is not offered again", notification(2));
	}

	@Test
	public void exitSendsTheMenuClicksMade() throws Exception {
		// the statistics keep the device id of the JVM's first FileLister, which other tests start without one
		new File(root, "keys").delete();
		start();
		// Saves what earlier tests clicked into the settings, then empties the saved value with
		// setTongJi so only clicks made below can be sent.
		StatisticsHelper.getInstance(fl).save(fl.mSettings); // what earlier tests clicked
		fl.mSettings.setTongJi("");
		tapRow(fl, fl.getString(R.string.myapps));
		// Waits for the app list mode, whose toolbar_app_list_back button is pressed next.
		for (int i = 0; i < 2000 && fl.mRunningMode != Mode.APP_MODE; i++) {
			idle();
		}
		pressToolbar(fl, R.id.toolbar_app_list_back);
		pressToolbar(fl, R.id.toolbar_main_page_exit);
		// Exit and destroy lead to the "Mst" request read below.
		controller.pause().stop().destroy();
		JSONArray days = awaitReceived("Mst").get(0).getJSONObject("Data").getJSONArray("Info");
		JSONArray clicks = days.getJSONObject(0).getJSONArray("Stat");
		// Exactly one entry is expected, with Id 17 and Cc 1, so clicks from before the reset must
		// not appear.
		assertEquals(1, clicks.length());
		assertEquals(17, clicks.getJSONObject(0).getInt("Id"));
		assertEquals(1, clicks.getJSONObject(0).getInt("Cc"));
	}

	@Test
	public void getNewAppsListsTheServersAppsAndOneDownloadsAndInstalls() throws Exception {
		byte[] apk = "an apk".getBytes("UTF-8");
		write("files/notes.apk", apk);
		write("apps/3.properties", "name=Notes\npackage=com.example.notes\napk=notes.apk\nauthor=Ann\n".getBytes("UTF-8"));
		// Both apps point at notes.apk; only Notes is downloaded.
		write("apps/4.properties", "name=Player\npackage=com.example.player\napk=notes.apk\n".getBytes("UTF-8"));
		start();
		tapRow(fl, fl.getString(R.string.tool));
		tapRow(fl, fl.getString(R.string.get_new_app));
		// Waits for mode 24 and for m_goto_in_progress to clear, since the list is loaded in the
		// background.
		for (int i = 0; i < 4000 && (fl.mRunningMode != 24 || fl.m_goto_in_progress); i++) {
			idle();
		}
		assertEquals(java.util.Arrays.asList("Notes", "Player"), rows(fl));
		tapRow(fl, "Notes");
		press(awaitDialog("Notes"), DialogInterface.BUTTON_POSITIVE);
		Intent install = awaitStarted();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// The marketdownload report names app 3 in Aid.
		assertEquals(3, awaitReceived("marketdownload").get(0).getJSONObject("Data").getInt("Aid"));
		// the installer returns (once the download's thread, which started it, is done): the install is reported
		for (int i = 0; i < 4000 && ShadowDialog.getLatestDialog().isShowing(); i++) {
			idle();
		}
		// Returning RESULT_CANCELED from the installer is still expected to send the MarketInstall
		// report for app 3.
		shadowOf(fl).receiveResult(install, android.app.Activity.RESULT_CANCELED, null);
		assertEquals(3, awaitReceived("MarketInstall").get(0).getJSONObject("Data").getInt("Aid"));
	}

	/** Tools, Get new apps; the list is loaded in the background **/
	private void openNewApps() {
		tapRow(fl, fl.getString(R.string.tool));
		tapRow(fl, fl.getString(R.string.get_new_app));
		for (int i = 0; i < 4000 && (fl.mRunningMode != 24 || fl.m_goto_in_progress); i++) {
			idle();
		}
	}

	@Test
	public void withoutAnSdCardANewAppIsDownloadedIntoTheCacheFolder() throws Exception {
		write("files/notes.apk", "an apk".getBytes("UTF-8"));
		write("apps/3.properties", "name=Notes\npackage=com.example.notes\napk=notes.apk\n".getBytes("UTF-8"));
		// With storage removed, the apk must be saved in the app's cache folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		start();
		openNewApps();
		tapRow(fl, "Notes");
		press(awaitDialog("Notes"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(fl.getCacheDir(), new File(awaitStarted().getData().getPath()).getParentFile());
	}

	@Test
	public void aNewAppWhoseApkTheServerLacksIsReportedNotInstalled() throws Exception {
		// The server has no gone.apk, so the download fails, the down_load_apk_fail dialog shows
		// and no installer starts.
		write("apps/3.properties", "name=Notes\npackage=com.example.notes\napk=gone.apk\n".getBytes("UTF-8"));
		start();
		openNewApps();
		tapRow(fl, "Notes");
		press(awaitDialog("Notes"), DialogInterface.BUTTON_POSITIVE);
		awaitDialog(fl.getString(R.string.down_load_apk_fail));
		assertNull(shadowOf(fl).getNextStartedActivity());
	}

	@Test
	public void httpDownloadClosesItsFileAndSavesNoErrorAnswer() throws Exception {
		write("files/a.apk", "an apk".getBytes("UTF-8"));
		File got = new File(root, "got.apk");
		// Called directly without FileLister; true means the file was saved.
		assertTrue(HttpUtil.httpDownload("http://update.example:8866/files/a.apk", got.getPath(), true));
		// Lists this process's open descriptors through /proc; none may resolve to the downloaded
		// file once the method returns.
		for (File fd : new File("/proc/self/fd").listFiles()) {
			assertFalse("the downloaded file is still open", got.getCanonicalFile().equals(fd.getCanonicalFile()));
		}
		// A file the server lacks gives false, and the got.apk from the first call must be gone
		// rather than holding the error answer.
		assertFalse(HttpUtil.httpDownload("http://update.example:8866/files/none.apk", got.getPath(), true));
		assertFalse("an error answer is not kept as the file", got.exists());
	}

	@Test
	public void iLikeAnAppReachesTheServer() throws Exception {
		// A package whose sourceDir does not exist is registered with the shadow package manager
		// so My apps lists it as "Alpha Notes".
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.notes";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = "Alpha Notes";
		pi.applicationInfo.sourceDir = "/nonexistent.apk";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		start();
		tapRow(fl, fl.getString(R.string.myapps));
		for (int i = 0; i < 2000 && (fl.mRunningMode != Mode.APP_MODE || fl.m_goto_in_progress); i++) {
			idle();
		}
		int pos = rows(fl).indexOf("Alpha Notes");
		// The long-press popup holds the ilike item; the AppLike request must carry this package
		// name.
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null, pos, pos);
		idle();
		clickPopup(fl.getString(R.string.ilike));
		assertEquals("com.example.notes", awaitReceived("AppLike").get(0).getJSONObject("Data").getString("Package"));
	}

	@Test
	public void aFileOfAnUnknownTypeOffersTheAppsTheServerNames() throws Exception {
		write("files/djv.apk", "x".getBytes("UTF-8"));
		write("apps/1.properties", "name=Notes\npackage=a.notes\napk=djv.apk\nformats=txt\n".getBytes("UTF-8"));
		// App 2 lists djvu among its formats and app 1 only txt, so only DjVu Reader is expected
		// for book.djvu.
		write("apps/2.properties", "name=DjVu Reader\npackage=a.djvu\napk=djv.apk\nformats=djvu, djv\n".getBytes("UTF-8"));
		File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		dir.mkdirs();
		new File(dir, "book.djvu").createNewFile();
		// Makes startActivity throw when no activity resolves the intent, so opening book.djvu
		// ends in the no_file_handler dialog.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		start();
		fl.gotoDirGeneric(dir.getPath(), DIR_ENTER_MODE.FORWARD, Mode.LOCAL_DIR_MODE);
		tapRow(fl, "book.djvu");
		// Positive asks the server for handlers; the popup must offer DjVu Reader, and picking it
		// opens a dialog naming it.
		press(awaitDialog(fl.getString(R.string.no_file_handler)), DialogInterface.BUTTON_POSITIVE);
		awaitPopup("DjVu Reader");
		clickPopup("DjVu Reader");
		awaitDialog("DjVu Reader");
	}

	@Test
	public void theSameVersionShowsNothing() throws Exception {
		write("files/FileExpert-1.apk", new byte[10]);
		write("version.properties", "version=1\napk=FileExpert-1.apk\n".getBytes("UTF-8"));
		start();
		awaitCheck();
		// Equal versions leave mIsNeedUpate false and post no notification 1.
		assertFalse(fl.mUpdater.mIsNeedUpate);
		assertNull(notification(1));
	}

	@Test
	public void aServerThatDoesNotAnswerShowsNoUpdateAndReportsTheLookupFailed() throws Exception {
		// Stopped before FileLister starts, so every request fails, yet the check must still end.
		server.stop();
		server = null;
		start();
		awaitCheck();
		assertFalse(fl.mUpdater.mIsNeedUpate);
		assertNull(notification(1));

		// The handler lookup fails as well and must show the find_file_handler_error dialog.
		FormatChecker.startFindHandler("djvu", fl);
		awaitDialog(fl.getString(R.string.find_file_handler_error));
	}
}
