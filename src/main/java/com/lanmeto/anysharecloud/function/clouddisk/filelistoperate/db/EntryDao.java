/*
 * Stores one EntryFileCacheInfo record per userid in the same per-account ORMLite database that
 * DocumentDao uses. add replaces any record that has the same userid, and find reads a record back
 * by userid. When nothing is found or the query fails, find returns a placeholder built from two
 * empty strings. SQL errors are printed and do not propagate to callers.
 */
package com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.db;

import android.content.Context;

import com.lanmeto.anysharecloud.db.DatabaseHelper;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean.EntryFileCacheInfo;
import com.lanmeto.anysharecloud.util.SdcardFileUtil;
import com.lanmeto.anysharecloud.util.SharedPreference;
import com.j256.ormlite.dao.Dao;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

public class EntryDao {

    private DatabaseHelper helper;
    private Context mContext;
    private Dao<EntryFileCacheInfo, Integer> entryDaoOperation;

    private String dbName = "anycontent_database_ormlite.db";

    public EntryDao(Context context)
    {
        mContext = context;
        // 获取account，作为db路径的一部分
        String account = SharedPreference.getString("account","defualt", mContext);
        try {
            File dbFile = new SdcardFileUtil(context).creatSDFile("db/"+account+"/" + dbName);
            helper = DatabaseHelper.getHelper(context, dbFile.getAbsolutePath());
            entryDaoOperation = helper.getDaoOperation(EntryFileCacheInfo.class);
        } catch (IOException e) {
            e.printStackTrace();
            // no file on the storage: the database opens by name in the app's own database folder
            helper = DatabaseHelper.getHelper(context, account + "_" + dbName);
            try {
                entryDaoOperation = helper.getDaoOperation(EntryFileCacheInfo.class);
            } catch (SQLException e1) {
                e1.printStackTrace();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Counts rows whose userid matches; one or more gives true, and a query error gives false.
     * Unlike DocumentDao.isExist, it is not synchronized.
     */
    private boolean isExist(EntryFileCacheInfo entryFileInfo)
    {
        boolean flag = false;
        try {
            List<EntryFileCacheInfo> lists = entryDaoOperation.queryBuilder().where().eq("userid",entryFileInfo.userid).query();
            if (lists.size() > 0) {
                flag = true;
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return flag;

    }

    /**
     * When the userid already exists, delete runs first with the same object that is then created,
     * and create follows regardless of the result.
     */
    public void add(EntryFileCacheInfo entryFileInfo)
    {

        try {
            if (isExist(entryFileInfo))
            {
                delete(entryFileInfo);
            }
            entryDaoOperation.create(entryFileInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void delete(EntryFileCacheInfo entryFileInfo)
    {
        try {
            // ORMLite deletes by the object's id field, so the userid of the argument is not what
            // is matched here.
            entryDaoOperation.delete(entryFileInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void update(EntryFileCacheInfo entryFileInfo)
    {
        try {
            entryDaoOperation.update(entryFileInfo);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public EntryFileCacheInfo find(String userid)
    {
        // Fallback result, returned both when no row matches and when the query throws.
        EntryFileCacheInfo entryFileInfo = new EntryFileCacheInfo("","");
        try {
            List<EntryFileCacheInfo> lists = entryDaoOperation.queryBuilder().where().eq("userid", userid).query();
            if (lists != null&&lists.size()>0) {
                // If several rows share a userid, the last one in the query result wins; for three
                // matches that is index 2.
                entryFileInfo = lists.get(lists.size() - 1);
            }
        } catch (SQLException e) {
        }
        return entryFileInfo;
    }
}
