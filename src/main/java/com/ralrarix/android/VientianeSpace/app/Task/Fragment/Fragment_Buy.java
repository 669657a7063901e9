/*
 * Drives a form for publishing a "buy" task: the user enters content, a delivery address, a price
 * and an auto-undo time, and can attach images chosen through an action sheet. The default address
 * is fetched on start, and a later choice from the address list arrives as an RxBus event that
 * overwrites both address_id and the visible text. Submission is started by a BuySaleCommitBusBean
 * event, not by a button in this form; it opens a confirmation dialog, and confirming runs
 * commit(). A successful post returns an amount and an order id, which open PayPopwindow. Closing
 * that popup always opens the pushed-task list, passing task_process_state, and finishes the host
 * activity.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.comm.RefreshSender;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.rxbus.RxBus;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.ralrarix.android.VientianeSpace.Entity.AddressSelectBusBean;
import com.ralrarix.android.VientianeSpace.Entity.BuySaleCommitBusBean;
import com.ralrarix.android.VientianeSpace.Entity.DefaultAddressBean;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskList_Pushed;
import com.ralrarix.android.VientianeSpace.app.Task.popwindow.PayPopwindow;
import com.ralrarix.android.VientianeSpace.app.Topic.Interface.OnCallBack;
import com.ralrarix.android.VientianeSpace.app.adapter.GridImageAdapter;
import com.ralrarix.android.VientianeSpace.app.address.AddressListActivity;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.APKVersionCodeUtils;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.IosDialog;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.OnSheetMyItemClickListner;
import com.ralrarix.android.VientianeSpace.views.Dialogs.IOSDialog.SheetItem;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;

/**
 * Views are bound through the layout annotation and the ViewInject fields, so these fields are
 * only usable once the base fragment has injected them.
 */
@ContentView(R.layout.fragment_task_buy)
public class Fragment_Buy extends MilanixFragment {

    @ViewInject(R.id.et_taskcontent)
    private EditText et_taskcontent;

    @ViewInject(R.id.tv_address)
    private TextView tv_address;

    @ViewInject(R.id.money)
    private EditText money;

    @ViewInject(R.id.tv_canletime)
    private TextView tv_canletime;

    @ViewInject(R.id.scrollview)
    private ScrollView scrollview;

    /**
     * Shows the live length of the task content as "n/500", updated by the watcher set up in
     * initEvent.
     */
    @ViewInject(R.id.tv_content_length)
    TextView tv_content_length;

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;

    /**
     * Created again for each successful submission in showSuccess; both its success callback and
     * its dismiss listener read this field.
     */
    private PayPopwindow payPopwindow;
    /**
     * Formats to minute precision, so commit appends ":00" to send a full seconds field, turning
     * yyyy-MM-dd HH:mm into yyyy-MM-dd HH:mm:00.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    /**
     * Replaced by a newly built picker each time the time row is tapped.
     */
    private TimePickerView canleTime;
    /**
     * Subscription to address-selection events; disposed in onDestroyView together with
     * disposable2.
     */
    private Disposable disposable;
    /**
     * Subscription to commit events; also disposed in onDestroyView.
     */
    private Disposable disposable2;
    /**
     * Rebuilt from scratch on every commit, so values from an earlier attempt never carry over.
     */
    private HashMap<String, String> params;
    /**
     * Set by the default-address response or by an address-selection event, whichever arrives
     * last; commit sends it as the address_id form field.
     */
    private String address_id;
    /**
     * Stays 0 unless the user confirms the payment-success dialog, which sets it to 1; the value
     * is passed to Activity_TaskList_Pushed when the payment popup closes.
     */
    int task_process_state = 0;


    /**
     * 最大选择参数
     */
    private int maxSelectNum = 9;

    /**
     * 容器
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * 图片选择适配器
     */
    private GridImageAdapter adapter;

    /**
     * 主题
     */
    private int themeId = R.style.picture_default_style;


