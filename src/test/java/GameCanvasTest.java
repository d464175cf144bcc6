/*
 * Drives GameCanvas through an Emulator on a 352×416 image, pressing keys and running frames as a
 * player would, and checks its states, menus, scores, drawn text and record stores. Each test
 * starts from empty stores and no music, and restart builds a fresh Dart and GameCanvas. The
 * helpers build on each other: toMainMenu runs the splash and picks a language, and play goes on
 * through the main menu, a variant and a speed. throwAt forces the markers onto a board point, and
 * winLevel and nextLevel carry a round through its end screen. Private fields are read and set by
 * reflection, so the names used here must match the canvas.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

/** The MIDlet's canvas, driven by keys and frames as a player drives it. */
public class GameCanvasTest {

    /**
     * PAUSE is the right soft key, which the tests also use to go on from end screens.
     */
    private static final int FIRE = Emulator.FIRE, UP = Emulator.UP, DOWN = Emulator.DOWN;
    private static final int PAUSE = Emulator.RIGHT_SOFT;

    private Dart dart;
    private GameCanvas game;
    /**
     * restart replaces all three, so a reference taken before a restart still points at the old
     * canvas.
     */
    private Emulator screen;

    @Before
    public void newPhone() throws Exception {
        Emulator.clearStores();
        // The music fields are static and outlive a test, so they are cleared along with the
        // stores; the sound test relies on this to see that no song starts.
        GameCanvas.musicPlayer = null;
        GameCanvas.currentSong = -1;
        restart();
    }

    private void restart() throws Exception {
        dart = new Dart();
        game = new GameCanvas(dart);
        // startApp is not called here, so the canvas is put into the MIDlet's game field directly.
        Emulator.set(dart, "game", game);
        // Each frame calls tickHitTimer and then paint, as the game loop would.
        screen = new Emulator(game, 352, 416, "tickHitTimer");
    }

    private int row() throws Exception {
        // selectedIndex is a byte field, so reflection returns it boxed as a Byte.
        return ((Byte) Emulator.get(game, "selectedIndex")).intValue();
    }

    private void pick(int row) throws Exception {
        // DOWN wraps at the end of a menu, so any existing row is reached; the row must exist in
        // the current menu, or the loop never ends.
        while (row() != row) {
            screen.press(DOWN);
        }
        screen.press(FIRE);
    }

    private Vector rows(String menu) throws Exception {
        return (Vector) Emulator.get(game, menu);
    }

    private void toMainMenu(int language) throws Exception {
        // 12 + 12 + 11 frames bring the splash to state 13, and one more frame opens the language
        // menu, 36 in all; language 0 builds English menus and 1 builds Turkish ones.
        screen.frames(36);
        pick(language);
    }

    /** New Game (or MultiPlayer), a variant and a speed, then the level intro when there is one. */
    private void play(int mainRow, int variant, int speed) throws Exception {
        toMainMenu(0);
        pick(mainRow);
        pick(variant);
        pick(speed);
        // introTimer is already -1 when there is no intro, as in MultiPlayer; otherwise 100 frames
        // let the banner run out, since 1 + 99 frames bring it to -1.
        if (game.introTimer >= 0) {
            screen.frames(100);
        }
    }

    /** Stops the markers so that the throw lands on board point (x, y), then flies the dart. */
    private int throwAt(int x, int y) throws Exception {
        screen.press(FIRE);
        // The first press stops the horizontal marker, and setting targetX then overrides where it
        // stopped.
        Emulator.set(game, "targetX", new Integer(x));
        // The board y is turned into the marker value 240 - y - speedY; with speedY s, board y 150
        // gives 90 - s. The returned scores confirm the mapping, e.g. (120, 150) scores
        // Dartboard's 20.
        Emulator.set(game, "targetY", new Integer(240 - y - ((Integer) Emulator.get(game, "speedY")).intValue()));
        screen.press(FIRE);
        assertEquals(4, game.screenState);
        // The score changes on the 12th frame after the second press; after 11 frames it is still
        // unchanged.
        screen.frames(12);
        // throwScore keeps the points of the last throw even when a bust leaves the player's score
        // as it was.
        return ((Integer) Emulator.get(game, "throwScore")).intValue();
    }

    /** Sets the point that Samy picked, then lets the message run out and Samy's dart fly. */
    private void samyThrowsAt(int x, int y) throws Exception {
        // Samy's aim is set in board coordinates, not in marker terms as in throwAt: (120, 150)
        // takes Samy from 301 to 281.
        Emulator.set(game, "targetX", new Integer(x));
        Emulator.set(game, "targetY", new Integer(y));
        // 152 = 1 frame to show the hit, 70 until Samy's turn message, 70 until his flight starts
        // and 11 more until it lands.
        screen.frames(152);
    }

