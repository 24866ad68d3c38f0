/*
 * Robolectric tests of the tabbed main screen. Before each test the stub feed site is served with
 * an empty cache, the splash runs until it starts the main activity, and the first tab's feed is
 * awaited; after each test the site is stopped. titles reads the title key from each list row's
 * map, choose drives the options menu, and propose fills in and confirms the submit dialog. The
 * tests cover the tabs, reload on touch, sharing, posting, credits, rating and tracking.
 */
package com.fennevex.android.fennevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feedsite.FeedSite;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import net.telmeno.api.EchoServer;
import net.telmeno.api.ParserXMLHandler;
import net.telmeno.api.Request;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FennevexActivityTest {

    /**
     * The five stub posts in the order the Latest tab lists them.
     */
    private static final List<String> NEWEST_FIRST = Arrays.asList(
            "Plant rescue", "Quiet neighbours", "Early train", "Lost umbrella", "Bread in the cold");
    /**
     * The same five posts in the order the Top tab lists them.
     */
    private static final List<String> BEST_FIRST = Arrays.asList(
            "Lost umbrella", "Plant rescue", "Early train", "Bread in the cold", "Quiet neighbours");

    private FeedSite site;
    private FennevexActivity tabs;

    @Before
    public void launch() throws Exception {
        site = Host.serve();
        tabs = Host.main(Host.splash(new ArrayList<String>()));
        // The first tab's entries come from a worker thread, so the main looper is run until its
        // adapter is set.
        Host.loaded(shownFeed());
    }

    @After
    public void stop() {
        site.stop();
    }

    private FeedActivity shownFeed() {
        // The tab activity's current activity is the child activity of the shown tab.
        return (FeedActivity) tabs.getCurrentActivity();
    }

    @SuppressWarnings("unchecked")
    private static List<String> titles(FeedActivity feed) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < feed.getListView().getCount(); i++)
            titles.add(((Map<String, String>) feed.getListView().getItemAtPosition(i)).get("title"));
        return titles;
    }

    private void choose(int item) {
        // onCreateOptionsMenu fills this menu, so items can be looked up by their ids afterwards.
        Menu menu = new RoboMenu(tabs);
        assertTrue(tabs.onCreateOptionsMenu(menu));
        assertTrue(tabs.onOptionsItemSelected(menu.findItem(item)));
    }

    private AlertDialog propose(String title, String text) {
        choose(R.id.submit);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.EditTextTitle)).setText(title);
        ((EditText) dialog.findViewById(R.id.EditTextContent)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's click work is posted to the main looper; idling it runs that work before
        // the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void eachTabListsItsOwnFeed() throws Exception {
        TabWidget widget = tabs.getTabWidget();
        assertEquals(3, widget.getTabCount());
        String[] labels = {"Latest", "Random", "Top"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], ((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText());
            assertNotNull(((ImageView) widget.getChildTabViewAt(i).findViewById(R.id.tab_icon)).getDrawable());
        }
        assertEquals(0, tabs.getTabHost().getCurrentTab());
        assertTrue(shownFeed() instanceof Feed1Activity);
        assertEquals(NEWEST_FIRST, titles(shownFeed()));
        // The first row's view shows the description of the first post.
        assertEquals("A cactus watered every day for a month, out of kindness.",
                ((TextView) shownFeed().getListView().getAdapter().getView(0, null, null).findViewById(R.id.description)).getText());

        widget.getChildTabViewAt(1).performClick();
        assertTrue(shownFeed() instanceof Feed2Activity);
        // A newly shown tab loads its own feed, so it is awaited again. Random order is compared
        // as a set.
        Host.loaded(shownFeed());
        assertEquals(new HashSet<String>(NEWEST_FIRST), new HashSet<String>(titles(shownFeed())));
        widget.getChildTabViewAt(2).performClick();
        assertTrue(shownFeed() instanceof Feed3Activity);
        Host.loaded(shownFeed());
        assertEquals(BEST_FIRST, titles(shownFeed()));
    }

    @Test
    public void touchingTheShownTabReloadsItsFeed() throws Exception {
        // Posting through the site's form adds a sixth post ahead of the five others. An empty
        // reply is what this post answers here.
        Request req = new Request("http://www.feedsite.example" + FeedSite.FORM);
        req.addParameter("content-title-tf", "Fresh");
        req.addParameter("content-text-tf", "news");
        assertEquals("", req.post());
        final FeedActivity feed = shownFeed();
        assertEquals(NEWEST_FIRST, titles(feed));

        View tab = tabs.getTabWidget().getChildTabViewAt(0);
        // ACTION_DOWN on the tab that is already shown starts a reload, and the progress dialog
        // shows at once.
        assertTrue(tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0)));
        assertTrue(feed.mProgressDialog.isShowing());
        Host.runUntil(() -> !feed.mProgressDialog.isShowing(), () -> { });
        // The reload shows the new post, so it did not answer with the list cached by the splash.
        assertEquals("Fresh", titles(feed).get(0));
        assertEquals(6, titles(feed).size());

        // On failure the earlier entries stay.
        site.stop();
        tab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Host.runUntil(() -> !feed.mProgressDialog.isShowing(), () -> { });
        // With the site stopped the reload fails with a toast, and the six rows already shown
        // stay.
        assertEquals("The feed could not be loaded.", ShadowToast.getTextOfLatestToast());
        assertEquals(6, titles(feed).size());
    }

    @Test
    public void tappingAnEntrySharesIt() {
        ListView list = shownFeed().getListView();
        // Position 1 is "Quiet neighbours" in NEWEST_FIRST.
        list.performItemClick(null, 1, 0);
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share with", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        // The shared text is the title, a comma and space, the description, a space, and then the
        // link.
        assertEquals("Quiet neighbours, After a year of drums next door, silence turned out to be harder to sleep through. "
                + "http://www.feedsite.example/?p=104", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void proposedPostIsSentAndServed() throws Exception {
        CountDownLatch reply = new CountDownLatch(1);
        // Until reply is counted down, the slow proxy holds back the post.
        HttpServer slow = Host.slow(site, reply);
        AlertDialog dialog = propose("My post", "Some text");
        // The post is sent while the screen goes on; its toast comes with the reply.
        assertFalse(dialog.isShowing());
        // The dialog has closed and no toast has come while the request is held, so the post runs
        // off the main thread.
        assertNull(ShadowToast.getTextOfLatestToast());
        reply.countDown();
        assertEquals("Thank you, your post was sent.", Host.toast());
        // getFeeds reads past the cache, so the site now lists the new post first.
        assertEquals("My post", ParserXMLHandler.getFeeds(new URL("http://www.feedsite.example/feed")).get(0).getTitle());
        slow.stop(0);
    }

    @Test
    public void proposeWithAnEmptyFieldReopensTheDialog() {
        // Leaving the text empty makes the dialog reopen instead of posting.
        AlertDialog first = propose("Only a title", "");
        assertEquals("Both the title and the text are needed.", ShadowToast.getTextOfLatestToast());
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // A new dialog opens that keeps the title already typed.
        assertTrue(again != first && again.isShowing());
        assertEquals("Propose a post", shadowOf(again).getTitle());
        assertEquals("Only a title", ((EditText) again.findViewById(R.id.EditTextTitle)).getText().toString());
        again.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(again.isShowing());
    }

    @Test
    public void proposeAnsweredWithABodyOrNotAtAllFails() throws Exception {
        site.stop();
        // First try: the site is down, so there is no answer at all.
        propose("My post", "Some text");
        assertEquals("The post could not be sent.", Host.toast());
        ShadowToast.reset();
        EchoServer echo = new EchoServer();
        // Second try: requests now reach the echo server, which answers 200 with a body; the test
        // expects that to fail as well.
        System.setProperty("http.proxyPort", String.valueOf(echo.server.getAddress().getPort()));
        propose("My post", "Some text");
        assertEquals("The post could not be sent.", Host.toast());
        echo.server.stop(0);
    }

    @Test
    public void creditsShowsADialog() {
        choose(R.id.credits);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Credits", shadowOf(dialog).getTitle());
        // The credits string is formatted with the platform line separator as its argument.
        assertEquals(tabs.getString(R.string.credits_content, System.getProperty("line.separator")), shadowOf(dialog).getMessage());
        assertTrue(shadowOf(dialog).getMessage().toString().contains(System.getProperty("line.separator")));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rateOpensTheMarket() {
        choose(R.id.rate);
        assertEquals(Uri.parse("market://details?id=com.fennevex.android.fennevex"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void startTracksAnAnonymousPageView() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
            calls.add(item.msg);
        // The tracker's calls are read back from the log under its tag: a new session, IP
        // anonymizing, a page view of /android_start, then dispatch, in that order.
        assertEquals(Arrays.asList("startNewSession UA-XXXXXXXX-X", "setAnonymizeIp true", "trackPageView /android_start", "dispatch"), calls);
    }
}
