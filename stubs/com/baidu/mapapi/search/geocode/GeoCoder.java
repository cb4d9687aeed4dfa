// Stand-in for the Baidu map SDK geocoder: a reverse geocode answers, later on the main looper, with
// the places of places.txt nearest to the point (at most 10, nearest first).
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.PlaceData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GeoCoder {

	private static final int MAX_PLACES = 10;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener listener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		this.listener = listener;
	}

	public boolean reverseGeoCode(ReverseGeoCodeOption option) {
		final LatLng point = option.location;
		List<PlaceData.Place> places = new ArrayList<PlaceData.Place>(PlaceData.places());
		Collections.sort(places, new Comparator<PlaceData.Place>() {
			@Override
			public int compare(PlaceData.Place a, PlaceData.Place b) {
				return Double.compare(distance(a, point), distance(b, point));
			}
		});
		List<PoiInfo> nearest = new ArrayList<PoiInfo>();
		for (int i = 0; i < places.size() && i < MAX_PLACES; i++) {
			nearest.add(PlaceData.toPoi(places.get(i)));
		}
		final ReverseGeoCodeResult result = new ReverseGeoCodeResult(nearest);
		if (nearest.isEmpty()) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetReverseGeoCodeResult(result);
				}
			}
		});
		return true;
	}

	/** Drops the listener: answers still on their way are not delivered. */
	public void destroy() {
		listener = null;
	}

	/** Squared distance on a flat map, enough to order nearby places. */
	private static double distance(PlaceData.Place place, LatLng point) {
		double dLat = place.latitude - point.latitude;
		double dLng = (place.longitude - point.longitude) * Math.cos(Math.toRadians(point.latitude));
		return dLat * dLat + dLng * dLng;
	}
}
