/*
 * Runs an on-screen six-string instrument. Touches go either to a vertical bar of seven chord
 * buttons, which picks the current chord, or to the Guitar view, which calls back onStringPick to
 * play a per-string sample pitched by the current chord's fret. Settings, instrument choice,
 * metronome state and the seven chord names are read from preferences in onCreate and written back
 * in onPause. Dialogs are built once in onCreateDialog, filled on each show in onPrepareDialog,
 * and applied in onDismiss. Two helper threads run alongside: a Tuner that reads the microphone
 * and posts pitch estimates to tunerHandler, and a Metro that plays click samples at metroBPM. The
 * pick arrays soundTimes and stringStreamIds are shared with Guitar under a lock on the guitar
 * object, and with ProgressThread.
 */
package com.renvomex.android.guitar;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.renvomex.common.Eula;
import com.renvomex.common.Info;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Vector;

public class Main extends Activity implements AdapterView.OnItemSelectedListener, OnStringPickListener, DialogInterface.OnDismissListener {
	/**
	 * True only when both setShowAsAction and SHOW_AS_ACTION_IF_ROOM were found by reflection in
	 * onCreate; putInActionBar returns at once otherwise.
	 */
	private boolean actionBar;
	private Method setShowAsAction;
	private Field SHOW_AS_ACTION_IF_ROOM;
	/**
	 * Set once the four MotionEvent pointer methods resolve, before the pointer action constants
	 * are looked up; dispatchTouchEvent then calls them by reflection for each pointer instead of
	 * using ev.getX() and ev.getY().
	 */
	private boolean multi;
	/**
	 * Read from MotionEvent's public constants by reflection in onCreate; they keep the int
	 * default of 0 if that lookup throws.
	 */
	private int ACTION_POINTER_DOWN;
	private int ACTION_POINTER_UP;
	private Method getPointerId;
	private Method getPointerCount;
	private Method getX;
	private Method getY;

	private Guitar guitar;
	private Spinner tonesSpinner;
	private Vector<String> tones;
	private Spinner variationsSpinner;
	private Vector<String> variations;
	/**
	 * Raised while setCurrentChordIndex moves the spinners itself, so that onItemSelected ignores
	 * those selections instead of rebuilding the chord from them.
	 */
	private boolean noUpdateSpinner;
	private boolean leftHanded;
	private LinearLayout mainView;
	private LinearLayout innerLayout;
	private View buttonBar;
	private TextView[] chordButtons;
	/**
	 * Index into chordButtons and chosenChords, 0 to 6. It starts at a valid index because
	 * setCurrentChordIndex reads the previous index's button and chord before it stores the new
	 * one.
	 */
	private int currentChordIndex = 1;
	/**
	 * Cleared at the start of every dispatched touch and raised when that touch lands on the chord
	 * bar. While it is raised, onItemSelected leaves the chosen chord as it is.
	 */
	private boolean noReselectChord;
	private Chord[] chosenChords;
	private static final int NUM_CHORD_BUTTONS = 7;
	/**
	 * Frequency ratio of one semitone. A fret n is played at rate SEMITONE^n, so fret 0 gives 1.0
	 * and fret 12 gives about 2.0, one octave up.
	 */
	private static final float SEMITONE = 1.0594631f;
	/**
	 * Per-string gain, multiplied by the user volume in onStringPick.
	 */
	private static final float[] stringVolumes = { 1.0f, 1.0f, 1.0f, 1.0f, 1.0f,
			1.0f };
	private Vibrator vibrator;

	private ProgressDialog progressDialog;
	private ProgressThread progressThread;

	private boolean hitPicking;

	private boolean keepOnlyCommon;

	private int[] stringInstruments;
	/**
	 * Row r is a bar of r+1 beats, selected by metroRythm. Each entry indexes metroSoundIds, so in
	 * every row but the first, the first beat uses sample 1 and the rest use sample 0.
	 */
	private static final int[][] metroRythms = { { 0 }, { 1, 0 }, { 1, 0, 0 },
			{ 1, 0, 0, 0 }, { 1, 0, 0, 0, 0 }, { 1, 0, 0, 0, 0, 0 },
			{ 1, 0, 0, 0, 0, 0, 0 } };

	private int metroRythm, metroBPM;
	private boolean showDiagram, metroOn;
	/**
	 * Indexed as [instrument][string][pick direction]. loadSounds picks the row from
	 * stringInstruments[string], and onDismiss reads the instrument count from this array's
	 * length. Rows whose two entries match play the same sample in both directions.
	 */
	private static final int[][][] INSTRUMENT_SOUNDS = {
			{ { R.raw.as1u, R.raw.as1d }, { R.raw.as2u, R.raw.as2d },
					{ R.raw.as3u, R.raw.as3d }, { R.raw.as4u, R.raw.as4d },
					{ R.raw.as5u, R.raw.as5d }, { R.raw.as6u, R.raw.as6d }, },
			{ { R.raw.es1u, R.raw.es1d }, { R.raw.es2u, R.raw.es2d },
					{ R.raw.es3u, R.raw.es3d }, { R.raw.es4u, R.raw.es4d },
					{ R.raw.es5u, R.raw.es5d }, { R.raw.es6u, R.raw.es6d }, },
			{ { R.raw.pi_e4, R.raw.pi_e4 }, { R.raw.pi_b3, R.raw.pi_b3 },
					{ R.raw.pi_g3, R.raw.pi_g3 }, { R.raw.pi_d3, R.raw.pi_d3 },
					{ R.raw.pi_a2, R.raw.pi_a2 }, { R.raw.pi_e2, R.raw.pi_e2 }, },
			{ { R.raw.pi_e6, R.raw.pi_e6 }, { R.raw.pi_b5, R.raw.pi_b5 },
					{ R.raw.pi_g5, R.raw.pi_g5 }, { R.raw.pi_d5, R.raw.pi_d5 },
					{ R.raw.pi_a4, R.raw.pi_a4 }, { R.raw.pi_e4, R.raw.pi_e4 }, },
			{ { R.raw.fl_e6, R.raw.fl_e6 }, { R.raw.fl_b5, R.raw.fl_b5 },
					{ R.raw.fl_g5, R.raw.fl_g5 }, { R.raw.fl_d5, R.raw.fl_d5 },
					{ R.raw.fl_a4, R.raw.fl_a4 }, { R.raw.fl_e4, R.raw.fl_e4 }, },
			{ { R.raw.ch_e6, R.raw.ch_e6 }, { R.raw.ch_b5, R.raw.ch_b5 },
					{ R.raw.ch_g5, R.raw.ch_g5 }, { R.raw.ch_d5, R.raw.ch_d5 },
					{ R.raw.ch_a4, R.raw.ch_a4 }, { R.raw.ch_e4, R.raw.ch_e4 }, } };

	/**
	 * One pool per string, rebuilt by loadSounds.
	 */
	private SoundPool[] stringSounds;
	/**
	 * [string][direction] time in milliseconds of the last accepted pick, 0 when reset. It is
	 * handed to Guitar through setSoundTimes.
	 */
	private long[][] soundTimes;
	/**
	 * Sample ids per [string][direction], as returned by SoundPool.load.
	 */
	private int[][] stringSoundIds;
	/**
	 * Latest stream id per string, 0 meaning none, so the stream can be stopped on the next pick,
	 * on a chord change or in onPause.
	 */
	private int[] stringStreamIds;
	private int[] metroSoundIds;
	private SoundPool metroSound;
	private float volume, metroVolume;

	private Dialog settingsDialog, instrumentDialog, tunerDialog, metroDialog;
	private static final int DIALOG_SETTINGS = 0;
	private static final int DIALOG_INSTRUMENT = 1;
	private static final int DIALOG_TUNER = 2;
	private static final int DIALOG_METRO = 3;
	private static final int DIALOG_INFO = 11;

