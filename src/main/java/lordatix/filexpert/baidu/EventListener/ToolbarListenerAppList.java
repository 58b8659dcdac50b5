/*
 * Handles the app-list toolbar: backup, uninstall, select all and back. ToolbarListenerBase gets
 * the BUTTONS table and calls executeClick with the id of the touched button layout. Backup and
 * uninstall act on the current provider's multi-selection, together with the full app list from an
 * AppDataProvider or a SearchAppResultDataProvider.
 */
package lordatix.filexpert.baidu.EventListener;

import android.content.pm.ApplicationInfo;

import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchAppResultDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.app.AppDataProvider;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.utils.AppOperator;

public class ToolbarListenerAppList extends ToolbarListenerBase
{
	/**
	 * Each row groups a button's layout, image and text view ids, its normal and pressed drawables
	 * and its label string.
	 */
	private static final int[][]	BUTTONS	= { { R.id.tb_app_btn2, R.id.ib_uninstall, R.id.tb_app_tv2, R.drawable.btn_uninstall_normal, R.drawable.btn_uninstall_pressed, R.string.uninstall },
			{ R.id.tb_app_btn1, R.id.ib_backup, R.id.tb_app_tv1, R.drawable.btn_backup_normal, R.drawable.btn_backup_pressed, R.string.backup },
			{ R.id.tb_app_btn3, R.id.ib_tselall, R.id.tb_app_tv3, R.drawable.menu_sel_normal, R.drawable.menu_sel_press, R.string.selall },
			{ R.id.toolbar_app_list_back, R.id.toolbar_app_list_back_img, R.id.toolbar_app_list_back_txt, R.drawable.btn_back_normal, R.drawable.btn_back_pressed, R.string.back } };


	private FileLister			mLister;

	public ToolbarListenerAppList(FileLister act)
	{
		super(BUTTONS, act);
		mLister = act;
	}

	@Override
	protected void executeClick(int touchedViewId)
	{
		FeDataProvider dp = FileLister.getCurrentProvider();
		// Stays empty when the provider is neither app provider type, and is then passed on as is.
		List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();

		switch (touchedViewId)
		{
		case R.id.tb_app_btn1:	
			// The SD card check comes before the selection check, so with no card a toast shows
			// even if nothing is selected.
			if (!FeUtil.isHasSDCard())
			{   
				// 无sdcard，备份失败
				FeUtil.showToast(mLister, mLister.getString(R.string.no_sdcard)+ ", " + mLister.getString(R.string.backup_failed));
				return ;
			}
			// With nothing selected, the button does nothing.
			if (!dp.getMulResult().isEmpty())
			{   
				if (dp instanceof AppDataProvider)
				{
					apps = ((AppDataProvider)dp).getAllApps();
				}
				else if (dp instanceof SearchAppResultDataProvider) { 
					apps = ((SearchAppResultDataProvider)dp).getAllApps();
				}
				AppOperator.backupApp(dp.getMulResult(), apps, mLister);
				
			} 
			
			break;
		case R.id.tb_app_btn2:
			if (!dp.getMulResult().isEmpty())
			{	
				if (dp instanceof AppDataProvider)
				{
					apps = ((AppDataProvider)dp).getAllApps();
				}
				else if (dp instanceof SearchAppResultDataProvider) {
					apps = ((SearchAppResultDataProvider)dp).getAllApps();
				}
				
				// The auto-backup setting decides between backup-then-uninstall and plain
				// uninstall.
				if (FileLister.getInstance().mSettings.isAutoAppBackupEnabled_uninstall())
				{	//自动备份;
					AppOperator.backup_unstall_App(dp.getMulResult(), apps, mLister);
				} else {
					AppOperator.uninstallApp(dp.getMulResult(), apps, mLister);
				}
				
			}
			break;

		case R.id.tb_app_btn3:
			this.onClickSelectAll(touchedViewId);
			break;
		case R.id.toolbar_app_list_back:
			mLister.backProcess();
			break;
		}
	}

}
