/*
 * Runs one FTP control connection. Each line is split into an upper-cased verb and a raw argument,
 * execute handles the verb, and replies are written in the session encoding. Every path argument
 * goes through resolve, which keeps results under the canonical shared root, and ftpPath maps
 * files back to client paths. Data transfers go through the DataSocketFactory, so LIST, RETR and
 * STOR need a PASV or PORT command before them.
 */
package lordatix.filexpert.baidu.FtpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * 本机FTP服务器的一个会话：读控制连接上的命令并执行，根目录是共享目录(FTPServerService.getRoot())。
 * 任何用户名和密码都可以登录。
 */
public class SessionThread extends Thread {
	public enum Source {
		LOCAL
	}

	/**
	 * Six months in milliseconds, used to choose the ls-style date format.
	 */
	private static final long SIX_MONTHS = 180L * 24 * 3600 * 1000;

	private Socket mCmdSocket;
	private DataSocketFactory mDataSocketFactory;
	private String mEncoding;
	private OutputStream mOut;
	private File mRoot;
	private File mWorkingDir;
	private File mRenameFrom;

	public SessionThread(Socket socket, DataSocketFactory dataSocketFactory, Source source, String encoding) {
		mCmdSocket = socket;
		mDataSocketFactory = dataSocketFactory;
		mEncoding = encoding;
	}

	public void setEncoding(String encoding) {
		mEncoding = encoding;
	}

	/** 关闭控制连接，会话随之结束 **/
	public void closeSocket() {
		try {
			mCmdSocket.close();
		} catch (IOException e) {
		}
	}

