/*
 * Robolectric tests of the launcher screen. It pages through guide images and opens the main page
 * on skip or after a delay. It also downloads the images the site lists into the private folder
 * and saves their names in the "images" setting. Each test starts the local site with StudySite,
 * launches the activity that the manifest marks as launcher, and drives it through the helpers
 * below.
 */
package com.belrovex.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import studysite.StudySite;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Resolves the launcher through the package manager instead of naming a class, so the test
     * follows whatever the manifest declares.
     */
    static Activity startLauncher() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(main, 0);
        return Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class), main).setup().get();
    }

    static int pages(Activity guide) {
        return ((ViewPager) guide.findViewById(R.id.pager)).getAdapter().getCount();
    }

    static byte[] png(int color) {
        // A 4x4 bitmap of one colour, compressed losslessly to PNG, gives each site image small
        // and distinct bytes.
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void skip(Activity guide) {
        guide.findViewById(R.id.skip).performClick();
    }

    @Test
    public void guideShowsBuiltInImagesAndSkipOpensMainPage() throws Exception {
        StudySite.start();
        Activity guide = startLauncher();
        // With no images on the site, the guide shows its three built-in pages.
        assertEquals(3, pages(guide));

        skip(guide);
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(MyActivity.class.getName(), next.getComponent().getClassName());
        MyActivity main = Robolectric.buildActivity(MyActivity.class, next).setup().get();
        assertEquals("http://www.study-site.example/index.aspx", shadowOf(main.wv).getLastLoadedUrl());
    }

    @Test
    public void mainPageOpensAfterFifteenSeconds() throws Exception {
        StudySite.start();
        final Activity guide = startLauncher();
        // After 14 seconds, with queued main-thread work run, no activity may have started yet.
        // Wait.until then waits for the guide to finish on its own, past the fifteen-second mark.
        Thread.sleep(14000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(guide).peekNextStartedActivity());
        Wait.until(() -> guide.isFinishing());
        assertEquals(MyActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void siteImagesAreDownloadedAndShownFromThenOn() throws Exception {
        StudySite site = StudySite.start();
        site.addImage("101.png", "春季课程", png(0xffcc0000));
        site.addImage("102.png", "秋季课程", png(0xff00cc00));
        Activity guide = startLauncher();
        Config config = Config.getInstance();
        // The page count drops to two once both site images replace the built-in pages. Their
        // names are saved in order, each followed by a semicolon.
        Wait.until(() -> pages(guide) == 2);
        assertEquals("101.png;102.png;", config.getSetting("images"));
        assertTrue(new File(config.privateSavePath + Config.PRIVATE_PATH, "102.png").isFile());
        skip(guide);

        // After site.reset(), a second launch is still expected to show the two images saved
        // earlier.
        site.reset();
        Activity again = startLauncher();
        assertEquals(2, pages(again));
        skip(again);
    }

    @Test
    public void imageLeavingPrivateFolderOrFailingIsNotKept() throws Exception {
        StudySite site = StudySite.start();
        // A name with parent-directory steps must not be written outside the private folder. A
        // download answered with 404 must leave neither a file nor a saved name. Only ok.png is
        // kept.
        site.addImage("../../outside.png", "越界", png(0xff0000cc));
        site.addImage("gone.png", "缺失", null); // the site answers 404
        site.addImage("ok.png", "正常", png(0xff00cccc));
        Activity guide = startLauncher();
        Config config = Config.getInstance();
        Wait.until(() -> pages(guide) == 1);
        assertEquals("ok.png;", config.getSetting("images"));
        assertFalse(new File(config.privateSavePath + Config.PRIVATE_PATH, "../../outside.png").exists());
        assertFalse(new File(config.privateSavePath + Config.PRIVATE_PATH, "gone.png").exists());
        skip(guide);
    }
}
