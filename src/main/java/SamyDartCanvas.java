/*
 * Runs a two-player dart game on a full-screen canvas. A background thread repaints on a fixed
 * frame delay, and paint dispatches on screenState to one draw method per screen; each of these
 * also polls keys and moves screenState on. Key events fold into static bit masks, which a screen
 * reads once per frame and then clears. Two LayoutConfig objects hold the players' scores, and
 * activeScore points at the thrower and swaps after each resolved throw. Images load lazily when a
 * screen needs them and are dropped when it is left, while settings and campaign progress persist
 * in one RecordStore per key behind a Hashtable cache.
 */
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Implements Runnable so that run can serve as the body of gameThread; all screen logic happens
 * inside the paint calls that this loop requests.
 */
public final class SamyDartCanvas extends FullCanvas implements Runnable {

    /**
     * The screen size is fixed, and many drawing coordinates below (87, 126, 220, 258) are
     * hard-coded numbers rather than values computed from these two fields.
     */
    private static int screenWidth = 176;
    private static int screenHeight = 208;
    public Dart midlet;
    public Thread gameThread;
    public Marker horizontalMarker;
    public Marker verticalMarker;
    /**
     * 1 while the horizontal marker sweeps crosshairX, 0 while the vertical one sweeps crosshairY.
     * The first FIRE locks X and sets 0; the second locks Y, sets 1 again and throws.
     */
    public byte moveAxis;
    /**
     * One cursor shared by the language, main, mode, difficulty and pause lists; it is a byte, so
     * the wrapping code casts the new index back.
     */
    private byte menuIndex;
    private Vector difficultyItems;
    private Vector mainMenuItems;
    private Vector pauseMenuItems;
    private Vector modeItems;
    /**
     * Indexed by soundSetting mod 4, and filled together with bustText and winSuffix by
     * initMenuText.
     */
    private String[] soundLabels;
    private String bustText;
    private String winSuffix;
    /**
     * Campaign level, raised by each player-one win; reaching 6 means level 5 was beaten and the
     * campaign is complete.
     */
    private int levelNumber = 1;
    public String[] aboutLines;
    /**
     * Selects what paint draws: 13 splash, 5 menus, 8 aiming, 4 throw animation, 7 pause menu, 9
     * About, 12 Help, 10 round end.
     */
    public byte screenState;
    /**
     * 0 is the level campaign against Samy, whose aim randomizeTarget chooses; 1 is two players
     * taking turns.
     */
    public byte gameMode;
    public byte gameType;
    /**
     * 0 English, 1 Turkish; chosen on the first menu and read by every text branch.
     */
    public byte language;
    /**
     * Points of the current throw, set on the first animation frame and shown by drawTurnMessage.
     */
    private int hitScore = 0;
    /**
     * 20 is Graphics.TOP | LEFT and 3 is HCENTER | VCENTER, the two anchors used for most
     * drawImage and drawText calls.
     */
    private int anchorTopLeft;
    private int anchorCenter;
    /**
     * While true, the main menu shows only the two language names, and the first selection picks
     * the language instead of running a menu action.
     */
    public boolean firstLaunch = true;
    public LayoutConfig scoreOne;
    public LayoutConfig scoreTwo;
    /**
     * Always scoreOne or scoreTwo; identity checks against scoreOne decide whose turn it is, who
     * won and whether the level advances.
     */
    public LayoutConfig activeScore;
    public Image targetImage;
    public BitmapFont textRenderer;
    /**
     * Counts throw animation frames 1 to 12; 0 means no throw is in progress, and the turn
     * resolves when it reaches 12.
     */
    public int throwFrame = 0;

    public Image pictureImage = null;
    /**
     * Raised every round-end frame; the text shows while the value mod 10 is 5 or less, so it is
     * visible 6 frames in 10.
     */
    public int blinkCounter = 0;
    /**
     * tickCounter, moveDirection and dartX drive the idle drift of the dart image at the bottom of
     * the aiming screen.
     */
    public int tickCounter = 0;
    public int moveDirection = 1;
    public int dartX;

    /**
     * Index 0 to 4 of the menu highlight animation, which bounces between its ends using
     * highlightReverse.
     */
    public int highlightFrame = 0;
    public boolean highlightReverse = false;
    /**
     * The pause menu slides in over menuAnimFrame 0 to 5 while menuOpening is true; every code
     * path that opens the menu resets both.
     */
    private boolean menuOpening = true;
    private int menuAnimFrame = 0;

    /**
     * -1 when idle. Setting it to 0 starts the level banner in drawGameplay, which counts it to 40
     * and then sets it back to -1.
     */
    public int transitionTimer = -1;

    public Image menuDartImage;

    /**
     * Which list the main menu screen shows: mode first, then difficulty; each selection leads to
     * the next step.
     */
    public boolean inDifficultyMenu = false;
    public boolean inModeMenu = false;

    public Image backImage;
    public Image dartImage;
    public Image samyImage;
    public Image adImage;
    public Image flashImage;

    /**
     * Set by keyPressed; the aiming and main menu screens read keys only while it is set, and
     * clear it before reading.
     */
    public boolean keyWasPressed = false;
    /**
     * crosshairX and crosshairY run from 0 to 120 across the board. The size of crosshairDx and
     * crosshairDy is the sweep speed 3, 4 or 5 from the difficulty menu, and their sign is the
     * sweep direction.
     */
    private int crosshairX = 0;
    private int crosshairY = 0;
    private int crosshairDx;
    private int crosshairDy;
    private Image horizontalMarkerImage;
    private Image verticalMarkerImage;

    /**
     * Bit masks built by keyToMask. heldKeys tracks keys that are still down, and pressedKeys
     * keeps a press until consumeKeys reads it, so a tap released before the next frame is not
     * lost.
     */
    private static int heldKeys;
    private static int pressedKeys;
    /**
     * Index of the last page of the paged text, recomputed each frame by drawPagedText.
     */
    public int pageCount;

    public Image pauseMenuImage;

    /**
     * -1 when no message runs; updateMessageTimer counts it from 0 to 39 while showingMessage is
     * set.
     */
    public int messageTimer = -1;
    /**
     * While set, paint draws the turn message instead of the current screen, unless the pause menu
     * is open.
     */
    private boolean showingMessage = false;

    public Image okImage;
    public Sprite okSprite;
    public boolean showPicture;
    /**
     * 1 when a saved campaign can be resumed. It decides whether mainMenuItems carries the
     * Continue entry at index 0 (7 entries) or not (6), and it mirrors the continue record.
     */
    public int continueFlag = 0;
    /**
     * Set when the campaign passes level 5; the round-end screen then shows the final message and
     * returns to the main menu.
     */
    public boolean gameCompleted = false;
    /**
     * Set when a throw wins; drawTurnMessage then opens the round-end screen instead of starting
     * the next turn.
     */
    public boolean roundOver = false;


    /**
     * Screen that the pause menu's first row returns to.
     */
    public byte previousScreen;
    private String playerLabel;

    /**
     * When set, drawTurnMessage repaints the board once before the hit text and then clears the
     * flag.
     */
    public boolean needsClear = false;
    /**
     * Grows by one per toggle and is only read mod 4: 0 off, 1 low, 2 mid, 3 high. The stored
     * record keeps the reduced value.
     */
    public int soundSetting = 1;
    public String continueLabel;
    public static int maxMenuIndex = 9;
    /**
     * Holds a string copy of every setting read or written, so each key's RecordStore is opened at
     * most once for reading, and writes of an unchanged value are skipped.
     */
    private Hashtable settingsCache = new Hashtable();
    /**
     * One static player serves both music and effects; currentSoundId records which clip it holds,
     * so a repeat request restarts that clip without building a new player.
     */
    public static int currentSoundId = -1;
    public static Player musicPlayer = null;
    public Image studioLogo = null;
    public Image gameLogo = null;
    public Image hdLogo = null;
    /**
     * Counts splash frames up to 36; each of the three logos shows for 12.
     */
    public int splashFrame = 0;

