import javax.microedition.lcdui.Graphics;

public abstract class GameScreen extends GameCanvas implements ScreenListener {
	
	public GameScreen(GameMidlet controller) {
		super(controller);
	}
	private boolean initialized=false;
	
	/**
	 * Game model callback. Should not be called directly.
	 */
	public void notifyChanged(Object source) {
                repaint();
        }

	/**
	 * Resets game state to initial values.
	 * Override to implement custom reset logic.
	 */
	public abstract void resetGame();
        /**
         * Called to draw this Canvas.
         *
         * @param g the Graphics used for drawing this Canvas
         */
        public abstract void paint(Graphics g);


	private int keyCount=0;

	private static final int[] keypadDigits = { '1', '3', '7',
		'9', '4', '6', '2', '8' };

	/**
	 * One slot per entry of keypadDigits, in the same order.
	 */
	private int[] keyStates=new int[keypadDigits.length];

	/**
	 * Recording a score also shows the high scores screen and removes Continue from the menu.
	 */
	public void submitScore(long score, String userName) {
		controller.submitScore(score, userName);
	}


	/**
	 * @param keyCode
	 * Key pressed event from canvas
	 */
	public void keyPressed(int keyCode) {
		if (handleKey(keyCode)) return; 
            }

}
