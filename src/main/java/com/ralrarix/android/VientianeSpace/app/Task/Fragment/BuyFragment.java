/*
 * Builds and submits a purchase-request task from a form holding content, a bounty, an auto-undo
 * time, a delivery address, an origin city and a grid of local photos. The photos live in picList,
 * whose last entry is an add tile until the grid holds nine photos; the grid, the photo browser
 * and the upload all read that same list. The default address is fetched when the view is built
 * and can be replaced by an address bus event, while the city comes from a picker that can also
 * locate the device. A commit bus event opens a confirmation dialog that posts everything as a
 * multipart form. A successful post opens a payment popup, and dismissing that popup moves on to
 * the pushed-task list and finishes the host activity.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixTakePhotoFragment;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.rxbus.RxBus;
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
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralrarix.android.VientianeSpace.Entity.AddressSelectBusBean;
import com.ralrarix.android.VientianeSpace.Entity.BuySaleCommitBusBean;
import com.ralrarix.android.VientianeSpace.Entity.DefaultAddressBean;
import com.ralrarix.android.VientianeSpace.MyApplication;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Photo.UI.ImageBrowserActivity;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskList_Pushed;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.PayPopwindow;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.app.UserCenter.Models.PicModel;
import com.ralrarix.android.VientianeSpace.app.address.AddressListActivity;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.FileUtil;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.GpsUtils;
import com.ralrarix.android.VientianeSpace.utils.GsonUtils;
import com.ralrarix.android.VientianeSpace.utils.PhotoBitmapUtils;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.zaaach.citypicker.CityPicker;
import com.zaaach.citypicker.adapter.OnPickListener;
import com.zaaach.citypicker.model.City;
import com.zaaach.citypicker.model.HotCity;
import com.zaaach.citypicker.model.LocatedCity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import okhttp3.Call;

/**
 * 任务-求购
 */
@ContentView(R.layout.fragment_buy)
public class BuyFragment extends MilanixTakePhotoFragment implements UITableViewDelegate {

    /**
     * Shared instance handed out by getInstance; it stays set for the life of the process, so
     * later calls return the same fragment object.
     */
    private static BuyFragment instance;

    /**
     * Creates the fragment on the first call only and returns that same object on every call after
     * it.
     */
    public static BuyFragment getInstance() {
        if (instance == null) {
            instance = new BuyFragment();
        }
        return instance;
    }

    /**
     * Subscriptions to the address-selection and commit bus events, made in initEvent and disposed
     * in onDestroyView.
     */
    private Disposable disposable, disposable2;
    @ViewInject(R.id.et_taskcontent)
    public EditText et_taskcontent;
    @ViewInject(R.id.ll_where_from)
    LinearLayout ll_where_from;
    @ViewInject(R.id.tv_address)
    public TextView tv_address;
    @ViewInject(R.id.money)
    public EditText money;
    @ViewInject(R.id.tv_canletime)
    public TextView tv_canletime;
    @ViewInject(R.id.tv_content_length)
    TextView tv_content_length;
    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;
    @ViewInject(R.id.tv_where_from)
    TextView tv_where_from;
    /**
     * Picker for the auto-undo time, rebuilt by canletime() on every tap of that row.
     */
    private TimePickerView canleTime;
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    /**
     * Backing list of the photo grid: photo entries carry a file path, and the one add entry, with
     * no path, sits at the end while fewer than nine photos are held.
     */
    public List<PicModel> picList = new ArrayList<>();
    @ViewInject(R.id.pic_count)
    private TextView pic_count;
    /**
     * Minute-precision format shown in tv_canletime; commit() appends ":00" so the server receives
     * seconds as well.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Form fields of the last commit, rebuilt from scratch on each call to commit().
     */
    private HashMap<String, String> params;
    /**
     * Passed to Activity_TaskList_Pushed when the payment popup closes; it is 0 unless the success
     * dialog's confirm button set it to 1 first.
     */
    int task_process_state = 0;

