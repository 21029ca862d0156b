// Stand-in for the Umeng social SDK's RenrenSsoHandler.
package com.umeng.socialize.sso;

import android.app.Activity;

public class RenrenSsoHandler extends UMSsoHandler {
    public RenrenSsoHandler(Activity activity, String appId, String apiKey, String secret) {
        super(10107);
    }
}
