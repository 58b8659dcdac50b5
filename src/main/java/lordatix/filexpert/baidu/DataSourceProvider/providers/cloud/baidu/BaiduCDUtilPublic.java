/*
 * Opens a Baidu account, reusing a saved token looked up by CLOUD_NAME plus the account uuid and
 * otherwise handing off to the full login.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu;

import java.io.File;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudStorageMgr;
import lordatix.filexpert.baidu.FileLister;

public class BaiduCDUtilPublic implements BaiduKeys {
		public static void login(FileLister lis,CloudStorageMgr.CloudStorage server) {
			String token = lis.mSettings.getAuthToken(CLOUD_NAME+server.uuid);
			// With a token, it is stored in the static TOKEN and the lister goes straight to the
			// root directory in Baidu cloud mode.
			if (token == null){
				BaiduCLoudDiskUtil.login(lis,server);
			}else {
				BaiduCLoudDiskUtil.TOKEN = token;
				lis.gotoDirGeneric(File.separator, DIR_ENTER_MODE.FORWARD, Mode.BAIDU_CLOUD_DISK);
			}
		}
	}
