import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Job 6: a stage played through the loop and keys, with the boss brought forward in the script
 * and finished with bombs.
 */
public class PlayTest {

    static Object enemy(int type) throws Exception {
        for (Object enemy : (Object[]) Handset.get("enemies"))
            if (enemy != null && (Integer) Handset.get(enemy, "type") == type)
                return enemy;
        return null;
    }

    @Test
    public void stageOneThroughBossToStageTwo() throws Exception {
        Handset.start();
        Handset.toMainMenu();
        Handset.startStage(0);
        // Energy is GameOverTest's; here the ship outlives whatever the script fires at it.
        Handset.set("invincible", true);
        Handset.hold(Handset.RIGHT);
        Handset.waitFor("the right edge", () -> Handset.num("pilot.x") == 101);
        Handset.release(Handset.RIGHT);
        Handset.hold('4');
        Handset.waitFor("the left edge", () -> Handset.num("pilot.x") == 0);
        Handset.release('4');
        Handset.waitFor("the ship at rest", () -> Handset.num("pilot.direction") == 0);
        Handset.waitFor("autofire", () -> Handset.shotInFlight());
        Handset.waitFor("a kill", () -> Handset.num("enemiesKilled") > 0 && Handset.num("score") >= 50);
        Handset.press('7');
        assertEquals(0, Handset.num("pilot.bombs"));
        Handset.waitFor("the bomb's end", () -> !(Boolean) Handset.get("pilot.bombActive"));

        // On to the last quiet stretch before the boss; clouds already falling leave the screen
        // before frame 1300 drops their art.
        Handset.set("frame", 1180);
        Handset.waitFor("the boss", () -> enemy(9) != null && (Integer) Handset.get(enemy(9), "delay") > 40);
        Handset.set(enemy(9), "health", 1);
        Handset.set(enemy(10), "health", 1);
        Handset.set("pilot.bombs", 2);
        Handset.press('*');
        Handset.waitFor("the core", () -> enemy(8) != null && !(Boolean) Handset.get("pilot.bombActive"));
        assertEquals(2, Handset.num("killCount"));
        Handset.set(enemy(8), "health", 1);
        Handset.press('7');
        Handset.waitFor("the result screen", () -> Handset.num("screenState") == 6);
        assertEquals(4, Handset.num("killCount"));
        assertTrue("flown out", Handset.num("pilot.y") < -20);
        assertEquals(Handset.num("pilot.energy") * 10 + Handset.num("enemiesKilled") * 10, Handset.num("bonus"));

        Handset.press(Handset.FIRE);
        Handset.waitFor("stage 2", () -> Handset.num("stage") == 2 && Handset.num("screenState") == 3);
    }
}
