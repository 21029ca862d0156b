/*
 * Robolectric tests of MyActivity's web page. They cover loading the start address, how links are
 * handled, the address bar, the back-key rules that a page sets through the MyJS bridge, and the
 * quit dialog. start builds the activity from a given intent and runs queued main-looper tasks, so
 * posted work is done before any assertion.
 */
package com.belrovex.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    static MyActivity start(Intent intent) {
        MyActivity main = Robolectric.buildActivity(MyActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    @Test
    public void loadsStartUrlWithSpinnerUntilLoaded() {
        MyActivity main = start(new Intent().putExtra("url", "www.study-site.example/course.aspx"));
        assertEquals("http://www.study-site.example/course.aspx", shadowOf(main.wv).getLastLoadedUrl());
        assertTrue(main.pd.isShowing());

        shadowOf(main.wv).getWebChromeClient().onProgressChanged(main.wv, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.pd.isShowing());
    }

    @Test
    public void linksOpenVideoPlayerOrLoadAndErrorsShowErrorPage() {
        MyActivity main = start(new Intent());
        WebViewClient client = shadowOf(main.wv).getWebViewClient();

        // A link ending in a video extension, in any letter case, starts a player with type
        // "video/" plus the extension in lower case and the link unchanged as data. Such a link is
        // not loaded in the view.
        assertTrue(client.shouldOverrideUrlLoading(main.wv, "http://www.study-site.example/v/1.MP4"));
        Intent player = shadowOf(main).getNextStartedActivity();
        assertEquals("video/mp4", player.getType());
        assertEquals("http://www.study-site.example/v/1.MP4", player.getDataString());
        client.shouldOverrideUrlLoading(main.wv, "http://www.study-site.example/v/2.flv");
        assertEquals("video/flv", shadowOf(main).getNextStartedActivity().getType());

        // Other links are loaded by the web view itself and reported as handled. An empty URL is
        // left to the view, which returns false.
        assertTrue(client.shouldOverrideUrlLoading(main.wv, "http://www.study-site.example/list.aspx"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("http://www.study-site.example/list.aspx", shadowOf(main.wv).getLastLoadedUrl());
        assertFalse(client.shouldOverrideUrlLoading(main.wv, ""));

        // Any load error replaces the page with the bundled error page.
        client.onReceivedError(main.wv, -2, "host lookup", "http://www.study-site.example/list.aspx");
        assertEquals(Config.ERROR, shadowOf(main.wv).getLastLoadedUrl());

        // cancelled[0] records a call to cancel and cancelled[1] a call to proceed. An SSL error
        // must cancel and never proceed.
        final boolean[] cancelled = {false, false};
        client.onReceivedSslError(main.wv, new SslErrorHandler() {
            public void cancel() { cancelled[0] = true; }
            public void proceed() { cancelled[1] = true; }
        }, null);
        assertTrue(cancelled[0]);
        assertFalse(cancelled[1]);
    }

    @Test
    public void addressBarLoadsTypedAddressOfTenCharactersOrMore() {
        MyActivity main = start(new Intent());
        // The address bar stays hidden until the first menu item is chosen.
        assertEquals(View.GONE, main.address.getVisibility());
        shadowOf(main).clickMenuItem(0);
        assertEquals(View.VISIBLE, main.address.getVisibility());

        main.address.setText("http://ab");
        main.address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://www.study-site.example/index.aspx", shadowOf(main.wv).getLastLoadedUrl());
        assertEquals(View.VISIBLE, main.address.getVisibility());

        main.address.setText("http://a.b");
        main.address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("http://a.b", shadowOf(main.wv).getLastLoadedUrl());
        assertEquals(View.GONE, main.address.getVisibility());
    }

    /**
     * Calls onKeyDown directly, because the activity's back handling is there.
     */
    static void pressBack(android.app.Activity activity) {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void backKeyFollowsThePageRule() {
        MyActivity main = start(new Intent());
        ShadowWebView web = shadowOf(main.wv);
        MyJS js = (MyJS) web.getJavascriptInterface("MyJS");
        // Eight history entries leave room for several steps back.
        for (String page : new String[] {"a", "b", "c", "d", "e", "f", "g", "h"}) web.pushEntryToHistory("http://www.study-site.example/" + page);

        // By default one press goes back one page. After backIsBack(2), one press goes back two
        // pages, so the count moves from 1 to 3.
        pressBack(main);
        assertEquals(1, web.getGoBackInvocations());
        js.backIsBack(2);
        pressBack(main);
        assertEquals(3, web.getGoBackInvocations());

        // Even with backIsBack(1), a press on the login page still goes back two steps, from 3 to
        // 5.
        js.backIsBack(1);
        main.wv.loadUrl("http://www.study-site.example/login.php?from=a");
        pressBack(main);
        assertEquals(5, web.getGoBackInvocations());

        // backToUrl makes back load that address instead of stepping back, and no quit prompt
        // appears.
        js.backToUrl("http://www.study-site.example/home.aspx");
        pressBack(main);
        assertEquals("http://www.study-site.example/home.aspx", web.getLastLoadedUrl());
        assertEquals(5, web.getGoBackInvocations());
        assertNotEquals("退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        // backIsFinish makes back show the quit prompt instead of navigating.
        js.backIsFinish();
        pressBack(main);
        assertEquals(5, web.getGoBackInvocations());
        assertEquals("退出？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void quitDialogClosesOnConfirmAndStaysOnCancel() {
        MyActivity main = start(new Intent());
        MyJS js = (MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS");
        // quit shows the same prompt. Its negative button only closes it, and the positive button
        // on the latest prompt finishes the activity.
        js.quit();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("退出？", shadowOf(dialog).getMessage());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(main.isFinishing());

        pressBack(main);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());
    }
}
