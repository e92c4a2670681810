/*
 * Static helpers for random numbers, big-endian int packing, number padding and string truncation
 * by byte count or pixel width, sharing one Random instance.
 */
package net.talbera.android.psdx.app;

import android.graphics.Paint;

import java.util.Random;

public class MathUtils
{
    private static long startTime;
    private static Random random;

    static {
        MathUtils.random = new Random();
    }

    public static int randomInt(final int max) {
        // Maps any int into 0..max-1: the remainder keeps the dividend's sign and abs removes it,
        // so max 3 with nextInt -7 gives 1. A max of 0 or less gives 0.
        return (max <= 0) ? 0 : Math.abs(MathUtils.random.nextInt() % max);
    }

    public static int readInt(final byte[] b, final int offset) {
        final int value = (b[offset] & 0xFF) << 24 
                | (b[offset + 1] & 0xFF) << 16 
                | (b[offset + 2] & 0xFF) << 8 
                | (b[offset + 3] & 0xFF);
        return value;
    }

    public static String padNumber(final int number, final int length, final boolean useZeros) {
        int cycle = 0;
        int digits = 0;
        int i = number;
        // Counts decimal digits; 0 and negatives count none and are not appended, so padNumber(42,
        // 5, true) is "00042" and padNumber(0, 3, true) is "000".
        while (i > 0) {
            i /= 10;
            ++digits;
        }
        final StringBuffer b = new StringBuffer();
        for (cycle = 0; cycle < length - digits; ++cycle) {
            b.append(useZeros ? "0" : " ");
        }
        if (number > 0) {
            b.append(number + "");
        }
        return b.toString();
    }

    public static String truncateToBytes(String str, final int maxBytes) {
        while (true) {
            byte[] buf = null;
            try {
                buf = str.getBytes("UTF-8");
            }
            catch (Exception e) {
                return "";
            }

            // Drops one char per pass until the UTF-8 form fits: "aあ" is 4 bytes, so maxBytes 3
            // leaves "a".
            if (buf.length <= maxBytes) {
                return new String(buf);
            }
            str = str.substring(0, str.length() - 1);
        }
    }

    public static String truncateToWidth(String str, final int maxWidth, final Paint fontPaint) {
        while ((int)fontPaint.measureText(str) > maxWidth) {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }

    public static void resetTimer() {
        MathUtils.startTime = System.currentTimeMillis();
    }

    public static void sleep(final int millis) {
        try {
            Thread.sleep(millis);
        }
        catch (Exception ex) {}
    }

    public static boolean isPlainAscii(final String str) {
        for (int i = 0; i < str.length(); ++i) {
            final char c = str.charAt(i);
            // Passes every char up to '~', control chars included, plus the yen sign and overline;
            // any other char fails.
            if (c > '~' && c != '\u00a5' && c != '\u203e') {
                return false;
            }
        }
        return true;
    }

    public static int[] shuffledRange(final int count, final int id) {
        final int[] values = new int[count];
        for (int i = 0; i < values.length; ++i) {
            values[i] = i + id;
        }
        // Fisher-Yates: each slot swaps with a random slot at or before it, so count 3 and id 10
        // yields some order of 10, 11 and 12.
        for (int i = 1; i < values.length; ++i) {
            final int oldi = i;
            final int newi = randomInt(i + 1);
            final int old = values[oldi];
            values[oldi] = values[newi];
            values[newi] = old;
        }
        return values;
    }

    public static byte[] intToBytes(final int data) {
        final byte[] b = { (byte)(data >> 24 & 0xFF), (byte)(data >> 16 & 0xFF), (byte)(data >> 8 & 0xFF), (byte)(data & 0xFF) };
        return b;
    }
}
