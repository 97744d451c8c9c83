import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 6's manual fire: with autofire off a press fires a burst, also after a burst was cut short. */
public class FireTest {

    @Test
    public void firePressShootsAfterACutShortBurst() {
        Handset.start();
        Handset.toMainMenu();
        Handset.autofireOff();
        Handset.startStage(0);
        Handset.waitFor("the first volley's frame", () -> Handset.num("frame") > 3);
        // Fire, and pause before the burst's three frames are over.
        Handset.display().keyPressed('5');
        Handset.press('#');
        assertTrue("burst cut short", Handset.num("fireCount") > 0);
        Handset.press('2');
        Handset.waitFor("the main menu", () -> Handset.num("screenState") == 9);
        Handset.startStage(0);
        Handset.waitFor("the first volley's frame", () -> Handset.num("frame") > 3);
        Handset.press('5');
        Handset.waitFor("a shot in flight", () -> Handset.shotInFlight());
    }
}
