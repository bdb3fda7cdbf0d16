/*
 * Builds the settings form, with choices for speed, difficulty, three effect toggles and the two
 * countries. It answers the GameSettings queries by reading the form's current selections
 * directly. writeTo and readFrom persist these choices as seven fields in one fixed order: the
 * speed and difficulty bytes, three effect booleans, then the two country bytes.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.ChoiceGroup;

public class OptionsScreen extends OptionsForm implements GameSettings
{
	final public static String[] countryNames = { "Bra", "Cze", "Eng", "Esp",
			"Ger", "Jpn", "Sen", "Tur" };

	ChoiceGroup speedGroup;
	ChoiceGroup difficultyGroup;
	ChoiceGroup yourCountryGroup;
	ChoiceGroup opponentGroup;

	private static boolean showHints = true;
	ChoiceGroup effectGroup;
	/**
	 * The array is static, so its defaults (sound and vibration on, half speed off) and any values
	 * written or read later carry over to every OptionsScreen built afterwards. Its positions
	 * match the effectGroup entries in order: sound, vibrate, half speed.
	 */
	private static boolean[] effectFlags = { true, true, false };

	OptionsScreen(Football midlet) {
		super(midlet);

		String[] speed = new String[] { midlet.getProperty("options.slow"),
				midlet.getProperty("options.normal"),
				midlet.getProperty("options.fast"),
				midlet.getProperty("options.ultrafast") };
		String[] difficulty = new String[] { midlet.getProperty("bago"),
				midlet.getProperty("basic"), midlet.getProperty("legend") };

		speedGroup = new ChoiceGroup(midlet.getProperty("options.speed"),
				ChoiceGroup.EXCLUSIVE, speed, null);
		difficultyGroup = new ChoiceGroup(midlet.getProperty("options.diff"),
				ChoiceGroup.EXCLUSIVE, difficulty, null);
		append(speedGroup);
		append(difficultyGroup);
		// Without this call the exclusive group would start at its first item. Index 1 is the
		// middle of the three difficulty entries.
		difficultyGroup.setSelectedIndex(1, true);
		effectGroup = new ChoiceGroup(midlet.getProperty("options.effect"),
				ChoiceGroup.MULTIPLE);
		effectGroup.append(midlet.getProperty("options.sound"), null);
		effectGroup.append(midlet.getProperty("options.vibrate"), null);
		effectGroup.append(midlet.getProperty("options.halfSpeed"), null);
		effectGroup.setSelectedFlags(effectFlags);

		append(effectGroup);

		String title = midlet.getProperty("YourCountry");
		yourCountryGroup = new ChoiceGroup(title, ChoiceGroup.EXCLUSIVE,
				countryNames, null);
		append(yourCountryGroup);

		String title2 = midlet.getProperty("OponentCountry");
		opponentGroup = new ChoiceGroup(title2, ChoiceGroup.EXCLUSIVE,
				countryNames, null);
		append(opponentGroup);
	}

	public void writeTo(DataOutputStream w) throws IOException {
		w.writeByte(speedGroup.getSelectedIndex());
		w.writeByte(difficultyGroup.getSelectedIndex());

		// Refreshes the shared flag array from the form before writing it.
		effectGroup.getSelectedFlags(effectFlags);
		w.writeBoolean(effectFlags[0]);
		w.writeBoolean(effectFlags[1]);
		w.writeBoolean(effectFlags[2]);
		w.writeByte(yourCountryGroup.getSelectedIndex());
		w.writeByte(opponentGroup.getSelectedIndex());
	}

	public void readFrom(DataInputStream r) throws IOException {
		// Reads must follow writeTo's order exactly. A record holding fewer fields ends in
		// EOFException, and a stored index outside a group's range makes setSelectedIndex throw.
		speedGroup.setSelectedIndex(r.readByte(), true);
		difficultyGroup.setSelectedIndex(r.readByte(), true);

		effectFlags[0] = r.readBoolean();
		effectFlags[1] = r.readBoolean();
		effectFlags[2] = r.readBoolean();
		effectGroup.setSelectedFlags(effectFlags);

		yourCountryGroup.setSelectedIndex(r.readByte(), true);
		opponentGroup.setSelectedIndex(r.readByte(), true);
	}

	public int getSpeed() {
		return speedGroup.getSelectedIndex();
	}

	public int getDifficulty() {
		return difficultyGroup.getSelectedIndex(); // returns 0..2
	}

	public int getYourCountry() {
		return yourCountryGroup.getSelectedIndex();
	}

	public int getOpponentCountry() {
		return opponentGroup.getSelectedIndex();
	}

	/**
	 * Indices 0, 1 and 2 of effectGroup are sound, vibration and half speed, in the order they
	 * were appended.
	 */
	public boolean isVibrationOn() {
		return effectGroup.isSelected(1);
	}

	public boolean isSoundOn() {
		return effectGroup.isSelected(0);
	}

	public boolean isHalfSpeed() {
		return effectGroup.isSelected(2);
	}

}
