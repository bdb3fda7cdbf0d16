/**
 * Represents an enemy on screen. Updates its state.
 */
public class Sprite {
	/** Current enemy level */
	public int level = 0;
	/** Console stage */
	public int stage = 0;
	/** Sprite x position */
	public int x = 2500;
	/** Sprite y position */
	public int y = 7812;

	public int startX = x;
	public int startY = y;
	public int tick = 0;
	public int cooldown = 0;

	public int lives = 0;

	/** Shot waypoint number, or -1 if not shooting */
	public int effectIndex = -1;

	public int waitFrames = -1;

	public int bonusSteps = -1;
	public boolean active = false;
	public int blinkTimer = 0;

	public int delay = 0;

	public int cycleFrame = 0;

	public int pendingSteps = 0;

	/** Maximum x position */
	public int maxX = 5000 + 2 * GameEngine.STEP_OFFSETS[6][0];
	/** Minimum x position */
	public int minX = 2 * GameEngine.STEP_OFFSETS[4][0];
	/** Maximum y position */
	public int maxY = 15625 + 2 * GameEngine.STEP_OFFSETS[8][1];
	/** Minimum y position */
	public int minY = 2 * GameEngine.STEP_OFFSETS[2][1];

	/** Intra-level speed modifier */
	public int speedFactor = 3;
	public int frameCounter = 0;

	/** Current sprite frame*/
	public int frame = 0;

	/** Last frame of the movement animation */
	public int lastFrame = 5;

	public int spawnCount = 0;
	/** Shot x displacement */
	public int dx = 0;
	/** Shot y displacement */
	public int dy = 0;
	public int bonusX = 0;
	public int bonusY = 0;
	public int pausedFrames = 0;
	public int power = -1;

	/** {frame,delay} */
	public int[] animation = { 0, 0 };
	/** {step, formation index, direction, speed} */
	public int[] pattern = { 0, 0, 0, 600 };
	/**
	 * Divisors of the pattern x movement, one per formation
	 */
	public static final int[] speedTable = { 100, 449, 315, 89 };

	/**
	 * Sets enemy level
	 * 
	 * @param newLevel
	 *            level
	 * @param newStage
	 *            console stage, or -1 to keep the current one
	 */
	public void setDirection(int newLevel, int newStage) {
		if (bonusSteps > 0)
			return;
		if (cycleFrame > 0)
			return;
		level = newLevel;
		if (newStage != -1)
			stage = newStage;
	}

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

	void advanceCycle() {
		if (cycleFrame < 5) {
			x += GameEngine.STEP_OFFSETS[level][0] * speedFactor / 9;
			y += GameEngine.STEP_OFFSETS[level][1] * speedFactor / 9;
		}
		if (cycleFrame < 3)
			frame = 101;
		else
			frame = 102;
		cycleFrame++;
		if (cycleFrame == 20)
			cycleFrame = 0;
	}

	void advancePattern() {
		frame = GameEngine.FORMATIONS[pattern[1]][0][pattern[0]];
		x += pattern[2]
				* GameEngine.MOVE_DELTAS[GameEngine.FORMATIONS[pattern[1]][1][pattern[0]]][0]
				* 180 / 8 * pattern[3]
				/ speedTable[pattern[1]];
		if (pattern[1] == 0)
			x += pattern[2] * pattern[3]
					/ GameEngine.FORMATIONS[pattern[1]][0][0];
		y += GameEngine.MOVE_DELTAS[GameEngine.FORMATIONS[pattern[1]][1][pattern[0]]][1]
				* 180 / 8;
		pattern[0]++;
		if (pattern[0] > GameEngine.FORMATIONS[pattern[1]][0][0])
			pattern[0] = 0;
	}

	public void move() {
		if (frame > 200)
			return;
		if (cooldown > 0)
			cooldown--;
		if (cycleFrame > 0)
			advanceCycle();
		else if (delay <= 0)if (pattern[0] > 0) {
			advancePattern();
		} else
			if (animation[0] > 0) {
				tickAnimation();
			} else if (pausedFrames > 0) {
				frame = 103;
				pausedFrames--;
			} else {// Movement
				bonusX = 0;
				bonusY = 0;
				if (bonusSteps > 0) {
					if (bonusSteps == 2) {
						blinkTimer = 12;
					} else if (bonusSteps == 1) {
						if (blinkTimer > 0) {
							blinkTimer--;
							if (blinkTimer == 0)
								;
							return;
						}
					}
					bonusSteps--;
					frame = 100;
					x += GameEngine.STEP_OFFSETS[level][0]
							* (speedFactor + 2) / (15 - 2 * bonusSteps) * 3 / 2;
					y += GameEngine.STEP_OFFSETS[level][1]
							* (speedFactor + 2) / (15 - 2 * bonusSteps) * 3 / 2;
					bonusX = GameEngine.SPAWN_POINTS[stage][0];
					bonusY = GameEngine.SPAWN_POINTS[stage][1];
				} else if (waitFrames > 0) {
					waitFrames--;
					x += GameEngine.STEP_OFFSETS[level][0] * speedFactor / 16;
					y += GameEngine.STEP_OFFSETS[level][1] * speedFactor / 16;
				} else if (effectIndex > -1) {
					try {
						frame = GameEngine.SHOT_FRAMES[effectIndex];
						dx = power
								* GameEngine.WAYPOINTS[level][effectIndex][0] / 4;
						dy = power
								* GameEngine.WAYPOINTS[level][effectIndex][1] / 4;
						if (power == -1) {
							x += GameEngine.STEP_OFFSETS[level][0] / 4;
							y += GameEngine.STEP_OFFSETS[level][1] / 4;
						}
						x += GameEngine.STEP_OFFSETS[level][0] * speedFactor
								/ 9;
						y += GameEngine.STEP_OFFSETS[level][1] * speedFactor
								/ 9;
						x += dx;
						y += dy;
						effectIndex++;
					} catch (Exception e) {
						level = 2;
					}
					if (effectIndex > 6) {
						effectIndex = -1;
						dx = 0;
						dy = 0;
					}
				} else if (level == 0 && lastFrame == 5)
					frame = 6;
				else {
					frame++;
					if (frame > lastFrame)
						frame = 0;
					x += GameEngine.STEP_OFFSETS[level][0] * speedFactor / 9;
					y += GameEngine.STEP_OFFSETS[level][1] * speedFactor / 9;
				}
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
