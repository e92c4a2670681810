/*
 * Simulates the ball's flight in fixed-point integers, where 1280000 is one full turn and sine and
 * cosine tables are indexed by angle/1000. kick() fixes direction, elevation and power, then
 * predicts the landing point and shadow. update() evaluates a height parabola from originHeight
 * over the time in anim_cell. On touching the ground it scales power by boundSpeed and calls
 * kick() again, and it stops the ball once power is under 500. Per-type parameters sit in static
 * arrays indexed by classID; column 6 ("CUSTOM") is the one loadSettings and saveSettings persist
 * and TuningOptions edits. kickObject() decides which unit takes the ball on contact.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.GeometryMath;
import net.talbera.android.psdx.app.MathUtils;

public class Ball extends GameObject {
   public static final String[] typeNames = {
      "NORMAL",
      "NO CURVE",
      "BRAZUCO", "GRAVITY", "MAGIC", "NIRVANA", "CUSTOM", "JABULAMI", "TELST18",
   };
   
   /**
    * Per-type curve rate; curve() scales it by frame time and the owner's technique.
    */
   public static int curling[] = {
      2500, 0, 2500, 7500, 10000, 25000, 2500, 2500, 2500
   };

   /**
    * Per-type speed kept on a bounce, in thousandths: update() multiplies power by it, so 800
    * keeps 80%.
    */
   public static int boundSpeed[] = {
      800, 800, 800, 600, 900, 1000, 800, 800, 800
   };

   // How far (in 1280000 per turn) the cross key must point off the ball's direction to curl it
   public static int sensitivity[] = {
      20000, 40000, 4000, 32000, 8000, 0, 20000, 4000, 4000
   };

   /**
    * Per-type downward acceleration, used by the height parabola in update() and estimateHeight()
    * and by the flight-time formula in kick() and aim().
    */
   public static int gravity[] = {
      10000, 10000, 8500, 17750, 7000, 20500, 5000, 8500, 8500
   };

   /**
    * Per-type sprite index; getImageOffset multiplies it by the 14-wide sprite.
    */
   public static int imageIds[] = {
      0, 1, 15, 3, 4, 5, 6, 2, 16
   };

   /**
    * Per-type bounce rule read in update(): 0 keeps the direction, 1 turns it by a random signed
    * 160000, 2 and 3 turn it a quarter turn either way, 4 reverses it.
    */
   public static int bounceModes[] = {
      0, 0, 0, 0, 0, 0, 0, 0, 0
   };

   /**
    * Rows are 0 image, 1 curling, 2 bound speed, 3 sensitivity, 4 gravity, 5 bounce mode. They are
    * the arrays above, so writing through either name changes the same data.
    */
   public static int settingTables[][] = new int[][] {
      imageIds, curling, boundSpeed, sensitivity, gravity, bounceModes
   };

   public static final int[] frameSequences[] = {{0, 1, 2}, {0, 1, 2}};

   public int classID; // ball type, index into the setting tables
   public boolean locked; // ignores contacts while no exclusive unit is set
   public boolean foulPending; // set by a foul until the free kick is taken
   public int prevX, prevY, prevHeight; // position before the last update
   public Unit holder; // unit whose movement is added to the ball's movement
   public Unit exclusiveUnit; // when set, the only unit the ball reacts to
   public int targetX, targetY; // landing point of the current shot
   public int shadowX, shadowY;
   public int originHeight; // ball height at the start of the shot
   public int direction, elevation, flightAngle; // shot direction, shot elevation, current pitch of the flight
   public int power, kickPower; // current ball speed, speed at the start of the shot
   public int frameCounter;

   // 1 on contact with a new unit, 2 on contact with the holder, 0 otherwise
   public int gesture = 0;
   public Unit currentPlayer;
   public Unit previousPlayer;

   /**
    * The row is the second argument; for example lookupSetting(3, 4) reads gravity[3], which is
    * 17750.
    */
   public static int lookupSetting(int type, int table) {
      return settingTables[table][type];
   }

   /**
    * Fills only column 6, from record 0 fields 49 to 54, in the same order saveSettings writes
    * them.
    */
   public static void loadSettings(net.talbera.android.psdx.app.SaveData saveData) {
      // Curve option
      imageIds[6] = saveData.readRecordInt(0, 49);
      curling[6] = saveData.readRecordInt(0, 50);
      boundSpeed[6] = saveData.readRecordInt(0, 51);
      sensitivity[6] = saveData.readRecordInt(0, 52);
      gravity[6] = saveData.readRecordInt(0, 53);
      bounceModes[6] = saveData.readRecordInt(0, 54);
   }

   public static void saveSettings(net.talbera.android.psdx.app.SaveData saveData) {
      // Curve option
      saveData.writeInt(0, 49, imageIds[6]);
      saveData.writeInt(0, 50, curling[6]);
      saveData.writeInt(0, 51, boundSpeed[6]);
      saveData.writeInt(0, 52, sensitivity[6]);
      saveData.writeInt(0, 53, gravity[6]);
      saveData.writeInt(0, 54, bounceModes[6]);
   }

   /**
    * One frame's x step: power scaled to frame time (elapsed/25), times cos(elevation) for the
    * ground share, times cos(direction). Angles are wrapped into 0..1279999 first so the table
    * index stays in 0..1279.
    */
   public int computeDx() {
      elevation = (elevation + 1280000) % 1280000;
      elevation = GeometryMath.absValue(elevation);
      direction = (direction + 1280000) % 1280000;
      direction = GeometryMath.absValue(direction);
      int dx = power * GameState.elapsed / 25 * GeometryMath.cosineTable[elevation / 1000] / 1000 * GeometryMath.cosineTable[direction / 1000] / 1000;
      // When a holder with a target is set, the holder's own step along its heading is added, so
      // the ball moves with the unit.
      if (holder != null && holder.target != null) {
         holder.heading = (holder.heading + 1280000) % 1280000;
         holder.heading = GeometryMath.absValue(holder.heading);
         dx = dx + holder.speed * GameState.elapsed / 25 * GeometryMath.cosineTable[holder.heading / 1000] / 1000;
      }
      return dx;
   }

   /**
    * Same as computeDx but uses the sine of the direction, and of the holder's heading, for the y
    * axis.
    */
   public int computeDy() {
      elevation = (elevation + 1280000) % 1280000;
      elevation = GeometryMath.absValue(elevation);
      direction = (direction + 1280000) % 1280000;
      direction = GeometryMath.absValue(direction);
      int dy = power * GameState.elapsed / 25 * GeometryMath.cosineTable[elevation / 1000] / 1000 * GeometryMath.sineTable[direction / 1000] / 1000;
      if (holder != null && holder.target != null) {
         holder.heading = (holder.heading + 1280000) % 1280000;
         holder.heading = GeometryMath.absValue(holder.heading);
         dy = dy + holder.speed * GameState.elapsed / 25 * GeometryMath.sineTable[holder.heading / 1000] / 1000;
      }
      return dy;
   }

   public int getImageOffset() {
      return imageIds[classID] * 14;
   }

   public void setClassID(int classID) {
      this.classID = classID;
   }

   // Time until the ball reaches the goal line of the given team, -1 if it does not move toward it
   public int timeToGoalLine(Puzzle team) {
      // End 0 measures to y 82000, end 1 to y 1334000.
      int distance = team.end == 0 ? 82000 - posY : 1334000 - posY;
      // This is computeDy's ball term, without wrapping the angles or adding the holder's
      // movement. For example, a distance of 10000 at speed 500 is 20 whole frames, which returns
      // 20·elapsed.
      int speed = power * GameState.elapsed / 25 * GeometryMath.cosineTable[elevation / 1000] / 1000 * GeometryMath.sineTable[direction / 1000] / 1000;
      // Only the y speed counts. Integer division truncates to whole frames. A y speed away from
      // the line gives -1.
      return speed == 0 || distance / speed < 0 ? -1 : distance / speed * GameState.elapsed;
   }

   // Advance the ball by one frame
   public void update() {
      prevHeight = heightMilli;
      // anim_cell is the time since the last kick or bounce, the t of the height parabola below.
      anim_cell += GameState.elapsed;
      if (anim_cell < 0) anim_cell = 0;
      // Cycles 0..149 for the three-frame sequences, which is 50 counts per frame.
      frameCounter = (frameCounter + 1) % (frameSequences[state].length * 50);
      if (power > 0) {
         loopTick = frameCounter * GameState.elapsed / 50 % frameSequences[state].length;
         elevation = (elevation + 1280000) % 1280000;
         elevation = GeometryMath.absValue(elevation);
         // Height = originHeight + (kickPower·sin(elevation)·t − gravity/2·t²)·40, so the ball
         // rises, then falls below 0 when it lands.
         heightMilli = originHeight + (anim_cell * kickPower / 1000 * GeometryMath.sineTable[elevation / 1000] / 1000 -
                                       gravity[classID] / 2 * anim_cell / 1000 * anim_cell / 1000) * 40;
         // Bounce on the ground
         if (heightMilli < 0) {
            // The bounce sound plays only when the vertical part of the speed,
            // power·sin(elevation)/1000, exceeds 1000.
            if (power * GeometryMath.sineTable[elevation / 1000] / 1000 > 1000) {
               GameState.soundPlayer.playSound(4);
            }
            // For example, power 5000 with boundSpeed 800 leaves 4000; the result is then capped
            // at 7000.
            power = power * boundSpeed[classID] / 1000;
            if (power > 7000) power = 7000;
            // An elevation past half a turn is mirrored, for example 1200000 becomes 80000, so the
            // next arc starts upward.
            if (elevation > 640000) {
               elevation = 1280000 - elevation;
               elevation = (elevation + 1280000) % 1280000;
               elevation = GeometryMath.absValue(elevation);
            }
            switch (bounceModes[classID]) {
               case 1:
                  direction = ((MathUtils.randomInt(2) * 2 - 1) * 320 * 500 + (direction + 1280000)) % 1280000;
                  break;
               case 2:
                  direction = (direction + 1280000 - 320000) % 1280000;
                  break;
               case 3:
                  direction = (direction + 320000) % 1280000;
                  break;
               case 4:
                  direction = (direction + 640000) % 1280000;
                  break;
               default:
                  break;
            }
            // With the height at 0, kick() takes the ground as the new originHeight and restarts
            // the parabola from anim_cell 0 with the reduced power.
            heightMilli = 0;
            kick(direction, elevation, power);
         }
      }
      // At rest: below speed 500 and on the ground, the ball stops, drops its holder and returns
      // to state 0.
      if (power < 500 && heightMilli <= 0) {
         power = 0;
         heightMilli = 0;
         holder = null;
         setState(0);
         gesture = 0;
      }
      // The position before the move is kept for readers of prevX and prevY.
      prevX = posX;
      prevY = posY;
      posX += computeDx();
      posY += computeDy();
      // Pitch of the current velocity: vertical kickPower·sin − gravity·t against horizontal
      // kickPower·cos. The result is scaled by 1280000/6284, with 3142 as π in thousandths, into
      // turn units.
      flightAngle = GeometryMath.arcTangentMilli(
            kickPower * GeometryMath.sineTable[elevation / 1000] / 1000 - gravity[classID] * anim_cell / 1000,
            kickPower * GeometryMath.cosineTable[elevation / 1000] / 1000) * 320 * 4 * 1000 / 2 / 3142;
   }

   // Aim at the given angle
   public void aim(int angle) {
      // Sets a new direction but keeps elevation, kickPower and originHeight. It redoes kick()'s
      // landing prediction without restarting the flight.
      elevation = (elevation + 1280000) % 1280000;
      elevation = GeometryMath.absValue(elevation);
      direction = angle;
      direction = (direction + 1280000) % 1280000;
      direction = GeometryMath.absValue(direction);

      // Calculate time until hit ground
      long time = (kickPower * GeometryMath.sineTable[elevation / 1000] / 1000 +
                   GeometryMath.scaledSqrt(
                           kickPower * kickPower / 1000 * GeometryMath.sineTable[elevation / 1000] / 1000 *
                           GeometryMath.sineTable[elevation / 1000] +
                           gravity[classID] * 2 * originHeight / 1000, 1L)) * 1000L / gravity[classID] * 1000L / GameState.elapsed;
      // The flight time from the projectile formula (v·sinθ + √((v·sinθ)² + 2·g·h0))/g is
      // converted to frames ×1000, and negative results are clamped to 0.
      if (time < 0) time = 0;

      // Calculate target object x,y
      Unit holderTemp = holder;
      holder = null; // must be set to null for computeDx(), computeDy()
      // computeDx() gives one frame's step, so step·time/1000 is the whole ground travel.
      targetX = posX + computeDx() * (int) time / 1000;
      targetY = posY + computeDy() * (int) time / 1000;

      // Calculate shadow x,y
      shadowX = targetX - GeometryMath.cosineTable[direction / 1000] * 10;
      shadowY = targetY - GeometryMath.sineTable[direction / 1000] * 10;

      holder = holderTemp;
      // Assigned directly rather than through setState, so anim_cell, and with it the current
      // parabola, is not reset.
      state = 1;
   }

   // Change ball curve by adjusting target position
   public void curve(int sign, Unit owner) {
      // The turn per frame is curling scaled to frame time, then by technique percent and a factor
      // of 1.2. For example, curling 2500, elapsed 25 and technique 50 give 2500·50/100·120/100 =
      // 1500.
      int amount = curling[classID] * GameState.elapsed / 25;
      amount = amount * owner.technique / 100 * 120 / 100;
      // Negative curling or technique gives no curve instead of turning the other way.
      if (amount < 0) amount = 0;

      // Rotate the target point around the ball
      if (sign == 1) {
         // Sign 1 turns the direction back by amount and rotates the target offset around the ball
         // by the same angle.
         direction = direction - amount;
         direction = (direction + 1280000) % 1280000;
         // Table index for −amount. For example, amount 1500 gives 1280 − 1 = 1279.
         int angle = (1280 - amount / 1000) % 1280;
         // Standard 2D rotation of the offset: x·cos − y·sin, x·sin + y·cos, in thousandths.
         int dxTemp = (targetX - posX) * GeometryMath.cosineTable[angle] / 1000 - (targetY - posY) * GeometryMath.sineTable[angle] / 1000;
         int dyTemp = (targetX - posX) * GeometryMath.sineTable[angle] / 1000 +(targetY - posY) * GeometryMath.cosineTable[angle] / 1000;
         targetX = posX + dxTemp;
         targetY = posY + dyTemp;
      }
      else {
         direction = direction + amount;
         // amount is not negative here, so a plain modulo keeps the direction in range.
         direction = direction % 1280000;
         int angle = amount / 1000 % 1280;
         int dxTemp = (targetX - posX) * GeometryMath.cosineTable[angle] / 1000 - (targetY - posY) * GeometryMath.sineTable[angle] / 1000;
         int dyTemp = (targetX - posX) * GeometryMath.sineTable[angle] / 1000 + (targetY - posY) * GeometryMath.cosineTable[angle] / 1000;
         targetX = posX + dxTemp;
         targetY = posY + dyTemp;
      }
   }

   // Get ball height at the given timer value
   public int estimateHeight(int time) {
      // Starts from the current height and pitch rather than those of the kick, so time is
      // measured from now.
      int angle = (flightAngle + 1280000) % 1280000;
      int height = heightMilli;
      int distance = kickPower * time / 1000;
      return (GeometryMath.sineTable[angle / 1000] * distance / 1000 -
              gravity[classID] / 2 * time / 1000 * time / 1000) * 40 + height;
   }

   // Start shooting toward the given direction
   public void kick(int angle, int theta, int power) {
      // Both angles are wrapped into one turn before use, as in computeDx.
      direction = angle;
      direction = (direction + 1280000) % 1280000;
      direction = GeometryMath.absValue(direction);
      elevation = theta;
      elevation = (elevation + 1280000) % 1280000;
      elevation = GeometryMath.absValue(elevation);
      flightAngle = elevation;
      this.power = power;
      kickPower = this.power;
      anim_cell = 0;
      // The new parabola starts at the current height, with anim_cell 0 and speed kickPower.
      originHeight = heightMilli;
      long time = (kickPower * GeometryMath.sineTable[elevation / 1000] / 1000 +
                   GeometryMath.scaledSqrt(
                           kickPower * kickPower / 1000 * GeometryMath.sineTable[elevation / 1000] / 1000 *
                           GeometryMath.sineTable[elevation / 1000] +
                           gravity[classID] * 2 * originHeight / 1000, 1L)) * 1000L / gravity[classID] * 1000L / GameState.elapsed;
      // A negative flight time is clamped to 0, which leaves the target at the current position.
      if (time < 0) time = 0;
      Unit holderTemp = holder;
      // Clearing holder keeps the holder's movement out of the landing prediction.
      holder = null; // must be set to null for computeDx(), computeDy()
      targetX = posX + computeDx() * (int) time / 1000;
      targetY = posY + computeDy() * (int) time / 1000;
      shadowX = targetX - GeometryMath.cosineTable[direction / 1000] * 10;
      shadowY = targetY - GeometryMath.sineTable[direction / 1000] * 10;
      holder = holderTemp;
      // State 1 is flight. setState resets anim_cell only on a change, and it is already 0 here.
      setState(1);
   }

   // Handle contact between the ball and another object
   public void kickObject(GameObject target) {
      // With exclusiveUnit set, only that unit counts; otherwise any object counts while the ball
      // is unlocked.
      if (exclusiveUnit != null ? target.equals(exclusiveUnit) : !locked) {
         if (target instanceof Unit) {
            if (collideWith(target)) {
               if (target.equals(holder)) {
                  // Gesture 2 means touching the current holder again; gesture 1 means a new unit.
                  gesture = 2;
               }
               else {
                  gesture = 1;
               }
               // A unit with a positive actionDelay cannot play the ball, so its contact is
               // cancelled.
               if (((Unit) target).actionDelay > 0) {
                  gesture = 0;
               }
               else if (((Unit) target).state != 6) {
                  holder = (Unit) target;
                  // holder is set even when takeBall returns false; currentPlayer changes only
                  // when it returns true.
                  if (((Unit) target).takeBall(this)) {
                     setCurrentPlayer((Unit) target);
                  }
               }
            }
            // Release ball holder if not collide
            else if (target.equals(holder)) {
               // The holder moving out of reach clears the gesture.
               gesture = 0;
            }
         }
         else {
            // Contact with any object that is not a unit clears the gesture.
            gesture = 0;
         }
      }
   }

   public Ball() {
      init(false);
      currentPlayer = null;
      previousPlayer = null;
   }

   public void setCurrentPlayer(Unit player) {
      // previousPlayer moves only on a change to a different non-null player; passing null clears
      // currentPlayer but keeps previousPlayer.
      if (player != null && !player.equals(currentPlayer)) {
         previousPlayer = currentPlayer;
      }
      currentPlayer = player;
   }

   public void init(boolean locked) {
      anim_cell = 0;
      frameCounter = 0;
      loopTick = 0;
      // Reset to a fixed spot at rest on the ground, with no holder and no exclusive unit.
      posX = 444000;
      posY = 120000;
      heightMilli = 0;
      prevX = posX;
      prevY = posY;
      prevHeight = heightMilli;
      originHeight = 0;
      state = 0;
      power = 0;
      direction = 0;
      elevation = 0;
      flightAngle = 0;
      gesture = 0;
      this.locked = locked;
      exclusiveUnit = null;
      holder = null;
   }

   @Override
   public void setState(int newState) {
      // Unlike GameObject's version, loopTick is left alone, since update() recomputes it while
      // the ball moves.
      if (state != newState) {
         state = newState;
         anim_cell = 0;
      }
   }

   @Override
   public int getSpriteWidth() {
      return 14;
   }

   @Override
   public int getSpriteHeight() {
      return 14;
   }

   @Override
   public int getRadius() {
      return 7000;
   }

   @Override
   public int getHeight() {
      return 14000;
   }

   public int getFrameOffset() {
      // Frame position in the sprite strip at 14 per frame, for example loopTick 2 in state 1
      // gives 28.
      return frameSequences[state][loopTick] * 14;
   }
}
