/*
 * Applies screen orientation and full-screen changes to the activity on the UI thread, and exposes
 * a volatile busy flag that another thread sets before posting a change and polls until the change
 * finishes. Both setters end by recomputing cached state, calling activity.gameScene.updateSize
 * and clearing busy.
 */
package net.talbera.android.psdx.app;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.WindowManager;

public class ScreenController
{
    public MainActivityBase activity;
    private volatile boolean busy;
    public boolean fullScreen;
    public int orientation;

    public ScreenController(final MainActivityBase activity) {
        this.busy = false;
        this.fullScreen = false;
        this.activity = activity;
        this.busy = false;
        this.orientation = this.currentOrientation();
    }

    public int currentOrientation() {
        // Returns 0 for landscape and 1 for any other configuration, including portrait and
        // undefined.
        final int screenOrientation = this.activity.getResources().getConfiguration().orientation;
        int orientation = 0;
        switch (screenOrientation) {
            case Configuration.ORIENTATION_LANDSCAPE: {
                orientation = 0;
                break;
            }
            default: {
                orientation = 1;
                break;
            }
        }
        return orientation;
    }

    public void markBusy() {
        this.busy = true;
    }

    /**
     * Request codes differ from currentOrientation's: 0 asks for sensor-driven rotation, 1 for
     * portrait, 2 for landscape; any other code requests nothing but still refreshes state and
     * clears busy.
     */
    public void setOrientation(final int screenOrientation, final boolean force) {
        switch (screenOrientation) {
            case 0: {
                // Skips the request when the activity already asks for this mode, unless force is
                // set.
                if (force || this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    break;
                }
                break;
            }
            case 1: {
                if (force || this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                }
                break;
            }
            case 2: {
                if (force || this.activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    this.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                }
                break;
            }
        }
        this.orientation = this.currentOrientation();
        this.activity.gameScene.updateSize();
        // Cleared last, so a waiting thread resumes only after the size update.
        this.busy = false;
    }

    public void setActivity(final MainActivityBase newActivity) {
        this.activity = newActivity;
    }

    public void setFullScreen(final boolean fullScreen, final boolean force) {
        // Window flags change only when the state differs or force is set; the field is stored
        // either way.
        if (this.fullScreen != fullScreen || force) {
            if (fullScreen) {
                this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            else {
                this.activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }
        this.fullScreen = fullScreen;
        this.activity.gameScene.updateSize();
        this.busy = false;
    }

    public boolean isBusy() {
        return this.busy;
    }
}
