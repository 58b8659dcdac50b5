/*
 * Renders the compressed-package category as list rows or grid cells and limits its options menu.
 * Every item shows its name from the data source, with an icon chosen by file type. Outside
 * simple-list mode, list rows also show the full path in a second text line. The thumbnail
 * interface gives each item its path as the tag, but getThumb returns null for any tag.
 * processOptionsMenu goes through every system menu id and shows only the four in menuArr.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.CompressedPackage;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class CompressedPackageDataViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider{
	
	public CompressedPackageDataViewProvider(FeDataProvider dp) {
		super(dp);
	}
	
	public CompressedPackageDataViewProvider() {
	
	}
	
	@Override
	public String getTabName() {
		return getLister().getString(R.string.compressed_package);
	}

	@Override
	public String getTitle() {
		return getLister().getString(R.string.compressed_package);
	}
	
	/**
	 * Returns null for every tag, so the row icon here is set by setImageBasedOnFileType in the
	 * fill methods.
	 */
	@Override
	public Drawable getThumb(String itemTag) {
		return null;
	}

	@Override
	public String getThumbTag(int position) {
		// The cast requires the data source to be a CompressedPackageDataProvider; any other type
		// throws ClassCastException here.
		CompressedPackageDataProvider mdp = (CompressedPackageDataProvider)getDataSource();
		return mdp.getPath(position);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		lvh.tv.setText(getDataSource().getName(position));
		// In simple-list mode the path line's visibility is not changed here, so only the name is
		// written.
		if (!isSimpleList()) {
			MyDocFsDataProvider mfp = (MyDocFsDataProvider)getDataSource();
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			lvh.tv_file_info.setText(mfp.getPath(position));
		}
		setImageBasedOnFileType(position, lvh.iv);
	}
	
	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		setImageBasedOnFileType(position, vh.iv);
	}
	
	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification;
	}
	
	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
	/**
	 * These are the menu ids this view keeps visible; every other id in FileLister.SYS_MENU_IMG is
	 * hidden by processOptionsMenu.
	 */
	private int[] menuArr = {
			R.id.SYS_SORT,
			R.id.menu_grid_batch,
			R.id.menu_search,
			R.id.SYS_MORE
		};
	private boolean needMenu(int id) {
		for (int i = 0; i < menuArr.length; i++) {
			if (menuArr[i] == id)
				return true;
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
            MenuItem m = menu.findItem(id);
            // findItem's result is used without a null check, so each id in SYS_MENU_IMG must
            // exist in the menu passed in.
            if (needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}
	
}
