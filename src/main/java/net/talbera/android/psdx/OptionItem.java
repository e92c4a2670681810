package net.talbera.android.psdx;

import net.talbera.android.psdx.app.SaveData;
import net.talbera.android.psdx.app.SelectionList;

public class OptionItem extends SelectionList {
    public static final String[][] labels = {{"PLAYERS", "選手データ"}, {"TEAM LEVEL", "チームレベル"}, {"INITIALIZE", "初期化"}};
    private static final String[] numbers = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10"};
    /**
     * Only the team level row has choices, 1 to 10. Rows 0 and 2 have none, so next and
     * previous leave them alone.
     */
    public static final String[][] choices = {null, numbers, null};
    public String[] values = new String[2];

    public OptionItem(int index) {
        super(labels, choices, index);
    }

    // Advances the choice on the selected row, wrapping to the first one.
    public void next() {
        if (this.subItems != null && this.subItems[this.selectedRow] != null) {
            this.selectedIndices[this.selectedRow]++;
            if (this.selectedIndices[this.selectedRow] >= this.subItems[this.selectedRow].length) {
                this.selectedIndices[this.selectedRow] = 0;
            }
        }
    }

    public void load(SaveData storage, int slot) {
        Profile profile = new Profile(slot);
        profile.read(storage, false);
        // The level byte is used directly as the choice index, so level 0 shows "1".
        this.selectedIndices[1] = profile.level;
    }

    /**
     * Steps back one choice and wraps from the first to the last, for example from 0 to 9.
     */
    public void previous() {
        if (this.subItems != null && this.subItems[this.selectedRow] != null) {
            this.selectedIndices[this.selectedRow]--;
            if (this.selectedIndices[this.selectedRow] < 0) {
                this.selectedIndices[this.selectedRow] = this.subItems[this.selectedRow].length - 1;
            }
        }
    }

    /**
     * Rewrites the whole store 1 record, keeping the other parsed fields and changing only the
     * level.
     */
    public void save(SaveData storage, int slot) {
        Profile profile = new Profile(slot);
        profile.read(storage, false);
        profile.level = (byte) this.selectedIndices[1];
        profile.write(storage, false);
    }
}
