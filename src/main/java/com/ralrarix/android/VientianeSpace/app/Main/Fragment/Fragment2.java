/*
 * Lists the user's friends grouped under initial-letter headers, with a side letter bar for
 * jumping and a search box that filters by nickname. Each onResume clears the lists and posts to
 * the friend endpoint, and the success callback then runs several steps in order. It parses
 * friend_list into list, gives each model an uppercase letter through filledData and the pinyin
 * parser, sorts the result into pList, and filters it into searchList. searchList alone feeds the
 * recycler, the header logic and the letter-bar lookup, so headers and jump positions always
 * follow the current filter.
 */
package com.ralrarix.android.VientianeSpace.app.Main.Fragment;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.milanix.android.asukaandroid.MilanixActivity;
import com.milanix.android.asukaandroid.MilanixFragment;
import com.milanix.android.asukaandroid.comm.utils.StringUtils;
import com.milanix.android.asukaandroid.http.EGRequestParams;
import com.milanix.android.asukaandroid.view.annotation.ContentView;
import com.milanix.android.asukaandroid.view.annotation.Event;
import com.milanix.android.asukaandroid.view.annotation.ViewInject;
import com.milanix.android.asukaandroid.widget.recycleView.BaseViewHolder;
import com.milanix.android.asukaandroid.widget.recycleView.RecyclerView;
import com.milanix.android.asukaandroid.widget.recycleView.UITableViewDelegate;
import com.ralrarix.android.VientianeSpace.R;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.AddFriendActivity;
import com.ralrarix.android.VientianeSpace.app.Friend.UI.FriendInfoActivity;
import com.ralrarix.android.VientianeSpace.app.Main.Models.PersonModel;
import com.ralrarix.android.VientianeSpace.http.HttpHelper;
import com.ralrarix.android.VientianeSpace.http.HttpUrls;
import com.ralrarix.android.VientianeSpace.utils.CharacterParser;
import com.ralrarix.android.VientianeSpace.utils.FullyGridLayoutManager;
import com.ralrarix.android.VientianeSpace.utils.ImageUtil;
import com.ralrarix.android.VientianeSpace.views.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@ContentView(R.layout.fragment2)
public class Fragment2 extends MilanixFragment implements UITableViewDelegate {
    @ViewInject(R.id.recyclerView)
    private RecyclerView recyclerView;
    @ViewInject(R.id.sidebar)
    private SideBar sideBar;
    @ViewInject(R.id.search)
    private EditText search;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    /**
     * list holds the parsed server reply, pList the lettered and sorted friends, and searchList
     * the subset currently displayed.
     */
    private List<PersonModel> list;
    private List<PersonModel> pList;
    private List<PersonModel> searchList;

    @Override
    protected void initView(View view) {
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        list = new ArrayList<>();
        pList = new ArrayList<>();
        searchList = new ArrayList<>();
        recyclerView.getRecyclerView().setLayoutManager(new FullyGridLayoutManager(getApplicationContext(), 1));
        recyclerView.setDelegate(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // filledData appends to pList, so both lists must be emptied before each reload or every
        // resume would add the friends a second time.
        list.clear();
        pList.clear();
        getData();
    }

    private void getData() {
        EGRequestParams params = new EGRequestParams();
        HttpHelper.post((MilanixActivity) getActivity(), HttpUrls.MY_FRIEND, params, new HttpHelper.Ok() {
            @Override
            public void success(String data) {
                JSONObject obj = JSON.parseObject(data);
                list = JSON.parseArray(obj.getString("friend_list"), PersonModel.class);
                pList = filledData(list);
                Collections.sort(pList, pinyinComparator);
                // Applying the current search text again keeps an active filter in effect after
                // the data reloads.
                getList(search.getText().toString().trim());
            }

            @Override
            public void complete(String complete) {

            }
        });
    }

    @Override
    protected void initEvent() {
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = getPositionForSection(s.charAt(0));
                // -1 means no displayed friend has that letter, so the list does not scroll.
                if (position != -1) {
                    recyclerView.getRecyclerView().smoothScrollToPosition(position);
                }
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // The raw text is passed here untrimmed, while the reload path trims it, so spaces
                // typed in the box take part in the match.
                getList(charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * An empty query copies all of pList into searchList. Otherwise the match is a case-sensitive
     * substring test on the nickname: "an" matches "Dan" but not "DAN", and friends without a
     * nickname are skipped.
     */
    private void getList(String str) {
        searchList.clear();
        if (StringUtils.isEmpty(str)) {
            searchList.addAll(pList);
        } else {
            for (int i = 0; i < pList.size(); i++) {
                PersonModel model = pList.get(i);
                String name = model.getNickname();
                if (name != null && name.contains(str)) {
                    searchList.add(model);
                }
            }
        }
        // When searchList is empty, the recycler shows the placeholder image and the "no friends
        // yet" message instead of rows.
        recyclerView.setDataSource(searchList, R.mipmap.ic_empty, "暂无好友,\n快去添加您的第一个好友吧!");
    }


    @Override
    public android.support.v7.widget.RecyclerView.ViewHolder getItemViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_person, null, false);
        return new ViewHolder(view);
    }

    private class ViewHolder extends BaseViewHolder {
        private TextView tv_name;
        private ImageView iv_head;
        private TextView catalog;

        public ViewHolder(View itemView) {
            super(itemView);
            tv_name = itemView.findViewById(R.id.tv_name);
            iv_head = itemView.findViewById(R.id.iv_head);
            catalog = itemView.findViewById(R.id.catalog);
        }


        @Override
        public void onClick(View v) {

        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    @Override
    public void onBindData(BaseViewHolder holderN, int position) {
        final PersonModel model = searchList.get(position);
        ViewHolder holder = (ViewHolder) holderN;
        holder.tv_name.setText(model.getNickname());
        // section is the character code of the first character of this row's letter; the header
        // appears only on the first row carrying that letter.
        int section = getSectionForPosition(position);
        // 如果RecyclerView的当前位置等于该分组出现的位置，分组则可见
        if (position == getPositionForSection(section)) {
            holder.catalog.setVisibility(View.VISIBLE);
            holder.catalog.setText(model.getZimu());
        } else {
            holder.catalog.setVisibility(View.GONE);
        }
        // A friend whose letter is "@" never gets a header, whatever the position check decided.
        if ("@".equals(model.getZimu())) {
            holder.catalog.setVisibility(View.GONE);
        }
        ImageUtil.ShowHeader(holder.iv_head, model.getAvatar());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("user_id", model.getId());
                startActivity(FriendInfoActivity.class, "", bundle);
            }
        });
    }


