/*
 * Shows a two-entry popup for one tab and applies the chosen close action through the FileLister.
 * showMenu stores the tab id in a new listener so that onClick knows which tab the action targets.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class TabOperationListener implements FePopuMenuListener {

	/**
	 * Set once from showMenu's id; it names the tab to close or the one to keep.
	 */
	private int tabId;
	
	public static int[] MENU_IDS = new int[]{R.string.close_tab, R.string.close_all_tabs};

	public static void showMenu(Context context, int id) {
		FePopupMenu dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.tabs), context);
		dlg.registerOnClickListener(new TabOperationListener(id));
		dlg.popup();
	}

	public void onClick(int index, Context context) {
		FileLister lister = (FileLister) context;
		switch (index) {
			case R.string.close_tab:
				lister.removeTab(tabId);
				break;
	
			case R.string.close_all_tabs:
				// Closes every tab except tabId.
				lister.removeAllOthersTab(tabId);
				break;
		}
	}

	public TabOperationListener(int tabId) {
		this.tabId = tabId;
	}

}
