/*
 * Starts Main under Robolectric and provides the start, idle and wait helpers that the other
 * guitar tests import. start builds the activity, answers the licence if it appears, then runs the
 * main looper and waits for the loading dialog to close, so every test begins with sounds ready.
 * The tests in this class check the first chord layout and the three ways out of the licence:
 * accept, refuse and cancel.
 */
package com.renvomex.android.guitar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	/**
	 * Starts Main as its host does, presses Accept on the licence unless it was accepted before,
	 * and waits for the sounds.
	 */
	static ActivityController<Main> start() {
		// setup takes the activity through create, start and resume, so the dialogs it opens
		// already exist.
		ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
		AlertDialog eula = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog extends AlertDialog, so when the latest alert is the loading dialog, the
		// licence was accepted before and is not shown.
		if (!(eula instanceof ProgressDialog))
			eula.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling first runs the posted work of the click and the activity before the test waits
		// for sounds.
		idle();
		waitForSounds();
		return controller;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** "Loading sounds..." closes by itself once every sample answers. */
	static void waitForSounds() {
		// Only dialogs that are progress dialogs are awaited, and each must stop showing within
		// the bound of waitFor.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog)
				waitFor(() -> !d.isShowing());
	}

	/** Polls while the clock runs on as fast as the real one. */
	static void waitFor(BooleanSupplier condition) {
		// At most 250 rounds of 20 ms, about five seconds of both real and looper time. The real
		// sleep gives background threads time to run between idles.
		for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
			try { Thread.sleep(20); } catch (InterruptedException e) {}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		// The final check fails the test if the condition never held within the bound.
		assertTrue(condition.getAsBoolean());
	}

	@Test
	public void startsBehindTheLicenceWithTheSevenChords() {
		Main main = start().get();
		// The seven names are the default chords that Main shows, matched to consecutive button
		// ids starting at mainChord1.
		String[] names = { "C", "Dm", "Em", "F", "G", "Am", "Bº" };
		for (int i = 0; i < 7; i++) {
			TextView b = (TextView) main.findViewById(R.id.mainChord1 + i);
			assertEquals(names[i], b.getText().toString());
		}
		assertEquals(Typeface.DEFAULT_BOLD, ((TextView) main.findViewById(R.id.mainChord1)).getTypeface());
		assertEquals("C", ((Spinner) main.findViewById(R.id.mainTones)).getSelectedItem());
		assertEquals("M", ((Spinner) main.findViewById(R.id.mainVariations)).getSelectedItem());
	}

	@Test
	public void anAcceptedLicenceIsNotAskedAgain() {
		// The first run accepts the licence through start and is then torn down before a second
		// activity is built on the same preferences.
		start().pause().stop().destroy();
		// setup is called directly rather than through start, because start would press Accept on
		// whatever alert came last.
		Robolectric.buildActivity(Main.class).setup();
		// The licence would show after "Loading sounds..." that onCreate opens.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
	}

	@Test
	public void refusingOrBackingOutOfTheLicenceFinishesMain() {
		// The licence must be answered before start is used, so the activity is built bare and the
		// negative button is clicked.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		// A second activity tests backing out: cancel on the dialog must also end with Main
		// finishing.
		main = Robolectric.buildActivity(Main.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		idle();
		assertTrue(main.isFinishing());
	}
}
