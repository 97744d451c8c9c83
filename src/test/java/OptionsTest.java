/*
 * Opens options from main menu item 2 and flips autofire off, then music off and on again,
 * checking that song 0 stops and restarts, before leaving by the item below music. A second visit
 * flips autofire back on and leaves by UP and FIRE, which restores the saved false.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;

/** Job 10: autofire and music switch; OK keeps the change, cancel restores it. */
public class OptionsTest {

    @Test
    public void okKeepsAndCancelRestores() {
        Handset.start();
        Handset.toMainMenu();
        Handset.press(Handset.DOWN);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        assertEquals(14, Handset.num("screenState"));
        Handset.press(Handset.FIRE);
        assertFalse((Boolean) Handset.get("autofireEnabled"));
        Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        assertFalse((Boolean) Handset.get("musicEnabled"));
        assertFalse(Handset.song(0).getState() == Player.STARTED);
        Handset.press(Handset.FIRE);
        assertTrue(Handset.playing(0));
        Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        assertEquals(9, Handset.num("screenState"));
        assertFalse((Boolean) Handset.get("savedAutofireEnabled"));

        // The main menu still highlights options, and the options cursor starts again on autofire,
        // as the flip to true shows.
        Handset.press(Handset.FIRE);
        assertEquals(14, Handset.num("screenState"));
        Handset.press(Handset.FIRE);
        assertTrue((Boolean) Handset.get("autofireEnabled"));
        Handset.press(Handset.UP);
        Handset.press(Handset.FIRE);
        assertEquals(9, Handset.num("screenState"));
        assertFalse((Boolean) Handset.get("autofireEnabled"));
        assertFalse((Boolean) Handset.get("savedAutofireEnabled"));
    }
}
