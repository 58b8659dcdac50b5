/*
 * Supplies new apps or plugins to the lister. gotoDir picks the request type from the path and
 * loads NewApp records through NewAppManager, getContentsNames turns them into names, and a click
 * launches an installed package or offers its download. The request type and start index are
 * static fields in NewAppManager, so the view provider's titles read the same value.
 * onProviderExit resets the index so the next entry loads again.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.utils.NetworkUtil;

public class NewAppDataProvider extends FeDataProviderBase {
	public NewAppManager manager;
	private List<String> appNames = new ArrayList<String>();
	public FileLister mlister;
	/**
	 * Replaced by each fetch in gotoDir; every index-based getter reads it in the order
	 * NewAppManager returned.
	 */
	public List<NewApp> newApps = new ArrayList<NewApp>();
	
	public NewAppDataProvider(FileLister lister, DataViewProvider viewProvider, int tabIndex) {
		super(lister, viewProvider, tabIndex);
		mlister = lister;
		manager = new NewAppManager(mlister.getApplicationContext());
	}
	
	@Override
	public int gotoDir(String fullPath, DIR_ENTER_MODE enterMode) {

		NewAppManager.initIconPath();
		// Any path other than "new_app" selects "plug"; NewAppViewDataProvider reads the same
		// static value for its title and tab.
		if(fullPath.equals("new_app"))
			NewAppManager.request_type = "market";
		else
			NewAppManager.request_type = "plug";
		int dataCount;
		// A refresh re-counts what is already loaded and fetches nothing.
		if (enterMode == DIR_ENTER_MODE.REFRESH) {
			dataCount = newApps.size();
		}else{
			 // An empty list forces startIndex to "0", so the first entry always fetches; with
			 // items loaded and startIndex other than "0", the old list is kept.
			 if(newApps.size()<=0)NewAppManager.startIndex="0";
			 if(NewAppManager.startIndex.equals("0"))
			  newApps = manager.getResult();
			dataCount = newApps.size();
		}		
		return dataCount;
	}
	
	@Override
	public String getWaitMessage() {
		return mlister.getString(R.string.wait_info);
	}
	
	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}
	
	@Override
	public void sortResultIfNeeded() {
		
	}

	@Override
	public int getHandleMode() {
		return 24;
	}

	@Override
	public List<String> getContentsNames() {
		
		try 
		{
			// getName indexes this list, so this must run after each load before names are read by
			// index.
			appNames = new ArrayList<String>();
			for (int i = 0; i < newApps.size(); i++) {
				appNames.add(newApps.get(i).name);
			}
			return appNames;
		} catch (Exception e) 
		{
			e.printStackTrace();
		}
		return appNames;		
	}

	@Override
	public String getName(int indexInAll) {
		return appNames.get(indexInAll);
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int indexInAll, long id) {	
		NewAppLongClickListener.popupMenu(
				newApps.get(indexInAll),
				FileLister.getInstance());
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int indexInAll, long id) 
	{
		final NewApp app = newApps.get(indexInAll);
		// Installed packages are launched from their ApplicationInfo, and a lookup failure is only
		// logged; otherwise the user is offered the download.
		if (FePackage.isPackageInstalled(
				app.packageName,
				getLister().getPackageManager())) 
		{
			try 
			{
				FePackage.runApplication (
						getLister(),
						getLister().getPackageManager().getApplicationInfo(
								app.packageName,
								0));
			} catch (PackageManager.NameNotFoundException e) {
				Log.e("NewAppError", e.getMessage());
			}
		}
		else
			NewAppManager.alertDownload(mlister,app);		
	}
	@Override
	public boolean isSingleInstance() {
		return false;
	}
	
	public String getIconPath (int position)
	{
		return newApps.get(position).iconUrl;
	}
	
	public String getApkPath (int position)
	{
		return newApps.get(position).apkUrl;
	}
	
	public String getSize (int position)
	{
		// instanceof is false only for a null element, which gets the fallback; the getters below
		// follow the same pattern.
		return newApps.get(position) instanceof NewApp ? newApps.get(position).size : "";
	}
	
	public String getVersion (int position)
	{
		return newApps.get(position) instanceof NewApp ? newApps.get(position).versionName : "";
	}
	
	public String getAuthor (int position)
	{
		return newApps.get(position) instanceof NewApp ? newApps.get(position).author : null;
	}
	
	public int getVersionNumber (int position)
	{
		return newApps.get(position) instanceof NewApp ? newApps.get(position).versionNumber : -1;
	}
	
	public String getPackageName (int position)
	{
		return newApps.get(position) instanceof NewApp ? newApps.get(position).packageName : null;
	}
	
	public String getDec (int position)
	{
		return newApps.get(position) instanceof NewApp ? newApps.get(position).des : "";
	}
	
	public boolean getOpenmarket (int position)
	{
		// Only the value 1 reads as true; 0 or any other value is false.
		return newApps.get(position).openMarket == 1;
	}
	
	@Override
	public void onProviderExit() 
	{
		newApps.clear();
		NewAppManager.startIndex = "0";
		NewAppManager.deleteCacheDirIfPossibile (getLister());
	}
	
	public String newAppOrSkin (int position)
	{
		return newApps.get(position) instanceof NewApp ? String.valueOf(newApps.get(position).id) : "skin" ;
	}

	public static void openNewAppIfPossibile (
			Activity activity,
			final String path)
	{
		// When the network check returns true the lister moves forward at once in mode 24, the
		// value getHandleMode gives; the same navigation is also handed to the warning as a
		// Runnable.
		if (NetworkUtil.showNetworkWarningIfPossibile(
				activity,
				activity.getString(R.string.network_no_connection), 
				new Runnable() {
			
			@Override
			public void run() 
			{
				FileLister.getInstance().gotoDirGeneric(
						path, 
						DIR_ENTER_MODE.FORWARD,
						24);
			}
		}, null))
		{
			FileLister.getInstance().gotoDirGeneric(
					path, 
					DIR_ENTER_MODE.FORWARD,
					24);
		}
	}
}
