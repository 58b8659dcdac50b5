/*
 * Plain display row for one cloud entry, filled by BaiduDataProvider.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu;

class BaiduFile {
	String name;//filename
	String path;
	String parent;
	long size;
	int type;//FileType
}
