/*
 * Shows the operation menu for one file on long click and carries out the chosen action. popupMenu
 * builds a listener that holds the file, opens a FePopupMenu with the string ids as entries and
 * registers itself for clicks. onClick then switches on the chosen string id. Detail and rename
 * act on the stored file, while delete, copy and cut go through FileOperator with the current
 * provider and the lister's item position.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu;

import android.app.Activity;
import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.RenameDlg;
import lordatix.filexpert.baidu.ShowFileDetail;

class LongClickListener implements FePopuMenuListener {

	private FeLogicFile file;
	/**
	 * The menu entries are string resource ids, and onClick matches the same ids in its switch.
	 */
	private int[] IDS = { R.string.copy, R.string.cut, R.string.delete, R.string.rename,
			R.string.detail};

	public static void popupMenu(FeLogicFile _file, Activity act){
		LongClickListener p = new LongClickListener();
		p.file = _file;

		FePopupMenu dlg = new FePopupMenu(p.IDS, act.getString(R.string.file_operation), act);
		dlg.registerOnClickListener(p);
		dlg.popup();
	}


	@Override
	public void onClick(int id, Context context) {
		// Clicks from any context other than a FileLister are ignored.
		if(context instanceof FileLister){
			FileLister lister = (FileLister)context;
			FeDataProvider provider = FileLister.getCurrentProvider();
			switch (id) {
				case R.string.detail:
					ShowFileDetail.showDetail(file, lister);
					break;
				case R.string.delete:
					FileOperator.deleteProcessFirstStep(provider, lister.getItemPosition());
					break;
				case R.string.copy:
					FileOperator.CopyCutProcess(provider, lister.getItemPosition(), false);
					break;
				case R.string.cut:
					FileOperator.CopyCutProcess(provider, lister.getItemPosition(), true);
					break;
				case R.string.rename:
					new RenameDlg(lister, file);
					break;
				default:
					break;
			}
		}
	}
}
