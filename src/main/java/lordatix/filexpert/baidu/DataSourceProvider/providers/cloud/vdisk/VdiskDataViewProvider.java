/*
 * Supplies the list and grid display for Vdisk listings on top of FeDataViewProviderBase. The
 * title and tab name come from the data source's listing path or from the vdisk string. Each item
 * view reads its FeLogicFile by position from the data source, and the options menu is filtered
 * against a fixed set of ids. The data source is cast to both VdiskDataProvider and
 * FeLogicFileDataProvider, so it must be usable as both.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.vdisk;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class VdiskDataViewProvider extends FeDataViewProviderBase {

	@Override
	public String getTitle() {
		// A null listing path falls back to the localized vdisk label.
		String path = ((VdiskDataProvider) getDataSource()).getListingPath();
		if (path == null)
			path = getLister().getString(R.string.vdisk);
		return path;
	}

	@Override
	public void fillListItemView(ListViewHolder holder, int position) {
		// The list row keeps its selection check box visible and hides the file-info line; the
		// grid version leaves both as they are.
		holder.ctv_sel.setVisibility(View.VISIBLE);
		holder.tv_file_info.setVisibility(View.GONE);
		FeLogicFileDataProvider provider = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = provider.getWritableLogicFile(position);
		// Type 1 gets the fixed folder icon; any other type gets an icon chosen by position
		// through the base class.
		if (file.getType() == 1) {
			holder.iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(position, holder.iv);
		}
		holder.tv.setText(file.getName());
	}

	@Override
	public void fillGridItemView(GridViewHolder holder, int position) {
		FeLogicFileDataProvider provider = (FeLogicFileDataProvider) getDataSource();
		FeLogicFile file = provider.getWritableLogicFile(position);
		if (file.getType() == 1) {
			holder.iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(position, holder.iv);
		}
		holder.tv.setText(file.getName());
	}

	@Override
	public int getToolbarId() {
		return R.id.toolbar_file_operate;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.vdisk);
	};

	/*
	 * 底部菜单显示设置
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search, R.id.SYS_CREATE, R.id.SYS_MORE };

	/**
	 * Scans menuArr in order and returns true only when the id matches one of its five entries.
	 */
	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		// Column 0 of each SYS_MENU_IMG row is a menu id; the item is shown when needMenu accepts
		// it and hidden otherwise, so SYS_SORT stays visible while ids outside menuArr are hidden.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(id);
			if (needMenu(id)) {
				item.setVisible(true);
			} else {
				item.setVisible(false);
			}
		}
	};

}
