import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

/**
 * Menu screen implementation.
 */
public class MenuList extends List implements CommandListener {
        private GameMidlet midlet;

        /**
         * Creates menu with GUI application name
         * @param midlet
         * Application
         */
	public MenuList(GameMidlet midlet) {
		super(midlet.getAppName(), List.IMPLICIT);
		this.midlet=midlet;
		setCommandListener(this);
	}

        /**
         * Removes existing menu items.
         */
	public void clearItems() {
		// Deletes from the end so the remaining indices stay valid.
		for (int i=size()-1;i>=0;i--) {
			delete(i);
		}
	}

        /**
         * Appends a menu item.
         * @param text item text
         * @param icon item icon
         */
	public void appendItem(String text,Image icon) {
		append(text,icon);
	}

        /**
         * Passes the selected item to the MIDlet.
         * @param c
         * @param s
         */
	public void commandAction(Command c, Displayable s) {
		// An IMPLICIT list sends its select command here. Every command is treated as a selection
		// of the highlighted item, which exists because Exit is always listed.
		int sel=getSelectedIndex();
		midlet.handleMenuSelection(sel, getString(sel));
	}


}
