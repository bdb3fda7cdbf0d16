/*
 * Simulates a football match on a pitch running from 0 to 5000 across and 0 to 15625 lengthwise,
 * advancing one tick per update call from the thread started in startThread. Slots 0 to 10 of
 * sprites are team 1, steered by keys through handleCommand and handleRelease via activeIndex;
 * slots 11 to 21 are team 2, played by updateTeam; slot 22 is the ball. The state field records
 * who owns the ball, and each tick moves the players, then the ball, then resolves contacts.
 * Stoppages raised by handleBallOut, checkFoul or callOffside pass through delay, restartPlay,
 * resetTimer and holdTimer before open play resumes. writeTo and readFrom save and restore much of
 * this state in one fixed order, and the clock fields decide half time and the end of the match.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

/**
 * Match engine: simulates players, ball and officials and runs the game loop.
 */
public class GameEngine extends GameModel implements Runnable {
  /**
   * Sound to play next, chosen through setSoundType: 1 follows ball contacts and bounces, 2 and 3
   * follow goals by team 1 and team 2, 4 a kick, 5 the whistle and 7 a player knocked down by a
   * foul.
   */
  public int soundType = 0;

  /**
   * Set to 0 by setSoundType and resetPositions; nothing in this class gives it another value.
   */
  public int soundPlayed = 0;

  /**
   * Flipped by key 10 in handleCommand. While true, keys 1, 2, 3 and 8 act as tactic choices, and
   * every key except 5 ends the pause.
   */
  public boolean paused = false;

  private boolean[] flagsOn = new boolean[] { true, true };
  /**
   * Set while effectTimers[0] counts down after a team-1 player takes the ball; update clears it
   * when that count reaches 0 or team 1 no longer holds the ball.
   */
  public boolean effectActive = false;

  /**
   * Slot 0 counts down from 31, or from 52 below difficulty 2, after team 1 takes the ball. Slot 1
   * copies slot 0 on each aiming tick, and while slot 1 is above 0 update moves the ball twice per
   * tick.
   */
  public int[] effectTimers = new int[] { 0, 0 };

