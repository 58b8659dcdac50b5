/*
 * Robolectric tests that drive the app's FTP sharing from start to finish. Each test makes the app
 * ask for the FTP service (through ServerController, the share page, a long press or a shortcut),
 * builds that service from the intent it sent, and then talks to it over a real loopback socket
 * with hand-written FTP commands. makeFolder builds a "share" folder on the shadow external
 * storage, puts one file above it, picks a free port and saves it as the FTP port setting. login
 * opens the control connection, and the cmd, reply, pasv, fetch and store helpers all share its
 * reader and stream. stop destroys the service after each test.
 */
package lordatix.filexpert.baidu;

import static lordatix.filexpert.baidu.LocalTest.clickPopup;
import static lordatix.filexpert.baidu.LocalTest.rows;
import static lordatix.filexpert.baidu.LocalTest.write;
import static lordatix.filexpert.baidu.StartTest.startLister;
import static lordatix.filexpert.baidu.StartTest.tapRow;
import static lordatix.filexpert.baidu.WebTest.freePort;
import static lordatix.filexpert.baidu.WebTest.read;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import lordatix.filexpert.baidu.FtpServer.FTPServerService;

@RunWith(RobolectricTestRunner.class)
public class FtpTest {
	private File root;
	private int port;
	private ServiceController<FTPServerService> mService;
	private BufferedReader mIn;
	private OutputStream mOut;
	/**
	 * Charset for both the control connection's reader and the command bytes. It has to match the
	 * "ftp_encoding" setting, so the GBK test changes both before calling share().
	 */
	private String mEncoding = "UTF-8";

