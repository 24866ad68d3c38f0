/*
 * Main screen that hosts three tabs, each starting a feed activity through an Intent, and starts
 * an analytics session on creation. Every tab indicator gets this activity as its touch listener,
 * so a touch on the tab already shown is passed to that tab's activity through
 * OnTabReselectListener. The options menu opens a proposal dialog, a credits dialog or a market
 * link. The proposal dialog posts its two fields to a form URL on a worker thread and reports the
 * reply with a toast. In onCreate, Tools.init runs before the tabs are built and before any later
 * Tools call from the menu or dialogs.
 */
package com.fennevex.android.fennevex;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.net.MalformedURLException;

import net.telmeno.api.Request;
import net.telmeno.api.Tools;

public class FennevexActivity extends TabActivity implements View.OnTouchListener {

	/**
	 * Set by setupTabHost; setupTab and the touch loop both read it, so setupTabHost must run
	 * first.
	 */
	private TabHost tabHost;
	private static String ga_id = "UA-XXXXXXXX-X";
	private GoogleAnalyticsTracker tracker;
	private static final String APP_PNAME = "com.fennevex.android.fennevex";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Tools.init(this, getBaseContext());
		
		setContentView(R.layout.main);

		Resources res = getResources();

		// TabHost.setup() must run before tabs are added when the host is found with findViewById,
		// so this call comes before any setupTab.
		setupTabHost();

		Intent intent;

        intent = new Intent().setClass(this, Feed1Activity.class);
        // The label string is also the tab spec tag, and each Intent names the feed activity that
        // becomes that tab's content.
        setupTab(new TextView(this), getString(R.string.tab_last), res.getDrawable(R.drawable.ic_tab_last), intent);
        intent = new Intent().setClass(this, Feed2Activity.class);
        setupTab(new TextView(this), getString(R.string.tab_random), res.getDrawable(R.drawable.ic_tab_random), intent);
        intent = new Intent().setClass(this, Feed3Activity.class);
        setupTab(new TextView(this), getString(R.string.tab_top), res.getDrawable(R.drawable.ic_tab_top), intent);

		// Index 0 is the first tab added, the one for Feed1Activity.
		tabHost.setCurrentTab(0);
		
