// Stands in for Baidu search SDK's GeoCodeResult (only passed to listeners).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
