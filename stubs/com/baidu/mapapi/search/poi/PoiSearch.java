// Stand-in for Baidu's PoiSearch: searches the small place list below by city and keyword, answering on the main thread.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;

import java.util.ArrayList;
import java.util.List;

public class PoiSearch {
    // name, address, city, latitude, longitude (bd09ll)
    private static final String[][] PLACES = {
            {"天安门广场", "北京市东城区东长安街", "北京市", "39.9087", "116.4039"},
            {"故宫博物院", "北京市东城区景山前街4号", "北京市", "39.9224", "116.4037"},
            {"北京西站", "北京市丰台区莲花池东路118号", "北京市", "39.9015", "116.3285"},
            {"北京大学", "北京市海淀区颐和园路5号", "北京市", "39.9990", "116.3164"},
            {"东方明珠广播电视塔", "上海市浦东新区世纪大道1号", "上海市", "31.2459", "121.5065"},
            {"外滩", "上海市黄浦区中山东一路", "上海市", "31.2456", "121.4965"},
            {"上海虹桥站", "上海市闵行区申贵路1500号", "上海市", "31.1999", "121.3264"},
            {"复旦大学", "上海市杨浦区邯郸路220号", "上海市", "31.3036", "121.5081"},
            {"广州塔", "广州市海珠区阅江西路222号", "广州市", "23.1125", "113.3308"},
            {"广州南站", "广州市番禺区南站北路", "广州市", "22.9946", "113.2750"},
            {"中山大学", "广州市海珠区新港西路135号", "广州市", "23.1019", "113.3057"},
            {"深圳北站", "深圳市龙华区致远中路28号", "深圳市", "22.6145", "114.0356"},
            {"世界之窗", "深圳市南山区深南大道9037号", "深圳市", "22.5404", "113.9801"},
            {"深圳市民中心", "深圳市福田区福中三路", "深圳市", "22.5486", "114.0664"},
            {"深圳大学", "深圳市南山区南海大道3688号", "深圳市", "22.5397", "113.9428"},
            {"西湖风景名胜区", "杭州市西湖区龙井路1号", "杭州市", "30.2488", "120.1540"},
            {"杭州东站", "杭州市上城区天城路1号", "杭州市", "30.2960", "120.2192"},
            {"浙江大学紫金港校区", "杭州市西湖区余杭塘路866号", "杭州市", "30.3074", "120.0931"},
            {"天府广场", "成都市青羊区人民南路一段", "成都市", "30.6636", "104.0722"},
            {"宽窄巷子", "成都市青羊区长顺上街127号", "成都市", "30.6698", "104.0621"},
            {"成都东站", "成都市成华区邛崃山路333号", "成都市", "30.6343", "104.1470"},
    };
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Places of the city whose name or address holds the keyword; without cityLimit, other cities' follow. */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (option.city == null || option.keyword == null) {
            throw new IllegalArgumentException("city and keyword can not be null");
        }
        String city = option.city.replaceAll("市$", "");
        final List<PoiInfo> found = new ArrayList<>();
        List<PoiInfo> others = new ArrayList<>();
        for (String[] p : PLACES) {
            if (p[0].contains(option.keyword) || p[1].contains(option.keyword)) {
                PoiInfo info = new PoiInfo(p[0], p[1], p[2], new LatLng(Double.parseDouble(p[3]), Double.parseDouble(p[4])));
                (p[2].replaceAll("市$", "").equals(city) ? found : others).add(info);
            }
        }
        if (!option.cityLimit) {
            found.addAll(others);
        }
        // The scope option is ignored here, whereas with Baidu a scope of 2 also returns detail
        // info.
        while (found.size() > option.pageCapacity) {
            found.remove(found.size() - 1);
        }
        // When nothing matches, the listener gets an empty list and no error, whereas Baidu's
        // PoiResult reports a not-found error.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(new PoiResult(found));
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}
