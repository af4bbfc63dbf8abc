import java.util.Random;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The four bosses, one level after another, then the ending and the credits. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BossTest {
    /** Wakes the boss at x, y, waits for its pattern, then shoots it with one HP left. */
    static void fight(int x, int y, Emu.Condition pattern, Runnable lastHp, Emu.Condition alive, int next) throws Exception {
        int state = GameEngine.state;
        GameData.lives = 9;
        Emu.place(x, y + 110);
        Emu.until(() -> GameData.activated, 3000);
        // the boss HP bar, full
        Emu.until(() -> Emu.pixel(140, 197) == 0xC8C8C8, 2000);
        Emu.until(pattern, 15000);
        lastHp.run();
        Emu.press(Emu.UP);
        GameData.autoFire = true;
        Emu.until(() -> {
            if (GameEngine.frameCount % 20 == 0 && alive.holds()) {
                Emu.place(x, y + 110);
            }
            return !alive.holds();
        }, 20000);
        assertEquals(state, GameEngine.state);
        assertFalse(GameData.activated && alive.holds());
        Emu.waitFor(next, 30000);
    }

    @Test
    public void eachBossWakesInViewRunsItsPatternAndItsDeathLoadsTheNextLevel() throws Exception {
        Emu.start();
        Emu.play();
        fight(GameData.stage2X, GameData.stage2Y, () -> GameData.stage2Mode == 1,
                () -> GameData.stage2Hp = 1, () -> GameData.stage2Active, 3);
        final int enemies = Emu.count(GameData.enemyActive);
        fight(GameData.stage3X, GameData.stage3Y, () -> Emu.count(GameData.enemyActive) > enemies,
                () -> GameData.stage3Hp = 1, () -> GameData.stage3Active, 4);
        fight(GameData.stage4X, GameData.stage4Y, () -> Emu.count(GameData.laserActive) > 0,
                () -> GameData.stage4Hp = 1, () -> GameData.stage4Active, 5);
        // a negative draw for the row's gap, which must still fall in columns 2 to 5
        GameData.random = new Random() {
            public int nextInt() {
                return -1;
            }
        };
        fight(GameData.stage5X, GameData.stage5Y, () -> blastIn(0, 33),
                () -> {
                    assertTrue(blastIn(1, 30));
                    GameData.stage5Hp = 1;
                }, () -> GameData.stage5Active, 9);
        GameData.random = new Random();
    }

    /** Whether a blast falls in the column (0 to 6 of the level 4 boss's row), at least y px below the boss. */
    static boolean blastIn(int column, int y) {
        for (int i = 0; i < GameData.blastActive.length; i++) {
            if (GameData.blastActive[i] && GameData.blastX[i] == column * 32 + GameData.stage5X - 70 && GameData.blastY[i] >= GameData.stage5Y + y) {
                return true;
            }
        }
        return false;
    }

    /** Whether an explosion's colour (red FF, blue 28) shows on the screen. */
    static boolean explosionShows() {
        return Emu.shows(0, 0, 176, 208, 10, c -> (c & 0xFF00FF) == 0xFF0028);
    }

    @Test
    public void endingPlaysItsTwoPicturesThenTheCreditsAndASecondEndingStartsAgain() throws Exception {
        Emu.waitFor(9, 30000);
        assertEquals(148, GameData.endingTitleX);
        assertEquals(-50, GameData.jetX);
        Emu.until(() -> GameData.jetX >= 0, 15000);
        Emu.until(() -> GameData.playerX < 90 && explosionShows(), 15000);
        Emu.until(() -> GameData.playerX < -24 && Emu.count(GameData.explosionActive) > 0, 15000);
        Emu.until(() -> GameData.endingTitleX <= -30 && explosionShows(), 15000);
        Emu.until(() -> GameData.thingStep > 9, 5000);
        Emu.until(() -> GameData.endingSpriteFrame > 3, 5000);
        Emu.waitFor(14, 15000);
        // the four bosses' score ranks: name entry after the credits
        assertTrue(GameData.score >= 12500);
        Emu.press(Emu.FIRE);
        assertEquals(33, GameEngine.state);
        Emu.press(Emu.FIRE);
        Emu.waitFor(0, 15000);

        // the ending's load state, as after the fourth boss of a second game
        GameEngine.state = 30;
        Emu.waitFor(9, 15000);
        assertEquals(148, GameData.endingTitleX);
        assertEquals(-50, GameData.jetX);
        assertEquals(90, GameData.playerX);
        assertEquals(0, GameData.thingStep);
        assertEquals(0, GameData.endingSpriteFrame);
    }
}
