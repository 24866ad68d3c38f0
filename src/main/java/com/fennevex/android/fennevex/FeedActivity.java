package com.fennevex.android.fennevex;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import net.telmeno.api.ParserXMLHandler;
import net.telmeno.api.XMLEntry;

import org.xml.sax.SAXException;

/**
 * ListActivity with a progress bar
 */


public abstract class FeedActivity extends ListActivity implements OnTabReselectListener {
	public static final String TAG = "ProgressBarActivity";
	
	//information message
	public final static int MSG_ERR = 0;
	/**
	 * These are Message.what values sent from the loader threads to mHandler.
	 */
	public final static int MSG_CNF = 1;
	public final static int MSG_IND = 2;
	
	/**
	 * Written by the loader threads of reload and forceReload.
	 */
	private ErrorStatus status;

	//a progress dialog
	protected ProgressDialog mProgressDialog;
	
	private ListView ListViewFeed;
	private SimpleAdapter myAdapter;
	
	/**
	 * Subclasses assign both before calling onCreate; layout stays 0 otherwise.
	 */
	protected String feed_url;
	protected int layout;
	
	/**
	 * doReload returns ERROR_1 for a malformed URL, ERROR_2 for an I/O failure and ERROR_3 for a
	 * parse failure.
	 */
	enum ErrorStatus{NO_ERROR,ERROR_1,ERROR_2,ERROR_3}
	
	//handler to receive message from second thread, in charge of updating the UI
	final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FeedActivity.MSG_CNF:
				// The adapter is attached here, on the UI thread, because doReload only builds it.
				FeedActivity.this.endReload();
				// The dialog may already be gone, or never shown by reload, so it is dismissed only
				// while still showing.
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			case FeedActivity.MSG_IND:
				if (mProgressDialog.isShowing()) {
					mProgressDialog.setMessage((String) msg.obj);
				}
				break;
			case FeedActivity.MSG_ERR:
				FeedActivity.this.endReload();
				FeedActivity.this.alert((String)msg.obj);
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		// preload must come before reload, since endReload uses ListViewFeed.
		preload();
		reload();
	}
	
	/**
	 * Should be the first call before reload(). Invoked from onCreate.
	 */
	
	public void preload() {
		ListViewFeed = getListView();



		ListViewFeed.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			// When clicked, share the entry
			public void onItemClick(AdapterView<?> myAdapter, View myView, int myItemInt, long mylng) {
				@SuppressWarnings("unchecked")
				HashMap<String,String> hashMapEntry = (HashMap<String,String>) ListViewFeed.getItemAtPosition(myItemInt);
				String message = hashMapEntry.get("title")+", "+hashMapEntry.get("description")+" "+hashMapEntry.get("link");
				Intent MessIntent = new Intent(Intent.ACTION_SEND);
			    MessIntent.setType("text/plain");
				MessIntent.putExtra(Intent.EXTRA_TEXT, message);
			    startActivity(Intent.createChooser(MessIntent, FeedActivity.this.getString(R.string.share_with)));
			}  
		});



	}


	public void forceReload() {
		// The dialog is shown on the UI thread. The feed is fetched without the cache on a worker
		// thread, and results reach the UI only through mHandler.
		mProgressDialog = ProgressDialog.show(this, getString(R.string.progress_title), getString(R.string.progress_text), true);
		//launch a new thread
		new Thread(new Runnable() {
			public void run() {
				// We do the operation in the second thread, a handler sends messages to the UI thread

				//set progress bar data
				String progressBarData = getString(R.string.progress_text);
				Message msg = mHandler.obtainMessage(FeedActivity.MSG_IND, progressBarData);
				mHandler.sendMessage(msg);


				//do all the work here:
				status = FeedActivity.this.doReload(false);
				// On failure myAdapter keeps its previous value, so the list still shows the
				// earlier entries.
				if (ErrorStatus.NO_ERROR != status) {
					Log.e(TAG, "error while parsing the file status:"+status);
					//send a message to the UI to display the error message:
					msg = mHandler.obtainMessage(FeedActivity.MSG_ERR, getString(R.string.progress_error));
					mHandler.sendMessage(msg);
				} else {
					//work is done, send a message to warn the UI
					msg = mHandler.obtainMessage(FeedActivity.MSG_CNF, "");
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Populate the listview
	 */


	public void reload() {


		// Loaded on a worker thread, using the ParserXMLHandler cache; mHandler fills the UI or
		// shows the error, as in forceReload.
		new Thread(new Runnable() {
			public void run() {
				status = FeedActivity.this.doReload(true);

				//Fill the UI:
				if (ErrorStatus.NO_ERROR != status)
					mHandler.sendMessage(mHandler.obtainMessage(FeedActivity.MSG_ERR, getString(R.string.progress_error)));
				else
					mHandler.sendMessage(mHandler.obtainMessage(FeedActivity.MSG_CNF, ""));
			}
		}).start();
	} 

	/**
	 * Builds a new adapter from the feed but does not attach it. myAdapter is replaced only on
	 * success, and a feed with no entries gives an empty list.
	 */
	public ErrorStatus doReload(boolean use_cache) {

		// Load xml feed
		ArrayList<HashMap<String,String>> listItem = new ArrayList<HashMap<String,String>>();
		try {
			URL url = new URL(feed_url);
			ArrayList<XMLEntry> entries;

			if(use_cache)
				entries = ParserXMLHandler.getFeedsCache(url);
			else
				entries = ParserXMLHandler.getFeeds(url);

			for (XMLEntry entry: entries) {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("title", entry.getTitle());
				map.put("description",entry.getDescription());
				map.put("link",entry.getLink());
				listItem.add(map);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return ErrorStatus.ERROR_1;
		} catch (IOException e) {
			e.printStackTrace();
			return ErrorStatus.ERROR_2;
		} catch (SAXException e) {
			e.printStackTrace();
			return ErrorStatus.ERROR_3;
		}

		//Make an adapter to fill the list
		myAdapter = new SimpleAdapter(this.getBaseContext(),listItem, R.layout.entry,
				new String[] {"title", "description"},
				new int[] {R.id.titre, R.id.description });

		return ErrorStatus.NO_ERROR;
	}


	public void endReload() {
		//Set the adapter to the list
		ListViewFeed.setAdapter(myAdapter);
	}

	public void alert(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	@Override
	public void onTabReselect() {
		forceReload();
	}
}