    /**
     * 选择图片回调
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        // Opens an action sheet with two items, whose ids (1 for camera, 2 for gallery) are the
        // values the listener's switch receives.
        @Override
        public void onAddPicClick() {

            IosDialog dialog = new IosDialog(getContext());
            ArrayList<SheetItem> sheetItemArrayList = new ArrayList<>();
            sheetItemArrayList.add(new SheetItem("拍照", 1));
            sheetItemArrayList.add(new SheetItem("选择照片", 2));
            dialog.setSheetItems(sheetItemArrayList, new OnSheetMyItemClickListner() {
                @Override
                public void onClickItem(int i) {

                    // The id given to each SheetItem selects the branch; any other id does
                    // nothing.
                    switch (i) {


                        case 1:

                            // The camera branch lets only the remaining slots be filled: with 3
                            // images already in selectList, maxSelectNum - 3 allows up to 6 more.
                            // The result goes to the activity passed to create, tagged with the
                            // request code CHOOSE_REQUEST.
                            PictureSelector.create(getActivity())
                                    .openCamera(PictureMimeType.ofImage())
                                    .theme(themeId)// 主题样式设置 具体参考 values/styles
                                    .maxSelectNum(maxSelectNum - selectList.size())// 最大图片选择数量 int
                                    .minSelectNum(1)// 最小选择数量 int
                                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                                    .previewImage(false)// 是否可预览图片 true or false
                                    .previewVideo(false)// 是否可预览视频 true or false
                                    .enablePreviewAudio(false) // 是否可播放音频 true or false
                                    .isCamera(false)// 是否显示拍照按钮 true or false
                                    .enableCrop(false)// 是否裁剪 true or false
                                    .compress(true)// 是否压缩 true or false
                                    .cropCompressQuality(60)//原图压缩至60
                                    .isGif(true)//是否显示gif图片 true or false
                                    .freeStyleCropEnabled(false)// 裁剪框是否可拖拽 true or false
                                    .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为否
                                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为否
                                    .openClickSound(false)// 是否开启点击声音 true or false
                                    .previewEggs(false)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                                    .forResult(PictureConfig.CHOOSE_REQUEST);


                            // Break keeps the camera branch from falling through into the gallery
                            // branch.
                            break;
                        // The gallery branch uses the same remaining-slot limit and request code
                        // as the camera branch, shows 3 images per row and compresses
                        // asynchronously.
                        case 2:

                            // 多图选择
                            PictureSelector.create(getActivity())
                                    .openGallery(PictureMimeType.ofImage())
                                    .theme(themeId)// 主题样式设置 具体参考 values/styles
                                    .maxSelectNum(maxSelectNum - selectList.size())// 最大图片选择数量 int
                                    .minSelectNum(1)// 最小选择数量 int
                                    .imageSpanCount(3)// 每行显示个数 int
                                    .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                                    .previewImage(false)// 是否可预览图片 true or false
                                    .previewVideo(false)// 是否可预览视频 true or false
                                    .enablePreviewAudio(false) // 是否可播放音频 true or false
                                    .isCamera(false)// 是否显示拍照按钮 true or false
                                    .isZoomAnim(true)// 图片列表点击 缩放效果 默认true
                                    .enableCrop(false)// 是否裁剪 true or false
                                    .compress(true)// 是否压缩 true or false
                                    .cropCompressQuality(60)
                                    .synOrAsy(false)//同步true或异步false 压缩 默认同步
                                    .isGif(true)//是否显示gif图片 true or false
                                    .freeStyleCropEnabled(true)// 裁剪框是否可拖拽 true or false
                                    .circleDimmedLayer(false)// 是否圆形裁剪 true or false
                                    .showCropFrame(false)// 是否显示裁剪矩形边框 圆形裁剪时建议设为否
                                    .showCropGrid(false)// 是否显示裁剪矩形网格 圆形裁剪时建议设为否
                                    .openClickSound(false)// 是否开启点击声音 true or false
                                    .minimumCompressSize(100)// 小于100kb的图片不压缩
                                    .forResult(PictureConfig.CHOOSE_REQUEST);
                            break;
                        default:
                            break;
                    }

                }
            });
            // Shown only after the items and listener are set, so the sheet is complete when it
            // appears.
            dialog.show();
        }
    };

    @Override
    protected void initView(View view) {

        // Three-column vertical grid, matching the gallery's three images per row.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(getContext(), onAddPicClickListener);
        // The adapter is given selectList and the same maximum of 9 that the pickers use to work
        // out the remaining slots.
        adapter.setList(selectList);
        adapter.setSelectMax(maxSelectNum);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new GridImageAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // Only media the helper classifies as an image opens the external preview;
                // other types do nothing.
                if (selectList.size() > 0) {
                    // The position indexes selectList directly, and pictureToVideo turns the
                    // stored mime string into a type constant for the switch.
                    LocalMedia media = selectList.get(position);
                    String pictureType = media.getPictureType();
                    int mediaType = PictureMimeType.pictureToVideo(pictureType);
                    switch (mediaType) {
                        case PictureConfig.TYPE_IMAGE:
                            // 预览照片
                            PictureSelector.create(getActivity()).themeStyle(themeId).openExternalPreview(position, selectList);
                            break;
                        default:
                            break;
                    }
                }
            }
        });

        //默认先获取地址信息
        getDefaultAddress();
    }

    @Override
    protected void initEvent() {

        // Each selection event replaces both the id sent on commit and the text shown, keeping the
        // two in step.
        disposable = RxBus.getDefault().toDefaultFlowable(AddressSelectBusBean.class, new Consumer<AddressSelectBusBean>() {
            @Override
            public void accept(AddressSelectBusBean b) throws Exception {

                address_id = b.address_id;
                tv_address.setText(b.address_name);
            }
        });
        // Only an event whose currentItem is 0 opens the confirmation dialog; any other value is
        // ignored by this fragment.
        disposable2 = RxBus.getDefault().toDefaultFlowable(BuySaleCommitBusBean.class, new Consumer<BuySaleCommitBusBean>() {
            @Override
            public void accept(BuySaleCommitBusBean b) throws Exception {

                if (b.currentItem == 0) {
                    // The confirmation dialog is stretched to full width and centred, with its
                    // body text hidden so only the title question shows.
                    final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                    dialog.setContentView(R.layout.dialog_two_title);
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.CENTER);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(params);
                    dialog.show();
                    // Touching outside does not close the dialog, so the user has to choose cancel
                    // or confirm.
                    dialog.setCanceledOnTouchOutside(false);
                    TextView tv_cancel = dialog.findViewById(R.id.cancel);
                    TextView tv_sure = dialog.findViewById(R.id.sure);
                    TextView tv_title = dialog.findViewById(R.id.title);
                    TextView content = dialog.findViewById(R.id.content);
                    tv_title.setText("确定要发布此任务吗?");
                    content.setVisibility(View.GONE);
                    tv_cancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dialog.dismiss();
                        }
                    });
                    tv_sure.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            //提交
                            dialog.dismiss();
                            // The dialog is dismissed before commit runs, so a validation warning
                            // from commit is not shown behind it.
                            commit();
                        }
                    });

                }


            }
        });

        // Only onTextChanged does any work; the other two callbacks are required by TextWatcher
        // and left empty.
        et_taskcontent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For example, 12 typed characters show "12/500"; the watcher only displays the
                // count and does not enforce the limit.
                tv_content_length.setText(s.length() + "/500");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Loads the user's default address from the server and fills address_id and the address text
     * from the first entry returned.
     */
    private void getDefaultAddress() {

        // With no connection the method shows a warning and returns before the loading animation
        // starts or any request is made.
        if (!SystemUtil.isNetworkConnected()) {

            showWarning("请检查网络连接");
            return;
        }

        //开启动画
        showLoging();
        // The stored user JSON supplies the token from its common_header object; with no stored
        // user, the method returns without sending a request.
        JSONObject jsonObject = PreferencesUtil.getInstatnce(getContext()).getUser();
        if (jsonObject == null) {
            return;
        }

        JSONObject header = jsonObject.getJSONObject("common_header");
        // A GET request carries the token as the Authorization value, plus the platform and the
        // app's version name as headers.
        OkHttpUtils.get().url(HttpUrls.DEFAULT_ADDRESS)
                .addHeader("Authorization", " Bearer " + header.getString("token"))
                .addHeader("os_type", "android")
                .addHeader("ver", APKVersionCodeUtils.getVerName(getContext()))
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // A transport failure only hides the loading animation; the address fields
                        // keep whatever they held.
                        dissmisLoging();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {

                            // The loading animation is hidden before parsing, so it also closes
                            // when parsing fails and the empty catch swallows the exception.
                            dissmisLoging();
                            DefaultAddressBean b = JSON.parseObject(response, DefaultAddressBean.class);
                            String error_code = b.error_code;
                            // "0000" is the success code the responses in this fragment are
                            // checked against.
                            if (TextUtils.equals("0000", error_code)) {

                                // The first entry of address_list is used as the default; if the
                                // list is empty, get(0) throws and the catch leaves the fields
                                // unchanged.
                                DefaultAddressBean.ResponseParamBean.AddressListBean addressListBean = b.response_param.address_list.get(0);
                                address_id = addressListBean.id;

                                // City, address and detail are joined with no separator to form
                                // the displayed text.
                                tv_address.setText(addressListBean.city + addressListBean.address + addressListBean.address_detail);
                            } else {

                                // Any other code is passed with its message to RequestResult.error
                                // for handling.
                                RequestResult.error((MilanixActivity) getActivity(), error_code, b.error_message);
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }


    /**
     * 选择地址
     *
     * @param view
     */
    @Event(value = {R.id.ly_address})
    private void address(View view) {
        // The chosen address comes back through the AddressSelectBusBean subscription set up in
        // initEvent, not through a result callback.
        startActivity(AddressListActivity.class, "我的收货地址");
    }


    /**
     * 选择自动撤销时间
     *
     * @param v
     */
    @Event(R.id.ly_canletime)
    private void canletime(View v) {

        // Builds a fresh picker, then sets its title and shows it; the title and show calls depend
        // on the picker built first.
        canletime();
        canleTime.setTitleText("请选择自动撤销时间");
        canleTime.show();
    }

    /**
     * Checks content, address text, price and undo time in that order, warns and stops at the
     * first empty one, then posts the form.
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


        // The price is sent as the trimmed string without being parsed as a number, so its format
        // is left for the server to check.
        String price = money.getText().toString().trim();
        if (StringUtils.isEmpty(price)) {
            showWarningOnMainThread("请输入价格");
            return;
        }


        String canletime = tv_canletime.getText().toString().trim();
        if (StringUtils.isEmpty(canletime)) {
            showWarningOnMainThread("请选择自动撤销时间");
            return;
        }

        params = new HashMap<>();
        params.put("address_id", address_id);
        params.put("content", content);
        params.put("bounty", price);
        // The type value "10" marks this submission as a buy task, as the trailing note says.
        params.put("type", "10");//求购
        // Adds seconds to the minute-precision picker text so the server receives a full time.
        params.put("auto_undo_time", canletime + ":00");

        // OkhttpHelper.post supplies the request builder for this form post.
        PostFormBuilder builder = OkhttpHelper.post(getContext())
                .url(HttpUrls.RELEASE_BUY_TASK_V2);

        builder.params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dissmisLoging();
                    }

                    @Override
                    public void onResponse(String response, int id) {

                        try {
                            // On success, the response_param object gives the payment amount and
                            // order id that showSuccess needs.
                            dissmisLoging();
                            JSONObject jsonObject = JSON.parseObject(response);
                            String error_code = jsonObject.getString("error_code");
                            String error_message = jsonObject.getString("error_message");

                            if (TextUtils.equals("0000", error_code)) {

                                JSONObject response_param = jsonObject.getJSONObject("response_param");
                                final String payment_amount = response_param.getString("payment_amount");
                                final String order_id = response_param.getString("order_id");

                                // The payment popup is opened through runOnUiThread so its views
                                // are created on the main thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSuccess(payment_amount, order_id);
                                    }
                                });

                            } else {

                                // A code other than "0000" is passed with its message to
                                // RequestResult.error, and no payment popup opens.
                                RequestResult.error(getActivity(), error_code, error_message);
                            }
                        } catch (Exception e) {
                        }

                    }
                });


    }


    /**
     * Opens the payment popup for the new order, anchored to the scroll view; the balance-pay URL
     * is the one for buy tasks.
     */
    private void showSuccess(final String payment_amount, final String order_id) {

        String balanceurl = HttpUrls.BALANCE_PAY_RELEASE_BUY_TASK;

        // The callback runs when PayPopwindow reports success, and shows a full-width success
        // dialog that cannot be closed by touching outside it.
        payPopwindow = new PayPopwindow(getContext(), order_id, payment_amount, balanceurl, new OnCallBack() {
            @Override
            public void callBack() {
                final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
                dialog.setContentView(R.layout.dialog_success);
                Window window = dialog.getWindow();
                window.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = WindowManager.LayoutParams.MATCH_PARENT;
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                window.setAttributes(params);
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);

                TextView sure = dialog.findViewById(R.id.sure);

                sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        //刷新我的任务列表

                        JSONObject jsonObjectR = new JSONObject();
                        // Sends a refresh message of type "tasksend" so task lists that listen
                        // through RefreshSender can reload.
                        jsonObjectR.put("type", "tasksend");
                        RefreshSender.getInstances().sendMessage(jsonObjectR.toJSONString());

                        // Must be set before the popup is dismissed, because the dismiss listener
                        // reads it when starting the next activity.
                        task_process_state = 1;

                        dialog.dismiss();
                        // Dismissing the popup here fires its dismiss listener, which carries out
                        // the navigation.
                        payPopwindow.dismiss();
                    }
                });
            }
        });

        // The listener runs however the popup closes, so the task list opens with state 0 when it
        // closes without the success dialog being confirmed.
        payPopwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

                // Disposes the popup's own subscription, if still active, before leaving the
                // screen.
                if (payPopwindow.disposable != null && !payPopwindow.disposable.isDisposed()) {

                    payPopwindow.disposable.dispose();
                }

                Intent intent = new Intent(getContext(), Activity_TaskList_Pushed.class);
                intent.putExtra("task_process_state", task_process_state);
                startActivity(intent);
                // The host activity is finished after the task list starts, so going back does not
                // return to this form.
                getActivity().finish();
            }
        });
        // The scroll view is the popup's anchor view.
        payPopwindow.show(scrollview);
    }


    /**
     * The picker starts at the current time and shows year through minute with seconds hidden,
     * which matches the sdf pattern.
     */
    private void canletime() {
        canleTime = new TimePickerBuilder(getActivity(), new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                // The chosen date is written in sdf format, and commit later reads this text as
                // the auto-undo time.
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


    /**
     * Reads the message's type field; for "sale_pic", the "images" array is converted to a list of
     * strings.
     */
    @Override
    protected void oberserMsg(String msg, JSONObject jsonObject) {

        String type = jsonObject.getString("type");

        if ("sale_pic".equals(type)) {

            JSONArray urlslist = jsonObject.getJSONArray("images");

            ArrayList<String> urls = (ArrayList<String>) urlslist.toJavaList(String.class);

        }
    }


    @Override
    public void onDestroyView() {

        // Both subscriptions are disposed before the view is torn down, so later bus events no
        // longer reach the form's views.
        if (disposable != null && !disposable.isDisposed()) {

            disposable.dispose();
        }

        if (disposable2 != null && !disposable2.isDisposed()) {

            disposable2.dispose();
        }
        super.onDestroyView();
    }
}
