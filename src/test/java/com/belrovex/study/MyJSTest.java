/*
 * Robolectric tests of the MyJS bridge methods that a page calls. Dialling, SMS, downloads and
 * browser links each start a matching activity. The user id is stored and read back, and a resume
 * can reload the page. getWifiStatus reports wifi, other or disconnected, either as a return value
 * or by calling back into the page.
 */
package com.belrovex.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class MyJSTest {

    @Test
    public void pageCallsDeviceFunctions() {
        ActivityController<MyActivity> controller = Robolectric.buildActivity(MyActivity.class).setup();
        MyActivity main = controller.get();
        MyJS js = (MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS");

        // call opens the dialler with a tel: URI and does not place the call.
        js.call("10086");
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        // sendSms opens the messaging app with an smsto: URI and the text in sms_body, leaving the
        // sending to the user.
        js.sendSms("10086", "你好");
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:10086", sms.getDataString());
        assertEquals("你好", sms.getStringExtra("sms_body"));

        // download passes the address to another activity as its data and does not fetch it
        // itself.
        js.download("http://www.study-site.example/f.zip");
        assertEquals("http://www.study-site.example/f.zip", shadowOf(main).getNextStartedActivity().getDataString());
        js.openBrowser("http://www.study-site.example/");
        Intent browser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.study-site.example/", browser.getDataString());

        js.setUserid("u42");
        assertEquals("u42", js.getUserid());

        // With setResumeRefresh(true), one pause and resume reloads the page exactly once.
        js.setResumeRefresh(true);
        controller.pause().resume();
        assertEquals(1, shadowOf(main.wv).getReloadInvocations());
    }

    @Test
    public void wifiStatusTellsWifiOtherOrDisconnected() {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        MyJS js = (MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS");
        ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("wifi", js.getWifiStatus());
        // The callback form puts the quoted status in place of p1 in the given script and loads it
        // as a javascript: URL on the main thread, which is why the looper is idled first.
        js.getWifiStatus("show(p1)");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:show('wifi')", shadowOf(main.wv).getLastLoadedUrl());

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("other", js.getWifiStatus());
        // Wifi that is still connecting counts as disconnected, and so does having no active
        // network.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
        assertEquals("disconnected", js.getWifiStatus());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("disconnected", js.getWifiStatus());
    }
}
