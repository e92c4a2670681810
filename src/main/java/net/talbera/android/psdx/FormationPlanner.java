/*
 * Moves and places one group of units against an opposing group using a 9×9 formation grid of unit
 * indices, with y kept within 92000..1324000 whenever moveClamped is used. load copies a layout
 * into the grid and derives the occupied row and column bounds, each index's cell, and per-index
 * vertical spans. placeGrid, moveToSlots and the arrange methods set up fixed positions. moveAll
 * runs once per call: it pulls units back behind the opponents' second-last active unit, picks up
 * to two units for the ball target and spreads the rest over grid slots, then hands group[0] to
 * assignMoves. The static helpers share static scratch arrays, so each result is overwritten by
 * the next helper call.
 */
package net.talbera.android.psdx;

import java.util.Random;

import net.talbera.android.psdx.app.GeometryMath;
import net.talbera.android.psdx.app.MathUtils;

public class FormationPlanner {
   /**
    * Y of the opposing group's second-last active unit, stored by moveAll when the formation runs;
    * advanceCandidates reads it through group.handler to block pushes past that line.
    */
   public int lastRowTarget;
   /**
    * Number of indices written to movedIndices in the last formation pass; the list is terminated
    * by -1.
    */
   public int movedCount;
   /**
    * Vertical spans per time index (0 when controlType is 1, else 1), computed in load from the
    * occupied row range and used by moveAll when the ball target is deep.
    */
   public int[] startTimes = new int[2];
   public int[] endTimes = new int[2];
   /**
    * Grid indices of the units moved to the line in the last formation pass; at most 11 are kept,
    * so the -1 terminator still fits.
    */
   public int[] movedIndices = new int[12];
   /**
    * Scratch arrays for findNearest, sized for 11 units; the returned index array is this same
    * array.
    */
   private static int[] nearestIndices = new int[11];
   private static int[] nearestDistances = new int[11];
   /**
    * Indices of the units left out of the formation pass; after chooseTargets it refers to the
    * shared selectedIndices array.
    */
   private static int[] skipIndices = new int[2];
   /**
    * Reseeded on every randomBelow call, so its sequence carries no state between calls.
    */
   private static Random random = new Random();
   private static int[] selectedIndices = new int[2];
   /**
    * For each nonzero grid value v, ranked[v] holds {column, row} of the cell containing v; values
    * must lie in 0..10.
    */
   public int[][] ranked;
   /**
    * Combined in load as base × (occupied rows + 2) + increment × boundary row.
    */
   public static int[] roundTimeBase = new int[]{52000, 52000};
   public static int[] roundTimeIncrement = new int[]{12000, 12000};
   /**
    * grid[col][row] holds an index into the group array; 0 marks an empty cell, so group[0] is
    * only placed through placeKeeper or assignMoves.
    */
   public int[][] grid;
   /**
    * Calls to moveAll since updateTargets last ran.
    */
   public int tickCount;
   public int minRow;
   public int maxRow;
   public int minCol;
   public int maxCol;
   /**
    * The two units advanceCandidates must leave in place when assignPair runs.
    */
   private static Unit[] pair = new Unit[2];
   /**
    * Shared list of units inside the radius in advanceCandidates; a null entry ends the list.
    */
   private static Unit[] candidates = new Unit[11];
   /**
    * Shared copy sorted by secondLastDefender, with unused slots nulled.
    */
   private static Unit[] sortedUnits = new Unit[11];

   // Repeatable pseudo-random value in [0, max) for the given seed.
   public static int randomBelow(int max, int seed) {
      // Guards the modulo below, which would throw ArithmeticException for a zero max.
      if (max <= 0) {
         return 0;
      } else {
         // Seeding with the caller's value makes equal seeds give equal results; moveAll uses this
         // so one ball shadow position yields one roll for both groups.
         random.setSeed((long)seed);
         return Math.abs(random.nextInt() % max);
      }
   }

   /**
    * Block width is 820000 when ball x is 444000 and shrinks with distance from 444000. Integer
    * division to a percentage comes first: ball x 854000 gives 410000*100/410000 = 100, then
    * 100*820000/8/100 = 102500, so 717500. A ball 4000 from the centre gives percentage 0 and the
    * full width.
    */
   private int blockWidth(Ball ball) {
      return 820000 - GeometryMath.absValue(444000 - ball.posX) * 100 / 410000 * 820000 * 1 / 8 / 100;
   }

   /**
    * Left-aligns the block at 44000 for a ball in the x ≤ 444000 half, otherwise right-aligns it
    * to end at 864000; a width of 717500 gives 146500.
    */
   private int blockLeft(Ball ball, int offset) {
      return ball.posX <= 444000 ? 44000 : 864000 - offset;
   }

   // Returns the team index of the second active unit, counted from the group's own goal line.
   public static int secondLastDefender(Unit[] units, boolean sortByDest) {
      // With fewer than two units there is no second unit to find, so index 0 is returned.
      if (units.length < 2) {
         return 0;
      } else {
         // Copies into the shared array so sorting leaves the caller's order intact; units must
         // hold at most 11 entries.
         for(int i = 0; i < sortedUnits.length; ++i) {
            if (i < units.length) {
               sortedUnits[i] = units[i];
            } else {
               sortedUnits[i] = null;
            }
         }

         // sortByDestY orders by destination y in place; otherwise GameObject.sortFirstByY orders
         // the same copy.
         if (sortByDest) {
            sortByDestY(sortedUnits, units.length);
         } else {
            GameObject.sortFirstByY(sortedUnits, units.length);
         }

         int count;
         // End 0 counts from the largest y downward; end 1 counts from the smallest y
         // upward.
         if (units[0].group.end == 0) {
            count = 0;

            for(int i = units.length - 1; i >= 0; --i) {
               if (!sortedUnits[i].sentOff) {
                  if (++count == 2) {
                     return sortedUnits[i].teamIndex;
                  }
               }
            }
         } else {
            count = 0;

            for(int i = 0; i < units.length; ++i) {
               if (!sortedUnits[i].sentOff) {
                  if (++count == 2) {
                     return sortedUnits[i].teamIndex;
                  }
               }
            }
         }

         // Reached when fewer than two units are active. moveAll uses the result as an index into
         // the array it passed in.
         return 0;
      }
   }

   /**
    * Returns the carrier when there is one. Otherwise it takes the nearest unit of each group to
    * the ball, counting sidelined units but not sent-off ones, and returns the closer of the two
    * by distanceTo; a tie goes to the first group.
    */
   public static Unit pickBetterPiece(Puzzle first, Puzzle second, Ball ball) {
      if (GameState.carrier != null) {
         return GameState.carrier;
      } else {
         // The index is read out at once because the second findNearest call overwrites the shared
         // array.
         int index0 = findNearest(first.units, ball.posX, ball.posY, 1, true, false)[0];
         int index1 = findNearest(second.units, ball.posX, ball.posY, 1, true, false)[0];
         return first.units[index0].distanceTo(ball) <= second.units[index1].distanceTo(ball) ? first.units[index0] : second.units[index1];
      }
   }

   /**
    * The grid must exist before load writes it; tickCount starts the updateTargets cadence from
    * zero.
    */
   public FormationPlanner(int[] layout) {
      this.grid = new int[9][9];
      this.load(layout);
      this.tickCount = 0;
   }

