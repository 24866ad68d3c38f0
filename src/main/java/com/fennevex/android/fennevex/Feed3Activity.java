/*
 * Feed tab for the feed/top URL; both fields are set first because FeedActivity.onCreate uses them
 * at once.
 */
package com.fennevex.android.fennevex;

import android.os.Bundle;

public class Feed3Activity extends FeedActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	feed_url = "http://www.feedsite.example/feed/top";
    	layout=R.layout.feed3;
        super.onCreate(savedInstanceState);
    }	
}
