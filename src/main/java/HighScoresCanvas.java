/*
 * Keeps a table of the best scores and player names, sorted from highest to lowest, sized to fit
 * the screen. The constructor fixes the capacity from the same header layout that paint draws.
 * writeTo and readFrom store and restore the table. submitScore inserts an entry and highlights
 * it, and any key press returns to the menu.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Standard high scores screen implementation
 */
public class HighScoresCanvas extends GameCanvas implements Savable {
	private static final Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL,Font.STYLE_PLAIN,Font.SIZE_SMALL);

	/**
	 * Background color
	 */
	public static int backgroundColor = 0x00ffffff;//the color of background
	/**
	 * Text color
	 */

	public static int textColor = 0x00000000;//the color of text

	private int entryCount = 0;
	/**
	 * Index of currently highlighted record.
	 */
	public int selectedIndex = -1;
	private long[] scores = null;
	private String[] names = null;
	private int width = 0;
	private int height = 0;
	private int lineHeight = 0;
	private int maxEntries = 0;
	
	/**
	 * Creates the high scores screen.
	 * 
	 * @param controller
	 *                base MIDlet
	 */
	public HighScoresCanvas(GameMidlet controller) {
		super(controller);
		String title = controller.getProperty("high_scores.title");
		Image img = controller.loadImageByKey("high_scores.img");
		width = getWidth();
		height = getHeight();
		lineHeight = smallFont.getHeight();
		int hs = 0;
		if (title != null)
			hs += lineHeight;
		if (img != null)
			hs += img.getHeight() + 1;
		else
			hs += 2;
		// The header height hs matches what paint uses: a title line, then the image plus one
		// pixel or a two-pixel rule. For example, a 160-pixel screen with 16-pixel lines, a title
		// and no image gives hs = 18 and (160 - 18) / 16 = 8 entries.
		maxEntries = (height - hs) / lineHeight;
		scores = new long[maxEntries];
		names = new String[maxEntries];
		img = null;
		title = null;

	}

        /**
         * {@inheritDoc}
         */
        public void writeTo(DataOutputStream dos) throws IOException {
                dos.writeInt(entryCount);
                for (int i = 0; i < entryCount; i++) {
                        dos.writeLong(scores[i]);
                        dos.writeUTF(names[i]);
                }
        }

	/**
	 * {@inheritDoc}
	 */
	public void readFrom(DataInputStream dis) throws IOException {
		// The stored count is clamped to this screen's capacity, so a table saved on a taller
		// screen loads only its top entries.
		entryCount = Math.min(dis.readInt(), maxEntries);
		for (int i = 0; i < entryCount; i++) {
			scores[i] = dis.readLong();
			names[i] = dis.readUTF();
		}
	}

	/**
	 * Paints high scores screen
	 * 
	 * @param g
	 *                graphics to paint to
	 */
	protected void paint(Graphics g) {
		String title = controller.getProperty("high_scores.title");
		Image img = controller.loadImageByKey("high_scores.img");
		g.setFont(smallFont);
		g.setColor(backgroundColor);
		g.fillRect(0, 0, width, height);
		g.setColor(textColor);
		int hs = 0;
		if (title != null) {
			g.drawString(title, width / 2, 0, Graphics.HCENTER | Graphics.TOP);
			hs += lineHeight;
		}
		if (img != null) {
			g.drawImage(img, 0, hs, Graphics.LEFT | Graphics.TOP);
			hs += img.getHeight() + 1;
		} else {
			g.drawLine(5, hs, width - 5, hs);
			hs += 2;
		}
		img = null;
		title = null;
		for (int i = 0; i < entryCount; i++) {
			g.setColor(textColor);
			if (i == selectedIndex) {
				g.fillRect(5, hs, width - 10, lineHeight);
				g.setColor(backgroundColor);
			}
			// Each row draws only the rank and the name; the score value itself is not painted.
			g.drawString(i + 1 + ".", 5, hs, Graphics.LEFT | Graphics.TOP);
			g.drawString(names[i], width - 5, hs, Graphics.RIGHT | Graphics.TOP);
			hs += lineHeight;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	protected void keyPressed(int keyCode) {
		controller.showMenu();
	}

	/**
	 * Submits a new score
	 * 
	 * @param score
	 *                player's score
	 * @param name
	 *                player's name
	 */
	public void submitScore(long score, String name) {
		// Until the table is full, every score gets a slot. After that, a score below the last
		// entry is dropped and no row stays highlighted, while an equal score still replaces the
		// last entry.
		if (entryCount < maxEntries)
			entryCount++;
		else if (score < scores[maxEntries - 1]) {
			selectedIndex = -1;
			repaint();
			return;
		}
		int e = entryCount - 1;
		int i = e;
		// Insertion sort step: lower scores move down one slot. Because the comparison is strict,
		// a tie stays below the older entry. For example, with [50, 30, 10] full and 40 submitted,
		// 30 moves to slot 2 and 40 lands in slot 1, which becomes selectedIndex.
		while ((i > 0) && (scores[i - 1] < score)) {
			e = i - 1;
			scores[i] = scores[e];
			names[i] = names[e];
			i--;
		}
		scores[e] = score;
		names[e] = name;
		selectedIndex = e;
		repaint();
	}
}
