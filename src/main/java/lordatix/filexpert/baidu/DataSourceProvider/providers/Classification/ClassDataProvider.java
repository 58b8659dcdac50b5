package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.providers.NewApp.NewAppDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.MemoryManager.MemoryManagerActivity;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.ServerController;
import lordatix.filexpert.baidu.WiFiFileReceiver;
import lordatix.filexpert.baidu.bluetooth.ObexFTP.FeObexFTPServerService;
import lordatix.filexpert.baidu.plugin.PluginDetector;
import lordatix.filexpert.baidu.plugin.PluginManager;
import lordatix.filexpert.baidu.skin.SkinManage;
import lordatix.filexpert.baidu.statistics.StatisticsHelper;

public class ClassDataProvider extends FeDataProviderBase {

    public static final String HomeURL 				= "fe://home";
    public static final String MyFileURL 			= "fe://myfile";
    public static final String MyDocsURL 			= "fe://mydoc";
    public static final String ToolURL 				= "fe://tool";
    public static final String ShareURL 			= "fe://sharing";
    public static final String NetworkURL 			= "fe://network";
    public static final String PluginManagerURL 	= "fe://PluginManager";

    /**
     * Column 0 is the label resource, column 1 is the handle mode passed to gotoDirGeneric, and
     * column 2 is the icon. For example, the myfile row navigates with mode 12, the same value
     * getHandleMode returns, while favourite uses mode 2.
     */
    private static int [][] homeKinds				= {{R.string.myfile,           12,  R.drawable.myfile},
                                                       {R.string.mydoc,            12, R.drawable.mydoc},
                                                       {R.string.myapps,            4, R.drawable.app_mgr},
                                                       {R.string.create_netdisk_client,	3, R.drawable.cloud},
                                                       {R.string.remote,           12, R.drawable.access_network},
                                                       {R.string.share_my_contents,12, R.drawable.share_my_contents},
                                                       {R.string.favourite,         2, R.drawable.fav},
                                                       {R.string.tool,             12, R.drawable.tool}
    };
    /**
     * Every document-type row falls through the click switch with URL "class_path". Its column-1
     * value (13 for images, 20 for compressed) is therefore what tells the lister which class to
     * show.
     */
    private static int [][] myDocKinds				= {{R.string.images,         13, R.drawable.class_image},
                                                       {R.string.video,          14, R.drawable.class_video},
                                                       {R.string.music,          15, R.drawable.class_music},
                                                       {R.string.documents, 	 16, R.drawable.class_doc},
                                                       {R.string.apk_package,	 17, R.drawable.class_apk},
                                                       {R.string.compressed_package,  20, R.drawable.class_zip}
    };
    /**
     * onItemClick handles positions 1 to 3 of this table by position before the label switch is
     * reached. Position 0 (theme manager) goes through the switch, so reordering these rows
     * changes which action each entry runs.
     */
    private static int [][] toolKinds				= {{R.string.theme_manager,  12, R.drawable.class_skin_manager},
                                                       {R.string.get_new_app,     12, R.drawable.get_new_app},
                                                       {R.string.settings,        12, R.drawable.tool},
                                                       {R.string.memorymanager,   12, R.drawable.tool},
    };

    /**
     * These candidates are probed in this order. The first one that exists is taken as the
     * external card.
     */
    private String[] externalPaths = {"/mnt/sdcard-ext", "/sdcard-ext", "/ext_sdcard", "/mnt/extSdCard"};

    /**
     * The R.string.error labels are placeholders. getSharingStatus overwrites column 0 of each row
     * with a start or stop label every time gotoDir opens ShareURL, and the row index (0 HTTP, 1
     * FTP, 2 Bluetooth, 3 Wi-Fi) is the type switched on in sharingOperation.
     */
    private int [][] shareKinds = {{R.string.error,  12,  R.drawable.http},
                                   {R.string.error,  12,  R.drawable.ftp},
                                   {R.string.error,  12,  R.drawable.bluetooth},
                                   {R.string.error,  12,  R.drawable.wifi},
    };

    /**
     * Every client row except OBEX navigates with mode 3, and the OBEX client uses mode 19. The
     * URL for each row comes from its label in the click switch.
     */
    private int[][] networkKinds = { {R.string.create_smb_client, 3,  R.drawable.ftp},
                                     {R.string.create_ftp_client, 3,  R.drawable.ftp},
                                     {R.string.create_sftp_client, 3, R.drawable.ftp},
                                     {R.string.create_ftps_client, 3,  R.drawable.ftp},
                                     {R.string.webdav_client, 3, R.drawable.ftp },
                                     {R.string.create_obex_client, 19, R.drawable.bluetooth }
    };

