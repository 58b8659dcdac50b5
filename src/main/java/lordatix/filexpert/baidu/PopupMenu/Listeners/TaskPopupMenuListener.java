/*
 * Shows a one-entry popup titled with the kill string and routes that entry through onClick to the
 * private kill method.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class TaskPopupMenuListener implements FePopuMenuListener {

	/**
	 * The single id is both the displayed entry and the key onClick switches on.
	 */
	private static final int[] itemids = new int[]{R.string.kill};
	
	public TaskPopupMenuListener(FileLister fl, int position) {
	}
	
	public static void showMenu(FileLister fl, int position) {
		FePopupMenu dlg = new FePopupMenu(itemids, fl.getString(R.string.kill), fl);
		dlg.registerOnClickListener(new TaskPopupMenuListener(fl, position));
		dlg.popup();
	}
	
	public void onClick(int id, Context context) {
		
		switch(id) {
			case R.string.kill:
				kill();
				break;
		}
	}
	
	private void kill() {
	}
}
