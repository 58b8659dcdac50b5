/*
 * Runs each share or follow request on a new background thread and keeps one server per
 * account-based channel in static fields so that later requests can reuse it. A cached server is
 * reused only while isServerUseful() is true; otherwise a fresh one replaces it and startServer
 * runs. For FacebookServer, startServer either posts with a stored token or opens its login
 * screen. A server must be cached before getServer can find it by the same resource id.
 */
package lordatix.filexpert.baidu.SocialShare;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.concurrent.atomic.AtomicBoolean;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SocialShare.FacebookServer.FacebookServer;
import lordatix.filexpert.baidu.SocialShare.GmailUtils.GmailUtils;
import lordatix.filexpert.baidu.SocialShare.RenrenServer.RenrenServer;
import lordatix.filexpert.baidu.SocialShare.SMSUtils.SMSUtils;
import lordatix.filexpert.baidu.SocialShare.TencentServer.TencentServer;
import lordatix.filexpert.baidu.SocialShare.TwitterServer.TwitterServer;
import lordatix.filexpert.baidu.SocialShare.WeiboServer.WeiboServer;

public class SocialShareUtil implements SocialShareConstant{

	/**
	 * One slot per channel, written from the share and follow threads and read by getServer;
	 * cleanServer empties a slot.
	 */
	private static SocialShareServer weiboServer = null;
	private static SocialShareServer renrenServer = null;
	private static SocialShareServer tencentServer = null;
	private static SocialShareServer twitterServer = null;
	private static SocialShareServer facebookServer = null;
	
	/**
	 * shareTo must be a channel id from SocialShareConstant; any other value starts a thread that
	 * does nothing. The method returns before the post is made.
	 */
	public static void writeComment(final String comment, final int shareTo) {
		final AtomicBoolean finished = new AtomicBoolean(false);
		
		Thread thread = new Thread() {
			public void run() {
				switch (shareTo) {
				case R.string.sweibo:
					// A server that is not useful is replaced rather than retried, so the new
					// instance starts over with its own sign-in.
					if (weiboServer != null && weiboServer.isServerUseful()) {
						weiboServer.setComment(comment);
						weiboServer.writeComment();
					} else {
						weiboServer = new WeiboServer();
						weiboServer.startServer(comment, FileLister.getInstance());
					}
					break;
				case R.string.tweibo:
					if (tencentServer != null && tencentServer.isServerUseful()) {
						tencentServer.setComment(comment);
						tencentServer.writeComment();
					} else {
						tencentServer = new TencentServer();
						tencentServer.startServer(comment, FileLister.getInstance());
					}
					break;
				case R.string.renren:
					if (renrenServer != null && renrenServer.isServerUseful()) {
						renrenServer.setComment(comment);
						renrenServer.writeComment();
					} else {
						renrenServer = new RenrenServer();
						renrenServer.startServer(comment, FileLister.getInstance());
					}
					break;
				case R.string.twitter:
					if (twitterServer != null && twitterServer.isServerUseful()) {
						twitterServer.setComment(comment);
						twitterServer.writeComment();
					} else {
						twitterServer = new TwitterServer();
						twitterServer.startServer(comment, FileLister.getInstance());
					}
					break;
				case R.string.facebook:
					// Example: the first Facebook share finds the slot null and builds a server;
					// once that server has tried a post, later shares call setComment and then
					// writeComment on the same instance.
					if (facebookServer != null && facebookServer.isServerUseful()) {
						facebookServer.setComment(comment);
						facebookServer.writeComment();
					} else {
						// With no stored token, this instance opens the login screen and stays
						// cached but not useful, so another share before a post is tried replaces
						// it.
						facebookServer = new FacebookServer();
						facebookServer.startServer(comment, FileLister.getInstance());
					}
					break;
				// Gmail and SMS keep no server and call static helpers on every request.
				case R.string.gmail:
					GmailUtils.sendGmailMessage(comment);
					break;
				case R.string.sms:
					SMSUtils.sendShortMessage(comment);
					break;
				}
				
				finished.set(true);
			}
		};
		thread.start();
	}
	
