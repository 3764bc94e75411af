/*
 * Runs an abstract MIDP game canvas as a screen state machine: two timed splash screens, a main
 * menu, level select, help, about, a volume screen and play. The current screen's number is held
 * in state, and subclasses supply the game itself through the abstract hooks. A background thread,
 * started at the end of construction, advances the splash screens; while playing with no overlay
 * it calls update() and then drawGame() and flushes the off-screen buffer. keyPressed() first
 * handles the pause, resume, menu and reset keys during play, then runs per-screen navigation on
 * the possibly changed state. The flags overlay, paused, hidden, resetConfirm and soundStarted are
 * shared by the key handler, paint, hideNotify and the loop thread.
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
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Menu choices are state numbers: choosing entry k sets state to k, so the states 1 to 6 must stay
 * in menu order and match the labels texts[0] to texts[5].
 */
public abstract class BaseGameCanvas extends GameCanvas implements Runnable {
    private int screenWidth;
    /**
     * Loaded in the constructor after smallFont; a failure to load either font image is ignored
     * and leaves the field null.
     */
    BitmapFont bigFont;
    EMidlet midlet;
    /**
     * Menu music player, built on demand by playMusic and set back to null by stopMusic, so null
     * means resumeMusic must build a new one.
     */
    private Player menuPlayer = null;
    /**
     * In-game sound player, managed the same way by playEffect, stopEffect and the run loop.
     */
    private Player gamePlayer = null;
    /**
     * Only its height is used, as part of the vertical offset of the menu highlight rectangle.
     */
    private Font menuFont = Font.getFont(Font.FACE_PROPORTIONAL,
	    Font.STYLE_BOLD, Font.SIZE_MEDIUM);
 
    /**
     * Opened on the "SampleGame" store when the level menu is entered; the first value read gives
     * the unlocked count.
     */
    SaveStore progress;

    /**
     * Holds one of the STATE_ constants; paint, keyPressed and run all branch on it.
     */
    public int state;
    /**
     * Number of playable levels: grid cells with an index below it show their picture, the others
     * a lock, and navigation keeps selectedLevel within 1..unlockedLevels.
     */
    int unlockedLevels ;
    /**
     * Holds the state number of the highlighted entry; it cycles over 1..menuItemCount while a
     * game is suspended and 2..menuItemCount otherwise.
     */
    int menuSelection = 1;
    int gameCounter;

    /**
     * Volume step from 0 to 5; multiplied by 20 it gives the 0..100 range that
     * VolumeControl.setLevel takes, so step 3 gives 60.
     */
    private int volumeLevel=5;
      
    /**
     * paused is set by the '*' pause key and on entering the level menu; overlay marks any
     * suspension (pause, menu over a game, reset question, hidden), which stops the loop updating
     * and keeps keys from reaching handleKey.
     */
    boolean paused;
    boolean overlay;
    boolean hidden;

    /**
     * Cleared only by endGame, which ends the run loop.
     */
    private boolean running = true;

    private static final int STATE_LEVEL_MENU = 2;
    private int menuLineHeight = 20;
   /**
    * Field initialisers run before the constructor body, so this uses getHeight() from before
    * setFullScreenMode(true).
    */
   private int menuTopY = getHeight()/4 + menuLineHeight;
    int soundStarted;
    /**
     * Cleared when the volume reaches 0 and set again when it is raised; while it is false,
     * resumeMusic and the run loop stop the players instead of starting them.
     */
    private boolean musicEnabled = true;
    /**
     * Set by paint to the menu label count (6) and used as the top bound of menuSelection.
     */
    private int menuItemCount = 0;
    public static final int STATE_MENU = 9;
    private static final int STATE_MENU_NEXT = 1;
    private static final int STATE_MENU_SOUNDONOFF = 4;
    private static final int STATE_MENU_Instruction = 3;

    private static final int STATE_MENU_EXIT = 6;

  
    private Image volumeOffImage;
    private VolumeControl menuVolume;
    private Image volumeOnImage;

    private Sprite lockSprite;
    private Sprite levelSprite;
    private Sprite handSprite;
    /**
     * 1-based index of the level under the hand cursor.
     */
    private int selectedLevel = 1;
    /**
     * Horizontal pitch of the 5-column level grid: one level frame width plus 15 pixels, set when
     * the level menu is entered.
     */
    private int levelSpacing;

    private Image unlockImage;
    /**
     * True while the reset question is open during play; it reroutes '*' and '#' in keyPressed to
     * the no and yes answers.
     */
    boolean resetConfirm;
    private static final int STATE_MENU_ABOUT = 5;
    private VolumeControl gameVolume;
    boolean resetPending;

