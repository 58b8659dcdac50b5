/*
 * Signs in to the "dropbox" drive kind through the shared signIn and keeps the token in static
 * sToken. The client() override makes every inherited operation use that kind and token instead of
 * TOKEN.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.dropbox;

import com.baidu.clouddriveapi.CloudDriveClient;

import java.io.File;
import java.io.IOException;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduCLoudDiskUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * Dropbox的登录和文件操作，在"dropbox"种类的云盘上；令牌存于设置中的"Dropbox"加帐户uuid下
 */
public class DropboxUtil extends BaiduCLoudDiskUtil {
	static final String KIND = "dropbox";
	/**
	 * Shared by all DropboxUtil instances; it stays null until a sign-in succeeds.
	 */
	static String sToken;

	/** 需要时先登录，然后打开Dropbox的根目录 **/
	public static void startDropboxLoginProcessIfNeeded(String uuid) {
		// A saved token makes this return at once without a new login; on failure nothing is
		// opened.
		sToken = signIn(KIND, R.string.dropbox, uuid);
		if (sToken != null) {
			FileLister.getInstance().gotoDirGeneric(File.separator, DIR_ENTER_MODE.FORWARD, Mode.DROPBOX_MODE);
		}
	}

	@Override
	protected CloudDriveClient client() throws IOException {
		return new CloudDriveClient(KIND, sToken);
	}
}
