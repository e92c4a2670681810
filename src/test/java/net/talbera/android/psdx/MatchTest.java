/*
 * Drives the football match through GameState on the test thread: loaded() starts the app as a
 * fresh process and loads the game onto its view, and step() advances it with one stepMatch call
 * per frame, pressing button A at intervals while a set piece waits. Most tests place the ball and
 * units by hand through the shared statics (GameState.ball, teams, cards, clock), then call
 * checkBall or stepMatch once and read the restart, restart team, score or caption the engine
 * chose. Because those statics outlive a test, setUp reloads the game and plays on to open play
 * before each test.
 */
package net.talbera.android.psdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import net.talbera.android.psdx.app.GeometryMath;
import net.talbera.android.psdx.app.LimitedDragTouch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The match as GameState joins the engine, stepped frame by frame without the game thread. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MatchTest {
	private GameState game;

	/** The program's own start-up (load) on the activity's view, then a friendly match. */
	public static GameState loaded() {
		// Resets the statics an earlier test in this JVM left set, so the activity below starts as
		// a fresh app would.
		Start.newProcess();
		// setup() takes the activity through create, start and resume; unlike Start.Host, no
		// surface callbacks are sent here.
		PtSoccerActivity activity = Robolectric.buildActivity(PtSoccerActivity.class).setup().get();
		GameScreen view = (GameScreen) activity.gameScene;
		view.update();
		GameState game = activity.session;
		game.load(view);
		return game;
	}

	/**
	 * Shared by every step call and every test, so the 20-frame rhythm of button A carries across
	 * repeated calls of step(game, 1).
	 */
	private static int frame;

	/** Steps the match; a set piece waiting for the human is taken with button A. */
	public static void step(GameState game, int frames) {
		for (int i = 0; i < frames; i++) {
			// A goes down only on each 20th frame while a set piece waits, and is released on
			// every other frame; with frame at 39, the next frame makes 40 and A is pressed if a
			// set piece waits.
			game.pressed = game.setPiece && ++frame % 20 == 0 ? GameState.BUTTON_A : 0;
			game.stepMatch();
		}
	}

	@Before
	public void setUp() {
		game = loaded();
		// Fixed choices for game setting rows 1 and 2, so every match starts alike.
		Settings.gameSetting.selectIndex(1, 0);
		Settings.gameSetting.selectIndex(2, 1);
		game.setupMatch(0, 1, false);
		// Plays 200 frames from kickoff, then single frames (at most 5000) until no set piece
		// waits and no dead time runs, so each test starts in open play.
		step(game, 200);
		for (int i = 0; i < 5000 && (game.setPiece || game.deadTime > 0); i++)
			step(game, 1);
		// The step that took the human's set piece leaves button A pressed.
		game.pressed = 0;
	}

	@Test
	public void aMatchRunsToFullTime() {
		int frames = 0;
		// Stops once full time and its dead time have passed, giving up after 20000 frames; the
		// asserts then show whether the end was reached.
		while (!(game.matchOver && game.deadTime <= 0) && frames++ < 20000)
			step(game, 1);
		assertTrue(game.matchOver);
		// half reads 1 in the second half, as theEndsSwapAtHalfTime shows.
		assertEquals(1, game.half);
		assertEquals(0, GameState.clock);
		assertEquals(GameState.FULL_TIME, game.caption);
	}

	private Puzzle attackingNorth() {
		// The team at end 0 attacks the goal at small y, the end the goal and corner tests put the
		// ball behind.
		return GameState.teams[0].end == 0 ? GameState.teams[0] : GameState.teams[1];
	}

	private void ballAt(int x, int y, int height, Unit last) {
		GameState.ball.posX = x;
		GameState.ball.posY = y;
		GameState.ball.heightMilli = height;
		// Both the ball's current player and Unit.lastTouch name this unit, so the side that last
		// played the ball is the same whichever the engine reads.
		GameState.ball.setCurrentPlayer(last);
		Unit.lastTouch = last;
	}

	@Test
	public void aGoalCountsForTheSideAttackingThatGoal() {
		Puzzle attackers = attackingNorth();
		// x 444000 is midway between the post limits 381000 and 507000 seen in ShootoutTest, y
		// 81000 is just behind the line at small y, and height 20000 is under the bar.
		ballAt(444000, 81000, 20000, attackers.units[9]);
		game.checkBall();
		assertEquals(1, game.score[attackers.side]);
		assertEquals(0, game.score[1 - attackers.side]);
		// After a goal, the side that conceded kicks off.
		assertEquals(GameState.KICKOFF, game.restart);
		assertSame(game.other(attackers), game.restartTeam);
	}

	@Test
	public void aBallOverTheBarIsNoGoal() {
		Puzzle attackers = attackingNorth();
		// Same spot, but height 50000 is above the bar, so the attackers' shot gives the defenders
		// a goal kick.
		ballAt(444000, 81000, 50000, attackers.units[9]);
		game.checkBall();
		assertEquals(0, game.score[attackers.side]);
		assertEquals(GameState.GOAL_KICK, game.restart);
		assertSame(game.other(attackers), game.restartTeam);
	}

	@Test
	public void theBallOutGivesThrowInsCornersAndGoalKicks() {
		Puzzle attackers = attackingNorth(), defenders = game.other(attackers);
		// x 30000 is over the side line; the attackers touched it last, so the defenders throw in,
		// from x 34000 inside the line.
		ballAt(30000, 500000, 0, attackers.units[5]);
		game.checkBall();
		assertEquals(GameState.THROW_IN, game.restart);
		assertSame(defenders, game.restartTeam);
		assertEquals(34000, game.restartX);

		// Behind the attacked end at y 80000, last touched by a defender: corner to the attackers,
		// placed at (34000, 82000) on the near side for x 200000.
		ballAt(200000, 80000, 0, defenders.units[3]);
		game.checkBall();
		assertEquals(GameState.CORNER, game.restart);
		assertSame(attackers, game.restartTeam);
		assertEquals(34000, game.restartX);
		assertEquals(82000, game.restartY);

		// Same end line on the far side, last touched by an attacker: goal kick to the defenders.
		ballAt(700000, 80000, 0, attackers.units[3]);
		game.checkBall();
		assertEquals(GameState.GOAL_KICK, game.restart);
		assertSame(defenders, game.restartTeam);
	}

	/** Nobody holds the ball, and everybody stands. */
	private void clearBall() {
		// State 0 with zero delay and speed, so no unit carries on with a move from setUp's play.
		for (Unit unit : game.units) {
			unit.loseBall();
			unit.actionDelay = 0;
			unit.setState(0);
			unit.speed = 0;
		}
		// The holder statics go too, so no keeper hold or pending free kick carries into the test.
		GameState.carrier = null;
		Unit.keeperHoldTime = 0;
		Unit.freeKickTeam = null;
	}

	/** A slide from behind on the man with the ball, at JUDGE LEVEL HARD, then the next frame. */
	private Unit foul(int x, int y) {
		GameState.refereeLevel = 4;
		Puzzle attackers = attackingNorth(), defenders = game.other(attackers);
		Unit victim = attackers.units[9], fouler = defenders.units[4];
		clearBall();
		Unit.clearOffside();
		victim.placeAt(x, y);
		victim.heading = 960000;
		// The fouler stands 12000 behind the victim on the same heading, so his slide comes from
		// behind.
		fouler.placeAt(x, y + 12000);
		fouler.heading = 960000;
		fouler.tackleCooldown = 2000;
		fouler.slide();
		victim.onTackled(fouler);
		// The one frame after the tackle is where the restart and the card are read from.
		game.stepMatch();
		return victim;
	}

	@Test
	public void aFoulGivesAFreeKickAndACard() {
		Unit victim = foul(444000, 700000);
		assertEquals(GameState.FREE_KICK, game.restart);
		assertSame(victim.group, game.restartTeam);
		assertTrue(GameState.screen.cardTime > 0);
		// The fouler is index 4 of the other side, so that side's card entry at column 4 is read.
		assertEquals(3, GameState.cards[1 - victim.group.side][4]);
	}

	@Test
	public void aFoulInThePenaltyAreaGivesAPenalty() {
		// y 200000, near the attacked goal, lies in the penalty area; the kick is taken from y
		// 229000.
		Unit victim = foul(444000, 200000);
		assertEquals(GameState.PENALTY, game.restart);
		assertEquals(229000, game.restartY);
	}

	@Test
	public void aPassToAManBeyondTheLineIsOffside() {
		Puzzle attackers = attackingNorth(), defenders = game.other(attackers);
		for (int i = 1; i < 11; i++) {
			// Defenders in a line at y 400000 and attackers at 600000, 60000 apart across x; index
			// 0, the keeper, is placed apart.
			defenders.units[i].placeAt(100000 + i * 60000, 400000);
			attackers.units[i].placeAt(100000 + i * 60000, 600000);
		}
		defenders.units[0].placeAt(444000, 95000);
		clearBall();
		Unit passer = attackers.units[5], runner = attackers.units[9];
		// At y 320000 the runner is nearer the attacked goal than every defender but the keeper at
		// 95000, so he is beyond the line when the ball reaches him from the passer at 350000.
		runner.placeAt(444000, 320000);
		passer.recordOffsideLine(960000);
		ballAt(444000, 350000, 0, passer);
		// One frame is enough for the flag, the caption and the free kick to the defenders.
		game.stepMatch();

		assertTrue(GameState.offsideFlag);
		assertEquals(GameState.OFFSIDE, game.caption);
		assertEquals(GameState.FREE_KICK, game.restart);
		assertSame(defenders, game.restartTeam);
	}

	@Test
	public void theEndsSwapAtHalfTime() {
		int stage = GameState.teams[0].end;
		// Setting clock to elapsed ends the half; a still ball that nobody holds leaves nothing
		// else to happen in the frame.
		GameState.clock = GameState.elapsed;
		ballAt(444000, 700000, 0, null);
		GameState.ball.power = 0;
		game.stepMatch();
		assertEquals(1, game.half);
		assertEquals(GameState.HALF_TIME, game.caption);
		assertEquals(1 - stage, GameState.teams[0].end);
		assertEquals(stage, GameState.teams[1].end);
		// The second half is kicked off by the team that did not kick off first.
		assertSame(GameState.teams[1 - game.firstKickoff], game.restartTeam);
		assertFalse(game.matchOver);
		// The clock is set running again for the second half.
		assertNotEquals(0, GameState.clock);
	}

	@Test
	public void aComputerUnitSlidesOnTheHumansCarrierAndFouls() {
		GameState.refereeLevel = 4;
		Unit carrier = GameState.teams[0].units[9], defender = GameState.teams[1].units[4];
		Unit.clearOffside();
		// The others stand far off; the defender waits behind the carrier until he slides.
		for (int i = 0; i < 400 && game.restart < 0; i++) {
			// While the defender is in state 13 the reset is skipped so his slide plays out; in
			// any other state the scene is set up again before each frame.
			if (defender.state != 13) {
				clearBall();
				for (Unit unit : game.units)
					unit.placeAt(unit.teamIndex * 80000 + 44000, 1100000 + unit.group.side * 100000);
				carrier.placeAt(444000, 700000);
				defender.placeAt(444000, 725000);
				carrier.heading = defender.heading = 960000;
				// The ball lies 6000 from the carrier on the side away from the defender, who
				// stands 25000 off.
				ballAt(444000, 694000, 0, carrier);
			}
			game.stepMatch();
		}
		assertEquals(GameState.FREE_KICK, game.restart);
		assertSame(GameState.teams[0], game.restartTeam);
	}

	/** The cross key curls the human team's kick in flight: left one way, right the other. */
	@Test
	public void theCrossKeyCurlsTheKickInFlight() {
		int[] x = new int[2];
		// Two identical kicks, differing only in the held cross key: LEFT on the first, RIGHT on
		// the second.
		for (int i = 0; i < 2; i++) {
			clearBall();
			for (Unit unit : game.units)
				unit.placeAt(100000 + unit.teamIndex * 60000, 1250000);
			ballAt(444000, 700000, 0, GameState.teams[0].units[9]);
			GameState.ball.setClassID(0);
			GameState.ball.kick(960000, 106667, 8000);
			// lastKicker is the human team's unit, since the curl acts on the human team's kick.
			Unit.lastKicker = GameState.teams[0].units[9];
			game.input = i == 0 ? GameState.LEFT : GameState.RIGHT;
			for (int f = 0; f < 20; f++)
				game.stepMatch();
			x[i] = GameState.ball.posX;
		}
		// Both must end more than 4000 from the start at x 444000, on opposite sides.
		assertTrue(x[0] < 440000 && x[1] > 448000);
	}

	/** Sprites are drawn in y order. */
	@Test
	public void theSpritesSortByY() {
		Unit[] sprites = new Unit[4];
		int[] y = {3, 5, 2, 1};
		for (int i = 0; i < 4; i++)
			(sprites[i] = game.units[i]).posY = y[i];
		// Only the first 4 entries are sorted; y {3, 5, 2, 1} becomes 1, 2, 3, 5.
		GameObject.sortFirstByY(sprites, 4);
		for (int i = 0; i < 4; i++)
			assertEquals(i == 3 ? 5 : i + 1, sprites[i].posY);
	}

	/** A ball dropping onto the bar above its centre tilts up from its own flight, not from straight down. */
	@Test
	public void aBallOnTheCrossbarReboundsFromItsFlight() {
		Ball ball = GameState.ball;
		clearBall();
		ball.kickPower = 8000;
		ball.elevation = 0;
		ball.anim_cell = 100;
		ball.heightMilli = 50000;
		// The ball moves from y 84000 to 80000 in this frame, crossing the bar line at 82000 at
		// height 50000, between the posts 400000 and 488000 given to hitCrossbar.
		ball.prevX = ball.posX = 444000;
		ball.prevY = 84000;
		ball.posY = 80000;
		assertTrue(ShotZones.hitCrossbar(ball, 400000, 488000, 82000, true));
		// The tilt is 2, 3 or 4 fifths of a quarter turn.
		assertEquals(0, (ball.elevation - GeometryMath.arcTangentMilli(-100 * 400, 8000)) % 64000);
	}

	/** A unit sent past the end line is held inside it; a diving keeper slides as far as his aim asks. */
	@Test
	public void unitsStayInsideTheLinesAndTheKeeperSlidesToHisAim() {
		clearBall();
		GameState.setPieceUnit = null;
		Unit unit = GameState.teams[1].units[5], keeper = GameState.teams[1].units[0];
		// Sent to y 50000, beyond the end line, the unit has its destination held at y 92000 after
		// one update.
		unit.moveToAndStop(unit.posX, 50000);
		unit.update();
		assertEquals(92000, unit.destY);
		keeper.diveTimer = 500;
		// With a dive running and the aim 15000 to the keeper's side, slide succeeds and sets
		// speed 2250.
		Unit.aimX = keeper.posX + 15000;
		assertTrue(keeper.slide());
		assertEquals(2250, keeper.speed);
	}

	/** Computer units of pace and dribbling 99 at level 9 take their places 9 ticks sooner. */
	@Test
	public void fastComputerUnitsMoveOnAShorterInterval() {
		Puzzle cpu = GameState.teams[1];
		// Level 9 for the computer team's formation entry of this stage.
		Puzzle.levels[GameConfig.formationIndexTable[GameState.currentStage][cpu.index]] = 9;
		clearBall();
		GameState.controlledUnit = GameState.teams[0].units[9];
		GameState.formations[1].tickCount = 0;
		ballAt(444000, 708000, 0, null);
		for (Unit unit : cpu.units) {
			unit.pace = unit.dribbling = 99;
			// ticks start 9 below the table value for level 9, so a unit moves in this apply only
			// if its interval is 9 ticks shorter than the table's.
			unit.ticks = GameConfig.accuracyTable[cpu.gameLevel][9] - 9;
			// destX 1 is a marker: a unit that apply sends somewhere changes it.
			unit.destX = 1;
		}
		cpu.apply(GameState.ball, GameState.teams[0].units, false, false);
		int moved = 0;
		for (Unit unit : cpu.units)
			moved += unit.destX != 1 ? 1 : 0;
		// More than the two chasers that assignMoves may send.
		assertTrue(moved > 2);
	}

	@Test
	public void thePadsPrimaryButtonIsOnTheScreen() {
		LimitedDragTouch primary = game.pad.primaryButton;
		// The button's circle, centre plus radius, must end within padWidth.
		assertTrue(primary.centerX + primary.radius <= game.pad.padWidth);
	}
}
