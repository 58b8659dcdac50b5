/*
 * Draws the installed-app list and grid, with a fixed get-new-app entry at row 0, and sets the app
 * view's toolbar and visible menu items. Later rows are shifted by AppDataProvider.NumOfFixedItem
 * to reach the app index. They are then filled with the app's label, installed version and icon.
 * Icons are thumbnails keyed by package name, and the system default activity icon is the
 * fallback.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class AppDataViewProvider extends FeDataViewProviderBase implements DataViewProvider,DataThumbViewProvider{
	
	/**
	 * Unlike the search result view, the app view also keeps the search item.
	 */
	private int []menuArr = new int[]{R.id.SYS_SORT,R.id.menu_grid_batch,R.id.menu_search,R.id.SYS_MORE};

	public AppDataViewProvider(){
		super();
	}
	
	@Override
    public String getTitle(){
    	return getLister().getString(R.string.myapps);
    }
	
	@Override
	public String getTabName()
	{
		return getLister().getString(R.string.myapps);
	}
	
	protected void setItemImageView(ImageView iv,int position){
		processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(),iv,position);
	}
	
	@Override
	public void fillListItemView(ListViewHolder vh, int position) {
		if(position == 0){
			vh.tv.setText(getLister().getString(R.string.get_new_app));
			vh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.get_new_app));
			vh.ctv_sel.setVisibility(View.GONE);
		}
		else{
			// From here on, position is an app index: row 3 becomes app 2.
			position = position - AppDataProvider.NumOfFixedItem;
			AppDataProvider ap = (AppDataProvider)getDataSource();
			vh.tv.setText(ap.getName(position));
			vh.tv_file_info.setVisibility(View.VISIBLE);
			// The version is looked up by package name, which is "" for an index outside the list.
			vh.tv_file_info.setText(getLister().getString(R.string.installed_ver) + FePackage.getVersion(ap.getPackageName(position),getLister().getPackageManager()));
			setItemImageView(vh.iv, position);
		}
	}
	@Override
	public void fillGridItemView(GridViewHolder vh, int position) {
		if(position == 0){
			vh.tv.setText(getLister().getString(R.string.get_new_app));
			vh.iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.get_new_app));
		}
		else{
			position = position - AppDataProvider.NumOfFixedItem;
			AppDataProvider ap = (AppDataProvider)getDataSource();
			vh.tv.setText(ap.getName(position));
			setItemImageView(vh.iv, position);
		}
	}
	
	
	/**
	 * The path argument is a package name here, as getThumbTag supplies it. Null, empty or unknown
	 * names fall back to the default activity icon.
	 */
	public Drawable getThumb(String path) {
		Drawable defaultIcon = getLister().getPackageManager().getDefaultActivityIcon();
		if(path == null || path.length() == 0)
			return defaultIcon;
		try {
			Drawable icon = getLister().getPackageManager().getApplicationIcon(path);
			if(icon != null)
				return icon;
		} catch (PackageManager.NameNotFoundException e) {
			// unknown package: fall back to the default icon
		}
		return defaultIcon;
	}
	public String getThumbTag(int position) {
		AppDataProvider ap = (AppDataProvider)getDataSource();
		ApplicationInfo ai = ap.getRawData(position);
		// An index past the list gives "", which getThumb turns into the default icon.
		return ai == null ? "" : ai.packageName;
	}
	@Override
	public int getToolbarId() {
		return R.id.rv_toolbar_apps;
	}
	@Override
	public boolean isToolbarAlwaysOnTop() {
		return true;
	}
	
	private boolean needMenu(int id){
		for(int i = 0; i < menuArr.length; i ++) {
			if(menuArr[i] == id)
				return true;
		}
		return false;
	}
	@Override
	public void processOptionsMenu(Menu menu) {
		for(int i = 0;i < FileLister.SYS_MENU_IMG.length;i ++){
			int id = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(id);
			// Each call sets every listed menu id visible or hidden, so items from another view do
			// not stay shown.
			if(needMenu(id))
				 m.setVisible(true);
			else
				m.setVisible(false);
		}
	}
}
