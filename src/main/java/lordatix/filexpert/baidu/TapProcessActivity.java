/*
 * Sends or receives one file over Bluetooth after an NFC tap. onCreate checks NFC support and
 * whether it is on, nfc_transfer sets up the Nfc helper and Bluetooth, and prepareNfcConnection
 * picks the role from the launch intent: an NDEF_DISCOVERED intent joins as receiver, anything
 * else prepares to send the file named in the intent. Once BluetoothConnector reports a socket,
 * mBluetoothConnected runs the transfer on a worker thread through CommandSender or
 * CommandReceiver. The activity passes itself to both as ProgressUpdater, and its helper methods
 * post text and toasts to the UI thread. mNfc must be given the onResume, onPause and onNewIntent
 * calls.
 */
package lordatix.filexpert.baidu;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.NfcManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import valvolio.java.FileTransferOverStream.CommandReceiver;
import valvolio.java.FileTransferOverStream.CommandSender;
import valvolio.java.FileTransferOverStream.ProgressUpdater;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import mobisocial.nfc.Nfc;
import mobisocial.nfc.addon.BluetoothConnector;

import lordatix.filexpert.baidu.utils.PhoneDevices;

/**
 * This Activity handles "Beam" requests and other
 * NFC-related intents.
 */
public class TapProcessActivity extends Activity implements DialogInterface.OnClickListener, ProgressUpdater{
    /**
     * Request code for the Bluetooth enable prompt; onActivityResult matches on it to continue
     * with prepareNfcConnection.
     */
    public static final int ENABLE_BT = 1;
    /**
     * Intent extra key read as a boolean; when true the file goes through CommandSender.sendApps
     * instead of send.
     */
    public static final String APP_FLAG = "sendapps";

    private TextView info;
    private TextView infoMain;
    private ProgressBar progressbar;
    private boolean sendApp;
    
    /**
     * Exactly one source is used when sending: a path when the intent data or a file-scheme stream
     * URI gives one, otherwise sendFileUri read through the content resolver.
     */
    private String sendFilePath;
    private Uri sendFileUri;

    /**
     * Set in onPause; onNewIntent joins from an NDEF intent only if more than 150 ms have passed
     * since then.
     */
    private Long mLastPausedMillis = 0L;

    /**
     * Stays null when NFC is missing or off at creation, so the lifecycle methods check it before
     * use.
     */
    private Nfc mNfc;

