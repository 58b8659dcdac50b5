/*
 * Builds a jump-back popup that lists the current directory and its ancestors, and on a click
 * moves the FileLister forward into the chosen directory. Each builder fills two lists in step,
 * one of display names and one of full paths, so the clicked position indexes straight into the
 * stored full paths. showMenu walks plain paths upward with string helpers, while showVfsMenu
 * walks the logic-file parent chain.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DirTreeHelper;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.R;

public class FastBackListener implements FePopuMenuListener {

    List<String> mAbsolutePaths;

    /**
     * Entries run from the current directory upward. For example, a path two levels below root
     * yields the current name, then its parent's name, then '/'. The walk stops at the first empty
     * name, at the SMB servers marker (shown with its localized label), or at '/'.
     */
    public static void showMenu(FileLister fl) {
        String name;
        String item = fl.getCurrentPath();
        List<String> paths = new ArrayList<String>();
        List<String> absolutePaths = new ArrayList<String>();
        while (true) {
            name = DirTreeHelper.getNameFromPath(item);
            if (name.equals("")) {
                paths.add("/");
                absolutePaths.add(item);
                break;
            } else {
                paths.add(name);
                absolutePaths.add(item);
            }
            item = DirTreeHelper.getPreviousDir(item);
            if (item.equals(DirTreeHelper.SMB_SERVERS)) {
                absolutePaths.add(item);
                paths.add(fl.getString(R.string.smb_servers));
                break;
            } else if (item.equals("/")) {
                paths.add("/");
                absolutePaths.add(item);
                break;
            }
        }
        FePopupMenu fepm = new FePopupMenu(paths, fl.getString(R.string.directory), fl);
        FastBackListener fbl = new FastBackListener(absolutePaths, fl);
        fepm.registerOnClickListener(fbl);
        fepm.popup();
    }

    /**
     * Unlike showMenu, this walk starts at the parent, so the current directory is not listed. Any
     * unsupported file on the chain aborts the walk with no popup. When there is no parent at all,
     * the only entry is the separator, pointing at the current path.
     */
    public static void showVfsMenu(FileLister fl) {
        List<String> paths = new ArrayList<String>();
        List<String> absolutePaths = new ArrayList<String>();

        String cpath = fl.getCurrentPath();
        FeLogicFile cfile = FeLogicFileFactory.getFeLogicFile(cpath);

        if (!cfile.isSupported()) return;

        while (cfile.getParentLogicFile().getPath() != null) {
            cfile = cfile.getParentLogicFile();
            if (!cfile.isSupported()) return;
            String item = cfile.getName();
            if (item.length() == 0) item = File.separator;
            paths.add(item);
            absolutePaths.add(cfile.getPath());
        }

        if (paths.isEmpty()) {
            paths.add(File.separator);
            absolutePaths.add(cfile.getPath());
        }

        FePopupMenu fepm = new FePopupMenu(paths, fl.getString(R.string.directory), fl);
        FastBackListener fbl = new FastBackListener(absolutePaths, fl);
        fepm.registerOnClickListener(fbl);
        fepm.popup();
    }

    public FastBackListener(List<String> paths, FileLister fl) {
        mAbsolutePaths = paths;
    }

    @Override
    public void onClick(int id, Context context) {
        FileLister fl = (FileLister) context;
        fl.gotoDirGeneric(mAbsolutePaths.get(id), DIR_ENTER_MODE.FORWARD, fl.mRunningMode);
    }

}
