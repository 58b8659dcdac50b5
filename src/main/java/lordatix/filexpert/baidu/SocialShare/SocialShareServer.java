/*
 * Contract for a cached share server: startServer signs in or posts, setComment then writeComment
 * reuse it, and isServerUseful gates that reuse.
 */
package lordatix.filexpert.baidu.SocialShare;

import android.content.Context;

public interface SocialShareServer {
	public boolean getToken(String account, String password);
	
	public boolean writeComment();
	
	public void startServer(String comment, Context context);
	
	public void setComment(String comment);
	
	public boolean isSuccessful();
	
	public boolean isServerUseful();
}