    private boolean message(String text) {
        // Anchor 3 is Graphics.HCENTER | VCENTER, so the message is centred on (174, 252).
        return screen.shows(game.textPainter, text, 174, 252, 3);
    }

    /** Wins the level being played with a bull and lets the score message run to the round end. */
    private void winLevel() throws Exception {
        // With 50 left in 301, the 50 for a bull at the centre (120, 120) brings the score to
        // exactly 0.
        game.player1.score = 50;
        throwAt(120, 120);
        // The flight takes 12 frames in throwAt and 71 more reach the round-end state 10; the
        // extra frame paints that screen.
        screen.frames(71);
        assertEquals(10, game.screenState);
        screen.frame();
    }

    /** Goes on from the round-end screen of a won level through the next level's intro. */
    private void nextLevel() throws Exception {
        // PAUSE on the end screen of a won level starts the next level, and 100 frames run its
        // intro out.
        screen.press(PAUSE);
        screen.frames(100);
    }

    @Test
    public void startRunsTheLicenceCheckAndExitsWithoutTheDistributorsValue() throws Exception {
        Dart started = new Dart();
        // The exception startApp throws here is ignored; the test only checks the state it leaves
        // behind, a destroyed MIDlet and a running game thread.
        try {
            started.startApp();
        } catch (NullPointerException noDisplayForTheDestroyedMIDlet) {
        }
        GameCanvas canvas = (GameCanvas) Emulator.get(started, "game");
        assertTrue(((Boolean) Emulator.get(started, "destroyed")).booleanValue());
        Thread loop = canvas.gameThread;
        assertTrue(loop.isAlive());
        // destroyApp must clear gameThread and let the loop end within the 2-second join.
        started.destroyApp(true);
        assertNull(canvas.gameThread);
        loop.join(2000);
        assertFalse(loop.isAlive());
    }

    @Test
    public void splashShowsThreeLogosThenTheLanguageMenuWithMusic() throws Exception {
        // 12 frames show the first logo, 12 more replace it with the second, and 11 more bring the
        // game logo in state 13; one further frame opens the language menu with song 0 as MIDI.
        screen.frames(12);
        assertNotNull(game.studioLogo);
        screen.frames(12);
        assertNull(game.studioLogo);
        assertNotNull(game.hdLogo);
        screen.frames(11);
        assertNotNull(game.gameLogo);
        assertEquals(13, game.screenState);
        screen.frame();
        assertEquals(5, game.screenState);
        assertEquals(Arrays.asList(new String[] { "ENGLISH", "TÜRKÇE" }), rows("mainItems"));
        assertEquals(0, GameCanvas.currentSong);
        assertEquals("audio/midi", GameCanvas.musicPlayer.getContentType());
    }

    @Test
    public void languageBuildsTheMenusAndTheContinueRowFollowsTheSavedGame() throws Exception {
        toMainMenu(0);
        assertEquals(Arrays.asList(new String[] { "New Game", "MultiPlayer", "About", "Help", "Sound:", "Exit" }),
                rows("mainItems"));
        assertEquals("CONTINUE", rows("pauseItems").elementAt(0));

        // Winning a level saves the game, so after a restart the Turkish main menu starts with an
        // extra continue row, seven rows in place of six.
        restart();
        play(0, 0, 0);
        winLevel();
        restart();
        toMainMenu(1);
        assertEquals(Arrays.asList(new String[] { "DEVAM", "YENI OYUN", "KARŞILIKLI  OYNA", "HAKKINDA", "YARDIM", "SES:", "ÇIKIŞ" }),
                rows("mainItems"));
        assertEquals(1, game.language);
    }

    @Test
    public void upAndDownMoveTheHighlightAndWrap() throws Exception {
        toMainMenu(0);
        // From row 0 of six rows, UP wraps to row 5 and DOWN from row 5 wraps to 0.
        screen.press(UP);
        assertEquals(5, row());
        screen.press(DOWN);
        assertEquals(0, row());
        screen.press(DOWN);
        assertEquals(1, row());
    }

