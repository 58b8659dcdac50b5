/*
 * Plain data holder for one skin or plugin. PluginUtil fills it from the plugin's properties, and
 * the plugin list providers read its package-private fields directly. Status and Type define
 * integer codes for install state and kind.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.plugin;

public class Plugin {
    /**
     * Property keys. PluginUtil implements this interface so it can use the keys unqualified.
     */
    interface ResKey {
        String NAME = "Name";
        String PKG = "pkg";
        String START_ACTIVITY = "startActivity";
        String VERSION = "version";
        String VERSION_NAME = "versionName";
        String VERSION_CODE = "versionCode";
    }

    public interface Status {
        int UNINSTALL = 0;
        int INSTALL = 1;
        int USEABLE = 2;
        int UNUSEABLE = 3;
    }

    public interface Type {
        int SKIN = 1;
        int PLUGIN = 2;
        int ALL = 3;
    }

    String name;          // name of the skin/plugin
    public String pkg;           // the skin/plugin's package
    int index;
    String version;
    String versionName;    // 版本名称
    String versionCode;    // 版本号
    String urlApk;        //下载连接
    String urlIcon;        //图标连接
    int status;            // install status of the skin/plugin
    int type;              //皮肤还是插件
    String startActivity;    //用来启动

}
