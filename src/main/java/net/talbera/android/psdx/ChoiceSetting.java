package net.talbera.android.psdx;

import net.talbera.android.psdx.app.SelectionList;

public class ChoiceSetting extends SelectionList {
   public ChoiceSetting(String labels[][], String items[][], int index) {
      super(labels, items, index);
   }

   /**
    * Returns the currently selected item of the given row.
    */
   public String getChoice(int choice) {
      return subItems[choice][indice[choice]];
   }

   /**
    * Moves the selected row forward with wraparound. Rows with no items are ignored.
    */
   public void measureLayout() {
      if (subItems == null || subItems[selectedRow] == null) return;

      indice[selectedRow]++;
      if (indice[selectedRow] >= subItems[selectedRow].length) {
         indice[selectedRow] = 0;
      }
   }

   public void decrement() {
      if (subItems == null || subItems[selectedRow] == null) return;

      indice[selectedRow]--;
      if (indice[selectedRow] < 0) {
         indice[selectedRow] = subItems[selectedRow].length - 1;
      }
   }
}
