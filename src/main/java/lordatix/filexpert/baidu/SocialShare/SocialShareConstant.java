/*
 * Channel codes are string resource ids, so one int both labels a channel and selects its case in
 * SocialShareUtil; IDS holds all seven, and followOfficial keys the notification's intent extra.
 */
package lordatix.filexpert.baidu.SocialShare;

import lordatix.filexpert.baidu.R;

public interface SocialShareConstant {
	public static int TWITTER = R.string.twitter;
	public static int FACEBOOK = R.string.facebook;
	public static int WEIBO = R.string.sweibo;
	public static int TENCENT = R.string.tweibo;
	public static int RENREN = R.string.renren;
	public static int GMAIL = R.string.gmail;
	public static int SMS = R.string.sms;
	
	public static int[] IDS = new int[] {
		TWITTER, FACEBOOK, WEIBO, TENCENT, RENREN, GMAIL, SMS
	};
	
	public static String followOfficial = "FollowFilexpert";
}
