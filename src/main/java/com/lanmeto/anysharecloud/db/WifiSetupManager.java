/*
 * Stores one Wi-Fi setting per user id in the table t_wifiSetup_base. The database file sits at
 * the storage root rather than in an account folder, or in the app's database folder when that
 * file can't be created. The setting is kept inverted as text: true is written as 0 and false as
 * 1, and getWifiSetup turns it back, defaulting to true for unknown users. insert replaces any
 * earlier row for the user, while updateWifiSetup changes only a row that already exists.
 */
package com.lanmeto.anysharecloud.db;

import android.content.Context;
import android.database.Cursor;

import com.lanmeto.anysharecloud.util.SdcardFileUtil;

import java.io.File;
import java.io.IOException;

public class WifiSetupManager {
    private CustomSqliteUtil mWifiDBUtil;
    private String dbName = "anycontent_database.db";

    private String tableName = "t_wifiSetup_base";
    private Context mContext;

    public WifiSetupManager(Context context) {
        mContext = context;
        try {
            SdcardFileUtil sdcardFileUtil = new SdcardFileUtil(mContext);
            // Unlike the upload managers, the path has no account folder, so one file serves every
            // account.
            File file = sdcardFileUtil.creatSDFile(dbName);
            mWifiDBUtil = CustomSqliteUtil.getInstance(mContext, file.getAbsolutePath());

            createTable();
        } catch (IOException e) {
            e.printStackTrace();
            // no file on the storage: the database opens by name in the app's own database folder
            mWifiDBUtil = CustomSqliteUtil.getInstance(mContext, dbName);
            createTable();
        }
    }

    private void createTable(){
        boolean isExsit = mWifiDBUtil.tableIsExsit(tableName);
        if (!isExsit) {
            // userid is unique and the primary key, so each user has at most one setting row.
            String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " ([userid] TEXT NOT NULL UNIQUE,[wifi] TEXT,PRIMARY KEY(userid))";
            mWifiDBUtil.execSQL(sql);
        }
    }

    // Doubles single quotes so the value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 用户是否存在
     */
    public boolean isUserExist(String userid){
        String sql = "SELECT * FROM " + tableName + " WHERE userid = '%s'";
        sql = String.format(sql, escapeSql(userid));

        Cursor c = mWifiDBUtil.rawQuery(sql);
        // An empty result or a null cursor counts as no user.
        boolean isExist = c==null ? false :  c.moveToNext();
        if (c != null)
            c.close();
        return isExist;
    }

    /**
     * 获取用户的wifi设置
     */
    public boolean getWifiSetup(String userid){
        // The value stays true when the user has no row or the cursor is null.
        boolean value = true;//默认为true
        String sql = "SELECT * FROM " + tableName + " WHERE userid = '%s'";
        sql = String.format(sql, escapeSql(userid));

        Cursor c = mWifiDBUtil.rawQuery(sql);

        if(c != null){
            while(c.moveToNext()){
                String wifi = c.getString(c.getColumnIndex("wifi"));
                // Only the text 1 means false; 0 or any other value, including null, reads as
                // true. For example insert(u, false) stores 1 and this then returns false.
                if("1".equals(wifi))
                    value = false;
                else
                    value = true;
            }
            c.close();
        }
        return value;
    }

    /**
     * 插入设置
     */
    public void insert(String userid,boolean wifi){
        // true is stored as 0 and false as 1, matching the inverted reading in getWifiSetup.
        String wifiSetup = wifi?"0":"1";

        // The old row is removed first because userid is unique, so a second insert for the same
        // user would violate the key.
        delete(userid);
        String sql = "INSERT INTO " + tableName + "(userid,wifi) VALUES(?,?)";
        Object[] object = new Object[] { userid, wifiSetup};
        mWifiDBUtil.execSQL(sql, object);
    }

    public void delete(String userid){
        if(isUserExist(userid)) {
            String sql = "DELETE FROM " + tableName + " WHERE userid = '%s'";
            sql = String.format(sql, escapeSql(userid));
            mWifiDBUtil.execSQL(sql);
        }
    }

    public void updateWifiSetup(String userid,boolean wifi){
        String wifiSetup = wifi?"0":"1";
        // An unknown user is not added here; only insert creates a row.
        if(isUserExist(userid)) {
            String sql = "UPDATE " + tableName + " SET wifi = '%s' WHERE userid = '%s'";
            // wifiSetup is always 0 or 1, so only the user id needs escaping.
            sql = String.format(sql, wifiSetup, escapeSql(userid));
            mWifiDBUtil.execSQL(sql);
        }
    }


    /**
     * Removes every user's setting; afterwards getWifiSetup returns true for all users.
     */
    public void deleteAll(){
        String sql = "delete from "+ tableName;
        mWifiDBUtil.execSQL(sql);

    }

    public Boolean DBConnect() {
        return mWifiDBUtil.connect();
    }

    public void closeDB() {
        if(mWifiDBUtil != null)
        mWifiDBUtil.close();
    }
}
