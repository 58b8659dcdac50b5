/*
 * Shows a sort-order popup whose entries depend on the running mode, and stores the picked entry
 * as the sort mode. Plain file, VFS, search, Bluetooth client and two cloud modes get all four
 * orders. Category modes drop sort by type, and app mode drops sort by last modified.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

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
		Mode.LOCAL_DIR_MODE, Mode.VFS_MODE, Mode.APP_MODE, Mode.SEARCH_RESULT_MODE, Mode.BOXNET_MODE,
		Mode.CLASS_MUSIC_MODE, Mode.CLASS_IMAGE_MODE, Mode.CLASS_VIDEO_MODE, Mode.CLASS_APK_MODE, Mode.CLASS_DOC_MODE,
		Mode.BT_OBEX_CLIENT_MODE, Mode.KANBOX_MODE, Mode.CLASS_COMPRESS_PACK_MODE
	};
	
	public static void showMenu(Context context) {
		FePopupMenu dlg = null;
		FileLister fl = (FileLister)context;
		switch(fl.mRunningMode){
		case Mode.LOCAL_DIR_MODE:
		case Mode.VFS_MODE:
		case Mode.SEARCH_RESULT_MODE:
		case Mode.BT_OBEX_CLIENT_MODE:
		case Mode.BOXNET_MODE:
		case Mode.KANBOX_MODE:
			dlg = new FePopupMenu(MENU_IDS_FILE, context.getString(R.string.sort), context);
			break;
		case Mode.CLASS_IMAGE_MODE:
		case Mode.CLASS_VIDEO_MODE:
		case Mode.CLASS_MUSIC_MODE:
		case Mode.CLASS_DOC_MODE:
		case Mode.CLASS_APK_MODE:
		case Mode.CLASS_COMPRESS_PACK_MODE:
			dlg = new FePopupMenu(MENU_IDS_MYDOC, context.getString(R.string.sort), context);
			break;
		case Mode.APP_MODE:
			dlg = new FePopupMenu(MENU_IDS_APP, context.getString(R.string.sort), context);
			break;
		}
		// Modes outside the switch leave dlg null, so no popup appears.
		if(dlg!=null){
			dlg.registerOnClickListener(new SortPopupMenuListener());
			dlg.popup();
		}
	}

	@Override
	public void onClick(int index, Context context) {
		FileLister fl = (FileLister)context;
		// The clicked value is stored unchanged. onSettingsChanged runs before refresh, so the
		// list is rebuilt after the new mode is in place.
		fl.mSettings.setSortMode(index);
		fl.onSettingsChanged();
		fl.refresh();
	}

}
