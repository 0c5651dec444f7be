/*
 * Holds a fixed, in-memory table of guitar chord shapes and looks them up by name. Each Chord
 * pairs a name with six values, one per string, and init() builds the whole table into a shared
 * static Vector. The other two methods only read that Vector, so init() must run first. Until then
 * the field is null, and both iterator() and getChordByName() would throw a NullPointerException.
 * Entries keep their insertion order: twelve roots in chromatic order from C to B, with thirteen
 * shapes per root.
 */
package com.renvomex.android.guitar;

import java.util.Iterator;
import java.util.Vector;

/**
 * Has only static members and is package-private, so callers in this package use the class name
 * directly and never create an instance.
 */
class ChordInfo {
	/**
	 * Marks a string that the shape leaves out. At -1 it lies outside the non-negative fret
	 * values, so code reading a shape can tell it apart from 0, the open string.
	 */
	public static final int X = -1;
	
	/**
	 * The one shared table, filled by init(). Its order is the order used by both iteration and
	 * name lookup.
	 */
	private static Vector<Chord> chords;
	
	/*
	 *								 E  B  G  D  A  E
	 */
	public static void init() {
		// Assigns a new Vector on every call, so calling init() again rebuilds the table instead
		// of appending duplicates. An iterator obtained earlier keeps walking the old Vector, not
		// the new one. Starting capacity is 0 and the Vector grows in steps of 5, so the 156
		// entries cause 32 resizes (0, 5, 10 … 160).
		chords = new Vector<Chord>(0, 5);
		// Read each array against the string header above: index 0 is the high E string and index
		// 5 the low E string. The value is the fret, with 0 meaning open. For "C", {0,1,0,2,3,0}
		// gives high E open, B fret 1, G open, D fret 2, A fret 3 and low E open. Every root
		// follows the same thirteen-name order: plain, 7, m, m7, maj7, 5, aug, dim, º, sus4, sus2,
		// 6, add9.
		chords.add( new Chord( "C",  new int[]{0, 1, 0, 2, 3, 0}) );
		chords.add( new Chord( "C7",  new int[]{0, 1, 3, 2, 3, 0}) );
		chords.add( new Chord( "Cm",  new int[]{3, 4, 5, 5, 3, 3}) );
		chords.add( new Chord( "Cm7",  new int[]{3, 4, 3, 5, 3, 3}) );
		chords.add( new Chord( "Cmaj7",  new int[]{0, 0, 0, 2, 3, 0}) );
		// First use of X. Here only the G, D and A strings get frets (5, 5, 3), and indexes 0, 1
		// and 5 hold -1.
		chords.add( new Chord( "C5",  new int[]{X, X, 5, 5, 3, X}) );
		chords.add( new Chord( "Caug",  new int[]{0, 1, 1, 2, 3, X}) );
		chords.add( new Chord( "Cdim",  new int[]{X, 4, 5, 4, 3, X}) );
		// The "º" names are separate entries from the "dim" names, with their own shapes. A lookup
		// for one never returns the other.
		chords.add( new Chord( "Cº",  new int[]{5, 4, 5, 4, X, X}) );
		chords.add( new Chord( "Csus4",  new int[]{3, 6, 5, 5, 3, X}) );
		chords.add( new Chord( "Csus2",  new int[]{3, 3, 5, 5, 3, X}) );
		chords.add( new Chord( "C6",  new int[]{3, 1, 2, 2, 3, X}) );
		chords.add( new Chord( "Cadd9",  new int[]{0, 3, 0, 2, 3, X}) );
		
		// Accidentals are written with sharps only, so every name in the table uses "#". A flat
		// spelling such as "Db" matches no entry.
		chords.add( new Chord( "C#",  new int[]{1, 2, 1, 3, 4, 1}) );
		chords.add( new Chord( "C#7",  new int[]{4, 6, 4, 6, 4, 4}) );
		chords.add( new Chord( "C#m",  new int[]{4, 5, 6, 6, 4, 4}) );
		chords.add( new Chord( "C#m7",  new int[]{4, 5, 4, 6, 4, 4}) );
		chords.add( new Chord( "C#maj7",  new int[]{1, 1, 1, 3, 4, 1}) );
		chords.add( new Chord( "C#5",  new int[]{X, X, 6, 6, 4, X}) );
		chords.add( new Chord( "C#aug",  new int[]{1, 2, 2, 3, 4, X}) );
		chords.add( new Chord( "C#dim",  new int[]{0, 2, 0, 2, 4, X}) );
		chords.add( new Chord( "C#º",  new int[]{3, 2, 3, 2, X, X}) );
		chords.add( new Chord( "C#sus4",  new int[]{4, 7, 6, 6, 4, X}) );
		chords.add( new Chord( "C#sus2",  new int[]{4, 4, 6, 6, 4, X}) );
		chords.add( new Chord( "C#6",  new int[]{4, 2, 3, 3, 4, X}) );
		chords.add( new Chord( "C#add9",  new int[]{1, 2, 1, 1, 4, X}) );
		
		// From here on, shapes mix X and 0 freely. For example, "D" {2,3,2,0,0,X} has open D and A
		// strings and leaves out the low E.
		chords.add( new Chord( "D",  new int[]{2, 3, 2, 0, 0, X}) );
		chords.add( new Chord( "D7",  new int[]{2, 1, 2, 0, 0, X}) );
		chords.add( new Chord( "Dm",  new int[]{1, 3, 2, 0, 0, X}) );
		chords.add( new Chord( "Dm7",  new int[]{1, 1, 2, 0, 0, X}) );
		chords.add( new Chord( "Dmaj7",  new int[]{2, 2, 2, 0, 0, X}) );
		chords.add( new Chord( "D5",  new int[]{X, X, 7, 7, 5, X}) );
		chords.add( new Chord( "Daug",  new int[]{2, 3, 3, 0, X, X}) );
		chords.add( new Chord( "Ddim",  new int[]{1, 3, 1, 0, X, X}) );
		chords.add( new Chord( "Dº",  new int[]{1, 0, 1, 0, X, X}) );
		chords.add( new Chord( "Dsus4",  new int[]{5, 8, 7, 7, 5, X}) );
		chords.add( new Chord( "Dsus2",  new int[]{5, 5, 7, 7, 5, X}) );
		chords.add( new Chord( "D6",  new int[]{2, 0, 2, 0, X, X}) );
		chords.add( new Chord( "Dadd9",  new int[]{2, 3, 2, 2, 5, X}) );
		
		chords.add( new Chord( "D#",  new int[]{3, 4, 3, 5, 6, 3}) );
		chords.add( new Chord( "D#7",  new int[]{6, 8, 6, 8, 6, 6}) );
		chords.add( new Chord( "D#m",  new int[]{6, 7, 8, 8, 6, 6}) );
		chords.add( new Chord( "D#m7",  new int[]{6, 7, 6, 8, 6, 6}) );
		chords.add( new Chord( "D#maj7",  new int[]{6, 8, 7, 8, 6, 6}) );
		chords.add( new Chord( "D#5",  new int[]{X, X, 8, 8, 6, X}) );
		chords.add( new Chord( "D#aug",  new int[]{3, 0, 0, 1, X, X}) );
		chords.add( new Chord( "D#dim",  new int[]{2, 4, 2, 1, X, X}) );
		chords.add( new Chord( "D#º",  new int[]{2, 1, 2, 1, X, X}) );
		chords.add( new Chord( "D#sus4",  new int[]{6, 9, 8, 8, 6, X}) );
		chords.add( new Chord( "D#sus2",  new int[]{6, 6, 8, 8, 6, X}) );
		chords.add( new Chord( "D#6",  new int[]{3, 1, 3, 1, X, X}) );
		chords.add( new Chord( "D#add9",  new int[]{3, 4, 3, 3, 6, X}) );
		
		chords.add( new Chord( "E",  new int[]{0, 0, 1, 2, 2, 0}) );
		chords.add( new Chord( "E7",  new int[]{0, 0, 1, 0, 2, 0}) );
		chords.add( new Chord( "Em",  new int[]{0, 0, 0, 2, 2, 0}) );
		chords.add( new Chord( "Em7",  new int[]{0, 0, 0, 0, 2, 0}) );
		chords.add( new Chord( "Emaj7",  new int[]{0, 0, 1, 1, 2, 0}) );
		chords.add( new Chord( "E5",  new int[]{X, X, 9, 9, 7, X}) );
		chords.add( new Chord( "Eaug",  new int[]{0, 1, 1, 2, 3, X}) );
		chords.add( new Chord( "Edim",  new int[]{3, 5, 3, 2, X, X}) );
		chords.add( new Chord( "Eº",  new int[]{3, 2, 3, 2, X, X}) );
		chords.add( new Chord( "Esus4",  new int[]{0, 0, 2, 2, 2, 0}) );
		chords.add( new Chord( "Esus2",  new int[]{2, 0, 4, 2, 2, 0}) );
		chords.add( new Chord( "E6",  new int[]{0, 2, 1, 2, 2, 0}) );
		chords.add( new Chord( "Eadd9",  new int[]{2, 0, 1, 2, 2, 0}) );
		
		chords.add( new Chord( "F",  new int[]{1, 1, 2, 3, 3, 1}) );
		chords.add( new Chord( "F7",  new int[]{1, 1, 2, 1, 3, 1}) );
		chords.add( new Chord( "Fm",  new int[]{1, 1, 1, 3, 3, 1}) );
		chords.add( new Chord( "Fm7",  new int[]{1, 1, 1, 1, 3, 1}) );
		chords.add( new Chord( "Fmaj7",  new int[]{0, 1, 2, 3, X, X}) );
		chords.add( new Chord( "F5",  new int[]{X, X, X, 3, 3, 1}) );
		chords.add( new Chord( "Faug",  new int[]{1, 2, 2, 3, X, X}) );
		chords.add( new Chord( "Fdim",  new int[]{1, 0, 1, 3, X, X}) );
		chords.add( new Chord( "Fº",  new int[]{4, 3, 4, 3, X, X}) );
		chords.add( new Chord( "Fsus4",  new int[]{1, 1, 3, 3, 1, 1}) );
		chords.add( new Chord( "Fsus2",  new int[]{1, 1, 0, 3, X, X}) );
		chords.add( new Chord( "F6",  new int[]{1, 1, 2, 0, 0, 1}) );
		chords.add( new Chord( "Fadd9",  new int[]{1, 1, 0, 3, 0, 1}) );
		
		chords.add( new Chord( "F#",  new int[]{2, 2, 3, 4, 4, 2}) );
		chords.add( new Chord( "F#7",  new int[]{2, 2, 3, 2, 4, 2}) );
		chords.add( new Chord( "F#m",  new int[]{2, 2, 2, 4, 4, 2}) );
		chords.add( new Chord( "F#m7",  new int[]{2, 2, 2, 2, 4, 2}) );
		chords.add( new Chord( "F#maj7",  new int[]{1, 2, 3, 3, X, X}) );
		chords.add( new Chord( "F#5",  new int[]{X, X, X, 4, 4, 2}) );
		chords.add( new Chord( "F#aug",  new int[]{2, 3, 3, 0, X, X}) );
		chords.add( new Chord( "F#dim",  new int[]{2, 1, 2, 4, X, X}) );
		chords.add( new Chord( "F#º",  new int[]{5, 4, 5, 4, X, X}) );
		chords.add( new Chord( "F#sus4",  new int[]{2, 2, 4, 4, 2, 2}) );
		chords.add( new Chord( "F#sus2",  new int[]{2, 2, 1, 4, X, X}) );
		chords.add( new Chord( "F#6",  new int[]{6, 4, 6, 4, X, X}) );
		chords.add( new Chord( "F#add9",  new int[]{4, 2, 3, 4, X, X}) );
		
		chords.add( new Chord( "G",  new int[]{3, 0, 0, 0, 2, 3}) );
		chords.add( new Chord( "G7",  new int[]{1, 0, 0, 0, 2, 3}) );
		chords.add( new Chord( "Gm",  new int[]{3, 3, 3, 5, 5, 3}) );
		chords.add( new Chord( "Gm7",  new int[]{3, 3, 3, 3, 5, 3}) );
		chords.add( new Chord( "Gmaj7",  new int[]{2, 0, 0, 0, 2, 3}) );
		chords.add( new Chord( "G5",  new int[]{X, X, X, 5, 5, 3}) );
		chords.add( new Chord( "Gaug",  new int[]{3, 4, 4, 5, X, X}) );
		chords.add( new Chord( "Gdim",  new int[]{3, 2, 3, 5, X, X}) );
		chords.add( new Chord( "Gº",  new int[]{6, 5, 6, 5, X, X}) );
		chords.add( new Chord( "Gsus4",  new int[]{3, 1, 0, 0, 3, 3}) );
		chords.add( new Chord( "Gsus2",  new int[]{3, 3, 0, 0, 0, 3}) );
		chords.add( new Chord( "G6",  new int[]{0, 0, 0, 0, 2, 3}) );
		chords.add( new Chord( "Gadd9",  new int[]{3, 0, 2, 0, 2, 3}) );
		
		chords.add( new Chord( "G#",  new int[]{4, 4, 5, 6, 6, 4}) );
		chords.add( new Chord( "G#7",  new int[]{4, 4, 5, 4, 6, 4}) );
		chords.add( new Chord( "G#m",  new int[]{4, 4, 4, 6, 6, 4}) );
		chords.add( new Chord( "G#m7",  new int[]{4, 4, 4, 4, 6, 4}) );
		chords.add( new Chord( "G#maj7",  new int[]{3, 4, 5, 5, X, X}) );
		chords.add( new Chord( "G#5",  new int[]{X, X, X, 6, 6, 4}) );
		chords.add( new Chord( "G#aug",  new int[]{4, 5, 5, 6, X, X}) );
		chords.add( new Chord( "G#dim",  new int[]{4, 3, 4, 6, X, X}) );
		chords.add( new Chord( "G#º",  new int[]{1, 0, 1, 0, X, X}) );
		chords.add( new Chord( "G#sus4",  new int[]{4, 4, 6, 6, 4, 4}) );
		chords.add( new Chord( "G#sus2",  new int[]{4, 4, 3, 6, X, X}) );
		chords.add( new Chord( "G#6",  new int[]{1, 1, 1, 1, 3, 4}) );
		chords.add( new Chord( "G#add9",  new int[]{6, 4, 5, 6, X, X}) );
		
		chords.add( new Chord( "A",  new int[]{0, 2, 2, 2, 0, 0}) );
		chords.add( new Chord( "A7",  new int[]{0, 2, 0, 2, 0, 0}) );
		chords.add( new Chord( "Am",  new int[]{0, 1, 2, 2, 0, 0}) );
		chords.add( new Chord( "Am7",  new int[]{0, 1, 0, 2, 0, 0}) );
		chords.add( new Chord( "Amaj7",  new int[]{0, 2, 1, 2, 0, 0}) );
		chords.add( new Chord( "A5",  new int[]{X, X, X, 7, 7, 5}) );
		chords.add( new Chord( "Aaug",  new int[]{1, 2, 2, 3, 0, X}) );
		chords.add( new Chord( "Adim",  new int[]{5, 4, 5, 7, 0, X}) );
		chords.add( new Chord( "Aº",  new int[]{2, 1, 2, 1, X, X}) );
		chords.add( new Chord( "Asus4",  new int[]{0, 3, 2, 2, 0, X}) );
		chords.add( new Chord( "Asus2",  new int[]{0, 0, 2, 2, 0, X}) );
		chords.add( new Chord( "A6",  new int[]{2, 2, 2, 2, 0, X}) );
		chords.add( new Chord( "Aadd9",  new int[]{0, 2, 4, 2, 0, X}) );
		
		chords.add( new Chord( "A#",  new int[]{1, 3, 3, 3, 1, 1}) );
		chords.add( new Chord( "A#7",  new int[]{1, 3, 1, 3, 1, 1}) );
		chords.add( new Chord( "A#m",  new int[]{1, 2, 3, 3, 1, 1}) );
		chords.add( new Chord( "A#m7",  new int[]{1, 2, 1, 3, 1, 1}) );
		chords.add( new Chord( "A#maj7",  new int[]{5, 6, 7, 7, X, X}) );
		chords.add( new Chord( "A#5",  new int[]{X, X, X, 8, 8, 6}) );
		chords.add( new Chord( "A#aug",  new int[]{2, 3, 3, 0, 1, X}) );
		chords.add( new Chord( "A#dim",  new int[]{0, 2, 3, 2, 1, X}) );
		chords.add( new Chord( "A#º",  new int[]{3, 2, 3, 2, X, X}) );
		chords.add( new Chord( "A#sus4",  new int[]{1, 4, 3, 3, 1, X}) );
		chords.add( new Chord( "A#sus2",  new int[]{1, 1, 3, 3, 1, X}) );
		chords.add( new Chord( "A#6",  new int[]{1, 3, 0, 3, 1, X}) );
		chords.add( new Chord( "A#add9",  new int[]{1, 1, 3, 0, 1, X}) );
		
		// Last root group. After this block the table holds exactly 12 × 13 = 156 chords.
		chords.add( new Chord( "B",  new int[]{2, 4, 4, 4, 2, 2}) );
		chords.add( new Chord( "B7",  new int[]{2, 0, 2, 1, 2, X}) );
		chords.add( new Chord( "Bm",  new int[]{2, 3, 4, 4, 2, 2}) );
		chords.add( new Chord( "Bm7",  new int[]{2, 3, 2, 4, 2, 2}) );
		chords.add( new Chord( "Bmaj7",  new int[]{2, 4, 3, 4, 2, 2}) );
		chords.add( new Chord( "B5",  new int[]{X, X, X, 9, 9, 7}) );
		chords.add( new Chord( "Baug",  new int[]{3, 0, 0, 1, 2, X}) );
		chords.add( new Chord( "Bdim",  new int[]{1, 0, 4, 0, 2, X}) );
		chords.add( new Chord( "Bº",  new int[]{4, 3, 4, 3, X, X}) );
		chords.add( new Chord( "Bsus4",  new int[]{2, 5, 4, 4, 2, X}) );
		chords.add( new Chord( "Bsus2",  new int[]{2, 2, 4, 4, 2, X}) );
		chords.add( new Chord( "B6",  new int[]{2, 0, 1, 1, 2, X}) );
		chords.add( new Chord( "Badd9",  new int[]{2, 2, 4, 1, 2, X}) );
	}
	
