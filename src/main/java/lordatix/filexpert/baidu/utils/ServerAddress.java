/*
 * Chooses the update-server URL from the app's language string resource. The China endpoint is
 * returned only when that string equals SimpChinese exactly; any other value selects the
 * international endpoint.
 */
package lordatix.filexpert.baidu.utils;

import android.content.Context;

import lordatix.filexpert.baidu.R;

public class ServerAddress {
	private static final String SERVER_CHINA = "http://www.update-cn.example:8866/update.ashx";
	private static final String SERVER_FOREIN = "http://www.update-intl.example:8866/update.ashx";

	public static String getServerAddress( Context con ) {
		if(con.getString(R.string.language).equals("SimpChinese"))
			return SERVER_CHINA;
		else
			return SERVER_FOREIN;
	}
}
