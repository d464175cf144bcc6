/*
 * Drives SamyDartCanvas on a 176×208 image, with updateMessageTimer, and DartCanvas on a 128×160
 * image, with tickFlash, through the same frame and key loop. The tests check that both canvases
 * score throws with DartScoring and pass the turn. They also check that a win message holds while
 * paused, how the continue flag is saved and dropped, and the path from Help's second page to
 * About. Before each test a fresh SamyDartCanvas is brought to its aiming state, while the
 * DartCanvas tests build their own canvas. Markers are stopped by running frames until they reach
 * a chosen value.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The canvases of the other versions, built with a Dart and driven like the MIDlet's own. */
public class OtherCanvasesTest {

    private static final int FIRE = Emulator.FIRE;

    private static int value(Object canvas, String name) throws Exception {
        // Reads a private Integer field by reflection and unboxes it.
        return ((Integer) Emulator.get(canvas, name)).intValue();
    }

    /** Runs frames until the marker stands one step before the point, then stops it there. */
    private static void stop(Emulator screen, Object canvas, String marker, int before) throws Exception {
        // The marker must pass through the value given, or the loop never ends; the press then
        // runs one more frame.
        while (value(canvas, marker) != before) {
            screen.frame();
        }
        screen.press(FIRE);
    }

    private SamyDartCanvas samy;
    private Emulator samyScreen;

    /** Splash, English, New Game, 301, Easy and the LEVEL banner, then a throw at the bull. */
    private void samyThrowsAtTheBull() throws Exception {
        // Stopping both markers at 57 makes the throw score DartScoring.scoreAt(60, 60), the bull.
        stop(samyScreen, samy, "crosshairX", 57);
        stop(samyScreen, samy, "crosshairY", 57);
        assertEquals(4, samy.screenState);
        // 12 frames of flight land the dart and score it.
        samyScreen.frames(12);
    }

    @Before
    public void samyCanvas() throws Exception {
        Emulator.clearStores();
        samy = new SamyDartCanvas(new Dart());
        samyScreen = new Emulator(samy, 176, 208, "updateMessageTimer");
        // 36 frames run the splash to state 5, and FIRE picks the first language. Three more
        // presses take New Game, 301 and Easy to state 8, and 40 frames run the LEVEL banner out.
        samyScreen.frames(36);
        assertEquals(5, samy.screenState);
        samyScreen.press(FIRE);
        assertEquals(Arrays.asList(new String[] { "New Game", "MultiPlayer", "About", "Help", "Sound:", "Exit" }),
                Emulator.get(samy, "mainMenuItems"));
        samyScreen.press(FIRE);
        samyScreen.press(FIRE);
        samyScreen.press(FIRE);
        assertEquals(8, samy.screenState);
        samyScreen.frames(40);
    }

    @Test
    public void samyDartCanvasScoresTheThrowWithDartScoringAndPassesTheTurn() throws Exception {
        samyThrowsAtTheBull();
        assertEquals(301 - DartScoring.scoreAt(60, 60), samy.scoreOne.score);
        // The turn passes to scoreTwo; 52 frames later the computer has thrown once and handed the
        // turn back.
        assertSame(samy.scoreTwo, samy.activeScore);
        samyScreen.frames(52);
        assertEquals(1, samy.scoreTwo.throwCount);
        assertSame(samy.scoreOne, samy.activeScore);
        assertEquals(8, samy.screenState);
    }

    @Test
    public void samyDartCanvasEndsTheRoundAndPauses() throws Exception {
        // With 50 left, the bull finishes the round.
        samy.scoreOne.score = 50;
        samyThrowsAtTheBull();
        samyScreen.frames(21);
        assertEquals(10, samy.screenState);
        // The round end saves the continue flag. The right soft key goes on to the next level's
        // aiming state, and pressed again there it opens state 7.
        assertEquals("1", Emulator.stored("continue"));
        samyScreen.press(Emulator.RIGHT_SOFT);
        assertEquals(8, samy.screenState);
        samyScreen.frames(40);
        samyScreen.press(Emulator.RIGHT_SOFT);
        assertEquals(7, samy.screenState);
    }

    @Test
    public void samyDartCanvasHoldsTheWinMessageWhilePaused() throws Exception {
        samy.scoreOne.score = 50;
        samyThrowsAtTheBull();
        // 50 paused frames do not run out the win message; after FIRE, 21 frames still reach state
        // 10.
        samyScreen.press(Emulator.RIGHT_SOFT);
        samyScreen.frames(50);
        samyScreen.press(FIRE);
        samyScreen.frames(21);
        assertEquals(10, samy.screenState);
    }

