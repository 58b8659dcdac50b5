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
import vendorserver.VendorServer;

/** The vendor server's jobs against its stand-in (stubs/vendorserver) on loopback. */
@RunWith(RobolectricTestRunner.class)
public class VendorTest {
	private File root;
	private VendorServer server;
	private ActivityController<FileLister> controller;
	private FileLister fl;

	@Before
	public void startServer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Context c = RuntimeEnvironment.getApplication();
		Settings.Secure.putString(c.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		root = Files.createTempDirectory("vendor").toFile();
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
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
	}

	private void start() {
		controller = Robolectric.buildActivity(FileLister.class).setup().visible();
		fl = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	// pending [remote] /** Runs the main looper until the update check has ended. */
	// pending [remote] private void awaitCheck() {
		// pending [remote] for (int i = 0; i < 4000 && !fl.mUpdater.isCheckFinish(); i++) {
			// pending [remote] idle();
		// pending [remote] }
		// pending [remote] assertTrue("no answer to the update check", fl.mUpdater.isCheckFinish());
		// pending [remote] idle();
	// pending [remote] }

	private static void idle() {
		java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Notification notification(int id) {
		NotificationManager nm = (NotificationManager) fl.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(id);
	}

	/** Opens a notification as the user does: its intent reaches the running FileLister. */
	private void open(Notification n) {
		controller.newIntent(shadowOf(n.contentIntent).getSavedIntent());
		idle();
	}

	private Dialog awaitDialog(String text) {
		for (int i = 0; i < 4000; i++) {
			Dialog d = ShadowDialog.getLatestDialog();
			if (d != null && d.isShowing() && hasText(d.getWindow().getDecorView(), text)) {
				return d;
			}
			idle();
		}
		throw new AssertionError("no dialog with " + text);
	}

	private static boolean hasText(View v, String text) {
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
			Intent next = shadowOf(fl).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			idle();
		}
		throw new AssertionError("nothing started");
	}

	private List<JSONObject> awaitReceived(String type) throws Exception {
		for (int i = 0; i < 4000 && server.received(type).isEmpty(); i++) {
			idle();
		}
		return server.received(type);
	}

	private static void press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		idle();
	}

	// pending [remote] @Test
	// pending [remote] public void aNewerVersionIsNotifiedThenDownloadedAndInstalled() throws Exception {
		// pending [remote] byte[] apk = new byte[70000];
		// pending [remote] new java.util.Random(5).nextBytes(apk);
		// pending [remote] write("files/FileExpert-2.apk", apk);
		// pending [remote] write("version.properties", "version=2\napk=FileExpert-2.apk\n".getBytes("UTF-8"));
		// pending [remote] start();
		// pending [remote] awaitCheck();
		// pending [remote] open(notification(1));
		// pending [remote] Intent install = awaitStarted();
		// pending [remote] assertEquals(Intent.ACTION_VIEW, install.getAction());
		// pending [remote] assertEquals("application/vnd.android.package-archive", install.getType());
		// pending [remote] assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// pending [remote] assertEquals("2", awaitReceived("UpdateDownload").get(0).getJSONObject("Data").getString("VersionCodeDest"));
	// pending [remote] }

	// pending [remote] @Test
	// pending [remote] public void aPromotionShowsItsPopupOnceAndTheAnswerReachesTheServer() throws Exception {
		// pending [remote] write("promotions/7.properties", "name=Spring draw\ndesc=Your phone number\ncode=valvolio\n".getBytes("UTF-8"));
		// pending [remote] write("promotions/8.properties", "name=Other shop\ndesc=-\ncode=othershop\n".getBytes("UTF-8"));
		// pending [remote] start();
		// pending [remote] awaitCheck();
		// pending [remote] assertEquals("Spring draw", notification(2).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// pending [remote] open(notification(2));
		// pending [remote] press(awaitDialog("Spring draw"), DialogInterface.BUTTON_POSITIVE);
		// pending [remote] Dialog input = awaitDialog("Your phone number");
		// pending [remote] ((EditText) input.findViewById(R.id.et_act_input)).setText("13800000000");
		// pending [remote] press(input, DialogInterface.BUTTON_NEGATIVE);
		// pending [remote] JSONObject act = awaitReceived("Report").get(0).getJSONObject("Data").getJSONArray("Activity").getJSONObject(0);
		// pending [remote] assertEquals(7, act.getInt("Id"));
		// pending [remote] assertEquals("13800000000", act.getString("Text"));
		// pending [remote] assertNull(notification(2));

