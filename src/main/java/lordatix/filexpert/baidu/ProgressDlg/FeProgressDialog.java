/*
 * Runs an FeProgressWorker on a new thread while a cancellable dialog shows its progress; the task
 * can move to a status-bar notification and back. start builds the dialog, registers the task with
 * the FileLister's batch task manager and starts the thread; when work and onFinish return, finish
 * runs on the main thread. Worker progress goes through postProgress and postSubProgress, which
 * post to a main-looper Handler. That same Handler receives the worker's overwrite questions in
 * handleMessage. The last max, value and text are kept, so the dialog or the notification can be
 * rebuilt at any time.
 */
package lordatix.filexpert.baidu.ProgressDlg;

import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import lordatix.filexpert.baidu.FEAlertDialog;
import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.skin.SkinUtil;

/**
 * 进度对话框：在工作线程中运行FeProgressWorker，显示进度，可取消或转入后台(通知栏)，
 * 文件已存在时询问覆盖、跳过或取消。
 */
public class FeProgressDialog implements Handler.Callback {
	public FeProgressWorker mWorker;
	public Dialog feDlg;
	public boolean isBackgroud;
	public boolean isUserBackgroud;
	public Notification notify;
	/**
	 * Stays -1 unless start registers the task, which happens only when the context is a
	 * FileLister.
	 */
	public int taskno = -1;
	public int pbMax = 100;
	/**
	 * The last value shown; the worker's add-one update counts from it.
	 */
	public int lastProgreeBarValue;
	public String lastString = "";

	private Context mContext;
	private boolean mBackgroudEnabled;
	/**
	 * Set by finish, so a request to go to the background that arrives afterwards is ignored.
	 */
	private boolean mFinished;
	/**
	 * Bound to the main looper, so work posted from the worker thread runs on the UI thread; this
	 * object is also the callback for its messages.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(), this);
	private ProgressBar mPb;
	private ProgressBar mSubPb;
	private TextView mTv;

	public FeProgressDialog(Context context, FeProgressWorker worker) {
		this(context, worker, true);
	}

	/**
	 * @param backgroudEnabled 是否可以转入后台运行
	 */
	public FeProgressDialog(Context context, FeProgressWorker worker, boolean backgroudEnabled) {
		mContext = context;
		mWorker = worker;
		// The background mode needs FileLister's notification and task managers, so for any other
		// context the button is never offered.
		mBackgroudEnabled = backgroudEnabled && context instanceof FileLister;
		// Links the worker back to this dialog so its progress calls reach it; this must happen
		// before start.
		worker.mDlg = this;
	}

	Handler getHandler() {
		return mHandler;
	}

	public void start() {
		// The dialog and its views are created before the thread starts, so posted progress
		// updates always have a bar and a text view to write to.
		createDlg(0, pbMax, lastString, mContext);
		if (mContext instanceof FileLister) {
			taskno = ((FileLister) mContext).mBatchTaskMgr.addTask(this, 0);
		}
		new Thread() {
			public void run() {
				try {
					mWorker.work(mContext);
					mWorker.onFinish();
				} finally {
					mHandler.post(new Runnable() {
						public void run() {
							finish();
						}
					});
				}
			}
		}.start();
	}

	private void finish() {
		mFinished = true;
		if (feDlg != null && feDlg.isShowing()) {
			feDlg.dismiss();
		}
		if (mContext instanceof FileLister) {
			FileLister lister = (FileLister) mContext;
			lister.mBatchTaskMgr.removeTask(taskno);
			// A task that finished in the background replaces its notification with a full bar and
			// the success text.
			if (isBackgroud) {
				notify = lister.mNm.showProgressNotify(lister, false, taskno, pbMax, pbMax,
						lister.getString(R.string.success), false);
			}
			WorkerService.stopServiceIfNeeded(lister, false, null);
		}
	}

