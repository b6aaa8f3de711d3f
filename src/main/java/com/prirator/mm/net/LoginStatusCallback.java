/*
 * Response callback that dismisses the app-wide loading dialog unless it is silent. Result codes
 * 9004 and 9005 are treated as a lost login: the session is logged out, an empty push id is
 * uploaded and a dialog offers two ways on. Any other code goes to onOtherSuccess and any
 * transport failure to onOtherFailure, both empty hooks for subclasses to override.
 */
package com.prirator.mm.net;

import android.content.Intent;

import com.prirator.medical.R;
import com.prirator.mm.MmApplication;
import com.prirator.mm.common.view.dialog.DialogActionListener;
import com.prirator.mm.common.view.dialog.SimpleMessageDialog;
import com.prirator.mm.eventdispatch.impl.EventDispatcher;
import com.prirator.mm.eventdispatch.impl.HttpEventHandler;
import com.prirator.mm.eventdispatch.impl.UserSessionManager;
import com.prirator.mm.module.BasicActivity;
import com.prirator.mm.module.activity.MainTabActivity;
import com.lidroid.xutils.exception.HttpException;

/**
 * 请求的回调.
 */
public class LoginStatusCallback extends ResponseCallback {
    
    /**
     * False by default, so the loading dialog is dismissed on every reply unless setSilent(true)
     * was called.
     */
    private boolean silent = false;
    private UserSessionManager loginEvents = new UserSessionManager(MmApplication.getInstance());
    private EventDispatcher sessionEvents = new EventDispatcher(MmApplication.getInstance());
    
    /**
     * 静默请求，不显示加载动态框.
     * @param silent
     * @return
     */
    public LoginStatusCallback setSilent(boolean silent) {
        // Returns this so the call can be chained right after construction.
        this.silent = silent;
        return this;
    }    

    /**
     * 处理状态.
     * @param eventHandler
     * @param data
     * @param code
     * @param msg
     */
    public void handleStatus(HttpEventHandler eventHandler, Object data, int code, String msg) {
        // Both codes take the same path and never reach onOtherSuccess.
        if (code == 9004) {
            showLoginDialog(eventHandler, MmApplication.getInstance().getString(R.string.login_status_tips));
        } else if (code == 9005) {
            showLoginDialog(eventHandler, MmApplication.getInstance().getString(R.string.login_status_tips));
        } else {
            onOtherSuccess(data, code, msg);
        }
    }
    
    @Override
    public void onSuccess(HttpEventHandler eventHandler, Object data, int code, String msg) {
        if(!silent){
            MmApplication.getInstance().dismissLoading();
        }
        // The dialog is dismissed before status handling, so subclass hooks run with it already
        // closed.
        handleStatus(eventHandler, data, code, msg);
    }

    @Override
    public void onFailure(HttpException e, String msg) {
        if(!silent){
            MmApplication.getInstance().dismissLoading();
        }
        onOtherFailure(e, msg);
    }

    
    /**
     * 显示登录对话框.
     */
    private void showLoginDialog(HttpEventHandler eventHandler, String msg) {
        // 清空登录信息
        loginEvents.logout();
        // 登出
        loginEvents.uploadBaiduPushId(eventHandler, "");
        // 创建对话框
        new SimpleMessageDialog(BasicActivity.getCurrentActivity(),
                MmApplication.getInstance().getString(R.string.login_status_title), msg, 
                MmApplication.getInstance().getString(R.string.login_status_left_btn), 
                MmApplication.getInstance().getString(R.string.login_status_right_btn),
                new DialogActionListener() {
            @Override
            public void onConfirm() {
                Intent intent = new Intent();
                intent.setClass(BasicActivity.getCurrentActivity(), MainTabActivity.class);
                // The new task flag is set on an intent started from whichever activity is current
                // when the button is pressed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BasicActivity.getCurrentActivity().startActivity(intent);
            }
            @Override
            public void onCancel() {
                // Cancel hands over to EventDispatcher.startLoginIfNeeded with the activity
                // current at that moment.
                sessionEvents.startLoginIfNeeded(BasicActivity.getCurrentActivity());
            }
        });
    }
    
    /**
     * Empty hook; subclasses override it to handle codes other than 9004 and 9005.
     */
    protected void onOtherSuccess(Object data, int code, String msg) {
        //NOTHING
    }
    
    /**
     * Empty hook called after a failed request, once the dialog has been dismissed if not silent.
     */
    protected void onOtherFailure(HttpException e, String msg) {
        //NOTHING
    }
    
}
