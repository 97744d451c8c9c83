import org.junit.Test;

/** Job 13's key 3: from the pause menu straight to the exit screen, then the MIDlet ends. */
public class PauseExitTest {

    @Test
    public void keyThreeShowsTheExitScreen() {
        Handset.start();
        Handset.toMainMenu();
        Handset.startStage(0);
        Handset.press('#');
        Handset.press('3');
        Handset.exits();
    }
}
