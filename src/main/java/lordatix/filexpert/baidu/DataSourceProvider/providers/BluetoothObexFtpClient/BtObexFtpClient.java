/*
 * Talks to a remote device's OBEX file-transfer service over one ClientSession opened by
 * connect(). Moving between folders, creating folders and listing all act on the session's current
 * folder, so the order of calls decides which folder each one affects. Listing sends a GET for the
 * current folder and parses the XML reply into BtInternalFile items. The connected flag is set by
 * connect() and cleared when a SETPATH fails with an IOException.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * OBEX FTP客户端：连接设备的OBEX文件传输服务，在它的文件夹间移动，列出当前文件夹，
 * 新建文件夹和删除。文件的读写由BtObexFtpDataProvider用getCS()的GET和PUT完成
 */
public class BtObexFtpClient {
	/**
	 * Sent as the TYPE header of a GET with no NAME, which asks the server for the listing of the
	 * current folder.
	 */
	private static final String FOLDER_LISTING = "x-obex/folder-listing";

	private String url;
	private ClientSession cs;
	/**
	 * True only when the CONNECT reply was OK; setPath turns it off again on an IOException.
	 */
	private boolean connected;

	/**
	 * 文件夹列表中的一项，type: 0 文件, 1 文件夹
	 */
	public static class BtInternalFile {
		public String name;
		public int type;
		public long size;
		public boolean canRead;
		public boolean canWrite;
	}

	public BtObexFtpClient(String url) {
		this.url = url;
	}

	public boolean isConnected() {
		return connected;
	}

	public boolean connect() {
		try {
			// Every other method uses cs, so connect() must succeed before any of them is called.
			cs = (ClientSession) Connector.open(url);
			connected = cs.connect(null).getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			connected = false;
		}
		return connected;
	}

	public ClientSession getCS() {
		return cs;
	}

	public BtInternalFile createEmptyBtInternalFile() {
		return new BtInternalFile();
	}

	/** 返回上一级文件夹 **/
	public boolean backFolder() {
		// The backup flag with a null name moves one level up instead of into a child folder.
		return setPath(null, true, false);
	}

	/** 进入当前文件夹中的name；name为null或"/"时回到根 **/
	public boolean setRemotePath(String name) {
		// An empty name without backup resets the session to the root folder, so both null and "/"
		// take the client home.
		return setPath(name == null || name.equals("/") ? "" : name, false, false);
	}

	/** 在当前文件夹中新建文件夹name，之后仍在当前文件夹 **/
	public boolean createRemoteFolder(String name) {
		// The create flag makes the server create the folder and also enter it, so backFolder() is
		// needed to step back out. If creation fails, && skips the step back and the current
		// folder is unchanged.
		return setPath(name, false, true) && backFolder();
	}

	public boolean deleteRemoteFile(String name) {
		HeaderSet hs = cs.createHeaderSet();
		hs.setHeader(HeaderSet.NAME, name);
		try {
			return cs.delete(hs).getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Shared by all the folder moves; the result is true only for an OK reply, so a refusal such
	 * as a missing folder just returns false and keeps the connection.
	 */
	private boolean setPath(String name, boolean backup, boolean create) {
		HeaderSet hs = cs.createHeaderSet();
		hs.setHeader(HeaderSet.NAME, name);
		try {
			return cs.setPath(hs, backup, create).getResponseCode() == ResponseCodes.OBEX_HTTP_OK;
		} catch (IOException e) {
			connected = false;
			return false;
		}
	}

	/** 当前文件夹的内容；读不到时为空 **/
	public List<BtInternalFile> list() {
		// Turns a failed listing (null) into an empty list, so callers can iterate over the result
		// without a null check.
		List<BtInternalFile> files = list(null);
		return files != null ? files : new ArrayList<BtInternalFile>();
	}

	/**
	 * 当前文件夹的内容，folder是调用者刚进入的(当前)文件夹的名字；读不到时为null
	 */
	public List<BtInternalFile> list(String folder) {
		HeaderSet hs = cs.createHeaderSet();
		hs.setHeader(HeaderSet.TYPE, FOLDER_LISTING);
		Operation op = null;
		try {
			op = cs.get(hs);
			// The whole XML body is read through the operation's stream before finally closes the
			// operation.
			return parseFolderListing(op.openInputStream());
		} catch (IOException e) {
			return null;
		} catch (XmlPullParserException e) {
			return null;
		} finally {
			if (op != null) {
				try {
					op.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** OBEX文件夹列表(XML)中的file和folder，没有权限(user-perm)时可读写 **/
	private static List<BtInternalFile> parseFolderListing(InputStream in) throws XmlPullParserException, IOException {
		List<BtInternalFile> files = new ArrayList<BtInternalFile>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, "UTF-8");
		// Walks every parser event and acts only on start tags named file or folder; other
		// elements such as the root are skipped.
		for (int e = parser.getEventType(); e != XmlPullParser.END_DOCUMENT; e = parser.next()) {
			if (e != XmlPullParser.START_TAG
					|| !(parser.getName().equals("file") || parser.getName().equals("folder"))) {
				continue;
			}
			BtInternalFile f = new BtInternalFile();
			f.name = parser.getAttributeValue(null, "name");
			f.type = parser.getName().equals("folder") ? 1 : 0;
			String size = parser.getAttributeValue(null, "size");
			f.size = size == null ? 0 : Long.parseLong(size);
			String perm = parser.getAttributeValue(null, "user-perm");
			// A user-perm of "R" gives canRead true and canWrite false, "RW" allows both, and a
			// missing attribute allows both.
			f.canRead = perm == null || perm.indexOf('R') >= 0;
			f.canWrite = perm == null || perm.indexOf('W') >= 0;
			files.add(f);
		}
		return files;
	}
}
