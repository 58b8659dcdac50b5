/*
 * Holds one skin package's listing data and state; two skins are equal when their pkg strings
 * match. The cache file names for the icon and the apk both derive from the last dot-separated
 * part of pkg.
 */
package lordatix.filexpert.baidu.skin;

import android.graphics.drawable.Drawable;

class Skin  {
	protected String name = "";
	protected String pkg = "";
	protected String uiVersion = "";
	protected String versionName = "";
	protected String iconUrl = "";
	protected String apkUrl = "";
	/**
	 * 网上下载的版本号,只对未安装的版本号有效
	 */
	protected int updateCode = 0;
	private String devName = "";
	protected Drawable icon;
	protected String msg = "";

	/**
	 * Computed once and then cached: "a.b.dark" gives "dark", and a pkg with no dot is used whole
	 * because lastIndexOf returns -1. An empty pkg returns "" without caching anything.
	 */
	protected String getDevName() {
		if (devName.length() == 0) {
			if (pkg.length() == 0)
				return "";
			devName = pkg.substring(pkg.lastIndexOf(".") + 1);
		}
		return devName;
	}

	/**
	 * 当前皮肤的状态,当前皮肤/已下载可用/已下载不可用/未下载
	 */
	protected int state;

	protected interface States {
		int useable = 1;
		int unuseable = 2;
		int downloaded = 3;
		int not_download = 4;
		int unuseable_downloaded = 5;
	}
	@Override
	public String toString() {
		return name;
	}
    /**
     * updateCode, devName and icon are not copied, so the copy has updateCode 0, recomputes
     * devName on demand and has no icon.
     */
    protected Skin copy(){
    	Skin s = new Skin();
    	s.name = name;
    	s.pkg = pkg;
    	s.uiVersion = uiVersion;
    	s.versionName = versionName;
    	s.iconUrl = iconUrl;
    	s.apkUrl  = apkUrl;
    	s.msg = msg;
    	s.state = state;
    	return s;
    }
	protected boolean isInstalled() {
		return state == States.useable || state == States.unuseable
				|| state == States.unuseable_downloaded;
	}

	protected String getCacheApkName() {
		// For devName "dark", updateCode 3 and uiVersion "8" this gives "dark_up3_ui8.apk".
		return getDevName() + "_up" + updateCode + "_ui" + uiVersion + ".apk";
	}

	protected String getCacheIconName() {
		return getDevName() + ".png";
	}
	
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Skin other = (Skin) obj;
		if (pkg == null) {
			if (other.pkg != null)
				return false;
		} else if (!pkg.equals(other.pkg))
			return false;
		return true;
	}
}
