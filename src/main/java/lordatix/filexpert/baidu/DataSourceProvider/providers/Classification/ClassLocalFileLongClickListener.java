package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification;

import android.content.Context;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileLongClickListener;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;
// pending [tools] import lordatix.filexpert.baidu.RootShell;

/**
 * Long-click menu for files listed on category pages, with entries that differ by root mode and
 * image type.
 */
public class ClassLocalFileLongClickListener extends LocalFileLongClickListener {

    /**
     * Index 5 is unzip in all four arrays; resetMenu relies on that position.
     */
    private int[] FILE_OPE = {R.string.copy ,R.string.cut, R.string.delete, R.string.detail, R.string.zip, R.string.unzip,
                R.string.open_location, R.string.open_in_new_tab, R.string.send,  R.string.add_bookmark, R.string.search_handler,
                R.string.more};

    /**
     * The root variants add set_permission; the image variants add set_as_wallpaper.
     */
    private int[] FILE_OPE_ROOT = {R.string.copy ,R.string.cut, R.string.delete, R.string.detail, R.string.zip, R.string.unzip,
                R.string.open_location, R.string.open_in_new_tab, R.string.send,  R.string.add_bookmark, R.string.search_handler,
                R.string.set_permission, R.string.more};

    private int[] IMG_FILE_OPE = {R.string.copy ,R.string.cut, R.string.delete, R.string.detail, R.string.zip, R.string.unzip,
                R.string.open_location, R.string.open_in_new_tab, R.string.send,  R.string.add_bookmark, R.string.set_as_wallpaper,
                R.string.search_handler, R.string.more};

    private int[] IMG_FILE_OPE_ROOT = {R.string.copy ,R.string.cut, R.string.delete, R.string.detail, R.string.zip, R.string.unzip,
                R.string.open_location, R.string.open_in_new_tab, R.string.send,  R.string.add_bookmark, R.string.set_permission,
                R.string.set_as_wallpaper, R.string.search_handler, R.string.more};

    public ClassLocalFileLongClickListener(FeLogicFile file) {
        super(file);
    }

    @Override
    public void showMenu(Context context) {
        // Must run before the array is chosen so that the chosen array already has the unzip slot
        // cleared.
        resetMenu(file);
        FePopupMenu dlg =null;
        // pending [tools] if (RootShell.isRootEnabled()) {
            // pending [tools] if (FileOperator.isImageFile(file.getName())) {
                // pending [tools] dlg = new FePopupMenu(IMG_FILE_OPE_ROOT, context.getString(R.string.file_operation ), context );
            // pending [tools] } else {
                // pending [tools] dlg = new FePopupMenu(FILE_OPE_ROOT, context.getString(R.string.file_operation ), context );
            // pending [tools] }
        // pending [tools] } else {
            if (FileOperator.isImageFile(file.getName())) {
                dlg = new FePopupMenu(IMG_FILE_OPE, context.getString(R.string.file_operation ), context);
            } else {
                dlg = new FePopupMenu(FILE_OPE, context.getString(R.string.file_operation ), context );
            }
        // pending [tools] }
        dlg.registerOnClickListener(this);
        dlg.popup();
    }

    /**
     * The arrays belong to this instance and are never restored, so once cleared the slot stays -1
     * for this listener.
     */
    private void resetMenu(FeLogicFile file) {
        if (!isCompressFile(file)) {//非压缩文件隐藏解压项
            FILE_OPE[5] = -1;
            FILE_OPE_ROOT[5] = -1;
            IMG_FILE_OPE_ROOT[5] = -1;
            IMG_FILE_OPE[5] = -1;
        }
    }

    @Override
    public void onClick(int opetype, Context context) {
        // Clicks from any other context are ignored, including those that would reach the parent
        // handler.
        if(context instanceof FileLister) {
            FileLister lister = (FileLister)context;
            switch(opetype) {
                case R.string.open_location:
                    String path;
                    // Type 0 opens the parent folder; any other type opens the file's own path,
                    // using its provider's handle mode.
                    if(file.getType() == 0){
                        path = file.getParentLogicFile().getPath();
                    } else {
                        path = file.getPath();
                    }
                    lister.gotoDirGeneric(path, DIR_ENTER_MODE.FORWARD, file.getAttachedDataProvider().getHandleMode());
                    break;
                case R.string.open_in_new_tab:
                    // Always opens the parent folder in a new tab, then switches to the tab id
                    // that addNewTab returns.
                    int tabid = lister.addNewTab(0,file.getParentLogicFile().getPath());
                    lister.switch2Tab(tabid);
                    break;
                default:
                    super.onClick(opetype, context);
                    break;
            }
        }
    }

}
