/**
 * Turns key events into held-key flags and polls those flags once per frame to drive each screen:
 * the title menu, the game-over and high-score entry, options, in-game movement and firing, the
 * pause menu, the upgrade grid and the sound toggle. setKeyState writes static flags, and the
 * handlers read them and change GameEngine and GameData fields, often switching GameEngine.state.
 * One lastKeyTime value, compared with GameEngine.frameCount, gates repeats for every handler, so
 * an action accepted in one place also delays the next action elsewhere. movePlayer probes the
 * tile map and collidesAt before moving, then scrolls the view through the GameRenderer offsets.
 */
public class PlayerController {
    public static int state;
    public static final int unitValue = 1;

    /**
     * Each flag is true from a press event to the matching release event for its key. The handlers
     * poll these flags every frame instead of reacting to the events themselves.
     */
    public static boolean key0Held = false;
    public static boolean key1Held = false;
    public static boolean key2Held = false;
    public static boolean key3Held = false;
    public static boolean key4Held = false;
    public static boolean key5Held = false;
    public static boolean key6Held = false;
    public static boolean key7Held = false;
    public static boolean key8Held = false;
    public static boolean key9Held = false;
    public static boolean keyPoundHeld = false;
    public static boolean keyStarHeld = false;
    public static boolean upHeld = false;
    public static boolean downHeld = false;
    public static boolean leftHeld = false;
    public static boolean rightHeld = false;
    public static boolean fireHeld = false;
    public static boolean softRightHeld = false;
    public static boolean softLeftHeld = false;

    /**
     * Frame number of the last accepted action. Most actions need more than 8 frames since then;
     * left and right on the upgrade grid need only more than 1.
     */
    private int lastKeyTime = 0;

    public static boolean paused = false;

    /**
     * Set by collidesAt on contact with an enemy, spider or boss; movePlayer reads it and clears
     * it.
     */
    private static boolean collided;

    // eventType 0 = key pressed, 1 = key released
    public void setKeyState(int eventType, int keyCode, int gameAction) {
        // Both switches run for one event, so a key that also maps to a game action sets two
        // flags. For example, the 2 key reported with the up action sets key2Held and upHeld.
        // Codes 48 to 57, 35 and 42 are the MIDP codes for the digit keys, # and *. Game actions
        // 1, 2, 5, 6 and 8 are UP, LEFT, RIGHT, DOWN and FIRE. Event types other than 0 and 1
        // change nothing.
        if (eventType == 0) {
            switch (keyCode) {
                case -7:
                    softLeftHeld = true;
                    break;
                case -6:
                    softRightHeld = true;
                    break;
                case 35:
                    keyPoundHeld = true;
                    break;
                case 42:
                    keyStarHeld = true;
                    break;
                case 48:
                    key0Held = true;
                    break;
                case 49:
                    key1Held = true;
                    break;
                case 50:
                    key2Held = true;
                    break;
                case 51:
                    key3Held = true;
                    break;
                case 52:
                    key4Held = true;
                    break;
                case 53:
                    key5Held = true;
                    break;
                case 54:
                    key6Held = true;
                    break;
                case 55:
                    key7Held = true;
                    break;
                case 56:
                    key8Held = true;
                    break;
                case 57:
                    key9Held = true;
                    break;
            }
            switch (gameAction) {
                case 1:
                    upHeld = true;
                    break;
                case 2:
                    leftHeld = true;
                    break;
                case 5:
                    rightHeld = true;
                    break;
                case 6:
                    downHeld = true;
                    break;
                case 8:
                    fireHeld = true;
                    break;
            }
        }
        // A release clears the same flags the press set, so a press with no release leaves the key
        // held until clearKeyStates runs.
        if (eventType == 1) {
            switch (keyCode) {
                case -7:
                    softLeftHeld = false;
                    break;
                case -6:
                    softRightHeld = false;
                    break;
                case 35:
                    keyPoundHeld = false;
                    break;
                case 42:
                    keyStarHeld = false;
                    break;
                case 48:
                    key0Held = false;
                    break;
                case 49:
                    key1Held = false;
                    break;
                case 50:
                    key2Held = false;
                    break;
                case 51:
                    key3Held = false;
                    break;
                case 52:
                    key4Held = false;
                    break;
                case 53:
                    key5Held = false;
                    break;
                case 54:
                    key6Held = false;
                    break;
                case 55:
                    key7Held = false;
                    break;
                case 56:
                    key8Held = false;
                    break;
                case 57:
                    key9Held = false;
                    break;
            }
            switch (gameAction) {
                case 1:
                    upHeld = false;
                    break;
                case 2:
                    leftHeld = false;
                    break;
                case 5:
                    rightHeld = false;
                    break;
                case 6:
                    downHeld = false;
                    break;
                case 8:
                    fireHeld = false;
                    break;
            }
        }
    }

