/*
 * Feed tab that sets its URL and layout before FeedActivity.onCreate reads them to load the list.
 */
package com.fennevex.android.fennevex;

import android.os.Bundle;

public class Feed1Activity extends FeedActivity {
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	feed_url = "http://www.feedsite.example/feed";
    	layout=R.layout.feed1;
        super.onCreate(savedInstanceState);
    }	
}
