/*
 * Creates the download database and gives out one shared writable connection to it. getInstance
 * opens the database through a new helper on first use, using double-checked locking over a
 * volatile field, and later calls return the same connection. onCreate builds the downloads table
 * when the database file is first created.
 */
package com.welbedex.center.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welbedex.center.util.LogUtil;

/**
 * @desc downloads表数据库创建/更新类
 *
 */
public class DownloadDBHelper extends SQLiteOpenHelper {

	// 数据库实例
	private static volatile SQLiteDatabase mDb = null;

	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 100;

	public static SQLiteDatabase getInstance(Context context) {
		if (mDb == null) {
			synchronized (SQLiteOpenHelper.class) {
				if (mDb == null) {
					// Opening a writable database is what runs onCreate when the file does not
					// exist yet.
					mDb = new DownloadDBHelper(context).getWritableDatabase();
				}
			}
		}
		return mDb;
	}


	public DownloadDBHelper(Context context) {
		this(context, DB_NAME, null, DB_VERSION);
	}

    public DownloadDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Column order matters, because DownloadDao.getAllList reads rows by position: _id is at
        // index 0 and process is at index 12.
        String createStr = "create table downloads(_id integer primary key autoincrement, downloadurl text, appname text, iconurl text, versioncode long, versionname text, appid long, packagename text, saved_path text, total_size integer, current_size integer, status integer, process integer)";
        db.execSQL(createStr);
        LogUtil.d("数据库建表成功", "==================");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

}
