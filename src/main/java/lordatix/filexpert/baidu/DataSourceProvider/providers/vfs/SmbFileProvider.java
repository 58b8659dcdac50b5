/*
 * Adds an smb: scheme to commons-vfs, backed by jcifs. URLs are parsed with a default port of 445,
 * and each root gets one SmbFileSystem, which turns the host, port and user info into a jcifs host
 * string and NTLM credentials. Each SmbFileObject asks its file system for a SmbFile built from
 * the object's vfs path. The object resolves that SmbFile in doAttach, which must run before the
 * type, size, stream, delete and rename calls that use mFile; doDetach drops it again. Paths with
 * a single slash, meaning the host root or a share, are always treated as folders.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.vfs;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileObject;
import org.apache.commons.vfs2.provider.AbstractFileSystem;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.GenericURLFileNameParser;
import org.apache.commons.vfs2.provider.UriParser;

/**
 * smb:的vfs提供者，用jcifs访问Windows共享(SMB1)。
 * smb://[域\用户:密码@]主机/ 列出主机上的共享，其下是共享中的文件夹和文件。
 */
public class SmbFileProvider extends AbstractOriginatingFileProvider {
	/**
	 * The same unmodifiable set is returned by getCapabilities and copied into every file system,
	 * so both places report the same SMB operations.
	 */
	private static final Collection<Capability> CAPABILITIES = Collections.unmodifiableCollection(Arrays.asList(
			Capability.CREATE, Capability.DELETE, Capability.RENAME, Capability.GET_TYPE, Capability.LIST_CHILDREN,
			Capability.READ_CONTENT, Capability.WRITE_CONTENT, Capability.GET_LAST_MODIFIED, Capability.URI));

	public SmbFileProvider() {
		// 445 is the default port, so URLs without an explicit port resolve to it.
		setFileNameParser(new GenericURLFileNameParser(445));
	}

	@Override
	protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions options) {
		return new SmbFileSystem((GenericFileName) name, options);
	}

	public Collection<Capability> getCapabilities() {
		return CAPABILITIES;
	}

	/** 一台主机；用户名可以是"域\用户"或"域;用户"，没有用户名时匿名访问 **/
	static class SmbFileSystem extends AbstractFileSystem {
		private NtlmPasswordAuthentication mAuth;
		private String mHost;

		SmbFileSystem(GenericFileName root, FileSystemOptions options) {
			super(root, null, options);
			// The default port is left out of the host string. For example, host "nas" with port
			// 139 gives "nas:139", while port 445 gives "nas".
			mHost = root.getHostName() + (root.getPort() == 445 ? "" : ":" + root.getPort());
			String user = root.getUserName();
			// When the URL has no user info, the connection is made anonymously.
			if (user == null) {
				mAuth = NtlmPasswordAuthentication.ANONYMOUS;
			} else {
				String domain = null;
				// Whichever of "\" or ";" occurs (the later one if both do) splits domain from
				// user. For example, "WORK\bob" gives domain "WORK" and user "bob", and "bob"
				// keeps a null domain.
				int i = Math.max(user.indexOf('\\'), user.indexOf(';'));
				if (i >= 0) {
					domain = user.substring(0, i);
					user = user.substring(i + 1);
				}
				mAuth = new NtlmPasswordAuthentication(domain, user, root.getPassword());
			}
		}

		@Override
		protected FileObject createFile(AbstractFileName name) {
			return new SmbFileObject(name, this);
		}

		@Override
		protected void addCapabilities(Collection<Capability> caps) {
			caps.addAll(CAPABILITIES);
		}

		/** jcifs的文件夹路径必须以"/"结尾 **/
		SmbFile getSmbFile(FileName name, boolean folder) throws Exception {
			String path = name.getPath();
			return new SmbFile("smb://" + mHost + path + (folder && !path.endsWith("/") ? "/" : ""), mAuth);
		}
	}

	static class SmbFileObject extends AbstractFileObject<SmbFileSystem> {
		private SmbFile mFile;

		SmbFileObject(AbstractFileName name, SmbFileSystem fs) {
			super(name, fs);
		}

		@Override
		protected void doAttach() throws Exception {
			// The SmbFile is first built in file form. It is rebuilt in folder form for the host
			// root and shares, or when the server reports an existing directory; that check costs
			// a network round trip for every deeper path.
			mFile = getAbstractFileSystem().getSmbFile(getName(), false);
			if (getName().getPath().lastIndexOf('/') == 0 || mFile.exists() && mFile.isDirectory()) {
				mFile = getAbstractFileSystem().getSmbFile(getName(), true);
			}
		}

		@Override
		protected void doDetach() {
			mFile = null;
		}

		@Override
		protected FileType doGetType() throws Exception {
			// 主机和共享总是文件夹(没有权限进入的共享也是，问它的类型要先连接它)
			if (getName().getPath().lastIndexOf('/') == 0) {
				return FileType.FOLDER;
			}
			// A missing path reports IMAGINARY, which vfs treats as not existing, so create and
			// createFolder can still be used on it.
			if (!mFile.exists()) {
				return FileType.IMAGINARY;
			}
			return mFile.isDirectory() ? FileType.FOLDER : FileType.FILE;
		}

		@Override
		protected String[] doListChildren() throws Exception {
			// Children are always listed from the folder form, since jcifs needs the trailing
			// slash. A trailing "/" on a returned name is stripped so the name matches a vfs base
			// name, and the names are then URI-encoded as vfs expects.
			String[] names = getAbstractFileSystem().getSmbFile(getName(), true).list();
			for (int i = 0; i < names.length; i++) {
				if (names[i].endsWith("/")) {
					names[i] = names[i].substring(0, names[i].length() - 1);
				}
			}
			return UriParser.encode(names);
		}

		@Override
		protected long doGetContentSize() throws Exception {
			return mFile.length();
		}

		@Override
		protected long doGetLastModifiedTime() throws Exception {
			return mFile.lastModified();
		}

		@Override
		protected InputStream doGetInputStream(int bufferSize) throws Exception {
			return new SmbFileInputStream(mFile);
		}

		@Override
		protected OutputStream doGetOutputStream(boolean append) throws Exception {
			// The append flag from vfs is passed straight through to jcifs.
			return new SmbFileOutputStream(mFile, append);
		}

		@Override
		protected void doDelete() throws Exception {
			mFile.delete();
		}

		@Override
		protected void doCreateFolder() throws Exception {
			mFile.mkdir();
		}

		@Override
		protected void doRename(FileObject newFile) throws Exception {
			// The target is built in folder form when the source is a directory, so both ends of a
			// folder rename carry a trailing slash.
			mFile.renameTo(getAbstractFileSystem().getSmbFile(newFile.getName(), mFile.isDirectory()));
		}
	}
}
