/*
 * Sets up the football game's midlet: it picks the device canvas variant, names the image
 * resources, configures the splash screen, and holds the colour palettes used for sprites. The
 * factory methods chain together, so the options form doubles as the settings from which the
 * GameEngine model is built, and the MatchCanvas is then built over that model. preInitApp loads
 * every sprite bank from .sc resources into MatchCanvas, pairing each with its palette.
 */
import java.io.InputStream;

public class Football extends TextMidlet {
    /**
     * With CANVAS_3510 true and CANVAS_7650 false, CANVAS_7210 evaluates to !true && !false =
     * false and CANVAS to true, so preInitApp loads its second group of sprite banks.
     */
    public static final boolean CANVAS_7650 = false;
    public static final boolean CANVAS_3510 = true;
    public static final boolean CANVAS_7210 = (!CANVAS_3510 && !CANVAS_7650);
    public static final boolean CANVAS = CANVAS_7210 || CANVAS_7650 || CANVAS_3510;

    /**
     * Each path has a leading slash, so resource lookups resolve from the root of the
     * application's class path.
     */
    public static final String FootballTeamB = "/hracBarevnyOpt4.png";
    public static final String FootballTeamA = "/hracBarevnyOpt2.png";
    public static final String FootballTeamBrankar = "/brankar.png";
    public static final String MICUDA = "/micudaOpt.png";
    public static final String HVEZDY = "/hvezdy4.png";
    public static final String STIN_HRACE = "/stinHrace.png";
    public static final String STIN_MICE = "/stinMice.png";
    public static final String HRISTE_MALE = "/hriste1.png";
    public static final String BRANKA_SOUPERE = "/brana2b.png";
    public static final String BRANKA_NASE = "/brana1b.png";
    public static final String ROZHODCI = "/goal2.png";
    public static final String SIPICKA = "/sip.png";
    public static final String TRIBUNA = "/tribuna.png";
    public static final String FOTOGRAF = "/fotogfraf.png";
    public static final String NULA = "/option.png";

    static {
        // These settings sit in a static initializer, so they apply when the Football class is
        // initialized, before any constructor or lifecycle method of the midlet runs.
        SplashScreen.backgroundColor = -3684409;
        SplashScreen.showCopyright = true;
        SplashScreen.progressBarY = 77;
        SplashScreen.copyrightText = "Sample Games Studio";
    }

    /**
     * Palettes handed to MatchCanvas.loadSpriteBank in preInitApp. paletaA is shared by the first
     * three banks loaded, and every other bank gets its own array. They are public and mutable, so
     * any change is seen by every later user.
     */
    public static short[] paletaA = new short[] { 0, -54, -303, -600, -1279,
            -1387, -1390, -1691, -2219, -2781, -3029, -3549, -3695, -3980,
            -4068, -3872 };
    public static short[] paletaH = new short[] { -1, -3886, -4000, -4096 };
    public static short[] paletaBr1 = new short[] { -1, -274, -547, 0 };
    public static short[] paletaBr2 = new short[] { -1, -547, 0 };
    public static short[] mic = new short[] { -1, -274, -547, -1077, -1093,
            -1366, -1912, -2185, -2458, -2731, -3004, -3277, -3550, -3823, 0,
            -4096 };
    public static short[] hvezdy = new short[] { -1, -104, 0, -24, -427, -785,
            -1372, -1636, -1894, -1800, -2369, -2477, -2727, -3549, -3339,
            -3840, -4096 };
    public static short[] fot = new short[] { -327, -856, -1042, -1146, -1674,
            -1622, -1947, -2203, -2476, -2458, -2749, -2731, -3277, -3550,
            -3840, -3823, 0 };
    public static short[] rozh = new short[] { -53, -583, -873, -1145, -1383,
            -1418, -1691, -2202, -2476, -3021, -3004, -3549, -3566, -3823,
            -4096, 0 };
    public static short[] trib = new short[] { -1, -582, -546, -872, -1228,
            -1690, -1638, -1912, -2422, -2474, -2711, -2730, -3003, -3276,
            -3948, -4096 };
    public static short[] vlaj = new short[] { -1, -32, -103, -351, -429,
            -751, -1179, -1340, -1536, -1629, -2252, -2459, -2654, -3440,
            -3756, -4077 };

    public static final short[][] paletyBASIC = {
            { 0, -54, -1691, -600, -4084, -1691, -1691, -1691, -2219, -2781,
                    -832, -3549, -560, -16, -816, -576 },
            { 0, -4043, -4096, -3823, -1, -3534, -2560, -1691, -1878, -2781,
                    -3029, -3549, -3029, -3025, -3029, -4068 },
            { 0, -58, -3839, -334, -4084, -4096, -3839, -4096, -608, -2781,
                    -832, -3549, -560, -16, -816, -576 } };

    /**
     * Eight entries, each between 0 and 4, so every entry names a valid row of the five-row
     * paletyVlasy.
     */
    public static final byte[] vlasyBasicTeam = { 0, 0, 3, 0, 4, 2, 2, 2 };

    // hair palettes, indexed by vlasyBasicTeam
    public static final short[][] paletyVlasy = {
            { -1691, -1691, -1691 },
            { -4096, -3534, -2560 },
            { -124, -2511, -124 },
            { -303, -1387, -1390 },
            { -768, -1387, -1536 },
    };

