import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 3: the level select screen and the rules of its grid. */
public class LevelSelectTest extends GameDriver {
    /** A point inside cell i (0..29): columns 35 px apart from x 10, rows H/7 apart from y 23. */
    static int cellX(int i) {
        return 35 * (i % 5) + 25;
    }

    static int cellY(int i) {
        return (i / 5 + 1) * 320 / 7 - 320 / 14 + 15;
    }

    /** Paints the screen on the event thread and counts the cells drawn with the unlocked art. */
    int unlockedCellsShown() throws Exception {
        Image screen = Image.createImage(240, 320);
        Display.getDisplay(midlet).callSerially(() -> game.paint(screen.getGraphics()));
        settle();
        int unlocked = 0;
        int[] pixel = new int[1];
        for (int i = 0; i < 30; i++) {
            screen.getRGB(pixel, 0, 1, cellX(i), cellY(i), 1, 1);
            if ((pixel[0] & 0xffffff) == 0x3caa3c) {
                unlocked++;
            } else {
                assertEquals("a lock on cell " + i, 0x5a5a5a, pixel[0] & 0xffffff);
            }
        }
        return unlocked;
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
        // From level 1: down to 6, then right stops at the last unlocked level, 8.
        press(DOWN, RIGHT, RIGHT, RIGHT, RIGHT, DOWN, FIRE);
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
