/*
 * Shows a list of text encodings and hands the chosen one to a callback from the caller; showMenu
 * parks that callback in a static field, which onClick reads.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class EncodeChooseListener implements FePopuMenuListener {

    public static final int[] MENU_IDS = {
            R.string.encode_utf8, R.string.encode_gb2312, R.string.encode_gbk,
            R.string.encode_big5, R.string.encode_iso8859_1, R.string.encode_cp1251
    };

    /**
     * This field is shared by all instances, so a second showMenu before the first click replaces
     * the callback and the earlier caller is never called back.
     */
    private static AfterChooseEncode after;

    public static void showMenu(Context context, AfterChooseEncode after) {
        EncodeChooseListener.after = after;
        FePopupMenu fepm = new FePopupMenu(MENU_IDS, context.getString(R.string.encoding), context);
        fepm.registerOnClickListener(new EncodeChooseListener());
        fepm.popup();
    }

    @Override
    public void onClick(int id, Context context) {
        FileLister fl = (FileLister) context;
        // The callback gets the resolved text of the clicked string id, not the id itself.
        after.after(fl.getString(id));
    }

    public interface AfterChooseEncode {
        void after(String encode);
    }
}
