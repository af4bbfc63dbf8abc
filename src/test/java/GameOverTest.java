import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** Losing the last life, entering a name, and the ranking that keeps it. */
public class GameOverTest {
    @Test
    public void afterTheLastLifeARankingScoreEntersItsNameIntoTheRecordStore() throws Exception {
        Emu.start();
        Emu.play();
        GameData.lives = 0;
        GameData.chariotHp = 1;
        GameData.score = 3000;
        // below the sentry at row 83, column 16
        Emu.place(256, 1420);
        Emu.until(() -> GameData.lives < 0, 10000);
        // the game-over text, white and smoothed, across the screen's centre
        Emu.until(() -> {
            boolean text = false;
            for (int x = 50; x < 126; x++) {
                for (int y = 92; y < 104; y++) {
                    int c = Emu.pixel(x, y);
                    text |= (c >> 16) > 0xD0 && (c >> 8 & 0xFF) > 0xD0 && (c & 0xFF) > 0xD0;
                }
            }
            return text;
        }, 2000);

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
        assertEquals("TWINSEN 5000 BZAAAAB 3000 JOHN 2000", GameEngine.saver.data);
        RecordSaver stored = new RecordSaver("CrimsonBlade");
        stored.open();
        assertEquals(GameEngine.saver.data, stored.data);
    }
}