	/**
	 * Volatile because Tuner.run polls it from the recording thread. Setting it to null on the UI
	 * thread ends that loop.
	 */
	private volatile Tuner tuner;
	private AudioRecord record;

	/**
	 * Item ids are built from high bits of Menu.FIRST, so the preset ids MENU_PRESET+1 to
	 * MENU_PRESET+10 (12289 to 12298) fall between MENU_PRESET (12288) and MENU_TUNER (16384)
	 * without collisions.
	 */
	private static final int MENU_SETTINGS = Menu.FIRST << 12;
	private static final int MENU_INSTRUMENT = Menu.FIRST << 13;
	private static final int MENU_PRESET = Menu.FIRST << 12 | Menu.FIRST << 13;
	private static final int MENU_TUNER = Menu.FIRST << 14;
	private static final int MENU_METRO = Menu.FIRST << 14 | Menu.FIRST << 12;
	private static final int MENU_INFO = Menu.FIRST << 14 | Menu.FIRST << 13;
	
	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle icicle) {
		Toast.makeText(this, "Released by example_user", Toast.LENGTH_LONG).show();
		super.onCreate(icicle);

		// Looks up the multi-pointer MotionEvent API by name. If any lookup fails, the exception
		// is ignored and touches are handled as a single pointer.
		try {
			getPointerId = MotionEvent.class.getMethod("getPointerId",
					new Class[] { Integer.TYPE });
			getPointerCount = MotionEvent.class.getMethod("getPointerCount",
					new Class[] {});
			getX = MotionEvent.class.getMethod("getX",
					new Class[] { Integer.TYPE });
			getY = MotionEvent.class.getMethod("getY",
					new Class[] { Integer.TYPE });
			multi = true;
			ACTION_POINTER_DOWN = MotionEvent.class.getField(
					"ACTION_POINTER_DOWN").getInt(null);
			ACTION_POINTER_UP = MotionEvent.class.getField(
					"ACTION_POINTER_UP").getInt(null);
		} catch (Exception e) {
		}

		// The action bar API is probed the same way; without it, menu items stay in the ordinary
		// options menu.
		try {
			setShowAsAction = MenuItem.class.getMethod("setShowAsAction",
					new Class[] { Integer.TYPE });
			SHOW_AS_ACTION_IF_ROOM = MenuItem.class
					.getField("SHOW_AS_ACTION_IF_ROOM");
			actionBar = true;
		} catch (Exception e) {

		}

		// Hardware volume keys then adjust the music stream, the one every SoundPool here plays
		// on.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		volume = prefs.getFloat("volume", 1.0f);
		vibration = prefs.getBoolean("vibration", true);
		keepOnlyCommon = prefs.getBoolean("realisticChange", false);
		hitPicking = prefs.getBoolean("hitPicking", false);
		showDiagram = prefs.getBoolean("showDiagram", true);
		// Kept in a local because updateHandness compares against the field, which is still false,
		// and swaps the layout only when the value differs.
		boolean auxLeftHanded = prefs.getBoolean("leftHanded", false);

		stringInstruments = new int[] { prefs.getInt("stringInstrument0", 0),
				prefs.getInt("stringInstrument1", 0),
				prefs.getInt("stringInstrument2", 0),
				prefs.getInt("stringInstrument3", 0),
				prefs.getInt("stringInstrument4", 0),
				prefs.getInt("stringInstrument5", 0), };

		metroOn = prefs.getBoolean("metroOn", false);
		metroBPM = prefs.getInt("metroBPM", 60);
		metroRythm = prefs.getInt("metroRythm", 0);
		metroVolume = prefs.getFloat("metroVolume", 1.0f);

		// Runs full screen and keeps the display on while the activity is visible.
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		getWindow().setFlags(flags, flags);
		
		mainView = (LinearLayout) View.inflate(this, R.layout.main, null);
		setContentView(mainView);
		innerLayout = (LinearLayout) findViewById(R.id.inner_layout);
		// Must follow the innerLayout lookup, since updateHandness reorders that layout's
		// children.
		updateHandness(auxLeftHanded);

		buttonBar = findViewById(R.id.buttonBar);
		guitar = (Guitar) findViewById(R.id.mainGuitar);
		tonesSpinner = (Spinner) findViewById(R.id.mainTones);
		variationsSpinner = (Spinner) findViewById(R.id.mainVariations);
		// Called before the setChosenChord calls below, which look chords up with
		// ChordInfo.getChordByName.
		ChordInfo.init();

		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);

		// The same resource arrays back the spinner adapters, so indexOf on these Vectors turns a
		// chord's tone or variation text into a spinner position in setCurrentChordIndex.
		tones = new Vector<String>(Arrays.asList(getResources().getStringArray(
				R.array.tones)));
		variations = new Vector<String>(Arrays.asList(getResources()
				.getStringArray(R.array.variations)));

		ArrayAdapter<CharSequence> aa = ArrayAdapter.createFromResource(this,
				R.array.tones, android.R.layout.simple_spinner_item);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		tonesSpinner.setAdapter(aa);
		tonesSpinner.setOnItemSelectedListener(this);

		aa = ArrayAdapter.createFromResource(this, R.array.variations,
				android.R.layout.simple_spinner_item);
		aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		variationsSpinner.setAdapter(aa);
		variationsSpinner.setOnItemSelectedListener(this);

		chordButtons = new TextView[NUM_CHORD_BUTTONS];
		chosenChords = new Chord[NUM_CHORD_BUTTONS];

		// Finds the chord buttons through the generated R$id class by field name, mainChord1 to
		// mainChord7. If the class or a field cannot be read, the remaining entries stay null.
		try {
			Class<?> id = Class.forName(getPackageName() + ".R$id");

			for (int i = 0; i < NUM_CHORD_BUTTONS; i++)
				for (Field f : id.getDeclaredFields())
					if (f.getName().equals("mainChord" + (i + 1))) {
						chordButtons[i] = (TextView) findViewById(f
								.getInt(null));
						break;
					}
		} catch (ClassNotFoundException e) {
		} catch (IllegalAccessException e) {
		}

		guitar.setOnStringPickListener(this);
		guitar.setHitPicking(hitPicking);
		guitar.setShowDiagram(showDiagram);
		guitar.setLeftHanded(leftHanded);
		guitar.setSoundDuration(1200L);
		// Restores the saved chord names, defaulting to the C major harmony preset. Each call sets
		// both the button text and the Chord.
		setChosenChord(0, prefs.getString("chord1", "C"));
		setChosenChord(1, prefs.getString("chord2", "Dm"));
		setChosenChord(2, prefs.getString("chord3", "Em"));
		setChosenChord(3, prefs.getString("chord4", "F"));
		setChosenChord(4, prefs.getString("chord5", "G"));
		setChosenChord(5, prefs.getString("chord6", "Am"));
		setChosenChord(6, prefs.getString("chord7", "Bº"));
		// All seven chords must be set first, because this reads the chord at the new index and at
		// the old one. stringSounds and soundTimes are still null here, so the common-notes step
		// and setSoundTimes are skipped.
		setCurrentChordIndex(prefs.getInt("currentChordIndex", 0), true);

		// Loaded last; this also shows the loading dialog and starts ProgressThread.
		loadSounds();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read by onDismiss of the tuner dialog, so the metronome is restarted only while the
		// activity is in the foreground.
		isRunning = true;
		
		if (metroOn)
			metro.start();
	}

	@Override
	protected void onStart() {
		super.onStart();

		Eula.show(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		isRunning = false;
		
		// Blocks until the metronome thread has left its loop.
		metro.stop();
		
		// Silences any ringing string. A stream id of 0 means that string has not played since its
		// pool was built.
		for (int i = 0; i < 6; i++)
			if (stringStreamIds[i] != 0)
				stringSounds[i].stop(stringStreamIds[i]);

		if (tunerDialog != null && tunerDialog.isShowing())
			tunerDialog.dismiss();

		// Clearing progressDialog also ends ProgressThread's polling loop, whose condition checks
		// it for null.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		// Writes back the same keys onCreate reads, with the same names.
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putFloat("volume", volume);
		edit.putBoolean("vibration", vibration);
		edit.putBoolean("realisticChange", keepOnlyCommon);
		edit.putBoolean("hitPicking", hitPicking);
		edit.putBoolean("showDiagram", showDiagram);
		edit.putBoolean("leftHanded", leftHanded);

		edit.putInt("stringInstrument0", stringInstruments[0]);
		edit.putInt("stringInstrument1", stringInstruments[1]);
		edit.putInt("stringInstrument2", stringInstruments[2]);
		edit.putInt("stringInstrument3", stringInstruments[3]);
		edit.putInt("stringInstrument4", stringInstruments[4]);
		edit.putInt("stringInstrument5", stringInstruments[5]);

		edit.putBoolean("metroOn", metroOn);
		edit.putInt("metroBPM", metroBPM);
		edit.putInt("metroRythm", metroRythm);
		edit.putFloat("metroVolume", metroVolume);
		
		// The saved chord names are the button texts that setChosenChord set.
		edit.putString("chord1", (String) chordButtons[0].getText());
		edit.putString("chord2", (String) chordButtons[1].getText());
		edit.putString("chord3", (String) chordButtons[2].getText());
		edit.putString("chord4", (String) chordButtons[3].getText());
		edit.putString("chord5", (String) chordButtons[4].getText());
		edit.putString("chord6", (String) chordButtons[5].getText());
		edit.putString("chord7", (String) chordButtons[6].getText());
		edit.putInt("currentChordIndex", currentChordIndex);
		edit.commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseSounds();
	}

	/**
	 * Mirrors the layout by moving innerLayout's first child to index 1, swapping the first two
	 * children, for example [bar, guitar] becoming [guitar, bar]. Since the move is its own
	 * inverse, it runs only when the requested side differs from the current one.
	 */
	private void updateHandness(boolean leftHanded) {
		if (this.leftHanded != leftHanded) {
			View v0 = innerLayout.getChildAt(0);
			innerLayout.removeViewAt(0);
			innerLayout.addView(v0, 1);
			this.leftHanded = leftHanded;
		}
	}

	/**
	 * Releases the pools that loadSounds made, if any.
	 */
	private void releaseSounds() {
		if (stringSounds == null)
			return;

		// metroSound is created in the same loadSounds call as stringSounds, so it is non-null
		// whenever stringSounds is.
		for (int i = 0; i < 6; i++)
			stringSounds[i].release();

		metroSound.release();
	}

	/**
	 * One SoundPool per string with a single stream, so a new play on a string cuts its previous
	 * note. It is called again whenever any string's instrument changes, and the previous pools
	 * are released first.
	 */
	private void loadSounds() {
		releaseSounds();

		// Fresh arrays, so every stream id and pick time starts at 0 for the new pools.
		stringStreamIds = new int[6];
		soundTimes = new long[6][2];
		stringSoundIds = new int[6][2];
		stringSounds = new SoundPool[6];

		for (int i = 0; i < 6; i++)
			stringSounds[i] = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);

		metroSoundIds = new int[2];
		metroSound = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		// Sample ids for metroSoundIds[0] and [1], matching the 0 and 1 entries in metroRythms.
		metroSoundIds[0] = metroSound.load(this, R.raw.metro1, 1);
		metroSoundIds[1] = metroSound.load(this, R.raw.metro2, 1);
		
		// SoundPool.load returns an id at once and decodes in the background, so a sample may not
		// play yet right after this loop.
		for (int i = 0; i < 6; i++) {
			stringSoundIds[i][0] = stringSounds[i].load(this,
					INSTRUMENT_SOUNDS[stringInstruments[i]][i][0], 1);
			stringSoundIds[i][1] = stringSounds[i].load(this,
					INSTRUMENT_SOUNDS[stringInstruments[i]][i][1], 1);
		}

		// The dialog stays up until ProgressThread sees every string sample play, or gives up.
		progressDialog = ProgressDialog.show(this, null, "Loading sounds...");
		progressThread = new ProgressThread();
		progressThread.start();
	}

	/**
	 * Takes over all touch dispatch. Each pointer is translated to mainView coordinates and then
	 * routed: the chord bar selects a chord, the guitar's vertical band gets a one-pointer copy of
	 * the event, and anything else goes through normal dispatch. Any exception, including those
	 * from the reflective calls, ends handling of the remaining pointers. The method returns true
	 * in every case.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		noReselectChord = false;

		try {
			int pointerCount;

			if (multi)
				pointerCount = (Integer) this.getPointerCount
						.invoke(ev);
			else
				pointerCount = 1;

			// Limits chord selection to one per event even when several fingers touch the bar.
			boolean changedYet = false;

			int[] screenLocation = new int[2];
			mainView.getLocationOnScreen(screenLocation);

			// One timestamp shared by every synthetic event built from this event.
			long time = SystemClock.uptimeMillis();

			for (int i = 0; i < pointerCount; i++) {
				int x, y;

				if (multi) {
					x = (int) (float) (Float) this.getX.invoke(ev, i);
					y = (int) (float) (Float) this.getY.invoke(ev, i);
				} else {
					x = (int) ev.getX();
					y = (int) ev.getY();
				}

				// Guitar.pi is set to this pointer's id (0 without multitouch) before any guitar
				// call for the pointer, and it indexes guitar.downAt in the branches below.
				if (multi)
					Guitar.pi = (Integer) this.getPointerId
							.invoke(ev, i);
				else
					Guitar.pi = 0;

				// coordinates relative to top-left corner of the main view
				x -= screenLocation[0];
				y -= screenLocation[1];

				// Because && binds tighter than ||, the y bounds belong to the left-handed
				// alternative alone. In right-handed mode any point whose x is inside the bar's
				// width counts, and the clamp below handles y outside the bar.
				if (!leftHanded && x < buttonBar.getWidth()
						|| leftHanded && x > mainView.getWidth() - buttonBar.getWidth() && y >= buttonBar.getTop() && y <= buttonBar.getBottom()) {
					if (!changedYet) {
						// Splits the bar height into seven equal bands. For example, with height
						// 700 and y 250 below the bar top, 250*7/700 = 2 selects the third button.
						int bi = (y - buttonBar.getTop()) * NUM_CHORD_BUTTONS
								/ buttonBar.getHeight();

						if (bi < 0)
							bi = 0;
						else if (bi >= NUM_CHORD_BUTTONS)
							bi = NUM_CHORD_BUTTONS - 1;

						// Keeps onItemSelected from overwriting the chord while this bar touch
						// changes the spinners.
						this.noReselectChord = true;
						this.setCurrentChordIndex(bi, true);
						changedYet = true;
					}

					guitar.downAt[Guitar.pi] = -1;
				} else if (y >= guitar.getTop() && y < guitar.getBottom()) {
					// coordinates relative to top-left corner of guitar
					x -= guitar.getLeft();
					y -= guitar.getTop();

					int simplifiedAction; // simplified action code: note that
					// original codes for POINTER_DOWN & POINTER_UP are modified
					// for allowing multiple
					// pointers
					if ((ev.getAction() & MotionEvent.ACTION_MASK) == ACTION_POINTER_DOWN)
						simplifiedAction = MotionEvent.ACTION_DOWN;
					else if ((ev.getAction() & MotionEvent.ACTION_MASK) == ACTION_POINTER_UP)
						simplifiedAction = MotionEvent.ACTION_UP;
					else
						simplifiedAction = ev.getAction() & MotionEvent.ACTION_MASK;

					// A one-pointer event at guitar-relative coordinates, with pressure and size 1
					// and the down time of the original event. Each finger therefore reaches
					// Guitar as its own single touch.
					MotionEvent ne = MotionEvent.obtain(ev.getDownTime(), time,
							simplifiedAction, x, y, 1, 1, ev.getMetaState(),
							ev.getXPrecision(), ev.getYPrecision(), 0, 0);

					guitar.onTouchEvent(ne);
				} else {
					// preserve absolute screen coordinates by re-translating
					// them
					x += screenLocation[0];
					y += screenLocation[1];

					MotionEvent ne = MotionEvent.obtain(ev.getDownTime(), time,
							ev.getAction(), x, y, 1, 1, ev.getMetaState(),
							ev.getXPrecision(), ev.getYPrecision(), 0, 0);

					// Lets other widgets, such as the spinners, still receive touches outside the
					// bar and the guitar.
					super.dispatchTouchEvent(ne);
					guitar.downAt[Guitar.pi] = -1;
				}
			}
		} catch (Exception ex) {
		}

		// Every touch event holds the UI thread for 20 ms before it returns.
		try {
			Thread.sleep(20);
		} catch (InterruptedException ie) {
		}

		return true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		if (noUpdateSpinner)
			return;

		try {
			// Reads the displayed text instead of the position. If either spinner has no selected
			// view yet, the NullPointerException is caught and the selection is ignored.
			String t = (String) ((TextView) tonesSpinner.getSelectedView())
					.getText();
			String v = (String) ((TextView) variationsSpinner.getSelectedView())
					.getText();

			// The variation "M" stands for major and adds no suffix, so "C" with "M" gives "C",
			// while "D" with "m" gives "Dm".
			if (v.equals("M"))
				v = "";

			if (!noReselectChord) {
				setChosenChord(currentChordIndex, t + v);
				// Passes false so the spinners are not reselected, which would call this listener
				// again. The call still moves the highlight and updates the guitar.
				setCurrentChordIndex(currentChordIndex, false);

				synchronized (guitar) {
					guitar.setCurrentChord(chosenChords[currentChordIndex]);
				}
			}
		} catch (NullPointerException ne) {
		}
	}

	/**
	 * Reads the constant by reflection and applies it. Any failure is ignored, and the item stays
	 * in the overflow menu.
	 */
	private void putInActionBar(MenuItem item) {
		if (!actionBar)
			return;

		try {
			int flags = SHOW_AS_ACTION_IF_ROOM.getInt(null);
			setShowAsAction.invoke(item, flags);
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.putInActionBar(menu.add(0, MENU_INSTRUMENT, 0, "Guitar lab")
				.setIcon(R.drawable.ic_menu_instrument));

		SubMenu submenu = menu.addSubMenu(0, MENU_PRESET, 0, "Chord preset")
				.setIcon(R.drawable.ic_menu_preset);
		this.putInActionBar(submenu.getItem());

		// These ids are matched one-to-one by the MENU_PRESET cases in onOptionsItemSelected.
		submenu.add(0, MENU_PRESET + 1, 0, "C harmony");
		submenu.add(0, MENU_PRESET + 2, 0, "D harmony");
		submenu.add(0, MENU_PRESET + 3, 0, "E harmony");
		submenu.add(0, MENU_PRESET + 4, 0, "F harmony");
		submenu.add(0, MENU_PRESET + 5, 0, "G harmony");
		submenu.add(0, MENU_PRESET + 6, 0, "A harmony");
		submenu.add(0, MENU_PRESET + 7, 0, "B harmony");
		submenu.add(0, MENU_PRESET + 8, 0, "Power chords (5th)");
		submenu.add(0, MENU_PRESET + 9, 0, "All major");
		submenu.add(0, MENU_PRESET + 10, 0, "All minor");

		this.putInActionBar(menu.add(0, MENU_METRO, 0, "Metronome").setIcon(
				R.drawable.ic_menu_metronome));
		this.putInActionBar(menu.add(0, MENU_TUNER, 0, "Tuner").setIcon(
				R.drawable.ic_menu_tuner));		
		menu.add(0, MENU_SETTINGS, 0, "Settings").setIcon(
				R.drawable.ic_menu_settings);
		menu.add(0, MENU_INFO, 0, "About").setIcon(
				R.drawable.ic_menu_info);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_SETTINGS:
			// Managed dialogs: onCreateDialog runs on the first show for an id, and
			// onPrepareDialog runs on every show.
			showDialog(DIALOG_SETTINGS);

			return true;
		case MENU_INSTRUMENT:
			showDialog(DIALOG_INSTRUMENT);

			return true;
		case MENU_TUNER:
			showDialog(DIALOG_TUNER);

			return true;
		case MENU_METRO:
			showDialog(DIALOG_METRO);

			return true;
		case MENU_INFO:
			showDialog(DIALOG_INFO);

			return true;
		// Each harmony preset fills the seven buttons with the diatonic triads of one major key,
		// ending with the diminished chord marked º. It then selects button 0 and syncs the
		// spinners.
		case MENU_PRESET + 1:
			this.setChosenChord(0, "C");
			this.setChosenChord(1, "Dm");
			this.setChosenChord(2, "Em");
			this.setChosenChord(3, "F");
			this.setChosenChord(4, "G");
			this.setChosenChord(5, "Am");
			this.setChosenChord(6, "Bº");
			this.setCurrentChordIndex(0, true);

			return true;
		case MENU_PRESET + 2:
			this.setChosenChord(0, "D");
			this.setChosenChord(1, "Em");
			this.setChosenChord(2, "F#m");
			this.setChosenChord(3, "G");
			this.setChosenChord(4, "A");
			this.setChosenChord(5, "Bm");
			this.setChosenChord(6, "C#º");
			this.setCurrentChordIndex(0, true);

			return true;
		case MENU_PRESET + 3:
			this.setChosenChord(0, "E");
			this.setChosenChord(1, "F#m");
			this.setChosenChord(2, "G#m");
			this.setChosenChord(3, "A");
			this.setChosenChord(4, "B");
			this.setChosenChord(5, "C#m");
			this.setChosenChord(6, "D#º");
			this.setCurrentChordIndex(0, true);

			return true;
		case MENU_PRESET + 4:
			this.setChosenChord(0, "F");
			this.setChosenChord(1, "Gm");
			this.setChosenChord(2, "Am");
			this.setChosenChord(3, "A#");
			this.setChosenChord(4, "C");
			this.setChosenChord(5, "Dm");
			this.setChosenChord(6, "Eº");
			this.setCurrentChordIndex(0, true);

			return true;
		case MENU_PRESET + 5:
			this.setChosenChord(0, "G");
			this.setChosenChord(1, "Am");
			this.setChosenChord(2, "Bm");
			this.setChosenChord(3, "C");
			this.setChosenChord(4, "D");
			this.setChosenChord(5, "Em");
			this.setChosenChord(6, "F#º");
			this.setCurrentChordIndex(0, true);

			return true;
		case MENU_PRESET + 6:
			this.setChosenChord(0, "A");
			this.setChosenChord(1, "Bm");
			this.setChosenChord(2, "C#m");
			this.setChosenChord(3, "D");
			this.setChosenChord(4, "E");
			this.setChosenChord(5, "F#m");
			this.setChosenChord(6, "G#º");
			this.setCurrentChordIndex(0, true);

			return true;
		case MENU_PRESET + 7:
			this.setChosenChord(0, "B");
			this.setChosenChord(1, "C#m");
			this.setChosenChord(2, "D#m");
			this.setChosenChord(3, "E");
			this.setChosenChord(4, "F#");
			this.setChosenChord(5, "G#m");
			this.setChosenChord(6, "A#º");
			this.setCurrentChordIndex(0, true);

			return true;
		// Power chords, all major and all minor follow the same pattern over the natural notes C
		// to B.
		case MENU_PRESET + 8:
			this.setChosenChord(0, "C5");
			this.setChosenChord(1, "D5");
			this.setChosenChord(2, "E5");
			this.setChosenChord(3, "F5");
			this.setChosenChord(4, "G5");
			this.setChosenChord(5, "A5");
			this.setChosenChord(6, "B5");
			this.setCurrentChordIndex(0, true);

			return true;
		case MENU_PRESET + 9:
			this.setChosenChord(0, "C");
			this.setChosenChord(1, "D");
			this.setChosenChord(2, "E");
			this.setChosenChord(3, "F");
			this.setChosenChord(4, "G");
			this.setChosenChord(5, "A");
			this.setChosenChord(6, "B");
			this.setCurrentChordIndex(0, true);

			return true;
		case MENU_PRESET + 10:
			this.setChosenChord(0, "Cm");
			this.setChosenChord(1, "Dm");
			this.setChosenChord(2, "Em");
			this.setChosenChord(3, "Fm");
			this.setChosenChord(4, "Gm");
			this.setChosenChord(5, "Am");
			this.setChosenChord(6, "Bm");
			this.setCurrentChordIndex(0, true);

			return true;
		}

		return false;
	}

	/**
	 * Loads the current values into a dialog's widgets each time it is shown. Its edits are read
	 * back in onDismiss.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		dialog.setVolumeControlStream(AudioManager.STREAM_MUSIC);

		switch (id) {
		case DIALOG_SETTINGS:
			SeekBar volume = (SeekBar) dialog.findViewById(R.id.setVolume);
			CheckBox vibration = (CheckBox) dialog
					.findViewById(R.id.setVibration);
			CheckBox keepOnlyCommon = (CheckBox) dialog
					.findViewById(R.id.setKeepOnlyCommon);
			RadioButton drag = (RadioButton) dialog
					.findViewById(R.id.setDragPick);
			RadioButton hit = (RadioButton) dialog
					.findViewById(R.id.setHitPick);
			CheckBox showDiagram = (CheckBox) dialog
					.findViewById(R.id.setShowDiagram);
			RadioButton left = (RadioButton) dialog.findViewById(R.id.setLeft);
			RadioButton right = (RadioButton) dialog
					.findViewById(R.id.setRight);

			// Volume is kept from 0 to 1 but shown as progress 0 to 100, so 0.75 shows as 75.
			volume.setProgress((int) (this.volume * 100));
			vibration.setChecked(this.vibration);
			keepOnlyCommon.setChecked(this.keepOnlyCommon);
			drag.setChecked(!this.hitPicking);
			hit.setChecked(this.hitPicking);
			showDiagram.setChecked(this.showDiagram);
			left.setChecked(this.leftHanded);
			right.setChecked(!this.leftHanded);

			break;
		case DIALOG_INSTRUMENT:
			// Indexed as [string][instrument], matching the sNiM view ids.
			final RadioButton[][] siRadios = new RadioButton[6][];
			siRadios[0] = new RadioButton[] {
					(RadioButton) dialog.findViewById(R.id.s0i0),
					(RadioButton) dialog.findViewById(R.id.s0i1),
					(RadioButton) dialog.findViewById(R.id.s0i2),
					(RadioButton) dialog.findViewById(R.id.s0i3),
					(RadioButton) dialog.findViewById(R.id.s0i4),
					(RadioButton) dialog.findViewById(R.id.s0i5) };
			siRadios[1] = new RadioButton[] {
					(RadioButton) dialog.findViewById(R.id.s1i0),
					(RadioButton) dialog.findViewById(R.id.s1i1),
					(RadioButton) dialog.findViewById(R.id.s1i2),
					(RadioButton) dialog.findViewById(R.id.s1i3),
					(RadioButton) dialog.findViewById(R.id.s1i4),
					(RadioButton) dialog.findViewById(R.id.s1i5) };
			siRadios[2] = new RadioButton[] {
					(RadioButton) dialog.findViewById(R.id.s2i0),
					(RadioButton) dialog.findViewById(R.id.s2i1),
					(RadioButton) dialog.findViewById(R.id.s2i2),
					(RadioButton) dialog.findViewById(R.id.s2i3),
					(RadioButton) dialog.findViewById(R.id.s2i4),
					(RadioButton) dialog.findViewById(R.id.s2i5) };
			siRadios[3] = new RadioButton[] {
					(RadioButton) dialog.findViewById(R.id.s3i0),
					(RadioButton) dialog.findViewById(R.id.s3i1),
					(RadioButton) dialog.findViewById(R.id.s3i2),
					(RadioButton) dialog.findViewById(R.id.s3i3),
					(RadioButton) dialog.findViewById(R.id.s3i4),
					(RadioButton) dialog.findViewById(R.id.s3i5) };
			siRadios[4] = new RadioButton[] {
					(RadioButton) dialog.findViewById(R.id.s4i0),
					(RadioButton) dialog.findViewById(R.id.s4i1),
					(RadioButton) dialog.findViewById(R.id.s4i2),
					(RadioButton) dialog.findViewById(R.id.s4i3),
					(RadioButton) dialog.findViewById(R.id.s4i4),
					(RadioButton) dialog.findViewById(R.id.s4i5) };
			siRadios[5] = new RadioButton[] {
					(RadioButton) dialog.findViewById(R.id.s5i0),
					(RadioButton) dialog.findViewById(R.id.s5i1),
					(RadioButton) dialog.findViewById(R.id.s5i2),
					(RadioButton) dialog.findViewById(R.id.s5i3),
					(RadioButton) dialog.findViewById(R.id.s5i4),
					(RadioButton) dialog.findViewById(R.id.s5i5) };

			// The "all" buttons check the same instrument on all six strings. Only the radios
			// change here; stringInstruments is updated when the dialog is dismissed.
			View.OnClickListener listener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int instrument;

					switch (v.getId()) {
					case R.id.all_i0:
						instrument = 0;

						break;
					case R.id.all_i1:
						instrument = 1;

						break;
					case R.id.all_i2:
						instrument = 2;

						break;
					case R.id.all_i3:
						instrument = 3;

						break;
					case R.id.all_i4:
						instrument = 4;

						break;
					case R.id.all_i5:
						instrument = 5;

						break;
					default:
						return;
					}

					for (int i = 0; i < 6; i++)
						siRadios[i][instrument].setChecked(true);
				}
			};

			dialog.findViewById(R.id.all_i0).setOnClickListener(listener);
			dialog.findViewById(R.id.all_i1).setOnClickListener(listener);
			dialog.findViewById(R.id.all_i2).setOnClickListener(listener);
			dialog.findViewById(R.id.all_i3).setOnClickListener(listener);
			dialog.findViewById(R.id.all_i4).setOnClickListener(listener);
			dialog.findViewById(R.id.all_i5).setOnClickListener(listener);

			// Shows each string's current instrument.
			for (int i = 0; i < 6; i++)
				siRadios[i][stringInstruments[i]].setChecked(true);

			break;
		case DIALOG_TUNER:
			// The metronome is stopped while tuning; onDismiss restarts it.
			metro.stop();

			// Buffer size in bytes for 22050 Hz mono 16-bit capture. A negative result is an error
			// code, and no recorder is created then.
			int size = AudioRecord.getMinBufferSize(22050,
					AudioFormat.CHANNEL_CONFIGURATION_MONO,
					AudioFormat.ENCODING_PCM_16BIT);

			if (size > 0) {
				// The buffer is raised to at least 8192 bytes. Tuner reads a quarter of that value
				// in samples, for example 2048 samples, about 93 ms at 22050 Hz.
				int idealSize = 8192;

				if (idealSize > size)
					size = idealSize;

				record = new AudioRecord(MediaRecorder.AudioSource.MIC, 22050,
						AudioFormat.CHANNEL_CONFIGURATION_MONO,
						AudioFormat.ENCODING_PCM_16BIT, size);
				// Must follow the assignment to record, because the Tuner constructor reads
				// record.getSampleRate() and the tunerDialog views.
				tuner = new Tuner(size);

				// If the recorder did not initialize, both fields are cleared and no thread
				// starts; the dialog then shows no readings.
				if (record.getState() == AudioRecord.STATE_INITIALIZED)
					tuner.startTuning();
				else {
					record = null;
					tuner = null;
				}
			}

			break;
		case DIALOG_METRO:
			// Refreshes the field, since the value may have changed since the dialog was built.
			TextView bpmText = (TextView) dialog.findViewById(R.id.metBPM);
			bpmText.setText(Integer.toString(metroBPM));
			
			break;
		}
	}

	/**
	 * Applies a dialog's edits when it closes. It identifies the dialog by comparing it with the
	 * references kept in onCreateDialog.
	 */
	@Override
	public void onDismiss(DialogInterface dialogInterface) {
		Dialog dialog = (Dialog) dialogInterface;

		if (dialog == settingsDialog) {
			SeekBar volume = (SeekBar) dialog.findViewById(R.id.setVolume);
			CheckBox vibration = (CheckBox) dialog
					.findViewById(R.id.setVibration);
			CheckBox keepOnlyCommon = (CheckBox) dialog
					.findViewById(R.id.setKeepOnlyCommon);
			RadioButton hit = (RadioButton) dialog
					.findViewById(R.id.setHitPick);
			CheckBox showDiagram = (CheckBox) dialog
					.findViewById(R.id.setShowDiagram);
			RadioButton left = (RadioButton) dialog.findViewById(R.id.setLeft);

			// Turns progress 0 to 100 back into volume 0 to 1, for example 75 into 0.75.
			this.volume = volume.getProgress() / 100.0f;
			this.vibration = vibration.isChecked();
			this.keepOnlyCommon = keepOnlyCommon.isChecked();
			this.hitPicking = hit.isChecked();
			this.showDiagram = showDiagram.isChecked();

			// Runs before guitar.setLeftHanded so that the field passed to it already holds the
			// new side.
			updateHandness(left.isChecked());

			guitar.setHitPicking(this.hitPicking);
			guitar.setShowDiagram(this.showDiagram);
			guitar.setLeftHanded(this.leftHanded);
		} else if (dialog == instrumentDialog) {
			final RadioButton[][] siRadios = {
					{ (RadioButton) dialog.findViewById(R.id.s0i0),
							(RadioButton) dialog.findViewById(R.id.s0i1),
							(RadioButton) dialog.findViewById(R.id.s0i2),
							(RadioButton) dialog.findViewById(R.id.s0i3),
							(RadioButton) dialog.findViewById(R.id.s0i4),
							(RadioButton) dialog.findViewById(R.id.s0i5) },
					{ (RadioButton) dialog.findViewById(R.id.s1i0),
							(RadioButton) dialog.findViewById(R.id.s1i1),
							(RadioButton) dialog.findViewById(R.id.s1i2),
							(RadioButton) dialog.findViewById(R.id.s1i3),
							(RadioButton) dialog.findViewById(R.id.s1i4),
							(RadioButton) dialog.findViewById(R.id.s1i5) },
					{ (RadioButton) dialog.findViewById(R.id.s2i0),
							(RadioButton) dialog.findViewById(R.id.s2i1),
							(RadioButton) dialog.findViewById(R.id.s2i2),
							(RadioButton) dialog.findViewById(R.id.s2i3),
							(RadioButton) dialog.findViewById(R.id.s2i4),
							(RadioButton) dialog.findViewById(R.id.s2i5) },
					{ (RadioButton) dialog.findViewById(R.id.s3i0),
							(RadioButton) dialog.findViewById(R.id.s3i1),
							(RadioButton) dialog.findViewById(R.id.s3i2),
							(RadioButton) dialog.findViewById(R.id.s3i3),
							(RadioButton) dialog.findViewById(R.id.s3i4),
							(RadioButton) dialog.findViewById(R.id.s3i5) },
					{ (RadioButton) dialog.findViewById(R.id.s4i0),
							(RadioButton) dialog.findViewById(R.id.s4i1),
							(RadioButton) dialog.findViewById(R.id.s4i2),
							(RadioButton) dialog.findViewById(R.id.s4i3),
							(RadioButton) dialog.findViewById(R.id.s4i4),
							(RadioButton) dialog.findViewById(R.id.s4i5) },
					{ (RadioButton) dialog.findViewById(R.id.s5i0),
							(RadioButton) dialog.findViewById(R.id.s5i1),
							(RadioButton) dialog.findViewById(R.id.s5i2),
							(RadioButton) dialog.findViewById(R.id.s5i3),
							(RadioButton) dialog.findViewById(R.id.s5i4),
							(RadioButton) dialog.findViewById(R.id.s5i5) } };

			boolean shouldReload = false;

			// For each string, the first checked radio sets its instrument. A reload happens only
			// if some string changed, because loadSounds rebuilds every pool and shows the loading
			// dialog.
			for (int i = 0; i < 6; i++) {
				for (int j = 0; j < INSTRUMENT_SOUNDS.length; j++) {
					if (siRadios[i][j].isChecked()) {
						if (stringInstruments[i] != j)
							shouldReload = true;

						stringInstruments[i] = j;

						break;
					}
				}
			}

			if (shouldReload)
				loadSounds();
		} else if (dialog == tunerDialog) {
			// Clearing tuner ends Tuner.run's loop, which then stops and releases the recorder.
			if (tuner != null)
				tuner = null;

			// The metronome restarts only when it is enabled and the activity is between onResume
			// and onPause.
			if (metroOn && isRunning)
				metro.start();
		}
	}

	/**
	 * Builds each dialog once. The settings, instrument, tuner and metronome dialogs are stored so
	 * onDismiss can recognise them; the info dialog is not, so its dismissal changes nothing.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
		case DIALOG_SETTINGS:
			dialog = new Dialog(this);
			dialog.setTitle("Settings");
			dialog.setContentView(R.layout.settings);
			dialog.setOnDismissListener(this);

			settingsDialog = dialog;

			break;
		case DIALOG_INSTRUMENT:
			dialog = new Dialog(this);
			dialog.setTitle("Guitar lab");
			dialog.setContentView(R.layout.instrument);
			dialog.setOnDismissListener(this);

			instrumentDialog = dialog;

			break;
		case DIALOG_TUNER:
			dialog = new Dialog(this);
			dialog.setTitle("Tuner");
			dialog.setContentView(R.layout.tuner);
			dialog.setOnDismissListener(this);

			tunerDialog = dialog;

			break;
		case DIALOG_METRO:
			dialog = new Dialog(this);
			dialog.setTitle("Metronome");
			dialog.setContentView(R.layout.metro);
			dialog.setOnDismissListener(this);

			metroDialog = dialog;
			
			ToggleButton onButton = (ToggleButton) dialog.findViewById(R.id.metOn);
			onButton.setChecked(metroOn);
			// The single metro object listens to every metronome widget and applies changes
			// immediately, not on dismiss.
			onButton.setOnCheckedChangeListener(metro);
			
			Spinner rythmsSpinner = (Spinner) dialog.findViewById(R.id.metRythm);
			ArrayAdapter<CharSequence> aa = ArrayAdapter.createFromResource(this,
					R.array.rythms, android.R.layout.simple_spinner_item);
			aa.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			rythmsSpinner.setAdapter(aa);
			// Restores the saved rhythm. The spinner may report this selection to
			// Metro.onItemSelected, which reads the same position back.
			rythmsSpinner.setSelection(metroRythm);
			rythmsSpinner.setOnItemSelectedListener(metro);
			
			TextView bpmText = (TextView) dialog.findViewById(R.id.metBPM);
			bpmText.setText(Integer.toString(metroBPM));
			bpmText.setOnKeyListener(metro);
			
			SeekBar volSeek = (SeekBar) dialog.findViewById(R.id.metVolume);
			volSeek.setProgress((int) (metroVolume * 100));
			volSeek.setOnSeekBarChangeListener(metro);

			break;
		case DIALOG_INFO:
			dialog = Info.createDialog(this, getString(R.string.app_name),
					getString(R.string.about));
			dialog.setOnDismissListener(this);

			break;
		}

		return dialog;
	}

	/**
	 * Keeps the button text and the Chord in step; the text is what onPause saves.
	 */
	private void setChosenChord(int index, String cn) {
		chordButtons[index].setText(cn);
		chosenChords[index] = ChordInfo.getChordByName(cn);
	}

	private void setCurrentChordIndex(int index, boolean updateSpinners) {
		// With keepOnlyCommon set, only strings whose fret differs between the old and new chord
		// are silenced, and their pick times are cleared; strings with the same fret ring on. This
		// is skipped before the sounds are loaded.
		if (keepOnlyCommon && stringSounds != null) {
			int[] newFrets = chosenChords[index].getFrets();
			int[] oldFrets = chosenChords[currentChordIndex].getFrets();

			for (int i = 0; i < 6; i++) {
				if (newFrets[i] != oldFrets[i]) {
					int streamId = stringStreamIds[i];

					if (streamId != 0) {
						stringSounds[i].stop(streamId);
						soundTimes[i][0] = 0L;
						soundTimes[i][1] = 0L;
					}
				}
			}
		}

		if (updateSpinners) {
			String t = chosenChords[index].getTone();
			String v = chosenChords[index].getVariation();

			// Guards against onItemSelected reacting to these programmatic selections.
			noUpdateSpinner = true;
			tonesSpinner.setSelection(tones.indexOf(t));
			variationsSpinner.setSelection(variations.indexOf(v));
			noUpdateSpinner = false;
		}

		// The old button is reset before the new one is bolded, so reselecting the current index
		// leaves it highlighted.
		chordButtons[currentChordIndex].setTypeface(Typeface.DEFAULT);
		chordButtons[currentChordIndex].setBackgroundResource(R.drawable.chordbutton);

		chordButtons[index].setTypeface(Typeface.DEFAULT_BOLD);
		chordButtons[index].setBackgroundResource(R.drawable.chordbuttonsel);

		// Locked on guitar, as everywhere else that hands state to it.
		synchronized (guitar) {
			guitar.setCurrentChord(chosenChords[index]);

			if (soundTimes != null)
				guitar.setSoundTimes(soundTimes);
		}

		// Stored last because the steps above need the previous index.
		currentChordIndex = index;
	}

	/**
	 * A fret of ChordInfo.X means the string is not played in this chord. A pick only sounds if
	 * more than 20 ms have passed since the last pick of the same string in the same direction.
	 */
	@Override
	public void onStringPick(int stringIndex, int direction) {
		int fret = chosenChords[currentChordIndex].getFrets()[stringIndex];
		// Wall-clock milliseconds, the same clock stored in soundTimes and passed to Guitar.
		long time = System.currentTimeMillis();

		if (fret != ChordInfo.X && time - soundTimes[stringIndex][direction] > 20) {
			int prevStreamId = stringStreamIds[stringIndex];

			if (prevStreamId != 0)
				stringSounds[stringIndex].stop(prevStreamId);

			// Pitches the open-string sample by the fret, so fret 5 plays at about 1.335 times
			// normal speed.
			float rate = (float) Math.pow(SEMITONE, fret);
			// Equal left and right volume, priority 0 and no looping. The stream id is kept for
			// later stops.
			stringStreamIds[stringIndex] = stringSounds[stringIndex]
					.play(stringSoundIds[stringIndex][direction], volume
							* stringVolumes[stringIndex], volume
							* stringVolumes[stringIndex], 0, 0, rate);
			soundTimes[stringIndex][direction] = time;

			// A 30 ms buzz for each sounded pick.
			if (vibration)
				vibrator.vibrate(30);

			// Hands the updated pick times to Guitar.
			synchronized (guitar) {
				guitar.setSoundTimes(soundTimes);
			}
		}
	}

	private boolean vibration;

	/**
	 * Runs on the main thread and draws the tuner readings posted by Tuner.run. Every message
	 * carries the string name "s"; a detected pitch also carries "f", the best lag in samples, and
	 * "i", the string index. The slider is shown only when "f" is present.
	 */
	Handler tunerHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			try {
				Bundle data = msg.getData();
				int vis = View.INVISIBLE;

				String s = data.getString("s");
				tuner.stringName.setText(s);

				if (data.containsKey("f")) {
					vis = View.VISIBLE;
					// rangex is half the distance the slider can travel in the container, and sf
					// is the lag of the in-tune pitch for string i.
					int f = data.getInt("f"), i = data.getInt("i"), rangex = (tuner.container
							.getWidth() - tuner.slider.getWidth()) / 2, sf = tuner.indices[i][1];
					// Frequency is the sample rate divided by the lag, rounded to two decimals, so
					// 22050/268 shows 82.28 Hz.
					tuner.freqView.setText(Math
							.round(record.getSampleRate() / (float) f * 100)
							/ 100.0f + " Hz");
					int pos;

					// The position is linear on each side of the target lag. With low E at 22050
					// Hz (lags 284, 268, 253) and rangex 100, a lag of 268 gives pos 100 (centre,
					// p 50). A lag of 276 takes the else branch: 100*8/-15 = -53 in integer
					// division, plus 100 gives pos 47 and p 23.
					if (f <= sf) {
						f -= tuner.indices[i][0];
						int rangef = sf - tuner.indices[i][0];
						pos = Math.round(rangex * f / rangef);
					} else {
						f -= sf;
						int rangef = tuner.indices[i][2] - sf;
						pos = Math.round(rangex * f / rangef + rangex);
					}

					// Position as a percent of the full travel. Readings from 45 to 55 count as in
					// tune.
					int p = pos * 100 / (rangex * 2);

					if (p >= 45 && p <= 55)
						tuner.slider.setBackgroundResource(R.drawable.markergood);
					else
						tuner.slider.setBackgroundResource(R.drawable.markerbad);

					tuner.sliderContainer.setPadding(pos, 0, 0, 0); // discard
																	// vertical
																	// component
					tuner.container.requestLayout();
				}

				// Reached without "f" when the input is quiet or no pitch was found, which hides
				// the slider.
				tuner.slider.setVisibility(vis);
			} catch (NullPointerException npe) {
				// must disregard pending messages because tuner has stopped...
			} catch (ArithmeticException ae) {
			}
		}
	};

	/**
	 * Estimates pitch by autocorrelation on a background thread. For each string it searches lags
	 * within one semitone of the string's target and keeps the lag whose correlation is largest
	 * across all six strings.
	 */
	private class Tuner implements Runnable {
		private int size;
		private Thread th;

		private String[] stringNames = { "High E", "B", "G", "D", "A", "Low E" };

		/**
		 * Standard tuning from high E (E4) to low E (E2), in the order of stringNames.
		 */
		private float[] freqs = { 329.6f, 246.9f, 196.0f, 146.8f, 110.0f, 82.4f };

		private LinearLayout container;
		private TextView stringName;
		private TextView freqView;
		private LinearLayout sliderContainer;
		private View slider;
		private ProgressBar pb;

		/**
		 * For each string, {lag a semitone flat, in-tune lag, lag a semitone sharp}, where lag =
		 * sample rate / frequency. A higher frequency gives a shorter lag, so [0] > [1] > [2]; low
		 * E at 22050 Hz gives {284, 268, 253}.
		 */
		private int[][] indices;

		public Tuner(int size) {
			// The argument is the recorder buffer size in bytes, and a quarter of it is read as
			// 16-bit samples, half the buffer's capacity.
			this.size = size / 4;

			// tunerDialog must already exist; onPrepareDialog builds the Tuner after
			// onCreateDialog has stored it.
			container = (LinearLayout) tunerDialog
					.findViewById(R.id.tunContainer);
			stringName = (TextView) tunerDialog
					.findViewById(R.id.tunStringName);
			freqView = (TextView) tunerDialog.findViewById(R.id.tunFreq);
			sliderContainer = (LinearLayout) tunerDialog
					.findViewById(R.id.tunSliderContainer);
			slider = tunerDialog.findViewById(R.id.tunSlider);
			pb = (ProgressBar) tunerDialog.findViewById(R.id.tunLevel);

			indices = new int[6][3];
			float sr = record.getSampleRate();

			for (int i = 0; i < 6; i++) {
				indices[i][0] = Math.round(sr / (freqs[i] / SEMITONE));
				indices[i][1] = Math.round(sr / freqs[i]);
				indices[i][2] = Math.round(sr / (freqs[i] * SEMITONE));
			}
		}

		public void startTuning() {
			th = new Thread(this);
			th.start();
		}

		@Override
		public void run() {
			short[] data = new short[size];
			short gvmax;
			int imax, si;
			long summax, sum;

			// Recording starts on this thread, and each loop reads one block, measures its peak
			// and searches lags until tuner is cleared.
			record.startRecording();

			while (tuner != null) {
				record.read(data, 0, size);

				gvmax = 0;
				for (int i = 0; i < size; i++) {
					// -32768 has no positive 16-bit counterpart and would stay negative after
					// negation, so it is clamped first.
					if (data[i] == -32768)
						data[i] = -32767;

					short s = (short) (data[i] > 0 ? data[i] : -data[i]);

					if (s > gvmax)
						gvmax = s;
				}

				// The block's peak, from 0 to 32767, drives the level bar.
				pb.setProgress(gvmax);

				si = imax = -1;
				summax = Long.MIN_VALUE;

				// Blocks whose peak is below 256 are not searched and post an empty name.
				if (gvmax >= 256)
					for (int s = 0; s < 6; s++)
						for (int i = indices[s][2]; i <= indices[s][0]; i++) {
							sum = 0;

							// Sums data[j]*data[j+i] over the overlap, so longer lags add fewer
							// products. Each product fits in an int, and the total is kept as a
							// long.
							for (int j = 0; j < size - i; j++)
								sum += data[j] * data[j + i];

							// Strictly greater, so on a tie the earlier string and shorter lag
							// win.
							if (sum > summax) {
								summax = sum;
								imax = i;
								si = s;
							}
						}

				Message msg = tunerHandler.obtainMessage();
				Bundle msgdata = msg.getData();

				if (imax >= 0) {
					msgdata.putInt("f", imax);
					msgdata.putString("s", stringNames[si]);
					msgdata.putInt("i", si);
				} else
					msgdata.putString("s", "");

				tunerHandler.sendMessage(msg);
			}

			// Errors from a recorder that is already stopped or released are ignored here.
			try {
				record.stop();
				record.release();
			} catch (IllegalStateException ie) {
			} catch (NullPointerException npe) {
			}

			record = null;
		}
	}

	/**
	 * Polls every 250 ms until each of the twelve string samples plays. Each sample is played at
	 * volume 0, and SoundPool.play returns 0 while a sample is not yet loaded. It gives up after
	 * 12 rounds, about 3 s, or when onPause clears progressDialog, then dismisses the dialog.
	 */
	private class ProgressThread extends Thread {
		@Override
		public void run() {
			int loops = 0;
			boolean ok = false;

			do {
				try {
					Thread.sleep(250);
				} catch (InterruptedException ie) {
				}

				ok = true;

				for (int i = 0; i < 6; i++)
					for (int j = 0; j < 2; j++) {
						// A pool that is missing counts as not ready, and that sample is skipped
						// this round.
						if (stringSounds == null || stringSounds[i] == null) {
							ok = false;

							continue;
						}

						int prevStreamId = stringStreamIds[i];

						if (prevStreamId != 0)
							stringSounds[i].stop(prevStreamId);

						try {
							// Silent test play with loop 1. The stream id is stored so onPause or
							// the next pick can stop it.
							stringStreamIds[i] = stringSounds[i].play(
									stringSoundIds[i][j], 0.0f, 0.0f, 1, 0,
									1.0f);
							if (stringStreamIds[i] == 0)
								ok = false;
						} catch (NullPointerException npe) {
							ok = false;
						}
					}

				loops++;

				if (loops == 12)
					// break if it's taking so much time
					ok = true;
			} while (!ok && progressDialog != null);

			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
		}
	}

	/**
	 * True between onResume and onPause.
	 */
	private boolean isRunning;
	Handler metroHandler = new Handler();
	/**
	 * One Metro instance is both the click thread's body and the listener for every metronome
	 * dialog widget.
	 */
	Metro metro = new Metro();

	private class Metro implements Runnable, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, View.OnKeyListener, SeekBar.OnSeekBarChangeListener {
		Thread th;
		/**
		 * Polled by the click thread; clearing it ends run.
		 */
		volatile boolean ok;
		/**
		 * Position in the current bar. It survives restarts, so the bar carries on, and start
		 * resets it when it falls outside a shorter rhythm.
		 */
		volatile int p;

		private void start() {
			// Stops any running thread first, so at most one click thread runs.
			metro.stop();

			// For example, switching from four beats with p 3 to two beats resets p to 0.
			if (p >= metroRythms[metroRythm].length)
				p = 0;

			ok = true;

			th = new Thread(this);
			th.start();
		}

		private void stop() {
			// Clears the flag, wakes the thread from its sleep and waits for it to finish. Before
			// the first start th is null, and the NullPointerException is ignored.
			ok = false;

			try {
				th.interrupt();
				th.join();
			} catch (InterruptedException ie) {
			} catch (NullPointerException npe) {
			}
		}

		@Override
		public void run() {
			long interval, now, pause;
			// Starting from 0 makes the first pause negative, so the first click plays at once.
			long last = 0;

			while (ok) {
				// Re-read each beat so tempo changes apply; 60 BPM gives 1000 ms and 280 BPM gives
				// 214 ms.
				interval = 60000 / metroBPM;
				now = SystemClock.uptimeMillis();
				pause = interval - (now - last);

				// Sleeps again after an early wake until the full interval since the last beat has
				// passed, unless stop() has ended the metronome.
				while (ok && pause > 0) {
					try {
						Thread.sleep(pause);
					} catch (InterruptedException ie) {
					}

					now = SystemClock.uptimeMillis();
					pause = interval - (now - last);
				}

				if (!ok)
					break;

				try {
					// The rhythm entry picks the accented or plain sample, and p then wraps within
					// the bar.
					metroSound.play(metroSoundIds[metroRythms[metroRythm][p]], metroVolume, metroVolume, 0, 0, 1.0f);
					p = (p + 1) % metroRythms[metroRythm].length;
				}
				catch (Exception ex) {
				}

				// The next interval is measured from this beat's wake time.
				last = now;
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Reads the position from the dialog's own spinner and restarts a running metronome so
			// the new rhythm takes effect; start resets p if it is past the new bar length.
			Spinner s = (Spinner) metroDialog.findViewById(R.id.metRythm);
			
			if (metroOn)
				metro.stop();
			
			metroRythm = s.getSelectedItemPosition();

			if (metroOn)
				metro.start();
		}

		@Override
		public void onCheckedChanged(CompoundButton view, boolean isChecked) {			
			// Starts or stops only on a real change of state, and then records the new state.
			if (isChecked) {
				if (!metroOn)
					metro.start();
			}
			else
				if (metroOn)
					metro.stop();
			
			metroOn = isChecked;
		}
		
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (v == metroDialog.findViewById(R.id.metBPM)) {
				EditText et = (EditText) v;
				Editable e = et.getText();
				int bpm;
				
				try {
					bpm = Integer.parseInt(e.toString());
					
					if (bpm < 1) {
						et.setText("1");
						bpm = 1;
					}
					else if (bpm > 280) {
						et.setText("280");
						bpm = 280;
					}
					
					if (metroOn)
						metro.stop();
					
					metroBPM = bpm;
					
					if (metroOn)
						metro.start();
				}
				catch (Exception ex) {
				}
			}
			
			// Returning false lets the EditText handle the key itself, after this listener has
			// seen the text as it was before the key.
			return false;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Progress 0 to 100 becomes volume 0 to 1, which run uses on the next click.
			metroVolume = seekBar.getProgress() / 100.0f;
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
