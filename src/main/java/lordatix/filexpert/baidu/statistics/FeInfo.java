/*
 * Holds, once per process, the device and app identifiers sent with each statistics request.
 * getInstance fills it from the first non-null Context, and any Context passed later is ignored.
 */
package lordatix.filexpert.baidu.statistics;

import android.content.Context;

import lordatix.filexpert.baidu.FePackage;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.utils.DES;

public class FeInfo {
	private static final FeInfo instance=new FeInfo();
	private Context con;
	public String desCode;
	public String deviceCode;
	public String versionCode;
	public String language;
	private FeInfo(){
		
	}
	public synchronized static FeInfo getInstance(Context con){
		if (instance.con!=null) {
			return instance;
		}else if (con!=null) {
			instance.con=con;
			instance.setup();
			return instance;
		}else {
			return null;
		}
	}
	/**
	 * Runs once, under getInstance's lock; desCode is the DES-encrypted device id and versionCode
	 * is the package's version number as text.
	 */
	private void setup(){
		deviceCode=FeUtil.getUniqueDeviceId(con);
		desCode=new DES("FileXpert").encrypt(deviceCode);
		versionCode=String.valueOf(FePackage.getVersionCode("lordatix.filexpert.baidu", con.getPackageManager()));
		language=con.getString(R.string.language);
	}
}
