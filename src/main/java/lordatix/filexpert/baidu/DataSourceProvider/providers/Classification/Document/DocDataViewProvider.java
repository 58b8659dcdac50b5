/*
 * Draws the document category. Each list row shows the file name, adds the full path from
 * MyDocFsDataProvider when the list is not simple, and sets an icon by file type. Grid cells show
 * only the name and icon. The title and tab name use different strings. processOptionsMenu hides
 * every system menu entry except the four ids in menuArr.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Document;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class DocDataViewProvider extends FeDataViewProviderBase {

	@Override
	public String getTitle() {
		return getLister().getString(R.string.documents);
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.docs);
	}

	@Override
	public void fillListItemView(ListViewHolder lvh, int position) {
		lvh.tv.setText(getDataSource().getName(position));
		if (!isSimpleList()) {
			// The cast requires the data source to be a MyDocFsDataProvider, such as
			// DocDataProvider; any other type throws ClassCastException.
			MyDocFsDataProvider mfp = (MyDocFsDataProvider)getDataSource();
			lvh.tv_file_info.setVisibility(View.VISIBLE);
			lvh.tv_file_info.setText(mfp.getPath(position));
		}
		setImageBasedOnFileType(position, lvh.iv);
	}

	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		gvh.tv.setText(getDataSource().getName(position));
		setImageBasedOnFileType(position, gvh.iv);
	}
	
	@Override
	public int getToolbarId() {
		return R.id.toolbar_classification;
	}
	
	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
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
		// Takes column 0 of every SYS_MENU_IMG row as a menu id. An id found by the linear scan of
		// menuArr is shown and any other is hidden.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
            MenuItem m = menu.findItem(id);
            if (needMenu(id)) {
				m.setVisible(true);
			} else {
				m.setVisible(false);
			}
		}
	}
	
}
