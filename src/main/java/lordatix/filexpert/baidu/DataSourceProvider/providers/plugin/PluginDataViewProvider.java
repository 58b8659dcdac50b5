/*
 * Renders the plugin list in list and grid form and supplies its icons. Each item shows only the
 * plugin name, with the system default activity icon handed to processThumbnails. getThumbTag maps
 * a position to the plugin's package. getThumb turns that package into its application icon and
 * falls back to the default activity icon on any failure.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.plugin;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;

import lordatix.filexpert.baidu.DataSourceProvider.DataThumbViewProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataProvider;
import lordatix.filexpert.baidu.DataSourceProvider.FeDataViewProviderBase;
import lordatix.filexpert.baidu.R;

public class PluginDataViewProvider
        extends FeDataViewProviderBase
        implements DataThumbViewProvider

{
    @Override
    public String getTitle() {
        return getLister().getString(R.string.plugin_mgr);
    }

    @Override
    public String getTabName() {
        return getLister().getString(R.string.plugin_mgr);
    }

    @Override
    public void fillListItemView(ListViewHolder lvh, int position) {
        // Plugin rows show neither a selection box nor a file info line.
        lvh.ctv_sel.setVisibility(View.GONE);
        lvh.tv_file_info.setVisibility(View.GONE);

        FeDataProvider pd = getDataSource();
        // Only an exact PluginDataProvider is accepted, so a subclass is rejected too. Any other
        // source leaves the holder unfilled.
        if (pd.getClass() != PluginDataProvider.class) {
            return;
        }
        Plugin p = ((PluginDataProvider) pd).getPlugin(position);
        lvh.tv.setText(p.name);
        processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(), lvh.iv, position);
    }

    @Override
    public void fillGridItemView(GridViewHolder gvh, int position) {
        FeDataProvider pd = getDataSource();
        if (pd.getClass() != PluginDataProvider.class) {
            return;
        }
        Plugin p = ((PluginDataProvider) pd).getPlugin(position);
        gvh.tv.setText(p.name);
        processThumbnails(getLister().getPackageManager().getDefaultActivityIcon(), gvh.iv, position);
    }

    @Override
    public int getToolbarId() {
        return 0;
    }

    @Override
    public boolean isToolbarAlwaysOnTop() {
        return true;
    }

    @Override
    public Drawable getThumb(String tag) {
        Drawable d;
        PackageManager pm = getLister().getPackageManager();
        // Covers the empty tag getThumbTag returns for a foreign data source and the null it
        // returns for a missing plugin.
        if (tag == null || tag.length() == 0) {
            d = pm.getDefaultActivityIcon();
        } else {
            try {
                d = pm.getApplicationIcon(tag);
                if (d == null) {
                    d = pm.getDefaultActivityIcon();
                }
            } catch (PackageManager.NameNotFoundException e) {
                d = pm.getDefaultActivityIcon();
            }
        }
        return d;
    }

    @Override
    public String getThumbTag(int position) {
        FeDataProvider dp = getDataSource();
        String s = "";
        // A foreign data source type yields an empty tag, while a position with no plugin yields
        // null. getThumb treats both the same way.
        if (dp.getClass() != PluginDataProvider.class) return s;
        PluginDataProvider pdp = (PluginDataProvider) dp;
        Plugin p = pdp.getPlugin(position);
        if (p != null) {
            s = p.pkg;
        } else {
            s = null;
        }

        return s;
    }
}
