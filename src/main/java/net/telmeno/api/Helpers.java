/*
 * Bundles logging to the "debug" tag, long toasts, opening a store page, fullscreen setup,
 * resource lookups and dollar formatting around an Activity and a Context fixed by the
 * constructor. The log overloads and formatDollar use neither field. Every other method reaches
 * the Activity, or the Context for string lookup by name, so those fields must be non-null when it
 * is called.
 */
package net.telmeno.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Helpers {

    private Activity activity = null;
    private Context context = null;

    public Helpers(Activity act, Context ctx) {

        activity = act;
        context = ctx;
    }

    public void log(String message) {
        Log.d("debug", message);
    }

    public void log(int message) {
        Log.d("debug", message + "");
    }

    public void toast(String message) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }

    public void toastException(Exception e) {
        toast("Erreur: " + e.getMessage());
        log("EXCEPTION : " + e.getMessage());
    }

    /**
     * If the market: intent throws, for instance because no installed app handles that scheme, the
     * same id is opened as an http address instead; a failure there propagates to the caller.
     */
    public void linkMarket(String appname) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("market://details?id=" + appname)));
        } catch (Exception e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("http://market.android.com/details?id=" + appname)));
        }
    }

    /**
     * requestWindowFeature only works before the content view is set, so call this early in
     * onCreate.
     */
    public void setFullscreen() {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public int getColor(int resid)
    {
        Resources res = activity.getResources();
        return res.getColor(resid);
    }

    public String getString(int resid) {
        return activity.getString(resid);
    }

    public String getString(String name) {
        int resid = context.getResources().getIdentifier(
                name, "string", context.getPackageName());
        return this.getString(resid);
    }

    public String getString(int resid, String arg) {
        return String.format(getString(resid), arg);
    }

    public String getString(int resid, String[] args) {
        return String.format(getString(resid), args);
    }

    /**
     * 1234567 formats as "$1,234,567"; the pattern after ';' covers negatives, so -42 becomes
     * "$-42".
     */
    public String formatDollar(int n) {
        DecimalFormat fmt = new DecimalFormat("$#,##0;$-#,##0");
        return fmt.format(n);
    }

}
