/*
 * Plays levels through GameDriver and checks SampleGame's fields and the saved record. A key or
 * touch only queues a step in stepX and stepY, and updateFrame applies it in a later frame on the
 * game loop thread. Tests therefore wait for the result rather than reading it at once.
 * screenState 12 is play and 9 is the menu, and store() seeds the record before the level select
 * reads it.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 4 to 8: playing a level, pause, back to the menu, reset and interruption, and their rules. */
public class PlayTest extends GameDriver {
    /** Presses a key and waits for the frame that applies its step. */
    void step(int keyCode) throws InterruptedException {
        // Waiting for both steps to clear means a frame has applied this one, so a following press
        // in the same direction is not lost by overwriting it.
        press(keyCode);
        waitFor(() -> game.stepX == 0 && game.stepY == 0);
    }

    @Test
    public void keysReachTheGoalWhichUnlocksAndSavesTheNextLevel() throws Exception {
        playLevelOne();
        // Level 1's goal is cell 1, at column 1 row 0, which is one step right.
        press(RIGHT);
        waitFor(() -> game.won);
        assertEquals(2, game.levelCount);
        assertEquals("2", stored());
        // After a win a key starts level 2, whose goal is column 2: the game actions reach it.
        press(action(Canvas.DOWN));
        assertFalse(game.won);
        assertEquals(0, game.playerX);
        step(action(Canvas.RIGHT));
        press(action(Canvas.RIGHT));
        waitFor(() -> game.won);
        assertEquals("3", stored());
    }

    @Test
    public void onScreenArrowsMoveThePlayerToTheGoal() throws Exception {
        openLevelSelect();
        // 25, 40 lies in cell 0 of the select grid, which starts level 1 unpaused.
        touch(25, 40);
        assertFalse(game.pauseActive);
        touch(game.downIconX + 5, game.downIconY + 5);
        waitFor(() -> game.playerY == 1);
        touch(game.upIconX + 5, game.upIconY + 5);
        waitFor(() -> game.playerY == 0);
        // LEFT at column 0 is stopped by the edge, so the following RIGHT still reaches column 1.
        touch(game.leftIconX + 5, game.leftIconY + 5);
        touch(game.rightIconX + 5, game.rightIconY + 5);
        waitFor(() -> game.won);
        assertEquals("2", stored());
    }

    @Test
    public void starAndThePauseButtonPauseSaveAndResume() throws Exception {
        playLevelOne();
        press(STAR);
        assertTrue(game.pauseActive && game.suspended);
        assertEquals("1", stored());
        // While paused, updateFrame moves nothing. 200 ms covers four of its 50 ms sleeps.
        press(RIGHT);
        Thread.sleep(200);
        assertEquals(0, game.playerX);
        press(STAR);
        assertFalse(game.pauseActive || game.suspended);
        // 10, 310 is on the pause-play sprite at the bottom left, and each touch there toggles
        // pause.
        touch(10, 310);
        assertTrue(game.pauseActive);
        touch(10, 310);
        assertFalse(game.pauseActive);
    }

    @Test
    public void poundAndTheMenuButtonSuspendToTheMenuWhoseContinueResumesTheGame() throws Exception {
        playLevelOne();
        step(DOWN);
        press(POUND);
        assertEquals(9, game.screenState);
        assertTrue(game.suspended);
        assertEquals("1", stored());
        // While a game is suspended, the menu offers item 1, which UP reaches from 2. FIRE on it
        // resumes the game with the position kept.
        press(UP, FIRE);
        waitFor(() -> game.screenState == 12);
        assertFalse(game.suspended);
        assertEquals(1, game.playerY);
        step(RIGHT);
        assertEquals(1, game.playerX);

        touch(230, 310);
        assertEquals(9, game.screenState);
        touch(150, 100);
        waitFor(() -> game.screenState == 12);
        assertEquals(1, game.playerY);
        // After Continue by touch, FIRE on the menu opens item 2.
        press(POUND, FIRE);
        assertEquals(2, game.screenState);
    }

