/*
 * Robolectric tests that drive a FileLister through the cloud-disk screens. The disk is plain
 * folders under a temporary directory, and each account name is a subfolder there: signing in as
 * "alice" lists the "alice" folder. makeDisks builds that disk and a local folder on emulated
 * external storage before each test, then starts the lister. Each test acts as a user would, by
 * tapping rows, long-pressing for popups, pressing toolbar buttons and confirming dialogs. After
 * every action it calls settle, so background work has finished before the files on disk and the
 * visible rows are checked.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.menu;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static lordatix.filexpert.baidu.StartTest.title;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.baidu.clouddriveapi.CloudDriveClient;

import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudStorageMgr;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduCLoudDiskUtil;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class BaiduTest {
	/**
	 * The "alice" account folder; tests compare its files byte for byte with the local ones.
	 */
	private File disk;
	/**
	 * Folder on external storage that plays the phone's own files.
	 */
	private File local;
	/**
	 * The lister under test, started fresh for each test;
	 * eachAccountKeepsItsOwnTokenAcrossRestarts replaces it mid-test.
	 */
	private FileLister fl;

	@Before
	public void makeDisks() throws Exception {
		// Storage is marked mounted before anything is written under it or the lister starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File root = Files.createTempDirectory("baidu").toFile();
		// CloudDriveClient takes its disk root from this property, so every account signed in to
		// lives in the temporary folder.
		System.setProperty(CloudDriveClient.ROOT_PROPERTY, root.getPath());
		disk = new File(root, "alice");
		// Each file gets its own size, so a moved file can be recognised by its length alone
		// (a.txt is 10 bytes).
		write(new File(disk, "docs/a.txt"), 10);
		write(new File(disk, "readme.txt"), 20);
		local = new File(Environment.getExternalStorageDirectory(), "local");
		write(new File(local, "photos/p1.jpg"), 30);
		write(new File(local, "photos/trip/p2.jpg"), 40);
		write(new File(local, "note.txt"), 50);
		fl = startLister();
		StartApp.wifi("127.0.0.2");
	}

	/** Runs the main looper until the wait dialogs and the background tasks are done. */
	private void settle() {
		// Up to 2000 rounds, each idling the main looper and then parking 5 ms. It returns as soon
		// as no wait-titled dialog is showing, no directory change is in progress and the batch
		// task manager holds no tasks. If that never happens, it fails with "still busy".
		for (int i = 0; i < 2000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The wait dialog is told apart by its title text, so error or confirmation dialogs
			// left open do not keep settle looping.
			Dialog d = ShadowDialog.getLatestDialog();
			boolean waiting = d instanceof FEAlertDialog && d.isShowing()
					&& fl.getString(R.string.wait_title).equals(((FEAlertDialog) d).getTittleText());
			if (!waiting && !fl.m_goto_in_progress && fl.mBatchTaskMgr.getManagedTasksNumber() == 0) {
				return;
			}
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
		}
		throw new AssertionError("still busy");
	}

	/**
	 * Depth-first search of a view tree for the first EditText, or null if there is none;
	 * clearLogin uses the null case to check that the sign-in dialog asks for a name.
	 */
	private static EditText edit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = edit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	/**
	 * The latest dialog must be an AlertDialog or the cast throws; its positive button is clicked,
	 * then settle waits for whatever that started.
	 */
	private void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private void typeAndOk(String text) {
		edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()).setText(text);
		ok();
	}

	/**
	 * Opens the cloud root, taps the create-account row and types the account name. The name picks
	 * the folder under the disk root, so "/bad" names no folder.
	 */
	private void signIn(String account) {
		fl.gotoDirGeneric("fe://cloud", DIR_ENTER_MODE.FORWARD, 10);
		tapRow(fl, fl.getString(R.string.create_account));
		typeAndOk(account);
	}

	/**
	 * The row position comes from rows(fl).indexOf(name), so a name not shown gives -1. The
	 * listener gets null as the row view; the popup item is then chosen by its string resource.
	 */
	private void longPress(String name, int item) {
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf(name), 0);
		clickPopup(fl.getString(item));
		settle();
	}

	private void tap(String name) {
		tapRow(fl, name);
		settle();
	}

	/**
	 * Reads tv_dlg_content of the latest dialog; a dialog without that view makes this throw.
	 */
	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dlg_content)).getText().toString();
	}

	private static void assertSameBytes(File a, File b) throws Exception {
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
	}

	@Test
	public void signInListsTheAccountFolderThenOpensAFolderAndAFile() throws Exception {
		// Before any account exists, the netdisk entry lists only the create-account row.
		tapRow(fl, fl.getString(R.string.create_netdisk_client));
		assertEquals(Arrays.asList(fl.getString(R.string.create_account)), rows(fl));
		signIn("alice");
		assertEquals("/", title(fl));
		assertEquals(Arrays.asList("docs", "readme.txt"), rows(fl));
		tap("docs");
		assertEquals("/docs", title(fl));
		tap("a.txt");
		// Opening a disk file starts an ACTION_VIEW activity whose data path is a local copy,
		// checked byte for byte against the disk file.
		Intent open = shadowOf(fl).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertSameBytes(new File(disk, "docs/a.txt"), new File(open.getData().getPath()));
	}

	@Test
	public void aPictureOnTheDiskOpensInTheGalleryWithItsNeighbours() throws Exception {
		File icon = new File(disk, "pics/b.png");
		write(icon, 1);
		// b.png is overwritten with the icon resource so that it holds a real image; a.png is a
		// copy of it in the same folder.
		Files.copy(fl.getResources().openRawResource(R.drawable.icon), icon.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		Files.copy(icon.toPath(), new File(disk, "pics/a.png").toPath());
		signIn("alice");
		tap("pics");
		tap("b.png");
		Intent show = shadowOf(fl).getNextStartedActivity();
		assertEquals(lordatix.filexpert.baidu.gallery.GalleryView.class.getName(), show.getComponent().getClassName());
		android.app.Activity gallery = org.robolectric.Robolectric.buildActivity(
				lordatix.filexpert.baidu.gallery.GalleryView.class, show).setup().get();
		// "(2/2)" shows that b.png is counted after a.png among the two pictures of its folder,
		// and the gallery pages hold both.
		assertEquals("b.png  (2/2)", ((TextView) gallery.findViewById(R.id.text_show)).getText().toString());
		assertEquals(2, ((android.support.v4.view.ViewPager) gallery.findViewById(R.id.view_pager)).getAdapter().getCount());
	}

	@Test
	public void pasteALocalFileIntoBaiduAndCopyABaiduFileToLocal() throws Exception {
		signIn("alice");
		fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		longPress("note.txt", R.string.copy);
		// The copied note.txt stays on the clipboard while the lister moves from the local folder
		// to the disk's /docs; the paste runs as a background task, hence settle before checking.
		fl.gotoDirGeneric("/docs", DIR_ENTER_MODE.FORWARD, 29);
		settle();
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle();
		assertSameBytes(new File(local, "note.txt"), new File(disk, "docs/note.txt"));
		assertEquals(Arrays.asList("a.txt", "note.txt"), rows(fl));

		// Reverse direction: a disk file is copied and pasted into the local folder.
		longPress("a.txt", R.string.copy);
		fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle();
		assertSameBytes(new File(disk, "docs/a.txt"), new File(local, "a.txt"));
	}

	@Test
	public void deleteRenameNewFolderCopyAndMoveInsideBaidu() throws Exception {
		signIn("alice");
		longPress("readme.txt", R.string.rename);
		typeAndOk("read.txt");
		assertTrue(new File(disk, "read.txt").isFile());
		assertEquals(Arrays.asList("docs", "read.txt"), rows(fl));

		// New folder goes through the create menu, and its name is set directly in the dialog's
		// new_dir_et field.
		menu(fl, R.id.SYS_CREATE);
		clickPopup(fl.getString(R.string.create_new_folder));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_dir_et)).setText("made");
		ok();
		assertTrue(new File(disk, "made").isDirectory());

		longPress("read.txt", R.string.copy);
		tap("docs");
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle();
		assertSameBytes(new File(disk, "read.txt"), new File(disk, "docs/read.txt"));

		// Cut, then back to the root and into "made": after the paste a.txt must exist there with
		// its 10 bytes and be gone from docs.
		longPress("a.txt", R.string.cut);
		pressToolbar(fl, R.id.toolbar_file_list_back);
		settle();
		tap("made");
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle();
		assertEquals(10, new File(disk, "made/a.txt").length());
		assertFalse(new File(disk, "docs/a.txt").exists());

		pressToolbar(fl, R.id.toolbar_file_list_back);
		settle();
		// docs still holds read.txt, so deleting it removes a non-empty folder after the
		// confirmation.
		longPress("docs", R.string.delete);
		ok();
		assertFalse(new File(disk, "docs").exists());
		assertEquals(Arrays.asList("made", "read.txt"), rows(fl));
	}

	@Test
	public void oneClickBackupOfAFolderAndOfAFileLandsInTheBackupFolder() throws Exception {
		fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		longPress("photos", R.string.one_click_backup);
		// With no account yet, backup only shows a message asking to create one.
		assertEquals(fl.getString(R.string.create_baidu_acount),
				((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());

		signIn("alice");
		BaiduCLoudDiskUtil.TOKEN = null; // as after a restart: the picked account's token is used
		File backup = new File(disk, fl.getString(R.string.fe_backup_dir));
		for (String name : new String[] { "photos", "note.txt" }) {
			fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
			longPress(name, R.string.one_click_backup);
			ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.accounts);
			// The first account in the picker is chosen before confirming.
			accounts.performItemClick(accounts.getAdapter().getView(0, null, accounts), 0, 0);
			ok();
		}
		// The nested trip folder shows that a folder backup copies subfolders, under the folder
		// named by fe_backup_dir.
		assertSameBytes(new File(local, "photos/trip/p2.jpg"), new File(backup, "photos/trip/p2.jpg"));
		assertSameBytes(new File(local, "photos/p1.jpg"), new File(backup, "photos/p1.jpg"));
		assertSameBytes(new File(local, "note.txt"), new File(backup, "note.txt"));
	}

	@Test
	public void pickingAnAccountInALongBackupListMarksThatRowAlone() throws Exception {
		CloudStorageMgr mgr = new CloudStorageMgr(fl);
		// Thirty accounts make the picker longer than the screen, so the ListView has views only
		// for the visible rows (between 1 and 30 children).
		for (int i = 0; i < 30; i++) {
			mgr.addCloudServer("BaiduCD", null, "user" + i);
		}
		CloudStorageMgr.commitCloudServers();
		fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		longPress("note.txt", R.string.one_click_backup);
		ListView accounts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.accounts);
		assertTrue(accounts.getChildCount() > 1 && accounts.getChildCount() < 30);
		accounts.performItemClick(accounts.getChildAt(1), 1, 1);
		// After clicking the second visible row, only that row's check mark may be visible; every
		// other row must have it GONE.
		for (int i = 0; i < accounts.getChildCount(); i++) {
			assertEquals(i == 1 ? View.VISIBLE : View.GONE,
					accounts.getChildAt(i).findViewById(R.id.checked).getVisibility());
		}
	}

	@Test
	public void clearLoginAsksToSignInAgainAndDeleteRemovesTheAccount() {
		signIn("alice");
		pressToolbar(fl, R.id.toolbar_file_list_back);
		settle();
		assertEquals(Arrays.asList(fl.getString(R.string.create_account), "alice"), rows(fl));
		// Clearing the login keeps the account but shows it under the generic R.string.baidu
		// label; tapping it asks for the name again.
		longPress("alice", R.string.clear_login);
		assertEquals(Arrays.asList(fl.getString(R.string.create_account), fl.getString(R.string.baidu)), rows(fl));
		tap(fl.getString(R.string.baidu));
		assertNotNull(edit(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
		typeAndOk("alice");
		assertEquals(Arrays.asList("docs", "readme.txt"), rows(fl));

		pressToolbar(fl, R.id.toolbar_file_list_back);
		settle();
		longPress("alice", R.string.delete);
		// Deleting the account removes its row and leaves the stored server list empty.
		assertEquals(Arrays.asList(fl.getString(R.string.create_account)), rows(fl));
		assertTrue(new CloudStorageMgr(fl).getAllServers().isEmpty());
	}

	@Test
	public void eachAccountKeepsItsOwnTokenAcrossRestarts() throws Exception {
		// A second account folder "bob" sits beside "alice", so each sign-in can be told apart by
		// its listing.
		write(new File(disk.getParentFile(), "bob/bobs.txt"), 1);
		signIn("alice");
		signIn("bob");
		assertEquals(Arrays.asList("bobs.txt"), rows(fl));
		// Finishing and restarting the lister checks that each account still opens its own folder
		// without signing in again.
		fl.finish();
		fl = startLister();
		fl.gotoDirGeneric("fe://cloud", DIR_ENTER_MODE.FORWARD, 10);
		tap("alice");
		assertEquals(Arrays.asList("docs", "readme.txt"), rows(fl));
		fl.gotoDirGeneric("fe://cloud", DIR_ENTER_MODE.FORWARD, 10);
		tap("bob");
		assertEquals(Arrays.asList("bobs.txt"), rows(fl));
		// Every stored server must have an auth token saved under "BaiduCD" plus its uuid.
		for (CloudStorageMgr.CloudStorage cs : CloudStorageMgr.mAllServers) {
			assertNotNull(fl.mSettings.getAuthToken("BaiduCD" + cs.uuid));
		}
	}

	@Test
	public void errorsAreShownAndLeaveTheListAsItWas() throws Exception {
		// A failed sign-in shows an error dialog naming the account and leaves the title at the
		// cloud root.
		signIn("/bad");
		assertEquals("Baidu Cloud Disk Error", ((FEAlertDialog) ShadowDialog.getLatestDialog()).getTittleText());
		assertTrue(dialogText().contains("/bad"));
		assertEquals(fl.getString(R.string.my_cloud_title), title(fl));

		signIn("alice");
		// docs is deleted behind the lister's back, so tapping its row reports it missing and the
		// list stays at "/".
		Files.delete(new File(disk, "docs/a.txt").toPath());
		Files.delete(new File(disk, "docs").toPath());
		tap("docs");
		assertTrue(dialogText(), dialogText().contains("/docs: no such file or folder"));
		assertEquals("/", title(fl));

		write(new File(disk, "taken.txt"), 1);
		longPress("readme.txt", R.string.rename);
		// Renaming onto an existing name must leave readme.txt in place.
		typeAndOk("taken.txt");
		assertTrue(new File(disk, "readme.txt").exists());

		// With the ".tokens" file beside the account folders removed, a refresh must ask to sign
		// in again.
		new File(disk.getParentFile(), ".tokens").delete();
		fl.refresh();
		settle();
		assertTrue(dialogText().contains("sign in again"));
	}
}
