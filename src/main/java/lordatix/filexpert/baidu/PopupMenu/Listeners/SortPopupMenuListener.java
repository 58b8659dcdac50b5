package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

/**
 * The sort menu differs by running mode, and modes missing from the switch get no menu.
 */
public class SortPopupMenuListener implements FePopuMenuListener {

	public static final int[] MENU_IDS_FILE = {
		R.string.sort_by_name, R.string.sort_by_type, R.string.sort_by_last_modify, R.string.sort_by_size
	};

	public static final int[] MENU_IDS_MYDOC = {
		R.string.sort_by_name, R.string.sort_by_last_modify, R.string.sort_by_size
	};
	
	public static final int[] MENU_IDS_APP = {
		R.string.sort_by_name, R.string.sort_by_type, R.string.sort_by_size
	};
	
	// running modes that support sorting
	public static final int[] SORT_SUPPORTED_MODE = {
		0, 9, 4, 11, 21, 15, 13, 14, 17, 16, 18, 25, 20
	};
	
	public static void showMenu(Context context) {
		FePopupMenu dlg = null;
		FileLister fl = (FileLister)context;
		// These cases form the same set as SORT_SUPPORTED_MODE; keep the two in step.
		switch(fl.mRunningMode){
		case 0:
		case 9:
		case 11:
		case 18:
		case 21:
		case 25:
			dlg = new FePopupMenu(MENU_IDS_FILE, context.getString(R.string.sort), context);
			break;
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 20:
			dlg = new FePopupMenu(MENU_IDS_MYDOC, context.getString(R.string.sort), context);
			break;
		case 4:
			dlg = new FePopupMenu(MENU_IDS_APP, context.getString(R.string.sort), context);
			break;
		}
		// For any mode not in the switch, dlg stays null and nothing is shown.
		if(dlg!=null){
			dlg.registerOnClickListener(new SortPopupMenuListener());
			dlg.popup();
		}
	}

	@Override
	public void onClick(int index, Context context) {
		FileLister fl = (FileLister)context;
		// The clicked string resource id is stored unchanged as the sort mode. onSettingsChanged
		// runs before refresh so the list redraws under the new order.
		fl.mSettings.setSortMode(index);
		fl.onSettingsChanged();
		fl.refresh();
	}

}
