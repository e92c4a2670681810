/*
 * A selection list whose rows each cycle through their own items, wrapping at both ends. getChoice
 * returns the item currently picked in a row.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.SelectionList;

public class ChoiceSetting extends SelectionList {
   public ChoiceSetting(String labels[][], String items[][], int index) {
      super(labels, items, index);
   }

   public String getChoice(int choice) {
      return subItems[choice][selectedIndices[choice]];
   }

   public void next() {
      // A row with no items ignores next and previous.
      if (subItems == null || subItems[selectedRow] == null) return;

      selectedIndices[selectedRow]++;
      // Wraps from the last item to the first, for example index 3 of 3 items becomes 0.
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
}
