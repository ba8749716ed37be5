// Stands in for Baidu search SDK's SuggestionSearch: created and destroyed, never asked.
package com.baidu.mapapi.search.sug;

public class SuggestionSearch {

    public static SuggestionSearch newInstance() {
        return new SuggestionSearch();
    }

    public void destroy() {
    }
}
