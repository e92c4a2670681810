/*
 * Handles the goal frames at both ends of the pitch and the aiming targets near them.
 * hitGoalFrames checks the ball's step from prevX/prevY to posX/posY against the crossbar, then
 * the posts, then the net walls and roof of the goal between y 60000 and 82000, then the same
 * parts at 1334000..1356000, playing sounds and calling GameState.resetPlay on frame hits.
 * pushOutOfGoals moves a unit clear of the same frames. The static target coordinates are set by
 * resetTargets, nudged for a human team by moveTargetLeft and moveTargetRight, and moved on each
 * moveTargets call for computer teams or from the penalty aim.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.GeometryMath;
import net.talbera.android.psdx.app.MathUtils;

public class ShotZones extends GameObject
{
    /**
     * The x of the aiming target at the low-y goal; southX is its twin at the high-y goal, and
     * northY and southY hold their y.
     */
    public static int northX;
    public static int southX;
    public static int northY;
    public static int midLine;
    public static int upperBound;
    public static int southY;
    /**
     * Both step sizes scale with GameState.elapsed. For example, an elapsed of 50 gives 5000 for
     * each. createAll recomputes them from the current elapsed.
     */
    public static int decayAmount = 100000 * GameState.elapsed / 1000;
    public static int halfStepAmount = 200000 * GameState.elapsed / 1000 / 2;
    public static int targetHeight;
    /**
     * Time left before the posts at y 82000 can register another hit; cooldownB does the same for
     * the posts at y 1334000. A post hit sets it to three times GameState.elapsed and each
     * hitGoalFrames call subtracts elapsed first, so with an elapsed of 50 the posts are skipped
     * on the next two calls and checked again on the third.
     */
    public static int cooldownA;
    public static int cooldownB;
    /**
     * Index from 0 to 4 into the per-kind tables below.
     */
    public int kind;
    public static final int[] spinRates = {0, 0, 0, 0, 132};
    public static final int[] angleTable = {0, 70, 146, 24, 24};
    public static final int[] widths = {138, 138, 138, 6, 6};
    public static final int[] heights = {70, 76, 24, 46, 46};
    public static final int[] startXs = {375000, 375000, 375000, 375000, 507000};
    public static final int[] startYOffsets = {14000, 1280000, 14000, 38000 , 38000};
    public static final int[] radii = {46000, 76000, 67000, 46000, 46000};

    /**
     * 444000 sits midway in the 344000..544000 range that the moves below keep the target x
     * within.
     */
    public static void resetTargets()
    {
        ShotZones.northX = 444000;
        ShotZones.northY = 83000;
        ShotZones.southX = 444000;
        ShotZones.southY = 1332000;
        ShotZones.midLine = 358000;
        ShotZones.upperBound = 520000;
        ShotZones.targetHeight = 0;
    }

    public ShotZones(int kind)
    {
        this.kind = kind;
        this.posX = ShotZones.startXs[kind];
        // E.g. kind 0 starts at y 14000 + 46000 = 60000 and kind 1 at 1280000 + 76000 = 1356000.
        this.posY = ShotZones.startYOffsets[kind] + ShotZones.radii[kind];
    }

    @Override
    public int getSpriteWidth()
    {
        return ShotZones.widths[this.kind];
    }

    @Override
    public int getSpriteHeight()
    {
        return ShotZones.heights[this.kind];
    }

    @Override
    public int getRadius()
    {
        return 0;
    }

    @Override
    public int getHeight()
    {
        return 0;
    }

    /**
     * At most one frame hit is handled per call: a crossbar or post hit at the low-y goal skips
     * every check at the high-y goal, including the countdown of cooldownB. Frame hits play sound
     * 6, call GameState.resetPlay and set the ball's anim_cell to 0; net hits play sound 4 only.
     */
    public static void hitGoalFrames(Ball ball)
    {
        ShotZones.cooldownA -= GameState.elapsed;
        if (ShotZones.cooldownA < 0)
        {
            ShotZones.cooldownA = 0;
        }
        // Crossbar hits are not held back by a cooldown and do not start one.
        if (ShotZones.hitCrossbar(ball, 378000, 509000, 82000, true))
        {
            GameState.soundPlayer.playSound(6);
            GameState.resetPlay();
            GameState.ball.anim_cell = 0;
        }
        else if (ShotZones.cooldownA == 0 && ShotZones.hitPost(ball, 378000, 82000, true))
        {
            GameState.soundPlayer.playSound(6);
            GameState.resetPlay();
            ShotZones.cooldownA = GameState.elapsed * 3;
            GameState.ball.anim_cell = 0;
        }
        else if (ShotZones.cooldownA == 0 && ShotZones.hitPost(ball, 509000, 82000, true))
        {
            GameState.soundPlayer.playSound(6);
            GameState.resetPlay();
            ShotZones.cooldownA = GameState.elapsed * 3;
            GameState.ball.anim_cell = 0;
        }
        else
        {
            // The non-short-circuit | runs all four net checks, so the ball can be corrected
            // against several faces in one call while the sound still plays once; the faces are
            // the back at y 60000, the sides at x 378000 and 509000, and the roof over that box.
            boolean soundPlayed = ShotZones.hitNetWall(ball, 378000, 60000, 509000, 60000) | ShotZones.hitNetWall(ball, 378000, 60000, 378000, 82000) | ShotZones.hitNetWall(ball, 509000, 60000, 509000, 82000) | ShotZones.hitNetRoof(ball, 378000, 60000, 509000, 82000);
            if (soundPlayed)
            {
                GameState.soundPlayer.playSound(4);
            }
            // Counted down only here, on calls where the low-y goal had no frame hit.
            ShotZones.cooldownB -= GameState.elapsed;
            if (ShotZones.cooldownB < 0)
            {
                ShotZones.cooldownB = 0;
            }
            if (ShotZones.hitCrossbar(ball, 378000, 509000, 1334000, true))
            {
                GameState.soundPlayer.playSound(6);
                GameState.resetPlay();
                GameState.ball.anim_cell = 0;
            }
            else if (ShotZones.cooldownB == 0 && ShotZones.hitPost(ball, 378000, 1334000, true))
            {
                GameState.soundPlayer.playSound(6);
                GameState.resetPlay();
                ShotZones.cooldownB = GameState.elapsed * 3;
                GameState.ball.anim_cell = 0;
            }
            else if (ShotZones.cooldownB == 0 && ShotZones.hitPost(ball, 509000, 1334000, true))
            {
                GameState.soundPlayer.playSound(6);
                GameState.resetPlay();
                ShotZones.cooldownB = GameState.elapsed * 3;
                GameState.ball.anim_cell = 0;
            }
            else
            {
                // High-y goal nets: the back at y 1356000, the sides between 1334000 and 1356000,
                // and the roof over that box.
                soundPlayed = ShotZones.hitNetWall(ball, 378000, 1356000, 509000, 1356000) | ShotZones.hitNetWall(ball, 378000, 1334000, 378000, 1356000) | ShotZones.hitNetWall(ball, 509000, 1334000, 509000, 1356000) | ShotZones.hitNetRoof(ball, 378000, 1334000, 509000, 1356000);
                if (soundPlayed)
                {
                    GameState.soundPlayer.playSound(4);
                }
            }
        }
    }

    /**
     * Treats each goal as a back line across x 382000..505000 plus two 8000-wide side blocks at x
     * 374000..382000 and 505000..513000, which run from the goal line to the back line and are
     * centred on the post positions that hitGoalFrames uses. Each overlapping face moves the unit
     * to the side its centre is on. Units with role 1 are also held between the goal lines.
     */
    public static void pushOutOfGoals(Unit unit)
    {
        int radius = unit.getRadius();
        // Only units whose edge at posY - radius lies below 82000 are checked against the low-y
        // goal.
        if (unit.posY - radius < 82000)
        {
            if (unit.posX + radius > 382000 && unit.posX - radius < 505000)
            {
                // The side of the back line the centre is on decides the push: with radius 5000, a
                // centre at 59000 moves to 55000 and one at 61000 moves to 65000.
                if (unit.posY < 60000 && unit.posY + radius > 60000)
                {
                    unit.posY = 60000 - radius;
                }
                else if (unit.posY - radius < 60000 && unit.posY > 60000)
                {
                    unit.posY = 60000 + radius;
                }
            }
            if (unit.posY + radius > 60000 && unit.posY - radius < 82000)
            {
                // The faces are tried in order outer left, inner left, inner right, outer right,
                // and only the first match moves the unit; e.g. radius 6000 at x 370000 overlaps
                // 374000 and moves to 368000.
                if (unit.posX < 374000 && unit.posX + radius > 374000)
                {
                    unit.posX = 374000 - radius;
                }
                else if (unit.posX - radius < 382000 && unit.posX > 382000)
                {
                    unit.posX = 382000 + radius;
                }
                else if (unit.posX < 505000 && unit.posX + radius > 505000)
                {
                    unit.posX = 505000 - radius;
                }
                else if (unit.posX - radius < 513000 && unit.posX > 513000)
                {
                    unit.posX = 513000 + radius;
                }
            }
            // A unit centred past 82000 whose edge overlaps the front of a side block is set to
            // 82000 + radius.
            if (unit.posY - radius < 82000 && unit.posY > 82000 && (unit.posX + radius > 374000 && unit.posX - radius < 382000 || unit.posX + radius > 505000 && unit.posX - radius < 513000))
            {
                unit.posY = 82000 + radius;
            }
        }
        // Mirror of the checks above for the goal between 1334000 and 1356000, with the pushes
        // reversed in y.
        if (unit.posY + radius > 1334000)
        {
            if (unit.posX + radius > 382000 && unit.posX - radius < 505000)
            {
                if (unit.posY < 1356000 && unit.posY + radius > 1356000)
                {
                    unit.posY = 1356000 - radius;
                }
                else if (unit.posY - radius < 1356000 && unit.posY > 1356000)
                {
                    unit.posY = 1356000 + radius;
                }
            }
            if (unit.posY + radius > 1334000 && unit.posY - radius < 1356000)
            {
                if (unit.posX < 374000 && unit.posX + radius > 374000)
                {
                    unit.posX = 374000 - radius;
                }
                else if (unit.posX - radius < 382000 && unit.posX > 382000)
                {
                    unit.posX = 382000 + radius;
                }
                else if (unit.posX < 505000 && unit.posX + radius > 505000)
                {
                    unit.posX = 505000 - radius;
                }
                else if (unit.posX - radius < 513000 && unit.posX > 513000)
                {
                    unit.posX = 513000 + radius;
                }
            }
            if (unit.posY + radius > 1334000 && unit.posY < 1334000 && (unit.posX + radius > 374000 && unit.posX - radius < 382000 || unit.posX + radius > 505000 && unit.posX - radius < 513000))
            {
                unit.posY = 1334000 - radius;
            }
        }
        // For role 1 the centre is clamped to 82000 + radius .. 1334000 - radius.
        if (unit.role == 1)
        {
            if (unit.posY > 1334000 - unit.getRadius())
            {
                unit.posY = 1334000 - unit.getRadius();
            }
            else if (unit.posY < 82000 + unit.getRadius())
            {
                unit.posY = 82000 + unit.getRadius();
            }
        }
    }

    /**
     * Catches the ball crossing the plane at height 46000 over the box, between the previous and
     * the current step, from either side; heightMilli is compared as the bottom of the ball and
     * heightMilli plus twice the radius as its top.
     */
    public static boolean hitNetRoof(Ball ball, int minX, int minY, int maxX, int maxY)
    {
        if (ball.posX > minX && ball.posX < maxX && ball.posY > minY && ball.posY < maxY)
        {
            // Coming down onto the roof, the ball is set on it at 46000 and kicked again with 40%
            // of its power, e.g. 2500 becomes 1000.
            if (ball.prevHeight >= 46000 && ball.heightMilli < 46000)
            {
                ball.heightMilli = 46000;
                ball.power = ball.power * 400 / 1000;
                // An elevation past 320000 becomes 1280000 minus the value, e.g. 1200000 becomes
                // 80000, before the new kick.
                if (ball.elevation > 320000)
                {
                    ball.elevation = 1280000 - ball.elevation;
                }
                ball.kick(ball.direction, ball.elevation, ball.power);
                return true;
            }
            // Rising into the roof from below, the top of the ball is placed at 46000, followed by
            // the same power cut and kick.
            if (ball.prevHeight + ball.getRadius() * 2 <= 46000 && ball.heightMilli + ball.getRadius() * 2 > 46000)
            {
                ball.heightMilli = 46000 - ball.getRadius() * 2;
                ball.power = ball.power * 400 / 1000;
                if (ball.elevation > 320000)
                {
                    ball.elevation = 1280000 - ball.elevation;
                }
                ball.kick(ball.direction, ball.elevation, ball.power);
                return true;
            }
        }
        return false;
    }

    /**
     * Bounces the ball off a crossbar along y lineY from lineX1 to lineX2 when its step crosses
     * that line while part of it is within the 46000..54000 height band. With autoReflect false it
     * only reports the crossing and leaves the ball unchanged.
     */
    public static boolean hitCrossbar(Ball ball, int lineX1, int lineX2, int lineY, boolean autoReflect)
    {
        int bx;
        // Rejects a ball whose bottom is above 54000 or whose top, heightMilli plus getHeight, is
        // below 46000.
        if (ball.heightMilli > 54000 || ball.heightMilli + ball.getHeight() < 46000)
        {
            return false;
        }
        if (GeometryMath.segmentsIntersect(lineX1, lineY, lineX2, lineY, ball.prevX, ball.prevY, ball.posX, ball.posY))
        {
            long[] isect = GeometryMath.lineIntersectionPoint(lineX1, lineY, lineX2, lineY, ball.prevX, ball.prevY, ball.posX, ball.posY);
            // If lineIntersectionPoint gives null, no hit is reported even though
            // segmentsIntersect matched.
            if (isect != null)
            {
                if (!autoReflect)
                {
                    return true;
                }
                ball.direction = GeometryMath.reflectAngle(lineX1, lineY, lineX2, lineY, ball.prevX, ball.prevY, ball.posX, ball.posY, 1280000);
                // The arcTangentMilli result over values built from kickPower, the sine and cosine
                // tables at elevation / 1000 and anim_cell is used only if the ball's centre,
                // heightMilli plus radius, lies above or below the band; otherwise the previous
                // elevation is kept.
                bx = GeometryMath.arcTangentMilli(ball.kickPower * 40 * GeometryMath.sineTable[ball.elevation / 1000] / 1000 - ball.anim_cell * 400, ball.kickPower * GeometryMath.cosineTable[ball.elevation / 1000] / 1000);
                if (ball.heightMilli + ball.getRadius() > 54000)
                {
                    // Over the bar, elevation becomes that result plus 320000 * (randomInt(3) + 2)
                    // / 5, e.g. plus 128000 when randomInt returns 0, and the ball is placed at
                    // 54000.
                    ball.elevation = bx + 320000 * (MathUtils.randomInt(3) + 2) / 5;
                    ball.heightMilli = 54000;
                }
                else if (ball.heightMilli + ball.getRadius() < 46000)
                {
                    ball.elevation = bx - 320000 * (MathUtils.randomInt(3) + 2) / 5;
                    ball.heightMilli = 46000 - ball.getRadius();
                }
                // Adding a full turn before % wraps a negative result from the subtraction above
                // back into range.
                ball.elevation = (ball.elevation + 1280000) % 1280000;
                // Keeps 60% of power, e.g. 2000 becomes 1200; a ball still in the air gets 1000
                // instead of a power of 0.
                ball.power = ball.power * 600 / 1000;
                if (ball.heightMilli > 0 && ball.power == 0)
                {
                    ball.power = 1000;
                }
                // The ball goes to the crossing point, moved 4000 back to the side of lineY it
                // came from, e.g. a crossing at y 82000 from a prevY of 90000 puts it at 86000.
                ball.posX = (int)isect[0];
                bx = (int)isect[1];
                int by = (ball.prevY < lineY ? -1 : 1) * 4000 + bx;
                ball.posY = by;
                // A centre inside the band returns without a new kick, so the reflected direction
                // and reduced power are stored but not applied through kick.
                if (ball.heightMilli + ball.getRadius() > 46000 && ball.heightMilli + ball.getRadius() < 54000)
                {
                    return true;
                }
                ball.kick(ball.direction, ball.elevation, ball.power);
                return true;
            }
        }
        return false;
    }

    /**
     * Bounces the ball off a post treated as a circle of radius 4000 around postCenterX on y
     * postBaseY, when the ball is at most 46000 high and its step crosses that line widened on
     * each side by 4000 plus the ball radius.
     */
    public static boolean hitPost(Ball ball, int postCenterX, int postBaseY, boolean autoReflect)
    {
        int bx;
        int reflectAngle;
        int ax;
        int hitY;
        int by;
        if (ball.heightMilli > 46000)
        {
            return false;
        }
        boolean doUpdate = GeometryMath.segmentsIntersect(postCenterX - 4000 - ball.getRadius(), postBaseY, postCenterX + 4000 + ball.getRadius(), postBaseY, ball.prevX, ball.prevY, ball.posX, ball.posY);
        if (doUpdate)
        {
            long[] isect = GeometryMath.lineIntersectionPoint(postCenterX - 4000 - ball.getRadius(), postBaseY, postCenterX + 4000 + ball.getRadius(), postBaseY, ball.prevX, ball.prevY, ball.posX, ball.posY);
            if (isect != null)
            {
                if (!autoReflect)
                {
                    return true;
                }
                hitY = (int)isect[1];
                // The y is first set 4000 back toward the side of prevY, and the distance to the
                // post centre is measured from there; the coordinates are divided by 100 and the
                // result multiplied by 100, so the distance comes in steps of 100.
                bx = (ball.prevY < postBaseY ? -1 : 1) * 4000 + hitY;
                ball.posY = bx;
                bx = (int)GeometryMath.euclideanDistance(postCenterX / 100, postBaseY / 100, ball.posX / 100, ball.posY / 100) * 100;
                // The sectorAngle result for 1280 sectors is scaled by 1000 and compared with the
                // travel direction; offsets past a quarter turn are folded back, e.g. 400000
                // becomes 240000 and -400000 becomes -240000.
                int bdy = GeometryMath.sectorAngle(ball.posX, ball.posY, postCenterX, postBaseY, 1280);
                bdy = GeometryMath.signedDistance(bdy * 1000, ball.direction, 1280000);
                if (bdy > 320000)
                {
                    bdy = 640000 - bdy;
                }
                else if (bdy < -320000)
                {
                    bdy = -640000 - bdy;
                }
                // reflect the travel direction off the post and push the ball clear of it
                reflectAngle = (ball.direction - bdy + 640000) % 1280000;
                ball.direction = (reflectAngle - bdy + 2560000) % 1280000;
                ball.direction = GeometryMath.absValue(ball.direction);
                // The push along reflectAngle is the overlap, radius + 4000 - distance; e.g.
                // radius 6000 at distance 7000 moves the ball 3000.
                ax = ball.posX + (ball.getRadius() + 4000 - bx) * GeometryMath.cosineTable[reflectAngle / 1000] / 1000;
                ball.posX = ax;
                by = ball.posY + (ball.getRadius() + 4000 - bx) * GeometryMath.sineTable[reflectAngle / 1000] / 1000;
                ball.posY = by;
                // Same 60% power cut and in-air minimum of 1000 as hitCrossbar, but no kick is
                // issued here.
                ball.power = ball.power * 600 / 1000;
                if (ball.heightMilli > 0 && ball.power == 0)
                {
                    ball.power = 1000;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Recomputes the shared step sizes, clears both post cooldowns and returns five zones in kind
     * order 0, 2, 3, 4, 1.
     */
    public static ShotZones[] createAll()
    {
        ShotZones.halfStepAmount = 200000 * GameState.elapsed / 1000 / 2;
        ShotZones.decayAmount = 100000 * GameState.elapsed / 1000;
        ShotZones[] zones = new ShotZones[]{new ShotZones(0), new ShotZones(2), new ShotZones(3), new ShotZones(4), new ShotZones(1)};
        ShotZones.cooldownA = 0;
        ShotZones.cooldownB = 0;
        return zones;
    }

    /**
     * Only while team 0 is human (controlType 1). Moves the target x at the goal it attacks left
     * by one step, clamped at 344000.
     */
    public static void moveTargetLeft()
    {
        // Only team 0's control type and end are read; team 1 never moves a target through this
        // method.
        if (GameState.teams[0].controlType == 1)
        {
            if (GameState.teams[0].end == 0)
            {
                ShotZones.northX -= ShotZones.halfStepAmount;
                if (ShotZones.northX < 344000)
                {
                    ShotZones.northX = 344000;
                }
            }
            else
            {
                ShotZones.southX -= ShotZones.halfStepAmount;
                if (ShotZones.southX < 344000)
                {
                    ShotZones.southX = 344000;
                }
            }
        }
    }

    /**
     * Reflects the ball off one net face from (boxX1, boxY1) to (boxX2, boxY2); the callers pass
     * only horizontal or vertical faces, and the ball must be at most 46000 high.
     */
    public static boolean hitNetWall(Ball ball, int boxX1, int boxY1, int boxX2, int boxY2)
    {
        if (ball.heightMilli > 46000)
        {
            return false;
        }
        if (GeometryMath.segmentsIntersect(boxX1, boxY1, boxX2, boxY2, ball.prevX, ball.prevY, ball.posX, ball.posY))
        {
            long[] isect = GeometryMath.lineIntersectionPoint(boxX1, boxY1, boxX2, boxY2, ball.prevX, ball.prevY, ball.posX, ball.posY);
            if (isect != null)
            {
                ball.direction = GeometryMath.reflectAngle(boxX1, boxY1, boxX2, boxY2, ball.prevX, ball.prevY, ball.posX, ball.posY, 1280000);
                int bx = (int)isect[0];
                // The ball goes to the crossing point, moved 4000 off the face toward the side it
                // came from, across in x for a vertical face and in y for a horizontal one; e.g. a
                // side at x 378000 approached from a prevX of 370000 puts the ball at 374000.
                int by = (boxY1 == boxY2 ? 0 : (ball.prevX < boxX1 ? -1 : 1)) * 4000 + bx;
                ball.posX = by;
                bx = (int)isect[1];
                int nx = (boxX1 == boxX2 ? 0 : (ball.prevY < boxY1 ? -1 : 1)) * 4000 + bx;
                ball.posY = nx;
                // Power is set to 1500 whatever it was before, and no kick is issued.
                ball.power = 1500;
                return true;
            }
        }
        return false;
    }

    /**
     * Mirror of moveTargetLeft, clamped at 544000.
     */
    public static void moveTargetRight()
    {
        if (GameState.teams[0].controlType == 1)
        {
            if (GameState.teams[0].end == 0)
            {
                ShotZones.northX += ShotZones.halfStepAmount;
                if (ShotZones.northX > 544000)
                {
                    ShotZones.northX = 544000;
                }
            }
            else
            {
                ShotZones.southX += ShotZones.halfStepAmount;
                if (ShotZones.southX > 544000)
                {
                    ShotZones.southX = 544000;
                }
            }
        }
    }

    /**
     * Outside modes 15 and 16, a computer team (controlType 2) moves the target x at the goal it
     * attacks left. Instead of clamping, it wraps up by 200000, e.g. 340000 becomes 540000.
     */
    public static void moveTargets()
    {
        if (GameState.playState != 15 && GameState.playState != 16)
        {
            // Either team can drive a goal's target, so with computer teams at both ends northX
            // and southX both move in one call.
            if (GameState.teams[0].controlType == 2 && GameState.teams[0].end == 0 || GameState.teams[1].controlType == 2 && GameState.teams[1].end == 0)
            {
                ShotZones.northX -= ShotZones.halfStepAmount;
                if (ShotZones.northX < 344000)
                {
                    ShotZones.northX += 200000;
                }
            }
            if (GameState.teams[0].controlType == 2 && GameState.teams[0].end == 1 || GameState.teams[1].controlType == 2 && GameState.teams[1].end == 1)
            {
                ShotZones.southX -= ShotZones.halfStepAmount;
                if (ShotZones.southX < 344000)
                {
                    ShotZones.southX += 200000;
                }
            }
            // targetHeight cycles within 0..50000.
            ShotZones.targetHeight -= ShotZones.decayAmount;
            if (ShotZones.targetHeight < 0)
            {
                ShotZones.targetHeight += 50000;
            }
        }
        else if (GameState.penaltyAim != null)
        {
            // d = angle - (homeAngle - maxAngularStep). With d = maxAngularStep both lines sit at
            // 444000, and they move in opposite directions. The division runs before the * 1000,
            // so the lines change in steps of 1000.
            ShotZones.northX = 381000 + (GameState.penaltyAim.angle - (GameState.penaltyAim.homeAngle - HeadingController.maxAngularStep)) * 126 / 2 / HeadingController.maxAngularStep * 1000;
            // southX mirrors northX about 444000: a d of 0 gives 381000 and 507000, and a d of
            // twice maxAngularStep gives 507000 and 381000.
            ShotZones.southX = 507000 - (GameState.penaltyAim.angle - (GameState.penaltyAim.homeAngle - HeadingController.maxAngularStep)) * 126 / 2 / HeadingController.maxAngularStep * 1000;
        }
    }
}
