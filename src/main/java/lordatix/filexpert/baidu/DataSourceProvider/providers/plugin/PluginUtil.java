/*
 * Discovers plugins by probing a fixed range of package names. For each name it asks AppUtil for
 * the properties files listed in PLUGIN_INFO_NAMES and copies them into a Plugin. A package that
 * is absent or whose properties fail with an IOException is skipped, so the result holds only the
 * plugins found, possibly none. map2Plugin picks the display name for the current UI language.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.utils.AppUtil;

public class PluginUtil implements Plugin.ResKey {
    private static final int PLUGIN_COUNT = 30;
    private static final String PLUGIN_PKG_PREFIX = "com.valvolio.filexpert.plugin";

    private static final String[] PLUGIN_INFO_NAMES = {
            "info.properties",
    };

    public static List<Plugin> find(Activity parent) {
        // The capacity of 30 is only a size hint, since at most 29 entries can be added.
        List<Plugin> list = new ArrayList<Plugin>(PLUGIN_COUNT);
        // Probes the prefix with suffixes 1 through 29 only, e.g.
        // "com.valvolio.filexpert.plugin1". Suffixes 0 and 30 are never tried.
        for (int i = 1; i < PLUGIN_COUNT; i++) {
            try {
                Map<String, Properties> info = AppUtil.getProperties(PLUGIN_PKG_PREFIX + i, PLUGIN_INFO_NAMES, parent);
                Plugin p = new Plugin();
                p.pkg = PLUGIN_PKG_PREFIX + i;
                map2Plugin(p, info, parent);
                list.add(p);
            } catch (PackageManager.NameNotFoundException e) {
                continue;
            } catch (IOException e) {
                continue;
            }
        }
        return list;
    }

    private static void map2Plugin(Plugin p, Map<String, Properties> info, Context con) {
        Properties pro = info.get(PLUGIN_INFO_NAMES[0]);
        // The key is the language string resource followed by "Name", so each translation reads
        // its own entry. When that entry is missing or empty, the EnglishName entry is used
        // instead.
        String name = pro.getProperty(con.getString(R.string.language) + NAME);
        if (name == null || name.length() == 0) {
            name = pro.getProperty("EnglishName");
        }

        p.name = name;
        p.startActivity = pro.getProperty(START_ACTIVITY);
        p.version = pro.getProperty(VERSION);
        p.versionName = pro.getProperty(VERSION_NAME);
        p.versionCode = pro.getProperty(VERSION_CODE);
    }

}
