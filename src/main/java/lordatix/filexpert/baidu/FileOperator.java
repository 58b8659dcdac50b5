/*
 * Classifies files by their lowercase extension, maps names to MIME types, opens files through
 * intents or the in-app browsers, and runs clipboard and delete operations through progress-dialog
 * workers. All shared state is a static clipboard. setClip records the source provider, a set of
 * item handles and the cut flag, and paste later turns those handles back into logic files through
 * that same source provider. Opening a cloud file first copies it into the external cache
 * directory and then passes the local copy to perform_file_operation. Most entry points reach the
 * UI through FileLister.getInstance(), so they assume that activity exists.
 */
package lordatix.filexpert.baidu;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import lordatix.filexpert.baidu.Batch.FileCopyWorker;
import lordatix.filexpert.baidu.Batch.FileDeleteWorker;
import lordatix.filexpert.baidu.DataSourceProvider.CopyOperationProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DataSourceProvider.InternalOperationProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudGallery;
import lordatix.filexpert.baidu.gallery.GalleryView;

/**
 * 文件操作：按扩展名判断文件类型、取得MIME类型、打开文件、复制/剪切/粘贴/删除
 */
public class FileOperator {
	/** 剪贴板：来源数据提供者、其中的项目和是否剪切 **/
	private static FeDataProvider sClipSource;
	/**
	 * Holds item handles from the source provider, not files. Paste resolves them through
	 * sClipSource, so the set only makes sense together with that provider. A cut paste replaces
	 * it with an empty set, while a copy leaves it in place for repeated pastes.
	 */
	private static Set<Object> sClip = new HashSet<Object>();
	private static boolean sIsCut;

	public static String[] compressedFormats = { "zip", "rar", "7z", "gz", "tar", "bz2", "jar" };

	private static final String[] IMAGE = { "jpg", "jpeg", "png", "gif", "bmp", "webp" };
	private static final String[] AUDIO = { "mp3", "wav", "ogg", "m4a", "aac", "amr", "flac", "mid", "wma" };
	private static final String[] VIDEO = { "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "webm", "m4v" };

	/**
	 * Returns the text after the last dot in lowercase, or an empty string when there is no dot or
	 * the last dot is in a directory part. For example, "a.tar.GZ" gives "gz", "x.d/readme" gives
	 * "" and "a." gives "".
	 */
	public static String getExtendFileName(String name) {
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot < name.lastIndexOf('/')) {
			return "";
		}
		return name.substring(dot + 1).toLowerCase(Locale.ENGLISH);
	}

	public static String getExtendFileName(File file) {
		return getExtendFileName(file.getName());
	}

	public static String getExtendFileName(FeLogicFile file) {
		return getExtendFileName(file.getName());
	}

	/** 扩展名是否为ext(不区分大小写) **/
	public static boolean extendFileNameCompare(File file, String ext) {
		return getExtendFileName(file).equals(ext.toLowerCase(Locale.ENGLISH));
	}

	public static boolean extendFileNameCompare(FeLogicFile file, String ext) {
		return getExtendFileName(file).equals(ext.toLowerCase(Locale.ENGLISH));
	}

