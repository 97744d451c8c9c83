/*
 * Application entry point that builds the game screen once, shows it on every start or resume, and
 * starts the game only on the first start.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class TopGun2 extends MIDlet {

    private GameScreen screen;
    private boolean started = true;
    static String appVersion;

    public TopGun2() {
        screen = new GameScreen(this);
        appVersion = "version " + this.getAppProperty("MIDlet-Version");
    }

    public void startApp() throws MIDletStateChangeException {
        Display.getDisplay(this).setCurrent(screen);
        // started keeps startApp from restarting the game when the application resumes after a
        // pause.
        if (started) {
            started = false;
            screen.startGame();
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        screen = null;
        System.gc();
        this.notifyDestroyed();
    }
}
