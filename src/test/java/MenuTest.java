/*
 * Runs both tests on one MIDlet started once, so each must end on the main menu (state 9) for the
 * next. choose steps the menu to an item and checks the screen its FIRE opens, and the table and
 * help pages are read back through the marked font.
 */
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** Jobs 4, 9 and 11: the main menu and the screens that a key closes. Each test starts and ends on the menu. */
public class MenuTest {

    @BeforeClass
    public static void start() {
        Handset.start();
        Handset.toMainMenu();
    }

    /**
     * Only DOWN is pressed, which is enough because the menu wraps from 5 to 0, so any item from 0
     * to 5 is reached.
     */
    static void choose(int item, int screen) {
        while (Handset.num("menuIndex") != item)
            Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        assertEquals(screen, Handset.num("screenState"));
    }

    @Test
    public void sixItemsWrapAndEachOpensItsScreen() {
        Handset.set("menuIndex", 0);
        Handset.press(Handset.UP);
        assertEquals(5, Handset.num("menuIndex"));
        Handset.press(Handset.DOWN);
        assertEquals(0, Handset.num("menuIndex"));
        choose(1, 20);
        Handset.press('1');
        choose(2, 14);
        // In options, UP from the first item wraps to the last, which leaves for the main menu, as
        // OptionsTest shows.
        Handset.press(Handset.UP);
        Handset.press(Handset.FIRE);
        choose(3, 10);
        Handset.press('1');
        choose(4, 15);
        for (int page = 0; page < 3; page++)
            Handset.press('1');
        assertEquals(9, Handset.num("screenState"));
        choose(0, 11);
        Handset.press(Handset.FIRE);
        Handset.waitFor("play", () -> Handset.num("screenState") == 3);
        // # pauses the stage and 2 leaves the pause menu for the main menu.
        Handset.press('#');
        Handset.press('2');
        Handset.waitFor("the main menu", () -> Handset.num("screenState") == 9);
    }

    @Test
    public void highScoresShowTheTableOfEight() {
        choose(1, 20);
        Handset.markFont();
        byte[][] names = (byte[][]) Handset.get("highScoreNames");
        short[] scores = (short[]) Handset.get("highScores");
        for (int row = 0; row < 8; row++) {
            int y = 31 + row * 10;
            // Each row is compared as rank, three-letter name, ST with the stage, and score, read
            // at x 8, 20, 44 and 79 on y 31, 41 and so on; text trims spaces, so a score under
            // five digits still matches.
            String line = (row + 1) + " " + new String(names[row], 0, 3) + " ST" + ((byte[]) Handset.get("highScoreStages"))[row] + " " + scores[row];
            Handset.waitFor("row " + line, () -> (Handset.text(8, y, 1) + " " + Handset.text(20, y, 3) + " " + Handset.text(44, y, 3) + " "
                    + Handset.text(79, y, 5)).equals(line));
        }
        Handset.press(Handset.FIRE);
        assertEquals(9, Handset.num("screenState"));
    }

    @Test
    public void helpShowsItsPageUntilAKey() {
        choose(3, 10);
        Handset.markFont();
        Handset.waitFor("the help page", () -> Handset.text(8, 36, 17).equals("MOVE WITH 2 4 6 8"));
        Handset.press(Handset.LEFT);
        assertEquals(9, Handset.num("screenState"));
    }
}
