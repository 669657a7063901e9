// Stand-in for citypicker's LocatedCity: the city the device location reported.
package com.zaaach.citypicker.model;

public class LocatedCity extends City {
    /**
     * Ignores province, which citypicker's LocatedCity keeps.
     */
    public LocatedCity(String name, String province, String code) {
        super(name, "", code);
    }
}