    /**
     * Starts on the splash screen with only the two language names in mainMenuItems; the real menu
     * text comes from initMenuText after the language choice.
     */
    public SamyDartCanvas(Dart midlet) {
        horizontalMarker = new Marker(true);
        verticalMarker = new Marker(false);
        scoreOne = new LayoutConfig(0);
        scoreTwo = new LayoutConfig(1);
        activeScore = scoreOne;
        this.midlet = midlet;
        moveAxis = 1;
        screenState = 13;
        anchorTopLeft = 20;
        anchorCenter = 3;
        menuIndex = 0;
        soundLabels = new String[4];
        aboutLines = new String[5];
        helpLines = new String[16];
        mainMenuItems = new Vector();
        mainMenuItems.addElement("ENGLISH");
        mainMenuItems.addElement("T\u00DCRK\u00C7E");
        difficultyItems = new Vector();
        pauseMenuItems = new Vector();
        modeItems = new Vector();
        final String setting;
        // A missing or empty sound record keeps the default of 1.
        if ((setting = loadSetting("sound")) != "" && setting != null) {
            this.soundSetting = Integer.parseInt(setting);
        }
        this.textRenderer = new BitmapFont();
        this.textRenderer.load();
        // 88 - 18 = 70, the left end of the dart's drift.
        dartX = (screenWidth / 2) - 18;
    }

    /**
     * Each draw method also reads input and changes screenState, so every repaint both draws a
     * frame and advances the game.
     */
    public final void paint(final Graphics graphics) {
        // The message overlay takes priority over every screen except pause; there drawPauseMenu
        // runs and updateMessageTimer holds the timer.
        if (showingMessage && screenState != 7) {
            drawTurnMessage(graphics);
            return;
        }
        switch (screenState) {
            case 4: {
                drawDartThrow(graphics);
                break;
            }
            case 8: {
                drawGameplay(graphics);
                break;
            }
            case 5: {
                drawMainMenu(graphics);
                break;
            }
            case 12: {
                drawHelp(graphics);
                break;
            }
            case 9: {
                drawAbout(graphics);
                break;
            }
            case 7: {
                drawPauseMenu(graphics);
                break;
            }
            case 13: {
                drawSplash(graphics);
                break;
            }
            case 10:
                drawRoundEnd(graphics);
                break;
        }
    }

    /**
     * levelNumber has already been raised by the win, so the picture index is the level just
     * finished: beating level 2 leaves levelNumber at 3 and loads pic2. After the final level the
     * counter goes back to 1, but only after the index has been used.
     */
    private void loadPicture() {
        if (showPicture) {
            if (pictureImage == null) {
                pictureImage = loadImage("/pic" + (levelNumber - 1) + ".png");
            }
            if (gameCompleted) {
                levelNumber = 1;
            }
        }
    }

    /**
     * Covers three outcomes: the player beat a campaign level (picture plus level or final text),
     * Samy won a campaign round (board plus Samy's name), or a two-player round ended (board plus
     * the active name). That name is the winner, because the winning branch returns before the
     * turn swap.
     */
    private void drawRoundEnd(final Graphics graphics) {
        if (gameMode == 0) {
            if (showPicture) {
                graphics.drawImage(pictureImage, 0, 0, anchorTopLeft);
                if (!gameCompleted) {
                    String s;
                    if (language == 0) {
                        s = ("LEVEL " + (levelNumber - 1) + " COMPLETE!");
                    } else {
                        s = ("SEV\u0130YE " + (levelNumber - 1) + " TAMAM!");
                    }
                    if (++blinkCounter % 10 <= 5) {
                        textRenderer.drawText(graphics, s, screenWidth / 2, screenHeight / 2, anchorCenter);
                    }
                } else {
                    String congratulations1;
                    String congratulations2;
                    if (language == 0) {
                        congratulations1 = "Congratulations!";
                        congratulations2 = " You finished the game!";
                    } else {
                        congratulations1 = "Tebrikler!!";
                        congratulations2 = " Oyunu kazand\u0131n\u0131z!";
                    }
                    if (++blinkCounter % 10 <= 5) {
                        textRenderer.drawText(graphics, congratulations1, screenWidth / 2, (screenHeight / 2) - 20, anchorCenter);
                        textRenderer.drawText(graphics, congratulations2, screenWidth / 2, (screenHeight / 2), anchorCenter);
                    }
                }
                final String continueText = (language == 0) ? "CONTINUE" : "DEVAM";
                textRenderer.drawText(graphics, continueText, screenWidth - 30, screenHeight - 10, anchorCenter);
            } else {
                this.drawBoard(graphics);
                this.drawCenteredMessage(graphics, "SAMY " + this.winSuffix);
            }
        } else {
            drawBoard(graphics);
            drawCenteredMessage(graphics, activeScore.name + winSuffix);
        }
        handleRoundInput();
    }

    /**
     * Only the 0x400 soft key acts here. It resets the crosshair and both scores before choosing
     * where play goes next.
     */
    private void handleRoundInput() {
        final int keys = consumeKeys();
        clearKeys();
        if (keys == 0) {
            return;
        }
        if ((keys & 0x400) != 0x0) {
            resetRound();
            scoreOne.reset(gameType);
            scoreTwo.reset(gameType);
            // After a player win in the campaign, the next level starts with its banner, or after
            // the last level the main menu returns. Any other outcome opens the pause menu, where
            // the player chooses to continue or leave.
            if (showPicture && gameMode == 0) {
                transitionTimer = 0;
                releasePicture();
                if (gameCompleted) {
                    gameCompleted = false;
                    releaseBoardImages();
                    loadMenuImages();
                    // Brings mainMenuItems to 7 entries when continueFlag is 1 and to 6 when it is
                    // 0; the size checks stop a second insert or removal.
                    if (continueFlag == 0 && mainMenuItems.size() == 7) {
                        mainMenuItems.removeElementAt(0);
                    }
                    if (continueFlag == 1 && mainMenuItems.size() == 6) {
                        mainMenuItems.insertElementAt(continueLabel, 0);
                    }
                    screenState = 5;
                } else {
                    loadBoardImages();
                    screenState = 8;
                }
            } else {
                // Each pause opener records the current screen, plays the menu sound and restarts
                // the slide-in animation; here the screen is the round-end screen.
                previousScreen = screenState;
                screenState = 7;
                playSound(1, 0);
                menuOpening = true;
                menuAnimFrame = 0;
            }
        }
    }

    private void releasePicture() {
        pictureImage = null;
        System.gc();
    }

    /**
     * 87, 126 is the fixed point used for every centered message on the board.
     */
    private void drawCenteredMessage(final Graphics graphics, final String s) {
        textRenderer.drawText(graphics, s, 87, 126, anchorCenter);
    }

    /**
     * updateLineMetrics must run before drawPagedText, because linesPerPage starts at 0 and
     * drawPagedText divides by it.
     */
    private void drawAbout(final Graphics graphics) {
        graphics.drawImage(backImage, 0, 0, anchorTopLeft);
        updateLineMetrics();
        drawPagedText(graphics, aboutLines);
        final String ok = (language == 0) ? "OK" : "Tamam";
        textRenderer.drawText(graphics, ok, screenWidth - 20, screenHeight - 12, anchorCenter);
        handlePagingInput();
    }

    private void handlePagingInput() {
        final int keys = consumeKeys();
        clearKeys();
        if (keys == 0) {
            return;
        }
        // UP/LEFT go back a page and DOWN/RIGHT go forward, clamped to 0..pageCount. FIRE or the
        // right soft key returns to the main menu, and the next About or Help opens at page 0.
        if ((keys & 0x2) != 0x0 || (keys & 0x4) != 0x0) {
            pageIndex--;
            if (pageIndex < 0) {
                pageIndex = 0;
            }
        } else if ((keys & 0x40) != 0x0 || (keys & 0x20) != 0x0) {
            pageIndex++;
            if (pageIndex > pageCount) {
                pageIndex = pageCount;
            }
        } else if ((keys & 0x100) != 0x0 || (keys & 0x400) != 0x0) {
            pageIndex = 0;
            screenState = 5;
            playSound(0, 0);
        }
    }

