// Stand-in for ChatKit's LCIMConversationFragment: the conversation's messages in a list, an input and a send button.
package cn.leancloud.chatkit.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.leancloud.chatkit.LCChatKit;
import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;
import cn.leancloud.chatkit.utils.LCIMConversationUtils;

import com.avos.avoscloud.im.v2.AVIMConversation;
import com.avos.avoscloud.im.v2.AVIMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Messages show only as plain "name: content" lines, rebuilt on create, resume, setConversation
 * and send; ChatKit's fragment also shows incoming messages as they arrive.
 */
public class LCIMConversationFragment extends Fragment {
    private AVIMConversation conversation;
    private List<LCChatKitUser> profiles = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText input;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        ListView list = new ListView(getActivity());
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout bar = new LinearLayout(getActivity());
        input = new EditText(getActivity());
        bar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button send = new Button(getActivity());
        send.setText("发送");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendText();
            }
        });
        bar.addView(send);
        root.addView(bar);
        refresh();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    public void setConversation(AVIMConversation conversation) {
        this.conversation = conversation;
        LCChatProfileProvider provider = LCChatKit.getInstance().getProfileProvider();
        if (provider != null) {
            provider.fetchProfiles(conversation.getMembers(), new LCChatProfilesCallBack() {
                @Override
                public void done(List<LCChatKitUser> userList, Exception exception) {
                    if (userList != null) {
                        profiles = userList;
                    }
                }
            });
        }
        refresh();
    }

    private void sendText() {
        String text = input.getText().toString().trim();
        String me = LCChatKit.getInstance().getCurrentUserId();
        if (conversation == null || me == null || TextUtils.isEmpty(text)) {
            return;
        }
        conversation.sendMessage(new AVIMMessage(me, text));
        input.setText("");
        refresh();
    }

    private void refresh() {
        if (adapter == null || conversation == null) {
            return;
        }
        adapter.clear();
        for (AVIMMessage m : conversation.getMessages()) {
            adapter.add(LCIMConversationUtils.nameOf(m.getFrom(), profiles) + ": " + m.getContent());
        }
    }
}