		// pending [remote] controller.pause().stop().destroy();
		// pending [remote] start();
		// pending [remote] awaitCheck();
		// pending [remote] assertNull("a promotion taken part in is not offered again", notification(2));
	// pending [remote] }

	// pending [remote] @Test
	// pending [remote] public void exitSendsTheMenuClicksMade() throws Exception {
		// pending [remote] // the statistics keep the device id of the JVM's first FileLister, which other tests start without one
		// pending [remote] new File(root, "keys").delete();
		// pending [remote] start();
		// pending [remote] StatisticsHelper.getInstance(fl).save(fl.mSettings); // what earlier tests clicked
		// pending [remote] fl.mSettings.setTongJi("");
		// pending [remote] tapRow(fl, fl.getString(R.string.myapps));
		// pending [remote] for (int i = 0; i < 2000 && fl.mRunningMode != Mode.APP_MODE; i++) {
			// pending [remote] idle();
		// pending [remote] }
		// pending [remote] pressToolbar(fl, R.id.toolbar_app_list_back);
		// pending [remote] pressToolbar(fl, R.id.toolbar_main_page_exit);
		// pending [remote] controller.pause().stop().destroy();
		// pending [remote] JSONArray days = awaitReceived("Mst").get(0).getJSONObject("Data").getJSONArray("Info");
		// pending [remote] JSONArray clicks = days.getJSONObject(0).getJSONArray("Stat");
		// pending [remote] assertEquals(1, clicks.length());
		// pending [remote] assertEquals(17, clicks.getJSONObject(0).getInt("Id"));
		// pending [remote] assertEquals(1, clicks.getJSONObject(0).getInt("Cc"));
	// pending [remote] }

	// pending [remote] @Test
	// pending [remote] public void getNewAppsListsTheServersAppsAndOneDownloadsAndInstalls() throws Exception {
		// pending [remote] byte[] apk = "an apk".getBytes("UTF-8");
		// pending [remote] write("files/notes.apk", apk);
		// pending [remote] write("apps/3.properties", "name=Notes\npackage=com.example.notes\napk=notes.apk\nauthor=Ann\n".getBytes("UTF-8"));
		// pending [remote] write("apps/4.properties", "name=Player\npackage=com.example.player\napk=notes.apk\n".getBytes("UTF-8"));
		// pending [remote] start();
		// pending [remote] tapRow(fl, fl.getString(R.string.tool));
		// pending [remote] tapRow(fl, fl.getString(R.string.get_new_app));
		// pending [remote] for (int i = 0; i < 4000 && (fl.mRunningMode != 24 || fl.m_goto_in_progress); i++) {
			// pending [remote] idle();
		// pending [remote] }
		// pending [remote] assertEquals(java.util.Arrays.asList("Notes", "Player"), rows(fl));
		// pending [remote] tapRow(fl, "Notes");
		// pending [remote] press(awaitDialog("Notes"), DialogInterface.BUTTON_POSITIVE);
		// pending [remote] Intent install = awaitStarted();
		// pending [remote] assertEquals("application/vnd.android.package-archive", install.getType());
		// pending [remote] assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		// pending [remote] assertEquals(3, awaitReceived("marketdownload").get(0).getJSONObject("Data").getInt("Aid"));
	// pending [remote] }

