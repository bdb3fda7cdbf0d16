/**
 * Receives the game model's events (the game screen).
 */
public interface ScreenListener {
	/**
	 * Called when the model changed.
	 * @param source model that changed
	 */
	void notifyChanged(Object source);

	/**
	 * Called when the player's score is final.
	 * @param score player score
	 * @param name player name
	 */
	void submitScore(long score, String name);
}
