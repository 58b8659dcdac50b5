/*
 * Runs a unit of work on a background thread while a modal wait dialog is shown, and reports
 * through the callbacks object. start calls onStart on the caller's thread, shows the dialog, then
 * runs doWork on a new thread. onEnd then follows once: either on the UI thread when the work
 * finishes while the dialog is still up, or from the cancel listener. The worker is not stopped on
 * cancel, so doWork can poll isCancelByUser to stop early.
 */
package valvolio.java.BackgroudTask;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

public class BackgroudTask {

	private BackgroudCallbacks callbacks;
	private AtomicBoolean started = new AtomicBoolean(false);
	private TextView tv;
	private boolean isCanceled = false;
	private FEAlertDialog dlg;
	public BackgroudTask(BackgroudCallbacks callbacks){
		this.callbacks = callbacks;

	}
	public void start(final Activity parent){
		// started is never cleared, so each instance runs its work at most once and later calls do
		// nothing.
		if(started.get()==false){
			started.set(true);
			callbacks.onStart(this);
			popupWaitDlg(parent);
			new Thread(){
        		public void run(){
        			callbacks.doWork(BackgroudTask.this);
        			parent.runOnUiThread(new Runnable(){
						public void run() {
							// After a user cancel the listener has already called onEnd and
							// dismissed the dialog, so this check keeps onEnd from firing a second
							// time.
							if(dlg.isShowing()){
								callbacks.onEnd(BackgroudTask.this);
	        					dlg.dismiss();
							}
						}
        				
        			});
        		}
        	}.start();
		}
	}
	public void setText(final String text, Activity act){
		// Until start has built the dialog, dlg and tv are null and the update is dropped.
		if(dlg!=null){
			act.runOnUiThread(new Runnable(){
				public void run(){
					tv.setText(text);
				}
			});
		}
	}
	public void setDlgTitle(final String title, Activity act){
		if(dlg!=null){
			act.runOnUiThread(new Runnable(){
				public void run(){
					dlg.setTitle(title);
				}
			});
		}
	}
	private void popupWaitDlg(final Activity parent){
		FEAlertDialog.Builder dlgBuilder = new FEAlertDialog.Builder(parent,
				parent.getString(R.string.wait_title), "");
		final LayoutInflater inflater = (LayoutInflater) parent
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.searchwait, null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		tv = (TextView) v.findViewById(R.id.wait_progresstext);
		tv.setText("");
		tv.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentText")));
		dlgBuilder.setView(v);
		dlg = dlgBuilder.create();
		// Cancelling gives the order onCancel then onEnd, with isCanceled already true, so both
		// callbacks see the cancelled state.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener(){
			public void onCancel(DialogInterface dialog) {
				isCanceled = true;
				dialog.dismiss();
				callbacks.onCancel(BackgroudTask.this);
				callbacks.onEnd(BackgroudTask.this);
			}
		});
		dlg.show();
	}
	public boolean isCancelByUser(){
		return isCanceled ;
	}

}