	/**
	 * Matching is exact against the lowercase extension, so every entry in the lists must be
	 * lowercase.
	 */
	private static boolean isOneOf(String name, String... exts) {
		String ext = getExtendFileName(name);
		for (String e : exts) {
			if (e.equals(ext)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isImageFile(String name) {
		return isOneOf(name, IMAGE);
	}

	public static boolean isAudioFile(String name) {
		return isOneOf(name, AUDIO);
	}

	public static boolean isVideoFile(String name) {
		return isOneOf(name, VIDEO);
	}

	public static boolean isPdfFile(String name) {
		return isOneOf(name, "pdf");
	}

	public static boolean isZipFile(String name) {
		return isOneOf(name, "zip");
	}

	public static boolean isRarFile(String name) {
		return isOneOf(name, "rar");
	}

	public static boolean isWordFile(String name) {
		return isOneOf(name, "doc", "docx");
	}

	public static boolean isPowerPointFile(String name) {
		return isOneOf(name, "ppt", "pptx");
	}

	public static boolean isExcelFile(String name) {
		return isOneOf(name, "xls");
	}

	public static boolean isExcel07File(String name) {
		return isOneOf(name, "xlsx");
	}

	public static boolean isApkPackage(String name) {
		return isOneOf(name, "apk");
	}

	/** 由文件名得到MIME类型，未知时为null **/
	public static String getContentType(String name) {
		// A bare word with neither a dot nor a slash is taken as the extension itself, so
		// getContentType("apk") and getContentType("x.apk") agree. "apk" is answered here
		// directly, and every other extension goes to the platform MimeTypeMap.
		String ext = name.indexOf('.') >= 0 || name.indexOf('/') >= 0 ? getExtendFileName(name) : name;
		if (ext.equals("apk")) {
			return "application/vnd.android.package-archive";
		}
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}

	public static String getContentType(File file) {
		return getContentType(file.getName());
	}

	public static String getContentType(FeLogicFile file) {
		return getContentType(file.getName());
	}

	/** 打开文件：zip和rar文件在程序中浏览，其他的交给能处理其MIME类型的程序，没有这样的程序时问服务器哪些程序能打开 **/
	public static void perform_file_operation(FeLogicFile file, Activity act) {
		// Zip and rar files are browsed inside the app only when the caller is a FileLister. From
		// any other activity they fall through to the intent path.
		if (act instanceof FileLister && isZipFile(file.getName())) {
			open_vfs_format(file, (FileLister) act);
			return;
		}
		if (act instanceof FileLister && isRarFile(file.getName())) {
			((FileLister) act).openRarFile(new File(file.getPath()));
			return;
		}
		String type = getContentType(file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file.getPath())), type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			act.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// Reached when no installed app handles the type.
			FormatChecker.startFormatCheckProcess(getExtendFileName(file.getName()), act);
		}
	}

	/** 在vfs模式中浏览zip格式的文件(zip、apk、jar) **/
	public static void open_vfs_format(FeLogicFile file, FileLister lister) {
		// Builds a VFS path from the file URI, so /sdcard/a.zip becomes
		// "zip:file:/sdcard/a.zip!/". The trailing "!/" names the archive root.
		lister.gotoDirGeneric("zip:" + new File(file.getPath()).toURI() + "!/", DIR_ENTER_MODE.FORWARD, Mode.VFS_MODE);
	}

	/** 用指定的MIME类型打开文件，类型为任意时让用户选择程序 **/
	public static void open_file_with_type(FeLogicFile file, String type, FileLister lister) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(file.getPath())), type);
		try {
			// Only the wildcard type shows a chooser. A concrete type lets the system pick the app
			// itself.
			lister.startActivity("*/*".equals(type) ? Intent.createChooser(intent, lister.getString(R.string.choose_app))
					: intent);
		} catch (ActivityNotFoundException e) {
			FeUtil.showToast(lister, R.string.no_file_opener);
		}
	}

	public static void install_apk(FeLogicFile file, FileLister lister) {
		open_file_with_type(file, getContentType("apk"), lister);
	}

	/** 打开云盘上的文件：先下载到缓存文件夹，再打开 **/
	public static void open_cloud_file(final FeLogicFile file, final FileLister lister) {
		if (isImageFile(file.getName()) && file.getAttachedDataProvider() instanceof CloudGallery) {
			// 云盘中的图片在看图中打开，可以滑动浏览同一目录的其他图片
			lister.startActivity(new Intent(lister, GalleryView.class).putExtra("filename", file.getPath()));
			return;
		}
		// The local copy is later looked up as new File(dir, file.getName()), so the copy must
		// keep the file's name.
		final File dir = lister.getExternalCacheDir();
		final FeLogicFile target = FeLogicFileFactory.getFeLogicFile(dir);
		List<FeLogicFile> files = new ArrayList<FeLogicFile>();
		files.add(file);
		new FeProgressDialog(lister, new FileCopyWorker(files, dir.getPath(), false) {
			private boolean mOk;

			public void work(android.content.Context c) {
				// Providers that implement CopyOperationProvider download the file themselves, and
				// any other source is copied with VfsFileOperator. The result is kept in mOk for
				// onFinish.
				mOk = file.getAttachedDataProvider() instanceof CopyOperationProvider
						? ((CopyOperationProvider) file.getAttachedDataProvider()).performCopy(file, target, this)
						: VfsFileOperator.copyTo(file, dir.getPath(), null, false);
			}

			public void onFinish() {
				if (mOk) {
					// Opening is posted to the UI thread and happens only when the copy succeeded.
					// A failed download opens nothing.
					lister.runOnUiThread(new Runnable() {
						public void run() {
							perform_file_operation(FeLogicFileFactory.getFeLogicFile(new File(dir, file.getName())), lister);
						}
					});
				}
			}
		}).start();
	}

	/** 依次打开(APK为安装)选中的文件 **/
	public static void batchExecuteProcess(FeDataProvider provider) {
		FileLister lister = FileLister.getInstance();
		for (FeLogicFile f : getSelectedLogicFiles(provider)) {
			// Only items whose getType() is 0 are opened; the rest of the selection is skipped.
			if (f.getType() == 0) {
				perform_file_operation(f, lister);
			}
		}
	}

	public static List<File> getSelecteFiles(FeDataProvider provider) {
		List<File> files = new ArrayList<File>();
		for (FeLogicFile f : getSelectedLogicFiles(provider)) {
			files.add(new File(f.getPath()));
		}
		return files;
	}

	/**
	 * Returns an empty list for providers that are not a FeLogicFileDataProvider. Selected
	 * positions for which getWritableLogicFile returns null are dropped.
	 */
	private static List<FeLogicFile> getSelectedLogicFiles(FeDataProvider provider) {
		List<FeLogicFile> files = new ArrayList<FeLogicFile>();
		if (provider instanceof FeLogicFileDataProvider) {
			for (Integer i : provider.getMulResult()) {
				FeLogicFile f = ((FeLogicFileDataProvider) provider).getWritableLogicFile(i.intValue());
				if (f != null) {
					files.add(f);
				}
			}
		}
		return files;
	}

	/** 删除文件，文件夹连同其中的内容 **/
	public static void delete(File file) {
		// Children are deleted first so the directory is empty when its own delete runs. listFiles
		// returns null for plain files, which ends the recursion. Failed single deletes are
		// ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		file.delete();
	}

	/** 在本地目录parent中建立文件夹name，已存在时不变 **/
	public static void localCreateFolder(String name, String parent) {
		// mkdir creates only the last level, so parent must already exist. For an existing folder
		// mkdir returns false, and that result is ignored here.
		new File(parent, name).mkdir();
	}

	/** 把选中的项目放入剪贴板 **/
	public static void CopyCutProcess(FeDataProvider provider, boolean isCut) {
		// Only pasteboard providers can fill the clipboard. An empty selection leaves the old
		// clipboard untouched.
		if (!(provider instanceof PasteboardDataProvider) || provider.getMulResult().isEmpty()) {
			FeUtil.showToast(FileLister.getInstance(), R.string.delete_empty);
			return;
		}
		// The selection is stored before selectAll(false) clears it and the list is refreshed.
		setClip(provider, ((PasteboardDataProvider) provider).getSelectedDataSnapshot(), isCut);
		provider.selectAll(false);
		FileLister.getInstance().refresh();
	}

	/** 把position处的项目放入剪贴板 **/
	public static void CopyCutProcess(FeDataProvider provider, int position, boolean isCut) {
		if (provider instanceof PasteboardDataProvider) {
			Set<Object> items = new HashSet<Object>();
			// Replaces the whole clipboard with this one item and leaves the provider's selection
			// as it is.
			items.add(((PasteboardDataProvider) provider).getSinglePasteDataCopy(position));
			setClip(provider, items, isCut);
		}
	}

	/**
	 * Earlier clipboard content and its source are overwritten, not merged.
	 */
	private static void setClip(FeDataProvider provider, Set<Object> items, boolean isCut) {
		sClipSource = provider;
		sClip = items;
		sIsCut = isCut;
		FileLister lister = FileLister.getInstance();
		FeUtil.showToast(lister, lister.getString(isCut ? R.string.cut : R.string.copy) + ": " + items.size());
	}

	/** 把剪贴板中的项目复制或移动到dest的当前文件夹 **/
	public static void PasteProcess(FeDataProvider dest) {
		// The source must be a FeLogicFileDataProvider because paste resolves the clipboard
		// handles through it.
		if (sClip.isEmpty() || !(dest instanceof FeLogicFileDataProvider)
				|| !(sClipSource instanceof FeLogicFileDataProvider)) {
			return;
		}
		paste(dest, ((FeLogicFileDataProvider) dest).getCurrentPathLogicFile());
	}

	/** 把剪贴板中的项目(一键备份时)复制到百度云盘的目录destDir **/
	public static void PasteProcessBaidu(FeLogicFile destDir) {
		// Works like PasteProcess, but takes the target provider from destDir, so no current
		// folder is needed.
		if (!sClip.isEmpty() && sClipSource instanceof FeLogicFileDataProvider) {
			paste(destDir.getAttachedDataProvider(), destDir);
		}
	}

	private static void paste(FeDataProvider dest, final FeLogicFile destDir) {
		FileLister lister = FileLister.getInstance();
		if (destDir == null) {
			FeUtil.showToast(lister, R.string.invalid_copy_path);
			return;
		}
		// The clipboard is captured in finals before the workers start. A cut replaces sClip at
		// the end of this method while the worker may still be running.
		final Set<Object> items = sClip;
		final boolean isCut = sIsCut;
		// When source and target are the same provider and it can copy or move items itself, the
		// raw handles go to it. The worker gets an empty file list because the provider does the
		// work.
		if (dest == sClipSource && dest instanceof InternalOperationProvider) {
			final InternalOperationProvider ip = (InternalOperationProvider) dest;
			new FeProgressDialog(lister, new FileCopyWorker(new ArrayList<FeLogicFile>(), destDir.getPath(), isCut) {
				public void work(android.content.Context c) {
					// A failed internal operation only shows a toast; nothing is retried.
					if (isCut ? ip.InternalCut(items, destDir, this) : ip.InternalCopy(items, destDir, this)) {
						return;
					}
					FeUtil.showToastSafeWay(isCut ? R.string.cut_error_del : R.string.copy_error);
				}
			}).start();
		} else {
			final List<FeLogicFile> files = new ArrayList<FeLogicFile>();
			for (Object item : items) {
				// Handles that no longer resolve to a file are skipped without notice.
				FeLogicFile f = ((FeLogicFileDataProvider) sClipSource).getWritableLogicFile(item);
				if (f != null) {
					files.add(f);
				}
			}
			// 云盘的上传和下载由其数据提供者完成
			final FeDataProvider cp = dest instanceof CopyOperationProvider ? dest : sClipSource;
			if (!(cp instanceof CopyOperationProvider)) {
				new FeProgressDialog(lister, new FileCopyWorker(files, destDir.getPath(), isCut)).start();
			} else {
				new FeProgressDialog(lister, new FileCopyWorker(files, destDir.getPath(), isCut) {
					public void work(android.content.Context c) {
						updateProgressMax(files.size());
						for (FeLogicFile f : files) {
							if (isCancel()) {
								break;
							}
							// For a cut, the source is deleted only after its copy succeeded,
							// because || and && short-circuit. A failed item shows a toast and the
							// loop goes on with the next one.
							if (!((CopyOperationProvider) cp).performCopy(f, destDir, this)
									|| isCut && !VfsFileOperator.delete(f, null, false)) {
								FeUtil.showToastSafeWay(isCut ? R.string.cut_error_del : R.string.copy_error);
							}
							updateProgressValue();
						}
					}
				}).start();
			}
		}
		// Only a cut empties the clipboard. It does so right after starting the worker, not after
		// the worker finishes.
		if (isCut) {
			sClip = new HashSet<Object>();
		}
	}

	/** 确认后删除选中的项目 **/
	public static void deleteProcessFirstStep(FeDataProvider provider) {
		List<FeLogicFile> files = getSelectedLogicFiles(provider);
		if (files.isEmpty()) {
			FeUtil.showToast(FileLister.getInstance(), R.string.delete_empty);
			return;
		}
		confirmDelete(files);
	}

	public static void deleteProcessFirstStep(FeDataProvider provider, int position) {
		if (provider instanceof FeLogicFileDataProvider) {
			List<FeLogicFile> files = new ArrayList<FeLogicFile>();
			files.add(((FeLogicFileDataProvider) provider).getWritableLogicFile(position));
			confirmDelete(files);
		}
	}

	private static void confirmDelete(final List<FeLogicFile> files) {
		final FileLister lister = FileLister.getInstance();
		// The message shows the name for one item and the count otherwise, so three items give the
		// confirm text followed by "3".
		String msg = lister.getString(R.string.delete_confirm) + "\n"
				+ (files.size() == 1 ? files.get(0).getName() : String.valueOf(files.size()));
		FEAlertDialog dlg = new FEAlertDialog(lister, lister.getString(R.string.delete), msg);
		dlg.setButton(FEAlertDialog.BUTTON_POSITIVE, lister.getString(R.string.Okay),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(android.content.DialogInterface d, int which) {
						// Deletion starts only on the positive button; cancel does nothing.
						new FeProgressDialog(lister, new FileDeleteWorker(files)).start();
					}
				});
		dlg.setButton(FEAlertDialog.BUTTON_NEGATIVE, lister.getString(R.string.cancel), FeUtil.NOTHING_LISTENER);
		dlg.show();
	}
}
