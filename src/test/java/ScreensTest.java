/*
 * Checks two building blocks on a started phone: the ordering and highlight of HighScoresCanvas,
 * and the pixel flips of the DirectGraphics replacement.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

public class ScreensTest {
	@Test
	public void highScoresKeepTheBestInOrderAndHighlightTheNewOne() throws Exception {
		HighScoresCanvas scores = Phone.start().midlet.highScores;
		// Scores arrive out of order; 200 ends up second, so selectedIndex, the new entry's row,
		// is 1.
		scores.submitScore(100, "a");
		scores.submitScore(300, "c");
		scores.submitScore(200, "b");
		assertEquals(1, scores.selectedIndex);
		String[] names = Phone.highScores(scores);
		assertArrayEquals(new String[] { "c", "b", "a" }, new String[] { names[0], names[1], names[2] });
		// Twenty scores of 50 fill the table. A lower score is then left out, with selectedIndex
		// -1 and the length unchanged, while 500 goes first.
		for (int i = 0; i < 20; i++)
			scores.submitScore(50, "low");
		int full = Phone.highScores(scores).length;
		scores.submitScore(10, "lowest");
		assertEquals(-1, scores.selectedIndex);
		assertEquals(full, Phone.highScores(scores).length);
		scores.submitScore(500, "best");
		assertEquals(0, scores.selectedIndex);
		assertEquals("best", Phone.highScores(scores)[0]);
	}

	@Test
	public void pixelsAreDrawnFlippedAndReadBackAs4444() {
		Phone.start();
		short red = (short) 0xff00, blue = (short) 0xf00f, clear = 0, black = (short) 0xf000;
		// A 2x2 sprite with rows {red, blue} and {clear, red}. A horizontal flip gives {blue,
		// red}, {red, clear}; a vertical flip gives {clear, red}, {red, blue}; 180 and 0x6000 flip
		// both ways to {red, clear}, {blue, red}. The clear pixel is not drawn, so it reads back
		// as the fill colour 0, which the image kept as opaque black 0xf000.
		short[] sprite = { red, blue, clear, red };
		int[][] manipulations = { { 0x2000, blue, red, red, black }, { 0x4000, black, red, red, blue },
				{ 180, red, black, blue, red }, { 0x6000, red, black, blue, red } };
		for (int i = 0; i < manipulations.length; i++) {
			Image image = DirectUtils.createImage(2, 2, 0);
			DirectGraphics g = DirectUtils.getDirectGraphics(image.getGraphics());
			g.drawPixels(sprite, true, 0, 2, 0, 0, 2, 2, manipulations[i][0], DirectGraphics.TYPE_USHORT_4444_ARGB);
			short[] read = new short[4];
			g.getPixels(read, 0, 2, 0, 0, 2, 2, DirectGraphics.TYPE_USHORT_4444_ARGB);
			for (int p = 0; p < 4; p++)
				assertEquals("manipulation " + manipulations[i][0] + " pixel " + p, (short) manipulations[i][p + 1], read[p]);
		}
	}
}