    @Override
    protected void oberserMsg(String code, JSONObject message) {

    }

    /**
     * Returns the code of the first character of the letter at position; an empty searchList
     * yields a fixed fallback value instead.
     */
    public int getSectionForPosition(int position) {
        if (searchList.size() > 0) {
            return searchList.get(position).getZimu().charAt(0);
        } else {
            return 0x23;
        }
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    public int getPositionForSection(int section) {
        // A linear scan that returns the first match. For displayed letters A, A, B, section 'B'
        // gives 2, and a letter that is absent gives -1.
        for (int i = 0; i < searchList.size(); i++) {
            String sortStr = searchList.get(i).getZimu();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    /**
     * "#" sorts after every other letter, "@" sorts ahead of "#", and any other pair is ordered by
     * String.compareTo on the letters.
     */
    public class PinyinComparator implements Comparator<PersonModel> {
        @Override
        public int compare(PersonModel o1, PersonModel o2) {
            String str1 = o1.getZimu();
            String str2 = o2.getZimu();
            if (str1.equals("#") && str2.equals("@")) {
                return 1;
            }
            if (str1.equals("@") && str2.equals("#")) {
                return -1;
            }
            if (str1.equals("@") && str2.equals("#")) {
                return 1;
            }
            if (str1.equals("@") && str1.equals("#")) {
                return 1;
            }
            if (str2.equals("@") && str2.equals("#")) {
                return -1;
            }
            // These two checks push any "#" entry below all entries that are not "#".
            if (!str1.equals("#") && str2.equals("#")) {
                return -1;
            }
            if (str1.equals("#") && !str2.equals("#")) {
                return 1;
            }
            return str1.compareTo(str2);
        }
    }


    /**
     * Adds to pList in place and returns it, setting each model's letter along the way. If the
     * list is empty, pList is returned unchanged, which after the onResume clear is an empty list.
     */
    private List<PersonModel> filledData(List<PersonModel> date) {
        if (list.size() == 0)
            return pList;
        for (int i = 0; i < date.size(); i++) {
            PersonModel model = date.get(i);
            // 汉字转换成拼音
            String name = model.getNickname();
            String pinyin = characterParser.getSelling(name);
            // Only the first character of the pinyin is kept, uppercased; a pinyin string starting
            // with "wang" gives "W".
            String sortString = pinyin.substring(0, 1).toUpperCase();
            model.setZimu(sortString);
            pList.add(model);
        }
        return pList;
    }

    @Event(R.id.rightBtn)
    private void onSearch(View view) {
        // Focus goes to the search box and the cursor moves to the end of its text before the
        // keyboard is requested, so typing continues the current query.
        search.requestFocus();
        search.setSelection(search.getText().length());
        showKeyboard();
    }

    @Event(R.id.search_btn)
    private void onAddFriend(View view) {
        startActivity(AddFriendActivity.class, "添加好友");
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The soft keyboard is requested for the search box, which onSearch has just given focus.
        imm.showSoftInput(search, 0);
    }
}
