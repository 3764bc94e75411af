import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game played on GameBaseCanvas. Level n (1 to 30, held in levelCount) is a board of 5
 * columns by 7 rows; the player starts at column 0, row 0 and wins on cell n counted row by row.
 * Winning unlocks level n + 1 in the "SampleGame" record store.
 */
public class SampleGame extends GameBaseCanvas {
    private static final int COLUMNS = 5;
    private static final int ROWS = 7;
    private static final int LAST_LEVEL = 30;
    private static final int CELL = 26;
    private static final int BOARD_X = 55;
    private static final int BOARD_Y = 8;

    // loadLevels runs from the base constructor before these would be initialized, so none has an
    // initial value here.
    int playerX;
    int playerY;
    int goalX;
    int goalY;
    int stepX;
    int stepY;
    boolean won;

    public SampleGame(EMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Loads the on-screen arrows and sets them as a cross above the bottom row of buttons.
     */
    void loadLevels() {
        try {
            this.rightIcon = Image.createImage("/right3.png");
            this.leftIcon = Image.createImage("/left3.png");
            this.upIcon = Image.createImage("/up3.png");
            this.downIcon = Image.createImage("/down3.png");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int size = this.upIcon.getWidth();
        int centerX = this.getWidth() / 2;
        int middleY = this.getHeight() - 30 - 2 * size;
        this.upIconX = centerX - size / 2;
        this.upIconY = middleY - size;
        this.downIconX = centerX - size / 2;
        this.downIconY = middleY + size;
        this.leftIconX = centerX - size / 2 - size;
        this.leftIconY = middleY;
        this.rightIconX = centerX + size / 2;
        this.rightIconY = middleY;
    }

    void prepareLevel() {
        this.goalX = this.levelCount % COLUMNS;
        this.goalY = this.levelCount / COLUMNS;
    }

    public void resetGame() {
        this.playerX = 0;
        this.playerY = 0;
        this.stepX = 0;
        this.stepY = 0;
        this.won = false;
    }

    void loadSavedState() {
        this.levelCount = Integer.parseInt(this.savedLevels.elementAt(0).toString());
    }

    /**
     * Queues one step; after a win, any key starts the next level.
     */
    void handleKey(int keyCode) {
        if (this.won) {
            this.resetGame();
            this.prepareLevel();
            return;
        }

        int gameAction = this.getGameAction(keyCode);
        if (keyCode == Canvas.KEY_NUM2 || gameAction == Canvas.UP) {
            this.stepY = -1;
        } else if (keyCode == Canvas.KEY_NUM8 || gameAction == Canvas.DOWN) {
            this.stepY = 1;
        } else if (keyCode == Canvas.KEY_NUM4 || gameAction == Canvas.LEFT) {
            this.stepX = -1;
        } else if (keyCode == Canvas.KEY_NUM6 || gameAction == Canvas.RIGHT) {
            this.stepX = 1;
        }
    }

    void onKeyRepeat(int keyCode) {
        this.handleKey(keyCode);
    }

    void onKeyUp(int keyCode) {
    }

    /**
     * Applies the queued step, which the board's edge stops, and wins on the goal. run() has no
     * sleep of its own, so this one sets the frame rate.
     */
    void updateFrame() {
        if (!this.pauseActive && !this.won) {
            int x = this.playerX + this.stepX;
            int y = this.playerY + this.stepY;
            if (x >= 0 && x < COLUMNS && y >= 0 && y < ROWS) {
                this.playerX = x;
                this.playerY = y;
            }

            this.stepX = 0;
            this.stepY = 0;
            if (this.playerX == this.goalX && this.playerY == this.goalY) {
                if (this.levelCount < LAST_LEVEL) {
                    ++this.levelCount;
                }

                this.saveProgress();
                this.won = true;
            }
        }

        try {
            Thread.sleep(50L);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Writes levelCount into the first record, unless the store already holds more.
     */
    void saveProgress() {
        this.saveStore.open("SampleGame");
        Vector stored = this.saveStore.readLevels();
        if (stored.size() == 0 || Integer.parseInt(stored.elementAt(0).toString()) < this.levelCount) {
            this.saveStore.writeLevels(String.valueOf(this.levelCount));
        }

        this.saveStore.close();
    }

    void onPause() {
        this.stepX = 0;
        this.stepY = 0;
    }

    void releaseResources() {
        this.midlet.notifyDestroyed();
    }

    void drawGame(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        if (this.hideNotified) {
            this.drawQuitConfirm(g);
        } else if (this.resetPending) {
            this.drawResetConfirm(g);
        } else if (this.pauseActive) {
            this.drawBackScreen(g);
            this.drawPausePlay(g, 1);
        } else if (this.won) {
            this.drawWinScreen(g);
            this.drawMessage(g);
        } else {
            g.setColor(200, 200, 200);
            g.fillRect(BOARD_X, BOARD_Y, COLUMNS * CELL, ROWS * CELL);
            g.setColor(0, 160, 0);
            g.fillRect(BOARD_X + this.goalX * CELL + 2, BOARD_Y + this.goalY * CELL + 2, CELL - 4, CELL - 4);
            g.setColor(0, 0, 200);
            g.fillRect(BOARD_X + this.playerX * CELL + 4, BOARD_Y + this.playerY * CELL + 4, CELL - 8, CELL - 8);
            g.drawImage(this.rightIcon, this.rightIconX, this.rightIconY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.leftIcon, this.leftIconX, this.leftIconY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.upIcon, this.upIconX, this.upIconY, Graphics.TOP | Graphics.LEFT);
            g.drawImage(this.downIcon, this.downIconX, this.downIconY, Graphics.TOP | Graphics.LEFT);
            this.drawPausePlay(g, 0);
            g.drawImage(this.resetImage, this.getWidth() / 2, this.getHeight(), Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(this.menuImage, this.getWidth(), this.getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }
    }

    private void drawPausePlay(Graphics g, int frame) {
        this.pausePlaySprite.setFrame(frame);
        this.pausePlaySprite.setPosition(0, this.getHeight() - this.pausePlaySprite.getHeight());
        this.pausePlaySprite.paint(g);
    }
}
