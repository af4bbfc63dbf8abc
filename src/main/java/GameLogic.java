/**
 * Simulates each game step over static state kept in GameData, and sets up and tears down that
 * state. initState resets game-wide counters and a 40-entry position grid; loadLevel sizes one
 * pool of parallel arrays per object kind from levelCounts and fills it from the tile map;
 * releaseArrays nulls the pools again. Objects live in slots marked by an active flag and handed
 * out by findFreeSlot, so a spawn into a full pool is simply skipped. update moves enemies, shots
 * and the current boss and turns most contacts into hit flags, so loadLevel must run before update
 * and again after any releaseArrays.
 */
public class GameLogic {
    // Returns the first free slot for the given object kind, or -1 when none is free.
    public static short findFreeSlot(byte kind) {
        // Each case scans its active-flag array from index 0 and returns the lowest index whose
        // flag is false, so freed slots are reused before later ones; with missileActive holding
        // true, true, false the result is 2. The flag arrays are the ones loadLevel allocates, so
        // asking for a listed kind while its array is null, as after releaseArrays, throws
        // NullPointerException. An unlisted kind returns -1 just like a full pool, so callers
        // cannot tell the two apart.
        switch (kind) {
            case 19:
                for (short i = 0; i < GameData.missileActive.length; ++i) {
                    if (!GameData.missileActive[i])
                        return i;
                }
                return -1;
            case 8:
                for (short i = 0; i < GameData.turretActive.length; ++i) {
                    if (!GameData.turretActive[i])
                        return i;
                }
                return -1;
            case 18:
                for (short i = 0; i < GameData.shotActive.length; ++i) {
                    if (!GameData.shotActive[i])
                        return i;
                }
                return -1;
            case 5:
                for (short i = 0; i < GameData.enemyActive.length; ++i) {
                    if (!GameData.enemyActive[i])
                        return i;
                }
                return -1;
            case 13:
                for (short i = 0; i < GameData.wallActive.length; ++i) {
                    if (!GameData.wallActive[i])
                        return i;
                }
                return -1;
            case 6:
                for (short i = 0; i < GameData.spiderActive.length; ++i) {
                    if (!GameData.spiderActive[i])
                        return i;
                }
                return -1;
            // Kinds 22 and 23 use the wave and blast arrays, which loadLevel creates only after
            // finding a stage-five boss tile, and kind 21 uses the laser arrays, created only
            // after a stage-four boss tile.
            case 22:
                for (short i = 0; i < GameData.waveActive.length; ++i) {
                    if (!GameData.waveActive[i])
                        return i;
                }
                return -1;
            case 21:
                for (short i = 0; i < GameData.laserActive.length; ++i) {
                    if (!GameData.laserActive[i])
                        return i;
                }
                return -1;
            case 23:
                for (short i = 0; i < GameData.blastActive.length; ++i) {
                    if (!GameData.blastActive[i])
                        return i;
                }
                return -1;
            case 20:
                for (short i = 0; i < GameData.coinActive.length; ++i) {
                    if (!GameData.coinActive[i])
                        return i;
                }
                return -1;
            case 17:
                for (short i = 0; i < GameData.explosionActive.length; ++i) {
                    if (!GameData.explosionActive[i])
                        return i;
                }
                return -1;
            case 7:
                for (short i = 0; i < GameData.sentryActive.length; ++i) {
                    if (!GameData.sentryActive[i])
                        return i;
                }
                return -1;
            // Kinds 15 and 16 share the projectile pool; a full pool breaks out of the switch and
            // reaches the final return of -1.
            case 15:
            case 16:
                for (short i = 0; i < GameData.projActive.length; ++i) {
                    if (!GameData.projActive[i])
                        return i;
                }
                break;
            default:
                return -1;
        }
        return -1;
    }

    /**
     * Resets per-game counters and builds the fixed slot position grid; it must run again after
     * releaseArrays, which nulls slotPositions and upgradeCells.
     */
    public void initState() {

        // Only game-wide values are set here; loadLevel leaves lives, score and upgradePoints
        // alone, so they carry over from level to level. The 10 hit points match the value
        // updateLevelTimer restores on each respawn.
        GameData.chariotHp = 10;

        // updateLevelTimer starts its end-of-game wait only once lives is below zero, so from 3
        // the value has to fall by four before that wait begins.
        GameData.lives = 3;
        // Added to every base speed in updateProjectiles: at 0, straight and diagonal projectiles
        // move 8 px per axis per update and the 0x18 kind moves 5.
        GameData.projectileSpeed = 0;
        GameData.shotCount = 0;
        GameData.bombCount = 0;
        GameData.hitCount = 0;
        GameData.fireDelay = 5;
        GameData.upgradePoints = 10;
        GameData.gameCounter = 0;
        GameData.stageTimer = 9;


        // score gains 50 for each enemy that touches the player in updateEnemies and is compared
        // with three saved values when the game ends.
        GameData.score = 0;
        // hitPadX and hitPadY widen every projectile hit box in updateProjectiles; at 0 the base
        // half-sizes apply, for example 15 px for enemies.
        GameData.hitPadX = 0;
        GameData.hitPadY = 0;

        // Row 0 of slotPositions holds x values and row 1 holds y values, for 40 entries filled
        // one by one below.
        GameData.slotPositions = new int[2][40];

        // Entries come in blocks of four followed by eight: x runs 36, 52, 68, 84, 16 px apart,
        // and for the rows of eight continues through 100, 116, 132 and 148. Entries 0 to 3 sit at
        // y 31 and entries 4 to 11 at y 47.
        GameData.slotPositions[0][0] = 36;
        GameData.slotPositions[1][0] = 31;
        GameData.slotPositions[0][1] = 52;
        GameData.slotPositions[1][1] = 31;
        GameData.slotPositions[0][2] = 68;
        GameData.slotPositions[1][2] = 31;
        GameData.slotPositions[0][3] = 84;
        GameData.slotPositions[1][3] = 31;
        GameData.slotPositions[0][4] = 36;
        GameData.slotPositions[1][4] = 31 + 16;
        GameData.slotPositions[0][5] = 52;
        GameData.slotPositions[1][5] = 31 + 16;
        GameData.slotPositions[0][6] = 68;
        GameData.slotPositions[1][6] = 31 + 16;
        GameData.slotPositions[0][7] = 84;
        GameData.slotPositions[1][7] = 31 + 16;
        GameData.slotPositions[0][8] = 100;
        GameData.slotPositions[1][8] = 31 + 16;
        GameData.slotPositions[0][9] = 116;
        GameData.slotPositions[1][9] = 31 + 16;
        GameData.slotPositions[0][10] = 132;
        GameData.slotPositions[1][10] = 31 + 16;
        GameData.slotPositions[0][11] = 148;
        GameData.slotPositions[1][11] = 31 + 16;
        // Each later block sits 40 px below the previous one, so entries 12 to 15 are at y 71 and
        // entries 16 to 23 at y 87; the same pattern repeats at y 111 and 127.
        GameData.slotPositions[0][12] = 36;
        GameData.slotPositions[1][12] = 31 + 40;
        GameData.slotPositions[0][13] = 52;
        GameData.slotPositions[1][13] = 31 + 40;
        GameData.slotPositions[0][14] = 68;
        GameData.slotPositions[1][14] = 31 + 40;
        GameData.slotPositions[0][15] = 84;
        GameData.slotPositions[1][15] = 31 + 40;
        GameData.slotPositions[0][16] = 36;
        GameData.slotPositions[1][16] = 31 + 40 + 16;
        GameData.slotPositions[0][17] = 52;
        GameData.slotPositions[1][17] = 31 + 40 + 16;
        GameData.slotPositions[0][18] = 68;
        GameData.slotPositions[1][18] = 31 + 40 + 16;
        GameData.slotPositions[0][19] = 84;
        GameData.slotPositions[1][19] = 31 + 40 + 16;
        GameData.slotPositions[0][20] = 100;
        GameData.slotPositions[1][20] = 31 + 40 + 16;
        GameData.slotPositions[0][21] = 116;
        GameData.slotPositions[1][21] = 31 + 40 + 16;
        GameData.slotPositions[0][22] = 132;
        GameData.slotPositions[1][22] = 31 + 40 + 16;
        GameData.slotPositions[0][23] = 148;
        GameData.slotPositions[1][23] = 31 + 40 + 16;
        GameData.slotPositions[0][24] = 36;
        GameData.slotPositions[1][24] = 31 + 40 * 2;
        GameData.slotPositions[0][25] = 52;
        GameData.slotPositions[1][25] = 31 + 40 * 2;
        GameData.slotPositions[0][26] = 68;
        GameData.slotPositions[1][26] = 31 + 40 * 2;
        GameData.slotPositions[0][27] = 84;
        GameData.slotPositions[1][27] = 31 + 40 * 2;
        GameData.slotPositions[0][28] = 36;
        GameData.slotPositions[1][28] = 31 + 40 * 2 + 16;
        GameData.slotPositions[0][29] = 52;
        GameData.slotPositions[1][29] = 31 + 40 * 2 + 16;
        GameData.slotPositions[0][30] = 68;
        GameData.slotPositions[1][30] = 31 + 40 * 2 + 16;
        GameData.slotPositions[0][31] = 84;
        GameData.slotPositions[1][31] = 31 + 40 * 2 + 16;
        GameData.slotPositions[0][32] = 100;
        GameData.slotPositions[1][32] = 31 + 40 * 2 + 16;
        GameData.slotPositions[0][33] = 116;
        GameData.slotPositions[1][33] = 31 + 40 * 2 + 16;
        GameData.slotPositions[0][34] = 132;
        GameData.slotPositions[1][34] = 31 + 40 * 2 + 16;
        GameData.slotPositions[0][35] = 148;
        GameData.slotPositions[1][35] = 31 + 40 * 2 + 16;
        // The last block has only the row of four, at y 151, which brings the total to 4 + 8 + 4 +
        // 8 + 4 + 8 + 4 = 40 entries, exactly the array length.
        GameData.slotPositions[0][36] = 36;
        GameData.slotPositions[1][36] = 31 + 40 * 3;
        GameData.slotPositions[0][37] = 52;
        GameData.slotPositions[1][37] = 31 + 40 * 3;
        GameData.slotPositions[0][38] = 68;
        GameData.slotPositions[1][38] = 31 + 40 * 3;
        GameData.slotPositions[0][39] = 84;
        GameData.slotPositions[1][39] = 31 + 40 * 3;
        // A new boolean array starts all false, so every one of the 48 upgrade cells begins unset.
        GameData.upgradeCells = new boolean[48];

        // Zeroing idleFrames makes the end-of-game wait in updateLevelTimer count its full 50
        // steps again.
        GameData.idleFrames = 0;
    }