    @Test
    public void newGameGoesThroughVariantAndSpeedToTheLevelIntro() throws Exception {
        toMainMenu(0);
        pick(0);
        assertTrue(game.inModeMenu);
        assertEquals(Arrays.asList(new String[] { "301 Dart", "Classic Dart" }), rows("modeItems"));
        pick(0);
        assertTrue(game.inDifficultyMenu);
        assertEquals(Arrays.asList(new String[] { "Easy", "Normal", "Difficult" }), rows("difficultyItems"));
        // Speed row 1 gives speedX 4; in other tests row 0 gives 3 and row 2 gives 5.
        pick(1);
        assertEquals(8, game.screenState);
        assertEquals(4, ((Integer) Emulator.get(game, "speedX")).intValue());
        screen.frame();
        // The banner shows on the first frame, and after 99 more the intro timer reaches -1.
        assertTrue(message("LEVEL 1"));
        screen.frames(99);
        assertEquals(-1, game.introTimer);
    }

    @Test
    public void twoFiresStopTheMarkersAndTheThrowIsScoredByTheBoard() throws Exception {
        play(0, 0, 0);
        // Frames run before each press so that the markers have moved; the test reads back where
        // they stopped rather than setting them.
        screen.frames(30);
        screen.press(FIRE);
        assertEquals(0, game.targetMode);
        int x = ((Integer) Emulator.get(game, "targetX")).intValue();
        screen.frames(20);
        screen.press(FIRE);
        assertEquals(4, game.screenState);
        assertEquals(x, ((Integer) Emulator.get(game, "targetX")).intValue());
        int y = ((Integer) Emulator.get(game, "targetY")).intValue();
        // After 11 frames the score is unchanged; the 12th applies the board score for the stopped
        // point and passes the turn to player2.
        screen.frames(11);
        assertEquals(301, game.player1.score);
        screen.frame();
        assertEquals(301 - Dartboard.score(x, y), game.player1.score);
        assertSame(game.player2, game.currentPlayer);
    }

    @Test
    public void rules301CountDownBustBelowZeroAndWinAtExactlyZero() throws Exception {
        play(0, 0, 0);
        game.player1.score = 40;
        // 40 - 50 would go below zero, so the throw counts 50 but the score stays at 40, and the
        // exact-zero warning is drawn.
        assertEquals(50, throwAt(120, 120));
        assertEquals(40, game.player1.score);
        assertTrue(screen.shows(game.textPainter, "Must reach 0 exactly!", 171, 208, 3));
        samyThrowsAt(120, 150);
        assertEquals(281, game.player2.score);
        // 141 frames after Samy's throw lands bring the turn back to player1's aiming state.
        screen.frames(141);
        game.player1.score = 20;
        // (120, 150) is worth 20, which takes 20 to exactly 0 and ends the round.
        assertEquals(20, throwAt(120, 150));
        assertEquals(0, game.player1.score);
        assertTrue(game.roundOver);
    }

    @Test
    public void classicCountsUpAndWinsAt101OrWithASingle12() throws Exception {
        play(0, 1, 0);
        assertEquals(0, game.player1.score);
        // The classic variant counts ring values upward: (160, 120), 40 from the centre, is worth
        // 8, between the 9 at 30 and the 7 at 50 in ScoringTest.
        assertEquals(8, throwAt(160, 120));
        assertEquals(8, game.player1.score);
        samyThrowsAt(160, 120);
        assertEquals(8, game.player2.score);
        screen.frames(141);
        // 95 + 8 = 103 reaches past 101, which completes the level instead of busting.
        game.player1.score = 95;
        throwAt(160, 120);
        assertEquals(103, game.player1.score);
        assertTrue(game.roundComplete);

        // 72 frames reach the end screen, and nextLevel starts the second level; there a centre
        // throw worth 12 ends the round although the total is only 12.
        screen.frames(72);
        nextLevel();
        assertEquals(12, throwAt(120, 120));
        assertEquals(12, game.player1.score);
        assertTrue(game.roundOver);
    }

    @Test
    public void turnMessagesShowTheHitThenWhoseTurnAndSamyThrowsByItself() throws Exception {
        play(0, 0, 0);
        // With Samy on 150, his throw lands on board point (120, 179), as the assertion below
        // checks.
        game.player2.score = 150;
        // (125, 120) is 5 from the centre, the outer bull worth 25.
        assertEquals(25, throwAt(125, 120));
        // After one frame the hit shows, 70 frames bring Samy's turn message, and 70 more start
        // his flight. Then 11 more land it and give the turn back, and 141 more reach state 8
        // again.
        screen.frame();
        assertTrue(message("hit:25"));
        screen.frames(70);
        assertTrue(message("SAMY'S TURN"));
        screen.frames(70);
        assertEquals(4, game.screenState);
        screen.frames(11);
        assertEquals(150 - Dartboard.score(120, 179), game.player2.score);
        assertSame(game.player1, game.currentPlayer);
        screen.frames(141);
        assertEquals(8, game.screenState);
    }

