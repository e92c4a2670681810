/*
 * Keeps nothing from its constructor and does nothing in any method, so view stays null unless set
 * from outside, and init, pause, resume, destroy and release can be called in any order.
 */
package net.talbera.android.psdx.app.overlay.panel;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Stand-in for the banner panel of the ad service this was written for; that service is not
 * rebuilt here. It adds no view (view stays null), so the activity's lifecycle calls pass
 * through.
 */
public class LayoutRenderer {
	public View view;

	public LayoutRenderer(Activity activity, RelativeLayout layout) {
	}

	public void init() {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}

	public void release() {
	}
}
