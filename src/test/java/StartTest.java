/*
 * Checks the start of the MIDlet on an empty phone: the splash screen's last frame, the main menu,
 * the options form and the loaded sprite banks, the two text forms, and that a saved match is
 * dropped when a Boot store is found.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class StartTest {
	@Test
	public void splashThenMainMenuTitledFootball() {
		Phone phone = Phone.start();
		SplashScreen splash = phone.midlet.splash;
		// Loading is finished by the time the menu shows, so progress equals total.
		assertEquals(splash.total, splash.progress);
		Image shot = Image.createImage(96, 65);
		splash.paint(shot.getGraphics());
		// The splash is painted on a 96x65 image, the screen size Phone.restart sets. Its bottom
		// ten rows, y 55 to 64, must hold more than 20 pixels that are not white.
		int[] bottom = new int[96 * 10];
		shot.getRGB(bottom, 0, 96, 0, 55, 96, 10);
		int inked = 0;
		for (int i = 0; i < bottom.length; i++)
			if ((bottom[i] & 0xffffff) != 0xffffff)
				inked++;
		assertTrue("the copyright line is drawn", inked > 20);

		assertEquals("Football", phone.await(MenuList.class).getTitle());
		assertArrayEquals(new String[] { "New game", "Options", "High scores",
				"Instructions", "About", "Exit" }, phone.menuItems());
	}

	@Test
	public void optionsShowTheirLabelsAndEveryBankIsLoaded() {
		Phone phone = Phone.start();
		phone.choose("Options");
		OptionsScreen options = (OptionsScreen) phone.await(OptionsScreen.class);
		assertEquals("Options", options.getTitle());
		String[] labels = { "Speed", "Difficulty", "Effects", "Your country", "Opponent" };
		for (int i = 0; i < labels.length; i++)
			assertEquals(labels[i], options.get(i).getLabel());
		ChoiceGroup effects = (ChoiceGroup) options.get(2);
		assertEquals("Half speed", effects.getString(2));
		assertEquals("Ultra fast", ((ChoiceGroup) options.get(0)).getString(3));
		assertEquals("Legend", ((ChoiceGroup) options.get(1)).getString(2));

		// The expected length of each of the 12 sprite banks; the last entry of each must have its
		// indices loaded.
		int[] counts = { 63, 12, 12, 30, 28, 2, 1, 1, 1, 1, 1, 8 };
		for (int i = 0; i < counts.length; i++) {
			assertEquals("bank " + i, counts[i], MatchCanvas.spriteBanks[i].length);
			assertNotNull("bank " + i, MatchCanvas.spriteBanks[i][counts[i] - 1].indices);
		}
	}

	@Test
	public void instructionsAndAboutShowTheirTextsAndCloseToTheMenu() {
		Phone phone = Phone.start();
		// Each pair is a menu item and a phrase that its form's first StringItem must contain;
		// Close must lead back to the menu.
		String[][] forms = { { "Instructions", "0 pauses" }, { "About", "Football for the Nokia 3510i" } };
		for (int i = 0; i < forms.length; i++) {
			phone.choose(forms[i][0]);
			Form form = (Form) phone.await(Form.class);
			assertEquals(forms[i][0], form.getTitle());
			assertTrue(((StringItem) form.get(0)).getText().indexOf(forms[i][1]) >= 0);
			phone.close();
			phone.await(MenuList.class);
		}
	}

	@Test
	public void unfinishedBootDiscardsTheSavedMatch() throws Exception {
		Phone phone = Phone.start();
		phone.newGame();
		phone.press(-6);
		// A Boot store left in place before Exit makes the restarted menu start with New game
		// instead of Continue.
		RecordStore.openRecordStore("Boot", true).closeRecordStore();
		phone.choose("Exit");

		phone = Phone.restart();
		assertEquals("New game", phone.menuItems()[0]);
	}
}
