/*
 * Process-wide cache of list thumbnails keyed by a tag string. Drawables are held through soft
 * references so the garbage collector can reclaim them under memory pressure, and all access is
 * synchronized on the class.
 */
package lordatix.filexpert.baidu.Thumbnails;

import android.graphics.drawable.Drawable;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 列表缩略图的缓存，以路径等标记为键
 */
public class ThumbHelper {
	private static final Map<String, SoftReference<Drawable>> sCache = new HashMap<String, SoftReference<Drawable>>();

	public static synchronized Drawable getCachedThumb(String tag) {
		SoftReference<Drawable> ref = sCache.get(tag);
		// A reclaimed entry reads as null, the same as a missing one, and its key stays in the map
		// until clear.
		return ref == null ? null : ref.get();
	}

	public static synchronized void cacheThumbDrawable(String tag, Drawable d) {
		sCache.put(tag, new SoftReference<Drawable>(d));
	}

	public static synchronized void clear() {
		sCache.clear();
	}
}
