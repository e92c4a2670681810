/*
 * Holds a single flag and nothing more: show sets it, release clears it and isActive reports it,
 * and the activity passed in is not kept.
 */
package net.talbera.android.psdx.app.overlay;

import android.app.Activity;

/**
 * Stand-in for the first-launch overlay of the ad service this was written for; that service is
 * not rebuilt here. show() puts the overlay up at once and it counts as accepted, so the game
 * starts and save record (0,56) becomes 1.
 */
public class OverlayManager {
	private boolean shown;

	public OverlayManager(Activity activity) {
	}

	public void show() {
		shown = true;
	}

	public boolean isActive() {
		return shown;
	}

	public void release() {
		shown = false;
	}
}
