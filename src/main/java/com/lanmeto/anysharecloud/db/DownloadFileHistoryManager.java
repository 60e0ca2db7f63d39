/*
 * Keeps a history of downloaded documents in table t_downloadhistory_base, with one row per docid,
 * inside a database chosen per account. The constructor reads the account from shared preferences,
 * opens a file under db/<account>/ on storage, falls back to a plain database name on IOException,
 * then creates the table if it is missing. The cachedelete column marks each row: "0" after insert
 * and "1" after delete(id, false). isFileExistDiscludeHint, getFileById and getObjects(false) see
 * only "0" rows, while isFileExist sees both. Sizes and times are stored as text and parsed back
 * with Long.valueOf.
 */
package com.lanmeto.anysharecloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SqliteUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadFileHistoryManager {
	private Context mContext;
	private String dbName = "anycontent_database.db";
	private String tableName = "t_downloadhistory_base";
	private SqliteUtil mDownloadFileDBUtil;

	public DownloadFileHistoryManager(Context mContext) {
		this.mContext = mContext;
		// Without a stored account the value is "defualt", so the file path becomes
		// db/defualt/anycontent_database.db.
		String account = SharedPreference.getString("account", "defualt", mContext);
		try {
			SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(mContext);
			File file = sdcardFileUtil.creatSDFile("db/"+account+"/"+dbName);
			mDownloadFileDBUtil = SqliteUtil.getInstance(mContext, file.getAbsolutePath());
			createTable();
		} catch (IOException e) {
			e.printStackTrace();
			// no file on the storage: the database opens by name in the app's own database folder
			mDownloadFileDBUtil = SqliteUtil.getInstance(mContext, account + "_" + dbName);
			createTable();
		}
	}

	private void createTable() {
		// The tableIsExsit check together with CREATE TABLE IF NOT EXISTS means a table that
		// already exists is never touched, so existing rows survive every construction.
		boolean isExsit = mDownloadFileDBUtil.tableIsExsit(tableName);
		String create_table_sql = "";
		if (!isExsit) {
			// docid is both UNIQUE and the primary key, so a second INSERT with the same docid
			// fails. Every column is TEXT.
			create_table_sql = "CREATE TABLE IF NOT EXISTS " + tableName
					+ " ([docid] TEXT NOT NULL UNIQUE," + "[display] TEXT,"
					+ "[doctype] TEXT,[size] TEXT,"
					+ "[parentpath] TEXT," + "[rev] TEXT," + "[modified] TEXT,"
					+ "[cachedelete] TEXT," + "PRIMARY KEY(docid))";
			mDownloadFileDBUtil.execSQL(create_table_sql);
		}
	}

	/**
	 * Matches a row whether or not cachedelete is set. A null cursor counts as not found.
	 */
	public boolean isFileExist(String taskid) {
		boolean isExist;
		String sql = "SELECT * FROM " + tableName + " WHERE docid = ?";
		Cursor cursor = mDownloadFileDBUtil.rawQuery(sql, new String[] { taskid });
		if (cursor == null) {
			isExist = false;
		} else {
			isExist = cursor.moveToNext();
			cursor.close();
		}
		return isExist;
	}

	/**
	 * True only for rows still marked cachedelete "0", so entries hidden by delete(id, false)
	 * report false here.
	 */
	public boolean isFileExistDiscludeHint(String taskid) {
		boolean isExist;
		String sql = "SELECT * FROM " + tableName + " WHERE docid = ? " +
				"and cachedelete = ? ";
		Cursor cursor = mDownloadFileDBUtil.rawQuery(sql, new String[] { taskid, "0" });
		if (cursor == null) {
			isExist = false;
		} else {
			isExist = cursor.moveToNext();
			cursor.close();
		}
		return isExist;
	}

	public void insert(ANObjectItem obj) {
		// The row is fully removed first because a plain INSERT on an existing docid would break
		// the unique key. Re-inserting also resets cachedelete to "0".
		if (isFileExist(obj.getDocid())) {
			delete(obj.docid, true);
		}
		String sql = "INSERT INTO "
				+ tableName
				+ "(docid,display,doctype,size,parentpath,rev,modified,cachedelete) VALUES(?,?,?,?,?,?,?,?)";
		// Example: size 2048 is stored as "2048". docname goes into display and otag into rev.
		Object[] object = new Object[] { obj.docid, obj.docname, obj.doctype,
				String.valueOf(obj.size), obj.mParentPath, obj.otag,
				String.valueOf(obj.mModified), "0" };
		mDownloadFileDBUtil.execSQL(sql, object);
	}

	/**
	 * true removes the row. false keeps it but sets cachedelete to "1", so it stays visible to
	 * isFileExist and getObjects(true) only. Nothing happens for an unknown id.
	 */
	public void delete(String taskid, boolean isDeletCache) {
		if (isFileExist(taskid)) {
			if (isDeletCache) {
				String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
				mDownloadFileDBUtil.execSQL(sql, new Object[] { taskid });
			} else {
				String sql = "UPDATE " + tableName
						+ " SET cachedelete = ? WHERE docid = ?";
				mDownloadFileDBUtil.execSQL(sql, new Object[] { "1", taskid });
			}
		}
	}

	/**
	 * Changes only the display name. An unknown id is ignored.
	 */
	public void update(String taskid, String newstr) {
		if (isFileExist(taskid)) {
			String sql = "UPDATE " + tableName
					+ " SET display = ? WHERE docid = ?";
			mDownloadFileDBUtil.execSQL(sql, new Object[] { newstr, taskid });
		}
	}

	
	/**
	 * Returns null only when no row exists. A row with cachedelete "1" passes isFileExist but
	 * matches no row in this query, so the result is an empty ANObjectItem rather than null.
	 */
	public ANObjectItem getFileById(String taskid) {
		ANObjectItem obj = new ANObjectItem();
		if (isFileExist(taskid)) {
			String sql = "SELECT * FROM " + tableName + " WHERE docid = ? and " +
					"cachedelete = ?";
			String[] selectionArgs = {taskid,"0"};
			Cursor cursor = mDownloadFileDBUtil.rawQuery(sql, selectionArgs);
			while (cursor.moveToNext()) {
				obj.docid = taskid;
				obj.docname = cursor.getString(cursor.getColumnIndex("display"));
				obj.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
				String modified = cursor.getString(cursor
						.getColumnIndex("modified"));
				// A text value of "null", as well as SQL NULL, leaves mModified at its default.
				if (modified != null && !"null".equals(modified)) {
					obj.mModified = Long.valueOf(modified);
				}

				String size = cursor.getString(cursor.getColumnIndex("size"));
				if (size != null) {
					obj.size = Long.valueOf(size);
				}

				obj.mParentPath = cursor.getString(cursor
						.getColumnIndex("parentpath"));
				obj.otag = cursor.getString(cursor.getColumnIndex("rev"));
				obj.mIsDirectory = false;
			}
			cursor.close();
		} else {
			obj = null;
		}
		return obj;
	}


	/**
	 * When includeCacheDeleted is true, all rows are returned; when false, only rows with
	 * cachedelete "0". An SQLException yields an empty list.
	 */
	public ArrayList<ANObjectItem> getObjects(boolean includeCacheDeleted) {

		ArrayList<ANObjectItem> list =  new ArrayList<ANObjectItem>();
		Cursor cursor ;
		if (!includeCacheDeleted){
			// After formatting, the query reads: SELECT * FROM t_downloadhistory_base WHERE
			// cachedelete = '0'.
			String sql = "SELECT * FROM " + tableName + " WHERE cachedelete = '%s' ";
			sql = String.format(sql, "0");
			try {
				cursor = mDownloadFileDBUtil.rawQuery(sql);
				list = getObjects(cursor);
			}
			catch (SQLException e){
			}
		}
		else {
			String sql = "SELECT * FROM " + tableName ;
			try {
				cursor = mDownloadFileDBUtil.rawQuery(sql);
				list = getObjects(cursor);
			}
			catch (SQLException e){
			}
		}
		return list;
	}
	
	/**
	 * Reads each row into a new item with mIsDirectory set to false. The cursor is closed only
	 * after the loop ends. A null cursor gives an empty list.
	 */
	private ArrayList<ANObjectItem> getObjects(Cursor cursor) {
		ArrayList<ANObjectItem> list = new ArrayList<ANObjectItem>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					ANObjectItem mANObjectItem = new ANObjectItem();
					mANObjectItem.docid = cursor.getString(cursor
							.getColumnIndex("docid"));
					mANObjectItem.docname = cursor.getString(cursor
							.getColumnIndex("display"));
					mANObjectItem.doctype = cursor.getString(cursor
							.getColumnIndex("doctype"));
					mANObjectItem.mParentPath = cursor.getString(cursor
							.getColumnIndex("parentpath"));
					mANObjectItem.otag = cursor.getString(cursor
							.getColumnIndex("rev"));
					String modified = cursor.getString(cursor
							.getColumnIndex("modified"));
					if (modified != null && !"null".equals(modified)) {
						mANObjectItem.mModified = Long.valueOf(modified);
					}
					String size = cursor.getString(cursor
							.getColumnIndex("size"));
					if (size != null) {
						mANObjectItem.size = Long.valueOf(size);
					}
					mANObjectItem.mIsDirectory = false;
					list.add(mANObjectItem);
				}
				cursor.close();
			} catch (SQLException e) {
			}
		}
		return list;
	}

	/**
	 * Removes every row, including those marked cachedelete "1". The table itself is kept.
	 */
	public void deleteAll() {
		String sql = "delete from " + tableName;
		mDownloadFileDBUtil.execSQL(sql);
	}

	public Boolean DBConnect() {
		return mDownloadFileDBUtil.connect();
	}

	/**
	 * No method here reopens the database afterwards, so call this last.
	 */
	public void closeDB() {
		if(mDownloadFileDBUtil != null)
			mDownloadFileDBUtil.close();
	}
}
