/*
 * Shows the user's task notifications in a pull-to-refresh, paged list and lets them open, mark as
 * read or delete each one. The page counter and the list array are shared: getData posts the
 * current page, appends the results to the array and advances the page only when data came back.
 * Refresh, delete and mark-read all set the page back to 1 and call getData, which clears the
 * array once the response arrives. Tapping a row picks a task detail screen from its status code,
 * type code and publish flag; long-pressing asks for confirmation and then deletes it.
 */
package com.ralrarix.android.VientianeSpace.app.Message;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_End;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Buy_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Buy_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_GoOut_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_GoOut_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Sale_Pusher;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Social_Acceptor;
import com.ralrarix.android.VientianeSpace.app.Task.UI.Activity_TaskDetail_InProcess_Social_Pusher;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

/**
 * Inflates the shared refresh-list layout, whose recyclerView id is injected into the field below.
 */
@ContentView(R.layout.comm_refresh_recycleview)
public class TaskMessageActivity extends MilanixActivity {
    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;
    /**
     * Next page to request. It starts at 1, goes up only after a non-empty response, and is reset
     * to 1 by refresh, delete and mark-read.
     */
    private int page = 1;
    //列表数据
    private JSONArray array;
    @Override
    protected void initView() {
        // One array instance is handed to the view here and then mutated in place by getData, so
        // the two always refer to the same list.
        array = new JSONArray();
        // A grid with a single span lays the rows out as a plain vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this, 1));
        // The adapter is a field initializer, so it already exists when this runs.
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array);
        // First load; page is still 1 here, so the empty array is cleared and then filled.
        getData();
    }

    @Override
    protected void oberserMsg(String key, JSONObject message) {

    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes getData clear the old rows before adding the fresh first
                // page.
                page = 1;
                getData();
            }

            @Override
            public void onLoadMore() {
                // Load-more sends the current page, which getData already advanced after the
                // previous non-empty response.
                getData();
            }
        });
    }

    /**
     * Each row is a CardHolder bound to one JSONObject from the array.
     */
    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {
            /**
             * num is the unread marker; its visibility follows the item's read flag.
             */
            private TextView title, content, date, num;
            /**
             * Kept on the holder and cleared on every click, so a type code not listed below opens
             * nothing. It is checked for null before starting an activity.
             */
            Intent intent = null;
            public CardHolder(Context context, ViewGroup viewGroup) {
                super(context, viewGroup, R.layout.item_message);
                title = itemView.findViewById(R.id.title);
                content = itemView.findViewById(R.id.content);
                date = itemView.findViewById(R.id.date);
                num = itemView.findViewById(R.id.num);
            }

            @Override
            public void bindData(JSONObject item) {
                try {
                    // Any exception raised while binding is swallowed by the catch at the end, so
                    // the fields and listeners not yet set for this row keep their earlier values.
                    title.setText(item.getString("title"));
                    content.setText(Html.fromHtml(item.getString("content")));
                    date.setText(item.getString("created_at"));

                    final String notify_id = item.getString("id");

                    // getIntValue gives 0 when the key is absent, so an item without a read flag
                    // counts as unread.
                    final int isRead = item.getIntValue("read"); //0为未读，1保持已读
                    num.setVisibility(isRead==1?View.GONE:View.VISIBLE);

                    final String task_id = item.getString("task_id");
                    // These are captured as finals so the click listener uses this item's values
                    // even after the holder is reused for another row.
                    final int publish = item.getIntValue("publish");
                    final int task_type_code = item.getIntValue("task_type_code");
                    final int task_status_code = item.getIntValue("task_status_code");
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            intent = null;
                            // Only unread items send the read request; its success reloads from
                            // page 1, which hides the marker.
                            if(isRead==0) {
                                setIsReaded(notify_id);
                            }
                            // Statuses 60 to 100 inclusive always open the end screen, whatever
                            // the type. Type 11 also passes the status and type 30 the type code.
                            // For example, status 70 with type 10 opens it with only task_id.
                            if(task_status_code >=60 && task_status_code <=100){
                                intent = new Intent(getContext(), Activity_TaskDetail_End.class);
                                if(task_type_code==11){
                                    intent.putExtra("task_status_code",task_status_code);
                                }else if(task_type_code==30){
                                    intent.putExtra("task_type_code",task_type_code);
                                }
                            }else{
                                // For other statuses the type selects the screen and publish==1
                                // selects the Pusher variant; any other publish value gets the
                                // Acceptor one. Types other than 10, 11, 20 and 30 leave intent
                                // null, so the tap only marks the item read.
                                switch (task_type_code){
                                    case 10:
                                        if(publish==1){
                                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Buy_Pusher.class);

                                        }else{
                                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Buy_Acceptor.class);

                                        }
                                        break;
                                    case 11:
                                        if(publish==1){
                                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Pusher.class);

                                        }else{
                                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Sale_Acceptor.class);
                                        }
                                        break;
                                    case 20:
                                        if(publish==1){
                                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_GoOut_Pusher.class);

                                        }else{
                                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_GoOut_Acceptor.class);


                                        }
                                        break;
                                    case 30:
                                        if(publish==1){
                                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Social_Pusher.class);

                                        }else{
                                            intent = new Intent(getContext(), Activity_TaskDetail_InProcess_Social_Acceptor.class);

                                        }
                                        break;
                                }
                            }
                            // Every screen opened from here receives task_id.
                            if(intent !=null){
                                intent.putExtra("task_id",task_id);
                                startActivity(intent);
                            }
                        }
                    });
                    itemView.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            // Builds a confirmation dialog each time a row is long-pressed.
                            final Dialog dialog=new Dialog(getContext(),R.style.MyDialog);
                            dialog.setContentView(R.layout.dialog_two_title);
                            Window window = dialog.getWindow();
                            window.setGravity(Gravity.CENTER);
                            WindowManager.LayoutParams params = window.getAttributes();
                            // The dialog spans the full width and is only as tall as its content.
                            params.width=WindowManager.LayoutParams.MATCH_PARENT;
                            params.height=WindowManager.LayoutParams.WRAP_CONTENT;
                            window.setAttributes(params);
                            dialog.show();
                            // Touching outside does not close it; only the two buttons do.
                            dialog.setCanceledOnTouchOutside(false);
                            TextView cancel=dialog.findViewById(R.id.cancel);
                            TextView sure=dialog.findViewById(R.id.sure);
                            TextView title=dialog.findViewById(R.id.title);
                            TextView content=dialog.findViewById(R.id.content);
                            // The body text is hidden, so the dialog shows just the prompt and the
                            // two buttons.
                            title.setText("是否删除");
                            content.setVisibility(View.GONE);
                            sure.setText("删除");
                            cancel.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            sure.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    // The dialog is closed before the request goes out; the list
                                    // updates only when the delete succeeds.
                                    deleteNotification(notify_id);

                                }
                            });
                            // Consumed, so releasing the press doesn't also open the task.
                            return true;
                        }
                    });

                }catch (Exception e){

                }
            }
        }
    };

    /**
     * Requests the current page. With page 1 the old items are dropped before new ones are added.
     * A later page with no data leaves both the list and the page counter as they were, so the next
     * load-more asks for the same page again.
     */
    private void getData() {
        // The page number is sent as a string body parameter.
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("page", "" + page);
        HttpHelper.post(this, HttpUrls.TASK_LIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject json = JSON.parseObject(result);
                // Rows are read from data inside task_notify_list.
                JSONArray data = json.getJSONObject("task_notify_list").getJSONArray("data");
                // The clear happens after the response arrives, so the old rows stay visible while
                // page 1 loads.
                if (page == 1) {
                    array.clear();
                }
                if (data != null && data.size() > 0) {
                    array.addAll(data);
                    // An empty later page leaves page unchanged, so it is requested again on the
                    // next load-more.
                    page++;
                }
                // Pushes the array back to the view even when nothing was added, so a clear on
                // page 1 is also shown.
                recyclerView.setList(array);
            }

            @Override
            public void complete(String result) {
                // The refresh and load-more indicator is stopped in complete rather than in
                // success.
                recyclerView.endRefresh();
            }
        });
    }

    /**
     * Deletes one notification by id. On success it reloads from page 1, so the removed row
     * disappears and paging restarts.
     */
    private void deleteNotification(String id){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("notify_id",id);
        HttpHelper.post(this, HttpUrls.DELETE_NOTIFY, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                // Setting page back to 1 makes getData drop every loaded page, not just the
                // deleted row.
                page=1;
                getData();
            }

            @Override
            public void complete(String result) {
                // Stops the list's indicator in complete, as getData does.
                recyclerView.endRefresh();
            }
        });
    }
    /**
     * Marks one notification as read. It follows the same reload-from-page-1 path as a delete, so
     * after a tap the list returns to its first page.
     */
    private void setIsReaded(String notify_id){
        EGRequestParams params = new EGRequestParams();
        params.addBodyParameter("notify_id",notify_id);
        HttpHelper.post(this, HttpUrls.READ_TAG_NOTIFY, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                page=1;
                getData();
            }

            @Override
            public void complete(String result) {
                recyclerView.endRefresh();
            }
        });
    }
}