    @Test
    public void winningALevelShowsItsPictureSavesTheGameAndGoesOn() throws Exception {
        play(0, 0, 1);
        // Speed row 1 is saved as its speedX, 4, in "mode", next to level 2, variant 0 and the
        // continue flag; each store holds a writeUTF string, so the values compare as text.
        winLevel();
        assertEquals(2, ((Integer) Emulator.get(game, "level")).intValue());
        assertNotNull(game.pictureImage);
        assertTrue(screen.shows(game.textPainter, "LEVEL 1 COMPLETE!", 176, 208, 3));
        assertEquals("2", Emulator.stored("level"));
        assertEquals("0", Emulator.stored("gamevers"));
        assertEquals("4", Emulator.stored("mode"));
        assertEquals("1", Emulator.stored("continue"));
        screen.press(PAUSE);
        assertEquals(8, game.screenState);
        screen.frame();
        assertTrue(message("LEVEL 2"));
    }

    @Test
    public void winningLevelFiveEndsTheGameAndClearsTheSavedGame() throws Exception {
        play(0, 0, 0);
        winLevel();
        // Setting level to 5 before going on makes the next win complete the game.
        Emulator.set(game, "level", new Integer(5));
        nextLevel();
        winLevel();
        assertTrue(game.gameComplete);
        // Completing the game writes 0 to continue, so the main menu loses its continue row and
        // starts with New Game.
        assertEquals("0", Emulator.stored("continue"));
        assertTrue(screen.shows(game.textPainter, "Congratulations!", 176, 188, 3));
        screen.press(PAUSE);
        assertEquals(5, game.screenState);
        assertEquals("New Game", rows("mainItems").elementAt(0));
    }

    @Test
    public void samyWinningClearsTheSavedGameAndOpensThePauseMenu() throws Exception {
        play(0, 0, 0);
        winLevel();
        nextLevel();
        game.player2.score = 50;
        // Player1 throws off the board at (0, 0), which scores 0, so Samy, left on 50, wins with a
        // bull.
        throwAt(0, 0);
        samyThrowsAt(120, 120);
        // 71 frames after Samy's flight reach the end screen; a win by Samy does not set
        // roundComplete, and it clears the saved game.
        screen.frames(71);
        assertEquals(10, game.screenState);
        assertFalse(game.roundComplete);
        assertEquals("0", Emulator.stored("continue"));
        screen.frame();
        assertTrue(message("SAMY  Wins!"));
        screen.press(PAUSE);
        assertEquals(7, game.screenState);
        pick(1);
        assertEquals("New Game", rows("mainItems").elementAt(0));
    }

    @Test
    public void continueRestoresTheSavedLevelVariantAndSpeed() throws Exception {
        play(0, 1, 2);
        winLevel();
        nextLevel();
        screen.press(PAUSE);
        pick(1);
        assertEquals("Continue", rows("mainItems").elementAt(0));
        // Overwriting gameType and level first means the values checked below can only come from
        // the stores.
        game.gameType = 0;
        Emulator.set(game, "level", new Integer(1));
        pick(0);
        assertEquals(8, game.screenState);
        assertEquals(2, ((Integer) Emulator.get(game, "level")).intValue());
        assertEquals(1, game.gameType);
        assertEquals(5, ((Integer) Emulator.get(game, "speedX")).intValue());
        // The saved variant is classic, so the restored round starts at 0 rather than 301.
        assertEquals(0, game.player1.score);
    }

    @Test
    public void multiPlayerTakesTurnsAndNamesTheWinner() throws Exception {
        play(1, 0, 0);
        // MultiPlayer has no intro, and its players are named Player1 and Player2.
        assertEquals(-1, game.introTimer);
        assertEquals("Player1", game.player1.name);
        throwAt(120, 150);
        assertSame(game.player2, game.currentPlayer);
        // In MultiPlayer the turn passes straight to player2's aiming state, with no automatic
        // throw.
        assertEquals(8, game.screenState);
        screen.frames(141);
        game.player2.score = 50;
        throwAt(120, 120);
        screen.frames(72);
        assertEquals(10, game.screenState);
        assertTrue(message("Player2 Wins!"));
        screen.press(PAUSE);
        assertEquals(7, game.screenState);
    }

    @Test
    public void aboutReturnsToTheMainMenuOnFireOrTheRightSoftKey() throws Exception {
        toMainMenu(0);
        pick(2);
        assertEquals(9, game.screenState);
        screen.press(FIRE);
        assertEquals(5, game.screenState);
        pick(2);
        screen.press(PAUSE);
        // About returns on either key, and the main menu keeps its highlight on the About row.
        assertEquals(5, game.screenState);
        assertEquals(2, row());
    }

