/*
 * Copies, moves, deletes and creates files through FeLogicFile handles that may be local or
 * remote, and asks the media scanner to index files. copyTo and moveTo build the destination
 * handle and check for an existing target, then hand off to copyFileTo or copyDirectoryTo, which
 * recurse and finally stream bytes through doCopyStream. delete recurses through deleteDirectory
 * and cleanDirectory. A worker argument may be null, in which case no progress is shown and
 * nothing can cancel; the recursive methods return true as soon as a worker is cancelled, so
 * callers stop without reporting failure. FTP-style destination names are re-encoded between
 * VfsDataProvider.dest_encode and src_encode.
 */
package lordatix.filexpert.baidu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

import lordatix.filexpert.baidu.Batch.FileCopyWorker;
import lordatix.filexpert.baidu.Batch.FileDeleteWorker;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataProvider;

public class VfsFileOperator {
	/**
	 * Chunk size of 32 KiB, used as the read buffer in doCopyStream and as the per-call transfer
	 * limit in doCopyLocalFile.
	 */
	private static final int BUFFER = 32 * 1024;
	/**
	 * Separates source name and destination in progress text, so the worker shows the name, the
	 * arrow and the path on three lines.
	 */
	private static final String arrow = "\n--->\n";
	/**
	 * Charset names accepted by hasThisEncode; matching is exact and case-sensitive, so "utf-8" is
	 * rejected.
	 */
	private static final String[] ENCODES = {"UTF-8", "ISO8859-1", "CP1251", "GBK", "BIG5", "GB2312"};
	private static final String[] VFS_FILE_TYPE = {"ftp:", "smb:", "zip:"};
	
