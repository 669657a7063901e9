/*
 * Lets the user pick an address in three ways: their current location, a result of a keyword
 * search, or an empty choice. Each way sends a JSON message with type "address" through
 * RefreshSender and then closes the activity. The Baidu location client fills addr, city, latitude
 * and longitude through onReceiveLocation. The text watcher reads city when it starts a POI
 * search, and onGetPoiResult refills addresslist, which onBindData reads for each row. poiSearch
 * and mLocClient are created in initView and released in onDestroy.
 */
package com.ralrarix.android.VientianeSpace.app.Task.UI;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ralrarix.android.VientianeSpace.MyApplication;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the list's row delegate, the location listener and the POI search listener, so SDK
 * callbacks and row binding all update this one instance's fields.
 */
@ContentView(R.layout.activity_searchaddress)
public class SearchAddressActivity extends MilanixActivity implements UITableViewDelegate, BDLocationListener, OnGetPoiSearchResultListener {

    @ViewInject(R.id.et_address)
    private EditText et_address;

    @ViewInject(R.id.rv_addrress)
    RecyclerView rv_addrress;

    @ViewInject(R.id.tv_address_loc)
    TextView tv_address_loc;

    private LocationClient mLocClient;

    /**
     * Null until a location fix arrives with a non-empty description, and kept from an earlier fix
     * when a later one has none.
     */
    private String addr;

    /**
     * Null before the first fix, so early searches run with no city set.
     */
    private String city;

    /**
     * The list instance handed to setDataSource, which is cleared and refilled in place on each
     * result.
     */
    List<PoiInfo> addresslist = new ArrayList<>();

    private PoiSearch poiSearch;

    /**
     * Latitude and longitude stay 0.0 until a fix arrives, and are in bd09ll coordinates.
     */
    private double latitude;

    private double longitude;

    @Override
    protected void initView() {

        mLocClient = new LocationClient(MyApplication.getInstance());
        mLocClient.registerLocationListener(this); // 注册监听函数

        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);

        option.setOpenGps(true); // 打开gps

        // Coordinates sent in messages use this system, and so do the coordinates of search
        // results shown in the list.
        option.setCoorType("bd09ll"); // 设置坐标类型

        // Needed so that getCity and getLocationDescribe, which onReceiveLocation reads, can carry
        // values.
        option.setIsNeedAddress(true);

        option.setIsNeedLocationDescribe(true);

        option.setIgnoreKillProcess(true);

        option.setOpenGps(true);

        mLocClient.setLocOption(option);

        // Fixes arrive asynchronously in onReceiveLocation, so until then the current-location
        // text has not been set by this code.
        mLocClient.start();


        poiSearch = PoiSearch.newInstance();

        poiSearch.setOnGetPoiSearchResultListener(this);