    @Test
    public void playShowsTheResetAndMenuButtonsWhereTheirTouchesAreTaken() throws Exception {
        playLevelOne();
        Image screen = shown();
        // These are opposite corners of the reset image, centred at the bottom, and of the menu
        // image, at the bottom right.
        assertEquals(0x8c1e1e, colour(screen, 96, 292));
        assertEquals(0x8c1e1e, colour(screen, 143, 319));
        assertEquals(0x1e1e8c, colour(screen, 192, 292));
        assertEquals(0x1e1e8c, colour(screen, 239, 319));
    }

    @Test
    public void menuCursorWrapsWithinOneToSixWhileAGameIsSuspended() throws Exception {
        playLevelOne();
        press(POUND);
        assertEquals(2, game.selectedItem);
        press(UP);
        assertEquals(1, game.selectedItem);
        press(UP);
        assertEquals(6, game.selectedItem);
        press(DOWN);
        assertEquals(1, game.selectedItem);
    }

    @Test
    public void resetAsksFirstStarKeepsTheGameAndPoundResetsIt() throws Exception {
        playLevelOne();
        step(DOWN);
        // ZERO, or a touch on the reset button at 120, 310, asks first. STAR declines, and POUND
        // puts the player back on row 0.
        press(ZERO);
        assertTrue(game.resetPending);
        press(STAR);
        assertFalse(game.resetPending || game.suspended);
        assertEquals(1, game.playerY);
        touch(120, 310);
        assertTrue(game.resetPending);
        press(POUND);
        assertFalse(game.resetPending);
        assertEquals(12, game.screenState);
        assertEquals(0, game.playerY);
    }

    @Test
    public void interruptionSavesAndSuspendsThenStarResumesAndPoundQuits() throws Exception {
        playLevelOne();
        step(DOWN);
        // hide sets hideNotified and suspended and saves. STAR resumes with the player still on
        // row 1.
        hide();
        assertTrue(game.hideNotified && game.suspended);
        assertEquals("1", stored());
        press(RIGHT, STAR);
        assertFalse(game.hideNotified || game.suspended);
        assertEquals(1, game.playerY);
        hide();
        press(POUND);
        waitFor(this::ended);
    }

    @Test
    public void theBoardsEdgeStopsThePlayer() throws Exception {
        playLevelOne();
        // LEFT and UP from 0, 0 hit the edge. Seven DOWN steps from row 0 stop at row 6, the last
        // of 7 rows, and stay out of level 1's goal in column 1.
        step(LEFT);
        step(UP);
        for (int i = 0; i < 7; i++) {
            step(DOWN);
        }
        assertEquals(0, game.playerX);
        assertEquals(6, game.playerY);
    }

    @Test
    public void winningLevelThirtyKeepsThirtyAndAKeyReplaysIt() throws Exception {
        store(30);
        openLevelSelect();
        // Cell 29 is level 30, whose goal 30 % 5 = 0, 30 / 5 = 6 is column 0 row 6, six steps
        // down.
        touch(LevelSelectTest.cellX(29), LevelSelectTest.cellY(29));
        for (int i = 0; i < 6; i++) {
            step(DOWN);
        }
        waitFor(() -> game.won);
        // LAST_LEVEL holds levelCount at 30, so a key after the win replays level 30 with the same
        // goal.
        assertEquals(30, game.levelCount);
        assertEquals("30", stored());
        press(FIRE);
        assertFalse(game.won);
        assertEquals(0, game.playerY);
        assertEquals(6, game.goalY);
    }

    @Test
    public void replayingALowerLevelNeverLowersTheStoredProgress() throws Exception {
        store(8);
        playLevelOne();
        // The pause saves as well, so the final 8 shows that neither that save nor the win's 2
        // lowers a larger stored count.
        press(STAR);
        press(STAR, RIGHT);
        waitFor(() -> game.won);
        assertEquals(2, game.levelCount);
        assertEquals("8", stored());
    }
}
