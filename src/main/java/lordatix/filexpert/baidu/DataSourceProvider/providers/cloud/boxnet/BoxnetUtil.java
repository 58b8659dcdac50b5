/*
 * Handles Box.net sign-in and per-account auth tokens. Tokens are saved and read through the
 * FileLister singleton's settings, keyed by the localized Box.net name plus the account ID.
 * startBoxnetLoginProcess either opens the BoxAuthentication activity or, when a token exists,
 * goes straight to the Box.net root. getUser uses the stored token to fetch account info.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.cloud.boxnet;

import android.app.Activity;
import android.content.Intent;

import com.box.androidlib.BoxSynchronous;
import com.box.androidlib.DAO.User;
import com.box.androidlib.activities.BoxAuthentication;

import java.io.IOException;

import lordatix.filexpert.baidu.DIR_ENTER_MODE;
import lordatix.filexpert.baidu.DataSourceProvider.Mode;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;

public class BoxnetUtil {
	public static final String API_KEY = "YOUR_BOX_API_KEY";
	public static void startBoxnetLoginProcess(Activity parent,boolean bForce,String strAccountID)
	{		
		// The stored token is checked only when bForce is false; with bForce true the login screen
		// opens even if a token exists.
		if(bForce || BoxnetUtil.getAuthToken(strAccountID) == null)
		{
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setClass(parent, BoxAuthentication.class);
			i.putExtra("API_KEY", API_KEY);
	        // The outcome returns to parent's onActivityResult under request code 299.
	        parent.startActivityForResult(i, 299);
		} else {
			// already authorized: open the Box.net root (file source 21)
			FileLister lister = (FileLister)parent;
			lister.gotoDirGeneric("/", DIR_ENTER_MODE.FORWARD, 
					Mode.BOXNET_MODE);
		}
	}
	
	public static User getUser(String strAccountID)
	{
		BoxSynchronous boxSynch = BoxSynchronous.getInstance4FE();
		User user = null;
		try {
			// If the account-info call throws IOException, user stays null and null is returned.
			user = boxSynch.getAccountInfo(BoxnetUtil.getAuthToken(strAccountID)).getUser();
		} catch (IOException e) {

		}	
		return user;
	}
	
	/**
	 * Stored under the localized Box.net name plus the account ID.
	 */
	public static void saveAuthToken(String authToken, String strAccountID)
	{
		FileLister.getInstance().mSettings.setAuthToken(FileLister.getInstance().getString(R.string.boxnet)+strAccountID,authToken);
	}
	
	/**
	 * Read from settings each time, so each account ID gets its own token.
	 */
	public static String getAuthToken(String strAccountID)
	{
		return FileLister.getInstance().mSettings.getAuthToken(FileLister.getInstance().getString(R.string.boxnet)+strAccountID);
	}
}
