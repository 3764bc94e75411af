import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that the phone starts. It creates the game canvas once and shows it; the canvas
 * saves on hideNotify and ends the MIDlet itself on exit.
 */
public class EMidlet extends MIDlet {
    private SampleGame game;

    public void startApp() {
        if (this.game == null) {
            this.game = new SampleGame(this);
        }

        Display.getDisplay(this).setCurrent(this.game);
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
