/*
 * Fills list rows and grid cells for a KDriveDataProvider and trims its options menu. Both fill
 * methods go through one private helper, so list and grid always show the same folder or type icon
 * and name. The title follows the provider's current listing path.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kdrive;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * 快盘的列表和网格：目录或按类型的图标和名称；菜单只有"更多"
 */
public class KDriveDataViewProvider extends FeDataViewProviderBase {

	@Override
	public String getTitle() {
		// Falls back to the tab name whenever the provider reports no listing path.
		String path = ((KDriveDataProvider) getDataSource()).getListingPath();
		return path != null ? path : getTabName();
	}

	@Override
	public String getTabName() {
		return getLister().getString(R.string.kdrive);
	}

	@Override
	public void fillListItemView(ListViewHolder holder, int position) {
		// Only list rows touch the selection checkbox and the info line; grid cells get just the
		// shared icon and name step.
		holder.ctv_sel.setVisibility(View.GONE);
		holder.tv_file_info.setVisibility(View.GONE);
		fill(holder.iv, holder.tv, position);
	}

	@Override
	public void fillGridItemView(GridViewHolder holder, int position) {
		fill(holder.iv, holder.tv, position);
	}

	private void fill(ImageView iv, TextView tv, int position) {
		if (((KDriveDataProvider) getDataSource()).isFolder(position)) {
			iv.setImageResource(R.drawable.folder);
		} else {
			setImageBasedOnFileType(position, iv);
		}
		tv.setText(getDataSource().getName(position));
	}

	@Override
	public int getToolbarId() {
		return 0;
	}

	@Override
	public boolean isToolbarAlwaysOnTop() {
		return false;
	}

	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++) {
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem item = menu.findItem(id);
			// Each id comes from the first column of SYS_MENU_IMG and is hidden unless it is
			// SYS_MORE; the menu must contain every listed id, since a missing one gives a null
			// item here.
			item.setVisible(id == R.id.SYS_MORE);
		}
	}
}
