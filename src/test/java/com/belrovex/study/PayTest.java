/*
 * Robolectric tests of paying through the page's alipay call. MyActivity starts APActivity for a
 * result, and APActivity pays through PayService and records the payment on the site. The result
 * handed back makes the main page load the notify page, but only when the order was paid.
 * PayService.answerPaid sets what the next payment returns, and the @After hook resets it to
 * unpaid for the next test.
 */
package com.belrovex.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alipay.PayService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import studysite.StudySite;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    /** Pays order A100 from the page and hands the payment screen's result back, as Android does. */
    static MyActivity pay() throws Exception {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        MyJS js = (MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS");
        js.setUserid("u7");
        js.alipay("A100", "课程", "一年", "9.90", "n1", "http://www.study-site.example/back.aspx");
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // The payment screen must be started for a result with request code 9999.
        assertEquals(9999, started.requestCode);
        final APActivity ap = Robolectric.buildActivity(APActivity.class, started.intent).setup().get();
        // APActivity finishes from its worker thread only after the site has answered, so the test
        // waits for it.
        Wait.until(() -> ap.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ap).getResultCode());
        // Robolectric does not pass results between activities, so the result is handed back by
        // hand with the original intent.
        shadowOf(main).receiveResult(started.intent, shadowOf(ap).getResultCode(), shadowOf(ap).getResultIntent());
        return main;
    }

    @After
    public void unpaidAgain() {
        PayService.answerPaid(false);
    }

    @Test
    public void paidOrderIsRecordedAndNotifyUrlLoaded() throws Exception {
        StudySite site = StudySite.start();
        PayService.answerPaid(true);
        MyActivity main = pay();
        assertEquals("u7", site.payments.get(0).get("userid"));
        assertEquals("A100", site.payments.get(0).get("ordernumber"));
        assertEquals("课程", site.payments.get(0).get("title"));
        assertEquals("1", site.payments.get(0).get("status"));
        // The notify address carries the user id, the order number, the status and the log number
        // the site answered with, which is 1001 here.
        assertEquals("http://www.study-site.example/onlinepay/AliPay/notify_url.aspx?userid=u7&ordernumber=A100&status=1&lognumber=1001",
                shadowOf(main.wv).getLastLoadedUrl());
    }

    @Test
    public void siteAnswerInUtf8IsReadAsSent() throws Exception {
        StudySite site = StudySite.start();
        // The text is served as UTF-8 bytes, and getHttpString must return the same characters.
        site.addImage("t", "t", "支付记录1001".getBytes("UTF-8"));
        assertEquals("支付记录1001", Info.getHttpString("http://www.study.example/img/1"));
    }

    @Test
    public void unpaidOrderLoadsNothing() throws Exception {
        StudySite site = StudySite.start();
        MyActivity main = pay();
        assertEquals("0", site.payments.get(0).get("status"));
        // An unpaid order is still recorded, with status "0", and the main page stays on its start
        // address.
        assertEquals("http://www.study-site.example/index.aspx", shadowOf(main.wv).getLastLoadedUrl());
    }
}
