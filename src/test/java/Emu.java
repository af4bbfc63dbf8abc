import java.util.ArrayList;
import java.util.List;
import java.util.function.IntPredicate;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.MutableImage;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.ui.EventDispatcher;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Starts the MIDlet once per test JVM in MicroEmulator's Headless app (memory record stores, the
 * frame cap at 40), and presses keys through GameCanvas as the device does.
 */
final class Emu {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6;
    static GameCanvas canvas;
    /** Colours seen at the screen centre during the splash, in order, without repeats, black or white. */
    static final List<Integer> splash = new ArrayList<Integer>();
    private static long lastPress = -100;

    static synchronized void start() throws Exception {
        if (canvas != null) {
            return;
        }
        EventDispatcher.maxFps = 40;
        Headless.main(new String[] {"--appclassloader", "system", "Midlet"});
        long end = System.currentTimeMillis() + 30000;
        while (GameEngine.state != 0 && System.currentTimeMillis() < end) {
            int c = pixel(88, 104);
            if (GameEngine.state == 35 && c != 0 && c != 0xFFFFFF && (splash.isEmpty() || splash.get(splash.size() - 1) != c)) {
                splash.add(c);
            }
            Thread.sleep(1);
        }
        canvas = (GameCanvas) GameCanvas.midlet.display.getCurrent();
        waitFor(0, 1000);
    }

    static int pixel(int x, int y) {
        int[] px = new int[1];
        MutableImage screen = ((J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay()).getDisplayImage();
        if (screen != null) {
            screen.getRGB(px, 0, 1, x, y, 1, 1);
        }
        return px[0] & 0xFFFFFF;
    }

    /** Whether a pixel of the box, every step-th column and row, has a colour that matches. */
    static boolean shows(int left, int top, int right, int bottom, int step, IntPredicate colour) {
        for (int x = left; x < right; x += step) {
            for (int y = top; y < bottom; y += step) {
                if (colour.test(pixel(x, y))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** How many slots of a pool are in use; a pool not allocated counts none. */
    static int count(boolean[] pool) {
        int n = 0;
        for (int i = 0; pool != null && i < pool.length; i++) {
            n += pool[i] ? 1 : 0;
        }
        return n;
    }

    /** Waits for n more frames. */
    static void frames(int n) throws InterruptedException {
        long end = GameEngine.frameCount + n;
        long limit = System.currentTimeMillis() + 10000 + n * 100L;
        while (GameEngine.frameCount < end) {
            assertTrue("frames stopped", System.currentTimeMillis() < limit);
            Thread.sleep(1);
        }
    }

    /** One press held for two frames, after the game's 8-frame key debounce has run out. */
    static void press(int keyCode) throws InterruptedException {
        frames((int) Math.max(0, lastPress + 10 - GameEngine.frameCount));
        canvas.keyPressed(keyCode);
        frames(2);
        canvas.keyReleased(keyCode);
        lastPress = GameEngine.frameCount;
    }

    static void waitFor(int state, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (GameEngine.state != state) {
            if (System.currentTimeMillis() > end) {
                fail("state " + GameEngine.state + ", waited for " + state);
            }
            Thread.sleep(1);
        }
    }

    /** Player and view on the first frame of the level that play() reached. */
    static int startX, startY, startOffsetX, startOffsetY;

    /** Starts a game from the title menu and skips the prolog into level 1 (state 2). */
    static void play() throws InterruptedException {
        choose(0);
        waitFor(1, 15000);
        press(FIRE);
        waitFor(2, 30000);
        startX = GameData.playerX;
        startY = GameData.playerY;
        startOffsetX = GameRenderer.offsetX;
        startOffsetY = GameRenderer.offsetY;
    }

    /** Puts the player at x, y with the view centred on it inside the level, as loadLevel does. */
    static void place(int x, int y) {
        TileMap level = canvas.game.level;
        GameRenderer.offsetX = Math.max(0, Math.min(x - 88, level.getMapWidth() - 176));
        GameRenderer.offsetY = Math.max(0, Math.min(y - 104, level.getMapHeight() - 208));
        GameData.playerX = x;
        GameData.playerY = y;
    }

    /** Holds a key until the condition holds, at most ms. */
    static void holdUntil(int keyCode, Condition done, long ms) throws InterruptedException {
        canvas.keyPressed(keyCode);
        long end = System.currentTimeMillis() + ms;
        try {
            while (!done.holds()) {
                if (System.currentTimeMillis() > end) {
                    fail("key " + keyCode + " held for " + ms + " ms");
                }
                Thread.sleep(1);
            }
        } finally {
            canvas.keyReleased(keyCode);
        }
        lastPress = GameEngine.frameCount;
    }

    /** Waits until the condition holds, at most ms. */
    static void until(Condition done, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!done.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("waited " + ms + " ms");
            }
            Thread.sleep(1);
        }
    }

    interface Condition {
        boolean holds();
    }

    /** From the title menu (state 0), moves right to the entry and confirms it. */
    static void choose(int entry) throws InterruptedException {
        waitFor(0, 15000);
        while (GameEngine.titleMenuIndex != entry) {
            press(RIGHT);
        }
        press(FIRE);
    }
}
