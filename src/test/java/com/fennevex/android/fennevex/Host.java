/*
 * Start-up steps shared by the activity tests and StartApp. serve stands up the stub feed site
 * with the parser's cache emptied, and slow can put a held proxy in front of it. splash launches
 * the manifest's launcher activity and runs the main looper until that activity starts another,
 * and main builds that activity. runUntil is the loop every wait uses: it runs queued main-looper
 * tasks one at a time, and when the queue is empty it sleeps briefly so worker threads can post
 * their results. It gives up after 20 s.
 */
package com.fennevex.android.fennevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import feedsite.FeedSite;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import net.telmeno.api.ParserXMLHandler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part of a start, shared by StartApp and the tests: the feed site, the launch through
 * the manifest's launcher, and the main looper run while the app's worker threads go on.
 */
final class Host {

    /** Serves stubs/posts.tsv as the feed site, with no feed cached yet. */
    static FeedSite serve() throws Exception {
        // The cache is static, so without this a feed fetched in an earlier test would be answered
        // without a request.
        ReflectionHelpers.<Map<?, ?>>getStaticField(ParserXMLHandler.class, "cache").clear();
        FeedSite site = new FeedSite(Paths.get("stubs/posts.tsv"));
        site.useAsProxy();
        return site;
    }

    /** Puts a slow network before the site: each request waits for reply, or 5 s, before the site answers it. */
    static HttpServer slow(final FeedSite site, final CountDownLatch reply) throws Exception {
        // Port 0 takes a free port on the loopback address; a backlog of 0 takes the system
        // default.
        HttpServer slow = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        slow.createContext("/", exchange -> {
            try {
                // The result of await is ignored, so after 5 s the request is handed on even if
                // reply was never counted down.
                reply.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag that InterruptedException cleared; the request is
                // still handed on.
                Thread.currentThread().interrupt();
            }
            site.handle(exchange);
        });
        slow.start();
        // Later HTTP requests that use the http.proxyPort property go to this server, which passes
        // each one to the site.
        System.setProperty("http.proxyPort", String.valueOf(slow.getAddress().getPort()));
        return slow;
    }

    /** Launches the launcher activity and runs it until it starts the next one; dots gets each text shown in R.id.dots. */
    @SuppressWarnings("unchecked")
    static Activity splash(final List<String> dots) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The intent comes from the manifest's launcher entry, so the test follows whichever
        // activity the manifest names.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // Created only: its messages then run one at a time below, so that each dot is seen.
        final Activity splash = Robolectric.buildActivity(launcher, launch).create().get();
        final TextView shown = (TextView) splash.findViewById(R.id.dots);
        // peekNextStartedActivity leaves the started intent in place, so main can still take it.
        runUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, () -> {
            String text = shown.getText().toString();
            // Records each new non-empty text once, skipping a repeat of the last one, which gives
            // ".", "..", "..." as each feed is cached.
            if (!text.isEmpty() && (dots.isEmpty() || !text.equals(dots.get(dots.size() - 1))))
                dots.add(text);
        });
        return splash;
    }

    /** Opens the activity that the splash started. */
    static FennevexActivity main(Activity splash) {
        // getNextStartedActivity takes the splash's intent; setup runs the activity through
        // create, start, resume and becoming visible.
        return Robolectric.buildActivity(FennevexActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
    }

    /** Runs the main looper until the feed's entries, fetched by its worker thread, are in its list. */
    static void loaded(final FeedActivity feed) throws InterruptedException {
        runUntil(() -> feed.getListView().getAdapter() != null, () -> { });
    }

    /** Runs the main looper until a toast shows, posted by a worker thread, and answers its text. */
    static String toast() throws InterruptedException {
        runUntil(() -> ShadowToast.getTextOfLatestToast() != null, () -> { });
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the main looper's tasks one at a time until done, waiting for worker threads' messages. */
    static void runUntil(BooleanSupplier done, Runnable afterEachTask) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // A 20 s limit, so a condition that never comes true fails the test instead of hanging it.
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("timed out");
            // When the queue is empty, waiting 10 ms gives worker threads time to post their
            // results before the condition is checked again.
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
                afterEachTask.run();
            }
        }
    }
}
