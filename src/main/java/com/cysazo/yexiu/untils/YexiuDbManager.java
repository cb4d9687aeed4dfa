/*
 * Caches the home screen's lists (slider pictures, two category lists and a party list) and a
 * search history in a local SQLite database, through one shared manager that holds the open
 * helper. Each save method clears its table and then writes the given list row by row. Each read
 * method scans the whole table and rebuilds the beans column by column. All public methods are
 * synchronized on the manager, so calls from different threads run one at a time against the same
 * helper.
 */
package com.cysazo.yexiu.untils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cysazo.yexiu.YexiuApplicaion;
import com.cysazo.yexiu.bean.Bean_HomeListClass;
import com.cysazo.yexiu.bean.Bean_SearchHsitory;
import com.cysazo.yexiu.bean.Bean_SliderPic;
import com.cysazo.yexiu.bean.DbParams;
import com.cysazo.yexiu.bean.HomeClass;

import java.util.ArrayList;
import java.util.List;

public class YexiuDbManager {

	/**
	 * Set in the constructor and cleared by closeDb. Every data method dereferences it, so none of
	 * them may run on this object after closeDb; callers must get a new manager from getInstance.
	 */
	private YexiuOpenHelper yexiuOpenHelper;
	/**
	 * Created lazily by getInstance and reset by closeDb. It is guarded by the class lock because
	 * getInstance is a static synchronized method.
	 */
	private static YexiuDbManager yexiuDbManager = null;

	/**
	 * Private, so instances come only from getInstance. The helper it keeps is the process-wide
	 * one returned by YexiuOpenHelper.getInstance.
	 */
	private YexiuDbManager() {
		yexiuOpenHelper = YexiuOpenHelper.getInstance(YexiuApplicaion.getInstance().getApplicationContext());
	}

	/**
	 * Returns the one manager, building it on the first call or after closeDb. The method is
	 * static synchronized, so two threads cannot both build one.
	 */
	public synchronized static YexiuDbManager getInstance() {

		if (yexiuDbManager == null) {
			yexiuDbManager = new YexiuDbManager();
		}
		return yexiuDbManager;
	}

	/**
	 * Closes the shared helper and drops this manager's reference to it. The next call to
	 * getInstance builds a new manager with a fresh helper.
	 */
	public synchronized void closeDb() {
		if (this.yexiuOpenHelper != null) {
			// Closes whichever helper YexiuOpenHelper holds as its static instance, and clears
			// that instance there too.
			this.yexiuOpenHelper.closeDb();
		}
		yexiuOpenHelper = null;
		// getInstance locks the class, not this object, so the shared reference is cleared under
		// the class lock. The identity check leaves a newer manager alone if one was already
		// created.
		synchronized (YexiuDbManager.class) {
			if (yexiuDbManager == this) {
				yexiuDbManager = null;
			}
		}
	}

	/**
	 * 清空旧数据后将轮播图列表存入数据库
	 * 
	 * @param cp_infoList 轮播图列表
	 */
	public synchronized void saveBannerList(List<Bean_SliderPic.SliderPic> cp_infoList) {
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getWritableDatabase();
		// When the database is not open, nothing happens: the old rows stay and the list is not
		// written.
		if (sqLiteDatabase.isOpen()) {
			// Clearing first makes the table hold exactly the given list, so an empty list leaves
			// the table empty. A null list throws NullPointerException in the loop, after the
			// delete has already run.
			sqLiteDatabase.delete(DbParams.BANNER_TABEL, null, null);
			for (Bean_SliderPic.SliderPic bean_place : cp_infoList) {
				ContentValues values = new ContentValues();
				// A null field is left out of the row, so its column stays NULL and reads back as
				// null. click is a primitive, so it is always stored.
				if (bean_place.img_url != null) {
					values.put(DbParams.IMG_URL, bean_place.img_url);
				}
				if (bean_place.link_url != null) {
					values.put(DbParams.LINK_URL, bean_place.link_url);
				}
				values.put(DbParams.CLICK, bean_place.click);
				// The banner table has no primary key or unique column, so replace never meets a
				// conflict and simply inserts. Duplicate entries in the list become duplicate
				// rows.
				sqLiteDatabase.replace(DbParams.BANNER_TABEL, null, values);
			}
		}
	}

