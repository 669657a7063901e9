// Stand-in for Baidu's PoiDetailResult (never delivered here).
package com.baidu.mapapi.search.poi;

public class PoiDetailResult {
}
