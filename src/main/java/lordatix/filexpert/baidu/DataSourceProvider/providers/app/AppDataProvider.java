/*
 * Lists installed applications and also serves as a search source over them. gotoDir fills
 * mAllAppInfo from the package manager and honours the show-all-apps setting. Sorting, names,
 * clicks and search all read that list, so gotoDir must run first. The view shows one fixed
 * get-new-app entry ahead of the apps, so view positions are app indexes plus NumOfFixedItem.
 * Search copies matching entries into the inherited seachAppResult list.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.app;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp.NewAppDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchResultDataSource;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.statistics.StatisticsHelper;

public class AppDataProvider extends FeDataProviderBase implements FeDataProvider,PasteboardDataProvider,SearchResultDataSource{
	private List<ApplicationInfo> mAllAppInfo = null;
	private List<String> appNames = null;
	/**
	 * Read from settings at construction and in onSettingsChanged; used only when gotoDir lists
	 * apps.
	 */
	private boolean showAllApp;
	/**
	 * Count of fixed rows before the first app; row 0 is the get-new-app entry.
	 */
	public final static int NumOfFixedItem = 1;
	StatisticsHelper sh;
	
	/**
	 * Takes settings from the FileLister singleton instead of from a passed-in lister.
	 */
	public AppDataProvider(int tabIndex)
	{
		super(tabIndex);
		showAllApp = FileLister.getInstance().mSettings.isShowAllApp();
	}
	
	public AppDataProvider(FileLister fl,DataViewProvider vp,int tabIndex) 
	{
		super(fl,vp,tabIndex);
		showAllApp = fl.mSettings.isShowAllApp();
		sh = StatisticsHelper.getInstance(fl);
	}
	
	@Override
	public int gotoDir(String dir,DIR_ENTER_MODE mode) 
	{
		mAllAppInfo = FePackage.listAllApplications(getLister().getPackageManager(),showAllApp);
		// The result is the app count without the fixed entry, or -1 when listing returns null.
		return mAllAppInfo != null ? mAllAppInfo.size() : -1;
	}
	
	@Override
	public boolean isNeedBackgroudRunning()
	{
		return true;
	}
		
	@Override
	public void sortResultIfNeeded()
	{
		Comparator<ApplicationInfo> cmp = getComparator(); 
		if(cmp != null)
			Collections.sort(mAllAppInfo,cmp);
	}
	
	public int getHandleMode()
	{
		// handle mode of the app manager list
		return 4;
	}
		
	@Override
	public List<String> getContentsNames()
	{
		// This local list shadows the appNames field. Index 0 is the get-new-app label, then comes
		// one label per app in mAllAppInfo order, so 3 apps give 4 names.
		List<String> appNames = new ArrayList<String>();
		appNames.add(getLister().getString(R.string.get_new_app));
		PackageManager pm = getLister().getPackageManager();
		for (ApplicationInfo ai : mAllAppInfo) {
			appNames.add(pm.getApplicationLabel(ai).toString());
		}
		return appNames;
	}
	
	public String getName(int index) {
		// Uses the appNames field when it covers index. Otherwise it asks the package manager for
		// the app's label, and an index beyond the list gives an empty string.
		String name;
		if(appNames != null && index < appNames.size()){
			name = appNames.get(index);
		}
		else if(mAllAppInfo != null && index < mAllAppInfo.size()){
			PackageManager pm = getLister().getPackageManager();
			ApplicationInfo ai = mAllAppInfo.get(index);
			name = pm.getApplicationLabel(ai).toString();	
		}
		else
			name = "";
		return name;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,	long id)
	{
		AppLongClickListener.showMenu(getLister(),position);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position,long id)
	{
		FileLister fl = getLister();
		// Row 0 is the fixed entry. Any other row maps to app index position minus NumOfFixedItem,
		// so row 1 launches app 0.
		if(position == 0){
			sh.recordMenuClick(1);
			NewAppDataProvider.openNewAppIfPossibile(fl,"new_app");
		}
		else
			FePackage.runApplication(fl,getRawData(position - NumOfFixedItem));
	}
	
	@Override
	public void onSettingsChanged() 
	{
		super.onSettingsChanged();
		// The new setting takes effect at the next gotoDir; the current list is not reloaded here.
		showAllApp = getLister().mSettings.isShowAllApp();
	}

	public ApplicationInfo getRawData(int position){
		// Gives null at or past the end of the list.
		return position < mAllAppInfo.size() ? mAllAppInfo.get(position) : null;
	}
	
	public ApplicationInfo getRawData(String packageName){
		// Linear scan that returns the first app whose package name is exactly equal, or null.
		for(ApplicationInfo ai : mAllAppInfo){
			if(ai.packageName.equals(packageName))
				return ai;
		}
		return null;
	}
	
	public List<ApplicationInfo> getRawData(){
		return mAllAppInfo;
	}
	
	public String getPackageName(int position){
		// Gives an empty string when no list is loaded or position lies outside 0..size-1; with 3
		// apps, position 3 gives "".
		return mAllAppInfo == null ? "" : (position < 0 || position > mAllAppInfo.size() - 1) ?  "" : mAllAppInfo.get(position).packageName;
	}
	
	@Override
	public boolean isSingleInstance() {
		return true;
	}
	
	
	public List<ApplicationInfo> getAllApps()
	{
		return mAllAppInfo;
	}

	/**
	 * App entries give no pasteboard data, so all three snapshot methods return null.
	 */
	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}

	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}

	@Override
	public Object getSinglePasteDataCopy(int position) {
		return null;
	}
	private Comparator<ApplicationInfo> getComparator(){
		Comparator<ApplicationInfo> cmp;
		// Unknown sort modes fall back to name order, so a comparator is always returned.
		int mode = getSortMode();
		switch(mode)
		{
		case R.string.sort_by_name:
			cmp = new NameComparator();
			break;	
		case R.string.sort_by_type:
			cmp = new TypeComparator();
			break;
		case R.string.sort_by_size:
			cmp = new SizeComparator();
			break;
		default:
			cmp = new NameComparator();
			break;	
		}
		return cmp;
	}
	

	/***************interface SearchResultDataSource****************/
	public List<ApplicationInfo> getSearchAppResults()
	{
		return super.getSearchAppResults();
	}
	public void performSearch(String filterString,BackgroudTask task)
	{
		// Creates the result list on the first search; later searches call cleanResult before
		// refilling it.
		if(seachAppResult == null)
			seachAppResult = new ArrayList<ApplicationInfo>();
		else
			cleanResult();
		
		task.setText(getLister().getString(R.string.searching),getLister());
		PackageManager pm = getLister().getPackageManager();
		// Scans the apps from the last gotoDir in their current order, so results keep the current
		// sort. For example, filter "calc" matches the label "My Calculator".
		for (ApplicationInfo ai : mAllAppInfo) {
			boolean find = false;
			// The label match ignores case. A package name must match exactly.
			if(pm.getApplicationLabel(ai).toString().toLowerCase().contains(filterString.toLowerCase())){
				find = true;
			}
			else if (ai.packageName.equals(filterString)) {
				find = true;
			}
			if(find){
				seachAppResult.add(ai);
			}
		}
	}
	
	protected class NameComparator implements Comparator<ApplicationInfo> {
		/**
		 * Set when the comparator is built, so the lister must already be available then.
		 */
		private PackageManager pm = getLister().getPackageManager();
		private String getAppLabel(ApplicationInfo ai){
			return pm.getApplicationLabel(ai).toString();
		}
		@Override
		public int compare(ApplicationInfo object1,	ApplicationInfo object2) 
		{
			// Lowercasing makes the order ignore case, so "alpha" sorts before "Beta".
			String name1 = getAppLabel(object1).toLowerCase();
			String name2 = getAppLabel(object2).toLowerCase();
			return name1.compareTo(name2);
		}
	}

	
	protected class TypeComparator implements Comparator<ApplicationInfo> {
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) 
		{
			int lhsType = getType(lhs);
			int rhsType = getType(rhs);
			// Types are only 0 or 1, so the subtraction cannot overflow; user apps (0) sort before
			// system apps (1).
			return lhsType - rhsType;
		}
		
		public int getType(ApplicationInfo ai)
		{
			int type = 0;
			int flags = ai.flags;
			if((flags & ApplicationInfo.FLAG_SYSTEM) == 0)
				type = 0;
			else
				type = 1;
			return type;
		}
	}
	
	protected class SizeComparator implements Comparator<ApplicationInfo> {
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) {

			File lhsFile = new File(lhs.sourceDir);
			File rhsFile = new File(rhs.sourceDir);
			// File.length() returns 0 for a missing file, so such apps sort first.
			long l1 = lhsFile.length();
			long l2 = rhsFile.length();
			// Compares explicitly instead of subtracting, because a long difference cast to int
			// could get the wrong sign.
			return l1 == l2 ? 0 : (l1 > l2 ? 1 : -1);
		}
	}
}
