/*
 * Tests the app's update check under Robolectric: starting MyActivity makes the app ask
 * StudySite's /port/http_version.aspx, and when the site reports version 2 the app shows a yes/no
 * dialog with its new-version prompt. Accepting it downloads the apk into the activity's files
 * directory and starts an ACTION_VIEW intent for that file. Declining closes the dialog. When the
 * site reports version 1, no dialog appears. offer() and updateDialog() find that dialog for both
 * tests.
 */
package com.belrovex.study;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import studysite.StudySite;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    /**
     * Returns the newest alert dialog only while it is showing and carries the update prompt. Any
     * other dialog, a dismissed one or no dialog at all gives null, so callers can use null as "no
     * offer".
     */
    static AlertDialog offer() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() && "检查到有新的版本下载，是否更新？".equals(shadowOf(dialog).getMessage()) ? dialog : null;
    }

    /**
     * The check answers asynchronously after setup, so Wait keeps pumping the main looper until
     * the dialog appears.
     */
    static AlertDialog updateDialog() throws Exception {
        Robolectric.buildActivity(MyActivity.class).setup();
        Wait.until(() -> offer() != null);
        return offer();
    }

    @Test
    public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
        StudySite site = StudySite.start();
        byte[] apk = "apk of version 2".getBytes();
        site.setVersion(2, apk);
        AlertDialog dialog = updateDialog();
        // updateDialog returns only the dialog, so the activity it built is read back from Config.
        MyActivity main = (MyActivity) Config.getInstance().mainActivity;
        File saved = new File(main.getFilesDir(), "study.apk"); // private: no other app can replace it

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The install intent follows the download, so the test polls for a started activity
        // instead of checking at once. It then checks that the intent opens the saved file as an
        // apk and that the file holds exactly the bytes set for version 2.
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(android.net.Uri.fromFile(saved), install.getData());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void ignoreClosesTheOfferAndNoOfferWhenNotNewer() throws Exception {
        StudySite site = StudySite.start();
        site.setVersion(2, new byte[] {1});
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the dismissal run before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());

        // reset empties the request log and sets the version to 0. The first activity's request
        // therefore cannot satisfy the wait below, and the version has to be set again.
        site.reset();
        site.setVersion(1, new byte[] {1});
        Robolectric.buildActivity(MyActivity.class).setup();
        Wait.until(() -> site.requests.contains("GET /port/http_version.aspx"));
        // Seeing the request only shows it arrived, not that the app has handled the answer. The
        // pause and the idle give a wrongly shown dialog time to appear before asserting there is
        // none.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(offer());
    }
}
