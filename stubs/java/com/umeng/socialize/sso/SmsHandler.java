// Stand-in for the Umeng social SDK's SmsHandler.
package com.umeng.socialize.sso;

public class SmsHandler extends UMSsoHandler {
    public SmsHandler() {
        super(10103);
    }
}
