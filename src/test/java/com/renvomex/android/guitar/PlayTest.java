/*
 * Plays the guitar view and the chord bar of a running Main with synthetic touches and checks
 * which samples the string pools play, at what rate and volume, and how chords, settings and
 * presets change the state. touch turns fractions of a view's size into window coordinates and
 * idles the looper after each event, so pressChord and swipe act like short gestures. pools must
 * be called after any sounds that should not count, because it clears the played records. Other
 * tests import openDialog, pools, pressChord and swipe.
 */
package com.renvomex.android.guitar;

import static com.renvomex.android.guitar.MainTest.idle;
import static com.renvomex.android.guitar.MainTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool.Playback;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {

	/**
	 * Index i of both arrays is the sample that string pool i is expected to play, the up set for
	 * downward swipes and the down set for upward ones.
	 */
	static final int[] ACOUSTIC_UP = { R.raw.as1u, R.raw.as2u, R.raw.as3u, R.raw.as4u, R.raw.as5u, R.raw.as6u };
	static final int[] ACOUSTIC_DOWN = { R.raw.as1d, R.raw.as2d, R.raw.as3d, R.raw.as4d, R.raw.as5d, R.raw.as6d };
	static final int MENU_SETTINGS = 4096, MENU_PRESET = 12288;

	/** Sends a touch to the activity at a fraction of the view's width and height. */
	static void touch(Main main, int action, View v, float fx, float fy) {
		int[] l = new int[2];
		v.getLocationInWindow(l);
		long t = SystemClock.uptimeMillis();
		// Window coordinates are the view's origin plus a fraction of its size; for example fx 0.5
		// and fy 0.02 hit the horizontal middle near the top edge.
		MotionEvent e = MotionEvent.obtain(t, t, action, l[0] + fx * v.getWidth(), l[1] + fy * v.getHeight(), 0);
		main.dispatchTouchEvent(e);
		idle();
	}

	static void swipe(Main main, float fromY, float toY) {
		View guitar = main.findViewById(R.id.mainGuitar);
		touch(main, MotionEvent.ACTION_DOWN, guitar, 0.5f, fromY);
		touch(main, MotionEvent.ACTION_MOVE, guitar, 0.5f, toY);
		touch(main, MotionEvent.ACTION_UP, guitar, 0.5f, toY);
	}

	static void pressChord(Main main, int button) {
		// The bar is treated as seven buttons of equal height stacked top to bottom, so (button +
		// 0.5) / 7 is a button's vertical middle; button 3 gives 0.5.
		touch(main, MotionEvent.ACTION_DOWN, main.findViewById(R.id.buttonBar), 0.5f, (button + 0.5f) / 7);
		touch(main, MotionEvent.ACTION_UP, main.findViewById(R.id.buttonBar), 0.5f, (button + 0.5f) / 7);
	}

	static SoundPool[] pools(Main main) {
		SoundPool[] pools = ReflectionHelpers.getField(main, "stringSounds");
		for (SoundPool p : pools)
			shadowOf(p).clearPlayed();
		return pools;
	}

	static Dialog openDialog(Main main, int menuId) {
		shadowOf(main).clickMenuItem(menuId);
		idle();
		// The dialog that the click opened is taken as the latest one shown.
		return ShadowDialog.getLatestDialog();
	}

	static void setting(Main main, int id) {
		// Checking the button before dismiss lets Main apply it when the settings dialog closes.
		Dialog settings = openDialog(main, MENU_SETTINGS);
		((CompoundButton) settings.findViewById(id)).setChecked(true);
		settings.dismiss();
		idle();
	}

	static String chord(Main main, int button) {
		return ((TextView) main.findViewById(R.id.mainChord1 + button)).getText().toString();
	}

	static long[] guitarSoundTimes(Main main) {
		// The test reads soundTimes as non-zero while a string sounds and zero once it has been
		// stopped.
		return ReflectionHelpers.getField(main.findViewById(R.id.mainGuitar), "soundTimes");
	}

	@Test
	public void aDownwardSwipePlaysEveryStringAtItsFret() {
		Main main = start().get();
		SoundPool[] pools = pools(main);
		swipe(main, 0.02f, 0.98f);
		// Frets of the default C chord, one per string pool in pool order.
		int[] frets = { 0, 1, 0, 2, 3, 0 };
		for (int i = 0; i < 6; i++) {
			List<Playback> played = shadowOf(pools[i]).getResourcePlaybacks(ACOUSTIC_UP[i]);
			assertEquals(1, played.size());
			// The rate is expected to grow by the same factor per fret: fret 0 gives 1.0, fret 2
			// about 1.1225 and fret 3 about 1.1892.
			assertEquals(Math.pow(1.0594631f, frets[i]), played.get(0).rate, 1e-4);
			assertEquals(1.0f, played.get(0).leftVolume, 0);
			assertTrue(guitarSoundTimes(main)[i] > 0);
		}
		// A strum must also vibrate for 30 ms, since vibration is on by default.
		assertEquals(30, shadowOf((Vibrator) main.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
	}

	@Test
	public void anUpwardSwipePlaysTheDownSamplesAndSkipsAMutedString() {
		Main main = start().get();
		// In pool order the muted low E is the last string, index 5.
		pressChord(main, 1); // Dm: the low E is muted
		SoundPool[] pools = pools(main);
		swipe(main, 0.98f, 0.02f);
		for (int i = 0; i < 5; i++)
			assertEquals(1, shadowOf(pools[i]).getResourcePlaybacks(ACOUSTIC_DOWN[i]).size());
		assertTrue(shadowOf(pools[5]).getResourcePlaybacks(ACOUSTIC_DOWN[5]).isEmpty());
	}

	@Test
	public void withHitPickingATapPlaysOnlyTheStringUnderIt() {
		Main main = start().get();
		setting(main, R.id.setHitPick);
		SoundPool[] pools = pools(main);
		View guitar = main.findViewById(R.id.mainGuitar);
		float[] stringsY = ReflectionHelpers.getField(guitar, "stringsY");
		// The tap lands on the stored y of string 4, turned into a fraction of the view height so
		// that touch can scale it back.
		touch(main, MotionEvent.ACTION_DOWN, guitar, 0.5f, stringsY[4] / guitar.getHeight());
		for (int i = 0; i < 6; i++)
			assertEquals(i == 4 ? 1 : 0, shadowOf(pools[i]).getResourcePlaybacks(ACOUSTIC_DOWN[i]).size()
					+ shadowOf(pools[i]).getResourcePlaybacks(ACOUSTIC_UP[i]).size());
	}

	@Test
	public void touchingTheBarMakesTheChordUnderItCurrent() {
		Main main = start().get();
		pressChord(main, 4);
		TextView g = (TextView) main.findViewById(R.id.mainChord5);
		assertEquals(Typeface.DEFAULT_BOLD, g.getTypeface());
		assertEquals(R.drawable.chordbuttonsel, shadowOf(g.getBackground()).getCreatedFromResId());
		TextView c = (TextView) main.findViewById(R.id.mainChord1);
		assertEquals(Typeface.DEFAULT, c.getTypeface());
		assertEquals(R.drawable.chordbutton, shadowOf(c.getBackground()).getCreatedFromResId());
		assertEquals("G", ((Spinner) main.findViewById(R.id.mainTones)).getSelectedItem());
		assertEquals("M", ((Spinner) main.findViewById(R.id.mainVariations)).getSelectedItem());
		int[] frets = ((Guitar) main.findViewById(R.id.mainGuitar)).frets;
		// Pressing button 4 selects G, which the test expects at fret 3 on both the first and the
		// last string.
		assertEquals(3, frets[0]);
		assertEquals(3, frets[5]);
	}

	@Test
	public void keepOnlyCommonStopsOnlyTheStringsWhoseFretChanges() {
		Main main = start().get();
		setting(main, R.id.setKeepOnlyCommon);
		swipe(main, 0.02f, 0.98f);
		pressChord(main, 5); // C 0 1 0 2 3 0 to Am 0 1 2 2 0 0
		long[] times = guitarSoundTimes(main);
		// Traced: strings 2 (0 to 2) and 4 (3 to 0) change fret and must be stopped, with time 0;
		// the other four keep sounding.
		for (int i = 0; i < 6; i++)
			assertEquals("string " + i, i == 2 || i == 4, times[i] == 0);
	}

	@Test
	public void theSpinnersGiveTheCurrentButtonTheirChord() {
		Main main = start().get();
		Spinner tones = (Spinner) main.findViewById(R.id.mainTones);
		Spinner variations = (Spinner) main.findViewById(R.id.mainVariations);
		// Tone index 10 with variation 3 must give A#m7, and tone 6 with variation 0 gives F#,
		// whose "M" is not shown in the name.
		tones.setSelection(10);
		idle();
		variations.setSelection(3);
		idle();
		assertEquals("A#m7", chord(main, 0));
		tones.setSelection(6);
		idle();
		variations.setSelection(0);
		idle();
		assertEquals("F#", chord(main, 0));
		// F# is expected at fret 2 on the first string.
		assertEquals(2, ((Guitar) main.findViewById(R.id.mainGuitar)).frets[0]);
	}

	@Test
	public void everyPresetSetsTheSevenButtonsAndMakesTheFirstCurrent() {
		Main main = start().get();
		Menu menu = new RoboMenu(main);
		main.onCreateOptionsMenu(menu);
		SubMenu presets = menu.findItem(MENU_PRESET).getSubMenu();
		// The presets submenu is expected to hold ten items.
		assertEquals(10, presets.size());
		for (int k = 0; k < presets.size(); k++) {
			// Making button 4 current before each preset lets the test see that the preset moves
			// the current button back to the first.
			pressChord(main, 3);
			main.onOptionsItemSelected(presets.getItem(k));
			idle();
			for (int b = 0; b < 7; b++)
				assertTrue(ChordInfo.getChordByName(chord(main, b)) != null);
			assertEquals(Typeface.DEFAULT_BOLD, ((TextView) main.findViewById(R.id.mainChord1)).getTypeface());
			assertEquals(Typeface.DEFAULT, ((TextView) main.findViewById(R.id.mainChord4)).getTypeface());
			// The name of the first button must equal the spinners' tone plus variation with "M"
			// removed, for example "C" plus "M" gives "C".
			assertEquals(chord(main, 0), ((Spinner) main.findViewById(R.id.mainTones)).getSelectedItem()
					+ ((String) ((Spinner) main.findViewById(R.id.mainVariations)).getSelectedItem()).replace("M", ""));
			// One preset is also checked chord by chord against the seven expected names.
			if (presets.getItem(k).getTitle().equals("D harmony"))
				assertEquals("D Em F#m G A Bm C#º", String.join(" ", chord(main, 0), chord(main, 1), chord(main, 2),
						chord(main, 3), chord(main, 4), chord(main, 5), chord(main, 6)));
		}
	}

	@Test
	public void aChangedChordAndCurrentButtonSurviveARestart() {
		ActivityController<Main> first = start();
		Main main = first.get();
		((Spinner) main.findViewById(R.id.mainVariations)).setSelection(1);
		idle();
		pressChord(main, 2);
		setting(main, R.id.setLeft);
		// The first activity is destroyed before the second start, so the values can only come
		// from saved state.
		first.pause().stop().destroy();
		Main again = start().get();
		assertEquals("C7", chord(again, 0));
		assertEquals(Typeface.DEFAULT_BOLD, ((TextView) again.findViewById(R.id.mainChord3)).getTypeface());
		assertEquals(R.id.buttonBar, ((ViewGroup) again.findViewById(R.id.inner_layout)).getChildAt(1).getId());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theGuitarDrawsStringsDotsAndCrosses() {
		Main main = start().get();
		pressChord(main, 1); // Dm 1 3 2 0 0 X
		Guitar guitar = (Guitar) main.findViewById(R.id.mainGuitar);
		Bitmap bitmap = Bitmap.createBitmap(guitar.getWidth(), guitar.getHeight(), Bitmap.Config.ARGB_8888);
		// onDraw is called on a bitmap canvas, which needs the native graphics mode set on this
		// test.
		guitar.onDraw(new Canvas(bitmap));
		float[] y = ReflectionHelpers.getField(guitar, "stringsY");
		float fretWidth = ReflectionHelpers.getField(guitar, "DIAGRAM_FRET_WIDTH");
		float radius = ReflectionHelpers.getField(guitar, "DIAGRAM_FINGER_RADIUS");
		// The centre of the third fret column on string 1, where Dm has fret 3, must be clearly
		// green.
		int dot = bitmap.getPixel((int) (fretWidth / 2 + 2 * fretWidth), (int) y[1]);
		assertTrue(Color.green(dot) > 2 * Color.red(dot));
		// Near the left edge on string 5, the muted low E, the cross must be clearly red.
		int cross = bitmap.getPixel((int) (1.25f * radius), (int) y[5]);
		assertTrue(Color.red(cross) > 2 * Color.green(cross));
		// At the right edge, away from the diagram, a pixel on string 3 must have the string
		// colour.
		assertEquals(0xFFD4A65E, bitmap.getPixel(guitar.getWidth() - 2, (int) y[3]));
		// Halfway between strings 3 and 4 the same pixel column must not have that colour, so the
		// strings are thin lines.
		assertNotEquals(0xFFD4A65E, bitmap.getPixel(guitar.getWidth() - 2, (int) y[3] + (int) (y[4] - y[3]) / 2));
	}
}
