import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 7: a hit that takes the energy below 0 ends the game; a score that does not rank goes back to the menu. */
public class GameOverTest {

    @Test
    public void energyBelowZeroEndsTheGame() {
        Handset.start();
        Handset.toMainMenu();
        Handset.startStage(0);
        Handset.set("pilot.energy", 5);
        // An enemy shot (type 11, 12 damage) that moves onto the ship at (50, 100) next frame.
        Handset.call("addBullet", 11, 62, 100, 12, false);
        Handset.waitFor("game over and its song", () -> Handset.num("screenState") == 4 && Handset.playing(4));
        assertEquals(0, Handset.num("pilot.energy"));
        Handset.markFont();
        Handset.waitFor("the game over lines", () -> Handset.text(33, 50, 9).equals("GAME OVER")
                && Handset.text(21, 70, 13).equals("PRESS ANY KEY"));
        Handset.press('0');
        Handset.waitFor("the main menu", () -> Handset.num("screenState") == 9);
        assertEquals(100, Handset.num("rankIndex"));
    }
}
