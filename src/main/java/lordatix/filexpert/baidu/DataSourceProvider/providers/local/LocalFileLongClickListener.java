/*
 * Builds the long-press popup menu for a local file and carries out the chosen action. showMenu
 * picks one of four id arrays by root access and image file name, after resetMenu blanks the unzip
 * slot for files that are not archives. The popup then calls onClick with the chosen string
 * resource id, which dispatches to file, bookmark, cloud backup, permission or wallpaper helpers.
 * MorePopup and SendPopup follow the same pattern: each rewrites a static id array before display
 * and registers a new listener instance that holds the file. The outer and SendPopup handlers act
 * only when the context is a FileLister, which also supplies the current provider and selected
 * position.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.local;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import valvolio.java.BackgroudTask.BackgroudCallbacks;
import valvolio.java.BackgroudTask.BackgroudTask;

import java.io.File;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.Batch.NetworkServerFinder;
import lordatix.filexpert.baidu.Bookmark.FeBookmarkMgr;
import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.CloudStorageMgr;
import lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.baidu.BackupDlg;
import lordatix.filexpert.baidu.EventListener.WiFiSendServiceFinder;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.FilePermissionDlg;
import lordatix.filexpert.baidu.FormatChecker;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.PopupMenu.Listeners.BluetoothClientListeners.BtDeviceSelectListeners;
import lordatix.filexpert.baidu.PopupMenu.Listeners.UnknowFileOpenListener;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.RenameDlg;
import lordatix.filexpert.baidu.RootShell;
import lordatix.filexpert.baidu.ShowFileDetail;
import lordatix.filexpert.baidu.TapProcessActivity;
import lordatix.filexpert.baidu.utils.PhoneDevices;

public class LocalFileLongClickListener implements FePopuMenuListener {
    /**
     * The file the menu was opened for; every action except delete, copy, cut and one-click backup
     * reads it directly.
     */
    protected FeLogicFile file;
    /**
     * Base menu of 13 ids for non-root, non-image files; the entry order here is the order passed
     * to FePopupMenu.
     */
    private int[] FILE_OPE = new int[]{
        R.string.one_click_backup,
        R.string.copy,
        R.string.cut,
        R.string.delete,
        R.string.rename,
        R.string.detail,
        R.string.zip,
        R.string.unzip,
        R.string.send,
        R.string.add_bookmark,
        R.string.search_handler,
        R.string.openas,
        R.string.more
    };

    /**
     * Same as FILE_OPE with set_permission inserted at index 10, so the arrays stay aligned up to
     * index 9.
     */
    private int[] FILE_OPE_ROOT = new int[]{
        R.string.one_click_backup,
        R.string.copy,
        R.string.cut,
        R.string.delete,
        R.string.rename,
        R.string.detail,
        R.string.zip,
        R.string.unzip,
        R.string.send,
        R.string.add_bookmark,
        R.string.set_permission,
        R.string.search_handler,
        R.string.openas,
        R.string.more
    };

    /**
     * Same as FILE_OPE with set_as_wallpaper inserted at index 10.
     */
    private int[] IMG_FILE_OPE = new int[]{
        R.string.one_click_backup,
        R.string.copy,
        R.string.cut,
        R.string.delete,
        R.string.rename,
        R.string.detail,
        R.string.zip,
        R.string.unzip,
        R.string.send,
        R.string.add_bookmark,
        R.string.set_as_wallpaper,
        R.string.search_handler,
        R.string.openas,
        R.string.more
    };

    /**
     * Holds both extra entries, set_permission at index 10 and set_as_wallpaper at index 11,
     * giving 15 ids in all.
     */
    private int[] IMG_FILE_OPE_ROOT = new int[]{
            R.string.one_click_backup,
            R.string.copy,
            R.string.cut,
            R.string.delete,
            R.string.rename,
            R.string.detail,
            R.string.zip,
            R.string.unzip,
            R.string.send,
            R.string.add_bookmark,
            R.string.set_permission,
            R.string.set_as_wallpaper,
            R.string.search_handler,
            R.string.openas,
            R.string.more
        };

    public LocalFileLongClickListener(FeLogicFile file) {
        this.file = file;
    }

    /**
     * Root access adds the set_permission entry, and an image file name adds set_as_wallpaper.
     * These two checks pick one of four arrays, and resetMenu runs first so the chosen array
     * already has the unzip entry adjusted.
     */
    public void showMenu(Context context) {
        // Runs before the array is chosen, so whichever array is picked already carries the
        // adjusted unzip slot.
        resetMenu(file);
        FePopupMenu dlg;
        if (RootShell.isRootEnabled()) {
            if (FileOperator.isImageFile(file.getName()))
                 dlg = new FePopupMenu(IMG_FILE_OPE_ROOT, context.getString(R.string.file_operation), context);
            else
                 dlg = new FePopupMenu(FILE_OPE_ROOT, context.getString(R.string.file_operation), context);
        } else {
            if (FileOperator.isImageFile(file.getName()))
                 dlg = new FePopupMenu(IMG_FILE_OPE, context.getString(R.string.file_operation), context);
            else
                 dlg = new FePopupMenu(FILE_OPE, context.getString(R.string.file_operation), context);
        }
        // The listener is this same instance, so onClick sees the same file field the menu was
        // built for.
        dlg.registerOnClickListener(this);
        dlg.popup();
    }

    /**
     * Index 7 holds R.string.unzip in all four arrays, so any reordering must keep that entry at the
     * same index in each. The arrays belong to this instance and nothing here writes the entry
     * back, so once set to -1 it stays -1 for later menus from the same listener.
     */
    private void resetMenu(FeLogicFile file) {
        if (!isCompressFile(file)) {
            // Entries set to -1 match no case in onClick, so a stray click on that slot falls
            // through to default.
            FILE_OPE[7] = -1;
            FILE_OPE_ROOT[7] = -1;
            IMG_FILE_OPE[7] = -1;
            IMG_FILE_OPE_ROOT[7] = -1;
        }
    }

    /**
     * Matches twelve extensions through FileOperator.extendFileNameCompare; for example
     * "photo.jpg" matches none and returns false, while "app.apk" returns true.
     */
    protected static boolean isCompressFile(FeLogicFile file) {
        return FileOperator.extendFileNameCompare(file, "zip") ||
            FileOperator.extendFileNameCompare(file, "rar") ||
            FileOperator.extendFileNameCompare(file, "apk") ||
            FileOperator.extendFileNameCompare(file, "jar") ||
            FileOperator.extendFileNameCompare(file, "war") ||
            FileOperator.extendFileNameCompare(file, "bz2") ||
            FileOperator.extendFileNameCompare(file, "gz") ||
            FileOperator.extendFileNameCompare(file, "tar") ||
            FileOperator.extendFileNameCompare(file, "ejb3") ||
            FileOperator.extendFileNameCompare(file, "par") ||
            FileOperator.extendFileNameCompare(file, "sar") ||
            FileOperator.extendFileNameCompare(file, "ear");
    }

    @Override
    public void onClick(int id, final Context context) {
        // Both the FileLister cast and the provider lookup depend on this check; any other context
        // leaves the click with no effect.
        if (context instanceof FileLister) {
            final FileLister lister = (FileLister) context;
            // The provider is taken from FileLister's static current provider and cast to
            // FeLogicFileDataProvider, so delete, copy and cut act on that provider's data.
            FeLogicFileDataProvider provider = (FeLogicFileDataProvider) FileLister
                    .getCurrentProvider();
            switch (id) {
                case R.string.detail:
                    ShowFileDetail.showDetail(file, lister);
                    break;
                case R.string.send:
                    SendPopup.showMenu(context, file);
                    break;
                case R.string.add_bookmark:
                    FeBookmarkMgr.addFeLogicFile(file);
                    break;
                case R.string.delete:
                    // Delete, copy and cut address the item by the lister's selected position in
                    // the provider rather than by the file field.
                    FileOperator.deleteProcessFirstStep(provider,
                            lister.getItemPosition());
                    break;
                case R.string.copy:
                    // Copy and cut share one routine; the final flag is false for copy and true
                    // for cut.
                    FileOperator.CopyCutProcess(provider,
                            lister.getItemPosition(), false);
                    break;
                case R.string.cut:
                    FileOperator.CopyCutProcess(provider,
                            lister.getItemPosition(), true);
                    break;
                case R.string.rename:
                    new RenameDlg(lister, file);
                    break;
                case R.string.zip:
                    // The "UTF8" argument is passed to zipUnzip as an encoding name; a false
                    // result shows the next_version_support message under an error title.
                    boolean res = lister.zipUnzip(file, "UTF8");
                    if (!res) {
                        lister.showInfo(lister
                                .getString(R.string.next_version_support),
                                lister.getString(R.string.error), false);
                    }
                    break;
                case R.string.unzip:
                    lister.decompressProcess(new File(file.getPath()));
                    break;
                case R.string.more:
                    MorePopup.showMenu(context, file);
                    break;
                case R.string.set_permission:
                    // lastFile is set before either branch, so a new dialog and a reused one both
                    // receive the current file.
                    FilePermissionDlg.lastFile = file;
                    // The permission dialog is kept in a static field: it is built once, and later
                    // clicks call init on it with the new file instead of rebuilding it.
                    if (FilePermissionDlg.dlg == null)
                        FilePermissionDlg.dlg = new FilePermissionDlg(context,
                                FilePermissionDlg.lastFile);
                    else
                        FilePermissionDlg.dlg.init(FilePermissionDlg.lastFile);
                    lister.showDialog(R.id.ll_per_dlg);
                    break;
                case R.string.openas:
                    UnknowFileOpenListener.showMenu(lister, file);
                    break;
                case R.string.set_as_wallpaper:
                    final File target = new File(file.getPath());
                    // Captured locals must be effectively final, so the result written in doWork
                    // travels to onEnd through this holder; it starts true and doWork always
                    // overwrites it.
                    final AtomicBoolean succeeded = new AtomicBoolean(true);
                    BackgroudCallbacks callback = new BackgroudCallbacks() {
                        @Override
                        public void onStart(BackgroudTask task) {
                        }

                        @Override
                        public void doWork(BackgroudTask task) {
                            // The wallpaper is set inside doWork, and the outcome is only reported
                            // later in onEnd as an ok or failed toast.
                            if (FeUtil.setSystemWallpaper(target, lister))
                                succeeded.set(true);
                            else
                                succeeded.set(false);
                        }

                        @Override
                        public void onEnd(BackgroudTask task) {
                            if (succeeded.get())
                                FeUtil.showToastSafeWay(R.string.operate_ok);
                            else
                                FeUtil.showToastSafeWay(R.string.operate_failed);
                        }

                        @Override
                        public void onCancel(BackgroudTask task) {
                        }
                    };
                    BackgroudTask wallpaperTask = new BackgroudTask(callback);
                    wallpaperTask.start(lister);
                    // The task label is set to a single space after start.
                    wallpaperTask.setText(" ", lister);
                    break;
                case R.string.search_handler:
                    // The handler search is keyed by the file's extension, not its full name.
                    FormatChecker
                            .startFindHandler(
                                    FileOperator.getExtendFileName(file), lister);
                    break;
                case R.string.one_click_backup:
                    // One-click backup first runs the same step as copy on the selected position,
                    // then checks for Baidu accounts.
                    FileOperator.CopyCutProcess(provider,
                            lister.getItemPosition(), false);
                    // The CloudStorageMgr instance is not kept; it is built before the static
                    // baiduUser call reads the user list.
                    new CloudStorageMgr(lister);
                    List<String> usernames = CloudStorageMgr.baiduUser();
                    if (usernames.isEmpty()) {
                        new AlertDialog.Builder(lister).setTitle(R.string.not_has_baidu)
                                .setMessage(R.string.create_baidu_acount)
                                .setPositiveButton(R.string.Okay,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int which) {
                                                lister.gotoDirGeneric("fe://cloud", DIR_ENTER_MODE.FORWARD, 
                                                        Mode.CLOUD_MODE);
                                            }
                                        })
                                .setNegativeButton(R.string.cancel, null).show();
                    } else {
                        new BackupDlg(lister, usernames);
                    }

                    break;

                default:
                    break;
            }
        }
    }

    private static class MorePopup implements FePopuMenuListener {
        /**
         * Static ids shared by every MorePopup; slot 1 is rewritten by resetIds before each
         * display, so the array reflects only the latest file.
         */
        static int[] IDS = new int[]{
            R.string.open,
            R.string.view_file,
            R.string.openwith};
        
        static void resetIds(FeLogicFile file) {
            // Unlike the outer arrays, the slot is restored on every call: view_file for an apk,
            // -1 for anything else.
            if (FileOperator.extendFileNameCompare(file, "apk")) {
                IDS[1] = R.string.view_file;
            } else {
                IDS[1] = -1;
            }
        }
        
        static void showMenu(Context context, FeLogicFile file) {
            resetIds(file); 
            FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.operation), context);
            dlg.registerOnClickListener(new MorePopup(file));
            dlg.popup();
        }

        FeLogicFile file;
        MorePopup(FeLogicFile file) {
            this.file = file;
        }

        @Override
        public void onClick(int id, Context context) {
            // Casts without the instanceof check the outer onClick uses, so the context must be a
            // FileLister or the cast throws.
            FileLister lister = (FileLister) context;
            switch (id){
            case R.string.open:{
                FileOperator.perform_file_operation(file, lister);
                break;
            }
            case R.string.openwith:
                UnknowFileOpenListener.showMenu(lister, file);
                break;
            case R.string.view_file:
                // view_file opens the file through open_vfs_format unless its extension is exactly
                // "rar".
                if (!FileOperator.getExtendFileName(file).equals("rar"))
                    FileOperator.open_vfs_format(file, lister);
                break;
            }
        }
    }

    private static class SendPopup implements FePopuMenuListener {
        /**
         * Shows Bluetooth only when a default adapter exists and NFC only when the device reports
         * support; sendWifi and share in slots 2 and 3 are never changed.
         */
        static void resetIds(Context context){
            if (BluetoothAdapter.getDefaultAdapter() != null) {
                IDS[0] = R.string.send_via_bt;
            } else
                IDS[0] = -1;
            if (PhoneDevices.isSupportNFC(context))
                IDS[1] = R.string.nfc_tapping;
            else
                IDS[1] = -1;
        }
        static void showMenu(Context context, FeLogicFile file){
            resetIds(context);
            FePopupMenu dlg = new FePopupMenu(IDS, context.getString(R.string.operation), context);
            dlg.registerOnClickListener(new SendPopup(file));
            dlg.popup();
        }

        FeLogicFile file;
        /**
         * Static and shared, like MorePopup.IDS; the static initializer runs before showMenu, so
         * resetIds always finds the array filled.
         */
        static int[] IDS =  new int[] {R.string.send_via_bt,
                R.string.nfc_tapping, R.string.sendWifi,
                R.string.share};

        SendPopup(FeLogicFile file) {
            this.file = file;
        }

        @Override
        public void onClick(int id, Context context) {
            if (context instanceof FileLister) {
                FileLister lister = (FileLister) context;
                switch (id) {
                    case R.string.share:
                        FeUtil.startShareMediaActivity(new File(file.getPath()),
                                lister, false);
                        break;
                    case R.string.send_via_bt:
                        BtDeviceSelectListeners.showMenu(lister, file);
                        break;
                    case R.string.nfc_tapping:
                        Intent intent = new Intent();
                        // The raw file path is parsed as the intent data, and the explicit class
                        // routes it to TapProcessActivity.
                        intent.setData(Uri.parse(file.getPath()));
                        intent.setClass(lister, TapProcessActivity.class);
                        lister.startActivity(intent);
                        break;
                    case R.string.sendWifi:
                        WiFiSendServiceFinder wifiFinder = new WiFiSendServiceFinder(
                                new File(file.getPath()), lister);
                        // The same WiFiSendServiceFinder is given to NetworkServerFinder as both
                        // arguments.
                        NetworkServerFinder finder = new NetworkServerFinder(wifiFinder, wifiFinder);
                        // The finder runs under a progress dialog that is started at once.
                        FeProgressDialog dlg = new FeProgressDialog(lister, finder, false);
                        dlg.start();
                        break;
                }
            }
        }
    }

}