    /**
     * Same layout and input as About, only with helpLines; both share pageIndex, so each screen
     * opens on the page left by the last exit, which is 0.
     */
    private void drawHelp(final Graphics graphics) {
        graphics.drawImage(backImage, 0, 0, anchorTopLeft);
        updateLineMetrics();
        drawPagedText(graphics, helpLines);
        final String ok = (language == 0) ? "OK" : "Tamam";
        textRenderer.drawText(graphics, ok, screenWidth - 20, screenHeight - 12, anchorCenter);
        handlePagingInput();
    }

    public String[] helpLines;

    /**
     * Board images are dropped on the way back to the menu, and loadBoardImages and drawBoard
     * reload them on demand. Clearing topImage also lets drawBoard pick the header for a new
     * gameMode.
     */
    private void releaseBoardImages() {
        bgImage = null;
        dartImage = null;
        horizontalMarkerImage = null;
        verticalMarkerImage = null;
        targetImage = null;
        topImage = null;
        System.gc();
    }

    private void loadBoardImages() {
        if (bgImage == null) {
            bgImage = loadImage("/bg.png");
        }
        if (dartImage == null) {
            dartImage = loadImage("/1.png");
        }
        if (horizontalMarkerImage == null) {
            horizontalMarkerImage = loadImage("/hedefok.png");
        }
        if (verticalMarkerImage == null) {
            verticalMarkerImage = loadImage("/hedefok1.png");
        }
        // The classic target overlay is needed only when gameType is 1, matching drawBoard.
        if (gameType == 1 && targetImage == null) {
            targetImage = loadImage("/target12.png");
        }
    }

    /**
     * One aiming frame: the level banner if one is running, otherwise the dart drift, the active
     * marker sweep and FIRE handling.
     */
    private void drawGameplay(final Graphics graphics) {
        drawBoard(graphics);
        if (transitionTimer >= 0) {
            // Each banner starts the level with player one's turn.
            if (transitionTimer == 0) {
                activeScore = scoreOne;
            }
            transitionTimer++;
            // The banner is drawn for values 1 to 39 and blinks 4 frames on, 4 off. Clearing keys
            // when it ends drops presses made during it, and while it runs the return skips the
            // sweep and input.
            if (transitionTimer == 40) {
                transitionTimer = -1;
                clearKeys();
            } else {
                final String prefix = (language == 0) ? "LEVEL " : "SEV\u0130YE ";
                final String text = prefix + String.valueOf(levelNumber);
                if (transitionTimer % 8 < 4) {
                    textRenderer.drawText(graphics, text, 87, 126, anchorCenter);
                }
                return;
            }
        }
        // The dart drifts 1 px every third frame and reverses after 41 frames. That makes 14 px
        // per leg, so from 70 it swings between 70 and 84.
        if (tickCounter % 3 == 0) {
            dartX += moveDirection;
        }
        ++tickCounter;
        if (tickCounter > 40) {
            moveDirection = -moveDirection;
            tickCounter = 0;
        }
        // Each speed (3, 4 and 5) divides 120, so the position lands exactly on 0 and 120 and
        // reverses there; at speed 4 it runs 0, 4, ..., 120, 116, and so on. When moveAxis is 0, X
        // stays frozen at its locked value.
        if (moveAxis == 1) {
            crosshairX += crosshairDx;
            if (crosshairX >= 120 || crosshairX <= 0) {
                crosshairDx = -crosshairDx;
            }
        } else {
            // The vertical marker appears only once X is locked; the horizontal marker is drawn in
            // both phases, either moving or at its locked X.
            drawVerticalMarker(graphics);
            crosshairY += crosshairDy;
            if (crosshairY >= 120 || crosshairY <= 0) {
                crosshairDy = -crosshairDy;
            }
        }
        drawHorizontalMarker(graphics);
        graphics.drawImage(dartImage, dartX, screenHeight - 20, anchorTopLeft);
        if (keyWasPressed) {
            handleGameplayInput();
        }
    }

    private void drawVerticalMarker(final Graphics graphics) {
        graphics.drawImage(verticalMarkerImage, verticalMarker.startX, verticalMarker.startY + crosshairY - 8, anchorTopLeft);
    }

    private void drawHorizontalMarker(final Graphics graphics) {
        graphics.drawImage(horizontalMarkerImage, horizontalMarker.startX + crosshairX - 8, horizontalMarker.startY, anchorTopLeft);
    }

    private void handleGameplayInput() {
        keyWasPressed = false;
        final int keys = consumeKeys();
        clearKeys();
        if (keys == 0) {
            return;
        }
        if ((keys & 0x100) != 0x0) {
            if (moveAxis == 1) {
                moveAxis = 0;
                return;
            }
            if (moveAxis == 0) {
                moveAxis = 1;
                // Flips Y so that it counts up from the bottom of the sweep, as drawDartThrow
                // expects. A marker 30 from the top becomes 90, which gives hitY = 116 - 90 = 26
                // there. The sprite must exist before screen 4, because drawDartThrow paints it.
                crosshairY = 120 - crosshairY;
                loadOkSprite();
                screenState = 4;
                return;
            }
        } else if ((keys & 0x400) != 0x0) {
            previousScreen = screenState;
            screenState = 7;
            playSound(1, 0);
            menuOpening = true;
            menuAnimFrame = 0;
        }
    }

    private void loadMenuImages() {
        if (backImage == null) {
            backImage = loadImage("/back.png");
        }
        if (samyImage == null) {
            samyImage = loadImage("/samy.png");
        }
        if (adImage == null) {
            adImage = loadImage("/reklam.png");
        }
    }

    private void releaseBackImages() {
        backImage = null;
        samyImage = null;
        adImage = null;
        System.gc();
    }

    private void drawMainMenu(final Graphics graphics) {
        graphics.drawImage(backImage, 0, 0, anchorTopLeft);
        graphics.drawImage(samyImage, 60, 8, anchorTopLeft);
        graphics.drawImage(adImage, screenWidth - adImage.getWidth(), screenHeight - adImage.getHeight(), anchorTopLeft);
        Vector vector;
        if (inModeMenu) {
            vector = modeItems;
        } else if (inDifficultyMenu) {
            vector = difficultyItems;
        } else {
            vector = mainMenuItems;
        }
        // The highlight image is loaded, drawn and dropped on every frame; highlightFrame 0 to 4
        // selects files 1 to 5.
        flashImage = loadImage("/parlama" + (highlightFrame + 1) + ".png");
        // 74 + 15 * index places the highlight 4 px below item row 70 + 15 * i.
        graphics.drawImage(flashImage, 80, 74 + 15 * menuIndex, anchorTopLeft);
        flashImage = null;
        if (highlightReverse) {
            highlightFrame--;
            if (highlightFrame <= 0) {
                highlightReverse = false;
            }
        } else {
            ++highlightFrame;
            if (highlightFrame >= 4) {
                highlightReverse = true;
            }
        }
        for (int i = 0; i < vector.size(); ++i) {
            // The Sound entry sits at index 4 without Continue and at 5 with it, and gets the
            // current level label appended. The mode and difficulty lists are too short to reach
            // either index.
            final String text = (i == 4 + continueFlag) ? (vector.elementAt(i).toString() + soundLabels[soundSetting % 4]) : vector.elementAt(i).toString();
            textRenderer.drawText(graphics, text, 80, 70 + 15 * i, anchorTopLeft);
        }
        if (keyWasPressed) {
            handleMainMenuInput();
        }
    }

    /**
     * Returns the keys pressed since the last read plus the keys still down, then forgets the
     * presses. Every caller follows with clearKeys, so a held key acts once and needs a new press
     * to act again.
     */
    private static int consumeKeys() {
        final int pending = pressedKeys | heldKeys;
        pressedKeys = 0;
        return pending;
    }

    private static void clearKeys() {
        heldKeys = 0;
        pressedKeys = 0;
    }

