import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Job 12, with the MIDlet started from its jar as a phone starts it: three credits pages, the last
 * with the version from the jar's manifest, and the third key back to the menu.
 */
public class CreditsIT {

    @Test
    public void threePagesTheLastWithTheManifestVersion() {
        Handset.start("target/shooter.jar");
        Handset.toMainMenu();
        for (int press = 0; press < 4; press++)
            Handset.press(Handset.DOWN);
        Handset.press(Handset.FIRE);
        assertEquals(15, Handset.num("screenState"));
        Handset.markFont();
        String[] pages = {"COPYRIGHT 2004", "PRODUCER", "VERSION 1 0 0"};
        for (String page : pages) {
            Handset.waitFor("the page " + page, () -> Handset.text(6, 26, 14).equals(page));
            Handset.press('9');
        }
        assertEquals(9, Handset.num("screenState"));
    }
}
