// Stand-in for citypicker's HotCity (read from the app's assets/HotCity.json).
package com.zaaach.citypicker.model;

public class HotCity extends City {
    public HotCity() {
    }

    public HotCity(String name, String province, String code) {
        super(name, province, "", code);
    }
}
