/*
 * Checks single game rules by calling GameScreen methods by name through Handset and asserting on
 * the fields they leave behind, with no game loop running. The class setup starts the MIDlet once
 * and waits for the strings the result screen draws; before each test a new GameScreen is built
 * and put in Handset.screen, so pools, scores and tables start fresh each time. Tests then set
 * fields, call one or a few methods in order and compare fields, pooled objects or drawn text
 * against worked numbers.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import javax.microedition.lcdui.Graphics;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on, each checked on a GameScreen of its own that no loop runs, set
 * up as a stage start sets it up: pilot 0 at (50, 100) with full energy and one bomb.
 */
public class RulesTest {

    @BeforeClass
    public static void start() {
        Handset.start();
        Handset.press(Handset.FIRE);
        // Fire is pressed at the language chooser, and entry 46 of the string table becomes
        // non-null only once strings are loaded, which the result screen's text check needs.
        Handset.waitFor("the English strings", () -> ((String[]) Handset.statics("LanguageMenu", "strings"))[46] != null);
    }

    @Before
    public void screen() {
        // A fresh screen per test, so no enemies, bullets, score or high scores carry over from
        // another test.
        Handset.screen = new GameScreen((TopGun2) Handset.midlet);
        ((Graphics) Handset.get("backGraphics")).translate(4, 0);
        Handset.call("newPilot", 0);
        Handset.call("loadFontsAndIcons");
        Handset.call("loadStageImages");
        // State 3 is the in-stage state that PlayTest also waits for; the pilot and images must be
        // loaded before the screen is treated as playing.
        Handset.set("screenState", 3);
        Handset.set("frame", 1);
    }

    static Object[] pool(String name) {
        return (Object[]) Handset.get(name);
    }

    /** Adds an enemy and returns its slot. */
    static int enemy(int type, int x, int y) {
        // Scans slots 17 down to 0 and returns the highest occupied one, so this is the new enemy
        // only when addEnemy places it above every enemy already present; throws if the pool is
        // empty.
        Handset.call("addEnemy", type, x, y);
        for (int slot = 17; slot >= 0; slot--)
            if (pool("enemies")[slot] != null)
                return slot;
        throw new AssertionError("no slot");
    }

    @Test
    public void steeringAcceleratesThenStopsAtTheEdges() {
        Handset.call("keyPressed", Handset.RIGHT);
        // From x = 50 the steps grow 2, 3, 4, 4, so speed rises by one each frame and stops rising
        // at 4.
        int[] xs = {52, 55, 59, 63};
        for (int x : xs) {
            Handset.call("movePlayer");
            assertEquals(x, Handset.num("pilot.x"));
        }
        Handset.call("keyReleased", Handset.RIGHT);
        // After release the ship still covers 3 pixels over two frames, 63 to 66, before direction
        // returns to 0.
        Handset.call("movePlayer");
        Handset.call("movePlayer");
        assertEquals(66, Handset.num("pilot.x"));
        assertEquals(0, Handset.num("pilot.direction"));

        Handset.set("pilot.x", 100);
        Handset.call("keyPressed", Handset.RIGHT);
        // Two steps from 100 would pass 101, but x is held at 101, the right edge; y is held at 0
        // the same way at the top.
        Handset.call("movePlayer");
        Handset.call("movePlayer");
        assertEquals(101, Handset.num("pilot.x"));
        Handset.set("pilot.y", 1);
        Handset.call("keyPressed", Handset.UP);
        Handset.call("movePlayer");
        assertEquals(0, Handset.num("pilot.y"));
    }

    @Test
    public void hitsCostEnergyUntilTheGameEnds() {
        // An enemy shot on the ship's hit box (54, 107, 11 x 11) costs its damage and goes.
        Handset.call("addBullet", 11, 58, 104, 12, false);
        Handset.call("checkPlayerCollisions");
        // Full energy 100 minus the shot's damage of 12 leaves 88.
        assertEquals(88, Handset.num("pilot.energy"));
        assertNull(pool("bullets")[0]);
        assertEquals(1, Handset.num("hitFlash"));
        // Touching an enemy costs 10 a frame and takes 20 from it; ground units never touch.
        int plane = enemy(2, 50, 100);
        // The type-19 unit sits on the ship too, yet energy drops only 10, so just the plane
        // counts.
        enemy(19, 50, 100);
        Handset.call("checkPlayerCollisions");
        assertEquals(78, Handset.num("pilot.energy"));
        // Health -14 after taking 20 means a type-2 plane starts with 6.
        assertEquals(-14, (int) (Integer) Handset.get(pool("enemies")[plane], "health"));
        Handset.call("clearGameObjects");
        // Invincible, energy stops at 0; otherwise below 0 ends the game.
        Handset.set("invincible", true);
        Handset.set("pilot.energy", -5);
        Handset.call("checkPlayerCollisions");
        assertEquals(0, Handset.num("pilot.energy"));
        // Invincibility clamps energy to 0 and leaves the state at 3; without it the state becomes
        // 4, game over.
        assertEquals(3, Handset.num("screenState"));
        Handset.set("invincible", false);
        Handset.set("pilot.energy", -1);
        Handset.call("checkPlayerCollisions");
        assertEquals(0, Handset.num("pilot.energy"));
        assertEquals(4, Handset.num("screenState"));
    }

