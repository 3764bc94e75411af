/*
 * Checks the start-up states and the main menu by pressing keys and touching through GameDriver,
 * then reading screenState, where 9 is the menu. Touching menu row k opens item k + 1. For items 3
 * to 5, screenState then equals the item number. Each test begins on the painted menu, and the
 * driver's exit ends any game still running.
 */
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Jobs 1, 2, 9, 10, 11 and 12: the start, the main menu and the screens it opens. */
public class MenuTest extends GameDriver {
    /** A point in menu row k, where item k + 1 is drawn; rows start at y 90, 35 px apart. */
    static int row(int k) {
        // For k 3 this gives y 199, 4 px inside the row whose top is 90 + 35 * 3 = 195.
        return 90 + 35 * k + 4;
    }

    @Test
    public void startShowsLogoSplashThenMenuWithTexts() {
        // start appends a state only when it differs from the last one recorded, so this proves
        // that 8, 10 and 9 came in that order and nothing else came.
        assertEquals(" 8 10 9", statesSeen);
        assertEquals("PLAY", GameBaseCanvas.strings[1]);
        assertEquals("EXIT", GameBaseCanvas.strings[5]);
        assertEquals(1, game.soundStarted);
    }

    @Test
    public void menuCursorWrapsWithinTwoToSixAndOpensTheChosenItem() throws Exception {
        // A fresh menu with no game suspended puts the cursor on 2. UP wraps from 2 to 6, and DOWN
        // wraps from 6 back to 2.
        assertEquals(2, game.selectedItem);
        press(UP);
        assertEquals(6, game.selectedItem);
        press(action(Canvas.DOWN));
        assertEquals(2, game.selectedItem);
        press(DOWN, DOWN);
        assertEquals(4, game.selectedItem);
        press(action(Canvas.FIRE));
        assertEquals(4, game.screenState);
        press(POUND);
        touch(100, row(4));
        assertEquals(5, game.screenState);
    }

    @Test
    public void helpScreenGoesBackByEachKeyAndTheMenuButton() throws Exception {
        checkScreenAndWayBack(3);
    }

    @Test
    public void aboutScreenGoesBackByEachKeyAndTheMenuButton() throws Exception {
        checkScreenAndWayBack(5);
    }

    private void checkScreenAndWayBack(int item) throws Exception {
        int[] back = {FIRE, action(Canvas.FIRE), POUND};
        for (int key : back) {
            touch(100, row(item - 1));
            assertEquals(item, game.screenState);
            press(key);
            assertEquals(9, game.screenState);
        }
        touch(100, row(item - 1));
        touch(230, 310);
        assertEquals(9, game.screenState);
        // A touch on no row opens nothing, and after a touch FIRE opens item 2.
        touch(10, 10);
        assertEquals(9, game.screenState);
        press(FIRE);
        assertEquals(2, game.screenState);
    }

    @Test
    public void soundScreenStepsVolumeByKeysAndArrowsAndTurnsMusicOffAtZero() throws Exception {
        touch(100, row(3));
        assertEquals(4, game.screenState);
        // Volume starts at 5 and steps by one, through game-action LEFT and RIGHT or touches near
        // the left and right edges at mid height. Two RIGHT steps from 4 end at 5, so 5 is the
        // top.
        assertEquals(5, privateField("volumeLevel"));
        press(action(Canvas.LEFT));
        assertEquals(4, privateField("volumeLevel"));
        touch(5, 160);
        assertEquals(3, privateField("volumeLevel"));
        touch(235, 160);
        assertEquals(4, privateField("volumeLevel"));
        press(action(Canvas.RIGHT), action(Canvas.RIGHT));
        assertEquals(5, privateField("volumeLevel"));
        // Six LEFT steps from 5 end at 0, so the sixth is refused. At 0 music turns off, and one
        // step up turns it back on.
        for (int i = 0; i < 6; i++) {
            press(action(Canvas.LEFT));
        }
        assertEquals(0, privateField("volumeLevel"));
        assertEquals(false, privateField("musicEnabled"));
        touch(235, 160);
        assertEquals(1, privateField("volumeLevel"));
        assertEquals(true, privateField("musicEnabled"));
        press(action(Canvas.FIRE));
        assertEquals(9, game.screenState);
        touch(100, row(3));
        press(POUND);
        assertEquals(9, game.screenState);
        touch(100, row(3));
        touch(230, 310);
        assertEquals(9, game.screenState);
    }

    @Test
    public void exitByMenuItemSixSavesEndsTheLoopAndDestroysTheMidlet() throws Exception {
        // UP wraps from item 2 to item 6, EXIT. On an empty store, exiting saves the level count
        // 1.
        press(UP, FIRE);
        waitFor(this::ended);
        assertEquals("1", stored());

        start();
        touch(100, row(5));
        waitFor(this::ended);
    }

    private Object privateField(String name) throws Exception {
        java.lang.reflect.Field field = GameBaseCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(game);
    }
}
