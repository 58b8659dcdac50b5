package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.menu;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.GridView;
import android.widget.ListView;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {
	private File root;

	@Before
	public void makeFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "work");
		LocalTest.write(new File(root, "b-big.txt"), 3000);
		LocalTest.write(new File(root, "a-small.txt"), 10);
	}

	static SettingsActivity openSettings(FileLister fl) {
		menu(fl, R.id.SYS_MORE);
		clickPopup(fl.getString(R.string.settings));
		Intent i = shadowOf(fl).getNextStartedActivity();
		return Robolectric.buildActivity(SettingsActivity.class, i).setup().get();
	}

	/** 点击设置界面中标题为title的一项 **/
	static void tapPreference(PreferenceActivity pa, String title) {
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

	static void closeSettings(FileLister fl, SettingsActivity s) {
		s.finish();
		shadowOf(fl).receiveResult(s.getIntent(), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void sortAndViewModeChosenInSettingsApplyWhenTheScreenCloses() {
		FileLister fl = startLister();
		fl.gotoDirGeneric(root.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		assertEquals(Arrays.asList("a-small.txt", "b-big.txt"), rows(fl));
		SettingsActivity s = openSettings(fl);
		tapPreference(s, fl.getString(R.string.sort));
		clickPopup(fl.getString(R.string.sort_by_size));
		tapPreference(s, fl.getString(R.string.settings_view_mode_title));
		clickPopup(fl.getString(R.string.view_grid_mode));
		closeSettings(fl, s);
		assertTrue(fl.mContentsListView instanceof GridView);
		new File(root, "a-small.txt").renameTo(new File(root, "c-small.txt"));
		fl.refresh();
		assertEquals(Arrays.asList("c-small.txt", "b-big.txt"), rows(fl));

		// 排序菜单和设置界面保存的是同一个值
		menu(fl, R.id.SYS_SORT);
		clickPopup(fl.getString(R.string.sort_by_name));
		s = openSettings(fl);
		assertEquals(fl.getString(R.string.sort_by_name),
				((ListPreference) s.findPreference("sort_mode")).getEntry());
	}

	@Test
	public void apkLocationChoicesAreTheStringsTheInstallerCompares() {
		FileLister fl = startLister();
		ListPreference loc = (ListPreference) openSettings(fl).findPreference("apk_location");
		assertEquals(Arrays.asList(fl.getString(R.string.apk_auto), fl.getString(R.string.apk_sdcard),
				fl.getString(R.string.apk_flash)), Arrays.asList(loc.getEntryValues()));
		assertEquals(fl.getString(R.string.apk_auto), loc.getValue());
	}

	@Test
	public void mountIsOfferedWithRootAndToastsTheStateReadBack() {
		FileLister fl = startLister();
		menu(fl, R.id.SYS_MORE);
		boolean offered = true;
		try {
			clickPopup(fl.getString(R.string.menu_mount_system));
		} catch (AssertionError e) {
			offered = false;
		}
		assertFalse("no mount without root", offered);
		ShadowDialog.getLatestDialog().dismiss();
		SettingsActivity s = openSettings(fl);
		tapPreference(s, fl.getString(R.string.root_explorer));
		closeSettings(fl, s);

		menu(fl, R.id.SYS_MORE);
		clickPopup(fl.getString(R.string.menu_mount_system));
		clickPopup(fl.getString(R.string.mount_read));
		// 这台机器上/system不是挂载点：su执行的remount失败，/system所在的分区仍可写
		assertEquals(fl.getString(R.string.mount_fail), ShadowToast.getTextOfLatestToast());
	}
}
