/*
 * Reads and writes download records in the downloads table through the shared connection from
 * DownloadDBHelper. Records are looked up, updated and deleted by appid. save inserts a row only
 * when no row with that appid exists; otherwise it shows a prompt toast. Each update method
 * changes one column on the rows that match the appid. The status and process getters return 0
 * when no row matches, so a missing row reads the same as a stored 0.
 */
package com.welbedex.center.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welbedex.center.util.ResourcesUtil;
import com.welbedex.center.util.ToastUtil;
import com.welbedex.center.vo.DownloadInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 应用下载表 Dao (增删改查)
 *
 */
public class DownloadDao {

	private final String TABLE = "downloads";
	private SQLiteDatabase mDb ;
	private Context mContext;
	
	public DownloadDao(Context context){
		// Every DAO instance uses the one connection from DownloadDBHelper instead of opening its
		// own.
		mDb = DownloadDBHelper.getInstance(context);
		mContext = context;
	}

	/**
	 * @desc 插入Downloads表数据
	 * 适用条件 : Downloads表不存在对应的AppId数据
	 * @param downloader    
	 * 返回类型 : void   
	 */
	public void save(DownloadInfo downloader) {
		// A duplicate appid is not inserted a second time; the user sees the download prompt
		// instead.
		if (!exist(downloader.getAppId())) {
			ContentValues cv = new ContentValues();
			cv.put("downloadurl", downloader.getDownloadUrl());
			cv.put("appname", downloader.getAppName());
			cv.put("iconurl", downloader.getIconUrl());
			cv.put("versioncode", downloader.getVersionCode());
			cv.put("versionname", downloader.getVersionName());
			cv.put("appid", downloader.getAppId());
			cv.put("packagename", downloader.getPackageName());
			cv.put("saved_path", downloader.getSavedPath());
			cv.put("total_size", downloader.getTotalSize());
			cv.put("current_size", downloader.getCurrentSize());
			cv.put("status", downloader.getStatus());
			cv.put("process", downloader.getProcess());
			mDb.insert(TABLE, null, cv);
		} else {
			ToastUtil.showToast(mContext,  ResourcesUtil.getStringFromResource(mContext, "welbedex_download_prompt"));

		}
	}

	/**
	 * @desc 查询Downloads表全部数据
	 * @return   
	 * 返回类型 : List<DownloadInfo>   
	 */
	public List<DownloadInfo> getAllList(){
		List<DownloadInfo> list = new ArrayList<DownloadInfo>();
		String sql = "select * from downloads";
		// select * returns columns in the order they were created, so index 1 is downloadurl and
		// index 12 is process; index 0, the _id, is not read.
		Cursor cursor = mDb.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			DownloadInfo info = new DownloadInfo();
			info.setDownloadUrl(cursor.getString(1));
			info.setAppName(cursor.getString(2));
			info.setIconUrl(cursor.getString(3));
			info.setVersionCode(cursor.getLong(4));
			info.setVersionName(cursor.getString(5));
			info.setAppId(cursor.getLong(6));
			info.setPackageName(cursor.getString(7));
			info.setSavedPath(cursor.getString(8));
			info.setTotalSize(cursor.getLong(9));
			info.setCurrentSize(cursor.getLong(10));
			info.setStatus(cursor.getInt(11));
			info.setProcess(cursor.getInt(12));
			list.add(info);
		}
		// The cursor is closed after the loop. An empty table yields an empty list, not null.
		cursor.close();
		return list;
	}
	
	/**
	 * @desc 更新Downloads表totalSize字段(总大小)
	 * @param appId
	 * @param totalSize
	 *  void
	 */
	public void updateTotalSizeByAppId(long appId, long totalSize) {
		ContentValues cv = new ContentValues();
		cv.put("total_size", totalSize);
		String whereClause = "appid=?";
		String[] whereArgs = { String.valueOf(appId) };
		// If no row has this appid, nothing is updated and no row is created; the same holds for
		// the other update methods.
		mDb.update(TABLE, cv, whereClause, whereArgs);
	}

	/**
	 * @desc 更新Downloads表currentSize字段(当前进度大小)
	 * @param appId
	 * @param currentSize
	 *  void
	 */
	public void updateCurrentSizeByAppId(long appId, long currentSize) {
		ContentValues cv = new ContentValues();
		cv.put("current_size", currentSize);
		String whereClause = "appid=?";
		String[] whereArgs = { String.valueOf(appId) };
		mDb.update(TABLE, cv, whereClause, whereArgs);
	}

	/**
	 * @desc 更新Downloads表process字段(保留位数后的进度)
	 * @param appId
	 * @param process
	 *  void
	 */
	public void updateProcessByAppId(long appId, int process) {
		ContentValues cv = new ContentValues();
		cv.put("process", process);
		String whereClause = "appid=?";
		String[] whereArgs = { String.valueOf(appId) };
		mDb.update(TABLE, cv, whereClause, whereArgs);
	}

	/**
	 * @desc 更新Downloads表status字段(应用下载状态)
	 * @param appId
	 * @param status
	 *  void
	 */
	public void updateStatusByAppId(long appId, int status) {
		ContentValues cv = new ContentValues();
		cv.put("status", status);
		String whereClause = "appid=?";
		String[] whereArgs = { String.valueOf(appId) };
		mDb.update(TABLE, cv, whereClause, whereArgs);
	}

	/**
	 * @desc 查询所需AppId的status状态
	 * @param appId
	 * @return  int
	 */
	public int getStatusByAppId(long appId){
		int status = 0;
		String sql = "select status from downloads where appid=?";
		// The appid is passed as its decimal string, and SQLite converts it to compare against the
		// numeric appid column.
		Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(appId)});
		// Only the first matching row is read.
		if (cursor.moveToFirst()) {
			status = cursor.getInt(0);
		}
		cursor.close();
		return status;
	}

	/**
	 * @desc 查询所需AppId的process状态
	 * @param appId
	 * @return int
	 */
	public int getProcessByAppId(long appId){
		int process = 0;
		String sql = "select process from downloads where appid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(appId)});
		if (cursor.moveToFirst()) {
			process = cursor.getInt(0);
		}
		cursor.close();
		return process;
	}
	
	/**
	 * @desc 判断该appid对应的数据是否在数据库中存在
	 * @param appId
	 * @return boolean
	 */
	public boolean exist(long appId){
		boolean exist = false;
		String sql = "select * from downloads where appid=?";
		Cursor cursor = mDb.rawQuery(sql, new String[]{String.valueOf(appId)});
		// Any matching row makes this true; the row's values are not read.
		if (cursor.moveToFirst()) {
			exist = true;
		}
		cursor.close();
		return exist;
	}

	/**
	 * @desc 根据AppId删除对应的应用信息
	 * @param appId  
	 *  void
	 */
	public void deleteByAppId(long appId) {
		String whereClause = "appid=?";
		String[] whereArgs = { String.valueOf(appId) };
		// Removes every row with this appid; a missing appid changes nothing.
		mDb.delete(TABLE, whereClause, whereArgs);
	}
}
