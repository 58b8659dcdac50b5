/*
 * Compresses files and directories into a deflate ZIP written to a caller-supplied stream. Each
 * target path is resolved through the logical-file factory. A directory is walked recursively with
 * java.io.File, and its entries are named relative to the directory's own name. A plain file
 * becomes a single entry at the archive root.
 */
package lordatix.filexpert.baidu.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;

public class ZipUtil {
	/**
	 * A 16 KB chunk size, used for the read buffers and for the BufferedInputStream.
	 */
	private final static int BUFFER = 16384;

	/**
	 * @param target_name, 待压缩的文件或目录路径
	 * @param dest, 输出流
	 * @throws Exception
	 */
	public static void zip(String target_name, OutputStream dest)
			throws Exception {		
		zip(new String[] { target_name }, dest);
	}

	/**
	 * 把多个文件或目录压缩到同一个输出流, 每个都在压缩包的根下
	 */
	public static void zip(String[] target_names, OutputStream dest)
			throws Exception {
		ZipOutputStream out = new ZipOutputStream(new BufferedOutputStream(
				dest));
		// With deflate, entries can be written without setting their size or CRC in advance.
		out.setMethod(ZipOutputStream.DEFLATED);
		// Targets are written in the given order; two targets with the same entry name make
		// ZipOutputStream throw a duplicate-entry exception.
		for (String target_name : target_names) {
			zipTarget(target_name, out);
		}
		// Closing writes the archive's central directory and also closes dest.
		out.close();
	}

	private static void zipTarget(String target_name, ZipOutputStream out)
			throws Exception {
		FeLogicFile f = FeLogicFileFactory.getFeLogicFile(target_name);
		// type 1 is a directory
		if(f.getType() == 1){
			// The directory is read from the filesystem at the logical file's path.
			File g = new File(f.getPath());
			zipDir(g, "", out);
		}
		else{
			BufferedInputStream origin = null;
			FileInputStream fi = null;
			byte[] data = new byte[BUFFER];
			try {
				File g = new File(f.getPath());
				fi = new FileInputStream(g);
				origin = new BufferedInputStream(fi, BUFFER);
				// Only the file name is used, so the entry lands at the archive root.
				ZipEntry entry = new ZipEntry(f.getName());
				out.putNextEntry(entry);
				int count;
				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
			} finally {
				try {
					if (null != fi) {
						fi.close();
					}
					if (null != origin) {
						origin.close();
					}
				} catch (Exception e) {
				}
			}
		}
	}

	private final static char separator = File.separatorChar;

	/**
	 * Example: zipping /sdcard/Docs, which holds a/b.txt, adds the entries Docs/, Docs/a/ and
	 * Docs/a/b.txt, with / as the separator.
	 */
	private static boolean zipDir(File dir, String parent, ZipOutputStream zos)
			throws IOException {
		String dirEntryThis = parent + dir.getName() + separator;

		// The entry is written and closed empty, so empty directories still appear in the archive.
		zos.putNextEntry(new ZipEntry(dirEntryThis));
		zos.closeEntry();

		File[] files = dir.listFiles();
		int n = files.length;
		for (int i = 0; i < n; ++i) {
			File f = files[i];
			String thisEntryName = dirEntryThis + f.getName();
			if (f.isDirectory()) {
				zipDir(f, dirEntryThis, zos);
			} else {
				FileInputStream in = null;
				byte[] buffer = new byte[BUFFER];
				try {
					in = new FileInputStream(f);
					ZipEntry anEntry = new ZipEntry(thisEntryName);
					zos.putNextEntry(anEntry);
					int read;
					while (-1 != (read = in.read(buffer))) {
						zos.write(buffer, 0, read);
					}
				} finally {
					if (null != in) {
						in.close();
					}
					// Closing the entry here ends this file's data before the next putNextEntry.
					zos.closeEntry();
				}
			}
		}
		return true;
	}
}
