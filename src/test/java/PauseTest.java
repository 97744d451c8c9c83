import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * Job 13: # or the game being hidden pauses; the menu's items and keys 1, 2 and # act; resuming
 * after the game was hidden brings the stage's song back, also once it has played a while, and so
 * does the options' music switch after the game was hidden and left for the main menu.
 */
public class PauseTest {

    static void pressIn(int key, int state) {
        Handset.press(key);
        assertEquals(state, Handset.num("screenState"));
    }

    /** A call comes in: another screen hides the game, which pauses; then the game is shown again. */
    static void hide() {
        Display.getDisplay(Handset.midlet).setCurrent(new Form("call"));
        Handset.waitFor("the pause menu", () -> Handset.num("screenState") == 12 && (Boolean) Handset.get("hidden"));
        assertEquals(-1, Handset.num("currentSong"));
        Display.getDisplay(Handset.midlet).setCurrent((GameScreen) Handset.screen);
        Handset.waitFor("the game shown again", () -> Handset.current() == Handset.screen);
    }

    @Test
    public void pauseMenuResumesAndLeaves() {
        Handset.start();
        Handset.toMainMenu();
        Handset.startStage(0);
        // The stage's song plays longer than five seconds first (a frame takes 60 ms or more).
        Handset.set("invincible", true);
        Handset.waitFor("six seconds of play", () -> Handset.num("frame") > 100);
        pressIn('#', 12);
        Handset.press(Handset.UP);
        assertEquals(2, Handset.num("menuIndex"));
        Handset.press(Handset.DOWN);
        assertEquals(0, Handset.num("menuIndex"));
        pressIn('1', 3);
        pressIn('#', 12);
        pressIn('#', 3);

        hide();
        pressIn(Handset.FIRE, 3);
        Handset.waitFor("the stage's song", () -> Handset.playing(1));
        assertFalse((Boolean) Handset.get("hidden"));

        // Hidden once more, then on to the main menu: the options' music switch plays song 0.
        hide();
        Handset.press('2');
        Handset.waitFor("the main menu", () -> Handset.num("screenState") == 9);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.DOWN);
        pressIn(Handset.FIRE, 14);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        Handset.press(Handset.FIRE);
        Handset.waitFor("the menu's song", () -> Handset.playing(0));
    }
}