    @Test
    public void samyDartCanvasDropsContinueAfterTheLastLevelOfASavedGame() throws Exception {
        // Going from the pause menu's second row to the main menu shows Continue, which restarts
        // the saved game. With levelNumber forced to 5, the next win ends the game, and the main
        // menu comes back without its continue row.
        samy.scoreOne.score = 50;
        samyThrowsAtTheBull();
        samyScreen.frames(21);
        samyScreen.press(Emulator.RIGHT_SOFT);
        samyScreen.frames(40);
        samyScreen.press(Emulator.RIGHT_SOFT);
        samyScreen.press(Emulator.DOWN);
        samyScreen.press(FIRE);
        assertEquals("Continue", ((Vector) Emulator.get(samy, "mainMenuItems")).elementAt(0));
        samyScreen.press(FIRE);
        Emulator.set(samy, "levelNumber", new Integer(5));
        samyScreen.frames(40);
        samy.scoreOne.score = 50;
        samyThrowsAtTheBull();
        samyScreen.frames(21);
        samyScreen.press(Emulator.RIGHT_SOFT);
        assertEquals(5, samy.screenState);
        assertEquals(Arrays.asList(new String[] { "New Game", "MultiPlayer", "About", "Help", "Sound:", "Exit" }),
                Emulator.get(samy, "mainMenuItems"));
    }

    /** Help's second page, back to the menu, then About, whose lines fit on one page. */
    private static void helpPageTwoThenAbout(Emulator screen, Object canvas) throws Exception {
        // Three DOWNs from row 0 reach Help; inside it DOWN turns to page index 1. FIRE returns,
        // UP moves to About on row 2, and its page index is back at 0.
        for (int i = 0; i < 3; i++) {
            screen.press(Emulator.DOWN);
        }
        screen.press(FIRE);
        screen.press(Emulator.DOWN);
        assertEquals(1, value(canvas, "pageIndex"));
        screen.press(FIRE);
        screen.press(Emulator.UP);
        screen.press(FIRE);
        screen.frame();
        assertEquals(0, value(canvas, "pageIndex"));
    }

    @Test
    public void samyDartCanvasOpensAboutAfterHelpsSecondPage() throws Exception {
        samyScreen.press(Emulator.RIGHT_SOFT);
        samyScreen.press(Emulator.DOWN);
        samyScreen.press(FIRE);
        helpPageTwoThenAbout(samyScreen, samy);
        assertEquals(9, samy.screenState);
    }

    private DartCanvas dart;
    private Emulator dartScreen;

    /** Builds a DartCanvas and runs its splash, then picks English. */
    private void dartCanvasMainMenu() throws Exception {
        dart = new DartCanvas(new Dart());
        dartScreen = new Emulator(dart, 128, 160, "tickFlash");
        dartScreen.frames(36);
        // This canvas takes the language pick on key code -21.
        dartScreen.press(-21);
    }

    /** New Game, 301 and the slowest speed, the LEVEL banner, then a throw at the bull. */
    private void dartThrowsAtTheBull(int score) throws Exception {
        dartCanvasMainMenu();
        dartScreen.press(FIRE);
        dartScreen.press(FIRE);
        dartScreen.press(FIRE);
        assertEquals(8, dart.screenState);
        // The score is set before the intro frames, so it is in place for the throw.
        dart.humanScore.score = score;
        dartScreen.frames(100);
        // Stopping at 59 and 29 makes this canvas's throw score DartScoring.scoreAt(60, 60).
        stop(dartScreen, dart, "aimX", 59);
        stop(dartScreen, dart, "aimY", 29);
        assertEquals(4, dart.screenState);
        dartScreen.frames(12);
    }

    @Test
    public void dartCanvasScoresTheThrowWithDartScoringAndPassesTheTurn() throws Exception {
        dartThrowsAtTheBull(301);
        assertEquals(301 - DartScoring.scoreAt(60, 60), dart.humanScore.score);
        assertSame(dart.cpuScore, dart.activeScore);
        // On this canvas key code -22 leads to state 7 and sets the transitioning flag.
        dartScreen.press(-22);
        assertEquals(7, dart.screenState);
        assertTrue(((Boolean) Emulator.get(dart, "transitioning")).booleanValue());
    }

    @Test
    public void dartCanvasHoldsTheWinMessageWhilePaused() throws Exception {
        dartThrowsAtTheBull(50);
        dartScreen.press(-22);
        dartScreen.frames(150);
        dartScreen.press(FIRE);
        dartScreen.frames(71);
        assertEquals(10, dart.screenState);
    }

    @Test
    public void dartCanvasOpensAboutAfterHelpsSecondPage() throws Exception {
        dartCanvasMainMenu();
        helpPageTwoThenAbout(dartScreen, dart);
        assertEquals(9, dart.screenState);
    }
}
