package net.talbera.android.psdx;

import net.talbera.android.psdx.app.GeometryMath;

// Base class for positioned, animated objects on the field
public abstract class GameObject {
   /**
    * Null entries sort first. Equal non-null y values fall back to index order. Two nulls compare
    * equal.
    */
   private static int compareByPosY(GameObject[] persos, int indexA, int indexB) {
      int aY = persos[indexA] == null ? -999999999 : persos[indexA].posY;
      int bY = persos[indexB] == null ? -999999999 : persos[indexB].posY;
      if (aY == bY && persos[indexA] != null && persos[indexB] != null) {
         return indexA - indexB;
      }
      return aY - bY;
   }

   /**
    * Returns the first index of the right part. Everything left of it compares below the pivot.
    */
   private static int partitionByY(GameObject[] persos, int start, int end, int pivotIndex) {
      int i = start, j = end;
      while (i <= j) {
         // Find something on the left side to swap
         while (i <= end && compareByPosY(persos, i, pivotIndex) < 0) {
            i++;
         }
         // Find something on the right side to swap
         while (j >= start && compareByPosY(persos, j, pivotIndex) >= 0) {
            j--;
         }
         // Breaking out of sort algorithm
         if (i > j) {
            break;
         }
         GameObject swapPerso= persos[i];
         persos[i] = persos[j];
         persos[j] = swapPerso;
         // The pivot is compared by its slot, so the slot follows it. Only i can stop on the
         // pivot, since it compares equal to itself.
         if (pivotIndex == i) {
            pivotIndex = j;
         }
         i++;
         j--;
      }
      return i;
   }

   public static void sortByY(GameObject[] sprites) {
      quickSort(sprites, 0, sprites.length - 1);
   }

   // Sort the first m objects by Y position
   public static void sortFirstByY(GameObject[] sprites, int m) {
      // An m of 0 gives the range 0..-1, which findPivot reports as -1, so nothing is sorted.
      quickSort(sprites, 0, m - 1);
   }

   // Sort by Y position
   private static void quickSort(GameObject[] persos, int start, int end) {
      // Base case: List of size 1 has already been sorted
      if (start == end) return;

      int pivotIndex = findPivot(persos, start, end);

      // pivotIndex is -1 when all elements compare equal
      if (pivotIndex != -1) {
         // Place the everything such that left elements are less than right elements
         int partitionIndex = partitionByY(persos, start, end, pivotIndex);
         quickSort(persos, start, partitionIndex - 1);
         quickSort(persos, partitionIndex, end);
      }
   }

   // Returns index (in objects) to pivot around
   private static int findPivot(GameObject[] persos, int i, int j) {
      // The pivot is the larger of the first two differing elements, so the left part can never be
      // empty.
      int k = i + 1;
      // Find first element that is different
      while (k <= j && compareByPosY(persos, i, k) == 0) {
         k++;
      }
      // Found nothing
      if (k > j) {
         return -1;
      }
      return compareByPosY(persos, i, k) > 0 ? i : k;
   }

   public int posX, posY, heightMilli;
   public int stamp, anim_cell;
   // A new animation always starts at frame 0
   public void setState(int newState) {
      if (state != newState) {
         state = newState;
         loopTick = 0;
         anim_cell = 0;
      }
   }

   public GameObject() {
      setPosition(0, 0, 0);
   }

   public abstract int getSpriteWidth();
   public abstract int getSpriteHeight();
   public abstract int getRadius();
   public abstract int getHeight();

   /**
    * Also resets animation and state to 0.
    */
   public void setPosition(int x, int y, int height) {
      posX = x;
      posY = y;
      heightMilli = height;
      anim_cell = 0;
      loopTick = 0;
      state = 0;
      stamp = 0;
   }

   /**
    * Coordinates are divided by 100 before measuring, so the distance is only accurate to 100
    * units.
    */
   public long distanceTo(GameObject other) {
      return GeometryMath.euclideanDistance(posX / 100, posY / 100, other.posX / 100, other.posY / 100) * 100L;
   }

   /**
    * Touching does not count. The horizontal distance must be strictly below the summed radii and
    * the height ranges must overlap.
    */
   public boolean collideWith(GameObject other) {
      if (distanceTo(other) >= getRadius() + other.getRadius()) return false;
      // Each instance can have a different radius and height
      if (other.heightMilli + other.getHeight() <= heightMilli) return false;
      if (other.heightMilli >= heightMilli + getHeight()) return false;
      return true;
   }

   public int state;
   public int loopTick;
}
