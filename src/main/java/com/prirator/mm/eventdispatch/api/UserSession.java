/*
 * Declares session operations over User objects: tracking the current and last-logged-in user,
 * editing the saved account list, completing login and logout, and registering push ids.
 * completeLogin and uploadBaiduPushId each take the RequestSender to use for their requests.
 */
package com.prirator.mm.eventdispatch.api;

import com.prirator.mm.entity.User;

import java.util.HashMap;
import java.util.List;

public interface UserSession {
    public boolean isUserActive();
    
    public void updatePhoneNumber(String newPhone);
    
    public void saveLoggedInUser(User user);

    public User getLastLoginUser();

    public User getCurrentUser();
    
    public void updateActiveUser(User user);

    public void removeUser(User user);

    public void completeLogin(String loginTime, RequestSender api, User userInfo, String passWord);
    
    public void logout();

    public void refreshCurrentUser();

    public List<User> getAccountUsers();

    public int getUserCount();

    public HashMap<String, String> getBaiduIds();

    public void uploadBaiduPushId(RequestSender api, String identityCard);
}
