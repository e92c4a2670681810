/*
 * Publishes the game view and renderer through static fields set by the constructor, so the latest
 * instance's values are reachable anywhere; isPaused reports a static flag.
 */
package net.talbera.android.psdx.app;

import net.talbera.android.psdx.app.extra.Screen;
import net.talbera.android.psdx.app.engine.core.BaseState;

public class SharedState extends BaseState
{
    public static Screen renderer;
    public static GameView task;
    private static boolean paused = false;

    public SharedState(final GameView task, final Screen renderer) {
        SharedState.task = task;
        SharedState.renderer = renderer;
    }

    public boolean isPaused() {
        return SharedState.paused;
    }
}
