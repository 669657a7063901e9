// Stand-in for Baidu's PoiIndoorResult (never delivered here).
package com.baidu.mapapi.search.poi;

public class PoiIndoorResult {
}
