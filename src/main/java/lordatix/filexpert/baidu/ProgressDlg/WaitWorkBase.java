/*
 * A worker thread that shows a dialog while a subclass's work runs. Starting the thread also shows
 * the dialog built in the constructor, and run calls work and then dismisses that dialog. Work
 * reports back through sendMsg, which hands a keyed string to the handler so that callback
 * receives it on the handler's thread. Dialog button clicks go to onDlgClick.
 */
package lordatix.filexpert.baidu.ProgressDlg;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public abstract class WaitWorkBase extends Thread implements DialogInterface.OnClickListener,Handler.Callback
{
	protected Handler mHandler;
	protected FEAlertDialog.Builder mDlgBuilder;
	protected FileLister mLister;
	public WaitWorkBase( FileLister fl,String dlgTitle )
	{
		mLister = fl;
		// The handler binds to the looper of the thread that constructs this object. That thread,
		// such as the UI thread, must have a looper, and callback runs there.
		mHandler = new Handler( this );
		mDlgBuilder = new FEAlertDialog.Builder( mLister,dlgTitle,"" );
		View v = ((LayoutInflater)fl.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate
					(R.layout.searchwait,null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		TextView t = (TextView)v.findViewById(R.id.wait_progresstext);
		t.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentText")));
		mDlgBuilder.setView( v );		
	}	
	protected void sendMsg( String key, String text )
    {
    	Bundle bdl = new Bundle(); 					    	
    	bdl.putString(key, text);    					    	
    	Message msg = mHandler.obtainMessage();    					    	
    	msg.setData(bdl);    					    	
    	mHandler.sendMessage(msg);
    }	
	protected abstract void work();
	protected abstract boolean callback( Message msg );
	protected abstract void onDlgClick( DialogInterface dlg, int btn );
	
	@Override
	public synchronized void start() 
	{
		super.start();
		mDlgBuilder.show();
	}
	
	public boolean handleMessage( Message msg )
	{
		return callback( msg );
	}
	
	@Override
	public void onClick(DialogInterface dlg, int btn)
	{
		onDlgClick( dlg,btn );
	}
	
	@Override
	public void run() 
	{
		work();
		mDlgBuilder.getDlg().dismiss();
	}
}
