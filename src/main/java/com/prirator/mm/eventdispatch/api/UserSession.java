package com.prirator.mm.eventdispatch.api;

import com.prirator.mm.entity.User;

import java.util.HashMap;
import java.util.List;

/**
 * BasicActivity.initEvent fetches this through getEvent(UserSession.class); when no listener is
 * registered for it, the field is left null.
 */
public interface UserSession {
    public boolean isLogin();
    
    public void setAccount(String account);
    
    public void setUser(User user);

    public User getUser();

    public User getCurrentUser();
    
    public void updateUser(User user);

    public void saveUser(User user);

    public void login(String account, RequestSender eventBuilder, User sender, String eventName);
    
    public void logout();

    public void clearUser();

    public List<User> getUserList();

    public int getUserCount();

    public HashMap<String, String> getUserInfoMap();

    public void setRequestSender(RequestSender requestSender, String eventName);
}
