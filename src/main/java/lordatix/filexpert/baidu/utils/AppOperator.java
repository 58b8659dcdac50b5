/*
 * Starts app backup or uninstall jobs over the selected list positions. Each entry point builds an
 * AppBatch in the matching mode, turns the selection set into work items with getAllSelected, and
 * runs the batch under a FeProgressDialog. backup_unstall_App chains the two jobs: it hands the
 * batch a Runnable that, once posted to the UI thread, starts uninstallApp for the same selection.
 */
package lordatix.filexpert.baidu.utils;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lordatix.filexpert.baidu.Batch.AppBatch;
import lordatix.filexpert.baidu.DataSourceProvider.providers.app.AppDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;

public class AppOperator {

	/**
	 * Each entry point sets this just before it calls getAllSelected.
	 */
	private static String type="";
	
	/**
	 * When type is "app", every selected position is shifted down by one, so {1, 4} becomes [0,
	 * 3]; any other type leaves the positions as they are.
	 */
	public static ArrayList<Integer> getAllSelected(Set<Integer> sets, String type) {
		ArrayList<Integer>workItems=new ArrayList<Integer>(sets);
		int toRemove=-1;
		for(int i=0;i<workItems.size();i++){
			if(type.equals("app")){
				workItems.set(i, workItems.get(i)-1);
			}else{
				workItems.set(i, workItems.get(i));
			}
			
			if(workItems.get(i)<0){
				toRemove=i;
			}				
		}
		if(toRemove!=-1) workItems.remove(toRemove);	
		
		return workItems;
	}

	@SuppressWarnings("deprecation")
	public static void backupApp(final Set<Integer> sets, final List<ApplicationInfo> lists, final FileLister mFl) {
				
		AppBatch worker=new AppBatch(lists,mFl);
		// mode 0: backup
		worker.setMode(0);
		type = FileLister.getCurrentProvider() instanceof AppDataProvider ? "app" : "";
		ArrayList<Integer>workItems= getAllSelected(sets,type);
		worker.setWorkItems(workItems);		
		FeProgressDialog dlg= new FeProgressDialog(mFl, worker, false);
		dlg.start();
	}	
	
	public static void backup_unstall_App(final Set<Integer> sets, final List<ApplicationInfo> lists, final FileLister mFl) {
		
		Runnable run=new Runnable() {			
			@Override
			public void run() {
				mFl.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						uninstallApp(sets, lists, mFl);						
					}
				});
			}
		};
		
		AppBatch worker=new AppBatch(lists,mFl,run);
		worker.setMode(0);
		type = FileLister.getCurrentProvider() instanceof AppDataProvider ? "app" : "";
		ArrayList<Integer>workItems= getAllSelected(sets,type);
		worker.setWorkItems(workItems);
		
		FeProgressDialog dlg= new FeProgressDialog(mFl, worker, false);
		dlg.start();
	}

	@SuppressWarnings("deprecation")
	public static void uninstallApp(final Set<Integer> sets, final List<ApplicationInfo> lists, final FileLister mFl) {
		AppBatch worker=new AppBatch(lists,mFl);
		// Unlike the backup workers, the uninstall worker is also kept on mFl.
		mFl.mAppBatchWorker=worker;
		// mode 1: uninstall
		worker.setMode(1);
		type = FileLister.getCurrentProvider() instanceof AppDataProvider ? "app" : "";
		ArrayList<Integer>workItems= getAllSelected(sets,type);
		worker.setWorkItems(workItems);
		
		FeProgressDialog dlg= new FeProgressDialog(mFl, worker, false);
		dlg.start();
	}
}
