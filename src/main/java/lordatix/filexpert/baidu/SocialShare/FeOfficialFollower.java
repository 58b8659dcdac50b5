/*
 * Single callback that SocialShareUtil calls on a cached server to follow.
 */
package lordatix.filexpert.baidu.SocialShare;

public interface FeOfficialFollower {
	public void followFilexpert();
}
