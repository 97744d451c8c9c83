/*
 * Shows a language picker on a full-screen canvas in which five names scroll vertically through a
 * highlight bar, with each move animated over several repaints. Choosing a name reads 47 UTF
 * strings from a matching resource into the shared strings array. keyPressed stores raw key codes,
 * and soft-key commands set static flags. A caller must call pollInput repeatedly: it turns the
 * stored key into an animation flag or a result, and it requests repaints. Each paint advances the
 * running animation and, once the animation completes, updates choice and relabels the soft keys.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Relies on paint running between polls: the animation flags only progress inside paint, so
 * without refresh calls a started move never finishes and key input stays blocked.
 */
public class LanguageMenu
        extends Canvas
        implements CommandListener {
// menu specific:

        public int menuItemY = 0;
        /**
         * Row spacing in pixels, set to 22 in the constructor; it is also the offset one animated
         * step must reach before choice changes.
         */
        public int menuIncrementY = 0;
        /**
         * Pixel offset of the list during an animation; it grows by 4 per frame for single moves
         * and by 11 for wraps, and returns to 0 whenever a row is passed.
         */
        public int animStep = 0;
        Font menuFont;
        int menuX = 0;
        int fontHeight = 0;
        int screenHeight = 0;
        int screenWidth = 0;
        public boolean isPaused = false;
        /**
         * Index shared by english, selL, exitL and loadLangData; the key handling only moves it
         * within 0 to english.length - 1.
         */
        public static int choice = 0;
        /**
         * Rows passed so far during a wrap; the wrap ends once this reaches english.length - 1.
         */
        public int animCount = 0;
        public boolean animDown = false;
        public boolean animUp = false;
        /**
         * Wrap flags: toEnd scrolls from the first row down to the last, and toStart scrolls from
         * the last row back to the first, passing every row in between.
         */
        public boolean toEnd = false;
        public boolean toStart = false;
        public final int GAME_NONE = 0;
        /**
         * The left soft key is bound as a fire key and the right soft key as the escape key below.
         */
        public final int KEY_SOFT_LEFT = -6;
        public final int KEY_SOFT_RIGHT = -7;
// key bindings:
        public final int[] upKeys;
        /**
         * Each binding pairs the device code of a game action with a keypad character, and both
         * are compared directly against the raw code stored by keyPressed.
         */
        public final int[] downKeys;
        public final int[] fireKeys;
        public final int[] escKeys;
        /**
         * Last raw key code seen, where 0 means none; only the up and down handling resets it to
         * 0.
         */
        public int pressedKey = GAME_NONE;
        Command cmdSelect, cmdExit;
        /**
         * Set by commandAction and checked by pollInput ahead of any key code.
         */
        public static boolean selectPressed = false;
        public static boolean exitPressed = false;
    // string store:
        public static String[] strings = new String[47];
        /**
         * Names shown in the menu, one per language; their order fixes the index used by selL,
         * exitL and the switch in loadLangData.
         */
        static String[] english = {
                    "English",
                    "Francais",
                    "Italiano",
                    "Deutsch",
                    "Espa\u00f1ol",
                };
        /**
         * Soft-key labels indexed by choice, so each array needs an entry for every name in
         * english.
         */
        static String[] selL = {"Select", "Select.","Selez.","Ausw.","Selec."};
        static String[] exitL = {  "Exit", "Quitt.","Uscire","Verl.", "Salir"};
        static String[] dirs = {
            "English_utf.txt",
            "French_utf.txt",
            "Italian_utf.txt",
            "German_utf.txt",
            "Spanish_utf.txt"
        };

        /**
         * Fixes the layout from the canvas size at construction and measures the widest name to
         * size the highlight bar. For example, a 176x208 screen puts menuItemY at 94, and a widest
         * name of 80 pixels gives menuX = 48.
         */
        LanguageMenu() {
                screenHeight = this.getHeight();
                screenWidth = this.getWidth();
                menuIncrementY = 22;
                menuItemY = screenHeight / 2 - 10;
                int widestName = 0;
                menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // menu text X is centre justified:
                for (int l = 0; l < english.length; l++) { if (menuFont.stringWidth (english[l]) > widestName) widestName = menuFont.stringWidth (english[l]); }
                menuX = (screenWidth - widestName) / 2;
                fontHeight = menuFont.getHeight();

                // getKeyCode turns game actions into this device's codes, so the arrays hold
                // values comparable with keyPressed.
                upKeys = new int[]{ this.getKeyCode(Canvas.UP), '2'};
                downKeys = new int[]{ this.getKeyCode(Canvas.DOWN), '8'};
                fireKeys = new int[]{ KEY_SOFT_LEFT, this.getKeyCode(Canvas.FIRE), '5' };
                escKeys = new int[]{ KEY_SOFT_RIGHT };
                // Adds the first Select/Exit pair, labelled for the initial choice, before this
                // canvas is registered as their listener.
                updateCommands();
                this.setCommandListener(this);
        }


        /**
         * Draws the highlight bar, then the list (animated or still), then the scroll arrows; any
         * exception is printed and the frame keeps what was drawn so far.
         */
        public void paint(Graphics canvas) {
                try {
                        canvas.setFont(menuFont);
                        canvas.setColor(0x000000);
                        canvas.fillRect(0, 0, screenWidth, screenHeight);
                        canvas.setColor(0xffffff);
                        // A white rounded bar with a black bar inset by one pixel leaves a
                        // one-pixel outline around the selected row. The width is symmetric about
                        // the centre: with menuX 48 the outer bar starts at x 33 and is 176 - 66 =
                        // 110 wide.
                        canvas.fillRoundRect(menuX - 15, menuItemY - 2, screenWidth - 2 * (menuX - 15), fontHeight + 2, 10, 10);
                        canvas.setColor(0x000000);
                        canvas.fillRoundRect(menuX - 14, menuItemY - 1, screenWidth - 2 * (menuX - 14), fontHeight, 10, 10);
// animate languages if neccessary:
// UP:
                        if (animUp) {
                                // The move finishes when animStep reaches 22. With steps of 4,
                                // frames are drawn at offsets 0 to 20 and the seventh frame sees
                                // 24. Because choice changes only at that point, the labels switch
                                // at the end of the move.
                                if (animStep >= menuIncrementY) {
                                        animStep = 0;
                                        animUp = false;
                                        choice--;
                                        updateCommands();
                                } else {
                                        // Adding animStep shifts every row down, so the row above
                                        // choice slides toward the bar. For example, with choice 2
                                        // and step 20, row 1 is drawn at menuItemY - 2.
                                        int targetY = menuItemY - choice * menuIncrementY + animStep;
                                        for (int j = 0; j < english.length; j++) {
                                                // Shades blend between the still-state greys: the
                                                // selected row fades from 0xff while its upper
                                                // neighbour brightens from 0xa7. At step 20 these
                                                // reach 0xaf and 0xf7.
                                                if (j == choice) { canvas.setColor(0xff - 4 * animStep, 0xff - 4 * animStep, 0xff - 4 * animStep);}
                                                if (j - choice == -1) {canvas.setColor(0xa7 + 4 * animStep, 0xa7 + 4 * animStep, 0xa7 + 4 * animStep);}
                                                if (j - choice == 1) {canvas.setColor(0xa7 - 4 * animStep, 0xa7 - 4 * animStep, 0xa7 - 4 * animStep);}
                                                if (j - choice == -2) {canvas.setColor(0x4f + 4 * animStep, 0x4f + 4 * animStep, 0x4f + 4 * animStep);}
                                                if (j - choice == 2) {
                                                        // Clamped because at step 20 the value 0x4f - 80 is
                                                        // -1, and setColor rejects components below 0.
                                                        int frmi = 0x4f - 4 * animStep;
                                                        if (frmi >= 0) {  canvas.setColor(frmi, frmi, frmi); } else {canvas.setColor(0, 0, 0);}
                                                }
                                                // Only rows within two of choice are drawn, which
                                                // matches the five colour cases above.
                                                if (Math.abs(j - choice) <= 2) {
                                                        canvas.drawString(english[j], screenWidth / 2, targetY + j * menuIncrementY, Graphics.HCENTER | Graphics.TOP);
                                                }
                                        }
                                        animStep += 4;
                                }
                        }
// DOWN:
                        if (animDown) {
                                // Mirror of the up move: subtracting animStep lifts the rows so
                                // the row below slides into the bar, and choice grows once the
                                // offset reaches 22.
                                if (animStep >= menuIncrementY) {
                                        animStep = 0;
                                        animDown = false;
                                        choice++;
                                        updateCommands();
                                } else {
                                        int targetY = menuItemY - choice * menuIncrementY - animStep;
                                        for (int j = 0; j < english.length; j++) {
                                                if (j == choice) {
                                                        canvas.setColor(0xff - 4 * animStep, 0xff - 4 * animStep, 0xff - 4 * animStep);
                                                }
                                                if (j - choice == 1) {
                                                        canvas.setColor(0xa7 + 4 * animStep, 0xa7 + 4 * animStep, 0xa7 + 4 * animStep);
                                                }
                                                if (j - choice == -1) {
                                                        canvas.setColor(0xa7 - 4 * animStep, 0xa7 - 4 * animStep, 0xa7 - 4 * animStep);
                                                }
                                                if (j - choice == 2) {
                                                        canvas.setColor(0x4f + 4 * animStep, 0x4f + 4 * animStep, 0x4f + 4 * animStep);
                                                }
                                                if (j - choice == -2) {
                                                        int frmi = 0x4f - 4 * animStep;
                                                        if (frmi >= 0) {
                                                                canvas.setColor(frmi, frmi, frmi);
                                                        } else {
                                                                canvas.setColor(0, 0, 0);
                                                        }
                                                }
                                                if (Math.abs(j - choice) <= 2) {
                                                        canvas.drawString(english[j], screenWidth / 2, targetY + j * menuIncrementY, Graphics.HCENTER | Graphics.TOP);
                                                }
                                        }
                                        animStep += 4;
                                }
                        }
// wrap from the first language to the last one:
                        if (toEnd) {
                                // The wrap runs as a chain of single-row steps; with five names it
                                // stops when animCount reaches 4 and then pins choice to the last
                                // index.
                                if (animCount >= english.length - 1) {
                                        animCount = 0;
                                        animStep = 0;
                                        toEnd = false;
                                        choice = english.length - 1;
                                        updateCommands();
                                } else {
                                        // With steps of 11, each row is drawn at offsets 0 and 11.
                                        // The third frame sees 22, so it moves choice on by one
                                        // and draws the next row at offset 0 in the same paint.
                                        if (animStep >= menuIncrementY) {
                                                animStep = 0;
                                                choice++;
                                                animCount++;
                                                updateCommands();
                                        }
                                        int targetY = menuItemY - choice * menuIncrementY - animStep;
                                        for (int j = 0; j < english.length; j++) {
                                                if (j == choice) { canvas.setColor(0xff - 4 * animStep, 0xff - 4 * animStep, 0xff - 4 * animStep); }
                                                if (j - choice == 1) { canvas.setColor(0xa7 + 4 * animStep, 0xa7 + 4 * animStep, 0xa7 + 4 * animStep);}
                                                if (j - choice == -1) { canvas.setColor(0xa7 - 4 * animStep, 0xa7 - 4 * animStep, 0xa7 - 4 * animStep);}
                                                if (j - choice == 2) { canvas.setColor(0x4f + 4 * animStep, 0x4f + 4 * animStep, 0x4f + 4 * animStep);}
                                                if (j - choice == -2) {
                                                        int frmi = 0x4f - 4 * animStep;
                                                        if (frmi >= 0) {
                                                                canvas.setColor(frmi, frmi, frmi);
                                                        } else {
                                                                canvas.setColor(0, 0, 0);
                                                        }
                                                }
                                                if (Math.abs(j - choice) <= 2) {
                                                        canvas.drawString(english[j], screenWidth / 2, targetY + j * menuIncrementY, Graphics.HCENTER | Graphics.TOP);
                                                }
                                        }
                                        // At step 11 the darkest shade is 0x4f - 44, which is
                                        // still positive, so the clamp is not reached during
                                        // wraps.
                                        animStep += 11;
                                }
                        }
// wrap from the last language to the first one:
                        if (toStart) {
                                // Same as toEnd in the other direction: choice counts down from
                                // the last row and ends pinned at 0.
                                if (animCount >= english.length - 1) {
                                        animCount = 0;
                                        animStep = 0;
                                        toStart = false;
                                        choice = 0;
                                        updateCommands();
                                } else {
                                        if (animStep >= menuIncrementY) {
                                                animStep = 0;
                                                choice--;
                                                animCount++;
                                                updateCommands();
                                        }
                                        int targetY = menuItemY - choice * menuIncrementY + animStep;
                                        for (int j = 0; j < english.length; j++) {
                                                if (j == choice) { canvas.setColor(0xff - 4 * animStep, 0xff - 4 * animStep, 0xff - 4 * animStep);}
                                                if (j - choice == -1) { canvas.setColor(0xa7 + 4 * animStep, 0xa7 + 4 * animStep, 0xa7 + 4 * animStep);}
                                                if (j - choice == 1) {canvas.setColor(0xa7 - 4 * animStep, 0xa7 - 4 * animStep, 0xa7 - 4 * animStep);}
                                                if (j - choice == -2) {canvas.setColor(0x4f + 4 * animStep, 0x4f + 4 * animStep, 0x4f + 4 * animStep);}
                                                if (j - choice == 2) {
                                                        int frmi = 0x4f - 4 * animStep;
                                                        if (frmi >= 0) {
                                                                canvas.setColor(frmi, frmi, frmi);
                                                        } else {
                                                                canvas.setColor(0, 0, 0);
                                                        }
                                                }
                                                if (Math.abs(j - choice) <= 2) { canvas.drawString(english[j], screenWidth / 2, targetY + j * menuIncrementY, Graphics.HCENTER | Graphics.TOP);}
                                        }
                                        animStep += 11;
                                }
                        }
// draw language options without animation:
                        if (!animDown && !animUp && !toStart && !toEnd) {
                                // Row j lands at menuItemY + (j - choice) * 22, which keeps the
                                // chosen row inside the bar. For example, choice 3 puts row 1 at
                                // menuItemY - 44.
                                int targetY = menuItemY - choice * menuIncrementY;
                                for (int j = 0; j < english.length; j++) {
                                        if (j == choice) {
                                                canvas.setColor(0xff, 0xff, 0xff); // selected

                                        }
                                        if (Math.abs(j - choice) == 1) { canvas.setColor(0xa7, 0xa7, 0xa7); }
                                        if (Math.abs(j - choice) == 2) {canvas.setColor(0x4f, 0x4f, 0x4f);}
                                        if (Math.abs(j - choice) <= 2) {
                                                canvas.drawString(english[j], screenWidth / 2, targetY + j * menuIncrementY,
                                                        Graphics.HCENTER | Graphics.TOP);
                                        }
                                }
                        }
        //triangles
        // up
                        if (choice > 0) {
                                // Chevrons two pixels thick near the top and bottom edges show
                                // that rows exist beyond choice in that direction.
                                canvas.setColor(0xffffff);
                                canvas.drawLine(screenWidth / 2 - 5, 10, screenWidth / 2, 5);
                                canvas.drawLine(screenWidth / 2 - 5, 9, screenWidth / 2, 4);
                                canvas.drawLine(screenWidth / 2 + 5, 10, screenWidth / 2, 5);
                                canvas.drawLine(screenWidth / 2 + 5, 9, screenWidth / 2, 4);
                        }
        // down
                        if (choice < english.length - 1) {
                                canvas.setColor(0xffffff);
                                canvas.drawLine(screenWidth / 2 - 5, screenHeight - 10, screenWidth / 2, screenHeight - 5);
                                canvas.drawLine(screenWidth / 2 - 5, screenHeight - 11, screenWidth / 2, screenHeight - 6);
                                canvas.drawLine(screenWidth / 2 + 5, screenHeight - 10, screenWidth / 2, screenHeight - 5);
                                canvas.drawLine(screenWidth / 2 + 5, screenHeight - 11, screenWidth / 2, screenHeight - 6);
                        }
                } catch (Exception ex) {
                        ex.printStackTrace();
                }
        }

        // returns 0 = nothing chosen, 1 = language selected, 2 = exit
        public int pollInput() {
                // While hidden, this method neither reads keys nor requests repaints.
                if (isPaused) { return GAME_NONE; }
                // Soft-key commands are honoured even mid-animation and use choice as it stands,
                // which during a move is still the row being left.
                if (selectPressed) {
                        loadLangData(choice);
                        return 1;
                }
                if (exitPressed) {
                        return 2;
                }
                // While a move runs only a repaint is requested, since that is what advances the
                // animation; the stored key waits.
                if (animDown || animUp || toStart || toEnd) { refresh(); return GAME_NONE; }
                // pollIntKeys returns 0 both after starting a move and when no key is pending, so
                // both cases repaint.
                switch (pollIntKeys()) {
                        case GAME_NONE:
                                refresh();
                                return GAME_NONE;
                        case 1:
                                loadLangData(choice);
                                return 1;
                        case 2:
                                return 2;
                        default:
                                System.out.println("Error polling language keys - quiting");
                                return 2;
                }
        }

        /**
         * Up and down keys set an animation flag and consume the key. Fire keys return 1 and
         * escape keys return 2 without clearing pressedKey. Unmatched codes return 0 and stay
         * stored.
         */
        public int pollIntKeys() {
                // A key pressed during a move stays in pressedKey and takes effect once the move
                // ends.
                if (   animDown || animUp ||  toStart || toEnd ) { return GAME_NONE; }
                if (pressedKey == GAME_NONE) { return GAME_NONE; }
                for (int i = 0; i < upKeys.length; i++) {
                        if (upKeys[i] == pressedKey) {
                                if (choice > 0) {
                                        animUp = true;
                                } else { toEnd = true;}
                                pressedKey = 0;
                                return GAME_NONE;
                        }
                }
                for (int i = 0; i < downKeys.length; i++) {
                        if (downKeys[i] == pressedKey) {
                                if (choice < english.length - 1) {
                                    animDown = true;
                                } else { toStart = true;}
                                pressedKey = 0;
                                return GAME_NONE;
                        }
                }
                for (int i = 0; i < fireKeys.length; i++) {
                        if (fireKeys[i] == pressedKey) {return 1;}
                }
                for (int i = 0; i < escKeys.length; i++) {
                        if (escKeys[i] == pressedKey) {return 2;}
                }
                return GAME_NONE;
        }

        /**
         * Only the latest code is kept, so two presses between polls leave just the second one.
         */
        public void keyPressed(int code) {
                pressedKey = code;
        }

        /**
         * repaint only queues a paint that runs asynchronously, and that paint is where animation
         * state advances.
         */
        public void refresh() {
                this.repaint();
        }

        /**
         * Called by the platform when the canvas leaves the screen; pollInput checks this flag.
         */
        public void hideNotify() {
                isPaused = true;
        }

        public void showNotify() {
                isPaused = false;
        }

        /**
         * Rebuilds the soft-key pair with labels for the current choice; removal errors are
         * ignored so the new pair is still added.
         */
        public void updateCommands() {
                try {
                        this.removeCommand(cmdSelect);
                        this.removeCommand(cmdExit);
                } catch (Exception ex) {}
                // Select is typed OK with priority 1 and Exit is typed SCREEN with priority 0; the
                // device uses type and priority to place them.
                cmdSelect = new Command(selL[choice], javax.microedition.lcdui.Command.OK, 1);
                cmdExit = new Command(exitL[choice], javax.microedition.lcdui.Command.SCREEN, 0);
                this.addCommand(cmdSelect);
                this.addCommand(cmdExit);
        }

        /**
         * Matches by reference against the pair made by the latest updateCommands call, so only
         * commands currently on the canvas set a flag.
         */
        public void commandAction(Command command, Displayable displayable) {
                if (command == cmdSelect) {selectPressed = true;}
                if (command == cmdExit) {exitPressed = true;}
        }

        /**
         * Picks the resource for the index, falls back to English for any other value, and
         * overwrites the shared strings array in place.
         */
        public void loadLangData(int lang) {
                String file;
                switch (lang) {
                      case 0:
                        file = "/English_utf.txt";
                        break;
                      case 1:
                        file = "/French_utf.txt";
                        break;
                      case 2:
                        file = "/Italian_utf.txt";
                        break;
                      case 3:
                        file = "/German_utf.txt";
                        break;
                      case 4:
                        file = "/Spanish_utf.txt";
                        break;
                      default:
                        file = "/English_utf.txt";
                }
                try {
                        // The leading slash makes the path absolute among the application's
                        // resources; a missing file yields null, which fails on the first read and
                        // lands in the catch.
                        InputStream is = this.getClass().getResourceAsStream(file);
                        DataInputStream dis = new DataInputStream(is);
                        // Reads exactly 47 readUTF records, each a two-byte length followed by
                        // modified UTF-8. A shorter file throws EOFException midway, leaving
                        // earlier entries replaced and later ones unchanged.
                        for (int i = 0; i < 47; i++) {
                                strings[i] = dis.readUTF();
                        }
                        System.gc();
                        // Reached only when all 47 reads succeed.
                        is.close();
                        System.gc();
                } catch (Exception e) {
                        System.out.println("Error loading language: " + e.toString());
                }
        }
}
