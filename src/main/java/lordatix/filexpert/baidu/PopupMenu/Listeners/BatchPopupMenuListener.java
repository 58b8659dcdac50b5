/*
 * Builds the batch-operations popup for the file list and sends each picked entry to the operation
 * that acts on the current provider's multi-selection. showMenu offers the app menu (backup,
 * uninstall) in APP_MODE and the file menu in every other mode, then registers a new listener.
 * onClick casts the context to FileLister, fetches the current provider and routes by the string
 * id of the clicked entry. Select-all and clear-all change the provider's selection flags, then
 * refresh the list so the checkmarks redraw.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import java.util.Iterator;
import java.util.Set;

import lordatix.filexpert.baidu.Batch.FileZipWorker;
import lordatix.filexpert.baidu.Bookmark.FeBookmarkMgr;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.app.AppDataProvider;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.ShowFileDetail;
import lordatix.filexpert.baidu.utils.AppOperator;

public class BatchPopupMenuListener implements FePopuMenuListener {

	public static final int[] MENU_IDS_FILE = {
		R.string.selall, R.string.removeall, R.string.copy, R.string.cut, R.string.delete,
		R.string.detail, R.string.batch_run, R.string.batch_zip, R.string.batch_each_zip, R.string.add_bookmark
	};
	
	public static int[] MENU_IDS_APP = {
		R.string.backup, R.string.uninstall
	};
	
	public static void showMenu(Context context) {
		FePopupMenu dlg = null;
		FileLister fl = (FileLister)context;
		// running mode 4: installed applications
		if (fl.mRunningMode == Mode.APP_MODE) {
			dlg = new FePopupMenu(MENU_IDS_APP, context.getString(R.string.batch), context);
		}else{
			dlg = new FePopupMenu(MENU_IDS_FILE, context.getString(R.string.batch), context);
		}
		dlg.registerOnClickListener(new BatchPopupMenuListener());
		dlg.popup();
	}

	/**
	 * The backup and uninstall cases cast the provider to AppDataProvider and pass the selected
	 * positions from getMulResult together with the full app list; those two ids appear only in
	 * the menu built for APP_MODE.
	 */
	@Override
	public void onClick(int id, Context context) {
		FileLister fl = (FileLister) context;
		FeDataProvider p = FileLister.getCurrentProvider();
		switch (id) {
		case R.string.selall:
			p.selectAll(true);
			fl.refresh();
			break;
		case R.string.removeall:
			p.selectAll(false);
			fl.refresh();
			break;
		case R.string.copy:
			FileOperator.CopyCutProcess(p, false);
			break;
		case R.string.cut:
			FileOperator.CopyCutProcess(p, true);
			break;
		case R.string.delete:
			FileOperator.deleteProcessFirstStep(p);
			break;
		case R.string.add_bookmark:
			batchAddBookmark();
			break;
		case R.string.detail:
			ShowFileDetail.showDetail(p, fl);
			break;
		case R.string.batch_run:
			FileOperator.batchExecuteProcess(p);
			break;
		case R.string.batch_zip:
			FileZipWorker.WorkMan.batchZip(fl,p);
			break;
		case R.string.batch_each_zip:
			FileZipWorker.WorkMan.bacthEachZip(fl,p);
			break;
		// Installed apps (mode 4): the same backup and uninstall as the app list's toolbar.
		case R.string.backup:
			AppOperator.backupApp(p.getMulResult(), ((AppDataProvider)p).getAllApps(), fl);
			break;
		case R.string.uninstall:
			// The auto-backup setting decides between backing each selected app up before
			// uninstalling it and uninstalling directly.
			if (fl.mSettings.isAutoAppBackupEnabled_uninstall())
				AppOperator.backup_unstall_App(p.getMulResult(), ((AppDataProvider)p).getAllApps(), fl);
			else
				AppOperator.uninstallApp(p.getMulResult(), ((AppDataProvider)p).getAllApps(), fl);
			break;
		}

	}
	
	/**
	 * Adds each selected item of a logic-file provider to the bookmarks, skipping positions whose
	 * writable logic file is null. Other providers return without a toast. A logic-file provider
	 * always gets the success toast, even when the selection is empty or every item was skipped.
	 */
	private void batchAddBookmark(){
		FeDataProvider dp= FileLister.getCurrentProvider();
		if(dp instanceof FeLogicFileDataProvider){
			FeLogicFileDataProvider fdp= (FeLogicFileDataProvider)dp;
			Set<Integer> sels = dp.getMulResult();
			Iterator<Integer> ite = sels.iterator();
			while(ite.hasNext()){
				FeLogicFile ff= fdp.getWritableLogicFile(ite.next());
				if(ff!=null){
					FeBookmarkMgr.addFeLogicFile(ff);
				}
			}
			FeUtil.showToastSafeWay(R.string.operate_ok);
		}else{
			return;
		}
	}

}
