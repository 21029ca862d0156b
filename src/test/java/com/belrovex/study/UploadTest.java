package com.belrovex.study;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;

import studysite.StudySite;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    /** What the gallery answers for the picked item: id, path, size, name. */
    static void galleryHolds(final File file) {
        // Registers under the "media" authority, so the URI the test returns from the pick
        // resolves here. query ignores the URI, projection and selection, so every query gets the
        // same single row with id 1. The other methods exist only to satisfy ContentProvider and
        // return empty answers.
        ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
            public boolean onCreate() { return true; }
            public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
                MatrixCursor cursor = new MatrixCursor(new String[] {"_id", MediaStore.MediaColumns.DATA, "_size", "_display_name"});
                cursor.addRow(new Object[] {1, file.getPath(), file.length(), file.getName()});
                return cursor;
            }
            public String getType(Uri uri) { return null; }
            public Uri insert(Uri uri, ContentValues v) { return null; }
            public int delete(Uri uri, String s, String[] a) { return 0; }
            public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        });
    }


    @Test
    public void pickedPictureIsUploadedAndPageCalledWithItsUrl() throws Exception {
        final StudySite site = StudySite.start();
        final MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        // Fetching the object registered on the WebView under "MyJS" makes the test call the same
        // instance the page would.
        MyJS js = (MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS");
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), "jpeg bytes".getBytes());
        galleryHolds(photo);

        // "7" becomes the first byte of the upload, and "done(p1)" names the page callback.
        js.getPicture("7", "done(p1)");
        // Runs whatever the call posted to the main looper, so the pick intent has been started
        // before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Returning a content URI on the "media" authority makes the app's lookup hit the provider
        // from galleryHolds, which points at the temp photo.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));

        // The upload and the callback finish off the test thread, so the test polls the WebView's
        // last URL. StudySite was just reset, so this is upload 1 and the URL ends in /up/1.
        Wait.until(() -> shadowOf(main.wv).getLastLoadedUrl().startsWith("javascript:done('http"));
        assertEquals("javascript:done('http://www.study-site.example/up/1')", shadowOf(main.wv).getLastLoadedUrl());
        byte[] body = site.uploads.get(0);
        // The body is laid out as one byte from the first bridge argument, then the file's bytes,
        // here "jpeg bytes".
        assertEquals(7, body[0]);
        assertEquals("jpeg bytes", new String(Arrays.copyOfRange(body, 1, body.length)));
    }

    @Test
    public void cameraPhotoIsUploadedWhenTheCardIsMounted() throws Exception {
        final StudySite site = StudySite.start();
        final MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        MyJS js = (MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS");

        // Camera flow: "2" becomes the upload's first byte, and "shot(p1)" names the callback.
        js.takePicture("2", "shot(p1)");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.intent.getAction());
        Bitmap thumb = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // The camera result carries only an 8x6 bitmap in the "data" extra. This first delivery
        // comes before external storage is set to mounted and must lead to no upload.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));
        assertEquals(0, site.uploads.size());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The same result delivered again after the storage state is set to MEDIA_MOUNTED is
        // expected to be uploaded and reported to the page.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", thumb));

        Wait.until(() -> site.uploads.size() == 1 && shadowOf(main.wv).getLastLoadedUrl().startsWith("javascript:shot("));
        assertEquals("javascript:shot('http://www.study-site.example/up/1')", shadowOf(main.wv).getLastLoadedUrl());
        assertEquals(2, site.uploads.get(0)[0]);
    }

    @Test
    public void cancelledPickCallsPageWithZero() {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        MyJS js = (MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS");
        js.getVideo("30", "video(p1)");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("video/*", pick.intent.getType());
        // RESULT_CANCELED with no data intent is expected to make the app call video('0'), with p1
        // replaced by '0'. Idling lets that load run before the check.
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:video('0')", shadowOf(main.wv).getLastLoadedUrl());
    }
}
