/*
 * Offers logging, toast, store-link, fullscreen, resource and dollar-format helpers as static
 * methods over an Activity and Context kept in static fields. init must run before any method that
 * uses those fields, which is every method except log and formatDollar; Request logs through here
 * too. promptInt adds a number-picking dialog whose text box and seek bar keep each other in step,
 * and it reports the result through Callback hooks.
 */
package net.telmeno.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Toast;

import java.text.DecimalFormat;

public class Tools {

	private static Activity activity = null;
	private static Context context = null;

	private Tools() {
	}

	/**
	 * Later calls replace the stored pair, so the helpers act on the Activity passed most
	 * recently.
	 */
	public static void init(Activity act, Context ctx)
	{
		activity = act;
    	context = ctx;
	}
	
	public static void log(String message) {
		Log.d("debug", message);
	}

	public static void log(int message) {
		Log.d("debug", message + "");
	}

	public static void toast(String message) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG)
				.show();
	}

	public static void toastException(Exception e) {
		toast("Erreur: " + e.getMessage());
		log("EXCEPTION : " + e.getMessage());
	}

	public static void linkMarket(String appname) {
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appname)));
		} catch (Exception e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("http://market.android.com/details?id=" + appname)));
		}
	}

	/**
	 * Needs layout prompt_int with an EditText amount and a SeekBar seekbar; both start at max,
	 * and the seek bar's range is 0..max.
	 */
	public static void promptInt(int max, String label_button, String label_button_cancel, String dialog_title, final Callback fnOk, final Callback fnRefresh)
	{
		
		// Alerte Dialog (Get back the number from the user)
		LayoutInflater factory = LayoutInflater.from(activity);
		final View layout = factory.inflate(R.layout.prompt_int, null);
		final AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		final EditText input = (EditText) layout.findViewById(R.id.amount);
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(max+"");
		final SeekBar seekBar = (SeekBar) layout.findViewById(R.id.seekbar);
		seekBar.setMax(max);
		
		
		dialog.setPositiveButton(label_button,
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,
						int whichButton) {
					// An unparsable entry, such as an empty box, skips fnOk through the empty
					// catch, yet the dialog still closes and fnRefresh runs.
					try {
						int amount = Integer
								.parseInt(input.getText()
										.toString());

						// The seek bar clamps to max but fires no change when it is already there,
						// so the box can still read 250 with max 100; this cap sends 100.
						if (amount > seekBar
								.getMax())
							amount = seekBar.getMax();

						try {
							fnOk.execute(amount);
						} catch (Exception e) {
							// A failure inside fnOk is toasted and logged rather than aborting the
							// dismiss and refresh below.
							toastException(e);
						}
					} catch (Exception e) {

					}
					dialog.dismiss();
					fnRefresh.execute();
				}
			});

		dialog.setNegativeButton(label_button_cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						fnRefresh.execute();
					}
				});
		
		
		input.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					// setProgress clamps to 0..max and calls onProgressChanged only when the
					// position moves; that rewrites the box and re-enters here, and the exchange
					// stops once box and bar agree.
					int amount = Integer.parseInt(input.getText().toString());
					seekBar.setProgress(amount);
				} catch (Exception e) {
				}
			}
		});

		
		// Runs before the seek bar listener is attached, so this first move does not rewrite the
		// box.
		seekBar.setProgress(seekBar.getMax());

		seekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBark, int progress,
					boolean fromUser) {

				int i = progress;
				// Progress 0, reached by dragging or by typing 0, shows as 1 in the box.
				if (i == 0)
					i = 1;
				input.setText(i + "");
				
				
			}
		});
		
		dialog.setView(layout);
		dialog.setTitle(dialog_title);
		AlertDialog adialog = dialog.show();
		// With max below 1 there is nothing to choose, so OK is disabled; getButton only finds the
		// button after show().
		if(max < 1)
		{
			adialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
		}
	}

	public static void setFullscreen() {
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	public static int getColor(int resid)
	{
		Resources res = activity.getResources();
		return res.getColor(resid);
	}

	public static String getString(int resid) {
		return activity.getString(resid);
	}

	public static String getString(String name) {
		int resid = context.getResources().getIdentifier(
				name, "string", context.getPackageName());
		return Tools.getString(resid);
	}
	
	public static String getString(int resid, String arg) {
		return String.format(getString(resid), arg);
	}

	public static String getString(int resid, String[] args) {
		return String.format(getString(resid), args);
	}

	/**
	 * For example, 1500 gives "$1,500" and -1500 gives "$-1,500".
	 */
	public static String formatDollar(int n) {
		DecimalFormat fmt = new DecimalFormat("$#,##0;$-#,##0");
		return fmt.format(n);
	}

}
