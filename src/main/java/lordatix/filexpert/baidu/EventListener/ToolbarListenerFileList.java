/*
 * Toolbar for the plain file list, with six buttons: select all, paste, copy, cut, delete and
 * back. Paste, copy, cut and delete hand the current provider to FileOperator. Copy and cut share
 * one call that differs only in its boolean, and delete starts with FileOperator's first delete
 * step. Select all toggles through the base class, and back goes to the lister.
 */
package lordatix.filexpert.baidu.EventListener;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;

public class ToolbarListenerFileList extends ToolbarListenerBase {
    /**
     * Six rows in ResouceIndex column order; the first id of each row is the one executeClick
     * receives.
     */
    private final static int [][] BUTTONS = {
        {
            R.id.toolbar_file_list_selall, R.id.toolbar_file_list_selall_img,
            R.id.toolbar_file_list_selall_txt, R.drawable.btn_selall_normal,
            R.drawable.btn_selall_pressed, R.string.selall
        },
        {
            R.id.toolbar_file_list_paste, R.id.toolbar_file_list_paste_img,
            R.id.toolbar_file_list_paste_txt, R.drawable.btn_paste_normal,
            R.drawable.btn_paste_pressed, R.string.paste
        },
        {
            R.id.toolbar_file_list_copy, R.id.toolbar_file_list_copy_img,
            R.id.toolbar_file_list_copy_txt, R.drawable.btn_copy_normal,
            R.drawable.btn_copy_pressed, R.string.copy
        },
        {
            R.id.toolbar_file_list_cut, R.id.toolbar_file_list_cut_img,
            R.id.toolbar_file_list_cut_txt, R.drawable.btn_cut_normal,
            R.drawable.btn_cut_pressed, R.string.cut
        },
        {
            R.id.toolbar_file_list_delete, R.id.toolbar_file_list_delete_img,
            R.id.toolbar_file_list_delete_txt, R.drawable.btn_delete_normal,
            R.drawable.btn_delete_pressed, R.string.delete
        },
        {
            R.id.toolbar_file_list_back, R.id.toolbar_file_list_back_img,
            R.id.toolbar_file_list_back_txt, R.drawable.tb_file_list_back,
            R.drawable.tb_file_list_back_pressed, R.string.back
        }
    };
    private FileLister mLister;

    public ToolbarListenerFileList(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        FeDataProvider provider = FileLister.getCurrentProvider();

        switch(touchedViewId) {
            case R.id.toolbar_file_list_selall:
                onClickSelectAll(touchedViewId);
                break;
            case R.id.toolbar_file_list_paste:
                // Paste reads the current provider again rather than using the local one; both
                // calls return the provider shown at that moment.
                FileOperator.PasteProcess(FileLister.getCurrentProvider());
                break;
            case R.id.toolbar_file_list_copy:
                FileOperator.CopyCutProcess(provider, false);
                break;
            case R.id.toolbar_file_list_cut:
                // true marks the selection as cut; copy passes false.
                FileOperator.CopyCutProcess(provider, true);
                break;

            case R.id.toolbar_file_list_delete:
                // 点击删除
                FileOperator.deleteProcessFirstStep(provider);
                break;
            case R.id.toolbar_file_list_back:
                mLister.backProcess();
                break;
        }
    }
}
