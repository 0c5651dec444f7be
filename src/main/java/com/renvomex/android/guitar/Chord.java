/*
 * Holds a chord name, its own copy of the per-string fret array and a capo fret (-1 when none is
 * given), and splits the name into a root tone, with an optional '#', and the rest as the
 * variation.
 */
package com.renvomex.android.guitar;

class Chord {
	
	private String name;
	private int[] frets;
	private int capoFret;
	
	public Chord(String name, int[] frets) {
		this.name = name;
		this.frets = frets.clone();
		capoFret = -1;
	}
	
	public Chord(String name, int[] frets, int capoFret) {
		this.name = name;
		this.frets = frets.clone();
		this.capoFret = capoFret;
	}

	public String getName() {
		return name;
	}
	
	public int[] getFrets() {
		return frets.clone();
	}
	
	public int getCapoFret() {
    	return capoFret;
    }

	public String getTone() {
		int length = name.length();
		
		//name.substring(a, b) does not take the letter at position b: a <= index < b
		if (length == 1) {
			return name;
		} else if (name.charAt(1) == '#') {
			return name.substring(0, 2);
		} else {
			return name.substring(0, 1);
		}
	}
	
	/**
	 * A bare tone such as "A" or "A#" yields "M"; otherwise the text after the tone is returned,
	 * so "A#m7" gives "m7" and "Dm" gives "m".
	 */
	public String getVariation() {
		int length = name.length();
		
		if(length == 1) {
			return "M";
		} else if (name.charAt(1) == '#') {
			if(length == 2) {
				return name.substring(2) + "M";
			} else {
				return name.substring(2);
			}
		} else {
			return name.substring(1);
		}
	}

}
