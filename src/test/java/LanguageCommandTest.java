/*
 * Moves the language chooser down three places by key, waiting each time until LanguageMenu's
 * static choice matches and animDown clears, then sends its Select command through the host's
 * commandAction. When the game screen shows the title, strings must hold the German texts.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

/** Job 2 by the chooser's commands: Select loads the highlighted language. */
public class LanguageCommandTest {

    @Test
    public void selectCommandLoadsTheHighlightedLanguage() {
        Handset.start();
        Displayable chooser = Handset.current();
        for (int language = 1; language <= 3; language++) {
            // A fresh local for each pass, because the lambda below may only capture an
            // effectively final variable and language changes every loop.
            int next = language;
            Handset.press(Handset.DOWN);
            Handset.waitFor("language " + next, () -> (Integer) Handset.statics("LanguageMenu", "choice") == next
                    && !(Boolean) Handset.get(chooser, "animDown"));
        }
        // The commands are relabelled just after choice moves.
        Handset.waitFor("German's Select", () -> ((Command) Handset.get(chooser, "cmdSelect")).getLabel().equals("Ausw."));
        Command select = (Command) Handset.get(chooser, "cmdSelect");
        Handset.display().commandAction(select, chooser);
        Handset.waitFor("the title", () -> Handset.current() == Handset.screen && Handset.num("subState") >= 25);
        String[] strings = (String[]) Handset.statics("LanguageMenu", "strings");
        assertEquals("pilot waehlen", strings[2]);
        assertEquals("spielen", strings[13]);
    }
}