    /**
     * pageCount is the last page's index. With 16 lines and 14 per page, 16 / 14 = 1 with
     * remainder 2, so there are pages 0 and 1, and page 1 shows 16 - 14 = 2 lines; with exactly 14
     * lines the remainder is 0 and pageCount drops to 0.
     */
    private void drawPagedText(final Graphics graphics, final String[] lines) {
        pageCount = lines.length / linesPerPage;
        if (lines.length % linesPerPage == 0) {
            --pageCount;
        }
        int visibleLines;
        if (pageIndex == pageCount) {
            visibleLines = lines.length - pageIndex * linesPerPage;
            if (pageIndex == 0) {
                visibleLines = ((lines.length < linesPerPage) ? lines.length : linesPerPage);
            }
        } else {
            visibleLines = linesPerPage;
        }
        graphics.setColor(16777215);
        for (int i = pageIndex * linesPerPage; i < pageIndex * linesPerPage + visibleLines; ++i) {
            // Anchor 17 is TOP | HCENTER; rows start at y 20 and step down by lineHeight.
            textRenderer.drawText(graphics, lines[i], screenWidth / 2, 20 + (i - pageIndex * linesPerPage) * lineHeight, 17);
            textRenderer.drawText(graphics, String.valueOf(pageIndex) + "/" + pageCount, screenWidth / 2, screenHeight - 20, anchorTopLeft);
        }
    }

    private static int pageIndex = 0;
    private static int linesPerPage = 0;
    private static int lineHeight = 20;

    /**
     * lineHeight follows the font's tallest glyph, and 40 px of the screen are kept for margins
     * and the page label. A 12 px font, for example, gives (208 - 40) / 12 = 14 lines per page.
     */
    private void updateLineMetrics() {
        lineHeight = textRenderer.maxHeight;
        linesPerPage = (screenHeight - 40) / lineHeight;
        System.gc();
    }

    private static int abs(final int n) {
        if (n < 0) {
            return -n;
        }
        return n;
    }

    /**
     * Pause panel images are dropped when the pause menu closes and reloaded by drawPauseMenu the
     * next time it opens.
     */
    private void releaseSubmenuImages() {
        pauseMenuImage = null;
        menuDartImage = null;
        System.gc();
    }

    private void drawPauseMenu(final Graphics graphics) {
        drawShade(graphics, 67);
        if (pauseMenuImage == null) {
            pauseMenuImage = loadImage("/icmenu.png");
        }
        if (menuDartImage == null) {
            menuDartImage = loadImage("/menudart.png");
        }
        // The panel slides up as menuAnimFrame grows. With 4 items its top is at 258 - 64 = 194 on
        // frame 0 and 194 - 55 = 139 on frame 5, and each row sits 16 px below the previous one.
        graphics.drawImage(pauseMenuImage, 68, 258 - (pauseMenuItems.size() * 16 + menuAnimFrame * 11), anchorTopLeft);
        for (int i = 0; i < pauseMenuItems.size(); ++i) {
            final int itemY = 16 * i + 258 - (pauseMenuItems.size() * 16 + menuAnimFrame * 11);
            if (i == menuIndex) {
                graphics.drawImage(menuDartImage, 76, itemY + 4, anchorTopLeft);
            }
            String text = pauseMenuItems.elementAt(i).toString();
            // Row 2 is the sound entry in both languages.
            if (i == 2) {
                text = text + ":" + soundLabels[soundSetting % 4];
            }
            textRenderer.drawText(graphics, text, 99, itemY + 2, anchorTopLeft);
        }
        if (menuOpening) {
            ++menuAnimFrame;
            if (menuAnimFrame == 5) {
                menuOpening = false;
            }
        }
        handlePauseMenuInput();
    }

    /**
     * The black band grows upward from y 220 by 10 px per animation frame, reaching 50 px at frame
     * 5, behind a panel spanning x 67 to 197.
     */
    private void drawShade(final Graphics graphics, final int x) {
        graphics.setColor(0);
        graphics.fillRect(x, 220 - menuAnimFrame * 10, 130, menuAnimFrame * 10);
    }

    /**
     * Puts both markers back at 0, moving forward. crosshairDy takes the size of crosshairDx, so
     * the vertical sweep keeps the chosen speed, and messageTimer -1 makes the next message start
     * at frame 0.
     */
    private void resetRound() {
        crosshairY = 0;
        crosshairX = 0;
        crosshairDx = abs(crosshairDx);
        crosshairDy = crosshairDx;
        roundOver = false;
        messageTimer = -1;
        System.gc();
    }

    /**
     * The sprite is rebuilt only when okImage is gone; drawTurnMessage drops the image after each
     * throw, so the next player throw rebuilds it. Frames are 19 x 56 px.
     */
    private void loadOkSprite() {
        if (okImage == null) {
            okImage = loadImage("/oklar.png");
            okSprite = new Sprite(okImage, 19, 56);
        }
    }

    private void releaseOkImage() {
        okImage = null;
        System.gc();
    }

    /**
     * The dart sprite starts at (68, 168) and flies to hitY = 116 - crosshairY. frameX centers the
     * 19 px frame on 27 + crosshairX, the same x offset that drawBoard uses for the target
     * overlay.
     */
    private void drawDartThrow(final Graphics graphics) {
        final int hitY = 186 - crosshairY - 70;
        final int launchX = screenWidth / 2 - 20;
        final int launchY = screenHeight - 40;
        drawBoard(graphics);
        // The score is computed and the hit or miss sound started only on the first frame; the
        // later frames only animate.
        if (++throwFrame == 1) {
            if (gameType == 0) {
                hitScore = DartScoring.scoreAt(crosshairX, crosshairY);
            } else {
                hitScore = DartScoring.ringScore(crosshairX, crosshairY);
            }
            if (hitScore == 0) {
                playSound(3, 0);
            } else {
                playSound(5, 0);
            }
        }
        // Sprite frame throwFrame + 1, so frames 2 to 13 cover the twelve steps.
        okSprite.setFrame(throwFrame + 1);
        final int frameX = 27 + crosshairX - okSprite.getWidth() / 2;
        final int frameY = 186 - crosshairY - okSprite.getHeight() + 20;
        if (throwFrame <= 4) {
            // Linear flight over four frames. With frameX = 40, frame 2 gives x = 68 - (68 - 40) *
            // 2 / 4 = 54.
            okSprite.setPosition(launchX - (launchX - frameX) * throwFrame / 4, launchY - (launchY - hitY) * throwFrame / 4);
        } else if (throwFrame <= 7) {
            // Frames 5 to 7 hold the dart at the hit point.
            okSprite.setPosition(frameX, hitY);
        } else if (throwFrame <= 9) {
            // Frames 8 and 9 slide the dart halfway and then fully down to frameY = 150 -
            // crosshairY; with crosshairY 90, y goes 26, 43, 60.
            okSprite.setPosition(frameX, hitY + (frameY - hitY) * (throwFrame - 7) / 2);
        } else {
            okSprite.setPosition(frameX, frameY);
        }
        okSprite.paint(graphics);
        if (throwFrame == 12) {
            throwFrame = 0;
            // gameType holds the index chosen in modeItems. 0 is 301,
            // where the score counts down and must land exactly on 0. 1 is classic, where the
            // score counts up. The sweep speed chosen in difficultyItems lives in crosshairDx
            // instead.
            if (gameType == 0) {
                activeScore.score -= hitScore;
                // Bust undoes the throw: 10 left and a 15 hit gives -5, which goes back to 10. The
                // dialog is drawn on this single frame only.
                if (activeScore.score < 0) {
                    activeScore.score += hitScore;
                    drawDialog(graphics, bustText);
                }
                resetRound();
                activeScore.throwCount++;
                drawTurnMessage(graphics);
                // An exact zero wins. In the campaign, a player-one win advances the level and
                // saves it; passing level 5 ends the campaign and clears the continue record,
                // while any other level win sets it. A Samy win clears it, and two-player wins
                // reset the level counter.
                if (activeScore.score == 0) {
                    roundOver = true;
                    showingMessage = true;
                    playSound(2, 0);
                    if (gameMode == 0) {
                        if (activeScore == scoreOne) {
                            levelNumber++;
                            showPicture = true;
                            saveProgress();
                            if (levelNumber == 6) {
                                gameCompleted = true;
                                continueFlag = 0;
                                saveSetting("continue", String.valueOf(0));
                            } else {
                                continueFlag = 1;
                                saveSetting("continue", String.valueOf(1));
                            }
                        } else {
                            showPicture = false;
                            continueFlag = 0;
                            saveSetting("continue", String.valueOf(0));
                        }
                    } else {
                        showPicture = false;
                        levelNumber = 1;
                    }
                    return;
                }
            } else {
                activeScore.score += hitScore;
                resetRound();
                activeScore.throwCount++;
                drawTurnMessage(graphics);
                // Classic ends on 101 or more, or on any single throw worth 12; the campaign
                // bookkeeping matches the 301 branch.
                if (activeScore.score >= 101 || hitScore == 12) {
                    roundOver = true;
                    showingMessage = true;
                    playSound(2, 0);
                    if (gameMode == 0) {
                        if (activeScore == scoreOne) {
                            showPicture = true;
                            levelNumber++;
                            if (levelNumber == 6) {
                                gameCompleted = true;
                                saveSetting("continue", String.valueOf(continueFlag = 0));
                            } else {
                                saveSetting("continue", String.valueOf(continueFlag = 1));
                            }
                            saveProgress();
                        } else {
                            showPicture = false;
                            continueFlag = 0;
                            saveSetting("continue", String.valueOf(0));
                        }
                    } else {
                        showPicture = false;
                        levelNumber = 1;
                    }
                    return;
                }
            }
            // The turn passes only when nobody has won. In the campaign, Samy's aim is chosen here
            // and screenState stays 4, so after the turn message the throw animation replays with
            // that aim; otherwise play returns to aiming. randomizeTarget runs after resetRound,
            // so the aim is not wiped.
            activeScore = (activeScore == scoreOne) ? scoreTwo : scoreOne;
            if (gameMode == 0 && activeScore == scoreTwo) {
                randomizeTarget();
            } else {
                screenState = 8;
            }
            showingMessage = true;
        }
        pauseIfRequested();
    }

