/*
 * Lets the game thread request an orientation or full-screen change on the UI thread and block
 * until it finishes, by polling the controller's busy flag every 25 ms; synchronized methods keep
 * one request in flight per switcher.
 */
package net.talbera.android.psdx.app;

public class ScreenSwitcher
{
    public ScreenController orientationHandler;

    public ScreenSwitcher(final ScreenController handlerObject) {
        this.orientationHandler = handlerObject;
    }

    public synchronized void waitWhileBusy(final GameView task) {
        while (this.orientationHandler.isBusy()) {
            try {
                Thread.sleep(25L);
            }
            catch (Exception ex) {
                // An interrupted sleep clears the static GameView.thread but keeps waiting unless
                // the task has stopped.
                GameView.thread = null;
            }
            if (task.isStopped()) {
                break;
            }
        }
    }

    public synchronized void setOrientation(final GameView task, final int ori, final boolean manual) {
        // Marked before posting: otherwise the UI thread could clear busy first, and the wait
        // below would then last until the task stopped.
        this.orientationHandler.markBusy();
        this.orientationHandler.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenSwitcher.this.orientationHandler.setOrientation(ori, manual);
            }
        });
        this.waitWhileBusy(task);
    }

    public synchronized void setFullScreen(final GameView task, final boolean fullScreen) {
        this.orientationHandler.markBusy();
        this.orientationHandler.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ScreenSwitcher.this.orientationHandler.setFullScreen(fullScreen, false);
            }
        });
        this.waitWhileBusy(task);
    }
}