    /**
     * Clears all 19 flags but leaves lastKeyTime alone, so the repeat delay still runs after a
     * reset.
     */
    public void clearKeyStates() {
        key0Held = false;
        key1Held = false;
        key2Held = false;
        key3Held = false;
        key4Held = false;
        key5Held = false;
        key6Held = false;
        key7Held = false;
        key8Held = false;
        key9Held = false;
        keyPoundHeld = false;
        keyStarHeld = false;
        upHeld = false;
        downHeld = false;
        leftHeld = false;
        rightHeld = false;
        fireHeld = false;
        softRightHeld = false;
        softLeftHeld = false;
    }

    public void handleTitleInput(GameEngine engine) {
        // Left and right held together cancel out. The wrap to 0..5 runs after the selection
        // switch, so if left from item 0 and fire arrive in the same call, the switch sees -1 and
        // picks nothing.
        if (GameEngine.frameCount - this.lastKeyTime > 8) {
            if (leftHeld) {
                GameEngine.titleMenuIndex--;
                this.lastKeyTime = (int)GameEngine.frameCount;
            }
            if (rightHeld) {
                GameEngine.titleMenuIndex++;
                this.lastKeyTime = (int)GameEngine.frameCount;
            }
            if (fireHeld || softRightHeld) {
                this.lastKeyTime = (int)GameEngine.frameCount;
                // Items 0, 1 and 5 call release before leaving. Item 3 sets nextState to 0 before
                // state 8, and handleToggleInput reads 0 as a route back to state 0 rather than to
                // the pause menu.
                switch (GameEngine.titleMenuIndex) {
                    case 0:
                        engine.release();
                        engine.setState((byte) 25);
                        break;
                    case 1:
                        engine.release();
                        engine.setState((byte) 31);
                        // Starts the scroll at 208, the same height movePlayer uses for the
                        // visible area.
                        GameData.scrollY = 208;
                        GameData.scrollIndex = 0;
                        break;
                    case 2:
                        engine.setState((byte) 15);
                        GameData.optionIndex = 0;
                        break;
                    case 3:
                        GameEngine.nextState = 0;
                        engine.setState((byte) 8);
                        break;
                    case 4:
                        engine.setState((byte) 32);
                        break;
                    case 5:
                        engine.release();
                        // Closes the save store before asking the platform to end the MIDlet.
                        GameEngine.saver.close();
                        GameCanvas.midlet.notifyDestroyed();
                        break;
                }
            }
            if (GameEngine.titleMenuIndex < 0) {
                GameEngine.titleMenuIndex = 5;
            }
            if (GameEngine.titleMenuIndex > 5) {
                GameEngine.titleMenuIndex = 0;
            }
        }
    }

