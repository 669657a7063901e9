/*
 * Shows a two-column staggered grid of tasks fetched page by page from the server, filtered by a
 * scope and a task type that the user picks through a popup and three tabs. Tab clicks,
 * pull-to-refresh, load-more and onStart all either reset or advance the shared page counter and
 * then call requestData. requestData reads the shared page, scope and type fields and either
 * replaces or appends the adapter's data. The Baidu location client only stores the city code,
 * which becomes the scope when the popup's nearby option is picked. Tapping a card opens a detail
 * screen chosen by task type and ownership, and the card's operate button confirms, posts an
 * accept request and then opens a follow-up screen.
 */
package com.ralrarix.android.VientianeSpace.app.Task.Fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ralrarix.android.VientianeSpace.Entity.HomeTaskBean;
import com.ralrarix.android.VientianeSpace.MyApplication;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Buy_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Buy_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_GoOut_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_GoOut_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Social_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Social_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskList_Pulled;
import com.ralrarix.android.VientianeSpace.app.adapter.TaskAdapter;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.OkhttpHelper;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.IsLoginUtil;
import com.ralrarix.android.VientianeSpace.utils.SystemUtil;
import com.ralrarix.android.VientianeSpace.views.pop.CustomPopWindow;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.List;

import okhttp3.Call;

@ContentView(R.layout.fragment_task_list)
public class Fragment_Task extends MilanixFragment implements BDLocationListener {

    @ViewInject(R.id.tv_tab_all)
    private TextView tv_tab_all;
    @ViewInject(R.id.tv_tab_buy)
    private TextView tv_tab_buy;
    @ViewInject(R.id.tv_tab_sale)
    private TextView tv_tab_sale;
    @ViewInject(R.id.tv_tab_social)
    private TextView tv_tab_social;

    @ViewInject(R.id.smartRefreshLayout)
    private SmartRefreshLayout smartRefreshLayout;

    @ViewInject(R.id.recyclerView)
    RecyclerView recyclerView;

    /**
     * Holds the list from the latest successful list response, so after a load-more it is only
     * that page's items.
     */
    private List<HomeTaskBean.ResponseParamBean.MissionListBean.DataBean> data;
    @ViewInject(R.id.ll_empty)
    private LinearLayout ll_empty;
    @ViewInject(R.id.iv_emptyzo)
    private ImageView iv_emptyzo;
    @ViewInject(R.id.textViewMessage)
    private TextView textViewMessage;

    private TaskAdapter mTaskAdapter;

    private LocationClient mLocClient;

    /**
     * The next page to request. It is reset to 1 before a fresh load and raised by one after each
     * non-empty response.
     */
    private int page;
    /**
     * Task type filter sent with each request: an empty string for no filter, or the code of the
     * selected tab ("10", "11" or "30").
     */
    private String type = "";
    /**
     * Scope sent with each request. It starts as "0000", the same value the popup's tv_all option
     * restores, and takes the city code when tv_area is picked.
     */
    private String scope = "0000";
    /**
     * The last city code reported by the location client. It stays null until the first fix
     * arrives.
     */
    private String cityCode;

    /**
     * Resource id of the selected type tab, or -1 when no type tab is selected. selectTab compares
     * against it to toggle a tab off.
     */
    private int tabChecked = -1;


    /**
     * Single shared instance handed out by getInstance.
     */
    private static Fragment_Task instance;

    @Override
    protected void oberserMsg(String CmdType, JSONObject obj) {

    }

    @Override
    protected void initView(View contentView) {
        initRecyclerView();
    }

