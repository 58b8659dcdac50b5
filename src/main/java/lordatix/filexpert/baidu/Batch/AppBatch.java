/*
 * Progress worker that backs up or uninstalls a chosen subset of installed applications. work
 * walks the work-item indices into the application list and updates the progress max, the label
 * text and the count. onFinish then reports the backup result and runs the completion callback.
 * setMode and setWorkItems must be called before work runs. With no work items set, the list is
 * empty and nothing happens.
 */
package lordatix.filexpert.baidu.Batch;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressWorker;
import lordatix.filexpert.baidu.R;

/**
 * 批量备份(模式0)或卸载(模式1)程序，工作项是程序列表中的下标；
 * 卸载交给系统的卸载程序，每个程序一个卸载界面
 */
public class AppBatch extends FeProgressWorker {
	private List<ApplicationInfo> mApps;
	private FileLister mLister;
	/** 全部完成(没有取消)后运行，如备份后再卸载 **/
	private Runnable mOnDone;
	private int mMode;
	private List<Integer> mWorkItems = new ArrayList<Integer>();
	private boolean mFailed;

	public AppBatch(List<ApplicationInfo> apps, FileLister lister) {
		this(apps, lister, null);
	}

	public AppBatch(List<ApplicationInfo> apps, FileLister lister, Runnable onDone) {
		mApps = apps;
		mLister = lister;
		mOnDone = onDone;
	}

	/** 0 备份, 1 卸载 **/
	public void setMode(int mode) {
		mMode = mode;
	}

	public void setWorkItems(List<Integer> items) {
		mWorkItems = items;
	}

	@Override
	public void work(Context context) {
		PackageManager pm = mLister.getPackageManager();
		updateProgressMax(mWorkItems.size());
		int done = 0;
		for (int index : mWorkItems) {
			if (isCancel()) {
				break;
			}
			// Work items are indices into mApps, so an index out of range throws here.
			final ApplicationInfo ai = mApps.get(index);
			updateProgressText(pm.getApplicationLabel(ai).toString());
			if (mMode == 0) {
				if (!FePackage.backupApp(ai, pm, true, mLister.mSettings)) {
					// A single failed backup marks the whole batch as failed for the final toast.
					mFailed = true;
				}
			} else {
				// The uninstall screen is posted to the UI thread. The loop counts the item as
				// done without waiting for the user's answer.
				mLister.runOnUiThread(new Runnable() {
					public void run() {
						FePackage.uninstallApp(mLister, ai, true);
					}
				});
			}
			updateProgressValue(++done);
		}
	}

	@Override
	public void onFinish() {
		if (mMode == 0) {
			FeUtil.showToastSafeWay(mFailed ? mLister.getString(R.string.backup_failed)
					: mLister.getString(R.string.backup_to) + mLister.mSettings.getBackUpAppDir());
		}
		// The callback is skipped when the batch was cancelled, so a chained step such as
		// uninstall-after-backup does not run.
		if (mOnDone != null && !isCancel()) {
			mOnDone.run();
		}
	}

	@Override
	public void onBackgroud() {
	}

	@Override
	public void onCancel() {
	}
}