    /**
     * This is the table for the menu currently shown. It stays null until gotoDir runs, so
     * getName, getContentsNames and the click handlers need gotoDir to be called first.
     */
    private int[][] kinds = null;
    StatisticsHelper sh ;


    public ClassDataProvider(FileLister lister, DataViewProvider viewProvider, int tabid) {
        super(lister, viewProvider, tabid);
        sh = StatisticsHelper.getInstance(lister);
    }

    /**
     * Builds the storage list from what exists on the device at call time. The internal-phone row
     * is always added last. Column 1 of these rows is left at the array default of 0, so they
     * navigate with mode 0.
     */
    private int[][] getMyFileKinds() {
        //check local sd-card
        int[] sdCardKind = new int[3];
        sdCardKind[0] = R.string.sdcard;
        sdCardKind[2] = R.drawable.sdcard;

        int[] romKind = new int[3];
        romKind[0] = R.string.phone_internal;
        romKind[2] = R.drawable.phone_rom;

        int[] emmcKind = new int[3];
        emmcKind[0] = R.string.emmc;
        emmcKind[2] = R.drawable.sdcard;

        int[] externalSdcardKind = new int[3];
        externalSdcardKind[0] = R.string.sdcard_ext;
        externalSdcardKind[2] = R.drawable.sdcard;

        List<int[]> list = new ArrayList<int[]>();
        //local sdcard
        if (localDirExist("/mnt/sdcard") || localDirExist("/sdcard") || localDirExist(Environment.getExternalStorageDirectory().getAbsolutePath())) {
            list.add(sdCardKind);
        }

        //for external sd-card
        if (isExternalSdCardSupported()) {
            list.add(externalSdcardKind);
        }

        //device interal memory
        if (localDirExist("/mnt/emmc") || localDirExist("/emmc")) {
            list.add(emmcKind);
        }

        //device interal memory
        list.add(romKind);

        int[] lineKind = null;
        // With /sdcard and /mnt/extSdCard present but no
        // eMMC this gives three rows: sdcard, sdcard_ext, phone_internal.
        int[][] kinds = new int[list.size()][3];
        // Each row is copied into a fresh table. onItemClick never matches this table by
        // reference, only by label.
        for (int i = 0; i < list.size(); ++i) {
            lineKind = list.get(i);
            for (int j = 0; j < 3; j++) {
                kinds[i][j] = lineKind[j];
            }
        }
        return kinds;
    }

    private boolean localDirExist(String path) {
        File file = new File(path);
        return file.exists();
    }

    @Override
    public int gotoDir(String path, DIR_ENTER_MODE mode) {

        // Any unrecognised path falls back to the home table. The returned row count is the number
        // of entries the list will display.
        if(path.equals(HomeURL)) {
            kinds 			= homeKinds;
        } else if (path.equals(MyFileURL)) {
            kinds = getMyFileKinds();
        } else if (path.equals(MyDocsURL)) {
            kinds			= myDocKinds;
        } else if (path.equals(ToolURL)) {
            kinds			= toolKinds;
        } else if (path.equals(ShareURL)) {
            kinds			= shareKinds;
            // Refreshes the start/stop labels so they match the servers' current state before the
            // rows are drawn.
            getSharingStatus();
        } else if (path.equals(NetworkURL)) {
            kinds			= networkKinds;
        } else {
            kinds 			= homeKinds;
        }
        return kinds.length;
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return false;
    }

    @Override
    public void sortResultIfNeeded() {
        //top class entry does not need to be sorted
    }

    @Override
    public int getHandleMode() {
        // 12 is also the mode stored in most home and tool rows, so navigating to those sub-menus
        // uses this provider's handle mode.
        return 12;
    }

