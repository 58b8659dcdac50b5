/*
 * Probes network addresses for devices that answer as FileExpert, then offers the found devices as
 * targets for sending one file. searchMethod fills a name-to-address map. onSearchFinish later
 * reads that map on the UI thread and shows either a device menu or a "No device found" toast.
 */
package lordatix.filexpert.baidu.EventListener;

import android.app.Activity;

import valvolio.java.FileTransferOverStream.ByteStream;
import valvolio.java.NetworkSearch.NetworkSearchListener;
import valvolio.java.NetworkSearch.NetworkSearchMethod;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.PopupMenu.Listeners.WiFiSendListener;
import lordatix.filexpert.baidu.WiFiFileReceiver;

/**
 * 局域网内设备搜索进程 搜索所有开启了FileExpert的设备
 * 
 */
public class WiFiSendServiceFinder implements NetworkSearchListener, NetworkSearchMethod {
	/** 结构为[设备名,ip] */
	private Map<String, String> targets = new HashMap<String, String>();
	
	private File file;
	private Activity act;
	
	public WiFiSendServiceFinder(File f,Activity act) {
		this.file = f;
		this.act = act;
	}
	
	@Override
	public boolean searchMethod(String Ip, int port) {
		boolean isWifiSendServerFound = false;
		try {
			// The port argument is ignored, and every probe connects to
			// WiFiFileReceiver.WIFI_DETECT_PORT. A refused or unreachable host lands in the empty
			// catch blocks, and the method returns false.
			Socket iConnection = new Socket(Ip, WiFiFileReceiver.WIFI_DETECT_PORT);

			InputStream inputStream = iConnection.getInputStream();
			String verfication = ByteStream.toString(inputStream);
			if (verfication.equals("FileExpert"))// 回答者是一个FileExpert
			{
				// The second string read from the same stream is taken as the device name. A later
				// device reporting the same name replaces the earlier address in targets.
				String deviceName = ByteStream.toString(inputStream);
				targets.put(deviceName, Ip);
				iConnection.close();
				isWifiSendServerFound = true;
			} else {
				iConnection.close();
			}
		} catch (UnknownHostException e) {

		} catch (IOException e) {

		}
		return isWifiSendServerFound;
	}

	@Override
	public boolean isViewUpdateNeeded() {
		return false;
	}

	@Override
	public void onDeviceFound(String ip) {

	}

	@Override
	public void onSearchFinish() {
		act.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!targets.isEmpty())// 找到了可发送的设备
				{
					WiFiSendListener.showMenu(targets,FileLister.getInstance(),file);
				} else {
					FeUtil.showToast(FileLister.getInstance(),"No device found");
				}
			}
		});
	}

	@Override
	public void BeforeDetect(String ip) {
	}

	@Override
	public void AfterDetect(String ip) {
	}

}
