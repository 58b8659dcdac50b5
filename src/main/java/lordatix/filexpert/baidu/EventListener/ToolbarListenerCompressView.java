/*
 * Toolbar for browsing inside a compressed file, with select all, copy, encoding and back buttons.
 * The encoding button opens a popup and passes this toolbar as the callback. When a choice is
 * made, after stores it in VfsDataProvider's static dest_encode and refreshes the lister, so the
 * listing is rebuilt with that encoding. Copy sends the current provider to FileOperator as a
 * copy.
 */
package lordatix.filexpert.baidu.EventListener;

import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.providers.vfs.VfsDataProvider;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.Listeners.EncodeChooseListener;
import lordatix.filexpert.baidu.R;

public class ToolbarListenerCompressView extends ToolbarListenerBase implements EncodeChooseListener.AfterChooseEncode {
    /**
     * The back row uses the file-list back images rather than the generic back images; the column
     * order is still ResouceIndex.
     */
    private final static int [][] BUTTONS = {
        {
            R.id.toolbar_compress_view_selall, R.id.toolbar_compress_view_selall_img,
            R.id.toolbar_compress_view_selall_txt, R.drawable.btn_selall_normal,
            R.drawable.btn_selall_pressed, R.string.selall
        },
        {
            R.id.toolbar_compress_view_copy, R.id.toolbar_compress_view_copy_img,
            R.id.toolbar_compress_view_copy_txt, R.drawable.btn_copy_normal,
            R.drawable.btn_copy_pressed, R.string.copy
        },
        {
            R.id.toolbar_compress_view_encode, R.id.toolbar_compress_view_encode_img,
            R.id.toolbar_compress_view_encode_txt, R.drawable.btn_settings_normal,
            R.drawable.btn_settings_pressed, R.string.encoding
        },
        {
            R.id.toolbar_compress_view_back, R.id.toolbar_compress_view_back_img,
            R.id.toolbar_compress_view_back_txt, R.drawable.tb_file_list_back,
            R.drawable.tb_file_list_back_pressed, R.string.back
        }
    };
    private FileLister mLister;

    public ToolbarListenerCompressView(FileLister act) {
        super(BUTTONS, act);
        mLister = act;
    }

    @Override
    protected void executeClick(int touchedViewId) {
        FeDataProvider provider = FileLister.getCurrentProvider();

        switch(touchedViewId) {
            case R.id.toolbar_compress_view_selall:
                onClickSelectAll(touchedViewId);
                break;
            case R.id.toolbar_compress_view_copy:
                FileOperator.CopyCutProcess(provider, false);
                break;
            case R.id.toolbar_compress_view_encode:
                // Show Encode Popup.
                EncodeChooseListener.showMenu(mLister, this);
                break;
            case R.id.toolbar_compress_view_back:
                mLister.backProcess();
                break;
        }
    }

    @Override
    public void after(String encode) {
        // dest_encode is static, so the chosen encoding stays in force for every VfsDataProvider
        // until it is set again.
        VfsDataProvider.dest_encode = encode;
        mLister.refresh();
    }
}
