/*
 * Starts the emulator once for the whole class, then checks the splash logos and the title screen.
 * The tests cycle the six title entries with left and right, then open the sound, ranking, help
 * and credits screens by entry index. Each screen test ends by pressing fire and waiting for state
 * 0 again. The game keeps running between tests, so each one can start from the title in any
 * order.
 */
import java.util.Arrays;
import java.util.function.IntSupplier;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start, the title menu and the screens it opens. */
public class TitleMenuTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
    }

    @Test
    public void startShowsTheThreeLogosThenTheTitle() {
        // the placeholder logos' colours, in the order the splash must show them
        assertEquals(Arrays.asList(0x2850A0, 0xA05028, 0x28A050), Emu.splash);
        assertEquals(0, GameEngine.state);
    }

    /** The value after each of n presses of right, then after one press of left. */
    static String seen(IntSupplier value, int n) throws InterruptedException {
        // Holds one value after each of the n right presses, plus one more after the final left
        // press.
        int[] seen = new int[n + 1];
        for (int i = 0; i <= n; i++) {
            // From entry 0 with n 6, the right presses give 1 to 5 and then 0, and the left press
            // goes back to 5, so the menu wraps both ways.
            Emu.press(i < n ? Emu.RIGHT : Emu.LEFT);
            seen[i] = value.getAsInt();
        }
        return Arrays.toString(seen);
    }

    @Test
    public void leftAndRightCycleTheSixEntries() throws Exception {
        Emu.waitFor(0, 15000);
        // Moves the cursor to entry 0 first, since an earlier test may have left it somewhere
        // else.
        while (GameEngine.titleMenuIndex != 0) {
            Emu.press(Emu.RIGHT);
        }
        assertEquals("[1, 2, 3, 4, 5, 0, 5]", seen(() -> GameEngine.titleMenuIndex, 6));
    }

    @Test
    public void soundSwitchesBetweenMusicAndMute() throws Exception {
        Emu.choose(3);
        Emu.waitFor(8, 2000);
        // The sound screen opens in mode 0, up switches to mode 2 and down returns to mode 0.
        assertEquals(0, GameEngine.sound.getMode());
        Emu.press(Emu.UP);
        assertEquals(2, GameEngine.sound.getMode());
        Emu.press(Emu.DOWN);
        assertEquals(0, GameEngine.sound.getMode());
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 2000);
    }

    @Test
    public void rankingShowsTheStoredPairs() throws Exception {
        Emu.choose(4);
        Emu.waitFor(32, 2000);
        // The ranking data holds names and scores in pairs, separated by spaces.
        assertEquals("TWINSEN 5000 JOHN 2000 BILL 100", GameEngine.saver.data);
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 2000);
    }

    @Test
    public void helpTurnsItsFourPages() throws Exception {
        Emu.choose(2);
        Emu.waitFor(15, 2000);
        // The help pages are indexed 0 to 3: right wraps from 3 to 0, and left wraps back from 0
        // to 3.
        assertEquals("[1, 2, 3, 0, 3]", seen(() -> GameData.optionIndex, 4));
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 15000);
    }

    @Test
    public void creditsScrollUpAndFireReturnsToTheTitle() throws Exception {
        Emu.choose(1);
        Emu.waitFor(14, 15000);
        int y = GameData.creditsY;
        Emu.frames(20);
        // creditsY falls over 20 frames as the credits text scrolls up.
        assertTrue(GameData.creditsY < y);
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 15000);
    }
}