    @Test
    public void carriersDropItemsThatTheShipPicksUp() {
        // Item 1 raises the weapon level (to 3 at most), 2 gives 30 energy (to 100 at most), 3 a bomb.
        Handset.set("pilot.level", 2);
        Handset.set("pilot.energy", 90);
        String[] fields = {"pilot.level", "pilot.energy", "pilot.bombs"};
        int[] modes = {1, 1, 2, 3};
        int[][] expected = {{3, 90, 1}, {3, 90, 1}, {3, 100, 1}, {3, 100, 2}};
        for (int item = 0; item < 4; item++) {
            int mode = modes[item];
            Handset.call("clearGameObjects");
            // clearGameObjects empties the pool, so the carrier lands in slot 0, which killEnemy
            // then kills; specialType comes out as 2 × mode − 1, giving 1, 1, 3, 5.
            Handset.call("addEnemyWithSpecial", 5, 10, 10, mode);
            Handset.call("killEnemy", 0);
            assertEquals(mode * 2 - 1, Handset.num("specialType"));
            for (int frame = 0; frame < 3; frame++)
                Handset.call("updateItem");
            assertEquals(4, Handset.num("specialPhase"));
            assertEquals(1, Handset.num("specialY"));
            // The item is moved onto the ship at (50, 100) so the collision check picks it up and
            // sets phase 5.
            Handset.set("specialX", 50);
            Handset.set("specialY", 100);
            Handset.call("checkPlayerCollisions");
            assertEquals(5, Handset.num("specialPhase"));
            for (int field = 0; field < 3; field++)
                assertEquals(fields[field], expected[item][field], Handset.num(fields[field]));
        }
    }

    @Test
    public void killsScoreByStageAndTheStageEndsWithItsBonus() {
        // stage, type, points: small craft, larger craft, boss pieces.
        int[][] kills = {{1, 0, 50}, {1, 4, 100}, {1, 9, 120}, {2, 19, 70}, {2, 15, 140}, {2, 38, 170},
            {3, 24, 100}, {3, 36, 200}, {3, 31, 700}};
        for (int[] kill : kills) {
            Handset.call("clearGameObjects");
            Handset.set("stage", kill[0]);
            int score = Handset.num("score");
            Handset.call("killEnemy", enemy(kill[1], 10, 10));
            assertEquals("stage " + kill[0] + " type " + kill[1], kill[2], Handset.num("score") - score);
        }
        // The counter starts at 0 on a fresh screen, so nine kills read 9.
        assertEquals(9, Handset.num("enemiesKilled"));
        Handset.call("clearGameObjects");
        Handset.set("score", 500);
        Handset.set("pilot.energy", 80);
        Handset.set("pilot.bombs", 2);
        Handset.set("enemiesKilled", 40);
        Handset.set("endTimer", 36);
        // endTimer 36 ends the stage: bonus 1600 is 80 energy × 10 plus 40 kills × 10 plus 2 bombs
        // × 200, then added to score 500 for 2100, and the state goes to 6, the result screen.
        Handset.call("updateStage");
        assertEquals(1600, Handset.num("bonus"));
        assertEquals(2100, Handset.num("score"));
        assertEquals(6, Handset.num("screenState"));
    }

    @Test
    public void resultScreenShowsTheKillPercentageOfTheStage() {
        Handset.markFont();
        int[][] results = {{1, 27, 50}, {2, 71, 100}, {3, 21, 33}};
        for (int[] result : results) {
            Handset.set("stage", result[0]);
            Handset.set("enemiesKilled", result[1]);
            Handset.call("drawStageResult");
            // Nine characters at (22, 81) must read KILLS followed by the whole-number percentage
            // for that stage's kill count.
            assertEquals("KILLS " + result[2], Handset.text(22, 81, 9));
        }
    }

    /** The score check of game over (state 4) or of the ending (16). */
    static void record(int score, int state) {
        Handset.set("score", score);
        Handset.set("screenState", state);
        Handset.call("recordHighScore");
    }

