/*
 * Shows a popup with FTP and Bluetooth entries for sharing the selected items. onClick reads the
 * current provider's multi-selection at click time. Only when the provider is an
 * FeDataProviderBase does it wrap those positions into one fake directory through getFakeDir; for
 * other providers dir stays null.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class ShareSelectedItemsListener implements FePopuMenuListener {

	public static final int[] MENU_IDS = {
		R.string.share_selected_via_ftp, R.string.share_selected_via_bluetooth
	};
	
	public static void showMenu(Context context) {
		FePopupMenu dlg = null;
		dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.mount), context);
		dlg.registerOnClickListener(new MountMenuListener());
		dlg.popup();
	}
	
	@Override
	public void onClick(int index, Context context) {
		FeLogicFile dir = null;
		FeDataProvider p = FileLister.getCurrentProvider();
        if (p instanceof FeDataProviderBase) {
            FeDataProviderBase bp = (FeDataProviderBase) p;
            dir = bp.getFakeDir(bp.getMulResult());
        }
	}

}
