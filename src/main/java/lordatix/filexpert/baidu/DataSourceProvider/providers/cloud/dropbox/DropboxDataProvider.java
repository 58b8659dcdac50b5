/*
 * Browses Dropbox with the same listing and operations as the Baidu provider. The only differences
 * are the DropboxUtil it passes to the parent and its own mode.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduDataProvider;
import lordatix.filexpert.baidu.FileLister;

/**
 * Dropbox：与百度云盘共用数据源，经DropboxUtil访问Dropbox
 */
public class DropboxDataProvider extends BaiduDataProvider {

	public DropboxDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		// DropboxUtil overrides client(), so every shared operation goes to the dropbox drive kind
		// with its own token.
		super(lister, viewProvider, tab, new DropboxUtil());
	}

	@Override
	public int getHandleMode() {
		return Mode.DROPBOX_MODE;
	}
}
