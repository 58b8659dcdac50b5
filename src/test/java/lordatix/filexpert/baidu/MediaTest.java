/*
 * Tests for the My docs category pages and the viewers they open. Pictures, videos and music are
 * listed from the media provider. Documents, APKs and archives come from a scan of the storage.
 * setUp registers a fresh MediaStoreStandIn for each test. media() creates image, song and video
 * files and inserts them into it, while storage() only writes files in a layout with hidden and
 * .nomedia folders. openMyDocs opens a category, and settle waits for the background loading
 * before the rows are checked.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static lordatix.filexpert.baidu.StartTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocsRawDbData;
import lordatix.filexpert.baidu.gallery.GalleryView;
import lordatix.filexpert.baidu.gallery.TouchView;
import lordatix.filexpert.baidu.musicPlayer.MusicPlayer;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
	private File sd;
	private FileLister fl;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		sd = Environment.getExternalStorageDirectory();
		MediaStoreStandIn.register();
	}

	/**
	 * Writes a real 40x30 PNG rather than zero bytes, so the gallery has pixels it can decode and
	 * show.
	 */
	private static void png(File f) throws Exception {
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/**
	 * Only the path and display name are set, and the other columns stay null.
	 */
	private static void addMedia(Uri uri, File f) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		v.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
		RuntimeEnvironment.getApplication().getContentResolver().insert(uri, v);
	}

	/** Runs the main looper until the page being opened is read and the progress tasks are done. */
	static void settle(FileLister fl) {
		// Polls for up to 60 s. Each round idles the main looper, then parks for 5 ms so that
		// worker threads can progress. It stops once no folder change is in progress and no batch
		// task is managed. A final idle delivers results posted last, and the assert fails if work
		// is still running at the deadline.
		long end = System.currentTimeMillis() + 60000;
		while ((fl.m_goto_in_progress || fl.mBatchTaskMgr.getManagedTasksNumber() > 0)
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue("still working", !fl.m_goto_in_progress && fl.mBatchTaskMgr.getManagedTasksNumber() == 0);
	}

	private void openMyDocs(int category) {
		fl = startLister();
		tapRow(fl, fl.getString(R.string.mydoc));
		tapRow(fl, fl.getString(category));
		settle(fl);
	}

	private void media() throws Exception {
		// Rows are inserted in an order different from name order, so the expected lists show that
		// the app sorts by name.
		for (String n : new String[] { "c.png", "a.png", "b.png" }) {
			png(new File(sd, "DCIM/" + n));
			addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(sd, "DCIM/" + n));
		}
		for (String n : new String[] { "song2.mp3", "song1.mp3" }) {
			write(new File(sd, "Music/" + n), 100);
			addMedia(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new File(sd, "Music/" + n));
		}
		write(new File(sd, "Movies/clip.mp4"), 100);
		addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new File(sd, "Movies/clip.mp4"));
	}

	@Test
	public void picturesVideosAndMusicComeFromTheMediaStore() throws Exception {
		media();
		openMyDocs(R.string.images);
		assertEquals(fl.getString(R.string.images), title(fl));
		assertEquals(Arrays.asList("a.png", "b.png", "c.png"), rows(fl));
		assertEquals(View.VISIBLE, fl.findViewById(R.id.toolbar_classification).getVisibility());
		View row = fl.mContentsContainer.getView(0, null, fl.mContentsListView);
		// In a category list, the size field of a row holds the file's full path.
		assertEquals(new File(sd, "DCIM/a.png").getPath(),
				((TextView) row.findViewById(R.id.tv_list_file_size)).getText().toString());

		// This toolbar button returns from a list to the category page.
		pressToolbar(fl, R.id.toolbar_class_list_back);
		tapRow(fl, fl.getString(R.string.video));
		settle(fl);
		assertEquals(Arrays.asList("clip.mp4"), rows(fl));

		pressToolbar(fl, R.id.toolbar_class_list_back);
		tapRow(fl, fl.getString(R.string.music));
		settle(fl);
		assertEquals(Arrays.asList("song1.mp3", "song2.mp3"), rows(fl));
	}

	@Test
	public void aPictureOpensTheGalleryWhereSwipeGoesToTheNextAndPinchZooms() throws Exception {
		media();
		openMyDocs(R.string.images);
		tapRow(fl, "b.png");
		Intent intent = shadowOf(fl).getNextStartedActivity();
		assertEquals(GalleryView.class.getName(), intent.getComponent().getClassName());
		assertEquals(new File(sd, "DCIM/b.png").getPath(), intent.getStringExtra("filename"));

		Activity g = Robolectric.buildActivity(GalleryView.class, intent).setup().visible().get();
		shadowOf(Looper.getMainLooper()).idle();
		ViewPager pager = (ViewPager) g.findViewById(R.id.view_pager);
		TextView name = (TextView) g.findViewById(R.id.text_show);
		// b.png is item 1 of three, and the label shows it one-based as "b.png  (2/3)".
		assertEquals(1, pager.getCurrentItem());
		assertEquals("b.png  (2/3)", name.getText().toString());

		// A drag from 90% to 10% of the width moves the pager to the next picture.
		drag(pager, pager.getWidth() * 0.9f, pager.getWidth() * 0.1f);
		assertEquals(2, pager.getCurrentItem());
		assertEquals("c.png  (3/3)", name.getText().toString());
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			assertTrue("the loading dialogs close", !d.isShowing());
		}

		TouchView page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView iv = (ImageView) pager.getChildAt(i);
			// The visible page is the child whose left edge equals the pager's scroll offset.
			if (iv.getLeft() == pager.getScrollX()) {
				page = (TouchView) iv;
			}
		}
		assertNotNull(page.getDrawable());
		float before = scale(page);
		pinch(page);
		// Pinching must raise the horizontal scale by more than half.
		assertTrue("zoomed in", scale(page) > before * 1.5f);
		// Once zoomed, a drag the other way pans the picture, so the pager stays on item 2.
		drag(pager, pager.getWidth() * 0.1f, pager.getWidth() * 0.9f);
		assertEquals("a zoomed picture drags instead of paging", 2, pager.getCurrentItem());
	}

	/**
	 * Reads MSCALE_X from the view's image matrix.
	 */
	private static float scale(ImageView iv) {
		float[] v = new float[9];
		iv.getImageMatrix().getValues(v);
		return v[Matrix.MSCALE_X];
	}

	private static void drag(View v, float fromX, float toX) {
		// Sends a down event, ten moves spread evenly over 100 ms, and an up at 110 ms, all at
		// half height.
		long t = SystemClock.uptimeMillis();
		float y = v.getHeight() / 2f;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE,
					fromX + (toX - fromX) * i / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
		// frames of the page animation
		for (int i = 0; i < 40; i++) {
			// Forty 25 ms steps give one second of clock time, and computeScroll after each step
			// advances the pager's scroller.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
			v.computeScroll();
		}
	}

	private static void pinch(View v) {
		long t = SystemClock.uptimeMillis();
		float cx = v.getWidth() / 2f, cy = v.getHeight() / 2f;
		v.dispatchTouchEvent(StartApp.fingers(t, t, MotionEvent.ACTION_DOWN, 1, cx, cy, 100));
		// The second pointer goes down with pointer index 1 packed into the action bits.
		v.dispatchTouchEvent(StartApp.fingers(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, 100));
		for (int i = 1; i <= 10; i++) {
			// The last argument grows from 100 to 300 in steps of 20 across ten moves.
			v.dispatchTouchEvent(StartApp.fingers(t, t + i * 20, MotionEvent.ACTION_MOVE, 2, cx, cy, 100 + i * 20));
		}
		v.dispatchTouchEvent(StartApp.fingers(t, t + 220, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, cx, cy, 300));
		v.dispatchTouchEvent(StartApp.fingers(t, t + 230, MotionEvent.ACTION_UP, 1, cx, cy, 300));
	}

	@Test
	public void aSongPlaysInTheMusicPlayerAndItsButtonPausesIt() throws Exception {
		media();
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Each MediaPlayer the app creates is recorded, so the test can inspect the first one's
		// state.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		String song = new File(sd, "Music/song1.mp3").getPath();
		// Media info with a length of 185000 ms is registered for the song, and the player shows
		// it as "3:05".
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(185000, 0));
		openMyDocs(R.string.music);
		tapRow(fl, "song1.mp3");
		Intent intent = shadowOf(fl).getNextStartedActivity();
		assertEquals(MusicPlayer.class.getName(), intent.getComponent().getClassName());
		assertEquals(song, intent.getStringExtra("filename"));

		Activity mp = Robolectric.buildActivity(MusicPlayer.class, intent).setup().get();
		// Opening the player starts playback right away on the chosen file.
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(song), players.get(0).getDataSource());
		assertEquals("song1.mp3", ((TextView) mp.findViewById(R.id.musicname)).getText().toString());
		assertEquals(mp.getString(R.string.is_play), ((TextView) mp.findViewById(R.id.playstatus)).getText().toString());
		assertEquals("0:00 / 3:05", ((TextView) mp.findViewById(R.id.playtime)).getText().toString());
		// The play button toggles between paused and started.
		mp.findViewById(R.id.playBtn).performClick();
		assertEquals(ShadowMediaPlayer.State.PAUSED, players.get(0).getState());
		mp.findViewById(R.id.playBtn).performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}

	private void storage() throws Exception {
		// The layout of docs has a PDF, a TXT in upper case, an xlsx, a png (which is an image,
		// not a document) and a hidden PDF. Around it are a hidden folder, a folder marked with
		// .nomedia, APKs nested one level, and three kinds of archive.
		write(new File(sd, "docs/report.pdf"), 10);
		write(new File(sd, "docs/NOTES.TXT"), 10);
		write(new File(sd, "docs/sheet.xlsx"), 10);
		write(new File(sd, "docs/photo.png"), 10);
		write(new File(sd, "docs/.hidden.pdf"), 10);
		write(new File(sd, ".secret/inside.pdf"), 10);
		write(new File(sd, "quiet/.nomedia"), 0);
		write(new File(sd, "quiet/skipped.pdf"), 10);
		write(new File(sd, "apks/one.apk"), 10);
		write(new File(sd, "apks/sub/two.apk"), 10);
		write(new File(sd, "arch/a.zip"), 10);
		write(new File(sd, "arch/b.rar"), 10);
		write(new File(sd, "arch/c.tar"), 10);
	}

	@Test
	public void documentsApksAndArchivesComeFromTheStorageScanAndOpenLocationGoesToTheFolder() throws Exception {
		storage();
		openMyDocs(R.string.documents);
		// NOTES.TXT counts as a document despite its upper-case extension, and names sort without
		// regard to case. photo.png is left out, and so are the files that are hidden or under
		// .secret or quiet.
		assertEquals(Arrays.asList("NOTES.TXT", "report.pdf", "sheet.xlsx"), rows(fl));

		// Row 1 is report.pdf. "Open location" takes the browser to its folder and sets
		// mRunningMode to 0.
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null, 1, 1);
		clickPopup(fl.getString(R.string.open_location));
		assertEquals(new File(sd, "docs").getPath(), title(fl));
		assertEquals(0, fl.mRunningMode);

		fl.backProcess();
		settle(fl);
		pressToolbar(fl, R.id.toolbar_class_list_back);
		tapRow(fl, fl.getString(R.string.apk_package));
		settle(fl);
		// The APK list includes two.apk from the nested sub folder.
		assertEquals(Arrays.asList("one.apk", "two.apk"), rows(fl));
		assertEquals(View.VISIBLE, fl.findViewById(R.id.toolbar_classification_apks).getVisibility());

		pressToolbar(fl, R.id.toolbar_apk_list_back);
		tapRow(fl, fl.getString(R.string.compressed_package));
		settle(fl);
		assertEquals(Arrays.asList("a.zip", "b.rar", "c.tar"), rows(fl));
	}

	@Test
	public void installOnTheApkListStartsTheInstallerForEachSelectedApk() throws Exception {
		storage();
		openMyDocs(R.string.apk_package);
		// After select all, install starts one ACTION_VIEW with the package MIME type for each
		// APK. The paths are sorted because their start order is not fixed.
		pressToolbar(fl, R.id.toolbar_apk_selall);
		pressToolbar(fl, R.id.toolbar_apk_install);
		List<String> installed = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(fl).getNextStartedActivity()) != null) {
			assertEquals(Intent.ACTION_VIEW, i.getAction());
			assertEquals("application/vnd.android.package-archive", i.getType());
			installed.add(i.getData().getPath());
		}
		java.util.Collections.sort(installed);
		assertEquals(Arrays.asList(new File(sd, "apks/one.apk").getPath(), new File(sd, "apks/sub/two.apk").getPath()),
				installed);
	}

	@Test
	public void installAllApksOfAFolderUsesTheInstallerOrRootAndReportsAFolderWithout() throws Exception {
		storage();
		fl = startLister();
		fl.gotoDirGeneric(sd.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		longPress("apks");
		clickPopup(fl.getString(R.string.more));
		clickPopup(fl.getString(R.string.install_all_apk));
		List<String> installed = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(fl).getNextStartedActivity()) != null) {
			installed.add(i.getData().getPath());
		}
		// Installing all APKs of a folder also finds the one in its subfolder.
		assertEquals(2, installed.size());
		assertTrue(installed.contains(new File(sd, "apks/sub/two.apk").getPath()));

		longPress("docs");
		clickPopup(fl.getString(R.string.more));
		clickPopup(fl.getString(R.string.install_all_apk));
		// A folder without any APK gets a dialog instead of installer starts.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		// silently: pm install through su, which this machine does not grant to the app
		fl.getSharedPreferences(Me_Settings.SETTINGS_NAME, 0).edit().putBoolean("slient_install", true).commit();
		ShadowDialog.getLatestDialog().dismiss();
		longPress("apks");
		clickPopup(fl.getString(R.string.more));
		clickPopup(fl.getString(R.string.install_all_apk));
		settle(fl);
		shadowOf(Looper.getMainLooper()).idle();
		// With the preference on, no installer activity is started, and the toast reports the
		// failure.
		assertEquals(null, shadowOf(fl).getNextStartedActivity());
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(fl.getString(R.string.install_fail)));
		assertTrue("the APK is put back", new File(sd, "apks/one.apk").exists());
		assertTrue(new File(sd, "apks/sub/two.apk").exists());
	}

	private void longPress(String name) {
		int pos = rows(fl).indexOf(name);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null, pos, pos);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void theScanSkipsHiddenAndNomediaFoldersAndEachCategoryKeepsItsExtensions() throws Exception {
		storage();
		openMyDocs(R.string.compressed_package);
		assertEquals(Arrays.asList("a.zip", "b.rar", "c.tar"), rows(fl));
		// Removing .nomedia and adding new.doc after the first visit shows that the documents page
		// scans the storage again each time it is opened.
		new File(sd, "quiet/.nomedia").delete();
		write(new File(sd, "docs/new.doc"), 1);
		pressToolbar(fl, R.id.toolbar_class_list_back);
		tapRow(fl, fl.getString(R.string.documents));
		settle(fl);
		// skipped.pdf now appears, and new.doc sorts first because names sort without regard to
		// case.
		assertEquals("a new visit scans again", Arrays.asList("new.doc", "NOTES.TXT", "report.pdf", "sheet.xlsx",
				"skipped.pdf"), rows(fl));
	}

	@Test
	public void theMediaListIsCachedUntilThePageIsLeftAndARefreshDropsDeletedFiles() throws Exception {
		media();
		openMyDocs(R.string.images);
		assertEquals(3, rows(fl).size());
		new File(sd, "DCIM/a.png").delete();
		fl.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.MediaColumns.DATA + "=?",
				new String[] { new File(sd, "DCIM/a.png").getPath() });
		png(new File(sd, "DCIM/d.png"));
		addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new File(sd, "DCIM/d.png"));
		// A refresh drops a.png, whose file and row are gone, but does not add the new d.png.
		fl.refresh();
		settle(fl);
		assertEquals(Arrays.asList("b.png", "c.png"), rows(fl));

		pressToolbar(fl, R.id.toolbar_class_list_back);
		// Leaving the page and opening it again queries the provider afresh, so d.png now appears.
		tapRow(fl, fl.getString(R.string.images));
		settle(fl);
		assertEquals(Arrays.asList("b.png", "c.png", "d.png"), rows(fl));
	}

	@Test
	public void leavingOneMediaListKeepsTheOthersCached() {
		MyDocsRawDbData data = new MyDocsRawDbData();
		data.setData(MyDocsRawDbData.IMAGE_RAW_DATA, new ArrayList<FeLogicFile>(), 0);
		data.setData(MyDocsRawDbData.VIDEO_RAW_DATA, new ArrayList<FeLogicFile>(), 1);
		// cleanRef on the image data leaves the video data marked as available.
		data.cleanRef(MyDocsRawDbData.IMAGE_RAW_DATA, 0);
		assertFalse(data.isDataAvailable(MyDocsRawDbData.IMAGE_RAW_DATA));
		assertTrue(data.isDataAvailable(MyDocsRawDbData.VIDEO_RAW_DATA));
	}
}
