package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduDataProvider;
import lordatix.filexpert.baidu.FileLister;

/**
 * 酷盘：与百度云盘共用数据源，经KanboxUtil访问酷盘
 */
public class KanboxDataProvider extends BaiduDataProvider {

	public KanboxDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab, new KanboxUtil());
	}

	@Override
	public int getHandleMode() {
		return Mode.KANBOX_MODE;
	}
}
