// Stand-in for Baidu's BDLocation: one location fix.
package com.baidu.location;

public class BDLocation {
    private final String province;
    private final String city;
    private final String cityCode;
    private final double latitude;
    private final double longitude;
    private final String locationDescribe;

    public BDLocation(String province, String city, String cityCode, double latitude, double longitude, String locationDescribe) {
        this.province = province;
        this.city = city;
        this.cityCode = cityCode;
        this.latitude = latitude;
        this.longitude = longitude;
        this.locationDescribe = locationDescribe;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getCityCode() {
        return cityCode;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public String getLocationDescribe() {
        return locationDescribe;
    }
}
