/*
 * Reads image rows from the system media store and turns them into file paths, display names or a
 * JSON list of ids and names. Every lookup goes through queryImages, which asks for the id, file
 * path and display name columns in ascending id order. The single-id lookups close their cursor on
 * both branches and return null when no row matches. Separately, decodeBitmap loads an image file
 * at a reduced sample size and scales it to a given box, and allScan requests a media rescan.
 */
package lordatix.filexpert.baidu.DataSourceProvider.providers.Classification.Pictures;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class Medias {
	public static Cursor queryImages(Context context, String selection,String[] selectionArgs) {
		String[] columns = { 
			MediaStore.Images.Media._ID,
			MediaStore.Images.Media.DATA,
			MediaStore.Images.Media.DISPLAY_NAME };
		return context.getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, selection, selectionArgs,
				MediaStore.Images.Media._ID + " ASC");
	}

	/**
	 * The id is passed as a bound selection argument, not concatenated into the selection text.
	 * The result is the DATA column of the first matching row.
	 */
	public static String queryImageByImageId(Context context, int imageId) {
		String selection = MediaStore.Images.Media._ID + " = ?";
		String[] selectionArgs = { String.valueOf(imageId) };
		Cursor cursor = queryImages(context, selection, selectionArgs);
		String image_path = null;
		if (cursor.moveToFirst()) {
			image_path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			cursor.close();
		} else {
			cursor.close();
		}
		return image_path;
	}

	/**
	 * Same lookup as queryImageByImageId but returns the DISPLAY_NAME column; null when the id has
	 * no row.
	 */
	public static String queryImageNameByImageId(Context context, int imageId) {
		String selection = MediaStore.Images.Media._ID + " = ?";
		String[] selectionArgs = { String.valueOf(imageId) };
		Cursor cursor = queryImages(context, selection, selectionArgs);
		String image_name = null;
		if (cursor.moveToFirst()) {
			image_name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
			cursor.close();
		} else {
			cursor.close();
		}
		return image_name;
	}

	/**
	 * Returns one {"id", "name"} object per image in ascending id order, or an empty array when
	 * the store has no images. If a put fails, the record is still appended, holding whatever
	 * fields were set before the failure.
	 */
	public static JSONArray getAllImageId(Context context) {
		JSONArray records = new JSONArray();
		Cursor cursorImage = queryImages(context, null, null);
		JSONObject record;
		if (cursorImage.moveToFirst()) {
			do {
				record = new JSONObject();
				int image_id = cursorImage.getInt(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String image_name = cursorImage.getString(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				try {
					record.put("id", image_id);
					record.put("name", image_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				records.put(record);
			} while (cursorImage.moveToNext());
		}
		cursorImage.close();
		return records;
	}

	/**
	 * Thin wrappers that delegate to the id lookups above and keep their null-on-miss result.
	 */
	public static String getImagePath(Context context, int id) {
		return Medias.queryImageByImageId(context, id);
	}

	public static String getImageName(Context context, int id) {
		return Medias.queryImageNameByImageId(context, id);
	}

	// 将图片从sd卡decode到该手机内存中
	public static Bitmap decodeBitmap(String path, int viewWidth, int viewHeight) {
		BitmapFactory.Options op = new BitmapFactory.Options();

		// inJustDecodeBounds如果设置为true,仅仅返回图片实际的宽和高,宽和高是赋值给opts.outWidth,opts.outHeight;
		op.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(path, op); // 获取尺寸信息
		// op中包含了图片的尺寸信息

		// 计算比例值
		int wRatio = (int) Math.ceil(op.outWidth / (float) viewWidth); // 计算宽度比例
		int hRatio = (int) Math.ceil(op.outHeight / (float) viewHeight); // 计算高度比例
		
		// Subsampling happens only when the image is larger than the box in both directions, and
		// the larger ratio wins. Example: 4000x3000 into 1000x1000 gives ratios 4 and 3, so every
		// 4th pixel is kept. For 3000x500 the ratios are 3 and 1, so the full image is decoded.
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio;
			} else {
				op.inSampleSize = hRatio;
			}
		}

		op.inJustDecodeBounds = false; // 注意这里，一定要设置为false，因为上面我们将其设置为true来获取图片尺寸了
		bmp = BitmapFactory.decodeFile(path, op);
		// The result is always exactly viewWidth x viewHeight, so the aspect ratio is not kept; null
		// when the file cannot be decoded.
		return bmp == null ? null : Bitmap.createScaledBitmap(bmp, viewWidth, viewHeight, true);
	}

	public static void allScan(Context context) {
		// Asks the media scanner to rescan the external storage root, the whole volume.
		MediaScannerConnection.scanFile(context, new String[] { Environment.getExternalStorageDirectory().getPath() }, null, null);
	}
}