	/**
	 * Returns the cached server, or null for Gmail, SMS, unknown ids or an empty slot; it never
	 * builds one.
	 */
	public static SocialShareServer getServer(final int mode) {
		SocialShareServer server;
		
		switch (mode) {
		case R.string.sweibo:
			server = SocialShareUtil.weiboServer;
			break;
		case R.string.tweibo:
			server = tencentServer;
			break;
		case R.string.renren:
			server =  renrenServer;
			break;
		case R.string.twitter:
			server = twitterServer;
			break;
		case R.string.facebook:
			server = facebookServer;
			break;
		default:
			server = null;
			break;
		}
		
		return server;
	}
	
	/**
	 * The next request for this channel then builds a new server and runs startServer again; other
	 * ids are ignored.
	 */
	public static void cleanServer(final int mode) {
		switch (mode) {
		case R.string.sweibo:
			weiboServer = null;
			break;
		case R.string.tweibo:
			tencentServer = null;
			break;
		case R.string.renren:
			renrenServer = null;
			break;
		case R.string.twitter:
			twitterServer = null;
			break;
		case R.string.facebook:
			facebookServer = null;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only Twitter and Weibo are handled, and a reused server is cast to FeOfficialFollower.
	 */
	public static void followFilexpert(final int whichChannel, final Context context) {
		final AtomicBoolean finished = new AtomicBoolean(false);
		
		new Thread() {
			public void run() {
				switch (whichChannel) {
				case R.string.sweibo:
					if (weiboServer != null && weiboServer.isServerUseful()) {
						((FeOfficialFollower) weiboServer).followFilexpert();
					} else {
						// No follow happens on this path: the fresh server gets a null comment,
						// and only a later request that finds it useful follows.
						weiboServer = new WeiboServer();
						weiboServer.startServer(null, context);
					}
					break;
				case R.string.twitter:
					if (twitterServer != null && twitterServer.isServerUseful()) {
						((FeOfficialFollower)twitterServer).followFilexpert();
					}
					else {
						twitterServer = new TwitterServer();
						twitterServer.startServer(null, context);
					}
					break;
				default:
					break;
				}
				
				finished.set(true);
			}
		}.start();
	}
	
	/**
	 * The positive button follows on Twitter and the neutral button on Weibo; negative only
	 * closes. Each cancels the dialog first.
	 */
	public static void showFollowFilexpertDialog(final Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.follow_title);
		builder.setMessage(R.string.follow_nty);
		builder.setCancelable(true);
		builder.setPositiveButton(R.string.follow_twitter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				followFilexpert(R.string.twitter, context);
			}
		});
		builder.setNeutralButton(R.string.follow_weibo, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				followFilexpert(R.string.sweibo, context);
			}
		});
		builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog followDialog = builder.create();
		followDialog.show();
	}
	
	public static void showNotify(final Context context) {
		String svcName = android.content.Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager)FileLister.getInstance().getSystemService(svcName);
		
		// Tapping opens FileLister with followOfficial set; SINGLE_TOP hands it to an instance
		// already on top instead of stacking one.
		Intent intent = new Intent(context, FileLister.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra(followOfficial, true);
		
		// FLAG_UPDATE_CURRENT with request code 0 makes repeat calls refresh this pending intent's
		// extras rather than add one.
		PendingIntent pi = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
		
		Notification notification = new Notification.Builder(context).setSmallIcon(R.drawable.icon)
				.setTicker(context.getString(R.string.follow_title)).setContentTitle(context.getString(R.string.follow_title))
				.setContentText(context.getString(R.string.follow_nty)).setContentIntent(pi).setAutoCancel(true).build();
		
		// cancelNotify removes the notification by this same id, and posting again with it
		// replaces this one.
		nm.notify(8, notification);
	}
	
	public static void cancelNotify(final Context context) {
		String svcName = android.content.Context.NOTIFICATION_SERVICE;
		NotificationManager nm = (NotificationManager)FileLister.getInstance().getSystemService(svcName);
		
		nm.cancel(8);
	}
}
