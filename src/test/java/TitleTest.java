/*
 * Starts the MIDlet, presses fire at the language chooser and waits for the title screen to be
 * current, then reads 13 characters at (21, 114) to see the prompt appear, vanish and return. It
 * then checks that song 0 is playing and that '*' leads to state 9.
 */
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the title's prompt blinks, song 0 plays, and any key opens the main menu. */
public class TitleTest {

    @Test
    public void promptBlinksAndAnyKeyOpensTheMenu() {
        Handset.start();
        Handset.press(Handset.FIRE);
        Handset.waitFor("the title", () -> Handset.num("subState") >= 25 && Handset.current() == Handset.screen);
        Handset.markFont();
        Handset.waitFor("the prompt", () -> Handset.text(21, 114, 13).equals("PRESS ANY KEY"));
        Handset.waitFor("the prompt wiped", () -> Handset.text(21, 114, 13).isEmpty());
        Handset.waitFor("the prompt again", () -> Handset.text(21, 114, 13).equals("PRESS ANY KEY"));
        assertTrue(Handset.playing(0));
        Handset.press('*');
        Handset.waitFor("the main menu", () -> Handset.num("screenState") == 9);
    }
}
