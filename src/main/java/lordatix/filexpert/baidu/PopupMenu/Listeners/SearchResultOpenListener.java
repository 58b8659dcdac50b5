/*
 * Lets the user either jump to the location of a search hit or open it with the regular file
 * operation.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class SearchResultOpenListener implements FePopuMenuListener {

	public static int[] MENU_IDS = {
		R.string.open_location, R.string.open_file
	};
	
	/**
	 * The search hit this popup acts on, fixed for each listener instance.
	 */
	private FeLogicFile file;
	
	public SearchResultOpenListener(FeLogicFile file){
		this.file = file;
	}
	
	public static void showMenu(FeLogicFile file, Context context) {
		FePopupMenu dlg = null;
		dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.operation), context);
		dlg.registerOnClickListener(new SearchResultOpenListener(file));
		dlg.popup();
	}

	@Override
	public void onClick(int index, Context context) {
		FileLister fl = (FileLister)context;
		switch(index){
		case R.string.open_location:
			String path;
			// type 0: plain file, open its parent directory
			if(file.getType() == 0){
				path = file.getParentLogicFile().getPath();
			}else{
				path = file.getPath();
			}
			// The mode passed is the handle mode of the provider that owns the file, not the
			// lister's current running mode, so a hit is browsed with the provider it came from.
			fl.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, file.getAttachedDataProvider().getHandleMode());
			break;
		case R.string.open_file:
			FileOperator.perform_file_operation(file, fl);
			break;
		}
		
	}

}
