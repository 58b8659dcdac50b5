/*
 * Posts and cancels the app's notifications through one system NotificationManager. Task progress
 * uses id TASK_NOTIFY_BASE + taskno, so taskno 0 and up lands at 1000 or more, apart from the
 * fixed ids 1 and 2. Those fixed ids are used by the new-version and market-activity notices.
 * Tapping any of them opens FileLister, and task notices also carry EXTRA_RESUME_TASK with the
 * task number.
 */
package lordatix.filexpert.baidu;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

/**
 * 主界面的通知：后台任务的进度
 */
public class FeNotificationManager {
	/** FileLister收到带此附加值的Intent时把该后台任务恢复到前台 **/
	public static final String EXTRA_RESUME_TASK = "resumeTask";
	/**
	 * For example, taskno 3 posts and cancels id 1003; cancelProgressNotify must get the same
	 * taskno to remove it.
	 */
	private static final int TASK_NOTIFY_BASE = 1000;
	private static final int NEW_VERSION_NOTIFY = 1;
	private static final int MARKET_ACTIVITY_NOTIFY = 2;

	private NotificationManager mNm;

	public FeNotificationManager(Context context) {
		mNm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * 显示或更新后台任务taskno的进度；ongoing为false时任务已结束，点击后通知消失
	 */
	public Notification showProgressNotify(FileLister lister, boolean ticker, int taskno, int max, int value,
			String text, boolean ongoing) {
		RemoteViews rv = new RemoteViews(lister.getPackageName(), R.layout.notify_progress);
		// The bar is determinate; it shows value out of max in both the custom view and the
		// builder's own progress.
		rv.setProgressBar(R.id.notify_progress_bar, max, value, false);
		rv.setTextViewText(R.id.notify_text, text);
		Intent intent = new Intent(lister, FileLister.class);
		// SINGLE_TOP delivers the intent to a FileLister already on top instead of stacking a new
		// one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(EXTRA_RESUME_TASK, taskno);
		Notification.Builder b = new Notification.Builder(lister)
				.setSmallIcon(R.drawable.icon)
				.setContent(rv)
				.setContentTitle(lister.getString(R.string.app_name))
				.setContentText(text)
				.setProgress(max, value, false)
				.setOngoing(ongoing)
				.setAutoCancel(!ongoing)
				.setContentIntent(PendingIntent.getActivity(lister, taskno, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		if (ticker) {
			b.setTicker(text);
		}
		Notification n = b.build();
		// Repeated calls with the same taskno update one notification in place instead of adding
		// new ones.
		mNm.notify(TASK_NOTIFY_BASE + taskno, n);
		return n;
	}

	public void cancelProgressNotify(int taskno) {
		mNm.cancel(TASK_NOTIFY_BASE + taskno);
	}

	/** show为true时显示有新版本的通知，点击后以intent打开主界面；为false时取消 **/
	public void showNewVersionNotify(FileLister lister, boolean show, Intent intent) {
		showNotify(lister, show, NEW_VERSION_NOTIFY, intent, lister.getString(R.string.update_ready),
				lister.getString(R.string.app_name));
	}

	/** show为true时显示推广活动act的通知，点击后以intent打开主界面；为false时取消 **/
	public void showMarketActivityNotify(FileLister lister, boolean show, Intent intent, FeMarketActivity act) {
		// act is read only when show is true, so it may be null when cancelling.
		showNotify(lister, show, MARKET_ACTIVITY_NOTIFY, intent, show ? act.name : null, show ? act.desc : null);
	}

	private void showNotify(FileLister lister, boolean show, int id, Intent intent, String title, String text) {
		if (!show) {
			mNm.cancel(id);
			return;
		}
		Notification n = new Notification.Builder(lister)
				.setSmallIcon(R.drawable.icon)
				.setContentTitle(title)
				.setContentText(text)
				.setTicker(title)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(lister, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		mNm.notify(id, n);
	}
}
