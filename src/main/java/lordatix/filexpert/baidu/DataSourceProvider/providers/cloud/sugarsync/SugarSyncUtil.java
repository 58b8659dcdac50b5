/*
 * Routes every BaiduCLoudDiskUtil operation to a sugarsync CloudDriveClient by overriding client.
 * Each call builds a new client from the token that login2SugarSync stored.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.sugarsync;

import com.baidu.clouddriveapi.CloudDriveClient;

import java.io.IOException;

import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BaiduCLoudDiskUtil;

/**
 * SugarSync的登录和文件操作，在"sugarsync"种类的云盘上(只以email登录，不用密码)；令牌只在内存中
 */
public class SugarSyncUtil extends BaiduCLoudDiskUtil {
	static final String KIND = "sugarsync";
	/**
	 * Shared by all instances; it stays null until a login succeeds, and a failed login keeps the
	 * previous value.
	 */
	static String sToken;

	/** 以email登录，失败时显示错误 **/
	public static void login2SugarSync(String email, String password) {
		try {
			sToken = CloudDriveClient.login(KIND, email);
		} catch (IOException e) {
			reportError(e);
		}
	}

	@Override
	protected CloudDriveClient client() throws IOException {
		return new CloudDriveClient(KIND, sToken);
	}
}
