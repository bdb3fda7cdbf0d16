/*
 * Renders a football match from the state of a GameEngine and forwards key presses and releases to
 * that engine as numbered commands. paint caches the Graphics and its DirectGraphics wrapper on
 * first use, then calls drawFrame. drawFrame recomputes team palettes when the engine sets ready,
 * clamps a camera, and runs drawPitch, which sets originX/originY and so must come before any
 * sprite is placed. It then draws markers, officials, photographers, players and ball in the
 * engine's sorted order, then the foreground goal and crowd, minimap, referee box, clock and
 * score, or a final-result overlay. World units (5000 x 15625) map onto a 320 x 600 pixel pitch
 * seen through a 96 x 65 view. Sprite banks are static and filled by loadSpriteBank before
 * construction; sounds are byte arrays played when the engine raises soundType.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.DeviceControl;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the match screen. It holds no match state of its own beyond the camera, palettes and
 * cached graphics, and reads everything else from the engine on each repaint.
 */
public class MatchCanvas extends GameScreen {

    /**
     * Engine whose fields are read on every frame and which receives all key commands; drawFrame
     * also clears its ready flag after consuming it.
     */
    GameEngine game;
    /**
     * Set on the first paint and reused afterwards, so all drawing helpers depend on paint having
     * run at least once.
     */
    Graphics canvasGraphics;
    DirectGraphics directGraphics;

    short paletteMask = -4096;
    int leftTeamId = 0;
    /**
     * Sixteen-entry palette passed to drawWithPalette for the player being drawn. drawPlayers
     * points it at a Football.paletyBASIC row and then writes entries 2, 4, 5, 6, 10 and 12 to 15
     * into that same row array.
     */
    short[] paletteBuffer = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    /**
     * Palette group of the player being drawn: 0 for sorted index 0, 3 for index 11, 1 for indices
     * 1 to 10 and 2 for indices 12 to 21.
     */
    int paletteGroup = 0;
    /**
     * Column and row used to read Football.paletyBASIC_Prebarveni for the current player; both are
     * recomputed for each player in drawPlayers.
     */
    int paletteVariant = 0;
    int paletteRow = 9;
    /**
     * One row per palette group. Column 0 is the paletyBASIC row, column 2 the team row and column
     * 3 the variant in paletyBASIC_Prebarveni; drawFrame rewrites these whenever game.ready is
     * set.
     */
    int[][] paletteTable = {
        {0, 0, 0, 0}, 
        {0, 0, 0, 0}, 
        {0, 0, 0, 0}, 
        {0, 0, 0, 0}
    };
    /**
     * Minimap dot colours for sprites 0 to 10 (leftColor) and 11 to 21 (rightColor). lineColor is
     * the blink colour for the active player's dot, and it becomes 0 when the left team's first
     * palette column is 0.
     */
    int leftColor = 16711680;
    int rightColor = 255;
    int lineColor = 16777215;

    IndexedSprite[] smallSprites;
    IndexedSprite[] refereeSprites;
    IndexedSprite[] playerSprites;
    IndexedSprite playerShadowSprite;
    IndexedSprite ballShadowSprite;
    IndexedSprite minimapSprite;
    IndexedSprite refereePictureSprite;
    IndexedSprite indicatorSprite;
    IndexedSprite bottomGoalSprite;
    IndexedSprite topGoalSprite;
    IndexedSprite tribuneSprite;
    String textBuffer = "";
    IndexedSprite[] ballSprites;
    IndexedSprite[] starSprites;
    IndexedSprite[] photographerSprites;
    IndexedSprite[] flagSprites;
    Image optionImage;

    
    /**
     * Localisation keys for drawRefereeMessage, indexed by message number. Messages 12 and 13 also
     * draw a filled card rectangle, and messages 0 to 3 use the medium font.
     */
    public static final String[] messageKeys = {
        "r0", "r1", "r2", "r3", "r4", "r5", "r6", "r7", "r8", "r9", "r10", "r11", "r12", "r13", "r14"
    };
    private static Font smallFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static Font mediumFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
    /**
     * Cleared by submitScore and set again by resetGame. While false, keyPressed stops after the
     * GameScreen key hook, and no game command is sent.
     */
    private boolean keysEnabled = true;
    private long submittedScore = 0;
    private String submittedName = "";
    /**
     * Camera position in world units, clamped in drawFrame and turned into the pixel origin by
     * drawPitch.
     */
    private int cameraX = 0;
    private int cameraY = 0;
    /**
     * Sound currently playing. playSound replaces it and type 0 clears it; hideNotify stops it.
     */
    Sound sound;
    /**
     * Raw sound data read by loadResource in the constructor; an entry stays null if its resource
     * fails to load.
     */
    byte[] soundDopad = null;
    byte[] soundGol = null;
    byte[] soundGolDostal = null;
    byte[] soundKop = null;
    byte[] soundPistalka = null;
    byte[] soundTyc = null;
    /**
     * Screen position of world point (0, 0), recomputed by drawPitch each frame and added to every
     * scaled world coordinate.
     */
    int originX = 0;
    int originY = 0;
    /**
     * Flipped on each frame that draws the active player's minimap dot, so the dot alternates
     * between lineColor and the team colour.
     */
    boolean blinkState = true;
    /**
     * Static sprite banks indexed 0 to 11, allocated lazily by loadSpriteBank and shared by every
     * MatchCanvas built afterwards.
     */
    static IndexedSprite[][] spriteBanks;
    static int bankCount = 12;

    /**
     * Copies references out of spriteBanks, so every bank used here must be loaded first. Any
     * exception, for example an unloaded bank or a missing image, ends the assignments at that
     * point and leaves the later fields null.
     */
    public MatchCanvas(Football game, GameEngine engine) {
        super(game);
        this.game = engine;
        
        try {
            smallSprites = spriteBanks[0];
            refereeSprites = spriteBanks[3];
            playerSprites = spriteBanks[4];
            ballSprites = spriteBanks[1];
            starSprites = spriteBanks[2];
            playerShadowSprite = new IndexedSprite(Image.createImage("/stinHrace.png"));
            ballShadowSprite = new IndexedSprite(Image.createImage("/stinMice.png"));
            minimapSprite = spriteBanks[6][0];
            bottomGoalSprite = spriteBanks[7][0];
            topGoalSprite = spriteBanks[8][0];
            photographerSprites = spriteBanks[5];
            refereePictureSprite = spriteBanks[10][0];
            flagSprites = spriteBanks[11];
            optionImage = Image.createImage("/option.png");
            indicatorSprite = new IndexedSprite(Image.createImage("/sip.png"));
            tribuneSprite = spriteBanks[9][0];
            soundDopad = loadResource("/dopad.sc");
            soundGol = loadResource("/gol_dal.sc");
            soundGolDostal = loadResource("/gol_dostal.sc");
            soundKop = loadResource("/kop.sc");
            soundPistalka = loadResource("/pistalka.sc");
            soundTyc = loadResource("/tyc.sc");
        } catch (Exception ex) {
        }
    }

    /**
     * Starts a new match through the engine. Keys are re-enabled only if startMatch returns
     * without throwing.
     */
    public void resetGame() {
        try {
            game.startMatch();
            keysEnabled = true;
        } catch (Exception ex) {
        }
    }

    /**
     * Any engine notification just schedules a repaint; the notification object itself is ignored.
     */
    public void notifyChanged(Object notification) {
        repaint();
    }

