/*
 * Drives GameEngine directly, with no display or timer. Each test starts a match with fixed
 * settings, places the ball and players by hand, calls one engine method, and checks the score,
 * sprite fields and command queue it leaves. In that queue, command[0] holds the event, and after
 * a foul command[2] holds the restart. Rolls such as cards are pinned by putting a Dice in
 * game.random before the call. Where frames must play out, update() runs in capped loops, so a
 * stuck state fails an assertion instead of hanging.
 */
import static org.junit.Assert.*;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;

/** The rules of the match that GameEngine plays by. */
public class EngineTest {
	/** The options as OptionsScreen answers them: normal speed, basic, home, Bra - Cze. */
	static class Settings implements GameSettings {
		public int getSpeed() { return 1; }
		public int getDifficulty() { return 1; }
		public boolean isSoundOn() { return true; }
		public boolean isVibrationOn() { return false; }
		public boolean isHalfSpeed() { return false; }
		public int getYourCountry() { return 0; }
		public int getOpponentCountry() { return 1; }
	}

	/** Rolls the same number every time. */
	static class Dice extends Random {
		/**
		 * The value every no-argument nextInt() call returns; the other Random methods are not
		 * overridden here and still draw from the generator.
		 */
		int roll;
		Dice(int roll) { this.roll = roll; }
		public int nextInt() { return roll; }
	}

	/**
	 * Rebuilt before each test by kickOff, so sprite and field changes never carry from one test
	 * to the next.
	 */
	GameEngine game;

	@Before
	public void kickOff() {
		game = new GameEngine(new Settings());
		game.startMatch();
	}

	/**
	 * Places the ball, sprite 22, at (x, y) on the ground and sets state, which these tests use as
	 * the side that last touched it: -1 or -2.
	 */
	private void ball(int x, int y, int lastTouch) {
		game.sprites[22].x = x;
		game.sprites[22].y = y;
		game.state = lastTouch;
		game.altitude = 0;
	}

	@Test
	public void aBallBetweenThePostsIsAGoalForTheSideThatAttacksThatLine() {
		// y -50 is past the line at y 0 and x 2500 is between the posts; touched last by -1, it
		// counts for the first side, so goalsA becomes 1 and command[0] is 0.
		ball(2500, -50, -1);
		game.handleBallOut(false);
		assertEquals(0, game.command[0]);
		assertEquals(1, game.goalsA);
		game.restartPlay();
		assertEquals("the other side kicks off", 5, game.commandParams[2]);
		assertEquals(7812, game.sprites[22].y);

		// Between the posts past the far line at y 15700, touched last by -2, it scores for the
		// second side; the restart's commandParams[2] changes from 5 to 10 and the ball goes back
		// to y 7812.
		ball(2500, 15700, -2);
		game.handleBallOut(false);
		assertEquals(1, game.goalsB);
		game.restartPlay();
		assertEquals(10, game.commandParams[2]);
	}

	@Test
	public void aBallOverTheLineOtherwiseIsAGoalKickCornerOrThrowIn() {
		ball(2500, -50, -1);
		game.altitude = 300; // over the bar
		game.handleBallOut(false);
		assertEquals("goal kick", 6, game.command[0]);
		assertEquals(0, game.goalsA);

		// x 1000 is outside the posts; with -2 touching last at that line, the test expects a
		// corner with spot (0, 0) instead of a goal kick.
		ball(1000, -50, -2);
		game.handleBallOut(false);
		assertEquals("corner", 4, game.command[0]);
		assertEquals(0, game.commandParams[0]);
		assertEquals(0, game.commandParams[1]);

		// x 5100 is past the side line; the throw is expected from x 5000 at the ball's y of 5000,
		// taken by the side that did not touch it last.
		ball(5100, 5000, -1);
		game.handleBallOut(true);
		assertEquals("throw-in", 8, game.command[0]);
		assertEquals(5000, game.commandParams[0]);
		assertEquals(5000, game.commandParams[1]);
		game.restartPlay();
		assertEquals("the other side throws", 7, game.commandParams[2]);
	}

	/**
	 * Sprite 15 tackles the standing player 9 at (2500, y); commandParams[2] is cleared first so
	 * the restart side read afterwards comes from this foul.
	 */
	private void tackle(int y) {
		game.commandParams[2] = 0;
		game.activeIndex = 9;
		game.sprites[9].x = 2500;
		game.sprites[9].y = y;
		game.sprites[9].fallFrame = 0;
		game.sprites[8].y = y - 500; // not the last man
		game.sprites[15].x = 2500;
		game.sprites[15].y = y;
		game.checkFoul(15, 0);
	}

	@Test
	public void aFoulGivesAPenaltyInTheAreaAndAFreeKickElsewhere() {
		// A roll of 99 gives no card, so cards stay 0 and only the restart is checked.
		game.random = new Dice(99);
		// y 1000 is expected to be in the area, so the result is a penalty from spot (2500, 1375),
		// and player 9 starts falling.
		tackle(1000);
		assertEquals("foul", 2, game.command[0]);
		assertEquals("penalty", 3, game.command[2]);
		assertEquals(2500, game.commandParams[0]);
		assertEquals(1375, game.commandParams[1]);
		assertEquals(1, game.sprites[9].fallFrame);

		// At y 5000 the same tackle gives a free kick at the foul's own y.
		tackle(5000);
		assertEquals("free kick", 7, game.command[2]);
		assertEquals(5000, game.commandParams[1]);
		assertEquals(0, game.sprites[15].cards);
	}

