/*
 * Drives level 1 through the emulator by pressing keys and placing the player, and checks
 * movement, scrolling, blocking tiles, swamp, turrets, coins, sentry shots, death and respawn. All
 * the tests share one game started once before the class; @Before restores lives, HP and autoFire,
 * so each test starts alive whatever order they run in.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Level 1, reached from the title menu through the prolog. */
public class LevelTest {
    @BeforeClass
    public static void start() throws Exception {
        Emu.start();
        Emu.play();
    }

    @Before
    public void healthy() {
        GameData.lives = 3;
        GameData.chariotHp = 10;
        GameData.autoFire = false;
    }

    @Test
    public void loadingPutsThePlayerOnItsStartTileAndTheViewOnIt() throws Exception {
        BufferedReader info = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("/res/base/info1.txt")));
        int row = 0;
        int col = -1;
        // The loop's update adds one to row even after the line with P is found, hence row - 1
        // below.
        for (String line; (line = info.readLine()) != null && col < 0; row++) {
            col = line.indexOf('P');
        }
        // Tile column times 16 plus 12, as loadLevel places the player.
        assertEquals((col * 16 + 12) + "," + ((row - 1) * 16 + 12), Emu.startX + "," + Emu.startY);
        // centred on the player, then held inside the 720x1808 level
        assertEquals(Emu.startX - 88, Emu.startOffsetX);
        // The view centred on the player would pass the map's bottom, so it is held at map height
        // minus screen height.
        assertEquals(1808 - 208, Emu.startOffsetY);
    }

    @Test
    public void arrowsAndDigitsMoveTheViewFollowsBlocksStopAndSwampSlows() throws Exception {
        Emu.place(364, 1740);
        final int y = GameData.playerY;
        final int offsetY = GameRenderer.offsetY;
        // Up alone leaves x unchanged, gives direction 0 and scrolls the view up.
        Emu.holdUntil(Emu.UP, () -> GameData.playerY <= y - 120, 5000);
        assertEquals(364, GameData.playerX);
        assertEquals(0, GameData.playerDirection);
        assertTrue(GameRenderer.offsetY < offsetY);

        final int x = GameData.playerX;
        final int y2 = GameData.playerY;
        Emu.holdUntil(57, () -> GameData.playerX >= x + 30, 5000);
        assertEquals(GameData.playerX - x, GameData.playerY - y2);
        assertEquals(3, GameData.playerDirection);

        // below the pillar at rows 99 to 102, columns 3 to 5
        Emu.place(72, 1690);
        Emu.canvas.keyPressed(Emu.UP);
        // Thirty frames at 3 px is 90 px, more than the gap to the pillar, so the player has
        // stopped; ten more frames check that it stays.
        Emu.frames(30);
        int stopped = GameData.playerY;
        Emu.frames(10);
        Emu.canvas.keyReleased(Emu.UP);
        assertEquals(stopped, GameData.playerY);
        assertTrue(stopped > 1647 && stopped < 1690);

        // the swamp at rows 93 to 96: one pixel a frame instead of three
        Emu.place(456, 1545);
        Emu.canvas.keyPressed(Emu.UP);
        Emu.frames(10);
        Emu.canvas.keyReleased(Emu.UP);
        // Ten frames at 1 px is 10; the range allows for a frame more or less of the key being
        // held.
        int moved = 1545 - GameData.playerY;
        assertTrue("moved " + moved, moved >= 8 && moved <= 12);
    }

    @Test
    public void shotsDestroyATurretWhoseCoinGivesAnUpgradePoint() throws Exception {
        int turret = 0;
        // Searches for the turret at x 480; the search needs it to exist in level 1.
        while (GameData.turretX[turret] != 480) {
            turret++;
        }
        final int t = turret;
        Emu.place(470, 1290);
        Emu.press(Emu.UP);
        Emu.press(53);
        assertTrue(GameData.autoFire);
        Emu.until(() -> !GameData.turretActive[t], 5000);
        Emu.press(53);
        assertFalse(GameData.autoFire);
        assertTrue(Emu.count(GameData.coinActive) > 0);
        final int points = GameData.upgradePoints;
        // Driving up over the dropped coin collects it.
        Emu.holdUntil(Emu.UP, () -> GameData.upgradePoints == points + 1, 5000);
    }

    @Test
    public void sentryShotsShortenTheHpBarThenThePlayerDiesAndComesBackShielded() throws Exception {
        // below the sentry at row 83, column 16
        Emu.place(256, 1420);
        // Waits for the full HP bar to be drawn before checking it shrink.
        Emu.until(() -> Emu.pixel(34, 3) == 0xC8C8C8, 2000);
        Emu.until(() -> GameData.chariotHp < 10, 10000);
        // the HUD's HP bar, black where HP is lost
        Emu.until(() -> Emu.pixel(34, 3) == 0, 2000);
        GameData.chariotHp = 1;
        Emu.until(() -> !GameData.playerAlive, 10000);
        assertEquals(2, GameData.lives);
        Emu.until(() -> GameData.playerAlive, 5000);
        assertEquals(10, GameData.chariotHp);
        Emu.frames(2);
        assertTrue(GameData.shielded);
    }

    @Test
    public void aSentryAimsAtAPlayerMoreThan127PxAway() throws Exception {
        int s = 0;
        while (GameData.sentryX[s] != 256) {
            s++;
        }
        final int x = GameData.sentryX[s];
        final int y = GameData.sentryY[s];
        GameData.sentryActive[s] = true;
        // both in view, the player 150 px below the sentry
        Emu.place(x, y + 150);
        // Moves the view so the sentry, 150 px above the player, is on screen.
        GameRenderer.offsetY = y - 20;
        final int[] moved = new int[1];
        Emu.until(() -> {
            for (int i = 0; i < GameData.shotActive.length; i++) {
                if (GameData.shotActive[i] && GameData.shotOriginX[i] == x && GameData.shotOriginY[i] == y && GameData.shotStep[i] >= 6) {
                    moved[0] = GameData.shotY[i] - y;
                    return true;
                }
            }
            return false;
        }, 5000);
        assertTrue("moved " + moved[0], moved[0] > 0);
    }

    @Test
    public void enemiesSpidersSentriesAndWallsLoseOneHpAHitAndDieWithTheirScore() throws Exception {
        Emu.place(364, 1740);
        GameData.enemyLife[0] = 1;
        GameData.spiderHp[0] = 1;
        GameData.sentryHp[0] = 1;
        GameData.wallHp[0] = 1;
        int score = GameData.score;
        GameData.enemyHit[0] = GameData.spiderHit[0] = GameData.sentryHit[0] = GameData.wallHit[0] = true;
        Emu.frames(3);
        assertFalse(GameData.enemyActive[0] || GameData.spiderActive[0] || GameData.sentryActive[0] || GameData.wallActive[0]);
        assertEquals(score + 50 + 200 + 300, GameData.score);
    }
}
