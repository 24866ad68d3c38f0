/*
 * Robolectric tests of the splash screen, each with the stub feed site served in @Before and
 * stopped in @After. They check that the splash caches the three feeds, showing one more dot for
 * each, before it opens the main screen. They also check that the main screen opens with the site
 * down, and that it fills its list once a slow site finally answers.
 */
package com.fennevex.android.fennevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;

import feedsite.FeedSite;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.telmeno.api.ParserXMLHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private FeedSite site;

    @Before
    public void serve() throws Exception {
        site = Host.serve();
    }

    @After
    public void stop() {
        site.stop();
    }

    @Test
    public void cachesTheThreeFeedsThenOpensTheMainScreen() throws Exception {
        List<String> dots = new ArrayList<String>();
        Activity splash = Host.splash(dots);
        // One more dot for each of the three cached feeds.
        assertEquals(Arrays.asList(".", "..", "..."), dots);
        assertEquals(FennevexActivity.class.getName(), shadowOf(splash).peekNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // With the site stopped, getFeedsCache can answer only from the cache, so five entries per
        // feed prove that the splash filled it.
        site.stop();
        for (String feed : new String[] {"/feed", "/feed/top", "/feed/random"})
            assertEquals(5, ParserXMLHandler.getFeedsCache(new URL("http://www.feedsite.example" + feed)).size());
    }

    @Test
    public void siteDownStillOpensTheMainScreen() throws Exception {
        site.stop();
        List<String> dots = new ArrayList<String>();
        FennevexActivity tabs = Host.main(Host.splash(dots));
        // Nothing was cached, so no dot was shown, yet the main screen still opens and reports the
        // failure in a toast.
        assertEquals(0, dots.size());
        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals("The feed could not be loaded.", Host.toast());
    }

    @Test
    public void theMainScreenOpensWhileASlowSiteSendsTheFeed() throws Exception {
        site.stop();
        Activity splash = Host.splash(new ArrayList<String>());
        // Served again, so the cache is empty once more; the slow proxy then holds the main
        // screen's request.
        site = Host.serve();
        CountDownLatch reply = new CountDownLatch(1);
        HttpServer slow = Host.slow(site, reply);
        FeedActivity feed = (FeedActivity) Host.main(splash).getCurrentActivity();
        // The list has no adapter until the held reply arrives.
        assertNull(feed.getListView().getAdapter());
        reply.countDown();
        Host.loaded(feed);
        slow.stop(0);
        assertEquals(5, feed.getListView().getCount());
    }
}