    public void handleGameInput(GameEngine engine) {
        if (GameEngine.frameCount - this.lastKeyTime > 8) {
            // Each case handles one screen. State 9 and any state not listed read no keys here.
            switch (GameEngine.state) {
                case 1:
                    if (fireHeld || softRightHeld) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        engine.release();
                        engine.setState((byte) 26);
                    }
                    break;
                case 9:
                    break;
                case 14:
                    if (fireHeld || softRightHeld) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        // saved ranking: "name score name score name score"
                        String[] highScores = GameUtil.splitString(GameEngine.saver.data, ' ');
                        int firstScore = Integer.parseInt(highScores[1]);
                        int secondScore = Integer.parseInt(highScores[3]);
                        int thirdScore = Integer.parseInt(highScores[5]);
                        if (GameData.score >= firstScore || GameData.score >= secondScore || GameData.score >= thirdScore) {
                            engine.setState((byte) 33);
                            // The name editor starts on the first letter, with every letter set to
                            // 'A'.
                            GameData.nameCursor = 0;
                            for (int i = 0; i < GameData.playerName.length; i++) {
                                GameData.playerName[i] = 'A';
                            }
                        } else {
                            engine.release();
                            engine.setState((byte) 24);
                        }
                    }
                    break;
                case 15:
                    if (fireHeld || softRightHeld) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        // handleTitleInput sets nextState to 0 before opening this screen. A
                        // non-zero value means it came from the pause menu, so it returns to state
                        // 6.
                        if (GameEngine.nextState == 0) {
                            engine.release();
                            engine.setState((byte) 24);
                        } else {
                            GameEngine.state = 6;
                        }
                    }
                    // The fire check runs first in the same call, so a confirm and an option
                    // change can happen together. optionIndex wraps within 0..3.
                    if (leftHeld || key4Held) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        GameData.optionIndex--;
                        if (GameData.optionIndex < 0) {
                            GameData.optionIndex = 3;
                        }
                    }
                    if (rightHeld || key6Held) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        GameData.optionIndex++;
                        if (GameData.optionIndex > 3) {
                            GameData.optionIndex = 0;
                        }
                    }
                    break;
                case 32:
                    if (fireHeld || softRightHeld) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        engine.setState((byte) 0);
                    }
                    break;
                case 33:
                    // The cursor wraps within 0..6, which gives seven letter positions.
                    if (leftHeld || key4Held) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        GameData.nameCursor--;
                        if (GameData.nameCursor < 0) {
                            GameData.nameCursor = 6;
                        }
                    }
                    if (rightHeld || key6Held) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        GameData.nameCursor++;
                        if (GameData.nameCursor >= 7) {
                            GameData.nameCursor = 0;
                        }
                    }
                    // Up steps toward 'A' and down toward 'Z', wrapping at 65 and 90. Since every
                    // letter starts at 'A', the name never holds a space, and the saved string
                    // keeps its space-separated fields.
                    if (upHeld || key2Held) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        GameData.playerName[GameData.nameCursor]--;
                        if (GameData.playerName[GameData.nameCursor] < 65) {
                            GameData.playerName[GameData.nameCursor] = 90;
                        }
                    }
                    if (downHeld || key8Held) {
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        GameData.playerName[GameData.nameCursor]++;
                        if (GameData.playerName[GameData.nameCursor] > 90) {
                            GameData.playerName[GameData.nameCursor] = 65;
                        }
                    }
                    if (fireHeld || softRightHeld) {
                        // Parses the ranking again from the store instead of reusing the values
                        // read in state 14.
                        String[] highScores = GameUtil.splitString(GameEngine.saver.data, ' ');
                        int firstScore = Integer.parseInt(highScores[1]);
                        int secondScore = Integer.parseInt(highScores[3]);
                        int thirdScore = Integer.parseInt(highScores[5]);
                        String updatedRanking = null;
                        // insert the new entry and drop the last one
                        if (GameData.score >= firstScore) {
                            String playerName = new String(GameData.playerName);
                            String score = Integer.toString(GameData.score);
                            updatedRanking = new StringBuffer().append(playerName).append(" ").append(score).append(" ").append(highScores[0]).append(" ").append(highScores[1]).append(" ").append(highScores[2]).append(" ").append(highScores[3]).toString();
                        } else if (GameData.score >= secondScore) {
                            String playerName = new String(GameData.playerName);
                            String score = Integer.toString(GameData.score);
                            updatedRanking = new StringBuffer().append(highScores[0]).append(" ").append(highScores[1]).append(" ").append(playerName).append(" ").append(score).append(" ").append(highScores[2]).append(" ").append(highScores[3]).toString();
                        } else if (GameData.score >= thirdScore) {
                            String playerName = new String(GameData.playerName);
                            String score = Integer.toString(GameData.score);
                            updatedRanking = new StringBuffer().append(highScores[0]).append(" ").append(highScores[1]).append(" ").append(highScores[2]).append(" ").append(highScores[3]).append(" ").append(playerName).append(" ").append(score).toString();
                        }
                        // The ranking is stored and saved before release and the switch to state
                        // 24.
                        GameEngine.saver.data = updatedRanking;
                        GameEngine.saver.save();
                        this.lastKeyTime = (int)GameEngine.frameCount;
                        engine.release();
                        engine.setState((byte) 24);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    // true when a turret or wall blocks the position; sets collided when an enemy is touched
    private final boolean collidesAt(int x, int y) {
        // Returns true only for a turret or wall overlap, which blocks the move. Enemy, spider
        // and boss contact counts only while the player is alive and not shielded. It sets
        // collided and returns false, so the move still happens. Checks run in this order, and the
        // first hit decides. An enemy found first hides a wall that overlaps the same spot.
        int i;
        for (i = 0; i < GameData.enemyActive.length; i++) {
            // Enemy box is |dx| < 25 and |dy| < 30. Spiders use 20 and 25, turrets 30 and 20.
            if (GameData.enemyActive[i] && GameData.playerAlive && !GameData.shielded && GameUtil.abs(GameData.enemyX[i] - x) < 25 && GameUtil.abs(GameData.enemyY[i] - y) < 30) {
                collided = true;
                return false;
            }
        }
        for (i = 0; i < GameData.spiderActive.length; i++) {
            if (GameData.spiderActive[i] && GameData.playerAlive && !GameData.shielded && GameUtil.abs(GameData.spiderX[i] - x) < 20 && GameUtil.abs(GameData.spiderY[i] - y) < 25) {
                collided = true;
                return false;
            }
        }
        for (i = 0; i < GameData.turretActive.length; i++) {
            if (GameData.turretActive[i] && GameUtil.abs(GameData.turretX[i] - x) < 30 && GameUtil.abs(GameData.turretY[i] - y) < 20) {
                // Turret and wall hits write false, so a blocked move never also reports contact.
                collided = false;
                return true;
            }
        }
        for (i = 0; i < GameData.wallActive.length; i++) {
            // The wall box is centred 30 right and 10 below the wall's stored position and reaches
            // 60 across and 25 up or down.
            if (GameData.wallActive[i] && GameUtil.abs(GameData.wallX[i] + 30 - x) < 60 && GameUtil.abs(GameData.wallY[i] + 10 - y) < 25) {
                collided = false;
                return true;
            }
        }

        // The four stage checks use the enemy box and test only each stage's own flag and
        // position, not the current game state.
        if (GameData.stage2Active && GameData.playerAlive && !GameData.shielded && GameUtil.abs(GameData.stage2X - x) < 25 && GameUtil.abs(GameData.stage2Y - y) < 30) {
            collided = true;
            return false;
        }
        if (GameData.stage3Active && GameData.playerAlive && !GameData.shielded && GameUtil.abs(GameData.stage3X - x) < 25 && GameUtil.abs(GameData.stage3Y - y) < 30) {
            collided = true;
            return false;
        }
        if (GameData.stage4Active && GameData.playerAlive && !GameData.shielded && GameUtil.abs(GameData.stage4X - x) < 25 && GameUtil.abs(GameData.stage4Y - y) < 30) {
            collided = true;
            return false;
        }
        if (GameData.stage5Active && GameData.playerAlive && !GameData.shielded && GameUtil.abs(GameData.stage5X - x) < 25 && GameUtil.abs(GameData.stage5Y - y) < 30) {
            collided = true;
            return false;
        }
        return false;
    }

    public void movePlayer(GameEngine engine) {
        if (GameData.playerAlive) {
            // Tile attribute 2 under the player's centre slows movement by 2; for example, speed 4
            // becomes 2.
            int tileType = TileMap.findAttrIndex(GameData.playerX, GameData.playerY);
            int movementSpeed = tileType == 2 ? GameData.playerSpeed - 2 : GameData.playerSpeed;
            int moveX = 0;
            int moveY = 0;

            // Later checks override earlier ones: right beats left, down beats up, and the
            // diagonal keys 1, 3, 7 and 9 replace both axes, with 9 checked last. With left and
            // right both held, moveX ends at +speed.
            if (key4Held || leftHeld) {
                moveX = -movementSpeed;
            }
            if (key6Held || rightHeld) {
                moveX = movementSpeed;
            }
            if (upHeld || key2Held) {
                moveY = -movementSpeed;
            }
            if (downHeld || key8Held) {
                moveY = movementSpeed;
            }
            if (key1Held) {
                moveX = -movementSpeed;
                moveY = -movementSpeed;
            }
            if (key3Held) {
                moveX = movementSpeed;
                moveY = -movementSpeed;
            }
            if (key7Held) {
                moveX = -movementSpeed;
                moveY = movementSpeed;
            }
            if (key9Held) {
                moveX = movementSpeed;
                moveY = movementSpeed;
            }
            // eight facing directions, clockwise from up
            if (moveX == 0 && moveY < 0) {
                GameData.playerDirection = 0;
            }
            if (moveX > 0 && moveY < 0) {
                GameData.playerDirection = 1;
            }
            if (moveX > 0 && moveY == 0) {
                GameData.playerDirection = 2;
            }
            if (moveX > 0 && moveY > 0) {
                GameData.playerDirection = 3;
            }
            if (moveX == 0 && moveY > 0) {
                GameData.playerDirection = 4;
            }
            if (moveX < 0 && moveY > 0) {
                GameData.playerDirection = 5;
            }
            if (moveX < 0 && moveY == 0) {
                GameData.playerDirection = 6;
            }
            if (moveX < 0 && moveY < 0) {
                GameData.playerDirection = 7;
            }
            // The tile probe looks a quarter of a chariot frame ahead on each axis. A zero move
            // counts as positive, so a still or straight move still probes a quarter frame right
            // or down.
            int checkX = moveX < 0 ? -(engine.scene.chariotFrames[2].getWidth() >> 2) : (engine.scene.chariotFrames[2].getWidth() >> 2);
            int checkY = moveY < 0 ? -(engine.scene.chariotFrames[0].getHeight() >> 2) : (engine.scene.chariotFrames[0].getHeight() >> 2);
            boolean canMove;
            // Tile attribute 1 blocks the move. collidesAt runs only when the tile allows the
            // move, and it also runs with no key held, so standing on an enemy still sets
            // playerHit.
            if (TileMap.findAttrIndex(GameData.playerX + moveX + checkX, GameData.playerY + moveY + checkY) != 1) {
                canMove = !collidesAt(GameData.playerX + moveX, GameData.playerY + moveY);
                if (collided) {
                    GameData.playerHit = true;
                    collided = false;
                }
            } else {
                canMove = false;
            }
            // The player always moves when allowed. The view follows only when the player's screen
            // position would leave the band 60..116 across or 80..148 down, and it stays inside
            // the map; the +176 - 1 and +208 - 1 terms test its far edge. For example, screenX 58
            // with moveX -3 gives 55, which is below 60, so offsetX drops by 3 if it stays at
            // least 0.
            if (canMove) {
                int screenX = GameData.playerX - GameRenderer.offsetX;
                int screenY = GameData.playerY - GameRenderer.offsetY;
                if (moveX < 0) {
                    if (screenX + moveX < 60 && GameRenderer.offsetX + moveX >= 0) {
                        GameRenderer.offsetX += moveX;
                    }
                    GameData.playerX += moveX;
                }
                if (moveX > 0) {
                    if (screenX + moveX > 116 && GameRenderer.offsetX + 176 - 1 + moveX < engine.level.getMapWidth()) {
                        GameRenderer.offsetX += moveX;
                    }
                    GameData.playerX += moveX;
                }
                if (moveY < 0) {
                    if (screenY + moveY < 80 && GameRenderer.offsetY + moveY >= 0) {
                        GameRenderer.offsetY += moveY;
                    }
                    GameData.playerY += moveY;
                }
                if (moveY > 0) {
                    if (screenY + moveY > 148 && GameRenderer.offsetY + 208 - 1 + moveY < engine.level.getMapHeight()) {
                        GameRenderer.offsetY += moveY;
                    }
                    GameData.playerY += moveY;
                }
            }

            // Star or 5 toggles auto fire, using the shared repeat delay.
            if (GameEngine.frameCount - this.lastKeyTime > 8 && (keyStarHeld || key5Held)) {
                GameData.autoFire = !GameData.autoFire;
                this.lastKeyTime = (int)GameEngine.frameCount;
            }

            // Shot timing uses the frame number modulo 128 and needs a gap larger than fireDelay.
            // After the counter wraps the gap looks large, so lastShotTime 126 and a frame value
            // of 1 give 125 and fire at once.
            if (GameData.autoFire && GameUtil.abs((GameEngine.frameCount & 127) - GameData.lastShotTime) > GameData.fireDelay) {
                int freeSlotIndex = GameLogic.findFreeSlot((byte) 15);
                if (freeSlotIndex != -1) {
                    GameData.projActive[freeSlotIndex] = true;
                    GameData.projX[freeSlotIndex] = GameData.playerX;
                    GameData.projY[freeSlotIndex] = GameData.playerY;
                    // The direction code holds the facing in the low 3 bits and the weapon level
                    // above them; for example, facing 2 with level 1 stores 10.
                    GameData.projDir[freeSlotIndex] = GameData.playerDirection;
                    GameData.projDir[freeSlotIndex] += GameData.weaponLevel << 3;
                }
                // The timer restarts even when no projectile slot is free, so a full pool also
                // waits a full delay.
                GameData.lastShotTime = (byte)(GameEngine.frameCount & 127);
            }

            if (GameEngine.frameCount - this.lastKeyTime > 8 && key0Held) {
                GameData.secondaryFire = !GameData.secondaryFire;
                this.lastKeyTime = (int)GameEngine.frameCount;
            }

            // The secondary shot needs secondaryWeapon 1, which the upgrade grid sets only when
            // all four last-row cells are filled. It uses direction code 24.
            if (GameData.secondaryWeapon == 1 && GameData.secondaryFire && GameUtil.abs((GameEngine.frameCount & 127) - GameData.lastSecondaryShotTime) > GameData.fireDelay) {
                int freeSlotIndex = GameLogic.findFreeSlot((byte) 16);
                // With no free slot of kind 16 nothing fires, and the timer stays as it was.
                if (freeSlotIndex != -1) {
                    GameData.projActive[freeSlotIndex] = true;
                    GameData.projX[freeSlotIndex] = GameData.playerX;
                    GameData.projY[freeSlotIndex] = GameData.playerY;
                    GameData.projDir[freeSlotIndex] = 24;
                    // Unlike the main shot, this timer moves only when a projectile was placed.
                    // Values 126 and 127 are reset to 0.
                    GameData.lastSecondaryShotTime = (byte)(GameEngine.frameCount & 127);
                    if (GameData.lastSecondaryShotTime >= 126) {
                        GameData.lastSecondaryShotTime = 0;
                    }
                }
            }

            // Soft right opens the pause menu only in states 2 to 5, and only while that stage's
            // flag is set. nextState keeps the stage state so the pause menu can resume it, and it
            // is never 0 here.
            if ((int)GameEngine.frameCount - this.lastKeyTime > 8 && softRightHeld) {
                boolean bossActive = false;
                switch (GameEngine.state) {
                    case 2:
                        bossActive = GameData.stage2Active;
                        break;
                    case 3:
                        bossActive = GameData.stage3Active;
                        break;
                    case 4:
                        bossActive = GameData.stage4Active;
                        break;
                    case 5:
                        bossActive = GameData.stage5Active;
                        break;
                }
                if (bossActive) {
                    GameEngine.sound.stopAllPlayers();
                    GameEngine.nextState = GameEngine.state;
                    GameEngine.state = 6;
                    GameData.pauseMenuIndex = 0;
                    this.lastKeyTime = (int)GameEngine.frameCount;
                }
            }
        }
    }

    public void navigatePauseMenu(GameEngine engine) {
        if (GameEngine.frameCount - this.lastKeyTime > 8) {
            // The index wraps within 0..4 in both directions.
            if (upHeld) {
                GameData.pauseMenuIndex--;
                if (GameData.pauseMenuIndex < 0) {
                    GameData.pauseMenuIndex = 4;
                }
                this.lastKeyTime = (int)GameEngine.frameCount;
            }
            if (downHeld) {
                GameData.pauseMenuIndex++;
                GameData.pauseMenuIndex %= 5;
                this.lastKeyTime = (int)GameEngine.frameCount;
            }
            // Item 0 resumes the saved stage state, and items 1 and 2 set states 8 and 7. Item 3
            // opens options with nextState still non-zero, so options lead back to state 6. Item 4
            // releases resources and goes to state 24.
            if (fireHeld || softRightHeld) {
                this.lastKeyTime = (int)GameEngine.frameCount;
                if (GameData.pauseMenuIndex == 0) {
                    GameEngine.state = GameEngine.nextState;
                }
                if (GameData.pauseMenuIndex == 1) {
                    GameEngine.state = 8;
                }
                if (GameData.pauseMenuIndex == 2) {
                    GameEngine.state = 7;
                }
                if (GameData.pauseMenuIndex == 3) {
                    GameEngine.state = 15;
                    GameData.optionIndex = 0;
                }
                if (GameData.pauseMenuIndex == 4) {
                    engine.release();
                    GameEngine.state = 24;
                }
            }
        }
    }

    // upgrade grid: rows of 12 cells at 0, 12, 24 and 4 cells at 36
    public void updateCellSelection() {
        // Each call fills the first cell of any row that is empty while points remain. A row's
        // first cell is therefore filled before any other cell in that row.
        for (int i = 0; i <= 36; i += 12) {
            if (!GameData.upgradeCells[i] && GameData.upgradePoints > 0) {
                GameData.upgradeCells[i] = true;
                GameData.upgradePoints--;
            }
        }
        if (GameEngine.frameCount - this.lastKeyTime > 8 && (fireHeld || softRightHeld)) {
            this.lastKeyTime = (int)GameEngine.frameCount;
            // The number of filled cells in each row sets a stat, for 12, at least 4, or fewer
            // filled. Row 0 gives fireDelay 2, 4 or 5, row 1 gives playerSpeed 5, 4 or 3, and row
            // 2 gives weaponLevel 2, 1 or 0. With fewer than 4 in row 2, hitPadX and hitPadY keep
            // their old values. Row 3 turns on the secondary weapon only when all four cells are
            // filled. The grid then goes back to state 6.
            int activeCells = 0;
            int i = 0;
            while (i <= 11) {
                if (GameData.upgradeCells[i]) {
                    activeCells++;
                }
                i++;
            }
            if (activeCells == 12) {
                GameData.fireDelay = 2;
            } else if (activeCells >= 4) {
                GameData.fireDelay = 4;
            } else {
                GameData.fireDelay = 5;
            }
            activeCells = 0;
            i = 12;
            while (i <= 23) {
                if (GameData.upgradeCells[i]) {
                    activeCells++;
                }
                i++;
            }
            if (activeCells == 12) {
                GameData.playerSpeed = 5;
            } else if (activeCells >= 4) {
                GameData.playerSpeed = 4;
            } else {
                GameData.playerSpeed = 3;
            }
            activeCells = 0;
            i = 24;
            while (i <= 35) {
                if (GameData.upgradeCells[i]) {
                    activeCells++;
                }
                i++;
            }
            if (activeCells == 12) {
                GameData.weaponLevel = 2;
                GameData.hitPadX = 8;
                GameData.hitPadY = 8;
            } else if (activeCells >= 4) {
                GameData.weaponLevel = 1;
                GameData.hitPadX = 4;
                GameData.hitPadY = 4;
            } else {
                GameData.weaponLevel = 0;
            }
            activeCells = 0;
            i = 36;
            while (i <= 39) {
                if (GameData.upgradeCells[i]) {
                    activeCells++;
                }
                i++;
            }
            if (activeCells >= 4) {
                GameData.secondaryWeapon = 1;
            } else {
                GameData.secondaryWeapon = 0;
            }
            GameEngine.state = 6;
        }
        // Left empties the cursor cell, refunds its point and steps back. It never moves onto or
        // past the row's first cell, so that cell is never emptied here.
        if (GameEngine.frameCount - this.lastKeyTime > 1 && leftHeld) {
            this.lastKeyTime = (int)GameEngine.frameCount;
            int row = GameData.upgradeCursor / 12;
            if (row == 0) {
                if (GameData.upgradeCursor > 0) {
                    GameData.upgradeCells[GameData.upgradeCursor] = false;
                    GameData.upgradePoints++;
                    GameData.upgradeCursor--;
                }
            } else if (row == 1) {
                if (GameData.upgradeCursor > 12) {
                    GameData.upgradeCells[GameData.upgradeCursor] = false;
                    GameData.upgradePoints++;
                    GameData.upgradeCursor--;
                }
            } else if (row == 2) {
                if (GameData.upgradeCursor > 24) {
                    GameData.upgradeCells[GameData.upgradeCursor] = false;
                    GameData.upgradePoints++;
                    GameData.upgradeCursor--;
                }
            } else if (GameData.upgradeCursor > 36) {
                GameData.upgradeCells[GameData.upgradeCursor] = false;
                GameData.upgradePoints++;
                GameData.upgradeCursor--;
            }
        }
        // Right steps only while points remain and then fills the new cell, spending a point. For
        // example, with 1 point at cell 3 it moves to 4, fills it and leaves 0 points.
        if (GameEngine.frameCount - this.lastKeyTime > 1 && rightHeld) {
            this.lastKeyTime = (int)GameEngine.frameCount;
            int row = GameData.upgradeCursor / 12;
            if (row == 0) {
                if (GameData.upgradeCursor < 11 && GameData.upgradePoints > 0) {
                    GameData.upgradeCursor++;
                }
            } else if (row == 1) {
                if (GameData.upgradeCursor < 23 && GameData.upgradePoints > 0) {
                    GameData.upgradeCursor++;
                }
            } else if (row == 2) {
                if (GameData.upgradeCursor < 35 && GameData.upgradePoints > 0) {
                    GameData.upgradeCursor++;
                }
            } else if (GameData.upgradeCursor < 39 && GameData.upgradePoints > 0) {
                GameData.upgradeCursor++;
            }

            if (!GameData.upgradeCells[GameData.upgradeCursor] && GameData.upgradePoints > 0) {
                GameData.upgradeCells[GameData.upgradeCursor] = true;
                GameData.upgradePoints--;
            }
        }
        if (GameEngine.frameCount - this.lastKeyTime > 8 && upHeld) {
            int i;
            this.lastKeyTime = (int)GameEngine.frameCount;
            int row = GameData.upgradeCursor / 12;
            // jump to the last filled cell of the previous row
            if (row == 0) {
                for (i = 36; GameData.upgradeCells[i] && i != 40; i++) {
                }
                GameData.upgradeCursor = i - 1;
            } else if (row == 1) {
                for (i = 0; GameData.upgradeCells[i] && i != 12; i++) {
                }
                GameData.upgradeCursor = i - 1;
            } else if (row == 2) {
                for (i = 12; GameData.upgradeCells[i] && i != 24; i++) {
                }
                GameData.upgradeCursor = i - 1;
            } else {
                for (i = 24; GameData.upgradeCells[i] && i != 36; i++) {
                }
                GameData.upgradeCursor = i - 1;
            }
        }

        if (GameEngine.frameCount - this.lastKeyTime > 8 && downHeld) {
            int i;
            this.lastKeyTime = (int)GameEngine.frameCount;
            int row = GameData.upgradeCursor / 12;
            // jump to the last filled cell of the next row
            if (row == 0) {
                for (i = 12; GameData.upgradeCells[i] && i != 24; i++) {
                }
                GameData.upgradeCursor = i - 1;
            } else if (row == 1) {
                for (i = 24; GameData.upgradeCells[i] && i != 36; i++) {
                }
                GameData.upgradeCursor = i - 1;
            } else if (row == 2) {
                for (i = 36; GameData.upgradeCells[i] && i != 40; i++) {
                }
                GameData.upgradeCursor = i - 1;
            } else {
                for (i = 0; GameData.upgradeCells[i] && i != 12; i++) {
                }
                GameData.upgradeCursor = i - 1;
            }
        }
    }

    public void handleToggleInput() {
        if (GameEngine.frameCount - this.lastKeyTime > 8) {
            if (upHeld) {
                this.lastKeyTime = (int)GameEngine.frameCount;
                // Up and down both flip the mode: 0 becomes 2, and any other mode becomes 0.
                GameEngine.sound.setMode((byte) (GameEngine.sound.getMode() == 0 ? 2 : 0));
            }
            if (downHeld) {
                this.lastKeyTime = (int)GameEngine.frameCount;
                GameEngine.sound.setMode((byte) (GameEngine.sound.getMode() == 0 ? 2 : 0));
            }
            if (fireHeld || softRightHeld) {
                this.lastKeyTime = (int)GameEngine.frameCount;
                // A non-zero nextState means a stage was paused, so fire returns to the pause
                // menu. A value of 0 goes to state 0.
                if (GameEngine.nextState != 0) {
                    GameEngine.state = 6;
                } else {
                    GameEngine.state = 0;
                }
            }
        }
    }
}
