/*
 * Lists and works on files reached through commons-vfs: zip and jar archives, plus ftp, ftps,
 * sftp, webdav and smb servers. One static DefaultFileSystemManager is shared by every instance.
 * Every path goes through resolve(), which builds options from the static encodings, so changing
 * dest_encode affects later resolves in all tabs. gotoDir fills mCurrent and mFiles, which back
 * the position-based getters, clicks and paste snapshots. Each entry is wrapped in VfsFeLogicFile,
 * whose display() and raw() convert server names between transferred bytes and shown text. A zip
 * that fails to open is retried once under ISO8859-1.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.vfs;

import android.view.View;
import android.widget.AdapterView;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemManager;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.impl.DefaultFileSystemManager;
import org.apache.commons.vfs2.provider.UriParser;
import org.apache.commons.vfs2.provider.ftp.FtpFileProvider;
import org.apache.commons.vfs2.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsDataChannelProtectionLevel;
import org.apache.commons.vfs2.provider.ftps.FtpsFileProvider;
import org.apache.commons.vfs2.provider.ftps.FtpsFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.ftps.FtpsMode;
import org.apache.commons.vfs2.provider.sftp.SftpFileProvider;
import org.apache.commons.vfs2.provider.sftp.SftpFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.webdav.WebdavFileProvider;
import org.apache.commons.vfs2.provider.webdav.WebdavFileSystemConfigBuilder;
import org.apache.commons.vfs2.provider.jar.JarFileProvider;
import org.apache.commons.vfs2.provider.local.DefaultLocalFileProvider;
import org.apache.commons.vfs2.provider.zip.ZipFileProvider;
import org.apache.commons.vfs2.provider.zip.ZipFileSystemConfigBuilder;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import lordatix.filexpert.baidu.FileLister;

/**
 * 虚拟文件系统(commons-vfs)的数据提供者(模式9)：压缩包(zip:、jar:)里的文件，以及远程服务器。
 * 路径是vfs的URI，如 zip:file:///sdcard/a.zip!/dir
 */
