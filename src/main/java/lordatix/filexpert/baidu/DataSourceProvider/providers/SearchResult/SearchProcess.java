/*
 * Runs a search on the current provider as a BackgroudTask and then opens the matching results
 * screen. The provider is stored in a static field before the task starts, so that
 * SearchAppResultDataProvider can read it in its constructor when the results screen opens.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult;

import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.app.AppDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class SearchProcess
{	
	private static SearchResultDataSource lastSearchProvider;
	
	public static void start (final String query)
	{
		final FeDataProvider p = FileLister.getCurrentProvider();
		// Only providers that implement SearchResultDataSource can search; otherwise nothing
		// happens.
		if(p instanceof SearchResultDataSource) {
			SearchProcess.lastSearchProvider = (SearchResultDataSource) p;
			final FileLister lister = FileLister.getInstance();
			BackgroudCallbacks callback = new BackgroudCallbacks() {

				@Override
				public void onStart(BackgroudTask bt) {
				}

				@Override
				public void doWork(BackgroudTask bt) {
					SearchResultDataSource sp = (SearchResultDataSource) p;
					sp.
					performSearch(query, bt);
				}

				@Override
				public void onEnd(BackgroudTask bt) {
					// A finished search opens appSearch for an AppDataProvider and the generic
					// search screen for any other provider. A user cancel instead calls endSearch
					// on the same provider.
					if (bt.isCancelByUser() == false) {

						if (SearchProcess.lastSearchProvider instanceof AppDataProvider)
						{
							lister.gotoDirGeneric ("appSearch",
									DIR_ENTER_MODE.FORWARD,
									Mode.APP_SEARCH_MODE);
						}else
						lister.gotoDirGeneric ("search", DIR_ENTER_MODE.FORWARD,
								Mode.SEARCH_RESULT_MODE);

					}else
					{
						SearchResultDataSource sp = (SearchResultDataSource) p;
						sp.endSearch();
					}
				}

				@Override
				public void onCancel(BackgroudTask bt) {
				}
			};

			BackgroudTask searchTask = new BackgroudTask (callback);
			searchTask.setDlgTitle(lister.getString(R.string.search), lister);
			searchTask.start(lister);
		}
	}
	
	
	public static SearchResultDataSource getLastSearchProvider() {
		return lastSearchProvider;
	}

	
	public static void startSearchIfPossibile ()
	{
		FeDataProvider p = FileLister.getCurrentProvider();
		// Asks the lister to open its search request only when the current provider can search.
		if(p instanceof SearchResultDataSource) 
		{
			FileLister.getInstance().onSearchRequested();
		}
	}	
}
