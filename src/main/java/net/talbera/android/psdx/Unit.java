/*
 * Simulates one footballer in a match: its motion, the choice of animation frame, ball control,
 * passing, shooting, crossing and goalkeeping, plus the fouls, cards and offside calls that its
 * contacts trigger. The static fields are match-wide state that every instance reads and writes:
 * the last kicker and toucher, the pending offside list, the free-kick spot, the current aim point
 * and the keeper's hold time. The constructor resets them. update() is the per-tick driver: it
 * counts down timers, lets computer-controlled units jump for or chase a high ball, steers toward
 * destX/destY, applies turning, advances the state machine, and moves the position last. pass(),
 * shoot() and cross() only pick an aim, start a turn and raise a flag; a later update() strikes
 * the ball once heading is close enough to targetHeading. Angles are fractions of 1280000 per full
 * turn (degrees convert with * 1280000 / 360), and dividing an angle by 1000 gives an index into
 * the GeometryMath trig tables.
 */
package net.talbera.android.psdx;

import net.talbera.android.psdx.app.GeometryMath;
import net.talbera.android.psdx.app.MathUtils;

/**
 * The state codes follow from the transitions in the code. jump() enters 2, which becomes 3 or 5
 * when its frames end. States 3 and 5 fly a height arc, then go to 4, or to 14 for a diving
 * keeper. State 4 returns to 1 or settles. slide() enters 13; falls from tackles and dives enter
 * 14; kicks and clearances enter 6. States 0 and 1 are the standing and moving loops set by
 * accelerate, decelerate and settle. Most action methods refuse to act in states 2 to 5, 13 or 14.
 */
public class Unit extends GameObject {
    /**
     * cross() sets this to the teamIndex of the randomly chosen receiver, or to -1 when no
     * teammate qualified. The crossing branch of update() uses it to index group.units, and
     * computes power and lead only when it is not -1.
     */
    public static int crossTargetIndex;
    /**
     * Shared aim point. shoot() copies it from ShotZones. dive(), alertKeeper() and
     * prepareKeeper() overwrite aimX with the x the keeper should reach, and slide() reads aimX to
     * size a keeper's dive speed, so whichever of these ran last wins.
     */
    public static int aimX;
    public static int aimY;
    /**
     * The unit a pass or cross was aimed at; its speed is set to 0 at the moment of the kick.
     * takeBall() clears it when any non-keeper gains the ball.
     */
    public static Unit receiver;
    /**
     * Team awarded a pending free kick, or null. While it is set, checkOffside() does nothing and
     * onTackled() ignores further tackles.
     */
    public static Puzzle freeKickTeam;
    /**
     * Null-terminated list that recordOffsideLine() fills with teammates of the last kicker
     * standing beyond offsideLineY. Element 0 being null means nothing is pending. The constructor
     * allocates it with 11 slots.
     */
    public static Unit[] offsideCandidates;
    public static int aimHeight;
    /**
     * Y of the other team's second-last defender at the last recorded kick. It is clamped to
     * 708000, the midpoint of the 82000 and 1334000 bounds used in update(); which side it is
     * clamped from depends on group.end.
     */
    public static int offsideLineY;
    /**
     * Last unit to strike the ball. update() nulls it once a unit of a different group holds the
     * ball. takeBall() uses it to tell whether a keeper's ball came from his own side.
     */
    public static Unit lastKicker;
    /**
     * Last unit to touch the ball. takeBall() passes it to the new holder only when the previous
     * toucher was a teammate, so a touch by the other side stays recorded.
     */
    public static Unit lastTouch;
    /**
     * Static, so both keepers share one value. A catch in the area sets it to 5000, and update()
     * counts it down on the holding keeper. On expiry update() sets it to 1 and calls shoot(), so
     * the keeper throws. While it is positive, takeBall() refuses every unit. Computer-controlled
     * units cannot slide once it is at 4500 or below.
     */
    public static int keeperHoldTime;
    /**
     * Free-kick spot: either the fouled unit's position, or an offside candidate's position
     * clamped to 708000.
     */
    public static int freeKickX;
    public static int freeKickY;
    /**
     * One row of frame offsets for each state value 0 to 12, indexed by loopTick.
     * getFrameX/getFrameY add the offset to the direction's base cell. The row length also times
     * one-shot states: such a state ends when anim_cell reaches length * 120.
     */
    public static final int[][] frameTable = new int[][] {
        new int[] {0, 0, 1, 1},
        new int[] {2, 0, 3, 0},
        new int[] {5},
        new int[] {4, 4, 4, 2, 3},
        new int[] {5, 5},
        new int[] {4, 4, 4, 2, 3},
        new int[] {6, 2, 7, 7},
        new int[] {4},
        new int[] {0, 0, 1, 1},
        new int[] {6, 2, 7, 7, 0, 0, 1, 1},
        new int[] {6, 2, 7, 7, 0, 0, 1, 1},
        new int[] {6, 2, 7, 7, 0, 0, 1, 1},
        new int[] {0, 0, 1, 1}
    };
    /**
     * Maps a heading octant (0 to 7, heading rounded to the nearest eighth turn) to the direction
     * index on the sprite sheet.
     */
    public static final int[] frameOrder = new int[] {6, 7, 0, 1, 2, 3, 4, 5};
    /**
     * Per-update step sizes scaled by GameState.elapsed when the class loads. The constructor
     * recomputes all of them except turnSpeed, so they follow whatever elapsed is when the latest
     * unit is created. accelStep, for instance, becomes elapsed * 10 instead of elapsed * 5.
     */
    public static int turnSpeed = GameState.elapsed * 2560;
    public static int accelStep = GameState.elapsed * 5;
    public static int decelStep = GameState.elapsed * 10;
    public static int turnDrag = GameState.elapsed * 12;
    public static int slideDecel = GameState.elapsed * 12;
    public static int diveDecel = GameState.elapsed * 6;
    public static int fallDecel = GameState.elapsed * 5;
    /**
     * Indexed by GameState.refereeLevel (0 to 4). It gives the tackleCooldown set when a slide
     * ends, and the bar that cardFor compares that cooldown against.
     */
    public static final int[] cooldownTable = { 0, 0, 0, 1000, 2000 };
    /**
     * Degree choices for the random elevation of a parried ball; negative values wrap to the top
     * of the 1280000 range.
     */
    public static final int[] angleSteps = { -70, -45, -30, 30, 45, 70 };
    /**
     * Stamina multiplier for each condition tier, looked up through GameState.conditionTier in
     * setup().
     */
    public static final int[] staminaScale = { 100, 80, 50 };
    /**
     * Divisors of the per-update drain, indexed by GameState.staminaMode. Index 0 is never read,
     * because mode 0 switches the stamina block off.
     */
    public static final int[] drainRates = { 100, 60, 50, 40 };
    /**
     * Scratch array for cross(), shared by all units and sized for 11 teammates.
     */
    private static Unit[] candidates = new Unit[11];

    /**
     * Goalkeeping stat. Higher values shorten the dive reaction, widen the catch window and lower
     * the chance of a spill or dive.
     */
    public int keeping;
    /**
     * Ceiling that stamina can refill to. It falls during play, and falls faster while a carrier's
     * stamina is exhausted.
     */
    public int staminaCap;
    /**
     * Stamina at the start, computed once in setup().
     */
    public int maxStamina;
    /**
     * Current stamina. It falls for the carrier and the controlled unit, refills for everyone
     * else, and is never left above staminaCap.
     */
    public int stamina;
    public int teamIndex;
    /**
     * Speed limit while holding the ball, derived from speedCap and dribbling in
     * updateSpeedCaps().
     */
    public int dribbleSpeedCap;
    public int speedCap;
    /**
     * Point the unit runs toward while moveMode is 1. update() clamps it into the pitch bounds
     * each tick.
     */
    public int destX;
    public int destY;
    /**
     * takeBall() resets it to 0 whenever possession is taken inside either penalty area.
     */
    public int offsetX;
    public int offsetY;
    // 1 marks the goalkeeper
    public int role;
    public String name;
    /**
     * Incremented once per update and reset to 0 if it overflows.
     */
    public int ticks;
    /**
     * Index into the mates array chosen by the latest choosePassTarget(), or -1. update() reads
     * passAngles and passDistances at this index when the pass fires.
     */
    private int pickIndex;
    private int prevPickIndex;
    public Puzzle group;
    /**
     * When true, reaching destX/destY stops the unit dead and idles it; when false, arrival only
     * starts a deceleration.
     */
    public boolean stopOnArrival;
    public int index;
    public int kind;
    public int slot;
    public int pace;
    public int power;
    public int endurance;
    public int dribbling;
    public int tackling;
    public int technique;
    /**
     * Per-teammate scratch filled by choosePassTarget() and indexed like the mates array. Entries
     * for skipped mates keep values from earlier calls.
     */
    private int[] passAngles = new int[11];
    private int[] passDistances = new int[11];
    /**
     * Current ground speed; velocityX/velocityY turn it into a per-update displacement.
     */
    public int speed;
    /**
     * Signed heading step per update, non-zero exactly while a turn is in progress. Its sign
     * selects the shorter way round.
     */
    public int turnRate;
    /**
     * Facing angle in 1280000 units per turn; the initial 320000 is a quarter turn.
     */
    public int heading;
    public int targetHeading;
    /**
     * Heading when the current turn began. While turnRate is positive the unit keeps travelling
     * along this angle.
     */
    public int startHeading;
    public boolean reserved;
    public boolean hasBall;
    public boolean passing;
    public boolean shooting;
    public boolean crossing;
    /**
     * Set to 2000 on a cross receiver. While it is positive, update() lets a computer-controlled
     * unit jump for the ball under looser conditions.
     */
    public int markTimer;
    /**
     * Set from cooldownTable when a slide ends and counted down by update(). cardFor treats a
     * tackle made while it is still running as repeated.
     */
    public int tackleCooldown;
    /**
     * 0 is idle (face the ball), 1 is running to destX/destY, 2 is decelerating to a halt, and 3
     * is just halted; update() turns 3 back into 0 on the next tick.
     */
    public int moveMode;
    /**
     * While it is positive, takeBall() only drops the ball and update() skips carrying and
     * dribbling. update() counts it down.
     */
    public int actionDelay;
    public int fallTimer;
    /**
     * Time until a keeper's dive is due. update() counts it down and zeroes it once anyone holds
     * the ball.
     */
    public int diveTimer;
    /**
     * Estimated ball height at the moment diveTimer runs out, stored by alertKeeper() and
     * prepareKeeper().
     */
    public int diveReach;
    public boolean diving;
    public boolean sentOff;
    /**
     * The ball this unit holds, or null. takeBall() and loseBall() keep it in step with hasBall.
     */
    public Ball target;
    public int distanceRun;
    /**
     * Set on the set-piece unit to make it run on with the ball until the ball leaves it.
     */
    public boolean advancing;
    /**
     * Minimum gap before the next dribble-touch sound. update() lowers it by elapsed and floors it
     * at 0.
     */
    public int soundDelay;
    public int velocityZ;
    // formation slot the planner last gave this unit
    public int slotX;
    public int slotY;

    /**
     * Besides resetting this instance, the constructor clears the shared statics (receiver,
     * lastKicker, lastTouch, freeKickTeam, keeperHoldTime) and allocates a fresh offside list.
     * Creating any unit mid-match therefore wipes the match-wide state.
     */
    public Unit() {
        accelStep = GameState.elapsed * 10;
        decelStep = GameState.elapsed * 10;
        turnDrag = GameState.elapsed * 12;
        slideDecel = GameState.elapsed * 12;
        diveDecel = GameState.elapsed * 6;
        fallDecel = GameState.elapsed * 5;
        speed = 0;
        turnRate = 0;
        heading = 320000;
        targetHeading = heading;
        startHeading = heading;
        reserved = false;
        hasBall = false;
        passing = false;
        shooting = false;
        crossing = false;
        markTimer = 0;
        tackleCooldown = 0;
        moveMode = 0;
        actionDelay = 0;
        fallTimer = 0;
        receiver = null;
        lastKicker = null;
        lastTouch = null;
        freeKickTeam = null;
        offsideCandidates = new Unit[11];
        keeperHoldTime = 0;
        diveTimer = 0;
        diveReach = 0;
        diving = false;
        sentOff = false;
        target = null;
        distanceRun = 0;
        advancing = false;
        soundDelay = 0;
    }