	/**
	 * 删除文件/文件夹.
	 * Type 1 is a directory, type 0 a file.
	 */
	public static boolean delete(FeLogicFile file, FileDeleteWorker worker, boolean updateSeekbar) {
		// Null input and files that no longer exist both report false, and so does a file whose
		// type is neither 0 nor 1.
		if(file != null) {
			// Cancellation is reported as success so a recursive caller stops deleting without
			// treating it as an error.
			if(worker != null && worker.isCancel())
				return true;
			if(file.exists()) {
				if(file.getType() == 1) {
					return deleteDirectory(file, worker, updateSeekbar);
				} else if (file.getType() == 0) {
					if(file.delete()) {
						if(worker != null && updateSeekbar) {
							// One progress step per deleted entry, files and directories alike,
							// taken only after the delete succeeded.
							worker.updateProgressValue();
						}
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Scan the whole sd card, find all the media files.
	 */
	public static void scanSdCard(final Context con) {
		// The broadcast is sent from a new thread so the caller is not blocked; a null context
		// falls back to the FileLister instance, and if that is also null nothing is sent.
		Thread t = new Thread() {
			public void run() {
				Context c;
				if(con == null)
					c = FileLister.getInstance();
				else
					c = con;
				if(c != null) {
					// Announcing external storage as freshly mounted makes the media scanner
					// rescan the whole card.
					c.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
				}
			}
		};
		t.start();
	}
	
	/**
	 * Scan a dir or single file, find the media files.
	 */
	public static void scan(final String path, final Context con) {
		Thread t = new Thread() {
			public void run() {
				if(path == null)
					return;
				Context c;
				if(con == null)
					c = FileLister.getInstance();
				else
					c = con;
				if(c != null) {
					// A path that is neither an existing file nor a directory sends nothing.
					File file = new File(path);
					if(file.isFile()) {
						scanFile(file, c);
					} else if(file.isDirectory()) {
						scanDir(file, c);
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * Recurses depth-first, visiting entries from last to first and sending one scan broadcast per
	 * regular file; a null or empty listing is skipped.
	 */
	private static void scanDir(File file, Context con) {
		File[] fs = file.listFiles();
		if(fs == null || fs.length == 0)
			return;
		for(int i = fs.length - 1; i > -1; i--) {
			File f = fs[i];
			if(f.isFile()) {
				scanFile(f, con);
			} else if(f.isDirectory()) {
				scanDir(f, con);
			}
		}
	}
	
	private static void scanFile(File file, Context con) {
		// Asks the media scanner to index this single file by its absolute path.
		con.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file:///" + file.getAbsolutePath())));
	}
	
	/**
	 * 删除文件夹.
	 */
	private static boolean deleteDirectory(FeLogicFile directory, FileDeleteWorker worker, boolean updateSeekbar) {
		// A worker already cancelled on entry yields true without touching anything.
		if(worker == null || !worker.isCancel()) {
			// The directory is emptied first because deleting a non-empty directory fails; it is
			// removed only after every child was deleted, so its own progress step comes after
			// those of its children.
			boolean isCleaned = cleanDirectory(directory, worker, updateSeekbar);
			boolean isDeleted = false;
			if(!isCleaned) {
				isDeleted = false;
			} else if(!directory.delete()) {
				isDeleted = false;
			} else {
				isDeleted = true;
				if(worker != null && updateSeekbar) {
					worker.updateProgressValue();
				}
			}
			return isDeleted;
		} else {
			return true;
		}
	}
	
	/**
	 * 清空文件夹.
	 */
	private static boolean cleanDirectory(FeLogicFile directory, FileDeleteWorker worker, boolean updateSeekbar) {
		// A null listing counts as failure, while an empty directory returns true; the loop stops
		// at the first child that cannot be deleted and leaves the rest in place.
		FeLogicFile[] files = directory.listFiles();
		if (files != null) {
			for (FeLogicFile file : files) {
				if(worker != null && worker.isCancel()) {
					return true;
				}
				boolean isDeleted = delete(file, worker, updateSeekbar);
				if (!isDeleted) {
					return false;
				}
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * 目标文件的创建.
	 */
	private static FeLogicFile createDestFile(FeLogicFile srcfile, String destpath) {
		// The destination keeps the source's name; for ftp, sftp and ftps targets the name is
		// re-encoded from dest_encode bytes into a src_encode string before being joined to
		// destpath.
		String destFileName = srcfile.getName();
		if(destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://")) {
			destFileName = createString(destFileName, VfsDataProvider.dest_encode, VfsDataProvider.src_encode);
		}
		return FeLogicFileFactory.getFeLogicFile(destpath + File.separatorChar + destFileName);
	}
	
	/**
	 * 由字符编码encode_from转化成encode_to编码显示字符串.
	 */
	private static String createString(String str, String encode_from, String encode_to) {
		// Reads the bytes of str in encode_from as text in encode_to; an unknown charset name
		// returns str unchanged.
		try {
			return new String(str.getBytes(encode_from), encode_to);
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}
	
	/**
	 * 文件/文件夹复制.
	 * @param srcfile 源文件
	 * @param destpath 目标路径
	 */
	public static boolean copyTo(FeLogicFile srcfile, String destpath, FileCopyWorker worker, boolean updateSeekbar) {
		// Null srcfile or an unresolved destination yields false. The overwrite prompt appears
		// only when a worker is present; without one the copy goes ahead without asking.
		if(srcfile != null) {
			FeLogicFile destfile = createDestFile(srcfile, destpath);
			if(destfile != null) {
				if(worker != null) {
					updateProgressText(srcfile, destpath, worker);//表示正在复制的文件
					if(destfile.exists()) {
						String msg = destfile.getName();
						// Declining or cancelling at the prompt returns true, so the skipped entry
						// is not counted as a failure.
						if(!isContinue(worker, msg)) return true;
					}
				}
				
				// Type 0 takes the single-file path and type 1 the recursive directory path; any
				// other type yields false.
				if(srcfile.getType() == 0) {
					return copyFileTo(srcfile, destfile, worker, updateSeekbar);
				} else if (srcfile.getType() == 1) {
					return copyDirectoryTo(srcfile, destfile, worker, updateSeekbar);
				}
			}
		}
		return false;
	}
	
	/**
	 * For FTP-style targets the path is converted the opposite way to createDestFile, src_encode
	 * bytes read as dest_encode; if a charset is unknown the raw path is shown.
	 */
	private static void updateProgressText(FeLogicFile srcfile, String destpath, FileCopyWorker worker) {
		String fname = srcfile.getName();
		String dpath = destpath;
		try {
			if(destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://"))
				dpath = new String(destpath.getBytes(VfsDataProvider.src_encode), VfsDataProvider.dest_encode);
		} catch (UnsupportedEncodingException e) {}
		worker.updateProgressText(fname + arrow + dpath);
	}
	
	/**
	 * 判断目标文件夹是否在源文件夹中.
	 */
	private static boolean srcInDest(FeLogicFile srcfile, FeLogicFile destfile) {
		// Appending a separator before the prefix test keeps siblings apart: /a/b and /a/bc become
		// /a/b/ and /a/bc/, so copying /a/b into /a/bc is allowed while /a/b into /a/b/c is
		// refused.
		String spath = formatPath(srcfile.getPath());
		String dpath = formatPath(destfile.getPath());
		return (spath.equals(dpath) || dpath.startsWith(spath));
	}
	
	private static String formatPath(String path) {
		if(!path.endsWith(File.separator))
			path += File.separator;
		return path;
	}
	
	/**
	 * 文件复制.
	 * @param srcfile 源文件
	 * @param destfile 目标文件
	 */
	private static boolean copyFileTo(FeLogicFile srcfile, FeLogicFile destfile, FileCopyWorker worker, boolean updateSeekbar) {
		// The progress step is taken before the bytes are copied, so the seekbar advances even if
		// the copy then fails.
		if(worker != null && worker.isCancel()) {
			return true;
		}
		if(worker != null) {
			worker.updateProgressText(srcfile.getName() + arrow + destfile.getPath());
			if(updateSeekbar)
				worker.updateProgressValue();
		}
		// Single files always go through FeLogicFile streams, whether each end is local or remote.
		return doCopyRemoteFile(srcfile, destfile, worker);
	}
	
	/**
	 * 文件夹复制.
	 * @param srcfile 源文件夹
	 * @param destdir 目标文件夹
	 */
	private static boolean copyDirectoryTo(FeLogicFile srcfile, FeLogicFile destdir, FileCopyWorker worker, boolean updateSeekbar) {
		if(worker != null)
			worker.updateProgressText(srcfile.getName() + arrow + destdir.getPath());
		// A destination equal to or inside the source would make the copy descend into its own
		// output, so the worker shows a warning and false is returned.
		if(srcInDest(srcfile, destdir)) {
			if(worker != null)
				worker.updateToastMessage(R.string.dir_warning);
			return false;
		} else if (!destdir.exists()) {
			if (!destdir.mkdir())
				return false;
		}
		FeLogicFile[] files = srcfile.listFiles();
		if (files != null) {
			for(FeLogicFile fe : files) {
				if(worker != null && worker.isCancel()) {
					return true;
				}
				// Each child keeps its name under destdir; type 0 copies directly, and any other
				// type recurses as a directory.
				FeLogicFile copyedFile = FeLogicFileFactory.getFeLogicFile(destdir.getPath() + File.separator + fe.getName());
				boolean isCopyed = false;
				if(fe.getType() == 0) {
					isCopyed = copyFileTo(fe, copyedFile, worker, updateSeekbar);
				} else {
					isCopyed = copyDirectoryTo(fe, copyedFile, worker, updateSeekbar);
				}
				
				// The first failing child aborts the whole directory copy and leaves what was
				// already copied in place.
				if(!isCopyed)
					return false;
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * 复制远程文件.
	 */
	private static boolean doCopyRemoteFile(FeLogicFile src, FeLogicFile dest, FileCopyWorker worker) {
		if(src != null && dest != null) {
			// A null stream from either handle makes doCopyStream return false.
			InputStream input = src.getInputStream();
			OutputStream output = dest.getOutputStream();
            return doCopyStream(input, output);
		} else {
			return false;
		}
	}
	
	/**
	 * 复制流.
	 */
	private static boolean doCopyStream(InputStream input, OutputStream output) {
		// Reads up to BUFFER bytes per pass until read returns -1, writing exactly the n bytes
		// read; both streams are closed in finally whether the loop succeeds or throws, output
		// first.
		if(input != null && output != null) {
			try {
				byte[] buffer = new byte[BUFFER];
				int n;
				while (-1 != (n = input.read(buffer))) {
					output.write(buffer, 0, n);
				}
			} catch (IOException e) {
				return false;
			} finally {
				closeCloseable(input, output);
			}
		} else {
			return false;
		}
		return true;
	}
	
	/**
	 * 复制本地文件.
	 */
	public static boolean doCopyLocalFile(File srcFile, File destFile, FileCopyWorker worker) {
		if(srcFile != null && destFile != null) {
			// An unreadable source is rejected before any destination file is created.
			if(!srcFile.canRead())
				return false;
			
			FileInputStream fis = null;
	        FileOutputStream fos = null;
	        FileChannel input = null;
	        FileChannel output = null;
	        try {
	            fis = new FileInputStream(srcFile);
	            fos = new FileOutputStream(destFile);
	            input  = fis.getChannel();
	            output = fos.getChannel();
	            long size = input.size();
	            long pos = 0;
	            long count = 0;
	            while (pos < size) {
	                // Each call moves at most BUFFER bytes and pos advances by what was actually
	                // transferred; a 70000-byte file goes as 32768, 32768 and 4464 bytes.
	                count = (size - pos) > BUFFER ? BUFFER : (size - pos);
	                pos+= output.transferFrom(input, pos, count);
	            }
	        } catch (Exception e) {
	            return false;
	        } finally {
	        	// All four handles are closed in reverse order, channels before their streams.
	        	closeCloseable(fis, fos, input, output);
	        }
	        // Success is judged afterwards by equal file lengths.
	        return (srcFile.length() == destFile.length());
		} else {
			return false;
		}
	}
	
	/**
	 * 是否继续复制，worker.apply_2_all为判断是否使用非询问复制.
	 */
	private static boolean isContinue(FileCopyWorker worker, String msg) {
		// With apply_2_all set the user is not asked again and the earlier choice held in
		// worker.skip decides; otherwise alertUserAndWait blocks until the user answers. Returns
		// false on cancel or when skip is set.
		if(!worker.apply_2_all) {
			worker.alertUserAndWait(msg);
			if(worker.isCancel()) {
				return false;
			}
		}
		
		return (!worker.skip);
	}
	
	/**
	 * 文件/文件夹移动.
	 * @param srcfile 源文件
	 * @param destpath 目标文件路径
	 */
	public static boolean moveTo(FeLogicFile srcfile, String destpath, String newName, FileCopyWorker worker, boolean updateSeekbar) {
		// A null or blank newName keeps the source's name.
		if(newName == null || "".equals(newName.trim()))
			newName = srcfile.getName();
		String destFileName = newName;
		if(destpath.startsWith("ftp://") || destpath.startsWith("sftp://") || destpath.startsWith("ftps://")) {
			destFileName = createString(newName, VfsDataProvider.dest_encode, VfsDataProvider.src_encode);
		}
		FeLogicFile destfile = FeLogicFileFactory.getFeLogicFile(destpath + File.separatorChar + destFileName);
		if(worker != null) {
			worker.updateProgressText(srcfile.getName() + arrow + destpath);
			if(destfile.exists()) {
				String msg = destfile.getName();
				if(!isContinue(worker, msg)) return true;
			}
		}
		
		// Within the same folder the file is renamed; into another folder it is copied there and
		// the source deleted.
		boolean isMoved = destfile.getPath().equals(srcfile.getPath())
				|| (destpath.equals(new File(srcfile.getPath()).getParent()) ? srcfile.renameTo(destfile.getName())
				: (srcfile.getType() == 0 ? copyFileTo(srcfile, destfile, worker, false)
						: copyDirectoryTo(srcfile, destfile, worker, false)) && delete(srcfile, null, false));
		// The copy steps ran with updateSeekbar false, so the bar jumps straight to its maximum
		// once per move.
		if(worker != null)
			worker.updateProgressValueMax();
		return isMoved;
	}
	
	public static boolean mkdir(String destpath, String name) {
		FeLogicFile dir = FeLogicFileFactory.getFeLogicFile(destpath + File.separator + name);
		// Creates one directory level and returns whatever FeLogicFile.mkdir reports.
		return dir.mkdir();
	}
	
	/**
	 * Close failures are swallowed so one bad handle does not stop closeCloseable from closing the
	 * others.
	 */
	public static void closeIO(Closeable c) {
		if(c != null) {
			try {
				c.close();
			} catch (IOException e) {}
		}
	}
	
	public static void closeCloseable(Closeable... c) {
		if(c == null || c.length == 0)
			return;
		
		// Closes from last to first, so callers pass outer handles before inner ones.
		for(int i = c.length - 1; i > -1; i--) {
			closeIO(c[i]);
		}
	}

	public static boolean isVfsFilePath(String absolutePath) {
		// Null or blank paths are never virtual.
		if(absolutePath == null || absolutePath.trim().length() == 0)
			return false;
		
		for(int i = 0; i < VFS_FILE_TYPE.length; i++) {
			if(absolutePath.startsWith(VFS_FILE_TYPE[i]))
				return true;
		}
		return false;
	}
	
	public static boolean hasThisEncode(String encode) {
		for(String e : ENCODES) {
			if(e.equals(encode)) {
				return true;
			}
		}
		return false;
	}
}