    /**
     * Seeds the grid with a single add tile and shows it in three columns, with this fragment
     * supplying view holders and binding, then starts loading the default address.
     */
    @Override
    protected void initView(View contentView) {
        picList = new ArrayList<>();
        PicModel picModel = new PicModel();
        picModel.setIsAdd(true);
        picList.add(picModel);
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getActivity(), 3));
        recyclerView.setDelegate(this);
        recyclerView.setDataSource(picList);
        getDefaultAddress();
    }

    @Override
    protected void initEvent() {
        // An address chosen elsewhere arrives on the bus and replaces both the id sent by commit()
        // and the text that commit() checks is non-empty.
        disposable = RxBus.getDefault().toDefaultFlowable(AddressSelectBusBean.class, new Consumer<AddressSelectBusBean>() {
            @Override
            public void accept(AddressSelectBusBean addressSelectBusBean) throws Exception {
                address_id = addressSelectBusBean.address_id;
                tv_address.setText(addressSelectBusBean.address_name);
            }
        });
        // Commit requests arrive on the bus; only those with currentItem 0 are handled here, by
        // asking for confirmation before posting.
        disposable2 = RxBus.getDefault().toDefaultFlowable(BuySaleCommitBusBean.class, new Consumer<BuySaleCommitBusBean>() {
            @Override
            public void accept(BuySaleCommitBusBean busBean) throws Exception {
                if (busBean.currentItem == 0) {
                    final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                    dialog.setContentView(R.layout.dialog_two_title);
                    Window dialogWindow = dialog.getWindow();
                    dialogWindow.setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                    // The dialog is full width and as tall as its content.
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    dialogWindow.setAttributes(lp);
                    dialog.show();
                    dialog.setCanceledOnTouchOutside(false);
                    TextView tv_cancel = dialog.findViewById(R.id.cancel);
                    TextView tv_sure = dialog.findViewById(R.id.sure);
                    TextView tv_title = dialog.findViewById(R.id.title);
                    TextView tv_title2 = dialog.findViewById(R.id.content);
                    tv_title.setText("确定要发布此任务吗?");
                    tv_title2.setVisibility(View.GONE);
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    // The form is posted only after the user confirms, and the dialog is closed
                    // first.
                    tv_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            commit();
                        }
                    });
                }
            }
        });
        et_taskcontent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the current length against the 500-character figure, for example "37/500".
                tv_content_length.setText(s.length() + "/500");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Opens the city picker, whose hot and full city lists are read from bundled JSON assets
        // each time the row is tapped.
        ll_where_from.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    InputStream inputStream = MyApplication.getInstance().getAssets().open("HotCity.json");
                    InputStreamReader inputStreamReader = new InputStreamReader(inputStream);

                    HotCity[] hotCities = GsonUtils.json2Bean(inputStreamReader, HotCity[].class);
                    List<HotCity> hotCityList = Arrays.asList(hotCities);

                    String currentLocCityCode = PreferencesUtil.getInstatnce(getContext()).getString("currentLocCityCode");
                    String currentLocCityName = PreferencesUtil.getInstatnce(getContext()).getString("currentLocCityName");
                    String currentLocCityProvince = PreferencesUtil.getInstatnce(getContext()).getString("currentLocCityProvince");
                    // The located city is only replaced when a name was saved by an earlier
                    // location fix, so otherwise the value from an earlier opening, or null, is
                    // passed to the picker.
                    if (!TextUtils.isEmpty(currentLocCityName)) {
                        locatedCity = new LocatedCity(currentLocCityName, currentLocCityProvince, currentLocCityCode);
                    }

                    InputStream inputStream2 = MyApplication.getInstance().getAssets().open("cities.json");
                    InputStreamReader inputStreamReader2 = new InputStreamReader(inputStream2);
                    City[] mCityList = GsonUtils.json2Bean(inputStreamReader2, City[].class);
                    ArrayList<City> mCities = new ArrayList<>(Arrays.asList(mCityList));
                    CityPicker.from(getActivity())
                            .enableAnimation(true)
                            .setLocatedCity(locatedCity)
                            .setHotCities(hotCityList)
                            .setAllCities(mCities)
                            .setOnPickListener(new OnPickListener() {
                                @Override
                                public void onPick(int position, City city) {
                                    // The picked city's code becomes order_city in commit(); if no
                                    // city is ever picked, the empty initial value is sent.
                                    tv_where_from.setText(city.getName());
                                    cityCode = city.getCode();
                                }

                                @Override
                                public void onCancel() {
                                    Toast.makeText(getApplicationContext(), "取消选择", Toast.LENGTH_SHORT).show();
                                }

                                // Locating builds a fresh client first; on API levels above 22 it
                                // only starts when GPS is on, and otherwise the GPS settings are
                                // opened and no location is requested.
                                @Override
                                public void onLocate() {
                                    // 开始定位
                                    initLocation();

                                    //GPS 判断
                                    if (android.os.Build.VERSION.SDK_INT > 22) {
                                        if (GpsUtils.checkGPSIsOpen(getContext())) {//开了定位服务
                                            startLocation();
                                        } else {//没有打开GPS
                                            GpsUtils.openGPSSettings(getContext());
                                        }
                                    } else {
                                        mLocClient.start();
                                    }
                                }
                            })
                            .show();
                } catch (Exception e) {
                    // Any failure while reading or parsing the assets lands here, and the picker
                    // is not shown.
                    e.printStackTrace();
                }

            }
        });

    }

    @Event(R.id.address)
    private void address(View view) {
        // Opens the address list; the selection comes back through the AddressSelectBusBean
        // subscription set up in initEvent.
        startActivity(AddressListActivity.class, "我的收货地址");
    }

    @Event(R.id.ll_canletime)
    private void canletime(View view) {
        // The picker must be built before it is titled and shown, because canleTime is null until
        // canletime() runs.
        canletime();
        canleTime.setTitleText("请选择自动撤销时间");
        canleTime.show();
    }

    /**
     * Id of the delivery address, set by the default-address request or by an address bus event,
     * and sent by commit().
     */
    private String address_id;


    /*********************************************提交附近求购**************************************************************************************************/

    LocatedCity locatedCity;


    /**
     * Checks content, address, price and auto-undo time in that order, stops at the first empty
     * one with a warning, then posts the form with the photos attached.
     */
    private void commit() {
        String content = et_taskcontent.getText().toString().trim();
        if (StringUtils.isEmpty(content)) {
            showWarningOnMainThread("请输入任务内容");
            return;
        }
        String address = tv_address.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            showWarningOnMainThread("请填写收货地址");
            return;
        }
        String price = money.getText().toString().trim();
        if (StringUtils.isEmpty(price)) {
            showWarningOnMainThread("请输入价格");
            return;
        }
        String time = tv_canletime.getText().toString().trim();
        if (StringUtils.isEmpty(time)) {
            showWarningOnMainThread("请选择自动撤销时间");
            return;
        }
        params = new HashMap<>();
        params.put("address_id", address_id);
        params.put("content", content);
        params.put("bounty", price);
        params.put("type", "10");
        // cityCode is empty unless a city was picked in the city picker.
        params.put("order_city", cityCode);
        // The picker text has only minutes, so for a time shown as "12:30" the value sent ends in
        // "12:30:00".
        params.put("auto_undo_time", time + ":00");
        PostFormBuilder builder = OkhttpHelper.post(getContext());
        // The add tile has no path and is skipped, so only photo entries are attached; each part
        // name uses its list index, giving buy_imgs0, buy_imgs1 and so on, under a random UUID
        // file name.
        for (int i = 0; i < picList.size(); i++) {
            String filePath = picList.get(i).getUrl();
            if (StringUtils.isEmpty(filePath)) {
                continue;
            }
            file = new File(filePath);
            String fileId = UUID.randomUUID().toString().trim();
            builder.addFile("buy_imgs" + i, fileId + ".jpeg", file);
        }
        builder.url(HttpUrls.RELEASE_BUY_TASK_V2)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmisLoging();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            dissmisLoging();
                            JSONObject jsonObject = JSON.parseObject(response);
                            String error_code = jsonObject.getString("error_code");
                            String error_message = jsonObject.getString("error_message");
                            // "0000" marks success; the order id and amount to pay are then read
                            // from response_param and passed to the payment popup on the UI
                            // thread.
                            if (TextUtils.equals("0000", error_code)) {
                                JSONObject response_param = jsonObject.getJSONObject("response_param");
                                final String payment_amount = response_param.getString("payment_amount");
                                final String order_id = response_param.getString("order_id");
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSuccess(payment_amount, order_id);
                                    }
                                });
                            } else {
                                // Any other code is handed to RequestResult.error with the
                                // server's message; parsing failures are caught and ignored, so
                                // the user sees nothing further.
                                RequestResult.error(getActivity(), error_code, error_message);
                            }
                        } catch (Exception e) {

                        }
                    }
                });
    }

    private PayPopwindow payPopwindow;

    /**
     * Shows the payment popup for the created order, paid through the balance-payment URL; its
     * callback shows a success dialog, and whenever the popup closes the user is moved on to the
     * pushed-task list.
     */
    private void showSuccess(String payment_amount, String order_id) {
        String payInterface = HttpUrls.BALANCE_PAY_RELEASE_BUY_TASK;
        payPopwindow = new PayPopwindow(getContext(), order_id, payment_amount, payInterface , new OnCallBack() {
            @Override
            public void callBack() {
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_success);
                Window dialogWindow = dialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
                TextView tv_sure = dialog.findViewById(R.id.sure);
                // Confirming the success dialog broadcasts a "tasksend" refresh message, marks the
                // state as 1 and closes both the dialog and the popup, which triggers the dismiss
                // listener below.
                tv_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type", "tasksend");
                        RefreshSender.getInstances().sendMessage(jsonObject.toJSONString());
                        task_process_state = 1;
                        dialog.dismiss();
                        payPopwindow.dismiss();
                    }
                });
            }
        });
        // Runs on every dismissal, paid or not: it releases the popup's subscription, opens the
        // pushed-task list with the current task_process_state and finishes the host activity.
        payPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (payPopwindow.disposable != null && !payPopwindow.disposable.isDisposed()) {
                    payPopwindow.disposable.dispose();
                }
                Intent intent = new Intent(getContext(), Activity_TaskList_Pushed.class);
                intent.putExtra("task_process_state", task_process_state);
                startActivity(intent);
                getActivity().finish();
            }
        });
        payPopwindow.show(scrollview);
    }

    /**
     * Builds a picker starting at the current time with year through minute columns and no seconds
     * column; a choice is written to tv_canletime in the sdf format that commit() later extends
     * with ":00".
     */
    private void canletime() {
        canleTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                tv_canletime.setText(sdf.format(date));
            }
        })
                .setDate(Calendar.getInstance())
                .setDividerColor(Color.RED)
                .setSubmitColor(Color.RED)
                .setCancelColor(Color.RED)
                .setContentTextSize(18)
                .setType(new boolean[]{true, true, true, true, true, false})
                .setLabel("年", "月", "日", "时", "分", "秒")
                .setLineSpacingMultiplier(1.5f)
                .isCenterLabel(false)
                .build();
    }


    @Override
    protected void oberserMsg(String msg, JSONObject jsonObject) {
        String type = jsonObject.getString("type");
        if ("sale_pic".equals(type)) {
            JSONArray images = jsonObject.getJSONArray("images");
            ArrayList<String> picsList = (ArrayList<String>) images.toJavaList(String.class);
            up(picsList);
        }
    }

    /**
     * Holds the photo and delete images of one grid cell; clicks are wired in onBindData rather
     * than in this holder.
     */
    private class ViewHolder extends BaseViewHolder {
        private ImageView pic, delete;

        public ViewHolder(View itemView) {
            super(itemView);
            pic = itemView.findViewById(R.id.pic);
            delete = itemView.findViewById(R.id.delete);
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
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Every cell, add tile or photo, uses the same item layout; onBindData decides how it
        // looks.
        View layout = LayoutInflater.from(getActivity()).inflate(R.layout.item_add_pic, null, false);
        return new ViewHolder(layout);
    }

    @Override
    public void onBindData(BaseViewHolder viewHolder, final int position) {
        final ViewHolder holder = (ViewHolder) viewHolder;
        final PicModel model = picList.get(position);
        if (model.isAdd()) {
            holder.pic.setImageResource(R.drawable.addpic);
            holder.delete.setVisibility(View.GONE);
        } else {
            Bitmap bitmap = BitmapFactory.decodeFile(model.getUrl());
            holder.pic.setImageBitmap(bitmap);
            holder.delete.setVisibility(View.VISIBLE);
        }
        holder.pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the add tile opens the source dialog; tapping a photo opens the browser
                // at that photo.
                if (model.isAdd()) {
                    if (picList.size() > 9 && !picList.get(picList.size() - 1).isAdd()) {
                        showWarning("上传图片已达上限");
                        return;
                    }
                    onPic();
                } else {
                    if (list == null) {
                        list = new ArrayList<>();
                    }
                    list.clear();
                    // The browser list holds only entries with a path, and since the add tile is
                    // always last, each photo keeps the same index here as in picList.
                    for (int i = 0; i < picList.size(); i++) {
                        String url = picList.get(i).getUrl();
                        if (!StringUtils.isEmpty(url)) {
                            list.add(url);
                        }
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("position", position);
                    bundle.putString("image_type", "image_album");
                    bundle.putSerializable("images", (Serializable) list);
                    // The browser is told the images are local files and opens at the tapped
                    // position.
                    bundle.putBoolean("is_local_picture", true);
                    showLoging();
                    startActivity(ImageBrowserActivity.class, "图片浏览", bundle);
                }
            }
        });
        // Deleting removes the entry at this position and, when the list had been full so the last
        // entry is now a photo, appends the add tile again; the browser list is trimmed at the
        // same index and the counter updated.
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    picList.remove(position);
                    PicModel picModel = picList.get(picList.size() - 1);
                    if (!picModel.isAdd()) {
                        PicModel model = new PicModel();
                        model.setIsAdd(true);
                        picList.add(model);
                    }
                    recyclerView.setDataSource(picList);
                    list.remove(position);
                    // Any exception from the steps above is caught and ignored, so the grid may
                    // stay as it was.
                    pic_count.setText(getPicCount() + "/9");
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Asks for at most 10 minus the list size new photos, which counts the add tile: with three
     * photos and the tile the size is 4, so six more can be chosen.
     */
    private void onPic() {
        FileUtil.showSelectDialog(this, "", 10 - picList.size());
    }

    /**
     * Paths of the photos shown in the browser, rebuilt on each photo tap and kept aligned with
     * picList by the delete handler.
     */
    private List<String> list;

    /**
     * A taken or picked photo first has its rotation corrected and then passes through the
     * parent's handling before it is added to the grid under the corrected path.
     */
    @Override
    public void takeSuccess(String filePath) {
        filePath = PhotoBitmapUtils.amendRotatePhoto(filePath, getContext());
        super.takeSuccess(filePath);
        upFile(filePath);
    }

    private void up(ArrayList<String> picsList) {
        for (int i = 0; i < picsList.size(); i++) {
            String filePath = picsList.get(i);
            upFile(filePath);
        }
    }

    /**
     * Inserts the photo just before the last entry, which is the add tile while the grid is not
     * full; when the list reaches ten entries, nine photos and the tile, index 9 is removed so the
     * tile disappears and no further photos can be added from the grid.
     */
    private void upFile(String filePath) {
        PicModel picModel = new PicModel();
        picModel.setIsAdd(false);
        picModel.setUrl(filePath);
        picList.add(picList.size() - 1, picModel);
        if (picList.size() == 10) {
            picList.remove(9);
        }
        recyclerView.setDataSource(picList);
        // The counter shows photos only, for example "3/9" for three photos plus the add tile.
        pic_count.setText(getPicCount() + "/9");
    }

    /**
     * Counts the entries that are not the add tile, which is the number of photos held.
     */
    private int getPicCount() {
        int count = 0;
        for (int i = 0; i < picList.size(); i++) {
            PicModel picModel = picList.get(i);
            if (!picModel.isAdd()) {
                count++;
            }
        }
        return count;
    }

    /**
     * Location client for the picker's locate action, replaced on each locate by initLocation and
     * stopped in onDestroyView.
     */
    LocationClient mLocClient;
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * Saves the located city's code, name and province under the same preference keys that the
     * city row reads, then reports the city to the open picker so it can show the result.
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null fix is ignored and nothing is saved.
            if (location == null)
                return;
            String currentLocCityCode = location.getCityCode();
            String currentLocCityName = location.getCity();
            String currentLocCityProvince = location.getProvince();
            PreferencesUtil.getInstatnce(getContext()).save("currentLocCityCode", currentLocCityCode);
            PreferencesUtil.getInstatnce(getContext()).save("currentLocCityName", currentLocCityName);
            PreferencesUtil.getInstatnce(getContext()).save("currentLocCityProvince", currentLocCityProvince);
            CityPicker.from(getActivity()).locateComplete(new LocatedCity(currentLocCityName, currentLocCityProvince, currentLocCityCode), 132);
        }
    }

    private void initLocation() {
        // A new client and listener registration is created on every locate tap, after the
        // previous client is stopped; onDestroyView stops the last one.
        if (mLocClient != null) {
            mLocClient.stop();
        }
        mLocClient = new LocationClient(getContext());
        mLocClient.registerLocationListener(myListener); //注册监听函数
        // GPS is enabled and address details are requested, since the listener reads city,
        // province and city code from the result.
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        // 需要地址信息
        option.setIsNeedAddress(true);
        mLocClient.setLocOption(option);
    }

    /**
     * On API levels above 22, gathers whichever of the four listed permissions are not granted and
     * requests them with request code 1; in that case the client is not started here, and it only
     * starts when all four are already granted or on older API levels.
     */
    private void startLocation() {
        if (android.os.Build.VERSION.SDK_INT > 22) {
            List<String> permissionList = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (!permissionList.isEmpty()) {//请求权限方法
                String[] permissions = permissionList.toArray(new String[permissionList.size()]);//将List转为数组
                ActivityCompat.requestPermissions(getActivity(), permissions, 1);
            } else {
                mLocClient.start();
            }
        } else {
            mLocClient.start();
        }

    }

    /**
     * City code picked in the city picker; it starts empty and is sent as order_city.
     */
    private String cityCode = "";

    /**
     * Loads the user's default address when there is a network connection and a stored user; the
     * stored token is sent as a bearer Authorization header along with the OS type and app version
     * name.
     */
    private void getDefaultAddress() {
        if (!SystemUtil.isNetworkConnected()) {
            showWarning("请检查网络连接");
            return;
        }
        showLoging();
        JSONObject jo = PreferencesUtil.getInstatnce(getContext()).getUser();
        if (jo != null) {
            JSONObject header = jo.getJSONObject("common_header");
            OkHttpUtils.get()
                    .url(HttpUrls.DEFAULT_ADDRESS)
                    .addHeader("Authorization", " Bearer " + header.getString("token"))
                    .addHeader("os_type", "android")
                    .addHeader("ver", APKVersionCodeUtils.getVerName(getContext()))
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dissmisLoging();
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                dissmisLoging();
                                DefaultAddressBean defaultAddressBean = JSON.parseObject(response, DefaultAddressBean.class);
                                String error_code = defaultAddressBean.error_code;
                                // On success the first entry of address_list supplies the id and a
                                // label built from city, address and detail; if the list is empty,
                                // get(0) throws and the catch leaves the address unset.
                                if (TextUtils.equals("0000", error_code)) {
                                    DefaultAddressBean.ResponseParamBean.AddressListBean bean = defaultAddressBean.response_param.address_list.get(0);
                                    address_id = bean.id;
                                    tv_address.setText(bean.city + bean.address + bean.address_detail);
                                } else {
                                    // Other codes are reported through RequestResult.error with
                                    // the server's message.
                                    RequestResult.error((MilanixActivity) getActivity(), error_code, defaultAddressBean.error_message);
                                }
                            } catch (Exception e) {

                            }

                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        // Ends both bus subscriptions and the location client with the view, so later events do
        // not touch views that have been destroyed.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        if (disposable2 != null && !disposable2.isDisposed()) {
            disposable2.dispose();
        }
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // The framework's own view teardown runs only after the subscriptions and location client
        // above have been ended.
        super.onDestroyView();
    }
}