        // A single-column grid, so rows show as a vertical list.
        rv_addrress.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));

        rv_addrress.setDelegate(this);

    }

    @Override
    protected void initEvent() {

        et_address.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Clearing the box starts no search, so the previous results stay on screen.
                    if (s.length()<=0){
                        return;
                    }
                    // Runs a new search on every keystroke, with up to 100 results per page, scope
                    // 2 and no limit to the city. Results come back in onGetPoiResult.
                    poiSearch
                            .searchInCity(new PoiCitySearchOption()
                                    .keyword(s.toString())
                                    .pageCapacity(100)
                                    .scope(2)
                                    .cityLimit(false)
                                    .city(city));
                }catch (Exception e){
                    // Any exception from starting the search is reported as a prompt to grant
                    // location permission.
                    showWarning("请前往权限设置中开启定位权限");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        tv_address_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                JSONObject json = new JSONObject();

                json.put("postion", addr);

                json.put("city_postion", city);

                json.put("latitude", latitude);

                json.put("longitude", longitude);

                json.put("type", "address");

                // The JSON is built either way, but it is sent, and the activity closed, only when
                // both a description and a city are known; otherwise the tap does nothing.
                if (!TextUtils.isEmpty(addr) && !TextUtils.isEmpty(city)) {

                    RefreshSender.getInstances().sendMessage(json.toJSONString());

                    finish();
                }

            }
        });

    }

    @Override
    protected void oberserMsg(String message, JSONObject jsonObject) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent, so root layout params from the item layout are not applied.
        View inner = LayoutInflater.from(this).inflate(R.layout.item_address_search, null, false);

        return new ViewHolder(inner);
    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        ViewHolder hoder = (ViewHolder) holder;

        PoiInfo model = addresslist.get(position);

        hoder.tv_key.setText(model.getName());

        // Hides the second line for results that have no street address.
        hoder.tv_postion.setVisibility(TextUtils.isEmpty(model.getAddress())?View.GONE:View.VISIBLE);

        hoder.tv_postion.setText(model.getAddress());

        hoder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject json = new JSONObject();

                json.put("postion", model.getName());

                // Falls back to the POI name as the city when the result has no city.
                json.put("city_postion", TextUtils.isEmpty(model.getCity())?model.getName():model.getCity());

                json.put("latitude", model.getLocation().latitude);

                json.put("longitude", model.getLocation().longitude);

                json.put("type", "address");

                RefreshSender.getInstances().sendMessage(json.toJSONString());

                finish();

            }
        });
    }

    /**
     * Sends empty strings and no city_postion key, so receivers get "" rather than numbers for the
     * coordinates.
     */
    @Event(R.id.tv_ignore)
    private void onCommit(View view) {
        JSONObject json = new JSONObject();

        json.put("postion", "");

        json.put("latitude", "");

        json.put("longitude", "");

        json.put("type", "address");

        RefreshSender.getInstances().sendMessage(json.toJSONString());

        finish();
    }

    /**
     * Holds a row's two text views; taps on a row are handled by the listener set in onBindData,
     * not here.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView tv_key;

        private TextView tv_postion;

        public ViewHolder(View view) {
            super(view);

            tv_key = view.findViewById(R.id.tv_key);

            tv_postion = view.findViewById(R.id.tv_postion);
        }

        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }


    @Override
    public void onReceiveLocation(BDLocation location) {
        // Each fix overwrites city and coordinates, but addr changes only when a description is
        // present.
        if (location != null) {
            city = location.getCity();

            latitude = location.getLatitude();

            longitude = location.getLongitude();

            String locationDescribe = location.getLocationDescribe();

            if (!TextUtils.isEmpty(locationDescribe)) {

                // Strips the surrounding words, so a description "在X附近" becomes "X".
                addr = locationDescribe.replace("在", "").replace("附近", "");

            }

            tv_address_loc.setText(TextUtils.isEmpty(addr) ? "未定位到您的位置信息" : "当前定位地址: " + addr);

        }

    }

    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Only the non-empty branch makes the list visible; otherwise the list is cleared so the
        // placeholder icon and message show.
        if (poiResult != null && poiResult.getAllPoi() != null && poiResult.getAllPoi().size() >= 1) {
            rv_addrress.setVisibility(View.VISIBLE);
            addresslist.clear();
            addresslist.addAll(poiResult.getAllPoi());
            rv_addrress.setDataSource(addresslist, R.mipmap.ic_no_search_address, "找不到地址~请重新输入关键字");
        } else {
            addresslist.clear();
            rv_addrress.setDataSource(addresslist, R.mipmap.ic_no_search_address, "找不到地址~请重新输入关键字");

        }
    }

    /**
     * Detail and indoor callbacks are left empty because only city searches are issued here.
     */
    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

    }

    @Override
    public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailResult) {
    }

    @Override
    public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

    }


    @Override
    protected void onStop() {
        super.onStop();
        // Hides the keyboard that typing in the search box may have left open when the screen goes
        // to the background.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                INPUT_METHOD_SERVICE);
        // The window's own token, so this works whether or not a view has focus.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the search object and stops location updates so that no callbacks reach this
        // activity after it is destroyed.
        if (poiSearch != null) {
            poiSearch.destroy();
        }

        mLocClient.stop();
    }
}
