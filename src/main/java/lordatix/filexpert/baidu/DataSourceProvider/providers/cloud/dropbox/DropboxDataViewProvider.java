/*
 * Reuses the Baidu cloud disk view and changes only the tab name to the Dropbox string.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox;

import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduDataViewProvider;
import lordatix.filexpert.baidu.R;

/**
 * Dropbox的列表与百度云盘的相同，只是标签名不同
 */
public class DropboxDataViewProvider extends BaiduDataViewProvider {

	@Override
	public String getTabName() {
		return getLister().getString(R.string.dropbox);
	}
}
