/*
 * Robolectric tests of MessageService, which the main page asks to start. The service asks the
 * site for the saved user's messages since the saved lastmessagetime and posts each one as a
 * notification that reopens the main page. It moves lastmessagetime forward only after a poll
 * succeeds.
 */
package com.belrovex.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import studysite.StudySite;

@RunWith(RobolectricTestRunner.class)
public class MessageServiceTest {

    @Test
    public void mainPageStartsPollingAndMessageBecomesNotification() throws Exception {
        StudySite site = StudySite.start();
        site.addMessage("u9", "新课程已上线");
        site.addMessage("u8", "别人的消息");
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        ((MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS")).setUserid("u9");
        // lastmessagetime is kept in seconds. Setting it one minute back fixes the exact query the
        // service must send and leaves room to see the value advance.
        long before = System.currentTimeMillis() / 1000 - 60;
        main.config.saveSetting("lastmessagetime", String.valueOf(before));

        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(MessageService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records the start request, so the service is built and created here
        // from that same intent.
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class, started).create();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        try {
            Wait.until(() -> shadowOf(nm).size() == 1);
            Wait.until(() -> Long.parseLong(main.config.getSetting("lastmessagetime")) > before);
            assertTrue(site.requests.contains("GET /port/http_msg.aspx?uid=u9&last=" + before));
            Notification n = shadowOf(nm).getAllNotifications().get(0);
            assertEquals("新课程已上线", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            Intent open = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MyActivity.class.getName(), open.getComponent().getClassName());
            assertEquals("http://www.study.example/index.aspx", open.getStringExtra("url"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void failedPollKeepsTheLastPollTime() throws Exception {
        StudySite site = StudySite.start();
        // With the site down, every poll fails.
        site.down = true;
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        main.config.saveSetting("userid", "u9");
        main.config.saveSetting("lastmessagetime", "100");
        ServiceController<MessageService> service = Robolectric.buildService(MessageService.class).create();
        try {
            Wait.until(() -> site.requests.contains("GET /port/http_msg.aspx?uid=u9&last=100"));
            // The half-second pause gives the service time to write a new time if it would, before
            // the stored value is checked.
            Thread.sleep(500);
            assertEquals("100", main.config.getSetting("lastmessagetime"));
        } finally {
            service.destroy();
        }
    }
}
