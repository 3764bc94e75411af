import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Before;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Starts the program as the phone does, in MicroEmulator's Headless, and drives the game canvas
 * through the emulator's event thread. Each test gets a fresh start with an empty record store
 * and ends the game through its own exit.
 */
public abstract class GameDriver {
    static final int UP = 50, LEFT = 52, FIRE = 53, RIGHT = 54, DOWN = 56, STAR = 42, POUND = 35, ZERO = 48;
    MIDlet midlet;
    SampleGame game;
    String statesSeen;

    @Before
    public void start() throws Exception {
        start("memory");
    }

    void start(String rms) throws Exception {
        Headless.main(new String[]{"--rms", rms, "--appclassloader", "system", "--resizableDevice", "240", "320", "EMidlet"});
        waitFor(() -> MIDletBridge.getCurrentMIDlet() instanceof EMidlet && MIDletBridge.getCurrentMIDlet() != midlet
                && Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent() instanceof SampleGame);
        midlet = MIDletBridge.getCurrentMIDlet();
        game = (SampleGame) Display.getDisplay(midlet).getCurrent();
        statesSeen = "";
        // soundStarted turns 1 once the menu has painted and started its music.
        waitFor(() -> {
            if (!statesSeen.endsWith(" " + game.screenState)) {
                statesSeen += " " + game.screenState;
            }
            return game.screenState == 9 && game.soundStarted == 1;
        });
    }

    /** Ends a game that is still running: from play through the quit prompt, else by menu item 6. */
    @After
    public void exit() throws Exception {
        if (!gameLoopRuns()) {
            return;
        }
        if (game.screenState == 12 || game.screenState == 13) {
            hide();
        } else {
            press(POUND);
            waitFor(() -> game.screenState == 9);
            while (game.selectedItem != 6) {
                press(DOWN);
            }
        }
        press(game.screenState == 9 ? FIRE : POUND);
        waitFor(this::ended);
    }

    /** The loop has stopped and the MIDlet is destroyed; shutdown does the second after the first. */
    boolean ended() {
        return !gameLoopRuns() && MIDletBridge.getCurrentMIDlet() != midlet;
    }

    DisplayAccess access() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    void press(int... keyCodes) throws InterruptedException {
        for (int keyCode : keyCodes) {
            access().keyPressed(keyCode);
            access().keyReleased(keyCode);
        }
        settle();
    }

    int action(int gameAction) {
        return game.getKeyCode(gameAction);
    }

    void touch(int x, int y) throws InterruptedException {
        access().pointerPressed(x, y);
        access().pointerReleased(x, y);
        settle();
    }

    /** The system hiding the canvas, on the event thread as a phone call would; then frames stop. */
    void hide() throws InterruptedException {
        Display.getDisplay(midlet).callSerially(() -> game.hideNotify());
        settle();
        // A frame still being flushed when the MIDlet is destroyed would wait for the event thread
        // for ever, so wait until the loop only spins.
        waitFor(() -> gameLoop().length > 0 && isLoopFrame(gameLoop()[0]));
    }

    /** Waits until the event thread has handled everything posted before, or the MIDlet is gone. */
    void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        waitFor(() -> done.getCount() == 0 || MIDletBridge.getCurrentMIDlet() != midlet);
    }

    /** Paints the current screen on the event thread and returns it. */
    Image shown() throws InterruptedException {
        Image screen = Image.createImage(240, 320);
        Display.getDisplay(midlet).callSerially(() -> game.paint(screen.getGraphics()));
        settle();
        return screen;
    }

    static int colour(Image screen, int x, int y) {
        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, x, y, 1, 1);
        return pixel[0] & 0xffffff;
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 8000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** From the menu to the level select, by keys. */
    void openLevelSelect() throws InterruptedException {
        while (game.selectedItem != 2) {
            press(DOWN);
        }
        press(FIRE);
        assertEquals(2, game.screenState);
    }

    /** Picks level 1 on the select screen, which starts it unpaused. */
    void playLevelOne() throws InterruptedException {
        openLevelSelect();
        press(FIRE);
        assertEquals(12, game.screenState);
        assertTrue(!game.pauseActive && !game.suspended);
    }

    static String stored() {
        SaveStore store = new SaveStore();
        store.open("SampleGame");
        Vector records = store.readLevels();
        store.close();
        return records.isEmpty() ? null : (String) records.elementAt(0);
    }

    static void store(int unlocked) {
        SaveStore store = new SaveStore();
        store.open("SampleGame");
        store.writeLevels(String.valueOf(unlocked));
        store.close();
    }

    /** The stack of the thread running the game loop, empty when none runs. */
    static StackTraceElement[] gameLoop() {
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                if (isLoopFrame(frame)) {
                    return stack;
                }
            }
        }
        return new StackTraceElement[0];
    }

    static boolean isLoopFrame(StackTraceElement frame) {
        return frame.getClassName().equals("GameBaseCanvas") && frame.getMethodName().equals("run");
    }

    static boolean gameLoopRuns() {
        return gameLoop().length > 0;
    }
}
