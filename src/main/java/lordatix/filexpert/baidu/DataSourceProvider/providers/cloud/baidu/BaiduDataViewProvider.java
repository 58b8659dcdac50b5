/*
 * Draws the cloud listing as list rows or grid cells and limits the options menu for this tab.
 * List rows read BaiduFile display rows from the BaiduDataProvider by position, while grid cells
 * go through the logic file interface. Both show the folder icon for FileType.DIR and otherwise a
 * type-based icon.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class BaiduDataViewProvider extends FeDataViewProviderBase {

	/**
	 * Only these menu ids stay visible; every other id in FileLister.SYS_MENU_IMG is hidden.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search,
			R.id.SYS_CREATE, R.id.SYS_MORE};

	@Override
	public String getTabName() {
		return getLister().getString(R.string.baidu);
	}

	/** 该provider对应的Title */
	@Override
	public String getTitle() {
		return getLister().getCurrentPath();
	}

	@Override
	public void fillListItemView(FeDataViewProviderBase.ListViewHolder lvh, int position) {

		// The checkbox is shown and the info line hidden for every row, even when no BaiduFile
		// exists at the position.
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		BaiduDataProvider p = (BaiduDataProvider) getDataSource();
		BaiduFile file = p.getBaiduFile(position);
		if (file != null) {
			if (file.type == BaiduKeys.FileType.DIR)
				lvh.iv.setImageResource(R.drawable.folder);
			else
				setImageBasedOnFileType(position, lvh.iv);
			lvh.tv.setText(file.name);
		}
	}

	@Override
	public void fillGridItemView(FeDataViewProviderBase.GridViewHolder gvh, int position) {
		FeLogicFileDataProvider p = (FeLogicFileDataProvider) getDataSource();
		// The result is used without a null check, so the listing must be loaded before grid cells
		// are drawn.
		FeLogicFile file = p.getWritableLogicFile(position);
		if(file.getType() == BaiduKeys.FileType.DIR)
			gvh.iv.setImageResource(R.drawable.folder);
		else
			setImageBasedOnFileType(position, gvh.iv);

		gvh.tv.setText(file.getName());
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_file_operate;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	private boolean needMenu(int menuId) {
		boolean result = false;
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == menuId) {
				result = true;
				break;
			}
		}
		return result;
	}

	@Override
	public void processOptionsMenu(Menu menu) {

		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int menuId = FileLister.SYS_MENU_IMG[i][0];
			// findItem's result is used directly, so every id in SYS_MENU_IMG is expected to exist
			// in the menu.
			MenuItem m = menu.findItem(menuId);
			if (needMenu(menuId)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}
}//~