    @Override
    public List<String> getContentsNames() {
        List<String> names = new ArrayList<String>();
        Context c = getLister();
        String name;
        for(int[] id:kinds) {
            name = c.getString(id[0]);
            names.add(name);
        }
        return names;
    }
    @Override
    public String getName(int index) {
        Context c = getLister();
        return c.getString(kinds[index][0]);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Returning true consumes the long press, so category rows get no context menu.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        FileLister fl = getLister();
        // This reference comparison works because gotoDir assigns the static toolKinds array
        // itself. A copied table would not match.
        if(kinds == toolKinds) {
            if(position == 1) {
                sh.recordMenuClick(2);
                NewAppDataProvider.openNewAppIfPossibile(getLister(), "new_app");
                return;
            }
            if(position == 2) {
                fl.openSettings();
                return;
            }
            if(position == 3) {
                // The memory manager opens only when plugin 1 is both installed and usable.
                // Otherwise the user is shown the dialog asking for that plugin.
                if ( PluginManager.hasPlugin(1)
                        && PluginManager.isPluginUseable( 1 ) ) {
                    Intent intent = new Intent();
                    intent.setClass(fl, MemoryManagerActivity.class);
                    fl.startActivity(intent);
                } else {
                    PluginDetector.showNeedPluginDialog( fl,  1 );
                }
                return;
            }
        }

        //sharing functions
        if(kinds == shareKinds) {
            sharingOperation(position);
        } else {
            // Rows whose label has no case keep this default URL and their table mode. The
            // returned cases (theme manager) start their own screen and skip navigation.
            String URL = "class_path";
            int mode	= kinds[position][1];
            int labelId 	= kinds[position][0];
            switch(labelId) {
                case  R.string.remote:
                    URL = NetworkURL;
                    break;
                case  R.string.theme_manager:
                    sh.recordMenuClick(29);
                    SkinManage.start( getLister() );
                    return;
                case  R.string.myfile:
                    URL = MyFileURL;
                    break;
                case  R.string.mydoc:
                    URL = MyDocsURL;
                    break;
                case  R.string.tool:
                    URL = ToolURL;
                    break;
                case  R.string.sdcard:
                    sh.recordMenuClick(9);
                    // Uses the external storage directory when it is mounted, and "/" otherwise.
                    URL = getStartDir();
                    break;
                case R.string.phone_internal:
                    sh.recordMenuClick(10);
                    URL = "/";
                    break;
                case  R.string.share_my_contents:
                    URL = ShareURL;
                    break;
                case  R.string.create_netdisk_client:
                    // Overrides the mode of 3 stored in the home row with 10 for the cloud view.
                    URL = "fe://cloud";
                    mode = 10;
                    break;
                case  R.string.create_ftp_client:
                    sh.recordMenuClick(19);
                    URL = "fe://ftp";
                    break;
                case  R.string.create_smb_client:
                    sh.recordMenuClick(18);
                    URL = "fe://smb";
                    break;
                case R.string.create_ftps_client:
                    sh.recordMenuClick(20);
                    URL = "fe://ftps";
                    break;
                case R.string.create_sftp_client:
                    sh.recordMenuClick(21);
                    URL = "fe://sftp";
                    break;
                case R.string.create_obex_client:
                    sh.recordMenuClick(23);
                    URL = "fe://bluetooth_obex_client";
                    break;
                case R.string.webdav_client:
                    sh.recordMenuClick(22);
                    URL = "fe://webdav";
                    break;
                case R.string.emmc:
                    sh.recordMenuClick(9);
                    // Matches the probe order in getMyFileKinds: /mnt/emmc is preferred when both
                    // locations exist.
                    URL = localDirExist("/mnt/emmc") ? "/mnt/emmc" : "/emmc";
                    break;
                case R.string.sdcard_ext:
                    sh.recordMenuClick(9);
                    // Not null here, because the sdcard_ext row is only added when
                    // isExternalSdCardSupported found one of the same paths.
                    URL  = getExternalSdCardPath();
                    break;
                case R.string.plugin_mgr:
                    sh.recordMenuClick(31);
                    URL = PluginManagerURL;
                    mode = 30;
                    break;
                default:
                    break;
            }

            // Every non-returning branch ends here, navigating forward with the URL and mode
            // chosen above.
            getLister().gotoDirGeneric(URL, DIR_ENTER_MODE.FORWARD, mode);
        }
    }

    @Override
    public void onSettingsChanged() {
        super.onSettingsChanged();
    }

