/*
 * Defines and opens the app's single SQLite database file, and creates the five cache tables that
 * the manager reads and writes when the file is first created. A static instance is built lazily
 * by getInstance and torn down by closeDb, after which getInstance builds a new one.
 */
package com.cysazo.yexiu.untils;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cysazo.yexiu.bean.DbParams;

public class YexiuOpenHelper extends SQLiteOpenHelper {

	/**
	 * Passed to SQLiteOpenHelper. Raising it triggers onUpgrade, which does nothing, so changes to
	 * the CREATE strings reach only databases created from scratch.
	 */
	private static int DATABASEVERSION = 1;
	private static YexiuOpenHelper instance;
	
	/**
	 * Wraps the application context, so the helper does not keep the caller's own context alive.
	 */
	public static YexiuOpenHelper getInstance(Context context) {
		if (instance == null)
			instance = new YexiuOpenHelper(context.getApplicationContext(),
					"yexiu_data.db", null, DATABASEVERSION);
		return instance;
	}

	public YexiuOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public YexiuOpenHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
		super(context, name, factory, version, errorHandler);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. None of these tables has a primary
		// key or unique constraint.
		db.execSQL(CREATE_BANNER_TABLE);
		db.execSQL(CREATE_GRID_TABLE);
		db.execSQL(CREATE_HOME_PARTY_TABLE);
		db.execSQL(CREATE_PARTY_TABLE);
		db.execSQL(CREATE_SEARCH_TABLE);
	}

	

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}

	   /**  
     * 关闭数据库连接  
     */    
	public void closeDb(){
		if(instance != null){
			// Closes and clears the static instance, so the next getInstance opens a fresh helper
			// on the same file.
			instance.close();
		}
		
		instance = null;
	}
	/** 
     * 建表的SQL语句，字符串拼接  
     */
	private static final String CREATE_BANNER_TABLE = "CREATE TABLE " + DbParams.BANNER_TABEL + " (" + DbParams.IMG_URL + " TEXT, " +
			DbParams.LINK_URL + " TEXT, " + DbParams.CLICK + " INTEGER);";
	
	/**
	 * The party-type and grid tables share one four-column layout, which lets the manager read
	 * both with the same column names.
	 */
	private static final String CREATE_PARTY_TABLE = "CREATE TABLE " + DbParams.HOME_PARTY_TYPE + " (" + DbParams.HOME_TYPE_CONTENT + " TEXT, " +
		DbParams.HOME_TYPE_ID + " TEXT, " + DbParams.HOME_TYPE_IMG_URL + " TEXT, " + DbParams.HOME_TYPE_TITLE + " TEXT);";
	
	private static final String CREATE_GRID_TABLE = "CREATE TABLE " + DbParams.HOME_GRID_TYPE + " (" + DbParams.HOME_TYPE_CONTENT + " TEXT, " +
		DbParams.HOME_TYPE_ID + " TEXT, " + DbParams.HOME_TYPE_IMG_URL + " TEXT, " + DbParams.HOME_TYPE_TITLE + " TEXT);";
	
	private static final String CREATE_HOME_PARTY_TABLE = "CREATE TABLE " + DbParams.HOME_PARTY_LIST + " (" + DbParams.HOME_PARTY_ID + " TEXT, " +
			DbParams.HOME_PARTY_IMG_URL + " TEXT, " + DbParams.HOME_PARTY_TYPE + " INTEGER);";
	
	private static final String CREATE_SEARCH_TABLE = "CREATE TABLE " + DbParams.SEARCH_HISTORY_TABLE + " (" +
		DbParams.SEARCH_HISTORY_KEYWORD + " TEXT," +	DbParams.SEARCH_HISTORY_DATE + " TEXT,"+ DbParams.SEARCH_HISTORY_ID + " TEXT," + 
		DbParams.SEARCH_HISTORY_TYPE + " INTEGER);";
}
