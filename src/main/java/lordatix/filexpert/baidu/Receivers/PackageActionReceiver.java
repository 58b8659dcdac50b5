/*
 * When a package is installed and automatic app backup is on, finds the new app among the
 * installed applications, backs it up, and shows a toast naming the backup folder.
 */
package lordatix.filexpert.baidu.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.util.List;

import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FileExpertSettings;
import lordatix.filexpert.baidu.R;

public class PackageActionReceiver extends BroadcastReceiver {
	private Context ctx;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.ctx = context;
		Uri packageUri = intent.getData();
		// The data URI has the form package:name, so package:com.example.app splits into package
		// and com.example.app, and the second part is used.
		String packageName = packageUri.toString().split(":")[1];
		FileExpertSettings settings = new FileExpertSettings(context);
		if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
			if (settings.isAutoAppBackupEnabled()) {
				List<ApplicationInfo> apps = FePackage.listAllApplications(context.getPackageManager(), false);
				ApplicationInfo ai = findApp(packageName, apps);
				if (ai != null) {
					FePackage.backupApp(ai, context.getPackageManager(), true, settings);
					String path = settings.getBackUpAppDir();
					// An empty setting falls back to backup_apps on external storage; here that
					// path is used only for the toast text.
					if (path.length() == 0)
						path = Environment.getExternalStorageDirectory().getPath() + "/backup_apps";
					this.showToast(ctx.getString(R.string.backup_to) + path);
				}

			}
		}
	}

	public void showToast(int strid)
	{
		showToast(ctx.getString(strid));
	}
	public void showToast(String str)
	{
		Toast.makeText(ctx, str, Toast.LENGTH_SHORT).show();
	}
	private ApplicationInfo findApp(String packageName, List<ApplicationInfo> apps) {
		for (ApplicationInfo ai : apps) {
			if (ai.packageName.equals(packageName))
				return ai;
		}
		// Null when no listed app matches, and then no backup or toast happens.
		return null;
	}
}
