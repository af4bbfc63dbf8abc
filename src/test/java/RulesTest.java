/*
 * Checks game rules by calling the game classes directly, with no emulator. Each test first sets
 * the static fields of GameData, TileMap and PlayerController that a call reads. All of these
 * tests share and overwrite that static state.
 */
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Rules the screens rest on that run without the emulator. */
public class RulesTest {
    @Test
    public void splitStringKeepsEmptyEntriesAndSqrtRoundsDown() {
        // Two spaces in a row give an empty entry between them, and an empty input gives one empty
        // entry, not an empty array.
        assertArrayEquals(new String[] {"A", "5", "", "B"}, GameUtil.splitString("A 5  B", ' '));
        assertArrayEquals(new String[] {""}, GameUtil.splitString("", ' '));
        // The square root of 10 is about 3.16, so sqrt returns the integer part, rounded down.
        assertEquals(3, GameUtil.sqrt(10));
    }

    @Test
    public void findFreeSlotGivesTheLowestFreeIndexInTheTypesPool() {
        GameData.enemyActive = new boolean[] {true, false, false};
        // Type 5 searches enemyActive: index 0 is taken, so 1 is the lowest free index, and with
        // every slot taken the result is -1.
        assertEquals(1, GameLogic.findFreeSlot((byte) 5));
        GameData.enemyActive = new boolean[] {true, true};
        assertEquals(-1, GameLogic.findFreeSlot((byte) 5));
        GameData.projActive = new boolean[] {true, true, false};
        // Type 15 searches projActive instead, whose first free slot is index 2.
        assertEquals(2, GameLogic.findFreeSlot((byte) 15));
    }

    @Test
    public void attributesAndTileKeysAreLookedUpInTheirTables() {
        TileMap.attrGrid = new char[][] {{'#', '~', 'Z'}};
        assertEquals(1, TileMap.findAttrIndex(0, 0));
        // x 31 with y 15 still falls inside the one-row grid, while x 32 gives -1, marking the
        // edge of the grid.
        assertEquals(2, TileMap.findAttrIndex(31, 15));
        assertEquals(-1, TileMap.findAttrIndex(32, 0));
        TileMap map = new TileMap();
        // '#' maps to 16 in table 0, while 'Z' has no entry in that table and gives -1, even
        // though it is in the attribute grid.
        assertEquals(16, map.lookupTableValue('#', 0));
        assertEquals(-1, map.lookupTableValue('Z', 0));
    }

    @Test
    public void keysSetTheirDigitAndActionFlagsAndReleasesClearThem() {
        PlayerController input = new PlayerController();
        // A first argument of 0 presses a key and 1 releases it: 53 sets key5Held, -6 sets
        // softRightHeld and -1 sets upHeld.
        input.setKeyState(0, 53, 0);
        input.setKeyState(0, -6, 0);
        input.setKeyState(0, -1, 1);
        assertTrue(PlayerController.key5Held && PlayerController.softRightHeld && PlayerController.upHeld);
        input.setKeyState(1, 53, 0);
        input.setKeyState(1, -6, 0);
        input.setKeyState(1, -1, 1);
        assertFalse(PlayerController.key5Held || PlayerController.softRightHeld || PlayerController.upHeld);
    }

    /**
     * Runs one cell-selection update with fire held and no points left on the given 48-cell grid.
     * fireHeld is cleared afterwards so that later calls start with fire released.
     */
    static void confirm(boolean[] cells) {
        GameData.upgradeCells = cells;
        GameData.upgradePoints = 0;
        GameEngine.frameCount += 100;
        PlayerController.fireHeld = true;
        new PlayerController().updateCellSelection();
        PlayerController.fireHeld = false;
    }

    @Test
    public void equipmentRowsGiveTheirTopMiddleAndBaseTiers() {
        // The 48 cells form four rows of 12, and rows 0 and 2 are filled completely.
        boolean[] cells = new boolean[48];
        for (int i = 0; i < 12; i++) {
            cells[i] = true;
            cells[24 + i] = true;
        }
        // Rows 1 and 3 get only their first four cells, indexes 12 to 15 and 36 to 39.
        for (int i = 12; i < 16; i++) {
            cells[i] = true;
            cells[i + 24] = true;
        }
        confirm(cells);
        // Confirming the grid moves the engine to state 6.
        assertEquals(6, GameEngine.state);
        assertEquals("2 4 2 8 8 1", GameData.fireDelay + " " + GameData.playerSpeed + " " + GameData.weaponLevel
                + " " + GameData.hitPadX + " " + GameData.hitPadY + " " + GameData.secondaryWeapon);
        cells = new boolean[48];
        // Only the first cell of each row is set, so the stats read back differ from the full
        // grid's: fireDelay 5 instead of 2, speed 3 instead of 4.
        cells[0] = cells[12] = cells[24] = cells[36] = true;
        confirm(cells);
        assertEquals("5 3 0 0", GameData.fireDelay + " " + GameData.playerSpeed + " " + GameData.weaponLevel
                + " " + GameData.secondaryWeapon);
    }
}
