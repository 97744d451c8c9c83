import static org.junit.Assert.fail;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.ui.AlertUI;
import org.microemu.device.ui.CanvasUI;
import org.microemu.device.ui.CommandUI;
import org.microemu.device.ui.EventDispatcher;
import org.microemu.device.ui.FormUI;
import org.microemu.device.ui.ListUI;
import org.microemu.device.ui.TextBoxUI;
import org.microemu.device.ui.UIFactory;

/**
 * The MIDlet in MicroEmulator, started in the test's JVM as the host starts it and driven through
 * the host's own key and command path. Fields and methods are reached by name, so the helper also
 * serves the classes that the host loads from the jar.
 */
class Handset {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    static MIDlet midlet;
    static Object screen;

    /** Starts a class name or a jar path and waits for the language chooser. */
    static void start(String... target) {
        String[] args = new String[target.length + 4];
        args[0] = "--rms";
        args[1] = "memory";
        args[2] = "--device";
        args[3] = Device.class.getName();
        System.arraycopy(target, 0, args, 4, target.length);
        Headless.main(args);
        waitFor("the MIDlet", () -> MIDletBridge.getCurrentMIDlet() != null
                && MIDletBridge.getCurrentMIDlet().getClass().getName().equals("TopGun2"));
        midlet = MIDletBridge.getCurrentMIDlet();
        screen = get(midlet, "screen");
        waitFor("the language chooser", () -> current() != null && current().getClass().getName().equals("LanguageMenu"));
    }

    /**
     * The host's default device but for one repair. MicroEmulator 2.0.4's event dispatcher clears
     * its pending paint outside its lock, so a repaint merged at that moment throws a
     * NullPointerException in the caller; the language chooser's poll, which repaints without
     * pause, then loses the game's thread now and then. Here put tries once more, when the pending
     * paint is gone.
     */
    public static class Device extends J2SEDevice {

        public UIFactory getUIFactory() {
            final UIFactory ui = super.getUIFactory();
            return new UIFactory() {

                public EventDispatcher createEventDispatcher(Display display) {
                    EventDispatcher dispatcher = new EventDispatcher() {

                        public void put(Event event) {
                            try {
                                super.put(event);
                            } catch (NullPointerException race) {
                                super.put(event);
                            }
                        }
                    };
                    Thread thread = new Thread(dispatcher, EventDispatcher.EVENT_DISPATCHER_NAME);
                    thread.setDaemon(true);
                    thread.start();
                    return dispatcher;
                }

                public AlertUI createAlertUI(Alert alert) {
                    return ui.createAlertUI(alert);
                }

                public CanvasUI createCanvasUI(Canvas canvas) {
                    return ui.createCanvasUI(canvas);
                }

                public CommandUI createCommandUI(Command command) {
                    return ui.createCommandUI(command);
                }

                public FormUI createFormUI(Form form) {
                    return ui.createFormUI(form);
                }

                public ListUI createListUI(List list) {
                    return ui.createListUI(list);
                }

                public TextBoxUI createTextBoxUI(TextBox textBox) {
                    return ui.createTextBoxUI(textBox);
                }
            };
        }
    }

    /** Starts the classes on the test's class path. */
    static void start() {
        start("--appclassloader", "system", "TopGun2");
    }

    /** Fire on the chooser's highlighted language, then a key on the title: the main menu. */
    static void toMainMenu() {
        press(FIRE);
        waitFor("the title", () -> num("subState") >= 25 && current() == screen);
        press('0');
        waitFor("the main menu", () -> num("screenState") == 9);
    }

    /** From the main menu: the first item, the pilot, fire; waits for play. */
    static void startStage(int pilot) {
        press(FIRE);
        waitFor("pilot select", () -> num("screenState") == 11);
        if (pilot == 1)
            press(RIGHT);
        press(FIRE);
        waitFor("play", () -> num("screenState") == 3 && num("frame") > 0);
    }

    /** The exit screen, its copyright lines white over black, then the MIDlet destroyed. */
    static void exits() {
        waitFor("the exit screen", () -> num("screenState") == 22 && white(30, 14, 60, 10));
        waitFor("the MIDlet destroyed", () -> get(midlet, "screen") == null);
    }

    /** Whether any pixel of the playfield area is white. */
    static boolean white(int x, int y, int width, int height) {
        int[] pixels = new int[width * height];
        ((Image) get("backBuffer")).getRGB(pixels, 0, width, 4 + x, y, width, height);
        for (int pixel : pixels)
            if ((pixel & 0xffffff) == 0xffffff)
                return true;
        return false;
    }

