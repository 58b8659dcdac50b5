/*
 * Configures MyDocFsDataProvider for compressed packages. The constructor passes the lister, view
 * provider, tab, a fixed number and the compressed-search string to the base class. It then sets
 * the accepted extensions from FileOperator.compressedFormats.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.CompressedPackage;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;

public class CompressedPackageDataProvider extends MyDocFsDataProvider {
	
	public CompressedPackageDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab, 20, R.string.search_compressed);
		setFormats(FileOperator.compressedFormats);
	}
	
}
