/*
 * Polls for 25 seconds in 100 ms steps. Each pass runs queued main-looper tasks and then prints
 * anything new: the guide's page count, each activity or service the app asked to start, a newly
 * shown alert dialog and each new notification. Each requested activity or service is built so
 * that it runs as well. At the end it lists every request the site recorded.
 */
package com.belrovex.study;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;

import studysite.StudySite;

/**
 * Starts the app as Android would, under Robolectric, against the study site's stand-in,
 * and prints what it shows: mvn -q test -Dtest=Launch. Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    @Test
    public void launch() throws Exception {
        StudySite site = StudySite.start();
        site.addImage("spring.png", "春季课程", GuideTest.png(0xff3366cc));
        site.addImage("autumn.png", "秋季课程", GuideTest.png(0xffcc6633));
        // Offers version 2 with a small package body, so the update check has a version to compare
        // and a file to fetch.
        site.setVersion(2, "the new study apk".getBytes());

        ShadowApplication android = shadowOf(RuntimeEnvironment.getApplication());
        Activity guide = GuideTest.startLauncher();
        System.out.println("launcher: " + guide.getClass().getSimpleName());
        int pages = -1;
        Object dialog = null;
        int notifications = 0;
        NotificationManager nm = (NotificationManager) guide.getSystemService(Context.NOTIFICATION_SERVICE);
        for (long end = System.currentTimeMillis() + 25000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            shadowOf(Looper.getMainLooper()).idle();
            // The pager is read only while the guide is not finishing. A count is printed only
            // when it changes, and starting from -1 makes the first count always print.
            if (!guide.isFinishing() && pages != GuideTest.pages(guide)) {
                pages = GuideTest.pages(guide);
                System.out.println("guide: " + pages + " pages (saved images: " + Config.getInstance().getSetting("images") + ")");
            }
            // getNextStartedActivity removes the intent it returns, so each started activity is
            // built once. Intents without a component are skipped.
            Intent next = android.getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                Activity activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
                System.out.println("started " + activity.getClass().getSimpleName());
                if (activity instanceof MyActivity) System.out.println("main page: " + shadowOf(((MyActivity) activity).wv).getLastLoadedUrl());
            }
            Intent service = android.getNextStartedService();
            if (service != null) {
                // create() runs only the service's onCreate, which is enough for work that it
                // starts there.
                Robolectric.buildService(Class.forName(service.getComponent().getClassName()).asSubclass(Service.class), service).create();
                System.out.println("started service " + service.getComponent().getShortClassName());
            }
            AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
            // Progress dialogs are AlertDialogs too, so they are left out. dialog holds the last
            // one printed so that it is not printed again on every pass.
            if (shown != null && shown != dialog && shown.isShowing() && !(shown instanceof ProgressDialog)) {
                dialog = shown;
                System.out.println("dialog: " + shadowOf(shown).getMessage());
            }
            // notifications counts those already printed, so each pass prints only the new ones,
            // in the order they were posted.
            for (; notifications < shadowOf(nm).size(); notifications++) {
                Notification n = shadowOf(nm).getAllNotifications().get(notifications);
                System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        System.out.println("requests that reached the site stand-in:");
        for (String request : site.requests) System.out.println("  " + request);
    }
}
