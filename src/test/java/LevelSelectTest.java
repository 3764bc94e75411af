import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job 3: the level select screen and the rules of its grid. */
public class LevelSelectTest extends GameDriver {
    /**
     * A point inside cell i (0..29), below the hand: columns 35 px apart from x 10, rows H/7 apart
     * from y 23.
     */
    static int cellX(int i) {
        return 35 * (i % 5) + 25;
    }

    static int cellY(int i) {
        return (i / 5 + 1) * 320 / 7 - 320 / 14 + 20;
    }

    /** Counts the cells drawn with the unlocked art. */
    int unlockedCellsShown() throws Exception {
        Image screen = shown();
        int unlocked = 0;
        for (int i = 0; i < 30; i++) {
            int cell = colour(screen, cellX(i), cellY(i));
            if (cell == 0x3caa3c) {
                unlocked++;
            } else {
                assertEquals("a lock on cell " + i, 0x5a5a5a, cell);
            }
        }
        return unlocked;
    }

    /** Whether the hand is drawn on cell i, at its top-left. */
    boolean handOn(int i) throws Exception {
        return colour(shown(), cellX(i), cellY(i) - 12) == 0x282828;
    }

    @Test
    public void emptyStoreUnlocksLevelOneAndFireStartsIt() throws Exception {
        openLevelSelect();
        assertEquals(1, game.levelCount);
        assertEquals(1, unlockedCellsShown());
        press(action(Canvas.RIGHT), action(Canvas.FIRE));
        assertEquals(12, game.screenState);
        assertEquals(1, game.levelCount);
    }

    @Test
    public void storedCountUnlocksThatManyCellsAndKeysPickOnlyUnlockedOnes() throws Exception {
        store(8);
        openLevelSelect();
        assertEquals(8, game.levelCount);
        assertEquals(8, unlockedCellsShown());
        assertTrue(handOn(0));
        // From level 1: down to 6, then right stops at the last unlocked level, 8.
        press(DOWN, RIGHT, RIGHT, RIGHT, RIGHT, DOWN);
        assertTrue(handOn(7) && !handOn(0));
        press(FIRE);
        assertEquals(12, game.screenState);
        assertEquals(8, game.levelCount);
        assertEquals(3, game.goalX);
        assertEquals(1, game.goalY);
    }

    @Test
    public void touchStartsAnUnlockedCellOnlyAndTheMenuButtonGoesBack() throws Exception {
        store(3);
        openLevelSelect();
        touch(cellX(3), cellY(3));
        touch(cellX(12), cellY(12));
        touch(220, 150);
        assertEquals(2, game.screenState);
        touch(230, 310);
        assertEquals(9, game.screenState);
        openLevelSelect();
        press(POUND);
        assertEquals(9, game.screenState);
        openLevelSelect();
        touch(cellX(2), cellY(2));
        assertEquals(12, game.screenState);
        assertEquals(3, game.levelCount);
    }
}
