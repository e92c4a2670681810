/*
 * Editor for Ball's column 6 settings. initialize() loads the current values into the row
 * selections, next and previous cycle a row, and apply() writes them back. The image and bound
 * type rows hold raw indices. Rows 1 to 4 map values onto steps 0 to 10 between minimums and
 * maximums.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.SelectionList;

public class TuningOptions extends SelectionList {
   public static final String labels[][] = {
      {"IMAGE", "画像"},
      {"CURLING", "変化レベル"},
      {"BOUND SPEED", "バウンド速度"},
      {"SENSITIVITY", "感度"},
      {"GRAVITY", "重力"},
      {"BOUND TYPE", "バウンド種別"},
   };

   /**
    * Eleven slots give steps 0 to 10; the same array serves all four numeric rows.
    */
   private static final String empty[] = new String[11];

   public static final String items[][] = {
      new String[17], empty, empty, empty, empty,
      {"NORMAL", "RANDOM", "TURN-L", "TURN-R", "BACK"}
   };

   /**
    * Linear map of a value onto steps 0..10; the bounds are read at property − 1. For example,
    * gravity (4) at 8500 gives 10·3000/15000 = 2.
    */
   public static int toStep(int property, int value) {
      return 10 * (value - minimums[property - 1]) /
             (maximums[property - 1] - minimums[property - 1]);
   }

   /**
    * Inverse of toStep, truncated. Step 2 for gravity gives 5500 + 2·15000/10 = 8500, which
    * round-trips.
    */
   public int fromStep(int property) {
      return minimums[property - 1] +
             selectedIndices[property] * (maximums[property - 1] - minimums[property - 1]) / 10;
   }

   public static final int minimums[] = {0, 0, 0, 5500};
   public static final int maximums[] = {25000, 1000, 40000, 20500};
   public TuningOptions(int index) {
      super(labels, items, index);
   }

   public void next() {
      if (subItems == null || subItems[selectedRow] == null) return;

      selectedIndices[selectedRow]++;
      if (selectedIndices[selectedRow] >= subItems[selectedRow].length) {
         selectedIndices[selectedRow] = 0;
      }
   }

   public void previous() {
      if (subItems == null || subItems[selectedRow] == null) return;

      selectedIndices[selectedRow]--;
      if (selectedIndices[selectedRow] < 0) {
         selectedIndices[selectedRow] = subItems[selectedRow].length - 1;
      }
   }

   public void initialize() {
      selectedIndices[0] = Ball.imageIds[6];
      selectedIndices[1] = toStep(1, Ball.settingTables[1][6]);
      selectedIndices[2] = toStep(2, Ball.settingTables[2][6]);
      selectedIndices[3] = toStep(3, Ball.settingTables[3][6]);
      selectedIndices[4] = toStep(4, Ball.settingTables[4][6]);
      selectedIndices[5] = Ball.bounceModes[6];
   }

   public void apply() {
      Ball.imageIds[6] = selectedIndices[0];
      // Writing through settingTables changes Ball.curling and the other per-type arrays directly.
      Ball.settingTables[1][6] = fromStep(1);
      Ball.settingTables[2][6] = fromStep(2);
      Ball.settingTables[3][6] = fromStep(3);
      Ball.settingTables[4][6] = fromStep(4);
      Ball.bounceModes[6] = selectedIndices[5];
   }
}