	@Before
	public void makeFolder() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		root = new File(Environment.getExternalStorageDirectory(), "share");
		// secret.txt sits in the parent of the shared root, outside the share.
		// clientCannotLeaveTheSharedFolder tries to reach it.
		Files.write(new File(root.getParentFile(), "secret.txt").toPath(), "no".getBytes("UTF-8"));
		root.mkdirs();
		Files.write(new File(root, "a.txt").toPath(), "hello ftp".getBytes("UTF-8"));
		// write fills the file with 30 zero bytes, so "SIZE /sub/c.txt" must answer "213 30".
		write(new File(root, "sub/c.txt"), 30);
		port = freePort();
		// login and the address check expect the service on this port, so the setting is committed
		// before any test starts the service.
		new FileExpertSettings(RuntimeEnvironment.getApplication()).mEditor.putString("ftp_port", "" + port).commit();
	}

	@After
	public void stop() {
		// mService is null when a test never started the service or already destroyed it itself.
		if (mService != null) {
			mService.destroy();
		}
	}

	/** 系统创建并启动app要求启动的服务 **/
	private void runStartedService(String dir) {
		// Robolectric does not run started services on its own. This pops the intent the app sent
		// and checks that it names FTPServerService and carries the shared folder. The service is
		// then built from that same intent and gets onStartCommand with start id 1.
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(FTPServerService.class.getName(), i.getComponent().getClassName());
		assertEquals(dir, i.getStringExtra(FTPServerService.EXTRA_DIR));
		mService = Robolectric.buildService(FTPServerService.class, i).create().startCommand(0, 1);
	}

	private void share() throws Exception {
		startLister();
		ServerController.startFtpSharing(root.getPath());
		runStartedService(root.getPath());
		login();
	}

	private void login() throws Exception {
		// Must run after runStartedService. The expected sequence is a 220 greeting, then 331 for
		// the anonymous user, then 230 for any password.
		Socket s = new Socket("127.0.0.1", port);
		mIn = new BufferedReader(new InputStreamReader(s.getInputStream(), mEncoding));
		mOut = s.getOutputStream();
		assertTrue(reply().startsWith("220"));
		assertTrue(cmd("USER anonymous").startsWith("331"));
		assertTrue(cmd("PASS x").startsWith("230"));
	}

	/**
	 * Reads one FTP reply. A line like "211-..." starts a multi-line reply, and the lines are
	 * skipped until one starts with "211 ". Only that closing line is returned, and the reply line
	 * must be at least four characters long.
	 */
	private String reply() throws Exception {
		String line = mIn.readLine();
		if (line.charAt(3) == '-') {
			String end = line.substring(0, 3) + " ";
			while (!line.startsWith(end)) {
				line = mIn.readLine();
			}
		}
		return line;
	}

	private String cmd(String c) throws Exception {
		// Commands end in CRLF and are encoded with mEncoding, so non-ASCII names reach the server
		// in the agreed charset.
		mOut.write((c + "\r\n").getBytes(mEncoding));
		mOut.flush();
		return reply();
	}

	private Socket pasv() throws Exception {
		String r = cmd("PASV");
		assertTrue(r, r.startsWith("227"));
		// Parses "227 ... (h1,h2,h3,h4,p1,p2)". The data port is p1*256+p2, so "...,195,80)" gives
		// 195*256+80 = 50000. The host numbers are ignored and the socket goes to loopback.
		String[] p = r.substring(r.indexOf('(') + 1, r.indexOf(')')).split(",");
		return new Socket("127.0.0.1", Integer.parseInt(p[4]) * 256 + Integer.parseInt(p[5]));
	}

	/** 被动模式下执行一个收数据的命令 **/
	private byte[] fetch(String c) throws Exception {
		// The data socket is opened before the command is sent. After the 150, read drains it
		// until the server closes it, and only then is the 226 expected.
		Socket data = pasv();
		assertTrue(cmd(c).startsWith("150"));
		byte[] got = read(data.getInputStream());
		assertTrue(reply().startsWith("226"));
		return got;
	}

	private void store(String name, byte[] content) throws Exception {
		Socket data = pasv();
		assertTrue(cmd("STOR " + name).startsWith("150"));
		data.getOutputStream().write(content);
		// Closing the data socket is what ends the upload, so the 226 is read only after the
		// close.
		data.close();
		assertTrue(reply().startsWith("226"));
	}

	@Test
	public void sharePageStartsFtpSharingShowsAddressAndStopClosesThePort() throws Exception {
		FileLister fl = startLister();
		new FileExpertSettings(fl).setDefaultSharingDir(root.getPath());
		tapRow(fl, fl.getString(R.string.share_my_contents));
		tapRow(fl, fl.getString(R.string.start_share_via_ftp));
		runStartedService(root.getPath());
		assertTrue(rows(fl).contains(fl.getString(R.string.stop_share_via_ftp)));
		String address = ServerController.getFtpAddress();
		assertTrue(address, address.startsWith("ftp://") && address.endsWith(":" + port + "/"));
		// Row 1 of the share page shows the FTP address in its size field.
		TextView info = (TextView) fl.mContentsContainer.getView(1, null, fl.mContentsListView)
				.findViewById(R.id.tv_list_file_size);
		assertEquals(address, info.getText().toString());
		login();
		assertEquals("257 \"/\" is the current directory", cmd("PWD"));

		tapRow(fl, fl.getString(R.string.stop_share_via_ftp));
		// Tapping stop only records a stop request, which is popped here. The test destroys the
		// service itself and clears mService so that stop() does not destroy it a second time.
		assertEquals(FTPServerService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		mService.destroy();
		mService = null;
		assertTrue(rows(fl).contains(fl.getString(R.string.start_share_via_ftp)));
		// Destroying the service closes the open control connection, so readLine reports end of
		// stream.
		assertEquals(null, mIn.readLine());
		// A refused connection is the expected outcome. If the connect succeeds, the port is still
		// listening and the test fails.
		try {
			new Socket("127.0.0.1", port).close();
			throw new AssertionError("port still open");
		} catch (ConnectException expected) {
		}
	}

	@Test
	public void listAndDownload() throws Exception {
		share();
		// NLST sends bare names, each ending in CRLF, with the file a.txt before the folder sub.
		assertEquals("a.txt\r\nsub\r\n", new String(fetch("NLST"), "UTF-8"));
		String list = new String(fetch("LIST -l"), "UTF-8");
		// LIST -l sends ls-style lines. The 9 is the length of "hello ftp", and the folder line
		// starts with "d".
		assertTrue(list, list.startsWith("-rw-r--r-- 1 owner group 9 "));
		assertTrue(list, list.contains(" a.txt\r\ndrwxr-xr-x "));
		assertTrue(list.endsWith(" sub\r\n"));
		assertArrayEquals(Files.readAllBytes(new File(root, "a.txt").toPath()), fetch("RETR a.txt"));
		assertEquals("213 30", cmd("SIZE /sub/c.txt"));
	}

	@Test
	public void uploadAppearsInTheFolder() throws Exception {
		share();
		// After CWD, a relative STOR name is resolved inside sub, which the file check on disk
		// confirms.
		assertTrue(cmd("CWD sub").startsWith("250"));
		store("new.bin", new byte[] { 1, 2, 3 });
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(new File(root, "sub/new.bin").toPath()));
	}

	@Test
	public void makeRemoveFolderDeleteAndRename() throws Exception {
		share();
		// MKD replies with the new folder's path as seen from the share root, which the client
		// sees as "/".
		assertEquals("257 \"/sub/made\" created", cmd("MKD sub/made"));
		assertTrue(new File(root, "sub/made").isDirectory());
		assertTrue(cmd("RMD sub/made").startsWith("250"));
		assertFalse(new File(root, "sub/made").exists());
		assertTrue(cmd("RNFR a.txt").startsWith("350"));
		// RNTO can move a file into another folder, and its size stays 9.
		assertTrue(cmd("RNTO sub/b.txt").startsWith("250"));
		assertEquals(9, new File(root, "sub/b.txt").length());
		assertTrue(cmd("DELE sub/b.txt").startsWith("250"));
		assertFalse(new File(root, "sub/b.txt").exists());
	}

	@Test
	public void folderLongPressAndShortcutStartFtpSharing() throws Exception {
		FileLister fl = startLister();
		fl.gotoDirGeneric(root.getPath(), DIR_ENTER_MODE.FORWARD, 0);
		fl.mContentsListView.getOnItemLongClickListener().onItemLongClick(fl.mContentsListView, null,
				rows(fl).indexOf("sub"), 0);
		clickPopup(fl.getString(R.string.network_share));
		clickPopup(fl.getString(R.string.setup_ftp_share));
		runStartedService(new File(root, "sub").getPath());
		login();
		assertEquals("c.txt\r\n", new String(fetch("NLST"), "UTF-8"));
		mService.destroy();

		Intent shortcut = new Intent(RuntimeEnvironment.getApplication(), FileLister.class)
				.putExtra(Shortcut.FTP_SHARING, root.getPath());
		Robolectric.buildActivity(FileLister.class, shortcut).setup();
		runStartedService(root.getPath());
		assertTrue(ServerController.isFtpServerStarted());
	}

	@Test
	public void clientCannotLeaveTheSharedFolder() throws Exception {
		share();
		// Every path that would climb above the share root gets 550: CWD, CDUP, RETR, LIST and
		// STOR. So do renaming and removing the root itself.
		assertTrue(cmd("CWD ..").startsWith("550"));
		assertTrue(cmd("CDUP").startsWith("550"));
		assertTrue(cmd("CWD /../..").startsWith("550"));
		assertTrue(cmd("RETR ../secret.txt").startsWith("550"));
		assertTrue(cmd("LIST /..").startsWith("550"));
		assertTrue(cmd("STOR ../evil.txt").startsWith("550"));
		assertTrue(cmd("RNFR /").startsWith("550"));
		assertTrue(cmd("RMD /").startsWith("550"));
		assertTrue(cmd("CWD sub").startsWith("250"));
		// CDUP is still allowed while it stays inside the share, so from sub it returns to "/".
		assertTrue(cmd("CDUP").startsWith("250"));
		assertEquals("257 \"/\" is the current directory", cmd("PWD"));
		assertFalse(new File(root.getParentFile(), "evil.txt").exists());
	}

	@Test
	public void passiveModeOpensAFreshPortForEachTransfer() throws Exception {
		share();
		// NLST without a prior PASV still answers 150, then 425 because there is no data
		// connection.
		assertTrue(cmd("NLST").startsWith("150"));
		assertTrue(reply().startsWith("425"));
		// A PASV whose socket is closed unused does not break the next transfer, because fetch
		// asks for a new PASV.
		Socket unused = pasv();
		unused.close();
		// "sub/.." resolves back to the root. Once the a.txt line is removed, only sub is left.
		assertEquals("sub\r\n", new String(fetch("NLST sub/.."), "UTF-8").replace("a.txt\r\n", ""));
		String r = cmd("PASV");
		String ip = r.substring(r.indexOf('(') + 1, r.lastIndexOf(',', r.lastIndexOf(',') - 1)).replace(',', '.');
		assertEquals(java.net.InetAddress.getByName(lordatix.filexpert.baidu.utils.NetworkUtil.getLocalIpAddress()).getHostAddress(), ip);
	}

	@Test
	public void renameNeedsRnfrRightBefore() throws Exception {
		share();
		// RNTO is accepted only directly after a successful RNFR. The cases are: no RNFR, a failed
		// RNFR, and a NOOP in between, which all give 503.
		assertTrue(cmd("RNTO b.txt").startsWith("503"));
		assertTrue(cmd("RNFR missing.txt").startsWith("550"));
		assertTrue(cmd("RNTO b.txt").startsWith("503"));
		assertTrue(cmd("RNFR a.txt").startsWith("350"));
		assertTrue(cmd("NOOP").startsWith("200"));
		assertTrue(cmd("RNTO b.txt").startsWith("503"));
		assertTrue(cmd("RNFR a.txt").startsWith("350"));
		// Renaming onto an existing folder fails with 550, and the source a.txt stays in place.
		assertTrue(cmd("RNTO sub").startsWith("550"));
		assertTrue(new File(root, "a.txt").exists());
	}

	@Test
	public void namesTravelInTheEncodingSetForFtp() throws Exception {
		// The encoding setting is committed before share() starts the service, and mEncoding is
		// switched so the helpers also read and write GBK.
		new FileExpertSettings(RuntimeEnvironment.getApplication()).mEditor.putString("ftp_encoding", "GBK").commit();
		write(new File(root, "文件.txt"), 4);
		mEncoding = "GBK";
		share();
		assertTrue(new String(fetch("NLST"), "GBK").contains("文件.txt\r\n"));
		// The four-byte file written above makes SIZE answer "213 4".
		assertEquals("213 4", cmd("SIZE 文件.txt"));
	}
}
