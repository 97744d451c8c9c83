/*
 * From pilot select, each of LEFT, UP, RIGHT, DOWN and the digit 6 flips menuIndex between the two
 * pilots from 0, so the expected 1 - press % 2 runs 1, 0, 1, 0, 1. Key 5 then starts stage 1 with
 * pilot 1, the one last shown.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 5: any direction switches between the two pilots; fire starts stage 1 with the one shown. */
public class PilotSelectTest {

    @Test
    public void directionsSwitchAndFireStartsStageOne() {
        Handset.start();
        Handset.toMainMenu();
        Handset.press(Handset.FIRE);
        assertEquals(11, Handset.num("screenState"));
        int[] keys = {Handset.LEFT, Handset.UP, Handset.RIGHT, Handset.DOWN, '6'};
        for (int press = 0; press < keys.length; press++) {
            Handset.press(keys[press]);
            assertEquals(1 - press % 2, Handset.num("menuIndex"));
        }
        Handset.press('5');
        Handset.waitFor("play", () -> Handset.num("screenState") == 3);
        assertEquals(1, Handset.num("pilot.index"));
        assertEquals(1, Handset.num("stage"));
    }
}
