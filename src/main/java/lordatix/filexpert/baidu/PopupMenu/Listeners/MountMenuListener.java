/*
 * Offers to remount the system partition read-only or read-write through RootShell and reports the
 * outcome in a toast.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.MemoryManager.RootShell;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class MountMenuListener implements FePopuMenuListener {

    public static final int[] MENU_IDS = {R.string.mount_read, R.string.mount_read_write};

    public static void showMenu(Context context) {
        FePopupMenu dlg = new FePopupMenu(MENU_IDS, context.getString(R.string.mount), context);
        dlg.registerOnClickListener(new MountMenuListener());
        dlg.popup();
    }

    /**
     * Each branch pairs the remount call with a fresh read of the partition state, so success
     * means the observed state matches the request. Ids other than the two entries fall through
     * and show nothing.
     */
    @Override
    public void onClick(int id, Context context) {
        switch (id) {
            case R.string.mount_read:
                // A failed remount, or still writable after a read-only remount, counts as failure.
                if (!RootShell.remount(false) || RootShell.isSystemReadWritable()) {
                    FeUtil.showToast(context, context.getString(R.string.mount_fail));
                } else {
                    FeUtil.showToast(context, R.string.success);
                }
                break;
            case R.string.mount_read_write:
                // A failed remount, or still not writable, counts as failure.
                if (!RootShell.remount(true) || !RootShell.isSystemReadWritable()) {
                    FeUtil.showToast(context, context.getString(R.string.mount_fail));
                } else {
                    FeUtil.showToast(context, R.string.success);
                }
                break;
        }
    }
}
