/*
 * Reports whether the device has an NFC adapter. Platform versions before Gingerbread, and any
 * error thrown during the lookup, count as no support.
 */
package lordatix.filexpert.baidu.utils;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Build;

public class PhoneDevices {

	public static boolean isSupportNFC(Context con){
		boolean is_support = false;
		try {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){
				NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(con);
				if(nfcAdapter != null){
					is_support = true;
				}
			}
		} catch (Throwable e) {
		}
		
		return is_support;
	}
}
