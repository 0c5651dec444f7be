/*
 * Builds an alert dialog whose body is a padded, link-enabled text view rendering the given HTML,
 * with the installed package's version name appended to the title; the only inline image it
 * resolves is renvomex.png.
 */
package com.renvomex.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

/**
 * Builds an info dialog showing HTML text, with the application's version in the title.
 */
public final class Info
{
	public static Dialog createDialog(final Activity activity, final String title, final String info) {
		final TextView infoText = new TextView(activity);
		// Converts 10 density-independent pixels to pixels, truncating; for example, density 1.5
		// gives 15.
		final int padding = (int)(10 * activity.getResources().getDisplayMetrics().density);
		infoText.setPadding(padding, 0, padding, 0);
		infoText.setAutoLinkMask(Linkify.WEB_URLS);
		infoText.setLinksClickable(true);
		infoText.setText(Html.fromHtml(info, new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(final String src) {
				Drawable d = null;
				// Any other image source leaves d null, so null is returned for it.
				if (src.equals("renvomex.png"))
					d = activity.getResources().getDrawable(com.renvomex.common.R.drawable.renvomex);
				if (d != null)
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		}, null));
		final AlertDialog.Builder ab = new AlertDialog.Builder(activity);
		try {
			// If the package lookup fails, no title is set at all, not even the bare title.
			ab.setTitle(title + " " + activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName);
		} catch (final PackageManager.NameNotFoundException nnfe) {
			// ignore.
		}
		ab.setPositiveButton("OK", null);
		ab.setView(infoText);
		return ab.create();
	}
}