	/** 显示(或重新显示)进度对话框 **/
	public void createDlg(int value, int max, String text, Context context) {
		// The context is replaced, so the dialog can be rebuilt on another FileLister; a task
		// returning from the background loses its progress notification first.
		mContext = context;
		if (isBackgroud && context instanceof FileLister) {
			((FileLister) context).mNm.cancelProgressNotify(taskno);
		}
		isBackgroud = false;
		View v = LayoutInflater.from(context).inflate(R.layout.feprogress, null);
		v.setBackgroundDrawable(SkinUtil.getDrawable(R.drawable.alert_dlg_content_bg));
		mPb = (ProgressBar) v.findViewById(R.id.progress_bar);
		mSubPb = (ProgressBar) v.findViewById(R.id.sub_progress_bar);
		mTv = (TextView) v.findViewById(R.id.progress_text);
		mTv.setTextColor(Color.parseColor(SkinUtil.getColor("alertDlgContentText")));
		FEAlertDialog dlg = new FEAlertDialog(context, context.getString(R.string.wait_title));
		dlg.setView(v, 0, 0, 0, 0);
		// The back key cannot dismiss the dialog, so only the buttons end or hide it.
		dlg.setCancelable(false);
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface d, int which) {
						// This only signals the worker; the dialog closes through finish when work
						// returns.
						mWorker.cancel();
					}
				});
		if (mBackgroudEnabled) {
			dlg.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.backgroud),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface d, int which) {
							isUserBackgroud = true;
							toBackgroud();
						}
					});
		}
		feDlg = dlg;
		// Restores the last known max, value and text before the dialog appears.
		show(max, value, text);
		dlg.show();
	}

	/** 转入后台：对话框关闭，进度显示在通知栏 **/
	public void toBackgroud() {
		// A task that has already finished must not create a new progress notification or start
		// the service.
		if (mFinished) {
			return;
		}
		isBackgroud = true;
		if (feDlg.isShowing()) {
			feDlg.dismiss();
		}
		mWorker.onBackgroud();
		// Assumes a FileLister context, which the background button is only offered for.
		FileLister lister = (FileLister) mContext;
		WorkerService.startService(lister);
		notify = lister.mNm.showProgressNotify(lister, true, taskno, pbMax, lastProgreeBarValue, lastString, true);
	}

	/** 工作线程更新进度；负值和null表示不变 **/
	void postProgress(final int max, final int value, final String text) {
		mHandler.post(new Runnable() {
			public void run() {
				// Negative values and null keep the last state: postProgress(-1, 5, null) keeps
				// max and text and shows 5.
				show(max < 0 ? pbMax : max, value < 0 ? lastProgreeBarValue : value, text == null ? lastString : text);
			}
		});
		// The value is recorded on the calling thread right away, so three quick add-one updates
		// show 1, 2, 3 rather than 1, 1, 1 while the posts wait.
		if (value >= 0) {
			lastProgreeBarValue = value;
		}
	}

	/** 第二个进度条(一个文件内的进度)；max为0时隐藏 **/
	void postSubProgress(final int max, final int value) {
		mHandler.post(new Runnable() {
			public void run() {
				if (max >= 0) {
					// A max above 0 shows the bar and 0 hides it; a negative max leaves visibility
					// and max alone but still sets the value.
					mSubPb.setVisibility(max > 0 ? View.VISIBLE : View.GONE);
					mSubPb.setMax(max);
				}
				mSubPb.setProgress(value);
			}
		});
	}

	private void show(int max, int value, String text) {
		pbMax = max;
		lastProgreeBarValue = value;
		lastString = text;
		mPb.setMax(max);
		mPb.setProgress(value);
		mTv.setText(text);
		// While in the background, every update also redraws the notification.
		if (isBackgroud && mContext instanceof FileLister) {
			FileLister lister = (FileLister) mContext;
			notify = lister.mNm.showProgressNotify(lister, false, taskno, max, value, text, true);
		}
	}

	/** 询问用户：覆盖、跳过或取消，可以应用于以后所有的冲突 **/
	@Override
	public boolean handleMessage(Message msg) {
		// The conflicting name comes in the message's bundle under "rar_alert".
		String name = msg.getData().getString("rar_alert");
		View v = LayoutInflater.from(mContext).inflate(R.layout.batch_alert_content, null);
		((TextView) v.findViewById(R.id.tv_batch_alert_msg)).setText(
				mContext.getString(R.string.already_exist) + "\n" + name);
		final CheckBox all = (CheckBox) v.findViewById(R.id.cb_batch_alert);
		// One listener serves all three buttons: positive overwrites (skip false), neutral skips,
		// and negative also cancels. setState(0) comes last, so the worker blocked in
		// waitUntilFinish wakes only after apply_2_all and skip are written.
		DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface d, int which) {
				mWorker.apply_2_all = all.isChecked();
				mWorker.skip = which == DialogInterface.BUTTON_NEUTRAL;
				if (which == DialogInterface.BUTTON_NEGATIVE) {
					mWorker.cancel();
				}
				mWorker.setState(0);
			}
		};
		FEAlertDialog dlg = new FEAlertDialog(mContext, mContext.getString(R.string.overwrite));
		dlg.setView(v, 0, 0, 0, 0);
		dlg.setCancelable(false);
		dlg.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getString(R.string.overwrite), answer);
		dlg.setButton(DialogInterface.BUTTON_NEUTRAL, mContext.getString(R.string.skip), answer);
		dlg.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getString(R.string.cancel), answer);
		dlg.show();
		return true;
	}
}
