/*
 * Builds and handles the main system popup menu of the FileLister activity. showMenu blanks
 * entries in the static MENU_KEYS array to hide them (mount when root is disabled, donation when
 * the donate plugin flag is set). changeMenu then swaps toggle labels in MENU_IDS to match the
 * current state, and ids() compacts the two parallel arrays into the ids actually shown. onClick
 * dispatches on the chosen string resource id to actions on the FileLister. Both arrays are static
 * and changed in place, so edits persist between openings of the menu.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SysInfo;
import lordatix.filexpert.baidu.feedback.FeedbackActivity;
import lordatix.filexpert.baidu.skin.SkinManage;

public class SysPopupMenuListener implements FePopuMenuListener {
	/**
	 * Parallel to MENU_KEYS by index; changeMenu overwrites toggle entries, so a slot's id can
	 * differ from its initial value.
	 */
	public static final int[] MENU_IDS = new int[] { R.string.menu_mount_system, R.string.settings, R.string.info,
			R.string.hide_tabs, R.string.donation, R.string.about, R.string.feedback, R.string.exit_app };
	
	/**
	 * An empty string marks a hidden entry, which ids() skips. The array reference is final but
	 * its contents are rewritten by showMenu.
	 */
	private static final String[] MENU_KEYS = new String[]{ "mount", "settings", "info", "tabs_ope", "donation", "about", "feedback", "exit" }; 
	
	public static void showMenu(Context context) {
		FileLister lister = (FileLister) context;

		// Index 0 is set back on every call, so the mount entry follows the current root setting.
		if(lister.mSettings.isRootEnabled()) MENU_KEYS[0] = "mount";
		else MENU_KEYS[0] = "";
		
		if(lister.mDonatePlugin) MENU_KEYS[4] = "";
		
		changeMenu(lister);
		
		FePopupMenu dlg = new FePopupMenu(ids(), context.getString(R.string.operation), context);
		dlg.registerOnClickListener(new SysPopupMenuListener());
		dlg.popup();
	}
	
	//real ids
	private static int[] ids() {
		// Counts the non-empty keys first so the result array has the exact size. Example: with
		// keys 0 and 4 blank, 8 slots give 6 ids, from settings through exit.
		int size = 0;
		for(int i=0;i<MENU_KEYS.length;i++) {
			if(!"".equals(MENU_KEYS[i])) size++;
		}
		
		int[] arr = new int[size];
		
		// j counts filled slots; the loop stops once all are filled, keeping id order equal to key
		// order.
		for(int j=0,i=0;i<MENU_KEYS.length && j != arr.length; i++) {
			if(!"".equals(MENU_KEYS[i])) {
				arr[j] = MENU_IDS[i];
				j++;
			}
		}
		
		return arr;
	}
	
	/**
	 * Sets each toggle's label to the action it would perform; for example, tabs shown gives
	 * hide_tabs.
	 */
	private static void changeMenu(FileLister fl) {
		int i = replacedIndex("tabs_ope"); 
		if(i != -1) {
			if(fl.m_TabDisplay) MENU_IDS[i] = R.string.hide_tabs;
			else MENU_IDS[replacedIndex("tabs_ope")] = R.string.show_tabs;
		}
		
		i = replacedIndex("grid_batch"); 
		if(i != -1) {
			if(fl.mGridBatch) MENU_IDS[i] = R.string.grid_batch_off;
			else MENU_IDS[i] = R.string.grid_batch_on;
		}
		
		i = replacedIndex("view_mode");
		if(i != -1) {
			if(fl.getListerMode() == 1) MENU_IDS[i] = R.string.view_grid_mode;
			else MENU_IDS[i] = R.string.view_list_mode;
		}
	}
	
	/**
	 * Linear search that returns the first matching index, or -1 if the key is absent.
	 */
	private static int replacedIndex(String key) {
		int index = -1;
		for(int i=0;i<MENU_IDS.length;i++) {
			if(MENU_KEYS[i].equals(key)) {
				index = i;
				break;
			}
		}
		
		return index;
	}
	/**
	 * Receives the string resource id of the clicked entry, not a position, so any label a toggle
	 * slot holds is handled.
	 */
	public void onClick(int id, Context context) {
		if (!(context instanceof FileLister)) {
			return;
		}
		
		FileLister lister = (FileLister)context;
		
		switch (id) {
			case R.string.feedback:
				FeedbackActivity.goFeedback(lister);
				break;
			
			case R.string.view_grid_mode:
			case R.string.view_list_mode:
				// Switches between lister modes 1 and 2.
				lister.changeViewMode(lister.getListerMode() == 1 ? 2 : 1);
				break;
				
			case R.string.grid_batch_on:
			case R.string.grid_batch_off:
				lister.mGridBatch = !lister.mGridBatch;
				break;
				
			case R.string.theme_manager:
				SkinManage.start(lister);
				break;
				
			case R.string.menu_mount_system:
				MountMenuListener.showMenu(context);
				break;
			
			case R.string.show_tabs:
			case R.string.hide_tabs:
				// Flips the flag first so showTabs gets the new state.
				lister.m_TabDisplay = !lister.m_TabDisplay;
				lister.showTabs(lister.m_TabDisplay);
				break;
				
			case R.string.about:
				lister.showAboutInfo();
				break;
				
			case R.string.settings:
				lister.openSettings();
				break;
				
			case R.string.exit_app:
				lister.finish();
				break;
				
			case R.string.info:
				lister.showInfo(SysInfo.getSysInfo(), lister.getString(R.string.info), true);
				break;
				
			case R.string.donation:
				lister.donateViaWeb();
				break;
				
		}
	}
}
