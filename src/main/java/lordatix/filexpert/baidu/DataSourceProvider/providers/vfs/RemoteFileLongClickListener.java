package lordatix.filexpert.baidu.DataSourceProvider.providers.vfs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

// pending [favourites] import lordatix.filexpert.baidu.Bookmark.FeBookmarkMgr;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
// pending [bluetooth] import lordatix.filexpert.baidu.PopupMenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.RenameDlg;
import lordatix.filexpert.baidu.ShowFileDetail;

/**
 * Long-press menu for a remote file: copy, cut, delete, rename, detail, Bluetooth send and
 * bookmark.
 */
public class RemoteFileLongClickListener implements FePopuMenuListener {
	/**
	 * This array is shared by all instances. Index 5 must stay the send_via_bt slot, because
	 * resetIds overwrites that index on every showMenu.
	 */
	private static final int [] IDS = new int[]{R.string.copy, R.string.cut,
										R.string.delete, R.string.rename,
										R.string.detail, R.string.send_via_bt,
										R.string.add_bookmark};
	protected FeLogicFile file;
	public RemoteFileLongClickListener(FeLogicFile file) {
		this.file = file;
	}
	public void showMenu(Context context) {
		// This must run before the menu is built. The menu reads IDS, and slot 5 still holds the
		// previous file's choice.
		resetIds(file);
		FePopupMenu dlg = new FePopupMenu(IDS,
				context.getString(R.string.operation), context);
		dlg.registerOnClickListener(this);
		dlg.popup();
	}
	
	// 只有普通文件(类型 0)且设备支持蓝牙时才显示蓝牙发送项，否则以 -1 隐藏
	private static void resetIds(FeLogicFile file) {
		if(file.getType() == 0 &&
				BluetoothAdapter.getDefaultAdapter() != null) {
			IDS[5] = R.string.send_via_bt;
		}else {
			IDS[5] = -1;
		}
	}
	
	@Override
	public void onClick(int id, Context context) {
		// Only a FileLister context is handled. Any other context does nothing.
		if(context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeLogicFileDataProvider provider =
					(FeLogicFileDataProvider) FileLister.getCurrentProvider();
			switch (id) {
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
			case R.string.add_bookmark:
				// pending [favourites] FeBookmarkMgr.addFeLogicFile(file);
				break;
			// Delete, copy and cut act on the lister's current item position. Rename, detail,
			// bookmark and send act on file.
			case R.string.delete:
				FileOperator.deleteProcessFirstStep((FeDataProvider)provider,
						lister.getItemPosition());
				break;
			case R.string.copy:
				FileOperator.CopyCutProcess((FeDataProvider) provider,
						lister.getItemPosition(), false);
				break;
			case R.string.cut:
				FileOperator.CopyCutProcess((FeDataProvider) provider,
						lister.getItemPosition(), true);
				break;
			case R.string.rename:
				new RenameDlg(lister, file);
				break;
			case R.string.send_via_bt:   //发送文件到蓝牙
				// pending [bluetooth] BtDeviceSelectListeners.showMenu(lister, file);
				break;
			default:
				break;
			}
		}
	}
}