    @Test
    public void helpPagesStayWithinBoundsAndFireReturns() throws Exception {
        toMainMenu(0);
        pick(3);
        assertEquals(12, game.screenState);
        // DOWN and LEFT both leave pageIndex at 0, so paging never leaves the page range.
        screen.press(DOWN);
        assertEquals(0, game.pageCount);
        assertEquals(0, ((Integer) Emulator.get(game, "pageIndex")).intValue());
        screen.press(Emulator.LEFT);
        assertEquals(0, ((Integer) Emulator.get(game, "pageIndex")).intValue());
        screen.press(FIRE);
        assertEquals(5, game.screenState);
    }

    @Test
    public void soundRowCyclesOffLowMidHighAndIsSavedAndReadAtStart() throws Exception {
        toMainMenu(0);
        // The setting starts at 1, and each pick adds one modulo 4, storing (i + 2) % 4; this
        // gives 2 MID, 3 HIGH, 0 OFF and 1 LOW.
        String[] names = { "Sound:MID", "Sound:HIGH", "Sound:OFF", "Sound:LOW" };
        for (int i = 0; i < names.length; i++) {
            pick(4);
            assertEquals(String.valueOf((i + 2) % 4), Emulator.stored("sound"));
            screen.frame();
            // Anchor 20 is Graphics.TOP | LEFT at (160, 260).
            assertTrue(names[i], screen.shows(game.textPainter, names[i], 160, 260, 20));
        }
        pick(4);
        pick(4);
        pick(4);
        // Three more picks from 1 go through 2 and 3 to 0, OFF.
        assertEquals("0", Emulator.stored("sound"));

        GameCanvas.musicPlayer = null;
        GameCanvas.currentSong = -1;
        restart();
        assertEquals(0, game.soundSetting);
        toMainMenu(0);
        // With OFF read from the store at start, the splash starts no song.
        assertNull(GameCanvas.musicPlayer);
        assertEquals(-1, GameCanvas.currentSong);
    }

    @Test
    public void pauseMenuContinuesGoesToTheMainMenuAndSetsTheSound() throws Exception {
        play(0, 0, 0);
        throwAt(120, 150);
        screen.press(PAUSE);
        assertEquals(7, game.screenState);
        assertEquals(Arrays.asList(new String[] { "CONTINUE", "MAIN MENU", "SOUND", "EXIT" }), rows("pauseItems"));
        pick(0);
        assertEquals(4, game.screenState);
        screen.press(PAUSE);
        // SOUND in the pause menu moves the setting one step from its starting 1, to 2.
        pick(2);
        assertEquals("2", Emulator.stored("sound"));
        // MAIN MENU resets both scores to 301 and gives the turn back to player1.
        pick(1);
        assertEquals(5, game.screenState);
        assertEquals(301, game.player1.score);
        assertEquals(301, game.player2.score);
        assertSame(game.player1, game.currentPlayer);
    }

    @Test
    public void pauseOverTheDecidingMessageHoldsItUntilContinue() throws Exception {
        play(0, 0, 0);
        game.player1.score = 50;
        throwAt(120, 120);
        screen.press(PAUSE);
        // While paused, 150 frames leave the deciding messages where they are. After CONTINUE, the
        // usual 71 frames still reach the end screen, with the level raised to 2.
        screen.frames(150);
        pick(0);
        screen.frames(71);
        assertEquals(10, game.screenState);
        assertEquals(2, ((Integer) Emulator.get(game, "level")).intValue());
    }

    @Test
    public void exitEndsTheMIDletAndStopsTheGameThread() throws Exception {
        // An unstarted Thread gives Exit a gameThread to clear.
        game.gameThread = new Thread(game);
        toMainMenu(0);
        pick(5);
        assertTrue(((Boolean) Emulator.get(dart, "destroyed")).booleanValue());
        assertNull(game.gameThread);
    }

    @Test
    public void savedDataSurviveARestart() throws Exception {
        toMainMenu(0);
        // One sound pick stores 2. Then come New Game, Classic, Easy and the 100-frame intro.
        // After the restart, Continue on row 0 brings back level 2, type 1 and speedX 3 for Easy.
        pick(4);
        pick(0);
        pick(1);
        pick(0);
        screen.frames(100);
        winLevel();
        restart();
        assertEquals(2, game.soundSetting);
        toMainMenu(0);
        pick(0);
        assertEquals(2, ((Integer) Emulator.get(game, "level")).intValue());
        assertEquals(1, game.gameType);
        assertEquals(3, ((Integer) Emulator.get(game, "speedX")).intValue());
    }
}
