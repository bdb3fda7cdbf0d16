/**
 * A player, the ball or another figure on the pitch. Updates its state.
 */
public class Sprite {
	/** Keypad direction of the movement (STEP_OFFSETS index) */
	public int direction = 0;
	/** Facing of the figure (sprite row) */
	public int facing = 0;
	/** Sprite x position */
	public int x = 2500;
	/** Sprite y position */
	public int y = 7812;

	/** Where the sprite is heading */
	public int destX = x;
	/**
	 * The start position is the centre of the pitch: 5000 / 2, and 15625 / 2 rounded down to 7812.
	 */
	public int destY = y;
	public int shifted = 0;
	public int cooldown = 0;

	public int turnDelay = 0;

	/** Dribble step, or -1 if not dribbling */
	public int dribbleStep = -1;

	public int tackleFrames = -1;

	public int slideSteps = -1;
	public boolean active = false;
	public int blinkTimer = 0;

	public int delay = 0;

	public int fallFrame = 0;

	public int pendingSteps = 0;

	/** Maximum x position */
	public int maxX = 5000 + 2 * GameEngine.STEP_OFFSETS[6][0];
	/** Minimum x position */
	public int minX = 2 * GameEngine.STEP_OFFSETS[4][0];
	/** Maximum y position */
	public int maxY = 15625 + 2 * GameEngine.STEP_OFFSETS[8][1];
	/** Minimum y position */
	public int minY = 2 * GameEngine.STEP_OFFSETS[2][1];

	/** Running speed */
	public int speedFactor = 3;
	/** Cards shown; 2 or more takes the player off the pitch */
	public int cards = 0;

	/** Current sprite frame*/
	public int frame = 0;

	/** Last frame of the movement animation */
	public int lastFrame = 5;

	public int spawnCount = 0;
	/** Dribble x displacement */
	public int dx = 0;
	/** Dribble y displacement */
	public int dy = 0;
	public int slideX = 0;
	public int slideY = 0;
	public int pausedFrames = 0;
	public int power = -1;

	/** {frame,delay} */
	public int[] animation = { 0, 0 };
	/** Goalkeeper's dive: {step, dive index, direction, distance} */
	public int[] dive = { 0, 0, 0, 600 };
	/**
	 * Divisors of the dive x movement, one per dive
	 */
	public static final int[] speedTable = { 100, 449, 315, 89 };

	/**
	 * Sets the direction of the movement
	 * 
	 * @param newDirection
	 *            keypad direction
	 * @param newFacing
	 *            facing, or -1 to keep the current one
	 */
	public void setDirection(int newDirection, int newFacing) {
		// Sliding and falling keep the direction they started with.
		if (slideSteps > 0)
			return;
		if (fallFrame > 0)
			return;
		direction = newDirection;
		if (newFacing != -1)
			facing = newFacing;
	}

	/**
	 * animation holds {frame, delay}. The delay counts down and shows the next frame only at 5. At
	 * 1, both values are zeroed, which ends the animation and any pause.
	 */
	void tickAnimation() {
		frame = animation[0];
		if (animation[1] > 0) {
			if (animation[1] == 5)
				frame = frame + 1;
			else if (animation[1] == 1) {
				animation[1] = 0;
				animation[0] = 0;
				pausedFrames = 0;
			}
			animation[1]--;
		}
	}

	/**
	 * Starting from fallFrame 1, the figure moves on 4 ticks, shows frame 101 for 2 ticks and 102
	 * after that. The fall ends when the count reaches 20.
	 */
	void advanceFall() {
		if (fallFrame < 5) {
			x += GameEngine.STEP_OFFSETS[direction][0] * speedFactor / 9;
			y += GameEngine.STEP_OFFSETS[direction][1] * speedFactor / 9;
		}
		if (fallFrame < 3)
			frame = 101;
		else
			frame = 102;
		fallFrame++;
		if (fallFrame == 20)
			fallFrame = 0;
	}

