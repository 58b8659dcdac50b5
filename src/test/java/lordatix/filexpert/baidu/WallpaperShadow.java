/*
 * Stands in for WallpaperManager under Robolectric: setBitmap only records the full image in a
 * static field that tests can read back, ignores the crop hint, backup flag and target, and
 * reports 1.
 */
package lordatix.filexpert.baidu;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper service for runs and tests: Robolectric 4.18.1's own wallpaper shadow
 * cannot load on SDK 35 (it names an SDK 36 class), so this one takes its place and keeps the
 * wallpaper that was set.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
	/**
	 * The image from the latest setBitmap call; null until one is set.
	 */
	static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = fullImage;
		return 1;
	}
}
