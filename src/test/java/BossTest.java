import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The four bosses, one level after another, up to the ending's load state. */
public class BossTest {
    static boolean any(boolean[] pool) {
        for (int i = 0; pool != null && i < pool.length; i++) {
            if (pool[i]) {
                return true;
            }
        }
        return false;
    }

    /** Wakes the boss at x, y, waits for its pattern, then shoots it with one HP left. */
    static void fight(int x, int y, Emu.Condition pattern, Runnable lastHp, Emu.Condition alive, int next) throws Exception {
        int state = GameEngine.state;
        GameData.lives = 9;
        Emu.place(x, y + 110);
        Emu.until(() -> GameData.activated, 3000);
        Emu.frames(2);
        // the boss HP bar, full
        assertEquals(0xC8C8C8, Emu.pixel(140, 197));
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
                () -> GameData.stage2Limit = 1, () -> GameData.stage2Active, 3);
        int enemies = 0;
        for (int i = 0; i < GameData.enemyActive.length; i++) {
            enemies += GameData.enemyActive[i] ? 1 : 0;
        }
        final int before = enemies;
        fight(GameData.stage3X, GameData.stage3Y, () -> {
            int n = 0;
            for (int i = 0; i < GameData.enemyActive.length; i++) {
                n += GameData.enemyActive[i] ? 1 : 0;
            }
            return n > before;
        }, () -> GameData.stage3Limit = 1, () -> GameData.stage3Active, 4);
        fight(GameData.stage4X, GameData.stage4Y, () -> any(GameData.laserActive),
                () -> GameData.stage4Limit = 1, () -> GameData.stage4Active, 5);
        fight(GameData.stage5X, GameData.stage5Y, () -> any(GameData.blastActive),
                () -> GameData.stage5Limit = 1, () -> GameData.stage5Active, 9);
    }
}
