/*
 * Wraps the language chooser both ways by key, UP from choice 0 to 4 and DOWN back to 0, then
 * moves to 1 with the digit key 8, each time waiting for the chooser's toEnd, toStart or animDown
 * flag to clear. FIRE then loads French, checked in three entries of strings.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 2 by keys: the chooser wraps both ways, and the centre key loads the highlighted language. */
public class LanguageKeyTest {

    static int choice() {
        return (Integer) Handset.statics("LanguageMenu", "choice");
    }

    @Test
    public void wrapsAndLoadsTheHighlightedLanguage() {
        Handset.start();
        Handset.press(Handset.UP);
        Handset.waitFor("the wrap to the last language", () -> choice() == 4 && !(Boolean) Handset.get(Handset.current(), "toEnd"));
        Handset.press(Handset.DOWN);
        Handset.waitFor("the wrap to the first language", () -> choice() == 0 && !(Boolean) Handset.get(Handset.current(), "toStart"));
        Handset.press('8');
        Handset.waitFor("French", () -> choice() == 1 && !(Boolean) Handset.get(Handset.current(), "animDown"));
        Handset.press(Handset.FIRE);
        Handset.waitFor("the title", () -> Handset.current() == Handset.screen && Handset.num("subState") >= 25);
        String[] strings = (String[]) Handset.statics("LanguageMenu", "strings");
        assertEquals("choix du pilote", strings[2]);
        assertEquals("jouer", strings[13]);
        assertEquals("MUSIQUE", strings[46]);
        // Same object, not just equal text: menuTitle must hold the very String stored at index 2.
        assertSame(strings[2], Handset.statics("GameScreen", "menuTitle"));
    }
}
