// Stand-in for citypicker's CityPicker: builder that shows the city dialog in an activity and forwards located results.
package com.zaaach.citypicker;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;

import java.util.List;

public class CityPicker {
    static final String TAG = "CityPicker";
    private final FragmentManager fm;
    private final CityPickerDialogFragment dialog = new CityPickerDialogFragment();

    private CityPicker(FragmentActivity activity) {
        fm = activity.getSupportFragmentManager();
    }

    public static CityPicker from(FragmentActivity activity) {
        return new CityPicker(activity);
    }

    public CityPicker enableAnimation(boolean enable) {
        dialog.animate = enable;
        return this;
    }

    public CityPicker setLocatedCity(LocatedCity city) {
        dialog.located = city;
        return this;
    }

    public CityPicker setHotCities(List<HotCity> cities) {
        dialog.hotCities = cities;
        return this;
    }

    public CityPicker setAllCities(List<City> cities) {
        dialog.allCities = cities;
        return this;
    }

    public CityPicker setOnPickListener(OnPickListener listener) {
        dialog.listener = listener;
        return this;
    }

    public void show() {
        Fragment old = fm.findFragmentByTag(TAG);
        if (old != null) fm.beginTransaction().remove(old).commitNowAllowingStateLoss();
        dialog.show(fm, TAG);
    }

    /** Hands a location result (state 132 = success) to the picker on screen, if any. */
    public void locateComplete(LocatedCity city, int state) {
        Fragment shown = fm.findFragmentByTag(TAG);
        if (shown instanceof CityPickerDialogFragment) ((CityPickerDialogFragment) shown).locationChanged(city, state);
    }
}