    BluetoothConnector.OnConnectedListener mBluetoothConnected = new BluetoothConnector.OnConnectedListener() {
        @Override
        public void beforeConnect(boolean server) {
            // nothing to do before connecting
        }

        @Override
        public void onConnectionEstablished(final BluetoothSocket socket, final boolean server) {
            // Taken before the worker thread starts so its name can be shown in the connecting
            // message.
            final BluetoothDevice remoteDev = socket.getRemoteDevice();
            runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					progressbar.setVisibility(View.VISIBLE);
				}
			});
            
            // Stream I/O blocks, so it runs off the UI thread, and all view updates go through
            // info, infoMain and toast.
            Thread t=new Thread() {
            	@Override
            	public void run() {
            		infoMain(getString(R.string.nfc_connecting)+" "+remoteDev.getName());
            		OutputStream os = null;
					try {
						// The output stream is fetched before the role check, so failing to open
						// it ends the activity in both the sending and receiving role.
						os = socket.getOutputStream();
					} catch (IOException e2) {
						toast(getString(R.string.nfc_send_failed));
	            		Log.e("NFC send failed", "", e2);
	            		finish();
	            		return;
					}
            		// The side reported as server sends and the other side receives; each side
            		// reaches success or finish on its own.
            		if(server){
            			//send
            			if(sendFilePath==null){
            				//send InputStream
            				if(sendFileUri==null) {
                				toast(getString(R.string.nfc_send_failed)+": "+getString(R.string.nfc_send_failed_msg));
                				finish();
                			}
            				try {
            	            	// Content URI case: the name and size come from the cursor's
            	            	// DISPLAY_NAME and SIZE columns of the first row, and the size is
            	            	// read as an int.
            	            	InputStream in= getContentResolver().openInputStream(sendFileUri);
            	            	Cursor c=managedQuery(sendFileUri, null, null, null, null);
            	            	c.moveToFirst();
            	            	String name=c.getString(c.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME));
        	            		int len=c.getInt(c.getColumnIndex(MediaStore.Files.FileColumns.SIZE));
        	            		info(getString(R.string.nfc_sending)+": "+name);
        	            		c.close();
        	            		CommandSender.sendInStreamAsFile(name, in, len, os, TapProcessActivity.this);
        	            		
        	            		// After the file, the receiver is told to return to its base
        	            		// folder and open it; endCmds then closes the command sequence, so
        	            		// it must come last.
        	            		CommandSender.reset2BaseDir(os);
        	            		CommandSender.openFolder(os);
                            	CommandSender.endCmds(os);
    	            		} catch (FileNotFoundException e1) {
    	            			toast(getString(R.string.nfc_send_failed));
    	            			Log.e("NFC send failed", "", e1);
    	            			finish();
    	            			return;
    	            		} catch (IOException e) {
    	            			toast(getString(R.string.nfc_send_failed));
    	            			Log.e("NFC send failed", "", e);
    	            			finish();
    	            			return;
    	            		}
            			}else{
            				File file = new File(sendFilePath);
        					try {
    	    	            	// A plain file is followed by the folder commands; an app is sent
    	    	            	// as a one-element array through sendApps with no folder commands.
    	    	            	if(!sendApp){
    	    	            		CommandSender.send(file, os, TapProcessActivity.this, TapProcessActivity.this);	    	    
    	    	            		CommandSender.reset2BaseDir(os);
    	    	            		CommandSender.openFolder(os);
    	    	            	}else{
    	    	            		File[] files=new File[1];
    	    	            		files[0]=file;
    	    	            		CommandSender.sendApps(files, os, TapProcessActivity.this, TapProcessActivity.this);
    	    	            	}
                            	CommandSender.endCmds(os);
                            } catch (IOException e) {
                            	toast(getString(R.string.nfc_send_failed));
                            	Log.e("NFC send failed", "", e);
                            	finish();
                            	return;
                            }
            			}
            		}else{
            			//receive
            			InputStream is;
						try {
							is = socket.getInputStream();
						    
			                // Received files are written under the received-files folder;
			                // processStreamCommands handles the incoming commands and reports
			                // progress back through this activity.
			                CommandReceiver cmdReceiver=new CommandReceiver(FeUtil.getReceivedFilesDirName(), is, TapProcessActivity.this, TapProcessActivity.this);
			                cmdReceiver.processStreamCommands();
			                finish();
						} catch (IOException e1) {
							toast(getString(R.string.nfc_receive_failed));
    						Log.e("NFC receive failed", "", e1);
    						finish();
    						return;
						}
            		}
            		// Reached after either role completes without an exception.
            		infoMain(getString(R.string.success));
            		info("");
					finish();
            	}
            };
            t.start();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.tapshareing);
        if(PhoneDevices.isSupportNFC(this)){
	        NfcManager manager = (NfcManager) getSystemService(Context.NFC_SERVICE);
	        NfcAdapter adapter = manager.getDefaultAdapter();
	        // NFC is on, so the transfer setup runs; otherwise the user is sent to the settings
	        // dialog.
	        if (adapter.isEnabled()) {     //判断NFC是否开启           
	          nfc_transfer();
	        } else{
	          nfc_enabled();  
	        }  
        }else{
        	showInfo(getString(R.string.nfc_no_dev_warning), getString(R.string.warning));
        }
    }
    
    public void nfc_enabled(){
          // Positive button opens the wireless settings and exits the process; negative button
          // only dismisses the dialog.
          new AlertDialog.Builder(this).setIcon(R.drawable.audio).setTitle(R.string.nfc_toast_prompt)
          .setMessage(R.string.nfc_toast_state)
          .setPositiveButton(R.string.nfc_confirm, new DialogInterface.OnClickListener() {  //跳转到NFC设置界面           
             @Override              
             public void onClick(DialogInterface dialog, int which) {
                 Intent intent = new Intent();                  
                 intent.setAction(Settings.ACTION_WIRELESS_SETTINGS);                   
                 startActivity(intent);                  
                 System.exit(0);              
              }           
          })           
          .setNegativeButton(R.string.nfc_cancel, null).show();//关闭Dialog       
    }
    
    public void nfc_transfer(){
        mNfc = new Nfc(this);
        // The helper is created and given onCreate before its availability check, so mNfc is
        // non-null from here on even if the check fails.
        mNfc.onCreate(this);
        if (!mNfc.isNativeNfcAvailable()) {
        	showInfo(getString(R.string.nfc_no_dev_warning), getString(R.string.warning));
            return;
        }else{
        	// The views are bound only on this path, so the text and progress helpers rely on NFC
        	// being available.
        	FeUtil.createTempFolderIfNotExisted();
        	info = (TextView) findViewById(R.id.nfc_info);
        	infoMain = (TextView) findViewById(R.id.nfc_main_info);
        	progressbar=(ProgressBar) findViewById(R.id.nfc_pbar);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // When Bluetooth is off, setup waits for the enable prompt; onActivityResult then
            // calls prepareNfcConnection.
            if (!adapter.isEnabled()) {
            	// Ask the user to turn Bluetooth on
                Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                startActivityForResult(enableIntent, ENABLE_BT);
            } else {
            	try {
					prepareNfcConnection();
				} catch (Exception e) {
					finish();
				}
            }
        }
    }

    public NdefRecord[] getAppReference() {
        // A single absolute-URI record with an empty type and id, handed to
        // BluetoothConnector.prepare as the app reference.
        NdefRecord appRef = new NdefRecord(NdefRecord.TNF_ABSOLUTE_URI,
                "http://downloads.example/software/FileExpertLatest.apk".getBytes(Charset.forName("US-ASCII")),
                new byte[0], new byte[0]);
        return new NdefRecord[] {appRef};
    }
    /**
     * Posts to the UI thread so the worker thread can call it.
     */
    private void toast(final String text){
    	final Activity activity=this;
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
			}
		});
    }
    private void info(final String text){
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				info.setText(text);
			}
		});
    }
    private void infoMain(final String text){
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				infoMain.setText(text);
			}
		});
    }
    /**
     * Returns null when the intent has no NDEF extra; otherwise each parcel is cast to NdefMessage
     * in order.
     */
    private NdefMessage[] getNdefMessages(Intent intent) {
        NdefMessage[] msgs = null;
        if (!intent.hasExtra(NfcAdapter.EXTRA_NDEF_MESSAGES)) {
            return null;
        }
        Parcelable[] parcels = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        msgs = new NdefMessage[parcels.length];
        for (int i = 0; i < parcels.length; i++) {
            msgs[i] = (NdefMessage) parcels[i];
        }
        return msgs;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        Long ms = System.currentTimeMillis() - mLastPausedMillis;
        // Example: paused at 1000 ms and the intent arrives at 1100 ms gives ms = 100, so the join
        // is skipped and the intent goes to mNfc instead.
        if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(intent.getAction()) && ms > 150) {            
            BluetoothConnector.join(mNfc, mBluetoothConnected, getNdefMessages(intent)[0]);
            return;
        }

        // Intents not handled above are passed to the helper; its return value is not used.
        if(mNfc.onNewIntent(this, intent)) {
            // intent was Nfc intent and handled
            // within mNfc.onNewIntent().
        }
    }

    @Override 
    protected void onResume() {
        super.onResume();
        if (mNfc != null) {
            mNfc.onResume(this);
        }
    }

    @Override 
    protected void onPause() {
        super.onPause();
        // Recorded before forwarding the pause to mNfc, for the timing check in onNewIntent.
        mLastPausedMillis = System.currentTimeMillis();
        if (mNfc != null) {
            mNfc.onPause(this);
        }
    }
    
	/**
	 * 显示一个提示对话框.
	 * @param info 对话框内容
	 * @param title 对话框标题
	 */
    public void showInfo(final String info, final String title){
    	// The dialog's Okay button routes to onClick, which closes the activity.
    	final Activity activity=this;
    	runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				FEAlertDialog.Builder dlg_error = new FEAlertDialog.Builder(activity);
				dlg_error.setTitle(title);
				dlg_error.setMessage(info);
				dlg_error.setNegativeButton(R.string.Okay, TapProcessActivity.this);
				dlg_error.create();
				dlg_error.show();
			}
		});
		
	}
    
	@Override
	public void onClick(DialogInterface dlg, int which) {
		// Any button of the info dialog ends the activity.
		finish();
	}
	
	
	private void prepareNfcConnection() throws Exception{
	    // The launch intent decides the role: an NDEF_DISCOVERED action means another device was
	    // tapped and this one receives.
	    if(NfcAdapter.ACTION_NDEF_DISCOVERED.equals(getIntent().getAction())) {
        	//this is a receiver.
            BluetoothConnector.join(
                    mNfc, mBluetoothConnected, getNdefMessages(getIntent())[0]);
            infoMain(getString(R.string.connecting));
            info("");
        } else {
        	//this is a sender
            BluetoothConnector.prepare(mNfc, mBluetoothConnected, getAppReference());
                // add the content we want to send through the Nfc connection
            try {
            	// When getData() is null the NullPointerException falls back to EXTRA_STREAM, and
            	// a file-scheme stream URI still yields a path.
            	sendFilePath= getIntent().getData().getPath();
            } catch (NullPointerException e) {
            	sendFilePath=null;
            	sendFileUri=(Uri)getIntent().getExtras().getParcelable(Intent.EXTRA_STREAM);
            	if(sendFileUri.getScheme().equals("file")){
            		sendFilePath=sendFileUri.getPath();
            	}
            }
            // Callers catch this and finish, so a send without a source never reaches the tap
            // prompt.
            if(sendFilePath==null && sendFileUri==null){
            	throw new Exception("Must set file path via Intent");
            }
            // Files inside the app's own data folder are refused before anything is sent.
            if(sendFilePath!=null && isInsideAppDataDir(sendFilePath)){
            	throw new Exception("File path not allowed");
            }
            try{
            	// Missing extras throw here and leave sendApp false.
            	sendApp=getIntent().getExtras().getBoolean(APP_FLAG);
            }catch (Exception e) {
				sendApp=false;
			}
            	
            infoMain(getString(R.string.nfc_please_tap));
            info(getString(R.string.nfc_please_tap1));
        }
	}

	private boolean isInsideAppDataDir(String path) throws IOException {
		// Canonical paths resolve ".." and links; with base /data/data/pkg, /data/data/pkg/files/a
		// matches, while /data/data/pkg2/a does not because of the added separator.
		String base = new File(getApplicationInfo().dataDir).getCanonicalPath();
		String target = new File(path).getCanonicalPath();
		return target.equals(base) || target.startsWith(base + File.separator);
	}

	 @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Only the Bluetooth enable request is handled; if the user declines, the activity
	        // closes.
	        switch (requestCode) {
		        case ENABLE_BT:
		        	if (resultCode == Activity.RESULT_OK) {
		        		try {
							prepareNfcConnection();
						} catch (Exception e) {
							finish();
						}
		        	} else {
		        		finish();
		        	}
		        	break;
		        default :
	        }
	 }

	 
	@Override
	public void setMax(int max) {
		// ProgressUpdater callbacks from CommandSender and CommandReceiver set the progress bar
		// range and value.
		progressbar.setMax(max);
	}

	@Override
	public void setValue(int value) {
		progressbar.setProgress(value);
	}

	@Override
	public void setName(String filename) {
	}

	@Override
	public void clear() {
		progressbar.setProgress(0);
	}

	@Override
	public void setInfo(String info) {
		// Forwards to info, which posts the text to the UI thread.
		info(info);
	}

	@Override
	public void setToast(String text) {
		toast(text);
	}
	 
}
