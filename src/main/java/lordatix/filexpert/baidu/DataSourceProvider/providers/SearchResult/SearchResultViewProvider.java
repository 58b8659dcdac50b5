/*
 * Draws the search result list and grid and sets up their toolbar and menu. Each row reads its
 * name, path and file from SearchResultDataProvider by position. It shows a file-type image or a
 * folder icon and uses the path as the thumbnail tag. The options menu shows only the items listed
 * in menuArr.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult;

import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class SearchResultViewProvider extends FeDataViewProviderBase implements DataThumbViewProvider{
	/**
	 * Only these option menu ids stay visible; every other id in FileLister.SYS_MENU_IMG is
	 * hidden.
	 */
	private int []menuArr = new int[]{R.id.SYS_SORT,R.id.menu_grid_batch,R.id.SYS_MORE};
	
	public SearchResultViewProvider(){
		super();
	}
	
	@Override
    public String getTitle()
    {
    	return getLister().getString(R.string.search_result);
    }
	
	@Override
	public String getTabName()
	{
		return getLister().getString(R.string.search);
	}
	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		SearchResultDataProvider ldp = (SearchResultDataProvider)getDataSource();
		// A simple list hides the second line; otherwise it shows the full path, so results from
		// different folders can be told apart.
		if(isSimpleList())
			vh.tv_file_info.setVisibility(View.GONE);
		else
		{
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(ldp.getPath(position));
		}
		vh.tv.setText(ldp.getName(position));
		setItemImageView(vh.iv, position);
	}
	@Override
	public void fillGridItemView(GridViewHolder gvh, int position) {
		gvh.tv.setText(getDataSource().getName(position));
		setItemImageView(gvh.iv, position);
	}

	private void setItemImageView(ImageView iv,int position){
		SearchResultDataProvider ldp = (SearchResultDataProvider)getDataSource();
		FeLogicFile file = ldp.getFile(position);
		// type 0: normal file
		if(file.getType() == 0){
			setImageBasedOnFileType(position, iv);
		}
		else {
			iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.folder));
		}
	}
	
	@Override
	public int getToolbarId(){
		return R.id.toolbar_search_result_list;
	}
	@Override
	public boolean isToolbarAlwaysOnTop(){
		return true;
	}
	public Drawable getThumb(String filePathName) {
		// The tests run in order APK, image, video, audio. A name that matches none of them gets
		// no thumbnail (null).
		return FileOperator.isApkPackage(filePathName) ? getApkIcon(filePathName): FileOperator.isImageFile(filePathName) ? 
				getImageThumb(filePathName) : FileOperator.isVideoFile(filePathName) ? getVideoThumb(filePathName) : FileOperator.isAudioFile(filePathName) ? getMusicThumb(filePathName) : null;
	}
	public String getThumbTag(int position) {
		SearchResultDataProvider p = (SearchResultDataProvider)getDataSource();
		// The full path is the tag, so two results with the same name still get distinct tags.
		return p.getPath(position);
	}
	
	private boolean needMenu(int id)
	{
		for(int i = 0; i < menuArr.length; i ++) {
			if(menuArr[i] == id)
				return true;
		}
		return false;
	}
	
	@Override
	public void processOptionsMenu(Menu menu)
	{
		for(int i = 0;i < FileLister.SYS_MENU_IMG.length;i ++)
		{
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			// Each call sets every listed id visible or hidden, so the menu matches this view
			// whatever the previous view showed.
			if(needMenu(id))
				 m.setVisible(true);
			else
				 m.setVisible(false);
		}
	}
}