	/**
	 * Hands out the Vector's own iterator, so callers see chords in insertion order, starting with
	 * "C" and ending with "Badd9". Vector iterators are fail-fast: if the same Vector were changed
	 * during iteration, the next call would throw ConcurrentModificationException. Rebuilding
	 * through init() swaps in a new Vector instead, leaving a running iterator on the old data.
	 */
	public static Iterator<Chord> iterator() {
		return chords.iterator();
	}
	
	/**
	 * Linear search over all 156 entries in insertion order, returning the first chord whose name
	 * matches. Lookups for names near the end, such as the B group, walk almost the whole table.
	 */
	public static Chord getChordByName(String chordName) {
		// Uses its own iterator rather than iterator(), but it reads the same shared Vector, so it
		// has the same need for init() to have run.
		for( Iterator<Chord> i = chords.iterator(); i.hasNext(); ) {
			Chord chord = i.next();
			
			// The table's name is the receiver of equals, so a null chordName simply fails to
			// match and never throws here. The comparison is case-sensitive and exact: "c" or "C "
			// does not find "C". With duplicate names, only the earlier entry could ever be
			// returned.
			if( chord.getName().equals(chordName) ) {
				return chord;
			}
		}
		// Reached when no name matched, including for an empty string. Callers must be ready for a
		// null result.
		return null;
	}
}
