// Stand-in for the Umeng analytics SDK, which cannot be had here: it records nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    public static void setDebugMode(boolean debug) {
    }

    public static void openActivityDurationTrack(boolean open) {
    }

    public static void updateOnlineConfig(Context context) {
    }
}
