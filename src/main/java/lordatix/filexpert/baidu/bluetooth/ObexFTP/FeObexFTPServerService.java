/*
 * Shares one folder over Bluetooth OBEX file transfer. startObexFTPService opens a server notifier
 * and starts a daemon thread that accepts clients one after another, giving each its own
 * FtpRequestHandler; stopObexFTPService closes the notifier to end that loop. Each handler keeps
 * its own current folder, starting at the shared root, and answers set-path, get, put and delete
 * relative to it. started and notifier are static, so a second start replaces the stored notifier.
 */
package lordatix.filexpert.baidu.bluetooth.ObexFTP;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * 通过蓝牙共享一个文件夹：OBEX文件传输(OBEX FTP, UUID 0x1106)的服务端。
 * 对方可以列出文件夹(x-obex/folder-listing)、进入子文件夹和返回上级、下载、上传、删除和新建文件夹，
 * 共享的文件夹就是它的根
 */
public class FeObexFTPServerService {
	public static boolean started = false;

	private static final String FOLDER_LISTING = "x-obex/folder-listing";

	private static SessionNotifier notifier;

	public static void startObexFTPService(FileLister lister, String dir) {
		try {
			// The 1106 after localhost names the service UUID, under which the service is
			// advertised.
			notifier = (SessionNotifier) Connector.open("btgoep://localhost:1106;name=OBEX File Transfer");
		} catch (IOException e) {
			FeUtil.showToast(lister, R.string.search_obexftp_exception);
			return;
		}
		// The thread keeps these local copies, so clearing or replacing the static field does not
		// affect it.
		final SessionNotifier sn = notifier;
		final File root = new File(dir);
		Thread t = new Thread() {
			public void run() {
				try {
					// 每个连接上来的设备有自己的会话和当前文件夹
					while (true) {
						// acceptAndOpen blocks until the next client connects; the loop ends only
						// when it throws, which closing the notifier causes.
						sn.acceptAndOpen(new FtpRequestHandler(root));
					}
				} catch (IOException e) {
					// 停止共享时关闭了notifier
				}
			}
		};
		// As a daemon, the accept thread does not keep the process alive.
		t.setDaemon(true);
		t.start();
		// Set only after the thread starts; a failed open returns early and leaves it false.
		started = true;
		FeUtil.showToast(lister, lister.getString(R.string.obexftp_on_msg) + "\n" + dir);
	}

	public static void stopObexFTPService(FileLister lister, String msg) {
		// Closing the notifier makes the blocked acceptAndOpen throw, ending the accept loop;
		// sessions already open are not closed here.
		started = false;
		if (notifier != null) {
			try {
				notifier.close();
			} catch (IOException e) {
			}
			notifier = null;
		}
		FeUtil.showToast(lister, msg);
	}

	/**
	 * 一个会话：当前文件夹从共享的根开始，在根上返回上级时留在根
	 */
	private static class FtpRequestHandler extends ServerRequestHandler {
		private File mRoot;
		private File mCurrent;

		FtpRequestHandler(File root) {
			mRoot = root;
			mCurrent = root;
		}

		@Override
		public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
			String name = (String) request.getHeader(HeaderSet.NAME);
			if (backup) {
				// At the root, going up does nothing, so the client stays inside the share.
				if (!mCurrent.equals(mRoot)) {
					mCurrent = mCurrent.getParentFile();
				}
			} else if (name == null || name.length() == 0) {
				mCurrent = mRoot;
			} else {
				File dir = new File(mCurrent, name);
				// With create set, a missing folder is made; an existing folder is entered either
				// way.
				if (!dir.isDirectory() && !(create && dir.mkdir())) {
					return ResponseCodes.OBEX_HTTP_NOT_FOUND;
				}
				mCurrent = dir;
			}
			return ResponseCodes.OBEX_HTTP_OK;
		}

		@Override
		public int onGet(Operation op) {
			HeaderSet hs = op.getReceivedHeaders();
			try {
				// A TYPE of x-obex/folder-listing asks for the current folder's listing; any other
				// get downloads the file given by NAME.
				if (FOLDER_LISTING.equals(hs.getHeader(HeaderSet.TYPE))) {
					OutputStream out = op.openOutputStream();
					out.write(folderListing(mCurrent).getBytes("UTF-8"));
					out.close();
				} else {
					File f = new File(mCurrent, (String) hs.getHeader(HeaderSet.NAME));
					// Missing files and folders both answer not found.
					if (!f.isFile()) {
						return ResponseCodes.OBEX_HTTP_NOT_FOUND;
					}
					OutputStream out = op.openOutputStream();
					FeUtil.moveInputToOutput(new FileInputStream(f), out, 4096);
					out.close();
				}
			} catch (IOException e) {
				return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
			}
			return ResponseCodes.OBEX_HTTP_OK;
		}

		@Override
		public int onPut(Operation op) {
			// A file with the same name is overwritten.
			File f = new File(mCurrent, (String) op.getReceivedHeaders().getHeader(HeaderSet.NAME));
			try {
				OutputStream out = new FileOutputStream(f);
				try {
					FeUtil.moveInputToOutput(op.openInputStream(), out, 4096);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR;
			}
			return ResponseCodes.OBEX_HTTP_OK;
		}

		@Override
		public int onDelete(HeaderSet request, HeaderSet reply) {
			File f = new File(mCurrent, (String) request.getHeader(HeaderSet.NAME));
			// delete also fails on non-empty folders, which then answer not found as well.
			return f.delete() ? ResponseCodes.OBEX_HTTP_OK : ResponseCodes.OBEX_HTTP_NOT_FOUND;
		}

		/** OBEX的文件夹列表(XML)，不在根上时有parent-folder **/
		private String folderListing(File dir) {
			StringBuilder sb = new StringBuilder();
			sb.append("<?xml version=\"1.0\"?>\n");
			sb.append("<!DOCTYPE folder-listing SYSTEM \"obex-folder-listing.dtd\">\n");
			sb.append("<folder-listing version=\"1.0\">\n");
			// parent-folder appears only below the root, which matches onSetPath keeping the
			// client from going above it.
			if (!dir.equals(mRoot)) {
				sb.append("<parent-folder/>\n");
			}
			File[] files = dir.listFiles();
			// listFiles gives null for an unreadable folder, which yields an empty listing.
			for (int i = 0; files != null && i < files.length; i++) {
				File f = files[i];
				sb.append(f.isDirectory() ? "<folder" : "<file");
				// htmlEncode escapes quotes and ampersands so names stay valid inside the XML
				// attribute.
				sb.append(" name=\"").append(TextUtils.htmlEncode(f.getName())).append('"');
				if (f.isFile()) {
					sb.append(" size=\"").append(f.length()).append('"');
				}
				// Readable adds R and writable adds WD; for example, a read-only file gives
				// user-perm="R".
				sb.append(" user-perm=\"").append(f.canRead() ? "R" : "").append(f.canWrite() ? "WD" : "")
						.append("\"/>\n");
			}
			sb.append("</folder-listing>\n");
			return sb.toString();
		}
	}
}
