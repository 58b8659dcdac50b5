/*
 * Maps a list position to a thumbnail tag, then a tag to its Drawable.
 */
package lordatix.filexpert.baidu.DataSourceProvider;

import android.graphics.drawable.Drawable;

public interface DataThumbViewProvider {
	public String getThumbTag(int p);

	public Drawable getThumb(String thumbTag);
}
