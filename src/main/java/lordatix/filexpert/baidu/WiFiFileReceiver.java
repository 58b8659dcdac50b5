/*
 * Runs a Wi-Fi receiver on two server sockets: a detection port that answers each connection with
 * an identification string and the device model, and a transfer port whose connections are offered
 * to the user in a dialog. Accepting starts a WorkerThread that hands the socket's input stream to
 * CommandReceiver, with the received-files directory as target, while a Progress object mirrors
 * the transfer in a status-bar notification. enableService creates and starts one shared instance;
 * disableService sets its terminated flag and closes both sockets. A restart creates a new
 * instance, since a Thread can be started only once.
 */
package lordatix.filexpert.baidu;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import valvolio.java.FileTransferOverStream.ByteStream;
import valvolio.java.FileTransferOverStream.CommandReceiver;
import valvolio.java.FileTransferOverStream.ProgressUpdater;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.atomic.AtomicBoolean;

public class WiFiFileReceiver extends Thread
{
	/**
	 * Both ports are fixed, so a second receiver in the same process fails to bind and its threads
	 * end at once.
	 */
	public static final int WIFI_DETECT_PORT = 46199;
    public static final int WIFI_TRANSFER_PORT = 46195;
    /**
     * Single shared instance managed by enableService and disableService; after a stop it is
     * replaced rather than reused.
     */
    private static WiFiFileReceiver wifiReceiverInstance = null;

    /**
     * Stop flag shared by both accept loops and isReceiverStarted.
     */
    public AtomicBoolean terminated = new AtomicBoolean(false);
    /**
     * Captured at construction; dialogs and Progress notifications use this activity.
     */
    private Activity context = FileLister.getInstance();
    /**
     * Volatile because the accept threads assign the sockets while endService reads them from
     * another thread; a socket not yet bound is still null and is not closed.
     */
    private volatile ServerSocket mDetectSocket;
    private volatile ServerSocket mTransferSocket;
    
    public synchronized void start()
    {
        // The detection thread is launched alongside, and super.start then runs run() on this
        // thread to serve the transfer port.
        Thread detectThread = new Thread(){
            public void run()
            {
                ServerSocket serversocket = null;
                try
                {
                    serversocket = new ServerSocket(WIFI_DETECT_PORT);
                }
                catch(IOException ioe)
                {
                	// If the port is busy the detection side stops silently while the transfer
                	// side keeps running.
                	return;
                }
                mDetectSocket = serversocket;

                // endService closes the socket, which ends accept and this loop
                while(!WiFiFileReceiver.this.terminated.get()) 
                {
                        try 
                        {
                        	// Each probe is answered inline, so clients are served one at a time.
                        	Socket socket = serversocket.accept();
                        	OutputStream os = socket.getOutputStream();
                        	// The reply is "FileExpert" then the device model, then the socket is
                        	// closed; nothing is read from the caller.
                        	ByteStream.toStream(os, "FileExpert");
                        	ByteStream.toStream(os, Build.MODEL);
                        	socket.close();
                        } 
                        catch(IOException ioe){}
                }
            }
        };
        detectThread.setDaemon(true);
        detectThread.start();
        
        super.start();
    }
    
