/*
 * Shows the current user's blacklist as a searchable list split into letter sections. Each
 * onResume fetches page 1 of BLACK_LIST. filledData then tags every entry with the upper-cased
 * first character of characterParser.getSelling applied to its nickname, and the entries are
 * sorted with PinyinComparator into pList. getList copies the matching entries into searchList,
 * which the RecyclerView shows. Typing in search runs getList again, and touching a SideBar letter
 * scrolls to that letter's first row. onBindData and the section helpers all read searchList, so
 * it must be rebuilt whenever pList changes.
 */
package com.ralrarix.android.VientianeSpace.app.Friend.UI;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.Models.BlackUserModel;
import com.ralrarix.android.VientianeSpace.app.Setting.UI.BlackListUserDetailActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.http.RequestResult;
import com.ralrarix.android.VientianeSpace.utils.CharacterParser;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.views.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 黑名单列表
 */

@ContentView(R.layout.fragment2)
public class BlackListActivity extends MilanixActivity implements UITableViewDelegate {


    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.sidebar)
    private SideBar sideBar;
    @ViewInject(R.id.search)
    private EditText search;

    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * list holds the raw parsed reply, pList the tagged and sorted full set, and searchList the
     * filtered entries currently on screen.
     */
    private List<BlackUserModel> list;
    private List<BlackUserModel> pList;
    private List<BlackUserModel> searchList;
    /**
     * 根据拼音来排列ListView里面的数据类
     */
    private PinyinComparator pinyinComparator;

    @Override
    protected void initView() {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        list = new ArrayList<>();
        pList = new ArrayList<>();
        searchList = new ArrayList<>();
        // A grid with a single column lays the rows out as a plain vertical list.
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getApplicationContext(), 1));
        recyclerView.setDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in initView reloads the list each time the screen comes back
        // to the foreground, for example after a detail screen opened from a row closes.
        getData();
    }

    private void getData() {
        // filledData appends to pList, so pList has to be cleared first or a second load would
        // list every entry twice.
        pList.clear();
        EGRequestParams params = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        if (user == null) {
            RequestResult.error(this, "0401", "未登录");
            return;
        }
        params.addBodyParameter("user_id", user.getString("id"));
        // Only the first page is ever requested; no later pages are loaded.
        params.addBodyParameter("page", "1");

        HttpHelper.post(this, HttpUrls.BLACK_LIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String completed) {
                JSONObject object = JSON.parseObject(completed);
                JSONObject listObj = object.getJSONObject("user_list");

                list = JSON.parseArray(listObj.getString("data"), BlackUserModel.class);
                pList = filledData(list);
                // 根据a-z进行排序源数据
                Collections.sort(pList, pinyinComparator);
                // The current search text is applied again so a reload keeps the user's filter.
                getList(search.getText().toString().trim());
            }

            @Override
            public void complete(String completed) {

            }
        });
    }

    @Override
    protected void initEvent() {

        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = getPositionForSection(s.charAt(0));
                // -1 means no shown entry starts with that letter, so the list stays where it is.
                if (position != -1) {
                    recyclerView.getRecyclerView().smoothScrollToPosition(position);
                }
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The watcher filters on every change with the untrimmed text, while the reload
                // path trims it first.
                getList(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void getList(String str) {
        searchList.clear();
        // Empty text shows the whole sorted pList. Both paths walk pList in order, so the filtered
        // rows keep the sorted order and the section headers still fall on the first row of each
        // letter.
        if (StringUtils.isEmpty(str)) {
            searchList.addAll(pList);
            recyclerView.setDataSource(searchList);
        } else {
            for (BlackUserModel model : pList) {
                String user_nickname = model.getUser_nickname();
                // Matching is a case-sensitive substring test on the nickname: searching an
                // matches Hanna but not ANNA.
                if (user_nickname.contains(str)) {
                    searchList.add(model);
                }
            }
            recyclerView.setDataSource(searchList);
        }
    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this).inflate(R.layout.item_person, null, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindData(BaseViewHolder holder, final int position) {

        // Positions index searchList, the list on screen, and the section helpers below read it
        // too, so the headers follow the filtered order.
        final BlackUserModel model = searchList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.tv_name.setText(model.getUser_nickname());
        // 根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置 ，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(model.getZimu());
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        // Entries tagged @ never get a header, even when they start a section.
        if ("@".equals(model.getZimu())) {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        ImageUtil.ShowHeader(viewHolder.iv_head, model.getUser_avatar());

        viewHolder.user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                // The detail screen receives only the user's id, under the key id.
                bundle.putString("id", model.getUser_id());
                startActivity(BlackListUserDetailActivity.class, "", bundle);
            }
        });
    }

    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the char code of the entry's first section letter, or 35 ('#') when searchList
        // is empty.
        return (searchList.size() > 0 ? searchList.get(position).getZimu().charAt(0) : 35);
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // This is a linear scan from the top, so the first match wins, and because searchList is
        // sorted that match is the first row of the section. Example: with tags A, A, B, the
        // section B returns 2.
        for (int i = 0; i < searchList.size(); i++) {
            String sortStr = (searchList.get(i).getZimu()).toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }

        return -1;
    }

    /**
     * 为ListView填充数据
     */
    private List<BlackUserModel> filledData(List<BlackUserModel> date) {

        // When the reply is empty, the pList already cleared in getData is returned as is, so the
        // screen shows no rows.
        if (list.size() == 0) {
            return pList;
        }

        for (int i = 0; i < date.size(); i++) {
            BlackUserModel model = date.get(i);
            //汉字转换成拼音
            String name = model.getUser_nickname();
            // Only the first character of getSelling's result is kept and upper-cased, giving each
            // entry a one-letter tag that drives both the sort and the section headers.
            String sortString = characterParser.getSelling(name).substring(0, 1).toUpperCase();
            model.setZimu(sortString);
            // Entries are added to pList and that same list is returned, so assigning the result
            // to pList keeps the same object.
            pList.add(model);
        }
        return pList;
    }

    private class PinyinComparator implements Comparator<BlackUserModel> {

        @Override
        public int compare(BlackUserModel o1, BlackUserModel o2) {
            // Entries tagged # sort after every other tag, and @ sorts before #. All other pairs
            // compare their tags as plain strings, so B comes before C and equal tags give 0.
            String str1 = o1.getZimu();
            String str2 = o2.getZimu();

            if (str1.equals("#") && str2.equals("@")) {
                return 1;
            } else if (str1.equals("@") && str2.equals("#")) {
                return -1;
            } else if (str1.equals("@") && str2.equals("#")) {
                return 1;
            } else if (str1.equals("@") && str1.equals("#")) {
                return 1;
            } else if (str2.equals("@") && str2.equals("#")) {
                return -1;
            } else if (!str1.equals("#") && str2.equals("#")) {
                return -1;
            } else if (str1.equals("#") && !str2.equals("#")) {
                return 1;
            } else {
                return str1.compareTo(str2);
            }

        }
    }

    /**
     * Holds the row views looked up once from item_person: name, avatar, the catalog section
     * header and the clickable user container. Its own click hooks do nothing, because row clicks
     * are wired in onBindData.
     */
    private class ViewHolder extends BaseViewHolder {

        private TextView tv_name, catalog;
        private ImageView iv_head;
        private RelativeLayout user;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_head = itemView.findViewById(R.id.iv_head);
            catalog = itemView.findViewById(R.id.catalog);
            user = itemView.findViewById(R.id.user);
        }

        @Override
        public void onClick(View view) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    @Event(R.id.search_btn)
    private void onSearch(View view) {
        // The search button only focuses the box, moves the cursor to the end and opens the
        // keyboard; the filtering itself comes from the text watcher.
        search.requestFocus();
        search.setSelection(search.getText().length());
        showKeyboard();
    }

    /**
     * 弹出软件盘
     */
    private void showKeyboard() {
        // showSoftInput is given the search box, so it has to hold focus first, which onSearch
        // ensures by calling requestFocus before this.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(search, 0);
    }

    @Override
    protected void oberserMsg(String type, JSONObject object) {

    }
}
