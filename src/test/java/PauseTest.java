/*
 * Runs level 1's pause menu (state 6) and the screens it opens, in one game started once before
 * the class. The tests run in name order: equipment, music, then the entries test, which ends at
 * the title screen and has to come last.
 */
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The pause menu of level 1 and what it opens; the last test goes back to the title. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PauseTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        Emu.play();
        // Nine lives keep the game running while the tests spend time in level 1.
        GameData.lives = 9;
    }

    static void pauseAndChoose(int entry) throws InterruptedException {
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(6, GameEngine.state);
        choose(entry);
    }

    static void choose(int entry) throws InterruptedException {
        while (GameData.pauseMenuIndex != entry) {
            Emu.press(Emu.DOWN);
        }
        Emu.press(Emu.FIRE);
    }

    /** Left and right here repeat every other frame: held only until the cursor moves. */
    static void step(int keyCode) throws InterruptedException {
        final int cursor = GameData.upgradeCursor;
        Emu.frames(3);
        Emu.holdUntil(keyCode, () -> GameData.upgradeCursor != cursor, 2000);
    }

    @Test
    public void equipmentSpendsPointsInFourRowsAndFireAppliesThem() throws Exception {
        pauseAndChoose(2);
        assertEquals(7, GameEngine.state);
        Emu.frames(2);
        // each row's first cell takes one of the ten points
        assertEquals(6, GameData.upgradePoints);
        for (int i = 0; i < 3; i++) {
            step(Emu.RIGHT);
        }
        Emu.press(Emu.DOWN);
        Emu.press(Emu.DOWN);
        assertEquals(24, GameData.upgradeCursor);
        for (int i = 0; i < 3; i++) {
            step(Emu.RIGHT);
        }
        // no points left: the cursor stays
        Emu.press(Emu.RIGHT);
        assertEquals(27, GameData.upgradeCursor);
        step(Emu.LEFT);
        assertEquals(26, GameData.upgradeCursor);
        assertEquals(1, GameData.upgradePoints);
        step(Emu.RIGHT);
        // FIRE applies the cells and goes back to the pause menu; the second row was left alone,
        // so the speed stays 3, and the fourth row is not full, so there is no secondary weapon.
        Emu.press(Emu.FIRE);
        assertEquals(6, GameEngine.state);
        assertEquals(4, GameData.fireDelay);
        assertEquals(3, GameData.playerSpeed);
        assertEquals(1, GameData.weaponLevel);
        assertEquals(4, GameData.hitPadX);
        assertEquals(0, GameData.secondaryWeapon);
        choose(0);
        assertEquals(2, GameEngine.state);
    }

    @Test
    public void musicPlaysTheLevelsTrackAndMuteStopsIt() throws Exception {
        SoundManager sound = GameEngine.sound;
        // Waits for the level's track, the first MIDI player, to be playing.
        Emu.until(() -> sound.bgmPlayer == sound.midiPlayers.elementAt(0) && sound.bgmPlayer.getState() == Player.STARTED, 5000);
        pauseAndChoose(1);
        assertEquals(8, GameEngine.state);
        // UP on the sound screen sets mode 2, which stops the music; DOWN later sets mode 0, which
        // plays it again.
        Emu.press(Emu.UP);
        assertEquals(2, sound.getMode());
        Emu.press(Emu.FIRE);
        choose(0);
        assertEquals(2, GameEngine.state);
        Emu.frames(20);
        assertNotEquals(Player.STARTED, sound.bgmPlayer.getState());
        pauseAndChoose(1);
        Emu.press(Emu.DOWN);
        assertEquals(0, sound.getMode());
        Emu.press(Emu.FIRE);
        choose(0);
        Emu.until(() -> sound.bgmPlayer.getState() == Player.STARTED, 5000);
    }

    @Test
    public void pauseMenuEntriesReturnWhereTheCodeSays() throws Exception {
        Emu.press(Emu.SOFT_LEFT);
        assertEquals(6, GameEngine.state);
        Emu.press(Emu.FIRE);
        assertEquals(2, GameEngine.state);

        // Hiding the canvas pauses the game into the pause menu.
        Emu.canvas.hideNotify();
        assertEquals(6, GameEngine.state);
        assertTrue(GameEngine.paused);
        Emu.canvas.showNotify();

        // The state each entry opens, by index; entry 0, resume, is checked above.
        int[] opens = {0, 8, 7, 15};
        for (int entry = 1; entry < 4; entry++) {
            Emu.press(Emu.DOWN);
            Emu.press(Emu.FIRE);
            assertEquals(opens[entry], GameEngine.state);
            Emu.press(Emu.FIRE);
            assertEquals(6, GameEngine.state);
        }
        Emu.press(Emu.DOWN);
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 15000);
    }
}
