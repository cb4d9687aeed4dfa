// Stand-in for the Baidu map SDK POI search: answers from the places in places.txt whose name or
// address holds the keyword within the city, later on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener listener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		this.listener = listener;
	}

	public boolean searchInCity(PoiCitySearchOption option) {
		String keyword = option.keyword == null ? "" : option.keyword.trim().toLowerCase();
		List<PoiInfo> matches = new ArrayList<PoiInfo>();
		for (PlaceData.Place place : PlaceData.places()) {
			if (PlaceData.inCity(place, option.city) && (place.name.toLowerCase().contains(keyword)
					|| place.address.toLowerCase().contains(keyword))) {
				matches.add(PlaceData.toPoi(place));
			}
		}
		int from = Math.max(0, (option.pageNum - 1) * option.pageCapacity);
		int to = Math.min(matches.size(), from + option.pageCapacity);
		final PoiResult result = new PoiResult(new ArrayList<PoiInfo>(
				matches.subList(Math.min(from, to), to)));
		if (matches.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	/** Drops the listener: answers still on their way are not delivered. */
	public void destroy() {
		listener = null;
	}
}