    /** From the main menu's first item: options, autofire off, OK, and back to the first item. */
    static void autofireOff() {
        for (int key : new int[] {DOWN, DOWN, FIRE, FIRE, UP, UP, FIRE, DOWN, DOWN, DOWN, DOWN})
            press(key);
    }

    /** A game that ends with this score (energy set below 0), then a key: the name entry. */
    static void toNameEntry(int score) {
        startStage(0);
        set("score", score);
        set("pilot.energy", -1);
        waitFor("game over", () -> num("screenState") == 4);
        press('0');
        waitFor("the name entry", () -> num("screenState") == 19);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
    }

    static Displayable current() {
        return display().getCurrent();
    }

    /** A press and its release, returning once the host has handed both to the screen. */
    static void press(int key) {
        hold(key);
        release(key);
    }

    static void hold(int key) {
        display().keyPressed(key);
        handled();
    }

    static void release(int key) {
        display().keyReleased(key);
        handled();
    }

    /** The host runs callSerially after the events queued before it. */
    static void handled() {
        CountDownLatch done = new CountDownLatch(1);
        Display.getDisplay(midlet).callSerially(done::countDown);
        try {
            if (!done.await(10, TimeUnit.SECONDS))
                fail("the host handled no events");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    static void waitFor(String what, Condition condition) {
        long end = System.currentTimeMillis() + 30000;
        try {
            while (!condition.holds()) {
                if (System.currentTimeMillis() > end)
                    fail("timed out waiting for " + what);
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A field of the screen; a dotted path reaches into the objects it holds. */
    static Object get(String path) {
        Object target = screen;
        for (String name : path.split("\\."))
            target = get(target, name);
        return target;
    }

    static int num(String path) {
        return ((Number) get(path)).intValue();
    }

    static void set(String path, Object value) {
        int dot = path.lastIndexOf('.');
        set(dot < 0 ? screen : get(path.substring(0, dot)), path.substring(dot + 1), value);
    }

    /** A static field of one of the game's classes. */
    static Object statics(String className, String name) {
        return get(type(className), name);
    }

    static Class<?> type(String name) {
        try {
            return Class.forName(name, true, midlet.getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static Object get(Object target, String name) {
        try {
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    static void set(Object target, String name, Object value) {
        try {
            Field field = field(target, name);
            if (field.getType() == byte.class)
                value = ((Number) value).byteValue();
            field.set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Object target, String name) {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** Calls one of the screen's methods by name. */
    static Object call(Object target, String name, Object... args) {
        for (Method method : target.getClass().getDeclaredMethods())
            if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                method.setAccessible(true);
                try {
                    return method.invoke(target, args);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        throw new AssertionError("no method " + name);
    }

    static Object call(String name, Object... args) {
        return call(screen, name, args);
    }

    /** Whether one of the ship's own bullets is on screen. */
    static boolean shotInFlight() {
        for (Object bullet : (Object[]) get("bullets"))
            if (bullet != null && (Boolean) get(bullet, "fromPlayer"))
                return true;
        return false;
    }

    static Player song(int number) {
        return ((Player[]) get("musicPlayers"))[number];
    }

    static boolean playing(int number) {
        return num("currentSong") == number && song(number).getState() == Player.STARTED;
    }

    /**
     * Swaps in a small-font sheet whose glyph frame n has colour n + 1 in its top-left pixel, so
     * that text drawn from then on can be read back off the screen.
     */
    static void markFont() {
        int[] rgb = new int[36 * 7 * 7];
        for (int n = 0; n < 36; n++)
            rgb[n * 7] = 0xff000000 | (n + 1);
        ((Image[]) get("fontImages"))[1] = Image.createRGBImage(rgb, 36 * 7, 7, true);
    }

    /** Letters and digits drawn in the small font at a playfield position; other cells read as spaces. */
    static String text(int x, int y, int cells) {
        StringBuilder text = new StringBuilder();
        int[] pixel = new int[1];
        for (int cell = 0; cell < cells; cell++) {
            ((Image) get("backBuffer")).getRGB(pixel, 0, 1, 4 + x + cell * 6, y, 1, 1);
            int glyph = (pixel[0] & 0xffffff) - 1;
            text.append(glyph < 0 || glyph > 35 ? ' ' : glyph < 26 ? (char) ('A' + glyph) : (char) ('0' + glyph - 26));
        }
        return text.toString().trim();
    }
}