	@Override
	public void run() {
		try {
			// The root is made canonical so resolve can compare it with canonical child paths.
			mRoot = new File(FTPServerService.getRoot()).getCanonicalFile();
			mWorkingDir = mRoot;
			mOut = mCmdSocket.getOutputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(mCmdSocket.getInputStream(), mEncoding));
			reply("220 File Expert FTP server ready");
			String line;
			while ((line = in.readLine()) != null) {
				int sp = line.indexOf(' ');
				// The verb is matched without regard to case; the argument keeps its case and
				// inner spaces.
				String verb = (sp < 0 ? line : line.substring(0, sp)).toUpperCase(Locale.US);
				String arg = sp < 0 ? "" : line.substring(sp + 1);
				// RNTO只能紧跟在RNFR之后
				File renameFrom = mRenameFrom;
				// Cleared before every command, so RNTO sees RNFR's file only when it comes
				// directly after it.
				mRenameFrom = null;
				if (verb.equals("QUIT")) {
					reply("221 Goodbye");
					break;
				}
				execute(verb, arg, renameFrom);
			}
		} catch (IOException e) {
		} finally {
			closeSocket();
		}
	}

	private void execute(String verb, String arg, File renameFrom) throws IOException {
		File f;
		if (verb.equals("USER")) {
			reply("331 Password required");
		} else if (verb.equals("PASS")) {
			reply("230 Logged in");
		} else if (verb.equals("SYST")) {
			reply("215 UNIX Type: L8");
		} else if (verb.equals("FEAT")) {
			// UTF8 is advertised only when the session encoding is UTF-8.
			reply("211-Features:\r\n SIZE\r\n" + (mEncoding.equalsIgnoreCase("UTF-8") ? " UTF8\r\n" : "") + "211 End");
		} else if (verb.equals("OPTS") || verb.equals("TYPE") || verb.equals("NOOP")) {
			reply("200 OK");
		} else if (verb.equals("PWD") || verb.equals("XPWD")) {
			reply("257 \"" + ftpPath(mWorkingDir) + "\" is the current directory");
		} else if (verb.equals("CWD") || verb.equals("CDUP")) {
			// CDUP at the root resolves above it, so resolve returns null and the reply is 550.
			f = resolve(verb.equals("CDUP") ? ".." : arg);
			if (f != null && f.isDirectory()) {
				mWorkingDir = f;
				reply("250 Directory changed to " + ftpPath(f));
			} else {
				reply("550 No such directory");
			}
		} else if (verb.equals("PASV")) {
			int port = mDataSocketFactory.onPasv();
			InetAddress ip = mDataSocketFactory.getPasvIp();
			if (port == 0 || ip == null) {
				reply("425 Can't open passive connection");
			} else {
				// The port is split into high and low bytes: 50000 gives ",195,80", since
				// 195*256+80 = 50000.
				reply("227 Entering Passive Mode (" + ip.getHostAddress().replace('.', ',') + "," + (port >> 8)
						+ "," + (port & 0xff) + ")");
			}
		} else if (verb.equals("PORT")) {
			String[] p = arg.split(",");
			// The argument has the form h1,h2,h3,h4,p1,p2, with port p1*256+p2, so a tail of "4,1"
			// gives port 1025.
			if (p.length == 6 && mDataSocketFactory.onPort(InetAddress.getByName(p[0] + "." + p[1] + "." + p[2]
					+ "." + p[3]), Integer.parseInt(p[4].trim()) * 256 + Integer.parseInt(p[5].trim()))) {
				reply("200 PORT OK");
			} else {
				reply("501 Bad PORT");
			}
		} else if (verb.equals("LIST") || verb.equals("NLST")) {
			// Options such as "-la" are dropped, and the working directory is listed instead.
			f = resolve(arg.startsWith("-") ? "" : arg);
			if (f == null || !f.exists()) {
				reply("550 No such file or directory");
				return;
			}
			File[] files = f.isDirectory() ? f.listFiles() : new File[] { f };
			// Files are sorted by path, so entries appear in path order.
			Arrays.sort(files);
			StringBuilder sb = new StringBuilder();
			for (File one : files) {
				sb.append(verb.equals("NLST") ? one.getName() : listLine(one)).append("\r\n");
			}
			sendData(sb.toString().getBytes(mEncoding), null);
		} else if (verb.equals("RETR")) {
			f = resolve(arg);
			if (f == null || !f.isFile()) {
				reply("550 No such file");
				return;
			}
			FileInputStream fin = new FileInputStream(f);
			try {
				sendData(null, fin);
			} finally {
				fin.close();
			}
		} else if (verb.equals("STOR")) {
			f = resolve(arg);
			// The parent directory must exist, and an existing file at the target is overwritten
			// by receiveData.
			if (f == null || f.isDirectory() || !f.getParentFile().isDirectory()) {
				reply("550 Can't store here");
				return;
			}
			receiveData(f);
		} else if (verb.equals("SIZE")) {
			f = resolve(arg);
			reply(f != null && f.isFile() ? "213 " + f.length() : "550 No such file");
		} else if (verb.equals("DELE")) {
			f = resolve(arg);
			reply(f != null && f.isFile() && f.delete() ? "250 Deleted" : "550 Can't delete");
		} else if (verb.equals("MKD") || verb.equals("XMKD")) {
			f = resolve(arg);
			reply(f != null && f.mkdir() ? "257 \"" + ftpPath(f) + "\" created" : "550 Can't create directory");
		} else if (verb.equals("RMD") || verb.equals("XRMD")) {
			f = resolve(arg);
			// The root cannot be removed, and File.delete removes only empty directories.
			reply(f != null && f.isDirectory() && !f.equals(mRoot) && f.delete() ? "250 Removed"
					: "550 Can't remove directory");
		} else if (verb.equals("RNFR")) {
			f = resolve(arg);
			if (f != null && f.exists() && !f.equals(mRoot)) {
				mRenameFrom = f;
				reply("350 Ready for RNTO");
			} else {
				reply("550 No such file or directory");
			}
		} else if (verb.equals("RNTO")) {
			f = resolve(arg);
			if (renameFrom == null) {
				reply("503 RNFR required first");
			} else {
				// Fails when the target already exists.
				reply(f != null && !f.exists() && renameFrom.renameTo(f) ? "250 Renamed" : "550 Can't rename");
			}
		} else {
			reply("502 Command not implemented");
		}
	}

	private void reply(String s) throws IOException {
		mOut.write((s + "\r\n").getBytes(mEncoding));
		mOut.flush();
	}

	/** 客户端给出的路径对应的文件，不在共享目录下时为null **/
	private File resolve(String arg) throws IOException {
		// Absolute arguments start at the root and others at the working directory.
		// getCanonicalFile then resolves ".", ".." and symlinks.
		File f = arg.startsWith("/") ? new File(mRoot, arg) : new File(mWorkingDir, arg);
		f = f.getCanonicalFile();
		String root = mRoot.getPath();
		// Compares against the root plus a separator so a sibling such as /share2 is not taken to
		// be inside /share. With root /share, "../x" resolves to /x and gives null.
		if (f.equals(mRoot) || f.getPath().startsWith(root.endsWith(File.separator) ? root : root + File.separator)) {
			return f;
		}
		return null;
	}

	private String ftpPath(File f) {
		// Strips the root prefix, so /share/a/b gives "/a/b". The root itself gives "", which
		// becomes "/".
		String path = f.getPath().substring(mRoot.getPath().length()).replace(File.separatorChar, '/');
		return path.startsWith("/") ? path : "/" + path;
	}

	private static String listLine(File f) {
		long time = f.lastModified();
		// Follows ls: entries older than six months show the year, newer ones show the time.
		String date = new SimpleDateFormat(System.currentTimeMillis() - time > SIX_MONTHS ? "MMM dd  yyyy"
				: "MMM dd HH:mm", Locale.US).format(new Date(time));
		// Permissions, link count, owner and group are fixed text. Only the type, size, date and
		// name come from the file.
		return (f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--") + " 1 owner group " + f.length() + " " + date + " "
				+ f.getName();
	}

	/** 在数据连接上送出data或in的内容 **/
	private void sendData(byte[] data, InputStream in) throws IOException {
		// 150 is sent before the data connection is opened; if the connection fails, a 425
		// follows.
		reply("150 Opening data connection");
		Socket s = mDataSocketFactory.onTransfer();
		if (s == null) {
			reply("425 Can't open data connection");
			return;
		}
		OutputStream out = s.getOutputStream();
		long count = 0;
		try {
			if (data != null) {
				out.write(data);
				count = data.length;
			} else {
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					count += n;
				}
			}
			out.flush();
		} finally {
			// Closing the data socket marks the end of the data for the client.
			s.close();
		}
		mDataSocketFactory.reportTraffic(count);
		reply("226 Transfer complete");
	}

	private void receiveData(File f) throws IOException {
		reply("150 Opening data connection");
		Socket s = mDataSocketFactory.onTransfer();
		if (s == null) {
			reply("425 Can't open data connection");
			return;
		}
		InputStream in = s.getInputStream();
		// FileOutputStream truncates an existing file before any data arrives.
		FileOutputStream out = new FileOutputStream(f);
		long count = 0;
		try {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				count += n;
			}
		} finally {
			out.close();
			s.close();
		}
		mDataSocketFactory.reportTraffic(count);
		reply("226 Transfer complete");
	}
}
