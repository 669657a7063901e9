// Stand-in for Baidu's PoiDetailSearchResult (never delivered here).
package com.baidu.mapapi.search.poi;

public class PoiDetailSearchResult {
}
