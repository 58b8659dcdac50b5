/*
 * Decodes images from disk at reduced size, for list icons, mini thumbnails and full views. decode
 * reads only the dimensions first, then picks a power-of-two sample size so the longest side ends
 * up between maxSide and twice maxSide. getThumbFromSystem prefers the media store's mini
 * thumbnail and falls back to decoding.
 */
package lordatix.filexpert.baidu.Thumbnails;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;

import java.io.InputStream;

import lordatix.filexpert.baidu.FileLister;
import lordatix.filexpert.baidu.utils.HttpUtil;

/**
 * 图片的缩略图和按屏幕大小缩小的图片
 */
public class ThumbnailUtils {
	private static final int MICRO_SIZE = 96;
	private static final int MINI_SIZE = 512;
	private static final int IMAGE_SIZE = 1280;

	/** 读入不超过maxSide像素的图片，读不出时为null **/
	private static Bitmap decode(String path, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int side = Math.max(opts.outWidth, opts.outHeight);
		// The bounds pass reports no positive size when the file is unreadable or not an image.
		if (side <= 0) {
			return null;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Example: a 4000px side with maxSide 1280 checks 4000/2=2000, which is at least 1280, so
		// sample 2. It then checks 4000/4=1000, which is below, so it stops and the result is
		// about 2000px.
		while (side / (opts.inSampleSize * 2) >= maxSide) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	public static Bitmap getImage(String path) {
		return decode(path, IMAGE_SIZE);
	}

	/** 网络上的图片(如程序图标)的输入流，取不到时为null **/
	public static InputStream getUrl(String url) {
		return HttpUtil.openHttpFileStream(url);
	}

	public static Drawable getImageThumb(FileLister lister, String path) {
		Bitmap bmp = createImageThumbnail(lister, path, MediaStore.Images.Thumbnails.MICRO_KIND);
		return bmp == null ? null : new BitmapDrawable(lister.getResources(), bmp);
	}

	/** kind为MediaStore.Images.Thumbnails.MICRO_KIND或MINI_KIND **/
	public static Bitmap createImageThumbnail(Context context, String path, int kind) {
		// Any kind other than MICRO_KIND gets the 512 limit.
		return decode(path, kind == MediaStore.Images.Thumbnails.MICRO_KIND ? MICRO_SIZE : MINI_SIZE);
	}

	/** 先取媒体库中的缩略图，没有时自己生成 **/
	public static Bitmap getThumbFromSystem(Context context, String path) {
		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=?",
				new String[] { path }, null);
		Bitmap bmp = null;
		if (c != null) {
			// Only the first media row whose DATA matches the path is used.
			if (c.moveToFirst()) {
				bmp = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), c.getLong(0),
						MediaStore.Images.Thumbnails.MINI_KIND, null);
			}
			c.close();
		}
		return bmp != null ? bmp : createImageThumbnail(context, path, MediaStore.Images.Thumbnails.MINI_KIND);
	}
}