    private void pauseIfRequested() {
        final int keys = consumeKeys();
        clearKeys();
        if (keys == 0) {
            return;
        }
        if ((keys & 0x400) != 0x0) {
            previousScreen = screenState;
            screenState = 7;
            playSound(1, 0);
            menuOpening = true;
            menuAnimFrame = 0;
        }
    }

    /**
     * Sets crosshairX and crosshairY for Samy's throw. In 301 the base is one of three 10 px
     * squares: x 55..64, 45..54 or 77..86, all at y 77..86. In classic all three bases are 53, 53
     * with a spread of 15, so the aim falls in 53..67 on both axes.
     */
    private void randomizeTarget() {
        int spread = 10;
        int band1X = 45;
        int band1Y = 77;
        int band0X = 55;
        int band0Y = 77;
        int band2X = 77;
        int band2Y = 77;
        if (gameType == 1) {
            spread += 5;
            band2Y = (band1X = 53);
            band2X = 53;
            band0X = 53;
            band0Y = (band1Y = 53);
        }
        final Random random = new Random();
        // Near the end of 301 (20 points or fewer left) the computer aims at the board cell that
        // DartScoring gives for the remaining score, plus a 0..34 offset on each axis.
        if (activeScore.score <= 20 && gameType == 0) {
            final int column = DartScoring.sideOffset(activeScore.score);
            final int row = DartScoring.topOffset(activeScore.score);
            crosshairX = column + abs(random.nextInt() % 35);
            crosshairY = row + abs(random.nextInt() % 35);
            return;
        }
        switch (abs(random.nextInt() % 3)) {
            case 0: {
                crosshairX = band0X + abs(random.nextInt() % spread);
                crosshairY = band0Y + abs(random.nextInt() % spread);
                break;
            }
            case 1: {
                crosshairX = band1X + abs(random.nextInt() % spread);
                crosshairY = band1Y + abs(random.nextInt() % spread);
                break;
            }
            case 2: {
                crosshairX = band2X + abs(random.nextInt() % spread);
                crosshairY = band2Y + abs(random.nextInt() % spread);
                break;
            }
        }
        int bound;
        // The Easy sweep speed 3 makes random throws more likely.
        if (crosshairDx == 3) {
            bound = 3;
        } else {
            bound = 1;
        }
        // nextInt() may be negative, so the remainder runs from -7 to 7. With bound = 3 about 12
        // of 16 outcomes pass, and with bound = 1 about 10 of 16. A passing outcome replaces the
        // aim with a random point in 0..119.
        if (random.nextInt() % 8 <= bound) {
            crosshairX = abs(random.nextInt() % 120);
            crosshairY = abs(random.nextInt() % 120);
        }
        // Last, a one-in-nine draw in 301, or scoreOne exceeding scoreTwo by more than 100, pins
        // the aim at 60, 88 and overrides the random choices above.
        if ((random.nextInt() % 9 == 0 && gameType == 0) || scoreOne.score - scoreTwo.score > 100) {
            crosshairX = 60;
            crosshairY = 88;
        }
    }

    /**
     * The box image is loaded and dropped on each call, so it is not held between dialogs.
     */
    private void drawDialog(final Graphics graphics, final String s) {
        if (dialogImage == null) {
            dialogImage = loadImage("/dialogbox.png");
        }
        graphics.drawImage(dialogImage, screenWidth / 2 - 5, screenHeight / 2, anchorCenter);
        textRenderer.drawText(graphics, s, screenWidth / 2 - 5, screenHeight / 2, anchorCenter);
        dialogImage = null;
    }

    /**
     * Drops the dart image on each call, since the throw has finished by the time any message
     * runs. drawDartThrow also calls this directly on the frame that resolves a throw.
     */
    private void drawTurnMessage(final Graphics graphics) {
        releaseOkImage();
        if (messageTimer < 20) {
            String s;
            if (language == 0) {
                s = "hit:";
            } else {
                s = "isabet:";
            }
            if (needsClear) {
                drawBoard(graphics);
                needsClear = false;
            }
            textRenderer.drawText(graphics, s + hitScore, 85, screenHeight / 2 + 20, 3);
        } else {
            // A winning throw skips the turn text: at frame 20 the message ends and the round-end
            // screen opens, with its picture loaded and the cursor at 0.
            if (roundOver) {
                showingMessage = false;
                menuIndex = 0;
                loadPicture();
                screenState = 10;
                return;
            }
            drawBoard(graphics);
            String s2;
            if (language == 0) {
                // Turkish appends one of three suffixes: one after the player's name in the
                // campaign, one after Samy's, and one after the numbered two-player names.
                s2 = "'S TURN";
            } else if (gameMode == 0) {
                if (activeScore == scoreOne) {
                    s2 = "'NUN SIRASI";
                } else {
                    s2 = "'N\u0130N SIRASI";
                }
            } else {
                s2 = "'\u0130N SIRASI";
            }
            textRenderer.drawText(graphics, activeScore.name + s2, 87, 126, 3);
        }
        final int keys = consumeKeys();
        clearKeys();
        if (keys == 0) {
            return;
        }
        if ((keys & 0x400) != 0x0) {
            previousScreen = screenState;
            screenState = 7;
            playSound(1, 0);
            menuOpening = true;
            menuAnimFrame = 0;
        }
    }

    public Image bgImage;
    public Image dialogImage;
    public Image topImage;

    /**
     * topImage is loaded for the current gameMode only when it is null, so it stays until
     * releaseBoardImages clears it on the way to the menu. The target overlay is drawn only for
     * classic, matching loadBoardImages.
     */
    private void drawBoard(final Graphics graphics) {
        graphics.drawImage(bgImage, 0, 0, anchorTopLeft);
        if (gameType == 1) {
            graphics.drawImage(targetImage, 27, 66, anchorTopLeft);
        }
        if (gameMode == 1) {
            if (topImage == null) {
                topImage = loadImage("/top2.png");
            }
        } else if (topImage == null) {
            topImage = loadImage("/top1.png");
        }
        graphics.drawImage(topImage, 0, 0, anchorTopLeft);
        drawScores(graphics);
    }

