/*
 * Ends a game on 3000 points, which ranks first, and edits the name: UP turns the first letter to
 * 9, DOWN the second to B, and after RIGHT twice and LEFT once two DOWNs make the third C. The
 * marked font then reads the letters and the 1ST 3000 PTS line.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** Job 8: three letters edited and moved between, confirmed on the arrow; the table is shown. */
public class NameEntryTest {

    @Test
    public void lettersMoveAndConfirmOnTheArrow() {
        Handset.start();
        Handset.toMainMenu();
        Handset.toNameEntry(3000);
        assertEquals(0, Handset.num("rankIndex"));
        Handset.press(Handset.UP);
        Handset.press(Handset.RIGHT);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.RIGHT);
        Handset.press(Handset.RIGHT);
        Handset.press(Handset.LEFT);
        Handset.press(Handset.DOWN);
        Handset.press(Handset.DOWN);
        Handset.markFont();
        Handset.waitFor("the letters on screen", () -> (Handset.text(41, 72, 1) + Handset.text(52, 72, 1) + Handset.text(63, 72, 1)).equals("9BC")
                && Handset.text(24, 31, 12).equals("1ST 3000 PTS"));
        // The first FIRE keeps state 19; only the second stores the name, moving the earlier first
        // entry, TOP, down to row 1.
        Handset.press(Handset.FIRE);
        assertEquals(19, Handset.num("screenState"));
        Handset.press(Handset.FIRE);
        assertEquals(20, Handset.num("screenState"));
        byte[][] names = (byte[][]) Handset.get("highScoreNames");
        assertArrayEquals("9BC".getBytes(), names[0]);
        assertArrayEquals("TOP".getBytes(), names[1]);
        assertEquals(3000, ((short[]) Handset.get("highScores"))[0]);
    }
}
