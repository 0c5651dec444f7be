/*
 * Drives the settings, instrument and about dialogs of a running Main through its options menu,
 * using the shared helpers of MainTest and PlayTest. Each test opens a dialog, changes or reads
 * its widgets, and dismisses it with a looper idle so that Main can apply the changes. The tests
 * then check the result through views, through private fields read by reflection, and through the
 * playback records of the shadowed sound pools.
 */
package com.renvomex.android.guitar;

import static com.renvomex.android.guitar.MainTest.idle;
import static com.renvomex.android.guitar.MainTest.start;
import static com.renvomex.android.guitar.MainTest.waitForSounds;
import static com.renvomex.android.guitar.PlayTest.MENU_SETTINGS;
import static com.renvomex.android.guitar.PlayTest.openDialog;
import static com.renvomex.android.guitar.PlayTest.pools;
import static com.renvomex.android.guitar.PlayTest.pressChord;
import static com.renvomex.android.guitar.PlayTest.swipe;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Typeface;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {

	/**
	 * Menu item ids that openDialog clicks on the activity. They must match the ids Main gives its
	 * menu items, or the wrong dialog opens.
	 */
	static final int MENU_INSTRUMENT = 8192, MENU_INFO = 24576;

	@Test
	public void settingsShowTheCurrentValuesAndApplyThemOnClose() {
		Main main = start().get();
		Dialog settings = openDialog(main, MENU_SETTINGS);
		SeekBar volume = (SeekBar) settings.findViewById(R.id.setVolume);
		// These defaults assume nothing was saved before, and Robolectric gives each test fresh
		// preferences.
		assertEquals(100, volume.getProgress());
		assertTrue(((CheckBox) settings.findViewById(R.id.setVibration)).isChecked());
		assertFalse(((CheckBox) settings.findViewById(R.id.setKeepOnlyCommon)).isChecked());
		assertTrue(((CheckBox) settings.findViewById(R.id.setShowDiagram)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.setDragPick)).isChecked());
		assertTrue(((RadioButton) settings.findViewById(R.id.setRight)).isChecked());

		// The changes apply only after dismiss and idle, and the test reads them only after that.
		volume.setProgress(50);
		((CheckBox) settings.findViewById(R.id.setShowDiagram)).setChecked(false);
		((RadioButton) settings.findViewById(R.id.setLeft)).setChecked(true);
		assertFalse(((RadioButton) settings.findViewById(R.id.setRight)).isChecked());
		settings.dismiss();
		idle();

		Guitar guitar = (Guitar) main.findViewById(R.id.mainGuitar);
		// The private flags are read by reflection because the dialog's effect on the Guitar view
		// cannot be seen from its public state.
		assertFalse(ReflectionHelpers.<Boolean>getField(guitar, "showDiagram"));
		assertTrue(ReflectionHelpers.<Boolean>getField(guitar, "leftHanded"));
		ViewGroup inner = (ViewGroup) main.findViewById(R.id.inner_layout);
		// Left-handed mode is expected to move the button bar to the second child of the inner
		// layout and to place it right of the guitar.
		assertEquals(R.id.buttonBar, inner.getChildAt(1).getId());
		assertTrue(main.findViewById(R.id.buttonBar).getLeft() > guitar.getLeft());

		// A chord is pressed before the pools are cleared, so the swipe below is the only playback
		// that is counted.
		pressChord(main, 3);
		assertEquals(Typeface.DEFAULT_BOLD, ((TextView) main.findViewById(R.id.mainChord4)).getTypeface());
		SoundPool[] pools = pools(main);
		swipe(main, 0.02f, 0.98f);
		// The volume seek bar went from 100 to 50, so the expected left volume of a played sample
		// is 50 / 100 = 0.5.
		assertEquals(0.5f, shadowOf(pools[0]).getResourcePlaybacks(R.raw.as1u).get(0).leftVolume, 1e-6);
	}

	@Test
	public void theGuitarLabGivesEveryStringTheChosenInstrument() {
		ActivityController<Main> controller = start();
		Main main = controller.get();
		Dialog lab = openDialog(main, MENU_INSTRUMENT);
		// The arithmetic assumes that each string's radio button ids follow one another, six per
		// string, so the first button of string s is s0i0 + 6 * s.
		for (int s = 0; s < 6; s++)
			assertTrue(((RadioButton) lab.findViewById(R.id.s0i0 + 6 * s)).isChecked());
		// One click on the "all" button of instrument 4 must check that instrument on all six
		// strings and clear their first choice.
		lab.findViewById(R.id.all_i4).performClick();
		for (int s = 0; s < 6; s++) {
			assertTrue(((RadioButton) lab.findViewById(R.id.s0i4 + 6 * s)).isChecked());
			assertFalse(((RadioButton) lab.findViewById(R.id.s0i0 + 6 * s)).isChecked());
		}
		// The old pools are taken before the dialog closes, so that the test can count how many of
		// them the instrument change releases.
		List<SoundPool> acoustic = sounds(main);
		lab.dismiss();
		idle();
		waitForSounds();
		// Seven is the six string pools plus the metronome pool that sounds() returns, so every
		// old pool must be released.
		assertEquals(7, released(acoustic));
		List<SoundPool> flute = sounds(main);
		// The pools created for the new instrument must all still be live.
		assertEquals(0, released(flute));
		SoundPool[] pools = pools(main);
		swipe(main, 0.02f, 0.98f);
		assertEquals(1, shadowOf(pools[0]).getResourcePlaybacks(R.raw.fl_e6).size());
		assertEquals(1, shadowOf(pools[5]).getResourcePlaybacks(R.raw.fl_e4).size());
		// Destroying the activity must release the seven pools of the second instrument as well.
		controller.pause().stop().destroy();
		assertEquals(7, released(flute));
	}

	/** The strings' sound pools and the metronome's. */
	static List<SoundPool> sounds(Main main) {
		// Copies the field into a new list so that adding the metronome pool does not write into
		// Main's array.
		List<SoundPool> sounds = new ArrayList<>(Arrays.asList(ReflectionHelpers.<SoundPool[]>getField(main, "stringSounds")));
		sounds.add(ReflectionHelpers.getField(main, "metroSound"));
		return sounds;
	}

	/** Counts the pools that their player base marks released. */
	static long released(List<SoundPool> pools) {
		// The state is read by reflection from the pool's mState field and compared with the
		// public released-player constant.
		return pools.stream().filter(p -> ReflectionHelpers.<Integer>getField(p, "mState") == AudioPlaybackConfiguration.PLAYER_STATE_RELEASED).count();
	}

	@Test
	public void aboutShowsTheNameTheVersionAndTheLogo() {
		Main main = start().get();
		AlertDialog about = (AlertDialog) openDialog(main, MENU_INFO);
		assertEquals("Guitar 1.0", shadowOf(about).getTitle().toString());
		TextView text = (TextView) shadowOf(about).getView();
		// The about text must carry exactly one image span, and its drawable must have the same
		// intrinsic width as the logo resource.
		ImageSpan[] images = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, images.length);
		assertEquals(main.getResources().getDrawable(R.drawable.renvomex).getIntrinsicWidth(),
				images[0].getDrawable().getIntrinsicWidth());
	}
}
