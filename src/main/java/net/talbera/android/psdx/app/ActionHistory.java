/*
 * Tracks the current action code plus a five-slot ring of the actions it replaced, all in static
 * fields, so every instance sees the same history.
 */
package net.talbera.android.psdx.app;

public class ActionHistory
{
    private static int head;
    public static int current;
    public static int[] history;

    static {
        ActionHistory.current = 0;
        ActionHistory.history = new int[5];
    }

    private void push(final int value) {
        ActionHistory.history[ActionHistory.head] = value;
        ActionHistory.head = (ActionHistory.head + 1) % 5;
    }

    public int getPrevious(final int stepsBack) {
        // stepsBack 1 is the latest replaced action: after setCurrent(7) then setCurrent(9),
        // getPrevious(1) is 7; a stepsBack of 5 or more gives 0.
        return (stepsBack >= 5) ? 0 : ActionHistory.history[(ActionHistory.head + 5 - stepsBack) % 5];
    }

    public void setCurrent(final int action) {
        this.push(ActionHistory.current);
        ActionHistory.current = action;
    }

    public boolean isCurrent(final int action) {
        return action == ActionHistory.current;
    }

    public boolean matchesPrevious(final int stepsBack, final int action) {
        return action == this.getPrevious(stepsBack);
    }
}
