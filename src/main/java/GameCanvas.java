/*
 * Full-screen canvas that routes the three soft keys to handlers subclasses can override. By
 * default both side keys return the controller to its menu and report the key as handled, while
 * the centre key is left unhandled.
 */
import com.nokia.mid.ui.FullCanvas;

public abstract class GameCanvas extends FullCanvas {
	protected GameMidlet controller;

	public GameCanvas(GameMidlet controller) {
		super();
		this.controller = controller;
	}

	protected boolean quitGame() {
		controller.showMenu();
		return true;
	}

	protected boolean onSoftKeyRight() {
		return quitGame();
	}

	protected boolean onSoftKeyLeft() {
		return quitGame();
	}

	protected boolean onFire() {
		return false;
	}

	protected boolean handleKey(int keyCode) {
		if (keyCode == KEY_SOFTKEY1) {
			return onSoftKeyLeft();
		} else if (keyCode == KEY_SOFTKEY2) {
			return onSoftKeyRight();
		} else if (keyCode == KEY_SOFTKEY3) {
			return onFire();
		} else {
			return false;
		}
	}
}
