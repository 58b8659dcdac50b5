/*
 * Keeps a SQLite record of name and link pairs already shared, so callers can tell a first share
 * from a repeat. insertInfo looks the pair up and adds it only when it is absent. Each call opens
 * and closes its own writable database.
 */
package lordatix.filexpert.baidu.SocialShare;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The cloud files shared before (table "shared" in SocialShare.db), so that each is reported to the
 * server once.
 */
public class SocialSaveDatabase extends SQLiteOpenHelper {

	public SocialSaveDatabase(Context context) {
		super(context, "SocialShare.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table if not exists shared(id integer primary key,name varchar,link varchar)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * @return true if the file was shared before with this link; else the row is added and false
	 *         is returned
	 */
	public boolean insertInfo(String name, String link) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.query("shared", new String[] { "id" }, "name = ? and link = ?",
				new String[] { name, link }, null, null, null);
		// Any matching row counts as shared before, even if there are several.
		boolean found = cursor.getCount() != 0;
		cursor.close();
		if (!found) {
			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("link", link);
			// The "id" nullColumnHack only matters for an empty row, and here both keys are always
			// put. SQLite assigns id because it is the integer primary key.
			db.insert("shared", "id", values);
		}
		// The database is closed on every call, so the next call reopens it.
		db.close();
		return found;
	}
}
