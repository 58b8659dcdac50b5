/*
 * Stores bookmarks as rows of the bookmark table in the SQLite database FileExpert.db. A private
 * SQLiteOpenHelper subclass creates the table when the database is first opened. Each public
 * method opens the database, runs one query, insert or delete, and closes it again, so no
 * connection is held between calls. Inserts treat a bookmark as a duplicate when its name and path
 * match, while removal matches rows by tag and path.
 */
package lordatix.filexpert.baidu.Bookmark;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class BookmarkDatabaseHelper {
	/**
	 * Non-static, so onCreate can read the outer createDBSql. onCreate runs on the first
	 * getWritableDatabase or getReadableDatabase call, by which time the outer field is already
	 * set.
	 */
	private class MySQLiteHelper extends SQLiteOpenHelper{
		
		public MySQLiteHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(createDBSql);
		}

		/**
		 * The schema is at version 1 and nothing is migrated here, so raising the version would
		 * leave the existing table unchanged.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			
		}
    	
    }
	MySQLiteHelper myHelper = null;
	private String createDBSql = "create table if not exists bookmark(id integer primary key,tag varchar,type integer,name varchar,path varchar)";
	public BookmarkDatabaseHelper(Context context){
		myHelper = new MySQLiteHelper(context,"FileExpert.db", null, 1);
	}
	
	/**
	 * 执行一条sql语句
	 * @param sql
	 */
	public void exec(String sql){
		SQLiteDatabase db = myHelper.getWritableDatabase();
		db.execSQL(sql);
		db.close();
	}
	
	/**
	 * 将书签信息插入到数据库中
	 * @param tag
	 * @param type
	 * @param name
	 * @param path
	 * @return 如果插入成功返回true,重复插入(书签名与路径都相同)则返回false
	 */
	public boolean insertBookmark(String tag,int type,String name,String path){
		SQLiteDatabase db = myHelper.getWritableDatabase();
		// Looks for an existing row with the same name and path. String.valueOf turns a null
		// argument into the text "null", which is then matched literally.
		Cursor cursor = db.query("bookmark", new String[]{"name"},"name = ? and path = ?", new String[]{String.valueOf(name), String.valueOf(path)}, null, null, null);
		if(cursor.getCount() != 0){
			cursor.close();
			db.close();
			return false;
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("path", path);
		values.put("type", type);
		values.put("tag", tag);
		// id is not put, so SQLite assigns it as the integer primary key.
		db.insert("bookmark", "id", values);
		db.close();
		return true;
	}
	
	/**
	 * 将书签信息插入到数据库中
	 * @param bm
	 * @return 如果插入成功返回true,重复插入(书签名与路径都相同)则返回false
	 */
	public boolean insertBookmark(Bookmark bm){
		return insertBookmark(bm.getTag(), bm.getType(), bm.getName(), bm.getPath());
	}
	
	/**
	 * 从数据库中获取所有的Bookmark对象
	 * @return	返回得到的结果
	 */
	public List<Bookmark> getAllBookmarks(){
		List<Bookmark> result = new ArrayList<Bookmark>();
		SQLiteDatabase db = myHelper.getReadableDatabase();
		// Rows come back in ascending id order.
		Cursor cursor = db.query("bookmark", null, null, null, null, null, "id asc");
		int tagIndex = cursor.getColumnIndex("tag");
		int typeIndex = cursor.getColumnIndex("type");
		int nameIndex = cursor.getColumnIndex("name");
		int pathIndex = cursor.getColumnIndex("path");
		// With no rows, isAfterLast is already true, so the loop is skipped and an empty list is
		// returned.
		cursor.moveToFirst();
		while(!cursor.isAfterLast()){
			result.add(new Bookmark(cursor.getString(tagIndex),cursor.getInt(typeIndex),cursor.getString(nameIndex),cursor.getString(pathIndex)));
			cursor.moveToNext();
		}
		cursor.close();
		db.close();
		return result;
	}
	
	/**
	 * 根据tag和path删除数据库中的一项
	 * @param tag
	 * @param path
	 */
	public void removeBookmark(String tag,String path){
		SQLiteDatabase db = myHelper.getWritableDatabase();
		String sql = "tag = ? and path = ?";
		// Deletes every row whose tag and path both match. This can be more than one row, because
		// inserts check name and path rather than tag.
		db.delete("bookmark", sql, new String[]{String.valueOf(tag), String.valueOf(path)});
		db.close();
	}
	
	/**
	 * 根据Bookmark对象删除数据库中的一项
	 * @param bm
	 */
	public void removeBookmark(Bookmark bm){
		// Same delete as removeBookmark(String, String), using the bookmark's tag and path.
		SQLiteDatabase db = myHelper.getWritableDatabase();
		String sql = "tag = ? and path = ?";
		db.delete("bookmark", sql, new String[]{String.valueOf(bm.getTag()), String.valueOf(bm.getPath())});
		db.close();
	}
}
