/*
 * Keeps every list, grid and menu behaviour of BaiduDataViewProvider and replaces only the tab
 * label with the sugarsync string.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync;

import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduDataViewProvider;
import lordatix.filexpert.baidu.R;

/**
 * SugarSync的列表与百度云盘的相同，只是标签名不同
 */
public class SugarSyncDataViewProvider extends BaiduDataViewProvider {

	@Override
	public String getTabName() {
		return getLister().getString(R.string.sugarsync);
	}
}