		TabWidget tabWidget = tabHost.getTabWidget();
		// Only indicators that exist now, one per added tab, get the listener; a tab added later
		// would never trigger a reselect refresh.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View v = tabWidget.getChildAt(i);
		    v.setOnTouchListener(this);
		}
		
		// Google Analytics init, get a new tracker instance
		tracker = GoogleAnalyticsTracker.getInstance();
		// The session uses ga_id, masks the IP, records one start page view and sends the queued
		// hits at once with dispatch.
		tracker.startNewSession(ga_id, this);
		tracker.setAnonymizeIp(true);
		tracker.trackPageView("/android_start");
		tracker.dispatch();
		
	}

	private void setupTabHost() {
		tabHost = (TabHost)findViewById(android.R.id.tabhost);
		tabHost.setup();
	}

	/**
	 * Builds a custom indicator view from the label and icon and adds the tab, using the label as
	 * its tag.
	 */
	private void setupTab(View view, String tag, Drawable icon, Intent intent) {
		View tabview = createTabView(tabHost.getContext(), tag, icon);
		tabHost.addTab(tabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent));
	}

	private static View createTabView(final Context context, final String text, final Drawable icon) {
		// With a null parent, the layout params of the root in tabs_bg are not applied against any
		// container.
		View view = LayoutInflater.from(context).inflate(R.layout.tabs_bg, null);
		TextView tv = (TextView) view.findViewById(R.id.tabsText);
		tv.setText(text);
		ImageView iv = (ImageView) view.findViewById(R.id.tab_icon);
		iv.setImageDrawable(icon);
		return view;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.option_menu, menu);
	    // Returning true lets the inflated menu be shown.
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    case R.id.submit:
	    	// Display dialog allowing user to make a proposal
	    	openPropose("","");
	    	return true;
	    case R.id.credits:
	    	// Show the credits dialog
	  		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
	        alertDialog.setTitle(getString(R.string.credits_title));
	        // The platform line separator is passed as the format argument of credits_content.
	        alertDialog.setMessage(getString(R.string.credits_content,System.getProperty("line.separator")));
	        // The listener does nothing; clicking an AlertDialog button closes the dialog anyway.
	        alertDialog.setButton(getString(R.string.close), new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	            }
	        });
	        alertDialog.setIcon(R.drawable.ic_launcher);
	        alertDialog.show();
	    	return true;
	    case R.id.rate:
	    	Tools.linkMarket(APP_PNAME);
	        return true;
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}

	/**
	 * Each call builds and shows a new dialog, so a retry after an empty field is a fresh dialog
	 * with the earlier text put back.
	 */
	public void openPropose(String name, String description) {
    	//Definition de la vue composant la boîte de dialogue
        LayoutInflater factory = LayoutInflater.from(this);
        final View alertDialogView = factory.inflate(R.layout.submitdialog, null);
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
	    adb.setView(alertDialogView);
		
	    adb.setTitle(R.string.propose);
        adb.setIcon(R.drawable.ic_launcher);
        
        ((TextView)alertDialogView.findViewById(R.id.TextViewProposeTitle)).setText(getString(R.string.propose_name));
        ((TextView)alertDialogView.findViewById(R.id.TextViewProposeContent)).setText(getString(R.string.propose_description));
        // Empty arguments leave the fields as the layout defines them; name and description must
        // not be null, since length() is called on them.
        if (name.length()>0) ((EditText)alertDialogView.findViewById(R.id.EditTextTitle)).setText(name);
        if (description.length()>0) ((EditText)alertDialogView.findViewById(R.id.EditTextContent)).setText(description);
	    
        adb.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    	EditText etTitle = (EditText)alertDialogView.findViewById(R.id.EditTextTitle);
		    	EditText etContent = (EditText)alertDialogView.findViewById(R.id.EditTextContent);
		    	String name = etTitle.getText().toString();
		    	String description = etContent.getText().toString();
		    	// Both fields are required: with name "abc" and an empty description, nothing is
		    	// sent, an error toast appears and the dialog reopens with "abc" filled in.
		    	if (name.length()>0 && description.length()>0) {
				    try {
				    	final Request req = new Request("http://www.feedsite.example/wp-content/plugins/tdo-mini-forms/tdomf-form-post.php");
				    	req.addParameter("content-title-tf", name);
				    	req.addParameter("content-text-tf", description);
				    	// These two fixed form fields go with every proposal, next to the title
				    	// and text.
				    	req.addParameter("tdomf_form_id", "1");
				    	req.addParameter("tdomf_form1_send", "Envoyer");

				    	// Sent on a worker thread; the reply is shown on the UI thread. Only an empty
				    	// response body counts as success; any other reply, or none (null), is
				    	// reported as a failure.
				    	new Thread(new Runnable() {
				    		public void run() {
				    			// post() runs here, off the UI thread, and its reply is checked
				    			// only after runOnUiThread hands it back.
				    			final String reply = req.post();
				    			runOnUiThread(new Runnable() {
				    				public void run() {
				    					if ("".equals(reply))
				    						Tools.toast(getString(R.string.propose_send_ok));
				    					else
				    						Tools.toast(getString(R.string.propose_send_nok));
				    				}
				    			});
				    		}
				    	}).start();
				    }
				    catch (MalformedURLException e) {
				    	// The URL is a constant, and if it fails to parse the error is only
				    	// logged, so the user sees no toast.
				    	Tools.log(e.toString());
					}
		    	} else {
		    		Tools.toast(getString(R.string.propose_error));
		    		// The clicked dialog closes on its own; this opens a new one carrying the
		    		// typed values.
		    		FennevexActivity.this.openPropose(name,description);
		    	}
		    }
        });
        adb.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {}
        });
        adb.show();
	}
	
	/**
	 * Catch when a tab is selected, and if it is the currently selected one,
	 * call onTabReselect to refresh its data.
	 */
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Stays false for touches on tabs other than the current one, so the tab widget still
		// switches tabs as usual.
		boolean consumed = false;

		// Only the press (ACTION_DOWN) on the indicator of the tab already selected counts as a
		// reselect.
		if (event.getAction() == MotionEvent.ACTION_DOWN && v.equals(getTabHost().getCurrentTabView())) {
			// The current tab's child activity, such as a FeedActivity, implements the listener.
			// The tab content view's context is not that activity on API 24 and later.
			Context currentActivity = getCurrentActivity();
			// A current activity that does not implement the listener gets no refresh, and the
			// touch is not consumed.
			if (currentActivity instanceof OnTabReselectListener) {
				OnTabReselectListener listener = (OnTabReselectListener) currentActivity;
				listener.onTabReselect();
				consumed = true;
			}
		}
		return consumed;
	}
}
