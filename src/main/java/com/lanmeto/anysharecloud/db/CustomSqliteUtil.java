/*
 * Wraps one writable SQLiteDatabase opened through an inner SQLiteOpenHelper whose onCreate and
 * onUpgrade do nothing, so callers must create their own tables with execSQL. A single static
 * instance is shared: the first getInstance call builds it from its path, and later calls return
 * that same instance whatever arguments they pass. close clears the static reference, so the next
 * getInstance opens the database again. The query helpers catch exceptions and report failure as
 * null or false instead of throwing.
 */
package com.lanmeto.anysharecloud.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CustomSqliteUtil {

	private static final int version = 1;

	private SQLiteDatabase mSQLiteDatabase;
	private CustomSQLiteHelper mSQLiteHelper;
	private static CustomSqliteUtil mSingleSqliteUtil = null;

	/**
	 * The context and pathname only take effect on the first call, or on the first call after
	 * close; every other call ignores them.
	 */
	public static CustomSqliteUtil getInstance(Context mContext, String pathname){
		if (mSingleSqliteUtil == null){
			mSingleSqliteUtil = new CustomSqliteUtil(mContext, pathname);
		}
		return mSingleSqliteUtil;
	}

	private CustomSqliteUtil(Context context, String pathname) {
		mSQLiteHelper = new CustomSQLiteHelper(context, pathname);
		// getWritableDatabase opens or creates the file here, so an open failure surfaces from
		// getInstance rather than from a later query.
		mSQLiteDatabase = mSQLiteHelper.getWritableDatabase();
	}

	public Boolean connect() {
		return mSQLiteDatabase.isOpen();
	}

	public void close() {
		// Clearing the static reference makes the next getInstance build a new helper. Anyone
		// still holding this instance is left with a closed database.
		mSingleSqliteUtil = null;
		mSQLiteHelper.close();
		mSQLiteDatabase.close();
	}

	public void execSQL(String sql) {
		mSQLiteDatabase.execSQL(sql);
	}

	public void execSQL(String sql, Object[] bindArgs) {
		mSQLiteDatabase.execSQL(sql, bindArgs);
	}

	/**
	 * Returns null when the query throws. columnName names the column to read; it is not passed as
	 * a selection argument.
	 */
	public String rawQuery(String sql, String columnName) {
		Cursor cursor;
		String str = null;
		try{
			cursor = mSQLiteDatabase.rawQuery(sql, null);
		}catch (Exception e){
			return str;
		}
		// value of the given column in the first row, or "" if there is none
		str = "";
		if (cursor != null && cursor.moveToNext()) {
			// getColumnIndex returns -1 when the result has no such column.
			str = cursor.getString(cursor.getColumnIndex(columnName));
		}
		return str;
	}

	public Cursor rawQuery(String sql) {
		Cursor cursor = null;
		try{
			cursor = mSQLiteDatabase.rawQuery(sql, null);
		}catch (Exception e){

		}
		return cursor;
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		Cursor cursor = null;
		try{
			cursor = mSQLiteDatabase.rawQuery(sql, selectionArgs);
		}catch (Exception e){
		}
		return cursor;
	}

	/**
	 * Example: tableName "t_x" gives SELECT count(*) FROM 't_x'. SQLite accepts a single-quoted
	 * name as a table name. When the table is missing the query throws, and the method returns
	 * false.
	 */
	public boolean tableIsExsit(String tableName) {
		boolean result = true;
		String tableNameSql = "SELECT count(*) FROM '%s'";
		tableNameSql = String.format(tableNameSql, tableName);
		Cursor cursor;
		try {
			cursor = mSQLiteDatabase.rawQuery(tableNameSql, null);
		} catch (Exception e) {
			return false;
		}
		if (cursor == null) {
			return false;
		}
		// the count query yields one row whenever the table is there
		result = cursor.moveToNext();
		cursor.close();
		return result;
	}

	public void deleteTable(String table) {
		mSQLiteDatabase.delete(table, null, null);
	}

	public void replace(String table, ContentValues values) {
		mSQLiteDatabase.replace(table, null, values);
	}

	private class CustomSQLiteHelper extends SQLiteOpenHelper {

		public CustomSQLiteHelper(Context context, String pathname) {
			// Passing null for the factory uses the default cursor factory. With version fixed at
			// 1 and an empty onUpgrade, no schema migration ever runs.
			super(context, pathname, null, version);

		}

		@Override
		public void onCreate(SQLiteDatabase db) {

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
