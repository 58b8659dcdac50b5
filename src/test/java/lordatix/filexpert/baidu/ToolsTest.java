/*
 * Tests of the Tools and settings features on a FileLister using Robolectric's mounted external
 * storage: sort and view mode chosen in settings, the root-only mount menu, plugin checks for the
 * memory manager, the theme manager and the permissions dialog. Settings are reached through the
 * More menu, and the SettingsActivity is built from the intent FileLister started. closeSettings
 * then hands a cancelled result back to FileLister, which is the point at which these tests expect
 * changed settings to show. Menu and popup helpers come from LocalTest.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.menu;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import lordatix.filexpert.baidu.MemoryManager.MemoryManagerActivity;
import lordatix.filexpert.baidu.plugin.PluginManager;
import lordatix.filexpert.baidu.skin.SkinManage;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	/**
	 * Folder "work" in external storage holding the two sample files written before each test.
	 */
	private File root;

	@Before
	public void makeFolder() throws Exception {
		// Storage must report mounted before getExternalStorageDirectory is used for the sample
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "work");
		// 3000 and 10 bytes, so the two files order differently by size than by name once one is
		// renamed.
		LocalTest.write(new File(root, "b-big.txt"), 3000);
		LocalTest.write(new File(root, "a-small.txt"), 10);
	}

	/**
	 * Opens More, picks Settings, and builds SettingsActivity from the intent FileLister actually
	 * started, so any extras it sets are present.
	 */
	static SettingsActivity openSettings(FileLister fl) {
		menu(fl, R.id.SYS_MORE);
		clickPopup(fl.getString(R.string.settings));
		Intent i = shadowOf(fl).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
	}

	/** 点击设置界面中标题为title的一项 **/
	static void tapPreference(PreferenceActivity pa, String title) {
		// Walks the list by position because getListView mixes categories with preferences; the
		// click goes through the list so the preference's own click handling runs.
		ListView lv = pa.getListView();
		for (int i = 0; i < lv.getCount(); i++) {
			Object item = lv.getItemAtPosition(i);
			if (item instanceof Preference && title.equals(((Preference) item).getTitle().toString())) {
				lv.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no preference " + title);
	}

	/** a press the system takes back (a parent intercepts the gesture): DOWN, then CANCEL **/
	static void cancelledPress(Activity a, int buttonId) {
		View btn = a.findViewById(buttonId);
		long t = SystemClock.uptimeMillis();
		btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		btn.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 1, 1, 0));
	}

	static void closeSettings(FileLister fl, SettingsActivity s) {
		// Finishing alone does not reach FileLister; delivering RESULT_CANCELED for the settings
		// intent runs its result handling, and idling lets any redraw complete.
		s.finish();
		shadowOf(fl).receiveResult(s.getIntent(), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sortAndViewModeChosenInSettingsApplyWhenTheScreenCloses() {
		FileLister fl = startLister();
		// Default order lists a-small.txt before b-big.txt.
		fl.gotoDirGeneric(root.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		assertEquals(Arrays.asList("a-small.txt", "b-big.txt"), rows(fl));
		SettingsActivity s = openSettings(fl);
		tapPreference(s, fl.getString(R.string.sort));
		clickPopup(fl.getString(R.string.sort_by_size));
		tapPreference(s, fl.getString(R.string.settings_view_mode_title));
		clickPopup(fl.getString(R.string.view_grid_mode));
		closeSettings(fl, s);
		// Grid view mode replaces the list with a GridView in mContentsListView.
		assertTrue(fl.mContentsListView instanceof GridView);
		// Renaming separates the two orders: by name c-small would follow b-big, by size (10
		// versus 3000 bytes) it comes first, which is what the assertion expects.
		new File(root, "a-small.txt").renameTo(new File(root, "c-small.txt"));
		fl.refresh();
		assertEquals(Arrays.asList("c-small.txt", "b-big.txt"), rows(fl));

		// 排序菜单和设置界面保存的是同一个值
		menu(fl, R.id.SYS_SORT);
		// Picking name order here must appear as the sort_mode preference's entry when settings
		// reopen.
		clickPopup(fl.getString(R.string.sort_by_name));
		s = openSettings(fl);
		assertEquals(fl.getString(R.string.sort_by_name),
				((ListPreference) s.findPreference("sort_mode")).getEntry());
	}

	@Test
	public void mountIsOfferedWithRootAndToastsTheStateReadBack() {
		FileLister fl = startLister();
		menu(fl, R.id.SYS_MORE);
		// clickPopup throws AssertionError when the item is missing; catching it turns absence
		// into offered = false.
		boolean offered = true;
		try {
			clickPopup(fl.getString(R.string.menu_mount_system));
		} catch (AssertionError e) {
			offered = false;
		}
		assertFalse("no mount without root", offered);
		// Nothing was picked, so the More popup is still showing and is dismissed before opening
		// settings.
		ShadowDialog.getLatestDialog().dismiss();
		SettingsActivity s = openSettings(fl);
		// Turns root explorer on; after that the More menu offers the mount item.
		tapPreference(s, fl.getString(R.string.root_explorer));
		closeSettings(fl, s);

		menu(fl, R.id.SYS_MORE);
		clickPopup(fl.getString(R.string.menu_mount_system));
		clickPopup(fl.getString(R.string.mount_read_write));
		// 这台机器上/system不是挂载点：su执行的remount失败，虽然/system所在的分区可写
		assertEquals(fl.getString(R.string.mount_fail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void memoryManagerWithoutItsPluginShowsTheNeedPluginDialog() {
		FileLister fl = startLister();
		tapRow(fl, fl.getString(R.string.tool));
		tapRow(fl, fl.getString(R.string.memorymanager));
		// Nothing starts; the need_root_plugin message appears in an FEAlertDialog instead.
		assertNull(shadowOf(fl).getNextStartedActivity());
		FEAlertDialog dlg = (FEAlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(fl.getString(R.string.need_root_plugin), dlg.getMsgV().getText().toString());
	}

	@Test
	public void anInstalledPluginNotSignedLikeTheAppIsRefused() {
		FileLister fl = startLister();
		// Plugin 1 is absent before install and present after, yet not usable; plugin 2 stays
		// absent, and the memory manager still starts nothing.
		assertFalse(PluginManager.hasPlugin(1));
		StartApp.install("target/plugin1.apk");
		assertTrue(PluginManager.hasPlugin(1));
		assertFalse(PluginManager.isPluginUseable(1));
		assertFalse(PluginManager.hasPlugin(2));
		tapRow(fl, fl.getString(R.string.tool));
		tapRow(fl, fl.getString(R.string.memorymanager));
		assertNull(shadowOf(fl).getNextStartedActivity());
	}

	@Test
	public void memoryManagerWithAnEmptyFieldReportsTheSettingFailed() {
		Activity mm = Robolectric.buildActivity(MemoryManagerActivity.class).setup().get();
		((EditText) mm.findViewById(R.id.foregroundedit)).setText("");
		mm.findViewById(R.id.applybutton).performClick();
		assertEquals(mm.getString(R.string.settingfail), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aThemeToolbarPressTheSystemCancelsDoesNotSwallowTheNextTap() {
		FileLister fl = startLister();
		tapRow(fl, fl.getString(R.string.tool));
		tapRow(fl, fl.getString(R.string.theme_manager));
		SkinManage sm = Robolectric.buildActivity(SkinManage.class, shadowOf(fl).getNextStartedActivity()).setup().get();
		// A DOWN then CANCEL on the backup button must not leave the toolbar stuck: the full press
		// right after must still act and toast that the default theme needs no backup.
		cancelledPress(sm, R.id.skin_tb_bak_rl);
		pressToolbar(sm, R.id.skin_tb_bak_rl);
		assertEquals(sm.getString(R.string.no_need_backup_default_theme), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void themeManagerListsAnInstalledThemeBacksUpUninstallsAndAppliesIt() {
		// Installed before FileLister starts, so the theme manager finds it when listing.
		StartApp.install("target/theme1.apk");
		FileLister fl = startLister();
		tapRow(fl, fl.getString(R.string.tool));
		tapRow(fl, fl.getString(R.string.theme_manager));
		Intent start = shadowOf(fl).getNextStartedActivity();
		SkinManage sm = Robolectric.buildActivity(SkinManage.class, start).setup().get();
		ListView lv = (ListView) sm.findViewById(R.id.skin_list);
		// Row 0 is the built-in theme; the installed package shows as "Blue" in row 1.
		assertEquals(fl.getString(R.string.original_theme_name), lv.getItemAtPosition(0).toString());
		assertEquals("Blue", lv.getItemAtPosition(1).toString());

		lv.performItemClick(null, 1, 1);
		pressToolbar(sm, R.id.skin_tb_bak_rl);
		// The backup copies the selected theme's apk into the backup folder; equal length with the
		// installed apk checks the whole file was copied.
		assertEquals(new java.io.File("target/theme1.apk").length(),
				new java.io.File(fl.mSettings.getBackUpAppDir()).listFiles()[0].length());
		pressToolbar(sm, R.id.skin_tb_unintall_rl);
		// Uninstall hands off to the system with ACTION_DELETE for the theme's package URI.
		Intent del = shadowOf(sm).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, del.getAction());
		assertEquals("package:com.geek.filexpert.theme1", del.getDataString());

		pressToolbar(sm, R.id.skin_tb_set_default_rl);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(sm.isFinishing());
		shadowOf(fl).receiveResult(start, Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		int blue = Color.parseColor("#1040c0");
		Drawable bg = fl.findViewById(R.id.fe_main).getBackground();
		assertEquals(blue, ((BitmapDrawable) bg).getBitmap().getPixel(0, 0));
		View row = fl.mContentsContainer.getView(0, null, fl.mContentsListView);
		assertEquals(blue, ((TextView) row.findViewById(R.id.tv_list_file_name)).getCurrentTextColor());
	}

	@Test
	public void permissionsDialogShowsTheModeAndChmodsThroughSu() throws Exception {
		File f = new File(root, "a-small.txt");
		// Starting from rw-r--r-- the dialog must show user write checked and user execute
		// unchecked.
		Files.setPosixFilePermissions(f.toPath(), PosixFilePermissions.fromString("rw-r--r--"));
		FileLister fl = startLister();
		// Root mode is switched on directly in the settings preferences, skipping the settings
		// screen, before the folder is entered.
		fl.getSharedPreferences(Me_Settings.SETTINGS_NAME, 0).edit().putBoolean("root_enabled", true).commit();
		fl.gotoDirGeneric(root.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		int pos = rows(fl).indexOf("a-small.txt");
		// Calls the long-click listener directly with a null row view; the position comes from
		// rows().
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null, pos, pos);
		clickPopup(fl.getString(R.string.set_permission));
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(((CheckBox) d.findViewById(R.id.user_w)).isChecked());
		assertFalse(((CheckBox) d.findViewById(R.id.user_x)).isChecked());
		((CheckBox) d.findViewById(R.id.user_x)).setChecked(true);
		((CheckBox) d.findViewById(R.id.all_r)).setChecked(false);
		d.findViewById(R.id.set_perm_ok).performClick();
		assertEquals("rwxr-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(f.toPath())));
	}
}
