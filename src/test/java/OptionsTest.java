/*
 * Sets every option group on the shown OptionsScreen and closes it, then checks that the next new
 * game took each choice. The checks cover the teams, the sound and vibration flags, who is on the
 * pitch at the easiest difficulty, the clock's rate and the kick-off's sound.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class OptionsTest {
	@Test
	public void theNextNewGamePlaysWithTheOptions() {
		Phone phone = Phone.start();
		phone.choose("Options");
		OptionsScreen options = (OptionsScreen) phone.await(OptionsScreen.class);
		options.speedGroup.setSelectedIndex(3, true); // ultra fast
		options.difficultyGroup.setSelectedIndex(0, true); // the easiest
		options.effectGroup.setSelectedFlags(new boolean[] { false, true, true }); // no sound, half speed
		options.yourCountryGroup.setSelectedIndex(2, true);
		options.opponentGroup.setSelectedIndex(4, true);
		phone.close();

		MatchCanvas canvas = phone.newGame();
		final GameEngine game = phone.engine();
		// Country indices 2 and 4 are expected to become teamA and teamB, read as Eng and Ger.
		assertEquals("Eng", OptionsScreen.countryNames[game.teamA]);
		assertEquals("Ger", OptionsScreen.countryNames[game.teamB]);
		assertFalse("sound is off", game.host.isSoundOn());
		assertTrue("vibration is on", game.host.isVibrationOn());
		// At the easiest difficulty, the test expects slots above 12 to have more than 1 card and
		// every other slot not.
		for (int i = 0; i < 22; i++)
			assertEquals("player " + i + " on the pitch", i > 12, game.sprites[i].cards > 1);

		Phone.waitFor("the clock", () -> game.subClock > 0);
		int start = game.clock * 60 + game.subClock;
		Phone.sleep(5000);
		int seconds = game.clock * 60 + game.subClock - start;
		// ultra fast adds 45 seconds every 7 steps: in 5 s about 270 at
		// 100 ms a step, about 135 at 200 ms
		assertTrue("the clock runs fast: " + seconds, seconds >= 90);
		assertTrue("a step takes 200 ms: " + seconds, seconds < 200);

		// Two presses of -5 kick off, as in Phone.kickOff; with sound off, the canvas then holds
		// no sound.
		phone.press(-5);
		phone.press(-5);
		Phone.waitFor("the kick-off", () -> game.aimIndex < 0 && game.state != 0);
		Phone.sleep(300);
		assertNull("no sound", canvas.sound);
	}
}
