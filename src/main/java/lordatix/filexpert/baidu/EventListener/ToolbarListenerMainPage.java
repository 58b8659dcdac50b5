/*
 * Toolbar for the main page, built from three rows: exit, a second button labelled cancel, and
 * back. Exit finishes the lister activity and back calls its back process. executeClick has no
 * case for the second button's id, so pressing it only plays the pressed look.
 */
package lordatix.filexpert.baidu.EventListener;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class ToolbarListenerMainPage extends ToolbarListenerBase {
    /**
     * The exit and custom rows share the exit images; the custom row shows the cancel label.
     */
    private final static int [][] BUTTONS = {
        {
            R.id.toolbar_main_page_exit, R.id.toolbar_main_page_exit_img,
            R.id.toolbar_main_page_exit_txt, R.drawable.btn_exit_normal,
            R.drawable.btn_exit_pressed, R.string.exit_app
        },
        {
            R.id.toolbar_main_page_custom, R.id.toolbar_main_page_custom_img,
            R.id.toolbar_main_page_custom_txt, R.drawable.btn_exit_normal,
            R.drawable.btn_exit_pressed, R.string.cancel
        },
        {
            R.id.toolbar_main_page_back, R.id.toolbar_main_page_back_img,
            R.id.toolbar_main_page_back_txt, R.drawable.btn_back_normal,
            R.drawable.btn_back_pressed, R.string.back
        }
    };
    private FileLister mLister;

    public ToolbarListenerMainPage(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        switch(touchedViewId) {
            case R.id.toolbar_main_page_exit:
                // 点击关闭程序
                // Exit the application.
                mLister.finish();
                break;
            case R.id.toolbar_main_page_back:
                mLister.backProcess();
                break;
        }
    }
}