	/**
	 * 从数据库读取轮播图列表
	 */
	public synchronized List<Bean_SliderPic.SliderPic> getBannerList() {
		// The result is an empty list, never null, when the table is empty or the database is not
		// open.
		List<Bean_SliderPic.SliderPic> bean_Places = new ArrayList<Bean_SliderPic.SliderPic>();
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			Cursor cursor = sqLiteDatabase.rawQuery("select * from " + DbParams.BANNER_TABEL, null);
			while (cursor.moveToNext()) {
				Bean_SliderPic.SliderPic bean_place = new Bean_SliderPic.SliderPic();
				// Columns are looked up by name, so the column order in the CREATE statement does
				// not matter here.
				bean_place.click = cursor.getInt(cursor.getColumnIndex(DbParams.CLICK));
				bean_place.img_url = cursor.getString(cursor.getColumnIndex(DbParams.IMG_URL));
				bean_place.link_url = cursor.getString(cursor.getColumnIndex(DbParams.LINK_URL));
				bean_Places.add(bean_place);
			}
			cursor.close();
		}
		return bean_Places;
	}

	/**
	 * 清空旧数据后将首页派对分类列表存入数据库
	 * 
	 * @param cp_infoList 派对分类列表
	 */
	public synchronized void savePartyList(List<HomeClass> cp_infoList) {
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			// Uses the same clear-then-insert pattern as saveBannerList. This table and the grid
			// table share the HOME_TYPE_* column names because both are created with the same four
			// columns.
			sqLiteDatabase.delete(DbParams.HOME_PARTY_TYPE, null, null);
			for (HomeClass bean_place : cp_infoList) {
				ContentValues values = new ContentValues();
				if (bean_place.img_url != null) {
					values.put(DbParams.HOME_TYPE_IMG_URL, bean_place.img_url);
				}
				if (bean_place.title != null) {
					values.put(DbParams.HOME_TYPE_TITLE, bean_place.title);
				}
				if (bean_place.id != null) {
					values.put(DbParams.HOME_TYPE_ID, bean_place.id);
				}
				if (bean_place.content != null) {
					values.put(DbParams.HOME_TYPE_CONTENT, bean_place.content);
				}
				sqLiteDatabase.replace(DbParams.HOME_PARTY_TYPE, null, values);
			}
		}
	}
	
	/**
	 * 从数据库读取首页派对分类列表
	 */
	public synchronized List<HomeClass> getHomeType() {
		List<HomeClass> homeClasses = new ArrayList<HomeClass>();
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			Cursor cursor = sqLiteDatabase.rawQuery("select * from " + DbParams.HOME_PARTY_TYPE, null);
			while (cursor.moveToNext()) {
				HomeClass ani_title = new HomeClass();
				// A column left NULL by a null field at save time comes back as null from
				// getString.
				ani_title.content = cursor.getString(cursor.getColumnIndex(DbParams.HOME_TYPE_CONTENT));
				ani_title.id = cursor.getString(cursor.getColumnIndex(DbParams.HOME_TYPE_ID));
				ani_title.img_url = cursor.getString(cursor.getColumnIndex(DbParams.HOME_TYPE_IMG_URL));
				ani_title.title = cursor.getString(cursor.getColumnIndex(DbParams.HOME_TYPE_TITLE));
				homeClasses.add(ani_title);
			}
			cursor.close();
		}
		return homeClasses;
	}
	
	/**
	 * 清空旧数据后将首页网格分类列表存入数据库
	 * 
	 * @param cp_infoList 网格分类列表
	 */
	public synchronized void saveGridList(List<HomeClass> cp_infoList) {
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			// Only the grid table is cleared; the party-type table written by savePartyList is
			// untouched.
			sqLiteDatabase.delete(DbParams.HOME_GRID_TYPE, null, null);
			for (HomeClass bean_place : cp_infoList) {
				ContentValues values = new ContentValues();
				if (bean_place.img_url != null) {
					values.put(DbParams.HOME_TYPE_IMG_URL, bean_place.img_url);
				}
				if (bean_place.title != null) {
					values.put(DbParams.HOME_TYPE_TITLE, bean_place.title);
				}
				if (bean_place.id != null) {
					values.put(DbParams.HOME_TYPE_ID, bean_place.id);
				}
				if (bean_place.content != null) {
					values.put(DbParams.HOME_TYPE_CONTENT, bean_place.content);
				}
				sqLiteDatabase.replace(DbParams.HOME_GRID_TYPE, null, values);
			}
		}
	}
	
	/**
	 * 从数据库读取首页网格分类列表
	 */
	public synchronized List<HomeClass> getHomeGridType() {
		List<HomeClass> homeClasses = new ArrayList<HomeClass>();
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			Cursor cursor = sqLiteDatabase.rawQuery("select * from " + DbParams.HOME_GRID_TYPE, null);
			while (cursor.moveToNext()) {
				HomeClass ani_title = new HomeClass();
				ani_title.content = cursor.getString(cursor.getColumnIndex(DbParams.HOME_TYPE_CONTENT));
				ani_title.id = cursor.getString(cursor.getColumnIndex(DbParams.HOME_TYPE_ID));
				ani_title.img_url = cursor.getString(cursor.getColumnIndex(DbParams.HOME_TYPE_IMG_URL));
				ani_title.title = cursor.getString(cursor.getColumnIndex(DbParams.HOME_TYPE_TITLE));
				homeClasses.add(ani_title);
			}
			cursor.close();
		}
		return homeClasses;
	}
	
	/**
	 * 清空旧数据后将首页派对列表存入数据库
	 * 
	 * @param cp_infoList 派对列表
	 */
	public synchronized void saveHomePartyList(List<Bean_HomeListClass.PartyList> cp_infoList) {
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			sqLiteDatabase.delete(DbParams.HOME_PARTY_LIST, null, null);
			for (Bean_HomeListClass.PartyList bean_place : cp_infoList) {
				ContentValues values = new ContentValues();
				if (bean_place.img_url != null) {
					values.put(DbParams.HOME_PARTY_IMG_URL, bean_place.img_url);
				}
				if (bean_place.id != null) {
					values.put(DbParams.HOME_PARTY_ID, bean_place.id);
				}
				// DbParams.HOME_PARTY_TYPE is a column here but the table name in savePartyList
				// and getHomeType, so changing that constant affects both. type is a primitive int
				// and is always written, unlike id and img_url.
				values.put(DbParams.HOME_PARTY_TYPE, bean_place.type);
				sqLiteDatabase.replace(DbParams.HOME_PARTY_LIST, null, values);
			}
		}
	}
	
	/**
	 * 从数据库读取首页派对列表
	 */
	public synchronized List<Bean_HomeListClass.PartyList> getHomePartyList() {
		List<Bean_HomeListClass.PartyList> homeClasses = new ArrayList<Bean_HomeListClass.PartyList>();
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			Cursor cursor = sqLiteDatabase.rawQuery("select * from " + DbParams.HOME_PARTY_LIST, null);
			while (cursor.moveToNext()) {
				Bean_HomeListClass.PartyList ani_title = new Bean_HomeListClass.PartyList();
				ani_title.id = cursor.getString(cursor.getColumnIndex(DbParams.HOME_PARTY_ID));
				ani_title.img_url = cursor.getString(cursor.getColumnIndex(DbParams.HOME_PARTY_IMG_URL));
				ani_title.type = cursor.getInt(cursor.getColumnIndex(DbParams.HOME_PARTY_TYPE));
				homeClasses.add(ani_title);
			}
			cursor.close();
		}
		return homeClasses;
	}
	
	/**
	 * Appends one history row for the given type. It never clears or checks for duplicates, so
	 * searching the same keyword twice stores two rows.
	 */
	public synchronized void setSearchList(String code,int type) {
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper.getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			ContentValues values = new ContentValues();
			// Date and id are stored as empty strings, not NULL, so getSearchList hands back ""
			// rather than null for add_time and id.
			values.put(DbParams.SEARCH_HISTORY_DATE, "");
			values.put(DbParams.SEARCH_HISTORY_ID, "");
			values.put(DbParams.SEARCH_HISTORY_KEYWORD,code);
			values.put(DbParams.SEARCH_HISTORY_TYPE,type);
			sqLiteDatabase.insert(DbParams.SEARCH_HISTORY_TABLE, null, values);
		}
	}
	
	public synchronized List<Bean_SearchHsitory.History> getSearchList(int type) {
		List<Bean_SearchHsitory.History> search_historys = new ArrayList<Bean_SearchHsitory.History>();
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getReadableDatabase();
		if (sqLiteDatabase.isOpen()) {
			// The int type is appended to the SQL text directly. For example, type 2 gives "...
			// where " + SEARCH_HISTORY_TYPE + "=2", which returns only rows saved with type 2.
			Cursor cursor = sqLiteDatabase.rawQuery("select * from " + DbParams.SEARCH_HISTORY_TABLE +" where "+ DbParams.SEARCH_HISTORY_TYPE + "=" + type, null);
			while (cursor.moveToNext()) {
				Bean_SearchHsitory.History history = new Bean_SearchHsitory.History();
				history.add_time = cursor.getString(cursor.getColumnIndex(DbParams.SEARCH_HISTORY_DATE));
				history.code = cursor.getString(cursor.getColumnIndex(DbParams.SEARCH_HISTORY_KEYWORD));
				history.id = cursor.getString(cursor.getColumnIndex(DbParams.SEARCH_HISTORY_ID));
				search_historys.add(history);
			}
			cursor.close();
		}
		return search_historys;
	}

	/**
	 * Deletes the history rows of every type, unlike getSearchList, which filters by type.
	 */
	public synchronized void deleteSearch() {
		SQLiteDatabase sqLiteDatabase = yexiuOpenHelper
				.getWritableDatabase();
		if (sqLiteDatabase.isOpen()) {
			sqLiteDatabase.delete(DbParams.SEARCH_HISTORY_TABLE, null, null);
		}
	}
	
}
