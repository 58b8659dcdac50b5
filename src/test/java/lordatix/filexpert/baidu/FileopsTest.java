/*
 * Robolectric tests of local file operations done through the lister's toolbars, menus and popups:
 * copy and paste with overwrite questions, the batch menu, cut, delete, rename and create, the
 * details dialog, open-as, wallpaper and share, background tasks with notifications, and the wait
 * dialog. Before each test, src gets four files of 10, 20, 30 and 40 bytes spread across nested
 * folders, dst is created empty, and the lister is started. settle, which FavouritesTest also
 * uses, pumps the main looper until mBatchTaskMgr has no managed tasks or a batch question is
 * showing. This lets a test answer the overwrite question with answer and then settle again.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.menu;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.ProgressDlg.BackgroudBatchTaskMgr;
import lordatix.filexpert.baidu.ProgressDlg.WaitDlgWorker;
import lordatix.filexpert.baidu.ProgressDlg.WorkerService;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class FileopsTest {
	private File src;
	private File dst;
	private FileLister fl;

	@Before
	public void makeFolders() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Environment.getExternalStorageDirectory();
		src = new File(root, "src");
		dst = new File(root, "dst");
		write(new File(src, "a.txt"), 10);
		write(new File(src, "b.txt"), 20);
		write(new File(src, "dir/c.txt"), 30);
		write(new File(src, "dir/deep/d.txt"), 40);
		dst.mkdirs();
		fl = startLister();
	}

	/** Runs the main looper until the background tasks are done or a question is showing. */
	static void settle(FileLister fl) {
		// Tries up to 2000 times with a 5 ms pause each, about 10 seconds, before failing with an
		// AssertionError.
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			if (fl.mBatchTaskMgr.getManagedTasksNumber() == 0
					|| (d != null && d.isShowing() && d.findViewById(R.id.cb_batch_alert) != null)) {
				return;
			}
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
		}
		throw new AssertionError("task did not finish");
	}

	private void open(File dir) {
		// Mode 0 is passed as the running mode for every local folder opened here.
		fl.gotoDirGeneric(dir.getPath(), DIR_ENTER_MODE.FORWARD, 0);
	}

	private void select(String... names) {
		for (String n : names) {
			// Checks rows by their position in the current listing, so the names must be on
			// screen.
			FileLister.getCurrentProvider().setChecked(rows(fl).indexOf(n), true);
		}
	}

	/**
	 * all sets the "apply to all" checkbox before the button is clicked. This does not idle the
	 * looper, so callers settle afterwards.
	 */
	private static void answer(boolean all, int button) {
		Dialog d = ShadowDialog.getLatestDialog();
		((CheckBox) d.findViewById(R.id.cb_batch_alert)).setChecked(all);
		((AlertDialog) d).getButton(button).performClick();
	}

	private static void okLatest() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void copyPasteThenOverwritePromptSkipAndApplyToAll() throws Exception {
		open(src);
		select("a.txt", "b.txt", "dir");
		pressToolbar(fl, R.id.toolbar_file_list_copy);
		open(dst);
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle(fl);
		// Folders are listed before files.
		assertEquals(Arrays.asList("dir", "a.txt", "b.txt"), rows(fl));
		// The deepest file is compared byte for byte, so the whole tree was copied.
		assertArrayEquals(Files.readAllBytes(new File(src, "dir/deep/d.txt").toPath()),
				Files.readAllBytes(new File(dst, "dir/deep/d.txt").toPath()));
		assertTrue(new File(src, "a.txt").exists());

		// The sources are rewritten with new sizes, so lengths in dst tell whether an overwrite
		// happened.
		write(new File(src, "a.txt"), 11);
		write(new File(src, "b.txt"), 21);
		// Pasting again works without a new copy, because the earlier copy selection is still
		// held.
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle(fl);
		// Neutral with "apply to all" skips every conflict. No task left after settling means no
		// second question was asked.
		answer(true, DialogInterface.BUTTON_NEUTRAL);
		settle(fl);
		assertEquals("skipped, and no second question", 0, fl.mBatchTaskMgr.getManagedTasksNumber());
		assertEquals(10, new File(dst, "a.txt").length());
		assertEquals(20, new File(dst, "b.txt").length());

		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle(fl);
		// Positive with "apply to all" overwrites both files, so dst now has the new sizes 11 and
		// 21.
		answer(true, DialogInterface.BUTTON_POSITIVE);
		settle(fl);
		assertEquals(11, new File(dst, "a.txt").length());
		assertEquals(21, new File(dst, "b.txt").length());
	}

	@Test
	public void batchMenuSelectsAllAndActsOnTheSelection() {
		open(src);
		menu(fl, R.id.SYS_BATCH);
		clickPopup(fl.getString(R.string.selall));
		assertTrue(FileLister.getCurrentProvider().isSelectAll());
		menu(fl, R.id.SYS_BATCH);
		clickPopup(fl.getString(R.string.delete));
		okLatest();
		settle(fl);
		// Select all plus delete also removes the non-empty dir, which leaves src empty.
		assertEquals(0, src.list().length);
	}

	@Test
	public void cutPasteMovesIntoAnotherFolder() {
		open(src);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("dir"), 0);
		clickPopup(fl.getString(R.string.cut));
		open(dst);
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle(fl);
		// Cut followed by paste removes the source folder, and its deepest file arrives intact.
		assertFalse(new File(src, "dir").exists());
		assertEquals(40, new File(dst, "dir/deep/d.txt").length());
	}

	@Test
	public void deleteAsksFirstThenRemovesAFolderWithContent() {
		open(src);
		select("dir", "a.txt");
		pressToolbar(fl, R.id.toolbar_file_list_delete);
		// Nothing is removed before the confirmation is accepted.
		assertTrue(new File(src, "dir").exists());
		okLatest();
		settle(fl);
		assertFalse(new File(src, "dir").exists());
		assertFalse(new File(src, "a.txt").exists());
		assertEquals(Arrays.asList("b.txt"), rows(fl));
	}

	@Test
	public void renameNewFolderNewFileAndBadNames() {
		open(src);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("a.txt"), 0);
		clickPopup(fl.getString(R.string.rename));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_rename)).setText("renamed.txt");
		okLatest();
		assertTrue(new File(src, "renamed.txt").exists());
		assertTrue(rows(fl).contains("renamed.txt"));

		menu(fl, R.id.SYS_CREATE);
		clickPopup(fl.getString(R.string.create_new_folder));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_dir_et)).setText("made");
		// Folders and empty files are created through the same new_dir_et field.
		okLatest();
		assertTrue(new File(src, "made").isDirectory());
		menu(fl, R.id.SYS_CREATE);
		clickPopup(fl.getString(R.string.create_empty_file));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_dir_et)).setText("empty.txt");
		okLatest();
		assertTrue(new File(src, "empty.txt").isFile());

		// A name with a slash or an asterisk gets the wrong_file_name message, and "x/y" must not
		// leave an x folder behind.
		for (String bad : new String[] { "x/y", "star*" }) {
			menu(fl, R.id.SYS_CREATE);
			clickPopup(fl.getString(R.string.create_new_folder));
			((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_dir_et)).setText(bad);
			okLatest();
			assertEquals(fl.getString(R.string.wrong_file_name),
					((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_content)).getText());
		}
		assertFalse(new File(src, "x").exists());
	}

	@Test
	public void detailsShowTypeSizeAndTheFolderSizeOnceComputed() {
		open(src);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("b.txt"), 0);
		clickPopup(fl.getString(R.string.detail));
		String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_content)).getText().toString();
		// The file detail shows the type word, the 20-byte size and the text/plain MIME type.
		assertTrue(text, text.contains(fl.getString(R.string.file)) && text.contains("20 B") && text.contains("text/plain"));

		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("dir"), 0);
		clickPopup(fl.getString(R.string.detail));
		// The folder size is computed in the background, so this polls up to 200 × 5 ms. 70 B is
		// c.txt's 30 plus d.txt's 40.
		for (int i = 0; i < 200 && !dialogText().contains("70 B"); i++) {
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(dialogText(), dialogText().contains(fl.getString(R.string.directory)) && dialogText().contains("70 B"));
	}

	@Test
	public void aClosedFolderDetailLeavesTheNextDetailAlone() {
		final CountDownLatch listed = new CountDownLatch(1);
		// The proxy's listFiles blocks on the latch, so a detail that lists this file stays busy.
		// It answers getType with 1 and getName with "slow"; everything else returns null.
		FeLogicFile slow = (FeLogicFile) Proxy.newProxyInstance(FeLogicFile.class.getClassLoader(),
				new Class<?>[] { FeLogicFile.class }, (proxy, m, args) -> {
					if (m.getName().equals("listFiles")) {
						listed.await();
					}
					return m.getName().equals("getType") ? (Object) 1 : m.getName().equals("getName") ? "slow" : null;
				});
		ShowFileDetail.showDetail(slow, fl);
		// Dismisses the first detail while its work is still blocked.
		ShowFileDetail.dlg.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		open(src);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("b.txt"), 0);
		clickPopup(fl.getString(R.string.detail));
		// Releases the blocked work only after the second dialog is open. The text/plain check
		// then shows that the late result did not overwrite b.txt's detail.
		listed.countDown();
		java.util.concurrent.locks.LockSupport.parkNanos(300000000L);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(dialogText(), dialogText().contains("text/plain"));
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_content)).getText().toString();
	}

	@Test
	public void openAsTextSetWallpaperAndShare() throws Exception {
		open(src);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("a.txt"), 0);
		clickPopup(fl.getString(R.string.openas));
		clickPopup(fl.getString(R.string.text));
		Intent i = shadowOf(fl).getNextStartedActivity();
		// Open as text launches an intent with the text/plain type and the file's path.
		assertEquals("text/plain", i.getType());
		assertEquals(new File(src, "a.txt").getPath(), i.getData().getPath());

		File png = new File(src, "p.png");
		Files.copy(fl.getResources().openRawResource(R.drawable.icon), png.toPath());
		// WallpaperShadow records the bitmap, and its width must match the icon copied from
		// resources.
		assertTrue(FeUtil.setSystemWallpaper(png, fl));
		assertEquals(48, WallpaperShadow.wallpaper.getWidth());

		FeUtil.startShareMediaActivity(new File(src, "a.txt"), fl, false);
		Intent share = shadowOf(fl).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
	}

	@Test
	public void aTaskSentToTheBackgroundFinishesInANotification() throws Exception {
		// a named pipe keeps the copy running until the test writes into it
		File pipe = new File(src, "pipe.bin");
		// Needs the mkfifo command on the host. Reading a FIFO blocks until a writer opens it, so
		// the copy cannot finish yet.
		new ProcessBuilder("mkfifo", pipe.getPath()).start().waitFor();
		open(src);
		select("pipe.bin", "dir");
		pressToolbar(fl, R.id.toolbar_file_list_copy);
		open(dst);
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		// Pressing the progress dialog's positive button sends the task to the background, as the
		// following checks on the dialog and notification show.
		okLatest();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		NotificationManager nm = (NotificationManager) fl.getSystemService(Context.NOTIFICATION_SERVICE);
		// While the copy is blocked, the single notification is ongoing.
		assertTrue(shadowOf(shadowOf(nm).getAllNotifications().get(0)).isOngoing());
		// Opening the pipe for writing lets the copy read 5000 zero bytes, and close gives it end
		// of file.
		java.io.FileOutputStream out = new java.io.FileOutputStream(pipe);
		out.write(new byte[5000]);
		out.close();
		settle(fl);
		assertEquals(5000, new File(dst, "pipe.bin").length());
		assertEquals(40, new File(dst, "dir/deep/d.txt").length());
		// The progress notification is replaced, not joined, by a single success notification.
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		assertEquals(fl.getString(R.string.success),
				shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText());
	}

	@Test
	public void tasksPastTheSmallNumbersOutliveACollection() {
		BackgroudBatchTaskMgr mgr = new BackgroudBatchTaskMgr();
		for (int i = 0; i < 200; i++) {
			// Queues 200 empty tasks, so the managed task numbers go well past the first few.
			mgr.addTask(null, 0);
		}
		WorkerService service = Robolectric.setupService(WorkerService.class);
		service.attachWorkerAndLister(null, 1000, fl);
		// A garbage collection and a 200 ms pause must leave all 200 tasks held by mgr.
		System.gc();
		java.util.concurrent.locks.LockSupport.parkNanos(200000000L);
		assertEquals(200, mgr.getManagedTasksNumber());
		// The service attached under number 1000 can still start its work after the collection.
		assertTrue(service.startWork(1000));
	}

	@Test
	public void aWaitDialogClosesWhenItsWorkFails() {
		// Work that throws an unchecked exception.
		new WaitDlgWorker(fl, () -> {
			throw new IllegalStateException("failed");
		}, "wait", "working").alertWaitAndWork();
		Dialog d = ShadowDialog.getLatestDialog();
		// Polls for up to about 1 second until the wait dialog is hidden, idling the looper so its
		// dismissal can run.
		for (int i = 0; i < 200 && d.isShowing(); i++) {
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertFalse(d.isShowing());
	}
}
