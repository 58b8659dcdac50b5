/*
 * Stand-in for Baidu's cloud-drive SDK (com.baidu.clouddriveapi) and its server, neither of which
 * can be had. The "server" is a folder of this machine named by the system property
 * baidu.clouddisk.root (default target/baidu-clouddisk): each account's disk is the sub-folder named
 * after the account, and the tokens handed out at sign-in are kept in its file .tokens. Sign-in is a
 * plain stand-in: any account name is accepted (its folder is made if missing) and gets a new token.
 * Every other call takes that token and does the file work on the account's folder; a failure is an
 * IOException whose message says what went wrong.
 * The stand-ins of the other cloud kinds keep their disks the same way through this class, each
 * under its own folder: kind "box", "skydrive", "dropbox", ... uses the system property
 * KIND.clouddisk.root (default target/KIND-clouddisk); Baidu is kind "baidu".
 */
package com.baidu.clouddriveapi;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

public class CloudDriveClient {
	public static final String ROOT_PROPERTY = "baidu.clouddisk.root";

	private final File mHome;

	static File root(String kind) {
		return new File(System.getProperty(kind + ".clouddisk.root", "target/" + kind + "-clouddisk"));
	}

	private static Properties load(File root, String name) throws IOException {
		Properties p = new Properties();
		File f = new File(root, name);
		if (f.exists()) {
			InputStream in = new FileInputStream(f);
			try {
				p.load(in);
			} finally {
				in.close();
			}
		}
		return p;
	}

	private static void store(Properties p, File root, String name) throws IOException {
		OutputStream out = new FileOutputStream(new File(root, name));
		try {
			p.store(out, null);
		} finally {
			out.close();
		}
	}

	/** Signs the account in and returns its new access token. */
	public static String login(String account) throws IOException {
		return login("baidu", account);
	}

	/** Signs the account in to the disk of the given kind and returns its new access token. */
	public static synchronized String login(String kind, String account) throws IOException {
		if (account == null || account.trim().length() == 0 || account.contains("/") || account.startsWith(".")) {
			throw new IOException("invalid account name: " + account);
		}
		File home = new File(root(kind), account.trim());
		if (!home.isDirectory() && !home.mkdirs()) {
			throw new IOException("cannot make the disk of " + account);
		}
		Properties p = load(root(kind), ".tokens");
		String token = UUID.randomUUID().toString();
		p.setProperty(token, account.trim());
		store(p, root(kind), ".tokens");
		return token;
	}

	public CloudDriveClient(String token) throws IOException {
		this("baidu", token);
	}

	public CloudDriveClient(String kind, String token) throws IOException {
		String account;
		synchronized (CloudDriveClient.class) {
			account = token == null ? null : load(root(kind), ".tokens").getProperty(token);
		}
		if (account == null) {
			throw new IOException("invalid access token, please sign in again");
		}
		mHome = new File(root(kind), account);
	}

	/** The name the account signed in with. */
	public String getAccount() {
		return mHome.getName();
	}

	private File file(String path) {
		return new File(mHome, path);
	}

	private File existing(String path) throws IOException {
		File f = file(path);
		if (!f.exists()) {
			throw new IOException(path + ": no such file or folder");
		}
		return f;
	}

	private static String child(String dir, String name) {
		return (dir.endsWith("/") ? dir : dir + "/") + name;
	}

	private BasicOjbects.FileData data(String path, File f) {
		BasicOjbects.FileData d = new BasicOjbects.FileData();
		d.setPath(path);
		d.setFilename(f.getName());
		d.setIs_directory(f.isDirectory());
		d.setFile_size(f.isDirectory() ? 0 : f.length());
		d.setLocal_mtime(f.lastModified());
		return d;
	}

	/** The entry at path, or null when there is none. */
	public BasicOjbects.FileData meta(String path) {
		File f = file(path);
		return f.exists() ? data(path, f) : null;
	}

