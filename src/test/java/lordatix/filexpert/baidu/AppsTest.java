/*
 * Robolectric tests for FileLister's installed-apps screen. Each test starts with three user apps
 * and one system app registered in the shadow package manager. Each app points at a real APK file
 * of a chosen size on external storage. The test then opens My Apps and waits for the background
 * load. The tests cover listing, sorting, the all-apps setting, backups, uninstall, search and
 * automatic backup on install, driving the UI through helpers shared with the other test classes.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.FileopsTest.settle;
import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.menu;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static lordatix.filexpert.baidu.StartTest.title;
import static lordatix.filexpert.baidu.ToolsTest.cancelledPress;
import static lordatix.filexpert.baidu.ToolsTest.closeSettings;
import static lordatix.filexpert.baidu.ToolsTest.openSettings;
import static lordatix.filexpert.baidu.ToolsTest.tapPreference;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.skin.SkinUtil;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
	/**
	 * Labels of the user apps in name order. The slash in Zeta/Player checks how backup file names
	 * are formed.
	 */
	private static final List<String> MINE = Arrays.asList("Alpha Notes", "Camera Tool", "Zeta/Player");
	private File apks;
	private File backup;
	private ActivityController<FileLister> controller;
	private FileLister fl;

	@Before
	public void installAppsAndOpenMyApps() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		apks = new File(Environment.getExternalStorageDirectory(), "apks");
		backup = new File(Environment.getExternalStorageDirectory(), "FileExpert/backup");
		// APK sizes of 100, 300 and 200 bytes make size order differ from name order.
		install("com.example.notes", "Alpha Notes", "1.1", 100, 0);
		install("com.example.camera", "Camera Tool", "2.0", 300, 0);
		install("com.example.zeta", "Zeta/Player", "3.5", 200, 0);
		// FLAG_SYSTEM keeps this app out of the list unless the all-apps setting is on.
		install("com.example.clock", "System Clock", "9", 50, ApplicationInfo.FLAG_SYSTEM);
		controller = Robolectric.buildActivity(FileLister.class).setup().visible();
		fl = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(fl, fl.getString(R.string.myapps));
		waitFor(Mode.APP_MODE);
	}

	/** installs a package whose APK is a file of the given size **/
	private void install(String pkg, String label, String version, int size, int flags) throws Exception {
		File apk = new File(apks, pkg + ".apk");
		write(apk, size);
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = version;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.sourceDir = apk.getPath();
		pi.applicationInfo.flags = flags;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pi);
	}

	/** the app list is loaded in the background **/
	private void waitFor(int mode) {
		// Polls in real time for up to 2000 rounds of 5 ms, about 10 s. Each round runs the main
		// looper, until the mode is reached and no navigation is in progress. The final assert
		// reports a timeout.
		for (int i = 0; i < 2000 && (fl.mRunningMode != mode || fl.m_goto_in_progress); i++) {
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(mode, fl.mRunningMode);
	}

	private List<String> mine() {
		List<String> r = new ArrayList<String>(rows(fl));
		// Keeps only the three user apps, in their displayed order, so extra rows such as the
		// get-new-app entry do not affect comparisons.
		r.retainAll(MINE);
		return r;
	}

	private void select(String... names) {
		for (String n : names) {
			// Checks rows in the current provider by their displayed position, without going
			// through the UI.
			FileLister.getCurrentProvider().setChecked(rows(fl).indexOf(n), true);
		}
	}

	private void longPress(String name) {
		int pos = rows(fl).indexOf(name);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void search(String query) {
		menu(fl, R.id.menu_search);
		// The search UI is bypassed: the query is delivered as the ACTION_SEARCH intent the
		// activity would receive.
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		waitFor(Mode.APP_SEARCH_MODE);
	}

	private void setting(int title) {
		SettingsActivity s = openSettings(fl);
		// Each call taps the preference once, so calling it twice with the same title switches the
		// setting back.
		tapPreference(s, fl.getString(title));
		closeSettings(fl, s);
		waitFor(Mode.APP_MODE);
	}

	private void assertBackedUp(String name, String pkg) throws Exception {
		File f = new File(backup, name);
		assertTrue(name + " not backed up", f.exists());
		// A backup must be a byte-for-byte copy of the installed APK.
		assertArrayEquals(Files.readAllBytes(new File(apks, pkg + ".apk").toPath()), Files.readAllBytes(f.toPath()));
	}

	@Test
	public void myAppsListsUserAppsWithVersionsSortsThemAndRunsOne() {
		assertEquals(fl.getString(R.string.myapps), title(fl));
		assertEquals(fl.getString(R.string.get_new_app), rows(fl).get(0));
		assertEquals(MINE, mine());
		assertFalse(rows(fl).contains("System Clock"));
		// The second line of an app row shows the installed-version label followed by versionName.
		View row = fl.mContentsContainer.getView(rows(fl).indexOf("Camera Tool"), null, fl.mContentsListView);
		assertEquals(fl.getString(R.string.installed_ver) + "2.0",
				((TextView) row.findViewById(R.id.tv_list_file_size)).getText().toString());

		menu(fl, R.id.SYS_SORT);
		clickPopup(fl.getString(R.string.sort_by_size));
		waitFor(Mode.APP_MODE);
		// Sizes 100, 200 and 300 give Alpha Notes, Zeta/Player, Camera Tool: smallest first.
		assertEquals(Arrays.asList("Alpha Notes", "Zeta/Player", "Camera Tool"), mine());
		menu(fl, R.id.SYS_SORT);
		clickPopup(fl.getString(R.string.sort_by_name));
		waitFor(Mode.APP_MODE);
		assertEquals(MINE, mine());

		// A launcher activity is registered for the camera package so that tapping its row has
		// something to start.
		ComponentName main = new ComponentName("com.example.camera", "com.example.camera.Main");
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(fl.getPackageManager()).addActivityIfNotPresent(main);
		shadowOf(fl.getPackageManager()).addIntentFilterForActivity(main, launcher);
		tapRow(fl, "Camera Tool");
		assertEquals(main, shadowOf(fl).getNextStartedActivity().getComponent());
	}

	@Test
	public void allAppsSettingListsSystemAppsToo() {
		setting(R.string.all_apps);
		assertTrue(rows(fl).contains("System Clock"));
		setting(R.string.all_apps);
		assertFalse(rows(fl).contains("System Clock"));
	}

	@Test
	public void backUpTwoSelectedAppsThenUninstallOneBackedUpFirst() throws Exception {
		select("Alpha Notes", "Zeta/Player");
		pressToolbar(fl, R.id.tb_app_btn1);
		settle(fl);
		assertBackedUp("Alpha Notes_1.1.apk", "com.example.notes");
		// Backup names are label_version.apk, with / in the label replaced by _. Only the two
		// selected apps are written.
		assertBackedUp("Zeta_Player_3.5.apk", "com.example.zeta");
		assertEquals(2, backup.list().length);

		setting(R.string.auto_backup_uninstall);
		// With automatic backup on uninstall enabled, the APK is copied before the system
		// uninstaller is launched for a result.
		longPress("Camera Tool");
		clickPopup(fl.getString(R.string.uninstall));
		settle(fl);
		assertBackedUp("Camera Tool_2.0.apk", "com.example.camera");
		ShadowActivity.IntentForResult uninstall = shadowOf(fl).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, uninstall.intent.getAction());
		assertEquals("package:com.example.camera", uninstall.intent.getDataString());

		// the system uninstaller removes the app and returns: the list no longer shows it
		shadowOf(fl.getPackageManager()).deletePackage("com.example.camera");
		shadowOf(fl).receiveResult(uninstall.intent, Activity.RESULT_OK, null);
		waitFor(Mode.APP_MODE);
		assertEquals(Arrays.asList("Alpha Notes", "Zeta/Player"), mine());
	}

	@Test
	public void aToolbarPressTheSystemCancelsLooksUnpressedAndDoesNotSwallowTheNextTap() {
		// A press that the system cancels must leave the button in its normal text color. A real
		// press afterwards must still reach CLASS_MODE.
		cancelledPress(fl, R.id.toolbar_app_list_back);
		assertEquals(Color.parseColor(SkinUtil.getColor("toolbarBtnTextNormal")),
				((TextView) fl.findViewById(R.id.toolbar_app_list_back_txt)).getCurrentTextColor());
		pressToolbar(fl, R.id.toolbar_app_list_back);
		waitFor(Mode.CLASS_MODE);
	}

	@Test
	public void searchFindsAppsWhateverTheCaseAndActsOnTheFoundApp() throws Exception {
		select("Zeta/Player");
		pressToolbar(fl, R.id.tb_app_btn1);
		settle(fl);
		// Zeta/Player is backed up first, so the search runs after the app list's toolbar has
		// already been used.
		search("cam");
		assertEquals(fl.getString(R.string.search_result), title(fl));
		// Only Camera Tool matches cam, and the get-new-app row does not appear among search
		// results.
		assertEquals(Arrays.asList("Camera Tool"), rows(fl));
		fl.backProcess();
		waitFor(Mode.APP_MODE);
		search("NOTES");
		assertEquals(Arrays.asList("Alpha Notes"), rows(fl));

		// the app list's toolbar was used first: the search results' toolbar still acts on their own rows
		select("Alpha Notes");
		// The second toolbar button on the results starts an activity on the selected app's
		// package.
		pressToolbar(fl, R.id.tb_app_btn2);
		settle(fl);
		assertEquals("package:com.example.notes", shadowOf(fl).getNextStartedActivity().getDataString());
	}

	@Test
	public void installingAnAppWithAutoBackupOnBacksItUp() throws Exception {
		StartApp.install("target/theme1.apk");
		// With automatic backup off, installing creates no backup folder at all.
		assertFalse(backup.exists());
		setting(R.string.auto_backup);
		StartApp.install("target/theme1.apk");
		// With it on, the installed APK is copied under the name Blue theme.apk.
		assertArrayEquals(Files.readAllBytes(new File("target/theme1.apk").toPath()),
				Files.readAllBytes(new File(backup, "Blue theme.apk").toPath()));
	}
}
