package com.fennevex.android.fennevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import feedsite.FeedSite;

import java.nio.file.Paths;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's start in Robolectric, its host here (README): not part of the test run. It serves
 * stubs/posts.tsv through the feed-site stand-in, launches the manifest's launcher activity and
 * prints what the screens show.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        new FeedSite(Paths.get("stubs/posts.tsv")).useAsProxy();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // Created only: each step's message then runs below, one at a time, so that each dot shows.
        Activity splash = Robolectric.buildActivity(launcher, launch).create().get();

        ShadowLooper main = shadowOf(Looper.getMainLooper());
        TextView dots = (TextView) splash.findViewById(R.id.dots);
        String shown = "";
        while (shadowOf(splash).peekNextStartedActivity() == null) {
            if (main.isIdle())
                Thread.sleep(10);
            else
                main.runOneTask();
            if (!dots.getText().toString().equals(shown))
                System.out.println("splash: " + (shown = dots.getText().toString()));
        }

        FennevexActivity tabs = Robolectric.buildActivity(FennevexActivity.class,
                shadowOf(splash).getNextStartedActivity()).setup().get();
        TabWidget widget = tabs.getTabWidget();
        for (int i = 0; i < widget.getTabCount(); i++)
            System.out.println("tab " + i + ": " + ((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText()
                    + (i == tabs.getTabHost().getCurrentTab() ? " (shown)" : ""));
        ListAdapter entries = ((FeedActivity) tabs.getCurrentActivity()).getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            Map<String, String> entry = (Map<String, String>) entries.getItem(i);
            System.out.println("  " + entry.get("title") + ": " + entry.get("description"));
        }
    }
}
