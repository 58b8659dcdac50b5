/*
 * Shows a modal dialog while an optional task runs on a new thread. The constructor stores the
 * activity, task, end callback and texts, then builds the dialog through init right away.
 * Listeners and buttons can therefore be attached before alertWaitAndWork shows the dialog and
 * starts the thread. That thread runs the task and then the callback, and it posts the dismissal
 * to the UI thread even when either one throws.
 */
package lordatix.filexpert.baidu.ProgressDlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * 对于一些等待的操作，适当的显示一个模式对话框，提示用户操作正在进行，以及中止操作
 */

public class WaitDlgWorker 
{
	protected FEAlertDialog dlg;
	protected Activity act;
	protected String dlgTitle, dlgMsg;
	private BackgroundWorker worker;
	private OnEndCallback back;
	public interface BackgroundWorker
	{
		public void workQuietly();
	}
	public interface OnEndCallback
	{
		public void callback();
	}
	/***
	 * 
	 *
	 * @param worker    计算耗时的内容(非UI线程，不能操作界面)
	 * @param back      用于回调，工作结束后调用(非UI线程)
	 * @param act       Activity
	 * @param dlgTitle  对话框标题
	 * @param dlgMsg    对话框提示文字
	 */
	public WaitDlgWorker
	(
		BackgroundWorker worker, final OnEndCallback back, Activity act,
		String dlgTitle, String dlgMsg
	)
	{
		// A null activity fails here, before init needs it to build the dialog.
		if( act == null ) throw new NullPointerException("The Activity is null !");	    	
		this.worker = worker;
		this.back = back;
		this.act = act;
		this.dlgTitle = dlgTitle;
		this.dlgMsg = dlgMsg;
		init();
	}
	/**
	 * 仅仅只是一个等待的对话框，没有后台的工作任务
	 * @param act     Activity
	 * @param dlgTitle 对话框标题
	 * @param dlgMsg   对话框提示文字
	 */
	public WaitDlgWorker
	(
		Activity act, String dlgTitle, String dlgMsg
	)
	{
		// Task and callback are both null, so alertWaitAndWork shows the dialog and the thread
		// asks for its dismissal straight away.
		this( null, null, act, dlgTitle, dlgMsg );
	} 
	public WaitDlgWorker( Activity act,BackgroundWorker worker,
			String dlgTitle, String dlgMsg )
	{
		// This works like the five-argument form with no end callback, but note that the activity
		// comes first here.
		this( worker, null, act, dlgTitle, dlgMsg );
	} 
	/***
	 * 
	 *
	 * @param worker    计算耗时的内容(非UI线程，不能操作界面)
	 * @param back      用于回调，工作结束后调用(非UI线程)
	 * @param act       Activity
	 */
	public WaitDlgWorker
	(
		BackgroundWorker worker, final OnEndCallback back, Activity act
	)
	{
		if( act == null ) throw new NullPointerException("The Activity is null!");		
		this.worker = worker;
		this.back = back;
		this.act = act;
		// Both texts come from string resources, since no title or message is passed.
		this.dlgTitle = act.getString(R.string.wait_title);
		this.dlgMsg   = act.getString(R.string.wait_title);
		init();
	} 
	/**
	 * Subclasses override this to build a different content view. It runs from the constructor, so
	 * it runs before the subclass's own field initializers.
	 */
	protected void init()
	{
		dlg = new FEAlertDialog(act, dlgTitle, dlgMsg);
		View v = ((LayoutInflater)act.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate
				(R.layout.wait_dlg,null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		TextView tv = (TextView)v.findViewById(R.id.wait_dlg_txt);
		tv.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentText")));
		tv.setText(dlgMsg);
		dlg.setView(v,0,0,0,0);	
	}
	
	public void setBackgroundWorker( BackgroundWorker w )
	{
		this.worker = w;
	}
	
	public void setOnDlgDismissListener( DialogInterface.OnDismissListener listener )
	{
		dlg.setOnDismissListener( listener );
	}

	public void setOnDlgCancelListener( DialogInterface.OnCancelListener listener )
	{
		dlg.setOnCancelListener( listener );
	}
	
	public void setOnDlgShowListener( DialogInterface.OnShowListener listener )
	{
		dlg.setOnShowListener( listener );
	}
	
	public void setDlgNegativeButton( String btnTxt, DialogInterface.OnClickListener listener )
	{
		dlg.setButton(AlertDialog.BUTTON_NEGATIVE, btnTxt, listener);
	}
	
	public void setDlgNeutralButton( String btnTxt, DialogInterface.OnClickListener listener )
	{
		dlg.setButton(AlertDialog.BUTTON_NEUTRAL, btnTxt, listener);
	}
	
	public void setDlgPositiveButton( String btnTxt, DialogInterface.OnClickListener listener )
	{
		dlg.setButton(AlertDialog.BUTTON_POSITIVE, btnTxt, listener);
	}
		
	
	public void alertWaitAndWork()
	{
		// The dialog is shown first, and only then does the thread start.
		alert();
		work();
	}
	
	private void alert()
	{
		dlg.show();
	}
	
	private void work()
	{
		new DoWork().start();
	}
	private class DoWork extends Thread
	{
		public void run()	
		{
			try
			{
				if( worker != null ) worker.workQuietly();
				// The end callback runs on this worker thread after the task returns. It is
				// skipped if the task throws.
				if( back   != null ) back.callback();				
			}
			catch( Throwable t )
			{
				// Any failure, including errors, is logged and swallowed so the dialog below is
				// still dismissed.
				Log.e( "WaitDlgWorker", "background work failed", t );
			}
			act.runOnUiThread( new Runnable()
			{
				public void run()
				{
					// This check avoids dismissing a dialog that was never shown or has already
					// been closed, for example by a button.
					if( dlg != null && dlg.isShowing() )
					dlg.dismiss();
				}
			});
		}
	}
}
