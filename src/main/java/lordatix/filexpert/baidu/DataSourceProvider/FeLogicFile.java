/*
 * Gives local files, files inside archives, and remote or cloud files one shared set of file
 * operations. Callers can name, locate, create, list, stream and delete a file without knowing
 * where it lives, and each file also points back to its data provider and parent.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * 逻辑文件：本地文件、压缩包内文件、远程或云端文件的统一接口
 * getType(): 0 文件, 1 目录
 */
public interface FeLogicFile {
	public String getName();

	public String getPath();

	public String getHumanReadablePath();

	/** 在目录dir下取得名为name的文件 **/
	public FeLogicFile getFile(FeLogicFile dir, String name);

	/** 创建文件, type为1时创建目录 **/
	public boolean create(String name, int type);

	public boolean exists();

	/**
	 * Returns 0 for a file and 1 for a directory, the same values that create takes as its type
	 * argument.
	 */
	public int getType();

	public boolean delete();

	public boolean renameTo(String name);

	public FeLogicFile[] listFiles();

	public boolean mkdir();

	public InputStream getInputStream();

	public OutputStream getOutputStream();

	public long length();

	public long getSize();

	public long lastModified();

	public FeDataProvider getAttachedDataProvider();

	public FeLogicFile getParentLogicFile();

	public boolean isSupported();

	public boolean isSupportFolderDelete();
}
