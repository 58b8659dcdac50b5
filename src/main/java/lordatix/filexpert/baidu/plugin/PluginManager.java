/*
 * Finds plugin n among the packages returned by PluginUtil.find, matching on the package-name
 * suffix. It answers whether the plugin is present and whether it is signed like this app. Both
 * answers go through findPlugin, which calls PluginUtil.find every time and finds nothing while no
 * FileLister instance exists.
 */
package lordatix.filexpert.baidu.plugin;

import android.content.pm.PackageManager;

import java.util.List;

import lordatix.filexpert.baidu.DataSourceProvider.providers.plugin.Plugin;
import lordatix.filexpert.baidu.DataSourceProvider.providers.plugin.PluginUtil;
import lordatix.filexpert.baidu.FileLister;

/**
 * 插件n即安装了的包com.valvolio.filexpert.plugin{n}(由PluginUtil.find找到)
 */
public class PluginManager {

	/** 插件n是否已安装 **/
	public static boolean hasPlugin(int n) {
		return findPlugin(n) != null;
	}

	/** 插件n已安装，并且与本程序使用同一个签名 **/
	public static boolean isPluginUseable(int n) {
		Plugin p = findPlugin(n);
		if (p == null) {
			return false;
		}
		FileLister fl = FileLister.getInstance();
		return fl.getPackageManager().checkSignatures(fl.getPackageName(), p.pkg) == PackageManager.SIGNATURE_MATCH;
	}

	private static Plugin findPlugin(int n) {
		FileLister fl = FileLister.getInstance();
		if (fl == null) {
			return null;
		}
		List<Plugin> plugins = PluginUtil.find(fl);
		for (Plugin p : plugins) {
			// The leading dot makes the number match exactly: a package ending in .plugin11 does
			// not match n = 1.
			if (p.pkg.endsWith(".plugin" + n)) {
				return p;
			}
		}
		return null;
	}
}
