/*
 * Creates home-screen shortcuts that reopen FileLister with one extra naming a folder, a file, or
 * a folder to share over FTP or HTTP, and decodes those extras when FileLister receives the
 * intent. Each create method funnels into createShortcutIntent, which wraps the launch intent in a
 * launcher install broadcast. On the receiving side, onNewIntentShortcutProcess and
 * processShortIntentIfNeeded check the extras in a fixed key order and act on the first one
 * present. getStartDirFromShortcut only returns the folder path.
 */
package lordatix.filexpert.baidu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFileFactory;
import lordatix.filexpert.baidu.DataSourceProvider.providers.local.LocalFileDataProvider;

public class Shortcut {
	/**
	 * Bundle keys. Each shortcut carries exactly one of them, holding a path.
	 */
	public static final String START_FOLDER = "startFolder";
	public static final String START_FILE = "startFile";
	public static final String FTP_SHARING = "startFtpSharing";
	public static final String WEB_SHARING = "startWebSharing";
	
    /**
     * Shared by all four create methods: extraType is one of the key constants and extraData is
     * the path it carries.
     */
    private static void createShortcutIntent(Context context, String name, int iconresource, String extraType, String extraData){
    	
		Intent shortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		// An empty name is shown as the path separator so the shortcut still gets a label.
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, (name.length() == 0) ? File.separator : name);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, iconresource));
		final Intent innerIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		innerIntent.setClass(context, FileLister.class);
		// SINGLE_TOP lets a FileLister already at the top receive the shortcut through onNewIntent
		// instead of starting another instance.
		innerIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		Bundle b = new Bundle();
		b.putString(extraType, extraData);
		innerIntent.putExtras(b);
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, innerIntent);
		context.sendBroadcast(shortcutIntent);
    }
    
	
	public static void createFolderShortcut(Context context, FeLogicFile qualifiedFolder){
		createShortcutIntent(context, qualifiedFolder.getName(), R.drawable.folder, START_FOLDER, qualifiedFolder.getPath());
	}
	
	public static void createFileShortcut(Context context, FeLogicFile file){
		int resource = R.drawable.file;
		String name = file.getName();
		// The first matching type check wins. With no match the generic file icon stays, and both
		// Excel checks give the same xls icon.
		if (FileOperator.isAudioFile(name))
        {
           resource = R.drawable.audio;
        }
        else if (FileOperator.isImageFile(name))
        {
           resource = R.drawable.image;
        }
        else if (FileOperator.isPdfFile(name))
        {
           resource = R.drawable.pdf_icon;
        }
        else if (FileOperator.isZipFile(name))
        {
           resource = R.drawable.zip;
        }
        else if (FileOperator.isRarFile(name))
        {
           resource = R.drawable.rar;
        }
        else if (FileOperator.isWordFile(name))
        {
           resource = R.drawable.doc;
        }
        else if (FileOperator.isPowerPointFile(name))
        {
           resource = R.drawable.ppt;
        }
        else if (FileOperator.isExcelFile(name))
        {
           resource = R.drawable.xls;
        }
        else if (FileOperator.isExcel07File(name))
        {
           resource = R.drawable.xls;
        }
        else if (FileOperator.isApkPackage(name))
        {
           resource = R.drawable.apk_package;
        }
        else if ((FileOperator.isVideoFile(name)))
        {
        	resource = R.drawable.video;
        }
		createShortcutIntent(context, file.getName(), resource, START_FILE, file.getPath());		
	}

	public static void createFtpSharingShortcut(Context context, FeLogicFile qualifiedFolder){
		createShortcutIntent(context, qualifiedFolder.getName(), R.drawable.menu_ftp_press, FTP_SHARING, qualifiedFolder.getPath());
	}

	public static void createWebSharingShortcut(Context context, FeLogicFile qualifiedFolder){
		createShortcutIntent(context, qualifiedFolder.getName(), R.drawable.menu_http_press, WEB_SHARING, qualifiedFolder.getPath());
	}
	
	public static boolean onNewIntentShortcutProcess(FileLister parent, Intent intent)
	{
		if(intent!=null){
			boolean result = false;
			// Key order decides which extra is handled when several are present, since the loop
			// stops at the first non-null one.
			final String[] extraData = {START_FOLDER, START_FILE, FTP_SHARING, WEB_SHARING};
			
	        Bundle extras = intent.getExtras();
	        
	        for(String extra:extraData){
	            if(extras!=null){
	                String data = extras.getString(extra);
	                if(data!=null){
	                    if(extra.equals(START_FOLDER)){
	                        // A folder shortcut is only acknowledged here; the folder itself is
	                        // read separately through getStartDirFromShortcut.
	                        result = true;
	                    }
	                    else if(extra.equals(START_FILE)){
	                    	
	                    	FeLogicFile file = FeLogicFileFactory.getFeLogicFile(data);
	                    	// The file is opened only when FileLister's current provider is a
	                    	// LocalFileDataProvider, but result is set true either way, so the
	                    	// intent counts as handled even when nothing opens.
	                    	if(FileLister.getCurrentProvider() instanceof LocalFileDataProvider){
	                    	    if(file.exists()){                    		
	                    	    	FileOperator.perform_file_operation(file, parent);
	                    	    }else                                    //文件不存在
	                    		    FeUtil.showToast(parent, R.string.file_not_exists);
	                    	}
	                    	result = true;
	                    }
	                    else if(extra.equals(FTP_SHARING)){
	                        ServerController.startFtpSharing(data);
	                        result = true;
	                    }
	                    else if(extra.equals(WEB_SHARING)){
	                        ServerController.startHttpSharing(data);
	                        result = true;
	                    }
	                    break;
	                }
	            }
	        }
	        return result;
		}
		else {
			return false;
		}
	}

	/**
	 * Returns the folder path stored by createFolderShortcut, or null when the intent, its extras
	 * or that key is missing.
	 */
	public static String getStartDirFromShortcut(Intent intent)
	{
		if(intent!=null){
            Bundle extras = intent.getExtras();
            if(extras!=null){
                String data = extras.getString(START_FOLDER);
                if(data!=null){
                    return data;
                }
            }
		}
		return null;
	}
	public static boolean processShortIntentIfNeeded(FileLister parent, Intent intent)
	{
		if(intent!=null){
			boolean result = false;
			// Unlike onNewIntentShortcutProcess, this list omits START_FOLDER, so folder shortcuts
			// yield false here.
			final String[] extraData = {FTP_SHARING, WEB_SHARING,START_FILE};
			
	        Bundle extras = intent.getExtras();
	        
	        for(String extra:extraData){
	            if(extras!=null){
	                String data = extras.getString(extra);
	                if(data!=null){
	                    if(extra.equals(FTP_SHARING)){
	                        ServerController.startFtpSharing(data);
	                        result = true;
	                    }
	                    else if(extra.equals(WEB_SHARING)){
	                        ServerController.startHttpSharing(data);
	                        result = true;
	                    }
	                    else if(extra.equals(START_FILE)){
	                    	
	                    	// Reads the same value already held in data.
	                    	String filePath = extras.getString(START_FILE);
	                    	final FeLogicFile file = FeLogicFileFactory.getFeLogicFile(filePath);
	                    	if(FileLister.getCurrentProvider() instanceof LocalFileDataProvider){
	                    	    if(file.exists()){                    		
	                    	    	FileOperator.perform_file_operation(file, parent);
	                    	    }else                                    //文件不存在
	                    		    FeUtil.showToast(parent, R.string.file_not_exists);
	                    	}
	                    }
	                    // Only the sharing keys set result, so a file shortcut returns false even
	                    // after the file is opened.
	                    break;
	                }
	            }
	        }
	        return  result; 
		}
		return false;
	}
}