    // 0 = no card, 1 = yellow, 2 = straight red
    public static int cardFor(Unit offender, Unit victim) {
        // A card needs a foul condition (a repeated tackle, a tackle from behind, or one on a
        // keeper in his goal area) and turns red when severe is 1. Example at refereeLevel 3: an
        // offender with tackleCooldown 600, against cooldownTable[3] / 2 = 500, gets repeated 1
        // and severe 1, so a red card.
        int yellow = 1;
        int card = 0;
        // Heading gap between offender and victim; small values mean both face roughly the same
        // way, which the switch below reads as a tackle from behind.
        int angle = GeometryMath.wrapDistance(offender.heading, victim.heading, 1280000);
        // No card at all when every teammate of the offender is already off, or when refereeLevel
        // is 0 or 1.
        if (!othersSentOff(offender) && GameState.refereeLevel > 1) {
            int onKeeper = victim.role == 1 && MapViewport.inGoalArea(victim.posX, victim.posY, victim.group.end) ? 1 : 0;
            // severe is 1 when the offender is the unit at index last (from secondLastDefender) or
            // has tackled again within half of the level's cooldown.
            int last = FormationPlanner.secondLastDefender(offender.group.units, true);
            int severe = !offender.equals(offender.group.units[last])
                    && offender.tackleCooldown <= cooldownTable[GameState.refereeLevel] / 2 ? 0 : 1;
            int fromBehind;
            int repeated;
            // Level 2 only punishes repeats and never gives a red. Level 3 counts a heading gap
            // under 160000 (an eighth turn) as from behind; level 4 widens that to 426666 (a third
            // of a turn).
            switch (GameState.refereeLevel) {
                case 2:
                    repeated = offender.tackleCooldown > cooldownTable[GameState.refereeLevel] / 2 ? 1 : 0;
                    fromBehind = 0;
                    severe = 0;
                    break;
                case 3:
                    repeated = offender.tackleCooldown > 0 ? 1 : 0;
                    fromBehind = angle < 160000 ? 1 : 0;
                    break;
                case 4:
                    repeated = offender.tackleCooldown > 0 ? 1 : 0;
                    fromBehind = angle < 426666 ? 1 : 0;
                    break;
                default:
                    fromBehind = 0;
                    repeated = 0;
                    break;
            }
            // Any one condition is enough; severe then decides red over yellow.
            if (repeated != 0 || fromBehind != 0 || onKeeper != 0) {
                card = severe != 0 ? 2 : yellow;
            }
        }
        return card;
    }

