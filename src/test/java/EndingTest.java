import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 14: after stage 3's result the ending scrolls to song 2, then the score goes to name entry. */
public class EndingTest {

    @Test
    public void endingScrollsThenNameEntry() {
        Handset.start();
        Handset.toMainMenu();
        Handset.startStage(0);
        // Stage 3's result screen, with a score that ranks.
        Handset.set("stage", 3);
        Handset.set("score", 2000);
        Handset.set("screenState", 6);
        Handset.press('0');
        Handset.waitFor("the ending", () -> Handset.num("screenState") == 16);
        assertTrue(Handset.playing(2));
        Handset.waitFor("the scroll", () -> Handset.num("subState") > 150);
        assertEquals(16, Handset.num("screenState"));
        Handset.waitFor("the name entry", () -> Handset.num("screenState") == 19);
        assertEquals(1, Handset.num("rankIndex"));
        assertEquals(2000, ((short[]) Handset.get("highScores"))[1]);
    }
}
