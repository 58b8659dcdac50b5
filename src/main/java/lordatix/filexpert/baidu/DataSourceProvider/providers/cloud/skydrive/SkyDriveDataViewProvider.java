/*
 * Draws the SkyDrive listing: the title, the tab name, list and grid cells, and which options-menu
 * items show. It reads everything by position from the provider returned by getDataSource, which
 * it casts to SkyDriveDataProvider, so it has to be paired with one.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.skydrive;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class SkyDriveDataViewProvider extends FeDataViewProviderBase{
	/**
	 * Ids of the options-menu items kept visible; every other id in FileLister.SYS_MENU_IMG is
	 * hidden.
	 */
	private int []menuArr = {
		R.id.SYS_SORT,
		R.id.menu_grid_batch,
		R.id.menu_search,
		R.id.SYS_CREATE,
		R.id.SYS_MORE,
	};
	/**
	 * Falls back to the localized name while the provider's listing path is still null, before the
	 * first successful listing.
	 */
	@Override
	public String getTitle() {
		SkyDriveDataProvider p = (SkyDriveDataProvider) getDataSource();
		String path = p.getListingPath();
		if(path == null){
			path = this.getLister().getString(R.string.skydrive);
		}
		return path;
	}

	@Override
	public String getTabName() {
		return this.getLister().getString(R.string.skydrive);
	}

	/**
	 * The selection checkbox is always shown and the info line hidden. Type 1 gets the folder
	 * icon, and anything else gets an icon chosen by position.
	 */
	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		lvh.ctv_sel.setVisibility(View.VISIBLE);
		lvh.tv_file_info.setVisibility(View.GONE);
		SkyDriveDataProvider p = (SkyDriveDataProvider) getDataSource();
		FeLogicFile f = p.getWritableLogicFile(position);
		if(f != null){
			if(f.getType() == 1){
				lvh.iv.setImageResource(R.drawable.folder);
			}
			else{
				setImageBasedOnFileType(position, lvh.iv);
			}
			lvh.tv.setText(f.getName());
		}
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		SkyDriveDataProvider p = (SkyDriveDataProvider) getDataSource();
		FeLogicFile f = p.getWritableLogicFile(position);
		if(f != null){
			if(f.getType() == 1){
				gvh.iv.setImageResource(R.drawable.folder);
			}
			else{
				setImageBasedOnFileType(position, gvh.iv);
			}
			gvh.tv.setText(f.getName());
		}
	}
	@Override
	public int getToolbarId() {
		return R.id.toolbar_file_operate;
	}
	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	private boolean needMenu(int id){
		for(int i = 0;i < menuArr.length;i++){
			if(menuArr[i] == id)
				return true;
		}
		return false;
	}
	/**
	 * Each entry's first element is a menu id. Every such id is set to visible or hidden, so the
	 * menu is fully reset on each call.
	 */
	@Override
	public void processOptionsMenu(Menu menu) {
		for(int mrr[] : FileLister.SYS_MENU_IMG){
			int menuId = mrr[0];
			MenuItem m = menu.findItem(menuId);
			if(needMenu(menuId)){
				m.setVisible(true);
			}
			else{
				m.setVisible(false);
			}
		}
	}
}
