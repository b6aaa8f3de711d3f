/*
 * Tracks the logged-in user. The database holds users with an active flag, and after each
 * refreshCurrentUser call the static currentUser mirrors the single active row, so every instance
 * sees the same user. Login methods deactivate all rows before writing the new active user, and
 * logout clears that flag along with cached data. A static account count is computed lazily and
 * recounted after login and after removal.
 */
package com.prirator.mm.eventdispatch.impl;

import android.content.Context;
import android.util.Log;

import com.prirator.mm.MmApplication;
import com.prirator.mm.common.util.DataCache;
import com.prirator.mm.common.util.StringUtils;
import com.prirator.mm.config.AppPreferences;
import com.prirator.mm.db.dao.PatientDao;
import com.prirator.mm.db.dao.ReminderDao;
import com.prirator.mm.db.dao.UserInfoDao;
import com.prirator.mm.entity.NullResult;
import com.prirator.mm.entity.User;
import com.prirator.mm.event.base.HandlerBroadcaster;
import com.prirator.mm.eventdispatch.api.RequestSender;
import com.prirator.mm.eventdispatch.api.UserSession;
import com.prirator.mm.net.ApiRequests;
import com.prirator.mm.net.ResponseCallback;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;

import java.util.HashMap;
import java.util.List;

public class UserSessionManager extends HandlerBroadcaster implements UserSession {
    private Context context;
    /**
     * Shared by all instances; most methods reload it from the database before reading it.
     */
    public static User currentUser = null;
    // 缓存的账号数量，-1 表示尚未统计
    private static int cachedUserCount = -1;
    /**
     * Never assigned here, so getDbHelper builds a new UserInfoDao on each call.
     */
    private UserInfoDao dbHelper;

    public UserSessionManager(Context context) {
        this.context = context;
    }

    public UserInfoDao getDbHelper() {
        return dbHelper == null ? new UserInfoDao(context) : dbHelper;
    }

    @Override
    public boolean isUserActive() {
        refreshCurrentUser();
        // Active means exactly one active row exists and its flag equals "1", ignoring case.
        return currentUser != null && currentUser.getWhetherActive().equalsIgnoreCase("1") ? true : false;
    }

    @Override
    public void saveLoggedInUser(User user) {
        refreshCurrentUser();
        if (user != null) {
            user.setWhetherActive("1");
            // All rows are deactivated before the insert so only this user stays active, which
            // refreshCurrentUser relies on.
            getDbHelper().setAllUsersInactive();
            getDbHelper().insertOrUpdateUser(user);
            new PatientDao(context).saveChatUserInfo(user);
            // getChatUserInfo must be non-null; a role type of "1" also stores the user through
            // ReminderDao.
            String roleType = user.getChatUserInfo().getRoleType().trim();
            if (!StringUtils.isEmpty(roleType) && roleType.equals("1")) {
                new ReminderDao(context).saveDoctorUserInfo(user);
            }
            currentUser = user;
        }
    }

    @Override
    public void updateActiveUser(User user) {
        // Same steps as saveLoggedInUser, without the chat and doctor records.
        refreshCurrentUser();
        if (user != null) {
            user.setWhetherActive("1");
            getDbHelper().setAllUsersInactive();
            getDbHelper().insertOrUpdateUser(user);
            currentUser = user;
        }
    }

    @Override
    public User getCurrentUser() {
        refreshCurrentUser();
        // Returns an empty User instead of null, so callers can read fields without a null check.
        return currentUser != null ? currentUser : new User();
    }

    @Override
    public void refreshCurrentUser() {
        // Exactly one active row becomes the current user. Zero or several active rows leave it
        // null and reset every row to inactive; for example, two active rows both become inactive
        // and isUserActive then returns false. A null list also leaves it null but resets nothing.
        User user = null;
        List<User> activeUserList = getDbHelper().getActiveUsers();
        if (activeUserList != null) {
            if (activeUserList.size() == 1) {
                user = activeUserList.get(0);
            } else {
                getDbHelper().setAllUsersInactive();
            }
        }
        currentUser = user;
    }

    @Override
    public User getLastLoginUser() {
        User user = null;
        try {
            // Returns null when the database read throws.
            user = getDbHelper().getLastLoginUser();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return user;
    }

    @Override
    public void logout() {
        refreshCurrentUser();
        // Writes the inactive flag to this user's row, then clears any other active rows.
        if (currentUser != null && currentUser.getWhetherActive().equalsIgnoreCase("1")) {
            currentUser.setWhetherActive("0");
            getDbHelper().insertOrUpdateUser(currentUser);
            getDbHelper().setAllUsersInactive();
            currentUser = null;
        }
        // The cache and the Alipay auth are reset even when no user was active.
        DataCache.getInstance().clear();
        AppPreferences.getInstance().saveAlipayAuth("", false);
    }

    @Override
    public void updatePhoneNumber(String newPhone) {
        // Acts on the in-memory user as of the last refresh, without reloading it.
        if (currentUser != null && currentUser.getWhetherActive().equalsIgnoreCase("1")) {
            currentUser.setPhoneNumber(newPhone);
            getDbHelper().updateUser(currentUser);
        }
    }

    @Override
    public HashMap<String, String> getBaiduIds() {
        return AppPreferences.getInstance().getBaiduIds();
    }

    @Override
    public void uploadBaiduPushId(RequestSender api, String identityCard) {
        HashMap<String, String> baiduIds = getBaiduIds();
        String uId = baiduIds.get("BAIDU_USER_ID");
        String cId = baiduIds.get("BAIDU_CHANNEL_ID");
        Log.d("my", "upDateBaiDuPushId: uid:" + uId + ";cid:" + cId);
        // Both callbacks ignore the response, so upload results are never reported.
        api.send(new ApiRequests().getUserBaiduPushId(identityCard, uId, cId, this.getCurrentUser().getSessionId()),
                NullResult.class, new ResponseCallback() {

                    @Override
                    public void onSuccess(HttpEventHandler handler, Object result, int code, String msg) {
                        //Did nothing
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        //Did nothing
                    }
                });
    }

    @Override
    public void completeLogin(String loginTime, RequestSender api, User userInfo, String passWord) {
        userInfo.setPassword(passWord);
        userInfo.setLoginTime(loginTime);
        // The account version is "1.0" only when the account number is non-empty.
        userInfo.setAccountVersion(StringUtils.isEmpty(userInfo.getAccountNo()) ? "" : "1.0");
        saveLoggedInUser(userInfo);
        uploadBaiduPushId(api, userInfo.getIdNo());

        // Recounts accounts so the next getUserCount, and the login screen choice in
        // EventDispatcher, include the new account.
        refreshUserCount();
        com.ab.c.d.a(MmApplication.getInstance(), "登录成功");
    }

    @Override
    public List<User> getAccountUsers() {
        List<User> users = null;
        try {
            users = getDbHelper().getAccountUsers();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return users;
    }

    @Override
    public int getUserCount() {
        // -1 means not yet counted; later calls reuse the static value until refreshUserCount runs
        // again.
        if (-1 == cachedUserCount) {
            refreshUserCount();
        }
        return cachedUserCount;
    }

    private void refreshUserCount() {
        // A null list from a failed read counts as zero accounts.
        cachedUserCount = getAccountUsers() == null ? 0 : getAccountUsers().size();
    }
    
    @Override
    public void removeUser(User user) {
        getDbHelper().deleteUser(user);
        // Recounts so the cached value matches the database after the deletion.
        refreshUserCount();
    }
}
