/*
 * A ContentProvider put under the MediaStore authority so that the app's media queries have
 * something to read under Robolectric. onCreate opens an in-memory SQLite database with three
 * identical tables, and every query, insert, update and delete goes to the table named by the
 * URI's second path segment. scan fills those tables by walking a folder and sorting each file by
 * its name. setUpForRun ties this together for a run by choosing the SD card folder, registering
 * the provider, scanning and giving every media player a fixed length.
 */
package lordatix.filexpert.baidu;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;


/**
 * Stand-in for the system media store (content://media), which Robolectric does not have: one
 * in-memory table per kind (images, audio, video) with the columns the app reads. Tests insert rows
 * through the ContentResolver as the device's media scanner would; scan() does that for the files
 * of a folder (used by the start command).
 */
public class MediaStoreStandIn extends ContentProvider {
	private SQLiteDatabase mDb;

	/** Registers the stand-in for the authority "media". */
	public static void register() {
		// Builds a fresh provider instance with an empty database and attaches it to
		// MediaStore.AUTHORITY.
		Robolectric.buildContentProvider(MediaStoreStandIn.class).create(MediaStore.AUTHORITY);
	}

	/**
	 * For the start command: the SD card is the folder named by -Dsdcard (when given), the store
	 * holds its media files, and any file plays as a three-minute song.
	 */
	public static void setUpForRun(android.content.Context context) {
		// The empty default leaves the shadow storage directory as it is.
		String dir = System.getProperty("sdcard", "");
		if (dir.length() > 0) {
			ShadowEnvironment.setExternalStorageDirectory(new File(dir).getAbsoluteFile().toPath());
		}
		register();
		scan(context, Environment.getExternalStorageDirectory());
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(180000, 0);
			}
		});
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database that lives only as long as this provider
		// instance.
		mDb = SQLiteDatabase.create(null);
		for (String t : new String[] { "images", "audio", "video" }) {
			// All three tables share the columns the app reads. Rows added by scan fill only the
			// path, display name and title.
			mDb.execSQL("CREATE TABLE " + t + " (_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT,"
					+ " title TEXT, duration INTEGER, artist TEXT, album_id INTEGER, mime_type TEXT)");
		}
		return true;
	}

	/** content://media/external/images/media -> images */
	private static String table(Uri uri) {
		return uri.getPathSegments().get(1);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
		// There is no grouping. A null projection returns every column, and the sort order is
		// passed through as given.
		return mDb.query(table(uri), projection, selection, args, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// The new row id is appended to the given URI, so the first image row comes back as
		// .../images/media/1.
		return Uri.withAppendedPath(uri, String.valueOf(mDb.insert(table(uri), null, values)));
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return mDb.delete(table(uri), selection, args);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return mDb.update(table(uri), values, selection, args);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** Inserts a row for each picture, song and video under dir, as the media scanner does. */
	public static void scan(android.content.Context context, File dir) {
		File[] files = dir.listFiles();
		// listFiles is null for a missing or unreadable folder, and then nothing is inserted.
		for (int i = 0; files != null && i < files.length; i++) {
			File f = files[i];
			// The kind comes from the file name alone, checked as image, then audio, then video.
			// Names that match none get null and are skipped.
			Uri uri = FileOperator.isImageFile(f.getName()) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
					: FileOperator.isAudioFile(f.getName()) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
					: FileOperator.isVideoFile(f.getName()) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : null;
			// A folder is entered only if it has no .nomedia file. This skips the whole subtree,
			// including its subfolders.
			if (f.isDirectory() && !new File(f, ".nomedia").exists()) {
				scan(context, f);
			} else if (uri != null) {
				ContentValues v = new ContentValues();
				v.put(MediaStore.MediaColumns.DATA, f.getPath());
				v.put(MediaStore.MediaColumns.DISPLAY_NAME, f.getName());
				v.put(MediaStore.MediaColumns.TITLE, f.getName());
				context.getContentResolver().insert(uri, v);
			}
		}
	}
}
