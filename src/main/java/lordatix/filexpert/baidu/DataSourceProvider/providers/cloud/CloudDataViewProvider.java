/*
 * Supplies the cloud section's title, tab name, list rows, grid cells and options-menu visibility
 * for a FileLister backed by a CloudDataProvider. How a row is drawn depends on the lister's
 * current path. On the account-type page each row is a service name with no info line or check
 * box. Elsewhere, row 0 is the create-account entry and the other rows are stored servers.
 * setItemImageView picks each icon by matching a display name or a server's mCloudClassName
 * against localized strings, and falls back to a generic cloud icon.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class CloudDataViewProvider extends FeDataViewProviderBase implements DataViewProvider
{

	@Override
	public String getTitle()
	{
		return getLister().getString(R.string.my_cloud_title);
	}
	@Override
	public String getTabName()
	{
		return getLister().getString(R.string.my_cloud_title);
	}
	
	
	/**
	 * On the account-type page the icon comes from comparing provider.getName with localized
	 * service names, so a row whose name equals R.string.kanbox gets the kanbox icon. On other
	 * pages the icon comes from the stored server at that position.
	 */
	private void setItemImageView(ImageView iv,int position)
	{
		// set icons.
		CloudDataProvider provider = (CloudDataProvider) this.getDataSource();
		FileLister lister = this.getLister();
		// do something according to current opening lister's path ...
		String path = lister.getCurrentPath();// get current lister's path ...
		if (CloudDataProvider.CLOUD_ACCOUNT_URL.equals(path))
		{
			String name = provider.getName(position);
			// icons are chosen by comparing the displayed (localized) names.
			if (name.equals(getLister().getString(R.string.dropbox))) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.dropbox));
			}
			else if (name.equals(getLister().getString(R.string.boxnet))) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.boxnet));
			}
			else if (name.equals(getLister().getString(R.string.kanbox))) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.kanbox));
			}
			else if (name.equals(getLister().getString(R.string.vdisk))) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.vdisk));
			}
			else if (name.equals(getLister().getString(R.string.baidu))) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_baidu));
			}
			else if (name.equals(getLister().getString(R.string.kdrive))) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_kdrive));
			}
			else if (name.equals(getLister().getString(R.string.skydrive))) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud_skydrive));
			}
			else {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.cloud));
			}
		}
		else
		{
			// Outside the account-type page, position 0 always gets the create-new-account icon
			// and is never looked up as a server.
			if (position == 0) {
				iv.setImageDrawable(SkinUtil.getDrawable(R.drawable.create_new_account));
			}
			else {
				CloudStorageMgr.CloudStorage storage = provider.getServer(position);
				
				// resId starts as the generic cloud icon, so a null server or an unmatched class
				// name keeps that icon.
				int resId = R.drawable.cloud;

				if (storage == null) {
					resId = R.drawable.cloud;
				}
				else {
					String cName = storage.mCloudClassName;
					if (lister.getString(R.string.dropbox).equals(cName)) {
						resId = R.drawable.dropbox;
					}
					else if (lister.getString(R.string.boxnet).equals(cName)) {
						resId = R.drawable.boxnet;
					}
					else if (lister.getString(R.string.kanbox).equals(cName)) {
						resId = R.drawable.kanbox;
					}
					else if (lister.getString(R.string.vdisk).equals(cName)) {
						resId = R.drawable.vdisk;
					}
					else if ("BaiduCD".equals(cName)) {
						resId = R.drawable.cloud_baidu;
					}
					else if (lister.getString(R.string.kdrive).equals(cName)) {
						resId = R.drawable.cloud_kdrive;
					}
					else if (lister.getString(R.string.skydrive).equals(cName)) {
						resId = R.drawable.cloud_skydrive;
					}
					else {
						resId = R.drawable.cloud;
					}
				}
				iv.setImageDrawable(SkinUtil.getDrawable(resId));
			}
		}
		
		return;
	}
	@Override
	public void fillListItemView( ListViewHolder vh,int position)
	{
			// The cast requires the lister's data source to be a CloudDataProvider.
			CloudDataProvider provider = (CloudDataProvider)this.getDataSource();
		
			
			// do something according to current opening lister's path ...
			String curPath = getLister().getCurrentPath();// get current lister's path ...
			if (CloudDataProvider.CLOUD_ACCOUNT_URL.equals(curPath)) {
					vh.tv_file_info.setVisibility(View.GONE);
					vh.tv.setText(provider.getName(position));
					setItemImageView(vh.iv, position);
					vh.ctv_sel.setVisibility(View.GONE);
			}
			else {
				vh.tv.setText(provider.getName(position));
				setItemImageView(vh.iv, position);
				
					
				// Rows that the provider flags with isFalseIndex get no check box, no info line
				// and the plain list selector background.
				if (provider.isFalseIndex(position)) {
					vh.ctv_sel.setVisibility(View.GONE);
					vh.tv_file_info.setVisibility(View.GONE);
					vh.ll.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.listselector));
				}
				else {
					// serverInfo is never filled, so on pages other than CLOUD_URL the info line
					// is visible but blank.
					String serverInfo = "";
					if (CloudDataProvider.CLOUD_URL.equals(curPath)) {// current lister lists all cloud servers.
						vh.tv_file_info.setVisibility(View.GONE);
					}
					else {
						vh.tv_file_info.setVisibility(View.VISIBLE);
						vh.tv_file_info.setText(serverInfo);
					}
				}
			}
	}
	
	
	@Override
	public void fillGridItemView( GridViewHolder vh,int position)
	{
		// Grid cells take their text from the lister's contents container, while list rows take it
		// from the provider.
		vh.tv.setText(this.getLister().mContentsContainer.getItem(position));
		setItemImageView(vh.iv, position);
	}
	@Override
	public int getToolbarId()
	{
		return 0;
	}
	
	@Override
	public boolean isToolbarAlwaysOnTop()
	{
		return true;
	}
	
	/**
	 * Only these menu ids stay visible while this view is active; needMenu checks membership with
	 * a linear scan.
	 */
	private int[] menuArr={R.id.menu_grid_batch,R.id.SYS_MORE};
	private boolean needMenu(int menuId)
	{
		for(int i=0;i<menuArr.length;i++)
			if(menuArr[i]==menuId)
				return true;
		return false;
	}
	
	@Override 
	public void processOptionsMenu(Menu menu)
	{
		// Goes through every system menu id in column 0 of SYS_MENU_IMG and shows it only if
		// menuArr lists it, hiding all the others.
		for (int i = 0; i < FileLister.SYS_MENU_IMG.length; i++){
			
			int menuId = FileLister.SYS_MENU_IMG[i][0];
			MenuItem m = menu.findItem(menuId);
			if(needMenu(menuId))
				m.setVisible(true);
			else
				m.setVisible(false);
		}
	}

}
