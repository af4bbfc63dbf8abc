/*
 * Drives one game from the title menu through the prolog into level 1 and back again. Choosing the
 * first entry leads to state 1, where the text starts below y 180 and scrolls up while the
 * background strips move. The test then waits for the text to finish and the title to slide in,
 * and checks that reaching state 2 closed the prolog's music player. It then starts a second game
 * through pause-menu entry 4 and checks that the text position, done flag and title X were reset.
 */
import javax.microedition.media.Player;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The prolog between the title menu and level 1. */
public class PrologTest {
    @Test
    public void textScrollsUpOverTheStripsTheTitleSlidesInThenLevelOneLoadsAndASecondGameStartsAgain() throws Exception {
        Emu.start();
        Emu.choose(0);
        Emu.waitFor(1, 15000);
        assertTrue(GameData.prologTextY > 180);
        final int y = GameData.prologTextY;
        final int strip = GameData.stripY[0];
        // The start values are kept so that this wait ends only after the text has risen and strip
        // 0 has moved.
        Emu.until(() -> GameData.prologTextY < y && GameData.stripY[0] != strip, 3000);
        assertTrue(GameData.stripY[0] >= 68 && GameData.stripY[0] <= 80);
        assertTrue(GameData.stripY[2] >= 78 && GameData.stripY[2] <= 90);
        // the two strips of movie/prolog/bg.png, 6 and 8 rows high
        Emu.until(() -> {
            int rows = 0;
            // Counts the rows between y 60 and 99 in column 10 that have the strips' colour; the
            // wait passes once 8 rows match, the height of the taller strip.
            for (int row = 60; row < 100; row++) {
                rows += Emu.pixel(10, row) == 0x5A5A78 ? 1 : 0;
            }
            return rows >= 8;
        }, 2000);

        Emu.until(() -> GameData.prologTextDone, 60000);
        Emu.until(() -> GameData.prologTitleX > 0, 3000);
        // The player is taken while the prolog still runs, so its state can be read after level 1
        // has replaced it.
        final Player music = (Player) GameEngine.sound.midiPlayers.elementAt(0);
        Emu.waitFor(2, 60000);
        // level 1's players replace the prolog's, which is closed
        assertEquals(Player.CLOSED, music.getState());

        Emu.press(Emu.SOFT_LEFT);
        while (GameData.pauseMenuIndex != 4) {
            Emu.press(Emu.UP);
        }
        Emu.press(Emu.FIRE);
        Emu.choose(0);
        Emu.waitFor(1, 15000);
        assertTrue(GameData.prologTextY > 180);
        assertFalse(GameData.prologTextDone);
        assertEquals(0, GameData.prologTitleX);
    }
}
