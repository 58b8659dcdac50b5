/*
 * Runs the open action at once when NetworkUtil's check returns true; otherwise the action is left
 * with NetworkUtil, which also receives it.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud;

import android.app.Activity;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.utils.NetworkUtil;

public class CloudUtil {
	public static void openCloudIfPossibile(Activity activity,Runnable openMethod){
		boolean r=NetworkUtil.showNetworkWarningIfPossibile(activity, activity.getString(R.string.network_no_connection),openMethod, null);
		if(r){
			openMethod.run();
		}
	}
}
