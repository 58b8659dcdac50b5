/*
 * Adds to a path-based data provider ways to get the current directory, or a writable logic file
 * by full path, name, list position or list element.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

/**
 * 以FeLogicFile形式提供数据的数据提供者
 */
public interface FeLogicFileDataProvider extends FePathDataProvider, FeDataProvider {
	public FeLogicFile getCurrentPathLogicFile();

	public FeLogicFile getWritableLogicFileFromFullPath(String fullPath);

	public FeLogicFile getWritableLogicFile(String name);

	public FeLogicFile getWritableLogicFile(int position);

	public FeLogicFile getWritableLogicFile(Object element);
}
