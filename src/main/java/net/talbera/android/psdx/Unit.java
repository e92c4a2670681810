package net.talbera.android.psdx;

import net.talbera.android.psdx.app.GeometryMath;
import net.talbera.android.psdx.app.MathUtils;

public class Unit extends GameObject {
    /**
     * Shared match state. The constructor resets most of these statics and the acceleration
     * tuning, so creating any Unit clears the offside and free-kick tracking.
     */
    public static int crossTargetIndex;
    public static int aimX;
    public static int aimY;
    public static Unit receiver;
    public static Puzzle freeKickTeam;
    /**
     * A null-terminated list of attackers beyond the offside line, set by recordOffsideLine when
     * the ball was kicked forward.
     */
    public static Unit[] offsideCandidates;
    public static int aimHeight;
    public static int offsideLineY;
    public static Unit lastKicker;
    public static Unit lastTouch;
    /**
     * One hold timer for every unit. It is nonzero while a keeper has the ball in his hands.
     */
    public static int keeperHoldTime;
    public static int freeKickX;
    public static int freeKickY;
    /**
     * Animation frames for each state 0..12. States 13 and 14 use their own sheet layout.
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
     * Maps one of 8 heading sectors of 160000 each to a sprite row block.
     */
    public static final int[] frameOrder = new int[] {6, 7, 0, 1, 2, 3, 4, 5};
    public static int turnSpeed = Game.delta * 2560;
    public static int accelStep = Game.delta * 5;
    public static int decelStep = Game.delta * 10;
    public static int turnDrag = Game.delta * 12;
    public static int slideDecel = Game.delta * 12;
    public static int diveDecel = Game.delta * 6;
    public static int fallDecel = Game.delta * 5;
    /**
     * Tackle cooldown for each refereeLevel 0..4.
     */
    public static final int[] cooldownTable = { 0, 0, 0, 1000, 2000 };
    /**
     * Degrees used for a random elevation after a keeper's parry.
     */
    public static final int[] angleSteps = { -70, -45, -30, 30, 45, 70 };
    /**
     * Indexed by the unit's condition tier.
     */
    public static final int[] powerScale = { 100, 80, 50 };
    /**
     * Indexed by staminaMode; mode 0 never drains.
     */
    public static final int[] drainRates = { 100, 60, 50, 40 };
    private static Unit[] candidates = new Unit[11];

    public int keeping;
    public int staminaCap;
    public int maxStamina;
    public int stamina;
    public int teamIndex;
    public int dribbleSpeedCap;
    public int speedCap;
    public int destX;
    public int destY;
    public int offsetX;
    public int offsetY;
    // 1 marks the goalkeeper
    public int role;
    public String name;
    public int ticks;
    private int pickIndex;
    private int prevPickIndex;
    public Puzzle group;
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
    private int[] passAngles = new int[11];
    private int[] passDistances = new int[11];
    public int speed;
    public int turnRate;
    public int heading;
    public int targetHeading;
    public int startHeading;
    public boolean reserved;
    public boolean hasBall;
    public boolean passing;
    public boolean shooting;
    public boolean crossing;
    public int markTimer;
    public int tackleCooldown;
    public int moveMode;
    public int actionDelay;
    public int fallTimer;
    public int diveTimer;
    public int diveReach;
    public boolean diving;
    public boolean sentOff;
    public Ball target;
    public int distanceRun;
    public boolean advancing;
    public int soundDelay;

