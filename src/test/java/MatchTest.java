/*
 * Plays whole matches on the emulated phone through Phone, while the engine runs on its own
 * thread. Because of that thread, each check waits for a condition or sleeps for a set time
 * instead of stepping the engine. Keys go in through the display as the phone sends them, and the
 * tests read GameEngine fields and the shown screen to see their effect.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MatchTest {
	@Test
	public void newGameRunsTheClockAndTheKeysMoveTheActivePlayer() {
		Phone phone = Phone.start();
		final GameEngine game = phone.kickOff();
		MatchCanvas canvas = (MatchCanvas) phone.current();
		// The time is read as clock * 60 + subClock; either part moving shows the engine thread is
		// running.
		Phone.waitFor("the clock", () -> game.clock > 0 || game.subClock > 5);
		Phone.waitFor("a pass received", () -> game.state == 1 && game.aimIndex < 0);
		assertNotNull("the kick was heard", canvas.sound);
		int player = game.activeIndex;
		// x is sampled only after 300 ms so that the run has begun; over the next 300 ms it must
		// change by more than 50.
		phone.display().keyPressed(Canvas.KEY_NUM4);
		Phone.sleep(300);
		int x = game.sprites[player].x;
		Phone.sleep(300);
		assertTrue("4 runs left", game.sprites[player].x < x - 50);
		phone.display().keyPressed(Canvas.KEY_NUM6);
		Phone.sleep(300);
		x = game.sprites[player].x;
		Phone.sleep(300);
		assertTrue("6 runs right", game.sprites[player].x > x + 50);
	}

	@Test
	public void zeroPausesAndThePausedKeysChooseTactics() {
		Phone phone = Phone.start();
		phone.newGame();
		GameEngine game = phone.engine();
		// Each pair is a key pressed during the pause and the tactic it is expected to set for the
		// first team in tactics[0]; each key also ends the pause.
		int[][] tactics = { { Canvas.KEY_NUM1, 16 }, { Canvas.KEY_NUM3, 15 }, { Canvas.KEY_NUM2, 14 } };
		for (int i = 0; i < tactics.length; i++) {
			phone.press(Canvas.KEY_NUM0);
			assertTrue(game.paused);
			phone.press(tactics[i][0]);
			assertFalse(game.paused);
			assertEquals(tactics[i][1], game.tactics[0]);
		}
		// Key 8 also ends the pause and is expected to pull back slots 5 to 10.
		phone.press(Canvas.KEY_NUM0);
		phone.press(Canvas.KEY_NUM8);
		assertFalse(game.paused);
		for (int slot = 5; slot < 11; slot++)
			assertEquals("pulled back", 1, game.sprites[slot].shifted);
	}

	@Test
	public void softKeysLeaveForTheMenuAndContinueResumesTheMatch() {
		Phone phone = Phone.start();
		MatchCanvas canvas = phone.newGame();
		final GameEngine game = phone.engine();
		Phone.waitFor("the clock", () -> game.subClock > 2);
		// -6 and -7 are the two FullCanvas soft keys; each leaves the match for the menu, whose
		// first item is then Continue.
		int[] softKeys = { -6, -7 };
		for (int i = 0; i < softKeys.length; i++) {
			phone.press(softKeys[i]);
			assertEquals("Continue", phone.menuItems()[0]);
			int minutes = game.clock * 60 + game.subClock;
			Phone.sleep(300);
			assertEquals("stopped in the menu", minutes, game.clock * 60 + game.subClock);
			// Continue brings back the same canvas, and the clock that stood still in the menu
			// runs on without a jump: under 30 past where it stopped.
			phone.choose("Continue");
			assertSame(canvas, phone.await(MatchCanvas.class));
			Phone.waitFor("the clock going on", () -> game.clock * 60 + game.subClock > minutes);
			assertTrue(game.clock * 60 + game.subClock < minutes + 30);
		}
	}

	@Test
	public void halfTimeFullTimeAndTheResultInTheHighScores() throws Exception {
		Phone phone = Phone.start();
		final GameEngine game = phone.kickOff();
		// Setting the clock to 45 ends the first half: periodEnd moves to 90 and command 14 shows,
		// then command 5 and the second side's kick-off follow.
		game.clock = 45;
		Phone.waitFor("half time", () -> game.periodEnd == 90);
		assertEquals(14, game.command[0]);
		Phone.waitFor("the second half", () -> game.command[0] == 5);
		Phone.waitFor("their kick-off", () -> game.state == -2);
		// With 2 added, a clock at 90 does not end the match; at 92 it ends, periodEnd goes
		// negative and command 11 shows.
		game.addedTime = 2;
		game.clock = 90;
		Phone.sleep(600);
		assertEquals("the time added is played", 90, game.periodEnd);
		game.clock = 92;
		Phone.waitFor("full time", () -> game.periodEnd < 0);
		assertEquals(11, game.command[0]);
		// On an empty store both sides read Bra, so the expected high score name is this line with
		// the final score.
		String result = "  Bra  -  Bra  " + game.goalsA + " : " + game.goalsB;
		// The # key leaves full time for the high scores, where the new result is first and
		// highlighted; 5 returns to the menu, and that menu's item shows the same canvas again.
		phone.press('#');
		HighScoresCanvas scores = (HighScoresCanvas) phone.await(HighScoresCanvas.class);
		assertEquals(result, Phone.highScores(scores)[0]);
		assertEquals(0, scores.selectedIndex);
		phone.press(Canvas.KEY_NUM5);
		assertEquals("New game", phone.menuItems()[0]);
		phone.choose("High scores");
		assertSame(scores, phone.await(HighScoresCanvas.class));
	}
}
