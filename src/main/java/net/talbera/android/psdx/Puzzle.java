/*
 * Holds one side of a match, 11 units built from a Profile plus the FormationPlanner that places
 * them, next to static tables shared by every instance. loadLevels allocates those tables for 50
 * records and fills each from its store 1 header and grid, keyed by the index mapped through
 * GameConfig.formationIndexTable for the current stage. An instance needs init before setHandler
 * and setHandler before apply.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.CanvasRenderer;
import net.talbera.android.psdx.app.MathUtils;
import net.talbera.android.psdx.app.SaveData;

public class Puzzle {
    public int index;
    public Unit[] units;
    public int side;
    public int controlType;
    public int extra;
    public int gameLevel;
    public FormationPlanner handler;
    public int end;

    public static int[][] grids;
    public static String[] names;
    public static String[] codes;
    public static String[] descriptions;
    public static int[][] groupIndices;
    public static int[][] colors;
    public static int[] levels;

    public Puzzle(int index, int side, int controlType, int extra, int gameLevel) {
        this.index = index;
        this.side = side;
        this.controlType = controlType;
        this.extra = extra;
        this.gameLevel = gameLevel;
    }

    /**
     * A negative value gives -1 and zero gives -2 without searching; otherwise the first cell (0
     * to 80) holding value in the group's mapped grid is returned, or -1 if absent.
     */
    public static int indexOfValue(int group, int value) {
        int index = -1;
        if (value >= 0) {
            if (value == 0) {
                return -2;
            }
            for (int i = 0; i < 9 * 9; i++) {
                if (grids[GameConfig.formationIndexTable[GameState.currentStage][group]][i] == value) {
                    return i;
                }
            }
        }
        return index;
    }

    /**
     * Must run before Profile.read, which writes into grids; every table is reallocated, dropping
     * earlier contents.
     */
    public static void loadLevels(SaveData storage) {
        names = new String[50];
        codes = new String[50];
        descriptions = new String[50];
        groupIndices = new int[50][3];
        colors = new int[50][4];
        levels = new int[50];
        grids = new int[50][9 * 9];
        for (int i = 0; i < 50; i++) {
            loadLevel(storage, i);
        }
    }

    /**
     * Decodes the header Profile.write keeps: name at bytes 0 to 19, code at 20 to 22, description
     * at 23 to 62, two raw color bytes, two RGB colors and the level at 71. Entries are stored
     * under the mapped index, not under index.
     */
    public static void loadLevel(SaveData storage, int index) {
        int realIndex = GameConfig.formationIndexTable[GameState.currentStage][index];
        byte[] data = storage.readBytes(1, realIndex);
        names[realIndex] = new String(data, 0, 20).trim();
        codes[realIndex] = new String(data, 20, 3).trim();
        descriptions[realIndex] = new String(data, 23, 40).trim();
        // Each record owns three consecutive group numbers; record 4 gets 12, 13 and 14.
        groupIndices[realIndex][0] = realIndex * 3;
        groupIndices[realIndex][1] = realIndex * 3 + 1;
        groupIndices[realIndex][2] = realIndex * 3 + 2;
        colors[realIndex][0] = data[63];
        colors[realIndex][1] = data[64];
        // The & 255 turns signed bytes into 0 to 255 channels, so a stored -1 becomes 255.
        colors[realIndex][2] = CanvasRenderer.rgb(data[65] & 255, data[66] & 255, data[67] & 255);
        colors[realIndex][3] = CanvasRenderer.rgb(data[68] & 255, data[69] & 255, data[70] & 255);
        levels[realIndex] = data[71];
        for (int i = 0; i < 9 * 9; i++) {
            grids[realIndex][i] = data[1682 + i];
        }
    }

    /**
     * Skips sent-off and role-1 units and keeps the highest power plus technique. The strict
     * comparison keeps the first of equal sums, so sums 50, 70, 70 select index 1; with no
     * qualifying positive sum the result is 0.
     */
    public int findActiveSlot() {
        int selected = 0;
        int bottom = 0;
        for (int i = 0; i < this.units.length; i++) {
            if (!this.units[i].sentOff && this.units[i].role != 1 && bottom < this.units[i].power + this.units[i].technique) {
                bottom = this.units[i].power + this.units[i].technique;
                selected = i;
            }
        }
        return selected;
    }

    public int indexOfSlot(int power) {
        for (int i = 0; i < this.units.length; i++) {
            if (power == this.units[i].power) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Makes the same choice, limited to the indices findNearest returns. The result indexes
     * this.units, not the candidate list.
     */
    public int findBestSlot(int x, int y, int count) {
        int[] slots = FormationPlanner.findNearest(this.units, x, y, count, false, false);
        // Falls back to 0 when no candidate qualifies, whether or not 0 was among them.
        int selected = 0;
        int bottom = 0;
        for (int i = 0; i < slots.length; i++) {
            if (!this.units[slots[i]].sentOff && this.units[slots[i]].role != 1 && bottom < this.units[slots[i]].power + this.units[slots[i]].technique) {
                bottom = this.units[slots[i]].power + this.units[slots[i]].technique;
                selected = slots[i];
            }
        }
        return selected;
    }

    /**
     * end is the formationA given to setHandler.
     */
    public void apply(Ball ball, Unit[] others, boolean animate, boolean force) {
        this.handler.moveAll(this.units, others, ball, this.end, animate, force);
    }

    public void setHandler(FormationPlanner handler, int formationA, int mode, int formationB) {
        this.handler = handler;
        this.end = formationA;
        // Mode 5 and unknown modes only record the planner and the end.
        switch (mode) {
            case 0:
                handler.setBoardPositions(this.units, formationA, formationB);
                break;
            case 1:
                handler.arrange(this.units, formationA, formationB);
                break;
            case 2:
                handler.arrangeBlocked(this.units, formationA, formationB);
                break;
            case 3:
                handler.arrangeDefense(this.units, formationA, formationB);
                break;
            case 4:
                handler.arrangeEnd(this.units, formationA, formationB);
                break;
            case 6:
                handler.arrangeDefenseAlt(this.units, formationA, formationB);
                break;
            default:
                break;
        }
    }

    /**
     * Unit i takes the profile entry ranked i, with GameState.textIndex choosing the 20-byte or
     * 40-byte text; a missing rank falls back to entry 0 through indexOfRank.
     */
    public void init(Profile profile) {
        this.units = new Unit[11];
        for (int i = 0; i < this.units.length; i++) {
            this.units[i] = new Unit();
            this.units[i].setTeam(this, i);
            this.units[i].setTicks(MathUtils.randomInt(100000));
            int mapped = profile.indexOfRank(i);
            this.units[i].setup(
                profile.texts[mapped][GameState.textIndex],
                profile.flags[mapped],
                profile.types[mapped],
                mapped,
                profile.values[mapped]
            );
        }
        // Role 1 keeps unit 0 out of findActiveSlot and findBestSlot.
        this.units[0].role = 1;
    }

    public int[] getGrid() {
        // Returns the shared static row itself, so changes to it reach Profile.write.
        return grids[GameConfig.formationIndexTable[GameState.currentStage][this.index]];
    }
}