    private int scrollOffset;

    /**
     * Values read from the save store; element 0 is parsed as the unlocked count, and a non-empty
     * vector makes STATE_MENU_NEXT call processQueue before resetting the level.
     */
    Vector savedValues;
    private static final int STATE_DEL_PAINT = 13;

    private static final int STATE_SPLASH1 = 8;
    private static final int STATE_SPLASH2 = 10;
    /**
     * Filled in order by loadTexts: entries 0 to 5 are the menu lines, and the draw helpers read
     * entries 6, 7, 11, 16 and 17.
     */
    protected static final String[] texts = new String[18];

    Timer timer;
    TimerTask timerTask;
    private BitmapFont smallFont;
    private static final int STATE_PLAYING = 12;

    /**
     * Language resource paths; availableLangs collects the indexes of those that can be opened, so
     * it needs at least as many slots as this array.
     */
    private static String[] langFiles = { "/lan/lang.en" };
    private int[] availableLangs = { -1 };
    private int langCount = 0;

    /**
     * super(false) leaves key events flowing to keyPressed and the other key methods; the loop
     * thread is started last so that resources and init() are in place before run() reads them.
     */
    public BaseGameCanvas() {
	
	super(false);
	menuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
		Font.SIZE_MEDIUM);
	selectedLevel = 1;
	setFullScreenMode(true);
	screenWidth = getWidth();
	getHeight();
	// Loads the texts at once when exactly one language resource is found.
	detectLanguages();
	state = STATE_SPLASH1;
	progress = new SaveStore();
	savedValues = new Vector();
	new Vector();
	unlockedLevels = 1;
	
	try {
	    volumeOffImage = Image.createImage("/vol0.png");
	    volumeOnImage = Image.createImage("/vol1.png");
	} catch (Exception e) {
	    e.printStackTrace();
	}
	try {
	    smallFont = new BitmapFont(Image.createImage("/lan/font_small.png"),"ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789:-/\";'!\\.#*()", 0);
	    bigFont = new BitmapFont(Image.createImage("/lan/font_big.png"),"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz1234567890!\"#$%&'()*+,-.^:;<>=?@[]\\/`_{}~|", 0);

	} catch (Exception e) {	}
		// 2 is the first entry offered when no game is suspended, because entry 1 (continue) is
		// hidden then.
		menuSelection = 2;  
	 // Subclass setup runs before the thread starts, so run() never sees an uninitialised game.
	 init();
	
