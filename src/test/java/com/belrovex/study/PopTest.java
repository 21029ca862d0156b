/*
 * Robolectric tests of PopActivity, the pop-up window a page opens with popWin. It loads the given
 * address, handles downloads like the main page and follows its own back-key rules. It can also
 * hand an address back for the main page to load when it closes. popUp opens it from the main page
 * and then builds the started activity, because Robolectric only records the start.
 */
package com.belrovex.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class PopTest {

    static PopActivity popUp(MyActivity main, String url) {
        ((MyJS) shadowOf(main.wv).getJavascriptInterface("MyJS")).popWin(url);
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(PopActivity.class.getName(), it.getComponent().getClassName());
        return Robolectric.buildActivity(PopActivity.class, it).setup().get();
    }

    @Test
    public void popWindowOpensOnUrlDownloadsAndHandsBackUrlToMainPage() {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        PopActivity pop = popUp(main, "www.study-site.example/pop.aspx");
        // The scheme is added to an address that has none, as on the main page.
        assertEquals("http://www.study-site.example/pop.aspx", shadowOf(pop.wv).getLastLoadedUrl());
        MyJS js = (MyJS) shadowOf(pop.wv).getJavascriptInterface("MyJS");
        js.download("http://www.study-site.example/f.zip");
        assertEquals("http://www.study-site.example/f.zip", shadowOf(pop).getNextStartedActivity().getDataString());

        // popBackToUrl makes back close the pop-up. The main page loads the address once the main
        // looper runs.
        js.popBackToUrl("http://www.study-site.example/done.aspx");
        MainPageTest.pressBack(pop);
        assertTrue(pop.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://www.study-site.example/done.aspx", shadowOf(main.wv).getLastLoadedUrl());
    }

    @Test
    public void popBackKeyFinishesOrGoesBackAndPopquitCloses() {
        MyActivity main = Robolectric.buildActivity(MyActivity.class).setup().get();
        PopActivity pop = popUp(main, "http://www.study-site.example/pop.aspx");
        ShadowWebView web = shadowOf(pop.wv);
        MyJS js = (MyJS) web.getJavascriptInterface("MyJS");
        for (String page : new String[] {"a", "b", "c"}) web.pushEntryToHistory("http://www.study-site.example/" + page);

        // popBackIsBack(2) goes back two pages and keeps the window open. After popBackIsFinish,
        // back closes the window without navigating.
        js.popBackIsBack(2);
        MainPageTest.pressBack(pop);
        assertEquals(2, web.getGoBackInvocations());
        assertFalse(pop.isFinishing());

        js.popBackIsFinish();
        MainPageTest.pressBack(pop);
        assertEquals(2, web.getGoBackInvocations());
        assertTrue(pop.isFinishing());

        PopActivity other = popUp(main, "http://www.study-site.example/pop.aspx");
        ((MyJS) shadowOf(other.wv).getJavascriptInterface("MyJS")).popquit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(other.isFinishing());
    }
}
