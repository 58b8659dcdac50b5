/*
 * Sets up the shared scan-based document listing for APK files: the base class gets a fixed handle
 * mode and the APK search wait message, and scanning is limited to the "apk" extension.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.APK;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class ApkDataProvider extends MyDocFsDataProvider {

	public ApkDataProvider(FileLister fl, DataViewProvider fp, int tab) {
		// 17: handle mode for APK files
		super(fl, fp, tab, 17, R.string.search_apk);
		String[] apk = { "apk" };
		this.setFormats(apk);
	}

}
