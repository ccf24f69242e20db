/*
 * Exposes a single native boolean query that is implemented outside Java.
 */
package com.dordario.motiontennis;

public class MT {

	public native boolean isTutorial();

}