   /**
    * The i loop walks rows and j walks columns; grid.length bounds both only because the grid is
    * square. Empty cells are skipped, so ranked[0] stays {0, 0}.
    */
   private void buildCellPositions() {
      this.ranked = new int[11][2];

      for(int i = 0; i < this.grid.length; ++i) {
         for(int j = 0; j < this.grid[i].length; ++j) {
            if (this.grid[j][i] != 0) {
               this.ranked[this.grid[j][i]][0] = j;
               this.ranked[this.grid[j][i]][1] = i;
            }
         }
      }

   }

   /**
    * Pushes the other active units of the group that lie within 180000 of this unit's current
    * position, leaving the unit and group.units[0] in place. Pushes start from current positions,
    * so they respect lastRowTarget.
    */
   public static void assignPair(Unit unit) {
      pair[0] = unit;
      pair[1] = unit.group.units[0];
      advanceCandidates(unit.group.units, unit.posX, unit.posY, 180000, pair, false, true);
   }

   /**
    * Only y is clamped, to 92000..1324000; x passes through unchanged.
    */
   public static void moveClamped(Unit unit, int x, int y) {
      if (y < 92000) {
         y = 92000;
      }

      if (y > 1324000) {
         y = 1324000;
      }

      unit.moveToAndStop(x, y);
   }

   /**
    * Bubble sort ascending by destY over the first count entries; only strictly larger values
    * swap, so equal destY keeps its order. Entries before count must be non-null.
    */
   public static void sortByDestY(Unit[] units, int count) {
      for(int i = 0; i < count - 1; ++i) {
         for(int j = count - 1; j > i; --j) {
            if (units[j - 1].destY > units[j].destY) {
               Unit unit = units[j - 1];
               units[j - 1] = units[j];
               units[j] = unit;
            }
         }
      }

   }

   // Pushes active units within the radius of the point out of it, trying up to four directions.
   public static void advanceCandidates(Unit[] units, int posX, int posY, int radius, Unit[] exclude, boolean useDest, boolean fromCurrent) {
      // Clearing the shared array lets the null check in the second loop mark the end of this
      // call's candidates.
      for(int i = 0; i < candidates.length; ++i) {
         candidates[i] = null;
      }

      int candidateIndex = 0;

      for(int i = 0; i < units.length; ++i) {
         if (!units[i].sentOff) {
            boolean skip = false;
            if (exclude != null) {
               for(int j = 0; j < exclude.length; ++j) {
                  if (exclude[j].equals(units[i])) {
                     skip = true;
                     break;
                  }
               }
            }

            if (!skip) {
               int ux;
               int uy;
               if (useDest) {
                  ux = units[i].destX;
                  uy = units[i].destY;
               } else {
                  ux = units[i].posX;
                  uy = units[i].posY;
               }

               // Coordinates are divided by 100 before the distance and multiplied back after it,
               // which keeps the internal squares smaller; a unit exactly at radius is not a
               // candidate.
               if ((int)GeometryMath.euclideanDistance(posX / 100, posY / 100, ux / 100, uy / 100) * 100 < radius) {
                  candidates[candidateIndex++] = units[i];
               }
            }
         }
      }

      for(int i = 0; i < candidates.length && candidates[i] != null; ++i) {
         int ux;
         int uy;
         if (useDest) {
            ux = candidates[i].destX;
            uy = candidates[i].destY;
         } else {
            ux = candidates[i].posX;
            uy = candidates[i].posY;
         }

         // The sector index from sectorAngle is scaled by 1000 so that angle / 1000 indexes the
         // cosine and sine tables.
         int angle = GeometryMath.sectorAngle(posX, posY, ux, uy, 1280) * 1000;

         for(int attempt = 0; attempt < 4; ++attempt) {
            // The push scales the table entries by the gap left to the radius, in thousands: with
            // radius 180000 and a unit 60000 away, dist is 60 and each table entry is multiplied
            // by 120.
            int dist = (int)GeometryMath.euclideanDistance(posX / 100, posY / 100, ux / 100, uy / 100) * 100 / 1000;
            int cx = GeometryMath.cosineTable[angle / 1000] * (radius / 1000 - dist);
            int cy = (radius / 1000 - dist) * GeometryMath.sineTable[angle / 1000];
            int tx;
            int ty;
            // fromCurrent pushes from the current position; otherwise it pushes from the
            // destination.
            if (fromCurrent) {
               tx = cx + candidates[i].posX;
               ty = cy + candidates[i].posY;
            } else {
               tx = cx + candidates[i].destX;
               ty = cy + candidates[i].destY;
            }

            boolean blocked = false;
            // Only moves from the current position respect lastRowTarget. End 0 may not reach y
            // at or below it, and end 1 may not reach y at or above it.
            if (fromCurrent) {
               if (candidates[i].group.end == 0) {
                  if (ty <= candidates[i].group.handler.lastRowTarget) {
                     blocked = true;
                  }
               } else if (candidates[i].group.end == 1 && ty >= candidates[i].group.handler.lastRowTarget) {
                  blocked = true;
               }
            }

            // A push is used only if it stays in the play area and is not blocked. The first
            // success places the unit and stops; after four failures the unit stays where it is.
            if (MapViewport.inPlayArea(tx, ty) && !blocked) {
               candidates[i].placeAt(tx, ty);
               break;
            }

            // Moves to the next of the four tries by stepping the angle 320000, a quarter of the
            // 1280000 range, through wrapIndex.
            angle = GeometryMath.wrapIndex(angle, 320000, 1280000);
         }
      }

   }

   /**
    * Each route point of the zone, read as x,y pairs, claims the remaining unit whose destination
    * is nearest to it. The chosen unit is placed there when warp is set and walked there
    * otherwise; sent-off units are claimed but not moved.
    */
   public static void moveToSlots(Unit[] group, int zone, boolean warp) {
      // Working copy whose claimed entries are nulled, so each unit is normally claimed at most
      // once.
      Unit[] si = new Unit[group.length];

      for(int i = 0; i < si.length; ++i) {
         si[i] = group[i];
      }

      int nPoints = MapViewport.routePoints[zone].length / 2;

      for(int i = 0; i < nPoints; ++i) {
         // Sidelined units are excluded, so they rank behind nulled entries and are claimed only
         // after every other active unit.
         int j = findNearest(si, MapViewport.routePoints[zone][i * 2], MapViewport.routePoints[zone][i * 2 + 1], 1, false, true)[0];
         if (warp) {
            if (!group[j].sentOff) {
               group[j].placeAt(MapViewport.routePoints[zone][i * 2], MapViewport.routePoints[zone][i * 2 + 1]);
            }
         } else if (!group[j].sentOff) {
            group[j].moveTo(MapViewport.routePoints[zone][i * 2], MapViewport.routePoints[zone][i * 2 + 1]);
         }

         // Nulls by the index that was chosen, so a later route point cannot pick the same unit by
         // distance.
         si[j] = null;
      }

   }