    /**
     * Repaint entry point. Exceptions are swallowed, so a failing frame draws partly and the next
     * repaint tries again.
     */
    public void paint(Graphics graphics) {
        try {
            // Caches the first Graphics given to paint; later calls draw through the cached
            // objects, not through the argument.
            if (canvasGraphics == null || directGraphics == null) {
                canvasGraphics = graphics;
                directGraphics = DirectUtils.getDirectGraphics(graphics);
            }
            drawFrame();
            // soundPlayed works as a latch. The engine raises soundType with soundPlayed at 0, the
            // first paint after that bumps it and plays once, and later repaints skip it until the
            // engine resets the latch.
            if (game.soundType != 0 && game.soundPlayed == 0) {
                game.soundPlayed++;
                playSound(game.soundType);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws sprite 22 (the ball), its shadow and, while aiming, the kick arrow. The carried flag
     * splits the callers: a ball with no animation and no dive state is drawn only by
     * carried=false calls, and any other ball only by carried=true calls from the player code,
     * which pass a pixel offset.
     */
    private void drawBall(boolean carried, int offsetX, int offsetY) {
        int screenX;
        int screenY;
        try {
            if (game.sprites[22].animation[0] == 0 && game.sprites[22].dive[1] == 0) {
                if (carried) {
                    return;
                }
            } else if (!carried) {
                return;
            }
            // world coordinates (5000 x 15625) scaled to the 320 x 600 pitch
            screenX = originX + game.sprites[22].x * 320 / 5000;
            // Example: world (2500, 7812) lands at originX + 160 and originY + 299, the pitch
            // centre.
            screenY = originY + game.sprites[22].y * 600 / 15625;
            int spriteIndex = game.sprites[22].frame;
            // The altitude bands pick a frame set: below 50 the base frame, 50 to 249 adds 3, 250
            // to 749 adds 6, and 750 or more adds 9.
            if (game.altitude >= 50) {
                if (game.altitude < 250) {
                    spriteIndex += 3;
                } else if (game.altitude < 750) {
                    spriteIndex += 6;
                } else {
                    spriteIndex += 9;
                }
            }
            // The shadow moves away from the pitch centre (2500, 7812) in proportion to altitude.
            // Example: x = 5000 and altitude 1000 give 25 * 1000 * 320 / 200000 = 40 px.
            int shadowX = (game.sprites[22].x - 2500) / 100 * game.altitude * 320 / 200000;
            int shadowY = (game.sprites[22].y - 7812) / 100 * game.altitude * 600 / 625000;
            // The ball is raised by absY. Below the centre line the shadow offset shadowY - absY
            // is 0, so the shadow stays put; above the centre line it is 2 * shadowY.
            int absY = Math.abs(shadowY);
            ballShadowSprite.drawRegion(directGraphics, screenX - 5 + 2 + shadowX + offsetX, screenY - 5 + 2 + shadowY - absY + offsetY, 5, 5, 0, 15);
            ballSprites[spriteIndex].drawRegion(directGraphics, screenX - 5 + offsetX, screenY - 5 - absY + offsetY, 11, 11, 0, 15);
            
            // aiming arrow around the ball
            if (game.aimIndex >= 0) {
                // The CIRCLE_POINTS indices wrap modulo 32, where 8 steps is a quarter turn. The
                // tip (cx, cy) is one fifth of the circle point, and the side points a quarter
                // turn either side are scaled by 1 / spanDiv.
                int aim = game.aimIndex;
                int cx = screenX + GameEngine.CIRCLE_POINTS[aim][0] / 5;
                int cy = screenY + GameEngine.CIRCLE_POINTS[aim][1] / 5;
                // power must be from 1 to 60 so that spanDiv is non-zero. Otherwise the division
                // throws, the outer catch ends the call and no arrow is drawn. Example: power 30
                // gives spanDiv 2, so the side points sit at half the circle radius.
                int spanDiv = 60 / game.power;
                // lift widens the arrow: b and e are pushed from the tip along the side directions
                // by spread / 90 of the circle point.
                int spread = 2 * game.lift;
                int ax;
                int ay;
                int bx;
                int by;
                
                // aim - 8 for aim 8 and above, otherwise aim + 24: both are the point a quarter
                // turn back, (aim - 8) mod 32.
                if (aim >= 8) {
                    ax = screenX + GameEngine.CIRCLE_POINTS[aim - 8][0] / spanDiv;
                    ay = screenY + GameEngine.CIRCLE_POINTS[aim - 8][1] / spanDiv;
                    bx = cx + spread * GameEngine.CIRCLE_POINTS[aim - 8][0] / 90;
                    by = cy + spread * GameEngine.CIRCLE_POINTS[aim - 8][1] / 90;
                } else {
                    ax = screenX + GameEngine.CIRCLE_POINTS[aim + 24][0] / spanDiv;
                    ay = screenY + GameEngine.CIRCLE_POINTS[aim + 24][1] / spanDiv;
                    bx = cx + spread * GameEngine.CIRCLE_POINTS[aim + 24][0] / 90;
                    by = cy + spread * GameEngine.CIRCLE_POINTS[aim + 24][1] / 90;
                }
                
                int dx;
                int dy;
                int ex;
                int ey;
                
                // Mirror of the branch above, picking the point a quarter turn forward, (aim + 8)
                // mod 32.
                if (aim > 23) {
                    dx = screenX + GameEngine.CIRCLE_POINTS[aim - 24][0] / spanDiv;
                    dy = screenY + GameEngine.CIRCLE_POINTS[aim - 24][1] / spanDiv;
                    ex = cx + spread * GameEngine.CIRCLE_POINTS[aim - 24][0] / 90;
                    ey = cy + spread * GameEngine.CIRCLE_POINTS[aim - 24][1] / 90;
                } else {
                    dx = screenX + GameEngine.CIRCLE_POINTS[aim + 8][0] / spanDiv;
                    dy = screenY + GameEngine.CIRCLE_POINTS[aim + 8][1] / spanDiv;
                    ex = cx + spread * GameEngine.CIRCLE_POINTS[aim + 8][0] / 90;
                    ey = cy + spread * GameEngine.CIRCLE_POINTS[aim + 8][1] / 90;
                }
                
                try {
                    canvasGraphics.setColor(255);
                    // Comparing the side points' screen y chooses which spread point the three
                    // back lines fan from, depending on the arrow's on-screen orientation.
                    if (dy < ay) {
                        canvasGraphics.drawLine(ex, ey, cx, cy);
                        canvasGraphics.drawLine(ex, ey, dx, dy);
                        canvasGraphics.drawLine(ex, ey, ax, ay);
                    } else {
                        canvasGraphics.drawLine(bx, by, cx, cy);
                        canvasGraphics.drawLine(bx, by, dx, dy);
                        canvasGraphics.drawLine(bx, by, ax, ay);
                    }
                    // The two tip lines turn red while effectActive is set or slowdown is above
                    // 10, and stay black otherwise.
                    if (!game.effectActive && game.slowdown <= 10) {
                        canvasGraphics.setColor(0);
                    } else {
                        canvasGraphics.setColor(0xff0000);
                    }
                    canvasGraphics.drawLine(ax, ay, cx, cy);
                    canvasGraphics.drawLine(dx, dy, cx, cy);
                } catch (Exception e) {
                }
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Draws a stretched shadow for a figure at the given screen point. The shadow points away from
     * the pitch centre (2500, 7812), and each of the four quadrants picks its own flip and anchor.
     * Width grows from 2 at the centre to 28 at a side line, and height from 2 to 22 at an end
     * line.
     */
    private void drawShadow(int screenX, int screenY, int worldX, int worldY) {
        if (worldX > 2500) {
            if (worldY > 7812) {
                int shadowWidth = 2 + (worldX - 2500) * 2 * 26 / 5000;
                int shadowHeight = 2 + (worldY - 7812) * 2 * 20 / 15625;
                // Larger shadows get a lower shade value, clamped to 5..15. Example: at the centre
                // w = h = 2 gives 16 - 13 * 4 / 50 = 15, and at a corner w = 28, h = 22 gives 3,
                // which is clamped to 5.
                int shade = 16 - 13 * (shadowWidth + shadowHeight) / 50;
                if (shade > 15) {
                    shade = 15;
                } else if (shade < 5) {
                    shade = 5;
                }
                if (shadowWidth > 0 && shadowHeight > 0) {
                    playerShadowSprite.drawRegion(directGraphics, screenX - 1, screenY - 1, shadowWidth, shadowHeight, DirectGraphics.FLIP_VERTICAL, shade);
                }
            } else {
                int shadowWidth = 2 + (worldX - 2500) * 2 * 26 / 5000;
                int shadowHeight = 2 + (7812 - worldY) * 2 * 20 / 15625;
                int shade = 16 - 13 * (shadowWidth + shadowHeight) / 50;
                if (shade > 15) {
                    shade = 15;
                } else if (shade < 5) {
                    shade = 5;
                }
                if (shadowWidth > 0 && shadowHeight > 0) {
                    // Bottom-aligns the shadow: its top is screenY - 6 + (7 - h), so shorter
                    // shadows keep the same lower edge.
                    playerShadowSprite.drawRegion(directGraphics, screenX - 1, screenY - 7 + 1 + (7 - shadowHeight), shadowWidth, shadowHeight, DirectGraphics.FLIP_HORIZONTAL | DirectGraphics.FLIP_VERTICAL, shade);
                }
            }
        } else if (worldY > 7812) {
            int shadowWidth = 2 + (2500 - worldX) * 2 * 26 / 5000;
            int shadowHeight = 2 + (worldY - 7812) * 2 * 20 / 15625;
            int shade = 16 - 13 * (shadowWidth + shadowHeight) / 50;
            if (shade > 15) {
                shade = 15;
            } else if (shade < 5) {
                shade = 5;
            }
            if (shadowWidth > 0 && shadowHeight > 0) {
                // -16 + 1 + 14 is -1, so the shadow ends at screenX - 1 and extends leftwards by
                // its width.
                playerShadowSprite.drawRegion(directGraphics, screenX - 16 + 1 + 14 - shadowWidth, screenY - 1, shadowWidth, shadowHeight, 0, shade);
            }
        } else {
            int shadowWidth = 2 + (2500 - worldX) * 2 * 26 / 5000;
            int shadowHeight = 2 + (7812 - worldY) * 2 * 20 / 15625;
            int shade = 16 - 13 * (shadowWidth + shadowHeight) / 50;
            if (shade > 15) {
                shade = 15;
            } else if (shade < 5) {
                shade = 5;
            }
            if (shadowWidth > 0 && shadowHeight > 0) {
                playerShadowSprite.drawRegion(directGraphics, screenX - 16 + 1 + 14 - shadowWidth, screenY - 7 + 1 + (7 - shadowHeight), shadowWidth, shadowHeight, DirectGraphics.FLIP_HORIZONTAL, shade);
            }
        }
    }

    /**
     * Draws a marker over sprite index, 10 px left of and 5 px above its pitch point. offset
     * selects a frame set (0, 3, 6 or 9 in drawFrame) that is added to the engine's animFrame.
     */
    void drawStar(int index, int offset) {
        int x = originX + game.sprites[index].x * 320 / 5000;
        int y = originY + game.sprites[index].y * 600 / 15625;
        int frame = game.animFrame + offset;
        starSprites[frame].drawWithPalette(directGraphics, x - 10, y - 5, Football.hvezdy, 0);
    }

    /**
     * Draws a photographer anchored 8 px left of and 16 px above its point. The flash is a 3 px
     * filled circle, placed relative to the sprite's top-left, in the current graphics colour that
     * drawPlayers sets beforehand.
     */
    private void drawPhotographer(int x, int y, int index, int transform, boolean flash, int flashX, int flashY) {
        photographerSprites[index].drawWithPalette(directGraphics, x - 8, y - 16, Football.fot, transform);
        if (flash) {
            canvasGraphics.fillArc(x - 8 + flashX, y - 16 + flashY, 3, 3, 0, 360);
        }
    }

    /**
     * Draws three officials, then two photographers, then 23 entries in the order of
     * game.sortedIndex. Figures are culled unless their point is within x -40..136 and y -40..105,
     * a 40 px margin around the 96 x 65 view.
     */
    private void drawPlayers() {
        int screenX;
        int screenY;
        try {
            int i;
            for (i = 0; i < 3; i++) {
                screenX = originX + game.officials[i].x * 320 / 5000;
                screenY = originY + game.officials[i].y * 600 / 15625;
                if (screenX >= -40 && screenX <= 136 && screenY >= -40 && screenY <= 105) {
                    // Nine animation frames per facing.
                    int frame = game.officials[i].facing * 9 + game.officials[i].frame;
                    // While the engine delay runs, officials 0 and 2 show a pose chosen by
                    // command[1]. FLIP_HORIZONTAL * i / 2 gives no flip for i = 0 and a full
                    // horizontal flip for i = 2.
                    if (game.delay > 0 && i != 1) {
                        int palOffset = 19 + game.command[1] * 5;
                        refereeSprites[palOffset].drawWithPalette(directGraphics, screenX - 8, screenY - 16, Football.paletaRozhodci, DirectGraphics.FLIP_HORIZONTAL * i / 2);
                    } else {
                        smallSprites[frame].drawWithPalette(directGraphics, screenX - 8, screenY - 16, Football.paletaRozhodci, 0);
                    }
                    drawShadow(screenX, screenY, game.officials[i].x, game.officials[i].y);
                }
            }
            canvasGraphics.setColor(0xffffff);
            for (i = 0; i < 2; i++) {
                screenX = originX + game.photographers[i].x * 320 / 5000;
                screenY = originY + game.photographers[i].y * 600 / 15625;
                if (screenX >= -40 && screenX <= 136 && screenY >= -40 && screenY <= 105) {
                    boolean flash = false;
                    if (game.photographers[i].active) {
                        flash = true;
                    }
                    // Frames -2, -1, 1 and 2 select photographer sprite 1 or 0 with or without a
                    // flip, plus the matching flash offset. Any other frame draws no sprite, but
                    // the shadow below is still drawn.
                    switch (game.photographers[i].frame) {
                        case -2:
                            drawPhotographer(screenX, screenY, 1, DirectGraphics.FLIP_HORIZONTAL, flash, 6, 2);
                            break;
                        case -1:
                            drawPhotographer(screenX, screenY, 0, 0, flash, 4, 2);
                            break;
                        case 1:
                            drawPhotographer(screenX, screenY, 0, DirectGraphics.FLIP_HORIZONTAL, flash, 10, 2);
                            break;
                        case 2:
                            drawPhotographer(screenX, screenY, 1, 0, flash, 8, 2);
                    }
                    drawShadow(screenX, screenY, game.photographers[i].x, game.photographers[i].y);
                }
            }
        } catch (Exception ex) {
        }
        // entries in draw order; index 22 is the ball
        for (int x = 0; x <= 22; x++) {
            // Each entry has its own try, so a failed draw skips only that entry.
            try {
                int offset = 0;
                if (game.sortedIndex[x] == 22) {
                    // The ball is drawn here, at its depth in the order, only when altitude is at
                    // most 240 and ballOut is not negative. drawCrowd(true) covers the
                    // complementary case on top of everything. A cooldown of -100 on sprite 0
                    // lifts it 8 px.
                    if (game.altitude <= 240 && game.ballOut >= 0) {
                        if (game.sprites[0].cooldown == -100) {
                            drawBall(false, 0, -8);
                        } else {
                            drawBall(false, 0, 0);
                        }
                    }
                } else {
                    // Sprites with two or more cards are neither drawn here nor shown on the
                    // minimap.
                    if (game.sprites[game.sortedIndex[x]].cards <= 1) {
                        if (game.sortedIndex[x] == 0) {
                            paletteGroup = 0;
                        } else if (game.sortedIndex[x] == 11) {
                            paletteGroup = 3;
                        } else if (game.sortedIndex[x] < 11) {
                            paletteGroup = 1;
                        } else {
                            paletteGroup = 2;
                        }
                        paletteBuffer = Football.paletyBASIC[paletteTable[paletteGroup][0]];
                        // These index and team combinations take paletyBASIC row 1 unchanged:
                        // teamA 0 for indices 4, 6 and 8, teamB 0 for 14, 16 and 18, teamA 2 for
                        // index 0, and teamB 2 for index 11. All other players get entries 2, 5
                        // and 6 from their hair colour.
                        if (game.teamA == 0 && (game.sortedIndex[x] == 6 || game.sortedIndex[x] == 8 || game.sortedIndex[x] == 4) || game.teamB == 0 && (game.sortedIndex[x] == 18 || game.sortedIndex[x] == 16 || game.sortedIndex[x] == 14) || game.teamA == 2 && game.sortedIndex[x] == 0 || game.teamB == 2 && game.sortedIndex[x] == 11) {
                            paletteBuffer = Football.paletyBASIC[1];
                        } else {
                            paletteBuffer[2] = Football.paletyVlasy[game.hairColours[game.sortedIndex[x]]][0];
                            paletteBuffer[5] = Football.paletyVlasy[game.hairColours[game.sortedIndex[x]]][1];
                            paletteBuffer[6] = Football.paletyVlasy[game.hairColours[game.sortedIndex[x]]][2];
                        }
                        paletteRow = paletteTable[paletteGroup][2];
                        paletteVariant = paletteTable[paletteGroup][3];
                        // Groups 0 and 3 read their variant from column 0 of their team's entry
                        // and then use row 9. Variant 3 is used instead when either minimap colour
                        // is 0xffff00 and that row 9 entry starts with 2.
                        if (paletteGroup == 0 || paletteGroup == 3) {
                            paletteVariant = Football.paletyBASIC_Prebarveni[paletteTable[paletteGroup][2]][paletteTable[paletteGroup][3]][0];
                            if ((leftColor == 0xffff00 || rightColor == 0xffff00) && Football.paletyBASIC_Prebarveni[9][Football.paletyBASIC_Prebarveni[paletteTable[paletteGroup][2]][paletteTable[paletteGroup][3]][0]][0] == 2) {
                                paletteVariant = 3;
                            }
                            paletteRow = 9;
                        }
                        // Entries 4, 10 and 12 to 15 come from columns 1 to 6 of the chosen row
                        // and variant.
                        paletteBuffer[4] = Football.paletyBASIC_Prebarveni[paletteRow][paletteVariant][1];
                        paletteBuffer[10] = Football.paletyBASIC_Prebarveni[paletteRow][paletteVariant][2];
                        paletteBuffer[12] = Football.paletyBASIC_Prebarveni[paletteRow][paletteVariant][3];
                        paletteBuffer[13] = Football.paletyBASIC_Prebarveni[paletteRow][paletteVariant][4];
                        paletteBuffer[14] = Football.paletyBASIC_Prebarveni[paletteRow][paletteVariant][5];
                        paletteBuffer[15] = Football.paletyBASIC_Prebarveni[paletteRow][paletteVariant][6];
                        int frameIndex = game.sprites[game.sortedIndex[x]].facing * 9 + game.sprites[game.sortedIndex[x]].frame;
                        screenX = originX + game.sprites[game.sortedIndex[x]].x * 320 / 5000;
                        screenY = originY + game.sprites[game.sortedIndex[x]].y * 600 / 15625;
                        if (screenX >= -40 && screenX <= 136 && screenY >= -40 && screenY <= 105) {
                            // dive[2] is the dive direction: -1 mirrors the sprite, and it also
                            // flips the sign of the ball's x offset below.
                            if (game.sprites[game.sortedIndex[x]].dive[2] == -1) {
                                offset = DirectGraphics.FLIP_HORIZONTAL;
                            }
                            // Diving pose from playerSprites by raw frame. Sorted index 0 is drawn
                            // after the ball, using frame + 14, so its sprite covers the ball;
                            // other divers are drawn before it. The ball offset is looked up
                            // through DIVES[dive[1]][0][dive[0]] into DIVE_BALL_OFFSETS.
                            if (game.sprites[game.sortedIndex[x]].dive[0] > 0) {
                                if (game.sortedIndex[x] > 0) {
                                    playerSprites[game.sprites[game.sortedIndex[x]].frame].drawWithPalette(directGraphics, screenX - 9, screenY - 16, paletteBuffer, offset);
                                }
                                if (game.sprites[22].dive[1] != 0) {
                                    drawBall(true, game.sprites[game.sortedIndex[x]].dive[2] * GameEngine.DIVE_BALL_OFFSETS[GameEngine.DIVES[game.sprites[game.sortedIndex[x]].dive[1]][0][game.sprites[game.sortedIndex[x]].dive[0]]][0], GameEngine.DIVE_BALL_OFFSETS[GameEngine.DIVES[game.sprites[game.sortedIndex[x]].dive[1]][0][game.sprites[game.sortedIndex[x]].dive[0]]][1]);
                                }
                                if (game.sortedIndex[x] == 0) {
                                    playerSprites[game.sprites[game.sortedIndex[x]].frame + 14].drawWithPalette(directGraphics, screenX - 9, screenY - 16, paletteBuffer, offset);
                                }
                            } else if (game.sprites[game.sortedIndex[x]].frame != 55 && game.sprites[game.sortedIndex[x]].frame != 54) {
                                // Frames 56 to 72 hold the ball: it is drawn first, at a per-frame
                                // offset, then the figure over it. On the right half (x > 2500)
                                // the sprite is mirrored and the x offset negated. Example: frame
                                // 57 there puts the ball at (+3, -15).
                                if (game.sprites[game.sortedIndex[x]].frame > 55 && game.sprites[game.sortedIndex[x]].frame < 73) {
                                    int direction = 1;
                                    if (game.sprites[game.sortedIndex[x]].x > 2500) {
                                        offset = DirectGraphics.FLIP_HORIZONTAL;
                                        direction = -1;
                                    }
                                    int dx0 = 0;
                                    int dy0 = 0;
                                    int dx;
                                    int dy;
                                    switch (game.sprites[game.sortedIndex[x]].frame) {
                                        case 56: 
                                            dx = 5;
                                            dy = -8;
                                            break;
                                        case 57: 
                                            dx = -3;
                                            dy = -15;
                                            break;
                                        case 59: 
                                            dx = -2;
                                            dy = -13;
                                            break;
                                        default: 
                                            dx = -4;
                                            dy = -12;
                                    }
                                    drawBall(true, direction * dx, dy);
                                    smallSprites[game.sprites[game.sortedIndex[x]].frame].drawWithPalette(directGraphics, screenX - 8, screenY - 16, paletteBuffer, offset);
                                } else if (game.sprites[game.sortedIndex[x]].frame < 100) {
                                    smallSprites[frameIndex].drawWithPalette(directGraphics, screenX - 8, screenY - 16, paletteBuffer, 0);
                                } else {
                                    screenX += game.sprites[game.sortedIndex[x]].slideX;
                                    screenY += game.sprites[game.sortedIndex[x]].slideY;
                                    int idx;
                                    if (game.sprites[game.sortedIndex[x]].frame > 200) {
                                        idx = game.sprites[game.sortedIndex[x]].frame - 100;
                                    } else {
                                        idx = game.sprites[game.sortedIndex[x]].facing * 5 + game.sprites[game.sortedIndex[x]].frame;
                                    }
                                    refereeSprites[idx - 100].drawWithPalette(directGraphics, screenX - 8, screenY - 16, paletteBuffer, 0);
                                }
                            } else {
                                smallSprites[game.sprites[game.sortedIndex[x]].frame].drawWithPalette(directGraphics, screenX - 8, screenY - 16, paletteBuffer, 0);
                            }
                            drawShadow(screenX, screenY, game.sprites[game.sortedIndex[x]].x, game.sprites[game.sortedIndex[x]].y);
                        }
                    }
                }
            } catch (Exception ex) {
                game.sprites[x].direction = 0;
            }
        }
    }

    /**
     * Clears the view to grass, sets the pixel origin from the camera, then draws stripes and
     * markings. Example: camera (2500, 7812) gives originX -112 and originY -267, so the centre
     * spot sits at (48, 33), mid-screen.
     */
    private void drawPitch() {
        canvasGraphics.setColor(8109369);
        canvasGraphics.fillRect(0, 0, getWidth(), getHeight());
        originX = -cameraX * 320 / 5000 + 48;
        originY = -cameraY * 600 / 15625 + 32;
        int left = originX;
        int right = 320 + originX;
        int top = originY;
        int bottom = 600 + originY;
        int centerX = originX + 160;
        int centerY = originY + 300;
        canvasGraphics.setColor(5420354);
        int row;
        // darker grass stripes
        for (row = 0; row < 12; row++) {
            if (0 <= top + 2 * row * 50 + 50 && top + 2 * row * 50 <= 65) {
                canvasGraphics.fillRect(Math.max(left, 0), top + 2 * row * 50, Math.min(right, 96), 50);
            }
        }
        canvasGraphics.setColor(0xffffff);
        // The touch, goal and halfway lines are drawn only when on screen and are clamped to the
        // 96 x 65 view. The arcs and boxes below are drawn unconditionally and left to clipping.
        if (0 <= left && left <= 96) {
            canvasGraphics.drawLine(left, Math.max(top, 0), left, Math.min(bottom, 65));
        }
        if (0 <= right && right <= 96) {
            canvasGraphics.drawLine(right, Math.max(top, 0), right, Math.min(bottom, 65));
        }
        if (0 <= top && top <= 65) {
            canvasGraphics.drawLine(Math.max(left, 0), top, Math.min(right, 96), top);
        }
        if (0 <= bottom && bottom <= 65) {
            canvasGraphics.drawLine(Math.max(left, 0), bottom, Math.min(right, 96), bottom);
        }
        if (0 <= centerY && centerY <= 65) {
            canvasGraphics.drawLine(Math.max(left, 0), centerY, Math.min(right, 96), centerY);
        }
        canvasGraphics.fillArc(centerX - 3, centerY - 3, 6, 6, 0, 360);
        canvasGraphics.drawArc(centerX - 35, centerY - 35, 70, 70, 0, 360);
        // The background goal and stands go over the centre markings but under the penalty boxes
        // drawn next.
        drawCrowd(false);
        // Goal areas span x 111..209 and are 34 px deep. Penalty areas span x 76..244 and are 69
        // px deep, with spots 52 px from each goal line and 118-degree arcs outside the area. The
        // last four arcs are 8 px corner quarters.
        canvasGraphics.drawLine(originX + 192 + 17, bottom, originX + 192 + 17, bottom - 34);
        canvasGraphics.drawLine(originX + 128 - 17, bottom, originX + 128 - 17, bottom - 34);
        canvasGraphics.drawLine(originX + 192 + 17, top, originX + 192 + 17, top + 34);
        canvasGraphics.drawLine(originX + 128 - 17, top, originX + 128 - 17, top + 34);
        canvasGraphics.drawLine(originX + 192 + 17, top + 34, originX + 128 - 17, top + 34);
        canvasGraphics.drawLine(originX + 192 + 17, bottom - 34, originX + 128 - 17, bottom - 34);
        canvasGraphics.drawLine(originX + 192 + 52, bottom, originX + 192 + 52, bottom - 52 - 17);
        canvasGraphics.drawLine(originX + 128 - 52, bottom, originX + 128 - 52, bottom - 52 - 17);
        canvasGraphics.drawLine(originX + 192 + 52, top, originX + 192 + 52, top + 52 + 17);
        canvasGraphics.drawLine(originX + 128 - 52, top, originX + 128 - 52, top + 52 + 17);
        canvasGraphics.drawLine(originX + 192 + 52, top + 52 + 17, originX + 128 - 52, top + 52 + 17);
        canvasGraphics.drawLine(originX + 192 + 52, bottom - 52 - 17, originX + 128 - 52, bottom - 52 - 17);
        canvasGraphics.fillArc(originX + 160 - 3, bottom - 52 - 3, 6, 6, 0, 360);
        canvasGraphics.fillArc(originX + 160 - 3, top + 52 - 3, 6, 6, 0, 360);
        canvasGraphics.drawArc(originX + 160 - 35, top + 52 - 35, 70, 70, 212, 118);
        canvasGraphics.drawArc(originX + 160 - 35, bottom - 52 - 35, 70, 70, 31, 118);
        canvasGraphics.drawArc(right - 8, top - 8, 16, 16, 180, 90);
        canvasGraphics.drawArc(left - 8, bottom - 8, 16, 16, 0, 90);
        canvasGraphics.drawArc(right - 8, bottom - 8, 16, 16, 90, 90);
        canvasGraphics.drawArc(left - 8, top - 8, 16, 16, 270, 90);
    }

    /**
     * Called twice per frame: false for background parts, true for foreground parts. Bands are set
     * by cameraY: above 10416 the bottom goal is drawn in the foreground pass only; below 5208 the
     * top goal is drawn in the background pass, and the stands are drawn in both passes.
     */
    private void drawCrowd(boolean foreground) {
        int top = originY;
        int bottom = 600 + originY;
        try {
            if (cameraY > 10416) {
                if (foreground) {
                    bottomGoalSprite.drawWithPalette(directGraphics, originX + 160 - 33, bottom - 20, Football.paletaBr1, 0);
                }
            } else if (cameraY < 5208) {
                if (!foreground) {
                    topGoalSprite.drawWithPalette(directGraphics, originX + 160 - 33, top - 27, Football.paletaBr2, 0);
                }
                for (int i = 0; i < 12; i++) {
                    // Twelve stand sprites 39 px apart, centred on the pitch, drawn only when the
                    // left edge falls within -40..97.
                    if (originX + 160 - (6 - i) * 39 > -40 && originX + 160 - (6 - i) * 39 < 97) {
                        tribuneSprite.drawWithPalette(directGraphics, originX + 160 - (6 - i) * 39, top - 80, Football.trib, 0);
                    }
                }
            }
        } catch (Exception ex) {
        }
        // The complement of the test in drawPlayers: a high ball or a negative ballOut is drawn
        // here, above the crowd and goals.
        if (foreground && (game.altitude > 240 || game.ballOut < 0)) {
            drawBall(false, 0, 0);
        }
    }

    /**
     * Draws a referee message box spanning x 38..94 and y 11..63 with a blended ARGB fill. The
     * text is centred at x 67 with its bottom at y 61, and a key with no property is shown as the
     * raw key.
     */
    void drawRefereeMessage(int messageIndex) {
        try {
            int boxLeft = 38;
            int boxTop = 11;
            int boxWidth = 96 - boxLeft - 2;
            int boxHeight = 65 - boxTop - 2;
            canvasGraphics.setColor(12713728);
            canvasGraphics.drawRect(boxLeft, boxTop, boxWidth, boxHeight);
            canvasGraphics.setColor(0);
            canvasGraphics.drawRect(boxLeft - 1, boxTop - 1, boxWidth + 2, boxHeight + 2);
            directGraphics.setARGBColor(1342234077);
            canvasGraphics.fillRect(boxLeft, boxTop, boxWidth, boxHeight);
            // Messages 12 and 13 show a filled card in one of two colours; every other message
            // shows the indicator sprite, turned 180 degrees unless command[1] is 1.
            if (messageIndex == 12 || messageIndex == 13) {
                if (messageIndex == 12) {
                    canvasGraphics.setColor(16776960);
                } else {
                    canvasGraphics.setColor(16711680);
                }
                canvasGraphics.fillRoundRect(boxLeft + boxWidth - 15, boxTop + 8, 12, 20, 3, 3);
            } else {
                indicatorSprite.drawRegion(directGraphics, boxLeft + boxWidth - 15, boxTop + 4, 5, 15, 180 * (1 - game.command[1]), 15);
            }
            canvasGraphics.setColor(16711680);
            if (messageIndex < 4) {
                canvasGraphics.setFont(mediumFont);
            } else {
                canvasGraphics.setFont(smallFont);
            }
            refereePictureSprite.drawWithPalette(directGraphics, boxLeft + 8, boxTop + 2, Football.rozh, 0);
            canvasGraphics.drawString(localize(messageKeys[messageIndex]), (boxLeft + 96) / 2, 61, Graphics.BOTTOM | Graphics.HCENTER);
        } catch (Exception ex) {
        }
    }

    public void drawFrame() {
        int rowIndex;
        // recompute team palettes and minimap colours
        if (game.ready) {
            // Row of paletteTable that takes alternate colours on a kit clash: 2 for home, 1
            // otherwise.
            rowIndex = 2;
            if (!game.isHome) {
                rowIndex = 1;
            }
            canvasGraphics.setClip(0, 0, getWidth(), getHeight());
            int row;
            for (row = 0; row < 4; row++) {
                paletteTable[row][0] = 0;
            }
            // Teams 5 and 6 change the paletyBASIC row for both groups of their side; every other
            // team uses row 0.
            switch (game.teamA) {
                case 5: 
                    paletteTable[0][0] = 2;
                    paletteTable[1][0] = 2;
                    break;
                case 6: 
                    paletteTable[0][0] = 1;
                    paletteTable[1][0] = 1;
            }
            switch (game.teamB) {
                case 5: 
                    paletteTable[2][0] = 2;
                    paletteTable[3][0] = 2;
                    break;
                case 6: 
                    paletteTable[2][0] = 1;
                    paletteTable[3][0] = 1;
            }
            paletteTable[0][2] = game.teamA;
            paletteTable[0][3] = 0;
            paletteTable[1][2] = game.teamA;
            paletteTable[1][3] = 0;
            paletteTable[2][2] = game.teamB;
            paletteTable[2][3] = 0;
            paletteTable[3][2] = game.teamB;
            paletteTable[3][3] = 0;
            // On a clash (same first column for both teams), the chosen row switches to team 8 if
            // that value is 2, and otherwise to variant 1.
            if (Football.paletyBASIC_Prebarveni[game.teamA][0][0] == Football.paletyBASIC_Prebarveni[game.teamB][0][0]) {
                if (Football.paletyBASIC_Prebarveni[game.teamA][0][0] == 2) {
                    paletteTable[rowIndex][2] = 8;
                    paletteTable[rowIndex][3] = 0;
                } else {
                    paletteTable[rowIndex][3] = 1;
                }
            }
            // Minimap colours follow the first column of rows 1 and 2: 0 gives white, or 0xffff00
            // for team 0; 1 gives blue; 2 gives red. Only the left side changes lineColor.
            lineColor = 0xffffff;
            switch (Football.paletyBASIC_Prebarveni[paletteTable[1][2]][paletteTable[1][3]][0]) {
                case 0: 
                    if (paletteTable[1][2] == 0) {
                        leftColor = 0xffff00;
                    } else {
                        leftColor = 0xffffff;
                    }
                    lineColor = 0;
                    break;
                case 1: 
                    leftColor = 255;
                    break;
                case 2: 
                    leftColor = 0xff0000;
            }
            switch (Football.paletyBASIC_Prebarveni[paletteTable[2][2]][paletteTable[2][3]][0]) {
                case 0: 
                    if (paletteTable[2][2] == 0) {
                        rightColor = 0xffff00;
                    } else {
                        rightColor = 0xffffff;
                    }
                    break;
                case 1: 
                    rightColor = 255;
                    break;
                case 2: 
                    rightColor = 0xff0000;
            }
            game.ready = false;
        }
        // Transition: 30 black columns 4 px apart, with bar widths 4 / resetTimer and 4 * (6 -
        // resetTimer) / 6. Example: timer 2 gives 2 px bars, timer 1 fills each column completely,
        // and timer 5 draws nothing.
        if (game.resetTimer > 0) {
            canvasGraphics.setColor(0);
            rowIndex = 4;
            for (int i = 0; i < 30; i++) {
                canvasGraphics.fillRect(i * rowIndex, 0, rowIndex / game.resetTimer, getHeight());
                canvasGraphics.fillRect(i * rowIndex, 0, rowIndex * (6 - game.resetTimer) / 6, getHeight());
            }
        } else {
            // Camera is the engine camera moved 150 units left, clamped to x 47..4719 and y
            // -989..15547.
            cameraX = game.camera.x - 150;
            cameraY = game.camera.y;
            if (cameraX < 47) {
                cameraX = 47;
            }
            if (cameraY < -989) {
                cameraY = -989;
            }
            if (cameraX > 4719) {
                cameraX = 4719;
            }
            if (cameraY > 15547) {
                cameraY = 15547;
            }
            drawPitch();
            // A positive idleTicks shrinks the view by up to 24 px per side, with the top capped
            // at 16. Example: idleTicks 10 clips to (10, 10, 76, 49).
            if (game.idleTicks > 0) {
                rowIndex = Math.min(game.idleTicks, 24);
                int viewWidth = 96 - 2 * rowIndex;
                int viewTop = Math.min(rowIndex, 16);
                int viewHeight = 65 - rowIndex - 6;
                canvasGraphics.clipRect(rowIndex, viewTop, viewWidth, viewHeight);
            }
            // Marker sets: 0 for the target in state 2, 3 for the active sprite in state 1, 6
            // otherwise, and 9 for every active sprite with fewer than two cards.
            if (game.state == 2) {
                drawStar(game.targetIndex, 0);
            }
            if (game.state == 1) {
                drawStar(game.activeIndex, 3);
            } else {
                drawStar(game.activeIndex, 6);
            }
            for (rowIndex = 0; rowIndex < 22; rowIndex++) {
                if (game.sprites[rowIndex].active && game.sprites[rowIndex].cards < 2) {
                    drawStar(rowIndex, 9);
                }
            }
            try {
                drawPlayers();
            } catch (Exception ex) {
            }
            if (game.idleTicks <= 0) {
                drawCrowd(true);
                // minimap
                minimapSprite.drawWithPaletteMask(directGraphics, 0, 10, Football.paletaH, 0, 7);
                if (game.kickReady) {
                    canvasGraphics.setColor(0);
                    // While a kick is ready, a line joins the active player to the target on the
                    // minimap.
                    canvasGraphics.drawLine(game.sprites[game.activeIndex].x / 135, 11 + game.sprites[game.activeIndex].y / 289, game.targetX / 135, 11 + game.targetY / 289);
                }
                for (rowIndex = 0; rowIndex < 22; rowIndex++) {
                    if (game.sprites[rowIndex].cards <= 1) {
                        int dotX = game.sprites[rowIndex].x / 135;
                        int dotY = 11 + game.sprites[rowIndex].y / 289;
                        if (dotY > 46) {
                            dotY--;
                        }
                        if (rowIndex < 11) {
                            canvasGraphics.setColor(leftColor);
                            if (rowIndex == game.activeIndex) {
                                if (blinkState) {
                                    canvasGraphics.setColor(lineColor);
                                    blinkState = false;
                                } else {
                                    blinkState = true;
                                }
                            }
                        } else {
                            canvasGraphics.setColor(rightColor);
                        }
                        canvasGraphics.fillArc(dotX - 1, dotY - 1, 3, 3, 0, 360);
                    }
                }
                // The referee box shows while delay is above 5, with commands 4, 6 and 8 all
                // mapped to message 1. It also shows while holdTimer is between 1 and 19 and
                // command[2] is positive.
                if (game.delay > 5) {
                    if (game.command[0] == 4 || game.command[0] == 6 || game.command[0] == 8) {
                        drawRefereeMessage(1);
                    } else {
                        drawRefereeMessage(game.command[0]);
                    }
                } else if (game.holdTimer > 0 && game.holdTimer < 20 && game.command[2] > 0) {
                    drawRefereeMessage(game.command[0]);
                }
                if (game.paused) {
                    canvasGraphics.drawImage(optionImage, 82, 51, Graphics.TOP | Graphics.LEFT);
                }
                // The clock shows while holding, during a delay above 5, from minute 44 to 46, and
                // from 88 onwards. Seconds are zero-padded: 45 and 7 becomes "45 : 07". Added time
                // shows in red from minute 90.
                if (game.holdTimer > 0 || game.delay > 5 || game.clock >= 44 && game.clock < 47 || game.clock >= 88) {
                    canvasGraphics.setColor(16776960);
                    canvasGraphics.setFont(smallFont);
                    String time = game.clock + " : " + game.subClock;
                    if (game.subClock < 10) {
                        time = game.clock + " : 0" + game.subClock;
                    }
                    canvasGraphics.drawString(time, 95, 0, Graphics.TOP | Graphics.RIGHT);
                    if (game.clock > 89 && game.addedTime > 0) {
                        canvasGraphics.setColor(0xff0000);
                        canvasGraphics.drawString(game.addedTime + " : 00", 95, smallFont.getHeight() + 1, Graphics.TOP | Graphics.RIGHT);
                    }
                    canvasGraphics.setColor(0);
                    // When isHome is false, the score and both flags are swapped so teamB is shown
                    // first.
                    if (!game.isHome) {
                        canvasGraphics.drawString(game.goalsB + ":" + game.goalsA, 27, 0, Graphics.TOP | Graphics.HCENTER);
                        flagSprites[game.teamB].drawWithPalette(directGraphics, 1, 0, Football.vlaj, 0);
                        flagSprites[game.teamA].drawWithPalette(directGraphics, 40, 0, Football.vlaj, 0);
                    } else {
                        canvasGraphics.drawString(game.goalsA + ":" + game.goalsB, 27, 0, Graphics.TOP | Graphics.HCENTER);
                        flagSprites[game.teamA].drawWithPalette(directGraphics, 1, 0, Football.vlaj, 0);
                        flagSprites[game.teamB].drawWithPalette(directGraphics, 40, 0, Football.vlaj, 0);
                    }
                }
            } else {
                // final result overlay
                rowIndex = Math.min(game.idleTicks, 24);
                int viewWidth = 96 - 2 * rowIndex;
                int viewTop = Math.min(rowIndex, 16);
                int viewHeight = 65 - rowIndex - 6;
                // The box is filled only once idleTicks reaches 24, when the view has fully
                // shrunk.
                if (Math.min(game.idleTicks, 24) == 24) {
                    directGraphics.setARGBColor(1342234077);
                    canvasGraphics.fillRect(rowIndex, viewTop, viewWidth + 1, viewHeight + 1);
                }
                canvasGraphics.setClip(0, 0, getWidth(), getHeight());
                canvasGraphics.setColor(12713728);
                canvasGraphics.drawRect(rowIndex, viewTop, viewWidth, viewHeight);
                canvasGraphics.setColor(0);
                canvasGraphics.drawRect(rowIndex - 1, viewTop - 1, viewWidth + 2, viewHeight + 2);
                drawCrowd(true);
                // The score text is red unless teamA is behind.
                if (game.goalsA >= game.goalsB) {
                    canvasGraphics.setColor(0xff0000);
                } else {
                    canvasGraphics.setColor(0);
                }
                canvasGraphics.setFont(mediumFont);
                String score = " " + OptionsScreen.countryNames[game.teamA] + " " + game.goalsA + " : " + game.goalsB + " " + OptionsScreen.countryNames[game.teamB];
                if (!game.isHome) {
                    score = OptionsScreen.countryNames[game.teamB] + " " + game.goalsB + " : " + game.goalsA + " " + OptionsScreen.countryNames[game.teamA];
                }
                canvasGraphics.drawString(score, 48, rowIndex - 20, Graphics.TOP | Graphics.HCENTER);
                // Flags move 4 px per goal of difference, in opposite directions, clamped to half
                // the view width. Example: home 3-1 with idleTicks 24 gives offset -8, so the left
                // flag rises 8 px and the right one drops 8 px.
                int offset = -(game.goalsA - game.goalsB) * 4;
                if (!game.isHome) {
                    offset = -offset;
                }
                if (offset > viewWidth / 2) {
                    offset = viewWidth / 2;
                } else if (offset < -viewWidth / 2) {
                    offset = -viewWidth / 2;
                }
                canvasGraphics.setColor(0);
                canvasGraphics.drawRect(rowIndex - 18, 27 + offset, 14, 10);
                canvasGraphics.drawRect(rowIndex + viewWidth + 3, 27 - offset, 14, 10);
                if (!game.isHome) {
                    flagSprites[game.teamB].drawWithPalette(directGraphics, rowIndex - 17, 28 + offset, Football.vlaj, 0);
                    flagSprites[game.teamA].drawWithPalette(directGraphics, rowIndex + viewWidth + 4, 28 - offset, Football.vlaj, 0);
                } else {
                    flagSprites[game.teamA].drawWithPalette(directGraphics, rowIndex - 17, 28 + offset, Football.vlaj, 0);
                    flagSprites[game.teamB].drawWithPalette(directGraphics, rowIndex + viewWidth + 4, 28 - offset, Football.vlaj, 0);
                }
                canvasGraphics.setColor(0xff);
                canvasGraphics.drawString(localize("pressToEnd"), 48, viewTop + viewHeight + 4, Graphics.TOP | Graphics.HCENTER);
            }
        }
    }

    /**
     * Disables game keys before handing the score to GameScreen; resetGame turns them back on.
     */
    public void submitScore(long score, String name) {
        keysEnabled = false;
        submittedScore = score;
        submittedName = name;
        super.submitScore(submittedScore, submittedName);
    }

    /**
     * Stops any playing sound and the engine thread when the canvas is hidden; showNotify sets the
     * device light and resumes the engine.
     */
    public void hideNotify() {
        if (sound != null) {
            sound.stop();
        }
        game.stopThread();
    }

    public void showNotify() {
        DeviceControl.setLights(0, 100);
        game.resume();
    }

    /**
     * Releases of digits 1 to 9 pass the digit itself. Arrow and fire releases map to keypad
     * digits 2, 4, 6, 8 and 5, so the engine cannot tell them apart from digit releases.
     */
    protected void keyReleased(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1) {
            game.handleRelease(1);
        } else if (keyCode == Canvas.KEY_NUM2) {
            game.handleRelease(2);
        } else if (keyCode == Canvas.KEY_NUM3) {
            game.handleRelease(3);
        } else if (keyCode == Canvas.KEY_NUM4) {
            game.handleRelease(4);
        } else if (keyCode == Canvas.KEY_NUM5) {
            game.handleRelease(5);
        } else if (keyCode == Canvas.KEY_NUM6) {
            game.handleRelease(6);
        } else if (keyCode == Canvas.KEY_NUM7) {
            game.handleRelease(7);
        } else if (keyCode == Canvas.KEY_NUM8) {
            game.handleRelease(8);
        } else if (keyCode == Canvas.KEY_NUM9) {
            game.handleRelease(9);
        } else {
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    game.handleRelease(2);
                    break;
                case Canvas.LEFT:
                    game.handleRelease(4);
                    break;
                case Canvas.RIGHT:
                    game.handleRelease(6);
                    break;
                case Canvas.DOWN:
                    game.handleRelease(8);
                    break;
                case Canvas.FIRE:
                    game.handleRelease(5);
            }
        }
    }

    /**
     * GameScreen's handleKey sees the key first, and a consumed key returns before the keysEnabled
     * check. Digits 1 to 9 pass themselves, 0 becomes 10, star 11 and pound 12. Arrows become 100
     * plus the keypad digit, so presses, unlike releases, distinguish them from digits; fire sends
     * 5.
     */
    public void keyPressed(int keyCode) {
        if (handleKey(keyCode)) {
            return;
        }
        if (!keysEnabled) {
            return;
        }
        if (keyCode == Canvas.KEY_NUM1) {
            game.handleCommand(1);
        } else if (keyCode == Canvas.KEY_NUM2) {
            game.handleCommand(2);
        } else if (keyCode == Canvas.KEY_NUM3) {
            game.handleCommand(3);
        } else if (keyCode == Canvas.KEY_NUM4) {
            game.handleCommand(4);
        } else if (keyCode == Canvas.KEY_NUM5) {
            game.handleCommand(5);
        } else if (keyCode == Canvas.KEY_NUM6) {
            game.handleCommand(6);
        } else if (keyCode == Canvas.KEY_NUM7) {
            game.handleCommand(7);
        } else if (keyCode == Canvas.KEY_NUM8) {
            game.handleCommand(8);
        } else if (keyCode == Canvas.KEY_NUM9) {
            game.handleCommand(9);
        } else if (keyCode == Canvas.KEY_NUM0) {
            game.handleCommand(10);
        } else if (keyCode == Canvas.KEY_STAR) {
            game.handleCommand(11);
        } else if (keyCode == Canvas.KEY_POUND) {
            game.handleCommand(12);
        } else {
            switch (getGameAction(keyCode)) {
                case Canvas.UP:
                    game.handleCommand(102);
                    break;
                case Canvas.LEFT:
                    game.handleCommand(104);
                    break;
                case Canvas.RIGHT:
                    game.handleCommand(106);
                    break;
                case Canvas.DOWN:
                    game.handleCommand(108);
                    break;
                case Canvas.FIRE:
                    game.handleCommand(5);
            }
        }
    }

    /**
     * Returns the controller property for key, or the key itself when the property is missing.
     */
    public String localize(String key) {
        String value = controller.getProperty(key);
        if (value == null) {
            value = key;
        }
        return value;
    }

    /**
     * Reads count sprites of width * height index bytes each, one after another, from stream into
     * bank slot index. Every sprite gets the same palette array. An exception ends the loop and
     * leaves the remaining entries null.
     */
    public static void loadSpriteBank(InputStream stream, int index, int width, int height, int count, short[] palette) {
        if (spriteBanks == null) {
            spriteBanks = new IndexedSprite[bankCount][];
        }
        IndexedSprite[] bank = new IndexedSprite[count];
        try {
            for (int i = 0; i < count; i++) {
                bank[i] = new IndexedSprite();
                bank[i].setPalette(palette);
                byte[] pixels = new byte[width * height];
                stream.read(pixels);
                bank[i].setIndices(pixels, width, height);
                spriteBanks[index] = bank;
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Does nothing while the host has sound off. Type 0 stops and forgets the current sound; types
     * 1 to 7 build a new Sound from the loaded bytes (1 and 7 share soundDopad) and play it once.
     */
    public void playSound(int type) {
        if (!game.host.isSoundOn()) {
            return;
        }
        try {
            switch (type) {
                case 0: 
                    if (sound != null) {
                        sound.stop();
                        sound = null;
                        return;
                    }
                    break;
                case 1: 
                    sound = new Sound(soundDopad, 1);
                    break;
                case 2: 
                    sound = new Sound(soundGol, 1);
                    break;
                case 3: 
                    sound = new Sound(soundGolDostal, 1);
                    break;
                case 4: 
                    sound = new Sound(soundKop, 1);
                    break;
                case 5: 
                    sound = new Sound(soundPistalka, 1);
                    break;
                case 6: 
                    sound = new Sound(soundTyc, 1);
                    break;
                case 7: 
                    sound = new Sound(soundDopad, 1);
            }
            sound.play(1);
        } catch (Exception ex) {
        }
    }

    /**
     * Reads a resource with a single read into a 4028-byte buffer and returns a copy trimmed to
     * the count that read returned. A missing resource or any other exception gives null.
     */
    public byte[] loadResource(String path) {
        try {
            InputStream input = getClass().getResourceAsStream(path);
            byte[] raw = new byte[4028];
            int count = input.read(raw);
            byte[] data = new byte[count];
            for (int i = 0; i < data.length; i++) {
                data[i] = raw[i];
            }
            input.close();
            return data;
        } catch (Exception ex) {
            return null;
        }
    }
}
