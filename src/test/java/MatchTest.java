import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class MatchTest {
	@Test
	public void newGameRunsTheClockAndTheKeysMoveTheActivePlayer() {
		Phone phone = Phone.start();
		phone.newGame();
		final GameEngine game = phone.engine();
		Phone.waitFor("the clock", () -> game.clock > 0 || game.subClock > 5);
		phone.press(-5); // select: aim, then kick off
		phone.press(-5);
		Phone.waitFor("a pass received", () -> game.state == 1 && game.aimIndex < 0);
		int player = game.activeIndex;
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
}
