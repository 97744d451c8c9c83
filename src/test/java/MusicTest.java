import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 17: each screen's song plays: title and menu 0, the stage 1, game over 4 (the ending's 2: EndingTest). */
public class MusicTest {

    @Test
    public void eachScreenPlaysItsSong() {
        Handset.start();
        Handset.toMainMenu();
        assertTrue(Handset.playing(0));
        Handset.startStage(1);
        assertTrue(Handset.playing(1));
        Handset.set("pilot.energy", -1);
        Handset.waitFor("game over's song", () -> Handset.num("screenState") == 4 && Handset.playing(4));
    }
}
