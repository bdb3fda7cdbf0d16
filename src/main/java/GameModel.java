import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Game logic container, game model.
 */
public abstract class GameModel implements Savable {

        /**
         * Stays null until boot calls setListener after the game screen is built. Until then,
         * change and score events are dropped.
         */
        private ScreenListener listener;

	/**
	 * {@inheritDoc}
	 */
	public abstract void readFrom(DataInputStream dis) throws IOException;

        /**
         * Writes the model to the stream.
         * @param dos
         * @throws IOException
         */
	public abstract void writeTo(DataOutputStream dos)
	        throws IOException;

	
	/**
	 * Sets model callback
	 * @param listener model event listener (game screen).
	 */
        public void setListener(ScreenListener listener) {
                this.listener = listener;
        }
        /**
         * Notifies game screen on model change
         * @param source model that changed
         */
        protected void notifyChanged(Object source) {
                if (listener != null) {
                        listener.notifyChanged(source);
                }
        }
        /**
         * Transfers the score to game screen
         * @param score
         * Player score
         * @param name
         * Player name
         */
        protected void submitScore(long score, String name) {
		// Scores reach the MIDlet through the listener, which for GameScreen forwards to
		// GameMidlet.submitScore.
		if (listener != null) {
			listener.submitScore(score, name);
		}
        }

}
