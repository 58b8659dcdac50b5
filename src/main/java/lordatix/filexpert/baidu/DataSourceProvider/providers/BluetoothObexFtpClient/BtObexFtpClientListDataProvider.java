/*
 * Lists nearby Bluetooth devices by name. Entering the list runs a device search, and tapping a
 * device searches it for an OBEX file-transfer service in the background behind a wait dialog.
 * When the dialog closes, a found service URL is handed to this tab's BT_OBEX_CLIENT_MODE
 * provider, which then opens the device's root folder. If no service is found, a toast is shown
 * instead.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.BluetoothObexFtpClient;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.ProgressDlg.WaitDlgWorker;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.bluetooth.RemoteDeviceDiscovery;

/**
 * 蓝牙OBEX FTP的设备列表(模式19)：进入时查找附近的蓝牙设备；点一个设备时查找它的OBEX文件传输服务，
 * 然后在模式18(BtObexFtpDataProvider)中打开它的根文件夹
 */
public class BtObexFtpClientListDataProvider extends FeDataProviderBase {
	/**
	 * Device names taken from RemoteDeviceDiscovery.devicesDiscovered; a list position indexes
	 * this list, and each name is used as the key back into that map.
	 */
	private List<String> names = new ArrayList<String>();

	public BtObexFtpClientListDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
		super(lister, viewProvider, tab);
	}

	/** 后退回到列表时不再查找 **/
	@Override
	public int gotoDir(String name, DIR_ENTER_MODE mode) {
		// Going back to this list keeps the earlier names, so no new search runs; any other entry
		// mode searches again.
		if (mode != DIR_ENTER_MODE.BACK) {
			try {
				RemoteDeviceDiscovery.performSearch(LocalDevice.getLocalDeviceSafeWay());
			} catch (Exception e) {
				// Returns -1 when the search throws, and names keeps its earlier contents.
				return -1;
			}
			// A copy of the key set, so later changes to the discovery map do not move the
			// positions already shown.
			names = new ArrayList<String>(RemoteDeviceDiscovery.devicesDiscovered.keySet());
		}
		return names.size();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Looks up the device by the name at the tapped position, so names must still match the
		// entries on screen.
		final RemoteDevice device = RemoteDeviceDiscovery.devicesDiscovered.get(names.get(position));
		// A one-slot array carries the result from the background worker to the dismiss listener,
		// since anonymous classes can only capture final variables.
		final String[] url = new String[1];
		WaitDlgWorker wait = new WaitDlgWorker(getLister(), new WaitDlgWorker.BackgroundWorker() {
			public void workQuietly() {
				try {
					// OBEX File Transfer
					url[0] = RemoteDeviceDiscovery.searchService(device, 0x1106L);
				} catch (Exception e) {
					// Any failure leaves the URL null, and that is what the dismiss listener
					// checks for.
					url[0] = null;
				}
			}
		}, getLister().getString(R.string.wait_title), getLister().getString(R.string.searching));
		wait.setOnDlgDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface dialog) {
				if (url[0] == null) {
					FeUtil.showToast(getLister(), R.string.search_obexftp_exception);
					return;
				}
				// Uses the provider for the same tab, so the device opens where it was picked.
				BtObexFtpDataProvider provider = (BtObexFtpDataProvider) FileLister.getProvider(
						Mode.BT_OBEX_CLIENT_MODE, getTab());
				provider.setTargetBtConnectionUrl(url[0]);
				getLister().gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, Mode.BT_OBEX_CLIENT_MODE);
			}
		});
		wait.alertWaitAndWork();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		return false;
	}

	@Override
	public String getWaitMessage() {
		return getLister().getString(R.string.searching_bluetooth);
	}

	@Override
	public boolean isNeedBackgroudRunning() {
		return true;
	}

	@Override
	public boolean isSingleInstance() {
		return false;
	}

	@Override
	public String getName(int position) {
		return names.get(position);
	}

	@Override
	public List<String> getContentsNames() {
		return names;
	}

	@Override
	public int getHandleMode() {
		return Mode.BT_OBEX_CLIENT_SEARCH_MODE;
	}

	@Override
	public void sortResultIfNeeded() {
		// Sorts in place. getName and onItemClick both read this same list, so positions stay
		// consistent after sorting.
		Collections.sort(names);
	}
}
