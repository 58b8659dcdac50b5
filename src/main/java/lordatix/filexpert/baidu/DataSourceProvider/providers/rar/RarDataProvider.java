/*
 * Lists the entries of an opened archive one directory level at a time. gotoDir asks CmprsUtils
 * for the children of a path in the lister's zip root list and keeps those full entry paths.
 * getContentsNames derives short names from them, and getName reads that derived list, so
 * getContentsNames must run after each gotoDir before names are read. Entries ending in the file
 * separator are directories: a click enters them, and a long click opens the unzip menu for the
 * entry's path inside the archive.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.rar;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.Compressor.CmprsUtils;
import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.Listeners.UnzipDirMenuListener;

@SuppressWarnings("deprecation")
public class RarDataProvider
        extends FeDataProviderBase {
    private List<String> list = new ArrayList<String>();
    private List<String> names = new ArrayList<String>();
    private FileLister lister;
    public String path;
    public static String roothPath;

    public RarDataProvider(FileLister lister, DataViewProvider viewProvider, int tabIndex) {
        super(lister, viewProvider, tabIndex);
        this.lister = lister;
    }

    @Override
    public int gotoDir(String filename, DIR_ENTER_MODE direnter) {
        if (list != null && !list.isEmpty())
            list.clear();
        // A null result from CmprsUtils is reported as -1, and path keeps its previous value.
        list = CmprsUtils.getChildNames(lister.mZipRootList, filename);
        int total = -1;
        if (list == null) {
            total = -1;
        } else {
            total = list.size();
            this.path = filename;
        }
        return total;
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return true;
    }

    @Override
    public void sortResultIfNeeded() {

    }

    @Override
    public int getHandleMode() {
        return Mode.RAR_MODE;
    }

    @Override
    public List<String> getContentsNames() {
        // Rebuilds names in the same order as list, so index i refers to the same entry in both.
        // For example, "a.rar/docs/readme.txt" becomes "readme.txt" and "a.rar/docs/" becomes
        // "docs".
        if (!names.isEmpty()) {
            names.clear();
        }
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i));
            names.add(file.getName());
        }
        return names;
    }

    @Override
    public String getName(int index) {
        return names.get(index);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean isDir;
        String fullPath = list.get(position);
        if (list.get(position).endsWith(File.separator)) {
            isDir = true;
        } else {
            isDir = false;
        }

        // The archive name is the text before the first slash. For example, "a.rar/docs/x.txt"
        // gives "a.rar", and the rest, "docs/x.txt", becomes the source path for the menu.
        String zipname = fullPath.substring(0, fullPath.indexOf("/"));

        String from = "";
        if (isDir == true) {
            from = fullPath.substring(zipname.length() + 1);
        } else {
            from = fullPath.substring(zipname.length() + 1) + "";
        }
        UnzipDirMenuListener.showMenu(roothPath, from, lister);
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // Positions past the current list are ignored. Only directory entries are acted on;
        // clicking a file does nothing.
        if (list == null || list.size() == 0 || position >= list.size())
            return;

        String dir = list.get(position);
        if (dir.endsWith(File.separator)) {
            getLister().gotoDirGeneric(dir, DIR_ENTER_MODE.FORWARD, Mode.RAR_MODE);
        }

    }

    @Override
    public boolean isSingleInstance() {
        return false;
    }

    public String getPath(int index) {
        if (list != null && list.size() > 0 && index < list.size()) {
            return list.get(index);
        } else
            return null;
    }

    /**
     * Returns the first entry whose last path segment equals name, or null. When two entries in
     * one listing share a name, the earlier one wins.
     */
    public String getPath(String name) {
        if (list == null || list.size() <= 0)
            return null;
        for (int i = 0; i < list.size(); i++) {
            File file = new File(list.get(i));
            if (file.getName().equals(name)) {
                return list.get(i);
            }
        }
        return null;
    }

    public String getListingPath() {
        return path;
    }
}