    public Unit() {
        accelStep = Game.delta * 10;
        decelStep = Game.delta * 10;
        turnDrag = Game.delta * 12;
        slideDecel = Game.delta * 12;
        diveDecel = Game.delta * 6;
        fallDecel = Game.delta * 5;
        speed = 0;
        turnRate = 0;
        // Angles range over 0..1280000 for a full circle, and the trig tables are indexed by angle
        // / 1000. 320000 is a quarter turn.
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
        int yellow = 1;
        int card = 0;
        int angle = GeometryMath.angleDiff(offender.heading, victim.heading, 1280000);
        if (!othersSentOff(offender) && Game.refereeLevel > 1) {
            int onKeeper = victim.role == 1 && Pitch.inGoalArea(victim.posX, victim.posY, victim.group.end) ? 1 : 0;
            int last = UnitQuery.lastDefender(offender.group.units, true);
            // Severe when the offender is his team's last defender, or when more than half of the
            // level's tackle cooldown is still running. For example, at level 3 that is above 500
            // of 1000.
            int severe = !offender.equals(offender.group.units[last])
                    && offender.tackleCooldown <= cooldownTable[Game.refereeLevel] / 2 ? 0 : 1;
            int fromBehind;
            int repeated;
            switch (Game.refereeLevel) {
                case 2:
                    repeated = offender.tackleCooldown > cooldownTable[Game.refereeLevel] / 2 ? 1 : 0;
                    fromBehind = 0;
                    // Level 2 never gives a red card.
                    severe = 0;
                    break;
                case 3:
                    repeated = offender.tackleCooldown > 0 ? 1 : 0;
                    // The headings differ by less than 160000, so both face nearly the same way.
                    // Level 4 widens this to 426666, about a third of a circle.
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
            if (repeated != 0 || fromBehind != 0 || onKeeper != 0) {
                card = severe != 0 ? 2 : yellow;
            }
        }
        return card;
    }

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

    public static boolean checkOffside() {
        boolean result = false;
        // Runs only while no free kick is pending and candidates were recorded. Entry 0 of the
        // candidate list identifies the attacking side.
        if (freeKickTeam == null && offsideCandidates[0] != null) {
            int side = offsideCandidates[0].group.side;
            int otherSide;
            if (side == 1) {
                otherSide = 0;
            } else {
                otherSide = 1;
            }
            int nearest = UnitQuery.nearest(Game.teams[side].units, Game.ball.posX, Game.ball.posY, 1, true, false)[0];
            int nearestOther = UnitQuery.nearest(Game.teams[otherSide].units, Game.ball.posX, Game.ball.posY, 1, true, false)[0];
            long distance = Game.teams[side].units[nearest].distanceTo((GameObject) Game.ball);
            if (distance <= Game.teams[otherSide].units[nearestOther].distanceTo((GameObject) Game.ball)) {
                boolean inArea = Pitch.inPenaltyArea(Game.teams[side].units[nearest].posX,
                        Game.teams[side].units[nearest].posY, Game.teams[otherSide].units[0].group.end);
                // The nearest attacker must be no farther from the ball than the nearest defender.
                // He must be within 10000 in the penalty area or 60000 elsewhere, and the ball
                // must be below his head.
                if ((inArea && distance < 10000L || !inArea && distance < 60000L)
                        && Game.ball.posZ < Game.teams[side].units[nearest].posZ + Game.teams[side].units[nearest].getBodyHeight()) {
                    for (int i = 0; i < offsideCandidates.length && offsideCandidates[i] != null; i++) {
                        if (Game.teams[side].units[nearest].equals(offsideCandidates[i])) {
                            freeKickTeam = Game.teams[otherSide];
                            freeKickX = offsideCandidates[i].posX;
                            freeKickY = offsideCandidates[i].posY;
                            // 708000 is the midpoint of the goal-line y values 82000 and 1334000.
                            // The free-kick spot is pulled back onto it when it falls on the far
                            // side for the receiving team's end.
                            if (freeKickTeam.end == 0 && freeKickY < 708000 || freeKickTeam.end == 1 && freeKickY > 708000) {
                                freeKickY = 708000;
                            }
                            clearOffside();
                            return true;
                        }
                    }
                    return result;
                }
            }
        }
        return result;
    }

    public static void clearOffside() {
        Game.offsideFlag = false;
        offsideCandidates[0] = null;
    }

    public int velocityX() {
        // Moves along the heading the turn started from while turnRate is positive. A negative
        // turn moves along the current heading.
        return GeometryMath.cosTable[(turnRate > 0 ? startHeading : heading) / 1000] * speed * Game.delta / 25 / 1000;
    }

    /**
     * Scores every teammate who is not sent off; a lower score is better. The distance is
     * increased by the turn needed (distance / 1000 * sin of the turn). A score of 100000000 or
     * more marks a target as rejected, and -1 is returned when the best score is rejected.
     */
    public int choosePassTarget(Unit[] mates) {
        int nearestIndex = 0;
        int nearestDistance = 9999999;
        int bestScore = 9999999;
        int bestIndex = -1;
        for (int i = 0; i < mates.length; i++) {
            if (!mates[i].equals(this) && !mates[i].sentOff) {
                // Distances are indexed by slot, so passAngles and passDistances stay aligned with
                // group.units for the kick in update.
                passDistances[i] = (int) target.distanceTo((GameObject) Game.teams[Game.activeUnit.group.side].units[i]);
                passAngles[i] = GeometryMath.angleTo(target.posX, target.posY, mates[i].posX, mates[i].posY, 1280) * 1000;
                int turn = GeometryMath.angleDiff(targetHeading, passAngles[i], 1280000);
                int score = passDistances[i] + passDistances[i] / 1000 * GeometryMath.sinTable[turn / 1000];
                if (group.controlType == 2) {
                    int otherSide;
                    if (group.side == 1) {
                        otherSide = 0;
                    } else {
                        otherSide = 1;
                    }
                    int marker = UnitQuery.nearest(Game.teams[otherSide].units, mates[i].posX, mates[i].posY, 1, false, false)[0];
                    long markDistance = mates[i].distanceTo((GameObject) Game.teams[otherSide].units[marker]);
                    if (markDistance < 30000L && markDistance > mates[i].distanceTo((GameObject) Game.teams[otherSide].units[marker])
                            && GeometryMath.angleDiff(GeometryMath.angleTo(target.posX, target.posY,
                            Game.teams[otherSide].units[marker].posX, Game.teams[otherSide].units[marker].posY, 1280) * 1000,
                            passAngles[i], 1280000) < 80) {
                        score = 100000000 + score;
                    }
                    // A pass whose angle points back toward the unit's own half costs four times
                    // as much. It is rejected outright when it is 300000 or longer, or when the
                    // receiver's marker is closer than technique / 2 * 100.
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
                    int leftAngle = GeometryMath.addAngle(passAngles[i], -320000, 1280000);
                    int rightAngle = GeometryMath.addAngle(passAngles[i], 320000, 1280000);
                    int nearLeftX = posX + GeometryMath.cosTable[leftAngle / 1000] * 30;
                    int nearLeftY = posY + GeometryMath.sinTable[leftAngle / 1000] * 30;
                    int nearRightX = posX + GeometryMath.cosTable[rightAngle / 1000] * 30;
                    int nearRightY = posY + GeometryMath.sinTable[rightAngle / 1000] * 30;
                    int farLeftX = mates[i].posX + GeometryMath.cosTable[leftAngle / 1000] * 30;
                    int farLeftY = mates[i].posY + GeometryMath.sinTable[leftAngle / 1000] * 30;
                    int farRightX = mates[i].posX + GeometryMath.cosTable[rightAngle / 1000] * 30;
                    int farRightY = mates[i].posY + GeometryMath.sinTable[rightAngle / 1000] * 30;
                    int laneBlockedPenalty;
                    // A blocked lane costs ten times more once the passer is more than 240000 past
                    // the midline 708000 toward its own end, that is beyond 468000 or 948000.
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
                    for (int opp = 0; opp < Game.teams[otherSide].units.length; opp++) {
                        if (GeometryMath.inTriangle(nearLeftX, nearLeftY, nearRightX, nearRightY, farLeftX, farLeftY,
                                Game.teams[otherSide].units[opp].posX, Game.teams[otherSide].units[opp].posY)) {
                            score += laneBlockedPenalty;
                            break;
                        }
                        if (GeometryMath.inTriangle(farLeftX, farLeftY, farRightX, farRightY, nearRightX, nearRightY,
                                Game.teams[otherSide].units[opp].posX, Game.teams[otherSide].units[opp].posY)) {
                            score += laneBlockedPenalty;
                            break;
                        }
                    }
                    // Only targets farther than 100000 can win on score. The nearest teammate of
                    // any distance is kept as the fallback.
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
                // For other control types, a target needing a turn of at most 160000 (an eighth of
                // a circle) and farther than 80000 competes on score. Targets needing more turn
                // only feed the nearest fallback.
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
        if (bestScore >= 100000000) {
            bestIndex = -1;
        } else if (bestIndex < 0) {
            bestIndex = nearestIndex;
        }
        return bestIndex;
    }

    public long nearestOpponentDistance() {
        int otherSide;
        if (group.side == 0) {
            otherSide = 1;
        } else {
            otherSide = 0;
        }
        int nearest = UnitQuery.nearest(Game.teams[otherSide].units, posX, posY, 1, true, false)[0];
        return distanceTo((GameObject) Game.teams[otherSide].units[nearest]);
    }

    public void accelerate() {
        // States 2..5, 13 and 14 are airborne, sliding or fallen, and cannot accelerate. No
        // acceleration happens while turning.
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

    public void placeAt(int x, int y) {
        this.posX = x;
        this.posY = y;
        destX = x;
        destY = y;
        posZ = 0;
        stateTime = 0;
        frame = 0;
        velocityZ = 0;
        soundDelay = 0;
    }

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
        // group must be set with setTeam first. An endurance of 0 counts as 1. For example,
        // endurance 70 at tier 0 with staminaFactor 0 gives 70 * 100 * 10 * 1 = 70000.
        maxStamina = (endurance != 0 ? endurance : minimum) * powerScale[Game.conditionTier[slot][group.side]] * 10
                * (Game.staminaFactor + 1);
        staminaCap = maxStamina;
        stamina = staminaCap;
    }

    public void alertKeeper(Ball ball, int end) {
        int otherSide;
        if (group.side == 1) {
            otherSide = 0;
        } else {
            otherSide = 1;
        }
        // The opponents' unit 0 is the keeper, and he reacts only to a ball within 400000 when he
        // is not already diving.
        if (Game.teams[otherSide].units[0].diveTimer <= 0 && Game.teams[otherSide].units[0].distanceTo((GameObject) ball) <= 400000L) {
            if (!shooting || Game.config.get(1, 1) == 0) {
                if (ball.direction / 1000 < 0 || ball.direction / 1000 >= GeometryMath.sinTable.length
                        || GeometryMath.sinTable[ball.direction / 1000] == 0) {
                    return;
                }
                int travel;
                if (end == 0) {
                    if (ball.direction / 1000 <= 640) {
                        return;
                    }
                    travel = -(ball.posY - 82000) * 1000 / GeometryMath.sinTable[ball.direction / 1000];
                } else {
                    if (ball.direction / 1000 >= 640) {
                        return;
                    }
                    travel = (1334000 - ball.posY) * 1000 / GeometryMath.sinTable[ball.direction / 1000];
                }
                int ballX = ball.posX;
                aimX = travel * GeometryMath.cosTable[ball.direction / 1000] / 1000 + ballX;
                if (aimX < 344000 || aimX > 544000) {
                    return;
                }
            }
            // The dive is delayed beyond the ball's arrival by a random amount that grows as
            // keeping falls. The delay is never negative.
            int reaction = ball.timeToGoal(group) + MathUtils.random(100 - Game.teams[otherSide].units[0].keeping) * 10;
            if (reaction < 0) {
                reaction = 0;
            }
            Game.teams[otherSide].units[0].diveTimer = reaction;
            Game.teams[otherSide].units[0].diveReach = ball.lateralAt(reaction);
        }
    }

    public void onTackled(Unit fouler) {
        if (freeKickTeam == null) {
            actionDelay = Game.delta * 20;
            int angle = GeometryMath.angleDiff(fouler.heading, heading, 1280000);
            int foul;
            // A foul needs refereeLevel of at least 1. The tackle must come within a quarter turn
            // of the victim's own heading, unless the victim is the keeper in his area or holding
            // the ball.
            if (!(role == 1 && Pitch.inPenaltyArea(posX, posY, group.end) || role == 1 && target != null && keeperHoldTime > 0)
                    && angle >= 320000 || Game.refereeLevel < 1) {
                foul = 0;
            } else {
                foul = 1;
            }
            // Without a foul the victim falls with odds of roughly tackling * 3 against dribbling
            // * 2. A foul always makes him fall.
            int falls = foul == 0 && MathUtils.random(fouler.tackling * 3 + dribbling * 2) >= fouler.tackling * 3 ? 0 : 1;
            // Runs after the fall is decided, so a tackle from the front inside the fouler's own
            // area still knocks the victim down but awards no free kick.
            if (Pitch.inPenaltyArea(posX, posY, fouler.group.end) && angle > 160000) {
                foul = 0;
            }
            if (target != null && target.posZ > 0) {
                keeperThrow();
            }
            if (falls != 0) {
                setState(14);
                turnRate = 0;
                speed = 4000;
                posZ = -8000;
                frame = 0;
                fallTimer = 700;
            }
            if (foul != 0) {
                freeKickTeam = group;
                freeKickX = posX;
                freeKickY = posY;
                actionDelay = Game.delta * 80;
                Game.ball.foulPending = true;
                fallTimer = 1000;
                int card = cardFor(fouler, this);
                if (card > 0) {
                    // A straight red, or a second yellow (a card value of 1 already stored),
                    // stores 3, marks the unit sent off and zeroes its roster entry. Only side 0
                    // notifies Game.onSentOff.
                    if (card == 2) {
                        Game.cards[fouler.group.side][fouler.slot] = 3;
                        Game.hud.showCard(2);
                        fouler.sentOff = true;
                        Game.sentOffUnit = fouler;
                        Game.unitStatus[fouler.group.side][fouler.slot] = -3;
                        if (fouler.group.side == 0) {
                            Game.onSentOff(fouler.slot);
                        }
                        int rosterIndex = Puzzle.findPlayer(fouler.group.clubId, fouler.teamIndex);
                        if (rosterIndex >= 0) {
                            Puzzle.roster[Tables.teamIndex[Game.league][fouler.group.clubId]][rosterIndex] = 0;
                        }
                    } else if (Game.cards[fouler.group.side][fouler.slot] == 0) {
                        Game.hud.showCard(0);
                        Game.cards[fouler.group.side][fouler.slot] = 1;
                    } else {
                        Game.cards[fouler.group.side][fouler.slot] = 3;
                        Game.hud.showCard(1);
                        fouler.sentOff = true;
                        Game.sentOffUnit = fouler;
                        Game.unitStatus[fouler.group.side][fouler.slot] = -3;
                        if (fouler.group.side == 0) {
                            Game.onSentOff(fouler.slot);
                        }
                        int rosterIndex = Puzzle.findPlayer(fouler.group.clubId, fouler.teamIndex);
                        if (rosterIndex >= 0) {
                            Puzzle.roster[Tables.teamIndex[Game.league][fouler.group.clubId]][rosterIndex] = 0;
                        }
                    }
                    // A replay never updates bookedUnit.
                    if (!Game.replaying) {
                        Game.bookedUnit = fouler;
                    }
                }
            }
        }
    }

    public void setTeam(Puzzle group, int teamIndex) {
        this.teamIndex = teamIndex;
        this.group = group;
    }

    public boolean slide() {
        boolean result;
        if (state != 13 && state != 14) {
            if (state != 3 && state != 5) {
                if (Game.ball.lastToucher != null && Game.ball.lastToucher.equals(this)) {
                    result = false;
                } else if (group.controlType == 2 && keeperHoldTime > 0 && keeperHoldTime <= 4500) {
                    result = false;
                } else {
                    setState(13);
                    frame = 0;
                    if (role == 1 && diveTimer > 0) {
                        int distance = (int) GeometryMath.distance(posX / 100, posY / 100, aimX / 100, posY / 100) * 100;
                        if (distance > 30000) {
                            speed = 4500;
                        } else {
                            speed = distance * 100 / 30000;
                        }
                    } else {
                        speed = 6000;
                    }
                    turnRate = 0;
                    // A height of -8000 marks a unit that is sliding or lying down.
                    posZ = -8000;
                    Game.sound.play(11);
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

    public boolean kick(int direction, int elevation, int kickPower, boolean trackOffside) {
        boolean result;
        if (target == null) {
            result = false;
        } else {
            lastKicker = this;
            target.kick(direction, elevation, kickPower);
            // alertKeeper and recordOffsideLine read target and the kick direction, so they must
            // run before loseBall clears target or right after the kick.
            alertKeeper(target, group.end);
            loseBall();
            if (trackOffside) {
                recordOffsideLine(direction);
            }
            Game.cameraTarget = Game.ball;
            Game.sound.play(12);
            lastTouch = this;
            result = true;
        }
        return result;
    }

    public boolean kickAhead(int kickPower, int elevation, boolean trackOffside) {
        return kick(heading, elevation, kickPower, trackOffside);
    }

    public boolean takeBall(Ball ball) {
        boolean result = false;
        // keeperHoldTime is shared by all units, so while any keeper holds the ball nobody else
        // can take it.
        if (keeperHoldTime <= 0) {
            if (actionDelay > 0) {
                loseBall();
            } else if (ball != null) {
                // An opponent's touch within 10000 starts a contest for controlType 2 outfielders.
                // Strengths get +1 so that neither side can be zero. For example, with both
                // strengths 1, tackling 50 and dribbling 50, defence is 100 of 250 and the tackle
                // wins about 40% of the time.
                if (group.controlType == 2 && role != 1 && ball.lastToucher != null && !ball.lastToucher.group.equals(group)
                        && distanceTo((GameObject) ball.lastToucher) < 10000L) {
                    int ownStrength = Puzzle.strength[Tables.teamIndex[Game.league][group.clubId]] + 1;
                    int rivalStrength = Puzzle.strength[Tables.teamIndex[Game.league][ball.lastToucher.group.clubId]] + 1;
                    int defence = tackling * 2 * ownStrength;
                    if (MathUtils.random(rivalStrength * (ball.lastToucher.dribbling * 3) + defence) > ownStrength * (tackling * 2)) {
                        actionDelay = Game.delta * 7;
                        speed /= 2;
                        loseBall();
                        return result;
                    }
                }
                this.target = ball;
                this.target.holder = this;
                hasBall = true;
                if (role == 1) {
                    // A ball last kicked and touched by his own team is not held in the hands. A
                    // controlType 2 keeper in his area clears it when an opponent is within
                    // 100000.
                    if (lastKicker != null && group.equals(lastKicker.group) && this.target.lastToucher != null
                            && group.equals(this.target.lastToucher.group)) {
                        if (group.controlType == 2 && Pitch.inPenaltyArea(posX, posY, group.end)) {
                            int otherSide;
                            if (group.side == 0) {
                                otherSide = 1;
                            } else {
                                otherSide = 0;
                            }
                            int nearest = UnitQuery.nearest(Game.teams[otherSide].units, posX, posY, 1, false, false)[0];
                            if (Game.teams[otherSide].units[nearest].distanceTo((GameObject) this) < 100000L) {
                                clearBall();
                            }
                            result = true;
                        } else {
                            result = true;
                        }
                    } else if (Pitch.inPenaltyArea(posX, posY, group.end)) {
                        int angle = GeometryMath.angleDiff(heading, this.target.direction, 1280000);
                        // The keeper parries instead of catching when the shot is fresh and fast
                        // for his keeping, when a fast ball meets him running into it within a
                        // third of a circle, or when a high ball arrives while he is airborne.
                        if (this.target.stateTime <= (100 - keeping / 2) * 8 && this.target.velocity > (keeping - 50) * 30 + 4500
                                || this.target.velocity > 6000 && speed > 1000 && angle < 426666
                                || this.target.posZ > 45000 && (state == 3 || state == 5)) {
                            int deflection = GeometryMath.bounceAngle(posX, posY, posX + 500, posY + MathUtils.random(100) - 50,
                                    this.target.originX, this.target.originY, this.target.posX, this.target.posY, 1280) * 1000;
                            this.target.direction = deflection;
                            this.target.velocity = speed + this.target.velocity * (MathUtils.random(3) + 6) / 16;
                            if (this.target.posZ > 45000 && (state == 3 || state == 5)) {
                                this.target.elevation = this.target.elevation;
                            } else {
                                // Picks a random angle in degrees and converts it into the circle
                                // unit. For example, -45 gives 1120000.
                                this.target.elevation = (angleSteps[MathUtils.random(angleSteps.length)] * 1280000 / 360 + 1280000) % 1280000;
                            }
                            this.target.kick(this.target.direction, this.target.elevation, this.target.velocity);
                            moveTo(this.target.landingX, this.target.landingY);
                            recordOffsideLine(this.target.direction);
                            loseBall();
                            actionDelay = Game.delta * 10;
                            Game.sound.play(4);
                            result = false;
                        } else {
                            Game.activeUnit = this;
                            // A catch holds the ball for 5000. update counts this down only while
                            // the keeper is also the last toucher.
                            keeperHoldTime = 5000;
                            int side = group.side;
                            int otherSide;
                            if (group.side == 0) {
                                otherSide = 1;
                            } else {
                                otherSide = 0;
                            }
                            Game.teams[side].arrange(Game.formations[side], Game.teams[side].end, 6, Game.teams[side].end);
                            Game.teams[otherSide].arrange(Game.formations[otherSide], Game.teams[otherSide].end, 6, Game.teams[side].end);
                            if (!equals(Game.setPieceUnit)) {
                                Game.sound.play(4);
                            }
                            lastTouch = this;
                            result = true;
                        }
                    } else {
                        result = true;
                    }
                } else {
                    receiver = null;
                    // A fast ball bounces off the receiver along his heading. This happens when it
                    // is fresh (under 300 ms), or at random against technique when he is running.
                    if (this.target.stateTime < 300 && this.target.velocity > 7000
                            || this.target.velocity > 7000 && speed > 1000 && MathUtils.random(100) >= this.technique) {
                        this.target.velocity = speed + this.target.velocity / (MathUtils.random(3) + 3);
                        this.target.direction = heading;
                        this.target.kick(this.target.direction, this.target.elevation, this.target.velocity);
                        moveTo(this.target.landingX, this.target.landingY);
                        recordOffsideLine(this.target.direction);
                        loseBall();
                        actionDelay = Game.delta * 4;
                        Game.sound.play(4);
                        result = false;
                    } else {
                        result = true;
                    }
                }
                ball.touch(this);
                if (lastTouch != null && lastTouch.group.clubId == group.clubId) {
                    lastTouch = this;
                }
                if (Pitch.inPenaltyArea(posX, posY, 0) || Pitch.inPenaltyArea(posX, posY, 1)) {
                    offsetX = 0;
                    offsetY = 0;
                }
                // Any completed take-over drops the pending offside check.
                if (freeKickTeam == null && offsideCandidates[0] != null) {
                    clearOffside();
                    freeKickTeam = null;
                }
            }
        }
        return result;
    }

    public boolean pass(Unit[] mates) {
        boolean result = false;
        if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14 && target != null
                && target.distanceTo((GameObject) this) <= 20000L && !passing && Game.activeUnit != null) {
            target.holder = null;
            prevPickIndex = pickIndex;
            pickIndex = choosePassTarget(mates);
            // A repeated press for controlType 2, or with leadPasses, goes ahead only when the
            // pick changed, or on a coin flip. The kick itself waits in update until the heading
            // has turned toward passAngles.
            if ((group.controlType != 2 && !Game.leadPasses || prevPickIndex != pickIndex || MathUtils.random(2) == 0)
                    && pickIndex >= 0) {
                turnTo(passAngles[pickIndex]);
                passing = true;
                result = true;
            }
        }
        return result;
    }

    public int velocityY() {
        return GeometryMath.sinTable[(turnRate > 0 ? startHeading : heading) / 1000] * speed * Game.delta / 25 / 1000;
    }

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
            turnTo(GeometryMath.angleTo(posX, posY, destX, destY, 1280000));
        }
    }

    public void moveTo(int x, int y) {
        // A destination in the same 1000-unit cell as the current position makes the unit stop in
        // place instead of running to it.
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
            stopOnArrival = false;
            moveMode = 1;
            // The set-piece unit keeps its state and only gets a new destination.
            if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14 && state != 6
                    && !equals(Game.setPieceUnit) && (speed == 0 || state == 0)) {
                speed = accelStep;
                setState(1);
            }
            destX = x;
            destY = y;
            turnTo(GeometryMath.angleTo(this.posX, this.posY, x, y, 1280000));
        }
    }

    /**
     * Like alertKeeper, but reacts within 240000. An aim point outside the goal range is clamped
     * and no dive is started.
     */
    public void prepareKeeper(Ball ball, int end) {
        int otherSide = 1;
        if (group.side == 1) {
            otherSide = 0;
        }
        if (Game.teams[otherSide].units[0].distanceTo((GameObject) ball) <= 240000L && ball.direction / 1000 >= 0
                && ball.direction / 1000 < GeometryMath.sinTable.length
                && GeometryMath.sinTable[ball.direction / 1000] != 0) {
            int travel;
            if (end == 0) {
                if (ball.direction / 1000 <= 640) {
                    return;
                }
                travel = -(ball.posY - 82000) * 1000 / GeometryMath.sinTable[ball.direction / 1000];
            } else {
                if (ball.direction / 1000 >= 640) {
                    return;
                }
                travel = (1334000 - ball.posY) * 1000 / GeometryMath.sinTable[ball.direction / 1000];
            }
            int ballX = ball.posX;
            aimX = travel * GeometryMath.cosTable[ball.direction / 1000] / 1000 + ballX;
            if (aimX < 344000) {
                aimX = 344000;
            } else if (aimX > 544000) {
                aimX = 544000;
            } else {
                int reaction = ball.timeToGoal(group) + MathUtils.random(100 - Game.teams[otherSide].units[0].keeping) * 10;
                if (reaction < 0) {
                    reaction = 0;
                }
                Game.teams[otherSide].units[0].diveTimer = reaction;
                Game.teams[otherSide].units[0].diveReach = ball.lateralAt(reaction);
            }
        }
    }

    public int getFrameX() {
        int frameX;
        switch (state) {
            case 13:
                // Adding 80000 rounds the heading to the nearest of 8 sectors.
                frameX = frameOrder[GeometryMath.abs((heading + 80000) / 160000) % 8] * 24;
                break;
            case 14:
                frameX = frameOrder[GeometryMath.abs((heading + 80000) / 160000) % 8] % 6 * 32;
                break;
            default:
                // The sprite index is sector block * 8 + frame, with 12 cells of 20x36 per row.
                // For example, heading 0 gives block 6, index 48, and x 0, y 144.
                frameX = (frameOrder[GeometryMath.abs((heading + 80000) / 160000) % 8] * 8
                        + frameTable[GeometryMath.abs(state % frameTable.length)][GeometryMath.abs(frame
                        % frameTable[state].length)]) % 12 * 20;
                break;
        }
        return frameX;
    }

    public void decelerate() {
        if (speed > 0) {
            // The unit returns to state 0 on the call after speed has reached 0.
            speed -= decelStep;
            if (speed < 0) {
                speed = 0;
            }
        } else if (state == 1) {
            setState(0);
        }
    }

    public void updateSpeedCaps(int percent) {
        // For example, pace 50 gives 2600 and pace 80 gives 2900 at 100%, with a floor of 1600.
        // The dribbling cap has no floor: dribbling 60 gives 500 less.
        speedCap = ((pace - 50) * 10 + 2600) * percent / 100;
        if (speedCap < 1600) {
            speedCap = 1600;
        }
        dribbleSpeedCap = speedCap + (dribbling / 2 - 80) * 10;
    }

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
            turnTo(GeometryMath.angleTo(this.posX, this.posY, x, y, 1280000));
        }
    }

    public boolean clearBall() {
        boolean result;
        if (target == null) {
            result = false;
        } else {
            lastKicker = this;
            // Clearances go at 45 to 48 degrees.
            int kickPower = power * 37 + 6500 + keeping * 20;
            target.kick(heading, (MathUtils.random(4) + 45) * 1280000 / 360, kickPower);
            recordOffsideLine(heading);
            loseBall();
            Game.cameraTarget = Game.ball;
            Game.sound.play(12);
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
                frameY = frameOrder[GeometryMath.abs((heading + 80000) / 160000) % 8] / 6 * 34 + 36;
                break;
            default:
                frameY = (frameOrder[GeometryMath.abs((heading + 80000) / 160000) % 8] * 8
                        + frameTable[GeometryMath.abs(state % frameTable.length)][GeometryMath.abs(frame
                        % frameTable[state].length)]) / 12 * 36;
                break;
        }
        return frameY;
    }

    public void hold() {
        moveMode = 2;
    }

    public void dive(int direction) {
        if (role == 1 && diveTimer <= 0) {
            // Direction 1 aims at x 381000, 2 at 507000 and 0 back at the centre 444000 with no
            // dive. The dive time never exceeds 800.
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

    public void stallOpponents(int range, int delay) {
        int otherSide;
        if (group.side == 0) {
            otherSide = 1;
        } else {
            otherSide = 0;
        }
        // Expects at least two opponents.
        int[] nearest = UnitQuery.nearest(Game.teams[otherSide].units, posX, posY, 2, true, false);
        for (int i = 0; i < 2; i++) {
            if (distanceTo((GameObject) Game.teams[otherSide].units[nearest[i]]) < range) {
                Game.teams[otherSide].units[nearest[i]].actionDelay = delay;
            }
        }
    }

    public boolean cross() {
        boolean result = false;
        if (target != null && !crossing) {
            lastKicker = this;
            int count = 0;
            for (int i = 0; i < group.units.length; i++) {
                candidates[i] = null;
                // Candidates are teammates in the opponents' penalty area and 200000..430000 away.
                // The scratch array holds at most 11.
                if (Pitch.inPenaltyArea(group.units[i].posX, group.units[i].posY, group.end == 0 ? 1 : 0)) {
                    long distance = group.units[i].distanceTo((GameObject) this);
                    if (distance >= 200000L && distance <= 430000L) {
                        candidates[count] = group.units[i];
                        count++;
                    }
                }
            }
            int angle;
            // With no candidate the cross goes to a fixed point in front of goal and
            // crossTargetIndex is -1.
            if (count == 0) {
                angle = group.end == 0 ? GeometryMath.angleTo(posX, posY, 444000, 228000, 1280) * 1000
                        : GeometryMath.angleTo(posX, posY, 444000, 1187000, 1280) * 1000;
                crossTargetIndex = -1;
            } else {
                int pick = MathUtils.random(count);
                crossTargetIndex = candidates[pick].teamIndex;
                angle = GeometryMath.angleTo(posX, posY, candidates[pick].posX, candidates[pick].posY, 1280) * 1000;
            }
            turnTo(angle);
            crossing = true;
            result = true;
        }
        return result;
    }

    @Override
    public int getFrameWidth() {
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

    public void turnTo(int newHeading) {
        // Turns are refused while diving, sliding, fallen, mid-kick or fast in the air, and once a
        // pass, shot or cross is committed.
        if (state != 5 && (state != 3 || speed < 1000) && state != 6 && state != 13 && state != 14 && !passing && !shooting
                && !crossing && heading != newHeading) {
            targetHeading = newHeading;
            startHeading = heading;
            turnRate = turnSpeed;
            // Turns the shorter way round: a difference of up to half a circle gives a positive
            // rate.
            turnRate = GeometryMath.turnDiff(heading, targetHeading, 1280000) <= 640000 ? turnRate : -turnRate;
        }
    }

    public boolean keeperThrow() {
        boolean result = false;
        if (target != null && role == 1 && keeperHoldTime != 0) {
            // Thrown at 20 degrees, 1000 faster than the keeper is running.
            target.kick(heading, 71111, speed + 1000);
            lastKicker = this;
            recordOffsideLine(heading);
            loseBall();
            Game.cameraTarget = Game.ball;
            lastTouch = this;
            result = true;
        }
        return result;
    }

    @Override
    public int getFrameHeight() {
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

    public void longKick() {
        // A 15-degree kick. The nearest teammate runs at full speed toward the point 260 times the
        // trig table value ahead of the ball, if that point is on the pitch.
        if (kickAhead(7000, 53333, true)) {
            setState(6);
            int landX = Game.ball.posX + GeometryMath.cosTable[Game.ball.direction / 1000] * 260;
            int landY = Game.ball.posY + 260 * GeometryMath.sinTable[Game.ball.direction / 1000];
            if (Pitch.inBounds(landX, landY)) {
                int nearest = UnitQuery.nearest(group.units, landX, landY, 1, true, false)[0];
                UnitQuery.moveInto(group.units[nearest], landX, landY);
                group.units[nearest].speed = group.units[nearest].speedCap;
            }
        }
    }

    /**
     * Sets the offside line to the opponents' last defender, but never past the midpoint 708000.
     * Candidates are only recorded for kicks toward the attacked end (direction of at least 640000
     * for end 0, at most 640000 for end 1); other kicks leave the list as it was.
     */
    public void recordOffsideLine(int direction) {
        int otherSide;
        if (group.side == 1) {
            otherSide = 0;
        } else {
            otherSide = 1;
        }
        int last = UnitQuery.lastDefender(Game.teams[otherSide].units, false);
        offsideLineY = Game.teams[otherSide].units[last].posY;
        if (group.end == 0 && offsideLineY > 708000 || group.end == 1 && offsideLineY < 708000) {
            offsideLineY = 708000;
        }
        if (group.end == 0 ? direction >= 640000 : direction <= 640000) {
            int found = 0;
            for (int i = 0; i < group.units.length; i++) {
                if (!group.units[i].equals(this)
                        && (group.end == 0 && offsideLineY > group.units[i].posY || group.end == 1 && offsideLineY < group.units[i].posY)) {
                    offsideCandidates[found] = group.units[i];
                    found++;
                }
            }
            // The list is null-terminated. When all 11 slots are filled there is no terminator,
            // and readers stop at the array length.
            if (found < offsideCandidates.length) {
                offsideCandidates[found] = null;
            }
        }
    }

    public boolean shoot() {
        boolean result;
        if (state != 2 && state != 3 && state != 4 && state != 5) {
            if (state != 13 && state != 14) {
                if (target == null) {
                    result = false;
                } else if (target.distanceTo((GameObject) this) > 20000L) {
                    result = false;
                } else if (shooting) {
                    result = false;
                } else {
                    int current = heading;
                    int angle;
                    if (group.end == 0) {
                        if (role == 1 && keeperHoldTime > 0) {
                            // A keeper's kick is folded into the forward half. For end 0, heading
                            // 320000 or 960000 becomes 960000 and heading 700000 becomes 830000,
                            // so the result always lies in 800000..1120000.
                            angle = ((heading >= 0 && heading < 640000 ? 1280000 - heading : current) - 640000) / 2 + 800000;
                            diveTimer = 0;
                        } else if (group.controlType == 2 && Pitch.inPenaltyArea(target.posX, target.posY, 1)) {
                            // Maps the 200000-wide target range that starts at 344000 onto a
                            // 96000-wide range that starts at 381000. For example, 444000 maps to
                            // 429000.
                            aimX = (ShotTarget.northX - 344000) / 1000 * 96000 / 200000 * 1000 + 381000;
                            aimY = ShotTarget.northY;
                            aimHeight = ShotTarget.height;
                            angle = GeometryMath.angleTo(target.posX, target.posY, aimX, aimY, 1280) * 1000;
                            if (target.posY < 157000 && target.posX > 381000 && target.posX < 507000) {
                                aimY -= 50000;
                            }
                        } else {
                            aimX = ShotTarget.northX;
                            aimY = ShotTarget.northY;
                            aimHeight = ShotTarget.height;
                            angle = group.controlType == 1 && Game.config.get(1, 1) == 0 ? heading
                                    : GeometryMath.angleTo(target.posX, target.posY, aimX, aimY, 1280) * 1000;
                        }
                    } else if (role == 1 && keeperHoldTime > 0) {
                        // For end 1 the fold gives 160000..480000. For example, heading 320000
                        // stays at 320000.
                        angle = (heading > 640000 ? 1280000 - heading : current) / 2 + 160000;
                        diveTimer = 0;
                    } else if (group.controlType == 2 && Pitch.inPenaltyArea(target.posX, target.posY, 0)) {
                        // The same mapping onto a 126000 width. For example, 444000 maps to
                        // 444000.
                        aimX = (ShotTarget.southX - 344000) / 1000 * 126000 / 200000 * 1000 + 381000;
                        aimY = ShotTarget.southY;
                        aimHeight = ShotTarget.height;
                        angle = GeometryMath.angleTo(target.posX, target.posY, aimX, aimY, 1280) * 1000;
                        if (target.posY > 1185000 && target.posX > 381000 && target.posX < 507000) {
                            aimY += 50000;
                        }
                    } else {
                        aimX = ShotTarget.southX;
                        aimY = ShotTarget.southY;
                        aimHeight = ShotTarget.height;
                        angle = group.controlType == 1 && Game.config.get(1, 1) == 0 ? heading
                                : GeometryMath.angleTo(target.posX, target.posY, aimX, aimY, 1280) * 1000;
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

    public void jump() {
        if (state != 6 && state != 13 && state != 14 && !passing && state != 2 && state != 3 && state != 5) {
            setState(2);
            if (role == 1 && diveTimer > 0) {
                // A diving keeper launches at three quarters of his dribbling cap; anyone else
                // keeps a third of their speed.
                speed = dribbleSpeedCap * 3 / 4;
            } else {
                speed /= 3;
            }
        }
    }

    @Override
    public int getBodyHeight() {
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

    public void loseBall() {
        // Clears the shared hold timer only when this keeper had the ball. All committed pass,
        // shot and cross flags are dropped with the ball.
        if (target != null && role == 1) {
            keeperHoldTime = 0;
        }
        Game.ball.holder = null;
        target = null;
        hasBall = false;
        passing = false;
        shooting = false;
        crossing = false;
    }

    public void update() {
        // A sent-off unit walks to x -100000. Once past -50000 it stops updating, except for
        // Game.sentOffUnit, which is released and runs one final update.
        if (sentOff) {
            if (this.posX >= -50000) {
                moveTo(-100000, this.posY);
            } else {
                if (!equals(Game.sentOffUnit)) {
                    setState(0);
                    moveMode = 0;
                    return;
                }
                Game.sentOffUnit = null;
            }
        }
        if (actionDelay > 0) {
            actionDelay -= Game.delta;
            if (actionDelay < 0) {
                actionDelay = 0;
            }
        }
        if (diveTimer > 0) {
            diveTimer -= Game.delta;
            if (diveTimer < 0) {
                diveTimer = 0;
            }
            if (Game.ball.holder != null && role == 1) {
                diveTimer = 0;
            }
        }
        if (keeperHoldTime > 0 && role == 1 && equals(Game.ball.lastToucher)) {
            keeperHoldTime -= Game.delta;
            // Left at 1 instead of 0 so that shoot and keeperThrow still treat the keeper as
            // holding the ball.
            if (keeperHoldTime <= 0) {
                keeperHoldTime = 1;
                shoot();
            } else if (group.controlType == 2) {
                moveMode = 2;
            }
        }
        if (markTimer > 0) {
            markTimer -= Game.delta;
            if (markTimer < 0) {
                markTimer = 0;
            }
        }
        if (tackleCooldown > 0) {
            tackleCooldown -= Game.delta;
            if (tackleCooldown < 0) {
                tackleCooldown = 0;
            }
        }
        if (group.controlType == 2 && !equals(Game.setPieceUnit)) {
            long ballDistance = distanceTo((GameObject) Game.ball);
            long fromOrigin = GeometryMath.distance(Game.ball.originX / 100, Game.ball.originY / 100, this.posX / 100, this.posY / 100)
                    * 100L;
            long fromDrop = GeometryMath.distance(Game.ball.dropX / 100, Game.ball.dropY / 100, this.posX / 100, this.posY / 100) * 100L;
            // markTimer is set on the intended receiver of a cross. While it runs, a ball
            // 60000..120000 high passing nearby is headed whenever an opponent is within 40000.
            if (markTimer > 0) {
                if (Game.ball.posZ > 60000 && Game.ball.posZ < 120000 && ballDistance < 110000L && fromOrigin > ballDistance
                        && fromDrop < 120000L && nearestOpponentDistance() < 40000L) {
                    jump();
                }
            } else if (Game.ball.posZ > 60000 && Game.ball.posZ < 140000 && ballDistance < 110000L && fromOrigin > ballDistance
                    && fromDrop < 30000L) {
                if (nearestOpponentDistance() < 40000L) {
                    jump();
                } else {
                    moveTo(Game.ball.landingX, Game.ball.landingY);
                }
            }
        }
        // Mode 3 lasts exactly one update after a hold has stopped, then the unit is free to face
        // the ball again.
        if (moveMode == 3) {
            moveMode = 0;
        }
        if (Game.ball != null && moveMode == 0 && !equals(Game.activeUnit) && !equals(Game.controlledUnit) && state != 3) {
            turnTo(GeometryMath.angleTo(this.posX, this.posY, Game.ball.posX, Game.ball.posY, 1280) * 1000);
        }
        if (equals(Game.controlledUnit)) {
            moveMode = 0;
        }
        if (state == 0 || state == 1) {
            frame = stateTime / 120 % frameTable[state].length;
        }
        if (state == 0 && moveMode == 0) {
            destX = this.posX;
            destY = this.posY;
        }
        if (equals(Game.setPieceUnit)) {
            if (advancing) {
                if (!Game.setPieceUnit.equals(Game.ball.lastToucher)) {
                    actionDelay = 0;
                    Game.setPieceUnit = null;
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
                    turnTo(GeometryMath.angleTo(this.posX, this.posY, destX, destY, 1280000));
                    actionDelay = Game.delta * 40;
                }
            }
            // States 8 and 10..12 freeze on their last frame and skip the rest of the update until
            // someone else touches the ball.
            switch (state) {
                case 8:
                case 10:
                case 11:
                case 12:
                    frame = stateTime / 120;
                    if (frame > frameTable[state].length - 1) {
                        frame = frameTable[state].length - 1;
                        stateTime = (frameTable[state].length - 4) * 120;
                    } else {
                        stateTime += Game.delta;
                    }
                    if (!Game.setPieceUnit.equals(Game.ball.lastToucher)) {
                        setState(0);
                        Game.setPieceUnit = null;
                        break;
                    }
                    return;
                default:
                    break;
            }
        }
        if (moveMode == 1 && state != 13 && state != 14 && state != 6 && state != 2 && state != 3 && state != 4 && state != 5) {
            // Within 6000 of the destination the unit snaps onto it. With stopOnArrival it stands
            // still; otherwise it holds and decelerates.
            if ((int) GeometryMath.distance(this.posX / 100, this.posY / 100, destX / 100, destY / 100) * 100 <= 6000) {
                this.posX = destX;
                this.posY = destY;
                moveMode = 2;
                if (this.stopOnArrival) {
                    speed = 0;
                    state = 0;
                    moveMode = 0;
                }
            } else {
                turnTo(GeometryMath.angleTo(this.posX, this.posY, destX, destY, 1280) * 1000);
                runToDest();
            }
        }
        if (state == 0 && speed > 0) {
            speed = 0;
            moveMode = 0;
        }
        if (moveMode == 2) {
            decelerate();
            if (state == 0) {
                moveMode = 3;
            }
        }
        if (turnRate != 0 && state != 13 && state != 14 && state != 5 && state != 3) {
            int step = turnRate;
            if (hasBall && step != 0) {
                // Turn rate while dribbling depends only on dribbling and keeps the sign of
                // turnRate. For example, dribbling 70 gives 3200 * delta.
                step = (dribbling / 10 + 3) * 320 * Game.delta * (turnRate / GeometryMath.abs(turnRate));
            }
            turnRate = step;
            if (GeometryMath.angleDiff(heading, targetHeading, 1280000) < GeometryMath.abs(step)) {
                turnRate = 0;
                heading = targetHeading;
                step = 0;
            }
            heading = (step + (1280000 + heading)) % 1280000;
            // Turning more than 80000 (an eighth of a circle) away from the target costs turnDrag
            // of speed each update.
            if (GeometryMath.angleDiff(targetHeading, heading, 1280000) >= 80000 && speed >= turnDrag) {
                speed -= turnDrag;
                if (speed < 0) {
                    speed = 0;
                    setState(0);
                }
            }
            // During open play a slow, low ball within 25000 is re-aimed along the ball-to-player
            // line at 2000 whenever the unit turns.
            if (Game.phase == 0 && keeperHoldTime == 0 && (Game.ball.holder == null || equals(Game.ball.holder)) && state != 13
                    && actionDelay == 0 && Game.ball.velocity < 5000 && Game.ball.posZ <= getBodyHeight()
                    && distanceTo((GameObject) Game.ball) < 25000L) {
                int angle = GeometryMath.angleTo(Game.ball.posX, Game.ball.posY, this.posX, this.posY, 1280) * 1000;
                Game.ball.velocity = 2000;
                Game.ball.setDirection(angle);
                recordOffsideLine(angle);
            }
        }
        if (state == 6) {
            frame = stateTime / 120;
            speed = accelStep;
            if (Game.setPieceUnit == null && Game.phase != 13 && Game.phase != 14 && Game.phase != 17) {
                moveMode = 2;
            }
            if (stateTime >= frameTable[state].length * 120) {
                setState(1);
            }
        }
        if (state == 2) {
            frame = stateTime / 120;
            if (stateTime >= frameTable[state].length * 120) {
                diving = false;
                // A keeper who takes off fast while facing within 160000 of heading 0 or 640000
                // dives (state 5). Otherwise he only jumps (state 3).
                if (role == 1 && speed >= speedCap / 2
                        && (heading >= 1120000 || heading <= 160000 || heading >= 480000 && heading <= 800000)) {
                    setState(5);
                    if (keeperHoldTime == 0) {
                        // diving here means he will spill the ball on landing. The chance falls as
                        // keeping rises: random(120) >= keeping.
                        diving = MathUtils.random(120) >= keeping;
                    }
                } else {
                    setState(3);
                }
            }
            posZ = 0;
        } else if (state != 3 && state != 5) {
            if (state == 4) {
                frame = stateTime / 120;
                if (stateTime >= frameTable[state].length * 120) {
                    if (speed > 0) {
                        setState(1);
                    } else {
                        settle();
                    }
                }
                posZ = 0;
            }
        } else {
            // The jump animation spreads its frames evenly over 650 ms.
            frame = stateTime / (650 / frameTable[3].length);
            if (frame > frameTable[3].length - 1) {
                frame = frameTable[3].length - 1;
            }
            if (stateTime >= 650 && !diving || diving && posZ == -8000) {
                if (diving) {
                    speed = 3000;
                    if (target != null && MathUtils.random(120) >= keeping) {
                        target.kick(heading, 71111, MathUtils.random(5) * 200 + 1000 + speed);
                        recordOffsideLine(heading);
                        loseBall();
                        Game.cameraTarget = Game.ball;
                        actionDelay = Game.delta * 28;
                        lastTouch = this;
                    }
                    lastKicker = null;
                    setState(14);
                    turnRate = 0;
                    frame = 0;
                    fallTimer = 700;
                } else {
                    setState(4);
                }
            } else {
                // Jump arc over 650 ms: at t = 325 the height peaks at (1056 - 528) * 60 = 31680,
                // and at t = 650 it is back to 0. A dive is floored at -8000, which is the
                // lying-down height that the landing check below compares against.
                posZ = (stateTime * 3250 / 1000 - stateTime * 5 * stateTime / 1000) * 60;
                if (diving) {
                    if (posZ < -8000) {
                        posZ = -8000;
                    }
                } else if (posZ < 0) {
                    posZ = 0;
                }
                // keep the jump below the crossbar inside the goal mouth
                if (this.posX > 378000 && this.posX < 509000
                        && (this.posY > 60000 && this.posY <= 84000 || this.posY > 1332000 && this.posY < 1355000)
                        && posZ > 46000 - getBodyHeight()) {
                    posZ = 46000 - getBodyHeight();
                }
            }
        }
        if (state == 13) {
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
                    posZ = 0;
                    // Ending a slide starts the tackle cooldown that cardFor reads as a repeated
                    // foul. A keeper's dive-slide never drops below 1000.
                    tackleCooldown = cooldownTable[Game.refereeLevel];
                }
            }
        }
        if (state == 14) {
            speed -= fallDecel;
            if (speed <= 0) {
                speed = 0;
            }
            // Fall arc starting from -8000: at t = 150 it reaches (225 - 112) * 60 - 8000 = -1220,
            // and by t = 300 it is back to -8000. The clamp keeps the unit on the ground until
            // fallTimer runs out.
            posZ = (stateTime * 1500 / 1000 - stateTime * 5 * stateTime / 1000) * 60 - 8000;
            if (posZ < -8000) {
                posZ = -8000;
            }
            fallTimer -= Game.delta;
            if (fallTimer < 0) {
                fallTimer = 0;
                posZ = 0;
                settle();
            }
        }
        if (state != 2 && state != 3 && state != 4 && state != 5 && state != 13 && state != 14) {
            posZ = 0;
        }
        // Holding the ball cancels an opponent's claim to the last kick.
        if (target != null && lastKicker != null && !lastKicker.group.equals(group)) {
            lastKicker = null;
        }
        if (crossing && GeometryMath.angleDiff(heading, targetHeading, 1280000) <= 160000 && hasBall && target != null) {
            setState(6);
            moveMode = 0;
            int crossPower;
            if (crossTargetIndex == -1) {
                crossPower = MathUtils.random(10) * 100 + 9000;
                target.elevation = 152888;
            } else {
                int distance = (int) group.units[crossTargetIndex].distanceTo((GameObject) this);
                target.elevation = 152888;
                // Launch speed comes from the projectile range formula v = sqrt(d * g / sin 2θ),
                // where cos * 2 * sin is sin 2θ. It is scaled by 165 for a cross to a teammate.
                crossPower = (int) GeometryMath.sqrt((long) distance * Ball.gravity[target.gravityIndex] / 1000L
                        / (GeometryMath.cosTable[target.elevation / 1000 % 1280] * 2
                        * GeometryMath.sinTable[target.elevation / 1000 % 1280] / 1000), 1L) * 165;
                int fromX = target.posX;
                int fromY = target.posY;
                int toX = group.units[crossTargetIndex].posX;
                int toY = group.units[crossTargetIndex].posY;
                // Leads the cross by the receiver's speed * 5 along y. The receiver is then frozen
                // and given markTimer so that he attacks the header.
                int lead = group.units[crossTargetIndex].speed * 5;
                targetHeading = GeometryMath.angleTo(fromX, fromY, toX, (group.end == 0 ? -1 : 1) * lead + toY, 1280) * 1000;
                group.units[crossTargetIndex].speed = 0;
                group.units[crossTargetIndex].moveMode = 2;
                group.units[crossTargetIndex].setState(0);
                group.units[crossTargetIndex].markTimer = 2000;
            }
            target.kick(targetHeading, target.elevation, crossPower);
            recordOffsideLine(targetHeading);
            loseBall();
            if (crossTargetIndex >= 0) {
                Game.activeUnit = group.units[crossTargetIndex];
                receiver = Game.activeUnit;
                receiver.speed = 0;
            } else {
                Game.activeUnit = null;
                receiver = null;
            }
            lastKicker = this;
            Game.cameraTarget = Game.ball;
            Game.sound.play(12);
            lastTouch = this;
        }
        // The shot or cross is released only once the heading is within 213333 (or 160000 for a
        // cross) of the aim chosen in shoot or cross.
        if (shooting && GeometryMath.angleDiff(heading, targetHeading, 1280000) <= 213333 && hasBall && target != null) {
            setState(6);
            moveMode = 0;
            if (role == 1 && keeperHoldTime > 0) {
                target.elevation = 231111;
                // Keeper throws and kicks at 65 degrees. For example, power 50 gives 13100..13200,
                // and this branch applies no 11000 cap.
                int throwPower = power * (MathUtils.random(3) + 38) + 11200;
                actionDelay = Game.delta * 2;
                speed = 0;
                target.kick(targetHeading, target.elevation, throwPower);
            } else {
                int goalDistance = Pitch.distanceToGoal(target.posX, target.posY, group.end) / 1000;
                int cappedDistance = goalDistance > 500 ? 500 : goalDistance;
                int opponentEnd = group.end == 0 ? 1 : 0;
                int wobble = MathUtils.random((100 - technique) / 5 + 10);
                // Loft in degrees. For example, at 300000 from goal with divisor 15 and wobble 5
                // it is 25 degrees, clamped to 15..42 and to at most 30 inside the goal area.
                int loft = cappedDistance / (MathUtils.random(4) * 2 + 13) + wobble;
                if (loft < 15) {
                    loft = 15;
                }
                if (loft > 42) {
                    loft = 42;
                }
                if (loft > 30 && Pitch.inGoalArea(target.posX, target.posY, opponentEnd)) {
                    loft = 30;
                }
                // Converts degrees to the angle unit, where a full circle is 1280000. For example,
                // 25 degrees gives 88888.
                target.elevation = 1280000 * loft / 360;
                // For example, power 70 at a loft of 25 gives 1000 + 9000 - 300 = 9700. A ball
                // above 20000 is struck as a volley with its own power and a low elevation.
                int shotPower = (power - 50) * 50 + 9000 - loft * 12;
                if (target.posZ > 20000) {
                    shotPower = MathUtils.random(3) * 100 + 9000 + (power - 50) * 40;
                    target.elevation = (1280000 + (5 - MathUtils.random(technique / 10)) * 10000) % 1280000;
                }
                if (shotPower > 11000) {
                    shotPower = 11000;
                }
                int finalPower = shotPower < 4000 ? 4000 : shotPower;
                target.kick(targetHeading, target.elevation, finalPower);
                alertKeeper(target, group.end);
                stallOpponents(20000, Game.delta * 4);
            }
            recordOffsideLine(targetHeading);
            loseBall();
            Game.cameraTarget = Game.ball;
            Game.controlledUnit = null;
            Game.activeUnit = null;
            lastKicker = this;
            Game.sound.play(12);
            lastTouch = this;
            if (Pitch.inPenaltyArea(this.posX, this.posY, 1 - group.end)) {
                Game.sound.playFor(14, 500, Game.settings.volume);
            }
        }
        // A pass goes once the turn is complete, or at once when it is shorter than 120000. The
        // ball must be on the ground, except for controlType 1.
        if (passing && (heading == targetHeading || passDistances[pickIndex] < 120000) && hasBall && target != null
                && (group.controlType == 1 || target.posZ == 0)) {
            setState(6);
            moveMode = 0;
            // Passes under 300000 always use 17 degrees. Any longer pass gives at least 300 * 40 /
            // 200 + 1 = 61 and is therefore capped to 40 degrees.
            int loftByDistance = passDistances[pickIndex] / 1000 * 40 / 200 + 1;
            int cappedLoft = loftByDistance > 40 ? 40 : loftByDistance;
            int loft = passDistances[pickIndex] < 300000 ? 17 : cappedLoft;
            target.elevation = loft * 1280000 / 360;
            // The same range formula gives the base speed for a pass of passDistances over the
            // chosen loft. Short passes scale it by the club-strength table and long ones by 140,
            // and the result is then clamped to 4000..11000.
            int basePower = (int) GeometryMath.sqrt((long) passDistances[pickIndex] * Ball.gravity[target.gravityIndex] / 1000L
                    / (GeometryMath.cosTable[target.elevation / 1000 % 1280] * 2
                    * GeometryMath.sinTable[target.elevation / 1000 % 1280] / 1000), 1L);
            int passPower;
            if (passDistances[pickIndex] < 300000) {
                passPower = basePower * Tables.passPower[Puzzle.strength[Tables.teamIndex[Game.league][group.clubId]]];
            } else {
                passPower = basePower * 140;
            }
            if (passPower > 11000) {
                passPower = 11000;
            }
            if (passPower < 4000) {
                passPower = 4000;
            }
            if (group.controlType != 2 && !Game.leadPasses) {
                passAngles[pickIndex] = GeometryMath.angleTo(target.posX, target.posY, group.units[pickIndex].posX,
                        group.units[pickIndex].posY, 1280) * 1000;
            } else {
                // aim where the receiver will be when the ball arrives
                passAngles[pickIndex] = GeometryMath.angleTo(target.posX, target.posY,
                        group.units[pickIndex].posX + GeometryMath.cosTable[group.units[pickIndex].heading / 1000 % 1280]
                        * group.units[pickIndex].speed / 500 * passDistances[pickIndex] / 24000,
                        group.units[pickIndex].posY + GeometryMath.sinTable[group.units[pickIndex].heading / 1000 % 1280]
                        * group.units[pickIndex].speed / 500 * passDistances[pickIndex] / 24000, 1280) * 1000;
            }
            target.kick(passAngles[pickIndex], target.elevation, passPower);
            recordOffsideLine(passAngles[pickIndex]);
            loseBall();
            Game.activeUnit = group.units[pickIndex];
            receiver = Game.activeUnit;
            receiver.speed = 0;
            lastKicker = this;
            Game.cameraTarget = Game.ball;
            actionDelay = Game.delta * 8;
            stallOpponents(30000, 500);
            Game.sound.play(12);
            lastTouch = this;
        }
        if (hasBall && target != null && actionDelay == 0) {
            Game.activeUnit = this;
            Game.cameraTarget = this;
            if (keeperHoldTime > 0 && role == 1 && equals(target.lastToucher)) {
                // A keeper carrying the ball out of his area throws it. Inside the area it is kept
                // at one ball radius ahead, with its height eased toward posZ + delta * 250 in
                // steps of delta * 100.
                if (!Pitch.inPenaltyArea(this.posX, this.posY, group.end)) {
                    keeperThrow();
                } else {
                    target.posX = this.posX + GeometryMath.cosTable[heading / 1000 % 1280] * target.getRadius() / 1000;
                    target.posY = this.posY + GeometryMath.sinTable[heading / 1000 % 1280] * target.getRadius() / 1000;
                    if (target.posZ < posZ + Game.delta * 250) {
                        target.posZ += Game.delta * 100;
                        if (target.posZ > posZ + Game.delta * 250) {
                            target.posZ = posZ + Game.delta * 250;
                        }
                    } else if (target.posZ > posZ + Game.delta * 250) {
                        target.posZ -= Game.delta * 100;
                        if (target.posZ < posZ + Game.delta * 250) {
                            target.posZ = posZ + Game.delta * 250;
                        }
                    }
                    target.velocity = 0;
                    lastTouch = this;
                }
            } else if (state != 3 && state != 5) {
                if (actionDelay == 0) {
                    target.direction = heading;
                    target.velocity = 1000;
                    if (target.posZ < 0) {
                        target.posZ = 0;
                    }
                    target.setDirection(target.direction);
                    recordOffsideLine(target.direction);
                }
            } else {
                if (target.mode == 1) {
                    int roll = MathUtils.random(5);
                    // A header within 180000 of the point (444000, 95000) or (444000, 1320000)
                    // goes at goal with one of three fixed elevation and power bands.
                    if ((group.end == 0
                            ? GeometryMath.distance(this.posX / 100, this.posY / 100, 4440L, 950L) * 100L
                            : GeometryMath.distance(this.posX / 100, this.posY / 100, 4440L, 13200L) * 100L)
                            <= 180000L) {
                        if (group.end == 0) {
                            if (Game.config.get(1, 1) != 1 && group.controlType != 2) {
                                target.direction = 960000;
                            } else {
                                target.direction = GeometryMath.angleTo(target.posX, target.posY, ShotTarget.northX,
                                        ShotTarget.northY, 1280) * 1000;
                            }
                        } else if (Game.config.get(1, 1) != 1 && group.controlType != 2) {
                            target.direction = 320000;
                        } else {
                            target.direction = GeometryMath.angleTo(target.posX, target.posY, ShotTarget.southX,
                                    ShotTarget.southY, 1280) * 1000;
                        }
                        if (roll <= 1) {
                            target.elevation = 1173334;
                            target.velocity = MathUtils.random(5) * 100 + 9000;
                        } else if (roll <= 3) {
                            target.elevation = 1226667;
                            target.velocity = MathUtils.random(5) * 100 + 8000;
                        } else if (roll == 4) {
                            target.elevation = 40000;
                            target.velocity = MathUtils.random(5) * 100 + 7000;
                        }
                        alertKeeper(target, group.end);
                    } else {
                        // Any other header flattens the ball's elevation by a fifth. Below 10
                        // degrees it becomes 1240000 instead.
                        target.elevation = target.elevation * 4 / 5;
                        if (target.elevation < 35555) {
                            target.elevation = 1240000;
                        }
                        int[] nearest = UnitQuery.nearest(group.units, this.posX, this.posY, 4, true, false);
                        int pick;
                        // find the first of the nearest teammates that stands ahead
                        for (pick = 1; pick < 4 && (group.end != 0 || group.units[nearest[pick]].posY > this.posY)
                                && (group.end != 1 || group.units[nearest[pick]].posY < this.posY); pick++) {}
                        int headerPower;
                        // Heads to that teammate three times in four. Otherwise the ball is turned
                        // back toward the attacking end if it is heading away, and the power is
                        // clamped to 3000..6000.
                        if (pick < 4 && MathUtils.random(4) != 0) {
                            target.direction = GeometryMath.angleTo(this.posX, this.posY, group.units[nearest[pick]].posX,
                                    group.units[nearest[pick]].posY, 1280) * 1000;
                            headerPower = (int) GeometryMath.sqrt(distanceTo((GameObject) group.units[nearest[pick]])
                                    * Ball.gravity[target.gravityIndex] / 1000L
                                    / (GeometryMath.cosTable[target.elevation / 1000 % 1280] * 2
                                    * GeometryMath.sinTable[target.elevation / 1000 % 1280] / 1000), 1L) * 135;
                        } else {
                            if (group.end == 0 && target.direction < 640000 || group.end == 1 && target.direction > 640000) {
                                target.direction = (target.direction + 640000 + (MathUtils.random(7) - 3) * MathUtils.random(5)) % 1280000;
                            }
                            headerPower = speed + target.velocity * 3 / 4;
                        }
                        if (headerPower > 6000) {
                            headerPower = 6000;
                        }
                        int clampedPower = headerPower < 3000 ? 3000 : headerPower;
                        target.velocity = clampedPower;
                    }
                    targetHeading = target.direction;
                    target.kick(target.direction, target.elevation, target.velocity);
                    recordOffsideLine(target.direction);
                    actionDelay = Game.delta * 8;
                    Game.crosser = this;
                    stallOpponents(20000, 100);
                    Game.sound.play(4);
                    lastTouch = this;
                }
                Game.cameraTarget = Game.ball;
                Game.activeUnit = null;
                loseBall();
            }
        }
        if (hasBall && target != null && keeperHoldTime == 0 && actionDelay == 0) {
            Game.activeUnit = this;
            Game.cameraTarget = this;
            int toBall = GeometryMath.angleTo(this.posX, this.posY, target.posX, target.posY, 1280) * 1000;
            // The dribbled ball is kept within a quarter turn of the heading. A ball behind the
            // player is sent the opposite way of the player-to-ball angle.
            if (GeometryMath.angleDiff(heading, toBall, 1280000) >= 320000) {
                target.direction = (toBall + 640000) % 1280000;
            } else {
                int offset = GeometryMath.signedDiff(toBall, heading, 1280000);
                target.direction = (offset + heading + 1280000) % 1280000;
            }
            if (turnRate > 0) {
                target.direction = targetHeading;
            }
            if (target.mode == 1) {
                if (soundDelay == 0) {
                    Game.sound.play(MathUtils.random(2) + 4);
                    soundDelay = MathUtils.random(10) + 400;
                }
                target.elevation = 0;
                if (speed > 0) {
                    target.velocity = speed * 3 / 5;
                    if (target.velocity < 2000) {
                        target.velocity = 2000;
                    }
                } else {
                    target.velocity = 2000;
                }
                target.kick(target.direction, target.elevation, target.velocity);
                recordOffsideLine(target.direction);
            }
            lastTouch = this;
        }
        soundDelay -= Game.delta;
        if (soundDelay <= 0) {
            soundDelay = 0;
        }
        // The ball is lost once it is 18000 or more away.
        if (target != null && distanceTo((GameObject) target) >= 18000L) {
            loseBall();
        }
        int dx = velocityX();
        int dy = velocityY();
        distanceRun += speed * Game.delta / 25;
        int drain = 0;
        // A moving unit drains 2600 / 25 per unit of delta. Units that are neither active nor
        // controlled recover instead, and faster with endurance.
        if (speed > 0) {
            drain = Game.delta * 2600 / 25;
        }
        if (Game.phase == 0 && Game.staminaMode != 0 && Game.clock > 0) {
            if (!equals(Game.activeUnit) && !equals(Game.controlledUnit)) {
                stamina += drain / drainRates[Game.staminaMode] * 3 * (endurance + 10) / 100;
            } else {
                stamina -= drain / drainRates[Game.staminaMode] * 10 * 100 / (endurance + 10);
                // An exhausted unit also loses cap faster, but only while the cap is still at
                // least 20% of maxStamina.
                if (stamina <= 0 && staminaCap >= maxStamina * 20 / 100) {
                    staminaCap -= drain / drainRates[Game.staminaMode] / 5;
                }
            }
            staminaCap -= drain / drainRates[Game.staminaMode] * 3 / 5;
            if (staminaCap <= 0) {
                staminaCap = 0;
            }
            if (stamina > staminaCap) {
                stamina = staminaCap;
            }
            if (stamina < staminaCap * 40 / 100) {
                // Below 40% of the cap, speed drops to between 90% and 100%. For example, stamina
                // at 20% of the cap gives 95%.
                updateSpeedCaps(staminaCap == 0 ? 90 : stamina * 100 * 10 / 40 / staminaCap + 90);
            }
        }
        this.posX += dx;
        this.posY += dy;
        if (equals(Game.controlledUnit)) {
            destX = this.posX;
            destY = this.posY;
        }
        if (!equals(Game.setPieceUnit)) {
            // Destinations are kept within x 44000..844000, except for the set-piece unit.
            if (destX < 34000) {
                destX = 44000;
            } else if (destX > 854000) {
                destX = 844000;
            }
            if (destY < 82000) {
                destY = 24000;
            } else if (destY > 1334000) {
                destY = 1324000;
            }
        }
        stateTime += Game.delta;
        ticks++;
        // Restarts the counter after an int overflow.
        if (ticks < 0) {
            ticks = 0;
        }
    }

    public void faceBall() {
        turnTo(GeometryMath.angleTo(posX, posY, Game.ball.posX, Game.ball.posY, 1280) * 1000);
    }

    public void settle() {
        // Resumes running only when a move is pending and both x and y differ from the destination
        // at 1000-unit resolution.
        if (moveMode == 1 && destX / 1000 != posX / 1000 && posY / 1000 != destY / 1000) {
            setState(1);
        } else {
            setState(0);
        }
    }
}