    /**
     * True only when every unit in the group other than the given one is sent off. It returns
     * false at the first other unit still playing, and true for a group that holds only the unit
     * itself.
     */
    public static boolean othersSentOff(Unit unit) {
        boolean result = false;
        for (int i = 0; i < unit.group.units.length; i++) {
            if (!unit.equals(unit.group.units[i]) && !unit.group.units[i].sentOff) {
                return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * Decides whether the attacker now reaching the ball was one of the candidates recorded at the
     * last kick. takeBall() empties the candidate list on any touch, so this must run before that
     * touch is registered.
     */
    public static boolean checkOffside() {
        boolean result = false;
        if (freeKickTeam == null && offsideCandidates[0] != null) {
            // side is the candidates' team, the side that made the last recorded kick.
            int side = offsideCandidates[0].group.side;
            int otherSide;
            if (side == 1) {
                otherSide = 0;
            } else {
                otherSide = 1;
            }
            int nearest = FormationPlanner.findNearest(GameState.teams[side].units, GameState.ball.posX, GameState.ball.posY, 1, true, false)[0];
            int nearestOther = FormationPlanner.findNearest(GameState.teams[otherSide].units, GameState.ball.posX, GameState.ball.posY, 1, true, false)[0];
            long distance = GameState.teams[side].units[nearest].distanceTo(GameState.ball);
            // The attacker nearest the ball counts as playing it only if he is at least as close
            // as the other side's nearest unit.
            if (distance <= GameState.teams[otherSide].units[nearestOther].distanceTo(GameState.ball)) {
                boolean inArea = MapViewport.inPenaltyArea(GameState.teams[side].units[nearest].posX,
                        GameState.teams[side].units[nearest].posY, GameState.teams[otherSide].units[0].group.end);
                // The attacker must be within 10000 of the ball inside the penalty area, or within
                // 60000 outside it. The ball must also be below the top of his body, heightMilli +
                // getHeight().
                if ((inArea && distance < 10000L || !inArea && distance < 60000L)
                        && GameState.ball.heightMilli < GameState.teams[side].units[nearest].heightMilli + GameState.teams[side].units[nearest].getHeight()) {
                    // Walks the list up to its null terminator. A match gives the other side a
                    // free kick at the offender's spot.
                    for (int i = 0; i < offsideCandidates.length && offsideCandidates[i] != null; i++) {
                        if (GameState.teams[side].units[nearest].equals(offsideCandidates[i])) {
                            freeKickTeam = GameState.teams[otherSide];
                            freeKickX = offsideCandidates[i].posX;
                            freeKickY = offsideCandidates[i].posY;
                            // Example: for a freeKickTeam with end 0, a spot at y 600000 moves up
                            // to 708000; for end 1, spots above 708000 move down to it.
                            if (freeKickTeam.end == 0 && freeKickY < 708000 || freeKickTeam.end == 1 && freeKickY > 708000) {
                                freeKickY = 708000;
                            }
                            clearOffside();
                            return true;
                        }
                    }
                    // The nearest attacker was not a candidate: the method returns false and keeps
                    // the list, so a later call can still catch a candidate.
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * Setting element 0 to null empties the null-terminated list without touching the other slots.
     */
    public static void clearOffside() {
        GameState.offsideFlag = false;
        offsideCandidates[0] = null;
    }

    /**
     * Per-update x displacement: cosine entry * speed * elapsed / 25 / 1000. While turnRate is
     * positive it uses startHeading, so the path holds the old direction until the turn ends. With
     * elapsed 25 it reduces to cosine * speed / 1000.
     */
    public int velocityX() {
        return GeometryMath.cosineTable[(turnRate > 0 ? startHeading : heading) / 1000] * speed * GameState.elapsed / 25 / 1000;
    }

    /**
     * Returns the index in mates of the best receiver, the nearest one as a fallback, or -1. Lower
     * scores are better. A score of 100000000 or more rejects the pass outright, while smaller
     * penalties only rank a receiver lower.
     */
    public int choosePassTarget(Unit[] mates) {
        int nearestIndex = 0;
        int nearestDistance = 9999999;
        int bestScore = 9999999;
        int bestIndex = -1;
        for (int i = 0; i < mates.length; i++) {
            // The passer and sent-off mates are skipped, and their passAngles/passDistances
            // entries go stale.
            if (!mates[i].equals(this) && !mates[i].sentOff) {
                passDistances[i] = (int) target.distanceTo(GameState.teams[GameState.carrier.group.side].units[i]);
                passAngles[i] = GeometryMath.sectorAngle(target.posX, target.posY, mates[i].posX, mates[i].posY, 1280) * 1000;
                int turn = GeometryMath.wrapDistance(targetHeading, passAngles[i], 1280000);
                // The score grows with distance and with the sine of the turn needed. Example: a
                // mate 200000 away adds 200 times the sine entry, so a mate needing a sideways
                // turn ranks below one straight ahead at the same range.
                int score = passDistances[i] + passDistances[i] / 1000 * GeometryMath.sineTable[turn / 1000];
                // Computer-controlled teams (controlType 2) use the fuller scoring in this block;
                // other control types only compare turn and distance after it.
                if (group.controlType == 2) {
                    int otherSide;
                    if (group.side == 1) {
                        otherSide = 0;
                    } else {
                        otherSide = 1;
                    }
                    int marker = FormationPlanner.findNearest(GameState.teams[otherSide].units, mates[i].posX, mates[i].posY, 1, false, false)[0];
                    long markDistance = mates[i].distanceTo(GameState.teams[otherSide].units[marker]);
                    if (markDistance < 30000L && markDistance > mates[i].distanceTo(GameState.teams[otherSide].units[marker])
                            && GeometryMath.wrapDistance(GeometryMath.sectorAngle(target.posX, target.posY,
                            GameState.teams[otherSide].units[marker].posX, GameState.teams[otherSide].units[marker].posY, 1280) * 1000,
                            passAngles[i], 1280000) < 80) {
                        score = 100000000 + score;
                    }
                    // A pass angle outside the arc set for the team's end quadruples the score. It
                    // is then rejected if it is 300000 or longer, or if the receiver's marker is
                    // closer than technique / 2 * 100 (4000 for technique 80).
                    if (group.end == 0 && (passAngles[i] >= 1226667 || passAngles[i] <= 693333)
                            || group.end == 1 && (passAngles[i] >= 586667 || passAngles[i] <= 53333)) {
                        score *= 4;
                        if (passDistances[i] >= 300000) {
                            score += 100000000;
                        }
                        if (markDistance < technique / 2 * 100) {
                            score += 100000000;
                        }
                    }
                    // the passing lane is the quadrilateral between both players widened to each side
                    int leftAngle = GeometryMath.wrapIndex(passAngles[i], -320000, 1280000);
                    // The side angles lie a quarter turn either side of the pass. Each corner sits
                    // 30 times the trig entries away from passer or receiver, and the four corners
                    // form the lane tested against every opponent.
                    int rightAngle = GeometryMath.wrapIndex(passAngles[i], 320000, 1280000);
                    int nearLeftX = posX + GeometryMath.cosineTable[leftAngle / 1000] * 30;
                    int nearLeftY = posY + GeometryMath.sineTable[leftAngle / 1000] * 30;
                    int nearRightX = posX + GeometryMath.cosineTable[rightAngle / 1000] * 30;
                    int nearRightY = posY + GeometryMath.sineTable[rightAngle / 1000] * 30;
                    int farLeftX = mates[i].posX + GeometryMath.cosineTable[leftAngle / 1000] * 30;
                    int farLeftY = mates[i].posY + GeometryMath.sineTable[leftAngle / 1000] * 30;
                    int farRightX = mates[i].posX + GeometryMath.cosineTable[rightAngle / 1000] * 30;
                    int farRightY = mates[i].posY + GeometryMath.sineTable[rightAngle / 1000] * 30;
                    int laneBlockedPenalty;
                    // A blocked lane costs 10000000 once the passer is beyond y 468000 (end 0) or
                    // short of 948000 (end 1), both 240000 from 708000. Otherwise it costs
                    // 1000000. Neither penalty reaches the 100000000 rejection level.
                    if (group.end == 0) {
                        if (posY > 468000) {
                            laneBlockedPenalty = 10000000;
                        } else {
                            laneBlockedPenalty = 1000000;
                        }
                    } else if (posY < 948000) {
                        laneBlockedPenalty = 10000000;
                    } else {
                        laneBlockedPenalty = 1000000;
                    }
                    // The lane is split into two triangles. The first opponent found inside either
                    // one adds the penalty once and ends the scan.
                    for (int opp = 0; opp < GameState.teams[otherSide].units.length; opp++) {
                        if (GeometryMath.pointInTriangle(nearLeftX, nearLeftY, nearRightX, nearRightY, farLeftX, farLeftY,
                                GameState.teams[otherSide].units[opp].posX, GameState.teams[otherSide].units[opp].posY)) {
                            score += laneBlockedPenalty;
                            break;
                        }
                        if (GeometryMath.pointInTriangle(farLeftX, farLeftY, farRightX, farRightY, nearRightX, nearRightY,
                                GameState.teams[otherSide].units[opp].posX, GameState.teams[otherSide].units[opp].posY)) {
                            score += laneBlockedPenalty;
                            break;
                        }
                    }
                    // Only mates farther than 100000 can become the best pick; the nearest mate at
                    // any range is tracked for the fallback.
                    if (passDistances[i] > 100000 && bestScore > score) {
                        bestScore = score;
                        bestIndex = i;
                    }
                    if (nearestDistance > passDistances[i]) {
                        nearestDistance = passDistances[i];
                        nearestIndex = i;
                    }
                    continue;
                }
                // For other control types, a mate is a candidate only within a 160000 turn (an
                // eighth) and beyond 80000. Mates needing a larger turn only feed the nearest
                // fallback.
                if (turn <= 160000 && passDistances[i] > 80000) {
                    if (bestScore > score) {
                        bestScore = score;
                        bestIndex = i;
                    }
                } else if (turn > 160000 && nearestDistance > passDistances[i]) {
                    nearestDistance = passDistances[i];
                    nearestIndex = i;
                }
            }
        }
        // A best score at the rejection level cancels the pass. With no scored candidate the
        // nearest mate is used, which stays index 0 if no mate updated it.
        if (bestScore >= 100000000) {
            bestIndex = -1;
        } else if (bestIndex < 0) {
            bestIndex = nearestIndex;
        }
        return bestIndex;
    }

    /**
     * Distance from this unit to the opponent that findNearest ranks first from this unit's
     * position.
     */
    public long nearestOpponentDistance() {
        int otherSide;
        if (group.side == 0) {
            otherSide = 1;
        } else {
            otherSide = 0;
        }
        int nearest = FormationPlanner.findNearest(GameState.teams[otherSide].units, posX, posY, 1, true, false)[0];
        return distanceTo(GameState.teams[otherSide].units[nearest]);
    }

    /**
     * Ignored while airborne, sliding or falling. From standstill it enters state 1 at accelStep.
     * While turnRate is non-zero the speed is held. Otherwise it adds accelStep and clips to
     * dribbleSpeedCap when holding the ball, or to speedCap when not.
     */
    public void accelerate() {
        if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14) {
            if (speed == 0) {
                setState(1);
                speed = accelStep;
            } else if (turnRate == 0) {
                speed += accelStep;
                if (hasBall && speed > dribbleSpeedCap) {
                    speed = dribbleSpeedCap;
                } else if (speed > speedCap) {
                    speed = speedCap;
                }
            }
        }
    }

    public void setTicks(int ticks) {
        this.ticks = ticks;
    }

    /**
     * Teleports the unit and sets its destination to the same point, so update() has nowhere to
     * run. Height, animation and the sound timer are cleared.
     */
    public void placeAt(int x, int y) {
        this.posX = x;
        this.posY = y;
        destX = x;
        destY = y;
        heightMilli = 0;
        anim_cell = 0;
        loopTick = 0;
        velocityZ = 0;
        soundDelay = 0;
    }

    /**
     * setTeam() must run first, because maxStamina reads group.side. Stats arrive in the fixed
     * order pace, power, endurance, dribbling, tackling, technique, keeping.
     */
    public void setup(String name, int index, int kind, int slot, byte[] stats) {
        int minimum = 1;
        this.name = name;
        this.index = index;
        this.kind = kind;
        this.slot = slot;
        pace = stats[0];
        power = stats[1];
        endurance = stats[2];
        dribbling = stats[3];
        tackling = stats[4];
        technique = stats[5];
        keeping = stats[6];
        updateSpeedCaps(100);
        // An endurance of 0 counts as 1. Example: endurance 70, tier scale 100 and staminaFactor 1
        // give 70 * 100 * 10 * 2 = 140000.
        maxStamina = (endurance != 0 ? endurance : minimum) * staminaScale[GameState.conditionTier[slot][group.side]] * 10
                * (GameState.staminaFactor + 1);
        staminaCap = maxStamina;
        stamina = staminaCap;
    }

    /**
     * Arms the opposing keeper (units[0] of the other side) with a dive timer and an expected ball
     * height. It only does so when he is not already diving and is within 400000 of the ball.
     */
    public void alertKeeper(Ball ball, int end) {
        int otherSide;
        if (group.side == 1) {
            otherSide = 0;
        } else {
            otherSide = 1;
        }
        if (GameState.teams[otherSide].units[0].diveTimer <= 0 && GameState.teams[otherSide].units[0].distanceTo(ball) <= 400000L) {
            // Unless this is a shot with setting (1,1) non-zero, the ball's path is first
            // projected to y 82000 (end 0) or y 1334000 (end 1). The keeper stays unarmed if the
            // direction is in the wrong half, the sine entry is 0, or the crossing falls outside x
            // 344000 to 544000.
            if (!shooting || GameState.settings.getSettingValue(1, 1) == 0) {
                if (ball.direction / 1000 < 0 || ball.direction / 1000 >= GeometryMath.sineTable.length
                        || GeometryMath.sineTable[ball.direction / 1000] == 0) {
                    return;
                }
                int travel;
                if (end == 0) {
                    if (ball.direction / 1000 <= 640) {
                        return;
                    }
                    // travel is the length along the path to that line (y gap * 1000 / sine). aimX
                    // then adds travel * cosine / 1000 to the ball's x.
                    travel = -(ball.posY - 82000) * 1000 / GeometryMath.sineTable[ball.direction / 1000];
                } else {
                    if (ball.direction / 1000 >= 640) {
                        return;
                    }
                    travel = (1334000 - ball.posY) * 1000 / GeometryMath.sineTable[ball.direction / 1000];
                }
                int ballX = ball.posX;
                aimX = travel * GeometryMath.cosineTable[ball.direction / 1000] / 1000 + ballX;
                if (aimX < 344000 || aimX > 544000) {
                    return;
                }
            }
            // The reaction delay is the ball's time to the line plus 10 times randomInt(100 -
            // keeping), never negative. A keeper with 90 keeping draws from randomInt(10).
            int reaction = ball.timeToGoalLine(group) + MathUtils.randomInt(100 - GameState.teams[otherSide].units[0].keeping) * 10;
            if (reaction < 0) {
                reaction = 0;
            }
            GameState.teams[otherSide].units[0].diveTimer = reaction;
            GameState.teams[otherSide].units[0].diveReach = ball.estimateHeight(reaction);
        }
    }

    /**
     * Called on the unit that was tackled; fouler is the tackler. While a free kick is pending it
     * does nothing.
     */
    public void onTackled(Unit fouler) {
        if (freeKickTeam == null) {
            // The tackled unit cannot take the ball again until actionDelay runs out.
            actionDelay = GameState.elapsed * 20;
            int angle = GeometryMath.wrapDistance(fouler.heading, heading, 1280000);
            int foul;
            // A foul needs refereeLevel of at least 1 plus either a heading gap under 320000 (a
            // quarter turn) or a keeper who is inside his penalty area or holding the ball.
            if (!(role == 1 && MapViewport.inPenaltyArea(posX, posY, group.end) || role == 1 && target != null && keeperHoldTime > 0)
                    && angle >= 320000 || GameState.refereeLevel < 1) {
                foul = 0;
            } else {
                foul = 1;
            }
            // A foul always knocks the victim down. Otherwise he falls when randomInt(tackling * 3
            // + dribbling * 2) is below tackling * 3. Example: tackling 60 and dribbling 40 fall
            // on rolls 0 to 179 out of 260.
            int falls = foul == 0 && MathUtils.randomInt(fouler.tackling * 3 + dribbling * 2) >= fouler.tackling * 3 ? 0 : 1;
            // Inside the penalty area of the fouler's end, only heading gaps up to 160000 stay
            // fouls. A fall decided above still happens.
            if (MapViewport.inPenaltyArea(posX, posY, fouler.group.end) && angle > 160000) {
                foul = 0;
            }
            // A ball held above the ground is released through keeperThrow(), which only acts for
            // a keeper with keeperHoldTime set.
            if (target != null && target.heightMilli > 0) {
                keeperThrow();
            }
            // The fall runs at speed 4000 for fallTimer 700, driven by the state 14 block in
            // update().
            if (falls != 0) {
                setState(14);
                turnRate = 0;
                speed = 4000;
                heightMilli = -8000;
                loopTick = 0;
                fallTimer = 700;
            }
            // The victim's team gets the free kick at his spot. The longer actionDelay and
            // fallTimer 1000 override the values set above.
            if (foul != 0) {
                freeKickTeam = group;
                freeKickX = posX;
                freeKickY = posY;
                actionDelay = GameState.elapsed * 80;
                GameState.ball.foulPending = true;
                fallTimer = 1000;
                int card = cardFor(fouler, this);
                if (card > 0) {
                    // A straight red, or a second yellow (a card value of 1 already stored),
                    // stores 3, marks the unit sent off and clears its grid cell. Only side 0
                    // notifies GameState.onSentOff.
                    if (card == 2) {
                        GameState.cards[fouler.group.side][fouler.slot] = 3;
                        GameState.screen.showCard(2);
                        fouler.sentOff = true;
                        GameState.sentOffUnit = fouler;
                        GameState.unitStatus[fouler.group.side][fouler.slot] = -3;
                        if (fouler.group.side == 0) {
                            GameState.onSentOff(fouler.slot);
                        }
                        int gridCell = Puzzle.indexOfValue(fouler.group.index, fouler.teamIndex);
                        if (gridCell >= 0) {
                            Puzzle.grids[GameConfig.formationIndexTable[GameState.currentStage][fouler.group.index]][gridCell] = 0;
                        }
                    } else if (GameState.cards[fouler.group.side][fouler.slot] == 0) {
                        GameState.screen.showCard(0);
                        GameState.cards[fouler.group.side][fouler.slot] = 1;
                    } else {
                        GameState.cards[fouler.group.side][fouler.slot] = 3;
                        GameState.screen.showCard(1);
                        fouler.sentOff = true;
                        GameState.sentOffUnit = fouler;
                        GameState.unitStatus[fouler.group.side][fouler.slot] = -3;
                        if (fouler.group.side == 0) {
                            GameState.onSentOff(fouler.slot);
                        }
                        int gridCell = Puzzle.indexOfValue(fouler.group.index, fouler.teamIndex);
                        if (gridCell >= 0) {
                            Puzzle.grids[GameConfig.formationIndexTable[GameState.currentStage][fouler.group.index]][gridCell] = 0;
                        }
                    }
                    // During a replay the booking is not registered again.
                    if (!GameState.replaying) {
                        GameState.bookedUnit = fouler;
                    }
                }
            }
        }
    }

    /**
     * Must run before setup(), which reads group.side.
     */
    public void setTeam(Puzzle group, int teamIndex) {
        this.teamIndex = teamIndex;
        this.group = group;
    }

    /**
     * Refused while sliding, falling or airborne (3 or 5), when this unit is the ball's
     * currentPlayer, and for computer-controlled teams while keeperHoldTime is in (0, 4500].
     */
    public boolean slide() {
        boolean result;
        if (state != 13 && state != 14) {
            if (state != 3 && state != 5) {
                if (GameState.ball.currentPlayer != null && GameState.ball.currentPlayer.equals(this)) {
                    result = false;
                } else if (group.controlType == 2 && keeperHoldTime > 0 && keeperHoldTime <= 4500) {
                    result = false;
                } else {
                    setState(13);
                    loopTick = 0;
                    // A keeper with a dive pending slides at a speed proportional to his x gap to
                    // aimX. Example: 15000 away gives 15000 * 4500 / 30000 = 2250, and anything
                    // beyond 30000 gives 4500. Everyone else slides at 6000.
                    if (role == 1 && diveTimer > 0) {
                        // Both points share posY, so this is the x distance to aimX, at a
                        // precision of 100 units.
                        int distance = (int) GeometryMath.euclideanDistance(posX / 100, posY / 100, aimX / 100, posY / 100) * 100;
                        if (distance > 30000) {
                            speed = 4500;
                        } else {
                            speed = distance * 4500 / 30000;
                        }
                    } else {
                        speed = 6000;
                    }
                    turnRate = 0;
                    // -8000 is the same floor update() uses for falls and dives.
                    heightMilli = -8000;
                    GameState.soundPlayer.playSound(11);
                    result = true;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The order matters. alertKeeper reads the direction the ball was just given, and loseBall
     * clears the action flags before the offside line is recorded. Returns false when no ball is
     * held.
     */
    public boolean kick(int direction, int elevation, int kickPower, boolean trackOffside) {
        boolean result;
        if (target == null) {
            result = false;
        } else {
            lastKicker = this;
            target.kick(direction, elevation, kickPower);
            alertKeeper(target, group.end);
            loseBall();
            if (trackOffside) {
                recordOffsideLine(direction);
            }
            GameState.focusObject = GameState.ball;
            GameState.soundPlayer.playSound(12);
            lastTouch = this;
            result = true;
        }
        return result;
    }

    /**
     * The arguments arrive in a different order from kick(direction, elevation, power).
     */
    public boolean kickAhead(int kickPower, int elevation, boolean trackOffside) {
        return kick(heading, elevation, kickPower, trackOffside);
    }

    /**
     * Returns true when the unit keeps the ball. Nobody can take it while keeperHoldTime is
     * positive, and a unit with actionDelay left only drops whatever it holds.
     */
    public boolean takeBall(Ball ball) {
        boolean result = false;
        if (keeperHoldTime <= 0) {
            if (actionDelay > 0) {
                loseBall();
            } else if (ball != null) {
                // A computer-controlled outfielder challenging an opponent's carrier within 10000
                // must win a roll: the bid succeeds when randomInt(rivalStrength * dribbling * 3 +
                // defence) does not exceed defence. Example: strengths 2 and 2, tackling 50 and
                // dribbling 50 give defence 200 out of a range of 500.
                if (group.controlType == 2 && role != 1 && ball.currentPlayer != null && !ball.currentPlayer.group.equals(group)
                        && distanceTo(ball.currentPlayer) < 10000L) {
                    int ownStrength = Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group.index]] + 1;
                    int rivalStrength = Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][ball.currentPlayer.group.index]] + 1;
                    int defence = tackling * 2 * ownStrength;
                    if (MathUtils.randomInt(rivalStrength * (ball.currentPlayer.dribbling * 3) + defence) > ownStrength * (tackling * 2)) {
                        // A lost challenge halves the unit's speed and blocks it briefly.
                        actionDelay = GameState.elapsed * 7;
                        speed /= 2;
                        loseBall();
                        return result;
                    }
                }
                this.target = ball;
                this.target.holder = this;
                hasBall = true;
                if (role == 1) {
                    // A keeper receiving a ball last kicked by a teammate does not start a hold. A
                    // computer-controlled keeper in his area clears it at once if an opponent is
                    // within 100000.
                    if (lastKicker != null && group.equals(lastKicker.group) && this.target.currentPlayer != null
                            && group.equals(this.target.currentPlayer.group)) {
                        if (group.controlType == 2 && MapViewport.inPenaltyArea(posX, posY, group.end)) {
                            int otherSide;
                            if (group.side == 0) {
                                otherSide = 1;
                            } else {
                                otherSide = 0;
                            }
                            int nearest = FormationPlanner.findNearest(GameState.teams[otherSide].units, posX, posY, 1, false, false)[0];
                            if (GameState.teams[otherSide].units[nearest].distanceTo(this) < 100000L) {
                                clearBall();
                            }
                            result = true;
                        } else {
                            result = true;
                        }
                    } else if (MapViewport.inPenaltyArea(posX, posY, group.end)) {
                        int angle = GeometryMath.wrapDistance(heading, this.target.direction, 1280000);
                        // He parries instead of catching when the shot is fresh and strong for his
                        // keeping, when it is strong while he runs at it, or when it is high while
                        // he is airborne. Example with keeping 80: anim_cell up to (100 - 40) * 8
                        // = 480 and power above 30 * 30 + 4500 = 5400.
                        if (this.target.anim_cell <= (100 - keeping / 2) * 8 && this.target.power > (keeping - 50) * 30 + 4500
                                || this.target.power > 6000 && speed > 1000 && angle < 426666
                                || this.target.heightMilli > 45000 && (state == 3 || state == 5)) {
                            // The ball is reflected off a line through the keeper that runs along
                            // x with a small random tilt. It is then restruck at his speed plus
                            // 6/16 to 8/16 of its power.
                            int deflection = GeometryMath.reflectAngle(posX, posY, posX + 500, posY + MathUtils.randomInt(100) - 50,
                                    this.target.prevX, this.target.prevY, this.target.posX, this.target.posY, 1280) * 1000;
                            this.target.direction = deflection;
                            this.target.power = speed + this.target.power * (MathUtils.randomInt(3) + 6) / 16;
                            if (this.target.heightMilli > 45000 && (state == 3 || state == 5)) {
                                this.target.elevation = this.target.elevation;
                            } else {
                                // Example: -45 degrees gives -160000, and adding 1280000 before
                                // the modulo yields 1120000.
                                this.target.elevation = (angleSteps[MathUtils.randomInt(angleSteps.length)] * 1280000 / 360 + 1280000) % 1280000;
                            }
                            this.target.kick(this.target.direction, this.target.elevation, this.target.power);
                            moveTo(this.target.targetX, this.target.targetY);
                            recordOffsideLine(this.target.direction);
                            loseBall();
                            actionDelay = GameState.elapsed * 10;
                            GameState.soundPlayer.playSound(4);
                            result = false;
                        } else {
                            // On a catch, both teams' handlers switch to mode 6 and the hold runs
                            // for 5000.
                            GameState.carrier = this;
                            keeperHoldTime = 5000;
                            int side = group.side;
                            int otherSide;
                            if (group.side == 0) {
                                otherSide = 1;
                            } else {
                                otherSide = 0;
                            }
                            GameState.teams[side].setHandler(GameState.formations[side], GameState.teams[side].end, 6, GameState.teams[side].end);
                            GameState.teams[otherSide].setHandler(GameState.formations[otherSide], GameState.teams[otherSide].end, 6, GameState.teams[side].end);
                            if (!equals(GameState.setPieceUnit)) {
                                GameState.soundPlayer.playSound(4);
                            }
                            lastTouch = this;
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                } else {
                    // Outfield control can fail in two cases: a fresh fast ball, or a fast ball
                    // met at speed with a roll at or above technique. The ball then bounces off
                    // along the unit's heading at its speed plus a third to a fifth of the ball's
                    // power, and the unit follows it.
                    receiver = null;
                    if (this.target.anim_cell < 300 && this.target.power > 7000
                            || this.target.power > 7000 && speed > 1000 && MathUtils.randomInt(100) >= this.technique) {
                        this.target.power = speed + this.target.power / (MathUtils.randomInt(3) + 3);
                        this.target.direction = heading;
                        this.target.kick(this.target.direction, this.target.elevation, this.target.power);
                        moveTo(this.target.targetX, this.target.targetY);
                        recordOffsideLine(this.target.direction);
                        loseBall();
                        actionDelay = GameState.elapsed * 4;
                        GameState.soundPlayer.playSound(4);
                        result = false;
                    } else {
                        result = true;
                    }
                }
                // currentPlayer is set even when the ball was just deflected away.
                ball.setCurrentPlayer(this);
                // The new holder takes over lastTouch only from a teammate; a touch by the other
                // side stays recorded.
                if (lastTouch != null && lastTouch.group.index == group.index) {
                    lastTouch = this;
                }
                if (MapViewport.inPenaltyArea(posX, posY, 0) || MapViewport.inPenaltyArea(posX, posY, 1)) {
                    offsetX = 0;
                    offsetY = 0;
                }
                // Any touch cancels a pending offside call.
                if (freeKickTeam == null && offsideCandidates[0] != null) {
                    clearOffside();
                    freeKickTeam = null;
                }
            }
        }
        return result;
    }

    /**
     * Needs a grounded, upright unit with the ball within 20000, no pass already pending, and a
     * current carrier. update() strikes the pass once heading meets targetHeading.
     */
    public boolean pass(Unit[] mates) {
        boolean result = false;
        if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14 && target != null
                && target.distanceTo(this) <= 20000L && !passing && GameState.carrier != null) {
            // The ball's holder is cleared now, while hasBall and target stay set until the kick.
            target.holder = null;
            prevPickIndex = pickIndex;
            pickIndex = choosePassTarget(mates);
            // For computer-controlled teams, or with leadPasses on, picking the same receiver as
            // last time passes only on a coin flip. The turn is started before passing is set,
            // because turnTo refuses turns while passing is true.
            if ((group.controlType != 2 && !GameState.leadPasses || prevPickIndex != pickIndex || MathUtils.randomInt(2) == 0)
                    && pickIndex >= 0) {
                turnTo(passAngles[pickIndex]);
                passing = true;
                result = true;
            }
        }
        return result;
    }

    /**
     * Per-update y displacement, built like velocityX but from the sine table.
     */
    public int velocityY() {
        return GeometryMath.sineTable[(turnRate > 0 ? startHeading : heading) / 1000] * speed * GameState.elapsed / 25 / 1000;
    }

    /**
     * Unlike accelerate(), it keeps accelerating during a turn and re-aims at destX/destY on each
     * call.
     */
    public void runToDest() {
        if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14) {
            if (speed <= 0) {
                setState(1);
                speed = accelStep;
            } else {
                speed += accelStep;
                if (hasBall && speed > dribbleSpeedCap) {
                    speed = dribbleSpeedCap;
                } else if (speed > speedCap) {
                    speed = speedCap;
                }
            }
            turnTo(GeometryMath.sectorAngle(posX, posY, destX, destY, 1280000));
        }
    }

    /**
     * If the target lies in the same 1000-unit cell as the unit and the unit is grounded, it snaps
     * there and stops: x 444500 and 444900 both give 444. Otherwise it records the target and,
     * from standstill, starts running, except for the set-piece unit or during states 2 to 6, 13
     * and 14.
     */
    public void moveTo(int x, int y) {
        if (x / 1000 == this.posX / 1000 && y / 1000 == this.posY / 1000 && state != 2 && state != 3 && state != 4
                && state != 5 && state != 13 && state != 14) {
            this.posX = x;
            this.posY = y;
            destX = x;
            destY = y;
            speed = 0;
            setState(0);
            moveMode = 2;
        } else {
            // A plain moveTo clears stopOnArrival, so arrival only starts a deceleration.
            stopOnArrival = false;
            moveMode = 1;
            if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14 && state != 6
                    && !equals(GameState.setPieceUnit) && (speed == 0 || state == 0)) {
                speed = accelStep;
                setState(1);
            }
            destX = x;
            destY = y;
            turnTo(GeometryMath.sectorAngle(this.posX, this.posY, x, y, 1280000));
        }
    }

    /**
     * Works like alertKeeper but with a 240000 range and no shot-setting exception. A crossing
     * outside 344000 to 544000 is clamped into that window and arms nothing; only a crossing
     * inside it sets the dive timer.
     */
    public void prepareKeeper(Ball ball, int end) {
        int otherSide = 1;
        if (group.side == 1) {
            otherSide = 0;
        }
        if (GameState.teams[otherSide].units[0].distanceTo(ball) <= 240000L && ball.direction / 1000 >= 0
                && ball.direction / 1000 < GeometryMath.sineTable.length
                && GeometryMath.sineTable[ball.direction / 1000] != 0) {
            int travel;
            if (end == 0) {
                if (ball.direction / 1000 <= 640) {
                    return;
                }
                travel = -(ball.posY - 82000) * 1000 / GeometryMath.sineTable[ball.direction / 1000];
            } else {
                if (ball.direction / 1000 >= 640) {
                    return;
                }
                travel = (1334000 - ball.posY) * 1000 / GeometryMath.sineTable[ball.direction / 1000];
            }
            int ballX = ball.posX;
            aimX = travel * GeometryMath.cosineTable[ball.direction / 1000] / 1000 + ballX;
            if (aimX < 344000) {
                aimX = 344000;
            } else if (aimX > 544000) {
                aimX = 544000;
            } else {
                int reaction = ball.timeToGoalLine(group) + MathUtils.randomInt(100 - GameState.teams[otherSide].units[0].keeping) * 10;
                if (reaction < 0) {
                    reaction = 0;
                }
                GameState.teams[otherSide].units[0].diveTimer = reaction;
                GameState.teams[otherSide].units[0].diveReach = ball.estimateHeight(reaction);
            }
        }
    }

    /**
     * The direction index comes from rounding heading to the nearest eighth turn: (heading +
     * 80000) / 160000, with % 8 folding a full turn back to 0. States 13 and 14 use their own
     * wider strips.
     */
    public int getFrameX() {
        int frameX;
        switch (state) {
            case 13:
                frameX = frameOrder[GeometryMath.absValue((heading + 80000) / 160000) % 8] * 24;
                break;
            case 14:
                frameX = frameOrder[GeometryMath.absValue((heading + 80000) / 160000) % 8] % 6 * 32;
                break;
            default:
                // In other states the cell is direction * 8 plus the frame offset, laid out 12
                // cells to a row at 20 pixels each. Example: heading 320000 gives octant 2, and
                // frameOrder[2] is 0. State 1 at loopTick 2 adds frameTable[1][2] = 3, so x = 3 *
                // 20 = 60 and getFrameY gives row 0.
                frameX = (frameOrder[GeometryMath.absValue((heading + 80000) / 160000) % 8] * 8
                        + frameTable[GeometryMath.absValue(state % frameTable.length)][GeometryMath.absValue(loopTick
                        % frameTable[state].length)]) % 12 * 20;
                break;
        }
        return frameX;
    }

    /**
     * The drop to state 0 happens on the call after speed reaches 0, not on the same call.
     */
    public void decelerate() {
        if (speed > 0) {
            speed -= decelStep;
            if (speed < 0) {
                speed = 0;
            }
        } else if (state == 1) {
            setState(0);
        }
    }

    /**
     * Example: pace 70 at 100 percent gives 20 * 10 + 2600 = 2800. Dribbling 60 then gives 2800 +
     * (30 - 80) * 10 = 2300. Only speedCap has the 1600 floor.
     */
    public void updateSpeedCaps(int percent) {
        speedCap = ((pace - 50) * 10 + 2600) * percent / 100;
        if (speedCap < 1600) {
            speedCap = 1600;
        }
        dribbleSpeedCap = speedCap + (dribbling / 2 - 80) * 10;
    }

    /**
     * Same as moveTo(), except that arrival stops the unit and the set-piece unit may also be
     * started.
     */
    public void moveToAndStop(int x, int y) {
        if (x / 1000 == this.posX / 1000 && y / 1000 == this.posY / 1000 && state != 2 && state != 3 && state != 4
                && state != 5 && state != 13 && state != 14) {
            this.posX = x;
            this.posY = y;
            destX = x;
            destY = y;
            speed = 0;
            setState(0);
            moveMode = 2;
        } else {
            stopOnArrival = true;
            moveMode = 1;
            if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14 && state != 6
                    && (speed == 0 || state == 0)) {
                speed = accelStep;
                setState(1);
            }
            destX = x;
            destY = y;
            turnTo(GeometryMath.sectorAngle(this.posX, this.posY, x, y, 1280000));
        }
    }

    /**
     * A clearance goes out along the current heading at 45 to 48 degrees. Example: power 60 and
     * keeping 70 give 2220 + 6500 + 1400 = 10120.
     */
    public boolean clearBall() {
        boolean result;
        if (target == null) {
            result = false;
        } else {
            lastKicker = this;
            int kickPower = power * 37 + 6500 + keeping * 20;
            target.kick(heading, (MathUtils.randomInt(4) + 45) * 1280000 / 360, kickPower);
            recordOffsideLine(heading);
            loseBall();
            GameState.focusObject = GameState.ball;
            GameState.soundPlayer.playSound(12);
            lastTouch = this;
            setState(6);
            result = true;
        }
        return result;
    }

    public int getFrameY() {
        int frameY;
        switch (state) {
            case 13:
                frameY = 0;
                break;
            case 14:
                // A fall uses a strip of 32-pixel cells, 6 per row, with rows 34 high starting at
                // y 36.
                frameY = frameOrder[GeometryMath.absValue((heading + 80000) / 160000) % 8] / 6 * 34 + 36;
                break;
            default:
                frameY = (frameOrder[GeometryMath.absValue((heading + 80000) / 160000) % 8] * 8
                        + frameTable[GeometryMath.absValue(state % frameTable.length)][GeometryMath.absValue(loopTick
                        % frameTable[state].length)]) / 12 * 36;
                break;
        }
        return frameY;
    }

    /**
     * moveMode 2 makes update() decelerate the unit to a halt and then return it to idle.
     */
    public void hold() {
        moveMode = 2;
    }

    /**
     * Only a keeper without a pending dive can start one. Directions 1 and 2 aim at x 381000 and
     * 507000, 63000 either side of 444000; direction 0 centres him with no timer. (100 - keeping)
     * * 8 + 800 is capped at 800, so any keeping up to 100 gives exactly 800.
     */
    public void dive(int direction) {
        if (role == 1 && diveTimer <= 0) {
            if (direction == 1) {
                aimX = 381000;
                diveTimer = (100 - keeping) * 8 + 800;
            } else if (direction == 2) {
                aimX = 507000;
                diveTimer = (100 - keeping) * 8 + 800;
            } else if (direction == 0) {
                aimX = 444000;
                diveTimer = 0;
            }
            if (diveTimer > 800) {
                diveTimer = 800;
            }
        }
    }

    /**
     * The two opponents that findNearest ranks first are given actionDelay = delay if they are
     * within range.
     */
    public void stallOpponents(int range, int delay) {
        int otherSide;
        if (group.side == 0) {
            otherSide = 1;
        } else {
            otherSide = 0;
        }
        int[] nearest = FormationPlanner.findNearest(GameState.teams[otherSide].units, posX, posY, 2, true, false);
        for (int i = 0; i < 2; i++) {
            if (distanceTo(GameState.teams[otherSide].units[nearest[i]]) < range) {
                GameState.teams[otherSide].units[nearest[i]].actionDelay = delay;
            }
        }
    }

    /**
     * update() strikes the cross once heading is within 160000 of the aim. Candidates are
     * teammates inside the penalty area for the opposite end value, 200000 to 430000 away, and one
     * of them is picked at random.
     */
    public boolean cross() {
        boolean result = false;
        if (target != null && !crossing) {
            lastKicker = this;
            int count = 0;
            for (int i = 0; i < group.units.length; i++) {
                candidates[i] = null;
                if (MapViewport.inPenaltyArea(group.units[i].posX, group.units[i].posY, group.end == 0 ? 1 : 0)) {
                    long distance = group.units[i].distanceTo(this);
                    if (distance >= 200000L && distance <= 430000L) {
                        candidates[count] = group.units[i];
                        count++;
                    }
                }
            }
            int angle;
            // With no candidate, the cross aims at a fixed point on x 444000, at y 228000 or
            // 1187000 depending on the team's end.
            if (count == 0) {
                angle = group.end == 0 ? GeometryMath.sectorAngle(posX, posY, 444000, 228000, 1280) * 1000
                        : GeometryMath.sectorAngle(posX, posY, 444000, 1187000, 1280) * 1000;
                crossTargetIndex = -1;
            } else {
                int pick = MathUtils.randomInt(count);
                crossTargetIndex = candidates[pick].teamIndex;
                angle = GeometryMath.sectorAngle(posX, posY, candidates[pick].posX, candidates[pick].posY, 1280) * 1000;
            }
            turnTo(angle);
            crossing = true;
            result = true;
        }
        return result;
    }

    /**
     * Sliding and falling sprites are wider than the 20-pixel standing frame, matching the strip
     * widths used in getFrameX.
     */
    @Override
    public int getSpriteWidth() {
        int width;
        switch (state) {
            case 13:
                width = 24;
                break;
            case 14:
                width = 32;
                break;
            default:
                width = 20;
                break;
        }
        return width;
    }

    /**
     * Ignored while flying (state 5, or state 3 at speed 1000 or more), kicking, sliding, falling,
     * with a ball action pending, or when already facing the angle. The sign picks the shorter
     * way: from 100000 to 1200000 the forward distance is 1100000, more than 640000, so the turn
     * runs backward.
     */
    public void turnTo(int newHeading) {
        if (state != 5 && (state != 3 || speed < 1000) && state != 6 && state != 13 && state != 14 && !passing && !shooting
                && !crossing && heading != newHeading) {
            targetHeading = newHeading;
            startHeading = heading;
            turnRate = turnSpeed;
            turnRate = GeometryMath.forwardDistance(heading, targetHeading, 1280000) <= 640000 ? turnRate : -turnRate;
        }
    }

    /**
     * Acts only for a keeper holding the ball. The ball goes out along the heading at 71111 (20
     * degrees) with power speed + 1000.
     */
    public boolean keeperThrow() {
        boolean result = false;
        if (target != null && role == 1 && keeperHoldTime != 0) {
            target.kick(heading, 71111, speed + 1000);
            lastKicker = this;
            recordOffsideLine(heading);
            loseBall();
            GameState.focusObject = GameState.ball;
            lastTouch = this;
            result = true;
        }
        return result;
    }

    @Override
    public int getSpriteHeight() {
        int height = 36;
        switch (state) {
            case 14:
                height = 34;
                break;
            default:
                break;
        }
        return height;
    }

    /**
     * Kicks the ball ahead at power 7000 and 53333 (15 degrees). It then sends the teammate
     * nearest a point 260 trig-units along the ball's direction to that point at full speed,
     * provided the point is in play.
     */
    public void longKick() {
        if (kickAhead(7000, 53333, true)) {
            setState(6);
            int landX = GameState.ball.posX + GeometryMath.cosineTable[GameState.ball.direction / 1000] * 260;
            int landY = GameState.ball.posY + 260 * GeometryMath.sineTable[GameState.ball.direction / 1000];
            if (MapViewport.inPlayArea(landX, landY)) {
                int nearest = FormationPlanner.findNearest(group.units, landX, landY, 1, true, false)[0];
                FormationPlanner.moveClamped(group.units[nearest], landX, landY);
                group.units[nearest].speed = group.units[nearest].speedCap;
            }
        }
    }

    /**
     * Recomputes offsideLineY from the other team's second-last defender. For directions in the
     * half chosen by the team's end, it refills the candidate list with teammates beyond that
     * line; other directions leave the previous list untouched.
     */
    public void recordOffsideLine(int direction) {
        int otherSide;
        if (group.side == 1) {
            otherSide = 0;
        } else {
            otherSide = 1;
        }
        int last = FormationPlanner.secondLastDefender(GameState.teams[otherSide].units, false);
        offsideLineY = GameState.teams[otherSide].units[last].posY;
        if (group.end == 0 && offsideLineY > 708000 || group.end == 1 && offsideLineY < 708000) {
            offsideLineY = 708000;
        }
        // For end 0 the qualifying directions are 640000 and up; for end 1 they are 640000 and
        // below.
        if (group.end == 0 ? direction >= 640000 : direction <= 640000) {
            int found = 0;
            for (int i = 0; i < group.units.length; i++) {
                if (!group.units[i].equals(this)
                        && (group.end == 0 && offsideLineY > group.units[i].posY || group.end == 1 && offsideLineY < group.units[i].posY)) {
                    offsideCandidates[found] = group.units[i];
                    found++;
                }
            }
            // The terminator is written only when the list is not full.
            if (found < offsideCandidates.length) {
                offsideCandidates[found] = null;
            }
        }
    }

    /**
     * Only sets the aim and starts the turn; update() strikes the ball once heading is within
     * 213333 of targetHeading. Refused while airborne, sliding or falling, without the ball within
     * 20000, or with a shot already pending.
     */
    public boolean shoot() {
        boolean result;
        if (state != 2 && state != 3 && state != 4 && state != 5) {
            if (state != 13 && state != 14) {
                if (target == null) {
                    result = false;
                } else if (target.distanceTo(this) > 20000L) {
                    result = false;
                } else if (shooting) {
                    result = false;
                } else {
                    int current = heading;
                    int angle;
                    if (group.end == 0) {
                        if (role == 1 && keeperHoldTime > 0) {
                            // A holding keeper's throw folds the heading into one half and halves
                            // it, giving 800000 to 1120000 around 960000. Example: heading 320000
                            // becomes 960000 - 640000 = 320000, halved to 160000, plus 800000 =
                            // 960000. Any pending dive is cancelled.
                            angle = ((heading >= 0 && heading < 640000 ? 1280000 - heading : current) - 640000) / 2 + 800000;
                            diveTimer = 0;
                        } else if (group.controlType == 2 && MapViewport.inPenaltyArea(target.posX, target.posY, 1)) {
                            // Computer-controlled teams in the area rescale the zone x from
                            // 344000..544000 onto 381000..477000. Example: northX 444000 gives 100
                            // * 96000 / 200000 = 48, so aimX is 429000.
                            aimX = (ShotZones.northX - 344000) / 1000 * 96000 / 200000 * 1000 + 381000;
                            aimY = ShotZones.northY;
                            aimHeight = ShotZones.targetHeight;
                            angle = GeometryMath.sectorAngle(target.posX, target.posY, aimX, aimY, 1280) * 1000;
                            // Close to the line with x between 381000 and 507000, the aim point
                            // moves 50000 further along y.
                            if (target.posY < 157000 && target.posX > 381000 && target.posX < 507000) {
                                aimY -= 50000;
                            }
                        } else {
                            aimX = ShotZones.northX;
                            aimY = ShotZones.northY;
                            aimHeight = ShotZones.targetHeight;
                            // A unit with controlType 1, when setting (1,1) is 0, shoots along its
                            // current heading.
                            angle = group.controlType == 1 && GameState.settings.getSettingValue(1, 1) == 0 ? heading
                                    : GeometryMath.sectorAngle(target.posX, target.posY, aimX, aimY, 1280) * 1000;
                        }
                    } else if (role == 1 && keeperHoldTime > 0) {
                        // Mirror of the end 0 throw; the result lies between 160000 and 480000.
                        angle = (heading > 640000 ? 1280000 - heading : current) / 2 + 160000;
                        diveTimer = 0;
                    } else if (group.controlType == 2 && MapViewport.inPenaltyArea(target.posX, target.posY, 0)) {
                        // The south rescale spans 381000..507000, a width of 126000.
                        aimX = (ShotZones.southX - 344000) / 1000 * 126000 / 200000 * 1000 + 381000;
                        aimY = ShotZones.southY;
                        aimHeight = ShotZones.targetHeight;
                        angle = GeometryMath.sectorAngle(target.posX, target.posY, aimX, aimY, 1280) * 1000;
                        if (target.posY > 1185000 && target.posX > 381000 && target.posX < 507000) {
                            aimY += 50000;
                        }
                    } else {
                        aimX = ShotZones.southX;
                        aimY = ShotZones.southY;
                        aimHeight = ShotZones.targetHeight;
                        angle = group.controlType == 1 && GameState.settings.getSettingValue(1, 1) == 0 ? heading
                                : GeometryMath.sectorAngle(target.posX, target.posY, aimX, aimY, 1280) * 1000;
                    }
                    turnTo(angle);
                    shooting = true;
                    result = true;
                }
            } else {
                result = false;
            }
        } else {
            result = false;
        }
        return result;
    }

    @Override
    public int getRadius() {
        int radius;
        switch (state) {
            case 13:
                radius = 11000;
                break;
            case 14:
                radius = 15000;
                break;
            default:
                radius = 9000;
                break;
        }
        return radius;
    }

    /**
     * A keeper with a dive pending leaps at three quarters of dribbleSpeedCap; anyone else keeps a
     * third of his speed.
     */
    public void jump() {
        if (state != 6 && state != 13 && state != 14 && !passing && state != 2 && state != 3 && state != 5) {
            setState(2);
            if (role == 1 && diveTimer > 0) {
                speed = dribbleSpeedCap * 3 / 4;
            } else {
                speed /= 3;
            }
        }
    }

    @Override
    public int getHeight() {
        int height = 30000;
        switch (state) {
            case 14:
                height = 28000;
                break;
            default:
                break;
        }
        return height;
    }

    /**
     * Clears the shared GameState.ball.holder whether or not this unit held the ball, and cancels
     * any pending pass, shot or cross. The hold time ends only for a keeper that actually holds
     * the ball.
     */
    public void loseBall() {
        if (target != null && role == 1) {
            keeperHoldTime = 0;
        }
        GameState.ball.holder = null;
        target = null;
        hasBall = false;
        passing = false;
        shooting = false;
        crossing = false;
    }

    /**
     * Runs once per tick for each unit. The order matters: later blocks read the flags and speeds
     * written by earlier ones, and the position moves only at the end.
     */
    public void update() {
        // A sent-off unit walks to x -100000. Once past -50000 it stops updating, except for
        // GameState.sentOffUnit, which is released and runs one final update.
        if (sentOff) {
            if (this.posX >= -50000) {
                moveTo(-100000, this.posY);
            } else {
                if (!equals(GameState.sentOffUnit)) {
                    setState(0);
                    moveMode = 0;
                    return;
                }
                GameState.sentOffUnit = null;
            }
        }
        // Each timer falls by elapsed and is floored at 0.
        if (actionDelay > 0) {
            actionDelay -= GameState.elapsed;
            if (actionDelay < 0) {
                actionDelay = 0;
            }
        }
        if (diveTimer > 0) {
            diveTimer -= GameState.elapsed;
            if (diveTimer < 0) {
                diveTimer = 0;
            }
            if (GameState.ball.holder != null && role == 1) {
                diveTimer = 0;
            }
        }
        // When the hold expires it is set to 1, not 0, so shoot() takes the keeper-throw branch.
        // The shooting block below then throws once the heading is in range. A computer-controlled
        // keeper stands still while holding.
        if (keeperHoldTime > 0 && role == 1 && equals(GameState.ball.currentPlayer)) {
            keeperHoldTime -= GameState.elapsed;
            if (keeperHoldTime <= 0) {
                keeperHoldTime = 1;
                shoot();
            } else if (group.controlType == 2) {
                moveMode = 2;
            }
        }
        if (markTimer > 0) {
            markTimer -= GameState.elapsed;
            if (markTimer < 0) {
                markTimer = 0;
            }
        }
        if (tackleCooldown > 0) {
            tackleCooldown -= GameState.elapsed;
            if (tackleCooldown < 0) {
                tackleCooldown = 0;
            }
        }
        // Computer-controlled units contest a high ball within 110000 that is approaching, meaning
        // its last position was farther from them than it is now. A marked receiver jumps for
        // heights 60000 to 120000 if the drop point is within 120000 and an opponent is near.
        // Others need the drop point within 30000, and jump only with an opponent within 40000;
        // otherwise they run to the ball's target.
        if (group.controlType == 2 && !equals(GameState.setPieceUnit)) {
            long ballDistance = distanceTo(GameState.ball);
            long fromOrigin = GeometryMath.euclideanDistance(GameState.ball.prevX / 100, GameState.ball.prevY / 100, this.posX / 100, this.posY / 100)
                    * 100L;
            long fromDrop = GeometryMath.euclideanDistance(GameState.ball.shadowX / 100, GameState.ball.shadowY / 100, this.posX / 100, this.posY / 100) * 100L;
            if (markTimer > 0) {
                if (GameState.ball.heightMilli > 60000 && GameState.ball.heightMilli < 120000 && ballDistance < 110000L && fromOrigin > ballDistance
                        && fromDrop < 120000L && nearestOpponentDistance() < 40000L) {
                    jump();
                }
            } else if (GameState.ball.heightMilli > 60000 && GameState.ball.heightMilli < 140000 && ballDistance < 110000L && fromOrigin > ballDistance
                    && fromDrop < 30000L) {
                if (nearestOpponentDistance() < 40000L) {
                    jump();
                } else {
                    moveTo(GameState.ball.targetX, GameState.ball.targetY);
                }
            }
        }
        // moveMode 3 marks a halt from the previous update and lasts exactly one tick.
        if (moveMode == 3) {
            moveMode = 0;
        }
        // Idle units other than the carrier and the controlled unit keep turning to face the ball.
        if (GameState.ball != null && moveMode == 0 && !equals(GameState.carrier) && !equals(GameState.controlledUnit) && state != 3) {
            turnTo(GeometryMath.sectorAngle(this.posX, this.posY, GameState.ball.posX, GameState.ball.posY, 1280) * 1000);
        }
        if (equals(GameState.controlledUnit)) {
            moveMode = 0;
        }
        // Standing and running loop their frames, one frame per 120 of anim_cell.
        if (state == 0 || state == 1) {
            loopTick = anim_cell / 120 % frameTable[state].length;
        }
        // An idle standing unit's destination follows it, so the bounds clamp and the arrival test
        // below work on its current spot.
        if (state == 0 && moveMode == 0) {
            destX = this.posX;
            destY = this.posY;
        }
        // The set-piece unit is handled separately. When advancing and still holding the ball, it
        // runs 100000 along y (positive for end 0, negative for end 1). Once the ball has left it,
        // it gives up the set-piece role.
        if (equals(GameState.setPieceUnit)) {
            if (advancing) {
                if (!GameState.setPieceUnit.equals(GameState.ball.currentPlayer)) {
                    actionDelay = 0;
                    GameState.setPieceUnit = null;
                    advancing = false;
                } else {
                    if (group.end == 0) {
                        destX = this.posX;
                        destY = this.posY + 100000;
                    } else {
                        destX = this.posX;
                        destY = this.posY - 100000;
                    }
                    setState(1);
                    turnTo(GeometryMath.sectorAngle(this.posX, this.posY, destX, destY, 1280000));
                    actionDelay = GameState.elapsed * 40;
                }
            }
            // States 8, 10, 11 and 12 play their frame row once and hold the last frame. While the
            // unit still has the ball, the rest of update() is skipped, so it neither moves nor
            // uses stamina.
            switch (state) {
                case 8:
                case 10:
                case 11:
                case 12:
                    loopTick = anim_cell / 120;
                    if (loopTick > frameTable[state].length - 1) {
                        loopTick = frameTable[state].length - 1;
                        anim_cell = (frameTable[state].length - 4) * 120;
                    } else {
                        anim_cell += GameState.elapsed;
                    }
                    if (!GameState.setPieceUnit.equals(GameState.ball.currentPlayer)) {
                        setState(0);
                        GameState.setPieceUnit = null;
                        break;
                    }
                    return;
                default:
                    break;
            }
        }
        // Arrival is a distance of 6000 or less, at a precision of 100. The unit snaps onto the
        // destination, then either stops or decelerates through moveMode 2.
        if (moveMode == 1 && state != 13 && state != 14 && state != 6 && state != 2 && state != 3 && state != 4 && state != 5) {
            if ((int) GeometryMath.euclideanDistance(this.posX / 100, this.posY / 100, destX / 100, destY / 100) * 100 <= 6000) {
                this.posX = destX;
                this.posY = destY;
                moveMode = 2;
                if (this.stopOnArrival) {
                    speed = 0;
                    state = 0;
                    moveMode = 0;
                }
            } else {
                turnTo(GeometryMath.sectorAngle(this.posX, this.posY, destX, destY, 1280) * 1000);
                runToDest();
            }
        }
        // A standing unit with leftover speed is brought to a full stop.
        if (state == 0 && speed > 0) {
            speed = 0;
            moveMode = 0;
        }
        // Once deceleration reaches state 0, moveMode 3 hands the unit back to idle on the next
        // tick.
        if (moveMode == 2) {
            decelerate();
            if (state == 0) {
                moveMode = 3;
            }
        }
        if (turnRate != 0 && state != 13 && state != 14 && state != 5 && state != 3) {
            int step = turnRate;
            // With the ball, turn speed comes from dribbling and keeps turnRate's sign. Example:
            // dribbling 70 at elapsed 25 gives (7 + 3) * 320 * 25 = 80000 per update.
            if (hasBall && step != 0) {
                step = (dribbling / 10 + 3) * 320 * GameState.elapsed * (turnRate / GeometryMath.absValue(turnRate));
            }
            turnRate = step;
            // When the remaining gap is smaller than one step, heading snaps onto targetHeading
            // and the turn ends.
            if (GeometryMath.wrapDistance(heading, targetHeading, 1280000) < GeometryMath.absValue(step)) {
                turnRate = 0;
                heading = targetHeading;
                step = 0;
            }
            heading = (step + (1280000 + heading)) % 1280000;
            // A turn still 80000 or more off target costs turnDrag speed each update. Running out
            // of speed stops the unit.
            if (GeometryMath.wrapDistance(targetHeading, heading, 1280000) >= 80000 && speed >= turnDrag) {
                speed -= turnDrag;
                if (speed < 0) {
                    speed = 0;
                    setState(0);
                }
            }
            // While turning in open play, a slow loose ball within 25000, and no higher than the
            // unit, is given power 2000 and passed to ball.aim() with the angle from the ball to
            // the unit.
            if (GameState.playState == 0 && keeperHoldTime == 0 && (GameState.ball.holder == null || equals(GameState.ball.holder)) && state != 13
                    && actionDelay == 0 && GameState.ball.power < 5000 && GameState.ball.heightMilli <= getHeight()
                    && distanceTo(GameState.ball) < 25000L) {
                int angle = GeometryMath.sectorAngle(GameState.ball.posX, GameState.ball.posY, this.posX, this.posY, 1280) * 1000;
                GameState.ball.power = 2000;
                GameState.ball.aim(angle);
                recordOffsideLine(angle);
            }
        }
        // During the kick animation the unit keeps moving at accelStep and returns to state 1
        // after the row's frames. Outside set pieces and play states 13, 14 and 17 it also starts
        // halting.
        if (state == 6) {
            loopTick = anim_cell / 120;
            speed = accelStep;
            if (GameState.setPieceUnit == null && GameState.playState != 13 && GameState.playState != 14 && GameState.playState != 17) {
                moveMode = 2;
            }
            if (anim_cell >= frameTable[state].length * 120) {
                setState(1);
            }
        }
        if (state == 2) {
            loopTick = anim_cell / 120;
            if (anim_cell >= frameTable[state].length * 120) {
                diving = false;
                // A keeper who is fast enough and heading within an eighth turn of 0 or of 640000
                // turns the jump into state 5. Unless he holds the ball, he dives when
                // randomInt(120) reaches keeping: keeping 80 dives on rolls 80 to 119.
                if (role == 1 && speed >= speedCap / 2
                        && (heading >= 1120000 || heading <= 160000 || heading >= 480000 && heading <= 800000)) {
                    setState(5);
                    if (keeperHoldTime == 0) {
                        diving = MathUtils.randomInt(120) >= keeping;
                    }
                } else {
                    setState(3);
                }
            }
            // Height stays at 0 during takeoff.
            heightMilli = 0;
        } else if (state != 3 && state != 5) {
            // State 4 ends by running on if speed remains, or by settle() otherwise.
            if (state == 4) {
                loopTick = anim_cell / 120;
                if (anim_cell >= frameTable[state].length * 120) {
                    if (speed > 0) {
                        setState(1);
                    } else {
                        settle();
                    }
                }
                heightMilli = 0;
            }
        } else {
            // States 3 and 5 spread the frames of frameTable[3] over 650 of anim_cell.
            loopTick = anim_cell / (650 / frameTable[3].length);
            if (loopTick > frameTable[3].length - 1) {
                loopTick = frameTable[3].length - 1;
            }
            // A normal jump ends at 650 of anim_cell; a dive ends when height reaches the -8000
            // floor. A diving keeper holding the ball spills it when randomInt(120) reaches
            // keeping, and then falls.
            if (anim_cell >= 650 && !diving || diving && heightMilli == -8000) {
                if (diving) {
                    speed = 3000;
                    if (target != null && MathUtils.randomInt(120) >= keeping) {
                        target.kick(heading, 71111, MathUtils.randomInt(5) * 200 + 1000 + speed);
                        recordOffsideLine(heading);
                        loseBall();
                        GameState.focusObject = GameState.ball;
                        actionDelay = GameState.elapsed * 28;
                        lastTouch = this;
                    }
                    lastKicker = null;
                    setState(14);
                    turnRate = 0;
                    loopTick = 0;
                    fallTimer = 700;
                } else {
                    setState(4);
                }
            } else {
                // Height is a parabola in anim_cell. At 325 it is (1056 - 528) * 60 = 31680, and
                // at 650 it returns to 0 (2112 - 2112). Divers may sink to -8000; others stop at
                // 0.
                heightMilli = (anim_cell * 3250 / 1000 - anim_cell * 5 * anim_cell / 1000) * 60;
                if (diving) {
                    if (heightMilli < -8000) {
                        heightMilli = -8000;
                    }
                } else if (heightMilli < 0) {
                    heightMilli = 0;
                }
                // keep the jump below the crossbar inside the goal mouth
                if (this.posX > 378000 && this.posX < 509000
                        && (this.posY > 60000 && this.posY <= 84000 || this.posY > 1332000 && this.posY < 1355000)
                        && heightMilli > 46000 - getHeight()) {
                    heightMilli = 46000 - getHeight();
                }
            }
        }
        if (state == 13) {
            // A keeper sliding into a pending dive keeps at least 1000 and slides on. Others stop
            // once at or below 1000 and start the referee-level tackle cooldown. Example: 6000
            // minus 300 per tick (slideDecel at elapsed 25) ends after 17 ticks.
            if (role == 1 && diveTimer > 0) {
                speed -= diveDecel;
                if (speed < 1000) {
                    speed = 1000;
                }
            } else {
                speed -= slideDecel;
                if (speed <= 1000) {
                    speed = 0;
                    settle();
                    heightMilli = 0;
                    tackleCooldown = cooldownTable[GameState.refereeLevel];
                }
            }
        }
        if (state == 14) {
            speed -= fallDecel;
            if (speed <= 0) {
                speed = 0;
            }
            // The fall height follows a flatter arc of the same form (1500 instead of 3250),
            // offset by -8000 and floored there; fallTimer ends it.
            heightMilli = (anim_cell * 1500 / 1000 - anim_cell * 5 * anim_cell / 1000) * 60 - 8000;
            if (heightMilli < -8000) {
                heightMilli = -8000;
            }
            fallTimer -= GameState.elapsed;
            if (fallTimer < 0) {
                fallTimer = 0;
                heightMilli = 0;
                settle();
            }
        }
        // Height can be non-zero only in the jump, landing, slide and fall states.
        if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14) {
            heightMilli = 0;
        }
        // Once a unit of another team holds the ball, lastKicker is forgotten, so the keeper's
        // own-side check in takeBall no longer applies.
        if (target != null && lastKicker != null && !lastKicker.group.equals(group)) {
            lastKicker = null;
        }
        // A pending cross fires once heading is within 160000 of the aim. Elevation 152888 is 43
        // degrees. With no receiver, the power is 9000 to 9900.
        if (crossing && GeometryMath.wrapDistance(heading, targetHeading, 1280000) <= 160000 && hasBall && target != null) {
            setState(6);
            moveMode = 0;
            int crossPower;
            if (crossTargetIndex == -1) {
                crossPower = MathUtils.randomInt(10) * 100 + 9000;
                target.elevation = 152888;
            } else {
                int distance = (int) group.units[crossTargetIndex].distanceTo(this);
                target.elevation = 152888;
                // With a receiver, power follows the projectile range formula sqrt(d * g / (2 cos
                // sin)) via scaledSqrt, scaled by 165. The aim leads the receiver by speed * 5 in
                // y (negative for end 0). The receiver is stopped and marked for 2000, so the
                // aerial block in update() makes it jump for the ball.
                crossPower = (int) GeometryMath.scaledSqrt((long) distance * Ball.gravity[target.classID] / 1000L
                        / (GeometryMath.cosineTable[target.elevation / 1000 % 1280] * 2
                        * GeometryMath.sineTable[target.elevation / 1000 % 1280] / 1000), 1L) * 165;
                int fromX = target.posX;
                int fromY = target.posY;
                int toX = group.units[crossTargetIndex].posX;
                int toY = group.units[crossTargetIndex].posY;
                int lead = group.units[crossTargetIndex].speed * 5;
                targetHeading = GeometryMath.sectorAngle(fromX, fromY, toX, (group.end == 0 ? -1 : 1) * lead + toY, 1280) * 1000;
                group.units[crossTargetIndex].speed = 0;
                group.units[crossTargetIndex].moveMode = 2;
                group.units[crossTargetIndex].setState(0);
                group.units[crossTargetIndex].markTimer = 2000;
            }
            target.kick(targetHeading, target.elevation, crossPower);
            recordOffsideLine(targetHeading);
            loseBall();
            // The receiver becomes carrier at once; an unaimed cross leaves no carrier.
            if (crossTargetIndex >= 0) {
                GameState.carrier = group.units[crossTargetIndex];
                receiver = GameState.carrier;
                receiver.speed = 0;
            } else {
                GameState.carrier = null;
                receiver = null;
            }
            lastKicker = this;
            GameState.focusObject = GameState.ball;
            GameState.soundPlayer.playSound(12);
            lastTouch = this;
        }
        // A pending shot fires once heading is within 213333 of the aim.
        if (shooting && GeometryMath.wrapDistance(heading, targetHeading, 1280000) <= 213333 && hasBall && target != null) {
            setState(6);
            moveMode = 0;
            // A keeper's throw goes out at 231111 (65 degrees) with power * 38 to 40 + 11200.
            if (role == 1 && keeperHoldTime > 0) {
                target.elevation = 231111;
                int throwPower = power * (MathUtils.randomInt(3) + 38) + 11200;
                actionDelay = GameState.elapsed * 2;
                speed = 0;
                target.kick(targetHeading, target.elevation, throwPower);
            } else {
                int goalDistance = MapViewport.distanceToGoal(target.posX, target.posY, group.end) / 1000;
                int cappedDistance = goalDistance > 500 ? 500 : goalDistance;
                int opponentEnd = group.end == 0 ? 1 : 0;
                // Loft, in degrees, grows with goal distance (in thousands, capped at 500) plus a
                // technique-based wobble. Example: distance 300 with divisor 15 and wobble 5 gives
                // 25. Loft is kept in 15..42, and at most 30 in the goal area.
                int wobble = MathUtils.randomInt((100 - technique) / 5 + 10);
                int loft = cappedDistance / (MathUtils.randomInt(4) * 2 + 13) + wobble;
                if (loft < 15) {
                    loft = 15;
                }
                if (loft > 42) {
                    loft = 42;
                }
                if (loft > 30 && MapViewport.inGoalArea(target.posX, target.posY, opponentEnd)) {
                    loft = 30;
                }
                target.elevation = 1280000 * loft / 360;
                // Example: power 70 with loft 25 gives 20 * 50 + 9000 - 300 = 9700. A ball above
                // 20000 gets a flatter volley formula instead. The result is kept in 4000..11000.
                int shotPower = (power - 50) * 50 + 9000 - loft * 12;
                if (target.heightMilli > 20000) {
                    shotPower = MathUtils.randomInt(3) * 100 + 9000 + (power - 50) * 40;
                    target.elevation = (1280000 + (5 - MathUtils.randomInt(technique / 10)) * 10000) % 1280000;
                }
                if (shotPower > 11000) {
                    shotPower = 11000;
                }
                int finalPower = shotPower < 4000 ? 4000 : shotPower;
                target.kick(targetHeading, target.elevation, finalPower);
                // After the shot, the keeper is armed and the two nearest opponents within 20000
                // are frozen briefly.
                alertKeeper(target, group.end);
                stallOpponents(20000, GameState.elapsed * 4);
            }
            recordOffsideLine(targetHeading);
            loseBall();
            GameState.focusObject = GameState.ball;
            GameState.controlledUnit = null;
            GameState.carrier = null;
            lastKicker = this;
            GameState.soundPlayer.playSound(12);
            lastTouch = this;
            // A shot from inside the penalty area for end 1 - group.end plays sound 14 with a 500
            // cooldown.
            if (MapViewport.inPenaltyArea(this.posX, this.posY, 1 - group.end)) {
                GameState.soundPlayer.playWithCooldownVolume(14, 500, GameState.soundPlayer.volume);
            }
        }
        // A pending pass fires when heading matches exactly or the pass is shorter than 120000.
        // Computer-controlled teams also wait for the ball to be on the ground.
        if (passing && (heading == targetHeading || passDistances[pickIndex] < 120000) && hasBall && target != null
                && (group.controlType == 1 || target.heightMilli == 0)) {
            setState(6);
            moveMode = 0;
            // Passes under 300000 use 17 degrees. Longer ones use the distance formula, which
            // already gives 61 at 300000 and is capped to 40, so they always go at 40 degrees.
            int loftByDistance = passDistances[pickIndex] / 1000 * 40 / 200 + 1;
            int cappedLoft = loftByDistance > 40 ? 40 : loftByDistance;
            int loft = passDistances[pickIndex] < 300000 ? 17 : cappedLoft;
            target.elevation = loft * 1280000 / 360;
            // Base power is the projectile range formula for the chosen elevation. Short passes
            // multiply it by a table value for the team's level and long ones by 140; the result
            // is kept in 4000..11000.
            int basePower = (int) GeometryMath.scaledSqrt((long) passDistances[pickIndex] * Ball.gravity[target.classID] / 1000L
                    / (GeometryMath.cosineTable[target.elevation / 1000 % 1280] * 2
                    * GeometryMath.sineTable[target.elevation / 1000 % 1280] / 1000), 1L);
            int passPower;
            if (passDistances[pickIndex] < 300000) {
                passPower = basePower * GameConfig.indexTable[Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][group.index]]];
            } else {
                passPower = basePower * 140;
            }
            if (passPower > 11000) {
                passPower = 11000;
            }
            if (passPower < 4000) {
                passPower = 4000;
            }
            // Without lead passing, the pass goes to the receiver's current spot. Otherwise the
            // aim adds the receiver's velocity scaled by pass distance, so longer passes lead him
            // further.
            if (group.controlType != 2 && !GameState.leadPasses) {
                passAngles[pickIndex] = GeometryMath.sectorAngle(target.posX, target.posY, group.units[pickIndex].posX,
                        group.units[pickIndex].posY, 1280) * 1000;
            } else {
                // aim where the receiver will be when the ball arrives
                passAngles[pickIndex] = GeometryMath.sectorAngle(target.posX, target.posY,
                        group.units[pickIndex].posX + GeometryMath.cosineTable[group.units[pickIndex].heading / 1000 % 1280]
                        * group.units[pickIndex].speed / 500 * passDistances[pickIndex] / 24000,
                        group.units[pickIndex].posY + GeometryMath.sineTable[group.units[pickIndex].heading / 1000 % 1280]
                        * group.units[pickIndex].speed / 500 * passDistances[pickIndex] / 24000, 1280) * 1000;
            }
            target.kick(passAngles[pickIndex], target.elevation, passPower);
            recordOffsideLine(passAngles[pickIndex]);
            loseBall();
            // The receiver becomes carrier at once and stands still, and opponents within 30000
            // are frozen for 500.
            GameState.carrier = group.units[pickIndex];
            receiver = GameState.carrier;
            receiver.speed = 0;
            lastKicker = this;
            GameState.focusObject = GameState.ball;
            actionDelay = GameState.elapsed * 8;
            stallOpponents(30000, 500);
            GameState.soundPlayer.playSound(12);
            lastTouch = this;
        }
        // Per-tick carrying once the unit is free to act, in three cases: a holding keeper, a
        // running dribbler, or an airborne unit meeting the ball.
        if (hasBall && target != null && actionDelay == 0) {
            GameState.carrier = this;
            GameState.focusObject = this;
            if (keeperHoldTime > 0 && role == 1 && equals(target.currentPlayer)) {
                // A keeper carrying the ball out of his area throws it. Inside the area it is kept
                // at one ball radius ahead, with its height eased toward heightMilli + elapsed * 250
                // in steps of elapsed * 100.
                if (!MapViewport.inPenaltyArea(this.posX, this.posY, group.end)) {
                    // A holding keeper who leaves his area throws the ball.
                    keeperThrow();
                } else {
                    target.posX = this.posX + GeometryMath.cosineTable[heading / 1000 % 1280] * target.getRadius() / 1000;
                    target.posY = this.posY + GeometryMath.sineTable[heading / 1000 % 1280] * target.getRadius() / 1000;
                    if (target.heightMilli < heightMilli + GameState.elapsed * 250) {
                        target.heightMilli += GameState.elapsed * 100;
                        if (target.heightMilli > heightMilli + GameState.elapsed * 250) {
                            target.heightMilli = heightMilli + GameState.elapsed * 250;
                        }
                    } else if (target.heightMilli > heightMilli + GameState.elapsed * 250) {
                        target.heightMilli -= GameState.elapsed * 100;
                        if (target.heightMilli < heightMilli + GameState.elapsed * 250) {
                            target.heightMilli = heightMilli + GameState.elapsed * 250;
                        }
                    }
                    target.power = 0;
                    lastTouch = this;
                }
            } else if (state != 3 && state != 5) {
                // Running with the ball pushes it along the heading at power 1000, raising it to
                // the ground if it is below.
                if (actionDelay == 0) {
                    target.direction = heading;
                    target.power = 1000;
                    if (target.heightMilli < 0) {
                        target.heightMilli = 0;
                    }
                    target.aim(target.direction);
                    recordOffsideLine(target.direction);
                }
            } else {
                // Airborne with target.gesture 1: near either goal point the contact becomes a
                // headed shot; elsewhere it goes to a teammate or onward.
                if (target.gesture == 1) {
                    int roll = MathUtils.randomInt(5);
                    // Near means within 180000 of (444000, 95000) for end 0, or of (444000,
                    // 1320000) for end 1, measured on the /100 grid.
                    if ((group.end == 0
                            ? GeometryMath.euclideanDistance(this.posX / 100, this.posY / 100, 4440L, 950L) * 100L
                            : GeometryMath.euclideanDistance(this.posX / 100, this.posY / 100, 4440L, 13200L) * 100L)
                            <= 180000L) {
                        if (group.end == 0) {
                            // With setting (1,1) not 1 and a non-computer team, the header goes
                            // straight at 960000 or 320000; otherwise it goes toward the ShotZones
                            // point.
                            if (GameState.settings.getSettingValue(1, 1) != 1 && group.controlType != 2) {
                                target.direction = 960000;
                            } else {
                                target.direction = GeometryMath.sectorAngle(target.posX, target.posY, ShotZones.northX,
                                        ShotZones.northY, 1280) * 1000;
                            }
                        } else if (GameState.settings.getSettingValue(1, 1) != 1 && group.controlType != 2) {
                            target.direction = 320000;
                        } else {
                            target.direction = GeometryMath.sectorAngle(target.posX, target.posY, ShotZones.southX,
                                    ShotZones.southY, 1280) * 1000;
                        }
                        // Rolls 0 and 1 give 1173334 (1280000 - 106666, that is -30 degrees) at
                        // 9000 and up. Rolls 2 and 3 give 1226667 (-15 degrees) at 8000 and up.
                        // Roll 4 gives 40000 (about 11 degrees) at 7000 and up.
                        if (roll <= 1) {
                            target.elevation = 1173334;
                            target.power = MathUtils.randomInt(5) * 100 + 9000;
                        } else if (roll <= 3) {
                            target.elevation = 1226667;
                            target.power = MathUtils.randomInt(5) * 100 + 8000;
                        } else if (roll == 4) {
                            target.elevation = 40000;
                            target.power = MathUtils.randomInt(5) * 100 + 7000;
                        }
                        alertKeeper(target, group.end);
                    } else {
                        // Elsewhere the header flattens the elevation by a fifth. Below 35555 (10
                        // degrees) it switches to 1240000, about -11 degrees.
                        target.elevation = target.elevation * 4 / 5;
                        if (target.elevation < 35555) {
                            target.elevation = 1240000;
                        }
                        int[] nearest = FormationPlanner.findNearest(group.units, this.posX, this.posY, 4, true, false);
                        // pick starts at 1, skipping findNearest's first entry. It stops at the
                        // first of the next three teammates with larger y than this unit (end 0)
                        // or smaller y (end 1); a value of 4 means none was found.
                        int pick;
                        // find the first of the nearest teammates that stands ahead
                        for (pick = 1; pick < 4 && (group.end != 0 || group.units[nearest[pick]].posY > this.posY)
                                && (group.end != 1 || group.units[nearest[pick]].posY < this.posY); pick++) {}
                        int headerPower;
                        // Three times in four, when such a teammate exists, the header goes to him
                        // with range-formula power scaled by 135. Otherwise a direction below
                        // 640000 (end 0) or above it (end 1) is turned by half a turn plus a small
                        // jitter, and power is speed plus three quarters of the ball's power.
                        if (pick < 4 && MathUtils.randomInt(4) != 0) {
                            target.direction = GeometryMath.sectorAngle(this.posX, this.posY, group.units[nearest[pick]].posX,
                                    group.units[nearest[pick]].posY, 1280) * 1000;
                            headerPower = (int) GeometryMath.scaledSqrt(distanceTo(group.units[nearest[pick]])
                                    * Ball.gravity[target.classID] / 1000L
                                    / (GeometryMath.cosineTable[target.elevation / 1000 % 1280] * 2
                                    * GeometryMath.sineTable[target.elevation / 1000 % 1280] / 1000), 1L) * 135;
                        } else {
                            if (group.end == 0 && target.direction < 640000 || group.end == 1 && target.direction > 640000) {
                                target.direction = (target.direction + 640000 + (MathUtils.randomInt(7) - 3) * MathUtils.randomInt(5)) % 1280000;
                            }
                            headerPower = speed + target.power * 3 / 4;
                        }
                        // Header power is kept in 3000..6000.
                        if (headerPower > 6000) {
                            headerPower = 6000;
                        }
                        int clampedPower = headerPower < 3000 ? 3000 : headerPower;
                        target.power = clampedPower;
                    }
                    // targetHeading follows the ball's new direction. The ball is released below
                    // whether or not it was met.
                    targetHeading = target.direction;
                    target.kick(target.direction, target.elevation, target.power);
                    recordOffsideLine(target.direction);
                    actionDelay = GameState.elapsed * 8;
                    GameState.crosser = this;
                    stallOpponents(20000, 100);
                    GameState.soundPlayer.playSound(4);
                    lastTouch = this;
                }
                // Any airborne state with the ball ends possession here.
                GameState.focusObject = GameState.ball;
                GameState.carrier = null;
                loseBall();
            }
        }
        // Dribble control for an outfield holder. The ball's direction is set from where it sits
        // relative to the facing, and it is kicked only when target.gesture is 1.
        if (hasBall && target != null && keeperHoldTime == 0 && actionDelay == 0) {
            GameState.carrier = this;
            GameState.focusObject = this;
            int toBall = GeometryMath.sectorAngle(this.posX, this.posY, target.posX, target.posY, 1280) * 1000;
            // A ball a quarter turn or more off the heading is sent back toward the unit.
            // Otherwise its angular offset is added to the heading.
            if (GeometryMath.wrapDistance(heading, toBall, 1280000) >= 320000) {
                target.direction = (toBall + 640000) % 1280000;
            } else {
                int offset = GeometryMath.signedDistance(toBall, heading, 1280000);
                target.direction = (offset + heading + 1280000) % 1280000;
            }
            if (turnRate > 0) {
                target.direction = targetHeading;
            }
            if (target.gesture == 1) {
                // Touch sounds are spaced by 400 to 409 of soundDelay.
                if (soundDelay == 0) {
                    GameState.soundPlayer.playSound(MathUtils.randomInt(2) + 4);
                    soundDelay = MathUtils.randomInt(10) + 400;
                }
                target.elevation = 0;
                if (speed > 0) {
                    // Push power is three fifths of speed, with a minimum of 2000.
                    target.power = speed * 3 / 5;
                    if (target.power < 2000) {
                        target.power = 2000;
                    }
                } else {
                    target.power = 2000;
                }
                target.kick(target.direction, target.elevation, target.power);
                recordOffsideLine(target.direction);
            }
            lastTouch = this;
        }
        soundDelay -= GameState.elapsed;
        if (soundDelay <= 0) {
            soundDelay = 0;
        }
        // A ball 18000 or more away is no longer held.
        if (target != null && distanceTo(target) >= 18000L) {
            loseBall();
        }
        // The displacement is computed before the stamina block can change the speed caps, and
        // applied after it.
        int dx = velocityX();
        int dy = velocityY();
        distanceRun += speed * GameState.elapsed / 25;
        // Example: at elapsed 25, the drain is 2600 while moving and 0 while standing.
        int drain = 0;
        if (speed > 0) {
            drain = GameState.elapsed * 2600 / 25;
        }
        if (GameState.playState == 0 && GameState.staminaMode != 0 && GameState.clock > 0) {
            if (!equals(GameState.carrier) && !equals(GameState.controlledUnit)) {
                // With staminaMode 1 (divisor 60) and endurance 70, an off-ball unit regains 43 *
                // 3 * 80 / 100 = 103 per moving tick, while the carrier or controlled unit loses
                // 43 * 10 * 100 / 80 = 537. The division by the rate comes first, so small drains
                // round to 0.
                stamina += drain / drainRates[GameState.staminaMode] * 3 * (endurance + 10) / 100;
            } else {
                stamina -= drain / drainRates[GameState.staminaMode] * 10 * 100 / (endurance + 10);
                if (stamina <= 0 && staminaCap >= maxStamina * 20 / 100) {
                    staminaCap -= drain / drainRates[GameState.staminaMode] / 5;
                }
            }
            // In the same example the cap falls by 43 * 3 / 5 = 25 per moving tick. It falls by a
            // further fifth of the rated drain while an exhausted carrier is still above 20
            // percent of maxStamina.
            staminaCap -= drain / drainRates[GameState.staminaMode] * 3 / 5;
            if (staminaCap <= 0) {
                staminaCap = 0;
            }
            if (stamina > staminaCap) {
                stamina = staminaCap;
            }
            // Below 40 percent of the cap, speed caps scale from 90 to 100 percent. Example:
            // stamina at 20 percent of the cap gives 1000 * 0.2 / 40 = 5, so 95 percent.
            if (stamina < staminaCap * 40 / 100) {
                updateSpeedCaps(staminaCap == 0 ? 90 : stamina * 100 * 10 / 40 / staminaCap + 90);
            }
        }
        this.posX += dx;
        this.posY += dy;
        if (equals(GameState.controlledUnit)) {
            destX = this.posX;
            destY = this.posY;
        }
        // Destinations are clamped to x 44000..844000 and y 92000..1324000, each landing 10000
        // inside the limit that triggers the clamp. The set-piece unit is exempt.
        if (!equals(GameState.setPieceUnit)) {
            if (destX < 34000) {
                destX = 44000;
            } else if (destX > 854000) {
                destX = 844000;
            }
            if (destY < 82000) {
                destY = 92000;
            } else if (destY > 1334000) {
                destY = 1324000;
            }
        }
        // anim_cell drives every animation row and height arc above; ticks restarts at 0 after an
        // overflow.
        anim_cell += GameState.elapsed;
        ticks++;
        if (ticks < 0) {
            ticks = 0;
        }
    }

    public void faceBall() {
        turnTo(GeometryMath.sectorAngle(posX, posY, GameState.ball.posX, GameState.ball.posY, 1280) * 1000);
    }

    /**
     * The unit resumes running when moveMode is 1 and the destination differs in both coordinates
     * at 1000-unit precision; otherwise it stands.
     */
    public void settle() {
        if (moveMode == 1 && destX / 1000 != posX / 1000 && posY / 1000 != destY / 1000) {
            setState(1);
        } else {
            setState(0);
        }
    }
}
