/*
 * Keeps an activity behind a licence dialog until it is accepted, remembering that as one boolean
 * in a private preferences file. show returns at once, and the button and cancel listeners act
 * later, when the user answers.
 */
package com.renvomex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;

/**
 * Shows the licence agreement until it is accepted. Accepting stores that in the application's
 * preferences; refusing, or backing out of the dialog, finishes the activity.
 */
public final class Eula
{
	private static final String PREFERENCES = "eula";
	private static final String ACCEPTED = "eula.accepted";

	public static void show(final Activity activity) {
		final SharedPreferences prefs = activity.getSharedPreferences(PREFERENCES, Activity.MODE_PRIVATE);
		// Once the flag is stored, every later call returns here and builds no dialog, so an
		// activity that calls show on each start asks only until the first acceptance.
		if (prefs.getBoolean(ACCEPTED, false))
			return;
		final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		ab.setTitle(R.string.app_name);
		ab.setMessage(R.string.body);
		ab.setPositiveButton(R.string.accept, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				// commit writes the flag to storage before it returns, so a restart right after
				// accepting already finds it set.
				prefs.edit().putBoolean(ACCEPTED, true).commit();
			}
		});
		ab.setNegativeButton(R.string.refuse, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(final DialogInterface dialog, final int which) {
				activity.finish();
			}
		});
		ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(final DialogInterface dialog) {
				activity.finish();
			}
		});
		ab.show();
	}
}
