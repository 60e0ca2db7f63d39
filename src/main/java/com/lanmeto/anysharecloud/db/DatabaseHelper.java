/*
 * Keeps one ORMLite open helper per database path in a static map, and creates the two cache
 * tables when a database file is first created. Callers get a helper with getHelper, then a DAO
 * from it with getDaoOperation.
 */
package com.lanmeto.anysharecloud.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean.DocumentCacheInfo;
import com.lanmeto.anysharecloud.function.clouddisk.filelistoperate.bean.EntryFileCacheInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * ORMLite数据库，每个数据库文件（绝对路径，含账号）一个实例
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

	private static final int version = 1;
	private static final Map<String, DatabaseHelper> mHelpers = new HashMap<String, DatabaseHelper>();

	private DatabaseHelper(Context context, String pathname) {
		super(context, pathname, null, version);
	}

	/**
	 * Synchronized, so two threads asking for the same path share one helper. The helper is built
	 * with the application context rather than the caller's context.
	 */
	public static synchronized DatabaseHelper getHelper(Context context, String pathname) {
		DatabaseHelper helper = mHelpers.get(pathname);
		if (helper == null) {
			helper = new DatabaseHelper(context.getApplicationContext(), pathname);
			mHelpers.put(pathname, helper);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			TableUtils.createTableIfNotExists(connectionSource, DocumentCacheInfo.class);
			TableUtils.createTableIfNotExists(connectionSource, EntryFileCacheInfo.class);
		} catch (SQLException e) {
			// ORMLite reports failure as a checked SQLException, which onCreate cannot throw, so
			// it is rethrown unchecked and opening the database fails.
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
	}

	public <T> Dao<T, Integer> getDaoOperation(Class<T> clazz) throws SQLException {
		return getDao(clazz);
	}
}
