/*
 * Persists upload tasks for the current account in the table t_uploadingfiletask_base, keyed by
 * taskId, in the same per-account database file that UploadFileHistoryManager opens. The
 * constructor opens that file, falling back to a database named after the account, and creates the
 * table if needed. insertUploadTask flattens an UploadTaskInfo, its upload item and its parent
 * item into one row. getObjects rebuilds UploadTaskInfo objects from all rows. delete and update
 * check for the taskId first and bind their values as parameters.
 */
package com.lanmeto.anysharecloud.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.bean.upload.ANPictureInfo;
import com.lanmeto.anysharecloud.bean.upload.UploadFileInfo;
import com.lanmeto.anysharecloud.service.UploadTaskInfo;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.lanmeto.libcommon.util.SqliteUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadFileTaskManager {
    private SqliteUtil mUpFileDBUtil;

    private String tableName = "t_uploadingfiletask_base";
    private Context mContext;
    public UploadFileTaskManager(Context context) {
        mContext = context;
        String dbName = "anycontent_database.db";
        // With no stored account the literal text defualt names the folder, matching the upload
        // history database.
        String account = SharedPreference.getString("account", "defualt", mContext);
        try {
            SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(mContext);
            File file = sdcardFileUtil.creatSDFile("db/"+account+"/"+dbName);
            mUpFileDBUtil = SqliteUtil.getInstance(mContext, file.getAbsolutePath());
            createTable();
        } catch (IOException e) {
            e.printStackTrace();
            // no file on the storage: the database opens by name in the app's own database folder
            mUpFileDBUtil = SqliteUtil.getInstance(mContext, account + "_" + dbName);
            createTable();
        }

    }

    /**
     * 表结构
     * taskId mFilePath mTitle mSize progress typeName docid time uploadstate
     */
    private void createTable(){
        boolean isExsit = mUpFileDBUtil.tableIsExsit(tableName);
        if (!isExsit) {
            // progress and uploadstate are INT columns, while mSize and time are TEXT and are
            // parsed back as longs when read; taskId is unique and the primary key.
            String sql = "CREATE TABLE IF NOT EXISTS t_uploadingfiletask_base ("+
                    "[taskId] TEXT NOT NULL UNIQUE," +
                    "[mFilePath] TEXT,[mTitle] TEXT,[mSize] TEXT,[progress] INT,[typeName] TEXT," +
                    "[docid] TEXT,[time] TEXT,[uploadstate] INT," +
                    "PRIMARY KEY(taskId))";
            mUpFileDBUtil.execSQL(sql);
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    private boolean isFileExist(String id){
        String sql = "SELECT * FROM "+ tableName + " WHERE taskId = '%s'";
        sql = String.format(sql, escapeSql(id));
        Cursor c = mUpFileDBUtil.rawQuery(sql);
        // Only the presence of a first row is used; a null cursor counts as no row.
        boolean isExist = c==null ? false : c.moveToNext();
        if (c != null)
            c.close();
        return isExist;
    }

    public void insertUploadTask(UploadTaskInfo uploadTaskInfo) {

        // Only title, path and size are taken from the upload item, and only docid and typeName
        // from the parent item; the rest of those objects is not stored.
        UploadFileInfo uplaodItem = uploadTaskInfo.getUploadItem();
        ANObjectItem anObj = uploadTaskInfo.getParentItem();
        String sql = "insert into " + tableName + " (mTitle," +
                "mFilePath, mSize,taskId,progress,docid,typeName,uploadstate,time) values" +
                " (?,?,?,?,?,?,?,?,?)";
        // Bind order follows the column list in the statement, not the table layout: mTitle,
        // mFilePath, mSize, taskId, progress, docid, typeName, uploadstate, time. Inserting a
        // taskId that already exists violates the unique key.
        Object[] bindArgs = new Object[]{
                uplaodItem.mTitle,uplaodItem.mFilePath, uplaodItem.mSize,uploadTaskInfo.taskId,
                uploadTaskInfo.progress, anObj.docid,anObj.typeName,uploadTaskInfo.status,uploadTaskInfo.time};
        mUpFileDBUtil.execSQL(sql, bindArgs);
    }

    public void delete(String id) {
        if(isFileExist(id)) {
            // Runs only when the task exists; the id is bound as a parameter, so no escaping is
            // needed here.
            String sql = "DELETE FROM " + tableName + " WHERE taskId = ?";
            mUpFileDBUtil.execSQL(sql, new Object[]{id});
        }
    }

    public void update(String id, String display) {
        if(isFileExist(id)) {
            // The given text replaces the task's mTitle.
            String sql = "UPDATE " + tableName + " SET mTitle = ? WHERE taskId = ?";
            mUpFileDBUtil.execSQL(sql, new Object[]{display, id});
        }
    }



    public ArrayList<UploadTaskInfo> getObjects() {
        ArrayList<UploadTaskInfo> fileList = new ArrayList<UploadTaskInfo>();
        String sql = "SELECT * FROM " + tableName ;
        try {
            Cursor cursor = mUpFileDBUtil.rawQuery(sql);

            // A SQLException from the query is swallowed and an empty list returned.
            fileList = getUploadObjects(cursor);
        } catch (SQLException e) {
        }

        return fileList;
    }

    private ArrayList<UploadTaskInfo> getUploadObjects(Cursor cursor){
        ArrayList<UploadTaskInfo> fileList = new ArrayList<UploadTaskInfo>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    UploadTaskInfo uploadTaskInfo = new UploadTaskInfo();
                    // Each row's upload item is rebuilt as an ANPictureInfo holding only title,
                    // path and size, whatever kind of item was stored.
                    ANPictureInfo uplaodItem = new ANPictureInfo();
                    uplaodItem.mTitle = cursor.getString(cursor.getColumnIndex("mTitle"));
                    uplaodItem.mFilePath = cursor.getString(cursor.getColumnIndex("mFilePath"));
                    // mSize is stored as text, so for example the text 2048 becomes the long 2048.
                    uplaodItem.mSize = Long.parseLong(cursor.getString(cursor.getColumnIndex("mSize")));
                    uploadTaskInfo.setUploadItem(uplaodItem);
                    ANObjectItem anObjectItem = new ANObjectItem();
                    anObjectItem.docid = cursor.getString(cursor.getColumnIndex("docid"));
                    anObjectItem.typeName = cursor.getString(cursor.getColumnIndex("typeName"));
                    uploadTaskInfo.setParentItem(anObjectItem);
                    uploadTaskInfo.progress = cursor.getInt(cursor.getColumnIndex("progress"));
                    uploadTaskInfo.taskId = cursor.getString(cursor.getColumnIndex("taskId"));
                    // The uploadstate column holds the task's status.
                    uploadTaskInfo.status = cursor.getInt(cursor.getColumnIndex("uploadstate"));
                    String tempTime = cursor.getString(cursor.getColumnIndex("time"));
                    // A missing time leaves the task's time at its default.
                    if(tempTime!=null)
                        uploadTaskInfo.time = Long.valueOf(tempTime);
                    fileList.add(uploadTaskInfo);

                }
            } catch (SQLException e) {
            }
        }

        return fileList;
    }


    /**
     * Removes every task row but keeps the table.
     */
    public void deleteAll(){
        String sql = "delete from "+ tableName;
        mUpFileDBUtil.execSQL(sql);
    }

    public Boolean DBConnect() {
        return mUpFileDBUtil.connect();
    }

    public void closeDB() {
        if(mUpFileDBUtil != null)
            mUpFileDBUtil.close();
    }

}