  /**
   * Step for each keypad direction: 2 is up (negative y), 8 down, 4 left, 6 right, and 1, 3, 7, 9
   * are the diagonals. Straight steps are 141 long and diagonal steps 100 on each axis, so both
   * are about 141 long. Rows 0, 5 and 10 to 12 are zero, so any command value from 0 to 12 can
   * index the table.
   */
  public static final int[][] STEP_OFFSETS = new int[][] { { 0, 0 }, { -100, -100 }, { 0, -141 },
      { 100, -100 }, { -141, 0 }, { 0, 0 }, { 141, 0 }, { -100, 100 }, { 0, 141 },
      { 100, 100 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
  /**
   * Six pairs, as many as the facing values 0 to 5 that DIRECTION_FACING produces.
   */
  public static final int[][] SLIDE_OFFSETS = new int[][] { { -2, 4 }, { 8, 0 }, { 8, 8 },
      { 0, 10 }, { -8, 4 }, { -8, 0 } };
  /**
   * Seven entries, as many as the dribbleStep values 0 to 6; attachBall pulls the ball back to the
   * player's feet at step 6.
   */
  public static final int[] DRIBBLE_FRAMES = new int[] { 0, 7, 2, 7, 8, 8, 5 };

  public static final int[][] LEVEL_ROWS = new int[][] { { 4, 5, 5, 5, 5, 6, 6 } };

  public static final int[][] MOVE_DELTAS = new int[][] { { 0, 0 }, { 0, -2 }, { 0, 2 },
      { 2, 0 }, { 2, -2 }, { 2, 2 }, { 1, 1 }, { 2, -1 }, { 2, 1 }, { 1, 0 }, { 0, -3 },
      { 1, -1 }, };
  public static final int[][] DIVE_BALL_OFFSETS = new int[][] { { 0, 0 }, { 0, 0 }, { 0, 0 },
      { 0, -8 }, { 0, -8 }, { 0, -15 }, { 0, -9 }, { 4, -8 }, { 6, -7 }, { 6, -6 }, { 8, -4 },
      { 2, -3 }, { 8, -7 }, { 10, -1 }, };
  /**
   * Four sequences, as many as the dive kinds 0 to 3 that positionKeeper stores in dive[1]. In
   * each sequence both rows are the same length, and the first value of the first row counts the
   * entries after it: 11 is followed by eleven values.
   */
  public static final int[][][] DIVES = new int[][][] {
      { { 11, 4, 5, 5, 5, 5, 6, 6, 6, 6, 6, 6 }, { 0, 1, 1, 1, 0, 2, 2, 2, 0, 0, 0, 0 } },
      {
          { 19, 11, 11, 12, 12, 12, 12, 13, 13, 13, 13, 3, 6, 6, 6, 6, 6, 6, 6, 6 },
          { 0, 11, 4, 4, 4, 3, 3, 3, 5, 5, 5, 6, 0, 0, 0, 0, 0, 0, 0, 0 } },
      { { 16, 7, 8, 8, 9, 9, 10, 10, 0, 6, 6, 6, 6, 6, 6, 6, 6 },
          { 0, 7, 7, 3, 8, 8, 5, 3, 2, 0, 0, 0, 0, 0, 0, 0, 0 } },
      { { 3, 1, 1, 2 }, { 0, 9, 9, 3 } }, };
  /**
   * Indexed like the keypad directions. Rows 0 and 5, which are not directions, hold one zero
   * pair; every other row holds seven pairs, as many as DRIBBLE_FRAMES has entries.
   */
  public static final int[][][] DRIBBLE_OFFSETS = new int[][][] {
      { { 0, 0 } }, 
      { { -141, 0 }, { -141, -100 }, { -100, 100 }, { -141, 100 }, { 100, -141 }, { -100, -100 }, { -100, -100 } }, 
      { { -100, -100 }, { -141, -100 }, { -141, 0 }, { -141, -100 }, { 141, -100 }, { 0, -141 }, { 0, -141 } }, 
      { { 0, -141 }, { 100, -141 }, { -100, -100 }, { -100, -141 }, { 141, 100 }, { 100, -100 }, { 100, -100 } }, 
      { { -100, 100 }, { -100, 141 }, { 0, 141 }, { -100, 141 }, { -100, -141 }, { -141, 0 }, { -141, 0 } }, 
      { { 0, 0 } }, 
      { { 100, -100 }, { 100, -141 }, { 0, -141 }, { 100, -141 }, { 100, 141 }, { 141, 0 }, { 141, 0 } }, 
      { { 0, 141 }, { -100, 141 }, { 100, 100 }, { 100, 141 }, { -141, -100 }, { -100, 100 }, { -100, 100 } }, 
      { { 100, 100 }, { 141, 100 }, { 141, 0 }, { 141, 100 }, { -141, 100 }, { 0, 141 }, { 0, 141 } }, 
      { { 141, 0 }, { 141, 100 }, { 100, -100 }, { 141, -100 }, { -100, 141 }, { 100, 100 }, { 100, 100 } }, 
  };

  // Keypad direction -> index into CIRCLE_POINTS (-1 where there is no direction)
  public static final int[] DIRECTION_ANGLES = new int[] { -1, 28, 0, 4, 24, -1, 8, 20, 16, 12 };

  // Keypad direction -> facing used for the sprite (-1 where there is no direction)
  public static final int[] DIRECTION_FACING = new int[] { -1, 2, 3, 4, 2, -1, 4, 1, 0, 5, -1, -1, -1 };

  private boolean toggle = true;

  /**
   * Maps each facing back to one key that produces it through DIRECTION_FACING (facing 0 to key 8,
   * facing 3 to key 2 and so on). takeAim uses it to aim along the facing when a sprite has no
   * direction.
   */
  public static final int[] FACING_KEYS = { 8, 7, 4, 2, 6, 9 };

  /**
   * Seven layouts of eleven (x, y) spots, with slot 0 the goalkeeper. The y values are written for
   * team 1, and setupFormation mirrors them for team 2 as 15625 minus y. Layout 0 belongs to the
   * side kicking off and layout 1 to the other side; updateTeam blends layouts 2 and 3; layouts 4
   * and 5 are used at set pieces near a goal; layout 6 builds a wall, and its slots 5 to 8 hold
   * only x offsets of -120, 0, 120 and 240.
   */
  public static final int[][][] FORMATIONS = new int[][][] {
      { { 2450, 15425 }, { 1000, 11518 }, { 2000, 12500 }, { 3000, 12500 }, { 4000, 11518 },
          { 1000, 9615 }, { 4000, 9615 }, { 2000, 9615 }, { 3000, 9615 }, { 2700, 7812 },
          { 2300, 7812 }, },
      { { 2450, 15525 }, { 1000, 11518 }, { 2000, 11718 }, { 3000, 11718 }, { 4000, 11518 },
          { 1000, 9615 }, { 4000, 9615 }, { 2000, 9615 }, { 3000, 9615 }, { 3333, 8413 },
          { 2500, 9615 }, },
      { { 1950, 16105 }, { 0, 7812 }, { 1000, 7812 }, { 2000, 7812 }, { 3000, 7812 },
          { 0, 0 }, { 1000, 3125 }, { 2500, 3125 }, { 3750, 0 }, { 0, 0 }, { 2000, 0 }, },
      { { 3050, 15625 }, { 2000, 15625 }, { 3000, 15625 }, { 4000, 15625 }, { 5000, 15625 },
          { 1250, 9375 }, { 2500, 11718 }, { 4000, 11718 }, { 5000, 9375 }, { 3000, 8928 },
          { 5000, 8928 }, },
      { { 2500, 15425 }, { 1000, 15075 }, { 2000, 13975 }, { 3000, 13975 }, { 4000, 15075 },
          { 2500, 13975 }, { 1500, 14525 }, { 3500, 14525 }, { 3000, 15425 }, { 2000, 12625 },
          { 3000, 12625 }, },
      { { 2500, 15425 }, { 700, 1650 }, { 2000, 7612 }, { 3000, 7612 }, { 4300, 1650 },
          { 2500, 3850 }, { 2000, 3850 }, { 3000, 3850 }, { 2750, 1650 }, { 2250, 1650 },
          { 5000, 0 }, },
      { { 1950, 16105 }, { 1000, 14525 }, { 2000, 13975 }, { 3000, 13975 }, { 4000, 14525 },
          { -120, 0 }, { 0, 0 }, { 120, 0 }, { 240, 0 }, { 2000, 14800 }, { 3000, 14800 }, },
  };

  /**
   * Thirty-two points on a circle of radius 100. Index 0 points straight up, and the indices turn
   * clockwise on screen: 8 points right, 16 down, 24 left. aimIndex indexes this table, so each
   * adjustAim step turns the aim by a 32nd of a full turn.
   */
  public static final int[][] CIRCLE_POINTS = new int[][] {
      { 0, -100 }, { 17, -97 }, { 35, -92 }, { 54, -83 }, { 70, -70 }, { 83, -54 }, { 92, -34 },
      { 97, -16 }, { 100, 0 }, { 97, 16 }, { 92, 34 }, { 83, 54 }, { 70, 70 }, { 54, 83 },
      { 35, 92 }, { 17, 97 }, { 0, 100 }, { -17, 97 }, { -35, 92 }, { -54, 83 }, { -70, 70 },
      { -83, 54 }, { -92, 34 }, { -97, 16 }, { -100, 0 }, { -97, -16 }, { -92, -34 }, { -83, -54 },
      { -70, -70 }, { -54, -83 }, { -35, -92 }, { -17, -97 }, };


  /**
   * Ball ownership: 0 loose or at rest, 1 held by activeIndex of team 1, 2 held by targetIndex of
   * team 2, -1 in flight after a team-1 kick, -2 in flight after a team-2 kick or a deflection off
   * a team-2 player.
   */
  public int state = 0;


  /**
   * Set to 10 after a team-1 kick of power 3 or more and counted down by update. While it is above
   * 0 and state is -1, team 2 does not chase the ball.
   */
  public int pauseTimer = 0;

  /**
   * Slot 0 is the event code for the current stoppage: 8 after a sideline exit, 12 when a tackler
   * is left on one card, 13 when he is replaced, 14 at half time, 11 at full time. Slot 1 is 1
   * when team 1 takes the next restart and 0 when team 2 does. Slot 2 holds an event that update
   * moves into slot 0 when play restarts.
   */
  public int[] command = new int[] { 0, 0, 0 };

  /**
   * Stoppage counter. It is set to 1 when play stops and raised by one each tick; update whistles
   * at 5 and calls restartPlay at 25. After full time it is set to 50 and counted down instead.
   */
  public int delay = 0;

  /**
   * Set to 30 at each restart. update whistles when it reaches 20 and clears command[2] at 0. The
   * ball cannot go out of play, and team 2 cannot take a set piece, until it reaches 0.
   */
  public int holdTimer = 0;

  /**
   * Ticks left before update rebuilds the formations around the ball. restartPlay sets it to 10
   * for kick-offs, corners and some free kicks, and the match clock stops while it runs.
   */
  public int resetTimer = 0;

  /**
   * One tactic per team. Slot 0 is team 1's, chosen with keys while paused; slot 1 is team 2's,
   * chosen from the ball position in updateTeam. Values 14 to 17 blend FORMATIONS 2 and 3, and any
   * other value indexes FORMATIONS directly.
   */
  public byte[] tactics = new byte[] { 14, 14 };

  /**
   * False until play restarts. While it is false, updateTeam leaves formation spots alone, and
   * players on frames 54 and 55 neither steer nor move.
   */
  private boolean openPlay = false;

  /**
   * Set when a goal is scored, so checkBallContact ignores the ball until restartPlay.
   */
  private boolean frozen = false;

  /**
   * Set by callOffside and cleared by restartPlay. While it is set, the ball leaving the pitch
   * does not start a new stoppage.
   */
  private boolean offsideCalled = false;

  // How the ball left play: 1 or 2 a goal, -1 or -2 over a goal line, -3 over a sideline, -5 on the net
  public int ballOut = 0;

  /**
   * Slots 0 and 1 are where restartPlay puts the ball; slot 2 is the restart code. restartPlay
   * turns codes 1 to 4 into 5, 10, 7 and 20. Only team 1 may touch the ball under 10 and 20, and
   * only team 2 under 5 and 7. The taker's first touch adds 100 or 70, giving 110, 120, 75 or 77,
   * until play sets it back to 0.
   */
  public int[] commandParams = new int[] { 0, 0, 0 };

  /**
   * Height of the ball above the ground. 240 is the crossbar height used by the goal checks.
   */
  public int altitude = 0;

  /**
   * Aim point recomputed on each aiming tick by updateAimTarget. kickBall works out its own
   * destination with the same formula rather than reading these fields.
   */
  public int targetX = 0;

  public int targetY = 0;

  /**
   * Ball speed per tick along x (velY along y). updateBall halves it whenever the next step would
   * overshoot the destination.
   */
  public int velX = 0;

  public int velY = 0;

  /**
   * Peak height of the current bounce; 0 means the ball rolls. updateBall cuts it to two sevenths
   * on each landing from above 100.
   */
  public int bounceHeight = 0;

  public int cooldown = 0;

  /**
   * Vertical speed of the ball. A positive value raises it until altitude passes bounceHeight.
   */
  public int velZ = 0;

  /**
   * Spin along x (angularY along y). On each landing updateBall adds four times the spin to the
   * destination and keeps two fifths of it.
   */
  public int angularX = 0;

  public int angularY = 0;

  GameSettings host;

  /**
   * run keeps looping only while the thread executing it is the one stored here, so replacing or
   * clearing this field ends the old loop at its next check.
   */
  public Thread thread;

  Random random = new Random();


  /**
   * Last key handled, with released direction keys combined into diagonals. moveSprites steers the
   * controlled player by it, and adjustAim reads it on every aiming tick, so a held key keeps
   * changing the aim.
   */
  private int lastCommand = 0;

  /**
   * Key from the latest handleRelease; updateActiveSpeed compares it with lastCommand.
   */
  private int releasedKey = 0;

  /**
   * Only x and y are used; moveCamera eases them towards the ball or the controlled player.
   */
  public Sprite camera = new Sprite();


  public Sprite[] sprites = new Sprite[23]; // [0-10] team1, [11-21] team2, [22] ball

  public Sprite[] officials = new Sprite[3]; // the referee (1) and the linesmen, who follow the ball
  public Sprite[] photographers = new Sprite[2]; // flashing behind the goal line
  public int[] lastPos = new int[] { 0, 0 };
  public int[] sortedIndex = new int[23]; // sprite indices sorted by Y

  /**
   * Team-1 slot that the keys control. Ball contact, key 11 and a set piece reassign it.
   */
  public int activeIndex = 10;

  /**
   * Team-2 slot that holds the ball or last took it; reset points it at 22, the ball itself.
   */
  public int targetIndex = 11;

  /**
   * True from the first press of key 5 in possession until the kick is made; moveSprites uses it
   * while the team-1 keeper holds the ball in his area.
   */
  public boolean kickReady = false;

  /**
   * Index into CIRCLE_POINTS while aiming, -1 otherwise. While it is 0 or more, update runs the
   * rest of the simulation only every second tick.
   */
  public int aimIndex = -1;

  /**
   * Kick strength. adjustAim keeps it between 1 and 10, and at most 8 while the ball's animation
   * is set.
   */
  public int power = 6;

  /**
   * Loft of the kick, from 0 to 10. With 0, kickBall gives no bounce height and no climb.
   */
  public int lift = 0;

  /**
   * Cycles through 0, 1 and 2, one step per update.
   */
  public int animFrame = 0;

  /**
   * Normally 10. restartPlay raises it to 25 for some restarts, and the next kick sets it back to
   * 10 and sends the ball faster.
   */
  public int slowdown = 10;

  public boolean needsSetup = true;

  /**
   * Counts aiming ticks so update can skip every other one.
   */
  public int gameTicks = 0;

  public boolean hasPending = false;


  /**
   * Read from host when run starts. It doubles the tick period from 100 to 200 ms.
   */
  private boolean halfSpeed = false;

  /**
   * Goals for team 1, counted when the ball enters the goal at y 0; goalsB counts the goal at y
   * 15625.
   */
  public int goalsA = 0;

  public int goalsB = 0;

  /**
   * Country index of team 1 from host. startMatch uses it to pick the hair colour odds, and
   * handleCommand puts its name in the submitted result.
   */
  public int teamA = 0;

  public int teamB = 0;

  /**
   * Taken from host at reset. At 0, team-2 slots 13 to 21 are out of play and team 1 never
   * presses. Below 2, the possession effect and aiming time are longer and team-2 tactic changes
   * are delayed. At 2, the controlled player's run speed varies at random.
   */
  private byte difficulty = 0;

  // Minute the current half ends at; -1 once the match is over
  byte periodEnd = 45;

  /**
   * Minutes added after the 90th; each card adds one, up to 6.
   */
  public byte addedTime = 0;

  // Match clock: clock counts minutes, subClock accumulates towards the next minute
  public byte clock;
  public byte subClock;

  // Clock speed, set from the speed option
  public int speedLevel = 0;

  /**
   * Counts ticks up to speedLevel. When it passes speedLevel, update adds speedLevel to subClock
   * and restarts the count at speedLevel minus 6, but not below 0. With speedLevel 9 that is 9
   * units every 8 ticks, so a 60-unit minute takes about 53 ticks.
   */
  private int speedAccumulator = 1;
  /**
   * Taken from host.isSoundOn at reset. When true, team 1 kicks off the first half and team 2 the
   * second; when false, the other way round.
   */
  public boolean isHome;


  public byte[] hairColours = new byte[22]; // per player, rolled by country at match start

  /**
   * Counts ticks after full time once delay has run out.
   */
  public int idleTicks = 0;

  public boolean ready = true;

  // Countdown before the computer side plays the ball on
  private int waitTimer = 0;


  /**
   * Countdown below difficulty 2: a change of team-2 tactic sticks only on the tick this reaches
   * 0, and the next attempt starts it again at 20.
   */
  private int tacticDelay = 20;
  private byte previousTactic = 0;

  // Recently selected players; slot 0 holds the count
  private byte[] queue = new byte[] { 0, -1, -1, -1, -1 };


  /**
   * Aiming ticks left. It is set to 80, or 120 below difficulty 2, on each press of key 5 with the
   * ball, and update fires the kick itself when it runs out.
   */
  private byte kickDelay = 0;
  /**
   * Ticks the ball has not moved. Past 200, update forces open play with a loose ball.
   */
  private int stallTicks = 0;


  /**
   * Creates every sprite before any method runs, so the other methods can index any slot of
   * sprites, officials and photographers without null checks. Positions come later from reset and
   * setupFormation.
   */
  public GameEngine(GameSettings host) {
    this.host = host;
    for (int i = 0; i < 11; i++) {
      this.sprites[i] = new Sprite();
      this.sprites[11 + i] = new Sprite();
    }
    for (int i = 0; i < 3; i++) {
      this.officials[i] = new Sprite();
    }
    this.photographers[0] = new Sprite();
    this.photographers[1] = new Sprite();
    this.sprites[22] = new Sprite();
  }


  /**
   * Restores a match in exactly the order writeTo writes it, so any field added to one method must
   * be added to the other at the same place. resetPositions runs first to restore the ball and
   * official bounds, the draw order and the sound fields, which the stream does not hold; the
   * photographer positions it sets are then overwritten from the stream.
   */
  public void readFrom(DataInputStream stream) throws IOException {
    resetPositions();
    this.goalsA = stream.readInt();
    this.goalsB = stream.readInt();
    for (int idx = 0; idx < this.sprites.length; idx++) {
      this.sprites[idx].active = stream.readBoolean();
      this.sprites[idx].direction = stream.readInt();
      this.sprites[idx].facing = stream.readInt();
      this.sprites[idx].x = stream.readInt();
      this.sprites[idx].y = stream.readInt();
      this.sprites[idx].destX = stream.readInt();
      this.sprites[idx].destY = stream.readInt();
      this.sprites[idx].turnDelay = stream.readInt();
      this.sprites[idx].dribbleStep = stream.readInt();
      this.sprites[idx].tackleFrames = stream.readInt();
      this.sprites[idx].slideSteps = stream.readInt();
      this.sprites[idx].blinkTimer = stream.readInt();
      this.sprites[idx].delay = stream.readInt();
      this.sprites[idx].fallFrame = stream.readInt();
      this.sprites[idx].speedFactor = stream.readInt();
      this.sprites[idx].cards = stream.readInt();
      this.sprites[idx].frame = stream.readInt();
      this.sprites[idx].lastFrame = stream.readInt();
      this.sprites[idx].dx = stream.readInt();
      this.sprites[idx].dy = stream.readInt();
      this.sprites[idx].slideX = stream.readInt();
      this.sprites[idx].slideY = stream.readInt();
      this.sprites[idx].pausedFrames = stream.readInt();
      this.sprites[idx].power = stream.readInt();
      this.sprites[idx].animation[0] = stream.readInt();
      this.sprites[idx].animation[1] = stream.readInt();
      // Reads as many dive values as the sprite's array holds, so the stream layout depends on
      // that length.
      for (int sub = 0; sub < this.sprites[idx].dive.length; sub++) {
        this.sprites[idx].dive[sub] = stream.readInt();
      }
    }

    this.activeIndex = stream.readInt();

    this.targetIndex = stream.readInt();

    this.needsSetup = stream.readBoolean();

    this.lastCommand = stream.readInt();

    this.tactics[0] = stream.readByte();

    this.tactics[1] = stream.readByte();
    for (int idx = 0; idx < this.officials.length; idx++) {
      this.officials[idx].x = stream.readInt();
      this.officials[idx].y = stream.readInt();
    }
    this.camera.x = stream.readInt();
    this.camera.y = stream.readInt();

    this.effectActive = stream.readBoolean();

    this.effectTimers[0] = stream.readInt();

    this.effectTimers[1] = stream.readInt();

    this.velX = stream.readInt();

    this.velY = stream.readInt();

    this.velZ = stream.readInt();

    this.angularX = stream.readInt();

    this.angularY = stream.readInt();

    this.targetX = stream.readInt();

    this.targetY = stream.readInt();

    this.bounceHeight = stream.readInt();

    this.ballOut = stream.readInt();

    this.cooldown = stream.readInt();

    this.slowdown = stream.readInt();

    this.state = stream.readInt();

    this.altitude = stream.readInt();

    this.holdTimer = stream.readInt();

    this.delay = stream.readInt();
    this.lastPos[0] = stream.readInt();

    this.lastPos[1] = stream.readInt();

    this.openPlay = stream.readBoolean();
    this.command[0] = stream.readInt();
    this.command[1] = stream.readInt();
    this.command[2] = stream.readInt();

    this.releasedKey = stream.readInt();

    this.power = stream.readInt();

    this.aimIndex = stream.readInt();

    this.lift = stream.readInt();

    this.gameTicks = stream.readInt();

    this.kickReady = stream.readBoolean();

    this.resetTimer = stream.readInt();

    this.pauseTimer = stream.readInt();
    for (int idx = 0; idx < 2; idx++) {
      this.photographers[idx].x = stream.readInt();
      this.photographers[idx].y = stream.readInt();
    }
    this.clock = stream.readByte();

    this.subClock = stream.readByte();

    this.speedLevel = stream.readInt();

    this.difficulty = stream.readByte();

    this.teamA = stream.readInt();

    this.teamB = stream.readInt();

    this.periodEnd = stream.readByte();
    for (int idx = 0; idx < 22; idx++) {
      this.hairColours[idx] = stream.readByte();
    }
    this.idleTicks = stream.readInt();

    this.isHome = stream.readBoolean();

    this.addedTime = stream.readByte();
  }

  // Full reset for a new match

  public void reset() {
    // Returns each field listed here to its match-start value and reads difficulty, both countries
    // and isHome from host. startMatch calls it before placing the teams.
    this.difficulty = (byte) this.host.getDifficulty();
    this.goalsA = 0;
    this.goalsB = 0;
    this.teamA = this.host.getYourCountry();
    this.teamB = this.host.getOpponentCountry();
    this.isHome = this.host.isSoundOn();
    // Derived from speedLevel as it stands on entry; speedLevel is assigned from the speed option
    // at the end of this method.
    this.speedAccumulator = Math.max(0, this.speedLevel - 6);
    this.periodEnd = 45;
    this.frozen = false;
    this.offsideCalled = false;
    for (int idx = 0; idx < this.sprites.length; idx++) {
      this.sortedIndex[idx] = idx;
      this.sprites[idx].active = false;
      this.sprites[idx].direction = 0;
      this.sprites[idx].facing = 0;
      this.sprites[idx].turnDelay = 0;
      this.sprites[idx].dribbleStep = -1;
      this.sprites[idx].tackleFrames = -1;
      this.sprites[idx].slideSteps = -1;
      this.sprites[idx].blinkTimer = 0;
      this.sprites[idx].delay = 0;
      this.sprites[idx].fallFrame = 0;
      this.sprites[idx].speedFactor = 3;
      // At difficulty 0, every sprite above slot 12 starts with cards 3. Contact, movement and
      // player selection all require cards below 2, so team-2 slots 13 to 21 take no part. For the
      // ball, slot 22, updateBall counts the value down, the same way as after a kick.
      if (this.difficulty == 0 && idx > 12) {
        this.sprites[idx].cards = 3;
      } else {
        this.sprites[idx].cards = 0;
      }
      this.sprites[idx].frame = 0;
      this.sprites[idx].lastFrame = 5;
      this.sprites[idx].dx = 0;
      this.sprites[idx].dy = 0;
      this.sprites[idx].slideX = 0;
      this.sprites[idx].slideY = 0;
      this.sprites[idx].pausedFrames = 0;
      this.sprites[idx].power = -1;
      this.sprites[idx].animation[0] = 0;
      this.sprites[idx].animation[1] = 0;
      // Clears every dive entry except the last one.
      for (int sub = 0; sub < this.sprites[idx].dive.length - 1; sub++) {
        this.sprites[idx].dive[sub] = 0;
      }
    }


    this.activeIndex = 11;

    this.targetIndex = 22;

    this.needsSetup = false;

    this.lastCommand = 0;

    this.tactics[0] = 14;

    this.tactics[1] = 14;
    for (int idx = 0; idx < this.officials.length; idx++) {
      // Places the officials across the width at x 0, 2500 and 5000; updateOfficials recomputes
      // the referee's x from his y on every tick.
      this.officials[idx].x = idx * 5000 / 2;
      this.officials[idx].y = 7812;
      this.officials[idx].speedFactor = 7;
    }
    this.camera.x = 2500;
    this.camera.y = 7812;

    this.effectActive = false;
    this.effectTimers[0] = 0;
    this.effectTimers[1] = 0;
    clearMotion();

    this.ballOut = 0;


    this.cooldown = 0;

    this.slowdown = 10;

    this.state = 0;

    this.altitude = 0;

    this.holdTimer = 0;

    this.delay = 0;
    this.lastPos[0] = 7812;
    this.lastPos[1] = 2500;

    this.openPlay = false;
    this.command[0] = 0;
    this.command[1] = 0;
    this.command[2] = 0;

    this.releasedKey = 0;

    this.power = 6;

    this.aimIndex = -1;

    this.lift = 0;

    this.gameTicks = 0;

    this.kickReady = false;

    this.resetTimer = 0;

    this.pauseTimer = 0;

    this.clock = 0;

    this.subClock = 0;
    // Map the speed option (0-3) to the initial speedLevel
    switch (this.host.getSpeed()) {
      case 0:
        this.speedLevel = 1;
      break;
      case 1:
        this.speedLevel = 9;
      break;
      case 2:
        this.speedLevel = 18;
      break;
      case 3:
        this.speedLevel = 45;
      break;
      // Any other speed option leaves speedLevel unchanged.
      default:
      break;
    }
    this.addedTime = 0;
  }

  // Save state to a stream

  public void writeTo(DataOutputStream stream) throws IOException {
    // Writes the match in the fixed order readFrom expects: the score, each sprite's fields, then
    // control, ball motion, timers, photographers, clock and team data.
    stream.writeInt(this.goalsA);

    stream.writeInt(this.goalsB);
    for (int idx = 0; idx < this.sprites.length; idx++) {
      stream.writeBoolean(this.sprites[idx].active);

      stream.writeInt(this.sprites[idx].direction);

      stream.writeInt(this.sprites[idx].facing);

      stream.writeInt(this.sprites[idx].x);

      stream.writeInt(this.sprites[idx].y);

      stream.writeInt(this.sprites[idx].destX);

      stream.writeInt(this.sprites[idx].destY);

      stream.writeInt(this.sprites[idx].turnDelay);

      stream.writeInt(this.sprites[idx].dribbleStep);

      stream.writeInt(this.sprites[idx].tackleFrames);

      stream.writeInt(this.sprites[idx].slideSteps);

      stream.writeInt(this.sprites[idx].blinkTimer);

      stream.writeInt(this.sprites[idx].delay);

      stream.writeInt(this.sprites[idx].fallFrame);

      stream.writeInt(this.sprites[idx].speedFactor);

      stream.writeInt(this.sprites[idx].cards);

      stream.writeInt(this.sprites[idx].frame);

      stream.writeInt(this.sprites[idx].lastFrame);

      stream.writeInt(this.sprites[idx].dx);

      stream.writeInt(this.sprites[idx].dy);

      stream.writeInt(this.sprites[idx].slideX);

      stream.writeInt(this.sprites[idx].slideY);

      stream.writeInt(this.sprites[idx].pausedFrames);

      stream.writeInt(this.sprites[idx].power);

      stream.writeInt(this.sprites[idx].animation[0]);

      stream.writeInt(this.sprites[idx].animation[1]);
      for (int sub = 0; sub < this.sprites[idx].dive.length; sub++) {
        stream.writeInt(this.sprites[idx].dive[sub]);
      }
    }

    stream.writeInt(this.activeIndex);

    stream.writeInt(this.targetIndex);

    stream.writeBoolean(this.needsSetup);

    stream.writeInt(this.lastCommand);

    stream.writeByte(this.tactics[0]);

    stream.writeByte(this.tactics[1]);
    for (int idx = 0; idx < this.officials.length; idx++) {
      stream.writeInt(this.officials[idx].x);
      stream.writeInt(this.officials[idx].y);
    }
    stream.writeInt(this.camera.x);
    stream.writeInt(this.camera.y);

    stream.writeBoolean(this.effectActive);

    stream.writeInt(this.effectTimers[0]);

    stream.writeInt(this.effectTimers[1]);

    stream.writeInt(this.velX);

    stream.writeInt(this.velY);

    stream.writeInt(this.velZ);

    stream.writeInt(this.angularX);

    stream.writeInt(this.angularY);

    stream.writeInt(this.targetX);

    stream.writeInt(this.targetY);

    stream.writeInt(this.bounceHeight);

    stream.writeInt(this.ballOut);

    stream.writeInt(this.cooldown);

    stream.writeInt(this.slowdown);

    stream.writeInt(this.state);

    stream.writeInt(this.altitude);

    stream.writeInt(this.holdTimer);

    stream.writeInt(this.delay);
    stream.writeInt(this.lastPos[0]);

    stream.writeInt(this.lastPos[1]);

    stream.writeBoolean(this.openPlay);
    stream.writeInt(this.command[0]);
    stream.writeInt(this.command[1]);
    stream.writeInt(this.command[2]);

    stream.writeInt(this.releasedKey);

    stream.writeInt(this.power);

    stream.writeInt(this.aimIndex);

    stream.writeInt(this.lift);

    stream.writeInt(this.gameTicks);

    stream.writeBoolean(this.kickReady);

    stream.writeInt(this.resetTimer);

    stream.writeInt(this.pauseTimer);
    for (int idx = 0; idx < 2; idx++) {
      stream.writeInt(this.photographers[idx].x);
      stream.writeInt(this.photographers[idx].y);
    }
    stream.writeByte(this.clock);

    stream.writeByte(this.subClock);

    stream.writeInt(this.speedLevel);

    stream.writeByte(this.difficulty);

    stream.writeInt(this.teamA);

    stream.writeInt(this.teamB);

    stream.writeByte(this.periodEnd);
    for (int idx = 0; idx < 22; idx++) {
      stream.writeByte(this.hairColours[idx]);
    }
    stream.writeInt(this.idleTicks);

    stream.writeBoolean(this.isHome);

    stream.writeByte(this.addedTime);
  }

  /**
   * Apply formation layout to both teams and place players on the field.
   *
   * @param homeIdx    layout index for the first team in FORMATIONS[]
   * @param awayIdx    layout index for the second team in FORMATIONS[]
   */
  public void setupFormation(int homeIdx, int awayIdx) {
    // Layout 0 is used only for kick-offs, by startMatch and update, and those calls set
    // command[0] to 5. Every call sets command[2] to 1 and holdTimer to 30, so the restart waits
    // for the whistle.
    if (homeIdx == 0 || awayIdx == 0) {
      this.command[0] = 5;
    }
    this.command[2] = 1;

    this.holdTimer = 30;
    for (int slot = 0; slot < 11; slot++) {
      this.sprites[slot].x = FORMATIONS[homeIdx][slot][0];
      this.sprites[slot].y = FORMATIONS[homeIdx][slot][1];
      this.sprites[11 + slot].x = FORMATIONS[awayIdx][slot][0];
      // Team 2 mirrors the layout lengthwise: a listed y of 15425 becomes 200.
      this.sprites[11 + slot].y = 15625 - FORMATIONS[awayIdx][slot][1];
      // For a side using layout 6, slots 5 to 9 stand on the line from the ball to the middle of
      // that side's goal line. Each is placed 900 along y from the ball, or 400 when the ball is
      // within 1650 of the line, and then shifted by the layout's x offset. With the ball at
      // (1500, 4000) and team 2 in the wall, the point is x 1500 + 1000 × 900 / 4000 = 1725, y
      // 3100, so slot 5 stands at x 1605.
      if (slot > 4 && slot < 10) {
        if (homeIdx == 6) {
          if (this.sprites[22].y > 1650) {
            this.sprites[slot].x = this.sprites[22].x
                + (2500 - this.sprites[22].x) * 900 / (15625 - this.sprites[22].y);
            this.sprites[slot].y = this.sprites[22].y + 900;
          } else {
            this.sprites[slot].x = this.sprites[22].x
                + (2500 - this.sprites[22].x) * 1600 / (15625 - this.sprites[22].y);
            this.sprites[slot].y = this.sprites[22].y + 400;
          }
          this.sprites[slot].x += FORMATIONS[homeIdx][slot][0];
          this.sprites[slot].frame = 55;
          // nextInt() can be negative, so this test passes for about 42% of rolls. A wall player
          // given cooldown 20 can send a team-2 kick back in checkBallContact.
          if (this.random.nextInt() % 100 < -15) {
            this.sprites[slot].cooldown = 20;
          }
          // Team-1 slot 1 becomes the controlled player while team 1 forms the wall.
          this.activeIndex = 1;
        } else if (awayIdx == 6) {
          if (this.sprites[22].y > 1650) {
            this.sprites[11 + slot].x = this.sprites[22].x
                + (2500 - this.sprites[22].x) * 900 / this.sprites[22].y;
            this.sprites[11 + slot].y = this.sprites[22].y - 900;
          } else {
            this.sprites[11 + slot].x = this.sprites[22].x
                + (2500 - this.sprites[22].x) * 1600 / this.sprites[22].y;
            this.sprites[11 + slot].y = this.sprites[22].y - 400;
          }
          this.sprites[11 + slot].x += FORMATIONS[awayIdx][slot][0];
          this.sprites[11 + slot].frame = 54;
        }
      }
      // Each destination equals the position, so steerSprite keeps everyone still until something
      // sets a new target.
      this.sprites[slot].destX = this.sprites[slot].x;
      this.sprites[slot].destY = this.sprites[slot].y;
      this.sprites[11 + slot].destX = this.sprites[11 + slot].x;
      this.sprites[11 + slot].destY = this.sprites[11 + slot].y;
    }
    // nextInt() % 1000 runs from -999 to 999, which gives x from 2 to 4997. The second
    // photographer is moved 300 clear of the first, and a photographer within 666 of the middle
    // stands further back at y -630.
    this.photographers[0].x = (5000 - this.random.nextInt() % 1000 * 5) / 2;
    this.photographers[1].x = (5000 - this.random.nextInt() % 1000 * 5) / 2;
    if (Math.abs(this.photographers[0].x - this.photographers[1].x) < 300) {
      this.photographers[1].x = this.photographers[0].x + 300;
    }
    for (int slot = 0; slot < 2; slot++) {
      if (Math.abs(this.photographers[slot].x - 2500) < 666) {
        this.photographers[slot].y = -630;
      } else {
        this.photographers[slot].y = -300;
      }
    }
  }

  /**
   * Starts a new match. Clearing thread ends any running loop; then the method resets everything,
   * rolls the hair colours, centres the ball and lines up the kick-off. resetPositions runs last,
   * so it also leaves the photographers at its own fixed spots.
   */
  public void startMatch() {
    this.thread = null;
    reset();


    this.idleTicks = 0;
    for (int side = 0; side < 2; side++) {
      int teamType = this.teamA;
      if (side == 1) {
        teamType = this.teamB;
      }
      // Upper limits of hair buckets 0 to 3 for a roll from 0 to 100; a roll at or above bounds[3]
      // gives bucket 4. With the starting limits, kept for country 1, a roll of 70 lands in bucket
      // 2 because it is below 75 but not below 65.
      byte[] bounds = new byte[] { 40, 65, 75, 95, 100 };
      switch (teamType) {
        case 0:
          bounds[0] = 50;
          bounds[1] = 100;
        break;
        case 1:
        break;
        case 2:
          bounds[0] = 30;
          bounds[1] = 40;
          bounds[2] = 65;
          bounds[3] = 95;
        break;
        case 3:
          bounds[0] = 30;
          bounds[1] = 100;
        break;
        case 4:
          bounds[0] = 10;
          bounds[1] = 20;
          bounds[2] = 30;
          bounds[3] = 90;
        break;
        case 7:
          bounds[0] = 20;
          bounds[1] = 100;
        break;
        default:
          bounds[0] = 5;
          bounds[1] = 100;
        break;
      }
      for (int slot = 0; slot < 11; slot++) {
        // The absolute value of nextInt() % 101 lies between 0 and 100.
        byte roll = (byte) Math.abs(this.random.nextInt() % 101);
        int bucket;
        if (roll < bounds[0]) {
          bucket = 0;
        } else if (roll < bounds[1]) {
          bucket = 1;
        } else if (roll < bounds[2]) {
          bucket = 2;
        } else if (roll < bounds[3]) {
          bucket = 3;
        } else {
          bucket = 4;
        }
        this.hairColours[slot + side * 11] = (byte) bucket;
      }
    }
    this.sprites[22].x = 2500;
    this.sprites[22].y = 7812;
    this.sprites[22].destX = 2500;
    this.sprites[22].destY = 7812;

    this.sprites[22].lastFrame = 2;
    clearMotion();
    // With isHome set, team 1 lines up in layout 0 and kicks off under code 10, which only team 1
    // may touch; otherwise team 2 kicks off under code 5.
    if (this.isHome) {
      setupFormation(0, 1);
      this.commandParams[2] = 10;
      this.command[1] = 1;
    } else {
      setupFormation(1, 0);
      this.commandParams[2] = 5;
      this.command[1] = 0;
    }
    setSoundType(5, true);


    resetPositions();
  }

  /**
   * Restores the movement bounds of the ball and the officials, the identity draw order, fixed
   * photographer spots and cleared sound fields. Of these, writeTo saves only the photographer
   * positions. The linesmen's bounds split the pitch at 7812, and the referee is kept between 1650
   * and 13975.
   */
  public void resetPositions() {
    this.ready = true;
    this.photographers[0].x = 1833;
    this.photographers[1].x = 4500;
    this.photographers[0].y = -300;
    this.photographers[1].y = -630;
    this.sprites[22].minX = -5000;
    this.sprites[22].maxX = 10000;
    this.sprites[22].minY = -15625;
    this.sprites[22].maxY = 31250;
    this.sprites[22].animation[0] = 0;
    this.officials[1].maxY = 13975;
    this.officials[1].minY = 1650;
    this.officials[0].maxY = 15625;
    this.officials[0].minY = 7812;
    this.officials[2].maxY = 7812;
    this.officials[2].minY = 0;
    for (int idx = 0; idx < this.sortedIndex.length; idx++) {
      this.sortedIndex[idx] = idx;
    }
    this.soundType = 0;
    this.soundPlayed = 0;
  }

  /**
   * Clearing the field makes run's loop exit after its current tick; the thread is not
   * interrupted.
   */
  public void stopThread() {
    this.thread = null;
  }

  /**
   * Replacing the field first means an earlier loop stops at its next check instead of running
   * alongside the new thread.
   */
  public void startThread() {
    if (this.thread != null) {
      this.thread = null;
    }
    this.thread = new Thread(this);
    this.thread.start();
  }

  public void resume() {
    startThread();
  }


  /**
   * Releasing any key while aiming clears lastCommand, so adjustAim stops changing the aim on
   * later ticks.
   */
  public void handleRelease(int key) {
    if (this.aimIndex > -1) {
      this.lastCommand = 0;
    }
    this.releasedKey = key;
  }

  /**
   * Sets the controlled player's run speed after each command: 5 when the released key equals
   * lastCommand, otherwise 3. At difficulty 2 the 5 becomes 4 about 80% of the time, because
   * nextInt() % 100 below 60 covers -99 to 59, and becomes 6 on about a tenth of the remaining
   * rolls.
   */
  private void updateActiveSpeed() {
    if (this.releasedKey == this.lastCommand) {
      this.sprites[this.activeIndex].speedFactor = 5;
      if (this.difficulty == 2) {
        if (this.random.nextInt() % 100 < 60) {
          this.sprites[this.activeIndex].speedFactor = 4;
        } else if (this.random.nextInt() % 100 > 80) {
          this.sprites[this.activeIndex].speedFactor = 6;
        }
      }
    } else {
      this.sprites[this.activeIndex].speedFactor = 3;
    }
  }

  /**
   * Deflects a ball at most 180 high off a team-2 player within 150 on both axes. The destination
   * is mirrored through the player, speed and spin are reversed, and state -2 credits team 2. Ball
   * power 1 blocks further deflections until kickBall sets it back to 0.
   */
  void bounceOffPlayers() {
    if (this.sprites[22].power == 1)
      return;
    for (int idx = 0; idx < 22; idx++) {
      if (this.sprites[idx].cards <= 1
          && Math.abs(this.sprites[idx].x - this.sprites[22].x) < 150
          && Math.abs(this.sprites[idx].y - this.sprites[22].y) < 150 && this.altitude <= 180
          && idx >= 11 && this.state != -2) {
        // Mirroring example: a destination at x 1300 past a player at x 1000 becomes x 700.
        this.sprites[22].destX = 2 * this.sprites[idx].x - this.sprites[22].destX;
        this.velX = -this.velX;
        this.sprites[22].destY = 2 * this.sprites[idx].y - this.sprites[22].destY;
        this.velY = -this.velY;
        this.angularX = -this.angularX;
        this.angularY = -this.angularY;
        this.sprites[22].power = 1;
        this.state = -2;
      }
    }
  }

  // True when no active field player of the given team is level with or behind the player
  boolean isOffside(int player, int teamBase, boolean upward, boolean checkBall) {
    // The loop skips slot teamBase, that team's goalkeeper. In the upward case the player must
    // also have y at most 7812 and, with checkBall, at most the ball's y; the downward case
    // mirrors this, with y at least 7812 and at least the ball's y.
    for (int slot = teamBase + 1; slot < 11 + teamBase; slot++) {
      if (this.sprites[slot].cards <= 1
          && (!upward && (this.sprites[slot].y > this.sprites[player].y
              || this.sprites[player].y < 7812
              || this.sprites[player].y < this.sprites[22].y && checkBall)
              || upward && (this.sprites[slot].y < this.sprites[player].y
                  || this.sprites[player].y > 7812
                  || this.sprites[player].y > this.sprites[22].y && checkBall)))
        return false;
    }
    return true;
  }

  // A tackler reaching a controlled opponent gives a free kick or penalty and may earn a card
  void checkFoul(int tackler, int teamBase) {
    // teamBase is the side of the fouled player, so the victim can only be that side's controlled
    // player, activeIndex or targetIndex. The tackler belongs to the side whose base is 11 minus
    // teamBase.
    for (int slot = teamBase; slot < 11 + teamBase; slot++) {
      if ((slot == this.activeIndex || slot == this.targetIndex)
          && Math.abs(this.sprites[slot].x - this.sprites[tackler].x) < 150
          && Math.abs(this.sprites[slot].y - this.sprites[tackler].y) < 150) {
        // A player with fallFrame 0 is standing. Only the first contact knocks him down and plays
        // the foul sound.
        if (this.sprites[slot].fallFrame == 0) {
          this.sprites[slot].fallFrame = 1;
          this.sprites[slot].dive[0] = 0;
          setSoundType(7, true);
        }
        // Inside the area the restart is a penalty (command 3) from the spot 1375 from the goal
        // line, at y 1375 or 14250. Elsewhere it is a free kick (command 7) where the player fell,
        // kept at least 100 inside every line.
        if (slot < 11 && isInPenaltyArea(slot, false) || slot > 11 && isInPenaltyArea(slot, true)) {
          this.commandParams[0] = 2500;
          if (slot < 11) {
            this.commandParams[1] = 1375;
          } else {
            this.commandParams[1] = 14250;
          }
          this.command[2] = 3;
        } else {
          this.commandParams[0] = Math.max(Math.min(this.sprites[slot].x, 4900), 100);
          this.commandParams[1] = Math.max(Math.min(this.sprites[slot].y, 15525), 100);
          this.command[2] = 7;
        }
        // The fouled side takes the restart: code 1 with command[1] 0 gives it to team 2, code 2
        // with command[1] 1 to team 1.
        if (teamBase > 0) {
          this.commandParams[2] = 1;
          this.command[1] = 0;
        } else {
          this.commandParams[2] = 2;
          this.command[1] = 1;
        }
        this.command[0] = 2;
        this.delay = 1;
        int booked = 0;
        int cardChance = 5;
        // A foul on a team-1 player in the quarter nearest y 0, or on a team-2 player beyond y
        // 10416, raises the card chance from 5 to 30 percent.
        if (teamBase == 0 && this.sprites[slot].y < 3906 || teamBase > 0 && this.sprites[slot].y > 10416) {
          cardChance = 30;
        }
        // When the fouled player is ahead of every team-mate except the keeper, in the opponents'
        // half and within 3125 of the goal he attacks, the card chance becomes 80. In 10% of these
        // cases, when the tackler's side still has its last slot with fewer than 2 cards, the
        // tackler is replaced at once with command 13.
        if (isOffside(slot, teamBase, teamBase == 0, false)
            && (this.sprites[slot].y > 12500 || this.sprites[slot].y < 3125)) {
          cardChance = 80;
          if (Math.abs(this.random.nextInt() % 100) < 10 && this.sprites[22 - teamBase - 1].cards < 2) {
            this.command[0] = 13;
            replacePlayer(tackler, 11 - teamBase);
            return;
          }
        }
        if (Math.abs(this.random.nextInt() % 100) < cardChance) {
          booked = 1;
        }
        // A card adds a minute of added time, up to 6. A second card sends the tackler to
        // replacePlayer with command 13; a first card sets command 12.
        if (booked != 0) {
          if (this.addedTime < 6) {
            this.addedTime++;
          }
          this.sprites[tackler].cards++;
          if (this.sprites[tackler].cards > 1) {
            this.command[0] = 13;
            replacePlayer(tackler, 11 - teamBase);
          } else {
            this.command[0] = 12;
          }
          return;
        }
      }
    }
  }

  // Swaps a sent-off player with one of the last three of his team; the match ends when none is left
  void replacePlayer(int player, int teamBase) {
    // Here teamBase is the side of the player being replaced. The substitute is slot 10 of that
    // side if it has fewer than 2 cards, else slot 9, else slot 8. The replaced player takes the
    // substitute's cards and hair colour, and the substitute leaves with 3 cards. Falling back to
    // slot 8 ends the match: the other side gains a goal, this side's goals drop to 0, and
    // periodEnd 120 makes update stop play when the stoppage delay reaches 25.
    int substitute = teamBase + 11 - 3;
    if (this.sprites[teamBase + 11 - 1].cards < 2) {
      substitute = teamBase + 11 - 1;
    } else if (this.sprites[teamBase + 11 - 2].cards < 2) {
      substitute = teamBase + 11 - 2;
    }
    this.sprites[player].cards = this.sprites[substitute].cards;
    this.hairColours[player] = this.hairColours[substitute];
    this.sprites[substitute].cards = 3;
    if (substitute == teamBase + 11 - 3) {
      if (teamBase > 0) {
        this.goalsB = 0;
        this.goalsA++;
      } else {
        this.goalsB++;
        this.goalsA = 0;
      }
      this.periodEnd = 120;
    }
  }

  /**
   * Stops play for offside by a player of the side other than teamBase. teamBase's side takes a
   * free kick (command[2] 7) where the player stood, kept 100 inside the lines, and event 9 is
   * shown at once.
   */
  void callOffside(int player, int teamBase) {
    this.offsideCalled = true;
    this.commandParams[0] = Math.max(Math.min(this.sprites[player].x, 4900), 100);
    this.commandParams[1] = Math.max(Math.min(this.sprites[player].y, 15525), 100);
    if (teamBase > 0) {
      this.commandParams[2] = 1;
      this.command[1] = 0;
    } else {
      this.commandParams[2] = 2;
      this.command[1] = 1;
    }
    this.command[0] = 9;
    this.command[2] = 7;
    this.delay = 1;
  }

  /**
   * Decides who touches the ball on this tick; it runs after both moves and goes through slots 0
   * to 21 in order, so a lower slot wins a tie.
   */
  void checkBallContact() {
    if (this.frozen) {
      return;
    }
    // Every kick sets the ball's cards to 6 and updateBall counts it down, so for about five ticks
    // nobody can take the ball; it can only be deflected.
    if (this.sprites[22].cards > 1) {
      if (this.sprites[this.activeIndex].slideSteps < 1) {
        bounceOffPlayers();
      }
      // Team-1 players with cooldown above 0, such as wall players from setupFormation, send a
      // team-2 kick back and credit team 1 with state -1.
      for (int idx = 0; idx < 11; idx++) {
        if (Math.abs(this.sprites[idx].x - this.sprites[22].x) < 150
            && Math.abs(this.sprites[idx].y - this.sprites[22].y) < 150 && this.sprites[idx].cooldown > 0
            && this.state == -2) {
          this.sprites[22].destX = 2 * this.sprites[idx].x - this.sprites[22].destX;
          this.velX = -this.velX;
          this.sprites[22].destY = 2 * this.sprites[idx].y - this.sprites[22].destY;
          this.velY = -this.velY;
          this.angularX = -this.angularX;
          this.angularY = -this.angularY;
          this.sprites[22].power = 1;
          this.state = -1;
        }
      }
      return;
    }
    for (int idx = 0; idx < 22; idx++) {
      // The restart code limits who may touch the ball: codes 10 and up only team 1, 5 to 8 only
      // team 2, 0 to 4 and 9 either side. Fallen players and players with two or more cards are
      // skipped.
      if (this.sprites[idx].fallFrame <= 1 && this.sprites[idx].cards <= 1
          && (this.commandParams[2] <= 9 || idx < 11)
          && (this.commandParams[2] <= 4 || this.commandParams[2] >= 9 || idx >= 11)) {
        // During open play a player sliding with slideSteps above 1 is checked for a foul on the
        // opposing controlled player, whether or not he reaches the ball.
        if (this.sprites[idx].slideSteps > 1 && this.sprites[idx].pendingSteps == 0 && this.commandParams[2] == 0) {
          if (idx < 11) {
            checkFoul(idx, 11);
          } else {
            checkFoul(idx, 0);
          }
        }
        if (Math.abs(this.sprites[idx].x - this.sprites[22].x) < 150
            && Math.abs(this.sprites[idx].y - this.sprites[22].y) < 150 && this.altitude <= 180) {
          if (idx < 11) {
            // Codes 10 and 20 are team-1 set pieces. Under any other code, contact is handled only
            // in open play (code 0 or below) and only while team 1 does not already hold the ball.
            if (this.commandParams[2] != 20 && this.commandParams[2] != 10) {
              if (this.commandParams[2] <= 0 && this.state != 1) {
                // active marks a player judged offside when the last kick left; if he touches the
                // ball, play stops.
                if (this.sprites[idx].active) {
                  callOffside(idx, 11);
                }
                // A sliding team-1 player pokes the ball on along his direction with power
                // speedFactor + 3. In a little under half of cases, when nextInt() % 10 is
                // negative, he keeps it at his feet instead.
                if (this.sprites[idx].slideSteps > 0) {
                  this.activeIndex = idx;
                  takeAim(3, false);
                  kickBall(false);
                  this.kickReady = false;
                  this.aimIndex = -1;
                  this.sprites[this.activeIndex].pendingSteps = -1;
                  if (this.random.nextInt() % 10 < 0) {
                    this.state = 1;
                    this.sprites[22].x = (this.sprites[idx].x + this.sprites[22].x) / 2;
                    this.sprites[22].y = (this.sprites[idx].y + this.sprites[22].y) / 2;
                    this.sprites[idx].slideSteps = 1;
                    this.sprites[idx].blinkTimer = 3;
                  }
                  return;
                }
                // When team 2 holds the ball, a team-1 player who is not tackling only knocks it
                // loose with a weak kick, and only if he is not the controlled player. If team 2's
                // keeper, slot 11, holds it while diving, the contact is first checked as a foul.
                if (this.state == 2 && this.sprites[idx].tackleFrames < 1 && this.commandParams[2] == 0) {
                  if (this.targetIndex == 11 && this.sprites[this.targetIndex].dive[0] > 0) {
                    checkFoul(idx, 11);
                  }
                  if (idx != this.activeIndex) {
                    this.activeIndex = idx;
                    takeAim(1, false);
                    kickBall(false);
                    this.kickReady = false;
                    this.aimIndex = -1;
                    return;
                  }
                  return;
                }
                // A tackle wins the ball. The ball is pushed one step ahead of the tackler, scaled
                // by his speedFactor, before he takes control below.
                if (this.sprites[idx].tackleFrames > 0) {
                  this.activeIndex = idx;
                  this.state = -1;
                  this.sprites[22].x += STEP_OFFSETS[this.sprites[this.activeIndex].direction][0]
                      * this.sprites[this.activeIndex].speedFactor;
                  this.sprites[22].y += STEP_OFFSETS[this.sprites[this.activeIndex].direction][1]
                      * this.sprites[this.activeIndex].speedFactor;
                }
                this.activeIndex = idx;
                // On taking control, a real direction becomes lastCommand. A player standing still
                // or on 5 gets a random direction from 1 to 9, and a 5 is turned into 2.
                if (this.sprites[this.activeIndex].direction > 0 && this.sprites[this.activeIndex].direction < 10
                    && this.sprites[this.activeIndex].direction != 5) {
                  this.lastCommand = this.sprites[this.activeIndex].direction;
                } else {
                  this.sprites[this.activeIndex].direction = Math.abs(this.random.nextInt() % 9) + 1;
                  if (this.sprites[this.activeIndex].direction == 5) {
                    this.sprites[this.activeIndex].direction = 2;
                  }
                }
                this.state = 1;
                clearMotion();
                // The ball starts halfway between its old spot and the player; attachBall pulls it
                // to his feet from the next tick.
                this.sprites[22].x = (this.sprites[idx].x + this.sprites[22].x) / 2;
                this.sprites[22].y = (this.sprites[idx].y + this.sprites[22].y) / 2;
                this.sprites[this.activeIndex].setDirection(this.lastCommand, DIRECTION_FACING[this.lastCommand]);
                this.effectActive = true;
                this.effectTimers[0] = 31;
                // The possession effect lasts 31 ticks, or 52 below difficulty 2.
                if (this.difficulty < 2) {
                  this.effectTimers[0] += 21;
                }
                this.effectTimers[1] = 0;
                // A goalkeeper who takes the ball gets no direction, so he stands still.
                if (this.activeIndex == 0) {
                  this.lastCommand = 0;
                }
                setSoundType(1, true);
              }
            } else {
              // Team-1 set piece: the taker jumps onto the ball. Code 10 puts him just above it
              // with no direction and re-sorts the draw order at once; code 20 starts animation 56
              // on him and holds the ball. Either way handleCommand(5) opens aiming immediately,
              // and the hold time is halved plus one, so 30 becomes 16.
              this.activeIndex = idx;
              this.state = 1;
              this.sprites[this.activeIndex].x = this.sprites[22].x;
              if (this.commandParams[2] == 10) {
                this.sprites[this.activeIndex].y = this.sprites[22].y - 1;
                this.sprites[this.activeIndex].direction = 0;
                sortByDepth();
                this.commandParams[2] = 110;
              } else {
                this.commandParams[2] = 120;
                this.sprites[this.activeIndex].animation[0] = 56;
                this.sprites[22].animation[0] = 1;
              }
              handleCommand(5);
              this.holdTimer = this.holdTimer / 2 + 1;
            }
          } else {
            // Team 2 cannot take the ball from the team-1 keeper holding it in his area (cooldown
            // -100) or from any team-1 player who is tackling. If the team-1 keeper holds it while
            // diving, the team-2 toucher is first checked for a foul.
            if (this.state == 1) {
              if (this.activeIndex == 0) {
                if (this.sprites[this.activeIndex].dive[0] > 0) {
                  checkFoul(idx, 0);
                } else if (this.sprites[this.activeIndex].cooldown == -100) {
                  return;
                }
              }
              if (this.sprites[this.activeIndex].tackleFrames > 0) {
                return;
              }
            }
            // A team-2 player takes the ball unless team 2 already holds it, or a team-2 kick is
            // in flight and he is sliding.
            if (this.state != 2 && (this.state != -2 || this.sprites[idx].slideSteps <= 0)) {
              if (this.sprites[idx].active) {
                callOffside(idx, 0);
              }
              setSoundType(1, true);
              this.aimIndex = -1;
              this.kickReady = false;
              clearMotion();
              this.state = 2;
              this.targetIndex = idx;
              // Outside team-2 set pieces (codes 5 and 7) the ball stops halfway between its old
              // spot and the player. In a set piece the taker moves onto the ball's x and the code
              // becomes 75 or 77; 77 starts animation 57, and 75 starts a 10-tick wait.
              if (this.commandParams[2] != 7 && this.commandParams[2] != 5) {
                this.sprites[22].x = (this.sprites[idx].x + this.sprites[22].x) / 2;
                this.sprites[22].y = (this.sprites[idx].y + this.sprites[22].y) / 2;
                this.sprites[22].destX = this.sprites[22].x;
                this.sprites[22].destY = this.sprites[22].y;
              } else {
                this.sprites[this.targetIndex].x = this.sprites[22].x;
                this.commandParams[2] += 70;
                if (this.commandParams[2] == 77) {
                  this.sprites[this.targetIndex].animation[0] = 57;
                  this.sprites[22].animation[0] = 1;
                } else {
                  this.sprites[this.targetIndex].delay = 10;
                  this.sprites[this.targetIndex].direction = 0;
                }
                this.holdTimer = this.holdTimer / 2 + 1;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Each tick moves the referee, officials[1], and the two linesmen towards the ball's y. Each
   * official starts moving when the ball is far away and stops only when it is close. An official
   * who did not move this tick shows frame 6 and faces the ball on a diagonal.
   */
  void updateOfficials() {
    // The referee starts moving when the ball is more than 600 away in y and stops within 300; in
    // between he keeps his last direction.
    if (this.sprites[22].y + 600 < this.officials[1].y) {
      this.officials[1].setDirection(1, DIRECTION_FACING[1]);
    } else if (this.sprites[22].y - 600 > this.officials[1].y) {
      this.officials[1].setDirection(9, DIRECTION_FACING[9]);
    } else if (Math.abs(this.sprites[22].y - this.officials[1].y) <= 300) {
      this.officials[1].setDirection(0, DIRECTION_FACING[0]);
    }
    int previousY = this.officials[1].y;
    this.officials[1].move();
    if (previousY == this.officials[1].y) {
      this.officials[1].frame = 6;
      if (this.officials[1].x > this.sprites[22].x) {
        if (this.officials[1].y > this.sprites[22].y) {
          this.officials[1].facing = DIRECTION_FACING[1];
        } else {
          this.officials[1].facing = DIRECTION_FACING[7];
        }
      } else if (this.officials[1].y > this.sprites[22].y) {
        this.officials[1].facing = DIRECTION_FACING[3];
      } else {
        this.officials[1].facing = DIRECTION_FACING[9];
      }
    }
    // The referee's x follows his y along a fixed diagonal, using officials[0]'s bounds of 7812
    // and 15625: y 0 gives x 1125, y 7812 gives 2500, and y 13975 gives 2500 + 2750 × 6163 / 15625
    // = 3584.
    if (this.officials[1].y < this.officials[0].minY) {
      this.officials[1].x = 1125 + 1375 * this.officials[1].y / this.officials[0].minY;
    } else {
      this.officials[1].x = 2500 + 2750 * (this.officials[1].y - this.officials[0].minY) / this.officials[0].maxY;
    }
    for (int side = 0; side < 2; side++) {
      // Linesman 0 tracks a point 300 below the ball and linesman 2 a point 300 above it. Each
      // starts moving when more than 300 from that point, stops within 60, and stays put while a
      // stoppage runs (delay above 0).
      int followY = this.sprites[22].y + 300 - side * 600;
      if (followY + 300 < this.officials[0 + 2 * side].y) {
        this.officials[0 + 2 * side].setDirection(2, DIRECTION_FACING[2]);
      } else if (followY - 300 > this.officials[0 + 2 * side].y) {
        this.officials[0 + 2 * side].setDirection(8, DIRECTION_FACING[8]);
      } else if (Math.abs(followY - this.officials[0 + 2 * side].y) <= 60) {
        this.officials[0 + 2 * side].setDirection(0, DIRECTION_FACING[0]);
      }
      int previousSideY = this.officials[0 + 2 * side].y;
      if (this.delay <= 0) {
        this.officials[0 + 2 * side].move();
      }
      if (previousSideY == this.officials[0 + 2 * side].y) {
        this.officials[0 + 2 * side].frame = 6;
        if (this.officials[0 + 2 * side].x > this.sprites[22].x) {
          if (this.officials[0 + 2 * side].y > this.sprites[22].y) {
            this.officials[0 + 2 * side].facing = DIRECTION_FACING[1];
          } else {
            this.officials[0 + 2 * side].facing = DIRECTION_FACING[7];
          }
        } else if (this.officials[0 + 2 * side].y > this.sprites[22].y) {
          this.officials[0 + 2 * side].facing = DIRECTION_FACING[3];
        } else {
          this.officials[0 + 2 * side].facing = DIRECTION_FACING[9];
        }
      }
    }
  }

  /**
   * Picks one of eight directions from the player towards the ball: vertical when |dy| exceeds
   * 2|dx|, sideways when |dx| exceeds 2|dy|, diagonal otherwise. With dx 300 and dy -200 neither
   * holds, so the result is 2 + 1 = 3, up and to the right; with the ball on the player's own spot
   * it stays 2.
   */
  void faceBall(int player) {
    int dir = 0;
    int dy = this.sprites[22].y - this.sprites[player].y;
    int dx = this.sprites[22].x - this.sprites[player].x;
    if (dy <= 0) {
      dir = 2;
    } else if (dy > 0) {
      dir = 8;
    }
    if (Math.abs(dy) <= Math.abs(dx) * 2) {
      if (Math.abs(dy) * 2 < Math.abs(dx)) {
        if (dx < 0) {
          dir = 4;
        } else if (dx > 0) {
          dir = 6;
        }
      } else if (dx < 0) {
        dir--;
      } else if (dx > 0) {
        dir++;
      }
    }
    this.sprites[player].facing = DIRECTION_FACING[dir];
  }

  // Goalkeeper: dive towards where the ball will cross the line, or keep within the goal width
  void positionKeeper(int keeper, boolean dive) {
    // With dive set, the ball's last movement is projected up to seven ticks ahead, and the first
    // step past either goal line gives crossX. For a team-1 keeper this happens only while the
    // ball is no more than 100 behind him. Example: a ball at x 2200, y 14900, moving 40 in x and
    // 120 in y per tick, crosses 15625 at step 7 with crossX 2480; a keeper at 2450 is within 80,
    // so he gets dive kind 3 if the bounce is below 150. The dive branch always returns, so the
    // keeper is not repositioned on that call.
    if (dive && (keeper != 0 || this.sprites[22].y <= this.sprites[keeper].y + 100)) {
      int crossX = 0;
      if (this.sprites[22].y > 0 && keeper > 0 || this.sprites[22].y < 15625 && keeper == 0) {
        for (int step = 0; step < 8; step++) {
          if ((this.sprites[22].y + (this.sprites[22].y - this.lastPos[1]) * step < 0
              || this.sprites[22].y + (this.sprites[22].y - this.lastPos[1]) * step > 15625)
              && crossX == 0) {
            crossX = this.sprites[22].x + (this.sprites[22].x - this.lastPos[0]) * step;
          }
        }
      }
      if (crossX != 0 && Math.abs(this.sprites[keeper].x - crossX) < 800) {
        if (Math.abs(this.sprites[keeper].x - crossX) < 80) {
          if (this.bounceHeight < 150) {
            this.sprites[keeper].dive[1] = 3;
          } else {
            this.sprites[keeper].dive[1] = 0;
          }
        } else if (this.bounceHeight > 200) {
          this.sprites[keeper].dive[1] = 1;
        } else {
          this.sprites[keeper].dive[1] = 2;
        }
        this.sprites[keeper].dive[0] = 1;
        if (this.sprites[keeper].x < crossX) {
          this.sprites[keeper].dive[2] = 1;
        } else {
          this.sprites[keeper].dive[2] = -1;
        }
        this.sprites[keeper].dive[3] = Math.abs(this.sprites[keeper].x - crossX);
      }
      return;
    }
    // A keeper already diving is left to finish the dive.
    if (this.sprites[keeper].dive[0] > 0) {
      return;
    }
    // Otherwise the keeper follows the ball's x but stays between 1900 and 3100. When he needs no
    // move he stands and faces the ball; a move clears turnDelay so steerSprite turns him at once.
    int moving = 0;
    if (this.sprites[22].x < this.sprites[keeper].x) {
      if (this.sprites[keeper].x > 1900) {
        this.sprites[keeper].destX = Math.max(this.sprites[22].x, 1900);
        moving = 1;
      }
    } else if (this.sprites[22].x > this.sprites[keeper].x && this.sprites[keeper].x < 3100) {
      this.sprites[keeper].destX = Math.min(this.sprites[22].x, 3100);
      moving = 1;
    }
    if (this.sprites[keeper].x > 3100) {
      this.sprites[keeper].destX = 3100;
      moving = 1;
    } else if (this.sprites[keeper].x < 1900) {
      this.sprites[keeper].destX = 1900;
      moving = 1;
    }
    if (moving == 0) {
      faceBall(keeper);
      this.sprites[keeper].direction = 0;
    } else {
      this.sprites[keeper].turnDelay = 0;
    }
  }

  /**
   * Plans destinations for one team: home true means team 2 from slot 11, false means team 1 from
   * slot 0. The two nearest players chase the ball, the keeper guards or dives, the team-2 holder
   * dribbles, passes or clears, and the rest take tactic spots while the back four hold a line.
   */
  void updateTeam(boolean home) {
    this.previousTactic = this.tactics[1];
    // Team 2's tactic follows the ball: 16 beyond y 9375, 15 before y 6250, and in the middle band
    // 15 becomes 17 and 16 becomes 14.
    if (this.sprites[22].y > 9375) {
      this.tactics[1] = 16;
    } else if (this.sprites[22].y < 6250) {
      this.tactics[1] = 15;
    } else if (this.tactics[1] == 15) {
      this.tactics[1] = 17;
    } else if (this.tactics[1] == 16) {
      this.tactics[1] = 14;
    }
    // Below difficulty 2 a change is undone until tacticDelay has counted down to 0, so only about
    // one attempted change in twenty is kept.
    if (this.previousTactic != this.tactics[1] && this.difficulty < 2) {
      if (this.tacticDelay == 0) {
        this.tacticDelay = 20;
      } else {
        this.tacticDelay--;
      }
      if (this.tacticDelay != 0) {
        this.tactics[1] = this.previousTactic;
      }

    }
    int base = 0;
    if (home) {
      base = 11;
      // Keepers are called back to their lines: team 2's to y 100 and team 1's to y 15525.
      if (this.sprites[base].y != 15625 - FORMATIONS[1][0][1]) {
        this.sprites[base].destY = 15625 - FORMATIONS[1][0][1];
      }

    } else if (this.sprites[0].y != FORMATIONS[1][0][1]) {
      this.sprites[0].destY = FORMATIONS[1][0][1];
    }
    int[] picks = { -1, -1, -1 };
    // Chasing happens only while the team does not hold the ball; team 2 also waits while
    // pauseTimer runs after a team-1 kick.
    if (this.state != 1 && !home || this.state != 2 && home && (this.state != -1 || this.pauseTimer < 1)) {
      // picks[0] is the player nearest the ball and picks[1] the one nearest its destination.
      // Passing base as the excluded slot keeps the keeper out of both picks.
      picks[0] = findNearest(0 + base, false, base, -1, false);
      picks[1] = findNearest(0 + base, true, base, -1, false);
      // While team 1 holds the ball in the third nearest y 0, with both picks behind him and the
      // nearer within 400 (160000 is 400 squared), that pick is steered in and starts a 7-step
      // slide. This never happens at difficulty 0 or under set-piece codes.
      if (home && this.state == 1 && this.sprites[picks[0]].y > this.sprites[this.activeIndex].y
          && this.sprites[picks[1]].y > this.sprites[this.activeIndex].y
          && this.sprites[this.activeIndex].y < 5208 && this.commandParams[2] < 10
          && this.difficulty != 0
          && (this.sprites[this.activeIndex].y - this.sprites[picks[0]].y)
          * (this.sprites[this.activeIndex].y - this.sprites[picks[0]].y)
          + (this.sprites[this.activeIndex].x - this.sprites[picks[0]].x)
          * (this.sprites[this.activeIndex].x - this.sprites[picks[0]].x) < 160000) {
        steerSprite(picks[0]);
        if (this.sprites[picks[0]].slideSteps <= 0) {
          this.sprites[picks[0]].slideSteps = 7;
        }
      }
      // When the ball is not rising and the keeper is nearer its destination than any team-mate,
      // he becomes picks[1].
      if (this.velZ == 0
          && findNearest(0 + base, true, base, findNearest(11 - base, true, base, -1, false),
              false) == base) {
        picks[1] = base;
      }
      // picks[0] runs to the midpoint between the ball and its destination.
      this.sprites[picks[0]].destX = (this.sprites[22].x + this.sprites[22].destX) / 2;
      this.sprites[picks[0]].destY = (this.sprites[22].y + this.sprites[22].destY) / 2;
      // When the opponents have the ball, picks[1] aims seven ticks of ball movement beyond the
      // destination. In y he aims at the destination itself if he is already between the ball and
      // his own goal.
      if (this.state == 1 && home || this.state == 2 && !home) {
        if (!home && this.sprites[picks[1]].y > this.sprites[22].y
            && this.sprites[22].y > this.sprites[this.targetIndex].y
            || home && this.sprites[picks[1]].y < this.sprites[22].y
            && this.sprites[22].y < this.sprites[this.activeIndex].y) {
          this.sprites[picks[1]].destY = this.sprites[22].destY;
        } else {
          this.sprites[picks[1]].destY = this.sprites[22].destY + (this.sprites[22].y - this.lastPos[1]) * 7;
        }
        this.sprites[picks[1]].destX = this.sprites[22].destX + (this.sprites[22].x - this.lastPos[0]) * 7;
      } else {
        this.sprites[picks[1]].destX = this.sprites[22].destX;
        this.sprites[picks[1]].destY = this.sprites[22].destY;
      }
      // A keeper chosen as a pick may chase the ball, but he is kept from going behind y 100 (team
      // 2) or 15525 (team 1).
      if (picks[0] == base || picks[1] == base) {
        if (home) {
          this.sprites[base].destY = Math.max(this.sprites[base].destY, 15625
              - FORMATIONS[1][0][1]);
        } else {
          this.sprites[0].destY = Math.min(this.sprites[0].destY, FORMATIONS[1][0][1]);
        }
      }
    }

    // Dive checks run for team 2's keeper while the ball is in the half below y 7812, and for team
    // 1's keeper while it is in the other half and he is not the controlled player.
    if (home && this.sprites[base].dive[0] == 0 && this.sprites[22].y < 7812) {
      positionKeeper(base, true);
    } else if (!home && this.sprites[0].dive[0] == 0 && this.activeIndex != 0 && this.sprites[22].y > 7812) {
      positionKeeper(0, true);
    }
    // The keeper keeps position only when he is neither pick and his destination is still on his
    // line.
    if (!home && this.activeIndex != 0 && picks[0] != 0 && picks[1] != 0 && this.sprites[0].destY == FORMATIONS[1][0][1]) {
      positionKeeper(0, false);

    } else if (home && picks[0] != base && picks[1] != base
        && this.sprites[base].destY == 15625 - FORMATIONS[1][0][1]) {
      positionKeeper(base, false);
    }
    // Team-2 possession: the first branch is open play, the last a set piece (animation 57 or code
    // 75).
    if (this.state == 2) {
      if (this.sprites[this.targetIndex].animation[0] != 57 && this.commandParams[2] != 75) {
        // A holder from slot 17 up who is not yet past y 13392 runs at the goal beyond y 15625. He
        // looks for a team-mate at least 600 further on who is not offside; offside is ignored on
        // every other kick, through toggle.
        if (this.targetIndex >= 17 && (this.targetIndex >= 14 || this.sprites[this.targetIndex].y <= 12500)
            && this.sprites[this.targetIndex].y <= 13392) {
          this.sprites[this.targetIndex].destX = 2500;
          this.sprites[this.targetIndex].destY = 15725;
          for (int sub = 0; sub < 11; sub++) {
            if (this.sprites[this.targetIndex].y + 600 < this.sprites[11 + sub].y
                && this.sprites[11 + sub].cards < 2
                && (!isOffside(11 + sub, 11, false, true) || !this.toggle)) {
              // waitTimer picks a random delay of 0 to 119 and passes when it counts down to 1. It
              // counts down once for each qualifying team-mate on each tick.
              if (this.waitTimer <= 0) {
                this.waitTimer = Math.abs(this.random.nextInt() % 120);
              } else {
                this.waitTimer--;
                if (this.waitTimer == 1) {
                  startKick(11 + sub);
                }
              }
            }
          }
          // While team 2 still holds the ball, a roll of 1 or 2 from nextInt() % 50, about 1%
          // each, starts a dribble move with power 1 or -1.
          if (this.state == 2) {
            switch (this.random.nextInt() % 50) {
              case 1:
                if (this.sprites[this.targetIndex].dribbleStep == -1) {
                  this.sprites[this.targetIndex].dribbleStep = 0;
                  this.sprites[this.targetIndex].power = 1;
                }
              break;
              case 2:
                if (this.sprites[this.targetIndex].dribbleStep == -1) {
                  this.sprites[this.targetIndex].dribbleStep = 0;
                  this.sprites[this.targetIndex].power = -1;
                }
              break;
              default:
              break;
            }
          }
        } else if (this.sprites[this.targetIndex].dive[0] <= 0) {
          // Any other holder who is not sliding, and who is in the middle three fifths of the
          // pitch, waits 20 to 119 ticks while wandering to nearby points, then clears upfield.
          // Near either end he clears at once; a sliding holder follows the clearance with an
          // aimed kick of power speedFactor + 4, which replaces it.
          if (this.sprites[this.targetIndex].slideSteps <= 0 && this.sprites[this.targetIndex].y > 3125
              && this.sprites[this.targetIndex].y < 12500) {
            if (this.waitTimer <= 0) {
              this.waitTimer = Math.abs(this.random.nextInt() % 100) + 20;
            } else {
              this.waitTimer--;
              if (this.waitTimer == 1) {
                startKick(0);
                this.sprites[this.targetIndex].pausedFrames = 3;
              } else {
                if (this.sprites[this.targetIndex].destY == this.sprites[this.targetIndex].y) {
                  // When a destination is reached, a new one is set from -199 to 799 further in y
                  // and up to 599 either way in x.
                  this.sprites[this.targetIndex].destY = this.sprites[this.targetIndex].y + 300
                      + this.random.nextInt() % 500;
                }
                if (this.sprites[this.targetIndex].destX == this.sprites[this.targetIndex].x) {
                  this.sprites[this.targetIndex].destX = this.sprites[this.targetIndex].x
                      + this.random.nextInt() % 600;
                }
              }
            }
          } else {
            startKick(0);
            if (this.sprites[this.targetIndex].slideSteps > 0) {
              takeAim(4, true);
              kickBall(true);
              this.kickReady = false;
              this.aimIndex = -1;
              this.sprites[this.targetIndex].pendingSteps = -1;
            } else {
              this.sprites[this.targetIndex].pausedFrames = 3;
            }
          }
        }
      } else if (this.delay == 0 && this.holdTimer == 0) {
        // Team-2 set piece: it waits for delay and holdTimer to reach 0 and for the taker's own
        // 10-tick wait. With animation 57, or with a taker from slot 15 up and the ball at y 9375
        // or less, the ball goes to the team-2 player furthest down the pitch short of y 15325;
        // otherwise it is cleared upfield. Code 0 then returns to normal play.
        if (this.sprites[this.targetIndex].delay > 0) {
          this.sprites[this.targetIndex].delay--;
        } else {
          if (this.sprites[this.targetIndex].animation[0] == 57
              || this.targetIndex >= 15 && this.sprites[22].y <= 9375) {
            int best = 11;
            for (int sub = 12; sub < 22; sub++) {
              if (this.sprites[sub].y > this.sprites[best].y && sub != this.targetIndex
                  && this.sprites[sub].y < 15325) {
                best = sub;
              }
            }
            startKick(best);
          } else {
            startKick(0);
          }
          this.commandParams[2] = 0;
        }
      }
    }
    // For open play, lineY starts at the opposing keeper and moves to about 200 beyond the
    // opposing field player nearest this team's goal. When team 2 is planning, team-1 players
    // moved by shiftMidfield are ignored.
    if (this.openPlay) {
      int lineY = this.sprites[11 - base].y;
      for (int sub = 12 - base; sub < 22 - base; sub++) {
        if (base > 0) {
          if (this.sprites[sub].y < lineY && this.sprites[sub].shifted == 0) {
            lineY = this.sprites[sub].y - 200;
          }
        } else if (this.sprites[sub].y > lineY) {
          lineY = this.sprites[sub].y + 200;
        }
      }
      int mirrorY = 0;
      int side = 0;
      if (home) {
        mirrorY = 15625;
        side = 1;
      }
      // Each outfield player who is not a pick, not the team-2 holder and not moved by
      // shiftMidfield heads for his tactic spot; a pick loses his shifted mark instead.
      for (int slot = 1; slot < 11; slot++) {
        if (this.state != 2 || slot + base != this.targetIndex) {
          if (slot + base != picks[0] && slot + base != picks[1]) {
            if (this.sprites[slot + base].shifted != 1) {
              // Tactic 14 averages layouts 2 and 3. Tactic 15 moves that spot halfway towards the
              // team's own goal line; 16 counts the more forward layout 2 twice; 17 averages 14
              // and 15 and draws slot 6 halfway towards x 2500. For slot 1, tactic 14 gives (1000,
              // 11718) for team 1 and y 3907 for team 2.
              if (this.tactics[side] == 14) {
                this.sprites[slot + base].destX = (FORMATIONS[2][slot][0] + FORMATIONS[3][slot][0]) / 2;
                this.sprites[slot + base].destY = side * mirrorY + (1 - 2 * side)
                    * (FORMATIONS[2][slot][1] + FORMATIONS[3][slot][1]) / 2;
              } else if (this.tactics[side] == 15) {
                this.sprites[slot + base].destX = (FORMATIONS[2][slot][0] + FORMATIONS[3][slot][0]) / 2;
                this.sprites[slot + base].destY = side * mirrorY + (1 - 2 * side)
                    * (FORMATIONS[2][slot][1] + FORMATIONS[3][slot][1] + 31250) / 4;
              } else if (this.tactics[side] == 16) {
                this.sprites[slot + base].destX = (FORMATIONS[2][slot][0] * 2 + FORMATIONS[3][slot][0]) / 3;
                this.sprites[slot + base].destY = side * mirrorY + (1 - 2 * side)
                    * (FORMATIONS[2][slot][1] * 2 + FORMATIONS[3][slot][1]) / 3;
              } else if (this.tactics[side] == 17) {
                this.sprites[slot + base].destX = (FORMATIONS[2][slot][0] + FORMATIONS[3][slot][0]) / 2;
                this.sprites[slot + base].destY = (side * mirrorY + (1 - 2 * side)
                    * (FORMATIONS[2][slot][1] + FORMATIONS[3][slot][1]) / 2 + side * mirrorY
                    + (1 - 2 * side) * (FORMATIONS[2][slot][1] + FORMATIONS[3][slot][1] + 31250) / 4) / 2;
                if (slot == 6) {
                  this.sprites[slot + base].destX = (this.sprites[slot + base].destX + 2500) / 2;
                }
              } else {
                this.sprites[slot + base].destX = FORMATIONS[this.tactics[side]][slot][0];
                this.sprites[slot + base].destY = side * mirrorY + (1 - 2 * side)
                    * FORMATIONS[this.tactics[side]][slot][1];
              }
            }
            // While the opponents hold or have just kicked the ball, the back four (slots 1 to 4)
            // are kept on the goal side of lineY.
            if (slot < 5 && slot > 0 && (base > 0 && (this.state == 1 || this.state == -1)
                && lineY < this.sprites[slot + base].destY
                || base == 0 && (this.state == 2 || this.state == -2) && lineY > this.sprites[slot].destY)) {
              this.sprites[slot + base].destY = lineY;
            }
          } else {
            this.sprites[slot + base].shifted = 0;
          }
        }
        // When team 2 holds the ball, its slots 18 and up that are more than 600 from the holder's
        // y are sent to 600 below him.
        if (this.state == 2 && base > 0 && slot > 6
            && Math.abs(this.sprites[this.targetIndex].y - this.sprites[slot + base].destY) > 600) {
          this.sprites[slot + base].destY = this.sprites[this.targetIndex].y + 600;
        }
      }
      return;
    }
  }

  /**
   * Advances every player one tick. Unless the user is aiming, the controlled player takes
   * lastCommand as his direction. updateTeam then sets everyone's targets, restart and
   * end-of-match rules override them, and steerSprite and move carry out each step.
   */
  void moveSprites() {
    if (this.aimIndex < 0) {
      // Keys 5 and 10 to 12 are not directions, so the player keeps his own direction, paired with
      // DIRECTION_FACING's -1 for that key.
      if (this.lastCommand > -1 && this.lastCommand < 10 && this.lastCommand != 5) {
        this.sprites[this.activeIndex].setDirection(this.lastCommand, DIRECTION_FACING[this.lastCommand]);
      } else {
        this.sprites[this.activeIndex].setDirection(this.sprites[this.activeIndex].direction,
            DIRECTION_FACING[this.lastCommand]);
      }
    }
    updateTeam(false);
    updateTeam(true);
    for (int idx = 0; idx < 22; idx++) {
      // During a restart, the side not taking it is moved clear, and so is everyone once codes
      // reach 100. The keepers (slots 0 and 11) are only kept between x 2050 and 2950.
      if (this.commandParams[2] >= 10 && idx >= 11 || this.commandParams[2] >= 100
          || (this.commandParams[2] == 5 || this.commandParams[2] == 7 || this.commandParams[2] == 75
              || this.commandParams[2] == 77) && idx < 11) {
        if (idx != 11 && idx != 0) {
          // At a kick-off, team-2 players beyond y 7212 drop to 7412 - 20 × slot, so slot 15 goes
          // to 7112. When team 2 kicks off, team-1 players in the half below y 7812, or within 915
          // of the centre spot (837225 is 915 squared), step 915 back.
          if (this.sprites[22].x == 2500 && this.sprites[22].y == 7812) {
            if (idx >= 11 && this.sprites[idx].y > 7212) {
              this.sprites[idx].destY = 7412 - 20 * idx;
            } else if (idx < 11 && (this.sprites[idx].y < 7812
                || Math.abs(this.sprites[idx].x - 2500) * Math.abs(this.sprites[idx].x - 2500)
                + Math.abs(this.sprites[idx].y - 7812) * Math.abs(this.sprites[idx].y - 7812) < 837225)
                && this.commandParams[2] == 5) {
              this.sprites[idx].direction = 8;
              this.sprites[idx].destY = this.sprites[idx].y + 915;
            }
          } else if (this.command[0] == 3) {
            // At a penalty (command 3), players inside the area are sent just outside its line and
            // moved 100 towards it at once.
            if (this.sprites[22].y > 7812 && idx != this.targetIndex && isInPenaltyArea(idx, this.sprites[22].y > 7812)) {
              this.sprites[idx].direction = 2;
              this.sprites[idx].destY = 13595;
              this.sprites[idx].y -= 100;
            } else if (this.sprites[22].y < 7812 && idx != this.activeIndex
                && isInPenaltyArea(idx, this.sprites[22].y > 7812)) {
              this.sprites[idx].destY = 2030;
              this.sprites[idx].y += 100;
            }
          } else if (Math.abs(this.sprites[idx].x - this.sprites[22].x) <= 600
              && Math.abs(this.sprites[idx].y - this.sprites[22].y) <= 600) {
            // Otherwise, anyone within 600 of the ball is sent 820 from its destination towards
            // the middle of the width, with a random y spread of up to 870 either way.
            this.sprites[idx].destY = this.sprites[22].destY + this.random.nextInt() % 30 * 30;
            if (this.sprites[22].x > 2500) {
              this.sprites[idx].destX = this.sprites[22].destX - 600 - 220;
            } else {
              this.sprites[idx].destX = this.sprites[22].destX + 600 + 220;
            }
          }
        } else {
          // Keepers are kept between x 2050 and 2950 during restarts.
          this.sprites[idx].destX = Math.min(Math.max(this.sprites[idx].destX, 2050), 2950);
        }
      }
      // While the team-1 keeper holds the ball ready to kick in his area, nobody is sent beyond y
      // 13435, which lies outside the area line at 13795.
      if (this.state == 1 && this.activeIndex == 0 && isInPenaltyArea(0, true) && this.kickReady) {
        this.sprites[idx].destY = Math.min(this.sprites[idx].destY, 13435);
      }
      // After full time the leading side, or both sides on a draw, gathers round its holder with a
      // random scatter of up to (slot + 1) × 50. A team 1 that is behind stands still on frame
      // 229, 222 or 220, except for its controlled player, while a team 2 that is behind heads for
      // y 0.
      if (this.periodEnd < 0) {
        if (this.goalsA >= this.goalsB) {
          if (idx < 11) {
            this.sprites[idx].destX = this.sprites[this.activeIndex].x + this.random.nextInt() % (idx + 2) * 50;
            this.sprites[idx].destY = this.sprites[this.activeIndex].y + this.random.nextInt() % (idx + 2) * 50;
          } else {
            this.sprites[idx].destY = 0;
          }
        }
        if (this.goalsB >= this.goalsA) {
          if (idx >= 11) {
            this.sprites[idx].destX = this.sprites[this.targetIndex].x + this.random.nextInt() % (idx - 9) * 50;
            this.sprites[idx].destY = this.sprites[this.targetIndex].y + this.random.nextInt() % (idx - 9) * 50;
          } else if (this.goalsB > this.goalsA) {
            if (idx != this.activeIndex) {
              if (this.sprites[idx].frame < 200) {
                int roll = this.random.nextInt() % 100;
                if (roll < 0) {
                  this.sprites[idx].frame = 229;
                } else if (roll < 50) {
                  this.sprites[idx].frame = 222;
                } else {
                  this.sprites[idx].frame = 220;
                }
              }
              this.sprites[idx].destX = this.sprites[idx].x;
              this.sprites[idx].destY = this.sprites[idx].y;
            } else if (this.sprites[idx].frame > 200) {
              this.sprites[idx].frame = 6;
              this.sprites[idx].direction = 0;
            }
          }
        }
      }
      // Frames above 200 are set only after full time; steering skips those players so they stay
      // where they are.
      if (idx != this.activeIndex && this.sprites[idx].frame <= 200) {
        steerSprite(idx);
      }
      // Players with two or more cards are out of play and are not moved, wall frames 54 and 55
      // wait for open play, and any exception from move is ignored.
      if (this.sprites[idx].cards < 2
          && (this.sprites[idx].frame != 55 && this.sprites[idx].frame != 54 || this.openPlay)) {
        try {
          this.sprites[idx].move();
        } catch (Exception e) {}
      }
    }
  }

  // Steers a sprite towards its target position
  void steerSprite(int idx) {
    // Turns a player towards destX and destY using keypad directions. Within 70 on an axis the
    // coordinate snaps to the destination; otherwise dy picks 2 or 8, and dx bends that to a
    // diagonal, or to sideways when there is no dy, when |dx| × 2 exceeds |dy|. With dy -500 and
    // dx 300, 600 > 500 gives 3; with dx 200 it stays 2. Divers, fallen players and wall players
    // before open play are skipped.
    if (this.sprites[idx].dive[0] <= 0 && this.sprites[idx].fallFrame <= 0
        && (this.sprites[idx].frame != 55 && this.sprites[idx].frame != 54 || this.openPlay)) {
      int dir = 0;
      int stepX = 0;
      int stepY = 0;
      if (this.sprites[idx].destX != this.sprites[idx].x || this.sprites[idx].destY != this.sprites[idx].y) {
        int dy = this.sprites[idx].destY - this.sprites[idx].y;
        if (Math.abs(dy) < 70) {
          this.sprites[idx].y = this.sprites[idx].destY;
          dir = 5;
        } else if (dy < 0) {
          dir = 2;
        } else if (dy > 0) {
          dir = 8;
        }
        int dx = this.sprites[idx].destX - this.sprites[idx].x;
        if (Math.abs(dx) < 70) {
          this.sprites[idx].x = this.sprites[idx].destX;
        } else if (Math.abs(dx) * 2 > Math.abs(dy)) {
          if (dx < 0) {
            dir--;
          } else if (dx > 0) {
            dir++;
          }
        }
      }
      // A new direction is taken at once only when turnDelay is 0, and turnDelay then becomes 2 to
      // 6. Otherwise the player slows to speed 3 and counts down, and a start or a stop cuts the
      // wait so it takes effect on the next tick.
      if (this.sprites[idx].direction != dir) {
        this.sprites[idx].speedFactor = 4;
        if (this.sprites[idx].turnDelay == 0) {
          this.sprites[idx].setDirection(dir, DIRECTION_FACING[dir]);
          this.sprites[idx].turnDelay = Math.abs(this.random.nextInt() % 5) + 2;
        } else {
          this.sprites[idx].speedFactor = 3;
          if (this.sprites[idx].direction == 0 || dir == 0) {
            this.sprites[idx].turnDelay = 1;
          }
          this.sprites[idx].turnDelay--;
        }
      }
      return;
    }
  }

  /**
   * Steps animFrame through 0, 1, 2 and back to 0.
   */
  void advanceAnimFrame() {
    this.animFrame++;
    if (this.animFrame > 2) {
      this.animFrame = 0;
    }
  }

  // Ball left the pitch: throw-in, goal, goal kick or corner
  void handleBallOut(boolean sideline) {
    // updateBall calls this once per stoppage. It clears command[1], so team 2 restarts unless a
    // branch sets it, and it starts three photographer flashes after a short lead-in.
    this.command[1] = 0;
    for (int idx = 0; idx < 2; idx++) {
      this.photographers[idx].pendingSteps = 15;
      this.photographers[idx].active = true;
    }
    // Over a sideline the ball comes back in from the line it crossed at the same y. The side that
    // did not touch it last takes it: code 3 gives it to team 2, code 4 to team 1.
    if (sideline) {
      this.ballOut = -3;
      if (this.sprites[22].x > 2500) {
        this.commandParams[0] = 5000;
      } else {
        this.commandParams[0] = 0;
      }
      this.commandParams[1] = this.sprites[22].y;
      if (Math.abs(this.state) == 1) {
        this.commandParams[2] = 3;
      } else {
        this.commandParams[2] = 4;
        this.command[1] = 1;
      }
      this.command[0] = 8;
      return;
    }
    if (this.sprites[22].y > 7812) {
      this.ballOut = 2;
    } else {
      this.ballOut = 1;
    }
    // Outside the posts (x 2000 to 3000), or above the 240 bar, ballOut turns negative: the ball
    // went over the line, not into the goal.
    if (this.sprites[22].x <= 2000 || this.sprites[22].x >= 3000 || this.altitude > 240) {
      this.ballOut = -1 * this.ballOut;
    }
    // A goal restarts at the centre with the conceding side kicking off (command[1] 1 after a goal
    // at y 15625). It freezes contact until the restart and, before full time, counts the goal and
    // plays its sound.
    if (this.ballOut > 0) {
      this.commandParams[0] = 2500;
      this.commandParams[1] = 7812;
      this.commandParams[2] = Math.abs(this.ballOut);
      this.command[0] = 0;
      this.frozen = true;
      if (this.periodEnd >= 0) {
        if (this.commandParams[2] == 2) {
          this.command[1] = 1;
          setSoundType(3, true);
          this.goalsB++;
        } else {
          setSoundType(2, true);
          this.goalsA++;
        }
      }
    } else if (Math.abs(this.state) != Math.abs(this.ballOut)) {
      // When the side defending that line touched the ball last (|state| differs from |ballOut|),
      // play restarts with a corner from the nearer corner under code ballOut + 3: 2 at y 0 and 1
      // at y 15625.
      if (this.sprites[22].x < 2500) {
        this.commandParams[0] = 0;
      } else {
        this.commandParams[0] = 5000;
      }
      this.commandParams[1] = (Math.abs(this.ballOut) - 1) * 15625;
      this.commandParams[2] = this.ballOut + 3;
      if (this.commandParams[1] < 7812) {
        this.command[1] = 1;
      }
      this.command[0] = 4;
    } else {
      // Otherwise it is a goal kick from within 199 outside either post, 864 in from the line: for
      // ballOut -1, y = 11 × 550 / 7 = 864; for -2, y = 15625 - 864 = 14761.
      int offset = this.random.nextInt() % 200;
      if (offset < 0) {
        this.commandParams[0] = 2000 + offset;
      } else {
        this.commandParams[0] = 3000 + offset;
      }
      this.commandParams[1] = (Math.abs(this.ballOut) - 1) * 15625
          + 11 * (-2 * (Math.abs(this.ballOut) - 1) + 1) * 550 / 7;
      this.commandParams[2] = Math.abs(this.ballOut);
      this.command[0] = 6;
      if (this.commandParams[1] > 7812) {
        this.command[1] = 1;
      }
    }
  }

  // Ball behind the goal line: crossbar, net and post collisions
  void handleGoalFrame() {
    // Models the goal frame behind the line; nothing happens while the ball stays above the 240
    // bar.
    if (this.altitude > 240 && this.altitude + this.velZ > 240) {
      return;
    }
    if (this.sprites[22].x > 2000 && this.sprites[22].x < 3000) {
      // A ball rising through 240 between the posts is knocked down and keeps a sixth of its
      // remaining y travel.
      if (this.altitude <= 240 && this.altitude + this.velZ > 240) {
        this.bounceHeight = 240;
        this.velZ = -this.velZ;
        this.sprites[22].destY = this.sprites[22].y - (this.sprites[22].y - this.sprites[22].destY) / 6;
        this.velY /= 6;
        this.angularY = 0;
      } else if (this.altitude > 240 && this.altitude + this.velZ <= 240
          && (this.sprites[22].y > -240 && this.sprites[22].y < 120
              || this.sprites[22].y < 15865 && this.sprites[22].y > 15745)) {
        // A ball dropping onto the roof of the net just behind the line comes to rest there at
        // height 240 with ballOut -5, which stops updateBall from lowering it.
        this.altitude = 240;
        this.velZ = 0;
        this.ballOut = -5;
        this.velX = 0;
        this.velY = 0;
        this.bounceHeight = 0;
        this.state = 0;
        if (this.sprites[22].y > 7812) {
          this.sprites[22].y = 15745;
        } else {
          this.sprites[22].y = -240;
        }
      }
      if (this.ballOut < 0) {
        return;
      }
      // On reaching the back of the net, 240 behind either line, the ball comes back at a fifth of
      // its y speed. A ground ball (rebound 1) also has its destination reflected back by a fifth.
      if (this.sprites[22].y >= -240 && this.sprites[22].y + this.velY < -240
          || this.sprites[22].y <= 15865 && this.sprites[22].y + this.velY > 15865) {
        int rebound = 1;
        if (this.altitude > 0) {
          rebound = 0;
        }
        this.velY = -this.velY / 5;
        this.angularY = 0;
        this.velX /= 2;
        this.angularX = 0;
        this.bounceHeight = this.altitude * 2 / 3;
        if (this.sprites[22].y > 7812) {
          this.sprites[22].y = 15865;
          this.sprites[22].destY = 15865 + rebound * (15865 - this.sprites[22].destY) / 5;
        } else {
          this.sprites[22].y = -240;
          this.sprites[22].destY = -240 + rebound * (-240 - this.sprites[22].destY) / 5;
        }
        this.sprites[22].destX = this.sprites[22].x - (this.sprites[22].x - this.sprites[22].destX) / 3;
      }
    }
    // Crossing the side-net lines at x 2000 or 3000 reverses the x speed at a third of its size
    // and keeps a third of the remaining travel.
    if (this.sprites[22].x <= 2000 && this.sprites[22].x + this.velX > 2000
        || this.sprites[22].x >= 2000 && this.sprites[22].x + this.velX < 2000
        || this.sprites[22].x <= 3000 && this.sprites[22].x + this.velX > 3000
        || this.sprites[22].x >= 3000 && this.sprites[22].x + this.velX < 3000) {
      this.velY /= 3;
      this.angularY = 0;
      this.velX = -this.velX / 3;
      this.angularX = 0;
      this.bounceHeight = this.altitude;
      this.sprites[22].destY = this.sprites[22].y - (this.sprites[22].y - this.sprites[22].destY) / 3;
      this.sprites[22].destX = this.sprites[22].x + (this.sprites[22].x - this.sprites[22].destX) / 3;
    }
  }

  // Checks whether the ball crossing lineY hits a post or the crossbar and bounces it back
  boolean hitsGoalPost(int lineY) {
    // Acts only when the ball crosses a goal line this tick below bar height. It projects where
    // the ball will cross, counting whole ticks because the division is integer, and measures the
    // distance to the nearer post; a ball passing a post's x this tick counts at a third of that
    // distance.
    boolean hit = false;
    if (this.altitude > 240 && this.altitude + this.velZ > 240) {
      return hit;
    }
    if (this.sprites[22].y > 0 && this.sprites[22].y + this.velY <= 0
        || this.sprites[22].y < 15625 && this.sprites[22].y + this.velY >= 15625) {
      int crossX = this.sprites[22].x + this.velX * Math.abs((this.sprites[22].y - lineY) / this.velY);
      int postDistance = Math.min(Math.abs(crossX - 2000), Math.abs(crossX - 3000));
      if (this.sprites[22].x < 2000 && this.sprites[22].x + this.velX > 2000
          || this.sprites[22].x > 2000 && this.sprites[22].x + this.velX < 2000
          || this.sprites[22].x < 3000 && this.sprites[22].x + this.velX > 3000
          || this.sprites[22].x > 3000 && this.sprites[22].x + this.velX < 3000) {
        postDistance /= 3;
      }
      // Within 75, the ball is placed on the line at the crossing point. nextInt() % 6 runs from
      // -5 to 5, so the ball is deflected sideways, sent back, or dropped with a sixth of its
      // travel, each about a third of the time; move then advances it.
      if (postDistance < 75) {
        this.sprites[22].x = crossX;
        this.sprites[22].y = lineY;
        int roll = this.random.nextInt() % 6;
        if (roll > 1) {
          this.sprites[22].destX = 2 * crossX - this.sprites[22].destX;
          this.velX = -this.velX;
        } else if (roll < -1) {
          this.sprites[22].destY = lineY - (this.sprites[22].destY - lineY) / 2;
          this.velY = -this.velY;
          this.angularY = -this.angularY;
        } else {
          this.sprites[22].destY = lineY - (lineY - this.sprites[22].destY) / 6;
          this.velY /= 3;
        }
        this.sprites[22].move();
        hit = true;
      }
      // Crossbar: between the posts, a projected height within 75 of 240 (halved when the ball
      // crosses 240 this tick) sends the ball back about 7 times in 12. Otherwise it drops under
      // the bar with bounceHeight 240.
      int crossZ = this.altitude + this.velZ * Math.abs((this.sprites[22].y - lineY) / this.velY);
      if (this.sprites[22].x > 2000 && this.sprites[22].x < 3000) {
        int barDistance = Math.abs(crossZ - 240);
        if (this.altitude < 240 && this.altitude + this.velZ > 240
            || this.altitude > 240 && this.altitude + this.velZ < 240) {
          barDistance /= 2;
        }
        if (barDistance < 75) {
          this.sprites[22].x = crossX;
          this.sprites[22].y = lineY;
          this.altitude = crossZ;
          if (this.random.nextInt() % 6 > -1) {
            this.sprites[22].destY = lineY - (this.sprites[22].destY - lineY) / 2;
            this.velY = -this.velY;
            this.angularY = -this.angularY;
          } else {
            this.bounceHeight = 240;
            this.sprites[22].destY = lineY - (lineY - this.sprites[22].destY) / 6;
            this.velY /= 6;
            this.angularY /= 6;
          }
          hit = true;
        }
      }
    }
    return hit;
  }

  // Keeps the ball at the feet of the player who controls it
  void attachBall(int player) {
    // Keeps the held ball at the player's feet. A diver keeps it on his own spot. Otherwise it
    // sits a quarter step below him when he moves down (35 straight down), further ahead when he
    // moves up (140 straight up), and half a step to the side. A dribble pushes it 1.5 times his
    // dx and dy until step 6 brings it back.
    this.sprites[22].dive[1] = this.sprites[player].dive[0];
    if (this.sprites[player].dive[0] > 0) {
      this.sprites[22].x = this.sprites[player].x;
      this.sprites[22].y = this.sprites[player].y;
      return;
    }
    if (STEP_OFFSETS[this.sprites[player].direction][1] > 0) {
      this.sprites[22].y = this.sprites[player].y;
      this.sprites[22].y += STEP_OFFSETS[this.sprites[player].direction][1] / 4;
    } else if (STEP_OFFSETS[this.sprites[player].direction][1] != 0) {
      this.sprites[22].y = this.sprites[player].y;
      this.sprites[22].y += STEP_OFFSETS[2][1] / 2;
      this.sprites[22].y += STEP_OFFSETS[this.sprites[player].direction][1] / 2;
    }
    if (STEP_OFFSETS[this.sprites[player].direction][0] != 0) {
      this.sprites[22].x = this.sprites[player].x + STEP_OFFSETS[this.sprites[player].direction][0] / 2;
    }
    if (this.sprites[player].dribbleStep > -1) {
      this.sprites[22].x += 3 * this.sprites[player].dx / 2;
      this.sprites[22].y += 3 * this.sprites[player].dy / 2;
      if (this.sprites[player].dribbleStep == 6) {
        this.sprites[22].x = this.sprites[player].x;
        this.sprites[22].y = this.sprites[player].y;
      }
    }
    // The destination equals the position, so the held ball has no travel left.
    this.sprites[22].destX = this.sprites[22].x;
    this.sprites[22].destY = this.sprites[22].y;
  }

  /**
   * Moves the ball one tick and handles it leaving the pitch. lastPos is saved first, so
   * afterwards it holds the previous position, which keeper projections, chasing leads and the
   * stall check use.
   */
  void updateBall() {
    this.lastPos[0] = this.sprites[22].x;
    this.lastPos[1] = this.sprites[22].y;
    // A ball whose animation is set stays still while a set piece is taken.
    if (this.sprites[22].animation[0] > 0) {
      return;
    }
    // Counts down the post-kick window that each kick sets to 6.
    if (this.sprites[22].cards > 0) {
      this.sprites[22].cards--;
    }
    // Behind a goal line, only the first tick of a new stoppage calls handleBallOut; this is
    // skipped while the team-2 holder is diving. delay 1 starts update's restart count, and
    // handleGoalFrame runs on every such tick.
    if (this.sprites[22].y < 0 || this.sprites[22].y > 15625) {
      if (this.ballOut == 0 && !this.offsideCalled && this.holdTimer == 0 && this.delay < 5
          && (this.state != 2 || this.sprites[this.targetIndex].dive[0] <= 0)) {
        handleBallOut(false);
        this.delay = 1;
      }
      handleGoalFrame();
    }
    if ((this.sprites[22].x < 0 || this.sprites[22].x > 5000) && this.ballOut == 0 && !this.offsideCalled
        && this.holdTimer == 0 && this.delay < 5) {
      handleBallOut(true);
      this.delay = 1;
    }
    // A held ball follows its holder. For state 1 and for flights the sprite's move runs first,
    // and flights then add their own velocity below.
    if (this.state == 2) {
      attachBall(this.targetIndex);
    } else if (this.state != 0) {
      this.sprites[22].move();
      if (this.state == 1) {
        attachBall(this.activeIndex);
      } else if (this.state < 0) {
        // A flight ends, with state 0 and motion cleared, once the ball sits on its destination
        // and has stopped bouncing.
        if (this.sprites[22].x == this.sprites[22].destX && this.sprites[22].y == this.sprites[22].destY
            && this.bounceHeight == 0) {
          this.state = 0;
          clearMotion();
        } else {
          if (this.sprites[22].y > 7812) {
            if (hitsGoalPost(15625)) {
              return;
            }
          } else if (hitsGoalPost(0)) {
            return;
          }
          // When the next step would pass the destination, a slow ball (under 20) stops on it,
          // while a faster one pushes the destination three steps further and halves its speed. At
          // velX 80 with 50 left, the destination moves 240 further and velX becomes 40.
          if (this.velX != 0) {
            if (Math.abs(this.sprites[22].destX - this.sprites[22].x) - Math.abs(this.velX) < 0) {
              if (Math.abs(this.velX) < 20) {
                this.sprites[22].x = this.sprites[22].destX;
                this.velX = 0;
              } else {
                this.sprites[22].destX += 3 * this.velX;
                this.velX /= 2;
                this.sprites[22].x += this.velX;
              }
            } else {
              this.sprites[22].x += this.velX;
            }
          }
          if (this.velY != 0) {
            if (Math.abs(this.sprites[22].destY - this.sprites[22].y) - Math.abs(this.velY) < 0) {
              if (Math.abs(this.velY) < 20) {
                this.sprites[22].y = this.sprites[22].destY;
                this.velY = 0;
              } else {
                this.sprites[22].destY += 3 * this.velY;
                this.velY /= 2;
                this.sprites[22].y += this.velY;
              }
            } else {
              this.sprites[22].y += this.velY;
            }
          }
          // Vertical motion: the ball rises until altitude passes bounceHeight, then falls at two
          // thirds of that speed, at least 5. Landing from a bounce above 100 while still moving
          // applies spin to the destination and speed, keeps two sevenths of the height and sends
          // the ball up at two fifths of the speed; a lower bounce ends the bouncing. A
          // bounceHeight of 252 becomes 72 after one landing, and the next landing ends it.
          if (this.bounceHeight > 0) {
            this.altitude += this.velZ;
            if (this.velZ > 0) {
              if (this.altitude > this.bounceHeight) {
                this.velZ = -this.velZ * 2 / 3;
                if (this.velZ > -5) {
                  this.velZ = -5;
                }
              }
            } else if (this.altitude < 0) {
              this.altitude = 0;
              if (this.bounceHeight > 100) {
                if (this.velY == 0 && this.velX == 0) {
                  this.bounceHeight = 0;
                  this.velZ = 0;
                } else {
                  this.sprites[22].destX += 4 * this.angularX;
                  this.angularX = 2 * this.angularX / 5;
                  this.velX += this.angularX * 3 / 2 / Math.abs(this.bounceHeight / this.velZ);
                  this.sprites[22].destY += 4 * this.angularY;
                  this.angularY = 2 * this.angularY / 5;
                  this.velY += this.angularY * 3 / 2 / Math.abs(this.bounceHeight / this.velZ);
                  this.bounceHeight = this.bounceHeight * 2 / 7;
                  this.velZ = -this.velZ * 2 / 5;
                  setSoundType(1, true);
                }
              } else {
                this.bounceHeight = 0;
                this.velZ = 0;
              }
            }
          } else if (this.altitude > 0 && this.ballOut != -5) {
            // Without a bounce, a raised ball sinks 50 per tick unless it rests on the net.
            this.altitude -= 50;
            if (this.altitude < 0) {
              this.altitude = 0;
            }
          }
        }
      }
    }
    // A ball that did not move this tick loses any remaining destination.
    if (this.lastPos[0] == this.sprites[22].x && this.lastPos[1] == this.sprites[22].y) {
      this.sprites[22].destX = this.sprites[22].x;
      this.sprites[22].destY = this.sprites[22].y;
    }
    // Photographers turn towards the ball: frame 2 when it is more to the side than twice its
    // distance in y, negative when it lies to their left. They flash on counts 7, 4 and 1 of
    // pendingSteps, so the 8 set by handleCommand gives three flashes, and the 15 from
    // handleBallOut gives three after a 7-tick lead-in.
    for (int idx = 0; idx < 2; idx++) {
      this.photographers[idx].frame = 1;
      if (Math.abs(this.photographers[idx].x - this.sprites[22].x) * 2 > Math.abs(this.photographers[idx].y - this.sprites[22].y)) {
        this.photographers[idx].frame = 2;
      }
      if (this.photographers[idx].x > this.sprites[22].x) {
        this.photographers[idx].frame = -1 * this.photographers[idx].frame;
      }
      if (this.photographers[idx].pendingSteps > 0) {
        this.photographers[idx].pendingSteps--;
        if (this.photographers[idx].pendingSteps != 1 && this.photographers[idx].pendingSteps != 4
            && this.photographers[idx].pendingSteps != 7) {
          this.photographers[idx].active = false;
        } else {
          this.photographers[idx].active = true;
        }
      } else {
        this.photographers[idx].active = false;
      }
    }
  }

  // Eases the camera towards the active player or the ball
  private void moveCamera(boolean followPlayer) {
    // Each call closes 4/9 of the gap: with the camera at 2500 and the ball at 4300, (5 × 2500 + 4
    // × 4300) / 9 = 3300.
    if (followPlayer) {
      this.camera.x = (5 * this.camera.x + 4 * this.sprites[this.activeIndex].x) / 9;
      this.camera.y = (5 * this.camera.y + 4 * this.sprites[this.activeIndex].y) / 9;
    } else {
      this.camera.x = (5 * this.camera.x + 4 * this.sprites[22].x) / 9;
      this.camera.y = (5 * this.camera.y + 4 * this.sprites[22].y) / 9;
    }
  }

  // Combines a released direction key (key - 100) with the previous direction into a diagonal
  int combineDirection(int key) {
    // A released 2, 4, 6 or 8 that follows the key for the other axis becomes the diagonal between
    // them: 106 after 8 gives 9, and 102 after 4 gives 1. Any other value just loses 100.
    int dir = key - 100;
    switch (dir) {
      case 2:
        if (this.lastCommand == 4) {
          dir = 1;
          break;
        }
        if (this.lastCommand == 6) {
          dir = 3;
        }
        break;
      case 4:
        if (this.lastCommand == 2) {
          dir = 1;
          break;
        }
        if (this.lastCommand == 8) {
          dir = 7;
        }
        break;
      case 6:
        if (this.lastCommand == 8) {
          dir = 9;
          break;
        }
        if (this.lastCommand == 2) {
          dir = 3;
        }
        break;
      case 8:
        if (this.lastCommand == 6) {
          dir = 9;
          break;
        }
        if (this.lastCommand == 4) {
          dir = 7;
        }
        break;
      default:
        break;
    }
    return dir;
  }

  /**
   * Starts aiming for the controlled player, or for the team-2 holder when away is true. Power is
   * his speedFactor plus basePower, so a speedFactor of 5 with key 5 gives 7. The aim follows his
   * direction, or his facing through FACING_KEYS when the direction is 0 or 5; an index out of
   * range resets the direction and aims straight up.
   */
  private void takeAim(int basePower, boolean away) {
    int player = this.activeIndex;
    if (away) {
      player = this.targetIndex;
    }
    try {
      this.lift = 0;
      this.power = this.sprites[player].speedFactor + basePower;
      this.aimIndex = DIRECTION_ANGLES[this.sprites[player].direction];
      if (this.aimIndex == -1) {
        this.aimIndex = DIRECTION_ANGLES[FACING_KEYS[this.sprites[player].facing]];
      }
    } catch (Exception e) {
      this.sprites[player].direction = 0;
      this.aimIndex = 0;
    }
  }

  /**
   * Handles a key: 1 to 9 are directions, 5 is fire, 10 is pause, 11 and 12 are the two action
   * keys, and values over 100 are releases that combineDirection turns into diagonals. update also
   * calls it with 5 when the aiming time runs out.
   */
  public void handleCommand(int key) {
    // Every key starts a round of three photographer flashes.
    for (int idx = 0; idx < 2; idx++) {
      this.photographers[idx].pendingSteps = 8;
    }
    // Code 120 becomes 121 on the first key of a team-1 set piece, which makes update choose the
    // taker's animation from the aim on each tick.
    if (this.commandParams[2] == 120) {
      this.commandParams[2] = 121;
    }
    if (key > 100) {
      key = combineDirection(key);
    }
    this.lastCommand = key;
    // After full time, key 12 submits the result, scored as 100 per goal of margin plus the total
    // goals: 3–1 gives 204.
    if (key == 12 && this.periodEnd < 0) {
      submitScore(100 * (this.goalsA - this.goalsB) + this.goalsA + this.goalsB,
          new StringBuffer().append("  ").append(OptionsScreen.countryNames[this.teamA]).append("  -  ")
              .append(OptionsScreen.countryNames[this.teamB]).append("  ").append(this.goalsA).append(" : ")
              .append(this.goalsB).toString());
      return;
    }
    // Key 10 toggles the pause; leaving the pause this way moves team-1 midfielders 1650 towards y
    // 0.
    if (key == 10) {
      if (this.paused) {
        shiftMidfield(0);
      }
      this.paused = !this.paused;
      return;
    }
    // While paused, keys 1, 2 and 3 set team-1 tactic 16, 14 or 15, and key 8 pulls the midfield
    // back 1650. Every key except 5 then ends the pause; key 5 keeps it and goes on to act as
    // fire.
    if (this.paused) {
      switch (key) {
        case 1:
          this.tactics[0] = 16;
          break;
        case 2:
          this.tactics[0] = 14;
          break;
        case 3:
          this.tactics[0] = 15;
          break;
        case 8:
          shiftMidfield(8);
          break;
        default:
          break;
      }
      if (key != 5) {
        this.paused = !this.paused;
        return;
      }
    }
    try {
      // Without the ball: 5 starts a 6-frame tackle (stopping the player if he is already
      // tackling), 11 switches to the nearest player not among the last four chosen, and 12 starts
      // a 7-step slide.
      if (this.state != 1) {
        if (key == 5) {
          if (this.sprites[this.activeIndex].tackleFrames > 0) {
            this.sprites[this.activeIndex].direction = 0;
          }
          this.sprites[this.activeIndex].tackleFrames = 6;
        } else if (key == 11) {
          this.activeIndex = findNearest(-1, false, 0, -1, true);
          // queue[0] counts the choices stored in slots 1 to 4; at 4 they are cleared, so the
          // fifth switch starts a new round at slot 1.
          if (this.queue[0] == this.queue.length - 1) {
            for (int idx = 1; idx < this.queue.length; idx++) {
              this.queue[idx] = -1;
            }
            this.queue[0] = 0;
          }
          this.queue[0]++;
          this.queue[this.queue[0]] = (byte) this.activeIndex;
        } else if (key == 12) {
          if (this.sprites[this.activeIndex].slideSteps > 0) {
            this.sprites[this.activeIndex].direction = 0;
          }
          this.sprites[this.activeIndex].pendingSteps = 0;
          this.sprites[this.activeIndex].slideSteps = 7;
        }
      } else {
        // With the ball, the switch history is cleared.
        if (this.queue[1] > -1) {
          for (int idx = 1; idx < this.queue.length; idx++) {
            this.queue[idx] = -1;
          }
          this.queue[0] = 0;
        }
        // The first press starts aiming and a second press kicks. Each press also gives 80 ticks,
        // or 120 below difficulty 2, before update fires the kick itself.
        if (key == 5) {
          this.kickDelay = 80;
          if (this.difficulty < 2) {
            this.kickDelay += 40;
          }
          if (this.aimIndex > -1) {
            kickBall(false);
            // A kick of power 3 or more holds off team-2 chasing for 10 ticks, and above power 5
            // it pauses the kicker for 3 frames. A set-piece animation is ended, and code 110 or
            // the set-piece code returns to open play.
            if (this.power >= 3) {
              this.pauseTimer = 10;
            }
            this.kickReady = false;
            this.aimIndex = -1;
            if (this.sprites[this.activeIndex].animation[0] > 0) {
              this.sprites[this.activeIndex].animation[1] = 5;
              this.commandParams[2] = 0;
              this.sprites[22].animation[0] = 0;
            }
            if (this.commandParams[2] == 110) {
              this.commandParams[2] = 0;
            }
            if (this.power > 5) {
              this.sprites[this.activeIndex].pausedFrames = 3;
            }
          } else {
            takeAim(2, false);
            this.kickReady = true;
          }
        } else {
          // While aiming, other keys only steer the aim through lastCommand.
          if (this.aimIndex > -1) {
            return;
          }
          if (key == 11) {
            // Key 11 from the team-1 keeper in his own area marks him as holding the ball
            // (cooldown -100, which shields him from team-2 contact) and opens aiming at once.
            // Elsewhere keys 11 and 12 start dribble moves with power 1 and -1.
            if (this.activeIndex == 0 && isInPenaltyArea(0, true)) {
              this.sprites[0].direction = 0;
              this.sprites[0].cooldown = -100;
              handleCommand(5);
            } else if (this.sprites[this.activeIndex].dribbleStep == -1) {
              this.sprites[this.activeIndex].dribbleStep = 0;
              this.sprites[this.activeIndex].power = 1;
            }
          } else if (key == 12 && this.sprites[this.activeIndex].dribbleStep == -1) {
            this.sprites[this.activeIndex].dribbleStep = 0;
            this.sprites[this.activeIndex].power = -1;
          }
        }
      }
    } catch (Exception e) {}
    // Any exception from the actions above is ignored, and the run speed is still updated.
    updateActiveSpeed();
  }

  // Finds the team member nearest to the ball (or to where it is heading)
  int findNearest(int excluded, boolean useTarget, int teamBase, int initialBest, boolean skipQueued) {
    // Searches one team's eleven slots, skipping the controlled player, anyone with two or more
    // cards and, with skipQueued, the last four chosen players. Distance is squared, to the ball
    // or, with useTarget, to its destination; 244140625 is 15625 squared. initialBest seeds the
    // search, and without a seed an excluded keeper (slot 0 or 11) can never win. Returns -1 if
    // nobody qualifies.
    int best = -1;
    int bestDist = 244140625;
    if (initialBest > -1) {
      best = initialBest;
      bestDist = (this.sprites[initialBest].x - this.sprites[22].destX) * (this.sprites[initialBest].x - this.sprites[22].destX)
          + (this.sprites[initialBest].y - this.sprites[22].destY) * (this.sprites[initialBest].y - this.sprites[22].destY);
    }
    int secondDist = 244140625;
    for (int slot = 0; slot < 11; slot++) {
      int idx = slot + teamBase;
      if ((!skipQueued || idx != this.queue[1] && idx != this.queue[2] && idx != this.queue[3] && idx != this.queue[4])
          && idx != this.activeIndex && this.sprites[idx].cards < 2) {
        int dist;
        if (useTarget) {
          dist = (this.sprites[idx].x - this.sprites[22].destX) * (this.sprites[idx].x - this.sprites[22].destX)
              + (this.sprites[idx].y - this.sprites[22].destY) * (this.sprites[idx].y - this.sprites[22].destY);
        } else {
          dist = (this.sprites[idx].x - this.sprites[22].x) * (this.sprites[idx].x - this.sprites[22].x)
              + (this.sprites[idx].y - this.sprites[22].y) * (this.sprites[idx].y - this.sprites[22].y);
        }
        if (idx == excluded && initialBest < 0 && (idx == 11 || idx == 0)) {
          dist = bestDist + 1;
        }
        if (dist < bestDist) {
          best = idx;
          bestDist = dist;
        }
      }
    }
    return best;
  }

  // Bubble sort of the draw order by Y
  void sortByDepth() {
    // Orders sortedIndex by y so sprites further down the pitch come later. It stops after a pass
    // with no swaps, and since it only swaps, each index stays in the array exactly once.
    for (int pass = 0; pass <= 22; pass++) {
      int swapped = 0;
      for (int idx = 0; idx < 22; idx++) {
        if (this.sprites[this.sortedIndex[idx]].y > this.sprites[this.sortedIndex[idx + 1]].y) {
          swapped = 1;
          int held = this.sortedIndex[idx];
          this.sortedIndex[idx] = this.sortedIndex[idx + 1];
          this.sortedIndex[idx + 1] = held;
        }
      }
      if (swapped == 0) {
        return;
      }
    }
  }

  private void updateAimTarget() {
    int distance = (4 + 2 * this.power + this.power * this.power / (2 * (13 - this.lift))) * 5 / 4;
    this.targetX = this.sprites[22].x + distance * CIRCLE_POINTS[this.aimIndex][0] * 3 / 5;
    this.targetY = this.sprites[22].y + distance * CIRCLE_POINTS[this.aimIndex][1];
  }

  // Computer side kicks the ball upfield, towards the receiver when one is given
  private void startKick(int receiver) {
    this.openPlay = true;
    this.toggle = !this.toggle;
    this.power = 6;
    int markOffside = isOffside(this.targetIndex, 0, false, false) && this.sprites[this.activeIndex].y >= 7812 ? 0 : 1;
    for (int slot = 0; slot < 11; slot++) {
      if (markOffside != 0) {
        this.sprites[slot + 11].active = isOffside(slot + 11, 0, false, true);
      } else {
        this.sprites[slot + 11].active = false;
      }
      this.sprites[slot].active = false;
      this.sprites[slot].shifted = 0;
    }
    this.sprites[this.targetIndex].active = false;
    if (this.commandParams[2] == 77) {
      if (this.sprites[this.targetIndex].animation[0] > 0) {
        this.sprites[this.targetIndex].animation[1] = 5;
        this.sprites[22].animation[0] = 0;
      }
    } else {
      setSoundType(4, true);
    }
    int steps = 10;
    this.sprites[22].cards = 6;
    int roll = this.random.nextInt() % 13;
    if (this.sprites[0].x < 2500) {
      this.sprites[22].destX = 2700;
    } else {
      this.sprites[22].destX = 1900;
    }
    this.sprites[22].destY = 16225;
    if (this.slowdown > 10) {
      steps = 8;
      this.slowdown = 10;
    }
    if (this.sprites[22].y >= 15425) {
      this.sprites[22].destY = 14625;
    }
    if (receiver > 0) {
      this.sprites[22].destY = this.sprites[receiver].y + 200 + Math.abs(this.random.nextInt() % 400);
      this.sprites[22].destX = this.sprites[receiver].x;
      if (this.random.nextInt() % 100 < 20) {
        if (this.sprites[receiver].x > 3750) {
          this.sprites[22].destX -= 800;
        } else if (this.sprites[receiver].x < 1250) {
          this.sprites[22].destX += 800;
        }
      }
    }
    if (this.random.nextInt() % 100 > 60) {
      this.sprites[22].destX = this.sprites[22].destX + this.random.nextInt() % 2000;
    }
    if (Math.abs(this.sprites[22].destX - this.sprites[22].x) > 3000
        || Math.abs(this.sprites[22].destY - this.sprites[22].y) > 3000) {
      this.sprites[22].destX = this.sprites[22].x + (this.sprites[22].destX - this.sprites[22].x) * 3000
          / (Math.abs(this.sprites[22].destY - this.sprites[22].y) + Math.abs(this.sprites[22].destX - this.sprites[22].x));
      this.sprites[22].destY = this.sprites[22].y + (this.sprites[22].destY - this.sprites[22].y) * 3000
          / (Math.abs(this.sprites[22].destY - this.sprites[22].y) + Math.abs(this.sprites[22].destX - this.sprites[22].x));
    }
    this.velX = (this.sprites[22].destX - this.sprites[22].x) / steps;
    this.velY = (this.sprites[22].destY - this.sprites[22].y) / steps;
    this.bounceHeight = Math.max(this.random.nextInt() % 12 * 100, 0);
    if (this.bounceHeight < 400) {
      this.bounceHeight = 0;
    }
    this.velZ = this.bounceHeight / 8;
    if (this.sprites[22].y > 12500) {
      this.bounceHeight /= 2;
    }
    this.angularX = this.velX * 5 * steps / 44;
    this.angularY = this.velY * 5 * steps / 44;
    this.state = -2;
    if (receiver <= 0 && this.sprites[22].y > 12325 && this.random.nextInt() % 100 < 40) {
      this.bounceHeight = 200;
      try {
        this.velZ = this.bounceHeight / ((15625 - this.sprites[22].y) / this.velY);
      } catch (Exception e) {
        this.velZ = this.bounceHeight / 8;
      }
      this.power = 10;
    }
  }

  // Launches the ball along the current aim with the current power and lift
  private void kickBall(boolean away) {
    this.sprites[0].cooldown = 0;
    if (!away) {
      this.openPlay = true;
      int markOffside = isOffside(this.activeIndex, 11, true, false) && this.sprites[this.activeIndex].y <= 7812 ? 0 : 1;
      for (int slot = 0; slot < 11; slot++) {
        if (markOffside != 0) {
          this.sprites[slot].active = isOffside(slot, 11, true, true);
        } else {
          this.sprites[slot].active = false;
        }
        this.sprites[slot + 11].active = false;
        this.sprites[slot].shifted = 0;
      }
      this.sprites[this.activeIndex].active = false;
      if (this.sprites[this.activeIndex].animation[0] == 0) {
        setSoundType(4, true);
      }
      this.state = -1;
      if (this.slowdown > 10) {
        this.effectTimers[1] = 1;
        this.slowdown = 10;
      }
    }
    try {
      int distance = (4 + 2 * this.power + this.power * this.power / (2 * (13 - this.lift))) * 5 / 4;
      this.slowdown = 10;
      this.sprites[22].cards = 6;
      this.sprites[22].power = 0;
      this.sprites[22].destX = this.sprites[22].x + distance * CIRCLE_POINTS[this.aimIndex][0] * 3 / 5;
      this.sprites[22].destY = this.sprites[22].y + distance * CIRCLE_POINTS[this.aimIndex][1];
      this.velX = (this.power + 2) * CIRCLE_POINTS[this.aimIndex][0] / 6 * 3 / 5;
      this.velY = (this.power + 2) * CIRCLE_POINTS[this.aimIndex][1] / 6;
      this.angularX = this.velX * 5 / 2;
      this.angularY = this.velY * 5 / 2;
      this.bounceHeight = this.lift * distance * 4;
      this.velZ = 2 * this.lift * this.power;
    } catch (Exception e) {}
  }

  public boolean isInPenaltyArea(int player, boolean top) {
    boolean inside = false;
    if (this.sprites[player].x < 3825 && this.sprites[player].x > 1175) {
      if (top) {
        if (this.sprites[player].y < 15625 && this.sprites[player].y > 13795) {
          inside = true;
        }
      } else if (this.sprites[player].y > 0 && this.sprites[player].y < 1830) {
        inside = true;
      }
    }
    return inside;
  }

  // Direction keys rotate the aim and change power and lift while aiming
  private void adjustAim() {
    if (this.lastCommand == 4) {
      this.aimIndex--;
      if (this.aimIndex == -1) {
        this.aimIndex = 31;
      }
    } else if (this.lastCommand == 6) {
      this.aimIndex++;
      if (this.aimIndex == 32) {
        this.aimIndex = 0;
      }
    }
    if (this.lastCommand == 8) {
      this.power--;
      if (this.power == 0) {
        this.power = 1;
      }
    } else if (this.lastCommand == 2) {
      this.power++;
      if (this.power == 11) {
        this.power = 10;
      }
    }
    if (this.lastCommand == 9) {
      this.lift--;
      if (this.lift == -1) {
        this.lift = 0;
      }
    } else if (this.lastCommand == 3) {
      this.lift++;
      if (this.lift == 11) {
        this.lift = 10;
      }
    }
    if (this.sprites[22].animation[0] > 0) {
      if (this.lift == 0) {
        this.altitude = 80;
        this.lift = 1;
      }
      if (this.power > 8) {
        this.power = 8;
      }
    }
  }

  void clearMotion() {
    this.velX = 0;
    this.velY = 0;
    this.angularX = 0;
    this.angularY = 0;
    this.bounceHeight = 0;
    this.altitude = 0;
  }

  void shiftMidfield(int key) {
    switch (key) {
      case 0:
        for (int slot = 5; slot < 11; slot++) {
          this.sprites[slot].destY = this.sprites[slot].y - 1650;
          this.sprites[slot].shifted = 1;
        }
        break;
      case 8:
        for (int slot = 5; slot < 11; slot++) {
          this.sprites[slot].destY = this.sprites[slot].y + 1650;
          this.sprites[slot].shifted = 1;
        }
        break;
      default:
        break;
    }
  }

  // The goal sounds (2 and 3) are only replaced when the whistle (5) is forced
  void setSoundType(int newType, boolean force) {
    if (this.soundType != 2 && this.soundType != 3 || newType == 5 && force) {
      this.soundType = newType;
      this.soundPlayed = 0;
      return;
    }
  }

  // Places the ball for the restart after an interruption
  void restartPlay() {
    this.lastCommand = 0;
    this.sprites[22].x = this.commandParams[0];
    this.sprites[22].y = this.commandParams[1];
    this.sprites[22].destX = this.commandParams[0];
    this.sprites[22].destY = this.commandParams[1];
    for (int idx = 0; idx < 22; idx++) {
      this.sprites[idx].active = false;
    }
    this.frozen = false;
    this.offsideCalled = false;
    if (this.sprites[22].destY == 7812 && this.sprites[22].destX == 2500
        || (this.commandParams[0] == 0 || this.commandParams[0] == 5000)
        && (this.commandParams[1] == 15625 || this.commandParams[1] == 0)) {
      this.resetTimer = 10;
      this.tactics[0] = 14;
      this.tactics[1] = 17;
      this.openPlay = false;
    } else if (this.command[0] == 7 && (this.commandParams[2] == 2 && this.sprites[22].y < 6696
        || this.commandParams[2] == 1 && this.sprites[22].y > 8928)) {
      this.resetTimer = 10;
      this.openPlay = false;
    } else {
      this.openPlay = true;
    }
    clearMotion();
    this.state = 0;
    this.ballOut = 0;
    this.kickReady = false;
    this.aimIndex = -1;
    this.delay = 0;
    if (this.commandParams[2] != 4 && this.commandParams[2] != 2) {
      this.commandParams[2] = this.commandParams[2] + 4;
    } else {
      this.commandParams[2] = this.commandParams[2] * 5;
    }
    if ((this.commandParams[2] == 10 || this.commandParams[2] == 5) && this.commandParams[1] != 7812) {
      this.slowdown = 25;
    }
  }

  // One step of the game loop
  public void update() {
    if (this.periodEnd < 0) {
      if (this.delay > 0) {
        this.delay--;
      } else {
        this.idleTicks++;
      }
      updateBall();
      moveSprites();
      moveCamera(true);
      updateOfficials();
      sortByDepth();
      return;
    }
    if (this.command[0] != 14 && this.resetTimer <= 0) {
      if (this.lastPos[0] == this.sprites[22].x && this.lastPos[1] == this.sprites[22].y) {
        this.stallTicks++;
        if (this.stallTicks > 200) {
          this.openPlay = true;
          this.commandParams[2] = 0;
          this.altitude = 0;
          this.state = 0;
        }
      } else {
        this.stallTicks = 0;
      }
      if (this.speedAccumulator > this.speedLevel) {
        this.speedAccumulator = Math.max(0, this.speedLevel - 6);
        this.subClock += this.speedLevel;
      } else {
        this.speedAccumulator++;
      }
      if (this.subClock >= 60) {
        this.subClock -= 60;
        this.clock++;
      }
    }
    if (this.periodEnd <= this.clock && this.openPlay) {
      if (this.delay == 0 && this.holdTimer == 0) {
        if (this.periodEnd < 90) {
          this.periodEnd = 90;
          this.command[0] = 14;
          this.commandParams[0] = 2500;
          this.commandParams[1] = 7812;
          if (this.isHome) {
            this.commandParams[2] = 1;
            this.command[1] = 0;
            this.command[2] = 5;
          } else {
            this.commandParams[2] = 2;
            this.command[1] = 1;
            this.command[2] = 5;
          }
          this.delay = 1;
        } else if (this.periodEnd + this.addedTime <= this.clock) {
          this.subClock = 0;
          this.delay = 50;
          this.periodEnd = -1;
          this.command[0] = 11;
        }
      } else if (this.periodEnd == 45) {
        this.periodEnd = 46;
      }
    }
    if (this.resetTimer > 0) {
      this.resetTimer--;
      if (this.resetTimer == 0) {
        if (this.sprites[22].y == 7812) {
          setupFormation(1 - this.command[1], 1 - (1 - this.command[1]));
        } else if (this.sprites[22].y < 7812 && this.sprites[22].y > 0) {
          setupFormation(5, 6);
          this.sprites[10].y = this.sprites[22].y + 1000;
          this.sprites[10].x = this.sprites[22].x;
        } else if (this.sprites[22].y > 7812 && this.sprites[22].y < 15625) {
          setupFormation(6, 5);
          this.sprites[21].y = this.sprites[22].y - 1000;
          this.sprites[21].x = this.sprites[22].x;
        } else if (this.sprites[22].y < 7812) {
          setupFormation(5, 4);
          this.sprites[10].y = this.sprites[22].y + 1000;
          this.sprites[10].x = this.sprites[22].x;
        } else {
          setupFormation(4, 5);
          this.sprites[21].y = this.sprites[22].y - 1000;
          this.sprites[21].x = this.sprites[22].x;
        }
      }
      this.camera.x = this.sprites[22].x;
      this.camera.y = this.sprites[22].y;
      return;
    }
    if (this.delay > 0) {
      if (this.delay == 5) {
        setSoundType(5, false);
      }
      this.delay++;
      if (this.delay == 25) {
        if (this.periodEnd == 120) {
          setSoundType(5, true);
          this.command[0] = 11;
          this.periodEnd = -1;
          return;
        }
        if (this.command[2] > 1) {
          this.command[0] = this.command[2];
        }
        restartPlay();
        this.command[2] = 1;
        this.holdTimer = 30;
        return;
      }
    }
    if (this.holdTimer > 0) {
      this.holdTimer--;
      if (this.holdTimer == 20) {
        setSoundType(5, true);
      }
      if (this.holdTimer == 0) {
        this.command[2] = 0;
      }
    }
    advanceAnimFrame();
    if (this.pauseTimer > 0) {
      this.pauseTimer--;
    }
    if (this.aimIndex > -1) {
      this.effectTimers[1] = this.effectTimers[0];
      if (this.effectTimers[0] > 0) {
        this.effectActive = true;
        this.effectTimers[0]--;
        if (this.effectTimers[0] == 0) {
          this.effectActive = false;
        }
      }
      adjustAim();
      updateAimTarget();
      this.gameTicks++;
      if (this.commandParams[2] == 121) {
        if (this.targetY != this.sprites[22].y
            && Math.abs((this.targetX - this.sprites[22].x) / (this.targetY - this.sprites[22].y)) < 1) {
          if (this.targetY < this.sprites[22].y) {
            this.sprites[this.activeIndex].animation[0] = 59;
          } else {
            this.sprites[this.activeIndex].animation[0] = 61;
          }
        } else {
          this.sprites[this.activeIndex].animation[0] = 57;
        }
      }
      if (this.kickDelay <= 0) {
        handleCommand(5);
      }
      this.kickDelay--;
      if (this.gameTicks <= 1) {
        return;
      }
      this.gameTicks = 0;
    } else if (this.effectTimers[0] > 0) {
      this.effectTimers[0]--;
    }
    if (this.effectActive && (this.effectTimers[0] == 0 || this.state != 1)) {
      this.effectActive = false;
    }
    moveSprites();
    updateBall();
    if (this.effectTimers[1] > 0) {
      if (this.state == -1) {
        this.effectActive = false;
      }
      updateBall();
      if (this.state != 1 && this.state != -1) {
        this.effectTimers[1] = 0;
      }
    }
    checkBallContact();
    moveCamera(false);
    updateOfficials();
    sortByDepth();
  }

  public void run() {
    this.halfSpeed = this.host.isHalfSpeed();
    while (Thread.currentThread() == this.thread) {
      long startTime = System.currentTimeMillis();
      update();
      notifyChanged(null);
      long elapsed = System.currentTimeMillis() - startTime;
      try {
        if (this.halfSpeed) {
          Thread.sleep(Math.max(1L, 200L - elapsed));
          continue;
        }
        Thread.sleep(Math.max(1L, 100L - elapsed));
        continue;
      } catch (InterruptedException e) {}
      break;
    }
  }

}
