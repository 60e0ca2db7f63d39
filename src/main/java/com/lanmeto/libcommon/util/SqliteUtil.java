/*
 * Gives raw SQL access to one SQLite file per path. getInstance caches one instance per path, and
 * every call goes through db(), which opens the database on demand. The helper's create and
 * upgrade hooks are empty, so callers create their own tables with execSQL and can test for them
 * with tableIsExsit.
 */
package com.lanmeto.libcommon.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库操作，每个数据库文件（绝对路径）一个实例；不建表，由调用者建表
 */
public class SqliteUtil {

	private static final int version = 1;
	private static final Map<String, SqliteUtil> mInstances = new HashMap<String, SqliteUtil>();

	private final SQLiteOpenHelper mSQLiteHelper;

	/**
	 * One shared instance per path, so a new account's path gets its own database. The database
	 * opens on first use and reopens on use after close().
	 */
	public static synchronized SqliteUtil getInstance(Context context, String pathname) {
		SqliteUtil util = mInstances.get(pathname);
		if (util == null) {
			util = new SqliteUtil(context.getApplicationContext(), pathname);
			mInstances.put(pathname, util);
		}
		return util;
	}

	private SqliteUtil(Context context, String pathname) {
		mSQLiteHelper = new SQLiteOpenHelper(context, pathname, null, version) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	private SQLiteDatabase db() {
		// getWritableDatabase returns the open database, or opens it and creates the file if
		// needed; this is how a call after close() reopens it.
		return mSQLiteHelper.getWritableDatabase();
	}

	public Boolean connect() {
		// Since db() opens the database first, this returns true whenever opening succeeds, and a
		// failure to open throws instead.
		return db().isOpen();
	}

	public void close() {
		mSQLiteHelper.close();
	}

	public void execSQL(String sql) {
		db().execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		db().execSQL(sql, bindArgs);
	}

	/**
	 * Returns null when the query throws, so callers must check for null.
	 */
	public Cursor rawQuery(String sql) {
		return rawQuery(sql, null);
	}

	/**
	 * Any exception, such as bad SQL or a missing table, becomes null. The caller owns a returned
	 * cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		try {
			return db().rawQuery(sql, selectionArgs);
		} catch (Exception e) {
			return null;
		}
	}

	public boolean tableIsExsit(String tableName) {
		Cursor cursor = rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
				new String[] { tableName });
		if (cursor == null) {
			return false;
		}
		try {
			// The single count row is read once; a name that is not a table counts 0 and gives
			// false, and the cursor is closed on every path.
			return cursor.moveToFirst() && cursor.getInt(0) > 0;
		} finally {
			cursor.close();
		}
	}
}
