/*
 * Tests the metronome and tuner dialogs of a running Main. The metronome tests follow the
 * background thread that Main keeps in a field, count the samples played on the metronome pool,
 * and drive the tempo field with key events. The tuner test feeds ShadowAudioRecord a generated
 * sine wave whose pitch the test thread changes through a static volatile field while the
 * recording thread reads it. The @After hook removes that source so that later tests do not
 * inherit it.
 */
package com.renvomex.android.guitar;

import static com.renvomex.android.guitar.MainTest.idle;
import static com.renvomex.android.guitar.MainTest.start;
import static com.renvomex.android.guitar.MainTest.waitFor;
import static com.renvomex.android.guitar.PlayTest.openDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.media.SoundPool;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MetroTunerTest {

	/**
	 * Menu item ids clicked through openDialog. They must match those of Main's menu.
	 */
	static final int MENU_TUNER = 16384, MENU_METRO = 20480;

	/** The microphone's tone in Hz, 0 for silence. */
	static volatile double tone;

	@After
	public void clearSource() {
		// The source is static in ShadowAudioRecord, so it is cleared after every test, not only
		// after the tuner test.
		ShadowAudioRecord.clearSource();
	}

	static Thread metroThread(Main main) {
		// Reads the field th of the object in Main's metro field. The tests judge whether the
		// metronome runs by whether this thread is alive.
		return ReflectionHelpers.getField(ReflectionHelpers.getField(main, "metro"), "th");
	}

	static int beats(ShadowSoundPool metro) {
		// Adds the plays of both metronome samples, so the result is the number of beats sounded
		// so far.
		return metro.getResourcePlaybacks(R.raw.metro1).size() + metro.getResourcePlaybacks(R.raw.metro2).size();
	}

	static void bpm(EditText text, String value) {
		// The key-up event that follows setText is what the tempo assertions rely on to get the
		// field read and kept in range.
		text.setText(value);
		text.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_0));
	}

	@Test
	public void theMetronomeBeatsWithTheAccentOnTheFirstBeatOfEachBar() {
		Main main = start().get();
		Dialog dialog = openDialog(main, MENU_METRO);
		assertEquals(7, ((Spinner) dialog.findViewById(R.id.metRythm)).getCount());
		((Spinner) dialog.findViewById(R.id.metRythm)).setSelection(2);
		// Idling lets the spinner's selection callback run before the tempo is set.
		idle();
		bpm((EditText) dialog.findViewById(R.id.metBPM), "120");
		((SeekBar) dialog.findViewById(R.id.metVolume)).setProgress(40);
		ShadowSoundPool metro = shadowOf((SoundPool) ReflectionHelpers.getField(main, "metroSound"));
		long begin = SystemClock.uptimeMillis();
		((ToggleButton) dialog.findViewById(R.id.metOn)).setChecked(true);
		StringBuilder beats = new StringBuilder();
		for (int i = 1; i <= 4; i++) {
			int count = i;
			waitFor(() -> beats(metro) >= count);
			// Each step appends the count of metro2 plays and then the count of metro1 plays after
			// a new beat has sounded.
			beats.append(metro.getResourcePlaybacks(R.raw.metro2).size()).append(metro.getResourcePlaybacks(R.raw.metro1).size()).append(' ');
		}
		// Traced: beat 1 gives "10", beats 2 and 3 add metro1 plays ("11", "12"), and beat 4
		// starts the next bar with a second metro2 play ("22"), so metro2 is the accented first
		// beat.
		assertEquals("10 11 12 22 ", beats.toString());
		// Four beats at 120 BPM span three intervals of 500 ms.
		long took = SystemClock.uptimeMillis() - begin;
		// The upper bound of 2500 ms allows for thread scheduling and the 20 ms poll step.
		assertTrue(took >= 1500 && took < 2500);
		assertEquals(1.0f, metro.getResourcePlaybacks(R.raw.metro2).get(0).rate, 0);
		// A volume of 40 on the seek bar is expected to play at 0.4.
		assertEquals(0.4f, metro.getResourcePlaybacks(R.raw.metro1).get(0).leftVolume, 1e-6);
		((ToggleButton) dialog.findViewById(R.id.metOn)).setChecked(false);
		// Switching the toggle off must stop the thread at once, with no idle in between.
		assertFalse(metroThread(main).isAlive());
	}

	@Test
	public void theTempoIsANumberKeptWithinOneTo280() {
		Main main = start().get();
		Dialog dialog = openDialog(main, MENU_METRO);
		EditText text = (EditText) dialog.findViewById(R.id.metBPM);
		assertEquals("60", text.getText().toString());
		// Values are expected to be clamped: 0 becomes 1 and 300 becomes 280.
		bpm(text, "0");
		assertEquals("1", text.getText().toString());
		bpm(text, "300");
		assertEquals("280", text.getText().toString());
		// Text that is not a number must leave the last valid tempo, 280, in metroBPM.
		bpm(text, "fast");
		assertEquals(280, (int) ReflectionHelpers.<Integer>getField(main, "metroBPM"));
	}

	@Test
	public void pausingOrTuningStopsTheMetronomeUntilResumed() {
		ActivityController<Main> controller = start();
		Main main = controller.get();
		Dialog dialog = openDialog(main, MENU_METRO);
		((ToggleButton) dialog.findViewById(R.id.metOn)).setChecked(true);
		dialog.dismiss();
		// Dismissing the dialog must not stop a metronome that is on.
		assertTrue(metroThread(main).isAlive());
		controller.pause();
		assertFalse(metroThread(main).isAlive());
		controller.resume();
		assertTrue(metroThread(main).isAlive());
		// Opening the tuner stops the metronome, and closing it with an idle starts it again.
		Dialog tuner = openDialog(main, MENU_TUNER);
		assertFalse(metroThread(main).isAlive());
		tuner.dismiss();
		idle();
		assertTrue(metroThread(main).isAlive());
		// The last pause stops the thread, so it does not go on into the next test.
		controller.pause();
	}

	@Test
	public void theTunerNamesTheNearestStringAndItsFrequency() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// n counts samples across calls, so the wave keeps its phase from one read to the
			// next.
			long n;

			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				for (int i = 0; i < size; i++, n++)
					data[offset + i] = (short) (10000 * Math.sin(2 * Math.PI * tone * n / 22050));
				// The sleep paces reads near real time, so the tuner thread does not spin through
				// samples faster than waitFor advances the clock.
				try { Thread.sleep(20); } catch (InterruptedException e) {}
				return size;
			}
		});
		Main main = start().get();
		tone = 110;
		Dialog dialog = openDialog(main, MENU_TUNER);
		TextView name = (TextView) dialog.findViewById(R.id.tunStringName);
		TextView freq = (TextView) dialog.findViewById(R.id.tunFreq);
		View marker = dialog.findViewById(R.id.tunSlider);
		waitFor(() -> name.getText().toString().equals("A"));
		// The reading is expected to show 110.25 Hz for the 110 Hz input.
		assertEquals("110.25 Hz", freq.getText().toString());
		waitFor(() -> marker.getVisibility() == View.VISIBLE);
		// A tone on the string's pitch must show the marker with the markergood drawable.
		assertEquals(R.drawable.markergood, shadowOf(marker.getBackground()).getCreatedFromResId());
		tone = 82.4;
		waitFor(() -> name.getText().toString().equals("Low E"));
		tone = 0;
		// Silence must clear the name and hide the marker.
		waitFor(() -> name.getText().toString().isEmpty());
		assertEquals(View.INVISIBLE, marker.getVisibility());
		dialog.dismiss();
		idle();
		// Closing the tuner must lead Main to clear its record field, which happens off the test
		// thread and is therefore polled.
		waitFor(() -> ReflectionHelpers.getField(main, "record") == null);
	}
}
