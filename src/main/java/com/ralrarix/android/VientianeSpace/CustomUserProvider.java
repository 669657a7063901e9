/*
 * Answers the chat kit's profile lookups from a static in-memory user list: getInstance lazily
 * builds one provider under a class lock, and fetchProfiles and getAllUsers both read partUsers,
 * so whatever fills that list decides which profiles exist.
 */
package com.ralrarix.android.VientianeSpace;

import cn.leancloud.chatkit.LCChatKitUser;
import cn.leancloud.chatkit.LCChatProfileProvider;
import cn.leancloud.chatkit.LCChatProfilesCallBack;

import java.util.ArrayList;
import java.util.List;

public class CustomUserProvider implements LCChatProfileProvider {
  private static CustomUserProvider customUserProvider;
  public static List<LCChatKitUser> partUsers = new ArrayList<>();

  public static synchronized CustomUserProvider getInstance() {
    if (null == customUserProvider) {
      customUserProvider = new CustomUserProvider();
    }
    return customUserProvider;
  }

  private CustomUserProvider() {
  }

  @Override
  public void fetchProfiles(List<String> userIdList, LCChatProfilesCallBack callBack) {
    List<LCChatKitUser> userList = new ArrayList<>();
    for (String userId : userIdList) {
      for (LCChatKitUser user : partUsers) {
        // An ID with no match is skipped, so the result may be shorter than userIdList; break
        // keeps only the first user with that ID.
        if (user.getUserId().equals(userId)) {
          userList.add(user);
          break;
        }
      }
    }
    // The error argument is always null, and done runs before fetchProfiles returns.
    callBack.done(userList, null);
  }

  public List<LCChatKitUser> getAllUsers() {
    // Returns the shared list itself, so edits through it change later lookups.
    return partUsers;
  }
}
