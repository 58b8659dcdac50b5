/*
 * Toolbar for a classification view, with copy, delete, select all and back buttons. It sends copy
 * and delete for the current provider to FileOperator, select all to the shared toggle in the base
 * class, and back to the lister.
 */
package lordatix.filexpert.baidu.EventListener;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.R;

public class ToolbarListenerClassification extends ToolbarListenerBase {
    /**
     * Row layout follows the ResouceIndex columns; the first id of each row is the one
     * executeClick switches on.
     */
    private final static int [][] BUTTONS = {
        {
            R.id.toolbar_cf_copy, R.id.toolbar_cf_copy_img, R.id.toolbar_cf_copy_txt,
            R.drawable.btn_copy_normal, R.drawable.btn_copy_pressed, R.string.copy
        },
        {
            R.id.toolbar_cf_delete, R.id.toolbar_cf_delete_img, R.id.toolbar_cf_delete_txt,
            R.drawable.btn_delete_normal, R.drawable.btn_delete_pressed, R.string.delete
        },
        {
            R.id.toolbar_cf_selall, R.id.toolbar_cf_selall_img, R.id.toolbar_cf_selall_txt,
            R.drawable.btn_selall_normal, R.drawable.btn_selall_pressed, R.string.selall
        },
        {
            R.id.toolbar_class_list_back, R.id.toolbar_class_list_back_img, R.id.toolbar_class_list_back_txt,
            R.drawable.btn_back_normal, R.drawable.btn_back_pressed, R.string.back
        }
    };
    private FileLister lister;

    public ToolbarListenerClassification(FileLister act) {
        super(BUTTONS, act);
        lister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        // The provider is read on every click, so each action works on the list shown at that
        // moment.
        FeDataProvider provider = FileLister.getCurrentProvider();

        switch(touchedViewId) {
            case R.id.toolbar_cf_copy:
                // false asks CopyCutProcess for a copy; the file-list toolbar passes true for cut.
                FileOperator.CopyCutProcess(provider, false);
                break;
            case R.id.toolbar_cf_delete:
                FileOperator.deleteProcessFirstStep(provider);
                break;
            case R.id.toolbar_cf_selall:
                onClickSelectAll(touchedViewId);
                break;
            case R.id.toolbar_class_list_back:
                lister.backProcess();
                break;
            default:
                break;
        }
    }
}
