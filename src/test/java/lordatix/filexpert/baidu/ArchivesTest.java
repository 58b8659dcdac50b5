/*
 * Robolectric tests for creating, browsing and extracting archives through FileLister's UI. Each
 * test starts from a folder arc on external storage holding a small src tree and t.zip. It drives
 * the lister through long-press menus, batch menus, the extract dialog and toolbar buttons,
 * waiting in real time for background work through waitDone. Zip fixtures store each entry's own
 * name as its content, so reading a file back shows which entry landed where. The RAR cases use a
 * bundled test.rar.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.menu;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import lordatix.filexpert.baidu.Compressor.DeCompressor;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataProvider;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class ArchivesTest {
	private File root;
	private FileLister fl;

	@Before
	public void makeFiles() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "arc");
		write(new File(root, "src/a.txt"), 10);
		write(new File(root, "src/dir/b.txt"), 20);
		write(new File(root, "src/dir/deep/c.txt"), 30);
		// t.zip has an explicit dir/ folder entry, unlike the n.zip built later.
		makeZip(new File(root, "t.zip"), "UTF-8", "a.txt", "dir/", "dir/b.txt");
		// This is a static field, so it is set before every test rather than carried over from an
		// earlier one.
		VfsDataProvider.dest_encode = "UTF-8";
		fl = startLister();
	}

	/** A zip whose entries hold their own names; names ending in / are folders. */
	private static void makeZip(File zip, String charset, String... names) throws Exception {
		// charset sets how entry names are encoded in the zip; the contents are always the UTF-8
		// bytes of the name.
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), Charset.forName(charset));
		for (String n : names) {
			out.putNextEntry(new ZipEntry(n));
			if (!n.endsWith("/")) {
				out.write(n.getBytes("UTF-8"));
			}
		}
		out.close();
	}

	private static Set<String> entries(File zip) throws Exception {
		Set<String> names = new HashSet<String>();
		ZipFile zf = new ZipFile(zip);
		for (ZipEntry e : Collections.list(zf.entries())) {
			names.add(e.getName());
		}
		zf.close();
		return names;
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	/** Waits, in real time, until the list is read and the progress tasks are done. */
	static void waitDone(FileLister fl) throws Exception {
		// Up to 6000 rounds of 10 ms, about a minute, running the main looper each round. The work
		// is done when no navigation is in progress and no managed batch task is left.
		for (int i = 0; i < 6000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!fl.m_goto_in_progress && fl.mBatchTaskMgr.getManagedTasksNumber() == 0) {
				return;
			}
			Thread.sleep(10);
		}
		throw new AssertionError("still working");
	}

	/** A copy of the test archive test.rar under name in root. */
	private File copyTestRar(String name) throws Exception {
		File rar = new File(root, name);
		InputStream in = getClass().getResourceAsStream("/archives/test.rar");
		// REPLACE_EXISTING allows the resource to be copied under a name that already exists.
		Files.copy(in, rar.toPath(), StandardCopyOption.REPLACE_EXISTING);
		in.close();
		return rar;
	}

	private void open(File dir) throws Exception {
		fl.gotoDirGeneric(dir.getPath(), DIR_ENTER_MODE.FORWARD, Mode.LOCAL_DIR_MODE);
		waitDone(fl);
	}

	private void longPress(String name) {
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf(name), 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void select(String... names) {
		for (String n : names) {
			FileLister.getCurrentProvider().setChecked(rows(fl).indexOf(n), true);
		}
	}

	private void tap(String name) throws Exception {
		tapRow(fl, name);
		waitDone(fl);
	}

	/** Extract from the long-press menu into folder (null keeps the offered one) with an encoding button. */
	private void extract(String name, File folder, int encodingButton) throws Exception {
		longPress(name);
		clickPopup(fl.getString(R.string.unzip));
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		if (folder != null) {
			((EditText) d.findViewById(R.id.et_zip_path)).setText(folder.getPath());
		}
		// The encoding radio button decides how entry names are decoded during extraction.
		d.findViewById(encodingButton).performClick();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitDone(fl);
	}

	@Test
	public void zipAFolderAFileTheSelectionIntoOneAndEachOnItsOwn() throws Exception {
		write(new File(root, "中文.txt"), 5);
		open(root);
		longPress("src");
		clickPopup(fl.getString(R.string.zip));
		waitDone(fl);
		// Zipping a single folder keeps the folder itself as the top entry and adds folder entries
		// for every level.
		assertEquals(new HashSet<String>(Arrays.asList("src/", "src/a.txt", "src/dir/", "src/dir/b.txt",
				"src/dir/deep/", "src/dir/deep/c.txt")), entries(new File(root, "src.zip")));
		assertTrue(rows(fl).contains("src.zip"));

		longPress("中文.txt");
		clickPopup(fl.getString(R.string.zip));
		waitDone(fl);
		// A single file is zipped next to itself as name.zip, and a non-ASCII name survives the
		// round trip.
		assertEquals(Collections.singleton("中文.txt"), entries(new File(root, "中文.txt.zip")));

		open(new File(root, "src"));
		select("a.txt", "dir");
		menu(fl, R.id.SYS_BATCH);
		clickPopup(fl.getString(R.string.batch_zip));
		waitDone(fl);
		// A batch zip is named after the current folder and stores the selected items relative to
		// it, without a src/ prefix.
		assertEquals(new HashSet<String>(Arrays.asList("a.txt", "dir/", "dir/b.txt", "dir/deep/",
				"dir/deep/c.txt")), entries(new File(root, "src/src.zip")));

		select("a.txt", "dir");
		menu(fl, R.id.SYS_BATCH);
		clickPopup(fl.getString(R.string.batch_each_zip));
		waitDone(fl);
		// Each-zip makes one archive per selected item, named after that item.
		assertEquals(Collections.singleton("a.txt"), entries(new File(root, "src/a.txt.zip")));
		assertEquals(new HashSet<String>(Arrays.asList("dir/", "dir/b.txt", "dir/deep/", "dir/deep/c.txt")),
				entries(new File(root, "src/dir.zip")));
	}

	@Test
	public void unzipIntoTheOfferedFolderAndIntoAnother() throws Exception {
		open(root);
		extract("t.zip", null, R.id.rb_utf8);
		assertEquals("dir/b.txt", read(new File(root, "t/dir/b.txt")));
		// With no folder typed in, the offered folder is the archive name without its extension,
		// placed beside the archive.
		assertEquals("a.txt", read(new File(root, "t/a.txt")));

		File other = new File(root, "other/place");
		extract("t.zip", other, R.id.rb_utf8);
		assertEquals("dir/b.txt", read(new File(other, "dir/b.txt")));
		// The missing parents of other/place are created, and the list refreshes to show the new
		// folder.
		assertTrue(rows(fl).contains("other"));
	}

	@Test
	public void browseAZipCopyAnEntryOutLeaveAndBrowseAnApk() throws Exception {
		makeZip(new File(root, "x.apk"), "UTF-8", "AndroidManifest.xml", "classes.dex");
		File dst = new File(root, "dst");
		dst.mkdirs();
		open(root);
		tap("t.zip");
		// Inside this zip the folder row comes before the file, and the archive toolbar is shown.
		assertEquals(Arrays.asList("dir", "a.txt"), rows(fl));
		assertTrue(fl.findViewById(R.id.toolbar_compress_file_view).isShown());
		tap("dir");
		assertEquals(Arrays.asList("b.txt"), rows(fl));
		longPress("b.txt");
		clickPopup(fl.getString(R.string.copy));
		// The copy is taken from inside the archive. The two backs return through the zip's root
		// to the real folder, whose path becomes the title.
		fl.backProcess();
		waitDone(fl);
		assertEquals(Arrays.asList("dir", "a.txt"), rows(fl));
		fl.backProcess();
		waitDone(fl);
		assertEquals(root.getPath(), StartTest.title(fl));

		open(dst);
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		waitDone(fl);
		// Pasting extracts the entry, so the file holds b.txt's stored content.
		assertEquals("dir/b.txt", read(new File(dst, "b.txt")));

		open(root);
		longPress("x.apk");
		clickPopup(fl.getString(R.string.more));
		clickPopup(fl.getString(R.string.view_file));
		waitDone(fl);
		// An APK opened through More and then view file is browsed like a zip.
		assertEquals(Arrays.asList("AndroidManifest.xml", "classes.dex"), rows(fl));
	}

	@Test
	public void browseARarThenExtractOneFolderAndAll() throws Exception {
		copyTestRar("test.rar");
		open(root);
		// A row view built for the real folder, reused below to check that a recycled row is
		// refreshed.
		android.view.View reused = fl.mContentsContainer.getView(0, null, fl.mContentsListView);
		tap("test.rar");
		assertEquals(Arrays.asList("a.txt", "dir"), rows(fl));
		tap("dir");
		assertEquals(Arrays.asList("b.txt", "sub"), rows(fl));
		// a row reused from the folder before shows this entry's second line
		assertEquals("test.rar/dir/b.txt", ((android.widget.TextView) fl.mContentsContainer.getView(0, reused,
				fl.mContentsListView).findViewById(R.id.tv_list_file_size)).getText().toString());
		longPress("sub");
		clickPopup(fl.getString(R.string.unzip));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitDone(fl);
		// Extracting one folder from inside a RAR writes only that folder, under the default
		// folder named after the archive.
		assertEquals(Arrays.asList("sub"), Arrays.asList(new File(root, "test").list()));
		assertEquals(Arrays.asList("c.txt"), Arrays.asList(new File(root, "test/sub").list()));
		String c = read(new File(root, "test/sub/c.txt"));
		// The line count checks that the whole text came out, not just its start.
		assertEquals(200, c.split("\n").length);
		assertTrue(c.startsWith("line 1 of a text kept in a rar\n"));

		fl.backProcess();
		waitDone(fl);
		// Two backs leave the RAR for the real folder before the whole archive is extracted.
		fl.backProcess();
		waitDone(fl);
		File all = new File(root, "all");
		extract("test.rar", all, R.id.rb_utf8);
		assertEquals("top\n", read(new File(all, "a.txt")));
		assertEquals("inner\n", read(new File(all, "dir/b.txt")));
		assertEquals(c, read(new File(all, "dir/sub/c.txt")));
	}

	@Test
	public void namesAreReadWithTheChosenEncoding() throws Exception {
		makeZip(new File(root, "g.zip"), "GBK", "中文/", "中文/名字.txt");
		open(root);
		extract("g.zip", new File(root, "u"), R.id.rb_utf8);
		// Names written in GBK but decoded as UTF-8 make the extraction fail with the
		// operate_failed toast.
		assertEquals(fl.getString(R.string.operate_failed), ShadowToast.getTextOfLatestToast());
		extract("g.zip", new File(root, "g"), R.id.rb_gbk);
		assertEquals("中文/名字.txt", read(new File(root, "g/中文/名字.txt")));

		tap("g.zip");
		// Browsing with the default encoding shows a single row, and it is not the correctly
		// decoded folder name.
		assertEquals(1, rows(fl).size());
		assertFalse(rows(fl).contains("中文"));
		// Choosing GBK from the toolbar's encoding popup rereads the list with the right names.
		pressToolbar(fl, R.id.toolbar_compress_view_encode);
		clickPopup("GBK");
		waitDone(fl);
		assertEquals(Arrays.asList("中文"), rows(fl));
		tap("中文");
		assertEquals(Arrays.asList("名字.txt"), rows(fl));
	}

	@Test
	public void nestedEntriesWithoutFolderEntriesListAndUnzip() throws Exception {
		makeZip(new File(root, "n.zip"), "UTF-8", "x/y/z.txt", "top.txt");
		open(root);
		tap("n.zip");
		// Folders x and y exist only as parts of entry paths, yet the browser still lists them as
		// folders.
		assertEquals(Arrays.asList("x", "top.txt"), rows(fl));
		tap("x");
		tap("y");
		assertEquals(Arrays.asList("z.txt"), rows(fl));
		// Three backs climb from y to x, then to the zip's root, then to the real folder.
		fl.backProcess();
		waitDone(fl);
		fl.backProcess();
		waitDone(fl);
		fl.backProcess();
		waitDone(fl);
		extract("n.zip", null, R.id.rb_utf8);
		assertEquals("x/y/z.txt", read(new File(root, "n/x/y/z.txt")));
	}

	@Test
	public void anUpperCaseRarOpensAndExtracts() throws Exception {
		copyTestRar("UP.RAR");
		open(root);
		tap("UP.RAR");
		// An upper-case .RAR extension is still recognized as an archive.
		assertEquals(Arrays.asList("a.txt", "dir"), rows(fl));

		fl.backProcess();
		waitDone(fl);
		extract("UP.RAR", null, R.id.rb_utf8);
		List<String> got = new ArrayList<String>(Arrays.asList(new File(root, "UP").list()));
		// File.list has no fixed order, hence the sort.
		Collections.sort(got);
		assertEquals(Arrays.asList("a.txt", "dir"), got);
	}

	@Test
	public void aDamagedRarReportsTheFailureAndAPathListsTheEntriesUnderIt() throws Exception {
		File rar = copyTestRar("bad.rar");
		RandomAccessFile f = new RandomAccessFile(rar, "rw");
		f.seek(0x3f); // a.txt is stored: its "top" becomes "tOp", which fails its checksum
		f.write('O');
		f.close();
		open(root);
		extract("bad.rar", null, R.id.rb_utf8);
		// The damaged entry makes the extraction fail with the operate_failed toast.
		assertEquals(fl.getString(R.string.operate_failed), ShadowToast.getTextOfLatestToast());

		DeCompressor d = new DeCompressor(rar);
		// Listing still works on the damaged file. Every file and folder path below the prefix is
		// returned in the order shown, and a prefix that matches nothing gives an empty list.
		assertEquals(Arrays.asList("bad.rar/dir/b.txt", "bad.rar/dir/sub/c.txt", "bad.rar/dir/sub/"),
				d.getAllPathsFromGivenPath("bad.rar/dir/"));
		assertTrue(d.getAllPathsFromGivenPath("bad.rar/none/").isEmpty());
	}
}
