/*
 * Contract for a search provider: run a search on a background task, hand back its results, clear
 * them, finish.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult;

import valvolio.java.BackgroudTask.BackgroudTask;

import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;

public interface SearchResultDataSource {
	public void cleanResult();
	public void performSearch(String filterString,BackgroudTask task);
	public List<FeLogicFile> getSearchResults();
	public void endSearch();
}