public class VfsDataProvider extends FeDataProviderBase implements FeLogicFileDataProvider,
		PasteboardDataProvider, SearchResultDataSource {
	/** 文件名的实际编码：压缩包里的文件名按它读取，ftp服务器上的文件名按它转换 **/
	public static String dest_encode = "UTF-8";
	/** vfs读写ftp文件名时使用的编码 **/
	public static String src_encode = "ISO8859-1";

	/** getCurrentVfsMode()：在压缩包中 **/
	public static final int VFS_ARCHIVE = 5;
	/** getCurrentVfsMode()：在远程服务器上 **/
	public static final int VFS_REMOTE = 1;

	/**
	 * Schemes whose files live inside an archive. Everything else counts as remote, and archive
	 * folders cannot be deleted.
	 */
	private static final String[] ARCHIVE_SCHEMES = { "zip", "jar" };
	/** 文件名按src_encode传输、按dest_encode显示的服务器 **/
	private static final String[] ENCODED_SCHEMES = { "ftp", "ftps", "sftp", "webdav" };

	/**
	 * Created lazily by getManager under the class lock, and shared by all instances and tabs.
	 */
	private static DefaultFileSystemManager sManager;
	/**
	 * The folder from the last successful gotoDir, or null before the first one. getListingPath
	 * and getCurrentPathLogicFile return null while it is null.
	 */
	private FileObject mCurrent;
	/**
	 * Entries are in listing order until sortResultIfNeeded runs. The view's positions index
	 * directly into this list.
	 */
	private List<FeLogicFile> mFiles = new ArrayList<FeLogicFile>();

	public VfsDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab);
	}

	/**
	 * 每种路径(scheme)一个vfs的提供者：本地文件和压缩包；远程服务器的scheme也登记在这里
	 */
	private static synchronized FileSystemManager getManager() throws FileSystemException {
		// All providers must be registered before init(), and sManager is published only after
		// init completes.
		if (sManager == null) {
			DefaultFileSystemManager m = new DefaultFileSystemManager();
			m.addProvider("file", new DefaultLocalFileProvider());
			m.addProvider("zip", new ZipFileProvider());
			m.addProvider("jar", new JarFileProvider());
			m.addProvider("ftp", new FtpFileProvider());
			m.addProvider("ftps", new FtpsFileProvider());
			m.addProvider("sftp", new SftpFileProvider());
			m.addProvider("webdav", new WebdavFileProvider());
			m.addProvider("smb", new SmbFileProvider());
			m.init();
			sManager = m;
		}
		return sManager;
	}

	/** 按当前的文件名编码取得path对应的vfs文件 **/
	private FileObject resolve(String path) throws FileSystemException {
		FileSystemOptions opts = new FileSystemOptions();
		// An unsupported dest_encode falls back to UTF-8, so Charset.forName is never handed an
		// unknown name here.
		Charset cs = Charset.forName(Charset.isSupported(dest_encode) ? dest_encode : "UTF-8");
		ZipFileSystemConfigBuilder zip = ZipFileSystemConfigBuilder.getInstance();
		zip.setCharset(opts, cs);
		// ftp、sftp的文件名按src_encode(ISO8859-1，即原样的字节)传输，显示时再按dest_encode转换
		FtpsFileSystemConfigBuilder ftps = FtpsFileSystemConfigBuilder.getInstance();
		// FtpsFileSystemConfigBuilder is a subtype of the ftp builder, so both get the same
		// control encoding and passive mode.
		for (FtpFileSystemConfigBuilder ftp : new FtpFileSystemConfigBuilder[] { FtpFileSystemConfigBuilder.getInstance(), ftps }) {
			ftp.setControlEncoding(opts, src_encode);
			ftp.setPassiveMode(opts, true);
		}
		// 端口990的FTPS：连接时即用SSL，数据连接也加密
		ftps.setFtpsMode(opts, FtpsMode.IMPLICIT);
		ftps.setDataChannelProtectionLevel(opts, FtpsDataChannelProtectionLevel.P);
		SftpFileSystemConfigBuilder.getInstance().setFileNameEncoding(opts, src_encode);
		// webdav的文件名在URL中按%XX逐字节解码成字符，请求时也要按src_encode逐字节编码回去
		WebdavFileSystemConfigBuilder.getInstance().setUrlCharset(opts, src_encode);
		// 换了编码：先关闭按旧编码打开的压缩包，否则同一个zip文件仍按旧编码读出文件名
		if (mCurrent != null && isArchive(mCurrent)
				&& !cs.equals(zip.getCharset(mCurrent.getFileSystem().getFileSystemOptions()))) {
			getManager().closeFileSystem(mCurrent.getFileSystem());
		}
		return getManager().resolveFile(path, opts);
	}

	private static boolean isArchive(FileObject fo) {
		return isArchive(fo.getName().getScheme());
	}

	private static boolean isArchive(String scheme) {
		for (String s : ARCHIVE_SCHEMES) {
			if (s.equals(scheme)) {
				return true;
			}
		}
		return false;
	}

	/** 服务器上的文件名(按src_encode读出的字节)按dest_encode显示 **/
	private static String display(FileObject fo, String name) {
		// For example, a UTF-8 name read as ISO8859-1 gives one char per byte.
		// getBytes("ISO8859-1") recovers those bytes, and decoding them as UTF-8 restores the real
		// name. raw() applies the reverse conversion.
		return isEncoded(fo) ? convert(name, src_encode, dest_encode) : name;
	}

	/** 显示的文件名转回服务器上的文件名 **/
	private static String raw(FileObject fo, String name) {
		return isEncoded(fo) ? convert(name, dest_encode, src_encode) : name;
	}

	private static boolean isEncoded(FileObject fo) {
		for (String s : ENCODED_SCHEMES) {
			if (s.equals(fo.getName().getScheme())) {
				return true;
			}
		}
		return false;
	}

	private static String convert(String s, String from, String to) {
		try {
			// If either charset name is unsupported, the string is returned unchanged rather than
			// failing.
			return new String(s.getBytes(from), to);
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * 文件夹中的文件。webdav列出子文件夹时还会把它自己当作同名的子项(并不存在)，去掉它
	 */
	private static FileObject[] children(FileObject dir) throws FileSystemException {
		List<FileObject> list = new ArrayList<FileObject>();
		for (FileObject c : dir.getChildren()) {
			// Non-webdav children are always kept. A webdav child is dropped only if it has the
			// folder's own base name and does not exist, so a real subfolder with that name still
			// shows.
			if (!"webdav".equals(c.getName().getScheme())
					|| !c.getName().getBaseName().equals(dir.getName().getBaseName()) || c.exists()) {
				list.add(c);
			}
		}
		return list.toArray(new FileObject[list.size()]);
	}

	/** 5 在压缩包中，1 在远程服务器上 **/
	public int getCurrentVfsMode() {
		// A null mCurrent, as well as any server scheme including smb, counts as remote.
		return mCurrent != null && isArchive(mCurrent) ? VFS_ARCHIVE : VFS_REMOTE;
	}

	public boolean isRemoteFile(FeLogicFile file) {
		// A file that is not a VfsFeLogicFile is treated as remote.
		return !(file instanceof VfsFeLogicFile) || !isArchive(((VfsFeLogicFile) file).mFile);
	}

	public String getScheme(FeLogicFile file) {
		if (file instanceof VfsFeLogicFile) {
			return ((VfsFeLogicFile) file).mFile.getName().getScheme();
		}
		return "";
	}

	/** 列出path中的文件，无法打开时返回-1 **/
	@Override
	public int gotoDir(String path, DIR_ENTER_MODE mode) {
		try {
			FileObject dir = resolve(path);
			// 换了文件名编码后，按旧编码得到的路径可能不存在了，这时回到压缩包的根
			if (!dir.exists() && isArchive(dir)) {
				dir = dir.getFileSystem().getRoot();
			}
			// 服务器上的文件夹每次重新列出
			if (!isArchive(dir)) {
				dir.refresh();
			}
			FileObject[] children = children(dir);
			// mCurrent and mFiles are replaced only after the children have been listed, so a
			// failed gotoDir leaves the previous listing untouched.
			mCurrent = dir;
			mFiles.clear();
			for (FileObject c : children) {
				mFiles.add(new VfsFeLogicFile(c, this));
			}
			return mFiles.size();
		} catch (FileSystemException e) {
			// 文件名不是当前编码(如GBK的文件名按UTF-8读)时压缩包打不开：改按ISO8859-1读出，
			// 用户再从工具条选择正确的编码
			if (isArchive(UriParser.extractScheme(path)) && !"ISO8859-1".equals(dest_encode)) {
				String old = dest_encode;
				dest_encode = "ISO8859-1";
				int n = gotoDir(path, mode);
				if (n < 0) {
					dest_encode = old;
				}
				return n;
			}
			// -1 reports any other FileSystemException; other runtime exceptions are not caught
			// here.
			return -1;
		}
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public void sortResultIfNeeded() {
		Collections.sort(mFiles, getFeLogicFileComparator());
	}

	@Override
	public int getHandleMode() {
		return Mode.VFS_MODE;
	}

	@Override
	public List<String> getContentsNames() {
		List<String> names = new ArrayList<String>(mFiles.size());
		for (FeLogicFile f : mFiles) {
			names.add(f.getName());
		}
		return names;
	}

	@Override
	public String getName(int pos) {
		return mFiles.get(pos).getName();
	}

	public FeLogicFile getFile(int pos) {
		// Positions past the end yield null instead of throwing; negative positions still throw.
		return pos < mFiles.size() ? mFiles.get(pos) : null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		FeLogicFile file = mFiles.get(position);
		// Only type 1 (folder) opens a new listing in VFS mode; clicking a file does nothing here.
		if (file.getType() == 1) {
			getLister().gotoDirGeneric(file.getPath(), DIR_ENTER_MODE.FORWARD, Mode.VFS_MODE);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Always returns true, so the long click is reported as consumed.
		VfsLongClickListener.showMenu(getLister(), mFiles.get(position));
		return true;
	}

	@Override
	public String getPath(int pos) {
		return pos < mFiles.size() ? mFiles.get(pos).getPath() : null;
	}

	@Override
	public String getPath(String name) {
		return getListingPath() + "/" + name;
	}

	@Override
	public String getListingPath() {
		return mCurrent == null ? null : mCurrent.getName().getURI();
	}

	@Override
	public FeLogicFile getCurrentPathLogicFile() {
		return mCurrent == null ? null : new VfsFeLogicFile(mCurrent, this);
	}

	/** path无法解析时返回null **/
	@Override
	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath) {
		try {
			// resolve() may close an archive that is open under an older charset before resolving
			// fullPath.
			return new VfsFeLogicFile(resolve(fullPath), this);
		} catch (FileSystemException e) {
			return null;
		}
	}

	@Override
	public FeLogicFile getWritableLogicFile(String name) {
		return getWritableLogicFileFromFullPath(getPath(name));
	}

	@Override
	public FeLogicFile getWritableLogicFile(int position) {
		return mFiles.get(position);
	}

	@Override
	public FeLogicFile getWritableLogicFile(Object element) {
		if (element instanceof FeLogicFile) {
			return (FeLogicFile) element;
		}
		// Other non-null elements, such as the URI strings from the snapshots below, are resolved
		// from their toString().
		return element == null ? null : getWritableLogicFileFromFullPath(element.toString());
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		// Paste data and snapshots carry URI strings, not file objects.
		// getWritableLogicFile(Object) later turns them back into files.
		return getPath(position);
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		// Collected in a set, so duplicate paths appear once.
		Set<Object> paths = new HashSet<Object>();
		for (Integer i : getMulResult()) {
			paths.add(getPath(i.intValue()));
		}
		return paths;
	}

	@Override
	public List<Object> getAllDataSnapshot() {
		List<Object> paths = new ArrayList<Object>(mFiles.size());
		for (FeLogicFile f : mFiles) {
			paths.add(f.getPath());
		}
		return paths;
	}

	/**
	 * vfs中的文件
	 */
	static class VfsFeLogicFile implements FeLogicFile {
		private FileObject mFile;
		private VfsDataProvider mProvider;

		VfsFeLogicFile(FileObject file, VfsDataProvider provider) {
			mFile = file;
			mProvider = provider;
		}

		public String getName() {
			try {
				// Base names are kept URI-encoded. They are decoded first and then mapped to the
				// display charset; if decoding fails, the encoded name is shown.
				return display(mFile, UriParser.decode(mFile.getName().getBaseName()));
			} catch (FileSystemException e) {
				return mFile.getName().getBaseName();
			}
		}

		public String getPath() {
			return mFile.getName().getURI();
		}

		public String getHumanReadablePath() {
			try {
				return display(mFile, UriParser.decode(mFile.getName().getFriendlyURI()));
			} catch (FileSystemException e) {
				return mFile.getName().getFriendlyURI();
			}
		}

		public FeLogicFile getFile(FeLogicFile dir, String name) {
			// The shown name is first converted back to server form with raw(), using this file's
			// scheme, and then joined to dir's URI.
			return mProvider.getWritableLogicFileFromFullPath(dir.getPath() + "/" + raw(mFile, name));
		}

		public boolean create(String name, int type) {
			try {
				FileObject f = mFile.resolveFile(raw(mFile, name));
				// Type 1 creates a folder and any other value creates a file, matching getType.
				if (type == 1) {
					f.createFolder();
				} else {
					f.createFile();
				}
				return true;
			} catch (FileSystemException e) {
				return false;
			}
		}

		public boolean exists() {
			try {
				return mFile.exists();
			} catch (FileSystemException e) {
				return false;
			}
		}

		public int getType() {
			try {
				return mFile.isFolder() ? 1 : 0;
			} catch (FileSystemException e) {
				return 0;
			}
		}

		public boolean delete() {
			try {
				return mFile.delete();
			} catch (FileSystemException e) {
				return false;
			}
		}

		/** 在同一目录中改名 **/
		public boolean renameTo(String name) {
			try {
				// The new name is resolved under the same parent. After moveTo, mFile points at
				// the destination, so later calls on this wrapper use the new name.
				FileObject dest = mFile.getParent().resolveFile(raw(mFile, name));
				mFile.moveTo(dest);
				mFile = dest;
				return true;
			} catch (FileSystemException e) {
				return false;
			}
		}

		public FeLogicFile[] listFiles() {
			try {
				// Null covers both non-folders and errors; an empty folder gives an empty array.
				if (!mFile.isFolder()) {
					return null;
				}
				FileObject[] children = children(mFile);
				FeLogicFile[] result = new FeLogicFile[children.length];
				for (int i = 0; i < children.length; i++) {
					result[i] = new VfsFeLogicFile(children[i], mProvider);
				}
				return result;
			} catch (FileSystemException e) {
				return null;
			}
		}

		public boolean mkdir() {
			try {
				mFile.createFolder();
				return true;
			} catch (FileSystemException e) {
				return false;
			}
		}

		public InputStream getInputStream() {
			try {
				return mFile.getContent().getInputStream();
			} catch (FileSystemException e) {
				return null;
			}
		}

		public OutputStream getOutputStream() {
			try {
				return mFile.getContent().getOutputStream();
			} catch (FileSystemException e) {
				return null;
			}
		}

		public long length() {
			try {
				// Folders report 0, and so does any error.
				return mFile.isFile() ? mFile.getContent().getSize() : 0;
			} catch (FileSystemException e) {
				return 0;
			}
		}

		public long getSize() {
			return length();
		}

		public long lastModified() {
			try {
				return mFile.getContent().getLastModifiedTime();
			} catch (FileSystemException e) {
				return 0;
			}
		}

		public FeDataProvider getAttachedDataProvider() {
			return mProvider;
		}

		/** 文件系统(压缩包或服务器)的根的上级是路径为null的虚拟目录 **/
		public FeLogicFile getParentLogicFile() {
			try {
				FileObject parent = mFile.getParent();
				// A parent that is null or in another file system, such as the file that holds an
				// archive, ends the chain. The placeholder directory with a null path marks the
				// top.
				if (parent != null && parent.getFileSystem() == mFile.getFileSystem()) {
					return new VfsFeLogicFile(parent, mProvider);
				}
			} catch (FileSystemException e) {
			}
			return new FakeFeLogicFileDir(new ArrayList<FeLogicFile>(), null);
		}

		public boolean isSupported() {
			try {
				// A thrown FileSystemException is the only thing that counts as unsupported;
				// whether the file exists does not matter.
				mFile.exists();
				return true;
			} catch (FileSystemException e) {
				return false;
			}
		}

		public boolean isSupportFolderDelete() {
			return !isArchive(mFile);
		}
	}
}
