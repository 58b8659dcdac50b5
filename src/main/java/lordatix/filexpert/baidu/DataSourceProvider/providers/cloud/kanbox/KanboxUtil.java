/*
 * Signs in to the "kanbox" drive kind through the shared signIn and keeps the token in static
 * sToken. client() is overridden so every inherited operation uses that kind and token.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.kanbox;

import com.baidu.clouddriveapi.CloudDriveClient;

import java.io.File;
import java.io.IOException;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduCLoudDiskUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * 酷盘的登录和文件操作，在"kanbox"种类的云盘上；令牌存于设置中的"Kanbox"加帐户uuid下
 */
public class KanboxUtil extends BaiduCLoudDiskUtil {
	static final String KIND = "kanbox";
	/**
	 * Shared by all KanboxUtil instances and null until a sign-in succeeds.
	 */
	static String sToken;

	/** 需要时先登录，然后打开酷盘的根目录 **/
	public static void startKanboxLoginProcess(FileLister lister, String uuid) {
		// On failure signIn has already shown the error, so only a successful sign-in opens the
		// root.
		sToken = signIn(KIND, R.string.kanbox, uuid);
		if (sToken != null) {
			lister.gotoDirGeneric(File.separator, DIR_ENTER_MODE.FORWARD, Mode.KANBOX_MODE);
		}
	}

	@Override
	protected CloudDriveClient client() throws IOException {
		return new CloudDriveClient(KIND, sToken);
	}
}
