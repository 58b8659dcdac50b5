/*
 * Caches skin icon drawables by icon URL and loads missing ones on a background thread.
 * loadDrawable starts a thread that reads the icon from the skin cache directory, downloading it
 * into that file first when it is absent. A non-null result is stored under the skin's iconUrl,
 * and the result, possibly null, is then passed to the callback on that same thread. getDrawable
 * only reads the cache and never starts a load.
 */
package lordatix.filexpert.baidu.skin;

import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import lordatix.filexpert.baidu.VfsFileOperator;

public class AsyncImageLoader {
	private Map<String, Drawable> imageCache;

	/**
	 * Synchronized because loader threads write entries while other threads read them.
	 */
	AsyncImageLoader() {
		imageCache = Collections
				.synchronizedMap(new HashMap<String, Drawable>());
	}

	Drawable getDrawable(final String imageUrl) {
		return imageCache.get(imageUrl);
	}

	void loadDrawable(final Skin oSkin, final ImageCallback imageCallback) {
			new Thread() {
				public void run() {
					Drawable dr = loadImageFromUrl(oSkin);
					if(dr != null)
						imageCache.put(oSkin.iconUrl, dr);
					imageCallback.imageLoaded(dr);
				}
			}.start();
	}
	
	void putDrawable(final String url,Drawable dr) {
		imageCache.put(url, dr);
	}

	interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}

	/**
	 * The cache file name comes from Skin.getCacheIconName, so pkg "a.b.dark" gives "dark.png"
	 * under SkinManage.skinCachePath; an existing file is decoded as it is.
	 */
	Drawable loadImageFromUrl(Skin skin) {
		Drawable d = null;
		File iconF = new File(SkinManage.skinCachePath
				+ skin.getCacheIconName());
		if (iconF.exists()) {
			d = Drawable.createFromPath(iconF.getAbsolutePath());
			return d;
		}
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			URL url = new URL(skin.iconUrl);
			is = url.openStream();
			fos = new FileOutputStream(iconF);
			byte[] buffer = new byte[16 * 1024];
			int len = 0;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			d = Drawable.createFromPath(iconF.getAbsolutePath());
		} catch (MalformedURLException e) {
			Log.e("Download the Skin Icon failed: MalformedURLException", e
					.getMessage());
		} catch (IOException e) {
			Log.e("Download the Skin Icon failed: IOException", e.getMessage());
			// A partial icon would be taken as cached by later calls; removed, they download again.
			iconF.delete();
		} catch(Throwable tt){
			Log.e("Download the Skin Icon failed",tt.getMessage());
		} finally {
			VfsFileOperator.closeCloseable(is,fos);
		}
		// Null when the download or the decoding failed.
		return d;
	}
}