    public void run()
    {
        ServerSocket serversocket = null;
        try
        {
            // Accepted sockets are never read here; the UI thread decides what happens to each
            // one.
            serversocket = new ServerSocket(WIFI_TRANSFER_PORT);
        }
        catch(IOException ioe)
        {
        	return;
        }
        mTransferSocket = serversocket;
        
        while(!terminated.get()) 
        {
                try
                {
                    Socket socket = serversocket.accept();
                    
                    // The dialog has to be built on the UI thread, while this thread goes straight
                    // back to accept, so several pending pushes can each show a dialog.
                    context.runOnUiThread(new Runnable() 
                    {
                        public void run()
                        {
                    		FEAlertDialog.Builder builder = new FEAlertDialog.Builder(context, R.string.getFileByWifi, R.string.alert_title);
                    		builder.setPositiveButton(R.string.Okay, new DialogInterface.OnClickListener() 
                    		{
                    		public void onClick(DialogInterface dialog, int which) 
                    		{
                    			try 
                    			{
                    				// The transfer runs on its own thread so reading the stream
                    				// does not block the UI thread.
                    				WorkerThread worker = new WorkerThread(socket.getInputStream());
                    				worker.start();
                    			} 
                    			catch (IOException e) 
                    			{
                    				e.printStackTrace();
                    			}
                    		}
                    		});
                    		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
                    		{
                    			public void onClick(DialogInterface dialog, int which) 
                    			{
                    				builder.create().cancel();
                    			}
                    		});
                    		// Cancel, or the back key, refuses the push and closes its connection.
                    		builder.create().setOnCancelListener(new DialogInterface.OnCancelListener()
                    		{
                    			public void onCancel(DialogInterface dialog) 
                    			{
                    				try
                    				{
                    					socket.close();
                    				}
                    				catch(IOException ioe){}
                    			}
                    		});
                    		builder.create().show();
                        }
                    });
                }
                catch(IOException ioe)
                {
                	// An accept failure, including the one caused by endService closing the
                	// socket, is logged and the loop then re-checks terminated.
                	Log.e("WiFiFileReceiver", ioe.getMessage(), ioe);
                }
        }
    }
    
    public void endService()
    {
        // Closing both ports ends their threads; enableService starts new ones.
        terminated.set(true);
        // The flag is set before closing so that when accept throws in each loop, the next check
        // of terminated ends it.
        try
        {
        	if(mDetectSocket != null) mDetectSocket.close();
        	if(mTransferSocket != null) mTransferSocket.close();
        }
        catch(IOException ioe){}
    }
    
    public static void enableService()
    {
    	// A new instance starts only when none is running; the toast is shown either way.
    	if(!isReceiverStarted())
    	{
    		wifiReceiverInstance = new WiFiFileReceiver();
    		wifiReceiverInstance.setDaemon(true);
    		wifiReceiverInstance.start();
    	}
    	
    	FeUtil.showToastSafeWay(R.string.wifireceriv_start);
    }
    
    public static void disableService()
    {
    	// A stopped instance stays referenced, which is why isReceiverStarted also checks
    	// terminated.
    	if(wifiReceiverInstance != null)
    	{
    		wifiReceiverInstance.endService();
    	}
    	
    	FeUtil.showToastSafeWay(R.string.wifireceriv_stop);
    }
    
    public static boolean isReceiverStarted()
    {
    	return (wifiReceiverInstance == null ? false : !wifiReceiverInstance.terminated.get());
    }
    
    /**
     * Implements the transfer's progress callbacks by drawing a custom progress-bar layout into
     * one notification with a fixed ID, so each update replaces the previous one and clear removes
     * it.
     */
    public class Progress implements ProgressUpdater
    {
    	private NotificationManager mNotificationManager;
    	private static final int NOTIFICATION_ID = 0;
    	private Activity activity = context;
    	private int mProgress = 0;
    	private int mProgressMax = 0;
    	private RemoteViews mRemoteViews;
    	private Intent mIntent;
    	private PendingIntent mPendingIntent;
    	private Notification notification;

    	public Progress()
    	{
    		// The inflated view only supplies the context and class used for the notification's
    		// tap intent.
    		View v = ((LayoutInflater)activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.progressbar_notification, null);
    		mIntent = new Intent(v.getContext(), v.getClass());
    		mPendingIntent = PendingIntent.getActivity(v.getContext(), 0, mIntent, 0);
    		mNotificationManager = (NotificationManager)activity.getSystemService(Activity.NOTIFICATION_SERVICE);
    		notification = new Notification();
    		
    		notification.icon = R.drawable.icon;
    		notification.tickerText = activity.getString(R.string.getFileByWifi);
    		
    		mRemoteViews = new RemoteViews(activity.getPackageName(), R.layout.progressbar_notification);
    		mRemoteViews.setImageViewResource(R.id.image, R.drawable.icon);
    		// Posts the notification at once, showing progress 0 of a maximum of 0.
    		setValue(0);
    	}

    	public void setMax(int max)
    	{
    		// Stores the maximum without reposting; it shows on the next setValue.
    		mProgressMax = max;
    	}

    	public void setValue(int value)
    	{
    		mProgress = value;
    		notifyNotification();
    	}

    	public void setInfo(String info)
    	{
    	}

    	public void setToast(String text)
    	{
    		Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    	}

    	public void setName(String filename)
    	{
    		mRemoteViews.setTextViewText(R.id.tip, filename);
    	}
    	
    	public void notifyNotification()
    	{
    		// Indeterminate is false, so the bar shows mProgress against mProgressMax.
    		mRemoteViews.setProgressBar(R.id.progressBar, mProgressMax, mProgress, false);
    		notification.contentView = mRemoteViews;
    		notification.contentIntent = mPendingIntent;
    		mNotificationManager.notify(NOTIFICATION_ID, notification);	
    	}
    	
    	public void clear()
    	{
    		mNotificationManager.cancel(NOTIFICATION_ID);	
    	}
    }
    
    private class WorkerThread extends Thread
    {
    	private InputStream is;
    	
    	public WorkerThread(InputStream is) 
    	{
    		this.is = is;
    	}
    	
    	public void run()
    	{
    		// Any exception while building the notification or processing the stream ends with a
    		// failure toast; the success toast and clearing the notification happen only after
    		// processStreamCommands returns.
    		try
    		{
    			Progress p = WiFiFileReceiver.this.new Progress();
    			CommandReceiver cmdReceiver = new CommandReceiver(FeUtil.getReceivedFilesDirName(),is,p, FileLister.getInstance());
    			cmdReceiver.processStreamCommands();
    			FeUtil.showToastSafeWay(R.string.wifireceriv_ok);
    			p.clear();
    		}
    		catch(Exception e)
    		{	
    			FeUtil.showToastSafeWay(R.string.wifireceriv_no);
    		}
    	}
    }
}
