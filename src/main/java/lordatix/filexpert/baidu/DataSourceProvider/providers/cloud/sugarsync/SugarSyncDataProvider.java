/*
 * Reuses all of BaiduDataProvider's listing and file logic. Only the backend handed to the parent,
 * a new SugarSyncUtil, and the reported mode change.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduDataProvider;
import lordatix.filexpert.baidu.FileLister;

/**
 * SugarSync：与百度云盘共用数据源，经SugarSyncUtil访问SugarSync
 */
public class SugarSyncDataProvider extends BaiduDataProvider {

	public SugarSyncDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab, new SugarSyncUtil());
	}

	@Override
	public int getHandleMode() {
		return Mode.SugarSyncMode;
	}
}
