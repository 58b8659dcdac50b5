/*
 * Deletes each listed logical file through VfsFileOperator on a progress dialog. Progress takes
 * one step per top-level item, not per nested file. Cancel stops the loop between items, and
 * onFinish refreshes the view.
 */
package lordatix.filexpert.baidu.Batch;

import android.content.Context;

import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.VfsFileOperator;

/**
 * 删除文件和文件夹(连同其中的内容)
 */
public class FileDeleteWorker extends FeProgressWorker {
	private List<FeLogicFile> mFiles;

	public FileDeleteWorker(List<FeLogicFile> files) {
		mFiles = files;
	}

	@Override
	public void work(Context context) {
		updateProgressMax(mFiles.size());
		int done = 0;
		for (FeLogicFile f : mFiles) {
			if (isCancel()) {
				break;
			}
			updateProgressText(f.getName());
			// The delete result is not checked, so progress advances even if the delete fails.
			VfsFileOperator.delete(f, this, false);
			updateProgressValue(++done);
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
	}
}