	/** The entries of a folder, folders first, then by name. */
	public List<BasicOjbects.FileData> list(String path) throws IOException {
		File dir = existing(path);
		File[] children = dir.listFiles();
		if (children == null) {
			throw new IOException(path + ": not a folder");
		}
		Arrays.sort(children, new Comparator<File>() {
			public int compare(File a, File b) {
				if (a.isDirectory() != b.isDirectory()) {
					return a.isDirectory() ? -1 : 1;
				}
				return a.getName().compareToIgnoreCase(b.getName());
			}
		});
		List<BasicOjbects.FileData> list = new ArrayList<BasicOjbects.FileData>();
		for (File c : children) {
			list.add(data(child(path, c.getName()), c));
		}
		return list;
	}

	public void download(String path, OutputStream out) throws IOException {
		File f = existing(path);
		if (f.isDirectory()) {
			throw new IOException(path + ": is a folder");
		}
		Files.copy(f.toPath(), out);
	}

	/** Stores the bytes as the file at path, making its folders, replacing a file already there. */
	public void upload(String path, InputStream in) throws IOException {
		File f = file(path);
		if (f.isDirectory()) {
			throw new IOException(path + ": is a folder");
		}
		f.getParentFile().mkdirs();
		Files.copy(in, f.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public void mkdir(String path) throws IOException {
		File f = file(path);
		if (f.exists()) {
			throw new IOException(path + ": already exists");
		}
		if (!f.mkdirs()) {
			throw new IOException(path + ": cannot make the folder");
		}
	}

	public void delete(String path) throws IOException {
		deleteTree(existing(path));
	}

	private static void deleteTree(File f) throws IOException {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		if (!f.delete()) {
			throw new IOException(f.getName() + ": cannot delete");
		}
	}

	public void rename(String path, String newName) throws IOException {
		File f = existing(path);
		if (newName == null || newName.length() == 0 || newName.contains("/")) {
			throw new IOException("invalid name: " + newName);
		}
		File to = new File(f.getParentFile(), newName);
		if (to.exists()) {
			throw new IOException(newName + ": already exists");
		}
		if (!f.renameTo(to)) {
			throw new IOException(path + ": cannot rename");
		}
	}

	private File target(String path, String destDir) throws IOException {
		File f = existing(path);
		File dir = existing(destDir);
		if (!dir.isDirectory()) {
			throw new IOException(destDir + ": not a folder");
		}
		File to = new File(dir, f.getName());
		if (to.exists()) {
			throw new IOException(child(destDir, f.getName()) + ": already exists");
		}
		if ((dir.getCanonicalPath() + File.separator).startsWith(f.getCanonicalPath() + File.separator)) {
			throw new IOException(destDir + ": is inside " + path);
		}
		return to;
	}

	/** Copies the file or folder at path into the folder destDir. */
	public void copy(String path, String destDir) throws IOException {
		copyTree(file(path), target(path, destDir));
	}

	private static void copyTree(File from, File to) throws IOException {
		if (from.isDirectory()) {
			if (!to.mkdir()) {
				throw new IOException(to.getName() + ": cannot make the folder");
			}
			for (File c : from.listFiles()) {
				copyTree(c, new File(to, c.getName()));
			}
		} else {
			Files.copy(from.toPath(), to.toPath());
		}
	}

	/** Moves the file or folder at path into the folder destDir. */
	public void move(String path, String destDir) throws IOException {
		File to = target(path, destDir);
		Files.move(file(path).toPath(), to.toPath());
	}

	/** Marks the file or folder at path as shared in the given mode; the server keeps it in .shares. */
	public void share(String path, int mode) throws IOException {
		existing(path);
		synchronized (CloudDriveClient.class) {
			File root = mHome.getParentFile();
			Properties p = load(root, ".shares");
			p.setProperty(mHome.getName() + ":" + path, String.valueOf(mode));
			store(p, root, ".shares");
		}
	}
}
