/*
 * Robolectric tests of the bookmark list and the search results screen on a mounted external
 * storage tree. The setup builds a work folder whose file names spell "report" in different cases
 * at different depths, then launches FileLister with the startFolder extra pointing at it. The
 * helpers act on the screen the way a user would: long press a row, go back to home, confirm the
 * latest dialog, or search through the menu followed by an ACTION_SEARCH intent. After each action
 * they idle the main looper so the UI has settled before the assertions read rows or titles.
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
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.SearchManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import lordatix.filexpert.baidu.DataSourceProvider.Mode;

@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
	private File root;
	private ActivityController<FileLister> controller;
	private FileLister fl;

	@Before
	public void start() throws Exception {
		// Storage must report mounted before the lister reads the external directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "work");
		write(new File(root, "report.txt"), 5);
		write(new File(root, "notes.txt"), 6);
		write(new File(root, "plain"), 4);
		// The names mix case around "report", and plan.md does not match, so the search tests can
		// check case-insensitive matching and recursion into sub folders.
		write(new File(root, "docs/Report2.doc"), 7);
		write(new File(root, "docs/sub/old_REPORT.md"), 8);
		write(new File(root, "docs/sub/plan.md"), 9);
		// An empty folder that no test opens. It just adds a row to the listing.
		new File(root, "other").mkdirs();
		// setup().visible() runs the activity up to resumed and attaches its window, which the
		// popups and dialogs need. The extra makes the lister open the work folder.
		controller = Robolectric.buildActivity(FileLister.class,
				new Intent().putExtra("startFolder", root.getPath())).setup().visible();
		fl = controller.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void longPress(String name) {
		// The row position comes from the current rows by name, so a missing name gives -1. The
		// clicked view is passed as null.
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf(name), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void goHome() {
		// Steps back one screen at a time, idling after each step so the title is current before
		// it is compared with the home string again.
		while (!fl.getString(R.string.home).equals(title(fl))) {
			fl.backProcess();
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void okLatest() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The options menu's search, then the query as the search dialog hands it back. */
	private void search(String query) {
		// The menu item stands in for the user opening search. newIntent then delivers the query
		// as the search dialog would.
		menu(fl, R.id.menu_search);
		controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
		// Waits up to 2000 × 5 ms, about 10 seconds, for the lister to switch to
		// SEARCH_RESULT_MODE, idling the looper so results posted from the search can arrive.
		for (int i = 0; i < 2000 && fl.mRunningMode != Mode.SEARCH_RESULT_MODE; i++) {
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Even an empty or unmatched query must end on the search results title.
		assertEquals(fl.getString(R.string.search_result), title(fl));
	}

	private String info(int row) {
		// Renders the row afresh (convertView null) and reads its size field. On the bookmark and
		// search screens, that field holds the full path.
		View v = fl.mContentsContainer.getView(row, null, fl.mContentsListView);
		return ((TextView) v.findViewById(R.id.tv_list_file_size)).getText().toString();
	}

	@Test
	public void bookmarkFolderAndFileOpenThemAndRemoveOne() {
		longPress("docs");
		clickPopup(fl.getString(R.string.add_bookmark));
		longPress("report.txt");
		clickPopup(fl.getString(R.string.add_bookmark));
		goHome();
		tapRow(fl, fl.getString(R.string.favourite));
		assertEquals(fl.getString(R.string.bookmark), title(fl));
		// Folders come before files, whatever order the bookmarks were added in.
		assertEquals(Arrays.asList("docs", "report.txt"), rows(fl));
		// Row 1 shows the bookmarked file's full path where a size would normally be.
		assertEquals(new File(root, "report.txt").getPath(), info(1));

		tapRow(fl, "docs");
		assertEquals(new File(root, "docs").getPath(), title(fl));
		// Tapping a folder bookmark opens the real folder, with the sub folder listed before the
		// file.
		assertEquals(Arrays.asList("sub", "Report2.doc"), rows(fl));
		fl.backProcess();
		shadowOf(Looper.getMainLooper()).idle();
		tapRow(fl, "report.txt");
		// Tapping a file bookmark launches an ACTION_VIEW for that file's path instead of
		// navigating.
		Intent open = shadowOf(fl).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(new File(root, "report.txt").getPath(), open.getData().getPath());

		// Row 0 is the docs bookmark, so only report.txt may remain after the confirmed delete.
		FileLister.getCurrentProvider().setChecked(0, true);
		pressToolbar(fl, R.id.toolbar_bookmark_delete_touched);
		okLatest();
		assertEquals(Arrays.asList("report.txt"), rows(fl));
	}

	@Test
	public void aBookmarkOnTheCardHasAMenuWhoseExtractAndRemoveWork() {
		// "plain" has no extension, yet its bookmark menu still offers unzip, with the dialog's
		// path field filled in with the file's path.
		longPress("plain");
		clickPopup(fl.getString(R.string.add_bookmark));
		goHome();
		tapRow(fl, fl.getString(R.string.favourite));
		longPress("plain");
		clickPopup(fl.getString(R.string.unzip));
		assertEquals(new File(root, "plain").getPath(),
				((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_zip_path)).getText().toString());
		ShadowDialog.getLatestDialog().dismiss();
		longPress("plain");
		clickPopup(fl.getString(R.string.remove_bookmark));
		assertTrue(rows(fl).isEmpty());
	}

	@Test
	public void aBookmarkIsKeptOnceAndAfterItsPathIsRemoved() {
		longPress("notes.txt");
		clickPopup(fl.getString(R.string.add_bookmark));
		// Adding the same file a second time must not create a second bookmark.
		longPress("notes.txt");
		clickPopup(fl.getString(R.string.add_bookmark));
		// The file is deleted before the list is opened, and its bookmark must still be shown.
		new File(root, "notes.txt").delete();
		goHome();
		tapRow(fl, fl.getString(R.string.favourite));
		assertEquals(Arrays.asList("notes.txt"), rows(fl));
		pressToolbar(fl, R.id.toolbar_bookmark_selall_touched);
		pressToolbar(fl, R.id.toolbar_bookmark_delete_touched);
		okLatest();
		assertTrue(rows(fl).isEmpty());
	}

	@Test
	public void searchListsMatchesOpensLocationAndPastesACopy() {
		search("report");
		// Compared as sets because the order of results is not fixed. All three case variants must
		// match.
		assertEquals(new HashSet<String>(Arrays.asList("report.txt", "Report2.doc", "old_REPORT.md")),
				new HashSet<String>(rows(fl)));
		List<String> paths = new ArrayList<String>();
		// Row infos are full paths, which proves the nested match came from docs/sub.
		for (int i = 0; i < 3; i++) {
			paths.add(info(i));
		}
		assertTrue(paths.contains(new File(root, "docs/sub/old_REPORT.md").getPath()));

		// Checks report.txt and copies it, so the paste later in this test has something to paste.
		FileLister.getCurrentProvider().setChecked(rows(fl).indexOf("report.txt"), true);
		pressToolbar(fl, R.id.toolbar_search_result_copy);
		tapRow(fl, "old_REPORT.md");
		// The open_location entry in the result's popup navigates to the folder that holds the
		// file.
		clickPopup(fl.getString(R.string.open_location));
		assertEquals(new File(root, "docs/sub").getPath(), title(fl));
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle(fl);
		assertEquals(5, new File(root, "docs/sub/report.txt").length());
		// The original is still in place, so the paste made a copy rather than a move.
		assertTrue(new File(root, "report.txt").exists());
	}

	@Test
	public void deletedResultsLeaveTheList() {
		search("report");
		FileLister.getCurrentProvider().setChecked(rows(fl).indexOf("Report2.doc"), true);
		// The delete asks for confirmation first. After the task settles, the deleted result is
		// gone and the other two remain.
		pressToolbar(fl, R.id.toolbar_search_result_delete);
		okLatest();
		settle(fl);
		assertEquals(new HashSet<String>(Arrays.asList("report.txt", "old_REPORT.md")),
				new HashSet<String>(rows(fl)));
	}

	@Test
	public void noMatchAndEmptyQueryShowAnEmptyResult() {
		search("nothing-like-this");
		assertTrue(rows(fl).isEmpty());
		fl.backProcess();
		shadowOf(Looper.getMainLooper()).idle();
		// An empty query also ends on an empty results screen rather than listing everything.
		search("");
		assertTrue(rows(fl).isEmpty());
	}
}
