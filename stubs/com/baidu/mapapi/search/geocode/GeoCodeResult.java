// Stand-in for the Baidu map SDK: result of an address-to-point search (the stand-in makes none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
