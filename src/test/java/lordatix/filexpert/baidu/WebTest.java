package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTest {
	/**
	 * The shared folder, external storage "share"; all request paths are resolved against it.
	 */
	private File root;
	/**
	 * The port chosen in makeFolder, stored in the app settings and used by every request URL.
	 */
	private int port;

	/**
	 * Binding port 0 lets the system pick an unused port; the socket is closed at once so the
	 * app's server can bind the same number.
	 */
	static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int p = s.getLocalPort();
		s.close();
		return p;
	}

	/**
	 * Reads the stream to its end in 4096-byte chunks, then closes it, so the caller gets the
	 * whole body as one array.
	 */
	static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/**
	 * Builds the tree that later tests check byte counts against: a.txt 10 bytes, sub/c.txt 30 and
	 * sub/deep/d.txt 40 from write, "b file.bin" 16 bytes with a space in its name, and a 200x100
	 * single-colour PNG.
	 */
	@Before
	public void makeFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "share");
		write(new File(root, "a.txt"), 10);
		Files.write(new File(root, "b file.bin").toPath(), "0123456789abcdef".getBytes("UTF-8"));
		write(new File(root, "sub/c.txt"), 30);
		write(new File(root, "sub/deep/d.txt"), 40);
		Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(0xff3366cc);
		OutputStream out = new FileOutputStream(new File(root, "pic.png"));
		bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The server reads http_port from the settings, so the port must be stored before any
		// sharing starts.
		port = freePort();
		new FileExpertSettings(RuntimeEnvironment.getApplication()).mEditor.putString("http_port", "" + port).commit();
	}

	/**
	 * The lister runs first so the app is up, then the share root is handed straight to the
	 * controller without going through the UI.
	 */
	private void share() {
		startLister();
		ServerController.startHttpSharing(root.getPath());
	}

	@After
	public void stop() {
		ServerController.shutdownHttpServer(false);
	}

	/**
	 * Redirects are not followed so a 301 and its Location header reach the test; a null agent
	 * leaves the default User-Agent.
	 */
	private HttpURLConnection get(String path, String agent) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (agent != null) {
			c.setRequestProperty("User-Agent", agent);
		}
		return c;
	}

	private String body(String path) throws Exception {
		HttpURLConnection c = get(path, null);
		// HttpURLConnection throws from getInputStream on a 4xx or 5xx code, so error pages are
		// read from the error stream instead.
		return new String(read(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()), "UTF-8");
	}

	/**
	 * Builds a multipart body by hand with boundary XyZ and a single part named "file"; the
	 * request goes out when the caller reads the response code.
	 */
	private HttpURLConnection upload(String path, String name, byte[] data) throws Exception {
		HttpURLConnection c = get(path, null);
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "multipart/form-data; boundary=XyZ");
		OutputStream out = c.getOutputStream();
		out.write(("--XyZ\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		out.write(data);
		out.write("\r\n--XyZ--\r\n".getBytes("UTF-8"));
		out.close();
		return c;
	}

	/**
	 * Taps the share page row, then its start row, as a user would.
	 */
	private void startFromSharePage(FileLister fl) {
		tapRow(fl, fl.getString(R.string.share_my_contents));
		tapRow(fl, fl.getString(R.string.start_web_pc_suite));
	}

	@Test
	public void sharePageStartsWebSharingShowsAddressAndStopClosesThePort() throws Exception {
		// The share page's start row shares the default sharing directory, so it is pointed at
		// root first.
		new FileExpertSettings(RuntimeEnvironment.getApplication()).setDefaultSharingDir(root.getPath());
		FileLister fl = startLister();
		startFromSharePage(fl);
		assertTrue(rows(fl).contains(fl.getString(R.string.stop_web_pc_suite)));
		String address = ServerController.getHttpAddress();
		assertTrue(address, address.endsWith(":" + port + "/"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains(address));
		// Row 0 of the list shows the server address in its size field.
		TextView info = (TextView) fl.mContentsContainer.getView(0, null, fl.mContentsListView)
				.findViewById(R.id.tv_list_file_size);
		assertEquals(address, info.getText().toString());
		String page = body("/?path=/");
		assertTrue(page, page.contains("a.txt") && page.contains("sub/") && page.contains("pic.png"));

		tapRow(fl, fl.getString(R.string.stop_web_pc_suite));
		assertTrue(rows(fl).contains(fl.getString(R.string.start_web_pc_suite)));
		// Connecting must fail once sharing stops; a successful connect reaches the
		// AssertionError.
		try {
			new Socket("127.0.0.1", port).close();
			throw new AssertionError("port still open");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void welcomeAndPhonePagesComeFromTheAssets() throws Exception {
		startFromSharePage(startLister());
		// The welcome page embeds the listing of the share root in an iframe.
		assertTrue(body("/").contains("<iframe src=\"/?path=/\""));
		assertTrue(body("/phone").contains("<h1>Phone</h1>"));
		assertTrue(body("/donate").contains("https://www.paypal.com/cgi-bin/webscr"));
	}

	@Test
	public void downloadGivesTheFileBytesWithAttachmentHeaders() throws Exception {
		share();
		// A Chrome agent gets the name quoted with the space encoded as '+'.
		HttpURLConnection c = get("/download?type=file&path=/b%20file.bin", "Mozilla/5.0 Chrome/120.0 Safari/537.36");
		assertEquals(200, c.getResponseCode());
		assertEquals("application/octet-stream", c.getContentType());
		assertEquals("attachment; filename=\"b+file.bin\"", c.getHeaderField("Content-Disposition"));
		assertEquals("binary", c.getHeaderField("Content-Transfer-Encoding"));
		assertArrayEquals(Files.readAllBytes(new File(root, "b file.bin").toPath()), read(c.getInputStream()));

		// A plain path outside /download serves the file with its own type, here 30 bytes of
		// text/plain.
		c = get("/sub/c.txt", null);
		assertEquals("text/plain", c.getContentType());
		assertEquals(30, read(c.getInputStream()).length);
		// A folder path redirects to the listing page, with the path query-encoded ("/sub" becomes
		// "%2Fsub").
		c = get("/sub", null);
		assertEquals(301, c.getResponseCode());
		assertEquals("/?path=%2Fsub", c.getHeaderField("Location"));
	}

	@Test
	public void folderDownloadsAsZip() throws Exception {
		share();
		// A Firefox agent gets the RFC 5987 filename* form.
		HttpURLConnection c = get("/download?type=zip&path=/sub", "Firefox/115.0");
		assertEquals("attachment; filename*=UTF-8''sub.zip", c.getHeaderField("Content-Disposition"));
		ZipInputStream zin = new ZipInputStream(c.getInputStream());
		Set<String> names = new HashSet<String>();
		ZipEntry e;
		// Each entry is read byte by byte to count its size; folders are recorded bare and files
		// as name=size, so the set checks both structure and contents.
		while ((e = zin.getNextEntry()) != null) {
			int size = 0;
			while (zin.read() != -1) {
				size++;
			}
			names.add(e.getName() + (e.isDirectory() ? "" : "=" + size));
		}
		assertEquals(new HashSet<String>(Arrays.asList("sub/", "sub/deep/", "sub/c.txt=30", "sub/deep/d.txt=40")),
				names);
	}

	@Test
	public void uploadSavesIntoTheFolderAndAnswersJson() throws Exception {
		share();
		// The JSON reply reports the saved name, byte count and a type guessed from the extension.
		HttpURLConnection c = upload("/file/uploader?path=/sub", "new.txt", "hello".getBytes("UTF-8"));
		assertEquals(200, c.getResponseCode());
		JSONObject json = new JSONObject(new String(read(c.getInputStream()), "UTF-8"));
		assertEquals("new.txt", json.getString("name"));
		assertEquals(5, json.getInt("size"));
		assertEquals("text/plain", json.getString("type"));
		assertEquals("hello", new String(Files.readAllBytes(new File(root, "sub/new.txt").toPath()), "UTF-8"));

		// 没有path时存到共享目录
		assertEquals(200, upload("/file/uploader", "top.txt", new byte[3]).getResponseCode());
		assertEquals(3, new File(root, "top.txt").length());
	}

	@Test
	public void thumbnailAndGalleryImagesArePngOrTheOriginal() throws Exception {
		share();
		HttpURLConnection c = get("/webthumbnail?type=img&path=/pic.png", null);
		assertEquals("image/png", c.getContentType());
		byte[] png = read(c.getInputStream());
		// 0x89 followed by 'P' opens every PNG file, so these two bytes show that a PNG came back.
		assertEquals((byte) 0x89, png[0]);
		assertEquals('P', png[1]);

		// Registers MediaRows under the media store authority so the server's gallery lookup of id
		// 7 resolves to pic.png.
		Robolectric.setupContentProvider(MediaRows.class, MediaStore.AUTHORITY);
		MediaRows.sPath = new File(root, "pic.png").getPath();
		// type=image returns the original file unchanged; the next request with another type gets
		// a PNG thumbnail instead.
		c = get("/webgalleryimages?type=image&id=7", null);
		assertEquals(200, c.getResponseCode());
		assertEquals("image/png", c.getContentType());
		assertArrayEquals(Files.readAllBytes(new File(root, "pic.png").toPath()), read(c.getInputStream()));
		c = get("/webgalleryimages?type=other&id=7", null);
		assertEquals("the thumbnail", 200, c.getResponseCode());
		assertEquals("image/png", c.getContentType());
	}

	/** 媒体库：id为7的一张图片 **/
	public static class MediaRows extends ContentProvider {
		/**
		 * Path returned for id 7; each test sets it before any gallery request.
		 */
		static String sPath;

		/**
		 * Returns a cursor with the caller's own columns, and a row only when the first selection
		 * argument is "7". The row is positional (7, sPath, "pic.png"), so the caller must ask for
		 * exactly three columns in that order, or MatrixCursor rejects the row.
		 */
		public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			if ("7".equals(args[0])) {
				c.addRow(new Object[] { 7, sPath, "pic.png" });
			}
			return c;
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void installPostStartsTheSystemInstaller() throws Exception {
		// The 100-byte APK lives in the share root, and the POST below names it relative to that
		// root.
		write(new File(root, "app.apk"), 100);
		FileLister fl = startLister();
		ServerController.startHttpSharing(root.getPath());
		HttpURLConnection c = get("/install", null);
		c.setDoOutput(true);
		// The install request is a POST whose JSON body names the file in "src".
		c.getOutputStream().write("{\"src\":\"app.apk\"}".getBytes("UTF-8"));
		assertEquals("{\"name\":\"name\",\"type\":\"type\",\"status\":\"success\"}",
				new String(read(c.getInputStream()), "UTF-8"));
		// The installer is launched from the lister, with the APK MIME type and the file's own
		// path as data.
		Intent i = shadowOf(fl).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", i.getType());
		assertEquals(new File(root, "app.apk").getPath(), i.getData().getPath());
	}

	@Test
	public void webSharingShortcutAndFolderLongPressStartIt() throws Exception {
		// A shortcut extra carrying a folder path starts sharing that folder as the activity is
		// set up, so "/c.txt" maps to sub/c.txt (30 bytes).
		Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), FileLister.class)
				.putExtra(Shortcut.WEB_SHARING, new File(root, "sub").getPath());
		Robolectric.buildActivity(FileLister.class, shortcut).setup();
		assertTrue(ServerController.isHttpServerStarted());
		assertEquals(30, read(get("/c.txt", null).getInputStream()).length);
		// Stopped here so the long-press path below starts a fresh server on the same port.
		ServerController.shutdownHttpServer(false);

		FileLister fl = startLister();
		fl.gotoDirGeneric(root.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		// Long-pressing "sub", then Network share and the HTTP share row, shares sub;
		// "/deep/d.txt" therefore maps to sub/deep/d.txt (40 bytes).
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("sub"), 0);
		clickPopup(fl.getString(R.string.network_share));
		clickPopup(fl.getString(R.string.setup_http_share));
		assertEquals(40, read(get("/deep/d.txt", null).getInputStream()).length);
	}

	@Test
	public void requestsOutsideTheSharedFolderAreRefused() throws Exception {
		// Both files sit beside root: "../secret.txt" tests parent escapes, and "2/x.txt" tests a
		// bare prefix match, since root + "2/x.txt" names share2/x.txt.
		write(new File(root.getParentFile(), "secret.txt"), 5);
		write(new File(root.getParentFile(), "share2/x.txt"), 5);
		share();
		for (String path : new String[] { "/download?type=file&path=/../secret.txt", "/download?type=file&path=2/x.txt",
				"/%2e%2e/secret.txt", "/?path=/..", "/webthumbnail?type=img&path=../secret.txt" }) {
			HttpURLConnection c = get(path, null);
			// A refused request counts as either a 404 or an empty body.
			assertTrue(path, c.getResponseCode() == 404 || read(c.getInputStream()).length == 0);
		}
		// An upload aimed above root must fail and leave no file behind.
		assertEquals(404, upload("/file/uploader?path=/..", "evil.txt", new byte[1]).getResponseCode());
		assertFalse(new File(root.getParentFile(), "evil.txt").exists());
	}

	@Test
	public void downloadNamesTheFileAsEachBrowserExpects() throws Exception {
		share();
		// Each agent pairs with its expected form: MSIE gets a quoted '+' name, Opera gets
		// filename*, Safari without Chrome gets the raw name with its space, and an unknown agent
		// falls back to the quoted '+' name.
		String[][] cases = { { "Mozilla/4.0 (compatible; MSIE 8.0)", "filename=\"b+file.bin\"" },
				{ "Opera/9.80 Presto", "filename*=UTF-8''b+file.bin" },
				{ "Mozilla/5.0 Version/6.0 Safari/536.26", "filename=\"b file.bin\"" },
				{ "curl/8.0", "filename=\"b+file.bin\"" } };
		for (String[] k : cases) {
			HttpURLConnection c = get("/download?type=file&path=/b%20file.bin", k[0]);
			assertEquals(k[0], "attachment; " + k[1], c.getHeaderField("Content-Disposition"));
		}
	}

	@Test
	public void missingParametersGiveEmptyOrNotFoundAnswers() throws Exception {
		share();
		// A download without a type answers 200 with an empty body rather than an error.
		HttpURLConnection c = get("/download?path=/a.txt", null);
		assertEquals(200, c.getResponseCode());
		assertEquals(0, read(c.getInputStream()).length);
		// A GET to /install has no JSON body and is answered 404.
		assertEquals(404, get("/install", null).getResponseCode());
		assertEquals(404, get("/nothing.txt", null).getResponseCode());
		// A gallery request with no id finds no media row, so the answer is 404.
		assertEquals(404, get("/webgalleryimages?type=image", null).getResponseCode());
		c = get("/webthumbnail?type=img", null);
		assertEquals(200, c.getResponseCode());
		assertEquals(0, read(c.getInputStream()).length);
	}
}