	/**
	 * Integer math runs left to right. With direction 1, delta 1, distance 600 and dive 0, 180 / 8
	 * = 22, then × 600 / 100 = 132. The step wraps to 0, ending the dive, once it passes
	 * DIVES[dive][0][0].
	 */
	void advanceDive() {
		frame = GameEngine.DIVES[dive[1]][0][dive[0]];
		x += dive[2]
				* GameEngine.MOVE_DELTAS[GameEngine.DIVES[dive[1]][1][dive[0]]][0]
				* 180 / 8 * dive[3]
				/ speedTable[dive[1]];
		if (dive[1] == 0)
			x += dive[2] * dive[3]
					/ GameEngine.DIVES[dive[1]][0][0];
		y += GameEngine.MOVE_DELTAS[GameEngine.DIVES[dive[1]][1][dive[0]]][1]
				* 180 / 8;
		dive[0]++;
		if (dive[0] > GameEngine.DIVES[dive[1]][0][0])
			dive[0] = 0;
	}

	public void move() {
		// Frames above 200 freeze the figure, including its cooldown.
		if (frame > 200)
			return;
		if (cooldown > 0)
			cooldown--;
		// The else binds to the inner if. While delay is positive, only a fall and the cooldown
		// advance.
		if (fallFrame > 0)
			advanceFall();
		else if (delay <= 0)if (dive[0] > 0) {
			advanceDive();
		} else
			if (animation[0] > 0) {
				tickAnimation();
			} else if (pausedFrames > 0) {
				frame = 103;
				pausedFrames--;
			} else {// Movement
				slideX = 0;
				slideY = 0;
				if (slideSteps > 0) {
					if (slideSteps == 2) {
						blinkTimer = 12;
					} else if (slideSteps == 1) {
						// The last slide step waits out the 12-tick blink set at step 2.
						if (blinkTimer > 0) {
							blinkTimer--;
							return;
						}
					}
					slideSteps--;
					frame = 100;
					// slideSteps is already decremented, so the divisor is 15 - 2k: k = 4 gives 7
					// and k = 0 gives 15, so the slide slows down.
					x += GameEngine.STEP_OFFSETS[direction][0]
							* (speedFactor + 2) / (15 - 2 * slideSteps) * 3 / 2;
					y += GameEngine.STEP_OFFSETS[direction][1]
							* (speedFactor + 2) / (15 - 2 * slideSteps) * 3 / 2;
					slideX = GameEngine.SLIDE_OFFSETS[facing][0];
					slideY = GameEngine.SLIDE_OFFSETS[facing][1];
				} else if (tackleFrames > 0) {
					tackleFrames--;
					x += GameEngine.STEP_OFFSETS[direction][0] * speedFactor / 16;
					y += GameEngine.STEP_OFFSETS[direction][1] * speedFactor / 16;
				} else if (dribbleStep > -1) {
					try {
						frame = GameEngine.DRIBBLE_FRAMES[dribbleStep];
						dx = power
								* GameEngine.DRIBBLE_OFFSETS[direction][dribbleStep][0] / 4;
						dy = power
								* GameEngine.DRIBBLE_OFFSETS[direction][dribbleStep][1] / 4;
						// With power -1 the figure also gains a quarter step.
						if (power == -1) {
							x += GameEngine.STEP_OFFSETS[direction][0] / 4;
							y += GameEngine.STEP_OFFSETS[direction][1] / 4;
						}
						x += GameEngine.STEP_OFFSETS[direction][0] * speedFactor
								/ 9;
						y += GameEngine.STEP_OFFSETS[direction][1] * speedFactor
								/ 9;
						x += dx;
						y += dy;
						dribbleStep++;
					} catch (Exception e) {
						// An index outside the dribble tables sets direction 2 instead of
						// throwing.
						direction = 2;
					}
					if (dribbleStep > 6) {
						dribbleStep = -1;
						dx = 0;
						dy = 0;
					}
				} else if (direction == 0 && lastFrame == 5)
					frame = 6;
				else {
					frame++;
					if (frame > lastFrame)
						frame = 0;
					x += GameEngine.STEP_OFFSETS[direction][0] * speedFactor / 9;
					y += GameEngine.STEP_OFFSETS[direction][1] * speedFactor / 9;
				}
				// Only walking, sliding, tackling and dribbling are clamped; falls and dives are
				// not.
				if (x < minX)
					x = minX;
				else if (x > maxX)
					x = maxX;
				if (y < minY)
					y = minY;
				else if (y > maxY)
					y = maxY;
			}
	}
}