   /**
    * Lines both groups along y 708000: this group from x 394000 leftward and the opponents from
    * 494000 rightward, 20000 apart per index. opponents must hold at least as many entries as
    * group.
    */
   public static void placeSides(Unit[] group, Unit[] opponents, int side) {
      for(int i = 0; i < group.length; ++i) {
         if (side == 0) {
            if (!group[i].sentOff) {
               group[i].setPosition(394000 - i * 20000, 708000, 0);
            }

            if (!opponents[i].sentOff) {
               opponents[i].setPosition(i * 20000 + 494000, 708000, 0);
            }
         } else {
            if (!group[i].sentOff) {
               group[i].setPosition(394000 - i * 20000, 708000, 0);
            }

            if (!opponents[i].sentOff) {
               opponents[i].setPosition(i * 20000 + 494000, 708000, 0);
            }
         }
      }

   }

   /**
    * Sends the units at idxs[0] and idxs[1] toward the ball target, possibly shifted along the
    * carrier's angleToGoal. The gate skips units that hold, control or receive the ball, units
    * whose group carries it, play states 15 and 16 and the set-piece unit.
    */
   public static void updateTargets(Unit[] group, Unit[] opponents, Ball ball, int side, int[] idxs) {
      int biasX = ball.targetX;
      int biasY = ball.targetY;
      if (!group[idxs[0]].equals(GameState.carrier) && !group[idxs[0]].equals(GameState.controlledUnit) && !group[idxs[0]].equals(Unit.receiver) && (GameState.carrier == null || !GameState.carrier.group.equals(group[idxs[0]].group)) && GameState.playState != 15 && GameState.playState != 16 && !group[idxs[0]].equals(GameState.setPieceUnit)) {
         // While keeperHoldTime is positive or the unit is in state 6, neither unit is sent.
         if (Unit.keeperHoldTime <= 0 && group[idxs[0]].state != 6) {
            // The carrier must have a target, and the unit must be in its own half, not sidelined and
            // within 100000 in full units. Then, if the carrier stands higher and the unit above
            // 150000, the target shifts along the carrier's angleToGoal angle.
            if (GameState.carrier != null && GameState.carrier.target != null && MapViewport.inOwnHalf(group[idxs[0]]) && group[idxs[0]].role != 1 && GeometryMath.euclideanDistance(GameState.carrier.posX, GameState.carrier.posY, group[idxs[0]].posX, group[idxs[0]].posY) < 100000L) {
               int carrH = MapViewport.distanceToGoal(GameState.carrier.posX, GameState.carrier.posY, GameState.carrier.group.end);
               int unitH = MapViewport.distanceToGoal(group[idxs[0]].posX, group[idxs[0]].posY, GameState.carrier.group.end);
               // Both heights use the carrier's group end, so they are measured against the same
               // goal; the shift adds 100 times each table entry.
               if (carrH > unitH && unitH > 150000) {
                  int angle = MapViewport.angleToGoal(GameState.carrier.posX, GameState.carrier.posY, GameState.carrier.group.end);
                  biasX += GeometryMath.cosineTable[angle / 1000] * 100;
                  biasY += GeometryMath.sineTable[angle / 1000] * 100;
               }
            }

            // The first unit moves when the table roll comes up 0, or always when there is no
            // carrier or no controlled unit.
            if (MathUtils.randomInt(GameConfig.passPowerTable[group[idxs[0]].group.gameLevel][Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[idxs[0]].group.index]]]) == 0 || GameState.carrier == null || GameState.controlledUnit == null) {
               group[idxs[0]].moveToAndStop(biasX, biasY);
            }

            // The second unit joins only when a carrier is present, the ball is on the y > 708000
            // half for side 0 (y < 708000 for side 1), a roll of 0 comes up, and either the target
            // is in the penalty area or the two units are more than 120000 apart.
            if (GameState.carrier != null && !group[idxs[1]].equals(GameState.carrier) && !group[idxs[1]].equals(GameState.controlledUnit) && (side == 0 && ball.posY > 708000 || side == 1 && ball.posY < 708000) && MathUtils.randomInt(GameConfig.passPowerTable[group[idxs[1]].group.gameLevel][Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[idxs[1]].group.index]]]) == 0 && (MapViewport.inPenaltyArea(ball.targetX, ball.targetY, group[0].group.end) || GeometryMath.euclideanDistance(group[idxs[0]].posX / 100, group[idxs[0]].posY / 100, group[idxs[1]].posX / 100, group[idxs[1]].posY / 100) * 100L > 120000L)) {
               group[idxs[1]].moveToAndStop(biasX, biasY);
            }

         }
      } else {
         // When the first unit is the receiver, only the second unit goes to the target.
         if (group[idxs[0]].equals(Unit.receiver)) {
            group[idxs[1]].moveToAndStop(biasX, biasY);
         }

      }
   }

   // Indices of the nearest units to the point; the returned array is shared between calls.
   public static int[] findNearest(Unit[] units, int x, int y, int requested, boolean includeSidelined, boolean useDestination) {
      int i;
      // All 11 slots are reset and searched, so callers pass 11-entry arrays.
      for(i = 0; i < nearestDistances.length; ++i) {
         nearestDistances[i] = 0;
         nearestIndices[i] = 0;
      }

      for(i = 0; i < units.length; ++i) {
         if (units[i] != null) {
            if (useDestination) {
               nearestDistances[i] = (int)GeometryMath.squaredDistance(units[i].destX / 100, units[i].destY / 100, x / 100, y / 100);
            } else {
               nearestDistances[i] = (int)GeometryMath.squaredDistance(units[i].posX / 100, units[i].posY / 100, x / 100, y / 100);
            }

            // A negative value means the long squared distance did not fit in an int, so it is
            // treated as very far.
            if (nearestDistances[i] < 0) {
               nearestDistances[i] = 999999999;
            }

            // Sentinels rank the units: real distances first, then null entries (999999997), then
            // sidelined units (999999998). Sent-off units (999999999) are never below the starting
            // minimum, so they are never picked.
            if (units[i].sentOff) {
               nearestDistances[i] = 999999999;
            }

            if (!includeSidelined && units[i].role == 1) {
               nearestDistances[i] = 999999998;
            }
         } else {
            nearestDistances[i] = 999999997;
         }
      }

      // Selects the minimum repeatedly and marks each pick as 999999999. The strict comparison
      // sends ties to the lower index, so distances {5, 2, 2} with two requested give indices 1
      // then 2. When nothing beats the sentinel, index 0 is returned.
      for(i = 0; i < requested; ++i) {
         int minDist = 999999999;
         int minIdx = 0;

         for(int j = 0; j < nearestDistances.length; ++j) {
            if (minDist > nearestDistances[j]) {
               minDist = nearestDistances[j];
               minIdx = j;
            }
         }

         nearestIndices[i] = minIdx;
         nearestDistances[minIdx] = 999999999;
      }

      return nearestIndices;
   }

   /**
    * Starts from the two units nearest the ball target and may replace them with the first two, in
    * order of nearness, whose direction to the target diverges enough from the carrier's
    * angleToGoal.
    */
   public static int[] chooseTargets(Unit[] group, Ball ball, int side, boolean ownTeamLeads) {
      selectedIndices[0] = 0;
      selectedIndices[1] = 0;
      int[] indices = findNearest(group, ball.targetX, ball.targetY, 11, true, false);
      // A sent-off second choice falls back to index 0.
      if (group[indices[1]].sentOff) {
         indices[1] = 0;
      }

      selectedIndices[0] = indices[0];
      selectedIndices[1] = indices[1];
      int count = 0;
      // The second alternative needs no carrier while the whole test needs one, so the scan runs
      // only when the other group made the last touch, keeperHoldTime is 0 and a carrier exists.
      if ((!ownTeamLeads && Unit.keeperHoldTime == 0 || ownTeamLeads && GameState.carrier == null) && GameState.carrier != null) {
         for(int i = 0; i < 11; ++i) {
            // Angular gap from wrapDistance between the unit-to-target sector angle and the
            // carrier's goal angle, both on the 1280000 scale.
            int angle = GeometryMath.wrapDistance(GeometryMath.sectorAngle(group[indices[i]].posX, group[indices[i]].posY, ball.targetX, ball.targetY, 1280) * 1000, MapViewport.angleToGoal(GameState.carrier.posX, GameState.carrier.posY, GameState.carrier.group.end), 1280000);
            // Threshold column from pace and level: pace 80 at level 3 gives 80*4/100 - 1 = 2, and
            // pace 60 at level 0 gives -1, which is clamped to 0.
            int idx = group[indices[i]].pace * (Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[0].group.index]] + 1) / 100 - 1;
            if (idx < 0) {
               idx = 0;
            }

            // Units whose direction differs from the carrier's angleToGoal by at least the table
            // threshold are taken in order of nearness, at most two.
            if (angle >= GameConfig.bitRates[group[indices[i]].group.gameLevel][idx]) {
               selectedIndices[count++] = indices[i];
               if (count == selectedIndices.length) {
                  break;
               }
            }
         }
      }

      // With one match, the nearest unit fills the second slot; with none, both slots keep the two
      // nearest units. The result is the shared selectedIndices array.
      if (count == 1) {
         selectedIndices[1] = indices[0];
      }

      return selectedIndices;
   }

   // Finds the range of occupied rows and columns in the grid.
   private void computeBounds() {
      // The defaults 0..8 remain when the grid is empty.
      this.minRow = 0;
      this.maxRow = 8;
      this.minCol = 0;
      this.maxCol = 8;
      boolean searching = true;

      int row;
      int col;
      // The first row holding any unit gives minRow; the break leaves only the inner loop, and the
      // cleared flag ends the outer one.
      for(row = this.minRow; searching && row < 9; ++row) {
         for(col = 0; col < this.grid.length; ++col) {
            if (this.grid[col][row] != 0) {
               this.minRow = row;
               searching = false;
               break;
            }
         }
      }

      searching = true;

      // Scans from row 8 downward, so cells in rows 2..6 only give maxRow 6.
      for(row = this.maxRow; searching && row >= 0; --row) {
         for(col = 0; col < this.grid.length; ++col) {
            if (this.grid[col][row] != 0) {
               this.maxRow = row;
               searching = false;
               break;
            }
         }
      }

      searching = true;

      // The same two scans over columns give minCol and maxCol.
      for(col = this.minCol; searching && col < 9; ++col) {
         for(row = 0; row < this.grid[col].length; ++row) {
            if (this.grid[col][row] != 0) {
               this.minCol = col;
               searching = false;
               break;
            }
         }
      }

      searching = true;

      for(col = this.maxCol; searching && col >= 0; --col) {
         for(row = 0; row < this.grid[col].length; ++row) {
            if (this.grid[col][row] != 0) {
               this.maxCol = col;
               searching = false;
               break;
            }
         }
      }

   }

   /**
    * layout is 81 values in row-major order, and layout[row*9 + col] goes to grid[col][row].
    * Bounds and cell positions are rebuilt after the grid is filled, because both read it.
    */
   public void load(int[] layout) {
      for(int i = 0; i < 9; ++i) {
         for(int j = 0; j < 9; ++j) {
            this.grid[j][i] = layout[i * 9 + j];
         }
      }

      this.computeBounds();
      this.buildCellPositions();

      for(int i = 0; i <= 1; ++i) {
         // Rows 2..6 give start 52000*6 + 12000*2 = 336000 and end 312000 + 12000*6 = 384000.
         this.startTimes[i] = roundTimeBase[i] * (this.maxRow - this.minRow + 2) + roundTimeIncrement[i] * this.minRow;
         this.endTimes[i] = roundTimeBase[i] * (this.maxRow - this.minRow + 2) + roundTimeIncrement[i] * this.maxRow;
      }

   }

   /**
    * Moves every unit to x 14000, at y 658000 for side 0 or 758000 for side 1, stepping 20 per
    * index.
    */
   public void setBoardPositions(Unit[] group, int side, int unused) {
      for(int i = 0; i < group.length; ++i) {
         if (side == 0) {
            group[i].moveTo(14000, 658000 - i * 20);
         } else {
            group[i].moveTo(14000, 758000 - i * 20);
         }
      }
   }

   /**
    * Divides the width × height area into 9×9 cells and sends each unit to the centre of its grid
    * cell. Side 0 grows right and down from the origin, and side 1 grows left and up from it. With
    * origin x 44000 and width 800000, column 0 is at 88444 and column 8 at 799555.
    */
   public void placeGrid(Unit[] group, int side, int originX, int originY, int width, int height, boolean warp, boolean placeKeeper) {
      for(int row = 0; row < this.grid.length; ++row) {
         for(int col = 0; col < this.grid[row].length; ++col) {
            // Empty and sent-off cells are skipped; reading group[0] for an empty cell is still in
            // bounds.
            if (!group[this.grid[col][row]].sentOff && this.grid[col][row] != 0) {
               int x;
               int y;
               if (side == 0) {
                  x = col * width / 9 + originX + width / 9 / 2;
                  y = row * height / 9 + originY + height / 9 / 2;
               } else {
                  x = originX - col * width / 9 - width / 9 / 2;
                  y = originY - row * height / 9 - height / 9 / 2;
               }

               if (warp) {
                  group[this.grid[col][row]].placeAt(x, y);
               } else {
                  group[this.grid[col][row]].moveTo(x, y);
               }
            }
         }
      }

      // group[0] goes to x 444000 on the goal-side line, y 1320000 for side 0 or 95000 for side 1.
      if (placeKeeper) {
         if (side == 0) {
            if (warp) {
               group[0].placeAt(444000, 1320000);
            } else {
               group[0].moveTo(444000, 1320000);
            }
         } else if (warp) {
            group[0].placeAt(444000, 95000);
         } else {
            group[0].moveTo(444000, 95000);
         }
      }

   }

   /**
    * Decides the move of group[0] each tick. While diveTimer runs it may jump or slide toward the
    * ball, otherwise it holds a line or goes for the ball near its area. It does nothing while it
    * is the carrier or controlled unit, or while a set-piece unit exists.
    */
   public void assignMoves(Unit[] group, Ball ball, int side, int[] idxs) {
      // reserveBall is true when nobody is on the ball or this group has it.
      boolean reserveBall = true;
      int y;
      if (GameState.carrier == null) {
         if (ball.currentPlayer == null) {
            reserveBall = true;
         } else if (ball.currentPlayer.group.equals(group[0].group)) {
            reserveBall = true;
         } else {
            reserveBall = false;
         }
      } else if (ball.currentPlayer == null) {
         reserveBall = true;
      } else {
         reserveBall = ball.currentPlayer.group.equals(group[0].group);
      }

      int offset = this.blockWidth(ball);
      int baseX = this.blockLeft(ball, offset);
      if (!group[0].equals(GameState.carrier) && !group[0].equals(GameState.controlledUnit)) {
         // targetX sits half a ninth right of the block's middle: for a ball at x 444000, 454000 +
         // 45555 = 499555.
         int startX = baseX + offset / 2;
         int targetX = startX + offset / 9 / 2;
         if (group[0].diveTimer > 0) {
            // Returns early in a special state (13, 14, 5), in play states 15 or 16, during a set
            // piece, or once diveTimer reaches distanceTable plus (keeping + level*10)*2 - 190. In
            // play states 15 or 16 or during a set piece it returns only once diveTimer is at
            // least 1000. keeping 50 at level 2 gives the table value minus 50.
            if ((group[0].state == 13 || group[0].state == 14 || group[0].state == 5 || GameState.playState == 16 || GameState.playState == 15 || GameState.playState == 0 && GameState.setPieceUnit != null || group[0].diveTimer >= GameConfig.distanceTable[group[0].group.gameLevel] + ((group[0].keeping + Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[0].group.index]] * 10) * 2 - 190)) && (GameState.playState != 16 && GameState.playState != 15 && (GameState.playState != 0 || GameState.setPieceUnit == null) || group[0].diveTimer >= 1000)) {
               return;
            }

            y = side == 0 ? 1320000 : 95000;
            group[0].moveToAndStop(Unit.aimX, y);
            if (GameState.playState != 16 && GameState.playState != 15 && (GameState.playState != 0 || GameState.setPieceUnit == null)) {
               // A grounded ball prepares the other team's first unit; an airborne one sends
               // group[0] at full speedCap and moves state 0 to 1.
               if (ball.heightMilli == 0) {
                  Puzzle team;
                  if (group[0].group.side == 0) {
                     team = GameState.teams[1];
                  } else {
                     team = GameState.teams[0];
                  }

                  team.units[0].prepareKeeper(ball, team.end);
               } else {
                  group[0].speed = group[0].speedCap;
                  if (group[0].state == 0) {
                     group[0].setState(1);
                  }
               }
            }

            // A reach of at least 24000 within 200000 of the ball leads to a jump, but only once
            // group[0] is within 80000 of aimX in x. A reach of at most 12000 leads to a slide
            // instead; each starts advanceTurn.
            if (group[0].diveReach >= 24000 && group[0].diveTimer < GameState.elapsed * 15 && GeometryMath.euclideanDistance(group[0].posX / 100, group[0].posY / 100, ball.posX / 100, ball.posY / 100) * 100L <= 200000L) {
               if (GeometryMath.absValue(group[0].posX - Unit.aimX) < 80000) {
                  if (GameState.playState != 16 && GameState.playState != 15 && (GameState.playState != 0 || GameState.setPieceUnit == null)) {
                     group[0].heading = group[0].targetHeading;
                  }

                  if (Unit.keeperHoldTime == 0) {
                     group[0].jump();
                     GameState.advanceTurn();
                  }
               }
            } else if (group[0].diveReach <= 12000 && group[0].diveTimer < GameState.elapsed * 8 && GeometryMath.euclideanDistance(group[0].posX / 100, group[0].posY / 100, ball.posX / 100, ball.posY / 100) * 100L <= 200000L) {
               group[0].slide();
               GameState.advanceTurn();
            }

            // While diveTimer is positive the formation logic below is always skipped.
            return;
         }

         if (GameState.setPieceUnit == null) {
            if (side == 0) {
               // Holds a line ahead of the ball when its group has or awaits the ball in the far
               // half. Span 300000 and ball y 500000 give 820000, raised to the 1021000 minimum.
               if (reserveBall && ball.posY < 708000) {
                  int advance = MapViewport.formationSpans[group[0].group.side] + ball.posY + 20000;
                  if (advance < 1021000) {
                     advance = 1021000;
                  }

                  group[0].moveToAndStop(targetX, advance);
               } else {
                  // Goes for the ball only when it is within rewardTable minus (50 - keeping)*200,
                  // inside penalty area 0, held by the other group and no set-piece state holds.
                  // keeping 40 trims the reach by 2000.
                  if (!(group[0].distanceTo(ball) < GameConfig.rewardTable[group[0].group.gameLevel] - (50 - group[0].keeping) * 200) || !MapViewport.inPenaltyArea(ball.posX, ball.posY, 0) || ball.currentPlayer == null || group[0].group.equals(ball.currentPlayer.group) || GameState.playState == 16 || GameState.playState == 15 || GameState.playState == 0 && GameState.setPieceUnit != null) {
                     // With idxs[0] at 0 and the ball outside the other side's corner zone, group[0]
                     // keeps its current order.
                     if (idxs[0] == 0 && !MapViewport.inCornerZone(ball.posX, ball.posY, side != 0 ? 0 : 1)) {
                        return;
                     }

                     // Shifts x toward the ball by whole 4000 steps: ball x 854000 gives 50/2*4000
                     // = 100000, so 544000, and ball x 44000 gives 348000.
                     baseX = (ball.posX - 444000) * 100 / 820000 / 2 * 4000 + 444000;
                     group[0].moveToAndStop(baseX, 1320000);
                     return;
                  }

                  int tx;
                  int ty;
                  // A ball lower than 30000 is met at its position; a higher one at its target,
                  // with y pushed to 1334000 when the target is outside the play area.
                  if (ball.heightMilli < 30000) {
                     tx = ball.posX;
                     ty = ball.posY;
                  } else {
                     tx = ball.targetX;
                     ty = MapViewport.inPlayArea(ball.targetX, ball.targetY) ? ball.targetY : 1334000;
                  }

                  group[0].moveToAndStop(tx, ty);
               }
            } else if (reserveBall && ball.posY > 708000) {
               // Mirror of side 0: y is ball y minus the span minus 20000, capped at 395000 at
               // most.
               y = MapViewport.formationSpans[group[0].group.side];
               y = ball.posY - y - 20000;
               if (y > 395000) {
                  y = 395000;
               }

               group[0].moveToAndStop(targetX, y);
            } else {
               if (!(group[0].distanceTo(ball) < GameConfig.rewardTable[group[0].group.gameLevel] - (50 - group[0].keeping) * 200) || !MapViewport.inPenaltyArea(ball.posX, ball.posY, 1) || ball.currentPlayer == null || group[0].group.equals(ball.currentPlayer.group) || GameState.playState == 16 || GameState.playState == 15 || GameState.playState == 0 && GameState.setPieceUnit != null) {
                  if (idxs[0] == 0 && !MapViewport.inCornerZone(ball.posX, ball.posY, side != 0 ? 0 : 1)) {
                     return;
                  }

                  baseX = (ball.posX - 444000) * 100 / 820000 / 2 * 4000 + 444000;
                  group[0].moveToAndStop(baseX, 95000);
                  return;
               }

               int tx;
               int ty;
               if (ball.heightMilli < 30000) {
                  tx = ball.posX;
                  ty = ball.posY;
               } else {
                  tx = ball.targetX;
                  // Mirror of the side 0 case, with 82000 used when the target is outside the play
                  // area.
                  ty = MapViewport.inPlayArea(ball.targetX, ball.targetY) ? ball.targetY : 82000;
               }

               group[0].moveToAndStop(tx, ty);
            }

         }
      }
   }

   /**
    * Runs one planning step for the group. It sets the offside-like line from the opponents,
    * chooses the chasers and calls updateTargets on its cadence, then moves each grid unit into
    * its slot. Corner-zone or deep balls pull units back, and the unit nearest an airborne ball's
    * shadow is placed under it. assignMoves runs last for group[0].
    */
   public void moveAll(Unit[] group, Unit[] opponents, Ball ball, int side, boolean skipFormation, boolean includeSecondary) {
      // Without the formation pass the line stays at the opponents' first unit and lastRowTarget
      // keeps its previous value.
      int lineY = opponents[0].posY;
      if (!skipFormation) {
         lineY = opponents[secondLastDefender(opponents, false)].posY;
         this.lastRowTarget = lineY;
      }

      // The group counts as leading when nobody has touched the ball or it made the last touch.
      boolean ownTeamLeads = true;
      if (Unit.lastTouch != null) {
         ownTeamLeads = group[0].group.equals(Unit.lastTouch.group);
      }

      int width = this.blockWidth(ball);
      int baseX = this.blockLeft(ball, width);
      if (skipFormation) {
         skipIndices[0] = 0;
         skipIndices[1] = 0;
      } else {
         skipIndices = chooseTargets(group, ball, side, ownTeamLeads);
         // With no controlled unit the short-circuit skips the increment and updateTargets runs
         // every call. Otherwise it runs when the pre-increment count equals the table value, so a
         // value of 3 runs it on every fourth call after a reset.
         if (GameState.controlledUnit == null || this.tickCount++ == GameConfig.kickPowerTable[group[0].group.gameLevel][Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[0].group.index]]]) {
            updateTargets(group, opponents, ball, side, skipIndices);
            this.tickCount = 0;
         }
      }

      if (!skipFormation) {
         this.movedCount = 0;

         for(int row = this.minRow; row <= this.maxRow; ++row) {
            for(int col = this.minCol; col <= this.maxCol; ++col) {
               // Carrier, controlled unit and last toucher keep their own moves; the receiver does
               // too unless includeSecondary is set.
               if (this.grid[col][row] != 0 && !group[this.grid[col][row]].equals(GameState.carrier) && !group[this.grid[col][row]].equals(GameState.controlledUnit) && !group[this.grid[col][row]].equals(Unit.lastTouch) && (includeSecondary || !group[this.grid[col][row]].equals(Unit.receiver))) {
                  // Update interval: table value minus dribbling (own lead) or pace times (level +
                  // 1) / 100, at least 2. Table 10, dribbling 70, level 2 gives 10 - 2 = 8, so the
                  // unit updates when ticks % 8 is 0.
                  int interval = GameConfig.accuracyTable[group[0].group.gameLevel][Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[0].group.index]]] - (ownTeamLeads ? group[this.grid[col][row]].dribbling : group[this.grid[col][row]].pace) * (Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[0].group.index]] + 1) / 100;
                  if (interval < 2) {
                     interval = 2;
                  }

                  if (GameState.controlledUnit == null || group[this.grid[col][row]].ticks % interval == 0) {
                     if (side == 0) {
                        // A unit at or behind the line is moved 20000 past it, recorded, and skips
                        // slot placement this pass.
                        if (group[this.grid[col][row]].posY <= lineY) {
                           moveClamped(group[this.grid[col][row]], group[this.grid[col][row]].posX, lineY + 20000);
                           if (this.movedCount < this.movedIndices.length) {
                              this.movedIndices[this.movedCount++] = this.grid[col][row];
                           }

                           continue;
                        }
                     } else if (group[this.grid[col][row]].posY >= lineY) {
                        moveClamped(group[this.grid[col][row]], group[this.grid[col][row]].posX, lineY - 20000);
                        if (this.movedCount < this.movedIndices.length) {
                           this.movedIndices[this.movedCount++] = this.grid[col][row];
                        }

                        continue;
                     }

                     // A marking unit that is at least 60000 from an airborne ball stops where it
                     // is and skips the rest. A closer one heads for the ball and continues; a
                     // grounded ball clears markTimer.
                     if (group[this.grid[col][row]].markTimer > 0) {
                        if (ball.heightMilli > 0) {
                           if (group[this.grid[col][row]].distanceTo(ball) >= 60000L) {
                              group[this.grid[col][row]].speed = 0;
                              group[this.grid[col][row]].setState(0);
                              group[this.grid[col][row]].moveMode = 2;
                              continue;
                           }

                           moveClamped(group[this.grid[col][row]], ball.posX, ball.posY);
                        } else {
                           group[this.grid[col][row]].markTimer = 0;
                        }
                     }

                     if (this.grid[col][row] != 0) {
                        // The chosen chasers keep their updateTargets moves only while
                        // keeperHoldTime is 0.
                        if (Unit.keeperHoldTime == 0) {
                           if (this.grid[col][row] == skipIndices[0]) {
                              continue;
                           }

                           if (this.grid[col][row] == skipIndices[1]) {
                              continue;
                           }
                        }

                        // Per-unit depth variation of 25000 plus 250 per step returned by
                        // randomInt(100).
                        int jitter = MathUtils.randomInt(100) * 250 + 25000;
                        int targetY;
                        int targetX;
                        if (side == 0) {
                           int rowWidth;
                           // Defending with the target beyond 958400, rows past 4 narrow to
                           // width*5/(levelTable + row) and centre on x 444000; width 820000,
                           // table 4 and row 6 give 410000 starting at 239000.
                           if (!ownTeamLeads && ball.targetY > 958400) {
                              if (row > 4) {
                                 rowWidth = width * 5 / (GameConfig.levelTable[group[0].group.gameLevel][Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[0].group.index]]] + row);
                              } else {
                                 rowWidth = width;
                              }

                              baseX = 444000 - rowWidth / 2;
                           } else {
                              rowWidth = width;
                           }

                           if (Unit.keeperHoldTime > 0) {
                              baseX = this.blockLeft(ball, width);
                              rowWidth = width;
                           }

                           // Column 4 in an 820000 block from 44000 gives 364444 + 44000 + 45555 =
                           // 453999.
                           targetX = col * rowWidth / 9 + baseX + rowWidth / 9 / 2;
                           group[this.grid[col][row]].slotX = targetX;
                           int span;
                           if (ownTeamLeads && GameState.carrier != null) {
                              // With this group carrying, rows spread over formationSpans around the
                              // ball target and stay within 142000..1274000.
                              if (ball.targetY > 688438 && Unit.keeperHoldTime == 0) {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = ball.targetY - span / 2 + row * span / 9 + span / 9 / 2;
                                 if (targetY < 142000) {
                                    targetY = 142000;
                                 }

                                 if (targetY > 1274000) {
                                    targetY = 1274000;
                                 }
                              } else {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 // Rows fill the span behind the line in proportion to their place
                                 // in the occupied range: rows 2..6 with span 300000 put row 4 at
                                 // lineY + 120000 + jitter.
                                 targetY = (row - this.minRow) * span / (this.maxRow - this.minRow + 1) + lineY + jitter;
                              }

                              if (ownTeamLeads) {
                                 // Units away from the centre line move forward by their x
                                 // distance from 444000, curving the shape.
                                 targetY -= GeometryMath.absValue(444000 - targetX);
                              }
                           } else {
                              if (ball.targetY < 238500 && Unit.keeperHoldTime == 0) {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = (row - this.minRow) * span / (this.maxRow - this.minRow + 1) + lineY + jitter;
                              } else if (ownTeamLeads) {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = ball.targetY - span / 2 + row * span / 9 + span / 9 / 2;
                                 if (targetY < lineY) {
                                    targetY = lineY;
                                 }
                              } else if (ball.targetY < 708000 && Unit.keeperHoldTime == 0) {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = ball.targetY - span / 4 + row * span / 9 + span / 9 / 2;
                                 if (targetY < lineY) {
                                    targetY = lineY;
                                 }
                              } else {
                                 int timeIndex;
                                 if (group[0].group.controlType == 1) {
                                    timeIndex = 0;
                                 } else {
                                    timeIndex = 1;
                                 }

                                 // The span interpolates from startTimes to endTimes as the target
                                 // moves from 708000 to 1008000: 336000 to 384000 gives 360000 at
                                 // 858000.
                                 if (ball.targetY < 708000) {
                                    span = this.startTimes[timeIndex];
                                 } else if (ball.targetY > 1008000) {
                                    span = this.endTimes[timeIndex];
                                 } else {
                                    span = (this.endTimes[timeIndex] - this.startTimes[timeIndex]) / 1000 * (ball.targetY - 708000) / 300 + this.startTimes[timeIndex];
                                 }

                                 if (ball.targetY > 1008000 && Unit.keeperHoldTime == 0) {
                                    // A target beyond 1008000 sets the shape relative to it using
                                    // delayTable; otherwise it builds from y 768000.
                                    targetY = ball.targetY - span / 1000 * GameConfig.delayTable[group[0].group.gameLevel] + row * span / 9 + span / 9 / 2;
                                 } else {
                                    targetY = 768000 + row * span / 9 + span / 9 / 2;
                                 }
                              }

                              if (ownTeamLeads) {
                                 targetY -= GeometryMath.absValue(444000 - targetX);
                              }
                           }

                           // Keeps every slot at least 10000 beyond the line.
                           if (targetY < lineY) {
                              targetY = lineY + 10000;
                           }

                           group[this.grid[col][row]].slotY = span * (row - this.minRow) / (this.maxRow - this.minRow + 1) + lineY + jitter;
                           // slotY stores the line-based spot for the current span, pulled in by
                           // half the x distance from the centre.
                           group[this.grid[col][row]].slotY -= GeometryMath.absValue(444000 - targetX) / 2;
                        } else {
                           int rowWidth;
                           // Side 1 mirrors side 0: columns run 8 - col, y thresholds are
                           // reflected, and y offsets change sign.
                           if (!ownTeamLeads && ball.targetY < 457600) {
                              if (row > 4) {
                                 rowWidth = width * 5 / (GameConfig.levelTable[group[0].group.gameLevel][Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group[0].group.index]]] + row);
                              } else {
                                 rowWidth = width;
                              }

                              baseX = 444000 - rowWidth / 2;
                           } else {
                              rowWidth = width;
                           }

                           if (Unit.keeperHoldTime > 0) {
                              baseX = this.blockLeft(ball, width);
                              rowWidth = width;
                           }

                           targetX = (8 - col) * rowWidth / 9 + baseX + rowWidth / 9 / 2;
                           group[this.grid[col][row]].slotX = targetX;
                           int span;
                           if (ownTeamLeads && GameState.carrier != null) {
                              if (ball.targetY < 727562 && Unit.keeperHoldTime == 0) {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = ball.targetY + span / 2 - row * span / 9 - span / 9 / 2;
                                 if (targetY < 142000) {
                                    targetY = 142000;
                                 }

                                 if (targetY > 1274000) {
                                    targetY = 1274000;
                                 }
                              } else {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = lineY - (row - this.minRow) * span / (this.maxRow - this.minRow + 1) - jitter;
                              }

                              if (ownTeamLeads) {
                                 targetY += GeometryMath.absValue(444000 - targetX);
                              }
                           } else {
                              if (ball.targetY > 1177500 && Unit.keeperHoldTime == 0) {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = lineY - (row - this.minRow) * span / (this.maxRow - this.minRow + 1) - jitter;
                              } else if (ownTeamLeads) {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = ball.targetY + span / 2 - row * span / 9 - span / 9 / 2;
                                 if (targetY > lineY) {
                                    targetY = lineY;
                                 }
                              } else if (ball.targetY > 708000 && Unit.keeperHoldTime == 0) {
                                 span = MapViewport.formationSpans[group[0].group.side];
                                 targetY = ball.targetY + span / 4 - row * span / 9 - span / 9 / 2;
                                 if (targetY > lineY) {
                                    targetY = lineY;
                                 }
                              } else {
                                 int timeIndex;
                                 if (group[0].group.controlType == 1) {
                                    timeIndex = 0;
                                 } else {
                                    timeIndex = 1;
                                 }

                                 if (ball.targetY > 708000) {
                                    span = this.startTimes[timeIndex];
                                 } else if (ball.targetY < 408000) {
                                    span = this.endTimes[timeIndex];
                                 } else {
                                    span = (this.endTimes[timeIndex] - this.startTimes[timeIndex]) / 1000 * (708000 - ball.targetY) / 300 + this.startTimes[timeIndex];
                                 }

                                 if (ball.targetY < 408000 && Unit.keeperHoldTime == 0) {
                                    targetY = ball.targetY + span / 1000 * GameConfig.delayTable[group[0].group.gameLevel] - row * span / 9 - span / 9 / 2;
                                 } else {
                                    targetY = 648000 - row * span / 9 - span / 9 / 2;
                                 }
                              }

                              if (ownTeamLeads) {
                                 targetY += GeometryMath.absValue(444000 - targetX);
                              }
                           }

                           // Keeps every side 1 slot at least 10000 short of the line.
                           if (targetY > lineY) {
                              targetY = lineY - 10000;
                           }

                           group[this.grid[col][row]].slotY = lineY - span * (row - this.minRow) / (this.maxRow - this.minRow + 1) - jitter;
                           // Side 1 pulls slotY in by a third of the x distance rather than a
                           // half.
                           group[this.grid[col][row]].slotY += GeometryMath.absValue(444000 - targetX) / 3;
                        }

                        // The final slot move goes through the y clamp.
                        moveClamped(group[this.grid[col][row]], targetX, targetY);
                     }
                  }
               }
            }

            // Caps the count so the -1 terminator always has a slot.
            if (this.movedCount > this.movedIndices.length - 1) {
               this.movedCount = this.movedIndices.length - 1;
            }

            this.movedIndices[this.movedCount] = -1;
         }

         // If the ball is in this side's corner zone, three units nearest the far point are pulled
         // back. If it is outside the penalty area and deep (y below 468000 for side 0, above 948000
         // for side 1), two are. The unit nearest the ball is never pulled.
         if (MapViewport.inCornerZone(ball.posX, ball.posY, side) || !MapViewport.inPenaltyArea(ball.posX, ball.posY, side) && (side == 0 && ball.posY < 468000 || side == 1 && ball.posY > 948000)) {
            int count;
            if (MapViewport.inCornerZone(ball.posX, ball.posY, side)) {
               count = 3;
            } else {
               count = 2;
            }

            // The nearest unit's index is copied before the next findNearest call overwrites the
            // shared result.
            int nearest = findNearest(group, ball.posX, ball.posY, 1, false, false)[0];
            if (side == 0) {
               int[] backs = findNearest(group, 444000, 228000, count, false, false);

               for(int i = 0; i < count; ++i) {
                  if (backs[i] != nearest) {
                     // Random x from 203000 plus randomInt(482000), placed 10000 past the line.
                     int x = MathUtils.randomInt(482000) + 203000;
                     moveClamped(group[backs[i]], x, lineY + 10000);
                  }
               }
            } else {
               int[] backs = findNearest(group, 444000, 1187000, count, false, false);

               for(int i = 0; i < count; ++i) {
                  if (backs[i] != nearest) {
                     int x = MathUtils.randomInt(482000) + 203000;
                     moveClamped(group[backs[i]], x, lineY - 10000);
                  }
               }
            }
         }
      }

      if (ball.heightMilli > 30000) {
         // Only for a ball above 30000, the unit nearest its shadow, counting sidelined units, is
         // sent under it unless that unit is controlled or the receiver.
         int index = findNearest(group, ball.shadowX, ball.shadowY, 1, true, false)[0];
         if (!group[index].equals(GameState.controlledUnit) && !group[index].equals(Unit.receiver)) {
            int firstLevel = Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][GameState.teams[0].index]];
            // The roll is seeded by shadowX and ranges over the sum of both teams' levels, so both
            // groups' calls for the same shadow see the same roll.
            int roll = randomBelow(Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][GameState.teams[1].index]] + firstLevel, ball.shadowX);
            int pull;
            // A roll below firstLevel holds back a teams[0] unit, and a roll above it holds back a
            // teams[1] unit. An exact tie is settled by the parity of shadowX plus side.
            if (roll < firstLevel) {
               if (GameState.teams[0].equals(group[index].group)) {
                  pull = -1;
               } else {
                  pull = 0;
               }
            } else if (roll > firstLevel) {
               if (GameState.teams[1].equals(group[index].group)) {
                  pull = -1;
               } else {
                  pull = 0;
               }
            } else if ((ball.shadowX + group[index].group.side) % 2 == 0) {
               pull = -1;
            } else {
               pull = 0;
            }

            // A pull of 0 targets the shadow itself; -1 targets a point 12 table units back along
            // the ball's direction.
            int dx = pull * 12 * GeometryMath.cosineTable[ball.direction / 1000];
            int dy = pull * 12 * GeometryMath.sineTable[ball.direction / 1000];
            moveClamped(group[index], dx + ball.shadowX, dy + ball.shadowY);
         }
      }

      // assignMoves runs last with the same skip indices, so group[0]'s move overrides any earlier
      // one this call.
      this.assignMoves(group, ball, side, skipIndices);
   }

   /**
    * Warps the grid into one half (side 0 from x 44000, y 768000; side 1 mirrored from 844000,
    * 648000), then warps units onto the route points of the zone for attacking or defending. Route
    * points claim units by destination, so they override the grid for the units they take.
    */
   public void arrange(Unit[] group, int side, int attackingSide) {
      if (side == 0) {
         this.placeGrid(group, side, 44000, 768000, 800000, 320000, true, true);
         if (side == attackingSide) {
            moveToSlots(group, 0, true);
         } else {
            moveToSlots(group, 1, true);
         }
      } else {
         this.placeGrid(group, side, 844000, 648000, 800000, 320000, true, true);
         if (side == attackingSide) {
            moveToSlots(group, 2, true);
         } else {
            moveToSlots(group, 3, true);
         }
      }

   }

   /**
    * Warps both groups onto route zones 4 to 7; the non-attacking group also sends group[0] to its
    * goal-side line.
    */
   public void arrangeBlocked(Unit[] group, int side, int attackingSide) {
      if (side == attackingSide) {
         if (side == 0) {
            moveToSlots(group, 4, true);
         } else {
            moveToSlots(group, 6, true);
         }
      } else if (side == 0) {
         moveToSlots(group, 5, true);
         group[0].moveToAndStop(444000, 1320000);
      } else {
         moveToSlots(group, 7, true);
         group[0].moveToAndStop(444000, 95000);
      }

   }

   /**
    * The attacking group's grid starts at y 551500 (side 0) or 864500 (side 1); the other group's
    * starts at 708000. group[0] is placed on its line in both.
    */
   public void arrangeDefense(Unit[] group, int side, int attackingSide) {
      if (side == attackingSide) {
         if (side == 0) {
            this.placeGrid(group, side, 44000, 551500, 800000, 320000, true, true);
         } else {
            this.placeGrid(group, side, 844000, 864500, 800000, 320000, true, true);
         }
      } else if (side == 0) {
         this.placeGrid(group, side, 44000, 708000, 800000, 320000, true, true);
      } else {
         this.placeGrid(group, side, 844000, 708000, 800000, 320000, true, true);
      }

   }

   /**
    * As arrangeDefense, but the attacking group leaves group[0] unmoved, since the grid never
    * places index 0.
    */
   public void arrangeDefenseAlt(Unit[] group, int side, int attackingSide) {
      if (side == attackingSide) {
         if (side == 0) {
            this.placeGrid(group, side, 44000, 551500, 800000, 320000, true, false);
         } else {
            this.placeGrid(group, side, 844000, 864500, 800000, 320000, true, false);
         }
      } else if (side == 0) {
         this.placeGrid(group, side, 44000, 708000, 800000, 320000, true, true);
      } else {
         this.placeGrid(group, side, 844000, 708000, 800000, 320000, true, true);
      }

   }

   /**
    * The free-kick y picks between a grid at a set depth and route zones 8 to 11, with the
    * threshold 708000 reflected for side 1. The non-attacking group then sends group[0] to its
    * goal-side line.
    */
   public void arrangeEnd(Unit[] group, int side, int attackingSide) {
      if (side == attackingSide) {
         if (side == 0) {
            if (Unit.freeKickY >= 708000) {
               this.placeGrid(group, side, 44000, 395000, 800000, 320000, true, true);
            } else {
               moveToSlots(group, 8, true);
            }
         } else if (Unit.freeKickY <= 708000) {
            this.placeGrid(group, side, 844000, 1021000, 800000, 320000, true, true);
         } else {
            moveToSlots(group, 10, true);
         }
      } else if (side == 0) {
         if (Unit.freeKickY >= 708000) {
            moveToSlots(group, 9, true);
         } else {
            this.placeGrid(group, side, 44000, 812333, 800000, 320000, true, true);
         }

         group[0].moveToAndStop(444000, 1320000);
      } else {
         if (Unit.freeKickY <= 708000) {
            moveToSlots(group, 11, true);
         } else {
            this.placeGrid(group, side, 844000, 603667, 800000, 320000, true, true);
         }

         group[0].moveToAndStop(444000, 95000);
      }

   }
}
