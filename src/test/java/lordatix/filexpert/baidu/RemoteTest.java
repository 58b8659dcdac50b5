/*
 * Exercises the remote-server screens against live servers. FTP, implicit-TLS FTPS and SFTP run
 * inside this JVM on ports the system chooses. SMB and WebDAV servers are started by an external
 * script, and their shares receive a copy of the test's temporary folder. Each test adds a server
 * through the create dialog with addServer; browseCopyRenameDelete then lists folders, pastes both
 * ways, renames, creates and deletes, checking the server's files directly on disk. Every UI step
 * is followed by settle, which pumps the main looper until no wait dialog, navigation or batch
 * task remains. tearDown stops whichever in-JVM server was started and restores the trust-store
 * properties the FTPS test replaces.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.menu;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.pressToolbar;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.Collections;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.auth.password.PasswordAuthenticator;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.server.shell.ProcessShellCommandFactory;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.ClassDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NetworkServer.NetworkServerMgr;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataProvider;

/**
 * Remote servers against real servers on this machine: Apache FtpServer (FTP, implicit FTPS), Apache
 * MINA SSHD (SFTP) in this JVM; Debian's samba (SMB) and apache2 (WebDAV) started by .ci/servers.sh
 * on 127.0.0.1.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WallpaperShadow.class)
public class RemoteTest {
	/**
	 * The on-disk folders the external SMB and WebDAV servers serve: tests fill them from root and
	 * check results there.
	 */
	static final File SAMBA_SHARE = new File("/tmp/fe-samba/share");
	static final File DAV_SHARE = new File("/tmp/fe-webdav/share");

	private FileLister fl;
	/**
	 * local is a folder on external storage that starts out holding a 50-byte note.txt.
	 */
	private File local;
	/**
	 * root is a fresh temporary folder each test, holding docs/a.txt (30 bytes). It is served by
	 * the in-JVM servers and copied into the external shares.
	 */
	private File root;
	/**
	 * ftp and sftp stay null unless a test started them, and tearDown relies on that to decide
	 * what to stop.
	 */
	private FtpServer ftp;
	private SshServer sftp;
	/** the JVM's trust store (the stand-ins' one, from surefire's argLine), put back after the FTPS test **/
	private final String trustStore = System.getProperty("javax.net.ssl.trustStore");
	/**
	 * Captured with trustStore at construction, before any test changes the properties.
	 */
	private final String trustStorePassword = System.getProperty("javax.net.ssl.trustStorePassword");

	@Before
	public void setUp() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		local = new File(Environment.getExternalStorageDirectory(), "local");
		write(new File(local, "note.txt"), 50);
		// A new temporary directory per test keeps files made by one test out of the next one's
		// listings.
		root = Files.createTempDirectory("server").toFile();
		write(new File(root, "docs/a.txt"), 30);
		fl = startLister();
		StartApp.wifi("127.0.0.2");
	}

	@After
	public void tearDown() throws Exception {
		if (ftp != null) {
			ftp.stop();
		}
		if (sftp != null) {
			sftp.stop(true);
		}
		// System.setProperty rejects a null value, so both properties must already be set when the
		// test class is constructed.
		System.setProperty("javax.net.ssl.trustStore", trustStore);
		System.setProperty("javax.net.ssl.trustStorePassword", trustStorePassword);
	}

	/** Runs the main looper until the wait dialogs and the background tasks are done. */
	private void settle() {
		// Up to 6000 rounds with 10 ms pauses, about 60 seconds, before failing with "still busy".
		for (int i = 0; i < 6000; i++) {
			// Idling first applies results already posted by background tasks before the busy
			// checks below.
			shadowOf(Looper.getMainLooper()).idle();
			Dialog d = ShadowDialog.getLatestDialog();
			// Only a showing FEAlertDialog titled with the wait text counts as busy. Rename,
			// confirm and server dialogs left open do not block the return.
			boolean waiting = d instanceof FEAlertDialog && d.isShowing()
					&& fl.getString(R.string.wait_title).equals(((FEAlertDialog) d).getTittleText());
			// All three must be clear at once: no wait dialog, no directory change in progress and
			// no managed batch tasks.
			if (!waiting && !fl.m_goto_in_progress && fl.mBatchTaskMgr.getManagedTasksNumber() == 0) {
				return;
			}
			java.util.concurrent.locks.LockSupport.parkNanos(10000000L);
		}
		throw new AssertionError("still busy");
	}

	private void tap(String name) {
		tapRow(fl, name);
		settle();
	}

	private void longPress(String name, int item) {
		// As in the NFC test, a name that is not listed becomes position -1.
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf(name), 0);
		clickPopup(fl.getString(item));
		settle();
	}

	private void ok() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	private void set(int id, String text) {
		((EditText) fl.mSmbIpDlg.findViewById(id)).setText(text);
	}

	/** Home, Network, the kind's list, then "Add new" filled in and OK. */
	private void addServer(int kind, String domain, String ip, int port, String user, String pass) {
		fl.gotoDirGeneric(ClassDataProvider.HomeURL, DIR_ENTER_MODE.FORWARD, Mode.CLASS_MODE);
		tap(fl.getString(R.string.remote));
		tap(fl.getString(kind));
		tap(fl.getString(R.string.create_account));
		if (domain != null) {
			set(R.id.smb_domain_et, domain);
		}
		set(R.id.smb_ip_et, ip);
		// A port of 0 or less leaves the dialog's port field as it was; the SMB test passes 0.
		if (port > 0) {
			set(R.id.ftp_port_et, String.valueOf(port));
		}
		((CheckBox) fl.mSmbIpDlg.findViewById(R.id.smb_cb)).setChecked(user == null);
		if (user != null) {
			set(R.id.smb_user_et, user);
			set(R.id.smb_password_et, pass);
		}
		fl.mSmbIpDlg.findViewById(R.id.btn_smb_ip_ok).performClick();
		settle();
	}

	private static void assertSameBytes(File a, File b) throws Exception {
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
	}

	/**
	 * The server listed as ip is opened (then the share, if any), its folder docs listed; a local file
	 * is pasted into it and a server file copied out; then rename, new folder and delete on the server.
	 * dir is the server's folder that holds docs.
	 */
	private void browseCopyRenameDelete(String ip, String share, File dir) throws Exception {
		// The server row is labelled with its address here, since addServer sets no alias.
		tap(ip);
		if (share != null) {
			assertTrue(rows(fl).contains(share));
			tap(share);
		}
		assertTrue(rows(fl).contains("docs"));
		tap("docs");
		// At the start, docs holds only a.txt, which setUp wrote into root.
		assertEquals(Arrays.asList("a.txt"), rows(fl));
		// The remote folder's path is kept so the test can come back after browsing local folders.
		String docs = fl.getCurrentPath();

		fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		// Copy only marks the file, and the toolbar paste in the target folder does the transfer.
		longPress("note.txt", R.string.copy);
		fl.gotoDirGeneric(docs, DIR_ENTER_MODE.FORWARD, 9);
		// Returning to the remote folder relists it in the background, so settle must finish
		// before paste.
		settle();
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle();
		// Checked against the server's own disk, not the listing, so a transfer that only looks
		// done in the UI still fails.
		assertSameBytes(new File(local, "note.txt"), new File(dir, "docs/note.txt"));
		assertEquals(Arrays.asList("a.txt", "note.txt"), rows(fl));

		longPress("a.txt", R.string.copy);
		fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle();
		// The reverse direction: the server file marked while remote is pasted into the local
		// folder.
		assertSameBytes(new File(dir, "docs/a.txt"), new File(local, "a.txt"));

		fl.gotoDirGeneric(docs, DIR_ENTER_MODE.FORWARD, 9);
		settle();
		longPress("note.txt", R.string.rename);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_rename)).setText("n2.txt");
		ok();
		assertTrue(new File(dir, "docs/n2.txt").isFile());
		assertEquals(Arrays.asList("a.txt", "n2.txt"), rows(fl));

		menu(fl, R.id.SYS_CREATE);
		clickPopup(fl.getString(R.string.create_new_folder));
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.new_dir_et)).setText("made");
		ok();
		assertTrue(new File(dir, "docs/made").isDirectory());

		longPress("n2.txt", R.string.delete);
		ok();
		assertFalse(new File(dir, "docs/n2.txt").exists());
		// Folders come before files in the listing, so "made" precedes "a.txt".
		assertEquals(Arrays.asList("made", "a.txt"), rows(fl));
	}

	private int startFtp(File keystore) throws Exception {
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the system pick a free port, which is read back from the listener after
		// start.
		lf.setPort(0);
		DataConnectionConfigurationFactory dcf = new DataConnectionConfigurationFactory();
		// Passive data connections are announced on loopback so they reach the same local server.
		dcf.setPassiveAddress("127.0.0.1");
		if (keystore != null) {
			SslConfigurationFactory ssl = new SslConfigurationFactory();
			ssl.setKeystoreFile(keystore);
			ssl.setKeystorePassword("secret");
			lf.setSslConfiguration(ssl.createSslConfiguration());
			// With a keystore, both the control listener and the data connections use implicit
			// TLS; with null, plain FTP is served.
			lf.setImplicitSsl(true);
			dcf.setImplicitSsl(true);
		}
		lf.setDataConnectionConfiguration(dcf.createDataConnectionConfiguration());
		sf.addListener("default", lf.createListener());
		BaseUser user = new BaseUser();
		user.setName("alice");
		user.setPassword("secret");
		user.setHomeDirectory(root.getPath());
		// Write permission lets paste, rename, mkdir and delete succeed inside the user's home,
		// which is root.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		sf.getUserManager().save(user);
		ftp = sf.createServer();
		ftp.start();
		// The listener's port is only known after start, because port 0 was requested.
		return ((DefaultFtpServer) ftp).getListener("default").getPort();
	}

	@Test
	public void ftpServerAddedInTheDialogIsBrowsedAndCopiedToAndFrom() throws Exception {
		int port = startFtp(null);
		addServer(R.string.create_ftp_client, null, "127.0.0.1", port, "alice", "secret");
		browseCopyRenameDelete("127.0.0.1", null, root);
	}

	@Test
	public void ftpsServerWithImplicitTls() throws Exception {
		File ks = new File(root.getParentFile(), root.getName() + ".p12");
		// The keystore and trust store sit beside root, so each test run gets fresh files.
		File trust = new File(root.getParentFile(), root.getName() + "-trust.p12");
		// keytool makes an RSA key pair whose certificate carries the loopback IP as both CN and
		// IP SAN, so host-name checks on that IP pass.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "fe", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
				"-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "secret", "-keypass", "secret")
				.inheritIO().start();
		// A nonzero keytool exit fails here, before any server is started.
		assertEquals(0, p.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(ks), "secret".toCharArray());
		KeyStore certs = KeyStore.getInstance("PKCS12");
		// Loading with null creates an empty store, which then receives only the server's
		// certificate.
		certs.load(null, null);
		certs.setCertificateEntry("fe", keys.getCertificate("fe"));
		certs.store(new FileOutputStream(trust), "secret".toCharArray());
		// The JVM's default trust store now trusts the self-signed certificate; tearDown puts the
		// original back.
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "secret");
		int port = startFtp(ks);
		addServer(R.string.create_ftps_client, null, "127.0.0.1", port, "alice", "secret");
		browseCopyRenameDelete("127.0.0.1", null, root);
	}

	@Test
	public void sftpServer() throws Exception {
		sftp = SshServer.setUpDefaultServer();
		sftp.setHost("127.0.0.1");
		// Port 0 again; sftp.getPort() after start returns the bound port.
		sftp.setPort(0);
		sftp.setKeyPairProvider(new SimpleGeneratorHostKeyProvider(new File(root.getParentFile(),
				root.getName() + ".key").toPath()));
		sftp.setPasswordAuthenticator(new PasswordAuthenticator() {
			public boolean authenticate(String user, String pass, ServerSession session) {
				// Only this one user and password pair is accepted, so a wrong password fails
				// authentication.
				return "alice".equals(user) && "secret".equals(pass);
			}
		});
		// vfs asks the server for the user's ids ("id -u") through an exec channel, as OpenSSH allows
		sftp.setCommandFactory(new ProcessShellCommandFactory());
		sftp.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
		// Sessions see root as their file-system root, so docs appears at the top level.
		sftp.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
		sftp.start();
		addServer(R.string.create_sftp_client, null, "127.0.0.1", sftp.getPort(), "alice", "secret");
		browseCopyRenameDelete("127.0.0.1", null, root);
	}

	@Test
	public void webdavServer() throws Exception {
		// A non-ASCII name containing a space is written before root is copied into the share, so
		// it reaches the server.
		write(new File(root, "intl/\u00fcber 2.txt"), 12);
		servers(root, DAV_SHARE);
		// 8089 is the external WebDAV server's fixed port.
		addServer(R.string.webdav_client, null, "127.0.0.1", 8089, "alice", "secret");
		browseCopyRenameDelete("127.0.0.1", null, DAV_SHARE);
		// a name the server sends percent-encoded in UTF-8 shows as it is and copies down
		String docs = fl.getCurrentPath();
		// Replacing the last "docs" segment with "intl" gives the sibling folder; lastIndexOf
		// keeps an earlier "docs" in the path from being cut.
		fl.gotoDirGeneric(docs.substring(0, docs.lastIndexOf("docs")) + "intl", DIR_ENTER_MODE.FORWARD, 9);
		settle();
		assertEquals(Arrays.asList("\u00fcber 2.txt"), rows(fl));
		longPress("\u00fcber 2.txt", R.string.copy);
		fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle();
		assertSameBytes(new File(DAV_SHARE, "intl/\u00fcber 2.txt"), new File(local, "\u00fcber 2.txt"));
	}

	/** Starts samba and apache2 on 127.0.0.1 (once) and puts the test's folder in the share. */
	static void servers(File dir, File share) throws Exception {
		// The script must exit with 0, or the test fails here.
		Process p = new ProcessBuilder("bash", ".ci/servers.sh").inheritIO().start();
		assertEquals(0, p.waitFor());
		// Only the share's contents are cleared, not the share itself. listFiles returns null if
		// the share folder does not exist.
		for (File f : share.listFiles()) {
			new ProcessBuilder("rm", "-rf", f.getPath()).start().waitFor();
		}
		// Copying "dir/." brings over everything inside dir, hidden files included, rather than
		// dir itself.
		new ProcessBuilder("cp", "-r", dir.getPath() + "/.", share.getPath()).start().waitFor();
		// Capital X makes directories searchable for everyone while giving all users read and
		// write access.
		new ProcessBuilder("chmod", "-R", "a+rwX", share.getPath()).start().waitFor();
	}

	@Test
	public void smbServerWithUserAndDomain() throws Exception {
		servers(root, SAMBA_SHARE);
		// Domain and user both go through the dialog; port 0 keeps its default, and the share
		// opened is "home".
		addServer(R.string.create_smb_client, "WORKGROUP", "127.0.0.1", 0, "feuser", "fepass");
		browseCopyRenameDelete("127.0.0.1", "home", SAMBA_SHARE);
	}

	@Test
	public void aWrongPasswordShowsTheErrorThenTheServerIsEditedAndDeleted() throws Exception {
		int port = startFtp(null);
		addServer(R.string.create_ftp_client, null, "127.0.0.1", port, "alice", "wrong");
		tap("127.0.0.1");
		// The failed login shows the permission toast and leaves the list at the server rows.
		assertEquals(fl.getString(R.string.no_folder_access_permission), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList(fl.getString(R.string.create_account), "127.0.0.1"), rows(fl));

		longPress("127.0.0.1", R.string.edit);
		// The edit dialog comes back filled with the stored port and user, so only password and
		// alias are changed.
		assertEquals(String.valueOf(port), ((EditText) fl.mSmbIpDlg.findViewById(R.id.ftp_port_et)).getText().toString());
		assertEquals("alice", ((EditText) fl.mSmbIpDlg.findViewById(R.id.smb_user_et)).getText().toString());
		set(R.id.smb_password_et, "secret");
		set(R.id.network_alias_et, "mine");
		fl.mSmbIpDlg.findViewById(R.id.btn_smb_ip_ok).performClick();
		settle();
		// Once an alias is set, the row shows the alias instead of the address.
		assertEquals(Arrays.asList(fl.getString(R.string.create_account), "mine"), rows(fl));
		tap("mine");
		assertEquals(Arrays.asList("docs"), rows(fl));
		fl.backProcess();
		settle();

		longPress("mine", R.string.delete);
		assertEquals(Arrays.asList(fl.getString(R.string.create_account)), rows(fl));
		addServer(R.string.create_ftp_client, null, "127.0.0.1", port, "alice", "secret");
		// A second server with no user, at a different address, so two rows exist for select-all
		// to remove.
		addServer(R.string.create_ftp_client, null, "127.0.0.3", port, null, null);
		pressToolbar(fl, R.id.toolbar_server_list_selall);
		pressToolbar(fl, R.id.toolbar_server_list_delete);
		ok();
		assertEquals(Arrays.asList(fl.getString(R.string.create_account)), rows(fl));
		// The rows are cleared from storage as well as from the list.
		assertTrue(new NetworkServerMgr(fl).getAllServers().isEmpty());
	}

	@Test
	public void scanningTheLocalNetworkFindsTheSambaServer() throws Exception {
		servers(root, SAMBA_SHARE);
		fl.gotoDirGeneric(NetworkServerDataProvider.SMB_URL, DIR_ENTER_MODE.FORWARD, 3);
		tap(fl.getString(R.string.search_existing));
		// The scan lists the found server after the two fixed rows.
		assertEquals(Arrays.asList(fl.getString(R.string.create_account), fl.getString(R.string.search_existing),
				"127.0.0.1"), rows(fl));
		tap("127.0.0.1");
		// the shares, folders first: "home", which a guest may not open, is a folder too
		assertEquals(Arrays.asList("home", "IPC$", "public"), rows(fl));
		tap("public");
		assertTrue(rows(fl).contains("docs"));
	}

	@Test
	public void serverUrlsCarryTheDomainThePortAndTheFileNameEncoding() throws Exception {
		NetworkServerMgr mgr = new NetworkServerMgr(fl);
		// Added directly to the manager; updateCache makes the lists show them without the dialog.
		mgr.add(0, "DOM", "127.0.0.9", false, "u", "p", 0, "UTF-8", "smb-domain");
		mgr.add(0, "", "127.0.0.9", true, "", "", 0, "UTF-8", "smb-any");
		mgr.add(1, "", "127.0.0.9", false, "u", "p", 2100, "GBK", "ftp");
		mgr.add(2, "", "127.0.0.9", false, "u", "p", 2200, "BIG5", "sftp");
		mgr.add(3, "", "127.0.0.9", false, "u", "p", 9900, "CP1251", "ftps");
		mgr.add(6, "", "127.0.0.9", false, "u", "p", 8000, "UTF-8", "webdav");
		mgr.updateCache();
		// Rows hold list URL, row label, expected share URL and expected encoding. A domain goes
		// before the user with a backslash. The true flag drops credentials, and a port is
		// appended only when nonzero.
		String[][] expected = { { NetworkServerDataProvider.SMB_URL, "smb-domain", "smb://DOM\\u:p@127.0.0.9", "CP1251" },
				{ NetworkServerDataProvider.SMB_URL, "smb-any", "smb://127.0.0.9", "CP1251" },
				{ NetworkServerDataProvider.FTP_URL, "ftp", "ftp://u:p@127.0.0.9:2100", "GBK" },
				{ NetworkServerDataProvider.SFTP_URL, "sftp", "sftp://u:p@127.0.0.9:2200", "BIG5" },
				{ NetworkServerDataProvider.FTPS_URL, "ftps", "ftps://u:p@127.0.0.9:9900", "CP1251" },
				{ NetworkServerDataProvider.WEBDAV_URL, "webdav", "webdav://u:p@127.0.0.9:8000", "CP1251" } };
		// Presetting CP1251 shows which rows change it. UTF-8 rows leave the value alone, so the
		// WebDAV row still sees the CP1251 the FTPS row set. GBK and BIG5 rows replace it.
		VfsDataProvider.dest_encode = "CP1251";
		for (String[] e : expected) {
			fl.gotoDirGeneric(e[0], DIR_ENTER_MODE.FORWARD, 3);
			tap(e[1]);
			assertEquals(e[2], fl.getShareIp());
			assertEquals(e[3], VfsDataProvider.dest_encode);
		}
		// dest_encode is static and shared, so it is reset for the other tests.
		VfsDataProvider.dest_encode = "UTF-8";
	}

	@Test
	public void aNonAsciiNameTravelsInTheServersEncodingAndShowsAsItIs() throws Exception {
		write(new File(local, "\u00e9t\u00e9.txt"), 5);
		int port = startFtp(null);
		addServer(R.string.create_ftp_client, null, "127.0.0.1", port, "alice", "secret");
		tap("127.0.0.1");
		String top = fl.getCurrentPath();
		fl.gotoDirGeneric(local.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		longPress("\u00e9t\u00e9.txt", R.string.copy);
		fl.gotoDirGeneric(top, DIR_ENTER_MODE.FORWARD, 9);
		settle();
		pressToolbar(fl, R.id.toolbar_file_list_paste);
		settle();
		// The file exists on the server's disk under the same Unicode name, with all 5 bytes.
		assertEquals(5, new File(root, "\u00e9t\u00e9.txt").length());
		assertEquals(Arrays.asList("docs", "\u00e9t\u00e9.txt"), rows(fl));
	}
}
