/*
 * Zips groups of paths into zip files, or extracts a zip archive, on a progress dialog. The
 * constructor picks the mode. ZIP fills mZips (target zip path to source paths), while UNZIP
 * records the archive, an optional sub-entry and the destination. work dispatches on the mode,
 * scans the destination after extracting, and turns any exception into a single failure toast.
 * Existing targets go through CmprsUtils.skipExistedFile with this worker, which decides whether
 * to skip. WorkMan builds mZips from the current selection and starts the dialog.
 */
package lordatix.filexpert.baidu.Batch;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import lordatix.filexpert.baidu.Compressor.CmprsUtils;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.VfsFileOperator;
import lordatix.filexpert.baidu.utils.ZipUtil;

/**
 * 压缩(模式1)：把文件和文件夹压缩成zip文件；解压(模式2)：把zip文件(apk、jar)解压到文件夹，
 * 文件名按setEncode给出的编码读取。目标已存在时询问覆盖或跳过。
 */
public class FileZipWorker extends FeProgressWorker {
	public static final int ZIP = 1;
	public static final int UNZIP = 2;

	/** 压缩时：压缩文件 -> 放入其中的文件 **/
	private Map<String, List<String>> mZips = new LinkedHashMap<String, List<String>>();
	/** 解压时：zip文件、只解压其中的这一项(null为全部)和目标文件夹 **/
	private String mSrc;
	private String mFrom;
	private String mDest;
	private int mMode;
	private String mEncode = "UTF-8";

	/**
	 * 模式1把src压缩为dest，模式2把zip文件src解压到文件夹dest
	 */
	public FileZipWorker(String src, String dest, int mode, Context context) {
		mMode = mode;
		if (mode == ZIP) {
			// A single source becomes a one-item list under the target zip path.
			mZips.put(dest, Collections.singletonList(src));
		} else {
			mSrc = src;
			mDest = dest;
		}
	}

	/** 只解压zip文件src中的from(文件或以/结尾的文件夹)到dest **/
	public FileZipWorker(String src, String from, String dest, Context context) {
		this(src, dest, UNZIP, context);
		mFrom = from;
	}

	/**
	 * Used by WorkMan, which passes a map that may hold many targets.
	 */
	private FileZipWorker(Map<String, List<String>> zips) {
		mMode = ZIP;
		mZips = zips;
	}

	/** 解压时文件名的编码 **/
	public void setEncode(String encode) {
		mEncode = encode;
	}

	@Override
	public void work(Context context) {
		try {
			if (mMode == ZIP) {
				zip();
			} else {
				unzip();
				VfsFileOperator.scan(mDest, context);
			}
		} catch (Exception e) {
			FeUtil.showToastSafeWay(R.string.operate_failed);
		}
	}

	private void zip() throws Exception {
		// Progress counts the zip files produced, not the files put into them.
		updateProgressMax(mZips.size());
		int done = 0;
		for (Map.Entry<String, List<String>> z : mZips.entrySet()) {
			if (isCancel()) {
				break;
			}
			File zip = new File(z.getKey());
			updateProgressText(zip.getName());
			// A missing target is always written. An existing one is overwritten unless
			// skipExistedFile answers to skip it.
			if (!zip.exists() || !CmprsUtils.skipExistedFile(zip.getPath(), this)) {
				ZipUtil.zip(z.getValue().toArray(new String[0]), new FileOutputStream(zip));
			}
			updateProgressValue(++done);
		}
	}

	private void unzip() throws Exception {
		// The charset decodes entry names. Archives whose names use another encoding need
		// setEncode before work runs.
		ZipFile zf = new ZipFile(new File(mSrc), Charset.forName(mEncode));
		try {
			List<? extends ZipEntry> entries = Collections.list(zf.entries());
			updateProgressMax(entries.size());
			// 只解压from时，from本身(文件或最后一级文件夹)放在目标文件夹下
			String limit = mFrom == null ? null
					: new File(mFrom).getName() + (mFrom.endsWith("/") ? "/" : "");
			int done = 0;
			for (ZipEntry e : entries) {
				if (isCancel()) {
					break;
				}
				String name = e.getName();
				// Progress advances for every entry, skipped ones included, so the bar still
				// reaches the entry count.
				updateProgressValue(++done);
				if (limit != null) {
					// Entries whose names do not begin with mFrom are left out.
					if (!name.startsWith(mFrom)) {
						continue;
					}
					name = limit + name.substring(mFrom.length());
				}
				updateProgressText(name);
				File out = new File(mDest, name);
				if (e.isDirectory()) {
					out.mkdirs();
					continue;
				}
				// Parent folders are created because a file entry may come before its directory
				// entry, or have none at all.
				out.getParentFile().mkdirs();
				if (out.exists() && CmprsUtils.skipExistedFile(out.getPath(), this)) {
					continue;
				}
				InputStream in = zf.getInputStream(e);
				OutputStream os = new FileOutputStream(out);
				try {
					// Copies in 16 KB chunks. Both streams are closed even if the copy throws.
					FeUtil.moveInputToOutput(in, os, 16384);
				} finally {
					VfsFileOperator.closeCloseable(in, os);
				}
			}
		} finally {
			zf.close();
		}
	}

	@Override
	public void onFinish() {
		updateView();
	}

	@Override
	public void onBackgroud() {
	}

	@Override
	public void onCancel() {
		// Cancelling also sets the inherited skip flag.
		skip = true;
	}

	/**
	 * 批量压缩选中的文件
	 */
	public static class WorkMan {
		/** 选中的文件压缩到同一个zip文件，放在第一个文件所在的文件夹中，以该文件夹命名 **/
		public static void batchZip(FileLister fl, FeDataProvider p) {
			// For example, selecting a.mp3 and b.mp3 in /sdcard/Music produces
			// /sdcard/Music/Music.zip holding both.
			List<File> files = FileOperator.getSelecteFiles(p);
			if (files.isEmpty()) {
				FeUtil.showToast(fl, R.string.delete_empty);
				return;
			}
			List<String> paths = new ArrayList<String>();
			for (File f : files) {
				paths.add(f.getPath());
			}
			File dir = files.get(0).getParentFile();
			Map<String, List<String>> zips = new LinkedHashMap<String, List<String>>();
			zips.put(new File(dir, dir.getName() + ".zip").getPath(), paths);
			start(fl, p, zips);
		}

		/** 选中的文件各自压缩为同一文件夹中的"名称.zip" **/
		public static void bacthEachZip(FileLister fl, FeDataProvider p) {
			List<File> files = FileOperator.getSelecteFiles(p);
			if (files.isEmpty()) {
				FeUtil.showToast(fl, R.string.delete_empty);
				return;
			}
			Map<String, List<String>> zips = new LinkedHashMap<String, List<String>>();
			for (File f : files) {
				// Each file gets its own target, e.g. /x/doc.txt becomes /x/doc.txt.zip.
				zips.put(f.getPath() + ".zip", Collections.singletonList(f.getPath()));
			}
			start(fl, p, zips);
		}

		private static void start(FileLister fl, FeDataProvider p, Map<String, List<String>> zips) {
			// The selection is cleared before the dialog starts.
			p.selectAll(false);
			new FeProgressDialog(fl, new FileZipWorker(zips)).start();
		}
	}
}
