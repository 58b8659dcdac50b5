/*
 * Gives SocialServerBase Twitter's token and update URLs, posting the text as "status". It also
 * supplies the follow URL that writeComment uses when the comment is null.
 */
package lordatix.filexpert.baidu.SocialShare.TwitterServer;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SocialShare.FeOfficialFollower;
import lordatix.filexpert.baidu.SocialShare.SocialServerBase;

/**
 * Twitter: posts a tweet and follows the official account.
 */
public class TwitterServer extends SocialServerBase implements FeOfficialFollower {
	public TwitterServer() {
		super(R.string.twitter, "Twitter", "https://api.twitter.com/oauth/access_token",
				"https://api.twitter.com/1.1/statuses/update.json", "status");
	}

	/**
	 * follow stores the result in mSuccess and shows its own toast.
	 */
	public void followFilexpert() {
		follow("https://api.twitter.com/1.1/friendships/create.json");
	}
}