    /**
     * Returns the external storage path when its state is MEDIA_MOUNTED. In any other state it
     * returns File.separator, so the phone opens at the root.
     */
    private String getStartDir () {
        String startDir = null;
        if (null == startDir) {
            String state = Environment.getExternalStorageState();
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                startDir = Environment.getExternalStorageDirectory().getPath();
            } else {
                startDir = File.separator;
            }
        }
        return startDir;
    }

    public int getClassImageResource(int index) {
        return kinds[index][2];
    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    /**
     * Toggles the HTTP share. Stopping refreshes at once. Starting serves the default sharing
     * directory from settings, or the external storage root when that setting is null.
     */
    private void httpProcess() {
        if(ServerController.isHttpServerStarted()) {
            ServerController.shutdownHttpServer(true);
            getLister().refresh();
        } else {
            String dir = getLister().mSettings.getDefaultSharingDir();
            if(dir == null) {
                dir = Environment.getExternalStorageDirectory().getPath();
            }
            ServerController.startHttpSharing(dir);
        }
    }
    /**
     * Same toggle as httpProcess, but for the FTP server.
     */
    private void ftpProcess() {
        if(ServerController.isFtpServerStarted()) {
            ServerController.shutdownFtpServer(true);
            getLister().refresh();
        } else {
            String dir = getLister().mSettings.getDefaultSharingDir();
            if(dir == null) {
                dir = Environment.getExternalStorageDirectory().getPath();
            }
            ServerController.startFtpSharing(dir);
        }
    }
    /**
     * A running service gets its stop label, otherwise its start label. ClassDataViewProvider
     * relies on the stop labels for HTTP and FTP to decide when to show the access address.
     */
    private void getSharingStatus() {
        if(ServerController.isHttpServerStarted()) {
            shareKinds[0][0] = R.string.stop_web_pc_suite;
        } else {
            shareKinds[0][0] = R.string.start_web_pc_suite;
        }
        if(ServerController.isFtpServerStarted()) {
            shareKinds[1][0] = R.string.stop_share_via_ftp;
        } else {
            shareKinds[1][0] = R.string.start_share_via_ftp;
        }
        if(FeObexFTPServerService.started) {
            shareKinds[2][0]  = R.string.stop_share_via_bluetooth;
        } else {
            shareKinds[2][0] = R.string.start_share_via_bluetooth;
        }
        if(WiFiFileReceiver.isReceiverStarted()) {
            shareKinds[3][0]  = R.string.disable_wifi_recv;
        } else {
            shareKinds[3][0] = R.string.enable_wifi_recv;
        }
    }

    /**
     * type is the clicked row position in shareKinds. After the toggle the list is refreshed so
     * the label flips, except when the device has no Bluetooth adapter, where the method returns
     * early.
     */
    private void sharingOperation(int type) {
        switch(type) {
            case 0:
                sh.recordMenuClick(24);
                httpProcess();
                break;
            case 1:
                sh.recordMenuClick(25);
                ftpProcess();
                break;
            case 2:
                sh.recordMenuClick(26);
                if(FeObexFTPServerService.started) {
                    FeObexFTPServerService.stopObexFTPService(getLister(),
                            getLister().getString(R.string.obexftp_off_msg));
                } else {
                    BluetoothAdapter bta = BluetoothAdapter.getDefaultAdapter();
                    if(bta != null) {
                        // 本机有蓝牙
                        if ( !bta.isEnabled() ) {
                            // 可用当前没启动
                            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                            // When Bluetooth is off, the method only asks the system to enable it,
                            // using request code 296. The OBEX service is not started in this
                            // branch.
                            getLister().startActivityForResult( enableBtIntent, 296 );
                        } else {
                            // 可用状态下
                            FeObexFTPServerService.startObexFTPService(getLister(),
                                    Environment.getExternalStorageDirectory().getPath());
                        }
                    } else {
                        // 本机没有蓝牙
                        return;
                    }
                }
                break;
            case 3:
                sh.recordMenuClick(27);
                if(WiFiFileReceiver.isReceiverStarted()) {
                    WiFiFileReceiver.disableService();
                } else {
                    WiFiFileReceiver.enableService();
                }
                break;
        }

        getLister().refresh();
    }

    /**
     * Returns the first existing path from externalPaths, or null when none exists.
     */
    public String getExternalSdCardPath() {
        String path = null;
        for (String temp : externalPaths) {
            if (localDirExist(temp)) {
                path = temp;
                break;
            }
        }
        return path;
    }

    /**
     * Uses the same probe as getExternalSdCardPath, so a true result guarantees that method
     * returns non-null.
     */
    public boolean isExternalSdCardSupported() {
        boolean isSupported = false;
        for (String temp : externalPaths) {
            if (localDirExist(temp)) {
                isSupported = true;
                break;
            }
        }
        return isSupported;
    }
}
