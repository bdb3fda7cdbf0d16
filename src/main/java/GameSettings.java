/**
 * Interface for extended game settings
 * 
 */
public interface GameSettings extends ModelParams {
	int getStartLevel();
	int getMaxLevel();
	boolean isSoundOn();
	boolean isVibrationOn();
	boolean isMusicOn();
	/**
	 * Current volume setting
	 * @return volume level
	 */
	int getVolume();
	/**
	 * Lines shown on game canvas
	 * @return number of visible rows
	 */
	int getLineCount();
}
