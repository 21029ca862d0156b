// Stand-in for the Umeng social SDK's UMWXHandler.
package com.umeng.socialize.weixin.controller;

import android.app.Activity;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {
    boolean toCircle;

    public UMWXHandler(Activity activity, String appId, String appKey) {
        super(10106);
    }

    public void setToCircle(boolean circle) {
        toCircle = circle;
    }
}