	Thread th = new Thread(this);
	th.start();
  
    }
    /**
     * Reads exactly texts.length UTF strings in order; any failure, including a missing resource
     * or a short file, ends reading silently and leaves the remaining entries as they were.
     */
    private void loadTexts(String file) {
	try {
	    InputStream is = this.getClass().getResourceAsStream(file);
	    DataInputStream dis = new DataInputStream(is);
	    for (int i = 0; i < texts.length; i++) {
		texts[i] = dis.readUTF();
	    }
	    dis.close();
	} catch (Exception e) {}
    }

    /**
     * Probes each file by reading one byte; a missing resource makes the read throw, so that index
     * is skipped and not counted.
     */
    private void detectLanguages() {
	    for (int i = 0; i < langFiles.length; i++) {
		try {
		    InputStream in = this.getClass().getResourceAsStream(langFiles[i]);
		    in.read();
		    in.close();
		} catch (Exception ex) {
		    continue;
		}
		availableLangs[langCount++] = i;
	    }

	    if (langCount == 1) {
		loadTexts(langFiles[availableLangs[0]]);
	    }
    }
    public final void playMusic(String file) {
	InputStream is = this.getClass().getResourceAsStream("/sound/"+file);
	
	try {
	    menuPlayer = Manager.createPlayer(is, "audio/midi");
	    menuPlayer.realize();
	    menuVolume = (VolumeControl) menuPlayer.getControl("VolumeControl");
	    menuVolume.setLevel(volumeLevel * 20);
	    menuPlayer.setLoopCount(-1);
	} catch (MediaException me) {
	    me.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Same as playMusic but for gamePlayer, which the run loop starts or stops.
     */
    public final void playEffect(String file) {
	InputStream is = this.getClass().getResourceAsStream("/sound/"+file);
	try {
	    gamePlayer = Manager.createPlayer(is, "audio/midi");
	    gamePlayer.realize();
	    gamePlayer.setLoopCount(-1);
	    gameVolume = (VolumeControl) gamePlayer.getControl("VolumeControl");
	    gameVolume.setLevel(volumeLevel * 20);
	} catch (MediaException me) {
	    me.printStackTrace();
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    /**
     * Creates the menu player on demand, then starts it if music is enabled and stops it
     * otherwise.
     */
    private void resumeMusic() {
	try {
	    if (menuPlayer == null) {
		playMusic("Menubgsound.mid");
	    }
	    if (!musicEnabled) {
		if (menuPlayer != null) {
		    menuPlayer.stop();
		}
		return;
	    }
	    if (menuPlayer == null) {
		return;
	    }
	    menuPlayer.start();
	} catch (MediaException ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Releases the menu player and nulls it so the next resumeMusic builds a fresh one; when none
     * exists, it creates one first and disposes of it at once.
     */
    private void stopMusic() {
	try {
	    if (menuPlayer == null) {
		playMusic("Menubgsound.mid");
	    }
	    if (menuPlayer != null) {
		menuPlayer.stop();
		menuPlayer.deallocate();
		menuPlayer = null;
	    }
	} catch (MediaException me) {
	    me.printStackTrace();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }
    /**
     * Same as stopMusic, applied to the game sound player.
     */
    public final void stopEffect() {
	try {
	    if (gamePlayer == null) {
		playEffect("collision.mid");
	    }
	    if (gamePlayer != null) {
		gamePlayer.stop();
		gamePlayer.deallocate();
		gamePlayer = null;
	    }
	} catch (MediaException me) {
	    me.printStackTrace();
	} catch (Exception ex) {
	    ex.printStackTrace();
	}
    }

    /**
     * Called for a new game from STATE_MENU_NEXT, after a level is chosen, and on a confirmed
     * reset.
     */
    public abstract void resetLevel() ;

    /**
     * Draws the menu-type screens; during play it only forwards to drawGame, which the loop thread
     * also calls directly.
     */
    public void paint(Graphics g) {
	String[] menuArray;
	switch (state) {
	case STATE_PLAYING:
	    drawGame(g);
	    return;
	case STATE_DEL_PAINT:// reset confirmation
	    drawResetPrompt(g);
	    return;
	case STATE_SPLASH1:// Intro Logo
	    g.setColor(255, 255, 255);
	    g.fillRect(0, 0, getWidth(), getHeight());
	    try {
		Image image = Image.createImage("/logo.png");
		g.drawImage(image, (getWidth() / 2),(getHeight() / 2), Graphics.HCENTER | Graphics.VCENTER);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    // Loads the texts from the first language found, so the menu has its strings by the time
	    // the splash ends.
	    loadTexts(langFiles[availableLangs[0]]);
	    return;
	case STATE_SPLASH2:// Intro splash
	    g.setColor(255, 255, 255);
	    g.fillRect(0, 0, getWidth(), getHeight());
	    try {
		Image image1 = Image.createImage("/splash.png");
		g.drawImage(image1, 0, 0, Graphics.TOP | Graphics.LEFT);
		Image image = Image.createImage("/splash1.png");
		g.drawImage(image, 0, 0, Graphics.TOP | Graphics.LEFT);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return;
	case STATE_LEVEL_MENU:
	    try {
		Image splash = Image.createImage("/splash.png");
		g.drawImage(splash, 0, 0, Graphics.TOP | Graphics.LEFT);
		bigFont.drawText(g, "SELECT LEVEL", this.getWidth() / 2, 0, Graphics.HCENTER | Graphics.VCENTER);
	    } catch (Exception e) {
	    }
	    g.setColor(0x00ff00);
	    int h = 0;
	    // The grid holds 30 cells in 6 rows of 5: cell i goes to column i % 5 at x = levelSpacing
	    // * column, and to row i / 5 at y = startY + row * (lock height - 7); for example, i = 7
	    // lands at x = 2 * levelSpacing, one row down.
	    int startY = this.getHeight() / 8 - 4;

	    // The first pass draws a lock on each cell at or beyond unlockedLevels.
	    for (int i = 0; i < 30; i++) {

		if (i < 5) {
		    lockSprite.setPosition(levelSpacing * (i - 0), startY + h);
		}
		if (i < 10 && i >= 5) {
		    lockSprite.setPosition(levelSpacing * ((i - 5)), startY + h + (lockSprite.getHeight() - 7));
		}
		if (i < 15 && i >= 10) {
		    lockSprite.setPosition(levelSpacing * ((i - 10)), startY + h + 2 * (lockSprite.getHeight() - 7));
		}
		if (i < 20 && i >= 15) {
		    lockSprite.setPosition(levelSpacing * ((i - 15)), startY + h + 3 * (lockSprite.getHeight() - 7));
		}
		if (i < 25 && i >= 20) {
		    lockSprite.setPosition(levelSpacing * ((i - 20)), startY + h + 4 * (lockSprite.getHeight() - 7));
		}
		if (i < 30 && i >= 25) {
		    lockSprite.setPosition(levelSpacing * ((i - 25)), startY + h + 5 * (lockSprite.getHeight() - 7));
		}
		if (i >= unlockedLevels) {
		    lockSprite.paint(g);
		}
	    }
	    // The second pass draws each unlocked cell with frame i of the 5-by-6 sheet, so each cell
	    // shows its own picture.
	    for (int i = 0; i < 30; i++) {
		if (i < unlockedLevels) {
		    if (i < 5) {
			levelSprite.setPosition(levelSpacing * (i - 0), startY + h);
		    }
		    if (i < 10 && i >= 5) {
			levelSprite.setPosition(levelSpacing * ((i - 5)), startY + h + (lockSprite.getHeight() - 7));
		    }
		    if (i < 15 && i >= 10) {
			levelSprite.setPosition(levelSpacing * ((i - 10)), startY + h + 2 * (lockSprite.getHeight() - 7));
		    }
		    if (i < 20 && i >= 15) {
			levelSprite.setPosition(levelSpacing * ((i - 15)), startY + h + 3 * (lockSprite.getHeight() - 7));
		    }
		    if (i < 25 && i >= 20) {
			levelSprite.setPosition(levelSpacing * ((i - 20)), startY + h + 4 * (lockSprite.getHeight() - 7));
		    }
		    if (i < 30 && i >= 25) {
			levelSprite.setPosition(levelSpacing * ((i - 25)), startY + h + 5 * (lockSprite.getHeight() - 7));
		    }
		    levelSprite.setFrame(i);
		    levelSprite.paint(g);
		}
	    }

	    // Painted last so the cursor sits above the cells; these sprites are created in keyPressed
	    // when the level menu is chosen.
	    handSprite.paint(g);
	    return;

	case STATE_MENU:
	    try {

		// soundStarted 0 means the menu music has not been started since the last state change.
		// Setting it to 1 makes it start once per visit.
		if (soundStarted == 0) {
		    resumeMusic();

		    soundStarted = 1;
		}		
		// Entry k of this array labels state k+1.
		menuArray = new String[] {texts[0],texts[1],texts[2],texts[3],texts[4],texts[5]};
		g.drawImage(Image.createImage("/splash.png"), 0, 0,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(Image.createImage("/text.png"), getWidth() / 2, 32,
			Graphics.HCENTER | Graphics.VCENTER);
		menuItemCount = menuArray.length;

		// the first entry is only offered while a game is suspended
		if(overlay){
		    for (int i = 0; i < menuArray.length; i++) {
			bigFont.drawText(g, menuArray[i], screenWidth / 2, menuTopY + menuLineHeight * i,  Graphics.TOP | Graphics.HCENTER);

		    }}
		else{
		    for (int i =  1; i < menuArray.length; i++) {
			bigFont.drawText(g, menuArray[i], screenWidth / 2, menuTopY + menuLineHeight * i,  Graphics.TOP | Graphics.HCENTER);

		    }}
	
		// Subtracting menuLineHeight turns the 1-based selection into a 0-based row; for example,
		// selection 2 gives y = menuTopY + 20 + 28 - font height - 10.
		g.drawImage(Image.createImage("/menuRect.png"), screenWidth / 2, menuTopY + 28 - menuLineHeight + menuLineHeight * menuSelection - menuFont.getHeight()- 10, Graphics.HCENTER| Graphics.VCENTER);
		// Requests another paint each time, so the menu keeps redrawing while it is shown.
		repaint();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return;

	case STATE_MENU_ABOUT:
	    try {
		g.drawImage(Image.createImage("/splash.png"), 0, 0,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(Image.createImage("/abouttext.png"), 0, 0,
			Graphics.TOP | Graphics.LEFT);
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return;
	case STATE_MENU_Instruction:

	    try {
		g.drawImage(Image.createImage("/splash.png"), 0, 0,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(Image.createImage("/hlptxt.png"), 0, 0,
			Graphics.TOP | Graphics.LEFT);
	    } catch (Exception e) {
		return;
	    }
	    return;
	case STATE_MENU_SOUNDONOFF:

	    g.setColor(255, 255, 255);
	    g.fillRect(0, 0, getWidth(), getHeight());

	    try {
		g.setColor(0);
		g.drawImage(Image.createImage("/splash.png"), 0, 0,
			Graphics.TOP | Graphics.LEFT);
		g.drawImage(Image.createImage("/sound1.png"), getWidth() / 2,
			40, Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(Image.createImage("/vol.png"), getWidth() / 2
			- volumeOffImage.getWidth() / 2, getHeight() / 2,
			Graphics.HCENTER | Graphics.VCENTER);
		g.drawImage(volumeOffImage, getWidth() / 2 + volumeOffImage
			.getWidth() / 3, getHeight() / 2, Graphics.HCENTER
			| Graphics.VCENTER);
		// clip the filled bar to the current volume level
		g.setClip(getWidth() / 2 - volumeOffImage.getWidth() / 5,
			getHeight() / 2 - 25, 16 * volumeLevel, 55);
		// The clip set just above is 16 * volumeLevel wide, so step 3 shows 48 pixels of the
		// filled bar over the empty one.
		g.drawImage(volumeOnImage, getWidth() / 2 + volumeOffImage
			.getWidth() / 3, getHeight() / 2, Graphics.HCENTER
			| Graphics.VCENTER);
		repaint();
	    } catch (Exception e) {
		e.printStackTrace();
	    }
	    return;

	case STATE_MENU_EXIT:
	    // Choosing Exit ends the game from inside paint.
	    endGame();
	    return;
	case STATE_MENU_NEXT:
	    // With a suspended game, the same game resumes; otherwise queued saved values are
	    // processed, the level is reset and a new game starts. Clearing soundStarted lets the loop
	    // start the game sound.
	    if (overlay) {
		hidden = false;
		paused = false;
		overlay = false;
		startGame();
		soundStarted = 0;
		state = STATE_PLAYING;
		return;
	    }
	    paused = false;
	    hidden = false;
	    overlay = false;
	    if (savedValues.size() > 0) {
		processQueue();
	    }
	    resetLevel();
	    soundStarted = 0;
	    startGame();
	    state = STATE_PLAYING;
	    return;
	}
    }
/**
 * Called whenever play begins or resumes; the loop thread then drives update and drawGame.
 */
abstract void startGame();

/**
 * Called only when savedValues is non-empty, and before resetLevel.
 */
abstract void processQueue();
/**
 * Draws texts[6] centred, with texts[16] at the bottom right and texts[17] at the bottom left, 20
 * pixels above the bottom edge.
 */
public final void drawMenuTexts(Graphics g) {

    try {
	bigFont.drawText(g, texts[6], getWidth() / 2, getHeight() / 2,
		Graphics.HCENTER | Graphics.VCENTER);
	bigFont.drawText(g, texts[16],getWidth(), getHeight() - 20, Graphics.RIGHT| Graphics.TOP);
	bigFont.drawText(g, texts[17], 0, getHeight() - 20, Graphics.LEFT| Graphics.TOP);
    } catch (Exception e) {
		e.printStackTrace();
    }
    }
    /**
     * The labels match keyPressed, where '*' cancels a reset and '#' confirms it.
     */
    public final void drawResetPrompt(Graphics g) {

		bigFont.drawText(g, "RESET ?", getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		bigFont.drawText(g, "NO(*)", 30, getHeight() - 15, Graphics.HCENTER | Graphics.VCENTER);
		bigFont.drawText(g, "YES(#)", getWidth() - 30, getHeight() - 15,Graphics.HCENTER | Graphics.VCENTER);

    }
   /**
    * Centres texts[7] on the screen.
    */
   public final void drawMessage(Graphics g) {
	try {
	    bigFont.drawText(g, texts[7], getWidth() / 2, getHeight() / 2,Graphics.HCENTER | Graphics.VCENTER);

	} catch (Exception e) {
	}
    }
/**
 * Subclass setup, run from the constructor before the loop thread starts.
 */
abstract void init();
    public final void drawWon(Graphics g) {
	try {
	    g.drawImage(Image.createImage("/youwon.png"), getWidth() / 2,
		    getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
/**
 * Called on pause, when leaving play for the menu, from hideNotify during play, and from endGame.
 */
abstract void saveState();
    /**
     * Centres texts[11] in the small font.
     */
    public final void drawTitle(Graphics g) {
	try {
	    smallFont.drawText(g, texts[11], getWidth() / 2, getHeight() / 2,Graphics.HCENTER | Graphics.VCENTER);
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
/**
 * Called from paint during play and from the run loop after update, on the buffer from
 * getGraphics, followed by flushGraphics.
 */
abstract void drawGame(Graphics g);
/**
 * Releases both players, then saves; running is cleared only if saveState returns normally, and
 * cleanup runs even if saving throws.
 */
private void endGame() {   
	stopMusic();
    stopEffect();   
    try {
	saveState();
	running = false;

    } catch (Exception ex) {
	ex.printStackTrace();
    }
    cleanup();
}
abstract void cleanup();

    /**
     * The platform calls this when the canvas leaves the screen. A game in play is suspended with
     * overlay and hidden both set, after which keyPressed treats '*' as resume and '#' as end. The
     * players are released and soundStarted is cleared so the audio restarts later.
     */
    public void hideNotify() {
	try {
		
	    // The reset question falls back to play so that the suspension below applies to it.
	    if (state == STATE_DEL_PAINT) {
		    state = STATE_PLAYING;
		
	    }
	    if (state == STATE_PLAYING) {       
	    
			overlay = true;
		    hidden = true;
		    onPause();
		    saveState();
	    
	    }
	    if (menuPlayer != null) {
		
		stopMusic();
		menuPlayer = null;
		
	    }
	    if (gamePlayer != null) {
		stopEffect();
	    }
	    // soundStarted 0 makes the next menu paint or play loop start its audio again.
	    soundStarted = 0;
		    
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
abstract void  onPause();
    /**
     * Works in two stages: the if-chain handles the suspension, menu and reset keys during play,
     * then the switch handles the current screen, which the first stage may already have changed,
     * using the same key.
     */
    public void keyPressed(int keyCode) {

	int ga = getGameAction(keyCode);
	Graphics g = this.getGraphics();
	try {
		
	    // While hidden, '*' resumes a suspended game and '#' ends the program.
	    if (hidden) {
		if (this.state == STATE_PLAYING && keyCode == '*' && overlay) {
		    System.out.println(" hide the game ");
		    startGame();
		    overlay = false;
		    paused = false;
		    hidden = false;
		    soundStarted = 0;
		    repaint();
		} else if (keyCode == '#') {		
		    endGame();
		    repaint();
		}
	    } else if(!overlay && !paused &&this.state == STATE_PLAYING && keyCode == '*'){
		System.out.println(" pause the game ");
				paused = true;
			overlay = true;
		stopEffect();
		saveState();
		repaint();
	    }
	    else if (paused && keyCode == '*'&& this.state == STATE_PLAYING) {
		System.out.println(" play the game ");
		soundStarted = 0;
		startGame();
		paused = false;
		overlay = false;
		
		repaint();
	    } else if (keyCode == '#' && this.state == STATE_PLAYING && !resetConfirm) {		
		try {
		    System.out.println(" menu");
		    if (this.state == STATE_PLAYING) {
			overlay = true;
			saveState();
		    onPause();
		    stopEffect();
		    }
		    soundStarted = 0;
		   this.state = STATE_MENU;
		    repaint();
		} catch (Exception e) {
		}
	    } 
	    // Opening the reset question sets overlay, which keeps the next '*' from matching the
	    // pause branch and stops the loop updating.
	    if (!resetConfirm && keyCode == '0' && !paused && !hidden && this.state == STATE_PLAYING) {
		System.out.println(" reset paint");
		resetConfirm = true;
		overlay = true;
		stopEffect();
		repaint();} 
	    else if (resetConfirm && keyCode == '*' && this.state == STATE_PLAYING) {
		System.out.println(" reset no");
		overlay = false;
		resetConfirm = false;
		this.state = STATE_PLAYING;
		soundStarted = 0;
		repaint();} 
	    else if (resetConfirm && keyCode == '#' && this.state == STATE_PLAYING) {
		// Confirming calls resetLevel and clears the suspension; soundStarted = 0 lets the loop
		// restart the game sound.
		System.out.println(" reset yes");
		resetPending = false;
		overlay = false;
		resetConfirm = false;
		soundStarted = 0;
		resetLevel();
		this.state = STATE_PLAYING;
		repaint();}
	    
	} catch (Exception e) {
		e.printStackTrace();
	}
	
    	
    	
	switch (this.state ) {
	
	case STATE_LEVEL_MENU:
	    if (ga == Canvas.FIRE || keyCode==53 || keyCode == '#') {
		
		this.state = STATE_MENU;
		    soundStarted = 0;
		
		repaint();
	    }
    	// Moving right past the fifth column wraps to x = 8 on the next row; moving left past the
    	// first column wraps to the fifth column on the row above.
    	if ((ga == Canvas.RIGHT) || keyCode == '6') {
		if (selectedLevel < unlockedLevels) {
		    selectedLevel++;
		    if (handSprite.getX() + handSprite.getWidth() < 4
			    * levelSpacing) {
			handSprite.move(levelSpacing, 0);

		    } else {
			handSprite.setPosition(8, handSprite.getY()
				+ (lockSprite.getHeight() - 7));
			     }
		    }
	    } else if ((ga == Canvas.LEFT) || keyCode == '4') {
		if (selectedLevel > 1) {
		    selectedLevel--;
		    
		    if (handSprite.getX() > handSprite.getWidth()) {
			handSprite.move(-levelSpacing, 0);
			    } else {
			handSprite.setPosition(8 + 4 * levelSpacing, handSprite
				.getY()
				- (lockSprite.getHeight() - 7));
		    }

		}
	    } else if ((ga == Canvas.UP) || keyCode == '2') {
		// UP and DOWN move by a whole row of 5; DOWN needs selectedLevel + 5 <= unlockedLevels, so
		// with 12 unlocked, level 7 moves to 12 but level 8 stays.
		if (selectedLevel > 5) {
		    selectedLevel -= 5;
		    handSprite.setPosition(
				handSprite.getX(),
				handSprite.getY()
					- (lockSprite.getHeight() - 7));
		}
	    } else if ((ga == Canvas.DOWN) || keyCode == '8') {
		if (unlockedLevels > selectedLevel + 4) {
		    selectedLevel += 5;
		    handSprite.setPosition(
				handSprite.getX(),
				handSprite.getY()
					+ (lockSprite.getHeight() - 7));
		}
	    } if (ga == Canvas.FIRE||keyCode == 53) {
		    unlockedLevels = selectedLevel;            
		    if (overlay) {
			overlay = false;
		    }
		    paused = false;
			startGame();
			resetLevel();
			soundStarted = 0;
			this.state = STATE_PLAYING;
	    
		    }
		repaint();
	    break;
	    
	case STATE_MENU:
	    // DOWN wraps past the last entry to 1 when the continue entry is shown and to 2 otherwise;
	    // UP wraps below that floor to menuItemCount, so without overlay, 2 goes to 6.
	    if ((ga == Canvas.DOWN) || keyCode == '8') {
		if(overlay){
		if (menuSelection > menuItemCount - 1) {
		    menuSelection = 1;
		} else {
		    menuSelection++;
		}}
		else{
		    if (menuSelection > menuItemCount - 1) {
			menuSelection =  2;
			    } else {
			menuSelection++;
		    }
		}
	    }
	    if ((ga == Canvas.UP) || keyCode == '2') {
		menuSelection--;
		
		if(overlay){
		if (menuSelection <= 0) {
		    menuSelection = menuItemCount;
		}}
		else{
		    if (menuSelection < 2) {
			menuSelection = menuItemCount;
			    }
		}
	    }
	    // Any menu choice stops the music; entering the level menu reloads the unlocked count from
	    // the store (1 when nothing is saved) and builds the grid sprites.
	    if (ga == Canvas.FIRE || keyCode==53) {
		// the menu entries map directly to state numbers
		this.state = menuSelection;
		stopMusic();
		if (this.state == STATE_LEVEL_MENU) {
		    selectedLevel = 1;		
		    paused=true;
		    selectedLevel = 1;
		    progress.open("SampleGame");
		    savedValues = progress.readLevels();
		    if (savedValues.size() > 0) {
			unlockedLevels =Integer.parseInt(savedValues.elementAt(0).toString());	
		    } else {
			unlockedLevels = 1;
		    }
		    progress.close();
		    try {
			g.drawImage(Image.createImage("/splash.png"), 0, 0, 0);
			lockSprite= new Sprite(Image.createImage("/lock.png"));
			handSprite= new Sprite(Image.createImage("/hand.png"));		        	
			unlockImage = Image.createImage("/unlock.png");
			// The sheet is cut into 5 columns by 6 rows, giving the 30 frames the grid paints by
			// level index.
			levelSprite = new Sprite(unlockImage,unlockImage.getWidth()/5, unlockImage.getHeight()/6);
			// The hand starts over the first cell, at the same y as the grid's first row.
			handSprite.setPosition(8, getHeight() / 8 - 4); 

			levelSpacing = levelSprite.getWidth() + 15;
		    } catch (Exception e) {
		    }	
		}
			}
	    repaint();
	    break;
	  
	case STATE_MENU_Instruction:
	    
	   if (ga == Canvas.FIRE || keyCode==53 || keyCode == '#') {		
			this.state = STATE_MENU;
			soundStarted = 0;
		    repaint();
		}
		// UP only increments scrollOffset; neither UP nor DOWN repaints here.
		if (ga == Canvas.UP) {
		    scrollOffset++;
		    return;
		}

		if (ga == Canvas.DOWN) {
		    return;
		}
	    
	    break;
	case STATE_MENU_SOUNDONOFF:
	    if (ga == Canvas.FIRE || keyCode == '#') {
			this.state = STATE_MENU;
		    soundStarted = 0;
		    repaint();
		}
	    // A new level reaches only an existing player; otherwise it applies when playMusic or
	    // playEffect next builds one, since both read volumeLevel.
	    if (ga == Canvas.LEFT) {
			if (volumeLevel > 0) {
			    volumeLevel--;
				if (menuPlayer!= null) {
				    menuVolume.setLevel(volumeLevel * 20);
				}
				if (gamePlayer!= null) {
				    gameVolume.setLevel(volumeLevel * 20);
				}
			}
			if (volumeLevel == 0) {
			    musicEnabled= false;
			}
			this.state = STATE_MENU_SOUNDONOFF;
			  repaint();		        
			return;

		    }
	    if (ga == Canvas.RIGHT) {
			if (volumeLevel < 5) {
			    musicEnabled = true;
			    volumeLevel++;
				if (menuPlayer != null) {
				    menuVolume.setLevel(volumeLevel * 20);
				}
				if (gamePlayer != null) {
				    gameVolume.setLevel(volumeLevel * 20);
				}
		    }

			this.state = STATE_MENU_SOUNDONOFF;
		repaint();		        
		    return;
		}
		break;
	case STATE_MENU_ABOUT:
	    if (ga == Canvas.FIRE || keyCode==53 || keyCode == '#') {		
			this.state = STATE_MENU;
		    soundStarted = 0;
		
		    repaint();
		}
		if (ga == Canvas.UP && 0 * scrollOffset > 0) {
		    scrollOffset--;
		    return;
		}

		if (ga == Canvas.DOWN && 0 * scrollOffset < 0) {
		    scrollOffset++;
		    return;
		}

		break;
	case STATE_PLAYING:
	    // Play keys reach the subclass only while nothing is overlaid; the pause, menu and reset
	    // keys were handled above.
	    if (!overlay) {
		
	    handleKey(keyCode);
	    return;
	    }
	    break;
	case STATE_DEL_PAINT:
	    handleKey(keyCode);   
	    repaint();
	    break;
	}
    }
abstract void handleKey(int keyCode);

/**
 * Blocks the calling thread for one second; run uses it to time the splash screens.
 */
public static void sleepSecond() {
    try {    	
	Thread.sleep(1000);
    } catch (InterruptedException e) {
	e.printStackTrace();
    }
}
    /**
     * Draws play frames itself through getGraphics and flushGraphics instead of waiting for paint;
     * while overlay is set, the whole loop body is skipped.
     */
    public void run() {

	Graphics g = getGraphics();

	while (running) {

	    if (!overlay) {

		// SPLASH1 falls into the SPLASH2 check in the same pass, so the logo and the splash each
		// show for about one second before the menu.
		if (state == STATE_SPLASH1) {
			
			sleepSecond();
		    state = STATE_SPLASH2;
		    repaint();
		}
		if (state == STATE_SPLASH2) {
		    repaint();
		    sleepSecond();		
		    soundStarted = 0;
		    state = STATE_MENU;
		    repaint();
		}

		if (state == STATE_LEVEL_MENU) {
		    repaint();
		}
		if (state == STATE_PLAYING) {
			if(overlay || paused)stopEffect();
	// soundStarted makes the game sound start or stop only once after play begins.
	if (!overlay) 		
	{if (soundStarted == 0) {
			  try {
				   // Builds the game player if needed, then starts or stops it according to
				   // musicEnabled.
				   if (gamePlayer == null) {
				       playEffect("collision.mid");
				   }
				   if (musicEnabled) {
				       if (gamePlayer != null) {
					   gamePlayer.start();
				       }
				   } else {
				       if (gamePlayer != null) {
					   gamePlayer.stop();
				       }
				   }
			       } catch (MediaException ex) {
				   ex.printStackTrace();
			       }
		    soundStarted = 1;
		}
	
		// The state is checked again after update because update may change it.
		update();

		if (state == STATE_PLAYING) {
		    drawGame(g);
		    flushGraphics();
		}
	    }
	}
	    }
	}
    }
    abstract void update();
    /**
     * Releases reach the subclass only during play with no overlay, matching the gating of
     * keyPressed.
     */
    protected void keyReleased(int keyCode) {
	if(state == STATE_PLAYING){
		if (!overlay)
	{
	    handleKeyReleased(keyCode);
	}}
    }
    abstract void handleKeyReleased(int keyCode);
    /**
     * Repeats use the same gating as keyReleased.
     */
    protected void keyRepeated(int keyCode) {
	if(state == STATE_PLAYING){
		if (!overlay)
	{
	    handleKeyRepeated(keyCode);
	}}
    }
    abstract void handleKeyRepeated(int keyCode);

}
