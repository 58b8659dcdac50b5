/*
 * Toolbar for the bookmark list, with three buttons: select all, remove selected bookmarks, and
 * back. Removal asks for confirmation first. The dialog's listener removes the selected entries
 * only when the current provider is a FavDataProvider, clears the selection and refreshes the
 * lister.
 */
package lordatix.filexpert.baidu.EventListener;

import android.content.DialogInterface;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.Fav.FavDataProvider;
import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class ToolbarListenerBookmarkList extends ToolbarListenerBase {
    /**
     * Rows follow the ResouceIndex column order: touch area, image view, text view, normal image,
     * pressed image, label.
     */
    private static final int [][] BUTTONS = {
            {
                R.id.toolbar_bookmark_selall_touched, R.id.toolbar_bookmark_selall_img,
                R.id.toolbar_bookmark_selall_txt, R.drawable.btn_selall_normal,
                R.drawable.btn_selall_pressed, R.string.selall
            },
            {
                R.id.toolbar_bookmark_delete_touched, R.id.toolbar_bookmark_delete_img,
                R.id.toolbar_bookmark_delete_txt, R.drawable.btn_delete_normal,
                R.drawable.btn_delete_pressed, R.string.remove_bookmark
            },
            {
                R.id.toolbar_bookmark_back, R.id.toolbar_bookmark_back_img,
                R.id.toolbar_bookmark_back_txt, R.drawable.btn_back_normal,
                R.drawable.btn_back_pressed,  R.string.back
            },
    };
    private FileLister mFl;

    public ToolbarListenerBookmarkList(FileLister fl) {
        super(BUTTONS, fl);
        mFl = fl;
    }

    @Override
    protected void executeClick(int touchedViewId) {

        // The ids here must match the TOUCHED column of BUTTONS; any other id does nothing.
        switch(touchedViewId) {
            case R.id.toolbar_bookmark_selall_touched:
                onClickSelectAll(touchedViewId);
                break;
            case R.id.toolbar_bookmark_delete_touched:
                removeSelected();
                break;
            case R.id.toolbar_bookmark_back:
                mFl.backProcess();
                break;
        }
    }

    /*
     * 删除所有选中的楼继
     */
    private void removeSelected() {
        // With nothing selected, no dialog opens and nothing is removed.
        if (!FileLister.getCurrentProvider().getMulResult().isEmpty()) {
            FEAlertDialog.Builder fb = new FEAlertDialog.Builder(mFl, mFl
                    .getString(R.string.warning), mFl
                    .getString((R.string.alert_remove_bookmar_msg)));
            // One listener serves both dialog buttons and tells them apart by the button code.
            ClickListener lis = new ClickListener();
            fb.setPositiveButton(mFl.getString(R.string.Okay), lis);
            fb.setNegativeButton(mFl.getString(R.string.cancel), lis);
            fb.show();
        }
    }

    private void doRemoveSelected() {
        FeDataProvider dp = FileLister.getCurrentProvider();
        // Clearing the selection after removal leaves no stale selected state for items that are
        // gone; other provider types are left untouched.
        if (dp instanceof FavDataProvider) {
            ((FavDataProvider)dp).removeSelected();
            dp.selectAll(false);
        }
    }

    // 楼继删除确认事件监听器..
    private class ClickListener implements DialogInterface.OnClickListener {
        @Override
        public void onClick(DialogInterface dlg, int btn) {
            // The dialog is dismissed for every button; only the positive one removes entries, and
            // only it refreshes the list.
            dlg.dismiss();
            switch (btn) {
                case DialogInterface.BUTTON_POSITIVE:// 删除Bookmark楼继
                    doRemoveSelected();
                    mFl.refresh();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    break;
                default:
                    break;
            }
        }
    }
}
