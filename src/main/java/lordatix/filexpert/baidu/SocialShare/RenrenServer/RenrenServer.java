/*
 * Binds SocialServerBase's shared sign-in and posting flow to Renren's token and status URLs,
 * sending the text in the "content" form field.
 */
package lordatix.filexpert.baidu.SocialShare.RenrenServer;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SocialShare.SocialServerBase;

/**
 * Renren: posts a status.
 */
public class RenrenServer extends SocialServerBase {
	public RenrenServer() {
		super(R.string.renren, "Renren", "https://graph.renren.com/oauth/token",
				"https://api.renren.com/v2/status/put", "content");
	}
}
