/*
 * Moves a power level and an angle toward targets stored by setTarget, one step for each
 * updateTracking call, with raisePower, lowerPower, rotateForward and rotateBackward doing the
 * steps. Every power step passes through clampPower and every rotation through clampToZone, so the
 * per-type limits hold after each step; only the final snap in updateTracking assigns a target
 * without them. The step sizes are static, scale with GameState.elapsed and are recomputed by each
 * constructor call, so a new instance changes them for all existing ones. ShotZones.moveTargets
 * reads maxAngularStep together with a penalty aim's angle and homeAngle.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.GeometryMath;

public class HeadingController
{
    /**
     * Index from 0 to 4 into minPower and maxPower, and the case that clampToZone applies; a value
     * outside 0..4 makes the constructor throw on the array lookup.
     */
    public int type;
    public int posX;
    public int posY;
    public int angle;
    public int power;
    public int angleStep;
    /**
     * The angle at construction; types 3 and 4 keep the angle within a fixed offset either side of
     * it.
     */
    public int homeAngle;
    public int targetAngle;
    public int targetPower;
    /**
     * For example, an elapsed of 50 gives 8000 and a moveStep of 10. The constructor recomputes
     * both from the current GameState.elapsed.
     */
    public static int snapAngleThreshold = GameState.elapsed * 320 / 2;
    public static int moveStep = GameState.elapsed / 5;
    public static final int[] maxPower = {100, 100, 100, 100, 100};
    public static final int[] minPower = {40, 50, 40, 40, 70};
    /**
     * Multiplies before dividing by 3142 so the integer division keeps more precision; type 4
     * limits rotation to this far either side of homeAngle.
     */
    public static final int maxAngularStep = GeometryMath.arcTangentMilli(63000, 146000) * 640000 / 3142;
    public Unit owner;

    public HeadingController(int type, int posX, int posY, int angle, Unit owner)
    {
        // Because these fields are static, every controller steps by the values from the elapsed
        // time current when the latest controller was built.
        HeadingController.snapAngleThreshold = GameState.elapsed * 320 / 2;
        HeadingController.moveStep = GameState.elapsed / 5;
        this.type = type;
        this.posX = posX;
        this.posY = posY;
        this.angle = angle;
        this.homeAngle = angle;
        // A rotation step starts equal to snapAngleThreshold, so one step is the same size as the
        // distance at which updateTracking snaps to the target angle.
        this.angleStep = HeadingController.snapAngleThreshold;
        // Starts halfway between the limits, e.g. type 4 gives 100 - (100 - 70) / 2 = 85 and type
        // 0 gives 100 - 60 / 2 = 70.
        this.power = HeadingController.maxPower[type] - (HeadingController.maxPower[type] - HeadingController.minPower[type]) / 2;
        this.owner = owner;
    }

    /**
     * Only stores the targets; nothing moves until updateTracking runs, and neither value is
     * checked against the power limits or the zone.
     */
    public void setTarget(int power, int direction)
    {
        this.targetPower = power;
        this.targetAngle = direction;
    }

    public void raisePower()
    {
        this.power += HeadingController.moveStep;
        this.clampPower();
    }

    public void lowerPower()
    {
        this.power -= HeadingController.moveStep;
        this.clampPower();
    }

    public void rotateForward()
    {
        // Wraps past a full turn, e.g. 1276000 plus a step of 8000 gives 4000.
        this.angle = (this.angle + this.angleStep) % 1280000;
        this.clampToZone();
    }

    public void rotateBackward()
    {
        // Adding a full turn before subtracting keeps the left operand of % non-negative, e.g.
        // 2000 with a step of 8000 gives 1274000 instead of -6000.
        this.angle = (this.angle + 1280000 - this.angleStep) % 1280000;
        this.clampToZone();
    }

    // angles run from 0 to 1280000 for a full turn
    public void clampToZone()
    {
        // Each case moves an angle outside the allowed arc for the type onto one edge of that arc
        // and leaves an angle inside it unchanged; for types 0 to 2 the arc depends on which side
        // of x 444000 or y 708000 the controller sits, and for types 3 and 4 it is centred on
        // homeAngle.
        switch (this.type)
        {
        // Left of x 444000 the allowed angles run from 1000000 through 0 to 280000, and the
        // blocked arc is split at 640000: 500000 becomes 280000 and 700000 becomes 1000000.
        case 0:
            if (this.posX < 444000)
            {
                if (this.angle > 280000 && this.angle < 640000)
                {
                    this.angle = 280000;
                    break;
                }
                if (this.angle >= 640000 && this.angle < 1000000)
                {
                    this.angle = 1000000;
                }
                break;
            }
            // At x 444000 or more the allowed arc is 360000..920000; angles from 0 up to 360000 go
            // to 360000 and those above 920000 go to 920000.
            if (this.angle >= 0 && this.angle < 360000)
            {
                this.angle = 360000;
                break;
            }
            if (this.angle > 920000 && this.angle < 1280000)
            {
                this.angle = 920000;
            }
            break;
        // Four position quadrants, each with its own arc: x below 444000 and y below 708000 keeps
        // 0..160000, with angles above 960000 sent to 0; x above 444000 and y below 708000 keeps
        // 480000..640000; x below 444000 and y above 708000 keeps 1120000 up to a full turn plus
        // 0, with angles under 320000 sent to 0; any other position, including x exactly 444000 or
        // y exactly 708000, keeps 640000..800000.
        case 1:
            if (this.posX < 444000 && this.posY < 708000)
            {
                if (this.angle > 960000)
                {
                    this.angle = 0;
                    break;
                }
                if (this.angle > 160000)
                {
                    this.angle = 160000;
                    break;
                }
            }
            else if (this.posX > 444000 && this.posY < 708000)
            {
                if (this.angle > 640000)
                {
                    this.angle = 640000;
                    break;
                }
                if (this.angle < 480000)
                {
                    this.angle = 480000;
                    break;
                }
            }
            else if (this.posX < 444000 && this.posY > 708000)
            {
                if (this.angle < 320000)
                {
                    this.angle = 0;
                    break;
                }
                if (this.angle < 1120000)
                {
                    this.angle = 1120000;
                    break;
                }
            }
            else if (this.angle < 640000)
            {
                this.angle = 640000;
                break;
            }
            else if (this.angle > 800000)
            {
                this.angle = 800000;
            }
            break;
        // With y below 708000 the arc is 160000..480000; at 708000 or more it is 800000..1120000.
        case 2:
            if (this.posY < 708000)
            {
                if (this.angle < 160000)
                {
                    this.angle = 160000;
                    break;
                }
                if (this.angle > 480000)
                {
                    this.angle = 480000;
                    break;
                }
            }
            else if (this.angle < 800000)
            {
                this.angle = 800000;
                break;
            }
            else if (this.angle > 1120000)
            {
                this.angle = 1120000;
                break;
            }
            break;
        case 3:
        {
            // The offset from homeAngle comes from GeometryMath.signedDistance; past 160000 either
            // way the angle becomes homeAngle plus or minus 160000, wrapped into range, e.g. a
            // homeAngle of 0 with an offset of -200000 gives 1120000.
            int turn = GeometryMath.signedDistance(this.homeAngle, this.angle, 1280000);
            if (turn < -160000)
            {
                this.angle = (this.homeAngle - 160000 + 1280000) % 1280000;
                break;
            }
            else
            {
                if (turn > 160000)
                {
                    this.angle = (this.homeAngle + 160000) % 1280000;
                }
                break;
            }
        }
        case 4:
        {
            // Same rule as type 3, with maxAngularStep as the limit.
            int turn = GeometryMath.signedDistance(this.homeAngle, this.angle, 1280000);
            if (turn < -HeadingController.maxAngularStep)
            {
                this.angle = (this.homeAngle - HeadingController.maxAngularStep + 1280000) % 1280000;
                break;
            }
            else
            {
                if (turn > HeadingController.maxAngularStep)
                {
                    this.angle = (this.homeAngle + HeadingController.maxAngularStep) % 1280000;
                }
                break;
            }
        }
        }
    }

    public void clampPower()
    {
        if (this.power > HeadingController.maxPower[this.type])
        {
            this.power = HeadingController.maxPower[this.type];
        }
        if (this.power < HeadingController.minPower[this.type])
        {
            this.power = HeadingController.minPower[this.type];
        }
    }

    /**
     * Moves the power and angle one step each toward their targets, snapping once within a step.
     * Returns true only when both were already within a step.
     */
    public boolean updateTracking()
    {
        boolean reachedTarget = true;
        // With moveStep 10, a power of 60 and a target of 75 go to 70 on one call and snap to 75
        // on the next.
        int powerDiff = this.power - this.targetPower;
        if (GeometryMath.absValue(powerDiff) >= HeadingController.moveStep)
        {
            if (powerDiff < 0)
            {
                this.raisePower();
            }
            else if (powerDiff > 0)
            {
                this.lowerPower();
            }
            reachedTarget = false;
        }
        else
        {
            // Direct assignment skips clampPower, so a target just outside minPower..maxPower but
            // within one step of the power is taken as given.
            this.power = this.targetPower;
        }
        // The sign of the offset picks the rotation; since rotations go through clampToZone,
        // stepping only reaches as far as the edge of the allowed arc.
        int angleDiff = GeometryMath.signedDistance(this.angle, this.targetAngle, 1280000);
        if (GeometryMath.absValue(angleDiff) >= HeadingController.snapAngleThreshold)
        {
            if (angleDiff > 0)
            {
                this.rotateForward();
            }
            else if (angleDiff < 0)
            {
                this.rotateBackward();
            }
            reachedTarget = false;
        }
        else
        {
            this.angle = this.targetAngle;
        }
        return reachedTarget;
    }
}
