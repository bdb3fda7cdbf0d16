import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

/**
 * Basic options screen and dialog implementation.
 */
public abstract class OptionsForm extends Form implements CommandListener, Savable,ModelParams {
	private GameMidlet midlet;

	/**
	 * Constructor for extension.
	 *
	 * @param midlet the GameMidlet
	 */
	public OptionsForm(GameMidlet midlet) {
		super(midlet.getProperty("options.title"));
		this.midlet=midlet;
		// closeCommand is created in startApp, so this form must be built after it, as boot does.
		addCommand(midlet.closeCommand);
		setCommandListener(this);
	}

        /**
         * Reads options from stream.
         * @param dis
         * Game data input stream
         * @throws IOException
         */
	public abstract void readFrom(DataInputStream dis)throws IOException;

        /**
         * Saves options to stream
         * @param dos
         * Game data output stream
         * @throws IOException
         */
	public abstract void writeTo(DataOutputStream dos)
	        throws IOException;
	/**
	 * {@inheritDoc}
	 */
	public void commandAction(Command c, Displayable s) {
		// Closing only returns to the menu. Options are written to record 1 in destroyApp.
		midlet.showMenu();
	}

}