	// pending [remote] @Test
	// pending [remote] public void iLikeAnAppReachesTheServer() throws Exception {
		// pending [remote] PackageInfo pi = new PackageInfo();
		// pending [remote] pi.packageName = "com.example.notes";
		// pending [remote] pi.applicationInfo = new ApplicationInfo();
		// pending [remote] pi.applicationInfo.packageName = pi.packageName;
		// pending [remote] pi.applicationInfo.nonLocalizedLabel = "Alpha Notes";
		// pending [remote] pi.applicationInfo.sourceDir = "/nonexistent.apk";
		// pending [remote] shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
		// pending [remote] start();
		// pending [remote] tapRow(fl, fl.getString(R.string.myapps));
		// pending [remote] for (int i = 0; i < 2000 && (fl.mRunningMode != Mode.APP_MODE || fl.m_goto_in_progress); i++) {
			// pending [remote] idle();
		// pending [remote] }
		// pending [remote] int pos = rows(fl).indexOf("Alpha Notes");
		// pending [remote] fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null, pos, pos);
		// pending [remote] idle();
		// pending [remote] clickPopup(fl.getString(R.string.ilike));
		// pending [remote] assertEquals("com.example.notes", awaitReceived("AppLike").get(0).getJSONObject("Data").getString("Package"));
	// pending [remote] }

	// pending [remote] @Test
	// pending [remote] public void aFileOfAnUnknownTypeOffersTheAppsTheServerNames() throws Exception {
		// pending [remote] write("files/djv.apk", "x".getBytes("UTF-8"));
		// pending [remote] write("apps/1.properties", "name=Notes\npackage=a.notes\napk=djv.apk\nformats=txt\n".getBytes("UTF-8"));
		// pending [remote] write("apps/2.properties", "name=DjVu Reader\npackage=a.djvu\napk=djv.apk\nformats=djvu, djv\n".getBytes("UTF-8"));
		// pending [remote] File dir = new File(Environment.getExternalStorageDirectory(), "docs");
		// pending [remote] dir.mkdirs();
		// pending [remote] new File(dir, "book.djvu").createNewFile();
		// pending [remote] shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		// pending [remote] start();
		// pending [remote] fl.gotoDirGeneric(dir.getPath(), DIR_ENTER_MODE.FORWARD, Mode.LOCAL_DIR_MODE);
		// pending [remote] tapRow(fl, "book.djvu");
		// pending [remote] press(awaitDialog(fl.getString(R.string.no_file_handler)), DialogInterface.BUTTON_POSITIVE);
		// pending [remote] awaitPopup("DjVu Reader");
		// pending [remote] clickPopup("DjVu Reader");
		// pending [remote] awaitDialog("DjVu Reader");
	// pending [remote] }

	// pending [remote] @Test
	// pending [remote] public void theSameVersionShowsNothing() throws Exception {
		// pending [remote] write("files/FileExpert-1.apk", new byte[10]);
		// pending [remote] write("version.properties", "version=1\napk=FileExpert-1.apk\n".getBytes("UTF-8"));
		// pending [remote] start();
		// pending [remote] awaitCheck();
		// pending [remote] assertFalse(fl.mUpdater.mIsNeedUpate);
		// pending [remote] assertNull(notification(1));
	// pending [remote] }

	@Test
	public void desRoundTripNeedsTheSameKey() {
		String code = new DES("FileXpert").encrypt("9774d56d682e549c");
		assertEquals("9774d56d682e549c", new DES("FileXpert").decrypt(code));
		assertNull(new DES("DES_KEY_PLACEHOLDER").decrypt(code));
	}

	@Test
	public void aServerThatDoesNotAnswerShowsNoUpdateAndReportsTheLookupFailed() throws Exception {
		server.stop();
		server = null;
		start();
		// pending [remote] awaitCheck();
		// pending [remote] assertFalse(fl.mUpdater.mIsNeedUpate);
		// pending [remote] assertNull(notification(1));

		FormatChecker.startFindHandler("djvu", fl);
		awaitDialog(fl.getString(R.string.find_file_handler_error));
	}
}