    /**
     * Positions come from each LayoutConfig: the value sits 10 px right of and 13 px below its
     * label, and names use the centered anchor.
     */
    private void drawScores(final Graphics graphics) {
        graphics.setColor(255, 255, 255);
        final String prefix;
        if (language == 0) {
            prefix = "PNTS:";
        } else {
            prefix = "PUAN:";
        }
        textRenderer.drawText(graphics, prefix, scoreOne.labelX, scoreOne.labelY + 2, anchorTopLeft);
        final String scoreText1 = String.valueOf(scoreOne.score);
        textRenderer.drawText(graphics, scoreText1, scoreOne.labelX + 10, scoreOne.labelY + 15, anchorTopLeft);
        textRenderer.drawText(graphics, scoreOne.name, scoreOne.nameX, scoreOne.nameY, 3);
        textRenderer.drawText(graphics, prefix, scoreTwo.labelX, scoreTwo.labelY + 2, anchorTopLeft);
        final String scoreText2 = String.valueOf(scoreTwo.score);
        textRenderer.drawText(graphics, scoreText2, scoreTwo.labelX + 10, scoreTwo.labelY + 15, anchorTopLeft);
        textRenderer.drawText(graphics, scoreTwo.name, scoreTwo.nameX, scoreTwo.nameY, 3);
    }

    /**
     * Soft keys -6 and -7 map to 0x200 and 0x400; other keys become one bit per game action: UP
     * 0x2, LEFT 0x4, RIGHT 0x20, DOWN 0x40, FIRE 0x100. A key with no game action gets action 0
     * and so bit 1.
     */
    private int keyToMask(final int keyCode) {
        return (keyCode == -6) ? 512 : ((keyCode == -7) ? 1024 : ((keyCode == 0) ? 2048 : ((keyCode == 0) ? 4096 : (1 << this.getGameAction(keyCode)))));
    }

    /**
     * pressedKeys takes the whole held set, so keys held together all show up in the next read.
     */
    public final void keyPressed(final int keyCode) {
        keyWasPressed = true;
        heldKeys |= this.keyToMask(keyCode);
        pressedKeys = heldKeys;
    }

    /**
     * Only the held bit is cleared; a press not yet read stays in pressedKeys.
     */
    public final void keyReleased(final int keyCode) {
        heldKeys &= ~this.keyToMask(keyCode);
    }

    /**
     * Stores the level, game type and sweep speed so that Continue can rebuild the same campaign;
     * it runs on each campaign win by player one.
     */
    private void saveProgress() {
        saveSetting("level", String.valueOf(levelNumber));
        saveSetting("gamevers", String.valueOf(gameType));
        saveSetting("mode", String.valueOf(crosshairDx));
        System.out.println(levelNumber);
    }

    /**
     * Reverses saveProgress and restores the speed into both axes. Continue is only offered when
     * the continue record is 1, which is written in the same win branch as saveProgress.
     */
    private void loadProgress() {
        levelNumber = Integer.parseInt(loadSetting("level"));
        gameType = (byte) Integer.parseInt(loadSetting("gamevers"));
        crosshairDy = (crosshairDx = Integer.parseInt(loadSetting("mode")));
    }

