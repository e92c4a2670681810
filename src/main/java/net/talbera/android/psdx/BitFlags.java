/*
 * Holds one shared static int of bit flags; clearFlags turns off every bit that is set in mask.
 */
package net.talbera.android.psdx;

public class BitFlags
{
    public static int flags;

    public static void clearFlags(int mask)
    {
        BitFlags.flags &= ~mask;
    }
}
