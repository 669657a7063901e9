// Stand-in for citypicker's City model (also read from the app's assets/cities.json).
package com.zaaach.citypicker.model;

public class City {
    private String name;
    private String pinyin;
    private String code;

    public City() {
    }

    /**
     * Unlike the library's City, this stub keeps no province.
     */
    public City(String name, String pinyin, String code) {
        this.name = name;
        this.pinyin = pinyin;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
