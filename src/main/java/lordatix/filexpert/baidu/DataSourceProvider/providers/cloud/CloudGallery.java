/*
 * Lets a cloud provider expose its picture directories as an array of FeLogicFile.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;

public interface CloudGallery
{
	public FeLogicFile[] getAllPicsDir();
}
