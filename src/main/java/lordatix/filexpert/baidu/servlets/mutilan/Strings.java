/*
 * Maps web page text keys to Android string resource ids in two static tables, filled once when
 * the class loads and handed out as copies. Keys in the first table are wrapped in double hashes,
 * such as "##copy##", while keys in the second are bare names such as "newName". Each getter
 * returns a fresh map, so callers can add or remove entries without changing the tables.
 */
package lordatix.filexpert.baidu.servlets.mutilan;

import java.util.HashMap;
import java.util.Map;

import lordatix.filexpert.baidu.R;

public class Strings {

	private static final Map<String, Integer> values1 = new HashMap<String, Integer>(30);
	private static final Map<String, Integer> values2 = new HashMap<String, Integer>(30);
	static{
		// The static block finishes before any static method of the class can run, so both getters
		// always see full tables.
		init1();
		init2();
	}
	/**
	 * Private so the class is never instantiated; all access is static.
	 */
	private Strings(){
		
	}
	private static void init2(){
		values2.put("deleteWarnning",R.string.delete_warn);
		values2.put("newFolderTip",R.string.input_new_folder_name);
		
		values2.put("addFiles", R.string.addfiles);
		values2.put("startUpload", R.string.startupload);
		values2.put("newName",R.string.new_name);
		values2.put("requiredTip", R.string.required_tip);
		values2.put("oldName",R.string.old_name);
		values2.put("uploadTo",R.string.upload_to);
		values2.put("pasteTo",R.string.paste_to);
		values2.put("fileExpert",R.string.app_name);
		values2.put("ajaxerror",R.string.ajaxerror);
		values2.put("installingapk",R.string.installing);
		values2.put("installok",R.string.web_install_ok);
		values2.put("installingtip", R.string.web_installingtip);
		values2.put("fileExpert", R.string.app_name);
		values2.put("gallery", R.string.gallery);
		values2.put("showDesktop", R.string.show_Desktop);
	}
	private static void init1(){
		values1.put("##upload##",R.string.web_send);
		values1.put("##cut##",R.string.cut);
		values1.put("##copy##", R.string.copy);
		values1.put("##paste##",R.string.paste);
		values1.put("##delete##",R.string.delete);
		values1.put("##rename##",R.string.rename);
		values1.put("##download##", R.string.download);
		values1.put("##refresh##",R.string.refresh);
		values1.put("##newFolder##", R.string.new_folder);
		values1.put("##cancel##", R.string.cancel);
		values1.put("##create##",R.string.create_somthing);
		values1.put("##tip##",R.string.tip);
		values1.put("##help##", R.string.help_tip);
		values1.put("##downloadzip##", R.string.download_as_zip);
		values1.put("##installapk##", R.string.web_install_apk);
	}
	public static Map<String, Integer> getMutilan1() {
		// Each call builds a new map, so a caller's changes stay in its own copy; the Integer
		// values themselves are immutable.
		return new HashMap<String, Integer>(values1);
	}
	public static Map<String, Integer> getMutilan2() {
		return new HashMap<String, Integer>(values2);
	}
}
