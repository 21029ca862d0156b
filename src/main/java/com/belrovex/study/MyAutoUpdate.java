/*
 * Asks the site for its latest version number and compares it with the installed versionCode. When
 * the site's number is higher, the download address is kept in strURL. getMIMEType picks the type
 * used to open a downloaded file.
 */
package com.belrovex.study;

import android.util.Log;

import java.io.File;

import org.json.JSONObject;

public class MyAutoUpdate {
    public static String strURL = "";

    MyActivity activity;

    public MyAutoUpdate(MyActivity activity) {
        this.activity = activity;
    }

    // 站点上的最新版本号高于已安装的版本时返回 true
    public boolean checkNewFile() {
        try {
            String str = Info.getHttpString("http://www.study.example/port/http_version.aspx");
            JSONObject obj = new JSONObject(str);
            // Any status other than "1" means no update, and the version is then never read.
            if (!obj.getString("status").equals("1")) {
                return false;
            }
            int installed = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
            if (obj.getInt("version") > installed) {
                strURL = obj.getString("url");
                return true;
            }
        } catch (Exception e) {
            // Network, JSON and package lookup failures are all logged and reported as no update.
            Log.i("update", e.toString());
        }
        return false;
    }

    public static String getMIMEType(File f) {
        if (f.getName().toLowerCase().endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "*/*";
    }
}