    /**
     * UP and DOWN wrap the cursor within the shown list, and FIRE or the 0x200 soft key selects.
     * Selection goes in stages: language on first launch, then the main list, then mode, then
     * difficulty, which starts play.
     */
    private void handleMainMenuInput() {
        keyWasPressed = false;
        final int keys = consumeKeys();
        clearKeys();
        if (keys == 0) {
            return;
        }
        final Vector vector = inDifficultyMenu ? difficultyItems : (inModeMenu ? modeItems : mainMenuItems);
        if ((keys & 0x2) != 0x0) {
            menuIndex = (byte) ((menuIndex == 0) ? (vector.size() - 1) : (menuIndex - 1));
        } else if ((keys & 0x40) != 0x0) {
            menuIndex = (byte) ((menuIndex >= vector.size() - 1) ? 0 : (menuIndex + 1));
        }
        if ((keys & 0x100) != 0x0 || (keys & 0x200) != 0x0) {
            String continueValue;
            if (firstLaunch) {
                firstLaunch = false;
                // Row 1 selects Turkish. The list is then rebuilt and trimmed to 6 entries when no
                // campaign can be continued.
                language = ((menuIndex == 1) ? (byte) 1 : 0);
                initMenuText();
                if ((continueValue = loadSetting("continue")) != "" && continueValue != null) {
                    continueFlag = Integer.parseInt(continueValue);
                }
                if (continueFlag == 0) {
                    mainMenuItems.removeElementAt(0);
                }
                playSound(0, 0);
                menuIndex = 0;
                return;
            }
            if (screenState == 5) {
                if (inDifficultyMenu) {
                    inDifficultyMenu = false;
                    switch (menuIndex) {
                        case 0: {
                            // Easy, Normal and Difficult set sweep speeds of 3, 4 and 5 px per
                            // frame on both axes.
                            crosshairDx = (crosshairDy = 3);
                            break;
                        }
                        case 1: {
                            crosshairDx = (crosshairDy = 4);
                            break;
                        }
                        case 2: {
                            crosshairDx = (crosshairDy = 5);
                            break;
                        }
                    }
                    releaseBackImages();
                    loadBoardImages();
                    screenState = 8;
                    // Raising transitionTimer from -1 to 0 starts the level banner, which only the
                    // campaign uses.
                    if (gameMode == 0) {
                        ++transitionTimer;
                    }
                    menuIndex = 0;
                    return;
                }
                if (inModeMenu) {
                    inDifficultyMenu = true;
                    inModeMenu = false;
                    // gameType takes the mode row index, and both scores restart for it before the
                    // difficulty list appears; the cursor stays on its row.
                    gameType = menuIndex;
                    scoreOne.reset(gameType);
                    scoreTwo.reset(gameType);
                    return;
                }
                // Without a Continue entry the visible rows are one short, so the index is shifted
                // up by one and the cases below always use the 7-entry numbering; row 0, New Game,
                // then runs case 1. This check also reloads continueFlag from its record.
                if ((continueValue = loadSetting("continue")) == "" || continueValue == null || (continueFlag = Integer.parseInt(continueValue)) == 0) {
                    ++menuIndex;
                }
                switch (menuIndex) {
                    // Resumes the saved campaign: level, game type and speed come from the
                    // records, the music stops, and the banner shows the saved level.
                    case 0: {
                        loadProgress();
                        gameMode = 0;
                        scoreOne.name = playerLabel;
                        scoreTwo.name = "Samy";
                        playSound(0, 1);
                        transitionTimer = 0;
                        releaseBackImages();
                        loadBoardImages();
                        screenState = 8;
                        return;
                    }
                    // A new campaign starts at level 1 and clears the continue record, then passes
                    // through the mode and difficulty lists.
                    case 1: {
                        menuIndex = 0;
                        inModeMenu = true;
                        gameMode = 0;
                        scoreOne.name = playerLabel;
                        scoreTwo.name = "SAMY";
                        playSound(0, 1);
                        levelNumber = 1;
                        continueFlag = 0;
                        saveSetting("continue", String.valueOf(0));
                        return;
                    }
                    // Two-player names are the player label with 1 and 2 appended; the scores are
                    // reset later, when a mode is chosen.
                    case 2: {
                        menuIndex = 0;
                        inModeMenu = true;
                        gameMode = 1;
                        scoreOne.name = playerLabel + "1";
                        scoreTwo.name = playerLabel + "2";
                        resetRound();
                        playSound(0, 1);
                        return;
                    }
                    // About, Help and Sound undo the shift, where one was made, so the cursor stays
                    // on the same visible row when the menu returns.
                    case 3: {
                        screenState = 9;
                        if (continueFlag == 0) {
                            --menuIndex;
                        }
                        return;
                    }
                    case 4: {
                        if (continueFlag == 0) {
                            --menuIndex;
                        }
                        screenState = 12;
                        return;
                    }
                    // Sound cycles off, low, mid, high. Turning it off stops the music, and any
                    // other level plays the background clip at the new volume.
                    case 5: {
                        ++soundSetting;
                        if (soundSetting % 4 == 0) {
                            playSound(0, 1);
                        } else {
                            playSound(0, 0);
                        }
                        saveSetting("sound", String.valueOf(soundSetting % 4));
                        if (continueFlag != 0) {
                            break;
                        }
                        --menuIndex;
                        return;
                    }
                    case 6: {
                        exitGame();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Only FIRE selects here. Row 0 resumes the saved screen, row 1 leaves the game for the main
     * menu, row 2 cycles sound and row 3 exits.
     */
    private void handlePauseMenuInput() {
        final int keys = consumeKeys();
        clearKeys();
        if (keys == 0) {
            return;
        }
        final Vector vector = pauseMenuItems;
        if ((keys & 0x2) != 0x0) {
            if (menuIndex == 0) {
                menuIndex = (byte) (vector.size() - 1);
            } else {
                --menuIndex;
            }
        } else if ((keys & 0x40) != 0x0) {
            if (menuIndex >= vector.size() - 1) {
                menuIndex = 0;
            } else {
                ++menuIndex;
            }
        } else if ((keys & 0x100) != 0x0) {
            switch (menuIndex) {
                case 0: {
                    menuIndex = 0;
                    releaseSubmenuImages();
                    screenState = previousScreen;
                    return;
                }
                case 1: {
                    // Clears the crosshair, scores, throw frame and message, syncs the Continue
                    // entry, and swaps the board and pause images for the menu images.
                    menuIndex = 0;
                    resetRound();
                    activeScore = scoreOne;
                    if (continueFlag == 0 && mainMenuItems.size() == 7) {
                        mainMenuItems.removeElementAt(0);
                    }
                    if (continueFlag == 1 && mainMenuItems.size() == 6) {
                        mainMenuItems.insertElementAt(continueLabel, 0);
                    }
                    scoreOne.reset(gameType);
                    scoreTwo.reset(gameType);
                    throwFrame = 0;
                    screenState = 5;
                    playSound(0, 0);
                    showingMessage = false;
                    releaseSubmenuImages();
                    releaseBoardImages();
                    loadMenuImages();
                    return;
                }
                // Only the stored level changes here; the new volume takes effect at the next
                // playSound call.
                case 2: {
                    ++soundSetting;
                    saveSetting("sound", String.valueOf(soundSetting % 4));
                    return;
                }
                case 3: {
                    exitGame();
                    return;
                }
            }
        }
    }

    private void exitGame() {
        try {
            midlet.notifyDestroyed();
            midlet.destroyApp(true);
        } catch (MIDletStateChangeException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fills the menu lists and text arrays for the chosen language. The main list order fixes the
     * case numbers in handleMainMenuInput: Continue 0, New Game 1, MultiPlayer 2, About 3, Help 4,
     * Sound 5, Exit 6. The pause rows are continue, main menu, sound and exit.
     */
    private void initMenuText() {
        mainMenuItems.removeAllElements();
        pauseMenuItems.removeAllElements();
        switch (language) {
            case 0: {
                continueLabel = "Continue";
                mainMenuItems.addElement("Continue");
                mainMenuItems.addElement("New Game");
                mainMenuItems.addElement("MultiPlayer");
                mainMenuItems.addElement("About");
                mainMenuItems.addElement("Help");
                mainMenuItems.addElement("Sound:");
                mainMenuItems.addElement("Exit");
                difficultyItems.addElement("Easy");
                difficultyItems.addElement("Normal");
                difficultyItems.addElement("Difficult");
                bustText = "Must reach 0 exactly!";
                winSuffix = " Wins!";
                aboutLines[0] = "ABOUT";
                aboutLines[1] = "";
                aboutLines[2] = new String("all rights reserved ");
                aboutLines[3] = new String("by publisher.example ");
                aboutLines[4] = new String("Developed by www.studio.example");
                pauseMenuItems.addElement("CONTINUE");
                pauseMenuItems.addElement("MAIN MENU");
                pauseMenuItems.addElement("SOUND");
                pauseMenuItems.addElement("EXIT");
                helpLines[0] = "HELP";
                helpLines[1] = "";
                helpLines[2] = " 301 DART ";
                helpLines[3] = "";
                helpLines[4] = "Player starts with 301 points";
                helpLines[5] = "Each throw reduces the score";
                helpLines[6] = "The target is to reach zero,";
                helpLines[7] = " but exceeding zero is a bust";
                helpLines[8] = " score is not reduced";
                helpLines[9] = "";
                helpLines[10] = " CLASSIC DART ";
                helpLines[11] = "";
                helpLines[12] = "Player starts with 0 point";
                helpLines[13] = "Each dart throw INCREASES ";
                helpLines[14] = "the score. The target is ";
                helpLines[15] = "  to reach 101 or to hit 12";
                soundLabels[0] = "OFF";
                soundLabels[1] = "LOW";
                soundLabels[2] = "MID";
                soundLabels[3] = "HIGH";
                modeItems.addElement("301 Dart");
                modeItems.addElement("Classic Dart");
                playerLabel = "Player";
                break;
            }
            case 1: {
                difficultyItems.addElement("KOLAY");
                difficultyItems.addElement("ORTA");
                difficultyItems.addElement("ZOR");
                continueLabel = "Devam";
                mainMenuItems.addElement("DEVAM");
                mainMenuItems.addElement("YEN\u0130 OYUN");
                mainMenuItems.addElement("KAR\u015eILIKLI  OYNA");
                mainMenuItems.addElement("HAKKINDA");
                mainMenuItems.addElement("YARDIM");
                mainMenuItems.addElement("SES:");
                mainMenuItems.addElement("\u00C7IKI\u015E");
                pauseMenuItems.addElement("Devam");
                pauseMenuItems.addElement("Ana men\u00FC");
                pauseMenuItems.addElement("Ses ");
                pauseMenuItems.addElement("\u00C7IKI\u015E");
                bustText = "PUAN 0'I GE\u00C7MEMEL\u0130!";
                winSuffix = " KAZANDI!";
                aboutLines[0] = "HAKKINDA";
                aboutLines[1] = "";
                aboutLines[2] = new String("SamyDart bir");
                aboutLines[3] = new String(" publisher.example oyunudur. ");
                aboutLines[4] = new String("Geli\u015etiren www.studio.example");
                helpLines[0] = "YARDIM";
                helpLines[1] = "";
                helpLines[2] = "301 DART";
                helpLines[3] = "";
                helpLines[4] = "OYUNA 301 PUANLA BA\u015ELANILIR";
                helpLines[5] = "HER B\u0130R ATI\u015E PUANI D\u00DC\u015E\u00DCR\u00DCR";
                helpLines[6] = "AMA\u00C7 SIFIRA ULA\u015eMAKTIR. ANCAK";
                helpLines[7] = " SIFIRIN ALTINA D\u00DC\u015eMEK ISKA SAYILIR";
                helpLines[8] = " PUANI ETK\u0130LEMEZ";
                helpLines[9] = "";
                helpLines[10] = "KLASIK DART";
                helpLines[11] = "";
                helpLines[12] = "OYUNA 0 PUANLA BA\u015ELANILIR";
                helpLines[13] = "HER B\u0130R ATI\u015E PUANI ARTIRIR.";
                helpLines[14] = "AMA\u00C7  101 PUANA  ULA\u015eMAK YA DA";
                helpLines[15] = " 12'DEN VURMAKTIR.";
                soundLabels[0] = "KAPALI";
                soundLabels[1] = "D\u00DC\u015e\u00fcK";
                soundLabels[2] = "ORTA";
                soundLabels[3] = "Y\u00DCKSEK";
                modeItems.addElement("301 DART");
                modeItems.addElement("KLAS\u0130K DART ");
                playerLabel = "Oyuncu";
                break;
            }
        }
    }

    /**
     * Loops until stopGame clears gameThread. Each pass advances the message timer, requests a
     * repaint and sleeps out the rest of the frame budget: 15 ms while aiming or showing a
     * message, 20 ms otherwise. repaint only queues the paint, so the measured time covers little
     * of the drawing.
     */
    public final void run() {
        while (gameThread != null) {
            this.updateMessageTimer();
            final long startMs = System.currentTimeMillis();
            this.repaint();
            int frameDelay;
            if (screenState == 8 || (screenState == 4 && showingMessage) || showingMessage) {
                frameDelay = 15;
            } else {
                frameDelay = 20;
            }
            // The pause menu over a message uses the slower 20 ms rate.
            if (showingMessage && screenState == 7) {
                frameDelay = 20;
            }
            final long elapsed;
            // With 4 ms elapsed against a 15 ms budget, the thread sleeps 11 ms; an overrun only
            // yields.
            if ((elapsed = System.currentTimeMillis() - startMs) < frameDelay) {
                synchronized (this) {
                    try {
                        Thread.sleep(frameDelay - elapsed);
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                    }
                }
            } else {
                Thread.yield();
            }
            System.out.println(System.currentTimeMillis() - startMs);
        }
    }

    /**
     * Runs once per loop before repaint. Frames 0-19 of a message show the hit score and frames
     * 20-39 show whose turn it is. At 40 the message ends and the timer returns to -1. The timer
     * holds while the pause menu is open over the message.
     */
    private void updateMessageTimer() {
        if (showingMessage && screenState != 7) {
            ++messageTimer;
            if (messageTimer == 40) {
                showingMessage = false;
                messageTimer = -1;
            }
        }
    }

    /**
     * A failed lookup or a null property both become an empty string, which fails the comparison
     * below and ends the application.
     */
    public final void startGame() {
        String checker = "";
        try {
            checker = midlet.getAppProperty("CCHECKER");
        } catch (Exception ex) {
        }
        if (checker == null) {
            checker = "";
        }
        // Exit unless the descriptor carries the expected checker value
        try {
            if (!checker.equals("AKZERG")) {
                exitGame();
            }
        } catch (Exception ex) {
        }
        // The frame loop runs while gameThread holds this thread; stopGame sets it to null, so the
        // loop ends after its current pass.
        gameThread = new Thread(this);
        gameThread.start();
    }

    public final void stopGame() {
        gameThread = null;
    }

    private VolumeControl volumeControl;

    /**
     * action 0 plays sound soundId and action 1 stops the current player. Only one static player
     * exists, so any effect replaces the background loop. Id 0 loops forever.
     */
    private void playSound(final int soundId, final int action) {
        try {
            if (action == 0) {
                if (soundSetting % 4 == 0) {
                    return;
                }
                // A different clip, or no player yet, closes the old player and builds a new one;
                // the same clip is simply started again.
                if (currentSoundId != soundId || musicPlayer == null) {
                    if (musicPlayer != null) {
                        musicPlayer.close();
                        musicPlayer = null;
                        System.gc();
                    }
                    // Ids 0, 1, 2, 3 and 5 each map to one MIDI resource, and only id 0 is set to
                    // loop.
                    if (soundId == 0) {
                        musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/background.mid"), "audio/midi");
                    } else if (soundId == 2) {
                        musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/kazandin.mid"), "audio/midi");
                    } else if (soundId == 5) {
                        musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/ikili.mid"), "audio/midi");
                    } else if (soundId == 1) {
                        musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/elden_cikti.mid"), "audio/midi");
                    } else if (soundId == 3) {
                        musicPlayer = Manager.createPlayer(this.getClass().getResourceAsStream("/iskala.mid"), "audio/midi");
                    }
                    // realize and prefetch acquire the clip's resources before start, so start
                    // does not have to.
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    if (soundId == 0) {
                        musicPlayer.setLoopCount(-1);
                    }
                }
                musicPlayer.start();
                if (volumeControl == null) {
                    volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                }
                // Volume is s * s * 10 + 10 for s = soundSetting mod 4: low 20, mid 50, high 100.
                // The control is fetched from the player on each call and not kept.
                volumeControl.setLevel((soundSetting % 4 * (soundSetting % 4) * 10 + 10));
                volumeControl = null;
            } else if (action == 1) {
                musicPlayer.stop();
            }
        } catch (Exception ex) {
        }
        // Recorded even when playback failed, but not for a stop, which leaves the player that was
        // playing, and not when sound is off, since that path returns earlier.
        if (action == 0) {
            currentSoundId = soundId;
        }
    }

    /**
     * Three logos show for 12 frames each. Each one is loaded only when its phase starts, after
     * the previous one is released, so only one logo is held at a time.
     */
    private void drawSplash(final Graphics graphics) {
        if (splashFrame < 12) {
            if (studioLogo == null) {
                studioLogo = loadImage("/akiza.png");
            }
            graphics.setColor(0xF37421);
            graphics.fillRect(0, 0, screenWidth, screenHeight);
            graphics.drawImage(studioLogo, screenWidth / 2, screenHeight / 2, anchorCenter);
        } else if (splashFrame < 24) {
            if (hdLogo == null) {
                studioLogo = null;
                System.gc();
                hdLogo = loadImage("/hdlogo.png");
            }
            graphics.drawImage(hdLogo, screenWidth / 2, screenHeight / 2, anchorCenter);
        } else {
            if (gameLogo == null) {
                hdLogo = null;
                System.gc();
                gameLogo = loadImage("/gamelogo.png");
            }
            graphics.drawImage(gameLogo, screenWidth / 2, screenHeight / 2, anchorCenter);
        }
        // At frame 36 the menu takes over: music starts, the menu images load, and keys pressed
        // during the splash are dropped.
        if (++splashFrame == 36) {
            screenState = 5;
            gameLogo = null;
            System.gc();
            playSound(0, 0);
            loadMenuImages();
            clearKeys();
        }
    }

    /**
     * Logs the file name and returns null when the image cannot be created.
     */
    private static final Image loadImage(final String fileName) {
        Image image = null;
        try {
            image = Image.createImage(fileName);
        } catch (Exception ex) {
            System.err.println("fileName=" + fileName + ", y\u00FCklenemedi.");
            ex.printStackTrace();
            return null;
        }
        System.gc();
        return image;
    }

    /**
     * Each key has its own RecordStore, with the value stored as a UTF string in record 1. A
     * missing store or record leaves the result empty, and that empty result is cached too, so a
     * missing key is looked up only once.
     */
    private String loadSetting(String key) {
        if (settingsCache.containsKey(key)) {
            return settingsCache.get(key).toString();
        }
        String value = "";
        RecordStore rs = null;
        ByteArrayInputStream bain = null;
        DataInputStream d_in = null;
        try {
            rs = RecordStore.openRecordStore(key, false);
            byte[] recordArray = rs.getRecord(1);
            bain = new ByteArrayInputStream(recordArray);
            d_in = new DataInputStream(bain);
            value = d_in.readUTF();
        } catch (IOException e) {
        } catch (RecordStoreException ex) {
        } finally {
            if (d_in != null) {
                try {
                    d_in.close();
                } catch (IOException e) {
                }
            }
            if (bain != null) {
                try {
                    bain.close();
                } catch (IOException e) {
                }
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }
        settingsCache.put(key, value);
        return value;
    }

    /**
     * The cache is updated before the write and the write's exceptions are ignored, so later reads
     * return the new value either way.
     */
    private void saveSetting(String key, String value) {
        if (settingsCache.containsKey(key)) {
            String cached = settingsCache.get(key).toString();
            if (cached.equals(value)) {
                return;
            }
        }
        settingsCache.put(key, value);
        RecordStore rs = null;
        ByteArrayOutputStream bout = null;
        DataOutputStream d_out = null;
        byte[] recData = null;
        int recSize = 0;
        try {
            rs = RecordStore.openRecordStore(key, true);
            bout = new ByteArrayOutputStream();
            d_out = new DataOutputStream(bout);
            d_out.writeUTF(value);
            recData = bout.toByteArray();
            recSize = recData.length;
            // A new store has no records, so addRecord creates record 1, which loadSetting reads;
            // later writes replace record 1.
            if (rs.getNumRecords() == 0) {
                rs.addRecord(recData, 0, recSize);
            } else {
                rs.setRecord(1, recData, 0, recSize);
            }
        } catch (IOException e) {
        } catch (RecordStoreException ex) {
        } finally {
            if (d_out != null) {
                try {
                    d_out.close();
                } catch (IOException e) {
                }
            }
            if (bout != null) {
                try {
                    bout.close();
                } catch (IOException e) {
                }
            }
            if (rs != null) {
                try {
                    rs.closeRecordStore();
                } catch (RecordStoreException ex) {
                }
            }
        }
    }
}
