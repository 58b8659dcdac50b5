/*
 * Offers a choice of compression format for one file fixed at construction. On the zip entry it
 * asks FileLister.zipUnzip to process that file with the encoding name UTF8, and shows a failure
 * toast when that call returns false.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class CompressMethodListener implements FePopuMenuListener {

    private static final int[] MENU_IDS = {R.string.zipformat, R.string.zip7};
    private FeLogicFile target;

    /**
     * The target is fixed for each listener, so showMenu builds a new listener for every file.
     */
    public CompressMethodListener(FeLogicFile file) {
        target = file;
    }

    public static void showMenu(Context context, FeLogicFile fo) {
        FePopupMenu fepm = new FePopupMenu(MENU_IDS, "Choose Compression Method", context);
        fepm.registerOnClickListener(new CompressMethodListener(fo));
        fepm.popup();
    }

    @Override
    public void onClick(int id, Context context) {
        FileLister fl = (FileLister) context;
        switch (id) {
            case R.string.zipformat:
                if (!fl.zipUnzip(target, "UTF8")) {
                    FeUtil.showToastSafeWay("Failed!");
                }
                break;
            case R.string.zip7:
                break;
        }
    }
}
