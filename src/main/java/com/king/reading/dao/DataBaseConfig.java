/*
 * Builds the one xUtils database handle, named SysReading at version 1, that the DAOs obtain
 * through getDataBaseConfig(context).getdb().
 */
package com.king.reading.dao;

import android.content.Context;
import android.util.Log;

import com.lidroid.xutils.DbUtils;

public class DataBaseConfig {
	private static final String TAG = "DataBaseConfig";
	public static DataBaseConfig dataBaseConfig;
	public static   DbUtils db;		
	private DbUtils.DaoConfig dc;
	
	/**
	 * The instance is created on the first call, and later calls return it and ignore their
	 * context.
	 */
	public static	DataBaseConfig getDataBaseConfig(Context context) {
		if (DataBaseConfig.dataBaseConfig==null) {
			DataBaseConfig.dataBaseConfig = new DataBaseConfig(context);
			return DataBaseConfig.dataBaseConfig;
		}else {
			return DataBaseConfig.dataBaseConfig;
		}
	}
	
	public DataBaseConfig(Context context) {
		dc = new DbUtils.DaoConfig(context);
		dc.setDbName("SysReading");
		dc.setDbVersion(1);				
		dc.setDbUpgradeListener(new DbUpgradeListener());
		// db is static, so building another DataBaseConfig swaps the handle returned by getdb on
		// every instance.
		this.db = DbUtils.create(dc);
		this.db.configAllowTransaction(true);			
		this.db.configDebug(true);
	}

        
	public class DbUpgradeListener implements DbUtils.DbUpgradeListener  {

		@Override
		public void onUpgrade(DbUtils mdb, int oldVersion, int newVersion) {
			// Only logs the versions, and no schema migration happens.
			Log.e(TAG, "oldVersion="+oldVersion+"====="+"newVersion="+newVersion);
		}
		
	}
	
	public DbUtils getdb() {
		return db;
	}
	
}
