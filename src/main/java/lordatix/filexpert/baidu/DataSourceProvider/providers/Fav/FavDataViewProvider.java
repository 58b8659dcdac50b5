/*
 * Draws bookmark entries from FavDataProvider. List rows show the name and path, and grid cells
 * show the name. Entries whose FeLogicFile has type 1 get the folder icon; all others get an icon
 * chosen by file type. Each item therefore builds one FeLogicFile per fill just to read its type.
 * The options menu is cut down to sort, grid batch, batch and more.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Fav;

import android.view.Menu;
import android.view.MenuItem;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class FavDataViewProvider extends FeDataViewProviderBase{
	public String getTitle() {
		return getLister().getString(R.string.bookmark);
	}
	@Override
	public String getTabName() {
		return getLister().getString(R.string.bookmark);
	}
	@Override
	public void fillListItemView(ListViewHolder lvh,int position) {
		FavDataProvider provider = (FavDataProvider) getDataSource();
		lvh.tv.setText(provider.getName(position));
		lvh.tv_file_info.setText(provider.getPath(position));
		if (provider.getWritableLogicFile(position).getType() == 1)
		{
			lvh.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.folder));
		}
		else
		{
			setImageBasedOnFileType(position, lvh.iv);
		}
	}
	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		vh.tv.setText(getDataSource().getName(position));
		FavDataProvider provider = (FavDataProvider) getDataSource();
		if (provider.getWritableLogicFile(position).getType() == 1)
		{
			vh.iv.setImageDrawable(getLister().getResources().getDrawable(R.drawable.folder));
		}
		else
		{
			setImageBasedOnFileType(position, vh.iv);
		}
	}
	@Override
    public int getToolbarId() {
        return R.id.toolbar_bookmark;
    }
	@Override
	public boolean isToolbarAlwaysOnTop()
	{
		return true;
	}
	/**
	 * Menu ids that stay visible on the bookmark tab; needMenu scans this array linearly.
	 */
	private int[] menuArr = { R.id.SYS_SORT, R.id.menu_grid_batch , R.id.SYS_BATCH,R.id.SYS_MORE};
	private boolean needMenu(int menuId)
	{
		for (int i = 0 ; i < menuArr.length; i++)
		{
			if (menuArr[i] == menuId)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Each id in the first column of FileLister.SYS_MENU_IMG is shown if needMenu accepts it and
	 * hidden otherwise.
	 */
	@Override
	public void processOptionsMenu(Menu menu) {
		for (int i =0 ; i < FileLister.SYS_MENU_IMG.length; i++)
        {
            int index = FileLister.SYS_MENU_IMG[i][0];
            MenuItem m = menu.findItem(index);
            if (needMenu(index))
            {
            	m.setVisible(true);
            }
            else
            {
            	m.setVisible(false);
            }
        }
	}
}
