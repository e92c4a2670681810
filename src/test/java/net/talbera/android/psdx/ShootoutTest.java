/*
 * Plays the penalty shootout set up with setupMatch's last argument true: the tests run a whole
 * shootout through MatchTest.step, move the shared penaltyAim to its limits, score one kick by
 * placing the ball, trace shootoutDecided over kick and score counts, and check the human keeper's
 * dive.
 */
package net.talbera.android.psdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The PK match: penalties in turn on the engine's penalty aim, keeper and goal frame. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShootoutTest {
	private GameState game;

	@Before
	public void setUp() {
		game = MatchTest.loaded();
		game.setupMatch(2, 7, true);
	}

	@Test
	public void aShootoutRunsToItsWinner() {
		int frames = 0;
		while (!(game.matchOver && game.deadTime <= 0) && frames++ < 60000)
			MatchTest.step(game, 1);
		assertTrue(game.matchOver);
		assertNotEquals(game.score[0], game.score[1]);
		// Each side took at least 3 kicks, and in turn, so the counts differ by at most one.
		assertTrue(game.kicks[0] >= 3 && game.kicks[1] >= 3);
		assertTrue(Math.abs(game.kicks[0] - game.kicks[1]) <= 1);
	}

	@Test
	public void theAimStaysInsideThePosts() {
		HeadingController aim = GameState.penaltyAim;
		for (int i = 0; i < 100; i++) {
			aim.rotateForward();
			ShotZones.moveTargets();
			assertTrue(ShotZones.northX >= 381000 && ShotZones.northX <= 507000);
		}
		// 200 backward turns from the forward limit carry the aim past the other limit, where the
		// nearer target is 381000.
		for (int i = 0; i < 200; i++) {
			aim.rotateBackward();
			ShotZones.moveTargets();
			assertTrue(ShotZones.northX >= 381000 && ShotZones.northX <= 507000);
		}
		assertEquals(381000, Math.min(ShotZones.northX, ShotZones.southX));
	}

	@Test
	public void aShotInsideTheFramePastTheKeeperIsAGoal() {
		int kicker = game.kickingTeam;
		game.takeKick();
		Ball ball = GameState.ball;
		for (Unit unit : game.units)
			unit.loseBall();
		// x 480000 is inside 381000 to 507000, and y 81000 is behind the goal line.
		ball.posX = 480000;
		ball.posY = 81000;
		ball.heightMilli = 30000;
		game.stepMatch();
		assertEquals(1, game.score[kicker]);
		assertEquals(GameState.GOAL, game.caption);
		assertEquals(1, game.tally[kicker][0]);
	}

	@Test
	public void theShootoutEndsOutOfReachOrInSuddenDeath() {
		game.kicks[0] = 3;
		game.kicks[1] = 4;
		game.score[0] = 3;
		game.score[1] = 2;
		// Kicks 3 and 4 at 3-2: side 1 has one of five left and can still reach 3, so not decided;
		// at 3-1 it can only reach 2.
		assertFalse(game.shootoutDecided());
		game.score[1] = 1;
		assertTrue(game.shootoutDecided());
		game.kicks[0] = 5;
		game.kicks[1] = 5;
		game.score[1] = 3;
		// Five each at 3-3: level, so sudden death goes on.
		assertFalse(game.shootoutDecided());
		game.kicks[0] = 6;
		game.score[0] = 4;
		// Side 0 scored its sixth, but side 1 has not answered yet.
		assertFalse(game.shootoutDecided());
		game.kicks[1] = 6;
		// Both took six at 4-3: decided; at 4-4 it is not.
		assertTrue(game.shootoutDecided());
		game.score[1] = 4;
		assertFalse(game.shootoutDecided());
	}

	@Test
	public void theHumanKeeperDivesToTheSideHePicked() {
		Settings.gameSetting.selectIndex(3, 1);
		game.setupMatch(2, 7, true);
		game.input = GameState.LEFT;
		// LEFT with A for one frame picks the human keeper's side.
		game.pressed = GameState.BUTTON_A;
		game.stepMatch();
		game.input = game.pressed = 0;
		// The computer aims at the right post.
		game.aim.setTarget(game.aim.targetPower, 1040000);
		for (int i = 0; i < 400 && game.kicks[1] == 0; i++)
			game.stepMatch();
		assertEquals(1, game.kicks[1]);
		assertTrue(GameState.teams[0].units[0].posX < 444000);
	}
}
