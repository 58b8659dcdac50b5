/*
 * Warns that a needed plugin cannot be used. If plugin n is installed, the dialog shows the
 * different-signature message; if it is not installed, it shows the one asking for the plugin.
 */
package lordatix.filexpert.baidu.plugin;

import android.content.DialogInterface;

import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

/**
 * 功能需要的插件没有安装或不可用(签名不同)时提示用户
 */
public class PluginDetector {

	public static void showNeedPluginDialog(FileLister fl, int n) {
		FEAlertDialog.Builder dlg = new FEAlertDialog.Builder(fl, R.string.warning,
				PluginManager.hasPlugin(n) ? R.string.plugin_illegal : R.string.need_root_plugin);
		dlg.setPositiveButton(R.string.Okay, (DialogInterface.OnClickListener) null);
		dlg.show();
	}
}
