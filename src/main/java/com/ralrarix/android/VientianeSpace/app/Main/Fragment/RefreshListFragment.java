/*
 * Shows a pull-to-refresh list of placeholder rows. A refresh clears the shared array and appends
 * five empty JSON objects. Three seconds later the handler pushes the array into the list and ends
 * the refresh animation. Load-more adds no rows and only schedules the same delayed finish. Each
 * row shows fixed text whatever its object holds.
 */
package com.ralrarix.android.VientianeSpace.app.Main.Fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.listViews.BaseRecyclerAdapter;
import com.milanix.android.asukaandroid.widget.listViews.CommonHolder;
import com.milanix.android.asukaandroid.widget.listViews.RefreshCallBack;
import com.milanix.android.asukaandroid.widget.listViews.tkrefreshlayout.MilanixPullRecyclerView;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;

@ContentView(R.layout.comm_refresh_recycleview)
public class RefreshListFragment extends MilanixFragment {

    @ViewInject(R.id.recyclerView)
    private MilanixPullRecyclerView recyclerView;

    /**
     * The array is shared by the list view, getData and the handler; only the handler's setList
     * makes changes visible.
     */
    private JSONArray array;


    @Override
    protected void initView(View v) {
        array =  new JSONArray();

        // The layout manager is built from the parent fragment's activity, so this fragment must
        // be nested inside another fragment. It lays rows out in one column.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getParentFragment().getActivity(),1));
        recyclerView.setAdapter(adapter);
        recyclerView.setList(array);
        recyclerView.startRefresh();
    }

    @Override
    protected void initEvent() {
        recyclerView.setCallBack(new RefreshCallBack(){
            @Override
            public void onRefresh() {
                // Clearing before refilling means a refresh ends with exactly five rows.
                array.clear();
                getData();
                handler.sendEmptyMessageDelayed(0,3000);
            }

            @Override
            public void onLoadMore() {
                handler.sendEmptyMessageDelayed(0,3000);
            }
        });
    }

    /**
     * With no looper argument, the handler runs on the thread that creates the fragment.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Every message is treated alike; msg.what is not checked.
            recyclerView.setList(array);
            recyclerView.endRefresh();
        }
    };

    private void getData(){
        for (int i=0;i<5;i++){
            JSONObject j= new JSONObject();
            array.add(j);
        }
    }

    @Override
    protected void oberserMsg(String method, JSONObject message) {

    }

    public BaseRecyclerAdapter adapter = new BaseRecyclerAdapter() {
        @Override
        public CommonHolder setViewHolder(ViewGroup parent) {
            return new CardHolder(parent.getContext(), parent);
        }

        class CardHolder extends CommonHolder<JSONObject> {

            TextView title;

            public CardHolder(Context context, ViewGroup root) {
                super(context, root, R.layout.item_test);
                title = itemView.findViewById(R.id.title);
            }

            @Override
            public void bindData(JSONObject entity) {
                // The entity is ignored, and every row shows the same text.
                title.setText("这是可带刷新的列表");

            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // This appends five more objects without clearing, so a refresh followed by a resume
        // brings the array to ten. The new rows appear only at the next setList.
        getData();
    }


}
