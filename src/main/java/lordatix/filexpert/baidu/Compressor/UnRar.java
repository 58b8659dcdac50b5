/*
 * Lists and extracts the entries of a RAR archive through junrar. The archive can only be read
 * forward, one header at a time. So every scan (getAllPaths, both getFileCount methods and
 * deCompressSinglePath) drains mArchive and then sets it to null, and getArchive reopens mRarFile
 * for the next scan. getAllPaths puts the archive name in front of each entry and caches the list
 * for getAllPathsFromGivenPath. deCompressSinglePath instead matches its source against the bare
 * entry names.
 */
package lordatix.filexpert.baidu.Compressor;

import com.github.junrar.Archive;
import com.github.junrar.exception.RarException;
import com.github.junrar.rarfile.FileHeader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;

public class UnRar implements IDeCompressor {
	private Archive mArchive = null;
	private List<String> mAllPaths = null;
	private final File mRarFile;
	private String seperator = File.separator;
	/**
	 * Archive file name plus separator, for example "a.rar/", placed in front of every path that
	 * getAllPaths returns.
	 */
	private String mPrefix = "";

	/**
	 * Opens the archive at once, so an encrypted archive fails here with a RarException rather
	 * than during a later scan.
	 */
	public UnRar(File rarFilePath) throws RarException, IOException {
		mArchive = new Archive(rarFilePath);
		mRarFile = rarFilePath;
		if (mArchive.isEncrypted()) {
			RarException exception = new RarException(
					RarException.RarExceptionType.rarEncryptedException);
			throw exception;
		}
		mPrefix = new StringBuilder(rarFilePath.getName()).append(seperator)
				.toString();
	}

	/**
	 * Reopens mRarFile after a scan has nulled mArchive, so the next nextFileHeader starts again
	 * at the first entry; an open failure leaves null, which every caller treats as failure.
	 */
	private Archive getArchive() {
		if (mArchive == null) {
			try {
				mArchive = new Archive(mRarFile);
			} catch (Exception e) {
			}
		}
		return mArchive;
	}

	public List<String> getAllPaths() {
		if (getArchive() == null) {
			return null;
		}

		mAllPaths = new ArrayList<String>();
		String fileName;
		FileHeader fh;
		while (true) {
			fh = mArchive.nextFileHeader();
			if (fh == null) {
				break;
			}
			if (fh.isUnicode()) {
				fileName = fh.getFileNameW();
			} else {
				fileName = fh.getFileNameString();
			}
			fileName = CmprsUtils.dos2unix(fileName);

			// Directories get a trailing separator, so an archive "a.rar" holding directory "d"
			// and file "d/f.txt" lists as "a.rar/d/" and "a.rar/d/f.txt".
			if (fh.isDirectory()) {
				mAllPaths.add(new StringBuilder(mPrefix).append(fileName)
						.append(seperator).toString());
			} else {
				mAllPaths.add(new StringBuilder(mPrefix).append(fileName)
						.toString());
			}
		}
		try {
			mArchive.close();
		} catch (IOException e) {
		}
		mArchive = null;
		return mAllPaths;
	}

	public List<String> getAllPathsFromGivenPath(String givenPath) {
		// "".endsWith(givenPath) is true only for an empty givenPath, so null and empty input both
		// return null.
		if (givenPath == null || "".endsWith(givenPath)) {
			return null;
		}
		if (mAllPaths == null) {
			mAllPaths = getAllPaths();
		}

		List<String> ret = null;
		if (mAllPaths != null) {
			ret = new ArrayList<String>();
			String fileName = null;
			for (String f : mAllPaths) {
				fileName = f;

				if (fileName.startsWith(givenPath)) {
					ret.add(fileName);
				}
			}

			// Drops the entry equal to givenPath itself, so "a.rar/d/" yields "a.rar/d/f.txt" and
			// every deeper entry, but not the directory.
			ret.remove(givenPath);
		}
		return ret;
	}

	public void setEncoding(String encoding) {

	}

	public boolean deCompressSinglePath(String source, String target) {
		return deCompressSinglePath(source, target, null);
	}

