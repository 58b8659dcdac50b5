/*
 * Toolbar for the APK classification view, with copy, delete, batch install, select all and back
 * buttons. Copy and delete go to FileOperator for the current provider. Batch install picks a path
 * from the lister's settings: it either runs a SilentPackageInstallerNew over the selected files
 * inside a progress dialog, or hands the provider to FileOperator's batch execution.
 */
package lordatix.filexpert.baidu.EventListener;

import lordatix.filexpert.baidu.Batch.SilentPackageInstallerNew;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.ProgressDlg.FeProgressDialog;
import lordatix.filexpert.baidu.R;

public class ToolbarListenerClassificationApk extends ToolbarListenerBase {
    /**
     * Row order and columns follow ResouceIndex; the install row uses the batch images and the
     * batch install label.
     */
    private final static int [][] BUTTONS = {
        {
            R.id.toolbar_apk_copy, R.id.toolbar_apk_copy_img, R.id.toolbar_apk_copy_txt,
            R.drawable.btn_copy_normal, R.drawable.btn_copy_pressed, R.string.copy
        },
        {
            R.id.toolbar_apk_delete, R.id.toolbar_apk_delete_img, R.id.toolbar_apk_delete_txt,
            R.drawable.btn_delete_normal, R.drawable.btn_delete_pressed, R.string.delete
        },
        {
            R.id.toolbar_apk_install, R.id.toolbar_apk_install_img, R.id.toolbar_apk_install_txt,
            R.drawable.btn_grid_batch_normal, R.drawable.btn_grid_batch_pressed, R.string.batch_install_apk
        },
        {
            R.id.toolbar_apk_selall, R.id.toolbar_apk_selall_img, R.id.toolbar_apk_selall_txt,
            R.drawable.btn_selall_normal, R.drawable.btn_selall_pressed, R.string.selall
        },
        {
            R.id.toolbar_apk_list_back, R.id.toolbar_apk_list_back_img, R.id.toolbar_apk_list_back_txt,
            R.drawable.btn_back_normal, R.drawable.btn_back_pressed,  R.string.back
        }
    };
    private FileLister lister;

    public ToolbarListenerClassificationApk(FileLister act) {
        super(BUTTONS, act);
        lister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        FeDataProvider provider = FileLister.getCurrentProvider();

        switch(touchedViewId) {
            case R.id.toolbar_apk_copy:
                FileOperator.CopyCutProcess(provider, false);
                break;
            case R.id.toolbar_apk_delete:
                FileOperator.deleteProcessFirstStep(provider);
                break;
            case R.id.toolbar_apk_install:
                // The setting is read on each click, so changing it takes effect at the next press
                // without rebuilding the toolbar.
                if(lister.mSettings.isSlientInstallApk()){
                    // The installer gets the selected files collected by FileOperator, and the
                    // progress dialog runs it; the false argument is passed through as it stands.
                    SilentPackageInstallerNew mSilentPackageInstaller = new SilentPackageInstallerNew(FileOperator.getSelecteFiles(provider));
                    FeProgressDialog dlg = new FeProgressDialog(lister, mSilentPackageInstaller, false);
                    dlg.start();
                }
                else{
                    // With silent install off, the provider itself goes to the batch process
                    // rather than a list of files.
                    FileOperator.batchExecuteProcess(provider);
                }
                break;
            case R.id.toolbar_apk_selall:
                onClickSelectAll(touchedViewId);
                break;
            case R.id.toolbar_apk_list_back:
                lister.backProcess();
                break;
        }
    }
}
