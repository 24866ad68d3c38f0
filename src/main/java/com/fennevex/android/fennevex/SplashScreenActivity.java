/*
 * Shows a splash screen while a worker thread fetches three feeds through
 * ParserXMLHandler.getFeedsCache, the same cache call FeedActivity.reload uses. After each feed
 * loads, the thread sends a step message, and the UI-thread handler shows one, two or three dots.
 * STOPSPLASH is sent after the fetches, whether they succeed or fail, and it starts
 * FennevexActivity and finishes the splash.
 */
package com.fennevex.android.fennevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import net.telmeno.api.ParserXMLHandler;

import org.xml.sax.SAXException;

/**
 * Show the splash screen while the feeds are loaded into the cache,
 * then start the main activity.
 */
public class SplashScreenActivity extends Activity implements Runnable {
	/**
	 * Message.what codes for splashHandler; STOPSPLASH is always the last one sent.
	 */
	private static final int STOPSPLASH = 0;
    private static final int STEP1 = 1;
    private static final int STEP2 = 2;
    private static final int STEP3 = 3;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splashscreen);
		launchWait();

	}
	
	public void setProgress(String progress) {
		
		TextView tv = (TextView)findViewById(R.id.dots);
		tv.setText(progress);
	}

    private void launchWait() {
    	Thread t = new Thread(this);
    	t.start();
	}

    /**
     * Created while the activity is constructed on the main thread, so its messages are handled on
     * the UI thread, where views may be changed.
     */
    private Handler splashHandler = new Handler() {

       @Override
	public void handleMessage(Message msg) {
    	   switch(msg.what) {
			case STEP1:
				setProgress(".");
				break;
			case STEP2:
				setProgress("..");
				break;
			case STEP3:
				setProgress("...");
				break;
			case STOPSPLASH:
	           Intent intent = new Intent(SplashScreenActivity.this, FennevexActivity.class);
	           startActivity(intent);
	           SplashScreenActivity.this.finish();
				break;
    	   }
           super.handleMessage(msg);
       }
    };
    
	/**
	 * An exception skips the remaining feeds and steps; for example, an IOException on feed/top
	 * leaves only "." shown before the main activity starts.
	 */
	public void run() {
    	URL url;
		try {
			url = new URL("http://www.feedsite.example/feed");
			ParserXMLHandler.getFeedsCache(url);

	    	Message msg1 = new Message();
	        msg1.what = STEP1;
	        splashHandler.sendMessage(msg1);

			url = new URL("http://www.feedsite.example/feed/top");
			ParserXMLHandler.getFeedsCache(url);

	    	Message msg2 = new Message();
	        msg2.what = STEP2;
	        splashHandler.sendMessage(msg2);

			url = new URL("http://www.feedsite.example/feed/random");
			ParserXMLHandler.getFeedsCache(url);

	    	Message msg3 = new Message();
	        msg3.what = STEP3;
	        splashHandler.sendMessage(msg3);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}


    	// Sent after the try/catch, so the main activity opens even when a feed failed to load.
    	Message msg = new Message();
        msg.what = STOPSPLASH;
        splashHandler.sendMessage(msg);
		
	}
}