    @Test
    public void highScoresInsertAboveTiesAndDropTheBottomRow() {
        Handset.set("stage", 2);
        record(1500, 4);
        assertEquals(1, Handset.num("rankIndex"));
        assertEquals(21, Handset.num("screenState"));
        // The new 1500 goes in row 1, above the two older 1500 rows, which keep stage 3 and move
        // down; its name is set to AAA and the state goes from 4 to 21.
        assertArrayEquals(new short[] {2500, 1500, 1500, 1500, 1000, 800, 600, 400}, (short[]) Handset.get("highScores"));
        assertArrayEquals(new byte[] {3, 2, 3, 3, 2, 2, 2, 2}, (byte[]) Handset.get("highScoreStages"));
        byte[][] names = (byte[][]) Handset.get("highScoreNames");
        assertArrayEquals("AAA".getBytes(), names[1]);
        assertArrayEquals("GUN".getBytes(), names[2]);
        assertArrayEquals("GUZ".getBytes(), names[7]);

        // From the ending a tie with the bottom row takes it; below the bottom row nothing changes.
        record(400, 16);
        // From state 16 a score of 400 ties the bottom row and replaces it at index 7 with name
        // AAA, and the state becomes 19, name entry.
        assertEquals(7, Handset.num("rankIndex"));
        assertEquals(19, Handset.num("screenState"));
        assertArrayEquals("AAA".getBytes(), names[7]);
        record(399, 4);
        // rankIndex 100 marks no rank; the state goes to 13 and row 7 keeps its 400.
        assertEquals(100, Handset.num("rankIndex"));
        assertEquals(13, Handset.num("screenState"));
        assertEquals(400, ((short[]) Handset.get("highScores"))[7]);
    }

    @Test
    public void nameLettersWrapBothWays() {
        Handset.set("screenState", 19);
        Handset.set("rankIndex", 0);
        // Row 0, letter 0 is the one the keys change.
        Handset.set("menuIndex", 0);
        byte[] name = ((byte[][]) Handset.get("highScoreNames"))[0];
        // before, key, after: A-Z then 0-9, round both ways.
        int[][] steps = {{'A', Handset.UP, '9'}, {'0', Handset.UP, 'Z'}, {'9', Handset.DOWN, 'A'}, {'Z', Handset.DOWN, '0'}, {'M', Handset.DOWN, 'N'}};
        for (int[] step : steps) {
            name[0] = (byte) step[0];
            // UP steps backward and DOWN forward through A–Z then 0–9, wrapping at both ends.
            Handset.call("keyPressed", step[1]);
            assertEquals((char) step[0] + " then " + step[1], step[2], name[0]);
        }
    }

    @Test
    public void effectsUseAllTwentySlots() {
        for (int effect = 0; effect < 19; effect++)
            Handset.call("addEffect", 1, 0, 0);
        Handset.call("addEffect", 2, 0, 0);
        for (Object effect : pool("effects"))
            assertNotNull(effect);
        // Nineteen type-1 effects fill slots 0–18, so the type-2 effect takes slot 19 and its slot
        // is kept in pilot.bombSlot.
        assertEquals(19, Handset.num("pilot.bombSlot"));
    }

    @Test
    public void flyOutMovesTheShipOnEveryFrame() {
        int[] ys = {103, 105, 106, 106, 101, 93, 83, 71};
        for (int step = 0; step < ys.length; step++) {
            // endTimer is set directly each step, so the move depends on its value: from y = 100
            // the ship dips by 3, 2, 1, 0, then climbs by 5, 8, 10, 12.
            Handset.set("endTimer", 20 + step);
            Handset.call("movePlayer");
            assertEquals("endTimer " + (20 + step), ys[step], Handset.num("pilot.y"));
        }
    }

    @Test
    public void bossSidePiecesSweepTheirFans() {
        int[][] sweeps = {{9, 44, 39}, {10, 39, 44}};
        for (int[] sweep : sweeps) {
            int first = -1, last = -1, count = 0;
            // Frames 30 to 99 cover the side piece's firing window; only bullet types 30 to 45
            // count as fan shots.
            for (int frame = 30; frame < 100; frame++) {
                // A new piece each frame, so that the pool holds this frame's shots alone.
                Handset.call("clearGameObjects");
                Handset.call("addEnemyWithFrame", sweep[0], 33, 47, 0, 0);
                Handset.set("frame", frame);
                Handset.call("updateEnemy", 0);
                for (Object bullet : pool("bullets"))
                    if (bullet != null) {
                        int type = (Integer) Handset.get(bullet, "type");
                        if (type >= 30 && type <= 45) {
                            count++;
                            last = type;
                            if (first < 0)
                                first = type;
                        }
                    }
            }
            // Each piece fires 12 fan shots; type 9 sweeps from type 44 to 39, type 10 from 39 to
            // 44.
            assertEquals(12, count);
            assertEquals(sweep[1], first);
            assertEquals(sweep[2], last);
        }
    }
}
