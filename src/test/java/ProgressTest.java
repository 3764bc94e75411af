import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Job 13: the unlocked count lasts a restart, with the record store kept on file. */
public class ProgressTest extends GameDriver {
    @Override
    public void start() throws Exception {
        File store = new File(System.getProperty("user.home"), ".microemulator/suite-null/SampleGame.rs");
        store.delete();
        start("file");
    }

    @Test
    public void unlockedLevelIsStillUnlockedAfterARestart() throws Exception {
        playLevelOne();
        press(RIGHT);
        waitFor(() -> game.won);
        exit();

        start("file");
        openLevelSelect();
        assertEquals(2, game.levelCount);
    }
}
