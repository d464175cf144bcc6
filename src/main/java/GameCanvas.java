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
 * SamyDart — a dart game with 301 Dart and Classic Dart variants.
 *
 * <p>One {@code GameCanvas} owns the whole screen and runs the game loop:
 * {@link #paint} switches on {@code screenState} and draws the matching
 * screen, and each screen polls the key bitmask filled by
 * {@code keyPressed}/{@code keyReleased}.
 *
 * <p>Screen states:
 * <ul>
 *   <li>{@code 4}  dart throw animation</li>
 *   <li>{@code 5}  main menu</li>
 *   <li>{@code 7}  pause menu</li>
 *   <li>{@code 8}  aiming</li>
 *   <li>{@code 9}  about page</li>
 *   <li>{@code 10} round end</li>
 *   <li>{@code 12} help page</li>
 *   <li>{@code 13} splash logos</li>
 * </ul>
 */
public final class GameCanvas extends FullCanvas implements Runnable {

    /** Logical screen size. */
    private static int screenWidth = 352;
    private static int screenHeight = 416;
    public Dart midlet;
    public Thread gameThread;
    /** Origin of the horizontally sliding aim marker. */
    public Panel horizontalMarker;
    /** Origin of the vertically sliding aim marker. */
    public Panel verticalMarker;
    /** Aiming phase: {@code 1} horizontal marker moving, {@code 0} vertical marker moving. */
    public byte targetMode;
    private byte selectedIndex;
    private Vector difficultyItems;
    private Vector mainItems;
    private Vector pauseItems;
    private Vector modeItems;
    private String[] soundNames;
    private String bustMessage;
    private String winSuffix;
    /** Current level, persisted as {@code "level"} so "Continue" can resume it. */
    private int level = 1;
    public String[] aboutLines;
    /** Current screen, see the class comment. */
    public byte screenState;
    /** Game mode: {@code 0} one player against Samy, {@code 1} two local players. */
    public byte playMode;
    /** Game variant: {@code 0} = 301 Dart, {@code 1} = Classic Dart. */
    public byte gameType;
    /** Language id chosen on the first menu: {@code 0} English, {@code 1} Turkish. */
    public byte language;
    /** Score for the current throw, consumed by the hit animation/round logic. */
    private int throwScore = 0;
    private int imageAnchor;
    private int textAnchor;
    public boolean firstRun = true;
    /** Player state for the left side of the match. */
    public Settings player1;
    /** Player/AI state for the right side of the match. */
    public Settings player2;
    /** Player whose turn it is. */
    public Settings currentPlayer;

    /** Board overlay drawn for Classic Dart. */
    public Image target12Image;
    /** Bitmap font used for all text. */
    public BitmapFont textPainter;
    /** Frame counter of the dart throw animation (1..12). */
    public int animFrame = 0;
    /** Full-screen round-end picture; loaded on demand from /pic&lt;n&gt;.png. */
    public Image pictureImage = null;
    /** Round-end blink counter. */
    public int blinkTick = 0;
    /** Dart idle-bob counter used by {@link #paintPlay}. */
    public int moveTick = 0;
    /** Current direction of the dart idle sway (±1). */
    public int moveStep = 1;
    /** Horizontal dart position during aiming. */
    public int dartX;
    /** Current flash frame index (0..4) for the menu selection flash. */
    public int flashFrame = 0;
    /** Flash fade direction; {@code true} = stepping back toward 0. */
    public boolean flashReverse = false;
    /** Pause menu slide-in flag; while true, {@link #paintPauseMenu} advances one step per frame. */
    private boolean menuAnimating = true;
    /** Slide-in steps of the pause menu (11 px each). */
    private int menuSlide = 0;
    /** Intro "LEVEL n" overlay frame counter; {@code -1} = not playing. */
    public int introTimer = -1;
    public Image menuDartImage;
    public boolean inDifficultyMenu = false;
    public boolean inModeMenu = false;
    public Image backImage;
    public Image dartImage;
    public Image samyImage;
    public Image adImage;
    public Image flashImage;
    /** Horizontal aim offset. */
    private int targetX = 0;
    /** Vertical aim offset. */
    private int targetY = 0;
    /** Horizontal marker speed. */
    private int speedX;
    /** Vertical marker speed. */
    private int speedY;
    private Image targetMarkerImage;
    private Image targetMarkerImage2;
    /** Keys currently held down. */
    private static int heldKeys;
    /** Keys pressed since the last poll. */
    private static int pressedKeys;
    /** Index of the last text page. */
    public int pageCount;
    /** Current text page. */
    private static int pageIndex = 0;
    /** Number of text lines that fit on one page. */
    private static int linesPerPage = 0;
    /** Pixel height of one text line. */
    private static int lineHeight = 20;
    public Image menuIconImage;
    /** Frames since the hit/turn message appeared; {@code -1} when none is showing. */
    public int hitTimer = -1;
    /** Whether a hit or turn message is showing. */
    private boolean showingHit = false;
    public Image confirmImage;
    public Sprite hitSprite;
    /** The human player won the last round against Samy. */
    public boolean roundComplete;
    /** 1 if the persisted "continue" record holds a resumable saved game. */
    public int continueFlag = 0;
    /** Set once the last level is won, to show the game-won ending. */
    public boolean gameComplete = false;
    /** The round is decided; the round-end screen follows the message. */
    public boolean roundOver = false;
    /** Box behind the bust message, loaded and released on each use. */
    public Image dialogImage;
    public Image backgroundImage;
    public Image topBarImage;
    /** Screen to return to when the pause menu is dismissed. */
    public byte previousScreen;
    /** Localized default player name. */
    private String playerName;

    /** Redraws the board once under the hit message when set; nothing sets it. */
    public boolean needsRedraw = false;

    /** Sound setting, used modulo 4: {@code 0}=off, {@code 1}=low, {@code 2}=mid, {@code 3}=high. */
    public int soundSetting = 1;
    /** Localized "Continue" entry, re-inserted into the main menu when a save exists. */
    public String continueLabel;
    /** Localized help page text. */
    public String[] helpLines;
    public static int roundLimit = 9;
    /** RecordStore-backed key/value cache, filled by {@link #readRecord} and synced on {@link #writeRecord}. */
    private Hashtable recordCache = new Hashtable();
    /** Volume control of {@code musicPlayer}, fetched on each playback. */
    private VolumeControl volumeControl;

    /** Sound last requested from {@link #playSound(int,int)}; {@code -1} = none yet. */
    public static int currentSong = -1;
    /** The current MIDI player; {@code null} until first playback. */
    public static Player musicPlayer = null;

    public Image studioLogo = null;
    public Image gameLogo = null;
    public Image hdLogo = null;
    /** Frame counter of the splash sequence. */
    public int splashTick = 0;

    /**
     * Creates the canvas with both players, the aim markers, the menus
     * and the bitmap font.
     */
    public GameCanvas(Dart midlet) {
        super();
        this.horizontalMarker = new Panel(true);
        this.verticalMarker = new Panel(false);
        this.player1 = new Settings(0);
        this.player2 = new Settings(1);
        this.currentPlayer = this.player1;
        this.midlet = midlet;
        this.targetMode = 1;
        this.screenState = 13;
        this.imageAnchor = 20;
        this.textAnchor = 3;
        this.selectedIndex = 0;
        this.soundNames = new String[4];
        this.aboutLines = new String[5];
        this.helpLines = new String[16];
        this.mainItems = new Vector();
        /* the first menu is the language choice */
        this.mainItems.addElement("ENGLISH");
        this.mainItems.addElement("TÜRKÇE");
        this.difficultyItems = new Vector();
        this.pauseItems = new Vector();
        this.modeItems = new Vector();
        String str;
        // The stored sound level is applied before any sound plays.
        if ((str = this.readRecord("sound")) != "" && str != null) {
            this.soundSetting = Integer.parseInt(str);
        }
        this.textPainter = new BitmapFont();
        this.textPainter.load();
        this.dartX = screenWidth / 2 - 18;
    }

    /**
     * Draws the active screen. While a hit or turn message is showing it
     * replaces every screen but the pause menu.
     */
    public final void paint(Graphics q) {
        // The pause menu is the only screen drawn over a showing message. This lets the message be
        // paused.
        if (showingHit && screenState != 7) {
            paintTurnMessage(q);
            return;
        }
        switch (screenState) {
            case 9:
                paintAbout(q);
                return;
            case 10:
                paintRoundEnd(q);
                return;
            case 5:
                paintMainMenu(q);
                return;
            case 12:
                paintHelp(q);
                return;
            case 7:
                paintPauseMenu(q);
                return;
            case 4:
                paintHitAnimation(q);
                return;
            case 8:
                paintPlay(q);
                return;
            case 13:
                paintSplash(q);
                return;
            default:
                return;
        }
    }

    /**
     * Loads the picture of the level just won; after the last level the
     * level counter starts over.
     */
    private void loadPicture() {
        // The picture shown is for the level just won. Winning level 3 makes level 4, so pic3 is
        // loaded.
        if (this.roundComplete) {
            if (this.pictureImage == null) {
                this.pictureImage = loadImage(new StringBuffer().append("/pic").append(String.valueOf(this.level - 1)).append(".png").toString());
            }
            if (this.gameComplete) {
                // After the last level the counter starts over, and it is reset only after the
                // picture index has been taken.
                this.level = 1;
            }
        }
    }

    /**
     * Round-end screen: the level picture with a blinking message when the
     * player beat Samy, otherwise the board with the winner's name.
     */
    private void paintRoundEnd(Graphics q) {
        if (this.playMode == 0) {
            if (this.roundComplete) {
                q.drawImage(this.pictureImage, 0, 0, this.imageAnchor);
                if (!this.gameComplete) {
                    String s = this.language == 0 ? new StringBuffer().append("LEVEL ").append(String.valueOf(this.level - 1)).append(" COMPLETE!").toString() : new StringBuffer().append("SEVIYE ").append(String.valueOf(this.level - 1)).append(" TAMAM!").toString();
                    // The round-end text is visible for 6 of every 10 frames.
                    if (++this.blinkTick % 10 <= 5) {
                        this.textPainter.drawText(q, s, screenWidth / 2, screenHeight / 2, this.textAnchor);
                    }
                } else {
                    String s2 = this.language == 0 ? "Congratulations!" : "Tebrikler!!";
                    String s3 = this.language == 0 ? " You finished the game!" : " Oyunu kazandınız!";
                    if (++this.blinkTick % 10 <= 5) {
                        this.textPainter.drawText(q, s2, screenWidth / 2, screenHeight / 2 - 20, this.textAnchor);
                        this.textPainter.drawText(q, s3, screenWidth / 2, screenHeight / 2, this.textAnchor);
                    }
                }
                String s4 = this.language == 0 ? "CONTINUE" : "DEVAM";
                this.textPainter.drawText(q, s4, screenWidth - 60, screenHeight - 10, this.textAnchor);
            } else {
                /* Samy won the round */
                paintBoard(q);
                drawStatusText(q, new StringBuffer().append("SAMY ").append(this.winSuffix).toString());
            }
        } else {
            /* two-player mode: name the winner */
            paintBoard(q);
            drawStatusText(q, new StringBuffer().append(this.currentPlayer.name).append(this.winSuffix).toString());
        }
        handleRoundEndInput();
    }

    /** Drops the round-end picture and collects garbage. */
    private void releasePicture() {
        this.pictureImage = null;
        System.gc();
    }

    /** Draws a message line at the centre of the board. */
    private void drawStatusText(Graphics q, String s) {
        this.textPainter.drawText(q, s, 174, 252, this.textAnchor);
    }

    /** Draws the about page. */
    private void paintAbout(Graphics q) {
        q.drawImage(this.backImage, 0, 0, this.imageAnchor);
        computePageLayout();
        paintTextPage(q, this.aboutLines);
        String s = this.language == 0 ? "OK" : "Tamam";
        this.textPainter.drawText(q, s, screenWidth - 20, screenHeight - 12, this.textAnchor);
        handleHelpInput();
    }

    /**
     * Round-end input: the right soft key goes on to the next level, the
     * end screen or, after a lost round, the pause menu.
     */
    private void handleRoundEndInput() {
        int c = consumeKeys();
        // Clearing the held keys too means a key kept down does not repeat on the next frame.
        clearKeys();
        if (c != 0) {
            if ((c & 1024) != 0) {
                this.resetRound();
                this.player1.reset(this.gameType);
                this.player2.reset(this.gameType);
                // A lost round, or any two-player round, leads to the pause menu. From there the
                // player picks the main menu. Only a round won against Samy goes on to the next
                // level.
                if (!this.roundComplete || this.playMode != 0) {
                    // Remembering the round-end screen lets "Continue" in the pause menu return to
                    // it.
                    this.previousScreen = this.screenState;
                    this.screenState = 7;
                    playSound(1, 0);
                    this.menuAnimating = true;
                    this.menuSlide = 0;
                    return;
                }
                // The next level opens with the "LEVEL n" intro.
                this.introTimer = 0;
                releasePicture();
                if (this.gameComplete) {
                    this.gameComplete = false;
                    releaseGameImages();
                    loadMenuImages();
                    // The main menu holds 7 rows with the "Continue" row and 6 without. The size
                    // checks add or remove that row only when it disagrees with continueFlag, so
                    // running this twice never adds a second copy or removes a real entry.
                    if (this.continueFlag == 0 && this.mainItems.size() == 7) {
                        this.mainItems.removeElementAt(0);
                    }
                    if (this.continueFlag == 1 && this.mainItems.size() == 6) {
                        this.mainItems.insertElementAt(this.continueLabel, 0);
                    }
                    this.screenState = 5;
                    return;
                }
                loadGameImages();
                this.screenState = 8;
            }
        }
    }

    /** Text page input: up/left and down/right turn pages, fire or the soft keys return to the main menu. */
    private void handleHelpInput() {
        int c = consumeKeys();
        clearKeys();
        if (c != 0) {
            if ((c & 2) != 0 || (c & 4) != 0) {
                pageIndex--;
                // Paging is clamped to 0..pageCount.
                if (pageIndex < 0) {
                    pageIndex = 0;
                    return;
                }
            } else if ((c & 64) != 0 || (c & 32) != 0) {
                pageIndex++;
                if (pageIndex > pageCount) {
                    pageIndex = pageCount;
                    return;
                }
            } else if ((c & 256) != 0 || (c & 1024) != 0) {
                this.screenState = 5;
                playSound(0, 0);
            }
        }
    }

    /** Draws the help page. */
    private void paintHelp(Graphics q) {
        q.drawImage(this.backImage, 0, 0, this.imageAnchor);
        computePageLayout();
        paintTextPage(q, this.helpLines);
        String s = this.language == 0 ? "OK" : "Tamam";
        this.textPainter.drawText(q, s, screenWidth - 20, screenHeight - 12, this.textAnchor);
        handleHelpInput();
    }

    /** Releases the gameplay images and collects garbage. */
    private void releaseGameImages() {
        this.backgroundImage = null;
        this.dartImage = null;
        this.targetMarkerImage = null;
        this.targetMarkerImage2 = null;
        this.target12Image = null;
        this.topBarImage = null;
        System.gc();
    }

    /** Loads the gameplay images; the Classic Dart overlay only for that variant. */
    private void loadGameImages() {
        if (this.backgroundImage == null) {
            this.backgroundImage = loadImage("/bg.png");
        }
        if (this.dartImage == null) {
            this.dartImage = loadImage("/1.png");
        }
        if (this.targetMarkerImage == null) {
            this.targetMarkerImage = loadImage("/hedefok.png");
        }
        if (this.targetMarkerImage2 == null) {
            this.targetMarkerImage2 = loadImage("/hedefok1.png");
        }
        if (this.gameType == 1 && this.target12Image == null) {
            this.target12Image = loadImage("/target12.png");
        }
    }

    /**
     * Aiming screen: shows the level intro first, then sways the dart and
     * moves the active aim marker back and forth.
     */
    private void paintPlay(Graphics q) {
        paintBoard(q);
        if (this.introTimer >= 0) {
            // Each level begins with player 1.
            if (this.introTimer == 0) {
                this.currentPlayer = this.player1;
            }
            this.introTimer++;
            /* blink "LEVEL n" for 100 frames */
            if (this.introTimer == 100) {
                this.introTimer = -1;
                // Keys pressed during the intro are dropped so they do not stop a marker.
                clearKeys();
            } else {
                String text = this.language == 0 ? "LEVEL " : "SEVIYE ";
                text = new StringBuffer().append(String.valueOf(text)).append(String.valueOf(this.level)).toString();
                // "LEVEL n" is visible for 10 of every 20 frames, so it blinks 5 times over the
                // 100-frame intro.
                if (this.introTimer % 20 < 10) {
                    this.textPainter.drawText(q, text, 174, 252, this.textAnchor);
                }
                return;
            }
        }
        // The dart sways 1 px every third tick. moveTick runs 0..40, so it moves 14 px before
        // turning around.
        if (this.moveTick % 3 == 0) {
            this.dartX += this.moveStep;
        }
        if (++this.moveTick > 40) {
            this.moveStep = -this.moveStep;
            this.moveTick = 0;
        }
        if (this.targetMode == 1) {
            this.targetX += this.speedX;
            // The marker bounces at both ends. With the menu speeds 3, 4 or 5, which all divide
            // 240, a marker starting at 0 lands exactly on 0 and 240, so the offset stays within
            // 0..240.
            if (this.targetX >= 240 || this.targetX <= 0) {
                this.speedX = -this.speedX;
            }
        } else {
            paintSecondTarget(q);
            this.targetY += this.speedY;
            if (this.targetY >= 240 || this.targetY <= 0) {
                this.speedY = -this.speedY;
            }
        }
        paintFirstTarget(q);
        q.drawImage(this.dartImage, this.dartX, screenHeight - 40, this.imageAnchor);
        handleTargetInput();
    }

    /** Draws the vertical aim marker. */
    private void paintSecondTarget(Graphics q) {
        // The vertical marker moves down the screen as targetY grows.
        q.drawImage(this.targetMarkerImage2, this.verticalMarker.x, this.verticalMarker.y + this.targetY - 18, this.imageAnchor);
    }

    /** Draws the horizontal aim marker. */
    private void paintFirstTarget(Graphics q) {
        // The horizontal marker is offset 8 px from the aim.
        q.drawImage(this.targetMarkerImage, this.horizontalMarker.x + this.targetX - 8, this.horizontalMarker.y, this.imageAnchor);
    }

    /**
     * Aiming input: the first fire stops the horizontal marker, the second
     * stops the vertical one and throws; the right soft key pauses.
     */
    private void handleTargetInput() {
        int c = consumeKeys();
        clearKeys();
        if (c == 0) {
            return;
        }
        if ((c & 256) != 0) {
            if (this.targetMode == 1) {
                // The first fire freezes the horizontal offset and starts the vertical marker. The
                // second fire throws.
                this.targetMode = 0;
                return;
            }
            if (this.targetMode == 0) {
                // Resetting to the horizontal phase here means the next aim starts with the
                // horizontal marker again.
                this.targetMode = 1;
                // The marker is drawn with targetY growing downwards, while scoring and the throw
                // animation measure it upwards from the board bottom. Flipping it converts between
                // the two. For example, a marker stopped at 60 scores as 180, and the range 0..240
                // maps onto itself.
                this.targetY = 240 - this.targetY;
                loadHitSprite();
                this.screenState = 4;
                return;
            }
        } else if ((c & 1024) != 0) {
            this.previousScreen = this.screenState;
            this.screenState = 7;
            playSound(1, 0);
            this.menuAnimating = true;
            this.menuSlide = 0;
        }
    }

    /** Loads the main menu images. */
    private void loadMenuImages() {
        if (this.backImage == null) {
            this.backImage = loadImage("/back.png");
        }
        if (this.samyImage == null) {
            this.samyImage = loadImage("/samy.png");
        }
        if (this.adImage == null) {
            this.adImage = loadImage("/reklam.png");
        }
    }

    /** Releases the main menu images and collects garbage. */
    private void releaseMenuImages() {
        this.backImage = null;
        this.samyImage = null;
        this.adImage = null;
        System.gc();
    }

    /**
     * Main menu (screen state 5): background, flashing selection bar and
     * the rows of the current menu or submenu.
     */
    private void paintMainMenu(Graphics q) {
        q.drawImage(this.backImage, 0, 0, this.imageAnchor);
        q.drawImage(this.samyImage, 90, 18, this.imageAnchor);
        q.drawImage(this.adImage, screenWidth - adImage.getWidth(), screenHeight - adImage.getHeight() - 20, this.imageAnchor);
        Vector menuItems = this.inModeMenu ? this.modeItems : (this.inDifficultyMenu ? this.difficultyItems : this.mainItems);
        // The flash image is loaded and dropped again on every frame. Frames parlama1..parlama5
        // ping-pong through flashFrame 0..4.
        this.flashImage = loadImage(new StringBuffer().append("/parlama").append(String.valueOf(this.flashFrame + 1)).append(".png").toString());
        q.drawImage(this.flashImage, 160, 164 + 25 * this.selectedIndex, this.imageAnchor);
        this.flashImage = null;
        if (this.flashReverse) {
            this.flashFrame--;
            if (this.flashFrame <= 0) {
                this.flashReverse = false;
            }
        } else {
            this.flashFrame++;
            if (this.flashFrame >= 4) {
                this.flashReverse = true;
            }
        }
        /* the sound row shows the current sound level */
        for (int i = 0; i < menuItems.size(); i++) {
            // The Sound row is row 4 + continueFlag. It is row 5 when "Continue" is listed and row
            // 4 when it is not, and only that row gets the level name appended.
            String s = i == 4 + this.continueFlag ? new StringBuffer().append(menuItems.elementAt(i).toString()).append(this.soundNames[this.soundSetting % 4]).toString() : menuItems.elementAt(i).toString();
            this.textPainter.drawText(q, s, 160, 160 + 25 * i, this.imageAnchor);
        }
        handleMenuInput();
    }

    /**
     * Returns the keys pressed since the last poll together with the keys
     * still held, and clears the pressed keys.
     */
    private static int consumeKeys() {
        // A key counts if it was pressed since the last poll or is still held. Callers then clear
        // all state, so one press acts once even if the key stays down.
        int pending = pressedKeys | heldKeys;
        pressedKeys = 0;
        return pending;
    }

    /** Clears all key state. */
    private static void clearKeys() {
        pressedKeys = heldKeys = 0;
    }

    /**
     * Draws the current page of a scrolling text screen together with the
     * page number.
     */
    private void paintTextPage(Graphics g, String[] lines) {
        // pageCount is the index of the last page, not the number of pages. For example, 16 lines
        // at 7 per page gives pages 0..2, with 2 lines on page 2, while 14 lines gives pages 0..1.
        pageCount = lines.length / linesPerPage;
        if (lines.length % linesPerPage == 0) {
            pageCount--;
        }
        int visibleLines;
        if (pageIndex == pageCount) {
            visibleLines = lines.length - pageIndex * linesPerPage;
            // On a single page, every line is shown when fewer lines exist than fit on the page.
            if (pageIndex == 0) {
                visibleLines = lines.length < linesPerPage ? lines.length : linesPerPage;
            }
        } else {
            visibleLines = linesPerPage;
        }
        g.setColor(16777215);
        for (int i = pageIndex * linesPerPage; i < pageIndex * linesPerPage + visibleLines; i++) {
            this.textPainter.drawText(g, lines[i], screenWidth / 2, 20 + (i - pageIndex * linesPerPage) * lineHeight, 17);
            this.textPainter.drawText(g, new StringBuffer().append(String.valueOf(pageIndex)).append("/").append(pageCount).toString(), screenWidth / 2, screenHeight - 20, this.imageAnchor);
        }
    }

    /** Derives the line height and lines per page from the font. */
    private void computePageLayout() {
        // The font's maxHeight value is used as the line height.
        lineHeight = this.textPainter.maxHeight;
        // 40 px is kept free for the margins and the page number. A line height of 20 gives (416 -
        // 40) / 20 = 18 lines per page.
        linesPerPage = (screenHeight - 40) / lineHeight;
        System.gc();
    }

    /** Absolute value. */
    private static int abs(int p) {
        if (p < 0) {
            return -p;
        }
        return p;
    }

    /** Releases the pause menu images. */
    private void releaseMenuIcons() {
        this.menuIconImage = null;
        this.menuDartImage = null;
        System.gc();
    }

    /**
     * Pause menu (screen state 7): slides up from the bottom right corner,
     * a dart marks the selected row.
     */
    private void paintPauseMenu(Graphics q) {
        if (this.menuIconImage == null) {
            this.menuIconImage = loadImage("/icmenu.png");
        }
        if (this.menuDartImage == null) {
            this.menuDartImage = loadImage("/menudart.png");
        }
        int baseX = screenWidth - this.menuIconImage.getWidth();
        // The menu's top sits at 466 - (rows * 33 + slide * 11). With 4 rows, it is 334 before
        // sliding and 279 after 5 steps, and rows follow every 33 px.
        q.drawImage(this.menuIconImage, baseX + 1, 466 - (this.pauseItems.size() * 33 + this.menuSlide * 11), this.imageAnchor);
        for (int i = 0; i < this.pauseItems.size(); i++) {
            int itemY = 33 * i + 466 - (this.pauseItems.size() * 33 + this.menuSlide * 11);
            if (i == this.selectedIndex) {
                q.drawImage(this.menuDartImage, baseX + 25, itemY + 6, this.imageAnchor);
            }
            String s = this.pauseItems.elementAt(i).toString();
            // Row 2 is the sound entry, so it shows the current level.
            if (i == 2) {
                s = new StringBuffer().append(String.valueOf(s)).append(":").append(this.soundNames[this.soundSetting % 4]).toString();
            }
            this.textPainter.drawText(q, s, baseX + 102, itemY + 14, this.imageAnchor);
        }
        if (this.menuAnimating) {
            this.menuSlide++;
            // The menu slides 5 steps of 11 px, 55 px in all, and then stays put.
            if (this.menuSlide == 5) {
                this.menuAnimating = false;
            }
        }
        handlePauseInput();
    }

    /** Clears the aim offsets and the hit message state for a fresh throw. */
    private void resetRound() {
        this.targetX = 0;
        this.targetY = 0;
        // The marker may have been bouncing backwards. Taking the absolute value restarts both
        // markers moving forward at the chosen speed.
        this.speedX = this.speedY = abs(this.speedX);
        this.roundOver = false;
        this.hitTimer = -1;
        System.gc();
    }

    /** Loads the dart flight sprite sheet on first use. */
    private void loadHitSprite() {
        if (this.confirmImage == null) {
            this.confirmImage = loadImage("/oklar.png");
            this.hitSprite = new Sprite(this.confirmImage, 38, 112);
        }
    }

    /** Releases the dart flight sprite sheet. */
    private void releaseHitSprite() {
        this.confirmImage = null;
        System.gc();
    }

    /**
     * Throw animation (screen state 4). The first frame scores the throw;
     * the dart flies to the aim point, sticks and drops into the board.
     * After 12 frames the score is applied: 301 Dart subtracts it (a throw
     * below zero is a bust), Classic Dart adds it and ends the round at 101
     * or a 12. Then the turn passes to the other player.
     */
    private void paintHitAnimation(Graphics q) {
        // This is the y of the point where the dart sticks in the board. It is 222 - targetY, so a
        // throw at targetY 100 sticks at y 122.
        int hitY = 372 - this.targetY - 150;
        /* launch point */
        int dx = screenWidth / 2 - 20;
        int dy = screenHeight - 40;
        paintBoard(q);
        ++this.animFrame;
        if (this.animFrame == 1) {
            this.throwScore = this.gameType == 0 ? Dartboard.score(this.targetX, this.targetY) : Dartboard.ringMultiplier(this.targetX, this.targetY);
            playSound(this.throwScore == 0 ? 3 : 5, 0);
        }
        // Frames 2..13 of the 38x112 sheet are used, one per animation frame 1..12.
        this.hitSprite.setFrame(animFrame + 1);
        // This centres the sprite on the horizontal aim, measured from the board's left edge at x
        // 54.
        int frameX = (54 + targetX) - hitSprite.getWidth() / 2;
        // This is the resting y after the drop, which is 298 - targetY, or 76 px below the
        // sticking point.
        int frameY = (372 - targetY - 112) + 38;
        // During frames 1..4 the dart flies in a straight line from the launch point. It is a
        // quarter of the way there per frame, so frame 2 is halfway.
        if (this.animFrame <= 4) {
            this.hitSprite.setPosition(dx - (dx - frameX) * this.animFrame / 4, dy - (dy - hitY) * this.animFrame / 4);
        } else if (this.animFrame <= 7) {
            this.hitSprite.setPosition(frameX, hitY);
        } else if (this.animFrame <= 9) {
            this.hitSprite.setPosition(frameX, hitY + (frameY - hitY) * (this.animFrame - 7) / 2);
        } else {
            // During frames 10..12 the dart rests at the bottom position.
            this.hitSprite.setPosition(frameX, frameY);
        }
        this.hitSprite.paint(q);
        // The score is applied only once, on the last frame. animFrame goes back to 0 so the next
        // throw starts a new flight.
        if (this.animFrame == 12) {
            this.animFrame = 0;
            if (this.gameType == 0) {
                /* 301: subtract, a result below zero is a bust */
                this.currentPlayer.score -= this.throwScore;
                // A throw that would take the 301 score below zero is undone. For example, 10 left
                // and a 20 thrown gives -10, and the score is restored to 10 with the bust
                // message.
                if (this.currentPlayer.score < 0) {
                    this.currentPlayer.score += this.throwScore;
                    paintDialog(q, this.bustMessage);
                }
                // This clears the aim offsets and sets hitTimer back to -1, so the next message
                // starts counting from 0.
                resetRound();
                this.currentPlayer.throwCount++;
                // This draws the first frame of the hit message right away. It also drops the
                // flight sprite image, which loadHitSprite then reloads on the next throw.
                paintTurnMessage(q);
                if (this.currentPlayer.score == 0) {
                    this.roundOver = true;
                    this.showingHit = true;
                    playSound(2, 0);
                    if (this.playMode == 0) {
                        if (this.currentPlayer == this.player1) {
                            this.level++;
                            this.roundComplete = true;
                            saveProgress();
                            // Levels run from 1 to 5. Winning level 5 raises the level to 6, which
                            // ends the game and clears the saved game.
                            if (this.level == 6) {
                                this.gameComplete = true;
                                this.continueFlag = 0;
                                writeRecord("continue", String.valueOf(0));
                            } else {
                                this.continueFlag = 1;
                                writeRecord("continue", String.valueOf(1));
                            }
                        } else {
                            this.roundComplete = false;
                            this.continueFlag = 0;
                            writeRecord("continue", String.valueOf(0));
                        }
                        return;
                    }
                    this.roundComplete = false;
                    this.level = 1;
                    return;
                }
            } else {
                /* Classic: add, win at 101 or with a 12 */
                this.currentPlayer.score += this.throwScore;
                resetRound();
                this.currentPlayer.throwCount++;
                paintTurnMessage(q);
                // Classic Dart is decided either by reaching 101 or more, or by a single throw
                // worth 12, whatever the total.
                if (this.currentPlayer.score >= 101 || this.throwScore == 12) {
                    this.roundOver = true;
                    this.showingHit = true;
                    playSound(2, 0);
                    if (this.playMode == 0) {
                        if (this.currentPlayer == this.player1) {
                            this.roundComplete = true;
                            this.level++;
                            if (this.level == 6) {
                                this.gameComplete = true;
                                this.continueFlag = 0;
                                writeRecord("continue", String.valueOf(0));
                            } else {
                                this.continueFlag = 1;
                                writeRecord("continue", String.valueOf(1));
                            }
                            saveProgress();
                        } else {
                            this.roundComplete = false;
                            this.continueFlag = 0;
                            writeRecord("continue", String.valueOf(0));
                        }
                        return;
                    }
                    this.roundComplete = false;
                    this.level = 1;
                    return;
                }
            }
            /* next player; Samy aims by itself */
            this.currentPlayer = this.currentPlayer == this.player1 ? this.player2 : this.player1;
            // On Samy's turn, screenState stays 4. Once the message is over, the next paint of
            // state 4 throws at the point picked here, with no aiming screen.
            if (this.playMode == 0 && this.currentPlayer == this.player2) {
                randomizeTarget();
            } else {
                this.screenState = 8;
            }
            // The score message now covers the board until tickHitTimer hides it after 140 frames.
            this.showingHit = true;
        }
        handleHitInput();
    }

    /** Opens the pause menu on the right soft key. */
    private void handleHitInput() {
        int c = consumeKeys();
        clearKeys();
        if (c != 0) {
            if ((c & 1024) != 0) {
                this.previousScreen = this.screenState;
                this.screenState = 7;
                playSound(1, 0);
                this.menuAnimating = true;
                this.menuSlide = 0;
            }
        }
    }

    /**
     * Picks Samy's aim point. In 301 Dart with 20 points or less left it
     * aims near the needed field; otherwise it picks one of three bands,
     * sometimes a random point, and sometimes a fixed point.
     */
    private void randomizeTarget() {
        int spread = 10;
        int band1X = 105;
        int band1Y = 160;
        int band0X = 115;
        int band0Y = 160;
        int band2X = 160;
        int band2Y = 160;
        if (this.gameType == 1) {
            spread += 5;
            band1X = 113;
            band1Y = 113;
            band2X = 113;
            band2Y = 113;
            band0X = 113;
            band0Y = 113;
        }
        Random random = new Random();
        // With 20 or fewer points left in 301, Samy aims near the field that finishes. The offsets
        // are 0..34 added to the Dartboard positions for the remaining score.
        if (this.currentPlayer.score <= 20 && this.gameType == 0) {
            int desiredX = Dartboard.sideBonus(this.currentPlayer.score);
            int desiredY = Dartboard.topBonus(this.currentPlayer.score);
            this.targetX = abs(random.nextInt() % 35) + desiredX;
            this.targetY = abs(random.nextInt() % 35) + desiredY;
            return;
        }
        switch (abs(random.nextInt() % 3)) {
            case 0:
                this.targetX = abs(random.nextInt() % spread) + band0X;
                this.targetY = abs(random.nextInt() % spread) + band0Y;
                break;
            case 1:
                this.targetX = abs(random.nextInt() % spread) + band1X;
                this.targetY = abs(random.nextInt() % spread) + band1Y;
                break;
            case 2:
                this.targetX = abs(random.nextInt() % spread) + band2X;
                this.targetY = abs(random.nextInt() % spread) + band2Y;
                break;
            default:
                break;
        }
        /* random throws are more likely at the Easy marker speed 3 */
        int bound = this.speedX == 3 ? 3 : 1;
        // nextInt() can be negative, so the remainder ranges from -7 to 7. Even with a bound of 1
        // the test holds for roughly 5 throws in 8; with a bound of 3 it holds more often.
        if (random.nextInt() % 8 <= bound) {
            this.targetX = abs(random.nextInt() % 240);
            this.targetY = abs(random.nextInt() % 240);
        }
        // When player 1 leads Samy by more than 100 points, the fixed point is always used, in
        // either variant. Otherwise it is used in 301 for about one throw in nine.
        if (random.nextInt() % 9 == 0 && this.gameType == 0 || this.player1.score - this.player2.score > 100) {
            this.targetX = 120;
            this.targetY = 179;
        }
    }

    /** Draws a message in a box at the screen centre; the box image is loaded for this call only. */
    private void paintDialog(Graphics q, String s) {
        if (this.dialogImage == null) {
            this.dialogImage = loadImage("/dialogbox.png");
        }
        q.drawImage(this.dialogImage, screenWidth / 2 - 5, screenHeight / 2, this.textAnchor);
        this.textPainter.drawText(q, s, screenWidth / 2 - 5, screenHeight / 2, this.textAnchor);
        this.dialogImage = null;
    }

    /**
     * Shows the score of the throw for 70 frames, then whose turn it is;
     * when the round is decided it switches to the round-end screen instead.
     */
    private void paintTurnMessage(Graphics q) {
        this.releaseHitSprite();
        String s;
        // The 70-frame limit here must stay below the 140 frames after which tickHitTimer hides
        // the message, or the turn text would never show.
        if (this.hitTimer < 70) {
            if (this.needsRedraw) {
                paintBoard(q);
                this.needsRedraw = false;
            }
            String hitWord = this.language == 0 ? "hit:" : "isabet:";
            s = new StringBuffer().append(String.valueOf(hitWord)).append(String.valueOf(this.throwScore)).toString();
        } else {
            // A decided round skips the turn text and goes to the round-end screen as soon as the
            // score has been shown for 70 frames.
            if (this.roundOver) {
                this.showingHit = false;
                this.selectedIndex = 0;
                this.loadPicture();
                this.screenState = 10;
                return;
            }
            paintBoard(q);
            String s3 = this.language == 0 ? "'S TURN" : (this.playMode == 0 ? (this.currentPlayer == this.player1 ? "'NUN SIRASI" : "'NIN SIRASI") : "'IN SIRASI");
            s = new StringBuffer().append(String.valueOf(this.currentPlayer.name)).append(String.valueOf(s3)).toString();
        }
        this.textPainter.drawText(q, s, 174, 252, 3);
        int c = consumeKeys();
        clearKeys();
        if (c == 0) {
            return;
        }
        if ((c & 1024) != 0) {
            this.previousScreen = this.screenState;
            this.screenState = 7;
            playSound(1, 0);
            this.menuAnimating = true;
            this.menuSlide = 0;
        }
    }

    /** Draws the board background, the top bar for the current mode and the scores. */
    private void paintBoard(Graphics q) {
        q.drawImage(this.backgroundImage, 0, 0, this.imageAnchor);
        if (this.gameType == 1) {
            q.drawImage(this.target12Image, 54, 132, this.imageAnchor);
        }
        if (this.playMode == 1) {
            if (this.topBarImage == null) {
                this.topBarImage = loadImage("/top2.png");
            }
        } else if (this.topBarImage == null) {
            this.topBarImage = loadImage("/top1.png");
        }
        q.drawImage(this.topBarImage, 0, 0, this.imageAnchor);
        paintScores(q);
    }

    /** Draws both players' points and names. */
    private void paintScores(Graphics q) {
        q.setColor(255, 255, 255);
        String pointsLabel = this.language == 0 ? "PNTS:" : "PUAN:";
        this.textPainter.drawText(q, pointsLabel, this.player1.labelX, this.player1.labelY + 2, this.imageAnchor);
        this.textPainter.drawText(q, String.valueOf(this.player1.score), this.player1.labelX + 10, this.player1.labelY + 15, this.imageAnchor);
        this.textPainter.drawText(q, this.player1.name, this.player1.nameX, this.player1.nameY, 3);
        this.textPainter.drawText(q, pointsLabel, this.player2.labelX, this.player2.labelY + 2, this.imageAnchor);
        this.textPainter.drawText(q, String.valueOf(this.player2.score), this.player2.labelX + 10, this.player2.labelY + 15, this.imageAnchor);
        this.textPainter.drawText(q, this.player2.name, this.player2.nameX, this.player2.nameY, 3);
    }

    /**
     * Maps a key code to one bit: the soft keys to 512 and 1024, other
     * keys to the bit of their game action.
     */
    private int keyToMask(int keyCode) {
        // The left soft key (-6) maps to 512 and the right soft key (-7) to 1024. Other keys map
        // to 1 << their Canvas game action: UP 2, LEFT 4, RIGHT 32, DOWN 64, FIRE 256.
        return keyCode == -6 ? 512 : (keyCode == -7 ? 1024 : (keyCode == 0 ? 2048 : (keyCode == 0 ? 4096 : 1 << this.getGameAction(keyCode))));
    }

    public final void keyPressed(int p) {
        heldKeys |= this.keyToMask(p);
        // Every key still held is reported as pressed, not just the new one.
        pressedKeys = heldKeys;
    }

    /** Saves level, game variant and marker speed for "Continue". */
    private void saveProgress() {
        this.writeRecord("level", String.valueOf(this.level));
        this.writeRecord("gamevers", String.valueOf(this.gameType));
        this.writeRecord("mode", String.valueOf(this.speedX));
        System.out.println(this.level);
    }

    /** Restores the values written by {@link #saveProgress()}. */
    private void loadProgress() {
        this.level = Integer.parseInt(this.readRecord("level"));
        this.gameType = (byte) Integer.parseInt(this.readRecord("gamevers"));
        this.speedX = this.speedY = Integer.parseInt(this.readRecord("mode"));
    }

    /**
     * Main menu input. The first menu picks the language; afterwards the
     * main menu, the variant submenu and the difficulty submenu share the
     * row cursor {@link #selectedIndex}. Without a saved game the
     * "Continue" row is missing, so the cursor is shifted by one before
     * dispatch.
     */
    private void handleMenuInput() {
        int c = consumeKeys();
        clearKeys();
        if (c != 0) {
            Vector menuItems = this.inDifficultyMenu ? this.difficultyItems : (this.inModeMenu ? this.modeItems : this.mainItems);
            if ((c & 2) != 0) {
                this.selectedIndex = this.selectedIndex == 0 ? (byte) (menuItems.size() - 1) : (byte) (this.selectedIndex - 1);
            } else if ((c & 64) != 0) {
                this.selectedIndex = this.selectedIndex >= menuItems.size() - 1 ? (byte) 0 : (byte) (this.selectedIndex + 1);
            }
            if ((c & 256) != 0 || (c & 512) != 0) {
                // The very first confirmation picks the language. Only then are the real menus
                // built, which is why initLanguage runs exactly once.
                if (this.firstRun) {
                    this.firstRun = false;
                    // Row 1 of the first menu (TÜRKÇE) selects Turkish. Any other row selects
                    // English.
                    this.language = this.selectedIndex == 1 ? (byte) 1 : (byte) 0;
                    initLanguage();
                    String continueValue = this.readRecord("continue");
                    if (continueValue != "" && continueValue != null) {
                        this.continueFlag = Integer.parseInt(continueValue);
                    }
                    // When no resumable game is stored, the "Continue" row at index 0 is dropped.
                    // This sets up the 7/6-row rule used everywhere else.
                    if (this.continueFlag == 0) {
                        this.mainItems.removeElementAt(0);
                    }
                    playSound(0, 0);
                    this.selectedIndex = 0;
                    return;
                }
                if (this.screenState == 5) {
                    if (this.inDifficultyMenu) {
                        this.inDifficultyMenu = false;
                        switch (this.selectedIndex) {
                            case 0:
                                // The marker speed set here is stored as "mode" and restored by
                                // Continue.
                                this.speedY = this.speedX = 3;
                                break;
                            case 1:
                                this.speedY = this.speedX = 4;
                                break;
                            case 2:
                                this.speedY = this.speedX = 5;
                                break;
                            default:
                                break;
                        }
                        this.releaseMenuImages();
                        this.loadGameImages();
                        this.screenState = 8;
                        if (this.playMode == 0) {
                            // In single player this raises introTimer from -1 to 0, which starts
                            // the "LEVEL n" intro. Two-player games start without it.
                            this.introTimer++;
                        }
                        this.selectedIndex = 0;
                        return;
                    }
                    if (this.inModeMenu) {
                        this.inDifficultyMenu = true;
                        this.inModeMenu = false;
                        // Row 0 of the variant submenu is 301 Dart and row 1 is Classic Dart. Both
                        // players are reset for the chosen variant.
                        this.gameType = this.selectedIndex;
                        this.player1.reset(this.gameType);
                        this.player2.reset(this.gameType);
                        return;
                    }
                    String continueValue = readRecord("continue");
                    // The "Continue" row exists only with a saved game, so without one the cursor
                    // is moved down one row here. That way the cases below always use the
                    // seven-row layout. For example, "New Game" is row 0 on screen but is
                    // dispatched as case 1. The assignment inside the condition also refreshes
                    // continueFlag from the stored record.
                    if (continueValue == "" || continueValue == null || (this.continueFlag = Integer.parseInt(continueValue)) == 0) {
                        this.selectedIndex++;
                    }
                    switch (this.selectedIndex) {
                        case 0:
                            /* Continue */
                            this.loadProgress();
                            this.playMode = 0;
                            this.player1.name = this.playerName;
                            this.player2.name = "Samy";
                            playSound(0, 1);
                            this.introTimer = 0;
                            this.releaseMenuImages();
                            this.loadGameImages();
                            this.screenState = 8;
                            this.player1.reset(this.gameType);
                            this.player2.reset(this.gameType);
                            return;
                        case 1:
                            /* New game against Samy */
                            this.selectedIndex = 0;
                            this.inModeMenu = true;
                            this.playMode = 0;
                            this.player1.name = this.playerName;
                            this.player2.name = "SAMY";
                            playSound(0, 1);
                            this.level = 1;
                            this.continueFlag = 0;
                            // Starting a new game against Samy discards any saved game.
                            this.writeRecord("continue", String.valueOf(0));
                            return;
                        case 2:
                            /* Two players */
                            this.selectedIndex = 0;
                            this.inModeMenu = true;
                            this.playMode = 1;
                            this.player1.name = new StringBuffer().append(String.valueOf(this.playerName)).append("1").toString();
                            this.player2.name = new StringBuffer().append(String.valueOf(this.playerName)).append("2").toString();
                            resetRound();
                            playSound(0, 1);
                            return;
                        case 3:
                            /* About */
                            this.screenState = 9;
                            if (this.continueFlag == 0) {
                                this.selectedIndex--;
                            }
                            return;
                        case 4:
                            /* Help */
                            if (this.continueFlag == 0) {
                                this.selectedIndex--;
                            }
                            this.screenState = 12;
                            return;
                        case 5:
                            /* Sound: cycle the level, stop the music when off */
                            if (++this.soundSetting % 4 == 0) {
                                // Cycling to off stops the music. Any other level replays the
                                // background track, which picks up the new volume.
                                playSound(0, 1);
                            } else {
                                playSound(0, 0);
                            }
                            this.writeRecord("sound", String.valueOf(this.soundSetting % 4));
                            // Without a saved game the cursor was shifted at dispatch, so stepping
                            // back keeps it on the Sound row. With a saved game no shift was made
                            // and the cursor stays where it is.
                            if (this.continueFlag == 0) {
                                this.selectedIndex--;
                                return;
                            }
                            break;
                        case 6:
                            exitApp();
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /** Pause menu input: continue, main menu, sound and exit. */
    private void handlePauseInput() {
        int c = consumeKeys();
        clearKeys();
        if (c != 0) {
            Vector items = this.pauseItems;
            if ((c & 2) != 0) {
                if (this.selectedIndex == 0) {
                    this.selectedIndex = (byte) (items.size() - 1);
                    return;
                }
                this.selectedIndex--;
                return;
            }
            if ((c & 64) != 0) {
                this.selectedIndex = this.selectedIndex >= items.size() - 1 ? (byte) 0 : (byte) (this.selectedIndex + 1);
                return;
            }
            if ((c & 256) != 0) {
                switch (this.selectedIndex) {
                    case 0:
                        /* continue: back to the paused screen */
                        this.selectedIndex = 0;
                        releaseMenuIcons();
                        // The pause menu returns to whatever screen opened it, including the
                        // round-end screen.
                        this.screenState = this.previousScreen;
                        return;
                    case 1:
                        /* main menu; the "Continue" row follows the saved state */
                        this.selectedIndex = 0;
                        this.resetRound();
                        this.currentPlayer = this.player1;
                        // This keeps the "Continue" row in step with the saved state, using the
                        // same 7/6-row rule as the round-end screen.
                        if (this.continueFlag == 0 && this.mainItems.size() == 7) {
                            this.mainItems.removeElementAt(0);
                        }
                        if (this.continueFlag == 1 && this.mainItems.size() == 6) {
                            this.mainItems.insertElementAt(this.continueLabel, 0);
                        }
                        this.player1.reset(this.gameType);
                        this.player2.reset(this.gameType);
                        this.animFrame = 0;
                        this.screenState = 5;
                        playSound(0, 0);
                        this.showingHit = false;
                        this.releaseMenuIcons();
                        this.releaseGameImages();
                        this.loadMenuImages();
                        return;
                    case 2:
                        /* sound level */
                        this.soundSetting++;
                        // Only the stored level changes here. The music volume is updated at the
                        // next playback.
                        this.writeRecord("sound", String.valueOf(this.soundSetting % 4));
                        return;
                    case 3:
                        this.exitApp();
                        return;
                    default:
                        return;
                }
            }
        }
    }

    /** Ends the MIDlet. */
    private void exitApp() {
        try {
            this.midlet.notifyDestroyed();
            this.midlet.destroyApp(true);
        } catch (MIDletStateChangeException e) {
            e.printStackTrace();
        }
    }

    /** Fills the menus and texts for the chosen language. */
    private void initLanguage() {
        // Only the main and pause menus are cleared here. The difficulty and variant lists are
        // only appended to, so calling this a second time would list them twice; the firstRun flag
        // prevents that.
        this.mainItems.removeAllElements();
        this.pauseItems.removeAllElements();
        switch (this.language) {
            default:
                return;
            case 0:
                this.continueLabel = "Continue";
                this.mainItems.addElement("Continue");
                this.mainItems.addElement("New Game");
                this.mainItems.addElement("MultiPlayer");
                this.mainItems.addElement("About");
                this.mainItems.addElement("Help");
                this.mainItems.addElement("Sound:");
                this.mainItems.addElement("Exit");
                this.difficultyItems.addElement("Easy");
                this.difficultyItems.addElement("Normal");
                this.difficultyItems.addElement("Difficult");
                this.bustMessage = "Must reach 0 exactly!";
                this.winSuffix = " Wins!";
                this.aboutLines[0] = "ABOUT";
                this.aboutLines[1] = "";
                this.aboutLines[2] = new String("all rights reserved ");
                this.aboutLines[3] = new String("by publisher.example ");
                this.aboutLines[4] = new String("Developed by www.studio.example");
                this.pauseItems.addElement("CONTINUE");
                this.pauseItems.addElement("MAIN MENU");
                this.pauseItems.addElement("SOUND");
                this.pauseItems.addElement("EXIT");
                this.helpLines[0] = "HELP";
                this.helpLines[1] = "";
                this.helpLines[2] = " 301 DART ";
                this.helpLines[3] = "";
                this.helpLines[4] = "Player starts with 301 points";
                this.helpLines[5] = "Each throw reduces the score";
                this.helpLines[6] = "The target is to reach zero,";
                this.helpLines[7] = " but exceeding zero is a bust";
                this.helpLines[8] = " score is not reduced";
                this.helpLines[9] = "";
                this.helpLines[10] = " CLASSIC DART ";
                this.helpLines[11] = "";
                this.helpLines[12] = "Player starts with 0 point";
                this.helpLines[13] = "Each dart throw INCREASES ";
                this.helpLines[14] = "the score. The target is ";
                this.helpLines[15] = "  to reach 101 or to hit 12";
                this.soundNames[0] = "OFF";
                this.soundNames[1] = "LOW";
                this.soundNames[2] = "MID";
                this.soundNames[3] = "HIGH";
                this.modeItems.addElement("301 Dart");
                this.modeItems.addElement("Classic Dart");
                this.playerName = "Player";
                return;
            case 1:
                this.difficultyItems.addElement("KOLAY");
                this.difficultyItems.addElement("ORTA");
                this.difficultyItems.addElement("ZOR");
                this.continueLabel = "Devam";
                this.mainItems.addElement("DEVAM");
                this.mainItems.addElement("YENI OYUN");
                this.mainItems.addElement("KARŞILIKLI  OYNA");
                this.mainItems.addElement("HAKKINDA");
                this.mainItems.addElement("YARDIM");
                this.mainItems.addElement("SES:");
                this.mainItems.addElement("ÇIKIŞ");
                this.pauseItems.addElement("Devam");
                this.pauseItems.addElement("Ana menü");
                this.pauseItems.addElement("Ses ");
                this.pauseItems.addElement("ÇIKIŞ");
                this.bustMessage = "PUAN 0'I GEÇMEMELI!";
                this.winSuffix = " KAZANDI!";
                this.aboutLines[0] = "HAKKINDA";
                this.aboutLines[1] = "";
                this.aboutLines[2] = new String("SamyDart bir");
                this.aboutLines[3] = new String(" publisher.example oyunudur. ");
                this.aboutLines[4] = new String("Geliştiren www.studio.example");
                this.helpLines[0] = "YARDIM";
                this.helpLines[1] = "";
                this.helpLines[2] = "301 DART";
                this.helpLines[3] = "";
                this.helpLines[4] = "OYUNA 301 PUANLA BAŞLANILIR";
                this.helpLines[5] = "HER BIR ATIŞ PUANI DÜŞÜRÜR";
                this.helpLines[6] = "AMAÇ SIFIRA ULAŞMAKTIR. ANCAK";
                this.helpLines[7] = " SIFIRIN ALTINA DÜŞMEK ISKA SAYILIR";
                this.helpLines[8] = " PUANI ETKILEMEZ";
                this.helpLines[9] = "";
                this.helpLines[10] = "KLASIK DART";
                this.helpLines[11] = "";
                this.helpLines[12] = "OYUNA 0 PUANLA BAŞLANILIR";
                this.helpLines[13] = "HER BIR ATIŞ PUANI ARTIRIR.";
                this.helpLines[14] = "AMAÇ  101 PUANA  ULAŞMAK YA DA";
                this.helpLines[15] = " 12'DEN VURMAKTIR.";
                this.soundNames[0] = "KAPALI";
                this.soundNames[1] = "DÜŞÜK";
                this.soundNames[2] = "ORTA";
                this.soundNames[3] = "YÜKSEK";
                this.modeItems.addElement("301 DART");
                this.modeItems.addElement("KLASIK DART ");
                this.playerName = "Oyuncu";
                return;
        }
    }

    public final void keyReleased(int p) {
        // Releasing a key clears only its held bit. A press not yet polled stays in pressedKeys.
        heldKeys &= ~this.keyToMask(p);
    }

    /**
     * Game loop: advances the message timer and repaints, about every
     * 15 ms while aiming or showing a message and every 100 ms otherwise.
     */
    public final void run() {
        while (this.gameThread != null) {
            tickHitTimer();
            long startMs = System.currentTimeMillis();
            this.repaint();
            // Only the aiming screen and a showing message run at the 15 ms rate. All other
            // screens redraw about every 100 ms.
            int frameDelay = this.screenState != 8 && (this.screenState != 4 || !this.showingHit) && !this.showingHit ? 100 : 15;
            // While the pause menu is open over a message, the slow rate is used again.
            if (this.showingHit && this.screenState == 7) {
                frameDelay = 100;
            }
            long elapsed;
            // Only the time left in the frame is waited. If a repaint request took 5 ms of a 15 ms
            // frame, the wait is 10 ms. A frame that ran over just yields.
            if ((elapsed = System.currentTimeMillis() - startMs) < (long) frameDelay) {
                synchronized (this) {
                    try {
                        this.wait((long) frameDelay - elapsed);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                Thread.yield();
            }
        }
    }

    /**
     * Counts the frames of the hit/turn message and hides it after 140 frames. The count holds
     * while the pause menu is open over the message.
     */
    private void tickHitTimer() {
        if (this.showingHit && this.screenState != 7) {
            this.hitTimer++;
            // The message shows the throw score for frames 0..69 and whose turn it is for frames
            // 70..139.
            if (this.hitTimer == 140) {
                this.showingHit = false;
                this.hitTimer = -1;
            }
        }
    }

    /**
     * Checks the {@code CCHECKER} application property, exiting when it
     * does not match, and starts the game thread.
     */
    public final void startGame() {
        String checkValue = "";
        try {
            checkValue = this.midlet.getAppProperty("CCHECKER");
        } catch (Exception e) {
        }
        if (checkValue == null) {
            checkValue = "";
        }
        try {
            // A missing or unreadable property counts as empty and does not match, so the
            // application exits.
            if (!checkValue.equals("YOUR_CHECK_VALUE")) {
                this.exitApp();
            }
        } catch (Exception e) {
        }
        this.gameThread = new Thread(this);
        this.gameThread.start();
    }

    /** Signals the game loop to stop after its current tick. */
    public final void stopGame() {
        this.gameThread = null;
    }

    /**
     * Plays sound {@code soundId} (0 background loop, 1 pause, 2 win,
     * 3 miss, 5 hit) when {@code action} is 0, or stops the current
     * player when it is 1. Nothing is played while the sound is off. The
     * player is reused when the same sound is requested again.
     */
    private void playSound(int soundId, int action) {
        try {
            if (action == 0) {
                // With sound off, this returns before currentSong is updated.
                if (this.soundSetting % 4 == 0) {
                    return;
                }
                // The same sound reuses the existing player. Another sound closes it first, so
                // only one player exists at a time.
                if (soundId != currentSong || musicPlayer == null) {
                    if (musicPlayer != null) {
                        musicPlayer.close();
                        musicPlayer = null;
                        System.gc();
                    }
                    musicPlayer = soundId == 0 ? Manager.createPlayer(this.getClass().getResourceAsStream("/background.mid"), "audio/midi") : (soundId == 2 ? Manager.createPlayer(this.getClass().getResourceAsStream("/kazandin.mid"), "audio/midi") : (soundId == 5 ? Manager.createPlayer(this.getClass().getResourceAsStream("/ikili.mid"), "audio/midi") : (soundId == 1 ? Manager.createPlayer(this.getClass().getResourceAsStream("/elden_cikti.mid"), "audio/midi") : (soundId == 3 ? Manager.createPlayer(this.getClass().getResourceAsStream("/iskala.mid"), "audio/midi") : null))));
                    musicPlayer.realize();
                    musicPlayer.prefetch();
                    // Only the background track loops, endlessly.
                    if (soundId == 0) {
                        musicPlayer.setLoopCount(-1);
                    }
                }
                musicPlayer.start();
                if (this.volumeControl == null) {
                    this.volumeControl = (VolumeControl) musicPlayer.getControl("VolumeControl");
                }
                int setting = this.soundSetting % 4;
                // This sets the volume to 20, 50 or 100 for low, mid and high.
                this.volumeControl.setLevel(setting * setting * 10 + 10);
                // The control belongs to this player, so it is dropped and fetched again from
                // whichever player plays next.
                this.volumeControl = null;
            } else if (action == 1) {
                musicPlayer.stop();
            }
        } catch (Exception e) {
        }
        // This records a playback request, even a failed one, but not a stop, which leaves the
        // player that was playing. A later request for the same sound then restarts the existing
        // player.
        if (action == 0) {
            currentSong = soundId;
        }
    }

    /**
     * Shows three logos for 12 frames each, freeing each before loading the
     * next, then opens the main menu.
     */
    private void paintSplash(Graphics q) {
        if (this.splashTick < 12) {
            if (this.studioLogo == null) {
                this.studioLogo = loadImage("/akiza.png");
            }
            q.setColor(15954977);
            q.fillRect(0, 0, screenWidth, screenHeight);
            q.drawImage(this.studioLogo, screenWidth / 2, screenHeight / 2, this.textAnchor);
        } else if (this.splashTick < 24) {
            if (this.hdLogo == null) {
                this.studioLogo = null;
                System.gc();
                this.hdLogo = loadImage("/hdlogo.png");
            }
            q.drawImage(this.hdLogo, screenWidth / 2, screenHeight / 2, this.textAnchor);
        } else {
            if (this.gameLogo == null) {
                this.hdLogo = null;
                System.gc();
                this.gameLogo = loadImage("/gamelogo.png");
            }
            q.drawImage(this.gameLogo, screenWidth / 2, screenHeight / 2, this.textAnchor);
        }
        // The splash shows three logos for 12 frames each, 36 frames in all, at the slow frame
        // rate.
        if (++this.splashTick == 36) {
            this.screenState = 5;
            this.gameLogo = null;
            System.gc();
            playSound(0, 0);
            this.loadMenuImages();
            // Keys pressed during the splash do not reach the main menu.
            clearKeys();
        }
    }

    /** Loads a bundled image; returns {@code null} and logs when it cannot be loaded. */
    private static final Image loadImage(String fileName) {
        Image img = null;
        try {
            img = Image.createImage(fileName);
        } catch (Exception e) {
            System.err.println(new StringBuffer().append("fileName=").append(fileName).append(", yüklenemedi.").toString());
            e.printStackTrace();
            return null;
        }
        System.gc();
        return img;
    }

    /**
     * Reads the UTF string stored as record 1 of the record store
     * {@code name}; returns {@code ""} when it is missing. Values are cached.
     */
    private String readRecord(String name) {
        if (this.recordCache.containsKey(name)) {
            return this.recordCache.get(name).toString();
        }
        String value = "";
        RecordStore store = null;
        ByteArrayInputStream inputStream = null;
        DataInputStream dataStream = null;
        try {
            // The store is opened without creating it, so a missing key reads as "" and no empty
            // store is left behind.
            store = RecordStore.openRecordStore(name, false);
            byte[] buffer = store.getRecord(1);
            inputStream = new ByteArrayInputStream(buffer);
            dataStream = new DataInputStream(inputStream);
            value = dataStream.readUTF();
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e) {
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
        // Misses are cached as "" too, so a missing key is looked up in the store only once.
        this.recordCache.put(name, value);
        return value;
    }

    /**
     * Stores {@code value} as record 1 of the record store {@code name},
     * skipping the write when the cached value is unchanged.
     */
    private void writeRecord(String name, String value) {
        // A key never read or written before always goes to the store.
        if (this.recordCache.containsKey(name)) {
            String oldValue = this.recordCache.get(name).toString();
            if (oldValue.equals(value)) {
                return;
            }
        }
        this.recordCache.put(name, value);
        RecordStore store = null;
        ByteArrayOutputStream outputStream = null;
        DataOutputStream dataStream = null;
        try {
            store = RecordStore.openRecordStore(name, true);
            outputStream = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(outputStream);
            dataStream.writeUTF(value);
            byte[] buffer = outputStream.toByteArray();
            // In an empty store the new record gets id 1. Later writes replace record 1.
            if (store.getNumRecords() == 0) {
                store.addRecord(buffer, 0, buffer.length);
            } else {
                store.setRecord(1, buffer, 0, buffer.length);
            }
        } catch (IOException e) {
        } catch (RecordStoreException e) {
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e) {
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                }
            }
            if (store != null) {
                try {
                    store.closeRecordStore();
                } catch (RecordStoreException e) {
                }
            }
        }
    }
}
