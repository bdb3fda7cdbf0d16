import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Base MIDlet class for games.
 * Handles lifecycle, menu, screen navigation, and resource loading.
 */
public abstract class GameMidlet extends MIDlet implements CommandListener {
	public static String emptyText="";
	public static List menuList=null;
	public Command closeCommand;

	
	private String continueLabel;
	private String newGameLabel;
	private String optionsLabel;
	private String highScoresLabel;
	private String instructionsLabel;
	private String aboutLabel;
	private String exitLabel;
	private Image continueIcon;
	private Image newGameIcon;
	private Image optionsIcon;
	private Image highScoresIcon;
	private Image instructionsIcon;
	private Image aboutIcon;
	private Image exitIcon;


	protected OptionsForm options=null;
	protected SplashScreen splash=null;
	protected GameModel model=null;
	protected GameScreen gameScreen=null;
	protected HighScoresCanvas highScores=null;
	protected MenuList menu=null;
	protected Display display=null;
	protected boolean hasSavedGame=false;
	/**
	 * Whether the game supports instructions screen.
	 */
	public boolean hasInstructions=true;
	/**
	 * Whether the game supports about screen.
	 */
	public boolean hasAbout=true;

	/**
	 * Returns a property value by key.
	 * Checks JAD/manifest properties.
	 * If not found, returns "-simplified-key".
	 *
	 * @param key the property key
	 * @return the property value or fallback string
	 */
	public String getProperty(String key) {
		// Falls back to a marker built from the key, so a missing entry shows on screen instead of
		// null. Only the first dot is cut: "menu.new_game" gives "-new_game", "a.b.c" gives
		// "-b.c", and a key without a dot is kept whole.
		String ret = getAppProperty(key);
		if (ret == null) {
			String k = key;
			int p = key.indexOf('.');
			if (p >= 0) {
				k = key.substring(p + 1);
			}
			ret = "-" + k; // not found, return shorter key
		}
		return ret;
	}