	public boolean deCompressSinglePath(String source, String target,
			FeProgressWorker prg) {
		File root = new File(target);
		if (!root.exists() && !root.mkdir()) {
			return false;
		}
		int count = 0;
		// Counting runs a full scan that leaves mArchive null, so it must happen before getArchive
		// below reopens the archive for extraction.
		int max = getFileCount(source);

		if (prg != null) {
			prg.updateProgressMax(max);
		}

		String limitPath = source;
		if (source != null) {
			// For a directory source "a/b/", l is the index of the slash in "a/b", limitPath
			// becomes "b/" and target/b is created; a file source "a/x.txt" gives limitPath
			// "x.txt".
			if (source.endsWith(seperator)) {
				int l = source.substring(0, source.length() - 1).lastIndexOf(
						seperator);
				limitPath = source.substring(l + 1);

				File file = new File(new StringBuilder(target).append(seperator)
						.append(limitPath).toString());
				if (!file.exists() && !file.mkdir()) {
					return false;
				}
			} else {
				limitPath = source.substring(source.lastIndexOf(seperator) + 1);
			}
		}

		if (getArchive() == null) {
			return false;
		}

		if (target == null) {
			return false;
		}

		String fileName;
		FileHeader fh;
		File file;
		boolean ok = true;
		while (true) {
			fh = mArchive.nextFileHeader();
			if (fh == null) {
				break;
			}

			if (fh.isEncrypted()) {
				continue;
			}

			if (fh.isUnicode()) {
				fileName = fh.getFileNameW();
			} else {
				fileName = fh.getFileNameString();
			}
			fileName = CmprsUtils.dos2unix(fileName);
			// 如果有指定解压路径，只解压该路径中的文件
			if (source != null && !fileName.startsWith(source)) {
				continue;
			}

			if (prg != null) {
				prg.updateProgressText(fileName);
			}
			// Swaps the source prefix for limitPath, so entry "a/b/c.txt" under source "a/b/" is
			// written to target/b/c.txt; limitPath is null only when source is null, which leaves
			// names unchanged.
			if (limitPath != null) {
				fileName = new StringBuilder(limitPath).append(
						fileName.substring(source.length())).toString();
			}
			String path = new StringBuilder(target).append(seperator)
					.append(fileName).toString();
			file = new File(path);
			// An entry whose canonical path lands outside target is not written, but it still
			// advances the progress count.
			if (!isInsideDir(root, file)) {
				if (prg != null) {
					count++;
					prg.updateProgressValue(count);
				}
				continue;
			}
			CmprsUtils.createAllMissingDirs(file);
			try {
				if (!fh.isDirectory()) {
					if (file.exists() && CmprsUtils.skipExistedFile(path, prg)) {
						if (prg != null) {
							count++;
							prg.updateProgressValue(count);
						}
						continue;
					}

					OutputStream os = new FileOutputStream(file);
					mArchive.extractFile(fh, os);
					os.close();
				}
			} catch (Throwable e) {
				// One failed entry makes the result false, but extraction goes on with the next
				// header.
				ok = false;
			}
			if (prg != null) {
				count++;
				prg.updateProgressValue(count);
			}
		}
		try {
			mArchive.close();
		} catch (IOException e) {
			return ok;
		}
		mArchive = null;
		// Encrypted entries are included in max but never advance count, so the bar is set to max
		// at the end.
		if (prg != null) {
			prg.updateProgressValue(max);
		}
		return ok;
	}

	private boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath();
			String path = file.getCanonicalPath();
			// Appending the separator keeps a sibling such as /sd/out2 from passing as inside
			// /sd/out; a path that cannot be resolved counts as outside.
			String prefix = base.endsWith(File.separator) ? base : base
					+ File.separator;
			return path.equals(base) || path.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	private int getFileCount() {
		if (getArchive() == null) {
			return 0;
		}

		int count = 0;
		while (mArchive.nextFileHeader() != null) {
			count++;
		}

		mArchive = null;
		return count;
	}

	private int getFileCount(String source) {
		int count = 0;
		String fileName;
		if (source == null) {
			count = getFileCount();
		} else {
			if (getArchive() == null) {
				return 0;
			}

			FileHeader fh;
			while (true) {
				fh = mArchive.nextFileHeader();
				if (fh == null) {
					break;
				}
				if (fh.isUnicode()) {
					fileName = fh.getFileNameW();
				} else {
					fileName = fh.getFileNameString();
				}
				fileName = CmprsUtils.dos2unix(fileName);
				if (fileName.startsWith(source)) {
					count++;
				}
			}
			mArchive = null;
		}
		return count;
	}
}
