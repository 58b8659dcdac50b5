/*
 * Lets the user pick a device by name from a name-to-IP map and sends a file to it over TCP.
 * showMenu copies the map keys into a list and gives that same list to both the menu and the
 * listener, so a clicked index maps back to a name and then to an IP. sendFileViaWiFi connects on
 * the receiver port, sends the file, resets to the base folder and opens it, ends the command
 * stream and closes. It returns false on connect or write failure.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners;

import android.app.Activity;
import android.content.Context;

import valvolio.java.FileTransferOverStream.CommandSender;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.WiFiFileReceiver;

public class WiFiSendListener implements FePopuMenuListener {

	private Map<String, String> targets;
	private List<String> names;
	private File file;
	
	public void onClick(final int index, final Context c) {
		// Socket I/O runs on a new thread because Android disallows network access on the main
		// thread; the context must be an Activity for the cast.
		new Thread() {
			public void run() {
				sendFileViaWiFi(targets.get(names.get(index)), (Activity) c);
			}
		}.start();
	}
	
	public WiFiSendListener(List<String> names, Map<String, String> targets, File file) {
		this.targets = targets;
		this.names = names;
		this.file = file;
	}
	
	public static void showMenu(Map<String, String> ips, FileLister lister, File file) {
		// The list fixes one key order; the menu shows names in this order, so positions match the
		// listener's lookup.
		List<String> names = new ArrayList<String>(ips.keySet());
		FePopupMenu menu = new FePopupMenu(names, "Devices", lister);
		WiFiSendListener listener = new WiFiSendListener(names, ips, file);
		menu.registerOnClickListener(listener);
		menu.popup();
	}
	
	public boolean sendFileViaWiFi(String ip, Activity act) {
		Socket socket = null;
		try {
			socket = new Socket(ip, WiFiFileReceiver.WIFI_TRANSFER_PORT);
		} catch (Exception e) {
			// A failed connect returns false before any stream is opened.
			return false;
		}
		
		OutputStream os = null;
		try {
			os = socket.getOutputStream(); 
			boolean sendApp = false;
			if(!sendApp) {
				CommandSender.send(file,os, null, act);
				
				//reset and open 
				CommandSender.reset2BaseDir(os);
				CommandSender.openFolder(os);
			} else {
				File[] files = new File[]{file};
				
				CommandSender.sendApps(files, os, null, act);
			}
			
			CommandSender.endCmds(os);
		} catch(IOException e) {
			return false;
		}
		// Errors while flushing or closing are ignored, so the result stays true once the commands
		// were written.
		try{
			os.flush();
			os.close();
			socket.close();
		}catch(Exception e){}
		
		return true;
	}
}
