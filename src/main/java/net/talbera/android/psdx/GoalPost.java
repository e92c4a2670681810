/*
 * Four animated goal-post sprites at fixed positions from baseXs and baseYs, each placed 36000
 * further along y. create() builds all four and puts them in state 1. tick() then alternates that
 * state's two frames every 200 time units. Radius and height are 0, so the ball's collideWith test
 * never registers a hit against a post.
 */
package net.talbera.android.psdx;

public class GoalPost extends GameObject {
   public int index;
   public final static int baseXs[] = {
       23000, 837000, 23000, 837000,
   };
   public final static int baseYs[] = {
       49000, 49000, 1297000, 1297000,
   };
   public static GoalPost[] create() {
      GoalPost posts[] = {
           new GoalPost(0), new GoalPost(1), new GoalPost(2), new GoalPost(3),
      };
      for (int i = 0; i < posts.length; i++) {
         posts[i].setState(1);
      }
      return posts;
   }

   public GoalPost(int index) {
      this.index = index;
      posX = baseXs[index];
      posY = baseYs[index] + 36000;
   }

   @Override
   public int getSpriteWidth() {
      return 16;
   }

   @Override
   public int getSpriteHeight() {
      return 36;
   }

   @Override
   public int getRadius() {
      return 0;
   }

   @Override
   public int getHeight() {
      return 0;
   }

   public int getOrientation() {
      return 0;
   }

   public static final int[] frameSequences[] = {{0}, {0, 1}};
   public int getFrameOffset() {
      return frameSequences[state][loopTick] * 16;
   }

   public void tick() {
      // The frame is chosen from anim_cell before elapsed is added. In state 1, anim_cell 0..199
      // shows frame 0 and 200..399 shows frame 1.
      loopTick = anim_cell / 200 % frameSequences[state].length;
      anim_cell = anim_cell + GameState.elapsed;
      // Wrapping with modulo keeps leftover time, so 410 becomes 10 rather than 0.
      if (anim_cell >= frameSequences[state].length * 200) {
         anim_cell = anim_cell % (frameSequences[state].length * 200);
      }
   }
}
