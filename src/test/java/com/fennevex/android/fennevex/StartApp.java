/*
 * Not part of the test run. Runs the real start-up through Host against the stub site and prints
 * the splash dots, the tab labels with the shown tab marked, and the title and description of each
 * entry in the first tab. The site is left running when it ends.
 */
package com.fennevex.android.fennevex;

import android.widget.ListAdapter;
import android.widget.TabWidget;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Host.serve();
        List<String> dots = new ArrayList<String>();
        FennevexActivity tabs = Host.main(Host.splash(dots));
        Host.loaded((FeedActivity) tabs.getCurrentActivity());
        for (String shown : dots)
            System.out.println("splash: " + shown);
        TabWidget widget = tabs.getTabWidget();
        for (int i = 0; i < widget.getTabCount(); i++)
            System.out.println("tab " + i + ": " + ((TextView) widget.getChildTabViewAt(i).findViewById(R.id.tabsText)).getText()
                    + (i == tabs.getTabHost().getCurrentTab() ? " (shown)" : ""));
        ListAdapter entries = ((FeedActivity) tabs.getCurrentActivity()).getListView().getAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            // Each adapter item is a map with "title" and "description" keys.
            Map<String, String> entry = (Map<String, String>) entries.getItem(i);
            System.out.println("  " + entry.get("title") + ": " + entry.get("description"));
        }
    }
}
