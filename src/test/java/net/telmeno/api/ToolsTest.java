/*
 * Robolectric tests of the Tools static helpers and the Helpers instance helpers, both working on
 * a bare activity that @Before creates and hands to Tools.init. They cover resources, colors,
 * dollar formatting, toasts and logs, the market link with its web fallback, fullscreen mode, and
 * the promptInt dialog with its two callbacks.
 */
package net.telmeno.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    private Activity activity;

    @Before
    public void init() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        // Runs before every test, so each static Tools call below acts on this test's activity.
        Tools.init(activity, activity.getBaseContext());
    }

    @Test
    public void resourceHelpers() {
        Helpers helpers = new Helpers(activity, activity.getBaseContext());
        assertEquals("Cancel", Tools.getString(R.string.cancel));
        assertEquals("Cancel", helpers.getString("cancel"));
        assertEquals(Tools.getString(R.string.cancel), Tools.getString("cancel"));
        // The credits string takes a separator argument, which appears between its sentences.
        assertTrue(Tools.getString(R.string.credits_content, "<br>").contains(".<br>Entries"));
        assertTrue(helpers.getString(R.string.credits_content, new String[] {"|"}).contains(".|Entries"));
        // Colors come back as ARGB ints: opaque white is 0xffffffff.
        assertEquals(0xffffffff, Tools.getColor(android.R.color.white));
        assertEquals(0xff000000, helpers.getColor(android.R.color.black));
        // Thousands are grouped with commas, and a negative amount puts its sign after the dollar
        // sign.
        assertEquals("$1,234,567", Tools.formatDollar(1234567));
        assertEquals("$-1,234", helpers.formatDollar(-1234));
        try {
            // An unknown resource name throws Resources.NotFoundException.
            Tools.getString("no_such_string");
            throw new AssertionError("no exception");
        } catch (Resources.NotFoundException expected) {
        }
    }

    @Test
    public void toastsAndLogs() {
        Tools.toast("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        new Helpers(activity, activity).toastException(new Exception("boom"));
        // toastException shows the message after the "Erreur: " prefix.
        assertEquals("Erreur: boom", ShadowToast.getTextOfLatestToast());
        Tools.log(42);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("debug");
        // The exception's log line comes just before the 42 in the same tag.
        assertEquals("EXCEPTION : boom", logs.get(logs.size() - 2).msg);
        assertEquals("42", logs.get(logs.size() - 1).msg);
    }

    @Test
    public void linkMarketFallsBackToTheWebAddress() {
        Tools.linkMarket("org.example.app");
        assertEquals(Uri.parse("market://details?id=org.example.app"), shadowOf(activity).getNextStartedActivity().getData());

        // With nothing to handle market:, the web address opens instead.
        shadowOf(activity.getApplication()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://market.android.com/details?id=org.example.app"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        new Helpers(activity, activity).linkMarket("org.example.app");
        assertEquals(web.getData(), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void setFullscreenHidesTitleAndStatusBar() {
        Tools.setFullscreen();
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertFalse(activity.getWindow().hasFeature(Window.FEATURE_ACTION_BAR));
    }

    /**
     * Filled by both callbacks; a fresh list for each test, since JUnit makes a new instance per
     * test.
     */
    private final List<String> calls = new ArrayList<String>();
    /**
     * fnOk overrides the execute(int) form and fnRefresh the no-argument form; each records its
     * call.
     */
    private final Callback fnOk = new Callback() {
        public void execute(int amount) {
            calls.add("ok " + amount);
        }
    };
    private final Callback fnRefresh = new Callback() {
        public void execute() {
            calls.add("refresh");
        }
    };

    @Test
    public void promptIntHandsTheCappedNumberToOk() {
        Tools.promptInt(100, "OK", "No", "How many?", fnOk, fnRefresh);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText amount = (EditText) dialog.findViewById(R.id.amount);
        // The field starts at the maximum passed in, 100.
        assertEquals("100", amount.getText().toString());
        // Typing moves the seek bar, which rewrites the field within 0..max.
        amount.setText("5");
        // 500 is above the maximum, so the seek bar stops at 100 and writes "100" back.
        amount.setText("500");
        assertEquals("100", amount.getText().toString());
        // With the seek bar already at max, the field keeps what is typed; OK caps it.
        amount.setText("500");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // OK hands the number capped at 100 to fnOk, then runs fnRefresh, then the dialog closes.
        assertEquals("[ok 100, refresh]", calls.toString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void promptIntCancelOnlyRefreshesAndOkIsDisabledBelowOne() {
        Tools.promptInt(0, "OK", "No", "How many?", fnOk, fnRefresh);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With a maximum of 0, OK starts disabled.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel runs only the refresh callback.
        assertEquals("[refresh]", calls.toString());
    }
}
