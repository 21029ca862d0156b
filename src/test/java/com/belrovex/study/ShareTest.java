/*
 * Robolectric tests of the page's shareMe calls. Without arguments, shareMe opens a system chooser
 * around a send intent with a fixed subject, text and logo address. A result with the Sina sign-in
 * request code is handed on to that handler. With title, description and text, shareMe copies the
 * bundled icon asset to the card.
 */
package com.belrovex.study;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Test
    public void shareMeOpensSharePanelWithContentAndHandsSignInResultOn() {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        ((MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS")).shareMe();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("这是标题", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("这是内容 http://www.study-site.example", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("http://www.study-site.example/web/img/logo.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());

        // The registered handler is found by SinaSsoHandler's request code. assertSame then
        // requires that the result intent reach it as the same object.
        UMSsoHandler sina = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig()
                .getSsoHandler(new SinaSsoHandler().requestCode);
        Intent signIn = new Intent().putExtra("token", "t");
        shadowOf(main).callOnActivityResult(sina.requestCode, Activity.RESULT_OK, signIn);
        assertSame(signIn, sina.lastResult);
    }

    @Test
    public void shareIconIsCopiedToTheCard() throws Exception {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        File icon = new File("/mnt/sdcard/icon.png");
        // Deleting the icon first ensures that the file compared afterwards was written by this
        // call.
        icon.delete();
        ((MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS")).shareMe("标题", "描述", "示例");
        try (InputStream in = main.getAssets().open("icon.png")) {
            // The copy must match the asset byte for byte.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(icon.toPath()));
        }
    }
}
