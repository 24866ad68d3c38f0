package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the old Google Analytics SDK, which no registry here serves: it sends nothing and
 * only logs, under the tag "GoogleAnalyticsTracker", each call that FennevexActivity makes.
 */
public class GoogleAnalyticsTracker {

    private static final String TAG = "GoogleAnalyticsTracker";
    private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

    public static GoogleAnalyticsTracker getInstance() {
        return instance;
    }

    public void startNewSession(String accountId, Context context) {
        Log.i(TAG, "startNewSession " + accountId);
    }

    public void setAnonymizeIp(boolean anonymizeIp) {
        Log.i(TAG, "setAnonymizeIp " + anonymizeIp);
    }

    public void trackPageView(String pageUrl) {
        Log.i(TAG, "trackPageView " + pageUrl);
    }

    public boolean dispatch() {
        Log.i(TAG, "dispatch");
        // Always true, though nothing is sent; the real tracker gives false when no dispatch
        // starts.
        return true;
    }

}
