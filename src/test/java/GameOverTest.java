/*
 * Plays a game to its end in the shared emulator and checks the name-entry screen (state 33), the
 * ranking in GameEngine.saver and what the record store keeps. The tests run in name order and
 * share one JVM, so the credits test reads the ranking the game-over test left behind.
 */
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;

/** Losing the last life, entering a name, and the ranking that keeps it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameOverTest {
    @Test
    public void afterTheLastLifeARankingScoreEntersItsNameIntoTheRecordStore() throws Exception {
        Emu.start();
        Emu.play();
        // No lives left and one HP, so the first sentry hit ends the game.
        GameData.lives = 0;
        GameData.chariotHp = 1;
        GameData.score = 3000;
        // below the sentry at row 83, column 16
        Emu.place(256, 1420);
        Emu.until(() -> GameData.lives < 0, 10000);
        // the game-over text, white and smoothed, across the screen's centre
        Emu.until(() -> Emu.shows(50, 92, 126, 104, 1,
                c -> (c >> 16) > 0xD0 && (c >> 8 & 0xFF) > 0xD0 && (c & 0xFF) > 0xD0), 2000);

        // 3000 ranks, so name entry opens instead of the title.
        Emu.waitFor(33, 15000);
        assertEquals("AAAAAAA", new String(GameData.playerName));
        Emu.press(Emu.DOWN);
        Emu.press(Emu.RIGHT);
        Emu.press(Emu.UP);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.LEFT);
        Emu.press(Emu.DOWN);
        assertEquals("BZAAAAB", new String(GameData.playerName));
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 15000);

        Emu.choose(4);
        assertEquals(32, GameEngine.state);
        // Three name-score pairs, highest first: 3000 goes between 5000 and 2000.
        assertEquals("TWINSEN 5000 BZAAAAB 3000 JOHN 2000", GameEngine.saver.data);
        RecordSaver stored = new RecordSaver("CrimsonBlade");
        stored.open();
        assertEquals(GameEngine.saver.data, stored.data);
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 2000);
    }

    @Test
    public void creditsAskForANameOnlyWhenTheScoreRanksAndATopScoreGoesFirst() throws Exception {
        Emu.start();
        String[] before = GameUtil.splitString(GameEngine.saver.data, ' ');
        // 50 does not rank, so FIRE at the credits goes straight to the title.
        GameData.score = 50;
        Emu.choose(1);
        Emu.waitFor(14, 15000);
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 15000);

        GameData.score = 9999;
        Emu.choose(1);
        Emu.waitFor(14, 15000);
        // the last credit line's y is creditsY + 350: past -50 the credits end by themselves
        GameData.creditsY = -400;
        Emu.waitFor(33, 5000);
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 15000);
        // 9999 tops the list, so the new pair goes first, the old first two pairs follow and the
        // old third pair drops out.
        assertEquals("AAAAAAA 9999 " + before[0] + " " + before[1] + " " + before[2] + " " + before[3], GameEngine.saver.data);
    }
}