    /**
     * Rebuilds level state for states 19 to 22, resets the opening text for state 18 and sets up
     * the ending scene for state 23; any other state leaves everything as it is. It needs
     * tileCodes and levelCounts filled and tm holding the map, and for states 19 to 22 it reads
     * r.chariotFrames[0] for the player's start offset.
     */
    public void loadLevel(TileMap tm, GameRenderer r) {
        // States 19 to 22 pick row state - 19 of levelCounts, so state 21 reads row 2. In that
        // row, column 0 sizes the enemy pool, 1 the spiders, 2 the sentries, 3 the turrets and 4
        // the walls.
        if ((GameEngine.state == 19) || (GameEngine.state == 20) || (GameEngine.state == 21) || (GameEngine.state == 22)) {
            short slot = 0;
            // activated is one flag shared by all four bosses; clearing it makes the new level's
            // boss wait until it comes near the view before it acts or can be hit.
            GameData.activated = false;

            // spawnBossExplosions counts its 100 ticks in spawnCount against lastSpawnTick, so
            // both restart at zero for each level.
            GameData.lastSpawnTick = 0;
            GameData.spawnCount = 0;
            GameData.bonusReady = false;
            GameData.bossReady = false;
            GameData.deathTick = 0;

            // respawnTick and shielded start cleared; updateLevelTimer recomputes shielded on
            // every update from frameCount - respawnTick.
            GameData.respawnTick = 0;
            GameData.shielded = false;

            GameData.bonusCounter = 0;

            // Starting alive with no pending hit keeps the respawn branch of updateLevelTimer idle
            // until playerAlive is cleared again.
            GameData.playerAlive = true;
            GameData.playerHit = false;

            // The enemy pool gets two slots beyond the level's count, leaving room for enemies
            // created during play such as those updateStageThree releases; a count of 6 gives 8
            // slots. Enemy tiles beyond the pool size are dropped because findFreeSlot returns -1
            // for them.
            short n = (short) ((GameData.levelCounts)[GameEngine.state - 19][0] + 2);
            GameData.enemyState = new byte[n];
            GameData.enemyActive = new boolean[n];
            GameData.enemyX = new int[n];
            GameData.enemyY = new int[n];
            GameData.enemyLastTick = new byte[n];
            GameData.enemyLastRoll = new byte[n];
            GameData.enemyHit = new boolean[n];
            GameData.enemyLife = new byte[n];


            for (int i = 0; i < n; ++i) {
                GameData.enemyActive[i] = false;
            }

            // Sentries read column 2 and spiders column 1, so the columns are taken out of order
            // here; sentryShots and sentryLastShot start at 0 until updateSentries first reloads.
            n = (short) ((GameData.levelCounts)[GameEngine.state - 19][2]);
            GameData.sentryFrame = new byte[n];
            GameData.sentryActive = new boolean[n];
            GameData.sentryX = new int[n];
            GameData.sentryY = new int[n];
            GameData.sentryLastTick = new byte[n];
            GameData.sentryHit = new boolean[n];
            GameData.sentryHp = new byte[n];
            GameData.sentryShots = new byte[n];
            GameData.sentryLastShot = new byte[n];

            for (byte i = 0; i < n; ++i) {
                GameData.sentryActive[i] = false;
                GameData.sentryFrame[i] = 0;
            }

            n = (short) ((GameData.levelCounts)[GameEngine.state - 19][1]);
            GameData.spiderFrame = new byte[n];
            GameData.spiderActive = new boolean[n];
            GameData.spiderX = new int[n];
            GameData.spiderY = new int[n];
            GameData.spiderLastTick = new byte[n];
            GameData.spiderLastShot = new byte[n];
            GameData.spiderHit = new boolean[n];
            GameData.spiderHp = new byte[n];

            for (byte i = 0; i < n; ++i) {
                GameData.spiderActive[i] = false;
                GameData.spiderFrame[i] = 0;
            }

            // Missile and explosion pools hold 8; projectile, shot and coin pools hold 32. The
            // fixed loops in updateExplosions and updateMissiles rely on the 8.
            GameData.missileActive = new boolean[8];
            GameData.missileX = new int[8];
            GameData.missileY = new int[8];
            GameData.missileLastTick = new byte[8];

            for (byte i = 0; i < 8; ++i) {
                GameData.missileActive[i] = false;
            }

            // Projectiles, which updateProjectiles tests against enemies and bosses, get a fixed
            // pool of 32 whatever the level; projDir holds either 0x18 or a direction in its low
            // three bits.
            GameData.projDir = new byte[(int) 0x20];
            GameData.projActive = new boolean[(int) 0x20];
            GameData.projX = new int[(int) 0x20];
            GameData.projY = new int[(int) 0x20];

            for (byte i = 0; i < (byte) 0x20; ++i) {
                GameData.projActive[i] = false;
            }

            GameData.explosionFrame = new byte[8];
            GameData.explosionActive = new boolean[8];
            GameData.explosionX = new int[8];
            GameData.explosionY = new int[8];

            for (byte i = 0; i < 8; ++i) {
                GameData.explosionActive[i] = false;
            }

            // Enemy shots use two movement models chosen by shotHoming: a fixed step per update in
            // shotDX and shotDY, or a point shotStep px along the line from the origin fields
            // toward the aim offset held in shotDX and shotDY.
            GameData.shotX = new int[(int) 0x20];
            GameData.shotY = new int[(int) 0x20];
            GameData.shotActive = new boolean[(int) 0x20];
            GameData.shotLastTick = new byte[(int) 0x20];
            GameData.shotHoming = new boolean[(int) 0x20];
            GameData.shotStep = new short[(int) 0x20];
            GameData.shotDX = new int[(int) 0x20];
            GameData.shotDY = new int[(int) 0x20];
            GameData.shotOriginX = new int[(int) 0x20];
            GameData.shotOriginY = new int[(int) 0x20];

            for (byte i = 0; i < (byte) 0x20; ++i) {
                GameData.shotActive[i] = false;
            }

            // Turrets read column 3; they have no update method in this class and only receive hit
            // flags from updateProjectiles.
            n = (short) ((GameData.levelCounts)[GameEngine.state - 19][3]);
            GameData.turretActive = new boolean[n];
            GameData.turretX = new int[n];
            GameData.turretY = new int[n];
            GameData.turretHit = new boolean[n];
            GameData.turretHp = new byte[n];

            for (byte i = 0; i < n; ++i) {
                GameData.turretActive[i] = false;
            }

            GameData.coinActive = new boolean[(int) 0x20];
            GameData.coinX = new int[(int) 0x20];
            GameData.coinY = new int[(int) 0x20];

            for (byte i = 0; i < (byte) 0x20; ++i) {
                GameData.coinActive[i] = false;
            }

            // Walls read column 4; no clearing loop follows these arrays, so Java's default false
            // and zero values are what unused slots hold.
            n = (short) ((GameData.levelCounts)[GameEngine.state - 19][4]);
            GameData.wallActive = new boolean[n];
            GameData.wallHp = new byte[n];
            GameData.wallHit = new boolean[n];
            GameData.wallX = new int[n];
            GameData.wallY = new int[n];

            // Scans every cell in row-major order; cell (i, j) maps to world position (j * 16, i *
            // 16). Each code test is independent, so if the map holds two start tiles the later
            // one in scan order sets the player position, and a boss tile found twice places that
            // boss at the last one.
            for (int i = 0; i < tm.rows; ++i) {
                for (int j = 0; j < tm.cols; ++j) {
                    if (GameData.tileCodes == null) {
                        System.out.println("null");
                    }
                    // The player start is offset from the tile corner by half the first chariot
                    // frame; with j = 3 and a 24 px wide frame, playerX = 48 + 12 = 60. Every
                    // other object is placed at the tile corner itself.
                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[4]) {
                        GameData.playerX = (int) (j * 16 + (r.chariotFrames[0].getWidth() >> 1));
                        GameData.playerY = (int) (i * 16 + (r.chariotFrames[0].getHeight() >> 1));
                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[5]) {
                        // Enemies start in state 0 with 2 life and no pending hit; a tile beyond
                        // the pool size is skipped when findFreeSlot returns -1.
                        slot = findFreeSlot((byte) 5);
                        if (-1 != slot) {
                            GameData.enemyState[slot] = 0;
                            GameData.enemyActive[slot] = true;
                            GameData.enemyX[slot] = (int) (j * 16);
                            GameData.enemyY[slot] = (int) (i * 16);
                            GameData.enemyHit[slot] = false;
                            GameData.enemyLife[slot] = 2;
                        }

                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[7]) {
                        // Sentries start on facing frame 0 with 10 hit points; sentryShots stays 0
                        // until updateSentries refills it.
                        slot = findFreeSlot((byte) 7);
                        if (-1 != slot) {
                            GameData.sentryFrame[slot] = 0;
                            GameData.sentryActive[slot] = true;
                            GameData.sentryX[slot] = (int) (j * 16);
                            GameData.sentryY[slot] = (int) (i * 16);
                            GameData.sentryHit[slot] = false;
                            GameData.sentryHp[slot] = 10;
                        }

                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[6]) {
                        // Spiders start on animation frame 0 with 6 hit points.
                        slot = findFreeSlot((byte) 6);
                        if (-1 != slot) {
                            GameData.spiderFrame[slot] = 0;
                            GameData.spiderActive[slot] = true;
                            GameData.spiderX[slot] = (int) (j * 16);
                            GameData.spiderY[slot] = (int) (i * 16);
                            GameData.spiderHit[slot] = false;
                            GameData.spiderHp[slot] = 6;
                        }

                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[8]) {
                        // Turrets are placed with 3 hit points and no pending hit.
                        slot = findFreeSlot((byte) 8);
                        if (-1 != slot) {
                            GameData.turretActive[slot] = true;
                            GameData.turretX[slot] = (int) (j * 16);
                            GameData.turretY[slot] = (int) (i * 16);
                            GameData.turretHit[slot] = false;
                            GameData.turretHp[slot] = 3;
                        }

                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[9]) {
                        // The stage-two boss is a single object rather than a pool: 60 hit points,
                        // mode 0, and a zeroed stage2Times, which once frameCount is at least 52
                        // sends the first activated update into the cycle's reset branch.
                        GameData.stage2Active = true;
                        GameData.stage2Mode = 0;
                        GameData.stage2X = (int) (j * 16);
                        GameData.stage2Y = (int) (i * 16);
                        GameData.stage2Times = new int[3];
                        GameData.stage2Hp = 60;
                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[10]) {
                        // Stage three's boss gets 90 hit points; its phases are measured on
                        // stage3Tick against the zeroed stage3Times, and stage3Tick is not reset
                        // here.
                        GameData.stage3Active = true;
                        GameData.stage3X = (int) (j * 16);
                        GameData.stage3Y = (int) (i * 16);
                        GameData.stage3Hp = 90;
                        GameData.stage3Mode = 0;
                        GameData.stage3Times = new int[3];
                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[11]) {
                        // Stage four's boss gets 120 hit points, and its body starts at the rest
                        // offset (X - 4, Y - 5) that updateStageFour returns it to between moves.
                        // The pool of five lasers is created together with it.
                        GameData.stage4Active = true;
                        GameData.stage4X = (int) (j * 16);
                        GameData.stage4Y = (int) (i * 16);
                        GameData.stage4Hp = 120;
                        GameData.stage4Times = new int[3];
                        GameData.stage4BodyX = GameData.stage4X - 4;
                        GameData.stage4BodyY = GameData.stage4Y - 5;


                        GameData.laserActive = new boolean[5];
                        GameData.laserDir = new byte[5];
                        GameData.laserX = new int[5];
                        GameData.laserY = new int[5];

                        for (int k = 0; k < 5; ++k) {
                            GameData.laserActive[k] = false;
                        }
                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[12]) {
                        // Stage five's boss gets 150 hit points and a zeroed stage5Times.
                        GameData.stage5Active = true;
                        GameData.stage5X = (int) (j * 16);
                        GameData.stage5Y = (int) (i * 16);
                        GameData.stage5Hp = 150;
                        GameData.stage5Times = new int[3];


                        // Wave and blast arrays exist only when a stage-five tile is present;
                        // updateWaves and updateBlasts, run for state 5, need them.
                        GameData.waveActive = new boolean[16];
                        GameData.waveX = new int[16];
                        GameData.waveY = new int[16];
                        GameData.waveTargetX = new int[16];
                        GameData.waveTargetY = new int[16];

                        for (int k = 0; k < 16; ++k) {
                            GameData.waveActive[k] = false;
                        }

                        GameData.blastActive = new boolean[16];
                        GameData.blastX = new int[16];
                        GameData.blastY = new int[16];


                        for (int k = 0; k < 16; ++k) {
                            GameData.blastActive[k] = false;
                        }
                    }

                    if (TileMap.attrGrid[i][j] == GameData.tileCodes[13]) {
                        // Walls get 5 hit points and no pending hit; like turrets they are only
                        // flagged by projectile hits in this class.
                        slot = findFreeSlot((byte) 13);
                        if (-1 != slot) {
                            GameData.wallActive[slot] = true;
                            GameData.wallX[slot] = (int) (j * 16);
                            GameData.wallY[slot] = (int) (i * 16);
                            GameData.wallHp[slot] = 5;
                            GameData.wallHit[slot] = false;
                        }

                    }

                }
            }


            // The view is 176 by 208 px, so subtracting 88 and 104 centres the player, and each
            // axis is then clamped to the map. With the player at x 50, offsetX would be -38 and
            // is raised to 0.
            GameRenderer.offsetX = GameData.playerX - 88;
            GameRenderer.offsetY = GameData.playerY - 104;

            if (GameRenderer.offsetX < 0) {
                GameRenderer.offsetX = 0;
            }

            // Right-edge clamp: on a 320 px wide map with the player at x 300, offsetX starts at
            // 212, and 212 + 175 = 387 reaches past 319, so it becomes 320 - 176 = 144, which puts
            // the view's last column on the map's last column.
            if (GameRenderer.offsetX + 176 - 1 >= tm.getMapWidth()) {
                GameRenderer.offsetX = tm.getMapWidth() - 176;
            }

            if (GameRenderer.offsetY < 0) {
                GameRenderer.offsetY = 0;
            }

            // Bottom-edge clamp, the same rule with the 208 px view height.
            if (GameRenderer.offsetY + 208 - 1 >= tm.getMapHeight()) {
                GameRenderer.offsetY = tm.getMapHeight() - 208;
            }

            // The per-level kill and hit tallies restart with each load.
            GameData.kills = 0;
            GameData.hits = 0;
        }
        // State 18 only resets the opening text: title at (0, 30), text starting at y 190 and the
        // done flag cleared.
        if ((GameEngine.state == 18)) {
            GameData.endingSpriteFrame = 0;
            GameData.prologTextY = 190;
            GameData.prologTitleX = 0;
            GameData.prologTitleY = 30;
            GameData.prologTextDone = false;
        }
        // State 23 sets up the ending scene with the camera fixed at the origin: the player is
        // placed at (90, 100), the two background x positions start one view width, 176 px, apart,
        // and endingStartTime records clockTicks rather than frameCount.
        if ((GameEngine.state == 23)) {
            GameData.endingSpriteFrame = 0;
            GameData.endingBgX1 = -176;
            GameData.endingBgX2 = 0;
            GameData.endingStartTime = GameEngine.clockTicks;
            GameData.playerX = 90;
            GameData.playerY = 100;
            GameRenderer.offsetX = 0;
            GameRenderer.offsetY = 0;
            GameData.jetX = -50;
            GameData.endingTitleX = 148;
            GameData.endingTitleY = 80;
            GameData.endingTick = 0;
            GameData.thingPiece = 0;
            GameData.thingStep = 0;

            // releaseArrays nulls the explosion arrays, so the credits scene allocates its own 8
            // explosions.
            GameData.explosionFrame = new byte[8];
            GameData.explosionActive = new boolean[8];
            GameData.explosionX = new int[8];
            GameData.explosionY = new int[8];

            for (int i = 0; i < 8; ++i) {
                GameData.explosionActive[i] = false;
            }
            return;
        }
    }



    /**
     * Drops the per-level arrays plus slotPositions and upgradeCells so their memory can be
     * reclaimed; scalar fields such as score, lives and the stage flags keep their values.
     * Afterwards findFreeSlot and every update method would throw NullPointerException on the null
     * arrays, so loadLevel, and initState for the grid, must run before the next update.
     */
    public void releaseArrays() {

        GameData.enemyState = null;
        GameData.enemyActive = null;
        GameData.enemyX = null;
        GameData.enemyY = null;
        GameData.enemyLastTick = null;
        GameData.enemyLastRoll = null;
        GameData.enemyHit = null;
        GameData.enemyLife = null;
        GameData.sentryHp = null;

        GameData.sentryActive = null;
        GameData.sentryX = null;
        GameData.sentryY = null;
        GameData.sentryShots = null;
        GameData.sentryHit = null;

        GameData.sentryFrame = null;
        GameData.sentryLastTick = null;
        GameData.sentryLastShot = null;


        GameData.spiderFrame = null;
        GameData.spiderActive = null;
        GameData.spiderX = null;
        GameData.spiderY = null;
        GameData.spiderHit = null;
        GameData.spiderHp = null;
        GameData.spiderLastTick = null;
        GameData.spiderLastShot = null;


        GameData.projDir = null;
        GameData.projActive = null;
        GameData.projX = null;
        GameData.projY = null;

        GameData.missileActive = null;
        GameData.missileX = null;
        GameData.missileY = null;
        GameData.missileLastTick = null;

        GameData.explosionFrame = null;
        GameData.explosionActive = null;
        GameData.explosionX = null;
        GameData.explosionY = null;

        GameData.shotActive = null;
        GameData.shotX = null;
        GameData.shotY = null;
        GameData.shotLastTick = null;
        GameData.shotHoming = null;
        GameData.shotStep = null;
        GameData.shotDX = null;
        GameData.shotDY = null;
        GameData.shotOriginX = null;
        GameData.shotOriginY = null;


        GameData.turretActive = null;
        GameData.turretX = null;
        GameData.turretY = null;
        GameData.turretHit = null;
        GameData.turretHp = null;

        GameData.coinActive = null;
        GameData.coinX = null;
        GameData.coinY = null;

        GameData.stage2Times = null;
        GameData.stage3Times = null;
        GameData.stage4Times = null;

        GameData.laserActive = null;
        GameData.laserDir = null;
        GameData.laserX = null;
        GameData.laserY = null;

        GameData.stage5Times = null;
        GameData.waveActive = null;
        GameData.waveX = null;
        GameData.waveY = null;

        GameData.blastActive = null;
        GameData.blastX = null;
        GameData.blastY = null;

        GameData.wallActive = null;
        GameData.wallHp = null;
        GameData.wallHit = null;
        GameData.wallX = null;
        GameData.wallY = null;

        GameData.slotPositions = null;
        GameData.upgradeCells = null;

        // System.gc only asks the virtual machine to collect; it may return before anything is
        // freed or without freeing anything.
        System.gc();
    }

    /**
     * Gives each active enemy at most one action every other masked frame: chase while on screen
     * and farther than 40 px on some axis, otherwise possibly fire, then test body contact with
     * the player.
     */
    private final void updateEnemies() {
        short slot = 0;
        int dx = 0;
        int dy = 0;

        for (short i = 0; i < (short) GameData.enemyState.length; ++i) {
            // Ticks use frameCount masked to 0..127, which fits in a byte without turning
            // negative. An enemy acts when its stored tick differs by 2 or more, so acting at 10
            // means the next action comes at 12. At the wrap a stored 127 against a new 0 differs
            // by 127, so it acts again after one frame.
            if ((GameData.enemyActive[i] == true) && (GameUtil.abs((0x7FL & GameEngine.frameCount) - GameData.enemyLastTick[i]) > 1L)) {
                GameData.enemyLastTick[i] = (byte) (0x7FL & GameEngine.frameCount);

                // Chase the player while on screen and not too close; otherwise fire at the player.
                if ((GameRenderer.isOnScreen(GameData.enemyX[i] - GameRenderer.offsetX, GameData.enemyY[i] - GameRenderer.offsetY, 30, 30))
                        && ((GameUtil.abs(GameData.enemyX[i] - GameData.playerX) > 40) || (GameUtil.abs(GameData.enemyY[i] - GameData.playerY) > 40))) {
                    // Exactly one of eight branches picks the move: the four axis cases first,
                    // when the other axis is within 15 px, then the diagonals. Each direction owns
                    // a pair of enemyState values and flips between them on every move, 0 and 1
                    // for moving toward larger y. Example: enemy at (100, 50), player at (105,
                    // 120): x differs by 5 and the enemy's y is smaller, so the state toggles 0/1
                    // and the step is (0, 2).
                    if ((GameUtil.abs(GameData.enemyX[i] - GameData.playerX) < 15) && (GameData.enemyY[i] < GameData.playerY)) {
                        if ((GameData.enemyState[i] == (byte) 0)) {
                            GameData.enemyState[i] = (byte) (1);
                        } else {
                            GameData.enemyState[i] = (byte) (0);
                        }
                        dx = 0;
                        dy = 2;
                    } else if ((GameUtil.abs(GameData.enemyX[i] - GameData.playerX) < 15) && (GameData.enemyY[i] > GameData.playerY)) {
                        if ((GameData.enemyState[i] == (byte) 8)) {
                            GameData.enemyState[i] = (byte) (9);
                        } else {
                            GameData.enemyState[i] = (byte) (8);
                        }
                        dx = 0;
                        dy = -2;
                    } else if ((GameUtil.abs(GameData.enemyY[i] - GameData.playerY) < 15) && (GameData.enemyX[i] > GameData.playerX)) {
                        if ((GameData.enemyState[i] == (byte) 12)) {
                            GameData.enemyState[i] = (byte) (13);
                        } else {
                            GameData.enemyState[i] = (byte) (12);
                        }
                        dx = -2;
                        dy = 0;
                    } else if ((GameUtil.abs(GameData.enemyY[i] - GameData.playerY) < 15) && (GameData.enemyX[i] < GameData.playerX)) {
                        if ((GameData.enemyState[i] == (byte) 4)) {
                            GameData.enemyState[i] = (byte) (5);
                        } else {
                            GameData.enemyState[i] = (byte) (4);
                        }
                        dx = 2;
                        dy = 0;
                    } else if ((GameData.enemyX[i] < GameData.playerX) && (GameData.enemyY[i] < GameData.playerY)) {
                        if ((GameData.enemyState[i] == (byte) 2)) {
                            GameData.enemyState[i] = (byte) (3);
                        } else {
                            GameData.enemyState[i] = (byte) (2);
                        }
                        dx = 2;
                        dy = 2;
                    } else if ((GameData.enemyX[i] < GameData.playerX) && (GameData.enemyY[i] > GameData.playerY)) {
                        if ((GameData.enemyState[i] == (byte) 6)) {
                            GameData.enemyState[i] = (byte) (7);
                        } else {
                            GameData.enemyState[i] = (byte) (6);
                        }
                        dx = 2;
                        dy = -2;
                    } else if ((GameData.enemyX[i] > GameData.playerX) && (GameData.enemyY[i] > GameData.playerY)) {
                        if ((GameData.enemyState[i] == (byte) 10)) {
                            GameData.enemyState[i] = (byte) (11);
                        } else {
                            GameData.enemyState[i] = (byte) (10);
                        }
                        dx = -2;
                        dy = -2;
                    } else if ((GameData.enemyX[i] > GameData.playerX) && (GameData.enemyY[i] < GameData.playerY)) {
                        if ((GameData.enemyState[i] == (byte) 14)) {
                            GameData.enemyState[i] = (byte) (15);
                        } else {
                            GameData.enemyState[i] = (byte) (14);
                        }
                        dx = -2;
                        dy = 2;
                    }

                    // The tile attribute is read at the enemy's current position before the step,
                    // so an enemy already standing on attribute 1 stops moving, while one stepping
                    // onto it still makes that step.
                    if (1 != TileMap.findAttrIndex(GameData.enemyX[i], GameData.enemyY[i])) {

                        GameData.enemyX[i] += dx;
                        GameData.enemyY[i] += dy;
                    }

                } else if (GameUtil.abs((0x7FL & GameEngine.frameCount) - GameData.enemyLastRoll[i]) > 35L) {
                    GameData.enemyLastRoll[i] = (byte) (0x7FL & GameEngine.frameCount);

                    // enemyLastRoll is stamped before the slot search, so with all 32 shots in use
                    // the attempt is lost and the next one waits the full interval again.
                    slot = findFreeSlot((byte) 18);
                    if (-1 != slot) {
                        GameData.shotActive[slot] = true;
                        GameData.shotHoming[slot] = false;
                        GameData.shotOriginX[slot] = GameData.enemyX[i];
                        GameData.shotOriginY[slot] = GameData.enemyY[i];
                        GameData.shotX[slot] = GameData.enemyX[i];
                        GameData.shotY[slot] = GameData.enemyY[i];
                        GameData.shotStep[slot] = 0;
                        // Non-homing shots store the offset to the player as their direction;
                        // updateShots scales it by its length each tick.
                        GameData.shotDX[slot] = GameData.playerX - GameData.shotOriginX[slot];
                        GameData.shotDY[slot] = GameData.playerY - GameData.shotOriginY[slot];
                    }
                }

                // Touching the player within 16 px on both axes removes the enemy and adds 50 to
                // score; the test runs after the move, and no damage to the player is applied
                // here.
                if ((GameUtil.abs(GameData.enemyX[i] - GameData.playerX) < 16) && (GameUtil.abs(GameData.enemyY[i] - GameData.playerY) < 16)) {

                    GameData.enemyActive[i] = false;
                    GameData.score += (int) 50;
                }
            }
        }
    }

    /**
     * Moves each active projectile one step, then turns overlaps with any target into hit flags;
     * this method subtracts no hit points.
     */
    private void updateProjectiles(GameEngine g) {
        int dx = 0;
        int dy = 0;


        for (short i = 0; i < (short) GameData.projDir.length; ++i) {
            if (GameData.projActive[i] == true) {
                // A projectile found on a tile with attribute 1 is dropped in the else branch
                // without moving or testing hits.
                if (TileMap.findAttrIndex(GameData.projX[i], GameData.projY[i]) != 1) {


                    // 0x18 must be tested before the mask: its low three bits are 0, which would
                    // otherwise mean direction 0 at speed 8 instead of 5.
                    if ((GameData.projDir[i]) == (byte) 0x18) {
                        dx = 0;
                        dy = -(GameData.projectileSpeed + 5);
                    } else {

                        // The low three bits name eight directions in 45 degree steps: 0 toward
                        // smaller y, 2 toward larger x, 4 toward larger y, 6 toward smaller x, odd
                        // values the diagonals between. Diagonals move the full speed on both
                        // axes, so with projectileSpeed 2 direction 3 moves (10, 10).
                        switch ((GameData.projDir[i]) & 0x07) {
                            case 0:
                                dx = 0;
                                dy = -(GameData.projectileSpeed + 8);
                                break;
                            case 1:
                                dx = GameData.projectileSpeed + 8;
                                dy = -(GameData.projectileSpeed + 8);
                                break;
                            case 2:
                                dx = GameData.projectileSpeed + 8;
                                dy = 0;
                                break;
                            case 3:
                                dx = GameData.projectileSpeed + 8;
                                dy = GameData.projectileSpeed + 8;
                                break;
                            case 4:
                                dx = 0;
                                dy = GameData.projectileSpeed + 8;
                                break;
                            case 5:
                                dx = -(GameData.projectileSpeed + 8);
                                dy = GameData.projectileSpeed + 8;
                                break;
                            case 6:
                                dx = -(GameData.projectileSpeed + 8);
                                dy = 0;
                                break;
                            case 7:
                                dx = -(GameData.projectileSpeed + 8);
                                dy = -(GameData.projectileSpeed + 8);
                                break;
                        }

                    }

                    GameData.projX[i] += dx;
                    GameData.projY[i] += dy;

                    // A projectile leaving the view is deactivated, but the hit tests below still
                    // run with its new position during this update.
                    if ((!GameRenderer.isOnScreen(GameData.projX[i] - GameRenderer.offsetX, GameData.projY[i] - GameRenderer.offsetY, 15, 15))) {
                        GameData.projActive[i] = false;
                    }

                    // None of the target loops stops at a hit, so one projectile can flag several
                    // enemies and other targets in the same update. Enemies use a 15 px half-size
                    // on both axes, plus the pads.
                    for (short j = 0; j < (short) GameData.enemyActive.length; ++j) {
                        if (GameData.enemyActive[j] == true) {
                            if ((GameUtil.abs(GameData.enemyX[j] - GameData.projX[i]) < (short) 15 + GameData.hitPadX) && (GameUtil.abs(GameData.enemyY[j] - GameData.projY[i]) < (short) 15 + GameData.hitPadY)) {
                                {
                                    GameData.projActive[i] = false;
                                    GameData.enemyHit[j] = true;
                                }
                            }
                        }
                    }
                    // Spiders use a box of 20 by 30, sentries 20 by 20 and turrets 30 by 20, each
                    // widened by hitPadX and hitPadY.
                    for (short j = 0; j < (short) GameData.spiderActive.length; ++j) {
                        if (GameData.spiderActive[j] == true) {
                            if ((GameUtil.abs(GameData.spiderX[j] - GameData.projX[i]) < (short) 20 + GameData.hitPadX) && (GameUtil.abs(GameData.spiderY[j] - GameData.projY[i]) < (short) 30 + GameData.hitPadY)) {
                                {
                                    GameData.projActive[i] = false;
                                    GameData.spiderHit[j] = true;
                                }
                            }
                        }
                    }
                    for (short j = 0; j < (short) GameData.sentryActive.length; ++j) {
                        if (GameData.sentryActive[j] == true) {
                            if ((GameUtil.abs(GameData.sentryX[j] - GameData.projX[i]) < (short) 20 + GameData.hitPadX) && (GameUtil.abs(GameData.sentryY[j] - GameData.projY[i]) < (short) 20 + GameData.hitPadY)) {
                                {
                                    GameData.projActive[i] = false;
                                    GameData.sentryHit[j] = true;
                                }
                            }
                        }
                    }
                    for (short j = 0; j < (short) GameData.turretActive.length; ++j) {
                        if (GameData.turretActive[j] == true) {
                            if ((GameUtil.abs(GameData.turretX[j] - GameData.projX[i]) < (short) 30 + GameData.hitPadX) && (GameUtil.abs(GameData.turretY[j] - GameData.projY[i]) < (short) 20 + GameData.hitPadY)) {
                                {
                                    GameData.projActive[i] = false;
                                    GameData.turretHit[j] = true;
                                }
                            }
                        }
                    }
                    for (short j = 0; j < (short) GameData.wallActive.length; ++j) {
                        if (GameData.wallActive[j] == true) {
                            // The wall box is centred 30 px right of wallX: with no pads a
                            // projectile hits when its x lies strictly between wallX and wallX +
                            // 60 and its y is within 10 px.
                            if ((GameUtil.abs((GameData.wallX[j] + (short) 30) - GameData.projX[i]) < (short) 30 + GameData.hitPadX) && (GameUtil.abs(GameData.wallY[j] - GameData.projY[i]) < (short) 10 + GameData.hitPadY)) {
                                {
                                    GameData.projActive[i] = false;
                                    GameData.wallHit[j] = true;
                                }
                            }
                        }
                    }

                    // Bosses can be hit only after activation, and only the boss for the current
                    // state is tested; the stage-two boss counts hits only while stage2Mode is 0,
                    // which updateStageTwo sets to 1 from its dash until the cycle resets.
                    if (GameData.activated) {
                        switch (GameEngine.state) {
                            case 2:
                                if (GameData.stage2Active && GameData.stage2Mode == (byte) 0) {
                                    if ((GameUtil.abs(GameData.stage2X - GameData.projX[i]) < (short) 40 + GameData.hitPadX) && (GameUtil.abs(GameData.stage2Y - GameData.projY[i]) < (short) 30 + GameData.hitPadY)) {
                                        GameData.projActive[i] = false;
                                        GameData.stage2Hit = true;
                                    }
                                }
                                break;
                            case 3:
                                if (GameData.stage3Active) {
                                    if ((GameUtil.abs(GameData.stage3X - GameData.projX[i]) < (short) 35 + GameData.hitPadX) && (GameUtil.abs(GameData.stage3Y - GameData.projY[i]) < (short) 20 + GameData.hitPadY)) {
                                        GameData.projActive[i] = false;
                                        GameData.stage3Hit = true;
                                    }
                                }
                                break;
                            case 4:
                                if (GameData.stage4Active) {
                                    if ((GameUtil.abs(GameData.stage4X - GameData.projX[i]) < (short) 30 + GameData.hitPadX) && (GameUtil.abs(GameData.stage4Y - GameData.projY[i]) < (short) 20 + GameData.hitPadY)) {
                                        GameData.projActive[i] = false;
                                        GameData.stage4Hit = true;
                                    }
                                }
                                break;
                            case 5:
                                if (GameData.stage5Active) {
                                    if ((GameUtil.abs(GameData.stage5X - GameData.projX[i]) < (short) 30 + GameData.hitPadX) && (GameUtil.abs(GameData.stage5Y - GameData.projY[i]) < (short) 20 + GameData.hitPadY)) {
                                        GameData.projActive[i] = false;
                                        GameData.stage5Hit = true;
                                    }
                                }
                                break;
                        }
                    }
                } else {
                    GameData.projActive[i] = false;
                }
            }
        }

    }

    /**
     * Turns each on-screen sentry toward the player and fires it in bursts of three aimed shots;
     * sentries off screen do nothing, so their timers and any remaining burst wait.
     */
    private final void updateSentries() {
        short slot = 0;

        for (short i = 0; i < (short) (GameData.sentryActive.length); ++i) {
            if (GameData.sentryActive[i] == true) {
                if ((GameRenderer.isOnScreen(GameData.sentryX[i] - GameRenderer.offsetX, GameData.sentryY[i] - GameRenderer.offsetY, 30, 30))) {
                    // Facing frames: within 15 px in x, 0 when the player has larger y and 3
                    // otherwise; else, with the player at larger x, 4 when the player has smaller
                    // y and 5 otherwise, and with the player at smaller or equal x, 2 when it has
                    // smaller y and 1 otherwise.
                    if (GameUtil.abs(GameData.sentryX[i] - GameData.playerX) < (short) 15) {
                        if (GameData.sentryY[i] < GameData.playerY) {
                            GameData.sentryFrame[i] = (byte) 0;
                        } else {
                            GameData.sentryFrame[i] = (byte) 3;
                        }
                    } else {
                        if (GameData.sentryX[i] < GameData.playerX) {
                            if (GameData.sentryY[i] > GameData.playerY) {
                                GameData.sentryFrame[i] = (byte) 4;
                            } else {
                                GameData.sentryFrame[i] = (byte) 5;
                            }
                        } else {
                            if (GameData.sentryY[i] > GameData.playerY) {
                                GameData.sentryFrame[i] = (byte) 2;
                            } else {
                                GameData.sentryFrame[i] = (byte) 1;
                            }
                        }
                    }


                    // Every 33 or more masked frames the burst counter refills to 3, even if shots
                    // remain from the last burst.
                    if (GameUtil.abs((0x7FL & GameEngine.frameCount) - GameData.sentryLastTick[i]) > 32L) {
                        GameData.sentryLastTick[i] = (byte) (0x7FL & GameEngine.frameCount);

                        GameData.sentryShots[i] = (byte) 3;
                    }

                    // Within a burst, shots are at least 4 masked frames apart; sentryShots drops
                    // on each attempt, including when the shot pool is full, so a burst never
                    // makes more than three attempts.
                    if ((GameData.sentryShots[i] > 0) && (GameUtil.abs((0x7FL & GameEngine.frameCount) - GameData.sentryLastShot[i]) > 3L)) {
                        GameData.sentryLastShot[i] = (byte) (0x7FL & GameEngine.frameCount);

                        slot = findFreeSlot((byte) 18);
                        if (-1 != slot) {
                            GameData.shotActive[slot] = true;
                            GameData.shotHoming[slot] = false;
                            GameData.shotOriginX[slot] = GameData.sentryX[i];
                            GameData.shotOriginY[slot] = GameData.sentryY[i];
                            GameData.shotX[slot] = GameData.sentryX[i];
                            GameData.shotY[slot] = GameData.sentryY[i];
                            GameData.shotStep[slot] = 0;
                            // The aim offset runs from the sentry to the player's position at
                            // firing time, so updateShots carries the shot straight toward where
                            // the player was.
                            GameData.shotDX[slot] = GameData.playerX - GameData.shotOriginX[slot];
                            GameData.shotDY[slot] = GameData.playerY - GameData.shotOriginY[slot];
                        }

                        GameData.sentryShots[i]--;
                    }
                }
            }
        }
    }

    /**
     * Animates on-screen spiders and makes each drop missiles while the player is beneath it;
     * spiders off screen neither animate nor fire.
     */
    private final void updateSpiders() {
        short slot = 0;

        for (short i = 0; i < (short) (GameData.spiderActive.length); ++i) {
            if (GameData.spiderActive[i] == true) {
                if ((GameRenderer.isOnScreen(GameData.spiderX[i] - GameRenderer.offsetX, GameData.spiderY[i] - GameRenderer.offsetY, 45, 45))) {
                    // The frame advances 0, 1, 2, 0 on every second masked frame.
                    if (GameUtil.abs((0x7FL & GameEngine.frameCount) - GameData.spiderLastTick[i]) > 1L) {
                        GameData.spiderLastTick[i] = (byte) (0x7FL & GameEngine.frameCount);

                        GameData.spiderFrame[i]++;
                        if (GameData.spiderFrame[i] >= (byte) 3) {
                            GameData.spiderFrame[i] = (byte) 0;
                        }
                    }

                    // A missile drops only when the player is within 30 px in x and has larger y,
                    // and at most once per 13 masked frames for each spider.
                    if ((GameUtil.abs(GameData.playerX - GameData.spiderX[i]) < (short) 30) && (GameData.playerY > GameData.spiderY[i])) {
                        if (GameUtil.abs((0x7FL & GameEngine.frameCount) - GameData.spiderLastShot[i]) > 12L) {
                            GameData.spiderLastShot[i] = (byte) (0x7FL & GameEngine.frameCount);

                            // The new missile starts at the spider's position; its missileLastTick
                            // keeps the value from earlier use, so its first move comes whenever
                            // updateMissiles sees a different masked frame.
                            slot = findFreeSlot((byte) 19);
                            if (-1 != slot) {
                                GameData.missileActive[slot] = true;
                                GameData.missileX[slot] = GameData.spiderX[i];
                                GameData.missileY[slot] = GameData.spiderY[i];
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Explosions advance on odd frames only, so at half the frame rate. explosionFrame is a byte
     * and wraps to -128 after 127 steps.
     */
    private final void updateExplosions() {
        // The fixed bound of 8 matches the explosion pool size set in loadLevel for both levels
        // and the ending scene; this method never clears explosionActive.
        for (short i = 0; i < 8; ++i) {
            if (GameData.explosionActive[i] == true) {
                if (1L == (GameEngine.frameCount & 1L)) {
                    GameData.explosionFrame[i]++;
                }
            }
        }
    }

    /**
     * Moves each active missile 4 px toward larger y per new masked frame and checks it against
     * the player.
     */
    private final void updateMissiles() {
        for (short i = 0; i < 8; ++i) {
            if (GameData.missileActive[i] == true) {
                // A difference above 0 means the masked frame has changed since the missile last
                // moved, so it moves once per distinct frame value even if update runs more often.
                if ((GameUtil.abs((0x7FL & GameEngine.frameCount) - GameData.missileLastTick[i]) > 0L)) {
                    GameData.missileLastTick[i] = (byte) (0x7FL & GameEngine.frameCount);

                    // A missile reported off screen is deactivated but still moves and tests the
                    // player in this same pass.
                    if ((!GameRenderer.isOnScreen(GameData.missileX[i] - GameRenderer.offsetX, GameData.missileY[i] - GameRenderer.offsetY, 15, 15))) {
                        GameData.missileActive[i] = false;
                    }

                    GameData.missileY[i] += 4;

                    if (GameData.playerAlive == true) {
                        // With the player alive and unshielded, a missile within 20 px on both
                        // axes sets playerHit and disappears; a shielded player lets it pass.
                        if ((!GameData.shielded) && (GameUtil.abs(GameData.playerX - GameData.missileX[i]) < (short) 20) && (GameUtil.abs(GameData.playerY - GameData.missileY[i]) < 20)) {
                            {
                                GameData.missileActive[i] = false;
                                GameData.playerHit = true;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves every active enemy shot once per new masked frame and removes it on player contact or
     * when it leaves the view.
     */
    private final void updateShots() {
        for (short i = 0; i < (short) (GameData.shotActive.length); ++i) {
            if (GameData.shotActive[i] == true) {
                if (GameUtil.abs((0x7FL & GameEngine.frameCount) - GameData.shotLastTick[i]) > 0L) {
                    GameData.shotLastTick[i] = (byte) (0x7FL & GameEngine.frameCount);

                    // Shots marked homing, which the boss bursts create, add their fixed step on
                    // every update; the step never changes, so they fly straight.
                    if ((GameData.shotHoming[i] == true)) {
                        GameData.shotX[i] += GameData.shotDX[i];
                        GameData.shotY[i] += GameData.shotDY[i];
                    } else {
                        // Other shots are recomputed from their origin: position = origin + offset
                        // * shotStep / r, with r the offset length from GameUtil.sqrt, and
                        // shotStep then grows by 3. For an offset of (30, 40) and r of 50, step 3
                        // gives (1, 2) and step 6 gives (3, 4) from the origin, after integer
                        // division.
                        int r = GameUtil.sqrt(GameData.shotDX[i] * GameData.shotDX[i] + GameData.shotDY[i] * GameData.shotDY[i]);
                        // When r is 0 the shot keeps its position and its step does not grow.
                        if (r != 0) {
                            GameData.shotX[i] = (GameData.shotDX[i] * GameData.shotStep[i]) / r + GameData.shotOriginX[i];
                            GameData.shotY[i] = (GameData.shotDY[i] * GameData.shotStep[i]) / r + GameData.shotOriginY[i];
                            GameData.shotStep[i] += 3;
                        }
                    }

                    if (GameData.playerAlive == true) {
                        // Shot contact uses a 15 px half-size on both axes and, as with missiles,
                        // is ignored while the player is shielded.
                        if ((!GameData.shielded) && (GameUtil.abs(GameData.playerX - GameData.shotX[i]) < (short) 15) && (GameUtil.abs(GameData.playerY - GameData.shotY[i]) < 15)) {
                            {
                                GameData.shotActive[i] = false;
                                GameData.playerHit = true;
                            }
                        }
                    }
                }
                // The view test runs on every call, outside the tick check, with a size of 10 by
                // 7.
                if ((!GameRenderer.isOnScreen(GameData.shotX[i] - GameRenderer.offsetX, GameData.shotY[i] - GameRenderer.offsetY, 10, 7))) {
                    GameData.shotActive[i] = false;
                }
            }
        }
    }

    private final void collectCoins() {
        for (short i = 0; i < (short) (GameData.coinActive.length); ++i) {
            if (GameData.coinActive[i] == true) {
                // Only coins inside the view can be collected; each adds one to upgradePoints.
                if ((GameRenderer.isOnScreen((GameData.coinX[i]) - GameRenderer.offsetX, (GameData.coinY[i]) - GameRenderer.offsetY, 16, 16))) {

                    // Pickup needs the player within 20 px of the coin on both axes.
                    if ((GameUtil.abs(GameData.playerX - GameData.coinX[i]) < (short) 20) && (GameUtil.abs(GameData.playerY - GameData.coinY[i]) < (short) 20)) {
                        GameData.upgradePoints++;
                        GameData.coinActive[i] = false;
                    }
                }
            }
        }
    }

    /**
     * Drives the stage-two boss through a repeating cycle measured in frames since stage2Times[0]:
     * idle from 0 to 19, one aiming update, a dash from 30 to 39, one eight-way shot burst, then a
     * reset that starts the next cycle.
     */
    private final void updateStageTwo() {
        byte[][] d;

        if (GameData.stage2Active) {
            // Before the shared activated flag is set, the boss waits until its position lies
            // within 40 px of the 176 by 208 view, that is x from -40 to 216 and y from -40 to 248
            // relative to the view; once set, the flag stays on until the next loadLevel.
            if (!GameData.activated) {
                if ((GameData.stage2X - GameRenderer.offsetX < -40) || (GameData.stage2X - GameRenderer.offsetX > 216) || (GameData.stage2Y - GameRenderer.offsetY < -40) || (GameData.stage2Y - GameRenderer.offsetY > 248)) {
                    return;
                }
                GameData.activated = true;
            }


            // With stage2Times starting at zero, once frameCount is at least 52 the first
            // activated update lands in the reset branch, which starts the cycle at the current
            // frame.
            if (GameEngine.frameCount - GameData.stage2Times[0] < 20L) {
                GameData.stage2Mode = (byte) 0;
            } else if (GameEngine.frameCount - GameData.stage2Times[0] < 30L) {
                // The aim vector and dash start are taken once, toward where the player is now
                // rather than where it will be.
                GameData.stage2DX = GameData.playerX - GameData.stage2X;
                GameData.stage2DY = GameData.playerY - GameData.stage2Y;
                GameData.stage2Dist = GameUtil.sqrt(GameData.stage2DX * GameData.stage2DX + GameData.stage2DY * GameData.stage2DY);
                GameData.stage2StartX = GameData.stage2X;
                GameData.stage2StartY = GameData.stage2Y;
                // Setting stage2Times[0] to frameCount - 30 makes the elapsed time exactly 30, so
                // the next update is already in the dash and this aiming step runs only once.
                GameData.stage2Times[0] = (int) GameEngine.frameCount - 30;
            } else if (GameEngine.frameCount - GameData.stage2Times[0] < 40L) {
                if (GameData.stage2Dist != 0) {
                    // Dash position = start + vector * stage2Times[1] / stage2Dist. With a vector
                    // of (60, 80) of length 100, stage2Times[1] at 8 places the boss (4, 6) from
                    // its start after integer division.
                    GameData.stage2X = ((GameData.stage2DX * GameData.stage2Times[1]) / GameData.stage2Dist) + GameData.stage2StartX;
                    GameData.stage2Y = ((GameData.stage2DY * GameData.stage2Times[1]) / GameData.stage2Dist) + GameData.stage2StartY;
                }

                // stage2Times[1] grows by 4 per update during the dash and is cleared only by the
                // reset branch.
                GameData.stage2Times[1] += 4;
                GameData.stage2Mode = (byte) 1;

            } else if (GameEngine.frameCount - GameData.stage2Times[0] < (40L + 12)) {
                // Eight fixed steps of 4 px: three with x + 4, three with x - 4 and two straight
                // along y, covering all eight directions around the boss.
                d = new byte[][]{
                        {4, 4, 4, -4, -4, -4, 0, 0},
                        {-4, 0, 4, -4, 0, 4, 4, -4}
                };

                // Each of the eight shots needs a free slot; when few are free only the first
                // directions in the table are fired.
                for (byte i = 0; i < 8; ++i) {
                    short slot = findFreeSlot((byte) 18);
                    if (-1 != slot) {
                        GameData.shotActive[slot] = true;
                        GameData.shotHoming[slot] = true;
                        GameData.shotX[slot] = GameData.stage2X;
                        GameData.shotY[slot] = GameData.stage2Y;
                        GameData.shotDX[slot] = d[0][i];
                        GameData.shotDY[slot] = d[1][i];
                    }
                }


                // Jumping to elapsed 52 makes the burst fire once; the next update reaches the
                // reset.
                GameData.stage2Times[0] = (int) GameEngine.frameCount - (40 + 12);
            } else {

                // Reset: mode 0 makes the boss hittable again, and the cycle timer and dash
                // distance start over from this frame.
                GameData.stage2Mode = (byte) 0;
                GameData.stage2Times[0] = (int) GameEngine.frameCount;
                GameData.stage2Times[1] = 0;
            }
        }
    }

    /**
     * Drives the stage-three boss on its own call counter stage3Tick: mode blinking, two dashes at
     * the player, a three-shot volley, more blinking and an enemy release, then the cycle repeats.
     * It also hurts an unshielded player who touches it.
     */
    private final void updateStageThree() {
        int r = 0;

        if (GameData.stage3Active) {
            if (!GameData.activated) {
                if ((GameData.stage3X - GameRenderer.offsetX < -40) || (GameData.stage3X - GameRenderer.offsetX > 216) || (GameData.stage3Y - GameRenderer.offsetY < -40) || (GameData.stage3Y - GameRenderer.offsetY > 248)) {
                    return;
                }
                GameData.activated = true;
            }


            // stage3Tick grows once per update after activation, so unlike stages two, four and
            // five this boss's phases are counted in updates, not frames.
            GameData.stage3Tick++;


            if (GameData.playerAlive == true) {
                // Contact sets playerHit when the player is within 30 px in x and 40 px in y and
                // not shielded.
                if ((GameUtil.abs(GameData.playerX - GameData.stage3X) < (short) 30) && (GameUtil.abs(GameData.playerY - GameData.stage3Y) < (short) 40)) {
                    if (!GameData.shielded) {
                        GameData.playerHit = true;
                    }
                }
            }

            // Elapsed 0 to 29: stage3Times[1] holds the tick of the last toggle, so stage3Mode
            // flips between 0 and 1 every second update.
            if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 30) {
                if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[1]) > 1) {
                    GameData.stage3Times[1] = GameData.stage3Tick;
                    if (GameData.stage3Mode == (byte) 0) {
                        GameData.stage3Mode = (byte) 1;
                    } else {
                        GameData.stage3Mode = (byte) 0;
                    }

                }
            } else if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 40) {
                // Elapsed 30 to 39, one update only: aim at the player and record the dash start.
                GameData.stage3DX = GameData.playerX - GameData.stage3X;
                GameData.stage3DY = GameData.playerY - GameData.stage3Y;
                GameData.stage3Dist = GameUtil.sqrt(GameData.stage3DX * GameData.stage3DX + GameData.stage3DY * GameData.stage3DY);
                GameData.stage3StartX = GameData.stage3X;
                GameData.stage3StartY = GameData.stage3Y;
                // If the start y lies more than 1000 px from the player, the start is moved to 100
                // px above the player, at smaller y.
                if (GameUtil.abs(GameData.stage3StartY - GameData.playerY) > (int) 1000) {
                    GameData.stage3StartY = GameData.playerY - 100;
                }

                // Jumping to elapsed 40 starts the dash on the next update, and stage3Times[1] is
                // reused as the distance travelled, starting from 0.
                GameData.stage3Times[0] = GameData.stage3Tick - 40;
                GameData.stage3Times[1] = 0;
            } else if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 50) {
                if (GameData.stage3Dist != 0) {
                    // Each dash update places the boss stage3Times[1] px along the aim vector;
                    // with a vector of (60, 80) of length 100, 12 px gives (7, 9) after integer
                    // division, and the distance grows by 12 per update.
                    GameData.stage3X = ((GameData.stage3DX * GameData.stage3Times[1]) / GameData.stage3Dist) + GameData.stage3StartX;
                    GameData.stage3Y = ((GameData.stage3DY * GameData.stage3Times[1]) / GameData.stage3Dist) + GameData.stage3StartY;
                }

                GameData.stage3Times[1] += 12;
                GameData.stage3Mode = (byte) 1;
            } else if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 60) {
                // The second aim targets a point 40 px above the player, at smaller y, and its
                // dash runs from elapsed 60 to 69.
                GameData.stage3DX = GameData.playerX - GameData.stage3X;
                GameData.stage3DY = (GameData.playerY - 40) - GameData.stage3Y;
                GameData.stage3Dist = GameUtil.sqrt(GameData.stage3DX * GameData.stage3DX + GameData.stage3DY * GameData.stage3DY);
                GameData.stage3StartX = GameData.stage3X;
                GameData.stage3StartY = GameData.stage3Y;
                if (GameUtil.abs(GameData.stage3StartY - GameData.playerY) > (int) 1000) {
                    GameData.stage3StartY = GameData.playerY - 100;
                }
                GameData.stage3Times[0] = GameData.stage3Tick - 60;
                GameData.stage3Times[1] = 0;
            } else if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 70) {
                if (GameData.stage3Dist != 0) {
                    GameData.stage3X = ((GameData.stage3DX * GameData.stage3Times[1]) / GameData.stage3Dist) + GameData.stage3StartX;
                    GameData.stage3Y = ((GameData.stage3DY * GameData.stage3Times[1]) / GameData.stage3Dist) + GameData.stage3StartY;
                }

                GameData.stage3Times[1] += 12;
                GameData.stage3Mode = (byte) 1;
            } else if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 90) {
                // stage3Times[1] switches back to meaning the last toggle tick, so the first
                // comparison here is made against the dash distance left from the previous phase.
                if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[1]) > 1) {
                    GameData.stage3Times[1] = GameData.stage3Tick;
                    if (GameData.stage3Mode == (byte) 0) {
                        GameData.stage3Mode = (byte) 1;
                    } else {
                        GameData.stage3Mode = (byte) 0;
                    }

                }
                // On the first update of this window the elapsed count is below 85, so the volley
                // fires at once and the jump to 90 ends the window after that single update.
                if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 85) {
                    // Three shots spread 8 px per update toward larger y, with x steps of -8, 0
                    // and 8.
                    byte[][] td = {
                            {-8, 0, 8},
                            {8, 8, 8}
                    };
                    for (byte i = 0; i < (byte) 3; ++i) {
                        short slot = findFreeSlot((byte) 18);
                        if (-1 != slot) {
                            GameData.shotActive[slot] = true;
                            GameData.shotHoming[slot] = true;
                            GameData.shotX[slot] = GameData.stage3X;
                            GameData.shotY[slot] = GameData.stage3Y;
                            GameData.shotDX[slot] = td[0][i];
                            GameData.shotDY[slot] = td[1][i];
                        }
                    }

                    GameData.stage3Times[0] = GameData.stage3Tick - 90;
                }
            } else if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 120) {
                // Elapsed 90 to 119 blinks the same way with no other action.
                if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[1]) > 1) {
                    GameData.stage3Times[1] = GameData.stage3Tick;
                    if (GameData.stage3Mode == (byte) 0) {
                        GameData.stage3Mode = (byte) 1;
                    } else {
                        GameData.stage3Mode = (byte) 0;
                    }

                }
            } else {
                if (GameUtil.abs(GameData.stage3Tick - GameData.stage3Times[0]) < 125) {
                    // At elapsed 120 to 124 one enemy appears at the boss position with 2 life, in
                    // a free slot of the enemy pool if there is one; the jump to 125 limits it to
                    // one per cycle.
                    r = findFreeSlot((byte) 5);
                    if (-1 != r) {
                        GameData.enemyActive[r] = true;
                        GameData.enemyLife[r] = (byte) 2;
                        GameData.enemyX[r] = GameData.stage3X;
                        GameData.enemyY[r] = GameData.stage3Y;
                        GameData.enemyState[r] = (byte) 0;
                        GameData.enemyHit[r] = false;
                    }

                    GameData.stage3Times[0] = GameData.stage3Tick - 125;
                } else {

                    // From elapsed 125 on, the cycle restarts at 0.
                    GameData.stage3Times[0] = GameData.stage3Tick;
                }
            }
        }
    }


    /**
     * Drives the stage-four boss by frames since stage4Times[0]: jitter, a drop ending in a fan of
     * five shots, more jitter, a second drop, five sweeping lasers, jitter, then a charge of the
     * body toward the player until it leaves the view or elapsed reaches 200, after which the
     * cycle resets.
     */
    private final void updateStageFour() {
        if (GameData.stage4Active) {
            if (!GameData.activated) {
                if ((GameData.stage4X - GameRenderer.offsetX < -40) || (GameData.stage4X - GameRenderer.offsetX > 216) || (GameData.stage4Y - GameRenderer.offsetY < -40) || (GameData.stage4Y - GameRenderer.offsetY > 248)) {
                    return;
                }
                GameData.activated = true;
            }


            // Jitter: at most every third frame, with stage4Times[1] holding the last switch, the
            // body swaps between the rest offset (X - 4, Y - 5) and (X - 2, Y - 2).
            if (GameEngine.frameCount - GameData.stage4Times[0] < 40L) {
                if (GameEngine.frameCount - GameData.stage4Times[1] > 2L) {
                    GameData.stage4Times[1] = (int) GameEngine.frameCount;
                    if (GameData.stage4BodyX == GameData.stage4X - 4) {
                        GameData.stage4BodyX = (GameData.stage4X - 2);
                        GameData.stage4BodyY = (GameData.stage4Y - 2);
                    } else {
                        GameData.stage4BodyX = GameData.stage4X - 4;
                        GameData.stage4BodyY = GameData.stage4Y - 5;
                    }
                }
            } else if (GameEngine.frameCount - GameData.stage4Times[0] < 45L) {
                // Elapsed 40 to 44 holds the body at rest, so the drop that follows starts from Y
                // - 5.
                GameData.stage4BodyX = GameData.stage4X - 4;
                GameData.stage4BodyY = GameData.stage4Y - 5;
            } else if (GameEngine.frameCount - GameData.stage4Times[0] < 60L) {
                // Elapsed 45 to 59: stage4Times[1] is not stamped here, so every update qualifies
                // and the body drops 5 px until it reaches Y + 8 or below, then fires. From Y - 5
                // it passes Y, Y + 5 and Y + 10, so the shots come on the fourth update.
                GameData.stage4Mode = (byte) 1;
                if (GameEngine.frameCount - GameData.stage4Times[1] > 1L) {
                    if (GameData.stage4BodyY < GameData.stage4Y + 8) {
                        GameData.stage4BodyY += 5;
                    } else {
                        // Five shots fan out at 6 px per update toward larger y, with x steps from
                        // -6 to 6 in steps of 3.
                        byte[][] d = {
                                {-6, -3, 0, 3, 6},
                                {6, 6, 6, 6, 6}
                        };

                        for (byte i = 0; i < (byte) 5; ++i) {
                            short slot = findFreeSlot((byte) 18);
                            if (-1 != slot) {
                                GameData.shotActive[slot] = true;
                                GameData.shotHoming[slot] = true;
                                GameData.shotX[slot] = GameData.stage4X;
                                GameData.shotY[slot] = GameData.stage4Y;
                                GameData.shotDX[slot] = d[0][i];
                                GameData.shotDY[slot] = d[1][i];
                            }
                        }

                        // Jumping to elapsed 60 fires the fan once and returns the body to rest.
                        GameData.stage4Times[0] = (int) GameEngine.frameCount - 60;
                        GameData.stage4BodyX = GameData.stage4X - 4;
                        GameData.stage4BodyY = GameData.stage4Y - 5;
                    }
                }
            } else if (GameEngine.frameCount - GameData.stage4Times[0] < (60 + 15)) {
                // Elapsed 60 to 74 jitters again with mode 0.
                GameData.stage4Mode = (byte) 0;
                if (GameEngine.frameCount - GameData.stage4Times[1] > 2L) {
                    GameData.stage4Times[1] = (int) GameEngine.frameCount;
                    if (GameData.stage4BodyX == (GameData.stage4X - 4)) {
                        GameData.stage4BodyX = (GameData.stage4X - 2);
                        GameData.stage4BodyY = (GameData.stage4Y - 2);
                    } else {
                        GameData.stage4BodyX = GameData.stage4X - 4;
                        GameData.stage4BodyY = GameData.stage4Y - 5;
                    }
                }
            } else if (GameEngine.frameCount - GameData.stage4Times[0] < (75 + 15)) {
                // Elapsed 75 to 89 lowers the body 5 px per update while it is above Y + 12,
                // without firing.
                GameData.stage4Mode = (byte) 1;
                if (GameEngine.frameCount - GameData.stage4Times[1] > 1L) {
                    if (GameData.stage4BodyY < GameData.stage4Y + 8 + 4) {
                        GameData.stage4BodyY += 5;
                    }
                }
            } else if (GameEngine.frameCount - GameData.stage4Times[0] < (90 + 10)) {
                GameData.stage4Mode = (byte) 0;
                // laserDir 1 moves a laser toward larger x and 0 toward smaller x, so the lasers
                // alternate sides: entries starting 90 px right of the body use 0 and those 90 px
                // left use 1, and each sweeps toward the far side.
                byte[] d = {
                        0, 1, 0, 1, 0
                };

                // Rows are 25 px apart, from 25 to 125 px below the lowered body; with the body at
                // (200, 100), the first laser starts at (290, 125) and the second at (110, 150).
                int mx = GameData.stage4BodyX;
                int my = GameData.stage4BodyY;
                int[][] md = {
                        {mx + 90, (mx - 90), mx + 90, (mx - 90), mx + 90},
                        {my + 25, (my + 50), my + 75, (my + 100), my + 125}
                };
                for (byte i = 0; i < (byte) 5; ++i) {
                    short slot = findFreeSlot((byte) 21);
                    if (-1 != slot) {
                        GameData.laserActive[slot] = true;
                        GameData.laserDir[slot] = d[i];
                        GameData.laserX[slot] = md[0][i];
                        GameData.laserY[slot] = md[1][i];
                    }


                }
                // The jump to elapsed 100 releases the lasers once; when some earlier lasers are
                // still flying, the last entries of the table get no slot.
                GameData.stage4Times[0] = (int) GameEngine.frameCount - (90 + 10);
            } else if (GameEngine.frameCount - GameData.stage4Times[0] < (100 + 20)) {
                // Elapsed 100 to 119 jitters, with mode 0 left from the laser phase.
                if (GameEngine.frameCount - GameData.stage4Times[1] > 2L) {
                    GameData.stage4Times[1] = (int) GameEngine.frameCount;
                    if (GameData.stage4BodyX == (GameData.stage4X - 4)) {
                        GameData.stage4BodyX = (GameData.stage4X - 2);
                        GameData.stage4BodyY = (GameData.stage4Y - 2);
                    } else {
                        GameData.stage4BodyX = GameData.stage4X - 4;
                        GameData.stage4BodyY = GameData.stage4Y - 5;
                    }
                }
            } else if (GameEngine.frameCount - GameData.stage4Times[0] < (120 + 20)) {
                // Elapsed 120 to 139, one update: the charge vector runs from the body's current
                // position to the player.
                GameData.stage4DX = GameData.playerX - GameData.stage4BodyX;
                GameData.stage4DY = GameData.playerY - GameData.stage4BodyY;
                GameData.stage4Dist = GameUtil.sqrt(GameData.stage4DX * GameData.stage4DX + GameData.stage4DY * GameData.stage4DY);
                // Jumping to 140 starts the charge on the next update, with stage4Times[1] as the
                // distance travelled, from 0.
                GameData.stage4Times[0] = (int) GameEngine.frameCount - (120 + 20);
                GameData.stage4Times[1] = 0;
            } else if (GameEngine.frameCount - GameData.stage4Times[0] < (150 + 50)) {
                GameData.stage4Mode = (byte) 1;

                if (GameData.stage4Dist != 0) {
                    // The charge is laid out from (stage4X, stage4Y), not from the body's current
                    // spot, with the rest offset (-4, -5) applied after: distance 10 along (30,
                    // 40) of length 50 puts the body at (X + 2, Y + 3).
                    GameData.stage4BodyX = (((GameData.stage4DX * GameData.stage4Times[1]) / GameData.stage4Dist) + GameData.stage4X) - 4;
                    GameData.stage4BodyY = (((GameData.stage4DY * GameData.stage4Times[1]) / GameData.stage4Dist) + GameData.stage4Y) - 5;
                }

                // The charge advances 5 px per update, at most from elapsed 140 to 199.
                GameData.stage4Times[1] += 5;
                if (GameData.playerAlive == true) {
                    // During the charge the body hurts a living, unshielded player within 15 px on
                    // both axes.
                    if ((GameUtil.abs(GameData.playerX - GameData.stage4BodyX) < (short) 15) && (GameUtil.abs(GameData.playerY - GameData.stage4BodyY) < (short) 15)) {
                        if (!GameData.shielded) {
                            GameData.playerHit = true;
                        }

                    }
                }

                // Leaving the view, tested with size 68 by 56, cuts the charge short by jumping to
                // elapsed 200, so the next update resets.
                if ((!GameRenderer.isOnScreen(GameData.stage4BodyX - GameRenderer.offsetX, GameData.stage4BodyY - GameRenderer.offsetY, (short) 68, (short) 56))) {
                    GameData.stage4Times[0] = (int) GameEngine.frameCount - (150 + 50);
                    return;
                }
            } else {
                // Reset: both timers, the mode and the body pose return to their start values and
                // the cycle begins again at this frame.
                GameData.stage4Times[1] = 0;
                GameData.stage4Times[0] = (int) GameEngine.frameCount;
                GameData.stage4Mode = (byte) 0;
                GameData.stage4BodyX = GameData.stage4X - 4;
                GameData.stage4BodyY = GameData.stage4Y - 5;
            }
        }
    }

    /**
     * Stage-five boss. Phases by frameCount - stage5Times[0]: 0 to 49 park the body at (X - 70, Y
     * - 20); 50 to 99 rise and release waves; 100 to 149 nothing; from 150 four rounds of
     * blinking each followed by a row of blasts; from 320 reset.
     */
    private final void updateStageFive() {
        if (GameData.stage5Active) {
            if (!GameData.activated) {
                if ((GameData.stage5X - GameRenderer.offsetX < -40) || (GameData.stage5X - GameRenderer.offsetX > 216) || (GameData.stage5Y - GameRenderer.offsetY < -40) || (GameData.stage5Y - GameRenderer.offsetY > 248)) {
                    return;
                }
                GameData.activated = true;
            }


            // Clearing stage5Times[1] here makes the first rise step of the next phase happen at
            // once.
            if (GameEngine.frameCount - GameData.stage5Times[0] < 50L) {
                GameData.stage5BodyX = GameData.stage5X - 70;
                GameData.stage5BodyY = GameData.stage5Y - 20;
                GameData.stage5Blink = false;
                GameData.stage5Times[1] = 0;
                GameData.stage5Times[2] = 0;
            } else if (GameEngine.frameCount - GameData.stage5Times[0] < 100L) {
                // stage5Times[1] holds the frame of the last rise, so the body moves at most every
                // third frame.
                if (GameEngine.frameCount - GameData.stage5Times[1] > 2L) {
                    GameData.stage5Times[1] = (int) GameEngine.frameCount;
                    // Every third frame the body rises 5 px; from Y - 20 it takes three rises to
                    // reach Y - 35, then it snaps back and releases five waves.
                    if (GameData.stage5BodyY > GameData.stage5Y - 35) {
                        GameData.stage5BodyY -= 5;
                    } else {
                        GameData.stage5BodyY = GameData.stage5Y - 20;
                        // The body x is stage5X - 70, so the waves start at x stage5X - 14 and y
                        // stage5Y + 10.
                        int wx = GameData.stage5BodyX + 56;
                        int wy = GameData.stage5Y + 10;
                        // Waves start together at (body + 56, Y + 10) and each targets a point 37
                        // px lower, at x offsets -80, -30, 20, 70 and 120.
                        int[][] targets = {
                                {wx - 80, wx - 30, wx + 20, wx + 70, wx + 120},
                                {wy + 37, wy + 37, wy + 37, wy + 37, wy + 37}
                        };
                        // Each release uses five of the sixteen wave slots; if fewer are free, the
                        // last targets in the table are skipped.
                        for (byte i = 0; i < (byte) 5; ++i) {
                            short slot = findFreeSlot((byte) 22);
                            if (-1 != slot) {
                                GameData.waveActive[slot] = true;
                                GameData.waveTargetX[slot] = targets[0][i];
                                GameData.waveTargetY[slot] = targets[1][i];
                                GameData.waveX[slot] = wx;
                                GameData.waveY[slot] = wy;
                            }
                        }
                        // Jumping to elapsed 100 makes the release happen once per cycle.
                        GameData.stage5Times[0] = (int) GameEngine.frameCount - 100;
                    }
                }
            } else if (GameEngine.frameCount - GameData.stage5Times[0] >= 150L) {
                // Blink, then drop a row of seven blasts leaving one random gap; repeated four times.
                if (GameEngine.frameCount - GameData.stage5Times[0] < 190L) {
                    // stage5Times[1] now holds the last blink toggle, so stage5Blink flips at most
                    // every sixth frame.
                    if (GameEngine.frameCount - GameData.stage5Times[1] > 5L) {
                        GameData.stage5Blink = !GameData.stage5Blink;
                        GameData.stage5Times[1] = (int) GameEngine.frameCount;
                    }
                } else if (GameEngine.frameCount - GameData.stage5Times[0] < 200L) {
                    // For a non-negative abs result, gap is 2, 3, 4 or 5, so the two leftmost
                    // positions and the rightmost one always get a blast.
                    int gap = GameUtil.abs(GameData.random.nextInt()) % 4 + 2;
                    for (int i = 0; i < 7; ++i) {
                        if (i != gap) {
                            short slot = findFreeSlot((byte) 23);
                            if (-1 != slot) {
                                GameData.blastActive[slot] = true;
                                // Blasts sit 32 px apart starting at stage5X - 70, all at stage5Y
                                // + 30; with gap 3 they land at x offsets -70, -38, -6, 58, 90 and
                                // 122 from stage5X.
                                GameData.blastX[slot] = i * 32 + GameData.stage5X - 70;
                                GameData.blastY[slot] = GameData.stage5Y + 30;
                            }
                        }
                    }
                    // Jumping to elapsed 200 ends this window after one row and starts the next
                    // blink window.
                    GameData.stage5Times[0] = (int) GameEngine.frameCount - 200;
                } else if (GameEngine.frameCount - GameData.stage5Times[0] < 230L) {
                    if (GameEngine.frameCount - GameData.stage5Times[1] > 5L) {
                        GameData.stage5Blink = !GameData.stage5Blink;
                        GameData.stage5Times[1] = (int) GameEngine.frameCount;
                    }
                } else if (GameEngine.frameCount - GameData.stage5Times[0] < 240L) {
                    int gap = GameUtil.abs(GameData.random.nextInt()) % 4 + 2;
                    for (int i = 0; i < 7; ++i) {
                        if (i != gap) {
                            short slot = findFreeSlot((byte) 23);
                            if (-1 != slot) {
                                GameData.blastActive[slot] = true;
                                GameData.blastX[slot] = i * 32 + GameData.stage5X - 70;
                                GameData.blastY[slot] = GameData.stage5Y + 30;
                            }
                        }
                    }
                    GameData.stage5Times[0] = (int) GameEngine.frameCount - 240;
                } else if (GameEngine.frameCount - GameData.stage5Times[0] < 270L) {
                    if (GameEngine.frameCount - GameData.stage5Times[1] > 5L) {
                        GameData.stage5Blink = !GameData.stage5Blink;
                        GameData.stage5Times[1] = (int) GameEngine.frameCount;
                    }
                } else if (GameEngine.frameCount - GameData.stage5Times[0] < 280L) {
                    int gap = GameUtil.abs(GameData.random.nextInt()) % 4 + 2;
                    for (int i = 0; i < 7; ++i) {
                        if (i != gap) {
                            short slot = findFreeSlot((byte) 23);
                            if (-1 != slot) {
                                GameData.blastActive[slot] = true;
                                GameData.blastX[slot] = i * 32 + GameData.stage5X - 70;
                                GameData.blastY[slot] = GameData.stage5Y + 30;
                            }
                        }
                    }
                    GameData.stage5Times[0] = (int) GameEngine.frameCount - 280;
                } else if (GameEngine.frameCount - GameData.stage5Times[0] < 310L) {
                    if (GameEngine.frameCount - GameData.stage5Times[1] > 5L) {
                        GameData.stage5Blink = !GameData.stage5Blink;
                        GameData.stage5Times[1] = (int) GameEngine.frameCount;
                    }
                } else if (GameEngine.frameCount - GameData.stage5Times[0] < 320L) {
                    int gap = GameUtil.abs(GameData.random.nextInt()) % 4 + 2;
                    for (int i = 0; i < 7; ++i) {
                        if (i != gap) {
                            short slot = findFreeSlot((byte) 23);
                            if (-1 != slot) {
                                GameData.blastActive[slot] = true;
                                GameData.blastX[slot] = i * 32 + GameData.stage5X - 70;
                                GameData.blastY[slot] = GameData.stage5Y + 30;
                            }
                        }
                    }
                    GameData.stage5Times[0] = (int) GameEngine.frameCount - 320;
                } else {
                    // From elapsed 320 the cycle restarts at the parking phase.
                    GameData.stage5Times[0] = (int) GameEngine.frameCount;
                }
            }
        }
    }

    /**
     * Slides each active laser 2 px per update along x and removes it 90 px past the body on the
     * far side or on player contact.
     */
    private final void updateLasers() {
        for (short i = 0; i < (short) 5; ++i) {
            if (GameData.laserActive[i] == true) {
                if (GameData.laserDir[i] == (byte) 1) {
                    GameData.laserX[i] += 2;
                    // The limit uses the body's current x, which the later charge moves, so the
                    // distance a laser travels can differ from the 180 px between its start and
                    // the far bound.
                    if (GameData.laserX[i] > (GameData.stage4BodyX + (short) 90)) {
                        GameData.laserActive[i] = false;
                    }
                } else {
                    GameData.laserX[i] -= 2;
                    if (GameData.laserX[i] < (GameData.stage4BodyX - (short) 90)) {
                        GameData.laserActive[i] = false;
                    }
                }

                // Laser contact within 20 px on both axes sets playerHit whatever playerAlive and
                // shielded hold, and removes the laser.
                if ((GameUtil.abs(GameData.playerX - GameData.laserX[i]) < (short) 20) && (GameUtil.abs(GameData.playerY - GameData.laserY[i]) < (short) 20)) {
                    {
                        GameData.playerHit = true;
                        GameData.laserActive[i] = false;
                    }
                }
            }
        }
    }

    /**
     * Waves move as a group in three phases decided over all active waves: allRisen stays true
     * once every one has reached its target y, allAligned once every one is within 5 px of its
     * target x. With no wave active both stay true and nothing moves.
     */
    private final void updateWaves() {
        boolean allRisen = true;
        boolean allAligned = true;

        // Stops at the first active wave whose y is still below its target y, leaving allRisen
        // false.
        for (int i = 0; i < 16; ++i) {
            if ((GameData.waveActive[i] == true)) {
                if (GameData.waveY[i] < GameData.waveTargetY[i]) {
                    allRisen = false;
                    break;
                }
            }
        }

        if (allRisen == true) {
            for (int i = 0; i < 16; ++i) {
                if (GameData.waveActive[i] == true) {
                    if (GameUtil.abs(GameData.waveX[i] - GameData.waveTargetX[i]) > 5) {
                        allAligned = false;
                        break;
                    }
                }
            }
        }

        for (short i = 0; i < (short) (GameData.waveActive.length); ++i) {
            if (GameData.waveActive[i] == true) {
                if (allRisen == false) {
                    if (GameData.waveY[i] < GameData.waveTargetY[i]) {
                        // Moving 5 px per update, a wave starting 37 px short of its target y
                        // takes 8 updates, ending at +40, 3 px past it.
                        GameData.waveY[i] += 5;
                    }

                } else {
                    if (allAligned == false) {
                        // The x offsets from spawn are multiples of 10, so 5 px steps stop 5 px
                        // from target, which is inside the 5 px tolerance that sets allAligned.
                        if (GameUtil.abs(GameData.waveX[i] - GameData.waveTargetX[i]) > 8) {
                            if (GameData.waveX[i] > GameData.waveTargetX[i]) {
                                GameData.waveX[i] -= 5;
                            } else {
                                GameData.waveX[i] += 5;
                            }

                        }
                    } else {
                        // Once all have risen and aligned, each wave moves 4 px per update toward
                        // larger y until the view test, with size 13 by 27, fails.
                        GameData.waveY[i] += 4;
                        if (!GameRenderer.isOnScreen(GameData.waveX[i] - GameRenderer.offsetX, GameData.waveY[i] - GameRenderer.offsetY, 13, 27)) {
                            GameData.waveActive[i] = false;
                        }

                        if (GameData.playerAlive == true) {
                            // Contact within 20 px on both axes hits a living, unshielded player
                            // and removes the wave; against a shielded player the wave keeps
                            // going.
                            if ((GameUtil.abs(GameData.playerX - GameData.waveX[i]) < (short) 20) && (GameUtil.abs(GameData.playerY - GameData.waveY[i]) < (short) 20)) {
                                if (!GameData.shielded) {
                                    GameData.waveActive[i] = false;
                                    GameData.playerHit = true;
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Moves each active blast 3 px toward larger y while it is in view and removes it once out of
     * view or on player contact.
     */
    private final void updateBlasts() {
        for (short i = 0; i < (short) (GameData.blastActive.length); ++i) {
            if (GameData.blastActive[i] == true) {
                if (GameRenderer.isOnScreen(GameData.blastX[i] - GameRenderer.offsetX, GameData.blastY[i] - GameRenderer.offsetY, 32, 12)) {
                    GameData.blastY[i] += 3;
                    // Blast contact within 20 px on both axes sets playerHit whatever playerAlive
                    // and shielded hold.
                    if ((GameUtil.abs(GameData.playerX - GameData.blastX[i]) < (short) 20) && (GameUtil.abs(GameData.playerY - GameData.blastY[i]) < (short) 20)) {
                        {
                            GameData.playerHit = true;
                            GameData.blastActive[i] = false;
                        }
                    }
                } else {
                    GameData.blastActive[i] = false;
                }
            }
        }
    }
    private final void updatePlaceholder() {
    }

    /**
     * While lives is negative the rest waits until idleFrames reaches 50; idleFrames advances
     * only when clockTicks differs from its last seen value by more than 1.
     */
    private final void updateLevelTimer(GameEngine g) {
        if (GameData.lives < 0) {
            if (GameUtil.abs(GameEngine.clockTicks - GameData.lastClockTick) > 1) {
                GameData.lastClockTick = GameEngine.clockTicks;
                GameData.idleFrames++;
            }
            if (GameData.idleFrames >= 50) {
                {
                    // saver.data must hold at least six space-separated fields with integers at
                    // positions 1, 3 and 5; otherwise the indexing or the parse throws.
                    String[] p = GameUtil.splitString(GameEngine.saver.data, ' ');
                    int a = Integer.parseInt(p[1]);
                    int b = Integer.parseInt(p[3]);
                    int c = Integer.parseInt(p[5]);
                    // A score below all three saved values ends the game without name entry;
                    // matching or beating any one of them opens name entry.
                    if ((GameData.score < a) && (GameData.score < b) && (GameData.score < c)) {
                        // release runs before the switch to state 24; the state 33 path keeps the
                        // level arrays and continues into the respawn code below.
                        g.release();
                        g.setState((byte) 24);
                        return;
                    } else {
                        g.setState((byte) 33);
                        GameData.nameCursor = 0;
                        // The name buffer is refilled with 'A' in every position and the cursor
                        // set to the first one.
                        for (int i = 0; i < GameData.playerName.length; ++i) {
                            GameData.playerName[i] = 'A';
                        }

                    }
                }
            } else {
                return;
            }
        }

        // Respawn: 21 or more frames after deathTick a dead player comes back with 10 hit points,
        // and respawnTick marks the start of the shield.
        if ((GameData.playerAlive == false) && (GameEngine.frameCount - GameData.deathTick) > 20L) {

            GameData.playerAlive = true;
            GameData.chariotHp = 10;
            GameData.respawnTick = (int) GameEngine.frameCount;
        }

        // shielded is recomputed on every update and is true for the first 80 frames after
        // respawnTick; with respawnTick 300 the player is shielded through frame 379.
        if (GameEngine.frameCount - GameData.respawnTick < 80L) {
            GameData.shielded = true;
        } else {
            GameData.shielded = false;
        }
    }
    
    /**
     * Runs one game step. Enemies, spiders and sentries spawn shots and missiles first, so objects
     * created in this call are already visited by updateMissiles and updateShots below; the boss
     * for states 2 to 5 updates after all shared pools, and updateLevelTimer runs last.
     */
    public void update(GameEngine g) {
        updateEnemies();
        updateSpiders();
        updateSentries();
        updateProjectiles(g);
        updateMissiles();
        updateShots();
        updateExplosions();
        collectCoins();
        updatePlaceholder();
        // Only states 2 to 5 have a boss; state 4 adds the lasers and state 5 the waves and
        // blasts, whose arrays exist only if the level map held that boss.
        switch (GameEngine.state) {
            case 2:
                updateStageTwo();
                break;
            case 3:
                updateStageThree();
                break;
            case 4:
                updateStageFour();
                updateLasers();
                break;
            case 5:
                updateStageFive();
                updateWaves();
                updateBlasts();
                break;
        }
        updateLevelTimer(g);
    }

    /**
     * Runs only once the current stage's boss is inactive: it spawns explosions around the boss
     * position and counts at most one spawn tick per two frames. At 100 counted ticks it releases
     * the level and switches to state 27 to 30. Any other state leaves the centre at 0, 0 and the
     * next state 0.
     */
    public void spawnBossExplosions(GameEngine g) {
        short slot = 0;
        int bx = 0;
        int by = 0;
        byte exitState = 0;

        // Each state reads the matching boss position and exit state; while that boss is still
        // active the method returns at once.
        switch (GameEngine.state) {
            case 2:
                if (!GameData.stage2Active) {
                    bx = GameData.stage2X;
                    by = GameData.stage2Y;
                    exitState = 27;
                } else {
                    return;
                }
                break;
            case 3:
                if (!GameData.stage3Active) {
                    bx = GameData.stage3X;
                    by = GameData.stage3Y;
                    exitState = 28;
                } else {
                    return;
                }
                break;
            case 4:
                if (!GameData.stage4Active) {
                    bx = GameData.stage4X;
                    by = GameData.stage4Y;
                    exitState = 29;
                } else {
                    return;
                }
                break;
            case 5:
                if (!GameData.stage5Active) {
                    bx = GameData.stage5X;
                    by = GameData.stage5Y;
                    exitState = 30;
                } else {
                    return;
                }
                break;
        }


        // spawnCount grows at most once per two frames, so reaching 100 takes roughly 200 frames
        // or more.
        if ((GameEngine.frameCount - GameData.lastSpawnTick) > 1L) {
            GameData.lastSpawnTick = (int) GameEngine.frameCount;
            GameData.spawnCount++;
        }

        // An explosion is attempted on every call, not just on counted ticks; a full pool skips it.
        if ((GameData.spawnCount < 100)) {
            slot = findFreeSlot((byte) 17);
            if (-1 != slot) {
                GameData.explosionActive[slot] = true;
                GameData.explosionFrame[slot] = 0;
                // Each offset is a random sign times a random int, taken modulo 50 with Java's
                // signed remainder, so x and y each land within 49 px of the boss position; each
                // explosion draws four random values.
                GameData.explosionX[slot] = bx + ((((GameData.random.nextInt() & 1) == 0) ? 1 : -1) * GameData.random.nextInt() % 50);
                GameData.explosionY[slot] = by + ((((GameData.random.nextInt() & 1) == 0) ? 1 : -1) * GameData.random.nextInt() % 50);
            }
        } else {
            // After 100 counted ticks release runs and the state moves to the stage's exit state,
            // 27 to 30.
            g.release();
            g.setState(exitState);
        }
    }
}
