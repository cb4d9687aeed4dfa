package com.cysazo.yexiu.view;

/**
 * How LoadMoreRecyclerView asks for the next page: AUTO_LOAD when the list is scrolled to its
 * end, MANUAL_LOAD only when its footer is tapped.
 */
public enum LoadType {
	AUTO_LOAD, MANUAL_LOAD
}
