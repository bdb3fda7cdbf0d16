import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts Football in MicroEmulator's headless runner inside the test JVM, as
 * the phone would, and drives it through its screens and keys.
 */
class Phone {
	/** Where the phone keeps its record stores (user.home is set by the build). */
	static final File STORES = new File(System.getProperty("user.home"), ".microemulator");

	final Football midlet;

	private Phone() {
		// Made only after Headless.main, so this is the MIDlet just started.
		midlet = (Football) MIDletBridge.getCurrentMIDlet();
	}

	/** Starts the MIDlet on a phone with no saved data. */
	static Phone start() {
		// The stores are erased before the start, so no saved match, options or scores remain from
		// another test.
		delete(STORES);
		return restart();
	}

	/** Starts the MIDlet again, keeping the record stores of the last run. */
	static Phone restart() {
		// The system class loader lets the test cast to Football and read its fields; the file
		// store keeps records under STORES across restarts.
		Headless.main(new String[] { "--usesystemclassloader", "--rms", "file",
				"--propertiesjad", "Football.jad", "--resizableDevice", "96", "65",
				"Football" });
		Phone phone = new Phone();
		phone.await(MenuList.class);
		return phone;
	}

	private static void delete(File f) {
		// listFiles gives null for a plain file or a missing one, which ends the recursion.
		File[] files = f.listFiles();
		for (int i = 0; files != null && i < files.length; i++)
			delete(files[i]);
		f.delete();
	}

	DisplayAccess display() {
		return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
	}

	Displayable current() {
		return display().getCurrent();
	}

	GameEngine engine() {
		return (GameEngine) midlet.model;
	}

	/** Waits until the screen of that class is shown, and returns it. */
	Displayable await(Class screen) {
		// After 10 s the test fails with the screen that is shown, instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!screen.isInstance(current())) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("no " + screen.getName() + " shown, but " + current());
			sleep(20);
		}
		return current();
	}

	String[] menuItems() {
		MenuList menu = (MenuList) await(MenuList.class);
		String[] items = new String[menu.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = menu.getString(i);
		return items;
	}

	/** Chooses the item of the main menu that reads so. */
	void choose(String item) {
		MenuList menu = (MenuList) await(MenuList.class);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getString(i).equals(item)) {
				// The item is selected first, so the list reports it when the select command
				// arrives.
				menu.setSelectedIndex(i, true);
				display().commandAction(List.SELECT_COMMAND, menu);
				return;
			}
		}
		throw new AssertionError("no menu item " + item);
	}

	/** Starts a new game from the menu and returns the match screen. */
	MatchCanvas newGame() {
		choose("New game");
		return (MatchCanvas) await(MatchCanvas.class);
	}

	/** Starts a new game and kicks off with select, aiming and passing. */
	GameEngine kickOff() {
		newGame();
		final GameEngine game = engine();
		press(-5);
		press(-5);
		waitFor("the kick-off", () -> game.aimIndex < 0 && game.holdTimer == 0);
		return game;
	}

	/** Uses the Close command of the form that is shown. */
	void close() {
		display().commandAction(midlet.closeCommand, current());
	}

	/** Presses and releases a key. */
	void press(int keyCode) {
		display().keyPressed(keyCode);
		display().keyReleased(keyCode);
		// The pause lets the engine thread react to the key before the test looks.
		sleep(100);
	}

	/** The names in the high scores, in their order. */
	static String[] highScores(HighScoresCanvas scores) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		scores.writeTo(new DataOutputStream(bytes));
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
		// This reads the layout that writeTo writes: a count, then a long score and a UTF name for
		// each entry. Changing one means changing the other.
		String[] names = new String[in.readInt()];
		for (int i = 0; i < names.length; i++) {
			in.readLong();
			names[i] = in.readUTF();
		}
		return names;
	}

	/** Waits for what the engine thread is to bring about. */
	static void waitFor(String what, Condition c) {
		// Engine events can take longer than a screen change, so this waits 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!c.holds()) {
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what);
			sleep(20);
		}
	}

	interface Condition {
		boolean holds();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}
}
