package lordatix.filexpert.baidu.DataSourceProvider.providers.vfs;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
// pending [favourites] import lordatix.filexpert.baidu.DataSourceProvider.providers.SearchResult.SearchProcess;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
// pending [bluetooth] import lordatix.filexpert.baidu.PopupMenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.ShowFileDetail;

/**
 * 长按弹出菜单，只有复制，查看详细信息和搜索以及发送文件到蓝牙(如果开启蓝牙了)
 * 
 *
 */
class CompressViewLongClick implements FePopuMenuListener {
	/**
	 * Used only for plain files (type 0) on a device with a Bluetooth adapter, so this is the only
	 * menu that offers send_via_bt.
	 */
	private static final int [] IDS_BT = new int[]{R.string.copy, 
											R.string.detail, R.string.search, R.string.send_via_bt,};
	private static final int [] IDS = new int[]{R.string.copy, 
		R.string.detail, R.string.search};
	private FeLogicFile file;
	
	/**
	 * Instances are created only through showMenu, and each is bound to the one pressed file.
	 */
	private CompressViewLongClick(FeLogicFile file) {
		this.file = file;
	}
	
	public static void showMenu(Context context, FeLogicFile file) {
		FePopupMenu dlg;
		// 类型 0 为普通文件
		if(file.getType() == 0 && BluetoothAdapter.getDefaultAdapter() != null) {
			dlg = new FePopupMenu(IDS_BT, context.getString(R.string.operation),
					context);
		}else {
			dlg = new FePopupMenu(IDS, context.getString(R.string.operation),
					context);
		}
		dlg.registerOnClickListener(new CompressViewLongClick(file));
		dlg.popup();
	}
	
	@Override
	public void onClick(int id, Context context) {
		// Clicks from any other context are ignored, because every action needs the file list.
		if(context instanceof FileLister) {
			FileLister lister = (FileLister) context;
			FeLogicFileDataProvider provider =
					(FeLogicFileDataProvider) FileLister.getCurrentProvider();
			switch (id) {
			case R.string.detail:
				ShowFileDetail.showDetail(file, lister);
				break;
			case R.string.search:
				// pending [favourites] SearchProcess.startSearchIfPossibile();
				break;
			// Copy acts on the lister's current item position rather than on file. This menu has
			// no cut.
			case R.string.copy:
				FileOperator.CopyCutProcess((FeDataProvider) provider,
						lister.getItemPosition(), false);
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
