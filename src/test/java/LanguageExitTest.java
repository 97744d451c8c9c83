import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Job 2's Exit command: the right soft key's command quits through the exit screen. */
public class LanguageExitTest {

    @Test
    public void exitCommandShowsTheExitScreen() {
        Handset.start();
        Displayable chooser = Handset.current();
        Handset.display().commandAction((Command) Handset.get(chooser, "cmdExit"), chooser);
        Handset.exits();
    }
}
