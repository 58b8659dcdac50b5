/*
 * Sends one file to a nearby Bluetooth device over OBEX. showMenu either asks the system to enable
 * Bluetooth, keeping the file in the static target, or runs device discovery on a background
 * thread behind a wait dialog and lists the found device names in a popup. Picking a row calls
 * onClick, which on another thread searches that device for the push service and, if a service
 * record arrives, streams the file with an OBEX PUT. The static dlg, names, serviceFound and url
 * carry state between these steps, and a popup row index equals the position in names.
 */
package lordatix.filexpert.baidu.PopupMenu.Listeners.BluetoothClientListeners;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.bluetooth.DeviceClass;
import javax.bluetooth.DiscoveryAgent;
import javax.bluetooth.DiscoveryListener;
import javax.bluetooth.LocalDevice;
import javax.bluetooth.RemoteDevice;
import javax.bluetooth.ServiceRecord;
import javax.bluetooth.UUID;
import javax.microedition.io.Connector;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;
import javax.obex.Operation;
import javax.obex.ResponseCodes;

import lordatix.filexpert.baidu.DataSourceProvider.FeLogicFile;
import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FeUtil;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.FileOperator;
import lordatix.filexpert.baidu.PopupMenu.FePopupMenu;
import lordatix.filexpert.baidu.PopupMenu.FePopuMenuListener;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.VfsFileOperator;
import lordatix.filexpert.baidu.bluetooth.RemoteDeviceDiscovery;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class BtDeviceSelectListeners implements FePopuMenuListener
{
	/**
	 * Single wait dialog shared by all searches; alertWait reuses it instead of building a new
	 * one.
	 */
	static FEAlertDialog dlg;
	private static boolean serviceFound = false;
	private static String url = null;
	/**
	 * Device names in the order shown in the popup, used as keys back into
	 * RemoteDeviceDiscovery.devicesDiscovered.
	 */
	static  List<String> names = new ArrayList<String>();
	public static FeLogicFile target = null;
	private Activity act;
	private FeLogicFile file;	
	
	public static void showMenu(final FileLister lister,FeLogicFile target)
	{
		BluetoothAdapter ad = BluetoothAdapter.getDefaultAdapter();
		if(ad != null)
		{
			if(!ad.isEnabled())
			{
				//调用对话框激活本机蓝牙
				BtDeviceSelectListeners.target = target;
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				// The enable prompt's outcome comes back to the lister through
				// startActivityForResult with this request code, and the file waits in the static
				// target meanwhile.
				lister.startActivityForResult(enableIntent, 297);
			}else
			{
				// Cleared before each search so popup indexes match only the current discovery.
				names.clear();
				
				new Thread(){
					public void run() 
					{
						try
						{
							//搜索通向目标设备的蓝牙
							final BtDeviceSelectListeners listener = new BtDeviceSelectListeners(target,lister);
							// Blocks this thread until discovery ends, because the joined search
							// thread finishes first.
							listener.search4AvailableBtDevices();
							
							// The listing goes ahead only while the wait dialog is still on
							// screen, so dismissing it abandons the search result.
							if(dlg == null || !dlg.isShowing())
							{
								return;
							}
							
							Map devicesMap = RemoteDeviceDiscovery.devicesDiscovered;
							if(!devicesMap.isEmpty())
							{
								Set keys = devicesMap.keySet();
								for(Iterator iter= keys.iterator();iter.hasNext();)
								{
									// Names follow the key set's iteration order, which is also
									// the popup row order that onClick relies on.
									names.add((String)iter.next());
								}
								
								lister.runOnUiThread(new Runnable() {
	    							public void run() 
	    							{
	    								dlg.dismiss();
	    								FePopupMenu dlg = new FePopupMenu(names,lister.getString(R.string.finded_bluetooth),lister);
	    		    					dlg.registerOnClickListener(listener);
	    		    					dlg.popup();
	    							}
	    						});
							}else
							{
								lister.runOnUiThread(new Runnable() {
	    							public void run() 
	    							{
	    								if(dlg != null)
	    								{
	    									dlg.dismiss();
	    								}
	    								
	    								FeUtil.showToast(lister, R.string.not_found_bluetooth);
	    							}
	    						});
									
							}
						}catch (Exception e) {
							Log.e("BtDeviceSelectListeners",e.getMessage());
						}
					};		
				}.start();
			}
		}		
	}	

	public BtDeviceSelectListeners(FeLogicFile file,Activity con)
	{
		act = con;
		this.file = file;
	}

	public void onClick(final int index, Context context) 
	{		
		new Thread(){
			public void run() 
			{
				try
				{
					// Maps the clicked row back to its RemoteDevice through names, then through
					// the discovery map.
					search4ObexFileTransferService(RemoteDeviceDiscovery.devicesDiscovered.get(names.get(index)));
				}catch (Exception e) 
				{
					FeUtil.showToastSafeWay(R.string.search_obexftp_exception);
				}
			};		
		}.start();
	}

	/**
	 * Shows the wait dialog, building it once on the UI thread, since dialogs must be created and
	 * shown there.
	 */
	private void alertWait() {
		if(dlg != null)
		{
			if(!dlg.isShowing())
			{
				act.runOnUiThread(new Runnable() {
	    			public void run() 
	    			{
	    				dlg.show();
	    			}
	    		});
			}
			
			return;
		}
		
		act.runOnUiThread(new Runnable() {
			public void run() 
			{
				FEAlertDialog.Builder fb = new FEAlertDialog.Builder(act,act.getString(R.string.wait_title),"");
		    	LayoutInflater inflater = (LayoutInflater)act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        View v = inflater.inflate(R.layout.searchwait, null);

		        v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		        TextView tv = (TextView)v.findViewById(R.id.wait_progresstext);
		        tv.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentText")));
		        tv.setText(R.string.searching_bluetooth);
		        
		    	fb.setView(v);
		    	dlg = fb.show();
			}
    	});
	}	

	public void search4AvailableBtDevices() throws Exception
	{
		alertWait();
		// Discovery runs on its own thread; a failure just ends that thread, and the caller sees
		// whatever devices were stored.
		Thread t = new Thread(new Runnable() {
			public void run() 
			{
				try 
				{
					RemoteDeviceDiscovery.performSearch(LocalDevice.getLocalDeviceSafeWay());
				} catch (Exception e) {
					return;
				}	        		
				RemoteDeviceDiscovery.devicesDiscovered.values();
			}
		});
		
		t.start();
		
		try 
		{
			// If interrupted, the wait ends early and the caller proceeds with the current
			// discovery map.
			t.join();
		} catch (InterruptedException e) 
		{
		}
		
		return;
	}
	
	private boolean search4ObexFileTransferService(RemoteDevice rd) throws Exception
	{
		serviceFound = false;
		final Object completeEvent = new Object();
		DiscoveryListener listener = new DiscoveryListener() 
		{
			public void deviceDiscovered(RemoteDevice btDevice, DeviceClass cod) {}
			public void servicesDiscovered(int transID, ServiceRecord[] servRecord) 
			{
				serviceFound = true;
				// Only the first record's URL is used, asking for no authentication or encryption
				// and no master role.
				url = servRecord[0].getConnectionURL(0, false);
			}
			
			public void serviceSearchCompleted(int transID, int respCode) 
			{
				synchronized(completeEvent)
				{
					completeEvent.notifyAll();
				}
			}
			
			public void inquiryCompleted(int discType) {}
		};

		// search for the OBEX Object Push service UUID
		UUID serviceUUID = new UUID(0x1105L); 
		UUID[] searchUuidSet = new UUID[] { serviceUUID };
		int[] attrIDs = new int[] {  0x0100  // ServiceName
				};
		
		// The lock is taken before starting the search, so serviceSearchCompleted cannot notify
		// until wait() releases it, and the completion signal cannot be missed.
		synchronized(completeEvent)
		{
			Log.v("FE - SS", "search services on " + rd.getBluetoothAddress()+" "+rd.getFriendlyName(false));
			LocalDevice localDevice = LocalDevice.getLocalDeviceSafeWay();
			DiscoveryAgent agent = localDevice.getDiscoveryAgent();
			agent.searchServices(attrIDs, searchUuidSet, rd, listener);
			// Waits with no timeout and wakes on completion whatever the response code, so
			// serviceFound alone decides the outcome.
			completeEvent.wait();
		}
		
		boolean result;
		if (serviceFound)
		{
			FeUtil.showToastSafeWay(R.string.send_start);
			sendFileViaOBEX(file);	
			result = true;
		}
		else
		{
			FeUtil.showToastSafeWay(R.string.cant_send_via_bluetooth);
			result = false;
		}
		
		return result;
	}	

	private void sendFileViaOBEX(FeLogicFile file) 
	{
		try 
		{
			// Uses the URL left in the static field by the last successful service search.
			ClientSession clientSession = (ClientSession)Connector.open(url);
		
			HeaderSet hsConnectReply = clientSession.connect(null);
	        // A non-OK connect reply is only logged, so the user gets no toast in that case.
	        if (hsConnectReply.getResponseCode() != ResponseCodes.OBEX_HTTP_OK)
	        {
	            Log.v("FE - Client","Failed to connect");
	        }
	        else
			{
				// Create PUT Operation
				HeaderSet hsOperation = clientSession.createHeaderSet();
				hsOperation.setHeader(HeaderSet.NAME, file.getName());
	
				// Try to send a file to another device
				hsOperation.setHeader(HeaderSet.TYPE, FileOperator.getContentType(file));
				// The OBEX LENGTH header takes a Long object, hence the boxing.
				hsOperation.setHeader(HeaderSet.LENGTH, new Long(file.length()));
				Operation putOperation = clientSession.put(hsOperation);
				OutputStream os =  putOperation.openOutputStream();	
				// Copies the whole file to the PUT stream in 4096-byte chunks.
				FeUtil.moveInputToOutput(new BufferedInputStream(file.getInputStream()),os,4096);
	
				// Close the connection to the server
				VfsFileOperator.closeIO(os);
				putOperation.close();
				clientSession.disconnect(null);
				clientSession.close();
				FeUtil.showToastSafeWay(R.string.send_successful);
			}			
		}
		catch( Exception ex) 
		{ 
			// The failure toast needs the FileLister instance for the string, so it is skipped
			// when none exists.
			if(FileLister.getInstance() != null)
				FeUtil.showToastSafeWay(FileLister.getInstance().getString(R.string.send_via_bluetooth_failed)+" : "+ex.getMessage());
		}
	}	
}
