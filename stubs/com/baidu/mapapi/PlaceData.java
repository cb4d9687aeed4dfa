// Part of the Baidu map and location stand-ins (not an SDK class): reads places.txt from the class
// path, the device's place and the points that searches answer with.
package com.baidu.mapapi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaceData {

	public static final class Place {
		public final String city;
		public final String name;
		public final String address;
		public final double latitude;
		public final double longitude;

		Place(String city, String name, String address, double latitude, double longitude) {
			this.city = city;
			this.name = name;
			this.address = address;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private static final String RESOURCE = "/com/baidu/mapapi/places.txt";
	private static Place device;
	private static List<Place> places;

	/** The place the device reports (its name is null). */
	public static synchronized Place device() {
		load();
		return device;
	}

	public static synchronized List<Place> places() {
		load();
		return places;
	}

	/** True when the city is empty or names the same city as the place's ("深圳" and "深圳市" match). */
	public static boolean inCity(Place place, String city) {
		return city == null || city.trim().isEmpty() || cityKey(city).equals(cityKey(place.city));
	}

	public static PoiInfo toPoi(Place place) {
		PoiInfo poi = new PoiInfo();
		poi.name = place.name;
		poi.address = place.address;
		poi.location = new LatLng(place.latitude, place.longitude);
		return poi;
	}

	private static String cityKey(String city) {
		String key = city.trim();
		return key.endsWith("市") ? key.substring(0, key.length() - 1) : key;
	}

	private static void load() {
		if (places != null) {
			return;
		}
		List<Place> list = new ArrayList<Place>();
		try (InputStream in = PlaceData.class.getResourceAsStream(RESOURCE)) {
			if (in == null) {
				throw new IllegalStateException(RESOURCE + " is not on the class path");
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().isEmpty() || line.startsWith("#")) {
					continue;
				}
				String[] f = line.split("\t");
				if (f[0].equals("device")) {
					device = new Place(f[1], null, f[2], Double.parseDouble(f[3]), Double.parseDouble(f[4]));
				} else {
					list.add(new Place(f[1], f[2], f[3], Double.parseDouble(f[4]), Double.parseDouble(f[5])));
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException("cannot read " + RESOURCE, e);
		}
		places = Collections.unmodifiableList(list);
	}
}
