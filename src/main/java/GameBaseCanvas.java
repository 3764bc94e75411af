/*
 * Runs a touch and keypad game's screens as a state machine over screenState: logo, splash, main
 * menu, level select, help, volume, about, play and a reset prompt. The constructor loads images,
 * the font and language strings, then starts a thread in run() that times the logo and splash and,
 * during play, calls updateFrame and drawGame and flushes each frame. paint draws the current
 * screen, keyPressed moves between states, and the pointer handlers mostly forward touches to
 * keyPressed as key codes. Subclasses supply the game through the abstract hooks, and both threads
 * share the suspended, pauseActive, hideNotified, resetPending and soundStarted flags.
 */
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public abstract class GameBaseCanvas extends GameCanvas implements Runnable {

    /**
     * Filled by loadStrings from the language file, in file order. The code reads indexes 0 to 5
     * as the six main menu items, 6 in drawQuitConfirm, 7 in drawBackScreen and 11 in drawMessage.
     * Being static, the array is shared by every instance of the class.
     */
    protected static final String[] strings = new String[18];
    /**
     * Language resource paths, probed by detectLanguages at indexes 0 to 4. A probe past this
     * array's end throws and is skipped by that method's catch, so only listed paths can be
     * counted.
     */
    private static String[] langPaths = {"/lan/lang.en"};

    /**
     * Indexes into langPaths of the language files that could be read, filled from slot 0 up;
     * langCount says how many slots are valid. Slot 0 stays -1 when none was found.
     */
    private int[] availableLangs = {-1};
    private int langCount = 0;
    /**
     * Bitmap font for menu items and messages. It stays null if the constructor's font load
     * throws, since that catch is empty.
     */
    BitmapFont textFont;
    // 1 start/continue, 2 level select, 3 help, 4 sound, 5 about, 6 exit,
    // 8 logo, 9 main menu, 10 splash, 12 playing, 13 reset confirm
    public volatile int screenState;
    EMidlet midlet;

    private Player bgMusicPlayer = null;
    private Player sfxPlayer = null;

    /**
     * Store opened as "SampleGame" by initSelectScreen; its readLevels result supplies the
     * unlocked level count.
     */
    SaveStore saveStore;
    /**
     * Last result of saveStore.readLevels, empty until the level select screen is opened. A fresh
     * start in paint state 1 calls loadSavedState only when this holds something.
     */
    Vector savedLevels;
    Timer timer;
    TimerTask timerTask;
    private Image volOffImage;
    private Image volOnImage;
    /**
     * Count of unlocked levels for the select grid: cells 1 to levelCount draw as unlocked and can
     * be chosen. Launching a level overwrites it with the chosen level number, and
     * initSelectScreen reloads the stored count. Starts at 1.
     */
    int levelCount;
    /**
     * Menu cursor, holding the screen state its item leads to (1 continue up to 6 exit), so
     * selecting it is a plain assignment to screenState. A touch that misses every row sets 0,
     * which pointerReleased ignores.
     */
    int selectedItem;
    /**
     * Menu row i is drawn at menuTopY + menuRowHeight * i; with 90 and 35, row 2 (help) starts at
     * y 160.
     */
    private int menuTopY = 90;
    private int menuRowHeight = 35;
    int tickCount;
    /**
     * Volume step from 0 to 5. Players get volumeLevel * 10, so at most 50 on VolumeControl's 0 to
     * 100 scale. playMusic and playSfx apply it when they build a player, so a change made while
     * no player exists takes effect at the next build.
     */
    private int volumeLevel = 5;
    private int itemCount = 0;
    /**
     * Sound restart flag shared by both threads: 0 asks paint in the menu (state 9) to start the
     * music, or run() during play (state 12) to start the effect sound, on the next pass; each
     * then sets it to 1. State changes that should restart sound clear it.
     */
    int soundStarted;
    /**
     * Cleared when the volume reaches 0 and set again by any volume increase; resumeMusic and
     * run() check it before starting a player.
     */
    private boolean musicEnabled = true;
    /**
     * Marks play paused by '*'. keyPressed uses it to tell '*' as resume from '*' as pause, and it
     * blocks the '0' reset prompt.
     */
    boolean pauseActive;
    /**
     * Set whenever play is halted (pause, menu, reset prompt, hide). run() does no work while it
     * is true, and the menu lists the continue item only while it is true.
     */
    volatile boolean suspended;
    /**
     * Set by hideNotify when play was interrupted; while it is true the first block of keyPressed
     * handles just '*' (resume play) and '#' (shut down).
     */
    boolean hideNotified;
    /**
     * Loop condition of run(); only shutdown clears it, and only after saveProgress returns
     * without throwing.
     */
    private boolean running = true;
    private VolumeControl musicVolume;
    private VolumeControl sfxVolume;
    private Sprite lockSprite;
    private Sprite unlockSprite;
    private Sprite handSprite;
    /**
     * Level under the hand cursor or under the last touch, counted from 1. A touch on a locked
     * cell or outside the grid sets 0, which pointerReleased treats as no launch.
     */
    private int selectedLevel;
    /**
     * Column pitch of the level grid: one unlock frame width plus 5 px, set in initSelectScreen.
     * It is 0 until that method has run.
     */
    private int levelSpacing;
    private Image unlockImage;
    /**
     * True while the reset prompt is open; keyPressed then treats '*' as no and '#' as yes.
     */
    boolean resetPending;
    boolean resetConfirmed;
    private int menuLeftX;
    private int menuWidth;
    Image resetImage;
    Image menuImage;
    Image pausePlayImage;
    private Image leftArrowImage;
    private Image rightArrowImage;
    /**
     * Two frames, each half the width of pause-play.png.
     */
    Sprite pausePlaySprite;
    TiledLayer levelGrid;
    /**
     * Touch pad images and their top-left corners, read by pointerReleased during play. Nothing in
     * this class assigns them.
     */
    Image rightIcon;
    Image leftIcon;
    Image upIcon;
    Image downIcon;
    int rightIconX;
    int rightIconY;
    int leftIconX;
    int leftIconY;
    int upIconX;
    int upIconY;
    int downIconX;
    int downIconY;
    private int scrollOffset;

    /**
     * Prepares the screen and resources, sets state 8 so the logo shows first, and starts the loop
     * thread as the final step. loadLevels and the thread start run inside this constructor, so
     * they happen before the field initializers and body of any subclass constructor.
     */
    public GameBaseCanvas() {
        // Passing false keeps key events flowing to keyPressed, keyReleased and keyRepeated
        // instead of suppressing them in favour of getKeyStates polling.
        super(false);
        // The returned fonts are not kept.
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        selectedLevel = 1;
        // Full screen mode makes getWidth and getHeight cover the whole display, and all layout
        // below is computed from them.
        setFullScreenMode(true);

        System.out.println(" 240x320 touch blackmoney");

        getWidth();
        getHeight();

        // Strings are read here, before the first paint; the logo state reads them again.
        detectLanguages();
        screenState = 8;

        saveStore = new SaveStore();
        savedLevels = new Vector();
        new Vector();
        levelCount = 1;

        try {
            volOffImage = Image.createImage("/vol0.png");
            volOnImage = Image.createImage("/vol1.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            resetImage = Image.createImage("/reset.png");
            menuImage = Image.createImage("/menu.png");
            pausePlayImage = Image.createImage("/pause-play.png");
            leftArrowImage = Image.createImage("/left3.png");
            rightArrowImage = Image.createImage("/right3.png");
            // Frame size is half the image width by its full height, which splits the image into
            // two side-by-side frames.
            pausePlaySprite = new Sprite(pausePlayImage, pausePlayImage.getWidth() / 2, pausePlayImage.getHeight());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The left edge of the menu text, 90 on a 240 px wide screen. Touch tests use menuLeftX
        // to menuLeftX + menuWidth, which is x 90 to 239 at that width.
        menuLeftX = getWidth() - 150;
        menuWidth = 150;

        try {
            // If either image fails to load, the empty catch leaves textFont unset.
            BitmapFont font = new BitmapFont(Image.createImage("/lan/font_small.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
            textFont = new BitmapFont(Image.createImage("/lan/font_big.png"), "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&\'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);
        } catch (Exception e) {
        }

        // The cursor starts at item 2, level select, because item 1, continue, is not listed until
        // a game is suspended.
        selectedItem = 2;
        // Subclass hook called from this constructor, so subclass fields it touches have not yet
        // been set by the subclass's own initializers.
        loadLevels();
        // The loop thread starts only after every field above is set, since run() reads
        // screenState and the flags at once.
        Thread thread = new Thread(this);
        thread.start();
    }

    /**
     * Reads exactly 18 strings with readUTF, each a two-byte length followed by modified UTF-8
     * bytes, into strings in order. A missing resource or a short file throws on a read; the catch
     * is empty, so entries not reached keep their previous values, null on the first load.
     */
    private void loadStrings(String path) {
        try {
            InputStream stream = this.getClass().getResourceAsStream(path);
            DataInputStream dis = new DataInputStream(stream);

            for(int i = 0; i < 18; ++i) {
                strings[i] = dis.readUTF();
            }

            dis.close();
        } catch (Exception e) {
        }

    }

    // Records which language files exist; loads strings when exactly one is found
    private void detectLanguages() {
        // A path counts as present when one byte can be read from it; a missing resource gives a
        // null stream, so the read throws and the loop moves on. With langPaths holding one
        // readable path, i = 0 records slot 0 and i = 1 to 4 throw on the array index.
        for(int i = 0; i < 5; ++i) {
            try {
                InputStream is = this.getClass().getResourceAsStream(langPaths[i]);
                is.read();
                is.close();
            } catch (Exception e) {
                continue;
            }
            this.availableLangs[this.langCount] = i;
            ++this.langCount;
        }

        // Strings load here only when exactly one language is present; with none found nothing
        // loads.
        if (this.langCount == 1) {
            this.loadStrings(langPaths[this.availableLangs[0]]);
        }

    }

    /**
     * Builds a looping MIDI player for /sound/<songName> but does not start it; resumeMusic does.
     * realize() comes before getControl because a player's controls are not available until it is
     * realized. If createPlayer fails, the field keeps its old value; if a later step fails, it
     * holds the new player as far as it got.
     */
    public final void playMusic(String songName) {
        InputStream audioInput = this.getClass().getResourceAsStream("/sound/" + songName);

        try {
            this.bgMusicPlayer = Manager.createPlayer(audioInput, "audio/midi");
            this.bgMusicPlayer.realize();
            this.musicVolume = (VolumeControl)this.bgMusicPlayer.getControl("VolumeControl");
            // Volume step times ten; the default step 5 gives 50.
            this.musicVolume.setLevel(this.volumeLevel * 10);
            // A loop count of -1 repeats the song until the player is stopped.
            this.bgMusicPlayer.setLoopCount(-1);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same steps for the effect player, which run() starts during play. It also loops, so the
     * effect plays until stopSfx.
     */
    public final void playSfx(String songName) {
        InputStream audioInput = this.getClass().getResourceAsStream("/sound/" + songName);

        try {
            this.sfxPlayer = Manager.createPlayer(audioInput, "audio/midi");
            this.sfxPlayer.realize();
            this.sfxPlayer.setLoopCount(-1);
            this.sfxVolume = (VolumeControl)this.sfxPlayer.getControl("VolumeControl");
            this.sfxVolume.setLevel(this.volumeLevel * 10);
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Called from the menu paint when soundStarted is 0. It builds the menu song's player if none
     * exists, then starts it, or stops it when music is off.
     */
    private void resumeMusic() {
        try {
            if (this.bgMusicPlayer == null) {
                this.playMusic("Menubgsound.mid");
            }

            if (!this.musicEnabled) {
                if (this.bgMusicPlayer != null) {
                    this.bgMusicPlayer.stop();
                }

                return;
            }

            if (this.bgMusicPlayer == null) {
                return;
            }

            this.bgMusicPlayer.start();
        } catch (MediaException e) {
            e.printStackTrace();
        }

    }

    /**
     * Stops and frees the music player and clears the field, so the next resumeMusic builds a new
     * player and the song starts from the top. When no player exists it first builds one and then
     * frees it, which ends in the same null state.
     */
    private void stopMusic() {
        try {
            if (this.bgMusicPlayer == null) {
                this.playMusic("Menubgsound.mid");
            }

            if (this.bgMusicPlayer != null) {
                this.bgMusicPlayer.stop();
                this.bgMusicPlayer.deallocate();
                this.bgMusicPlayer = null;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Same stop-and-free pattern for the effect player; with sfxPlayer null afterwards, run()
     * builds a new one the next time soundStarted is 0.
     */
    public final void stopSfx() {
        try {
            if (this.sfxPlayer == null) {
                this.playSfx("collision.mid");
            }

            if (this.sfxPlayer != null) {
                this.sfxPlayer.stop();
                this.sfxPlayer.deallocate();
                this.sfxPlayer = null;
            }
        } catch (MediaException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subclass hook that restarts the game; called on a fresh start from the menu, on a level
     * launch from the select screen and when the reset prompt is answered yes.
     */
    public abstract void resetGame();

    /**
     * Loads what the level select screen needs: the unlocked count from the store and the lock,
     * hand and unlock sprites. keyPressed and pointerReleased call it right after switching to
     * state 2 and before that state is painted, because paint case 2 uses these sprites and
     * levelSpacing.
     */
    private void initSelectScreen(Graphics g) {
        System.out.println(" init1");
        this.pauseActive = true;
        this.selectedLevel = 1;
        this.saveStore.open("SampleGame");
        this.savedLevels = this.saveStore.readLevels();
        // The first stored element, read as decimal text, is the unlocked count; Integer.parseInt
        // throws out of this method if it is not a number. With nothing stored, one level is
        // unlocked.
        if (this.savedLevels.size() > 0) {
            int unlockedLevels = Integer.parseInt(this.savedLevels.elementAt(0).toString());
            this.levelCount = unlockedLevels;
        } else {
            this.levelCount = 1;
        }

        this.saveStore.close();

        try {
            Image bg = Image.createImage("/splash.png");
            g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.lockSprite = new Sprite(Image.createImage("/lock.png"));
            this.handSprite = new Sprite(Image.createImage("/hand.png"));
            this.unlockImage = Image.createImage("/unlock.png");
            // The unlock image is a sheet of 5 by 6 frames, one per level, so frame i shows level
            // i + 1.
            this.unlockSprite = new Sprite(this.unlockImage, this.unlockImage.getWidth() / 5, this.unlockImage.getHeight() / 6);
            // Places the hand over the first cell at x 16 and y height/7 - height/14, which is 45
            // - 22 = 23 on a 320 px tall screen.
            this.handSprite.setPosition(16, this.getHeight() / 7 - this.getHeight() / 14);
            this.levelSpacing = this.unlockSprite.getWidth() + 5;
        } catch (Exception e) {
        }

    }

    /**
     * Draws the screen named by screenState. Two states act instead of drawing: 1 performs
     * continue or a fresh start and moves to 12, and 6 shuts down. States 4 and 9 call repaint
     * from inside paint, so those screens keep redrawing while shown.
     */
    public void paint(Graphics g) {
        switch(this.screenState) {
            // Continue keeps the current game and only prepares the level. A fresh start loads the
            // saved state when one exists, then resets. Both paths end in state 12 with
            // soundStarted 0, so run() restarts the sound.
            case 1:
                if (this.suspended) {
                    System.out.println(" continue ");
                    this.hideNotified = false;
                    this.pauseActive = false;
                    this.suspended = false;
                    this.prepareLevel();
                    this.soundStarted = 0;
                    this.screenState = 12;
                } else {
                    this.pauseActive = false;
                    this.hideNotified = false;
                    this.suspended = false;
                    if (this.savedLevels.size() > 0) {
                        this.loadSavedState();
                    }

                    this.resetGame();
                    this.soundStarted = 0;
                    this.prepareLevel();
                    this.screenState = 12;
                }
                break;
            case 2:
                try {
                    Image bg = Image.createImage("/splash.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    this.textFont.drawText(g, "SELECT LEVEL", this.getWidth() / 2, 10, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(this.menuImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                } catch (Exception e) {
                }

                g.setColor(0, 255, 0);

                // Cell i sits at column i % 5 and row i / 5, at x = levelSpacing * column + 10 and
                // y = (row + 1) * height / 7 - height / 14. For i = 7 on a 320 px tall screen,
                // column 2 and row 1 give x = 2 * levelSpacing + 10 and y = 91 - 22 = 69. This
                // first pass paints the lock over cells from index levelCount on.
                int i;
                for(i = 0; i < 30; ++i) {
                    if (i < 5) {
                        this.lockSprite.setPosition(this.levelSpacing * i + 10, this.getHeight() / 7 - this.getHeight() / 14);
                    }

                    if (i < 10 && i >= 5) {
                        this.lockSprite.setPosition(this.levelSpacing * (i - 5) + 10, 2 * this.getHeight() / 7 - this.getHeight() / 14);
                    }

                    if (i < 15 && i >= 10) {
                        this.lockSprite.setPosition(this.levelSpacing * (i - 10) + 10, 3 * this.getHeight() / 7 - this.getHeight() / 14);
                    }

                    if (i < 20 && i >= 15) {
                        this.lockSprite.setPosition(this.levelSpacing * (i - 15) + 10, 4 * this.getHeight() / 7 - this.getHeight() / 14);
                    }

                    if (i < 25 && i >= 20) {
                        this.lockSprite.setPosition(this.levelSpacing * (i - 20) + 10, 5 * this.getHeight() / 7 - this.getHeight() / 14);
                    }

                    if (i < 30 && i >= 25) {
                        this.lockSprite.setPosition(this.levelSpacing * (i - 25) + 10, 6 * this.getHeight() / 7 - this.getHeight() / 14);
                    }

                    if (i >= this.levelCount) {
                        this.lockSprite.paint(g);
                    }
                }

                // The second pass paints the unlocked cells at the same positions, each with its
                // own frame.
                for(i = 0; i < 30; ++i) {
                    if (i < this.levelCount) {
                        if (i < 5) {
                            this.unlockSprite.setPosition(this.levelSpacing * i + 10, this.getHeight() / 7 - this.getHeight() / 14);
                        }

                        if (i < 10 && i >= 5) {
                            this.unlockSprite.setPosition(this.levelSpacing * (i - 5) + 10, 2 * this.getHeight() / 7 - this.getHeight() / 14);
                        }

                        if (i < 15 && i >= 10) {
                            this.unlockSprite.setPosition(this.levelSpacing * (i - 10) + 10, 3 * this.getHeight() / 7 - this.getHeight() / 14);
                        }

                        if (i < 20 && i >= 15) {
                            this.unlockSprite.setPosition(this.levelSpacing * (i - 15) + 10, 4 * this.getHeight() / 7 - this.getHeight() / 14);
                        }

                        if (i < 25 && i >= 20) {
                            this.unlockSprite.setPosition(this.levelSpacing * (i - 20) + 10, 5 * this.getHeight() / 7 - this.getHeight() / 14);
                        }

                        if (i < 30 && i >= 25) {
                            this.unlockSprite.setPosition(this.levelSpacing * (i - 25) + 10, 6 * this.getHeight() / 7 - this.getHeight() / 14);
                        }

                        this.unlockSprite.setFrame(i);
                        this.unlockSprite.paint(g);
                    }
                }

                // Painted last so the hand lies over the tiles.
                this.handSprite.paint(g);
                return;
            case 3:
                try {
                    Image bg = Image.createImage("/splash.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    bg = Image.createImage("/hlptxt.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.menuImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                } catch (Exception e) {
                }
                break;
            case 4:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                try {
                    Image bg = Image.createImage("/splash.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    bg = Image.createImage("/sound1.png");
                    g.drawImage(bg, this.getWidth() / 2, 50, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(this.leftArrowImage, 0, this.getHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
                    g.drawImage(this.rightArrowImage, this.getWidth(), this.getHeight() / 2, Graphics.VCENTER | Graphics.RIGHT);
                    g.drawImage(this.menuImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                    bg = Image.createImage("/vol.png");
                    // vol.png sits half a bar width left of center. The empty bar and the full bar
                    // share one anchor a third of the bar width right of center, so the full bar
                    // covers the empty one where the clip lets it show.
                    g.drawImage(bg, this.getWidth() / 2 - this.volOffImage.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    g.drawImage(this.volOffImage, this.getWidth() / 2 + this.volOffImage.getWidth() / 3, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    // Clip the filled bar to the current volume level
                    g.setClip(this.getWidth() / 2 - this.volOffImage.getWidth() / 5, this.getHeight() / 2 - 25, 16 * this.volumeLevel, 55);
                    // The clip is 16 * volumeLevel px wide, for example 48 px at level 3, and
                    // starts a fifth of the bar width left of center. At level 0 it is 0 px wide
                    // and none of the full bar shows.
                    g.drawImage(this.volOnImage, this.getWidth() / 2 + this.volOffImage.getWidth() / 3, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                    // Asks for another paint, so the bar follows volume changes.
                    this.repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 5:
                try {
                    Image bg = Image.createImage("/splash.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    bg = Image.createImage("/abouttext.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(this.menuImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 6:
                // Exit stops sound, saves and ends the loop thread; no screen is drawn.
                this.shutdown();
                break;
            case 7:
            case 11:
            default:
                break;
            case 8:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                try {
                    Image bg = Image.createImage("/logo.png");
                    g.drawImage(bg, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Runs on each logo paint, reading the first detected language again so the menu
                // has its strings when run() reaches state 9.
                this.loadStrings(langPaths[this.availableLangs[0]]);
                return;
            case 9:
                try {
                    // Menu music starts once each time the menu is entered, because every switch
                    // to state 9 clears soundStarted.
                    if (this.soundStarted == 0) {
                        this.resumeMusic();
                        this.soundStarted = 1;
                    }

                    // Item k of this list is row k and leads to state k + 1, matching
                    // selectedItem: strings[0] is continue (state 1) and strings[5] is exit (state
                    // 6).
                    String[] menuitems = new String[]{strings[0], strings[1], strings[2], strings[3], strings[4], strings[5]};
                    Image bg = Image.createImage("/splash.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    bg = Image.createImage("/text.png");
                    g.drawImage(bg, this.getWidth() / 2, 50, Graphics.HCENTER | Graphics.VCENTER);
                    // Six items, the upper bound for selectedItem in keyPressed.
                    this.itemCount = menuitems.length;
                    // The first item (continue) is only listed while a game is suspended
                    if (this.suspended) {
                        for(i = 0; i < menuitems.length; ++i) {
                            this.textFont.drawText(g, menuitems[i], this.menuLeftX, this.menuTopY + this.menuRowHeight * i, Graphics.TOP | Graphics.LEFT);
                        }
                    } else {
                        for(i = 1; i < menuitems.length; ++i) {
                            this.textFont.drawText(g, menuitems[i], this.menuLeftX, this.menuTopY + this.menuRowHeight * i, Graphics.TOP | Graphics.LEFT);
                        }
                    }

                    this.repaint();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 10:
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, this.getWidth(), this.getHeight());

                try {
                    Image bg = Image.createImage("/splash.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                    bg = Image.createImage("/splash1.png");
                    g.drawImage(bg, 0, 0, Graphics.TOP | Graphics.LEFT);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 12:
                // During play run() also draws every frame; this covers repaints asked for by the
                // system and by the handlers.
                this.drawGame(g);
                return;
            case 13:
                this.drawResetConfirm(g);
        }

    }

    /**
     * Subclass hook called each time play is entered or resumed: continue, resume after pause or
     * hide, a fresh start and a level launch.
     */
    abstract void prepareLevel();

    /**
     * Subclass hook called on a fresh start, and only when savedLevels holds data, which happens
     * after the level select screen has read the store.
     */
    abstract void loadSavedState();

    /**
     * Quit prompt with strings[6] at the center.
     */
    public final void drawQuitConfirm(Graphics g) {
        try {
            this.textFont.drawText(g, strings[6], this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            Image img = Image.createImage("/yes.png");
            // "Yes" sits at the right and "no" at the left, both 25 px above the bottom.
            g.drawImage(img, this.getWidth(), this.getHeight() - 25, Graphics.TOP | Graphics.RIGHT);
            img = Image.createImage("/no.png");
            g.drawImage(img, 0, this.getHeight() - 25, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Draws the splash centered instead of at the top left, then the reset image, then the yes and
     * no buttons in the corners drawQuitConfirm also uses.
     */
    public final void drawResetConfirm(Graphics g) {
        try {
            Image bg = Image.createImage("/splash.png");
            g.drawImage(bg, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            bg = Image.createImage("/reset.png");
            g.drawImage(bg, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            bg = Image.createImage("/yes.png");
            g.drawImage(bg, this.getWidth(), this.getHeight() - 25, Graphics.TOP | Graphics.RIGHT);
            bg = Image.createImage("/no.png");
            g.drawImage(bg, 0, this.getHeight() - 25, Graphics.TOP | Graphics.LEFT);
        } catch (Exception e) {
        }

    }

    /**
     * strings[7] at the center, plus the menu button at the bottom right, where pointerReleased
     * forwards a touch as '#'.
     */
    public final void drawBackScreen(Graphics g) {
        try {
            this.textFont.drawText(g, strings[7], this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(this.menuImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        } catch (Exception e) {
        }

    }

    /**
     * Subclass hook called once from the constructor, before the loop thread starts.
     */
    abstract void loadLevels();

    public final void drawWinScreen(Graphics g) {
        try {
            Image img = Image.createImage("/youwon.png");
            g.drawImage(img, this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subclass hook that stores progress; called on pause, on leaving play for the menu, on
     * hideNotify during play and on shutdown.
     */
    abstract void saveProgress();

    /**
     * strings[11] at the center.
     */
    public final void drawMessage(Graphics g) {
        try {
            this.textFont.drawText(g, strings[11], this.getWidth() / 2, this.getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Subclass hook that draws a game frame; called from paint in state 12 and from run() once per
     * loop pass, which then flushes.
     */
    abstract void drawGame(Graphics g);

    /**
     * Stops both players, saves, then ends the loop. If saveProgress throws, running stays true
     * and the loop keeps going; releaseResources runs in either case.
     */
    private void shutdown() {
        this.stopMusic();
        this.stopSfx();

        try {
            this.saveProgress();
            this.running = false;
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.releaseResources();
    }

    /**
     * Subclass hook, the last step of shutdown.
     */
    abstract void releaseResources();

    /**
     * Subclass hook called when play is interrupted: on leaving play for the menu and in
     * hideNotify.
     */
    abstract void onPause();

    /**
     * Platform callback when the canvas leaves the display. A pending reset prompt is folded back
     * into play so the play branch below runs; play then becomes suspended with hideNotified set,
     * so on return only '*' resumes and '#' quits. Both players are freed and soundStarted
     * cleared, so sound is rebuilt on return.
     */
    public void hideNotify() {
        try {
            if (this.screenState == 13) {
                this.screenState = 12;
            }

            if (this.screenState == 12) {
                this.suspended = true;
                this.hideNotified = true;
                this.onPause();
                this.saveProgress();
            }

            if (this.bgMusicPlayer != null) {
                this.stopMusic();
                this.bgMusicPlayer = null;
            }

            if (this.sfxPlayer != null) {
                this.stopSfx();
            }

            this.soundStarted = 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Central key state machine. Pointer handlers also call it with the key codes of '0', '*', '#'
     * and '2', '4', '6', '8'. The first block handles pause, menu and reset during
     * play. The switch then handles each screen's navigation, using the state the first block may
     * have just changed.
     */
    public void keyPressed(int keyCode) {
        // Checks below test both the game action and the numeric key, so arrow keys and keypad
        // digits both work.
        int gameAction = this.getGameAction(keyCode);
        // This graphics object is used only by initSelectScreen when the menu opens level select.
        Graphics g = this.getGraphics();

        try {
            if (this.hideNotified) {
                // Resume after a hide needs play, '*' and a suspension. soundStarted 0 makes run()
                // restart the effect sound.
                if (this.screenState == 12 && keyCode == Canvas.KEY_STAR && this.suspended) {
                    System.out.println(" hide the game ");
                    this.prepareLevel();
                    this.suspended = false;
                    this.pauseActive = false;
                    this.hideNotified = false;
                    this.soundStarted = 0;
                    this.repaint();
                } else if (keyCode == Canvas.KEY_POUND) {
                    this.shutdown();
                    this.repaint();
                }
            } else {
                // This condition is the negation of "'*' during unpaused, unsuspended play", which
                // the else branch handles as pause. Inside it, '*' while paused resumes, and '#'
                // during play goes to the menu.
                if (this.suspended || this.pauseActive || this.screenState != 12 || keyCode != Canvas.KEY_STAR) {
                    if (this.pauseActive && keyCode == Canvas.KEY_STAR && this.screenState == 12) {
                        System.out.println(" play the game ");
                        this.soundStarted = 0;
                        this.prepareLevel();
                        this.pauseActive = false;
                        this.suspended = false;
                        this.repaint();
                    } else if (keyCode == Canvas.KEY_POUND && this.screenState == 12 && !this.resetPending) {
                        try {
                            System.out.println(" menu");
                            if (this.screenState == 12) {
                                this.suspended = true;
                                this.saveProgress();
                                this.onPause();
                                this.stopSfx();
                            }

                            this.soundStarted = 0;
                            // suspended stays true, so the menu lists continue and run() stays
                            // idle until play resumes.
                            this.screenState = 9;
                            this.repaint();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    System.out.println(" pause the game ");
                    // Both flags are set: suspended stops run(), and pauseActive marks this as a
                    // pause that '*' can undo.
                    this.pauseActive = true;
                    this.suspended = true;
                    this.stopSfx();
                    this.saveProgress();
                    this.repaint();
                }
            }

            // '0' opens the reset prompt during unpaused play. The prompt lives in flags:
            // screenState stays 12, and suspended stops run() and keeps this key out of handleKey
            // in the switch below.
            if (!this.resetPending && keyCode == Canvas.KEY_NUM0 && !this.pauseActive && !this.hideNotified && this.screenState == 12) {
                System.out.println(" reset paint");
                this.resetPending = true;
                this.suspended = true;
                this.stopSfx();
                this.repaint();
            } else if (this.resetPending && keyCode == Canvas.KEY_STAR && this.screenState == 12) {
                System.out.println(" reset no");
                this.suspended = false;
                this.resetPending = false;
                this.screenState = 12;
                this.soundStarted = 0;
                this.repaint();
            } else if (this.resetPending && keyCode == Canvas.KEY_POUND && this.screenState == 12) {
                System.out.println(" reset yes");
                this.resetConfirmed = false;
                this.suspended = false;
                this.resetPending = false;
                this.soundStarted = 0;
                this.resetGame();
                this.screenState = 12;
                this.repaint();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after the block above and sees any state it just set; for example, '#' in play has
        // already switched to 9, so case 9 runs for that same key.
        switch(this.screenState) {
            case 2:
                // FIRE and '5' also pass the launch test below, which runs later and sets state 12,
                // so only '#' stays on the menu.
                if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                    this.screenState = 9;
                    this.soundStarted = 0;
                    this.repaint();
                }

                if (gameAction != Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
                    if (gameAction != Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
                        if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                            // Down moves a row only when the level five ahead is unlocked: from
                            // level 3 with levelCount 8, 8 > 7 holds, so the cursor goes to level
                            // 8; with levelCount 7 it stays.
                            if (this.levelCount > this.selectedLevel + 4) {
                                this.selectedLevel += 5;
                                this.handSprite.setPosition(this.handSprite.getX(), this.handSprite.getY() + this.getHeight() / 7);
                            }
                        } else if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                            // Up moves a row from any level above 5; the level five below is
                            // lower, so it is unlocked.
                            if (this.selectedLevel > 5) {
                                this.selectedLevel -= 5;
                                this.handSprite.setPosition(this.handSprite.getX(), this.handSprite.getY() - this.getHeight() / 7);
                            }
                        }
                    } else if (this.selectedLevel > 1) {
                        --this.selectedLevel;
                        // Left steps one cell back; when the hand is already at the left edge, it
                        // jumps to column 4 (x = 4 * levelSpacing + 16) on the row above.
                        if (this.handSprite.getX() > this.handSprite.getWidth()) {
                            this.handSprite.move(-this.levelSpacing, 0);
                        } else {
                            this.handSprite.setPosition((this.levelSpacing << 2) + 16, this.handSprite.getY() - this.getHeight() / 7);
                        }
                    }
                } else if (this.selectedLevel < this.levelCount) {
                    ++this.selectedLevel;
                    // Right steps one cell on; once the hand's right edge reaches the unlock
                    // sheet's width (five frame widths), it wraps to x 16 on the row below.
                    if (this.handSprite.getX() + this.handSprite.getWidth() < this.unlockImage.getWidth()) {
                        this.handSprite.move(this.levelSpacing, 0);
                    } else {
                        this.handSprite.setPosition(16, this.handSprite.getY() + this.getHeight() / 7);
                    }
                }

                if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    // The chosen level replaces the unlocked count; initSelectScreen reads the
                    // stored count again the next time the screen opens.
                    this.levelCount = this.selectedLevel;
                    if (this.suspended) {
                        this.suspended = false;
                    }

                    this.pauseActive = false;
                    // A level launch calls prepareLevel before resetGame; the fresh start in paint
                    // state 1 calls them the other way round.
                    this.prepareLevel();
                    this.resetGame();
                    this.soundStarted = 0;
                    this.screenState = 12;
                }

                this.repaint();
                break;
            case 3:
                // Help returns to the menu on FIRE, '5' or '#'.
                if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                    this.screenState = 9;
                    this.soundStarted = 0;
                    this.repaint();
                }

                if (gameAction == Canvas.UP) {
                    ++this.scrollOffset;
                }
                break;
            case 4:
                // The volume screen returns to the menu on FIRE or '#'; '5' is not part of this
                // test.
                if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_POUND) {
                    this.screenState = 9;
                    this.soundStarted = 0;
                    this.repaint();
                }

                // Left lowers one step down to 0, which also turns music off; right raises one
                // step up to 5 and turns music on. At step 1, left gives 0 with music off, and a
                // right then gives 1 with music on. The level reaches only players that exist;
                // otherwise playMusic or playSfx applies it later.
                if (gameAction == Canvas.LEFT || keyCode == Canvas.KEY_NUM4) {
                    if (this.volumeLevel > 0) {
                        --this.volumeLevel;
                        if (this.bgMusicPlayer != null) {
                            this.musicVolume.setLevel(this.volumeLevel * 10);
                        }

                        if (this.sfxPlayer != null) {
                            this.sfxVolume.setLevel(this.volumeLevel * 10);
                        }
                    }

                    if (this.volumeLevel == 0) {
                        this.musicEnabled = false;
                    }

                    this.screenState = 4;
                    this.repaint();
                } else if (gameAction == Canvas.RIGHT || keyCode == Canvas.KEY_NUM6) {
                    if (this.volumeLevel < 5) {
                        this.musicEnabled = true;
                        ++this.volumeLevel;
                        if (this.bgMusicPlayer != null) {
                            this.musicVolume.setLevel(this.volumeLevel * 10);
                        }

                        if (this.sfxPlayer != null) {
                            this.sfxVolume.setLevel(this.volumeLevel * 10);
                        }
                    }

                    this.screenState = 4;
                    this.repaint();
                }
                break;
            case 5:
                if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5 || keyCode == Canvas.KEY_POUND) {
                    this.screenState = 9;
                    this.soundStarted = 0;
                    this.repaint();
                }

                if (gameAction == Canvas.UP && 0 * this.scrollOffset > 0) {
                    --this.scrollOffset;
                } else if (gameAction == Canvas.DOWN && 0 * this.scrollOffset < 0) {
                    ++this.scrollOffset;
                }
                break;
            case 9:
                // Down wraps within the listed items: 1 to 6 while suspended, 2 to 6 otherwise.
                // Not suspended at 6, the test 6 > 5 holds, so the cursor goes to 2.
                if (gameAction == Canvas.DOWN || keyCode == Canvas.KEY_NUM8) {
                    if (this.suspended) {
                        if (this.selectedItem > this.itemCount - 1) {
                            this.selectedItem = 1;
                        } else {
                            ++this.selectedItem;
                        }
                    } else if (this.selectedItem > this.itemCount - 1) {
                        this.selectedItem = 2;
                    } else {
                        ++this.selectedItem;
                    }
                }

                // Up wraps the other way: not suspended at 2, the decrement gives 1, which is
                // below 2, so the cursor goes to 6.
                if (gameAction == Canvas.UP || keyCode == Canvas.KEY_NUM2) {
                    --this.selectedItem;
                    if (this.suspended) {
                        if (this.selectedItem <= 0) {
                            this.selectedItem = this.itemCount;
                        }
                    } else if (this.selectedItem < 2) {
                        this.selectedItem = this.itemCount;
                    }
                }

                if (gameAction == Canvas.FIRE || keyCode == Canvas.KEY_NUM5) {
                    // The item number is the new state. Music stops on leaving the menu, and level
                    // select gets its data and sprites before it is painted.
                    this.screenState = this.selectedItem;
                    this.stopMusic();
                    if (this.screenState == 2) {
                        this.selectedLevel = 1;
                        this.initSelectScreen(g);
                    }
                }

                this.repaint();
                break;
            case 12:
                // Keys reach the game only while play runs; during a pause or the reset prompt
                // they stop at the flag logic above.
                if (!this.suspended) {
                    this.handleKey(keyCode);
                }
                break;
            case 13:
                // In state 13 every key goes to the game's handler.
                this.handleKey(keyCode);
                this.repaint();
        }

    }

    /**
     * Subclass hook for key presses during unsuspended play and in state 13, including the numeric
     * keys forwarded from the touch pad.
     */
    abstract void handleKey(int keyCode);

    /**
     * Blocks the calling thread for one second; run() uses it to time the logo and splash screens.
     */
    public static void sleepOneSecond() {
        try {
            Thread.sleep(1000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }

    protected void pointerPressed(int x, int y) {
        switch(this.screenState) {
            case 2:
                // Map the touched cell of the 5x6 level grid to a level, 0 if locked or outside
                if (x >= 10 && x < this.levelSpacing && y >= this.getHeight() / 7 - this.getHeight() / 14 && y < 2 * this.getHeight() / 7 - this.getHeight() / 14) {
                    this.selectedLevel = 1;
                } else if (x >= this.levelSpacing && x < this.levelSpacing << 1 && y >= this.getHeight() / 7 - this.getHeight() / 14 && y < 2 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 1) {
                        this.selectedLevel = 2;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 1 && x < this.levelSpacing * 3 && y >= this.getHeight() / 7 - this.getHeight() / 14 && y < 2 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 2) {
                        this.selectedLevel = 3;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing * 3 && x < this.levelSpacing << 2 && y >= this.getHeight() / 7 - this.getHeight() / 14 && y < 2 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 3) {
                        this.selectedLevel = 4;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 2 && x < this.levelSpacing * 5 && y >= this.getHeight() / 7 - this.getHeight() / 14 && y < 2 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 4) {
                        this.selectedLevel = 5;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= 10 && x < this.levelSpacing && y >= 2 * this.getHeight() / 7 - this.getHeight() / 14 && y < 3 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 5) {
                        this.selectedLevel = 6;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing && x < this.levelSpacing << 1 && y >= 2 * this.getHeight() / 7 - this.getHeight() / 14 && y < 3 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 6) {
                        this.selectedLevel = 7;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 1 && x < this.levelSpacing * 3 && y >= 2 * this.getHeight() / 7 - this.getHeight() / 14 && y < 3 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 7) {
                        this.selectedLevel = 8;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing * 3 && x < this.levelSpacing << 2 && y >= 2 * this.getHeight() / 7 - this.getHeight() / 14 && y < 3 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 8) {
                        this.selectedLevel = 9;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 2 && x < this.levelSpacing * 5 && y >= 2 * this.getHeight() / 7 - this.getHeight() / 14 && y < 3 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 9) {
                        this.selectedLevel = 10;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= 10 && x < this.levelSpacing && y >= 3 * this.getHeight() / 7 - this.getHeight() / 14 && y < 4 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 10) {
                        this.selectedLevel = 11;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing && x < this.levelSpacing << 1 && y >= 3 * this.getHeight() / 7 - this.getHeight() / 14 && y < 4 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 11) {
                        this.selectedLevel = 12;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 1 && x < this.levelSpacing * 3 && y >= 3 * this.getHeight() / 7 - this.getHeight() / 14 && y < 4 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 12) {
                        this.selectedLevel = 13;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing * 3 && x < this.levelSpacing << 2 && y >= 3 * this.getHeight() / 7 - this.getHeight() / 14 && y < 4 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 13) {
                        this.selectedLevel = 14;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 2 && x < this.levelSpacing * 5 && y >= 3 * this.getHeight() / 7 - this.getHeight() / 14 && y < 4 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 14) {
                        this.selectedLevel = 15;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= 10 && x < this.levelSpacing && y >= 4 * this.getHeight() / 7 - this.getHeight() / 14 && y < 5 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 15) {
                        this.selectedLevel = 16;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing && x < this.levelSpacing << 1 && y >= 4 * this.getHeight() / 7 - this.getHeight() / 14 && y < 5 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 16) {
                        this.selectedLevel = 17;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 1 && x < this.levelSpacing * 3 && y >= 4 * this.getHeight() / 7 - this.getHeight() / 14 && y < 5 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 17) {
                        this.selectedLevel = 18;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing * 3 && x < this.levelSpacing << 2 && y >= 4 * this.getHeight() / 7 - this.getHeight() / 14 && y < 5 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 18) {
                        this.selectedLevel = 19;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 2 && x < this.levelSpacing * 5 && y >= 4 * this.getHeight() / 7 - this.getHeight() / 14 && y < 5 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 19) {
                        this.selectedLevel = 20;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= 10 && x < this.levelSpacing && y >= 5 * this.getHeight() / 7 - this.getHeight() / 14 && y < 6 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 20) {
                        this.selectedLevel = 21;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing && x < this.levelSpacing << 1 && y >= 5 * this.getHeight() / 7 - this.getHeight() / 14 && y < 6 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 21) {
                        this.selectedLevel = 22;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 1 && x < this.levelSpacing * 3 && y >= 5 * this.getHeight() / 7 - this.getHeight() / 14 && y < 6 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 22) {
                        this.selectedLevel = 23;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing * 3 && x < this.levelSpacing << 2 && y >= 5 * this.getHeight() / 7 - this.getHeight() / 14 && y < 6 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 23) {
                        this.selectedLevel = 24;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 2 && x < this.levelSpacing * 5 && y >= 5 * this.getHeight() / 7 - this.getHeight() / 14 && y < 6 * this.getHeight() / 7 - this.getHeight() / 14) {
                    if (this.levelCount > 24) {
                        this.selectedLevel = 25;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= 10 && x < this.levelSpacing && y >= 6 * this.getHeight() / 7 - this.getHeight() / 14 && y < 7 * this.getHeight() / 7 - this.getHeight() / 14 - 20) {
                    if (this.levelCount > 25) {
                        this.selectedLevel = 26;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing && x < this.levelSpacing << 1 && y >= 6 * this.getHeight() / 7 - this.getHeight() / 14 && y < 7 * this.getHeight() / 7 - this.getHeight() / 14 - 20) {
                    if (this.levelCount > 26) {
                        this.selectedLevel = 27;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 1 && x < this.levelSpacing * 3 && y >= 6 * this.getHeight() / 7 - this.getHeight() / 14 && y < 7 * this.getHeight() / 7 - this.getHeight() / 14 - 20) {
                    if (this.levelCount > 27) {
                        this.selectedLevel = 28;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing * 3 && x < this.levelSpacing << 2 && y >= 6 * this.getHeight() / 7 - this.getHeight() / 14 && y < 7 * this.getHeight() / 7 - this.getHeight() / 14 - 20) {
                    if (this.levelCount > 28) {
                        this.selectedLevel = 29;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else if (x >= this.levelSpacing << 2 && x < this.levelSpacing * 5 && y >= 6 * this.getHeight() / 7 - this.getHeight() / 14 && y < 7 * this.getHeight() / 7 - this.getHeight() / 14 - 20) {
                    if (this.levelCount > 29) {
                        this.selectedLevel = 30;
                    } else {
                        this.selectedLevel = 0;
                    }
                } else {
                    this.selectedLevel = 0;
                }
                break;
            case 9:
                // Each item's hit box is one text line tall from its row's y, and menuWidth wide
                // from menuLeftX. Only items 2..6 are tested here; continue is checked in
                // pointerReleased.
                int textHeight = this.textFont.getLineHeight();
                // Row 1 is item 2; with menuTopY 90 and a row height of 35, its box starts at y
                // 125, item 3's at 160 and item 6's at 265.
                if (x >= this.menuLeftX && x < this.menuLeftX + this.menuWidth && y >= this.menuTopY + this.menuRowHeight && y <= this.menuTopY + this.menuRowHeight + textHeight) {
                    this.selectedItem = 2;
                } else if (x >= this.menuLeftX && x < this.menuLeftX + this.menuWidth && y >= this.menuTopY + 2 * this.menuRowHeight && y < this.menuTopY + 2 * this.menuRowHeight + textHeight) {
                    this.selectedItem = 3;
                } else if (x >= this.menuLeftX && x < this.menuLeftX + this.menuWidth && y >= this.menuTopY + 3 * this.menuRowHeight && y < this.menuTopY + 3 * this.menuRowHeight + textHeight) {
                    this.selectedItem = 4;
                } else if (x >= this.menuLeftX && x < this.menuLeftX + this.menuWidth && y >= this.menuTopY + 4 * this.menuRowHeight && y < this.menuTopY + 4 * this.menuRowHeight + textHeight) {
                    this.selectedItem = 5;
                } else if (x >= this.menuLeftX && x < this.menuLeftX + this.menuWidth && y >= this.menuTopY + 5 * this.menuRowHeight && y < this.menuTopY + 5 * this.menuRowHeight + textHeight) {
                    this.selectedItem = 6;
                    System.out.println("exit");
                } else {
                    this.selectedItem = 0;
                }

                this.repaint();
                break;
            case 12:
                // A touch on the reset button, centered at the bottom edge, is forwarded as '0'; a
                // touch on the bottom-left box the size of menu.png is forwarded as '*' to pause
                // or resume.
                if (x >= (this.getWidth() - this.resetImage.getWidth()) / 2 && x <= (this.getWidth() - this.resetImage.getWidth()) / 2 + this.resetImage.getWidth() && y >= this.getHeight() - this.resetImage.getHeight() && y <= this.getHeight()) {
                    this.keyPressed(Canvas.KEY_NUM0);
                    System.out.println(" reset pointer");
                }

                if (x >= 0 && x <= this.menuImage.getWidth() && y >= this.getHeight() - this.menuImage.getHeight() && y <= this.getHeight()) {
                    this.keyPressed(Canvas.KEY_STAR);
                    System.out.println(" pause ");
                }
        }

    }

    protected void pointerReleased(int x, int y) {
        Graphics g = this.getGraphics();
        switch(this.screenState) {
            case 1:
                // The menu button's box is menu.png's size at the bottom-right corner, where the
                // screens draw it; each case below tests the same box and forwards '#'.
                if (x >= this.getWidth() - this.menuImage.getWidth() && x <= this.getWidth() - this.menuImage.getWidth() + this.menuImage.getWidth() && y >= this.getHeight() - this.menuImage.getHeight() && y <= this.getHeight()) {
                    this.keyPressed(Canvas.KEY_POUND);
                }
            case 11:
            default:
                break;
            case 2:
                if (x >= this.getWidth() - this.menuImage.getWidth() && x <= this.getWidth() - this.menuImage.getWidth() + this.menuImage.getWidth() && y >= this.getHeight() - this.menuImage.getHeight() && y <= this.getHeight()) {
                    this.keyPressed(Canvas.KEY_POUND);
                }

                // The press already picked an unlocked level, so the release launches it the way
                // FIRE does in keyPressed.
                if (this.selectedLevel > 0) {
                    this.levelCount = this.selectedLevel;
                    if (this.suspended) {
                        this.suspended = false;
                    }

                    this.pauseActive = false;
                    this.prepareLevel();
                    this.resetGame();
                    this.soundStarted = 0;
                    this.screenState = 12;
                    this.repaint();
                }
                break;
            case 3:
                if (x >= this.getWidth() - this.menuImage.getWidth() && x <= this.getWidth() - this.menuImage.getWidth() + this.menuImage.getWidth() && y >= this.getHeight() - this.menuImage.getHeight() && y <= this.getHeight()) {
                    this.keyPressed(Canvas.KEY_POUND);
                }
                break;
            case 4:
                if (x >= 0 && x <= this.leftArrowImage.getWidth() && y >= (this.getHeight() - this.leftArrowImage.getHeight()) / 2 && y <= (this.getHeight() - this.leftArrowImage.getHeight()) / 2 + this.leftArrowImage.getHeight()) {
                    // These are forwarded as keypad '4' and '6', which the volume screen takes
                    // beside the game actions LEFT and RIGHT.
                    this.keyPressed(Canvas.KEY_NUM4);
                }

                if (x >= this.getWidth() - this.rightArrowImage.getWidth() && x <= this.getWidth() && y >= (this.getHeight() - this.rightArrowImage.getHeight()) / 2 && y <= (this.getHeight() - this.rightArrowImage.getHeight()) / 2 + this.rightArrowImage.getHeight()) {
                    this.keyPressed(Canvas.KEY_NUM6);
                }

                if (x >= this.getWidth() - this.menuImage.getWidth() && x <= this.getWidth() - this.menuImage.getWidth() + this.menuImage.getWidth() && y >= this.getHeight() - this.menuImage.getHeight() && y <= this.getHeight()) {
                    this.keyPressed(Canvas.KEY_POUND);
                }
                break;
            case 5:
                if (x >= this.getWidth() - this.menuImage.getWidth() && x <= this.getWidth() - this.menuImage.getWidth() + this.menuImage.getWidth() && y >= this.getHeight() - this.menuImage.getHeight() && y <= this.getHeight()) {
                    this.keyPressed(Canvas.KEY_POUND);
                }
                break;
            case 9:
                // The press stored the touched item (2 to 6), so the release opens that screen; 0
                // from a missed press changes nothing.
                if (this.selectedItem > 0 && this.selectedItem < 7) {
                    this.screenState = this.selectedItem;
                    this.stopMusic();
                }

                if (this.screenState == 2) {
                    this.selectedLevel = 1;
                    this.initSelectScreen(g);
                }

                if (this.suspended) {
                    // Row 0 has no press test, so continue is checked here. Its area runs from
                    // menuLeftX to menuLeftX + menuWidth, which is x 90 to 239 on a 240 px
                    // screen.
                    if (x >= this.menuLeftX && x < this.menuLeftX + this.menuWidth && y >= this.menuTopY && y < this.menuTopY + this.menuRowHeight) {
                        // The next paint handles state 1 and resumes the suspended game.
                        this.screenState = 1;
                        System.out.println(" error ");
                        this.stopMusic();
                    }
                }

                // The cursor goes back to item 2, where the constructor starts it. A later release
                // with no new hit still does nothing, since the press sets 0.
                this.selectedItem = 2;

                this.repaint();
                break;
            case 12:
                // On-screen direction pad forwards to the numeric keys 6, 4, 2 and 8
                if (x > this.rightIconX && x < this.getWidth() && y > this.rightIconY && y < this.rightIconY + this.rightIcon.getHeight()) {
                    this.keyPressed(Canvas.KEY_NUM6);
                } else if (x > this.leftIconX && x < this.leftIconX + this.leftIcon.getWidth() && y > this.leftIconY && y < this.leftIconY + this.leftIcon.getHeight()) {
                    this.keyPressed(Canvas.KEY_NUM4);
                } else if (x > this.upIconX && x < this.upIconX + this.upIcon.getWidth() && y > this.upIconY && y < this.upIconY + this.upIcon.getHeight()) {
                    this.keyPressed(Canvas.KEY_NUM2);
                } else if (x > this.downIconX && x < this.downIconX + this.downIcon.getWidth() && y > this.downIconY && y < this.downIconY + this.downIcon.getHeight()) {
                    this.keyPressed(Canvas.KEY_NUM8);
                }

                // The state test skips this when a direction key forwarded just above made the
                // game leave play.
                if (x >= this.getWidth() - this.menuImage.getWidth() && x <= this.getWidth() - this.menuImage.getWidth() + this.menuImage.getWidth() && y >= this.getHeight() - this.menuImage.getHeight() && y <= this.getHeight() && this.screenState == 12) {
                    this.keyPressed(Canvas.KEY_POUND);
                }
        }

    }

    /**
     * Loop thread. It times the logo (8) and splash (10) screens, keeps the level select
     * repainting, and during play starts the effect sound once per soundStarted reset. It then
     * updates and draws each frame directly with flushGraphics. Nothing runs while suspended.
     */
    public void run() {
        // Graphics of the off-screen buffer; what is drawn on it shows only after flushGraphics.
        Graphics g = this.getGraphics();

        while(this.running) {
            if (!this.suspended) {
                // Both of these checks can run in one pass, so the logo shows for a second, the
                // splash for a second, and the menu follows with soundStarted 0 so that its paint
                // starts the music.
                if (this.screenState == 8) {
                    sleepOneSecond();
                    this.screenState = 10;
                    this.repaint();
                }

                if (this.screenState == 10) {
                    this.repaint();
                    sleepOneSecond();
                    this.soundStarted = 0;
                    this.screenState = 9;
                    this.repaint();
                }

                // Keeps the level select repainting on each pass.
                if (this.screenState == 2) {
                    this.repaint();
                }

                if (this.screenState == 12) {
                    if (this.suspended || this.pauseActive) {
                        this.stopSfx();
                    }

                    if (!this.suspended) {
                        // The effect sound is built and started once per soundStarted reset, or
                        // held stopped when music is off. soundStarted becomes 1 even if that
                        // failed, so a failure is not retried on every frame.
                        if (this.soundStarted == 0) {
                            try {
                                if (this.sfxPlayer == null) {
                                    this.playSfx("collision.mid");
                                }

                                if (this.musicEnabled) {
                                    if (this.sfxPlayer != null) {
                                        this.sfxPlayer.start();
                                    }
                                } else if (this.sfxPlayer != null) {
                                    this.sfxPlayer.stop();
                                }
                            } catch (MediaException e) {
                                e.printStackTrace();
                            }

                            this.soundStarted = 1;
                        }

                        // The game may leave play during updateFrame, so the frame is drawn and
                        // flushed only if the state is still 12.
                        this.updateFrame();
                        if (this.screenState == 12) {
                            this.drawGame(g);
                            // Copies the buffer to the display directly, without waiting for
                            // paint.
                            this.flushGraphics();
                        }
                    }
                }
            }
        }

    }

    /**
     * Subclass hook that advances the game one step; called from run() once per loop pass during
     * unsuspended play, before drawGame. The loop itself does not sleep, so the pass rate depends
     * on these hooks and the flush.
     */
    abstract void updateFrame();

    /**
     * Releases reach the game only during unsuspended play.
     */
    protected void keyReleased(int keyCode) {
        if (this.screenState == 12 && !this.suspended) {
            this.onKeyUp(keyCode);
        }

    }

    /**
     * Subclass hook for key releases during play.
     */
    abstract void onKeyUp(int keyCode);

    /**
     * Repeats pass the same gate as releases.
     */
    protected void keyRepeated(int keyCode) {
        if (this.screenState == 12 && !this.suspended) {
            this.onKeyRepeat(keyCode);
        }

    }

    /**
     * Subclass hook for repeated keys during play.
     */
    abstract void onKeyRepeat(int keyCode);
}
