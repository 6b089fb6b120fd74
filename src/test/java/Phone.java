import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import java.awt.Graphics2D;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.device.j2se.J2SEDisplayGraphics;
import org.microemu.device.j2se.J2SEMutableImage;

/**
 * Runs the game on MicroEmulator's headless device, as the host does, and drives the canvas that
 * Midlet.startApp makes: keys through keyPressed, frames through paint on an offscreen image. The
 * canvas's own repaint thread is ended (interrupted) after each start, so the test has the frames
 * to itself and runs the same on any machine.
 */
class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static final int STAR = 42, POUND = 35;

    static Midlet midlet;
    static MainGameCanvas canvas;
    /** The repaint period the last start chose, before the test took the frames over. */
    static int startPeriod;
    private static J2SEMutableImage screen;
    /** The strings the last frame wrote. */
    static final List<String> texts = new ArrayList<String>();

    interface Save {
        void write(GameState game);
    }

    /** A fresh start of the program on a phone with no save. */
    static void boot() {
        boot(true, null);
    }

    /** A fresh start of the program on a phone whose save is first written by save. */
    static void bootWith(Save save) {
        boot(true, save);
    }

    /** A fresh start of the program that keeps the phone's record store as it is. */
    static void restart() {
        boot(false, null);
    }

    private static synchronized void boot(boolean clear, Save save) {
        try {
            if (midlet == null) {
                System.setProperty("java.awt.headless", "true");
                new Thread() {
                    public void run() {
                        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
                    }
                }.start();
                for (int i = 0; i < 600 && (MainGameCanvas.midlet == null || MainGameCanvas.midlet.canvas == null); i++) {
                    Thread.sleep(50);
                }
                midlet = MainGameCanvas.midlet;
                stopRepaints(midlet.canvas);
            }
            // A new process: no singleton survives, and startApp builds the canvas anew.
            for (Class<?> c : new Class<?>[] {GameState.class, GameScreen.class, CakeShopScreen.class,
                    CakeShopCanvas.class, StoryScreen.class, StoneGame.class, MusicPlayer.class}) {
                set(c, null, "instance", null);
            }
            if (clear) {
                try {
                    RecordStore.deleteRecordStore("sa");
                } catch (Exception none) {
                }
            }
            if (save != null) {
                save.write(GameState.getInstance());
                GameState.getInstance().save();
                set(GameState.class, null, "instance", null);
            }
            midlet.canvas = null;
            midlet.startApp();
            canvas = midlet.canvas;
            startPeriod = MainGameCanvas.animationTimer;
            stopRepaints(canvas);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static void stopRepaints(MainGameCanvas c) throws Exception {
        Thread t = (Thread) get(c, "animThread");
        t.interrupt();
        t.join();
        flush();
    }

    /** Waits until the display has run every event queued so far, and those they queue. */
    static void flush() throws InterruptedException {
        for (int i = 0; i < 2; i++) {
            final CountDownLatch done = new CountDownLatch(1);
            Display.getDisplay(midlet).callSerially(new Runnable() {
                public void run() {
                    done.countDown();
                }
            });
            done.await(10, TimeUnit.SECONDS);
        }
    }

    static void frames(int n) {
        if (screen == null) {
            screen = (J2SEMutableImage) Image.createImage(176, 208);
        }
        for (int i = 0; i < n; i++) {
            texts.clear();
            canvas.paint(new J2SEDisplayGraphics((Graphics2D) screen.getImage().getGraphics(), screen) {
                public void drawString(String text, int x, int y, int anchor) {
                    texts.add(text);
                    super.drawString(text, x, y, anchor);
                }
            });
        }
    }

    /** True when the last frame wrote a string that holds text. */
    static boolean shows(String text) {
        for (String written : texts) {
            if (written.indexOf(text) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Presses each key, painting one frame after each press. */
    static void key(int... codes) {
        for (int code : codes) {
            canvas.keyPressed(code);
            frames(1);
        }
    }

    /** The game's state: money, stress, act, stock and the rest that the save holds. */
    static GameState game() {
        return GameState.getInstance();
    }

    static int state() {
        return MainGameCanvas.state;
    }

    /** Paints until the screen state is s, at most limit frames. */
    static void until(int s, int limit) {
        for (int i = 0; i < limit && state() != s; i++) {
            frames(1);
        }
    }

    /** From the start: logo, title and, once the title has run 30 frames, any key. */
    static void toMenu() {
        until(0, 40);
        frames(30);
        key(FIRE);
    }

    /**
     * The main menu's first confirm: item 1 (new game) with no real save, item 2 (continue) with
     * one, since the menu opens on that item.
     */
    static void enterGame() {
        toMenu();
        key(FIRE);
        until(2, 5);
    }

    /** Act 1 up to line 41, then '2': no tutorial, recipes 0-2, the map. */
    static void skipTutorial() {
        key(FIRE, POUND);
        while (num(CakeShopScreen.getInstance(), "questIndex") < 41) {
            key(FIRE);
        }
        key(FIRE, '2');
        until(3, 5);
    }

    /** From an act's title card straight to the map: confirm, then '#' (twice for act 1). */
    static void skipAct() {
        key(FIRE, POUND, POUND);
        until(3, 5);
    }

    /** The town map's current message, 0 for none. */
    static int message() {
        return num(CakeShopScreen.getInstance(), "messageId");
    }

    /** Paints until a town screen's message has run out. */
    static void waitMessage() {
        for (int i = 0; i < 10 && message() != 0; i++) {
            frames(1);
        }
    }

    /** On the map: the place picker (opened once), left or right to place 1-5, then confirm. */
    static void go(int place) {
        waitMessage();
        CakeShopScreen town = CakeShopScreen.getInstance();
        if (!flag(town, "pickingWorker")) {
            key(FIRE);
        }
        for (int at = num(town, "stage"); at > place; at--) {
            key(LEFT);
        }
        for (int at = num(town, "stage"); at < place; at++) {
            key(RIGHT);
        }
        key(FIRE);
        frames(2);
    }

    static byte[] record() throws Exception {
        RecordStore rs = RecordStore.openRecordStore("sa", false);
        byte[] data = rs.getRecord(1);
        rs.closeRecordStore();
        return data;
    }

    static Object get(Object o, String name) {
        try {
            Field f = field(o.getClass(), name);
            return f.get(o);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static int num(Object o, String name) {
        return ((Number) get(o, name)).intValue();
    }

    static boolean flag(Object o, String name) {
        return (Boolean) get(o, name);
    }

    static void set(Object o, String name, Object value) {
        set(o.getClass(), o, name, value);
    }

    private static void set(Class<?> c, Object o, String name, Object value) {
        try {
            field(c, name).set(o, value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static Field field(Class<?> c, String name) throws NoSuchFieldException {
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException inSuperclass) {
            }
        }
        throw new NoSuchFieldException(name);
    }
}
