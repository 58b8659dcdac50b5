/*
 * Gives SocialServerBase Sina Weibo's token and update URLs, posting the text as "status". It also
 * supplies the follow URL that writeComment uses for a null comment.
 */
package lordatix.filexpert.baidu.SocialShare.WeiboServer;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SocialShare.FeOfficialFollower;
import lordatix.filexpert.baidu.SocialShare.SocialServerBase;

/**
 * Sina Weibo: posts a status and follows the official account.
 */
public class WeiboServer extends SocialServerBase implements FeOfficialFollower {
	public WeiboServer() {
		super(R.string.sweibo, "SinaWeibo", "https://api.weibo.com/oauth2/access_token",
				"https://api.weibo.com/2/statuses/update.json", "status");
	}

	/**
	 * The outcome lands in mSuccess, which writeComment then returns.
	 */
	public void followFilexpert() {
		follow("https://api.weibo.com/2/friendships/create.json");
	}
}
