/*
 * Keeps static references to the application Context and the main FileLister, which callers set
 * and read back through the paired accessors, and reads an installed package's version through
 * PackageManager. getSetting builds a new Me_Settings from the stored FileLister on every call, so
 * it passes whatever setMainActivity last stored, or null if it was never called.
 */
package lordatix.filexpert.baidu;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppEngine
{
  static Context applicationContext;
  static FileLister instance;

  /**
   * Returns 0 when the package is not found.
   */
  public static int getVersionCode(String packageName, PackageManager pm)
  {
    int versionCode = 0;
    try
    {
      versionCode = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionCode;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // unknown package: keep the default
    }
    return versionCode;
  }

  /**
   * Returns null when the package is not found, in the same way that getVersionCode falls back to
   * 0.
   */
  public static String getVersion(String packageName, PackageManager pm)
  {
    String versionName = null;
    try
    {
      versionName = pm.getPackageInfo(packageName, PackageManager.GET_META_DATA).versionName;
    }
    catch (PackageManager.NameNotFoundException e)
    {
      // unknown package: keep the default
    }
    return versionName;
  }
  public static void setApplicationContext(Context context) {
    applicationContext = context;
  }
  public static Context getApplicationContext() {
    return applicationContext;
  }
  public static void setMainActivity(FileLister mainActivity) {
    instance = mainActivity;
  }
  public static FileLister getMainActivity() {
    return instance;
  }
  public static Me_Settings getSetting() {
    return new Me_Settings(instance);
  }
}
