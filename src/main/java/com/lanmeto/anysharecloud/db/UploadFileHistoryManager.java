/*
 * Keeps a per-account record of uploaded documents in the SQLite table t_uploadfile_base, one row
 * per docid, and converts rows to and from ANObjectItem. The constructor opens the database file
 * under db/<account>/ on the storage, or a database named after the account when that file can't
 * be created, and then makes sure the table exists. The other methods rely on that setup having
 * run. Lookups, updates and deletes first call isFileExist. Numbers such as size and modification
 * time are stored as text and parsed back with Long.valueOf.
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

public class UploadFileHistoryManager {
    private SqliteUtil mUpFileDBUtil;
    private String dbName = "anycontent_database.db";

    private String tableName = "t_uploadfile_base";
    private Context mContext;
    public UploadFileHistoryManager(Context context) {
        mContext = context;
        // The account name picks the database folder; with no stored account the literal text
        // defualt is used, so all such users share db/defualt/.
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
     * docid 文件   parentpath 父级目录   display 显示   doctype 类型   size 大小  rev 版本号 modified 修改时间
     */
    private void createTable(){
        // The table check and the IF NOT EXISTS clause both guard creation, so running the
        // constructor on an existing database leaves its rows untouched.
        boolean isExsit = mUpFileDBUtil.tableIsExsit(tableName);
        if (!isExsit) {
            // docid is both UNIQUE and the primary key, so inserting a docid that is already
            // present violates the key instead of adding a second row; every other column is TEXT,
            // including size and modified.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ([docid] TEXT NOT NULL UNIQUE," +
                    "[display] TEXT,[doctype] TEXT,[size] TEXT,[parentpath] TEXT,[rev] TEXT,[modified] TEXT," +
                    "PRIMARY KEY(docid))";
            mUpFileDBUtil.execSQL(sql);
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        // For example O'Neil becomes O''Neil; a null value stays null, which String.format then
        // writes as the text null.
        return value == null ? null : value.replace("'", "''");
    }

    private boolean isFileExist(String docid){
        String sql = "SELECT * FROM " + tableName + " WHERE docid = '%s'";
        sql = String.format(sql, escapeSql(docid));
        Cursor c = mUpFileDBUtil.rawQuery(sql);
        // Only whether the query returns a first row matters; moveToNext is false for an empty
        // result.
        boolean isExist = c==null ? false :  c.moveToNext();
        c.close();
        return isExist;
    }

    public void insert(ANObjectItem docBean) {
        String sql = "INSERT INTO " + tableName +
                " (docid,display,doctype,size,parentpath,rev,modified) VALUES(?,?,?,?,?,?,?)";
        // Values bind by position, so this array must follow the column order in the statement;
        // size and mModified are turned into strings because their columns are TEXT.
        Object[] object = new Object[] { docBean.docid, docBean.docname, docBean.doctype, String.valueOf(docBean.size), docBean.mParentPath, docBean.otag, String.valueOf(docBean.mModified) };
        mUpFileDBUtil.execSQL(sql, object);
    }

    public void delete(String id) {
        // Deleting an unknown id does nothing, since the DELETE runs only after isFileExist finds
        // the row.
        if(isFileExist(id)) {
            String sql = "DELETE FROM " + tableName + " WHERE docid = '%s'";
            sql = String.format(sql, escapeSql(id));
            mUpFileDBUtil.execSQL(sql);
        }
    }

    public void update(String id, String display) {
        if(isFileExist(id)) {
            String sql = "UPDATE " + tableName + " SET display = '%s' WHERE docid = '%s'";
            // Both the new name and the id are escaped before being placed inside quotes in the
            // statement.
            sql = String.format(sql, escapeSql(display), escapeSql(id));
            mUpFileDBUtil.execSQL(sql);
        }
    }

    public ANObjectItem getFileById(String id) {
        ANObjectItem docBean = null;
        // Returns null when no row has this docid; otherwise a new item filled from the stored
        // row.
        if(isFileExist(id)) {
            docBean = new ANObjectItem();
            String sql = "SELECT * FROM " + tableName+" WHERE docid = ? ";
            String[] str = {id};
            Cursor cursor = mUpFileDBUtil.rawQuery(sql, str);
            // docid is unique, so this loop runs at most once.
            while (cursor.moveToNext()) {
                docBean.docid = id;
                docBean.docname = cursor.getString(cursor.getColumnIndex("display"));
                docBean.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                String tempModified = cursor.getString(cursor.getColumnIndex("modified"));
                // The modified text is skipped when missing or when it is the literal text null,
                // leaving mModified at its default; any other text must parse as a long.
                if(tempModified!=null && !"null".equals(tempModified))
                    docBean.mModified = Long.valueOf(tempModified);
                String tempSize = cursor.getString(cursor.getColumnIndex("size"));
                if(tempSize!=null)
                    docBean.size = Long.valueOf(tempSize);
                docBean.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                docBean.otag = cursor.getString(cursor.getColumnIndex("rev"));
                // Rows from this table are always read back as files, never as directories.
                docBean.mIsDirectory = false;
            }
            cursor.close();
        }

        return docBean;
    }

    public ArrayList<ANObjectItem> getObjects() {
        ArrayList<ANObjectItem> fileList = new ArrayList<ANObjectItem>();
        String sql = "SELECT * FROM " + tableName ;
        try {
            Cursor cursor = mUpFileDBUtil.rawQuery(sql);

            // A SQLException from the query is swallowed and the empty list is returned.
            fileList = getObjects(cursor);
        } catch (SQLException e) {
        }

        return fileList;
    }

    /**
     * Builds one item per row in cursor order; a null cursor yields an empty list.
     */
    private ArrayList<ANObjectItem> getObjects(Cursor cursor){
        ArrayList<ANObjectItem> fileList = new ArrayList<ANObjectItem>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    ANObjectItem docBean = new ANObjectItem();
                    docBean.docid = cursor.getString(cursor.getColumnIndex("docid"));
                    docBean.docname = cursor.getString(cursor.getColumnIndex("display"));
                    docBean.doctype = cursor.getString(cursor.getColumnIndex("doctype"));
                    docBean.mParentPath = cursor.getString(cursor.getColumnIndex("parentpath"));
                    docBean.otag = cursor.getString(cursor.getColumnIndex("rev"));
                    String tempModified = cursor.getString(cursor.getColumnIndex("modified"));
                    if(tempModified!=null && !"null".equals(tempModified))
                        docBean.mModified = Long.valueOf(tempModified);
                    String tempSize = cursor.getString(cursor.getColumnIndex("size"));
                    if(tempSize!=null)
                        docBean.size = Long.valueOf(tempSize);
                    docBean.mIsDirectory = false;
                    fileList.add(docBean);

                }
            } catch (SQLException e) {
            }
        }

        return fileList;
    }


    /**
     * Removes every row but keeps the table, so the manager stays usable afterwards.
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