    @Override
    protected void initEvent() {

        // Location is requested as soon as events are wired, so a city code can arrive before the
        // user picks the nearby option.
        startLocation();
        // Tapping the empty view only restarts location. It does not reload the list, so the user
        // must pick the option again or refresh afterwards.
        ll_empty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLocation();
            }
        });

        tv_tab_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The arrow drawable is switched while the popup is open, and the dismiss listener
                // switches it back.
                tv_tab_all.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_down, 0);
                new CustomPopWindow.PopupWindowBuilder(getContext())
                        .setView(R.layout.pop_task_tab)
                        .setFocusable(true)
                        .setOutsideTouchable(true)
                        .setOnDissmissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                tv_tab_all.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, R.mipmap.ic_up, 0);
                            }
                        })
                        .create()
                        .setViewClickListener(R.id.tv_all, new CustomPopWindow.OnPopClickListener() {
                            @Override
                            public void onPopClick() {
                                // Picking this option restores the initial "0000" scope and
                                // re-enables the sale tab that the nearby option disabled, then
                                // reloads from page 1.
                                tv_tab_all.setText("全国");
                                tv_tab_all.setBackgroundResource(R.drawable.shape_task_tab_bg_selected);
                                tv_tab_sale.setEnabled(true);
                                tv_tab_sale.setTextColor(Color.BLACK);
                                scope = "0000";
                                page = 1;
                                requestData();
                            }
                        })
                        .setViewClickListener(R.id.tv_area, new CustomPopWindow.OnPopClickListener() {
                            @Override
                            public void onPopClick() {
                                tv_tab_all.setText("附近");
                                tv_tab_all.setBackgroundResource(R.drawable.shape_task_tab_bg_selected);

                                // The nearby option greys out and disables the sale tab, so the
                                // sale filter cannot be combined with the city scope here.
                                tv_tab_sale.setEnabled(false);
                                tv_tab_sale.setTextColor(0xFFC3C3C3);

                                // scope copies cityCode only at this moment. Later location fixes
                                // do not change scope until the option is picked again, and if no
                                // fix has come yet, scope becomes null.
                                scope = cityCode;
                                // With no city code, locError shows the location message and
                                // clears the list. The sale tab stays disabled and scope stays
                                // empty, so every later request also stops there until the tv_all
                                // option is picked.
                                if (locError())
                                    return;
                                // A sale filter that was already selected is dropped along with
                                // its highlight, so the request is not sent with type "11" under
                                // the city scope.
                                if (tabChecked == R.id.tv_tab_sale) {
                                    tabChecked = -1;
                                    tv_tab_sale.setBackgroundResource(R.drawable.shape_task_tab_bg);
                                    type = "";
                                }
                                page = 1;
                                requestData();
                            }
                        })
                        .showAsDropDown(tv_tab_all, 0, 0, Gravity.CENTER);
            }

        });

        tv_tab_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v, R.id.tv_tab_buy, "10");
            }
        });
        tv_tab_sale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v, R.id.tv_tab_sale, "11");
            }
        });
        tv_tab_social.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(v, R.id.tv_tab_social, "30");
            }
        });
    }

    /**
     * Returns true and shows the location-permission empty state when scope is null or empty.
     * requestData and the nearby option use it to skip the request.
     */
    private boolean locError() {
        if (TextUtils.isEmpty(scope)) {
            ll_empty.setVisibility(View.VISIBLE);
            mTaskAdapter.setNewData(null);
            iv_emptyzo.setImageResource(R.mipmap.ic_no_search_address);
            textViewMessage.setText("空空如也~没有获取到您的位置\n请为万象空间开启定位权限");
            return true;
        }
        return false;
    }

    /**
     * Each call stops the earlier LocationClient, then creates and starts a new one with this
     * fragment as its listener; onDestroyView stops the last one.
     */
    private void startLocation() {
        if (mLocClient != null) {
            mLocClient.stop();
        }
        // 初始化定位
        mLocClient = new LocationClient(MyApplication.getInstance());
        mLocClient.registerLocationListener(this);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式：高精度
        option.setOpenGps(true);// 打开gps
        option.setCoorType("bd09ll"); // 设置坐标类型
        option.setIsNeedAddress(true);
        option.setIsNeedLocationDescribe(true);
        option.setIgnoreKillProcess(true); // stop的时候不杀死定位进程
        option.setOpenGps(true);  // 设置使用gps
        mLocClient.setLocOption(option);
        mLocClient.start();
    }


    /**
     * Toggles one type tab: all three backgrounds are reset first, then the tapped one is
     * highlighted unless it was already selected. For example, tapping buy sets type "10", tapping
     * buy again clears type to "", and tapping sale then buy leaves only buy highlighted with type
     * "10".
     */
    private void selectTab(View v, int id, String type) {
        tv_tab_buy.setBackgroundResource(R.drawable.shape_task_tab_bg);
        tv_tab_sale.setBackgroundResource(R.drawable.shape_task_tab_bg);
        tv_tab_social.setBackgroundResource(R.drawable.shape_task_tab_bg);
        if (tabChecked == id) {
            v.setBackgroundResource(R.drawable.shape_task_tab_bg);
            tabChecked = -1;
            this.type = "";
        } else {
            v.setBackgroundResource(R.drawable.shape_task_tab_bg_selected);
            tabChecked = id;
            this.type = type;
        }
        // Any change of filter starts the list again from page 1.
        page = 1;
        requestData();
    }


    /**
     * Creates the fragment on the first call and returns that same object on every later call.
     */
    public static Fragment_Task getInstance() {
        if (instance == null) {
            instance = new Fragment_Task();
        }
        return instance;
    }

    private void initRecyclerView() {
        // Two columns laid out vertically.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        mTaskAdapter = new TaskAdapter(data);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(mTaskAdapter);

        mTaskAdapter.setEnableLoadMore(true);

        // Pull-to-refresh resets to page 1, so the response replaces the adapter data.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                page = 1;
                requestData();
            }
        });
        // Load-more does not reset page, so it fetches the page that the last successful response
        // advanced to.
        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                requestData();
            }
        });
        mTaskAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // When isLogined returns false, the tap does nothing further.
                if (!IsLoginUtil.isLogined(getActivity())) {
                    return;
                }
                // 任务类型 10买 11卖 20跑腿 30社交
                HomeTaskBean.ResponseParamBean.MissionListBean.DataBean item = (HomeTaskBean.ResponseParamBean.MissionListBean.DataBean) adapter.getItem(position);
                Intent intent = null;
                int task_type_code = item.task_type_code;
                int task_status_code = item.task_status_code;
                // The detail screen depends on the task type and on is_my. A value of 0 opens the
                // acceptor screen, and any other value opens the pusher screen.
                switch (task_type_code) {
                    case 10:
                        // 买
                        if (item.is_my == 0) {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Buy_Acceptor.class);
                        } else {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Buy_Pusher.class);
                        }
                        break;
                    case 11:
                        if (item.is_my == 0) {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Acceptor.class);
                        } else {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Pusher.class);
                        }
                        break;
                    case 20:
                        if (item.is_my == 0) {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_GoOut_Acceptor.class);
                        } else {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_GoOut_Pusher.class);
                        }
                        break;
                    case 30:
                        if (item.is_my == 0) {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Social_Acceptor.class);
                            // Only the social acceptor screen is also given the task's status
                            // code. Every other screen gets just task_id.
                            intent.putExtra("task_status_code", task_status_code);
                        } else {
                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Social_Pusher.class);
                        }
                        break;
                    // For a type outside 10, 11, 20 and 30, intent stays null and the tap opens
                    // nothing.
                    default:
                        break;
                }
                // Every screen opened here receives the item's id under the key task_id.
                if (intent != null) {
                    intent.putExtra("task_id", item.id);
                    startActivity(intent);
                }
            }
        });

        mTaskAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                // Only the operate button is handled. Clicks on any other child view fall through
                // and do nothing.
                switch (view.getId()) {
                    case R.id.tv_operate:
                        HomeTaskBean.ResponseParamBean.MissionListBean.DataBean item = (HomeTaskBean.ResponseParamBean.MissionListBean.DataBean) adapter.getItem(position);
                        getOrder(item);
                        break;
                }
            }
        });
    }

    /**
     * Shows a full-width confirmation dialog that cannot be cancelled by touching outside it.
     * Confirming posts an accept request for the item's task, using a URL that depends on the
     * item's type.
     */
    private void getOrder(HomeTaskBean.ResponseParamBean.MissionListBean.DataBean item) {
        final Dialog dialog = new Dialog(getContext(), R.style.MyDialog);
        dialog.setContentView(R.layout.dialog_two_title);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        attributes.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        window.setAttributes(attributes);
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        TextView tvCancel = dialog.findViewById(R.id.cancel);
        TextView tvSure = dialog.findViewById(R.id.sure);
        TextView tvTitle = dialog.findViewById(R.id.title);
        TextView tvContent = dialog.findViewById(R.id.content);
        tvTitle.setText("确定要接受此任务吗?");
        tvContent.setVisibility(View.GONE);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        // The dialog is dismissed before the network check, so a failed check only shows a warning
        // and the user must tap the button again.
        tvSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                if (!SystemUtil.isNetworkConnected()) {
                    showWarning("请检查网络环境");
                    return;
                }
                String url = null;
                switch (item.task_type_code) {
                    case 10:
                        url = HttpUrls.ACCEPT_BUY_TASK_V2;
                        break;
                    case 11:
                        url = HttpUrls.ACCEPT_SELL_TASK_V2;
                        break;
                    case 20:
                        url = HttpUrls.ACCEPT_TRAVEL_TASK_V2;
                        break;
                    case 30:
                        url = HttpUrls.ACCEPT_SOCIAL_TASK_V2;
                        break;
                    // A type code outside 10, 11, 20 and 30 uses the buy accept URL.
                    default:
                        url = HttpUrls.ACCEPT_BUY_TASK_V2;
                        break;
                }

                OkhttpHelper.post(getContext())
                        .url(url)
                        .addParams("task_id", item.id)
                        .build()
                        .execute(new StringCallback() {

                            // A transport failure shows nothing and leaves the screen as it is.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                            }

                            @Override
                            public void onResponse(String response, int id) {
                                try {
                                    JSONObject jsonObject = JSON.parseObject(response);
                                    String error_code = jsonObject.getString("error_code");
                                    String error_message = jsonObject.getString("error_message");
                                    // Only an error_code of "0000" counts as success. Any other
                                    // code goes to RequestResult.error with the server's message.
                                    if ("0000".equals(error_code)) {
                                        showSuccess("任务接受成功");
                                        JSONObject response_param = jsonObject.getJSONObject("response_param");
                                        String order_id = response_param.getString("order_id");
                                        // After a sale task is accepted, the sale acceptor screen
                                        // opens with the returned order_id passed under the
                                        // task_id key. Any other type opens the pulled task list
                                        // with task_process_state 1.
                                        if (item.task_type_code == 11) {
                                            Intent intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Acceptor.class);
                                            intent.putExtra("task_id", order_id);
                                            startActivity(intent);
                                        } else {
                                            Intent intent = new Intent(getContext(), Activity_TaskList_Pulled.class);
                                            intent.putExtra("task_process_state", 1);
                                            startActivity(intent);
                                        }
                                    } else {
                                        RequestResult.error(getActivity(), error_code, error_message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Loads the current page for the current scope and type. Page 1 replaces the adapter data, and
     * later pages append to it. page only advances when a page comes back non-empty. For example,
     * after a refresh page 1 fills the grid and page becomes 2, a load-more appends page 2 and
     * page becomes 3, and an empty page 3 leaves both the list and page unchanged.
     */
    private void requestData() {
        if (!SystemUtil.isNetworkConnected()) {
            // Both the refresh and load-more indicators are closed after a 600 ms delay, because
            // either one may be running.
            smartRefreshLayout.finishRefresh(600);
            smartRefreshLayout.finishLoadmore(600);
            showWarning("请检查网络环境");
            // Without a network connection the existing list is cleared in favor of the empty
            // view, even during a load-more.
            showNoDataLayout();
            return;
        }

        // locError has already shown the location message, so only the indicators need closing
        // here.
        if (locError()) {
            smartRefreshLayout.finishRefresh(600);
            smartRefreshLayout.finishLoadmore(600);
            return;
        }

        OkhttpHelper.post(getContext())
                .url(HttpUrls.TASK_Money_LIST)
                .addParams("page", page + "")
                .addParams("scope", scope)
                .addParams("type", type)
                .build()
                .execute(new StringCallback() {
                    // A failed request clears the list and shows the empty view, whether it was a
                    // refresh or a load-more.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadmore();
                        showNoDataLayout();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Both indicators are closed first, whatever the outcome of parsing.
                        smartRefreshLayout.finishRefresh();
                        smartRefreshLayout.finishLoadmore();
                        try {
                            HomeTaskBean homeTaskBean = JSON.parseObject(response, HomeTaskBean.class);
                            // A response missing response_param or mission_list throws here and is
                            // handled by the catch below.
                            data = homeTaskBean.response_param.mission_list.data;
                            // An empty first page shows the empty view. An empty later page means
                            // there is nothing more, so the list stays as it is and page is not
                            // advanced.
                            if (data == null || data.size() < 1) {
                                if (page == 1) {
                                    showNoDataLayout();
                                }
                                return;
                            }
                            // Any non-empty page hides an empty view that an earlier failure may
                            // have left showing.
                            ll_empty.setVisibility(View.GONE);
                            if (page == 1) {
                                mTaskAdapter.setNewData(data);
                            } else {
                                mTaskAdapter.addData(data);
                            }
                            page += 1;
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An unreadable response clears the list, even on a later page.
                            showNoDataLayout();
                        }
                    }
                });

    }

    /**
     * Shows the generic empty image and message and removes all items from the adapter.
     * requestData calls it on errors and on an empty first page.
     */
    private void showNoDataLayout() {
        ll_empty.setVisibility(View.VISIBLE);
        mTaskAdapter.setNewData(null);
        iv_emptyzo.setImageResource(R.drawable.ic_empty);
        textViewMessage.setText("空空如也~");
    }

    /**
     * Every time the fragment starts, the first page is reloaded with whatever scope and type are
     * current.
     */
    @Override
    public void onStart() {
        super.onStart();
        page = 1;
        requestData();
    }

    /**
     * Stops the location client created in startLocation before the view is torn down.
     */
    @Override
    public void onDestroyView() {
        mLocClient.stop();
        super.onDestroyView();
    }

    /**
     * Each fix overwrites cityCode. A null location is ignored, but a fix whose getCityCode is
     * null still replaces the stored value. The new code reaches requests only when the nearby
     * option is picked again.
     */
    @Override
    public void onReceiveLocation(BDLocation bdLocation) {
        if (bdLocation != null) {
            cityCode = bdLocation.getCityCode();
        }
    }
}
