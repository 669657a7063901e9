/*
 * Lists the signed-in user's blacklisted users grouped by the first pinyin letter of their
 * nicknames, with a side letter bar for jumping between groups. initView sets up the list and
 * calls getData, which sends the user id for page 1. The reply is parsed into PersonModel objects,
 * tagged with an upper-case initial by filledData, sorted by PinyinComparator and handed to the
 * list. The list calls back into getItemViewHolder and onBindData, which use getSectionForPosition
 * and getPositionForSection on the sorted pList to decide which rows show a letter header. Tapping
 * a row opens the detail screen for that user's id.
 */
package com.ralrarix.android.VientianeSpace.app.Setting.UI;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Main.Models.PersonModel;
import com.ralrarix.android.VientianeSpace.app.UserCenter.UI.LoginActivity;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.CharacterParser;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.PreferencesUtil;
import com.ralrarix.android.VientianeSpace.views.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ContentView(R.layout.fragment2)
public class BlackListActivity extends MilanixActivity implements UITableViewDelegate {

    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.sidebar)
    private SideBar sideBar;
    /**
     * 汉字转换成拼音的类
     */
    private CharacterParser characterParser;
    /**
     * Raw users parsed from the latest reply; filledData reads from it and also checks its size.
     */
    private List<PersonModel> list;
    /**
     * Sorted users actually shown; every position passed to onBindData and to the letter lookups
     * indexes this list.
     */
    private List<PersonModel> pList;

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
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(this.getApplicationContext(), 1));
        recyclerView.setDelegate(this);//绑定事件
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        JSONObject user = PreferencesUtil.getInstatnce(this).getUser();
        // Without a stored user there is no id to send, so the login screen opens and no request
        // is made.
        if (user == null) {
            startActivity(LoginActivity.class, "登录");
            return;
        }
        params.addBodyParameter("user_id", user.getString("id"));//用户id
        // Only the first page is requested; no further pages are loaded here.
        params.addBodyParameter("page", "1");//第一页
        HttpHelper.post(this, HttpUrls.BLACK_LIST, params, new HttpHelper.Ok() {
            @Override
            public void success(String result) {
                JSONObject jsonObject=JSON.parseObject(result);
                JSONObject listObj= jsonObject.getJSONObject("user_list");
                list=JSON.parseArray(listObj.getString("data"),PersonModel.class);
                //进行数据转换
                pList=filledData(list);
                // 根据拼音排序
                Collections.sort(pList, pinyinComparator);
                // Sorting before handing the list over is required because the header logic
                // assumes users with the same initial sit next to each other.
                recyclerView.setDataSource(pList);
            }

            @Override
            public void complete(String result) {
            }
        });
    }

    @Override
    protected void initEvent() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // Jumps to the first user whose initial matches the touched letter; -1 means no
                // user has it, so the list does not move.
                int position = getPositionForSection(s.charAt(0));
                if (position != -1) {
                    recyclerView.getRecyclerView().smoothScrollToPosition(position);
                }
            }
        });

    }

    @Override
    protected void oberserMsg(String path, JSONObject jsonObject) {

    }

    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        // Inflated with no parent view, so the row layout is created standalone and attached by
        // the list afterwards.
        View cellView = LayoutInflater.from(BlackListActivity.this).inflate(R.layout.item_person, null, false);

        return new ViewHolder(cellView);
    }


    private class ViewHolder extends BaseViewHolder {

        private TextView catalog;
        private TextView tv_name;
        private ImageView iv_head;

        private RelativeLayout user;

        public ViewHolder(View view) {
            super(view);
            tv_name = view.findViewById(R.id.tv_name);
            iv_head = view.findViewById(R.id.iv_head);
            catalog = view.findViewById(R.id.catalog);
            user=view.findViewById(R.id.user);
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }

        @Override
        public void onClick(View v) {

        }


    }

    @Override
    public void onBindData(BaseViewHolder holder, int position) {
        //获取次position所对应的数据
        PersonModel personModel = pList.get(position);
        ViewHolder viewHolder = (ViewHolder) holder;

        viewHolder.tv_name.setText(personModel.getNickname());
        // 根据position获取首字母的char ascii值
        int section = getSectionForPosition(position);
        // 如果当前位置等于该分类首字母的Char的位置，则认为是第一次出现
        if (position == getPositionForSection(section)) {
            viewHolder.catalog.setVisibility(View.VISIBLE);
            viewHolder.catalog.setText(personModel.getZimu());//设置首字母到首字母显示的textview上
        } else {
            viewHolder.catalog.setVisibility(View.GONE);
        }
        // Users tagged @ never show a header, even on the first row of their group.
        if ("@".equals(personModel.getZimu())) {
            viewHolder.catalog.setVisibility(View.GONE);
        }

        viewHolder.user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The detail screen reads this user id from the bundle under the key id.
                bundle.putString("id", personModel.getId());
                startActivity(BlackListUserDetailActivity.class, "", bundle);
            }
        });

    }


    /**
     * 根据ListView的当前位置获取分类的首字母的Char ascii值
     */
    public int getSectionForPosition(int position) {
        // Returns the character code of the initial at position; with an empty list it returns the
        // fixed value 35 instead of reading pList.
        if (pList.size() > 0) {
            PersonModel userInfo = pList.get(position);
            String sortStr = userInfo.getZimu();
            return sortStr.charAt(0);
        } else {
            return 35;
        }

    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < pList.size(); i++) {
            PersonModel userInfo = pList.get(i);
            // Linear scan over the sorted list, so the first match is the start of that letter's
            // group; the initial is upper-cased before comparing with section.
            if (userInfo.getZimu().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 为ListView填充数据
     */
    private List<PersonModel> filledData(List<PersonModel> date) {
        // When the reply held no users, pList is returned unchanged.
        if (list.size() == 0) {
            return pList;
        }

        for (int i = 0; i < date.size(); i++) {
            PersonModel sortModel = date.get(i);
            String name = sortModel.getNickname();
            //从取得字符串中得到拼音
            String substring = characterParser.getSelling(name).substring(0, 1);
            //将首字母变成大写
            substring = substring.toUpperCase();
            sortModel.setZimu(substring);
            // Tagged users are appended to the existing pList field rather than to a fresh list,
            // and that same list is returned.
            pList.add(sortModel);

        }
        return pList;//这样《汉字，首字母》就填过去了，根据《汉字，首字母》就可以展示索引了
    }


    /**
     * 升序
     */
    private class PinyinComparator implements Comparator<PersonModel> {

        /**
         * Users tagged # sort after everyone else and @ sorts before #; all other initials compare
         * as plain strings. Example: initials B, #, A sort to A, B, #.
         */
        public int compare(PersonModel o1, PersonModel o2) {
            String str1 = o1.getZimu();
            String str2 = o2.getZimu();
            //让#排到最后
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
}
