/*
 * Lets a provider return a shareable link for the item at a list index; the share code treats a
 * null result as failure.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

public interface CloudFileLink
{
	public String getFileLink(int index);
}
