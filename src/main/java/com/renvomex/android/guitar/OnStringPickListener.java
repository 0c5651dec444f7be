/*
 * Receives picks from Guitar: string index 0 to 5 and direction 0 or 1.
 */
package com.renvomex.android.guitar;

interface OnStringPickListener {
	
	public void onStringPick(int stringNumber, int direction);
	
}
