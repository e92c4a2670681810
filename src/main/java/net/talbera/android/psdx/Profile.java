/*
 * Parses and rebuilds one 1763-byte record of save store 1, picked through
 * GameConfig.formationIndexTable by the current stage and this slot. The record has a 72-byte
 * header whose byte 71 is the level, 23 entries of 70 bytes from offset 72, and an 81-byte grid at
 * 1682 (72 + 23 × 70). read fills the parallel arrays and copies the grid into the shared
 * Puzzle.grids, so Puzzle.loadLevels must have allocated it first; write packs them back. The
 * detailed flag moves ranks and grid to store 0 records 31 and 32.
 */
package net.talbera.android.psdx;

import android.content.Context;

import net.talbera.android.psdx.app.AssetLoader;
import net.talbera.android.psdx.app.SaveData;

public class Profile {
    public int level;

    public byte[] flags = new byte[23];
    /**
     * Per entry, [0] is the 20-byte text at entry offset 1 and [1] the 40-byte text at offset 21,
     * both trimmed.
     */
    public String[][] texts;
    public byte[] types;
    public byte[] ranks;
    /**
     * Seven per-entry values, stored as tenths and scaled by 10 when parsed, so a stored 7 reads
     * as 70.
     */
    public byte[][] values;
    public int slot;

    public Profile(int slot) {
        this.texts = new String[23][2];
        this.types = new byte[23];
        this.ranks = new byte[23];
        this.values = new byte[23][7];
        this.slot = slot;
    }

    /**
     * Uses slot itself as the store 1 record index, without mapping it. Type 0 reads the 20-byte
     * text and any other type the 40-byte one; index 2, type 1 reads bytes 233 to 272. A failed
     * read gives the empty string.
     */
    public static String readText(SaveData storage, int slot, int index, int type) {
        byte[] data = storage.readBytes(1, slot);
        String text = "";
        try {
            if (type == 0) {
                text = new String(data, index * 70 + 72 + 1, 20).trim();
            } else {
                text = new String(data, index * 70 + 72 + 21, 40).trim();
            }
        } catch (Exception ignored) {
        }
        return text;
    }

    /**
     * The plain read loads the record's grid into Puzzle.grids, and the detailed write then saves
     * it and the ranks to store 0.
     */
    public static void loadFrom(SaveData storage, int slot) {
        Profile profile = new Profile(slot);
        profile.read(storage, false);
        profile.write(storage, true);
    }

    // Each of the 23 entries is a 70-byte block starting at offset 72.
    private void parseSlot(byte[] data, int index) {
        int base = index * 70 + 72;
        this.flags[index] = data[base];
        try {
            this.texts[index][0] = new String(data, base + 1, 20).trim();
            this.texts[index][1] = new String(data, base + 21, 40).trim();
        } catch (Exception ignored) {
        }
        this.types[index] = data[base + 61];
        this.ranks[index] = data[base + 62];
        this.values[index][0] = (byte) (data[base + 63] * 10);
        this.values[index][1] = (byte) (data[base + 64] * 10);
        this.values[index][2] = (byte) (data[base + 65] * 10);
        this.values[index][3] = (byte) (data[base + 66] * 10);
        this.values[index][4] = (byte) (data[base + 67] * 10);
        this.values[index][5] = (byte) (data[base + 68] * 10);
        this.values[index][6] = (byte) (data[base + 69] * 10);
    }

    /**
     * With no match this returns 0, which looks the same as a match on entry 0.
     */
    public int indexOfRank(int rank) {
        for (int i = 0; i < 23; i++) {
            if (this.ranks[i] == rank) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Rereads after writing so the fields and Puzzle.grids follow the new asset bytes.
     */
    public void importFromAssets(Context context, SaveData storage) {
        byte[] data = AssetLoader.readIndexedAsset(
            context,
            "CN",
            GameConfig.formationIndexTable[GameState.currentStage][this.slot]
        );
        storage.writeRecord(1, GameConfig.formationIndexTable[GameState.currentStage][this.slot], data);
        read(storage, false);
    }

    public void read(SaveData storage, boolean detailed) {
        byte[] data = storage.readBytes(1, GameConfig.formationIndexTable[GameState.currentStage][this.slot]);
        this.level = data[71];
        // The store 0 ranks overlay each entry's byte 62 and the store 0 grid overlays offset 1682
        // before parsing, so they win over the record's own copies.
        if (detailed) {
            byte[] rankData = storage.readBytes(0, 31);
            for (int i = 0; i < 23; i++) {
                data[72 + i * 70 + 62] = rankData[i];
            }
            byte[] gridData = storage.readBytes(0, 32);
            System.arraycopy(gridData, 0, data, 1682, 81);
        }
        for (int i = 0; i < 23; i++) {
            parseSlot(data, i);
        }
        for (int row = 0; row < 81; row++) {
            Puzzle.grids[GameConfig.formationIndexTable[GameState.currentStage][this.slot]][row] = data[1682 + row];
        }
    }

    public void write(SaveData storage, boolean detailed) {
        // The detailed write saves only ranks and grid; level, texts and values stay as stored.
        if (detailed) {
            byte[] rankData = new byte[23];
            for (int i = 0; i < rankData.length; i++) {
                rankData[i] = this.ranks[i];
            }
            storage.writeRecord(0, 31, rankData);
            byte[] gridData = new byte[81];
            for (int i = 0; i < gridData.length; i++) {
                gridData[i] = (byte) Puzzle.grids[GameConfig.formationIndexTable[GameState.currentStage][this.slot]][i];
            }
            storage.writeRecord(0, 32, gridData);
        } else {
            byte[] existing = storage.readBytes(1, GameConfig.formationIndexTable[GameState.currentStage][this.slot]);
            byte[] output = new byte[1763];
            existing[71] = (byte) this.level;
            // Header bytes 0..71 are kept from the stored record, with only the level replaced.
            System.arraycopy(existing, 0, output, 0, 72);
            for (int i = 0; i < 23; i++) {
                int base = 72 + i * 70;
                output[base] = this.flags[i];
                try {
                    byte[] bytes = this.texts[i][0].getBytes("UTF-8");
                    System.arraycopy(bytes, 0, output, base + 1, bytes.length);
                    byte[] descBytes = this.texts[i][1].getBytes("UTF-8");
                    System.arraycopy(descBytes, 0, output, base + 21, descBytes.length);
                } catch (Exception ignored) {
                }
                output[base + 61] = this.types[i];
                output[base + 62] = this.ranks[i];
                // Values go back as tenths, the inverse of parseSlot: 70 becomes 7, and integer
                // division also turns 75 into 7.
                output[base + 63] = (byte) (this.values[i][0] / 10);
                output[base + 64] = (byte) (this.values[i][1] / 10);
                output[base + 65] = (byte) (this.values[i][2] / 10);
                output[base + 66] = (byte) (this.values[i][3] / 10);
                output[base + 67] = (byte) (this.values[i][4] / 10);
                output[base + 68] = (byte) (this.values[i][5] / 10);
                output[base + 69] = (byte) (this.values[i][6] / 10);
            }
            // The grid comes from Puzzle.grids, not the stored record, so in-memory grid changes
            // are saved here.
            for (int i = 0; i < 81; i++) {
                output[1682 + i] = (byte) Puzzle.grids[GameConfig.formationIndexTable[GameState.currentStage][this.slot]][i];
            }
            storage.writeRecord(1, GameConfig.formationIndexTable[GameState.currentStage][this.slot], output);
        }
    }
}
