// Stand-in for citypicker's HotCity (read from the app's assets/HotCity.json).
package com.zaaach.citypicker.model;

public class HotCity extends City {
}
