/*
 * Lists the installed apps found by the last app search, reading them from the AppDataProvider
 * that SearchProcess recorded. gotoDir pulls the result list, and every later call (names, labels,
 * sorting, clicks) works on that same list by index. Sorting in place therefore changes which app
 * each index means. The comparator follows the current sort mode: label, system flag or APK size.
 * The paste snapshot methods return null.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.AdapterView;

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
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.PasteboardDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.app.AppDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.app.AppLongClickListener;
import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class SearchAppResultDataProvider extends FeDataProviderBase
implements FeDataProvider,
PasteboardDataProvider, SearchResultDataSource
{	
	private List<String> appNames = null;
	private AppDataProvider source;
	private List<ApplicationInfo> results;
	
	public SearchAppResultDataProvider (
			FileLister lister, 
			DataViewProvider viewProvider, 
			int tabIndex)
	{
		super(lister, viewProvider, tabIndex);
		
		// The cast holds on the path SearchProcess takes, which opens this mode only when the last
		// search provider is an AppDataProvider.
		source = (AppDataProvider)SearchProcess.getLastSearchProvider();
	}
		
	@Override
	public int gotoDir(String fullPath, DIR_ENTER_MODE enterMode) {
		// Returns -1 when there is no source or the source has no results; otherwise it stores the
		// list and returns its size, so 5 apps gives 5.
		return source == null ? -1 : (results = source.getSearchAppResults()) != null ? results.size() : -1;		
	}
	
	
	public ApplicationInfo getRawData (int indexInAll)
	{
		// Indexes at or past the end give null rather than throwing.
		return indexInAll < results.size() ? results.get(indexInAll) : null;
	}
	
	public ApplicationInfo getRawData (String packageName)
	{
		// Linear scan: the first app with that package name wins, and no match gives null.
		for (ApplicationInfo ai : results)
			if (ai.packageName.equals(packageName))
				return ai;
		return null;
	}
	
	public List<ApplicationInfo> getAllApps ()
	{
		return results;
	}
	
	public String getPackageName(int indexInAll) {
		// Gives "" when no results are loaded or the index is outside 0..size-1; with 3 results,
		// index 3 gives "".
		return results == null ? "" :
			indexInAll >= 0 && indexInAll <= results.size() - 1 ? 
					results.get(indexInAll).packageName :
				"";
	}
	
	@Override
	public boolean isNeedBackgroudRunning() {
		return false;
	}
	
	@Override
	public void sortResultIfNeeded() {
		Comparator<ApplicationInfo> c = getComparator();
		if (c != null)
			Collections.sort(results, c);	
	}
	
	
	
	private Comparator<ApplicationInfo> getComparator()
	{
		Comparator<ApplicationInfo> c;
		switch (getSortMode())
		{
		case R.string.sort_by_name:
			c = new NameComparator();
			break;
			
		case R.string.sort_by_type:
			c = new TypeComparator();
			break;
			
		case R.string.sort_by_size:
			c = new SizeComparator();
			break;
			
		// Unknown sort modes fall back to name order, so a comparator is always returned.
		default:
			c = new NameComparator();
			break;
		}
		return c;
	}
	
	@Override
	public int getHandleMode() {
		return Mode.APP_SEARCH_MODE;
	}

	@Override
	public List<String> getContentsNames() 
	{
		final List<String> result = new ArrayList<String>();
		PackageManager pm = getLister().getPackageManager();
		// Labels are looked up from the package manager on each call, in the current order of
		// results.
		for (ApplicationInfo ai : results)
			result.add(pm.getApplicationLabel(ai).toString());
		return result;
	}

	@Override
	public String getName(int indexInAll) 
	{
		// Prefers a cached name when appNames covers the index, then the live label, then "".
		return appNames != null && indexInAll < appNames.size() ? 
				appNames.get(indexInAll) : 
					results != null && indexInAll < results.size() ?
							getLister().getPackageManager().getApplicationLabel(
									results.get(indexInAll)).toString() : "";
	}
	
	@Override
	public void onSettingsChanged() {
		super.onSettingsChanged();
	}
	
	@Override
	public void onProviderExit() {
		super.onProviderExit();
		// results stays null when gotoDir found no source or no list.
		if (results != null)
			results.clear();
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int indexInAll, long id) {
		AppLongClickListener.
		showMenu(getLister(), indexInAll);
		return true;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int indexInAll, long id) 
	{
		FePackage.runApplication(
				getLister(), 
				getRawData(indexInAll));
	}
	
	@Override
	public boolean isSingleInstance() {
		return true;
	}
	
	public List<ApplicationInfo> getRawData (){
		return results;
	}
	
	@Override
	public List<Object> getAllDataSnapshot() {
		return null;
	}


	@Override
	public Set<Object> getSelectedDataSnapshot() {
		return null;
	}
	
	@Override
	public Object getSinglePasteDataCopy(int indexInAll) {
		return null;
	}
	
	/*
	 * Comparator
	 */
	protected class NameComparator implements Comparator<ApplicationInfo> 
	{
		private PackageManager pm; 
		
		public NameComparator ()
		{
			// Labels are looked up on every comparison, not cached.
			pm = getLister().getPackageManager();
		}
		
		private String getAppLabel (ApplicationInfo ai)
		{
			return pm.getApplicationLabel(ai).toString();
		}

		@Override
		public int compare(ApplicationInfo object1, ApplicationInfo object2)
		{
			// Lower-casing both labels makes the order ignore case, so "apple" sorts before
			// "Banana".
			final String name1 = getAppLabel(object1).toLowerCase();
			final String name2 = getAppLabel(object2).toLowerCase();

			return name1.compareTo(name2);
		}

	}
	
	protected class TypeComparator implements Comparator<ApplicationInfo>
	{
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs) 
		{
			final int leftType = getType (lhs);
			final int rightType = getType(rhs);
			
			// User apps (type 0) sort before system apps (type 1); the difference is only -1, 0 or
			// 1, so it cannot overflow.
			return leftType - rightType;
		}
		
		
		
		public int getType (ApplicationInfo ai)
		{
			return (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0 ?
					0 : 1;
		}
	}
	
	protected class SizeComparator implements Comparator<ApplicationInfo>
	{
		@Override
		public int compare(ApplicationInfo lhs, ApplicationInfo rhs)
		{
			File lhsFile = new File (lhs.sourceDir);
			File rhsFile = new File (rhs.sourceDir);
			final long l1 = lhsFile.length(), 
					l2 = rhsFile.length();
			// Orders by APK file size, ascending; comparing directly avoids casting a long
			// difference to int. A missing file reads as length 0.
			return l1 == l2 ? 0 : l1 > l2 ? 
					1 : -1; 		
		}			
	}		
}
