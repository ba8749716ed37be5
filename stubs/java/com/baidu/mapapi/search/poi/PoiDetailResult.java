// Stands in for Baidu search SDK's PoiDetailResult (only passed to listeners).
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
