/*
 * Shows virtual-file-system listings (remote shares or the inside of an archive) as list rows,
 * grid cells, a tab name and a path title, and sets the toolbar and options menu by the provider's
 * current VFS mode. Each method reads the attached data source through getDataSource() and casts
 * it, so the source must be a VfsDataProvider (getTitle only needs a FeLogicFileDataProvider).
 * List rows add an info line with size and date unless simple-list mode is on. Archive mode gets
 * its own toolbar and a smaller menu set. Thumbnails are tagged by item path and made only for
 * image files.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.vfs;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class VfsDataViewProvider extends FeDataViewProviderBase implements DataViewProvider, DataThumbViewProvider
{
	public VfsDataViewProvider(final VfsDataProvider dp)
	{
		super(dp);
	}
	
	
	/**
	 * Leaves the data source unset; only getTitle copes with that, returning an empty string,
	 * while the other methods cast and call it directly.
	 */
	public VfsDataViewProvider(){}

	@Override
	public String getTabName() {
		VfsDataProvider vp = (VfsDataProvider) getDataSource();
		final FeLogicFile f = vp.getCurrentPathLogicFile();
		
		// The tab is labelled with the provider's scheme for the current path; with no current
		// path file it falls back to the base class name.
		if (f != null) return vp.getScheme(f);
		else return super.getTabName();
	}

	@Override
	public void fillListItemView(lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase.ListViewHolder vh, int position) {
		
		VfsDataProvider vp = (VfsDataProvider) getDataSource();
	  
		// Simple-list mode hides the info line and skips the file lookup entirely.
		if (isSimpleList()){
			vh.tv_file_info.setVisibility(View.GONE);
		}else {
			vh.tv_file_info.setVisibility(View.VISIBLE);

			String s = vp.getPath(position);
			if (s != null){

				// Any exception while reading type, size or modification time hides the info line
				// instead of failing the whole row.
				try{
					FeLogicFile f = vp.getFile(position);					
					if (f != null){
						// type 1: directory, shown without size
						if (f.getType() == 1)
							vh.tv_file_info.setText(FeUtil.getLastModifiedString(f.lastModified())); 
						else
							vh.tv_file_info.setText(FeUtil.getFileSizeShowStr(f.length()) + " | " + FeUtil.getLastModifiedString(f.lastModified()));	
					}
				}catch(Exception e)
				{
					vh.tv_file_info.setVisibility(View.GONE);
				}

			}
			else{
				vh.tv_file_info.setVisibility(View.GONE);
			}
		}
		
		
		// Name and icon are set in both simple and detailed modes.
		vh.tv.setText(vp.getName(position));
		setItemImageView(vh.iv, position);
	}
	
	
	/**
	 * Picks the row icon: a missing file gets the generic file drawable, type 0 is delegated to
	 * setImageBasedOnFileType, and every other type shows the folder drawable.
	 */
	private void setItemImageView(ImageView iv, int position) {
		VfsDataProvider provider = (VfsDataProvider) getDataSource();
		
		FeLogicFile file = provider.getFile(position);
		
		if (file == null) {
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.file));
		} else {
			// type 0: regular file
			if (file.getType() == 0) {
				setImageBasedOnFileType(position, iv);
			} else {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
			}
		}
	}


	/**
	 * Grid cells show only the name and icon, with no info line.
	 */
	@Override
	public void fillGridItemView(lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase.GridViewHolder vh, int position) {
		FeDataProvider dp = this.getDataSource();
		vh.tv.setText(dp.getName(position));
		
		setItemImageView(vh.iv, position);
	}


	@Override
	public String getTitle()
	{
		// A missing provider or current path yields "", so the title is never null.
		String s;
		FeLogicFileDataProvider provider = (FeLogicFileDataProvider) getDataSource();
		if (provider == null) {
			s = "";
		} else {
			FeLogicFile file = provider.getCurrentPathLogicFile();
			if (file == null) {
				s = "";
			} else {
				s = file.getHumanReadablePath();
			}
		}
		return s;
	}


	/**
	 * Menu items shown outside archive mode; needMenu looks ids up by linear scan.
	 */
	private int[] remoteMenu = { R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search, R.id.SYS_BATCH, R.id.SYS_CREATE, R.id.SYS_MORE, };

	/**
	 * Archive mode drops SYS_BATCH and SYS_CREATE, so no batch or create actions inside an
	 * archive.
	 */
	private int[] compressMenu = { R.id.SYS_SORT, R.id.menu_grid_batch, R.id.menu_search, R.id.SYS_MORE, };
	

	@Override
	public int getToolbarId()
	{
		int toolbarId = R.id.toolbar_file_operate;
		FeDataProvider dp = getDataSource(); // 配置工具条
		if (dp instanceof VfsDataProvider)
		{
			VfsDataProvider vdp = (VfsDataProvider) dp;
			// mode 5: browsing inside a compressed archive
			if (vdp.getCurrentVfsMode() == VfsDataProvider.VFS_ARCHIVE)
				toolbarId = R.id.toolbar_compress_file_view;

		}
		return toolbarId;
	}


	@Override
	public boolean isToolbarAlwaysOnTop()
	{
		return true;
	}

	/**
	 * For example, SYS_CREATE in archive mode is absent from compressMenu, so this returns false
	 * and processOptionsMenu hides it.
	 */
	private boolean needMenu(int id, int vfsMode)
	{
		int[] ids;
		if (vfsMode == VfsDataProvider.VFS_ARCHIVE) ids = compressMenu;
		else ids = remoteMenu;

		for (int i = 0; i < ids.length; i++)
		{
			if (ids[i] == id) return true;
		}

		return false;
	}

	@Override
	public void processOptionsMenu(final Menu menu)
	{
		FeDataProvider dp = getDataSource();
		if (dp instanceof VfsDataProvider)
		{
			VfsDataProvider vdp = (VfsDataProvider) dp;
			int vfsMode = vdp.getCurrentVfsMode();
			// Shows or hides every id in the first column of FileLister.SYS_MENU_IMG; each must
			// exist in the menu, since findItem's result is used without a null check.
			for (int index = 0; index < FileLister.SYS_MENU_IMG.length; index++)
			{
				int id = FileLister.SYS_MENU_IMG[index][0];
				MenuItem m = menu.findItem(id);
				if (needMenu(id, vfsMode)) m.setVisible(true);
				else m.setVisible(false);
			}
		}
	}

	@Override
	public Drawable getThumb(String thumbId) 
	{
		// Only image files get a thumbnail; all others return null.
		if (FileOperator.isImageFile(thumbId))
		{
			return this.getImageThumb(thumbId);
		}
		else
			return null;
	}


	@Override
	public String getThumbTag(int position) {
		
		VfsDataProvider vp = (VfsDataProvider)getDataSource();
		return vp.getPath(position);
	}
	
}
