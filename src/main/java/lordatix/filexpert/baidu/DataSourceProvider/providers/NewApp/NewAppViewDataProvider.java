/*
 * Renders NewAppDataProvider's records in list and grid cells and supplies their titles and icons.
 * Titles follow NewAppManager's static request type. Each cell hands processThumbnails a
 * packaged-app drawable as its default. getThumbTag gives an item's icon URL, and getThumb turns a
 * tag naming an image file into a drawable.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp;

import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class NewAppViewDataProvider extends FeDataViewProviderBase
	implements DataViewProvider, DataThumbViewProvider
{	
	@Override
	public String getTitle() {
		// Only "plug" gives the plugin title; any other request type set in gotoDir gives the
		// new-app one.
		return  NewAppManager.request_type.equals("plug") ? getLister().getString(
				R.string.get_new_plug) : getLister().getString(
						R.string.get_new_app);			
	}
		
	@Override
	public String getTabName() {
		return  NewAppManager.request_type.equals("plug") ? getLister().getString(
				R.string.get_new_plug) :getLister().getString(
						R.string.new_app);
	}
	
	@Override
	public void fillListItemView(ListViewHolder vh, int indexInAll) 
	{
		NewAppDataProvider provider = (NewAppDataProvider)getDataSource();
		PackageManager pm = getLister().getPackageManager();
		vh.tv.setText(provider.getName(indexInAll));
		String info = null;
		boolean installed;
		// The info line is built from author and install state. Author "Ann" with the package
		// installed gives "Ann - " plus the installed text; with neither author nor package the
		// line is hidden.
		if (provider.getAuthor(indexInAll) != null)
		{
			info = provider.getAuthor(indexInAll);
		}
		
		if (provider.getPackageName(indexInAll) != null)
		{
			final String packageName = provider.getPackageName(indexInAll);
			installed = FePackage.isPackageInstalled(packageName, pm);
			// Without an author the line holds the install state alone.
			info = info == null ? "" : info + " - ";
			if (installed)
				info = info + getLister().getString(
						R.string.installed);
			else
				info = info + getLister().getString(
						R.string.not_installed);
		}
		
		if (info == null)
			vh.tv_file_info.setVisibility(View.GONE);
		else
		{
			vh.tv_file_info.setVisibility(View.VISIBLE);
			vh.tv_file_info.setText(info);
		}
		
 		// The same default drawable is used for list and grid cells.
 		processThumbnails(SkinUtil.getDrawable(R.drawable.apk_package), vh.iv, indexInAll);
	
	}
				
	
	@Override
	public void fillGridItemView(  GridViewHolder gvh, int indexInAll) 
	{
		NewAppDataProvider adp = (NewAppDataProvider)getDataSource();
		gvh.tv.setText(adp.getName(indexInAll));
	
	 	processThumbnails(SkinUtil.getDrawable(R.drawable.apk_package), gvh.iv, indexInAll);
 		
	}
	
	@Override
	public int getToolbarId() {
		return R.id.toolbar_main_page;
	}
	
	@Override
	public boolean isToolbarAlwaysOnTop() {
		return false;
	}
	
	@Override
	public Drawable getThumb (String itemTag)
	{
		// Only tags that name an image file are loaded through NewAppManager.getIcon; any other
		// tag yields null.
		return FileOperator.isImageFile(itemTag) ? new BitmapDrawable(
				NewAppManager.getIcon(itemTag)) :
			null;
	}
	
	@Override
	public String getThumbTag (int indexInAll)
	{
		NewAppDataProvider dp = (NewAppDataProvider)getDataSource();
		// The tag is the record's icon URL, so getThumb decides by that URL's file type.
		return dp.getIconPath(indexInAll);
	}
}
