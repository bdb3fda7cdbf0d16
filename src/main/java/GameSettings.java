/**
 * Interface for extended game settings
 * 
 */
public interface GameSettings extends ModelParams {
	/**
	 * As a ModelParams, any implementation can be passed to GameMidlet.initModel.
	 */
	int getSpeed();
	int getDifficulty();
	boolean isSoundOn();
	boolean isVibrationOn();
	boolean isHalfSpeed();
	/**
	 * Country the player plays for
	 * @return index into OptionsScreen.countryNames
	 */
	int getYourCountry();
	/**
	 * Country the player plays against
	 * @return index into OptionsScreen.countryNames
	 */
	int getOpponentCountry();
}
