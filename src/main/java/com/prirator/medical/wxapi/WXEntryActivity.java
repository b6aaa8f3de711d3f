package com.prirator.medical.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 *微信结果返回Activity
 */
public class WXEntryActivity extends WXCallbackActivity {
}
