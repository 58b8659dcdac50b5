/*
 * Base for a task run by FeProgressDialog. Subclasses implement work, which runs off the main
 * thread, plus the hooks for finishing, going to the background and cancelling. The progress
 * helpers forward to the dialog in mDlg. To ask the user something, the worker sets state 1, sends
 * a message to getHandler, and blocks in waitUntilFinish until the dialog's answer or a cancel
 * sets state 0.
 */
package lordatix.filexpert.baidu.ProgressDlg;

import android.content.Context;
import android.os.Handler;

import lordatix.filexpert.baidu.FileLister;

/**
 * 在进度对话框中运行的后台工作。work在工作线程中运行，进度通过对话框的Handler显示；
 * 需要用户确认时先setState(1)再等待(waitUntilFinish)，对话框回答后状态回到0。
 */
public abstract class FeProgressWorker {
	/** 对以后所有冲突都使用同样的选择 **/
	public boolean apply_2_all;
	/** 跳过已存在的文件 **/
	public boolean skip;

	/**
	 * These are volatile so the worker thread sees writes made by the UI thread.
	 */
	private volatile int mState;
	private volatile boolean mCancel;
	FeProgressDialog mDlg;

	public abstract void work(Context context);

	public abstract void onFinish();

	public abstract void onBackgroud();

	public abstract void onCancel();

	public boolean isCancel() {
		return mCancel;
	}

	/** 用户取消：唤醒等待中的工作线程 **/
	void cancel() {
		mCancel = true;
		// onCancel runs on the thread that cancels, which is the main thread when a dialog button
		// calls this.
		onCancel();
		// Wakes a worker waiting for an answer, so it can then check isCancel.
		setState(0);
	}

	/** 0 正在工作, 1 等待用户回答 **/
	public int getState() {
		return mState;
	}

	public synchronized void setState(int state) {
		mState = state;
		// notifyAll wakes the thread blocked in waitUntilFinish, and taking the same lock keeps
		// the state change and the wait from crossing.
		notifyAll();
	}

	/** 等待用户回答(状态离开1) **/
	public synchronized void waitUntilFinish() {
		// The loop rechecks after each wakeup and returns at once when the state is not 1; an
		// interrupt also returns, without an answer.
		while (mState == 1) {
			try {
				wait();
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** 对话框的Handler：收到带"rar_alert"的消息时询问是否覆盖 **/
	public Handler getHandler() {
		return mDlg.getHandler();
	}

	public void updateProgressMax(int max) {
		mDlg.postProgress(max, -1, null);
	}

	public void updateProgressValue(int value) {
		mDlg.postProgress(-1, value, null);
	}

	/** 进度加一 **/
	public void updateProgressValue() {
		// Works for quick repeated calls because postProgress records the new value when it is
		// posted.
		mDlg.postProgress(-1, mDlg.lastProgreeBarValue + 1, null);
	}

	public void updateProgressText(String text) {
		mDlg.postProgress(-1, -1, text);
	}

	/** 第二个进度条；max为0时隐藏，为负时不变 **/
	protected void subProgress(int max, int value) {
		mDlg.postSubProgress(max, value);
	}

	/** 刷新主界面的列表 **/
	public void updateView() {
		final FileLister lister = FileLister.getInstance();
		if (lister != null) {
			// The refresh runs on the UI thread; with no FileLister instance nothing is refreshed.
			lister.runOnUiThread(new Runnable() {
				public void run() {
					lister.refresh();
				}
			});
		}
	}
}
