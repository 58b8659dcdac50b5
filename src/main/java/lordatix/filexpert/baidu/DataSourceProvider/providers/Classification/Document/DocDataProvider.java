/*
 * Configures MyDocFsDataProvider for documents. The constructor passes a fixed number and the
 * document-search string to the base, then installs the nine office and text extensions from
 * formats.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Document;

import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.MyDocFsDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class DocDataProvider extends MyDocFsDataProvider {
	private String[] formats = {"doc",  "txt", "ppt", "pptx", "xls", "xlsx",
								"docx", "pdf", "odt"};
	public DocDataProvider(FileLister lister,  DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab, 16, R.string.search_doc);
		setFormats(formats);
	}
	
}
