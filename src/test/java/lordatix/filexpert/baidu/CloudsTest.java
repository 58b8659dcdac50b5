/*
 * Robolectric tests that drive the cloud-storage providers and the cloud account list against
 * local folders and a loopback HTTP server. Each test first starts the lister through
 * StartTest.startLister. It then either asks ProviderFactory for a provider by its Mode constant,
 * or walks the screens with gotoDirGeneric and tapRow and waits on ArchivesTest.waitDone between
 * steps. A cloud kind's disk is pointed at a fresh temporary folder through the
 * "<kind>.clouddisk.root" system property. API endpoints are pointed at a local server through the
 * sybedor.server and vdisk.server properties. These properties are JVM-wide, so the endpoint ones
 * are cleared in finally blocks before the next test runs.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.ArchivesTest.waitDone;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import com.baidu.clouddriveapi.CloudDriveClient;
import com.microsoft.live.LiveConnectSession;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sybedor.openapi.ApiHandle;
import com.sybedor.openapi.model.ConsumerInfo;
import com.sybedor.openapi.util.Utils;
import com.valrono.VDiskAPI;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.ProviderFactory;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudStorageMgr;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet.BoxnetDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox.DropboxDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox.KanboxDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriveDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive.KDriverUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive.SkyDriveUtil;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync.SugarSyncDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk.VdiskDataViewProvider;
import lordatix.filexpert.baidu.EventListener.TabEventListener;
import lordatix.filexpert.baidu.Receivers.AcessTokenReceiver;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class CloudsTest {

	/** The cloud kinds the account list does not offer still get their providers, each linked to its view. */
	@Test
	public void providerFactoryBuildsEveryOtherCloudKind() {
		// The factory is given TabEventListener.getCurrentTab(), so the lister has to be running
		// before any provider is requested.
		startLister();
		// Parallel to kinds below: index i pairs a mode with the provider class it must produce,
		// so both arrays must keep the same order.
		int[] modes = { Mode.BOXNET_MODE, Mode.DROPBOX_MODE, Mode.KANBOX_MODE, Mode.SugarSyncMode, Mode.VDISK_MODE,
				Mode.KDRIVE_MODE, Mode.SKYDRIVE_MODE };
		Class<?>[] kinds = { BoxnetDataProvider.class, DropboxDataProvider.class, KanboxDataProvider.class,
				SugarSyncDataProvider.class, VdiskDataProvider.class, KDriveDataProvider.class,
				SkyDriveDataProvider.class };
		for (int i = 0; i < modes.length; i++) {
			FeDataProvider p = ProviderFactory.getProvider(modes[i], TabEventListener.getCurrentTab());
			// Compares exact classes, so a subclass of the expected provider would fail here.
			assertEquals(kinds[i], p.getClass());
			// Checks the link in both directions: the view provider's data source must be the very
			// instance that owns it.
			assertSame(p, ((FeDataViewProviderBase) p.getViewProvider()).getDataSource());
		}
	}

	/** The disk of the account alice of a cloud kind's stand-in, in a new folder. */
	private static File disk(String kind) throws Exception {
		// The kind is used as the directory prefix, and every call gets a new, empty folder, so
		// files from earlier tests never show up.
		File root = Files.createTempDirectory(kind).toFile();
		// For kind "box" this sets box.clouddisk.root. The returned account folder is a child of
		// that root and is not created here.
		System.setProperty(kind + ".clouddisk.root", root.getPath());
		return new File(root, "alice");
	}

	/** A server on this machine that keeps the last request's query and body and answers {} with status. */
	private static HttpServer server(final String[] last, final int status) throws IOException {
		// Port 0 lets the system choose a free port, read back later through getAddress(). Binding
		// to loopback keeps the server off other interfaces.
		HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		s.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				// Keeps the raw query, so percent-escapes stay exactly as the client sent them;
				// the file_id check depends on this.
				last[0] = ex.getRequestURI().getRawQuery();
				last[1] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				// The length 2 matches the two bytes of "{}". The status is the caller's choice,
				// so a 500 sends the client down its failure path with a parseable body.
				ex.sendResponseHeaders(status, 2);
				ex.getResponseBody().write("{}".getBytes("UTF-8"));
				ex.close();
			}
		});
		// The server starts before it is returned; the caller owns it and must stop it.
		s.start();
		return s;
	}

	@Test
	public void renamingAnAccountWritesTheNewNameToTheSameEntry() {
		Context c = RuntimeEnvironment.getApplication();
		CloudStorageMgr mgr = new CloudStorageMgr(c);
		mgr.addCloudServer("BaiduCD", null, "alice");
		// Persists the list, so the new CloudStorageMgr on the last line reads stored state rather
		// than this instance's memory.
		CloudStorageMgr.commitCloudServers();
		// Targets the entry by its uuid, so the rename has to find the existing row.
		mgr.updateCloudServers(c, mgr.getServer(0).uuid, "bob");
		// A count of 1 shows the rename replaced the entry instead of adding a second one.
		assertEquals(1, mgr.getTotalCount());
		assertEquals("bob", new CloudStorageMgr(c).getUserName(0));
	}

	/** Two Box accounts of the cloud servers' list, each with its token, opened one after the other. */
	@Test
	public void boxOpensEachAccountOnItsOwnDiskAndCopiesAFolderWhole() throws Exception {
		FileLister fl = startLister();
		StartApp.wifi("127.0.0.2");
		File disk = disk("box");
		write(new File(disk, "src/a.txt"), 10);
		write(new File(disk, "src/sub/b.txt"), 20);
		// dest already holds a src folder, which sets up the merge case checked at the end.
		new File(disk, "dest/src").mkdirs();
		// The second account's disk is a sibling folder under the same root, with a single file
		// that identifies it in a listing.
		write(new File(disk.getParentFile(), "bob/bobs.txt"), 1);
		// Before any account has been opened, the provider has no current path and returns null.
		assertNull(((BoxnetDataProvider) ProviderFactory.getProvider(Mode.BOXNET_MODE, TabEventListener.getCurrentTab()))
				.getCurrentPathLogicFile());
		NetworkServerMgr mgr = new NetworkServerMgr(fl);
		for (String account : new String[] { "alice", "bob" }) {
			// Each account is added under the name "<account>-box", which is the row label tapped
			// later.
			mgr.addCloudServer(fl.getString(R.string.boxnet), "", "", account + "-box");
			// The cache is refreshed so getAllServers() includes the entry just added; its last
			// element is that new server.
			mgr.updateCache();
			// The token is stored under the boxnet string plus the new server's uuid, so every
			// account keeps its own token.
			fl.mSettings.setAuthToken(fl.getString(R.string.boxnet) + mgr.getServer(mgr.getAllServers().size() - 1).uuid,
					CloudDriveClient.login("box", account));
		}
		// Opens the first account and then the second, ending in the second. The listing must then
		// show only the second account's file, which proves the second login did not reuse the
		// first token.
		for (String account : new String[] { "alice", "bob" }) {
			fl.gotoDirGeneric(NetworkServerDataProvider.CLOUD_URL, DIR_ENTER_MODE.FORWARD, Mode.NETWORK_SERVER_MODE);
			waitDone(fl);
			tapRow(fl, account + "-box");
			waitDone(fl);
		}
		assertEquals(Arrays.asList("bobs.txt"), rows(fl));

		// Goes back to the account list and reopens the first account for the copy.
		fl.gotoDirGeneric(NetworkServerDataProvider.CLOUD_URL, DIR_ENTER_MODE.FORWARD, Mode.NETWORK_SERVER_MODE);
		waitDone(fl);
		tapRow(fl, "alice-box");
		waitDone(fl);
		BoxnetDataProvider p = (BoxnetDataProvider) FileLister.getCurrentProvider();
		int src = p.getContentsNames().indexOf("src");
		// dest holds a folder named src already: the copy goes into it
		assertTrue(p.InternalCopy(Collections.singleton(p.getWritableLogicFile(src)),
				p.getWritableLogicFile(p.getContentsNames().indexOf("dest")), null));
		// The files land inside the existing dest/src with their sizes, including the nested sub
		// folder, so the copy merged into the folder.
		assertEquals(10, new File(disk, "dest/src/a.txt").length());
		assertEquals(20, new File(disk, "dest/src/sub/b.txt").length());
		// No second src level inside dest/src.
		assertFalse(new File(disk, "dest/src/src").exists());
	}

	@Test
	public void skyDriveReportsAFailedCopyUploadNewFolderRenameOrDeleteAsFailed() throws Exception {
		FileLister fl = startLister();
		File disk = disk("skydrive");
		write(new File(disk, "a.txt"), 10);
		write(new File(disk, "d/a.txt"), 5);
		File zip = new File(fl.getCacheDir(), "x.zip");
		write(zip, 3);
		// The session is built from the token that CloudDriveClient.login returns for this
		// account.
		SkyDriveUtil.session = new LiveConnectSession(CloudDriveClient.login("skydrive", "alice"));
		int tab = TabEventListener.getCurrentTab();
		SkyDriveDataProvider p = (SkyDriveDataProvider) ProviderFactory.getProvider(Mode.SKYDRIVE_MODE, tab);
		// The root holds two entries, a.txt and d; the zip lives in the app cache, not on this
		// disk.
		assertEquals(2, p.gotoDir("/", DIR_ENTER_MODE.FORWARD));
		FeLogicFile a = p.getWritableLogicFile(p.getContentsNames().indexOf("a.txt"));
		FeLogicFile d = p.getWritableLogicFile(p.getContentsNames().indexOf("d"));
		assertFalse("d holds an a.txt already", p.performCopy(a, d, null));
		// Gets a handle on a local file by full path from the local-folder provider, so the copy
		// below crosses from local storage into SkyDriveDataProvider.
		FeLogicFile local = ((FeLogicFileDataProvider) ProviderFactory.getProvider(Mode.LOCAL_DIR_MODE, tab))
				.getWritableLogicFileFromFullPath(zip.getPath());
		assertFalse("SkyDrive takes no zip", p.performCopy(local, d, null));
		// The refused zip copy must leave nothing behind in d.
		assertFalse(new File(disk, "d/x.zip").exists());
		// Creating a folder named d in the current folder must fail because d already exists.
		assertFalse("the name is taken", p.getCurrentPathLogicFile().create("d", 1));
		assertFalse("a.txt cannot take the name d", a.renameTo("d"));
		// The file is removed behind the provider's back, so delete must report the missing file
		// as a failure.
		Files.delete(new File(disk, "a.txt").toPath());
		assertFalse("a.txt is gone", a.delete());
	}

	/** KDrive's client against a server on this machine (the setting sybedor.server), and Vdisk's (vdisk.server). */
	@Test
	public void kdriveAndVdiskSendValuesAsSignedAndTakeFailuresAsFailures() throws Exception {
		FileLister fl = startLister();
		String[] last = new String[2];
		// Every request gets status 500, so each client call below takes its failure path.
		HttpServer s = server(last, 500);
		String local = "http://127.0.0.1:" + s.getAddress().getPort();
		System.setProperty("sybedor.server", local);
		// Unlike sybedor.server, the vdisk base carries a trailing slash.
		System.setProperty("vdisk.server", local + "/");
		try {
			ApiHandle api = new ApiHandle(new ConsumerInfo("key", "secret"));
			api.register("alice", "pa=ss", "1234", "auth", "device");
			// The whole request body is only the password field, and the '=' inside the value is
			// percent-encoded as %3D.
			assertEquals("password=pa%3Dss", last[1]);
			api.history("f&1");
			// The '&' in the id is sent as %26 and followed by a real separator, so the server
			// reads it as one value.
			assertTrue(last[0], last[0].contains("file_id=f%261&"));

			// Builds a folder entry directly, with the provider given tab -1, so no listing is
			// needed before calling getFile.
			VdiskDataProvider.VdiskFeLogicFile dir = new VdiskDataProvider(fl, new VdiskDataViewProvider(), -1).new VdiskFeLogicFile(
					"docs", null, "", "", "", "0", "", "", "/", "", true, true);
			// When the server answers 500, getFile returns null rather than throwing.
			assertNull(new VDiskAPI().getFile(dir, "a.txt"));
		} finally {
			// Stopping with delay 0 ends the server at once. The properties are cleared so later
			// tests reach their own endpoints.
			s.stop(0);
			System.clearProperty("sybedor.server");
			System.clearProperty("vdisk.server");
		}

		// a parameter with an empty value is left out of the signature, separator and all
		TreeMap<String, String> params = new TreeMap<String, String>();
		params.put("a", "1");
		String signed = Utils.getSignature(Utils.HttpMethod.GET, "https://openapi.example/open/dir", params);
		params.put("b", "");
		// With {a=1} and {a=1, b=""} the signature is the same.
		assertEquals(signed, Utils.getSignature(Utils.HttpMethod.GET, "https://openapi.example/open/dir", params));

		// The stream yields the start of a JSON object and then throws on the next read, as a
		// dropped connection would.
		InputStream cut = new SequenceInputStream(new ByteArrayInputStream("{\"files\":".getBytes("UTF-8")), new InputStream() {
			public int read() throws IOException {
				throw new IOException("connection reset");
			}
		});
		try {
			Utils.getContentBytes(cut);
			fail("a read cut short came back as the whole answer");
		} catch (IOException expected) {
		}
	}

	/** The access-token broadcast comes while the server has not answered yet. */
	@Test
	public void theTokenExchangeRunsOffTheMainThread() throws Exception {
		FileLister fl = startLister();
		// A server socket that never accepts. With backlog 1 the connection can still be made, but
		// no reply ever comes, so a client stays blocked waiting for the response.
		ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		System.setProperty("sybedor.server", "http://127.0.0.1:" + silent.getLocalPort());
		try {
			// A fresh Api instance, so it picks up the local sybedor.server value.
			KDriverUtil.api = new KDriverUtil.Api();
			long start = System.currentTimeMillis();
			new AcessTokenReceiver().onReceive(fl, new Intent("lordatix.filexpert.baidu.action.ACESS_TOKEN")
					.putExtra("oauthToken", "t").putExtra("veryfier", "v"));
			// onReceive has to return within 5 seconds even though the server never answers, so
			// the exchange cannot run on the calling thread.
			assertTrue(System.currentTimeMillis() - start < 5000);
			// Closing the socket makes the pending request fail, which leads to the toast.
			silent.close();
			// Polls for up to 8000 × 5 ms, about 40 seconds, and idles the main looper each time
			// so a toast posted from the worker thread gets shown.
			for (int i = 0; i < 8000 && ShadowToast.getLatestToast() == null; i++) {
				java.util.concurrent.locks.LockSupport.parkNanos(5000000L);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(fl.getString(R.string.no_folder_access_permission), ShadowToast.getTextOfLatestToast());
		} finally {
			silent.close();
			System.clearProperty("sybedor.server");
		}
	}
}
