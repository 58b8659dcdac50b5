/*
 * Binds SocialServerBase's sign-in and posting to Tencent Weibo's token and add URLs, sending the
 * text as "content"; this channel has no follow step.
 */
package lordatix.filexpert.baidu.SocialShare.TencentServer;

import lordatix.filexpert.baidu.R;
import lordatix.filexpert.baidu.SocialShare.SocialServerBase;

/**
 * Tencent Weibo: posts a status.
 */
public class TencentServer extends SocialServerBase {
	public TencentServer() {
		super(R.string.tweibo, "TencentWeibo", "https://open.t.qq.com/cgi-bin/oauth2/access_token",
				"https://open.t.qq.com/api/t/add", "content");
	}
}
