/*
 * Supplies the plugin list to the file lister. gotoDir rebuilds the list by probing installed
 * plugin packages, item names come from each Plugin, and a click launches that plugin's start
 * activity. The list stays null until gotoDir runs, so each accessor checks for null and
 * out-of-range indexes instead of throwing.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.plugin;

import android.view.View;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.List;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.DataViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProviderBase;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.utils.AppUtil;

public class PluginDataProvider extends FeDataProviderBase {
    private List<Plugin> data;

    public PluginDataProvider(FileLister lister, DataViewProvider viewProvider, int tab) {
        super(lister, viewProvider, tab);
    }

    @Override
    public int gotoDir(String filename, DIR_ENTER_MODE direnter) {
        // Replaces the whole list on every call. The returned size is the item count the lister
        // shows, 0 when no plugin package is found.
        data = PluginUtil.find(getLister());
        return data.size();
    }

    @Override
    public boolean isNeedBackgroudRunning() {
        return false;
    }

    @Override
    public void sortResultIfNeeded() {
    }

    @Override
    public int getHandleMode() {
        return 30;
    }

    @Override
    public List<String> getContentsNames() {
        List<String> ps = new ArrayList<String>();
        if (data != null && !data.isEmpty()) {
            int l = data.size();
            for (int i = 0; i < l; i += 1) {
                ps.add(data.get(i).name);
            }
        }
        return ps;
    }

    @Override
    public String getName(int index) {
        // An out-of-range index, or no list yet, gives an empty string; for example, index 3 on a
        // two-item list.
        return data != null && index >= 0 && index <= data.size() - 1 ? data.get(index).name : "";
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        if (data != null && position >= 0 && position <= data.size() - 1) {
            Plugin p = data.get(position);
            AppUtil.runApp(p.pkg, p.startActivity, getLister());
        }
    }

    @Override
    public boolean isSingleInstance() {
        return true;
    }

    /**
     * Package-private accessor used by the view provider. It returns null rather than throwing on
     * a bad index or before gotoDir.
     */
    Plugin getPlugin(int index) {
        return data != null && index >= 0 && index <= data.size() - 1 ? data.get(index) : null;
    }
}
