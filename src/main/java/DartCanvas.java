/*
 * Runs a two-player dart game on a fixed 128x160 full-screen MIDP canvas, with one class serving
 * as the game loop, renderer, input handler, menu system and settings store. The run loop calls
 * repaint at 15 ms or 100 ms intervals, and paint dispatches on screenState to one painter per
 * screen. Each painter ends by reading the static key bitmasks through takeKeys and clearKeys, so
 * all input is handled inside paint. A throw passes from the in-game screen, where two markers
 * sweep and are fixed in turn, to the throw animation, which scores through DartScoring and
 * updates the active Scoreboard. It then passes to a timed turn-result overlay driven by
 * flashTimer and transitioning, and finally to the round result screen. Images are loaded lazily
 * and dropped between screens, sound uses one shared static Player, and settings persist as one
 * RecordStore per key behind a Hashtable cache.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class DartCanvas extends Canvas implements Runnable {
	
    /**
     * Fixed layout size; every coordinate in the painters is computed from these values, not from
     * getWidth or getHeight.
     */
    private static int screenWidth = 128;
    private static int screenHeight = 160;
    
    public Dart midlet;
    public Thread gameThread;
    
    public Marker horizontalMarker;
    public Marker verticalMarker;

    /**
     * LEFT_SLIDER is the first aiming phase, in which aimX sweeps along the horizontal marker.
     * RIGHT_SLIDER is the second phase, in which aimY sweeps along the vertical marker.
     */
    public static byte LEFT_SLIDER = 1;
    public static byte RIGHT_SLIDER = 0;
    public byte aimMode;

    /**
     * Screen ids held in screenState. paint switches on the same numbers as literals, so changing
     * a value here also means changing the matching case label there.
     */
    public static byte SCREEN_SPLASH = 13;
    public static byte SCREEN_IN_GAME = 8;
    public static byte SCREEN_PAUSE_MENU = 7;
    public static byte SCREEN_HELP = 12;
    public static byte SCREEN_ABOUT = 9;
    public static byte SCREEN_MAIN_MENU = 5;
    public static byte SCREEN_ROUND_RESULT = 10;
    public static byte SCREEN_THROW_ANIMATION = 4;
    
    /**
     * Highlighted row, shared by the language, main, game-type, difficulty and pause lists. It is
     * reset to 0 whenever a different list takes over, and the main menu shifts it by one when the
     * continue entry is missing.
     */
    private byte menuIndex;
    private Vector difficultyItems;
    private Vector mainMenuItems;
    private Vector pauseMenuItems;
    private Vector gameTypeItems;
    /**
     * Four names indexed by soundLevel % 4, giving off and three volume steps.
     */
    private String[] soundNames;
    private String bustMessage;
    private String winSuffix;

    /**
     * Campaign level, starting at 1. It is incremented on each human win, and reaching 6 finishes
     * the game. The round result picture uses level - 1, the level just completed.
     */
    private int level = 1;

    public String[] aboutLines;

    public byte screenState;
    public byte gameMode;
    public byte gameType;
    public byte language;

    /**
     * Points of the last throw, set on the first animation frame. Both the turn-result label and
     * the score update on frame 12 read it.
     */
    private int hitPoints = 0;

    /**
     * 20 is Graphics.TOP | LEFT (16 + 4) and 3 is Graphics.HCENTER | VCENTER (1 + 2).
     */
    private int topLeftAnchor = 20;
    private int centerAnchor = 3;

    /**
     * True until the first selection in the main menu, which at start lists only the two language
     * names.
     */
    public boolean firstRun = true;
    public Scoreboard humanScore;
    public Scoreboard cpuScore;
    /**
     * Points at humanScore or cpuScore, whichever throws now. It is always compared by identity.
     */
    public Scoreboard activeScore;

    public Image targetImage;
    public BitmapFont textRenderer;

    /**
     * Throw animation frame, running from 1 to 12 and reset to 0 on frame 12.
     */
    public int animFrame = 0;
    public Image levelPicImage = null;
    public int frameCounter = 0;
    public int tick = 0;
    /**
     * Decorative dart at the bottom. It moves one pixel every third tick and reverses after 41
     * ticks, so it drifts about 14 pixels each way.
     */
    public int sliderDir = 1;
    public int sliderX;
    /**
     * Ping-pong index from 0 to 4 choosing among the five glow images behind the highlighted main
     * menu row.
     */
    public int glowFrame = 0;
    public boolean glowReverse = false;
    /**
     * The pause list slides in over 5 frames. menuAnimStep climbs from 0 to 5 while menuAnimating
     * is true.
     */
    private boolean menuAnimating = true;
    private int menuAnimStep = 0;
    /**
     * -1 means no level banner. A value of 0 or more counts frames of the "LEVEL n" banner until
     * it reaches 100.
     */
    public int countdown = -1;
    public Image menuIconSelected;
    public boolean inDifficultyMenu = false;
    public boolean inGameTypeMenu = false;
    public Image backImage;
    public Image dartImage;
    public Image samyImage;
    public Image glowImage;
    /**
     * Marker offsets along their bars, bouncing between 0 and 90.
     */
    private int aimX = 0;
    private int aimY = 0;
    /**
     * Marker speed in pixels per frame and also the chosen difficulty: 1, 2 or 3 for the three
     * difficulty entries. The bounce makes them negative at times, and resetAim restores the
     * positive value.
     */
    private int velocityX;
    private int velocityY;
    private Image horizontalMarkerImage;
    private Image verticalMarkerImage;
    /**
     * Static key bitmasks in the layout produced by keyToBit. pressedKeys holds the keys currently
     * down. newKeys keeps the state at the last press, so a tap released before the next frame is
     * still seen by takeKeys.
     */
    private static int pressedKeys;
    private static int newKeys;
    /**
     * Index of the last page, zero based, rather than a page count.
     */
    public int pageCount;
    /**
     * Static paging state shared by the About and Help screens. linesPerPage and lineHeight stay 0
     * until computeLayout runs.
     */
    private static int pageIndex = 0;
    private static int linesPerPage = 0;
    private static int lineHeight = 0;
    public Image menuIcon;
    /**
     * Frames elapsed in the current turn-result transition. It is -1 when idle, and tickFlash
     * advances it.
     */
    public int flashTimer = -1;
    /**
     * While true, paint shows the turn-result overlay instead of the current screen, except on the
     * pause menu.
     */
    private boolean transitioning = false;
    public Image arrowImage;
    public Sprite arrowSprite;
    public boolean levelWon;
    /**
     * 1 when a campaign can be continued; it mirrors the "continue" setting. It decides whether
     * the main menu shows its continue entry and how menuIndex is shifted.
     */
    public int continueFlag = 0;
    public boolean gameFinished = false;
    public boolean roundOver = false;
    public Image dialogImage;
    public Image boardBackground;
    public Image topBarImage;
    /**
     * Screen that the pause menu returns to on its first entry.
     */
    public byte savedScreenState;
    public boolean backgroundDrawn = false;
    /**
     * Only soundLevel % 4 matters: 0 is off and 1 to 3 are volume steps. Each press of the sound
     * entry increments it.
     */
    public int soundLevel = 1;
    public String continueLabel;
    public String[] helpText;

    public static int maxRounds = 9;

    /**
     * Cache of settings keyed by record store name. It holds "" for keys that were missing when
     * first read.
     */
    private Hashtable settingsCache = new Hashtable();
    private VolumeControl volumeControl;
    /**
     * A single static player and the id of the sound last requested to play. playSound reuses the
     * player when the same id is requested again.
     */
    public static int currentSoundId = -1;
    public static Player currentPlayer = null;
    public Image splashImage = null;
    public Image gameLogoImage = null;
    public Image hdLogoImage = null;

    /**
     * Counts splash frames from 0 to 36, with 12 frames for each of the three images.
     */
    public int splashFrame = 0;

	/**
	 * Builds the two markers and both scoreboards and starts on the splash screen. The main menu
	 * first holds only the two language entries, and setupLanguage later replaces them. The saved
	 * sound level is read here, so the splash music already plays at that level.
	 */
	public DartCanvas(Dart midlet) {
		setFullScreenMode(true);

		this.horizontalMarker = new Marker(true);
		this.verticalMarker = new Marker(false);
		this.humanScore = new Scoreboard(0);
		this.cpuScore = new Scoreboard(1);
		this.activeScore = this.humanScore;
		this.midlet = midlet;
		this.aimMode = LEFT_SLIDER;
		this.screenState = SCREEN_SPLASH;
		this.topLeftAnchor = 20;
		this.centerAnchor = 3;
		this.menuIndex = 0;
		this.soundNames = new String[4];
		this.aboutLines = new String[6];
		this.helpText = new String[20];
		this.mainMenuItems = new Vector();
		this.mainMenuItems.addElement("ENGLISH");
		this.mainMenuItems.addElement("TÜRKÇE");
		this.difficultyItems = new Vector();
		this.pauseMenuItems = new Vector();
		this.gameTypeItems = new Vector();
		String savedSoundLevel = this.readSetting("sound");
		if (savedSoundLevel != "" && savedSoundLevel != null) {
			this.soundLevel = Integer.parseInt(savedSoundLevel);
		}
		this.textRenderer = new BitmapFont();
		this.textRenderer.load();
		this.sliderX = screenWidth / 2 - 18;
	}
    
    /**
     * The transition check comes before the switch so that the hit and turn labels overlay
     * whatever screen is current. The pause menu is excluded and keeps its own display, and
     * tickFlash also stops counting while it is open.
     */
    public final void paint(Graphics g) {
        if (this.transitioning && this.screenState != SCREEN_PAUSE_MENU) {
            this.paintTurnResult(g);
            return;
        }
        switch (this.screenState) {
            case 13: {
                this.paintSplash(g);
                break;
            }
            case 5: {
                this.paintMainMenu(g);
                break;
            }
            case 7: {
                this.paintPauseMenu(g);
                break;
            }
            case 8: {
                this.paintGame(g);
                break;
            }
            case 4: {
                this.paintThrow(g);
                break;
            }
            case 9: {
                this.paintAboutScreen(g);
                break;
            }
            case 12: {
                this.paintHelpScreen(g);
                break;
            }
            case 10: {
                this.paintRoundResult(g);
                break;
            }
        }
    }

    /**
     * Called as the transition hands over to the round result, after the winning throw has already
     * incremented level. So the picture for the level just won is pic(level-1). level is reset to
     * 1 only after the name is built. Example: winning level 5 makes level 6 and finishes the
     * game, loads pic5.png, and then sets level back to 1.
     */
    private void loadLevelPic() {
        if (this.levelWon) {
            if (this.levelPicImage == null) {
                this.levelPicImage = DartCanvas.loadImage("/pic" + String.valueOf(this.level - 1) + ".png");
            }
            if (this.gameFinished) {
                this.level = 1;
            }
        }
    }

    private void paintRoundResult(Graphics g) {
        String msg;
        // In campaign mode the human's win shows the level picture, and a CPU win (levelWon
        // false) shows the board with the CPU's name. In multiplayer the winner is still
        // activeScore.
        if (this.gameMode == 0) {
            if (this.levelWon) {
                g.drawImage(this.levelPicImage, 0, 0, topLeftAnchor);
                if (!this.gameFinished) {
                    msg = this.language == 0 ? "LEVEL " + String.valueOf(this.level - 1) + " COMPLETE!" : "SEVİYE " + String.valueOf(this.level - 1) + " TAMAM!";
                    // frameCounter % 10 lies between 0 and 9, so the text shows for 6 of every 10
                    // frames and blinks.
                    if (++this.frameCounter % 10 <= 5) {
                        this.textRenderer.drawText(g, msg, screenWidth / 2, screenHeight / 2, this.centerAnchor);
                    }
                } else {
                    String title = this.language == 0 ? "Congratulations!" : "Tebrikler!!";
                    String sub = this.language == 0 ? " You finished the game!" : " Oyunu kazandınız!";
                    if (++this.frameCounter % 10 <= 5) {
                        this.textRenderer.drawText(g, title, screenWidth / 2, screenHeight / 2 - 20, this.centerAnchor);
                        this.textRenderer.drawText(g, sub, screenWidth / 2, screenHeight / 2, this.centerAnchor);
                    }
                }
                String doneMsg = this.language == 0 ? "CONTINUE" : "DEVAM";
                this.textRenderer.drawText(g, doneMsg, screenWidth - 30, screenHeight - 10, this.centerAnchor);
            } else {
                this.paintBoard(g);
                this.drawStatus(g, "Samy " + this.winSuffix);
            }
        } else {
            this.paintBoard(g);
            this.drawStatus(g, String.valueOf(this.activeScore.name) + this.winSuffix);
        }
        this.handleResultInput();
    }

    /**
     * Only the key mapped to bit 0x400 (key code -22) acts here. After a campaign win it starts
     * the next level, with countdown 0 to show the banner, or returns to the main menu once the
     * game is finished. In any other case it opens the pause menu over this screen, and the pause
     * menu's first entry returns here.
     */
    private void handleResultInput() {
        int input = DartCanvas.takeKeys();
        DartCanvas.clearKeys();
        if (input == 0) {
            return;
        }
        // Both scoreboards are reset to the start value of the current game type before the next
        // round or menu, so a following Continue or level starts clean.
        if ((input & 0x400) != 0) {
            this.resetAim();
            this.humanScore.reset(this.gameType);
            this.cpuScore.reset(this.gameType);
            if (this.levelWon && this.gameMode == 0) {
                this.countdown = 0;
                this.releaseLevelPic();
                if (this.gameFinished) {
                    this.gameFinished = false;
                    this.releaseGameImages();
                    this.loadMenuImages();
                    // The main menu has 7 entries with the continue item and 6 without. These two
                    // checks add or remove that item so the list matches continueFlag, which the
                    // index shift in handleMainMenuInput relies on.
                    if (this.continueFlag == 0 && this.mainMenuItems.size() == 7) {
                        this.mainMenuItems.removeElementAt(0);
                    }
                    if (this.continueFlag == 1 && this.mainMenuItems.size() == 6) {
                        this.mainMenuItems.insertElementAt(this.continueLabel, 0);
                    }
                    this.screenState = SCREEN_MAIN_MENU;
                } else {
                    this.loadGameImages();
                    this.screenState = SCREEN_IN_GAME;
                }
            } else {
                this.savedScreenState = this.screenState;
                this.screenState = SCREEN_PAUSE_MENU;
                this.playSound(1, 0);
                this.menuAnimating = true;
                this.menuAnimStep = 0;
            }
        }
    }

    private void releaseLevelPic() {
        this.levelPicImage = null;
        System.gc();
    }

    /**
     * Fixed status position just below the board centre, the same spot that paintGame and
     * paintTurnResult use.
     */
    private void drawStatus(Graphics g, String msg) {
        this.textRenderer.drawText(g, msg, 63, 98, this.centerAnchor);
    }

    private void paintAboutScreen(Graphics g) {
        g.drawImage(this.backImage, 0, 0, this.topLeftAnchor);
        this.computeLayout();
        this.paintLines(g, this.aboutLines);
        String okMsg = this.language == 0 ? "OK" : "Tamam";
        this.textRenderer.drawText(g, okMsg, screenWidth - 20, screenHeight - 12, this.centerAnchor);
        this.handleListScroll();
    }

    /**
     * Bits 2 and 4 are the UP and LEFT game actions, bits 0x40 and 0x20 are DOWN and RIGHT, and
     * 0x100 is FIRE. pageIndex is clamped to the range 0 to pageCount, so scrolling past either
     * end stays on the first or last page.
     */
    private void handleListScroll() {
        int input = DartCanvas.takeKeys();
        DartCanvas.clearKeys();
        if (input != 0) {
            if ((input & 2) != 0 || (input & 4) != 0) {
                --pageIndex;
                if (pageIndex < 0) {
                    pageIndex = 0;
                }
            } else if ((input & 0x40) != 0 || (input & 0x20) != 0) {
                ++pageIndex;
                if (pageIndex > this.pageCount) {
                    pageIndex = this.pageCount;
                }
            } else if ((input & 0x100) != 0 || (input & 0x400) != 0) {
                // About and Help share pageIndex, so the next of them opens at page 0.
                pageIndex = 0;
                this.screenState = SCREEN_MAIN_MENU;
                this.playSound(0, 0);
            }
        }
    }

    private void paintHelpScreen(Graphics g) {
        g.drawImage(this.backImage, 0, 0, this.topLeftAnchor);
        this.computeLayout();
        this.paintLines(g, this.helpText);
        String okMsg = this.language == 0 ? "OK" : "Tamam";
        this.textRenderer.drawText(g, okMsg, screenWidth - 20, screenHeight - 12, this.centerAnchor);
        this.handleListScroll();
    }

    /**
     * Drops every board image. loadGameImages reloads all of them except topBarImage, which
     * paintBoard reloads lazily. That lets a new game mode pick the other top bar.
     */
    private void releaseGameImages() {
        this.boardBackground = null;
        this.dartImage = null;
        this.horizontalMarkerImage = null;
        this.verticalMarkerImage = null;
        this.targetImage = null;
        this.topBarImage = null;
        System.gc();
    }

    /**
     * Each image is loaded only if missing. The ring target is loaded only for gameType 1, so a
     * switch from 301 to Classic needs this call again before the board is drawn.
     */
    private void loadGameImages() {
        if (this.boardBackground == null) {
            this.boardBackground = DartCanvas.loadImage("/bg.png");
        }
        if (this.dartImage == null) {
            this.dartImage = DartCanvas.loadImage("/1.png");
        }
        if (this.horizontalMarkerImage == null) {
            this.horizontalMarkerImage = DartCanvas.loadImage("/hedefok.png");
        }
        if (this.verticalMarkerImage == null) {
            this.verticalMarkerImage = DartCanvas.loadImage("/hedefok1.png");
        }
        if (this.gameType == 1 && this.targetImage == null) {
            this.targetImage = DartCanvas.loadImage("/target12.png");
        }
    }

    /**
     * Draws one in-game frame. First comes the level banner, if countdown is running, and no
     * aiming or input takes place until it ends. Then the decorative dart moves and the active
     * marker sweeps. When countdown first reaches 0, the human is made the thrower so that each
     * level opens with the human.
     */
    private void paintGame(Graphics g) {
        this.paintBoard(g);
        if (this.countdown >= 0) {
            if (this.countdown == 0) {
                this.activeScore = this.humanScore;
            }
            ++this.countdown;
            // The banner blinks 10 frames on and 10 off and lasts 100 frames. The clearKeys after
            // it drops keys pressed during the banner so that they do not fire a marker.
            if (this.countdown != 100) {
                String msg = String.valueOf((this.language == 0 ? "LEVEL " : "SEVİYE ")) + String.valueOf(this.level);
                if (this.countdown % 20 < 10) {
                    this.textRenderer.drawText(g, msg, 63, 98, this.centerAnchor);
                }
                return;
            }
            this.countdown = -1;
            DartCanvas.clearKeys();
        }
        if (this.tick % 3 == 0) {
            this.sliderX += this.sliderDir;
        }
        ++this.tick;
        if (this.tick > 40) {
            this.sliderDir = -this.sliderDir;
            this.tick = 0;
        }
        if (this.aimMode == LEFT_SLIDER) {
            this.aimX += this.velocityX;
            // The speed flips once the offset passes either end. With speed 3 the offset goes 0,
            // 3, …, 90 and then back, and the check after the add keeps it within one step of the
            // 0 to 90 range.
            if (this.aimX >= 90 || this.aimX <= 0) {
                this.velocityX = -this.velocityX;
            }
        } else {
            // In the second phase the vertical marker is drawn and swept as well. The horizontal
            // marker, drawn below in both phases, stays at its fixed aimX.
            this.drawSecondMarker(g);
            this.aimY += this.velocityY;
            if (this.aimY >= 90 || this.aimY <= 0) {
                this.velocityY = -this.velocityY;
            }
        }
        this.drawFirstMarker(g);
        g.drawImage(this.dartImage, this.sliderX, screenHeight - 20, this.topLeftAnchor);
        this.handleAimInput();
    }

    private void drawSecondMarker(Graphics g) {
        // The aim offset is added to the Marker's start position, and the image is shifted by 4
        // and 8 pixels so that its point sits on the aim position.
        g.drawImage(this.verticalMarkerImage, this.verticalMarker.startX - 4, this.verticalMarker.startY + this.aimY - 8, this.topLeftAnchor);
    }

    private void drawFirstMarker(Graphics g) {
        g.drawImage(this.horizontalMarkerImage, this.horizontalMarker.startX + this.aimX - 4, this.horizontalMarker.startY, this.topLeftAnchor);
    }

    /**
     * The first FIRE press fixes aimX and starts the vertical sweep. The second press fixes aimY
     * and starts the throw. The 0x400 key opens the pause menu.
     */
    private void handleAimInput() {
        int input = DartCanvas.takeKeys();
        DartCanvas.clearKeys();
        if (input == 0) {
            return;
        }
        if ((input & 0x100) != 0) {
            if (this.aimMode == LEFT_SLIDER) {
                this.aimMode = RIGHT_SLIDER;
            } else if (this.aimMode == RIGHT_SLIDER) {
                this.aimMode = LEFT_SLIDER;
                // aimY is inverted so that it is measured upward, as paintThrow's 143 - aimY
                // expects. Example: a marker 30 pixels down its bar gives aimY 60.
                this.aimY = 90 - this.aimY;
                this.loadArrowSprite();
                this.screenState = SCREEN_THROW_ANIMATION;
            }
        } else if ((input & 0x400) != 0) {
            this.savedScreenState = this.screenState;
            this.screenState = SCREEN_PAUSE_MENU;
            this.playSound(1, 0);
            this.menuAnimating = true;
            this.menuAnimStep = 0;
        }
    }

    /**
     * Prepares for the next throw. Both speeds are set to the magnitude of velocityX, which undoes
     * a bounce-negated sign and makes velocityY match. Example: velocityX -2 gives 2 and 2.
     * roundOver is cleared here, so paintThrow sets it only after calling this.
     */
    private void resetAim() {
        this.aimX = this.aimY = 0;
        this.velocityX = this.velocityY = DartCanvas.absValue(this.velocityX);
        this.roundOver = false;
        this.flashTimer = -1;
        System.gc();
    }

    /**
     * oklar.png is cut into 19x56 frames. The sprite is rebuilt only when releaseArrow has dropped
     * the image.
     */
    private void loadArrowSprite() {
        if (this.arrowImage == null) {
            this.arrowImage = DartCanvas.loadImage("/oklar.png");
            this.arrowSprite = new Sprite(this.arrowImage, 19, 56);
        }
    }

    private void releaseArrow() {
        this.arrowImage = null;
        System.gc();
    }

    /**
     * Plays the 12-frame dart flight. In frames 1 to 4 the dart rises from (startX, launchY)
     * toward (targetX, startY), it holds there in frames 5 to 7, drops to targetY in frames 8 and
     * 9, and rests in frames 10 to 12. Example: with aimY 60 and the 56-pixel-high sprite, startY
     * is 13 and targetY is 47. On frame 2 the dart is at y = 120 - 107 * 2 / 4 = 67.
     */
    private void paintThrow(Graphics g) {
        int startY = 143 - this.aimY - 70;
        int startX = screenWidth / 2 - 20;
        // the dart flies up from near the bottom of the screen
        int launchY = screenHeight - 40;
        int targetX = 18 + this.aimX - this.arrowSprite.getWidth() / 2;
        int targetY = 143 - this.aimY - this.arrowSprite.getHeight() + 20;
        this.paintBoard(g);
        if (++this.animFrame == 1) {
            // Scored on the first frame so the hit or miss sound starts with the flight.
            // Game type 0 is the first game-type entry (301 Dart) and 1 is the second (Classic
            // Dart).
            this.hitPoints = this.gameType == 0 ? DartScoring.scoreAt(this.aimX, this.aimY) : DartScoring.ringScore(this.aimX, this.aimY);
            this.playSound(this.hitPoints == 0 ? 3 : 5, 0);
        }
        // Sprite frames 2 to 13 are used, one for each animation frame.
        this.arrowSprite.setFrame(this.animFrame + 1);
        if (this.animFrame <= 4) {
            this.arrowSprite.setPosition(startX - (startX - targetX) * this.animFrame / 4, launchY - (launchY - startY) * this.animFrame / 4);
        } else if (this.animFrame <= 7) {
            this.arrowSprite.setPosition(targetX, startY);
        } else if (this.animFrame <= 9) {
            this.arrowSprite.setPosition(targetX, startY + (targetY - startY) * (this.animFrame - 7) / 2);
        } else {
            this.arrowSprite.setPosition(targetX, targetY);
        }
        this.arrowSprite.paint(g);
        // Frame 12 applies the score, swaps the thrower and starts the turn transition. A winning
        // throw returns before the swap, so the winner stays in activeScore for the round result.
        if (this.animFrame == 12) {
            this.animFrame = 0;
            // 301 counts down from the start value. A throw that goes below 0 is undone and shows
            // the bust dialog. Example: 10 left and a hit of 15 gives -5, which restores 10. Only
            // an exact 0 wins.
            if (this.gameType == 0) {
                this.activeScore.score -= this.hitPoints;
                if (this.activeScore.score < 0) {
                    this.activeScore.score += this.hitPoints;
                    this.drawDialog(g, this.bustMessage);
                }
                this.resetAim();
                ++this.activeScore.throwCount;
                // Drawn in the same frame so that the hit label appears at once. resetAim has just
                // set flashTimer to -1, so the label branch is taken.
                this.paintTurnResult(g);
                if (this.activeScore.score == 0) {
                    this.roundOver = true;
                    this.transitioning = true;
                    this.playSound(2, 0);
                    if (this.gameMode == 0) {
                        // In the campaign only a human win advances the level and keeps the
                        // continue option. The sixth level finishes the game and clears it. A CPU
                        // win clears it as well. In multiplayer the level is simply reset.
                        if (this.activeScore == this.humanScore) {
                            ++this.level;
                            this.levelWon = true;
                            this.saveProgress();
                            if (this.level == 6) {
                                this.gameFinished = true;
                                this.continueFlag = 0;
                                this.saveSetting("continue", String.valueOf(0));
                            } else {
                                this.continueFlag = 1;
                                this.saveSetting("continue", String.valueOf(1));
                            }
                        } else {
                            this.levelWon = false;
                            this.continueFlag = 0;
                            this.saveSetting("continue", String.valueOf(0));
                        }
                    } else {
                        this.levelWon = false;
                        this.level = 1;
                    }
                    return;
                }
            } else {
                // Classic scoring counts up, and the round is won at 101 points or with a single
                // 12-point hit.
                this.activeScore.score += this.hitPoints;
                this.resetAim();
                ++this.activeScore.throwCount;
                this.paintTurnResult(g);
                if (this.activeScore.score >= 101 || this.hitPoints == 12) {
                    this.roundOver = true;
                    this.transitioning = true;
                    this.playSound(2, 0);
                    if (this.gameMode == 0) {
                        if (this.activeScore == this.humanScore) {
                            this.levelWon = true;
                            ++this.level;
                            if (this.level == 6) {
                                this.gameFinished = true;
                                this.continueFlag = 0;
                                this.saveSetting("continue", String.valueOf(0));
                            } else {
                                this.continueFlag = 1;
                                this.saveSetting("continue", String.valueOf(1));
                            }
                            this.saveProgress();
                        } else {
                            this.levelWon = false;
                            this.continueFlag = 0;
                            this.saveSetting("continue", String.valueOf(0));
                        }
                    } else {
                        this.levelWon = false;
                        this.level = 1;
                    }
                    return;
                }
            }
            // In the campaign the CPU's aim is set at once and screenState stays on the throw
            // animation. Once the transition ends, the CPU's dart flies without input. The human,
            // or the second player in multiplayer, goes back to aiming.
            this.activeScore = this.activeScore == this.humanScore ? this.cpuScore : this.humanScore;
            if (this.gameMode == 0 && this.activeScore == this.cpuScore) {
                this.randomizeTarget();
            } else {
                this.screenState = SCREEN_IN_GAME;
            }
            this.transitioning = true;
        }
        this.handleAfterThrow();
    }

    private void handleAfterThrow() {
        int input = DartCanvas.takeKeys();
        DartCanvas.clearKeys();
        if (input == 0) {
            return;
        }
        if ((input & 0x400) != 0) {
            this.savedScreenState = this.screenState;
            this.screenState = SCREEN_PAUSE_MENU;
            this.playSound(1, 0);
            this.menuAnimating = true;
            this.menuAnimStep = 0;
        }
    }

    /**
     * Sets the CPU's aim without sweeping. It picks one of three base points plus a random offset.
     * Classic uses a single point at 38,38 with a wider spread of 15. It then sometimes replaces
     * the aim with a random point anywhere on the board, and sometimes forces a fixed point.
     * Java's % keeps the sign of nextInt, so each remainder is passed through absValue to fall
     * within 0 to n-1.
     */
    private void randomizeTarget() {
        int spread = 10;
        int xBase1 = 30;
        int yBase1 = 57;
        int xBase0 = 40;
        int yBase0 = 57;
        int xBase2 = 57;
        int yBase2 = 57;
        if (this.gameType == 1) {
            spread += 5;
            xBase1 = 38;
            yBase1 = 38;
            xBase2 = 38;
            yBase2 = 38;
            xBase0 = 38;
            yBase0 = 38;
        }
        Random rnd = new Random();
        int targetScore = this.activeScore.score;
        // In 301 with 20 or fewer points left, the CPU aims near the point DartScoring gives for the
        // remaining score. Each coordinate is offset by 0 to 34.
        if (targetScore <= 20 && this.gameType == 0) {
            this.aimX = DartScoring.sideOffset(targetScore) + DartCanvas.absValue(rnd.nextInt() % 35);
            this.aimY = DartScoring.topOffset(targetScore) + DartCanvas.absValue(rnd.nextInt() % 35);
            return;
        }
        switch (DartCanvas.absValue(rnd.nextInt() % 3)) {
            case 0: {
                this.aimX = xBase0 + DartCanvas.absValue(rnd.nextInt() % spread);
                this.aimY = yBase0 + DartCanvas.absValue(rnd.nextInt() % spread);
                break;
            }
            case 1: {
                this.aimX = xBase1 + DartCanvas.absValue(rnd.nextInt() % spread);
                this.aimY = yBase1 + DartCanvas.absValue(rnd.nextInt() % spread);
                break;
            }
            case 2: {
                this.aimX = xBase2 + DartCanvas.absValue(rnd.nextInt() % spread);
                this.aimY = yBase2 + DartCanvas.absValue(rnd.nextInt() % spread);
                break;
            }
        }
        // Runs after resetAim, so velocityX is the positive difficulty. nextInt() % 8 spans -7 to
        // 7, so the lower threshold of 3 used at speed 1 accepts more values than the threshold of
        // 1 at the other speeds. The random throw is therefore more frequent at speed 1.
        int missThreshold = this.velocityX == 1 ? 3 : 1;
        if (rnd.nextInt() % 8 <= missThreshold) {
            this.aimX = DartCanvas.absValue(rnd.nextInt() % 90);
            this.aimY = DartCanvas.absValue(rnd.nextInt() % 90);
        }
        // && binds tighter than ||. So the one-in-nine chance applies only to 301, while the test
        // for a gap of more than 100 between the two scores applies in both game types.
        if (rnd.nextInt() % 9 == 0 && this.gameType == 0 || this.humanScore.score - this.cpuScore.score > 100) {
            this.aimX = 45;
            this.aimY = 66;
        }
    }

    /**
     * The dialog image is loaded for the call and dropped right after drawing, so each bust reads
     * it from storage again.
     */
    private void drawDialog(Graphics g, String message) {
        if (this.dialogImage == null) {
            this.dialogImage = DartCanvas.loadImage("/dialogbox.png");
        }
        g.drawImage(this.dialogImage, screenWidth / 2 - 5, screenHeight / 2, this.centerAnchor);
        this.textRenderer.drawText(g, message, screenWidth / 2 - 5, screenHeight / 2, this.centerAnchor);
        this.dialogImage = null;
    }

    /**
     * Paints the turn transition each frame while transitioning is set. While flashTimer is below
     * 70 it shows the points of the last throw. From 70 it shows whose turn it is, or, if the
     * throw ended the round, hands over at once to the round result. The 0x400 key opens the pause
     * menu during the transition, and the transition stays paused until that menu returns.
     */
    private void paintTurnResult(Graphics g) {
        String label;
        this.releaseArrow();
        if (this.flashTimer < 70) {
            if (this.backgroundDrawn) {
                this.paintBoard(g);
                this.backgroundDrawn = false;
            }
            label = (this.language == 0 ? "hit:" : "isabet:") + String.valueOf(this.hitPoints);
        } else {
            if (this.roundOver) {
                this.transitioning = false;
                this.menuIndex = 0;
                this.loadLevelPic();
                this.screenState = SCREEN_ROUND_RESULT;
                return;
            }
            this.paintBoard(g);
            // In Turkish the possessive suffix differs for the CPU in the campaign and for all
            // other cases.
            String shift = this.language == 0 ? "'s turn" : (this.gameMode == 0 && this.activeScore != this.humanScore ? "'nin sırası" : "'in sırası");
            label = String.valueOf(this.activeScore.name) + shift;
        }
        this.textRenderer.drawText(g, label, 63, 98, 3);
        int input = DartCanvas.takeKeys();
        DartCanvas.clearKeys();
        if (input == 0) {
            return;
        }
        if ((input & 0x400) != 0) {
            this.savedScreenState = this.screenState;
            this.screenState = SCREEN_PAUSE_MENU;
            this.playSound(1, 0);
            this.menuAnimating = true;
            this.menuAnimStep = 0;
        }
    }

    /**
     * The top bar file depends on gameMode, with top2 for multiplayer, but it is chosen only when
     * the image is missing. Leaving for the menu through releaseGameImages clears it so that the
     * next mode loads its own.
     */
    private void paintBoard(Graphics g) {
        g.drawImage(this.boardBackground, 0, 0, this.topLeftAnchor);
        // targetImage is loaded only for gameType 1, the only case in which it is drawn.
        if (this.gameType == 1) {
            g.drawImage(this.targetImage, 18, 53, this.topLeftAnchor);
        }
        if (this.gameMode == 1) {
            if (this.topBarImage == null) {
                this.topBarImage = DartCanvas.loadImage("/top2.png");
            }
        } else if (this.topBarImage == null) {
            this.topBarImage = DartCanvas.loadImage("/top1.png");
        }
        g.drawImage(this.topBarImage, 0, 0, this.topLeftAnchor);
        this.paintScores(g);
    }

    /**
     * Score labels are placed from each Scoreboard's own coordinates, with the value drawn 10
     * pixels right of and 13 pixels below the label.
     */
    private void paintScores(Graphics g) {
        g.setColor(0xFF, 0xFF, 0xFF);
        String ptsLabel = this.language == 0 ? "PNTS:" : "PUAN:";
        this.textRenderer.drawText(g, ptsLabel, this.humanScore.labelX, this.humanScore.labelY + 2, this.topLeftAnchor);
        this.textRenderer.drawText(g, String.valueOf(this.humanScore.score), this.humanScore.labelX + 10, this.humanScore.labelY + 15, this.topLeftAnchor);
        this.textRenderer.drawText(g, this.humanScore.name, this.humanScore.nameX, this.humanScore.nameY, 3);
        this.textRenderer.drawText(g, ptsLabel, this.cpuScore.labelX, this.cpuScore.labelY + 2, this.topLeftAnchor);
        this.textRenderer.drawText(g, String.valueOf(this.cpuScore.score), this.cpuScore.labelX + 10, this.cpuScore.labelY + 15, this.topLeftAnchor);
        this.textRenderer.drawText(g, this.cpuScore.name, this.cpuScore.nameX, this.cpuScore.nameY, 3);
    }

    // soft keys map to fixed bits, all other keys to the bit of their game action
    private int keyToBit(int keyCode) {
        // Key code -21 gives 0x200, -22 gives 0x400 and 0 gives 0x800. Any other key gives 1
        // shifted by its game action. Example: FIRE (8) gives 0x100, UP (1) gives 2, DOWN (6)
        // gives 0x40, and a key with no game action (0) gives bit 1.
        return keyCode != -21 ? (keyCode != -22 ? (keyCode != 0 ? (keyCode != 0 ? 1 << this.getGameAction(keyCode) : 4096) : 2048) : 1024) : 512;
    }

    /**
     * newKeys copies the whole held set, so keys held together are all seen on the next frame even
     * if released before it.
     */
    public final void keyPressed(int keyCode) {
        pressedKeys |= this.keyToBit(keyCode);
        newKeys = pressedKeys;
    }

    /**
     * Level, game type and speed are each stored under their own key. loadProgress reads the same
     * three keys back.
     */
    private void saveProgress() {
        this.saveSetting("level", String.valueOf(this.level));
        this.saveSetting("gamevers", String.valueOf(this.gameType));
        this.saveSetting("mode", String.valueOf(this.velocityX));
        System.out.println(this.level);
    }

    /**
     * Each value goes through parseInt, which throws on the empty string readSetting returns for a
     * missing key. The Continue entry leads here, and it is only listed when "continue" was stored
     * as 1, which the same round stored together with saveProgress. The saved speed is restored to
     * both markers.
     */
    private void loadProgress() {
        this.level = Integer.parseInt(this.readSetting("level"));
        this.gameType = (byte)Integer.parseInt(this.readSetting("gamevers"));
        this.velocityY = Integer.parseInt(this.readSetting("mode"));
        this.velocityX = Integer.parseInt(this.readSetting("mode"));
    }

    /**
     * Drives the language list, the main list and its game-type and difficulty sub-lists. Up and
     * down wrap around, and FIRE or the 0x200 key selects. Sub-lists are entered in a fixed order:
     * main entry, then game type, then difficulty, then play.
     */
    private void handleMainMenuInput() {
        Vector items;
        int input = DartCanvas.takeKeys();
        DartCanvas.clearKeys();
        if (input == 0) {
            return;
        }
        // The two flags are never set together, so this picks the same list that paintMainMenu
        // draws.
        items = this.inDifficultyMenu ? this.difficultyItems : (this.inGameTypeMenu ? this.gameTypeItems : this.mainMenuItems);
        if ((input & 2) != 0) {
            // Up from the first row wraps to the last, and down from the last row wraps to the
            // first. The result is cast back to byte because menuIndex is a byte.
            this.menuIndex = (byte)(this.menuIndex == 0 ? items.size() - 1 : this.menuIndex - 1);
        } else if ((input & 0x40) != 0) {
            this.menuIndex = (byte)(this.menuIndex >= items.size() - 1 ? 0 : this.menuIndex + 1);
        }
        if ((input & 0x100) != 0 || (input & 0x200) != 0) {
            // The first selection only picks the language (row 1 is Turkish), builds all localized
            // lists, and removes the leading continue entry when no saved campaign exists.
            if (this.firstRun) {
                this.firstRun = false;
                this.language = (byte)(this.menuIndex == 1 ? 1 : 0);
                this.setupLanguage();
                String saved = this.readSetting("continue");
                if (saved != "" && saved != null) {
                    this.continueFlag = Integer.parseInt(saved);
                }
                if (this.continueFlag == 0) {
                    this.mainMenuItems.removeElementAt(0);
                }
                this.playSound(0, 0);
                this.menuIndex = 0;
                return;
            }
            if (this.screenState == SCREEN_MAIN_MENU) {
                if (this.inDifficultyMenu) {
                    this.inDifficultyMenu = false;
                    // Difficulty rows 0, 1 and 2 set both marker speeds to 1, 2 and 3. Only the
                    // campaign raises countdown from -1 to 0, which shows the level banner;
                    // multiplayer starts aiming at once.
                    switch (this.menuIndex) {
                        case 0: {
                            this.velocityY = this.velocityX = 1;
                            break;
                        }
                        case 1: {
                            this.velocityY = this.velocityX = 2;
                            break;
                        }
                        case 2: {
                            this.velocityY = this.velocityX = 3;
                            break;
                        }
                    }
                    this.releaseMenuImages();
                    this.loadGameImages();
                    this.screenState = SCREEN_IN_GAME;
                    if (this.gameMode == 0) {
                        ++this.countdown;
                    }
                    this.menuIndex = 0;
                    return;
                }
                if (this.inGameTypeMenu) {
                    // Choosing a game type stores its index in gameType (0 = 301, 1 = Classic)
                    // and moves on to the speed list. The scoreboards are reset because their
                    // start value depends on it.
                    this.inDifficultyMenu = true;
                    this.inGameTypeMenu = false;
                    this.gameType = this.menuIndex;
                    this.humanScore.reset(this.gameType);
                    this.cpuScore.reset(this.gameType);
                    return;
                }
                String savedMode;
                // without a saved game the "continue" entry is missing, so shift the index
                if ((savedMode = this.readSetting("continue")) == "" || savedMode == null || (this.continueFlag = Integer.parseInt(savedMode)) == 0) {
                    ++this.menuIndex;
                }
                switch (this.menuIndex) {
                    case 0: {
                        this.loadProgress();
                        this.gameMode = 0;
                        this.humanScore.name = "P1";
                        this.cpuScore.name = "Samy";
                        this.playSound(0, 1);
                        this.countdown = 0;
                        this.releaseMenuImages();
                        this.loadGameImages();
                        this.screenState = SCREEN_IN_GAME;
                        this.humanScore.reset(this.gameType);
                        this.cpuScore.reset(this.gameType);
                        break;
                    }
                    case 1: {
                        this.menuIndex = 0;
                        this.inGameTypeMenu = true;
                        this.gameMode = 0;
                        this.humanScore.name = "P1";
                        this.cpuScore.name = "Samy";
                        this.playSound(0, 1);
                        this.level = 1;
                        this.continueFlag = 0;
                        this.saveSetting("continue", String.valueOf(0));
                        break;
                    }
                    case 2: {
                        this.menuIndex = 0;
                        this.inGameTypeMenu = true;
                        this.gameMode = 1;
                        this.humanScore.name = "P1";
                        this.cpuScore.name = "P2";
                        this.resetAim();
                        this.playSound(0, 1);
                        break;
                    }
                    case 3: {
                        // About, Help and Sound undo the shift afterwards so the highlight stays
                        // on the same row when the menu returns.
                        this.screenState = SCREEN_ABOUT;
                        if (this.continueFlag == 0) {
                            --this.menuIndex;
                        }
                        break;
                    }
                    case 4: {
                        if (this.continueFlag == 0) {
                            --this.menuIndex;
                        }
                        this.screenState = SCREEN_HELP;
                        break;
                    }
                    case 5: {
                        // Moving to level 0 stops the current player. The other levels replay the
                        // background music at the new volume. Only the value mod 4 is saved, so it
                        // stays between 0 and 3.
                        ++this.soundLevel;
                        this.playSound(0, this.soundLevel % 4 == 0 ? 1 : 0);
                        this.saveSetting("sound", String.valueOf(this.soundLevel % 4));
                        if (this.continueFlag == 0) {
                            --this.menuIndex;
                        }
                        break;
                    }
                    case 6: {
                        this.exitApp();
                    }
                }
                return;
            }
        }
    }

    /**
     * Pause list: resume the saved screen, return to the main menu, cycle the sound level, or
     * exit. The sound entry only stores the new level, and the volume reaches the player at the
     * next playSound call.
     */
    private void handlePauseInput() {
        int input = DartCanvas.takeKeys();
        DartCanvas.clearKeys();
        if (input == 0) {
            return;
        }
        Vector items = this.pauseMenuItems;
        if ((input & 2) != 0) {
            if (this.menuIndex == 0) {
                this.menuIndex = (byte)(items.size() - 1);
            } else {
                --this.menuIndex;
            }
        } else if ((input & 0x40) != 0) {
            this.menuIndex = (byte)(this.menuIndex >= items.size() - 1 ? 0 : this.menuIndex + 1);
        } else if ((input & 0x100) != 0) {
            switch (this.menuIndex) {
                case 0: {
                    this.menuIndex = 0;
                    this.releaseMenuIcons();
                    this.screenState = this.savedScreenState;
                    break;
                }
                case 1: {
                    this.menuIndex = 0;
                    this.resetAim();
                    this.activeScore = this.humanScore;
                    // Brings the continue entry in line with continueFlag before returning to the
                    // menu, using the same 7-entry and 6-entry test as handleResultInput.
                    if (this.continueFlag == 0 && this.mainMenuItems.size() == 7) {
                        this.mainMenuItems.removeElementAt(0);
                    }
                    if (this.continueFlag == 1 && this.mainMenuItems.size() == 6) {
                        this.mainMenuItems.insertElementAt(this.continueLabel, 0);
                    }
                    this.humanScore.reset(this.gameType);
                    this.cpuScore.reset(this.gameType);
                    this.animFrame = 0;
                    this.screenState = SCREEN_MAIN_MENU;
                    this.playSound(0, 0);
                    // Clears any unfinished transition, which would otherwise take over paint in
                    // the next game.
                    this.transitioning = false;
                    this.releaseMenuIcons();
                    this.releaseGameImages();
                    this.loadMenuImages();
                    break;
                }
                case 2: {
                    ++this.soundLevel;
                    this.saveSetting("sound", String.valueOf(this.soundLevel % 4));
                    break;
                }
                case 3: {
                    this.exitApp();
                }
            }
        }
    }

    /**
     * notifyDestroyed is called before destroyApp, so the application is marked destroyed even if
     * destroyApp throws MIDletStateChangeException, which is only logged.
     */
    private void exitApp() {
        try {
            this.midlet.notifyDestroyed();
            this.midlet.destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds all localized text for the chosen language. The main and pause lists are cleared
     * first. The difficulty and game-type lists are only appended to, and this runs once from the
     * first menu selection. The main list gets its 7 entries with the continue item first, and its
     * sound row is completed in paintMainMenu.
     */
    private void setupLanguage() {
        this.mainMenuItems.removeAllElements();
        this.pauseMenuItems.removeAllElements();
        switch (this.language) {
            case 0: {
                this.continueLabel = "Continue";
                this.mainMenuItems.addElement("Continue");
                this.mainMenuItems.addElement("New Game");
                this.mainMenuItems.addElement("MultiPlayer");
                this.mainMenuItems.addElement("About");
                this.mainMenuItems.addElement("Help");
                this.mainMenuItems.addElement("Sound:");
                this.mainMenuItems.addElement("Exit");
                this.difficultyItems.addElement("Easy");
                this.difficultyItems.addElement("Normal");
                this.difficultyItems.addElement("Difficult");
                this.bustMessage = "Must reach 0 exactly!";
                this.winSuffix = " Wins!";
                this.aboutLines[0] = "ABOUT";
                this.aboutLines[1] = "";
                this.aboutLines[2] = "all rights reserved ";
                this.aboutLines[3] = "by gamepublisher.example ";
                this.aboutLines[4] = "Developer studio.example";
                this.aboutLines[5] = "";
                this.pauseMenuItems.addElement("CONTINUE");
                this.pauseMenuItems.addElement("MAIN MENU");
                this.pauseMenuItems.addElement("SOUND");
                this.pauseMenuItems.addElement("EXIT");
                this.helpText[0] = " HELP ";
                this.helpText[1] = "";
                this.helpText[2] = " 301 DART ";
                this.helpText[3] = "";
                this.helpText[4] = "PLAYER STARTS WITH ";
                this.helpText[5] = "301 POINTS EACH ";
                this.helpText[6] = "THROW REDUCES THE ";
                this.helpText[7] = " SCORE THE TARGET IS ";
                this.helpText[8] = "TO REACH ZERO,BUT ";
                this.helpText[9] = "EXCEEDING ZERO IS ";
                this.helpText[10] = "A BUST SCORE IS";
                this.helpText[11] = " NOT REDUCED";
                this.helpText[12] = "";
                this.helpText[13] = " CLASSIC DART ";
                this.helpText[14] = "";
                this.helpText[15] = "PLAYER STARTS WITH ";
                this.helpText[16] = "0 POINT EACH DART  ";
                this.helpText[17] = "THROW INCREASES THE  ";
                this.helpText[18] = " SCORE. THE TARGET IS ";
                this.helpText[19] = "TO REACH 101 OR TO HIT 12";
                this.soundNames[0] = "OFF";
                this.soundNames[1] = "LOW";
                this.soundNames[2] = "MID";
                this.soundNames[3] = "HIGH";
                this.gameTypeItems.addElement("301 Dart");
                this.gameTypeItems.addElement("Classic Dart");
                break;
            }
            case 1: {
                this.difficultyItems.addElement("KOLAY");
                this.difficultyItems.addElement("ORTA");
                this.difficultyItems.addElement("ZOR");
                this.continueLabel = "Devam";
                this.mainMenuItems.addElement("DEVAM");
                this.mainMenuItems.addElement("YENİ OYUN");
                this.mainMenuItems.addElement("ÇOK OYUNCULU");
                this.mainMenuItems.addElement("HAKKINDA");
                this.mainMenuItems.addElement("YARDIM");
                this.mainMenuItems.addElement("SES:");
                this.mainMenuItems.addElement("ÇIKIŞ");
                this.pauseMenuItems.addElement("Devam");
                this.pauseMenuItems.addElement("Ana menü");
                this.pauseMenuItems.addElement("Ses ");
                this.pauseMenuItems.addElement("ÇIKIŞ");
                this.bustMessage = "PUAN 0'I GEÇMEMELİ!";
                this.winSuffix = " KAZANDI!";
                this.aboutLines[0] = "HAKKINDA";
                this.aboutLines[1] = "";
                this.aboutLines[2] = "SAMYDART BİR";
                this.aboutLines[3] = " gamepublisher.example ";
                this.aboutLines[4] = " oyunudur. ";
                this.aboutLines[5] = "Geliştiren studio.example";
                this.helpText[0] = "YARDIM";
                this.helpText[1] = "";
                this.helpText[2] = "301 DART";
                this.helpText[3] = "";
                this.helpText[4] = "OYUNA 301 PUANLA";
                this.helpText[5] = " BAŞLANILIR HER BİR ";
                this.helpText[6] = "ATIŞ PUANI DÜŞÜRÜR ";
                this.helpText[7] = "AMAÇ SIFIRA ULAŞMAKTIR.";
                this.helpText[8] = "ANCAK SIFIRIN ALTINA ";
                this.helpText[9] = "DÜŞMEK ISKA SAYILIR ";
                this.helpText[10] = " PUANI ETKİLEMEZ";
                this.helpText[11] = "";
                this.helpText[12] = "KLASIK DART";
                this.helpText[13] = "";
                this.helpText[14] = "OYUNA 0 PUANLA";
                this.helpText[15] = " BAŞLANILIR HER ";
                this.helpText[16] = " BİR ATIŞ PUANI ARTIRIR.";
                this.helpText[17] = " AMAÇ  101 PUANA  ULAŞMAK ";
                this.helpText[18] = "YA DA 12'DEN VURMAKTIR.";
                this.helpText[19] = "";
                this.soundNames[0] = "KAPALI";
                this.soundNames[1] = "DÜŞÜK";
                this.soundNames[2] = "ORTA";
                this.soundNames[3] = "YÜKSEK";
                this.gameTypeItems.addElement("301 DART");
                this.gameTypeItems.addElement("KLASİK DART ");
                break;
            }
        }
    }

    public final void keyReleased(int keyCode) {
        pressedKeys &= ~this.keyToBit(keyCode);
    }

    /**
     * Loops until stopGame clears gameThread, ticking the transition and requesting a repaint. The
     * frame period is 15 ms in game or during any transition and 100 ms elsewhere, including the
     * throw animation itself, whose 12 frames take about 1.2 s. A transition also drops to 100 ms
     * while the pause menu is open.
     */
    public final void run() {
        while (this.gameThread != null) {
            this.tickFlash();
            long elapsed = System.currentTimeMillis();
            this.repaint();
            int delay = this.screenState != SCREEN_IN_GAME && (this.screenState != SCREEN_THROW_ANIMATION || !this.transitioning) && !this.transitioning ? 100 : 15;
            if (this.transitioning && this.screenState == SCREEN_PAUSE_MENU) {
                delay = 100;
            }
            long now = System.currentTimeMillis();
            // repaint only queues the paint, so the measured time mostly covers tickFlash. The
            // rest of the period is spent in wait on this object's monitor, and yield is used only
            // when the frame overran.
            if ((elapsed = now - elapsed) < delay) {
                synchronized (this) {
                    try {
                        this.wait(delay - elapsed);
                    }
                    catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    continue;
                }
            }
            Thread.yield();
        }
    }

    private void tickFlash() {
        // flashTimer starts at -1 and counts once per loop while the pause list is closed.
        // paintTurnResult switches its label at 70, and the transition ends at 140. At 15 ms per
        // frame that is roughly 1 s per phase.
        if (this.transitioning && this.screenState != SCREEN_PAUSE_MENU && ++this.flashTimer == 140) {
            this.transitioning = false;
            this.flashTimer = -1;
        }
    }

    public final void startGame() {
        String checker = "";
        try {
            checker = this.midlet.getAppProperty("CCHECKER");
        }
        catch (Exception e) {
        }
        if (checker == null) {
            checker = "";
        }
        // quits unless the application property carries the expected value
        try {
            if (!checker.equals("AKZERG")) {
                this.exitApp();
            }
        }
        catch (Exception e) {
        }
        // Each call starts a new loop thread. stopGame ends it at the next check of gameThread.
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    public final void stopGame() {
        this.gameThread = null;
    }

    /**
     * action 0 plays sound soundId and action 1 stops the current player. Ids 0 to 5 are the
     * background loop, the pause cue, the win tune, a miss and a hit. Any exception, including a
     * missing resource or a failed player, is silently ignored. At level 0 nothing plays.
     */
    private void playSound(int soundId, int action) {
        try {
            InputStream is;
            if (action == 0) {
                if (this.soundLevel % 4 == 0) {
                    return;
                }
                // A new player is built only when the id changes or no player exists. Building one
                // first closes the old player, so only one sound exists at a time and the
                // background music stops when any other cue plays.
                if (currentSoundId != soundId || currentPlayer == null) {
                    if (currentPlayer != null) {
                        currentPlayer.close();
                        currentPlayer = null;
                        System.gc();
                    }
                    if (soundId == 0) {
                        is = this.getClass().getResourceAsStream("/background.mid");
                        currentPlayer = Manager.createPlayer(is, "audio/midi");
                    } else if (soundId == 2) {
                        is = this.getClass().getResourceAsStream("/kazandin.mid");
                        currentPlayer = Manager.createPlayer(is, "audio/midi");
                    } else if (soundId == 5) {
                        is = this.getClass().getResourceAsStream("/ikili.mid");
                        currentPlayer = Manager.createPlayer(is, "audio/midi");
                    } else if (soundId == 1) {
                        is = this.getClass().getResourceAsStream("/elden_cikti.mid");
                        currentPlayer = Manager.createPlayer(is, "audio/midi");
                    } else if (soundId == 3) {
                        is = this.getClass().getResourceAsStream("/iskala.mid");
                        currentPlayer = Manager.createPlayer(is, "audio/midi");
                    }
                    currentPlayer.realize();
                    currentPlayer.prefetch();
                    if (soundId == 0) {
                        // A loop count of -1 repeats the background music without end.
                        currentPlayer.setLoopCount(-1);
                    }
                }
                currentPlayer.start();
                if (this.volumeControl == null) {
                    this.volumeControl = (VolumeControl) currentPlayer.getControl("VolumeControl");
                }
                // The volume is level squared times 10 plus 10: level 1 gives 20, level 2 gives 50
                // and level 3 gives 100. The control is fetched from the player each time because
                // the player may have been replaced.
                this.volumeControl.setLevel(this.soundLevel % 4 * (this.soundLevel % 4) * 10 + 10);
                this.volumeControl = null;
            } else if (action == 1) {
                currentPlayer.stop();
            }
        }
        catch (Exception e) {
        }
        // Recorded for a play, even a failed load, but not for a stop, which leaves the player that
        // was playing. A later play of the same id then restarts the existing player instead of
        // loading it again.
        if (action == 0) {
            currentSoundId = soundId;
        }
    }

    /**
     * Shows three images for 12 frames each. At the 100 ms loop period, 36 frames take about 3.6
     * s. Each image is loaded on first use and the previous one is dropped to save heap. The final
     * step starts the menu music and images and clears the keys, so a press during the splash does
     * not select a language.
     */
    private void paintSplash(Graphics g) {
        if (this.splashFrame < 12) {
            if (this.splashImage == null) {
                this.splashImage = DartCanvas.loadImage("/akiza.png");
            }
            g.setColor(0xF37421);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(this.splashImage, screenWidth / 2, screenHeight / 2, this.centerAnchor);
        } else if (this.splashFrame < 24) {
            if (this.hdLogoImage == null) {
                this.splashImage = null;
                System.gc();
                this.hdLogoImage = DartCanvas.loadImage("/hdlogo.png");
            }
            g.drawImage(this.hdLogoImage, screenWidth / 2, screenHeight / 2, this.centerAnchor);
        } else {
            if (this.gameLogoImage == null) {
                this.hdLogoImage = null;
                System.gc();
                this.gameLogoImage = DartCanvas.loadImage("/gamelogo.png");
            }
            g.drawImage(this.gameLogoImage, screenWidth / 2, screenHeight / 2, this.centerAnchor);
        }
        ++this.splashFrame;
        if (this.splashFrame == 36) {
            this.screenState = SCREEN_MAIN_MENU;
            this.gameLogoImage = null;
            System.gc();
            this.playSound(0, 0);
            this.loadMenuImages();
            DartCanvas.clearKeys();
        }
    }

    /**
     * Returns null after logging when the resource cannot be read. Callers then draw a null image,
     * and drawImage throws on a null image.
     */
    private static final Image loadImage(String fileName) {
        Image img = null;
        try {
            img = Image.createImage(fileName);
        }
        catch (Exception e) {
            System.err.println(new StringBuffer().append("fileName=").append(fileName).append(", yüklenemedi.").toString());
            e.printStackTrace();
            return null;
        }
        System.gc();
        return img;
    }

    /**
     * Each key is its own record store holding one UTF string in record 1. A missing store throws
     * RecordStoreNotFoundException, which leaves "" as the value. That "" is cached too, so later
     * reads of the key skip storage until saveSetting replaces it.
     */
    private String readSetting(String key) {
        if (this.settingsCache.containsKey(key)) {
            return this.settingsCache.get(key).toString();
        }
        String value = "";
        RecordStore store = null;
        ByteArrayInputStream bin = null;
        DataInputStream din = null;
        try {
            store = RecordStore.openRecordStore(key, false);
            byte[] data = store.getRecord(1);
            bin = new ByteArrayInputStream(data);
            din = new DataInputStream(bin);
            value = din.readUTF();
        }
        catch (IOException iOException) {
        }
        catch (RecordStoreException recordStoreException) {
        }
        finally {
            if (din != null) {
                try {
                    din.close();
                }
                catch (IOException iOException) {}
            }
            if (bin != null) {
                try {
                    bin.close();
                }
                catch (IOException iOException) {}
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException recordStoreException) {}
            }
        }
        this.settingsCache.put(key, value);
        return value;
    }

    /**
     * Skips the write when the cache already holds an equal value. The cache is updated before the
     * write, so a failed write still changes what readSetting returns in this session. A new store
     * has no records, so the first save adds the record, which becomes record 1, and later saves
     * overwrite record 1.
     */
    private void saveSetting(String key, String value) {
        RecordStore store;
        String cached;
        if (this.settingsCache.containsKey(key) && (cached = this.settingsCache.get(key).toString()).equals(value)) {
            return;
        }
        this.settingsCache.put(key, value);
        store = null;
        ByteArrayOutputStream bout = null;
        DataOutputStream dout = null;
        try {
            store = RecordStore.openRecordStore(key, true);
            bout = new ByteArrayOutputStream();
            dout = new DataOutputStream(bout);
            dout.writeUTF(value);
            byte[] data = bout.toByteArray();
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }
        }
        catch (IOException iOException) {
        }
        catch (RecordStoreException recordStoreException) {
        }
        finally {
            if (dout != null) {
                try {
                    dout.close();
                }
                catch (IOException iOException) {}
            }
            if (bout != null) {
                try {
                    bout.close();
                }
                catch (IOException iOException) {}
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                }
                catch (RecordStoreException recordStoreException) {}
            }
        }
    }

    /**
     * Integer.MIN_VALUE has no positive counterpart and stays negative. The callers pass
     * remainders of n, whose magnitude is below n.
     */
    private static int absValue(int val) {
        return val < 0 ? -val : val;
    }

    private void releaseMenuIcons() {
        this.menuIcon = null;
        this.menuIconSelected = null;
        System.gc();
    }

    /**
     * The list's top edge is at 211 - 11 * (items + step). With 4 items it starts at y = 167,
     * below the 160-pixel screen, and rises 11 pixels per frame to y = 112 at step 5. Rows are 11
     * pixels apart, and the third row has the current sound name appended.
     */
    private void paintPauseMenu(Graphics g) {
        if (this.menuIcon == null) {
            this.menuIcon = DartCanvas.loadImage("/icmenu.png");
        }
        if (this.menuIconSelected == null) {
            this.menuIconSelected = DartCanvas.loadImage("/menudart.png");
        }
        int xOffset = screenWidth - this.menuIcon.getWidth();
        g.drawImage(this.menuIcon, xOffset + 1, 211 - (this.pauseMenuItems.size() * 11 + this.menuAnimStep * 11), this.topLeftAnchor);
        int i = 0;
        while (i < this.pauseMenuItems.size()) {
            int y = 11 * i + 211 - (this.pauseMenuItems.size() * 11 + this.menuAnimStep * 11);
            if (i == this.menuIndex) {
                g.drawImage(this.menuIconSelected, xOffset + 5, y + 2, this.topLeftAnchor);
            }
            String label = this.pauseMenuItems.elementAt(i).toString();
            if (i == 2) {
                label = String.valueOf(label) + ":" + this.soundNames[this.soundLevel % 4];
            }
            this.textRenderer.drawText(g, label, xOffset + 27, y + 0, this.topLeftAnchor);
            ++i;
        }
        if (this.menuAnimating && ++this.menuAnimStep == 5) {
            this.menuAnimating = false;
        }
        this.handlePauseInput();
    }

    /**
     * Loads the menu background and character image only when missing. releaseMenuImages drops
     * both when a game starts.
     */
    private void loadMenuImages() {
        if (this.backImage == null) {
            this.backImage = DartCanvas.loadImage("/back.png");
        }
        if (this.samyImage == null) {
            this.samyImage = DartCanvas.loadImage("/samy.png");
        }
    }

    private void releaseMenuImages() {
        this.backImage = null;
        this.samyImage = null;
        System.gc();
    }

    /**
     * Draws whichever list is active over the menu background, with a glow image behind the
     * highlighted row. The glow image is read from storage every frame and dropped at once. Its y
     * of 54 + 14 * menuIndex follows the 14-pixel rows that start at 50. The row at 4 +
     * continueFlag is the sound entry (index 5 with the continue item, 4 without) and gets the
     * current level name. The lists shown before that entry exists are shorter than 5, so none of
     * their rows match.
     */
    private void paintMainMenu(Graphics g) {
        g.drawImage(this.backImage, 0, 0, this.topLeftAnchor);
        g.drawImage(this.samyImage, 50, 1, this.topLeftAnchor);
        Vector items = this.inGameTypeMenu ? this.gameTypeItems : (this.inDifficultyMenu ? this.difficultyItems : this.mainMenuItems);
        this.glowImage = DartCanvas.loadImage("/parlama" + String.valueOf(this.glowFrame + 1) + ".png");
        g.drawImage(this.glowImage, 53, 54 + 14 * this.menuIndex, this.topLeftAnchor);
        this.glowImage = null;
        if (this.glowReverse) {
            --this.glowFrame;
            if (this.glowFrame <= 0) {
                this.glowReverse = false;
            }
        } else {
            ++this.glowFrame;
            if (this.glowFrame >= 4) {
                this.glowReverse = true;
            }
        }
        int i = 0;
        while (i < items.size()) {
            // Only the sound row is built with the current level name appended, such as "Sound:"
            // plus "MID" at level 2.
            String label = i == 4 + this.continueFlag ? String.valueOf(items.elementAt(i).toString()) + this.soundNames[this.soundLevel % 4] : items.elementAt(i).toString();
            this.textRenderer.drawText(g, label, 53, 50 + 14 * i, this.topLeftAnchor);
            ++i;
        }
        this.handleMainMenuInput();
    }

    /**
     * Shows one page of lines, anchored TOP | HCENTER (17). computeLayout must run first, because
     * linesPerPage is 0 until then. Example: 20 help lines with linesPerPage 12 give pageCount 1,
     * since 20 / 12 is 1 and the remainder is not 0. Page 0 shows 12 lines and page 1 shows the
     * remaining 8. 6 about lines give a single page of 6.
     */
    private void paintLines(Graphics g, String[] lines) {
        int endLine;
        this.pageCount = lines.length / linesPerPage;
        if (lines.length % linesPerPage == 0) {
            --this.pageCount;
        }
        if (pageIndex == this.pageCount) {
            endLine = lines.length - pageIndex * linesPerPage;
            if (pageIndex == 0) {
                endLine = lines.length < linesPerPage ? lines.length : linesPerPage;
            }
        } else {
            endLine = linesPerPage;
        }
        g.setColor(0xFFFFFF);
        int i = pageIndex * linesPerPage;
        while (i < pageIndex * linesPerPage + endLine) {
            this.textRenderer.drawText(g, lines[i], screenWidth / 2, 20 + (i - pageIndex * linesPerPage) * lineHeight, 17);
            this.textRenderer.drawText(g, String.valueOf(pageIndex) + "/" + this.pageCount, screenWidth / 2, screenHeight - 20, this.topLeftAnchor);
            ++i;
        }
    }

    /**
     * Page height is the screen less 40 pixels of margin. Example: with a 10-pixel font maxHeight,
     * 120 / 10 gives 12 lines per page.
     */
    private void computeLayout() {
        lineHeight = this.textRenderer.maxHeight;
        linesPerPage = (screenHeight - 40) / lineHeight;
        System.gc();
    }

    /**
     * Clears both held and newly pressed keys. A key kept down therefore acts once, and acts again
     * only after another keyPressed.
     */
    private static void clearKeys() {
        newKeys = pressedKeys = 0;
    }

    /**
     * Returns every key pressed since the last call, or held now. Every caller follows it with
     * clearKeys, so each press is handled at most once.
     */
    private static int takeKeys() {
        int keys = newKeys | pressedKeys;
        newKeys = 0;
        return keys;
    }
}
