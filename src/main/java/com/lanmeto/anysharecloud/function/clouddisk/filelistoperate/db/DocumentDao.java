/*
 * Caches cloud-disk document entries in an SQLite database through ORMLite, with one database file
 * per stored account. Each ANObjectItem is wrapped in a DocumentCacheInfo before it is stored, and
 * rows are turned back into ANObjectItem when read. The docid column decides whether a write
 * inserts, replaces or updates a row, and find reads back the entries under one parentPath. SQL
 * errors are caught and printed, so a failed query counts as "not found" and a failed read gives
 * an empty list.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.db;

import android.content.Context;

import com.lanmeto.anysharecloud.bean.ANObjectItem;
import com.lanmeto.anysharecloud.db.DatabaseHelper;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean.DocumentCacheInfo;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.j256.ormlite.android.AndroidDatabaseConnection;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class DocumentDao {

    /**
     * Helper for this account's database file; addLists takes its writable database to wrap a
     * batch in one transaction.
     */
    private DatabaseHelper helper;
    private Context mContext;
    private Dao<DocumentCacheInfo, Integer> documenDaoOperation;

    /**
     * EntryDao builds its path from the same file name and account, so both classes point at one
     * database file per account.
     */
    private String dbName = "anycontent_database_ormlite.db";

    public DocumentDao(Context context)
    {
        mContext = context;
        // 获取account，作为db路径的一部分
        String account = SharedPreference.getString("account", "defualt", mContext);
        try {
            // The path is db/<account>/anycontent_database_ormlite.db, so each account gets its
            // own file. With no stored account the folder is named "defualt". If the file can't be
            // made, the database opens as <account>_anycontent_database_ormlite.db in the app's own
            // database folder; if the Dao fails, documenDaoOperation stays null.
            File dbFile = new SdcardFileUtil(context).creatSDFile("db/"+account+"/" + dbName);
            helper = DatabaseHelper.getHelper(context, dbFile.getAbsolutePath());
            documenDaoOperation = helper.getDaoOperation(DocumentCacheInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
            helper = DatabaseHelper.getHelper(context, account + "_" + dbName);
            try {
                documenDaoOperation = helper.getDaoOperation(DocumentCacheInfo.class);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Queries every row whose docid column equals the item's docid and reports true for one or
     * more matches; a query error is printed and reported as false. It is synchronized on this
     * instance, like add.
     */
    public synchronized boolean isExist(DocumentCacheInfo documentCacheInfo)
    {
        boolean flag = false;
        try {
            List<DocumentCacheInfo> list = documenDaoOperation.queryBuilder().where().eq("docid",documentCacheInfo.docid).query();
            if (list.size() > 0) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * Replaces rather than duplicates: when a row with the same docid exists, delete runs before
     * create. For example, adding item docid "A" twice runs create, then delete and create,
     * instead of creating two rows.
     */
    public synchronized void add(ANObjectItem objectItem)
    {
        DocumentCacheInfo documentCacheInfo = new DocumentCacheInfo(objectItem);
        try {
            if (isExist(documentCacheInfo))
            {
                delete(objectItem);
            }
            documenDaoOperation.create(documentCacheInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void addLists(ArrayList<ANObjectItem> lists)
    {
        // The second argument makes the connection read-write; with ORMLite's Android connection,
        // turning off auto-commit begins a transaction on the helper's writable database.
        AndroidDatabaseConnection conn = new AndroidDatabaseConnection(helper.getWritableDatabase(),true);
        conn.setAutoCommit(false);
        for(ANObjectItem info:lists)
        {
            // Each item is checked by docid: a known docid is updated in place, and an unknown one
            // goes through add.
            if (isExist(new DocumentCacheInfo(info)))
            {
                update(info);
            }
            else {
                add(info);
            }
        }

        try {
            // Passing null commits with no savepoint, closing the transaction begun above; a
            // commit error is swallowed without being printed.
            conn.commit(null);// end the transaction
        }
        catch (SQLException e)
        {

        }


    }

    public void delete(ANObjectItem objectItem)
    {
        DocumentCacheInfo documentCacheInfo = new DocumentCacheInfo(objectItem);
        try {
            // The Dao delete runs only when a row with this docid is found, so deleting an unknown
            // item changes nothing.
            if (isExist(documentCacheInfo))
            {
                documenDaoOperation.delete(documentCacheInfo);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清空数据
     */
    public void deleteAllData(){
        // Raw SQL on the table behind DocumentCacheInfo, which removes every cached document in
        // this account's database at once.
        String sql="delete from t_document_base";
        try {
            documenDaoOperation.executeRaw(sql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(ANObjectItem objectItem)
    {
        DocumentCacheInfo documentCacheInfo = new DocumentCacheInfo(objectItem);
        try {
            // The object is rebuilt from the item, so every field it maps is written from the
            // current ANObjectItem.
            documenDaoOperation.update(documentCacheInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }


    /**
     * Never returns null: the result starts as an empty list and stays empty if the query throws,
     * because that exception is swallowed.
     */
    public List<ANObjectItem> find(String parentPath)
    {
        List<ANObjectItem> lists = new ArrayList<ANObjectItem>();
        try {
            List<DocumentCacheInfo> documentCacheInfo = documenDaoOperation.queryBuilder().where().eq("parentPath", parentPath).query();
            if (documentCacheInfo != null) {
                for(DocumentCacheInfo info:documentCacheInfo){
                    ANObjectItem objectItem = info.toANObjectItem();
                    lists.add(objectItem);
                }
            }
        } catch (SQLException e) {

        }
        return lists;
    }
}
