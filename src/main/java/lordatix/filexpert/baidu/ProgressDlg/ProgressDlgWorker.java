/*
 * Extends the wait dialog with a progress bar. Its init replaces the parent's wait layout with the
 * progress layout and keeps that layout's ProgressBar. setMax and setProgress post their updates
 * to that bar on the UI thread. The parent still runs the work, the callback and the dismissal, so
 * a worker can call these setters from its own thread.
 */
package lordatix.filexpert.baidu.ProgressDlg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class ProgressDlgWorker extends WaitDlgWorker 
{
	/**
	 * It is assigned inside init, which the parent constructor calls before this class's field
	 * initializers run. It has no initializer, so giving it one would overwrite the bar found in
	 * init.
	 */
	private ProgressBar mPb;
	/***
	 * 
	 *
	 * @param worker    计算耗时的内容(非UI线程，不能操作界面)
	 * @param back      用于回调，工作结束后调用(非UI线程)
	 * @param act       Activity
	 * @param dlgTitle  对话框标题
	 * @param dlgMsg    对话框提示文字
	 */
	public ProgressDlgWorker
	(
		BackgroundWorker worker, final OnEndCallback back, Activity act,
		String dlgTitle, String dlgMsg
	)
	{
		super(worker, back, act, dlgTitle, dlgMsg);
	}
	/**
	 * 仅仅只是一个等待的对话框，没有后台的工作任务
	 * @param act     Activity
	 * @param dlgTitle 对话框标题
	 * @param dlgMsg   对话框提示文字
	 */
	public ProgressDlgWorker
	(
		Activity act, String dlgTitle, String dlgMsg
	)
	{
		super(act, dlgTitle, dlgMsg);
	} 
	/***
	 * 
	 *
	 * @param worker    计算耗时的内容(非UI线程，不能操作界面)
	 * @param back      用于回调，工作结束后调用(非UI线程)
	 * @param act       Activity
	 */
	public ProgressDlgWorker
	(
		BackgroundWorker worker, final OnEndCallback back, Activity act
	)
	{
		super(worker, back, act);
	}
	
	protected void init()
	{
		dlg = new FEAlertDialog(act, dlgTitle, dlgMsg);
		View v = ((LayoutInflater)act.getSystemService
				(Context.LAYOUT_INFLATER_SERVICE)).inflate
				(R.layout.progress_dlg,null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		TextView tv = (TextView)v.findViewById(R.id.progress_dlg_txt);
		// An empty or null message hides the text view, so the dialog shows only the bar.
		if( dlgMsg == null || dlgMsg.length() == 0 ) tv.setVisibility(View.GONE);
		tv.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentText")));
		tv.setText(dlgMsg);
		dlg.setView(v);
		dlg.setView(v,0,0,0,0);	
		
		mPb = (ProgressBar)v.findViewById(R.id.progress_dlg_pb);
	}
	
	public void setMax(final int max)
	{
		act.runOnUiThread( new Runnable()
		{
			public void run()
			{
				mPb.setMax( max );
			}
		});
	}
	public void setProgress(final int value)
	{
		act.runOnUiThread( new Runnable()
		{
			public void run()
			{
				mPb.setProgress( value );
			}
		});
	}
}
