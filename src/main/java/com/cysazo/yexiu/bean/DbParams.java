/*
 * Holds the table and column name constants shared by the code that creates and queries the local
 * cache database, so that schema and queries use the same strings. The constants are grouped by
 * prefix: banner, the home type lists, the home party list, and search history.
 */
package com.cysazo.yexiu.bean;

/**
 * Table and column names of the app's cache database (YexiuOpenHelper, YexiuDbManager).
 */
public class DbParams {
	public static final String BANNER_TABEL = "banner";
	public static final String IMG_URL = "img_url";
	public static final String LINK_URL = "link_url";
	public static final String CLICK = "click";

	public static final String HOME_PARTY_TYPE = "party_type";
	public static final String HOME_GRID_TYPE = "grid_type";
	public static final String HOME_TYPE_CONTENT = "content";
	public static final String HOME_TYPE_ID = "type_id";
	public static final String HOME_TYPE_IMG_URL = "type_img_url";
	public static final String HOME_TYPE_TITLE = "title";

	public static final String HOME_PARTY_LIST = "party_list";
	public static final String HOME_PARTY_ID = "party_id";
	public static final String HOME_PARTY_IMG_URL = "party_img_url";

	/**
	 * The search history columns: id, keyword, date and type together describe one saved search.
	 */
	public static final String SEARCH_HISTORY_TABLE = "search_history";
	public static final String SEARCH_HISTORY_KEYWORD = "keyword";
	public static final String SEARCH_HISTORY_DATE = "date";
	public static final String SEARCH_HISTORY_ID = "history_id";
	public static final String SEARCH_HISTORY_TYPE = "type";
}
