/*
 * Robolectric UI tests of the local file browser FileLister, plus static helpers that the FTP and
 * media tests reuse (write, rows, clickPopup, menu). makeFolder builds a "work" folder holding two
 * files with different sizes and modification times and a subfolder zz, so that sort orders can be
 * told apart. The tests drive the activity through its listeners, option menu handler and views,
 * then idle the main looper so that posted work has run before the asserts.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static lordatix.filexpert.baidu.StartTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import lordatix.filexpert.baidu.feedback.FeedbackActivity;

@RunWith(RobolectricTestRunner.class)
public class LocalTest {
	private File root;

	/**
	 * Creates any missing parent folders and writes size zero bytes, replacing an existing file. A
	 * size of 0 gives an empty file.
	 */
	static void write(File f, int size) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(new byte[size]);
		out.close();
	}

	@Before
	public void makeFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "work");
		write(new File(root, "b-big.txt"), 3000);
		write(new File(root, "a-small.txt"), 10);
		write(new File(root, "zz/inner.txt"), 1);
		// b-big.txt is older than a-small.txt. With newest-first ordering, a-small.txt therefore
		// comes first until the sort test makes b-big.txt newer.
		new File(root, "b-big.txt").setLastModified(1000000000000L);
		new File(root, "a-small.txt").setLastModified(1300000000000L);
	}

	/**
	 * Returns the names in display order, reading the container's getItem for each position up to
	 * getCountTrue.
	 */
	static List<String> rows(FileLister fl) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < fl.mContentsContainer.getCountTrue(); i++) {
			names.add(fl.mContentsContainer.getItem(i));
		}
		return names;
	}

	/**
	 * The latest dialog must hold a ListView. It is found breadth-first from the decor view, and
	 * the first match is used. The row whose adapter item equals text is clicked, and the looper
	 * is idled so the click's effects are done on return. If no row matches, an AssertionError is
	 * thrown.
	 */
	static void clickPopup(String text) {
		ListView lv = null;
		View decor = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<View> all = new ArrayList<View>();
		all.add(decor);
		while (lv == null && !all.isEmpty()) {
			View v = all.remove(0);
			if (v instanceof ListView) {
				lv = (ListView) v;
			} else if (v instanceof android.view.ViewGroup) {
				for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
					all.add(((android.view.ViewGroup) v).getChildAt(i));
				}
			}
		}
		for (int i = 0; i < lv.getCount(); i++) {
			if (text.equals(lv.getItemAtPosition(i))) {
				lv.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no popup item " + text);
	}

	/**
	 * Calls the activity's option handler with a menu item that carries only the id, then idles
	 * the looper.
	 */
	static void menu(FileLister fl, int id) {
		fl.onOptionsItemSelected(new RoboMenuItem(id));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void browseFromMyFilesBackStepByStepAndOpenAFile() {
		FileLister fl = startLister();
		tapRow(fl, fl.getString(R.string.myfile));
		assertTrue(rows(fl).contains(fl.getString(R.string.sdcard)));
		tapRow(fl, fl.getString(R.string.sdcard));
		assertEquals(Environment.getExternalStorageDirectory().getPath(), title(fl));
		tapRow(fl, "work");
		assertEquals(root.getPath(), title(fl));
		// Folders come first, then files by name: zz, a-small.txt, b-big.txt.
		assertEquals(Arrays.asList("zz", "a-small.txt", "b-big.txt"), rows(fl));
		View row = fl.mContentsContainer.getView(2, null, fl.mContentsListView);
		// Row 2 is b-big.txt. 3000 bytes / 1024 = 2.93, so its size reads "2.93 KB".
		assertTrue(((TextView) row.findViewById(R.id.tv_list_file_size)).getText().toString().startsWith("2.93 KB"));
		assertNotNull(((android.widget.ImageView) row.findViewById(R.id.iv_list_file_icon)).getDrawable());

		// Tapping a file does not navigate. It starts ACTION_VIEW with the file's path and a MIME
		// type taken from the extension.
		tapRow(fl, "a-small.txt");
		Intent open = shadowOf(fl).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("text/plain", open.getType());
		assertEquals(new File(root, "a-small.txt").getPath(), open.getData().getPath());

		// Back climbs one level at a time: from work to the storage root, then to the My files
		// page.
		fl.backProcess();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Environment.getExternalStorageDirectory().getPath(), title(fl));
		fl.backProcess();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(fl.getString(R.string.myfile), title(fl));
	}

	@Test
	public void folderShortcutIsSentToTheLauncherAndOpensTheFolder() {
		FileLister fl = startLister();
		fl.gotoDirGeneric(Environment.getExternalStorageDirectory().getPath(), DIR_ENTER_MODE.FORWARD, 0);
		int pos = rows(fl).indexOf("work");
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null, pos, pos);
		clickPopup(fl.getString(R.string.more));
		clickPopup(fl.getString(R.string.create_shortcut));
		// The last broadcast is the launcher's install request. The intent it carries, when
		// launched, must open FileLister straight at the folder.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent install = sent.get(sent.size() - 1);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
		Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		FileLister opened = Robolectric.buildActivity(FileLister.class, shortcut).setup().get();
		assertEquals(root.getPath(), title(opened));
	}

	@Test
	public void tabsKeepTheirOwnFolderAndCloseOnRequest() {
		FileLister fl = startLister();
		int first = fl.getCurrentTabId();
		fl.gotoDirGeneric(root.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		// A new tab opens at the home page, while the first tab keeps the folder work.
		fl.findViewById(R.id.ib_create_new_tab).performClick();
		assertEquals(2, fl.getTabCount());
		int second = ((android.widget.LinearLayout) fl.findViewById(R.id.ll_tab_container)).getChildAt(1).getId();
		fl.getTab(second).findViewById(R.id.rl_tab_middle).performClick();
		assertEquals(second, fl.getCurrentTabId());
		assertEquals(fl.getString(R.string.home), title(fl));
		fl.gotoDirGeneric(new File(root, "zz").getPath(), DIR_ENTER_MODE.FORWARD, 0);

		fl.getTab(first).findViewById(R.id.rl_tab_middle).performClick();
		assertEquals(root.getPath(), title(fl));
		// Tapping the second tab's left button also selects it and shows its own folder zz.
		fl.getTab(second).findViewById(R.id.ib_tab_left).performClick();
		assertEquals(new File(root, "zz").getPath(), title(fl));

		// The right button closes that tab, and the view falls back to the remaining tab's folder.
		fl.getTab(second).findViewById(R.id.ib_tab_right).performClick();
		assertEquals(1, fl.getTabCount());
		assertEquals(root.getPath(), title(fl));

		fl.addNewTab();
		fl.addNewTab();
		// A long press on a tab offers "close all tabs", which leaves exactly one tab.
		fl.getTab(first).findViewById(R.id.rl_tab_middle).performLongClick();
		clickPopup(fl.getString(R.string.close_all_tabs));
		assertEquals(1, fl.getTabCount());

		menu(fl, R.id.SYS_MORE);
		clickPopup(fl.getString(R.string.hide_tabs));
		assertEquals(View.GONE, fl.findViewById(R.id.ll_tab_controller).getVisibility());
		menu(fl, R.id.SYS_MORE);
		clickPopup(fl.getString(R.string.show_tabs));
		assertEquals(View.VISIBLE, fl.findViewById(R.id.ll_tab_controller).getVisibility());
	}

	@Test
	public void sortOrdersAndGridViewShowTheSameItems() {
		FileLister fl = startLister();
		fl.gotoDirGeneric(root.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		menu(fl, R.id.SYS_SORT);
		clickPopup(fl.getString(R.string.sort_by_size));
		// Folders stay first under every sort. By size, a-small.txt (10 bytes) comes before
		// b-big.txt (3000 bytes).
		assertEquals(Arrays.asList("zz", "a-small.txt", "b-big.txt"), rows(fl));
		menu(fl, R.id.SYS_SORT);
		clickPopup(fl.getString(R.string.sort_by_last_modify));
		assertEquals(Arrays.asList("zz", "a-small.txt", "b-big.txt"), rows(fl));
		// Making b-big.txt newer than a-small.txt and refreshing moves it first under the
		// last-modified sort.
		new File(root, "b-big.txt").setLastModified(1400000000000L);
		fl.refresh();
		assertEquals(Arrays.asList("zz", "b-big.txt", "a-small.txt"), rows(fl));
		menu(fl, R.id.SYS_SORT);
		clickPopup(fl.getString(R.string.sort_by_name));
		assertEquals(Arrays.asList("zz", "a-small.txt", "b-big.txt"), rows(fl));

		// View mode 2 swaps the list for a GridView that shows the same rows and uses the grid
		// cell layout.
		fl.changeViewMode(2);
		assertTrue(fl.mContentsListView instanceof GridView);
		assertEquals(Arrays.asList("zz", "a-small.txt", "b-big.txt"), rows(fl));
		View cell = fl.mContentsContainer.getView(1, null, fl.mContentsListView);
		assertEquals("a-small.txt", ((TextView) cell.findViewById(R.id.grid_item_tv)).getText());
	}

	@Test
	public void addressBarJumpsToAnAncestor() {
		FileLister fl = startLister();
		fl.gotoDirGeneric(new File(root, "zz").getPath(), DIR_ENTER_MODE.FORWARD, 0);
		// The address bar popup lists the ancestors by name, with "/" for the file system root,
		// and picking one jumps there.
		fl.findViewById(R.id.main_add_bar).performClick();
		clickPopup("work");
		assertEquals(root.getPath(), title(fl));
		fl.findViewById(R.id.main_add_bar).performClick();
		clickPopup("/");
		assertEquals("/", title(fl));
	}

	@Test
	public void moreMenuInfoAboutDonateFeedbackAndExit() {
		FileLister fl = startLister();
		Context c = fl;
		menu(fl, R.id.SYS_MORE);
		clickPopup(c.getString(R.string.info));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		menu(fl, R.id.SYS_MORE);
		clickPopup(c.getString(R.string.about));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		menu(fl, R.id.SYS_MORE);
		clickPopup(c.getString(R.string.donation));
		// The donation entry opens a web page, checked by its scheme and host prefix.
		assertTrue(shadowOf(fl).getNextStartedActivity().getData().toString().startsWith("https://www.paypal.com/"));
		menu(fl, R.id.SYS_MORE);
		clickPopup(c.getString(R.string.feedback));
		Intent fb = shadowOf(fl).getNextStartedActivity();
		assertEquals(FeedbackActivity.class.getName(), fb.getComponent().getClassName());
		FeedbackActivity fa = Robolectric.buildActivity(FeedbackActivity.class, fb).setup().get();
		((TextView) fa.findViewById(R.id.fb_msg)).setText("great");
		// The feedback form's send button starts ACTION_SENDTO, and its text begins with the typed
		// message.
		fa.findViewById(R.id.button1).performClick();
		Intent mail = shadowOf(fa).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("great"));
		menu(fl, R.id.SYS_MORE);
		clickPopup(c.getString(R.string.exit_app));
		// The exit entry finishes the activity.
		assertTrue(fl.isFinishing());
	}
}
