/*
 * Offers HTTP, FTP and Bluetooth OBEX FTP sharing of one file path fixed at construction. Before
 * each popup, showMenu rewrites the third slot of the shared static id array to match the current
 * state. onClick starts or stops the matching service for that path.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.ServerController;
import lordatix.filexpert.baidu.WiFiFileReceiver;
import lordatix.filexpert.baidu.bluetooth.ObexFTP.FeObexFTPServerService;

public class FileSharingMenuListener implements FePopuMenuListener {

    public static final int[] MENU_IDS_FILE = {
        R.string.setup_http_share, R.string.setup_ftp_share, R.string.obexftp_on
    };

    private FeLogicFile file;

    public FileSharingMenuListener(FeLogicFile file) {
        this.file = file;
    }

    /**
     * Slot 2 becomes the off entry while the OBEX service reports started, the on entry otherwise,
     * and -1 when the device has no Bluetooth adapter. Because the array is static, every call
     * recomputes the slot rather than relying on its last value.
     */
    public static void showMenu(Context context, FeLogicFile file) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (FeObexFTPServerService.started) {
                MENU_IDS_FILE[2] = R.string.obexftp_off;
            } else {
                MENU_IDS_FILE[2] = R.string.obexftp_on;
            }
        } else {
            MENU_IDS_FILE[2] = -1;
        }

        FePopupMenu dlg = new FePopupMenu(MENU_IDS_FILE, context.getString(R.string.network_share), context);
        dlg.registerOnClickListener(new FileSharingMenuListener(file));
        dlg.popup();
    }

    public static String sharingDir;

    @Override
    public void onClick(int id, Context context) {
        FileLister fl = (FileLister) context;
        switch (id) {
            case R.string.setup_http_share:
                ServerController.startHttpSharing(file.getPath());
                break;
            case R.string.setup_ftp_share:
                ServerController.startFtpSharing(file.getPath());
                break;
            case R.string.obexftp_on:
                // With Bluetooth off, the path is kept in the static sharingDir and the system
                // enable request is started for a result with request code 296. With Bluetooth on,
                // the service starts at once. With no adapter, nothing happens.
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                if (adapter != null) {
                    if (!adapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        sharingDir = file.getPath();
                        fl.startActivityForResult(enableBtIntent, 296);
                    } else {
                        FeObexFTPServerService.startObexFTPService(fl, file.getPath());
                    }
                }
                break;
            case R.string.obexftp_off:
                FeObexFTPServerService.stopObexFTPService(fl, fl.getString(R.string.obexftp_off_msg));
                break;
            case R.string.enable_wifi_recv:
                WiFiFileReceiver.enableService();
                break;
            case R.string.disable_wifi_recv:
                WiFiFileReceiver.disableService();
                break;
        }
    }

}