    public static short[] paletaRozhodci = new short[] { 0, -54, -1691, -600,
            -4096, -1691, -1691, -1691, -2219, -2781, -4096, -3549, -4096,
            -4096, -4096, -4096 };

    // prebarveni paleta

    public static final short[][][] paletyBASIC_Prebarveni = {
            { { 0, -4084, -832, -560, -16, -816, -576 },
                    { 1, -4084, -4084, -4084, -4084, -4089, -4084 } },
            { { 2, -1, -1776, -1520, -1008, -1520, -1776 } },
            { { 2, -2, -1021, -765, -253, -765, -1021 } },
            { { 2, -4090, -1021, -765, -509, -1021, -765 } },
            { { 0, -4096, -274, -530, -1, -530, -18 },
                    { 1, -1, -3550, -3550, -3550, -4096, -2458 } },
            { { 0, -4086, -823, -823, -1, -823, -823 },
                    { 1, -1, -4086, -4086, -4081, -4086, -4082 } },
            { { 1, -1, -3175, -3175, -3141, -3175, -3175 },
                    { 1, -1, -3029, -3029, -3025, -3029, -4068 } },
            { { 2, -1024, -1279, -767, -255, -1279, -767 } },
            { { 0, -820, -547, -1, -1, -547, -1 } },
            { { 0, -1, -1793, -1793, -1793, -1793, -1793 },
                    { 1, -4096, -1015, -1015, -241, -1015, -1015 },
                    { 2, -4096, -912, -560, -16, -816, -912 },
                    { 3, -4084, -4092, -4092, -4092, -4092, -3544 } } };

    /**
     * The options form built here also implements GameSettings. initModel casts its params to
     * GameSettings, so passing any other ModelParams throws ClassCastException.
     */
    public OptionsForm initOptions() {
        return new OptionsScreen(this);
    }

    public GameModel initModel(ModelParams params) {
        return new GameEngine((GameSettings) params);
    }

    /**
     * Expects the model made by initModel, because the cast to GameEngine fails for any other
     * GameModel.
     */
    public GameScreen initGameScreen(GameModel m) {
        return new MatchCanvas(this, (GameEngine) m);
    }

    /**
     * Pausing runs destroyApp(true) before notifyPaused reports the paused state to the
     * application manager.
     */
    public void pauseApp() {
        destroyApp(true);
        notifyPaused();
    }

    /**
     * Each call passes a stream, a second argument from 0 to 11, three further integers and a
     * palette. Across both groups every second argument from 0 to 11 is used exactly once.
     */
    public void preInitApp() {
        // Any failure in this group is swallowed silently. Because the loads run in sequence, the
        // first failure skips every bank after it in the group. A missing resource makes
        // getResourceAsStream return null.
        try {
            InputStream is = this.getClass().getResourceAsStream("/template2.sc");
            MatchCanvas.loadSpriteBank(is, 0, 16, 16, 63, paletaA);
            is.close();

            is = this.getClass().getResourceAsStream("/template4.sc");
            MatchCanvas.loadSpriteBank(is, 3, 16, 16, 30, paletaA);
            is.close();

            is = this.getClass().getResourceAsStream("/templateB.sc");
            MatchCanvas.loadSpriteBank(is, 4, 19, 16, 28, paletaA);
            is.close();

            is = this.getClass().getResourceAsStream("/templateH.sc");
            MatchCanvas.loadSpriteBank(is, 6, 37, 55, 1, paletaH);
            is.close();

            is = this.getClass().getResourceAsStream("/vlaj.sc");
            MatchCanvas.loadSpriteBank(is, 11, 13, 9, 8, vlaj);
            is.close();
        } catch (Exception e) {
        }
        // CANVAS is a compile-time constant that is true with the current flags, so this block
        // always runs. Unlike the first group, its failures are printed.
        if (CANVAS) {
            try {
                InputStream is = this.getClass().getResourceAsStream("/templateb1.sc");
                MatchCanvas.loadSpriteBank(is, 7, 67, 32, 1, paletaBr1);
                is.close();
                is = this.getClass().getResourceAsStream("/templateb2.sc");
                MatchCanvas.loadSpriteBank(is, 8, 67, 27, 1, paletaBr2);
                is.close();

                is = this.getClass().getResourceAsStream("/micudaOpt.sc");
                MatchCanvas.loadSpriteBank(is, 1, 11, 11, 12, mic);
                is.close();

                is = this.getClass().getResourceAsStream("/hvezdy4.sc");
                MatchCanvas.loadSpriteBank(is, 2, 20, 10, 12, hvezdy);
                is.close();

                is = this.getClass().getResourceAsStream("/fotograf.sc");
                MatchCanvas.loadSpriteBank(is, 5, 16, 16, 2, fot);
                is.close();

                is = this.getClass().getResourceAsStream("/tribuna.sc");
                MatchCanvas.loadSpriteBank(is, 9, 39, 40, 1, trib);
                is.close();

                is = this.getClass().getResourceAsStream("/rozh.sc");
                MatchCanvas.loadSpriteBank(is, 10, 38, 38, 1, rozh);
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Asks the VM to reclaim the garbage left over from loading all the banks.
        System.gc();
    }
}
