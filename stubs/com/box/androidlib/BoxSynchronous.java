/*
 * Stand-in for the synchronous client of Box's Android library (com.box.androidlib) and for Box's
 * server, neither of which can be had. Each account's files are kept in a folder of this machine by
 * CloudDriveClient, kind "box" (system property box.clouddisk.root, default target/box-clouddisk);
 * the token is the one BoxAuthentication got at sign-in. Box names files and folders by number:
 * this client numbers each path the first time it lists it (the root folder is 0) and keeps the
 * numbers while the process runs. type is "file" or "folder" and must match the item. A failure is
 * an IOException.
 */
package com.box.androidlib;

import com.baidu.clouddriveapi.BasicOjbects;
import com.baidu.clouddriveapi.CloudDriveClient;
import com.box.androidlib.DAO.BoxFile;
import com.box.androidlib.DAO.BoxFolder;
import com.box.androidlib.DAO.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BoxSynchronous {
	public static final String KIND = "box";

	private static final BoxSynchronous sInstance = new BoxSynchronous();
	/** "account:path" of each number; number 0 is every account's root */
	private static final List<String> sKeys = new ArrayList<String>();
	private static final Map<String, Long> sIds = new HashMap<String, Long>();

	public static class AccountInfo {
		private final User mUser;

		AccountInfo(User user) {
			mUser = user;
		}

		public User getUser() {
			return mUser;
		}
	}

	public static class AccountTree {
		private final BoxFolder mFolder;

		AccountTree(BoxFolder folder) {
			mFolder = folder;
		}

		public BoxFolder getFolder() {
			return mFolder;
		}
	}

	public static BoxSynchronous getInstance4FE() {
		return sInstance;
	}

	static CloudDriveClient client(String token) throws IOException {
		return new CloudDriveClient(KIND, token);
	}

	static synchronized long id(CloudDriveClient c, String path) {
		if ("/".equals(path)) {
			return 0;
		}
		String key = c.getAccount() + ":" + path;
		Long id = sIds.get(key);
		if (id == null) {
			sKeys.add(key);
			id = Long.valueOf(sKeys.size());
			sIds.put(key, id);
		}
		return id;
	}

	public static synchronized String pathOf(CloudDriveClient c, long id) throws IOException {
		if (id == 0) {
			return "/";
		}
		String prefix = c.getAccount() + ":";
		if (id < 0 || id > sKeys.size() || !sKeys.get((int) id - 1).startsWith(prefix)) {
			throw new IOException("no item numbered " + id);
		}
		return sKeys.get((int) id - 1).substring(prefix.length());
	}

	static String child(String dir, String name) {
		return (dir.endsWith("/") ? dir : dir + "/") + name;
	}

	/** The path of the numbered item, which must be of the given type. */
	private static String item(CloudDriveClient c, String type, long id) throws IOException {
		String path = pathOf(c, id);
		BasicOjbects.FileData d = c.meta(path);
		if (d == null || d.is_directory() != "folder".equals(type)) {
			throw new IOException("no " + type + " numbered " + id);
		}
		return path;
	}

	public AccountInfo getAccountInfo(String token) throws IOException {
		return new AccountInfo(new User(client(token).getAccount()));
	}

	/** The folder with the folders and files right in it. */
	public AccountTree getAccountTree(String token, long folderId, String[] params) throws IOException {
		// params is ignored, so one level with files is always listed; Box reads options such as
		// onelevel and nofiles from it.
		CloudDriveClient c = client(token);
		String path = item(c, "folder", folderId);
		BoxFolder folder = new BoxFolder(folderId, path.substring(path.lastIndexOf('/') + 1), path);
		for (BasicOjbects.FileData d : c.list(path)) {
			if (d.is_directory()) {
				folder.add(new BoxFolder(id(c, d.getPath()), d.getFilename(), d.getPath()));
			} else {
				folder.add(new BoxFile(id(c, d.getPath()), d.getFilename(), d.getFile_size(), folder));
			}
		}
		return new AccountTree(folder);
	}

	public void move(String token, String type, long id, long destFolderId) throws IOException {
		CloudDriveClient c = client(token);
		c.move(item(c, type, id), item(c, "folder", destFolderId));
	}

	public void copy(String token, String type, long id, long destFolderId) throws IOException {
		CloudDriveClient c = client(token);
		c.copy(item(c, type, id), item(c, "folder", destFolderId));
	}

	public void delete(String token, String type, long id) throws IOException {
		CloudDriveClient c = client(token);
		c.delete(item(c, type, id));
	}

	public void rename(String token, String type, long id, String newName) throws IOException {
		CloudDriveClient c = client(token);
		c.rename(item(c, type, id), newName);
	}

	/** Makes the folder; a shared one is also marked as shared. */
	public void createFolder(String token, long parentId, String name, boolean share) throws IOException {
		CloudDriveClient c = client(token);
		String path = child(item(c, "folder", parentId), name);
		c.mkdir(path);
		if (share) {
			c.share(path, 1);
		}
	}
}