	private void takeFreeKick() {
		// Each loop is capped at 50 updates, so a restart that never starts or never ends fails
		// the asserts below instead of looping forever.
		for (int i = 0; i < 50 && game.resetTimer == 0; i++)
			game.update(); // the whistle, then the ball is placed
		for (int i = 0; i < 50 && game.resetTimer > 0; i++)
			game.update(); // the players take their places
	}

	@Test
	public void theFouledSideTakesAFreeKickFromBehindTheBall() {
		game.random = new Dice(99);
		// With the ball placed at the foul's y of 4000, the first team's kicker, sprite 10, is
		// expected to wait 1000 further along y.
		tackle(4000);
		takeFreeKick();
		assertEquals(4000, game.sprites[22].y);
		assertEquals("the first team's kicker", 5000, game.sprites[10].y);

		// The reverse case: sprite 4 fouls the second team's sprite 20 at y 11000. That team's
		// kicker, sprite 21, stands at y 10000, 1000 on the other side of the ball, at the same x.
		game.targetIndex = 20;
		game.sprites[20].x = 2500;
		game.sprites[20].y = 11000;
		game.sprites[20].fallFrame = 0;
		game.sprites[4].x = 2500;
		game.sprites[4].y = 11000;
		game.checkFoul(4, 11);
		takeFreeKick();
		assertEquals(11000, game.sprites[22].y);
		assertEquals("the second team's kicker", 10000, game.sprites[21].y);
		assertEquals(2500, game.sprites[21].x);
	}

	@Test
	public void aSecondBookingSendsOffAndAddsTime() {
		// A roll of 3 books sprite 15 on the first foul. The second foul is a red card that adds 2
		// to addedTime, marks slot 21 with 3 and leaves sprite 15 below 2 cards.
		game.random = new Dice(3);
		tackle(5000);
		assertEquals("yellow card", 12, game.command[0]);
		tackle(5000);
		assertEquals("red card", 13, game.command[0]);
		assertEquals(2, game.addedTime);
		assertEquals("the last of the team leaves", 3, game.sprites[21].cards);
		assertTrue(game.sprites[15].cards < 2);
	}

	@Test
	public void aSideWithNoOneLeftToSendOffLosesTheMatch() {
		// Slots 20 and 21 are already marked 3 and sprite 15 is already booked, so the red card
		// finds no one left. The first side gets a goal, and within 30 updates the match ends with
		// command 11 and periodEnd -1.
		game.sprites[20].cards = 3;
		game.sprites[21].cards = 3;
		game.sprites[15].cards = 1;
		game.random = new Dice(3);
		tackle(5000);
		assertEquals(1, game.goalsA);
		for (int i = 0; i < 30 && game.periodEnd > 0; i++)
			game.update();
		assertEquals("full time", 11, game.command[0]);
		assertEquals(-1, game.periodEnd);
	}

	@Test
	public void offsideWhenNoDefenderIsLevelOrBehindInTheirHalf() {
		// All of sprites 12 to 21 stand at y 3000, so attacker 9 at y 2000 has no one level or
		// behind. Sprite 18 at y 1500 puts him onside, and at y 9000 he is in his own half.
		for (int i = 12; i < 22; i++)
			game.sprites[i].y = 3000;
		game.sprites[9].y = 2000;
		assertTrue(game.isOffside(9, 11, true, false));
		game.sprites[18].y = 1500;
		assertFalse(game.isOffside(9, 11, true, false));
		game.sprites[18].y = 3000;
		game.sprites[9].y = 9000;
		assertFalse("own half", game.isOffside(9, 11, true, false));
	}

	@Test
	public void twoArrowsOneAfterTheOtherMakeADiagonal() {
		// After arrow 4, 102 combines to 1; after 6, 108 combines to 9; after 2, 102 gives just 2.
		game.handleCommand(4);
		assertEquals(1, game.combineDirection(102));
		game.handleCommand(6);
		assertEquals(9, game.combineDirection(108));
		game.handleCommand(2);
		assertEquals(2, game.combineDirection(102));
	}

	@Test
	public void aGoalsSoundIsOnlyReplacedByTheWhistle() {
		// Type 2 is kept against a later 4, and against 5 passed with false; only 5 with true
		// replaces it.
		game.setSoundType(2, true);
		game.setSoundType(4, true);
		game.setSoundType(5, false);
		assertEquals(2, game.soundType);
		game.setSoundType(5, true);
		assertEquals(5, game.soundType);
	}

	@Test
	public void aDribbleRunsThroughTheDribbleFramesAndEnds() {
		Sprite player = game.sprites[9];
		// Starting from dribbleStep 0 at power 1, each of seven move() calls shows the next entry
		// of DRIBBLE_FRAMES, after which dribbleStep is -1.
		player.setDirection(6, GameEngine.DIRECTION_FACING[6]);
		player.dribbleStep = 0;
		player.power = 1;
		for (int i = 0; i < 7; i++) {
			player.move();
			assertEquals(GameEngine.DRIBBLE_FRAMES[i], player.frame);
		}
		assertEquals(-1, player.dribbleStep);

		player.slideSteps = 3; // sliding: the direction holds
		player.setDirection(4, GameEngine.DIRECTION_FACING[4]);
		assertEquals(6, player.direction);
	}
}
