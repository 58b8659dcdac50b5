/*
 * Maps a listing position or an entry name to a path, and exposes the path being listed.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

public interface FePathDataProvider {
	String getPath(int pos);
	String getPath(String name);
	String getListingPath();
}