	/**
	 * Loads an image resource by path.
	 *
	 * @param path the resource path
	 * @return the loaded Image or null on error
	 */
	public Image loadImage(String path) {
		// Returns null when the resource is missing or unreadable, so menu icons and logos must
		// cope with a null image.
		try {
			return Image.createImage(path);
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Loads an image referenced by a property key.
	 *
	 * @param key the property key (value is resource path)
	 * @return the loaded Image or null
	 */
	public Image loadImageByKey(String key) {
		String val = getProperty(key);
		if (val == null) return null;
		return loadImage(val);
	}

	/**
	 * Returns the application name from JAD properties.
	 *
	 * @return the MIDlet-Name value
	 */
	public String getAppName() {
		return getAppProperty("MIDlet-Name");
	}

	private void addMenuEntry(String label, Image icon) {
		menu.appendItem(label, icon);
	}


	/**
	 * Builds the main menu from current state.
	 */
	public void buildMenu() {
		// The list is cleared first so each rebuild starts empty. Selection is matched by label
		// text, so the labels must differ from each other.
		menu.clearItems();

		// Continue is listed only while a game is in progress: startNewGame sets the flag and
		// submitScore clears it.
		if (hasSavedGame) {
			addMenuEntry(continueLabel, continueIcon);
		}
		if (gameScreen != null)
			addMenuEntry(newGameLabel, newGameIcon);
		if (options != null)
			addMenuEntry(optionsLabel, optionsIcon);
		if (highScores != null)
			addMenuEntry(highScoresLabel, highScoresIcon);
		if (hasInstructions) {
			addMenuEntry(instructionsLabel, instructionsIcon);
		}
		if (hasAbout) {
			addMenuEntry(aboutLabel, aboutIcon);
		}
		// Exit is always added, so the list is never empty when MenuList reads the selection.
		addMenuEntry(exitLabel, exitIcon);
	}

	/**
	 * Creates splash screen instance (override to use custom splash).
	 *
	 * @return new splash screen or null
	 */
	public SplashScreen createSplash() {
		return new SplashScreen(this);
	}
	/**
	 * Initializes options form
	 * 
	 * @return initialized options form
	 */
	public abstract OptionsForm initOptions();
	/**
	 * Creates game logic
	 * 
	 * @param params game parameters
	 * @return created game logic
	 */
	public abstract GameModel initModel(ModelParams params);
	/**
	 * Creates game screen
	 * 
	 * @param gameModel game logic
	 * @return created game screen
	 */
	public abstract GameScreen initGameScreen(GameModel gameModel);
	/**
	 * Creates high scores screen
	 * 
	 * @return created high scores screen
	 */
	public HighScoresCanvas createHighScores() {
		return new HighScoresCanvas(this);
	}
	/**
	 * Both arguments are property keys. closeCommand must already exist, and startApp creates it
	 * before any form is built.
	 */
	private Form createTextForm(String title, String text) {
		Form f = new Form(getProperty(title));
		f.append(getProperty(text));
		f.addCommand(closeCommand);
		f.setCommandListener(this);
		return f;
	}
	
	/**
	 * Creates instruction form.
	 *
	 * @return the instruction form
	 */
	public Form createInstructionsForm() {
		return createTextForm("instructions.title","instructions.text");
	}
	/**
	 * Creates about form.
	 *
	 * @return the about form
	 */
	public Form createAboutForm() {
		return createTextForm("about.title","about.text");
	}

	/**
	 * Creates menu screen.
	 *
	 * @return the menu screen
	 */
	public MenuList createMenu() {
		return new MenuList(this);
	}

	/**
	 * Called before main boot sequence. Override for custom initialization.
	 */
	public void preInitApp() {
	}

	/**
	 * Updates splash screen progress.
	 *
	 * @param p current progress
	 * @param q maximum progress
	 */
	public void setSplashProgress(int p, int q) {
		if (splash != null) {
			splash.setProgress(p, q);
		}
	}

	/**
	 * Boots the application: loads resources, initializes components.
	 */
	public void boot() {
		SaveStore saveStore = null;
		boolean freshStart;
		try {
			// The "Boot" store marks a boot in progress. If it still exists at start, the last
			// boot never reached its deletion below, so saved data is dropped. Any other store
			// error is treated the same way.
			RecordStore.openRecordStore("Boot", false).closeRecordStore();
			freshStart = false;
		} catch (RecordStoreNotFoundException e) {
			freshStart = true;
		} catch (RecordStoreException e) {
			freshStart = false;
		}
		if (freshStart) {
			try {
				// The marker is created before anything is loaded, so a crash in the steps below
				// is detected on the next start.
				RecordStore.openRecordStore("Boot", true).closeRecordStore();
			} catch (Throwable ex) {
			}
		} else {
			// the previous boot did not finish, so the saved data is discarded
			SaveStore.deleteStore();
		}
		try {
			// Progress runs in 11 steps. After step 8 the bar jumps to 11 of 11.
			setSplashProgress(0, 11);
			preInitApp();

			setSplashProgress(1, 11);
			saveStore = new SaveStore(this);

			setSplashProgress(2, 11);
			saveStore.openStore();

			setSplashProgress(3, 11);
			options = initOptions();



			// Record ids are 1 for options, 2 for the model and 3 for high scores, and destroyApp
			// writes the same ids. Options are loaded before initModel so the model starts with
			// the saved settings.
			saveStore.loadRecord(1, options);

			setSplashProgress(4, 11);
			model = initModel(options);

			setSplashProgress(5, 11);
			// The load result decides whether Continue is offered.
			hasSavedGame = saveStore.loadRecord(2, model);

			setSplashProgress(6, 11);
			gameScreen = initGameScreen(model);

			setSplashProgress(7, 11);
			highScores = createHighScores();

			setSplashProgress(8, 11);
			saveStore.loadRecord(3, highScores);

			setSplashProgress(11, 11);
			menu = createMenu();
			buildMenu();
			// The listener is set only once the screen exists, so model events sent before this
			// point are dropped.
			if (model != null)
				model.setListener(gameScreen);
			try {
				// Reached only if every step above succeeded. Any failure leaves the marker, so
				// the next start discards the saves.
				RecordStore.deleteRecordStore("Boot");
			} catch (Throwable ex) {
			}
		} catch (Throwable e) {
		}
		// This also runs after a failed boot, so the store is closed and the menu is shown either
		// way.
		if (saveStore != null)
			saveStore.closeStore();
		showMenu();
	}

	/**
	 * Returns the currently displayed screen.
	 *
	 * @return the current Displayable
	 */
	public Displayable getCurrentScreen() {
		return display.getCurrent();
	}

	/**
	 * Switches to the specified screen if it is not already current.
	 *
	 * @param s the screen to show
	 */
	public void showScreen(Displayable s) {
		if (getCurrentScreen() == s){
		 return; }
		display.setCurrent(s);
	}

	/**
	 * Shows the main menu.
	 */
	public void showMenu() {
		showScreen(menu);
	}

	/**
	 * Shows the instruction screen.
	 */
	public void showInstructions() {
		showScreen(createInstructionsForm());
	}

	/**
	 * Shows the about screen.
	 */
	public void showAbout() {
		showScreen(createAboutForm());
	}

	

	/**
	 * Shows the high scores screen.
	 */
	public void showHighScores() {
		showScreen(highScores);
	}

	/**
	 * MIDlet lifecycle: start application.
	 * Shows splash screen if available, otherwise boots directly.
	 */
	public void startApp() {
		// display doubles as a first-start flag. startApp runs again on resume from pause, and
		// then only the menu is shown. Labels go through getProperty so a subclass text table
		// applies.
		if (display == null) {
			display = Display.getDisplay(this);
			closeCommand = new Command(getProperty("cmd.close"), Command.BACK, 0);
			continueLabel = getProperty("menu.continue");
			newGameLabel = getProperty("menu.new_game");
			optionsLabel = getProperty("menu.options");
			highScoresLabel = getProperty("menu.high_scores");
			instructionsLabel = getProperty("menu.instructions");
			aboutLabel = getProperty("menu.about");
			exitLabel = getProperty("menu.exit");
			continueIcon = loadImage("/continue.png");
			newGameIcon = loadImage("/new.png");
			optionsIcon = loadImage("/option.png");
			highScoresIcon = loadImage("/score.png");
			instructionsIcon = loadImage("/instr.png");
			aboutIcon = loadImage("/about.png");
			exitIcon = loadImage("/exit.png");

			// With a splash, boot runs on the splash thread once the logos are done. Without one,
			// it runs here on the calling thread.
			splash = createSplash();
			if (splash != null) {
				showScreen(splash);
				// Load resources in background to avoid blocking UI
				Thread splashThread = new Thread(splash);
				splashThread.start();
			} else {
				// No splash - boot directly
				boot();
			}
		} else {
			showMenu();
		}
	}

	/**
	 * MIDlet lifecycle: pause application.
	 */
	public void pauseApp() {
	}

	/**
	 * MIDlet lifecycle: destroy application.
	 * Saves game state and notifies midlet manager.
	 *
	 * @param unconditional true if force exit
	 */
	public void destroyApp(boolean unconditional) {
		// Errors are swallowed so notifyDestroyed is always reached.
		SaveStore saveStore = null;
		try {
			saveStore = new SaveStore(this);
			saveStore.openStore();
			if (hasSavedGame) {
				saveStore.saveRecord(2, model);
			} else {
				// With no game in progress, record 2 is cleared so the next start offers no
				// Continue.
				saveStore.clearRecord(2);
			}
			saveStore.saveRecord(1, options);
			saveStore.saveRecord(3, highScores);
		} catch (Throwable e) {
		}
		if (saveStore != null)
			saveStore.closeStore();
		notifyDestroyed();
	}

	/**
	 * Submits a score to high scores.
	 *
	 * @param score the score value
	 * @param name the player name
	 */
	public void submitScore(long score, String name) {
		if (highScores != null) {
			highScores.submitScore(score, name);
			showHighScores();
			// Submitting a score ends the game, so Continue is removed.
			hasSavedGame = false;
			buildMenu();
		}
	}

	/**
	 * Shows the game screen.
	 */
	public void showGameScreen() {
		showScreen(gameScreen);
	}

	/**
	 * Starts a new game.
	 */
	public void startNewGame() {
		if (gameScreen != null) {
			gameScreen.resetGame();
		}
		showScreen(gameScreen);
		// Marks the game as in progress, so Continue appears and the model is saved on exit.
		hasSavedGame = true;
		buildMenu();
	}
	/**
	 * Callback for handling an additional menu item selection not handled by base class
	 * @param position position of the item
	 * @param selection text of the menu item
	 */
	public void onUnknownMenuItem(int position,String selection) {
	}

	/**
	 * CommandListener implementation for dialogs: returns to the menu.
	 *
	 * @param c the command
	 * @param s the displayable whose command produced this event
	 */
	public void commandAction(Command c, Displayable s) {
		showMenu();
	}

	/**
	 * Menu selection handler.
	 *
	 * @param selIndex the selected index
	 * @param selection the selected item text
	 */
	public void handleMenuSelection(int selIndex, String selection) {
		// Labels are compared by text in this order. If two labels were equal, the earlier branch
		// would win.
		if (selection.equals(continueLabel)) {
			showGameScreen();
		} else if (selection.equals(newGameLabel)) {
			startNewGame();
		} else if (selection.equals(optionsLabel)) {
			showScreen(options);
		} else if (selection.equals(highScoresLabel)) {
			showHighScores();
		} else if (selection.equals(instructionsLabel)) {
			showInstructions();
		} else if (selection.equals(aboutLabel)) {
			showAbout();
		} else if (selection.equals(exitLabel)) {
			// Exit saves through destroyApp, which also ends the MIDlet.
			destroyApp(true);
		} else {
			onUnknownMenuItem(selIndex,selection);
		}
	}

}
