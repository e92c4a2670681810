/*
 * Builds a SelectionList from a fixed table of nine rows, each holding two label strings, with
 * null in place of a second table and the given starting cursor row.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.SelectionList;

public class KeyConfigMenu extends SelectionList
{
    private static final String[][] keyLabels = {{"[\u2191]\uff1aUP", "[\u2191]:\u4e0a"},
            {"[\u2193]\uff1aDOWN", "[\u2193]:\u4e0b"}, {"[\u2190]\uff1aLEFT", "[\u2190]:\u5de6"},
            {"[\u2192]\uff1aRIGHT", "[\u2192]:\u53f3"}, {"[\uff21]\uff1aSHOOT", "[\uff21]:\uff7c\uff6d\uff70\uff84"},
            {"[\uff22]\uff1aPASS1", "[\uff22]:\uff8a\uff9f\uff7d"},
            {"[\uff23]\uff1aPASS2", "[\uff23]:\uff7c\uff6e\uff70\uff84\uff8a\uff9f\uff7d"},
            {"GOAL CURSOR\u2190", "\uff7a\uff9e\uff70\uff99\uff76\uff70\uff7f\uff99\u2190"},
            {"GOAL CURSOR\u2192", "\uff7a\uff9e\uff70\uff99\uff76\uff70\uff7f\uff99\u2192"}};

    /**
     * Seventeen masks, each a single bit: bits 0 to 11 in order, then bits 20, 17, 19, 16 and 18.
     */
    public static final int[] keyMasks = {1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 1048576, 131072, 524288, 65536, 262144};

    public KeyConfigMenu(int cursorRow)
    {
        super(KeyConfigMenu.keyLabels, (String[][]) null, cursorRow);
    }
}
