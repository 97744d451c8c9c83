import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 1: the host starts the MIDlet; the intro runs, then the language chooser shows. */
public class StartTest {

    @Test
    public void introThenLanguageChooser() {
        long begun = System.currentTimeMillis();
        Handset.start();
        // The logo sweep alone takes 37 frames of 100 ms.
        assertTrue(System.currentTimeMillis() - begun > 3700);
        assertEquals(8, Handset.num("screenState"));
        assertEquals(24, Handset.num("subState"));
        assertTrue((Boolean) Handset.get("introShown"));
        assertNull(Handset.get("logoImage"));
    }
}
