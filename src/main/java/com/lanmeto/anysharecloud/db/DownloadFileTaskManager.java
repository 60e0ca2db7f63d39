/*
 * Stores download tasks in table t_downloadtask_base, with one row per docid, in the same
 * per-account database file that the history manager uses. insert saves a DownLoadTaskInfo as
 * text: the fields of its ANObjectItem plus status, sizeprogress and progress. getFileById and
 * getObjects build tasks back from those rows. There is no soft-delete flag here, so delete always
 * removes the row. Tasks built by getObjects also get a speed of "0KB/s" and a new
 * TransportClient.
 */
package com.lanmeto.anysharecloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.client.opencloud.TransportClient;
import com.lanmeto.anysharecloud.service.DownLoadTaskInfo;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SqliteUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class DownloadFileTaskManager {

	private Context mContext;
	private String dbName = "anycontent_database.db";
	private String tableName = "t_downloadtask_base";
	private SqliteUtil mDownloadFileDBUtil;


	public DownloadFileTaskManager(Context mContext) {
		this.mContext = mContext;
		// Without a stored account the value is "defualt", giving
		// db/defualt/anycontent_database.db on storage.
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
		boolean isExsit = mDownloadFileDBUtil.tableIsExsit(tableName);
		String create_table_sql = "";
		if (!isExsit) {
			// docid is unique and the primary key, so each task can hold at most one row. The
			// progress fields are stored as TEXT.
			create_table_sql = "CREATE TABLE IF NOT EXISTS " + tableName
					+ " ([docid] TEXT NOT NULL UNIQUE," + "[display] TEXT,"
					+ "[doctype] TEXT,[size] TEXT,"
					+ "[parentpath] TEXT," + "[rev] TEXT," + "[modified] TEXT,"
					+ "[state] TEXT," + "[sizeprogress] TEXT," + "[progress] TEXT,"
					+ "PRIMARY KEY(docid))";
			mDownloadFileDBUtil.execSQL(create_table_sql);
		}
	}

	/**
	 * A null cursor counts as not found.
	 */
	private boolean isFileExist(String taskid) {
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

	public void insert(DownLoadTaskInfo downLoadTaskInfo) {
		// The check and the delete use taskId, but the inserted key is objectItem.docid, and
		// getObjects sets taskId back from docid. The two are therefore expected to be equal, or
		// an old row stays and the INSERT hits the unique key.
		if (isFileExist(downLoadTaskInfo.taskId)) {
			delete(downLoadTaskInfo.taskId);
		}
		ANObjectItem obj = downLoadTaskInfo.objectItem;
		String sql = "INSERT INTO "
				+ tableName
				+ "(docid,display,doctype,size,parentpath,rev,modified,state,sizeprogress,progress) VALUES(?,?,?,?,?,?,?,?,?,?)";
		// status and progress are read back with Integer.valueOf, so they must be stored as
		// integer text. For example, a progress of 45 becomes "45" in the TEXT column.
		Object[] object = new Object[] { obj.docid, obj.docname, obj.doctype,
				String.valueOf(obj.size), obj.mParentPath, obj.otag,
				String.valueOf(obj.mModified), downLoadTaskInfo.status,
				downLoadTaskInfo.sizeprogress,downLoadTaskInfo.progress};
		mDownloadFileDBUtil.execSQL(sql, object);
	}

	/**
	 * Removes the row outright. An unknown id is ignored.
	 */
	public void delete(String taskid) {
		if (isFileExist(taskid)) {
			String sql = "DELETE FROM " + tableName + " WHERE docid = ?";
			mDownloadFileDBUtil.execSQL(sql, new Object[] { taskid });
		}
	}

	/**
	 * Changes only display. State and progress are left as they are.
	 */
	public void update(String taskid, String newstr) {
		if (isFileExist(taskid)) {
			String sql = "UPDATE " + tableName
					+ " SET display = ? WHERE docid = ?";
			mDownloadFileDBUtil.execSQL(sql, new Object[] { newstr, taskid });
		}
	}

	/**
	 * Returns null when no row matches. Otherwise it fills objectItem, status, sizeprogress and
	 * progress, but it leaves taskId and speed at DownLoadTaskInfo's defaults, unlike getObjects.
	 */
	public DownLoadTaskInfo getFileById(String taskid) {
		DownLoadTaskInfo task = new DownLoadTaskInfo();
		if (isFileExist(taskid)) {
			ANObjectItem obj = new ANObjectItem();
			String sql = "SELECT * FROM " + tableName + " WHERE docid = ? ";
			String[] selectionArgs = {taskid};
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
				task.objectItem = obj;

				String state = cursor.getString(cursor.getColumnIndex("state"));
				// A missing state or progress keeps the task's default value. Non-numeric text
				// would throw NumberFormatException.
				if (state != null) {
					task.status = Integer.valueOf(state);
				}
				task.sizeprogress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
				String progress = cursor.getString(cursor.getColumnIndex("progress"));
				if(progress != null)
					task.progress = Integer.valueOf(progress);
			}
			cursor.close();
		} else {
			task = null;
		}
		return task;
	}

	/**
	 * Returns every task row. An SQLException results in an empty list.
	 */
	public ArrayList<DownLoadTaskInfo> getObjects() {

		ArrayList<DownLoadTaskInfo> list =  new ArrayList<DownLoadTaskInfo>();
		Cursor cursor ;
		String sql = "SELECT * FROM " + tableName ;
			try {
				cursor = mDownloadFileDBUtil.rawQuery(sql);
				list = getObjects(cursor);
			}
			catch (SQLException e){
			}

		return list;
	}
	
	private ArrayList<DownLoadTaskInfo> getObjects(Cursor cursor) {
		ArrayList<DownLoadTaskInfo> list = new ArrayList<DownLoadTaskInfo>();
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					DownLoadTaskInfo task = new DownLoadTaskInfo();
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
					// taskId comes from docid, which is the key that insert wrote.
					task.taskId = mANObjectItem.docid;
					task.objectItem = mANObjectItem;

					String state = cursor.getString(cursor.getColumnIndex("state"));
					if (state != null) {
						task.status = Integer.valueOf(state);
					}
					// The speed is not stored, so each restored task starts from "0KB/s". Each
					// task also gets its own new TransportClient bound to this manager's context.
					task.speed = "0KB/s";
					task.sizeprogress = cursor.getString(cursor.getColumnIndex("sizeprogress"));
					String progress = cursor.getString(cursor.getColumnIndex("progress"));
					if(progress != null)
						task.progress = Integer.valueOf(progress);
					task.transportClient = new TransportClient(mContext);
					list.add(task);
				}
				cursor.close();
			} catch (SQLException e) {
			}
		}
		return list;
	}

	
	/**
	 * Removes every task row but keeps the table.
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
