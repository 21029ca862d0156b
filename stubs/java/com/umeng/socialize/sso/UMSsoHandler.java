// Stand-in for the Umeng social SDK's sign-in (SSO) handler: it registers under its
// request code and keeps the last sign-in result handed to it.
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public final int requestCode;
    public Intent lastResult;
    String targetUrl;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public void addToSocialSDK() {
        SsoConfig.handlers.put(requestCode, this);
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
        lastResult = data;
    }
}
