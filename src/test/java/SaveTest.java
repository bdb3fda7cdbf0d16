/*
 * Checks what survives leaving the MIDlet. Each test brings the phone to a state, then leaves by
 * Exit, by the phone's pauseApp, or with a damaged store. It then restarts and reads the main menu
 * and the engine. Phone.restart keeps the record stores that Phone.start erases, which is what
 * lets the second run see the first one's data.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

public class SaveTest {
	/**
	 * Ends a match at once, with periodEnd and clock both at 90, so it earns a high score. It then
	 * returns to the menu and sets the opponent to index 4. Finally it starts a second match and
	 * leaves it with soft key -6 so that match can be continued.
	 */
	private static Phone playToHighScoreAndLeaveAMatch() {
		Phone phone = Phone.start();
		final GameEngine game = phone.kickOff();
		game.periodEnd = 90;
		game.clock = 90;
		Phone.waitFor("full time", () -> game.periodEnd < 0);
		phone.press('#');
		phone.await(HighScoresCanvas.class);
		phone.press('5');

		phone.choose("Options");
		((OptionsScreen) phone.await(OptionsScreen.class)).opponentGroup.setSelectedIndex(4, true);
		phone.close();
		phone.newGame();
		Phone.waitFor("the clock", () -> game.subClock > 2);
		phone.press(-6);
		return phone;
	}

	@Test
	public void exitSavesTheMatchTheOptionsAndTheHighScores() throws Exception {
		Phone phone = playToHighScoreAndLeaveAMatch();
		GameEngine game = phone.engine();
		// Time and score are taken before Exit; the restored match must show the same score,
		// opponent 4, and a time no more than 30 past it.
		int minutes = game.clock * 60 + game.subClock;
		String score = game.goalsA + ":" + game.goalsB;
		phone.choose("Exit");

		phone = Phone.restart();
		assertEquals("Continue", phone.menuItems()[0]);
		assertEquals(4, ((OptionsScreen) phone.midlet.options).opponentGroup.getSelectedIndex());
		assertEquals(1, Phone.highScores(phone.midlet.highScores).length);
		phone.choose("Continue");
		phone.await(MatchCanvas.class);
		game = phone.engine();
		assertEquals(score, game.goalsA + ":" + game.goalsB);
		assertEquals(4, game.teamB);
		int now = game.clock * 60 + game.subClock;
		assertTrue(now >= minutes && now < minutes + 30);
	}

	@Test
	public void aPauseThePhoneAsksForSavesTheMatch() {
		Phone phone = Phone.start();
		phone.newGame();
		// Calls pauseApp as the phone would, with no Exit; a restarted menu that offers Continue
		// shows the match was stored.
		org.microemu.MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
		phone = Phone.restart();
		assertEquals("Continue", phone.menuItems()[0]);
	}

	@Test
	public void aStoreThatCannotBeReadIsErased() throws Exception {
		Phone phone = Phone.start();
		phone.newGame();
		phone.press(-6);
		phone.choose("Exit");
		// The store files sit in the suite-null folder; the one whose name starts with game is
		// overwritten with bytes that are not a record store.
		File[] stores = new File(Phone.STORES, "suite-null").listFiles();
		File game = null;
		for (int i = 0; i < stores.length; i++)
			if (stores[i].getName().startsWith("game"))
				game = stores[i];
		FileOutputStream out = new FileOutputStream(game);
		out.write("not a record store".getBytes());
		out.close();

		// The restart cannot read that store, so it offers New game first and the file is gone.
		phone = Phone.restart();
		assertEquals("New game", phone.menuItems()[0]);
		assertFalse(game.exists());
	}
}
