/*
 * Feed tab for the feed/random URL; both fields are set first because FeedActivity.onCreate uses
 * them at once.
 */
package com.fennevex.android.fennevex;

import android.os.Bundle;

public class Feed2Activity extends FeedActivity {
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	feed_url = "http://www.feedsite.example/feed/random";
    	layout=R.layout.feed2;
        super.onCreate(savedInstanceState);
    }	
}
