/*
 * Copies or moves a list of logical files into a destination path on a progress dialog. work first
 * counts every leaf file, so the progress max is the file total. It then hands each top-level item
 * to VfsFileOperator and passes this worker along. Through the public methods, the operator can
 * report per-file progress, sub-progress, toasts and name conflicts. A failed item shows a toast,
 * but the loop goes on to the next one.
 */
package lordatix.filexpert.baidu.Batch;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;

import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.VfsFileOperator;

/**
 * 把文件复制或移动到目标文件夹
 */
public class FileCopyWorker extends FeProgressWorker {
	private List<FeLogicFile> mFiles;
	private String mDestPath;
	private boolean mIsCut;
	private int mMax;

	public FileCopyWorker(List<FeLogicFile> files, String destPath, boolean isCut) {
		mFiles = files;
		mDestPath = destPath;
		mIsCut = isCut;
	}

	@Override
	public void work(Context context) {
		// Counting happens before any copying so the bar's max is known up front. For example, one
		// file plus a folder holding three files gives 4.
		mMax = 0;
		for (FeLogicFile f : mFiles) {
			mMax += countFiles(f);
		}
		updateProgressMax(mMax);
		for (FeLogicFile f : mFiles) {
			// Cancel is checked only between top-level items. An item already in progress is left
			// to the operator.
			if (isCancel()) {
				break;
			}
			boolean ok = mIsCut ? VfsFileOperator.moveTo(f, mDestPath, null, this, true)
					: VfsFileOperator.copyTo(f, mDestPath, this, true);
			if (!ok) {
				FeUtil.showToastSafeWay(mIsCut ? lordatix.filexpert.baidu.R.string.cut_error_del
						: lordatix.filexpert.baidu.R.string.copy_error);
			}
		}
		// 只有存储卡上的文件需要媒体扫描(粘贴到OBEX的根时目标是"/")
		if (mDestPath.startsWith(Environment.getExternalStorageDirectory().getPath())) {
			VfsFileOperator.scan(mDestPath, context);
		}
	}

	/** 文件和文件夹里的文件数，复制时每个文件进度加一 **/
	private int countFiles(FeLogicFile f) {
		// Anything not of type 1 counts as one. A directory counts its descendants, so an empty or
		// unlistable folder counts 0.
		if (f.getType() != 1) {
			return 1;
		}
		int n = 0;
		FeLogicFile[] children = f.listFiles();
		if (children != null) {
			for (FeLogicFile c : children) {
				n += countFiles(c);
			}
		}
		return n;
	}

	/** 询问用户目标文件name已存在时怎么办，回答前工作线程等待 **/
	public void alertUserAndWait(String name) {
		// State 1 is set, and the name goes to the handler under the rar_alert key.
		// waitUntilFinish then blocks the calling worker thread until the answer arrives.
		setState(1);
		Bundle bundle = new Bundle();
		bundle.putString("rar_alert", name);
		Message msg = getHandler().obtainMessage();
		msg.setData(bundle);
		getHandler().sendMessage(msg);
		waitUntilFinish();
	}

	public void updateToastMessage(int msgId) {
		FeUtil.showToastSafeWay(msgId);
	}

	public void updateProgressValueMax() {
		// Fills the main bar to the total computed in work.
		updateProgressValue(mMax);
	}

	/** 显示第二个进度条(单个文件的进度)，max为0时隐藏 **/
	public void enableSubProgressValue(int max) {
		updateSubProgressMax(max);
	}

	public void updateSubProgressMax(int max) {
		subProgress(max, 0);
	}

	public void updateSubProgressValue(int value) {
		subProgress(-1, value);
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
	}
}
