import org.junit.Test;

/** Job 15: the main menu's last item shows the exit screen, then the MIDlet is destroyed. */
public class ExitTest {

    @Test
    public void exitItemShowsTheExitScreenThenEnds() {
        Handset.start();
        Handset.toMainMenu();
        Handset.press(Handset.UP);
        Handset.press(Handset.FIRE);
        Handset.exits();
    }
}
