/*
 * Plain holder for one cloud entry's path, name, parent, size, directory flag and timestamps.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

public class CloudFile
{
	public String path;
	public String name;
	public long size;
	public boolean isDir;
	public long lastModify;
	public String parent;
	public long createTime;
}
