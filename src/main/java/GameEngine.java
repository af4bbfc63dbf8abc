/*
 * Runs the game as a state machine stepped once per paint. render advances the frame and clock
 * counters, then switches on the static state byte. Each state either draws into the renderer's
 * buffer, polls input and updates logic, or performs a load step that sets the state for the
 * following paint. Startup runs 34 (splash images), 35 (three logos), 24 (loading text) and 17
 * (title images) into title state 0. Other loads run a loading-text state 25 to 30, then the
 * matching load state 18 to 23; states 19 to 22 then wait in 36 before entering gameplay states 2
 * to 5.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class GameEngine {
    public GameRenderer scene;
    public PlayerController input;
    public TileMap level;
    public GameLogic logic;
    private Canvas canvas;
    public static SoundManager sound;
    public static RecordSaver saver;
    /**
     * SoundManager.playStageMusic and playMusic choose tracks from this value, so it must still
     * hold the load or gameplay state when they run. The canvas key filter also reads it directly.
     */
    public static byte state;
    /**
     * The canvas writes the interrupted gameplay state here when hidden; state 17 resets it to 0.
     */
    public static byte nextState;
    public static long frameCount;
    /**
     * Starts at zero and is not reset here, so the splash thresholds in state 35 count from the
     * first unpaused frame.
     */
    public static int clockTicks;
    /**
     * Milliseconds truncated to int; only the gap to the current stamp is used.
     */
    private int lastFrameTime;
    public static short tickCounter;
    public static byte titleMenuIndex;
    public static boolean paused;

    /**
     * The record store is opened right after the saver is made, and state 34 makes the first paint
     * load the splash images. An exception is only printed, which leaves the later fields unset.
     */
    public GameEngine(Canvas canvas) {
        try {
            this.canvas = canvas;
            scene = new GameRenderer();
            input = new PlayerController();
            level = new TileMap();
            logic = new GameLogic();
            sound = new SoundManager();
            saver = new RecordSaver("CrimsonBlade");
            saver.open();
            frameCount = 0;
            lastFrameTime = 0;
            tickCounter = 0;
            setState((byte) 34);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setState(byte newState) {
        state = newState;
    }

    /**
     * Closes the music players, writes the saved string and frees the images. The level is freed
     * only in gameplay states 2 to 5, so when called from the splash (state 35) the level is left
     * alone.
     */
    public void release() {
        sound.clearPlayers();
        saver.save();
        scene.releaseImages();
        switch (state) {
            case 2:
            case 3:
            case 4:
            case 5:
                level.release();
                break;
        }
        System.gc();
    }

    /**
     * Interruption is ignored, so the call may end early.
     */
    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (Exception e) {
        }
    }

    /**
     * The gameplay state, 2 to 5, that state 36 hands off to; set by the level load states 19 to
     * 22.
     */
    byte levelNumber = 0;
    /**
     * Frames spent in state 36 since the last level load.
     */
    int loadFrames = 0;

    public void render(Graphics graphics) {
        // While paused nothing runs, not even the counters, so timed states stand still.
        if (!paused) {
            int t;
            frameCount++;
            // clockTicks advances only when the gap to the last stamp exceeds 33 ms, so 60 ticks
            // take at least 60 × 34 = 2040 ms.
            if (GameUtil.abs((t = (int) System.currentTimeMillis()) - lastFrameTime) > 33) {
                lastFrameTime = t;
                clockTicks++;
            }
            switch (state) {
                case 0:
                    scene.drawTitle();
                    scene.drawBuffer(graphics);
                    input.handleTitleInput(this);
                    break;
                case 1:
                    sound.playMusic();
                    scene.drawProlog(this);
                    scene.drawBuffer(graphics);
                    input.handleGameInput(this);
                    break;
                // Drawing comes before movement and logic, so the shown frame is the one from
                // before this paint's update.
                case 2:
                case 3:
                case 4:
                case 5:
                    sound.playMusic();
                    scene.render(level);
                    scene.drawBuffer(graphics);
                    input.movePlayer(this);
                    logic.update(this);
                    logic.spawnBossExplosions(this);
                    break;
                case 6:
                    scene.drawPauseMenu();
                    scene.drawBuffer(graphics);
                    input.navigatePauseMenu(this);
                    break;
                case 7:
                    scene.drawEquipment();
                    scene.drawBuffer(graphics);
                    input.updateCellSelection();
                    break;
                case 8:
                    scene.drawSoundMenu();
                    scene.drawBuffer(graphics);
                    input.handleToggleInput();
                    break;
                case 9:
                    sound.playMusic();
                    scene.drawEnding(this);
                    scene.drawBuffer(graphics);
                    input.handleGameInput(this);
                    break;
                // These states draw nothing and never change state here.
                case 10:
                case 11:
                case 12:
                case 13:
                    break;
                case 14:
                    scene.drawCredits(this);
                    scene.drawBuffer(graphics);
                    input.handleGameInput(this);
                    break;
                case 15:
                    scene.drawHelp();
                    scene.drawBuffer(graphics);
                    input.handleGameInput(this);
                case 16:
                    break;
                // Title load. It sets nextState along with state, so a gameplay state saved by the
                // canvas does not outlive a return to the title.
                case 17:
                    scene.loadImages();
                    logic.initState();
                    titleMenuIndex = 0;
                    input.clearKeyStates();
                    state = nextState = 0;
                    break;
                // Prolog load. Music is prepared while state is still 18, then the prolog state 1
                // shows it.
                case 18:
                    scene.loadImages();
                    sound.playStageMusic();
                    logic.loadLevel(level, scene);
                    input.clearKeyStates();
                    state = 1;
                    break;
                // playStageMusic runs first, while state is still 19, because it picks the level's
                // tracks from that value. The level id 2 passed to load is also the gameplay state
                // entered after the wait.
                case 19:
                    sound.playStageMusic();
                    level.load((byte) 2, "/res/gfx/level/l1.png", "/res/base/fore1.txt", "/res/base/info1.txt");
                    scene.loadImages();
                    logic.loadLevel(level, scene);
                    input.clearKeyStates();
                    levelNumber = 2;
                    loadFrames = 0;
                    state = 36;
                    break;
                case 20:
                    sound.playStageMusic();
                    level.load((byte) 3, "/res/gfx/level/l2.png", "/res/base/fore2.txt", "/res/base/info2.txt");
                    scene.loadImages();
                    logic.loadLevel(level, scene);
                    input.clearKeyStates();
                    levelNumber = 3;
                    loadFrames = 0;
                    state = 36;
                    break;
                case 21:
                    sound.playStageMusic();
                    level.load((byte) 4, "/res/gfx/level/l3.png", "/res/base/fore3.txt", "/res/base/info3.txt");
                    scene.loadImages();
                    logic.loadLevel(level, scene);
                    input.clearKeyStates();
                    levelNumber = 4;
                    loadFrames = 0;
                    state = 36;
                    break;
                case 22:
                    sound.playStageMusic();
                    level.load((byte) 5, "/res/gfx/level/l4.png", "/res/base/fore4.txt", "/res/base/info4.txt");
                    scene.loadImages();
                    logic.loadLevel(level, scene);
                    input.clearKeyStates();
                    levelNumber = 5;
                    loadFrames = 0;
                    state = 36;
                    break;
                // Ending load. With state 23, playStageMusic only clears the players, and state 9
                // then draws the ending.
                case 23:
                    scene.loadImages();
                    logic.loadLevel(level, scene);
                    sound.playStageMusic();
                    input.clearKeyStates();
                    state = 9;
                    break;
                // Each of 24 to 30 draws the same centred text straight onto the screen and moves
                // to the load state seven lower: 24 gives 17, 25 gives 18, up to 30 giving 23. The
                // text is therefore on screen while that load blocks the next paint.
                case 24:
                    graphics.setColor(0x000000);
                    // The 176 by 208 screen size is fixed here; 88,104 is its centre.
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u8f7d\u5165...", 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                    input.clearKeyStates();
                    state = 17;
                    break;
                case 25:
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u8f7d\u5165...", 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                    input.clearKeyStates();
                    state = 18;
                    break;
                case 26:
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u8f7d\u5165...", 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                    input.clearKeyStates();
                    state = 19;
                    break;
                case 27:
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u8f7d\u5165...", 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                    input.clearKeyStates();
                    state = 20;
                    break;
                case 28:
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u8f7d\u5165...", 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                    input.clearKeyStates();
                    state = 21;
                    break;
                case 29:
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u8f7d\u5165...", 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                    input.clearKeyStates();
                    state = 22;
                    break;
                case 30:
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u8f7d\u5165...", 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                    input.clearKeyStates();
                    state = 23;
                    break;
                case 31:
                    scene.loadImages();
                    // Credits start at y 208, the bottom edge of the screen.
                    GameData.creditsY = 208;
                    input.clearKeyStates();
                    state = 14;
                    break;
                case 32:
                    scene.drawRanking();
                    scene.drawBuffer(graphics);
                    input.handleGameInput(this);
                    break;
                case 33:
                    scene.drawNameEntry();
                    scene.drawBuffer(graphics);
                    input.handleGameInput(this);
                    break;
                case 34:
                    // Loads the images that state 35 takes its three logos from.
                    scene.loadImages();
                    input.clearKeyStates();
                    state = 35;
                    break;
                case 35:
                    // Three splash images shown one after another, then the resources are released
                    if (clockTicks < 60) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 176, 208);
                        // Each logo is centred: one 100 pixels wide is drawn at x 88 - 50 = 38.
                        graphics.drawImage(scene.logo0, 88 - (scene.logo0.getWidth() >> 1), 104 - (scene.logo0.getHeight() >> 1), 0);
                    } else if (clockTicks < 120) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 176, 208);
                        graphics.drawImage(scene.logo1, 88 - (scene.logo1.getWidth() >> 1), 104 - (scene.logo1.getHeight() >> 1), 0);
                    } else if (clockTicks < 180) {
                        graphics.setColor(0x000000);
                        graphics.fillRect(0, 0, 176, 208);
                        graphics.drawImage(scene.logo2, 88 - (scene.logo2.getWidth() >> 1), 104 - (scene.logo2.getHeight() >> 1), 0);
                    } else {
                        // Releasing here drops the splash resources before the title is loaded
                        // through states 24 and 17.
                        release();
                        input.clearKeyStates();
                        state = 24;
                    }
                    break;
                case 36:
                    // Each frame sleeps 50 ms and hands off once loadFrames passes 100. The wait
                    // is therefore 101 frames, at least 101 × 50 = 5050 ms, before gameplay
                    // starts.
                    loadFrames++;
                    graphics.setColor(0x000000);
                    graphics.fillRect(0, 0, 176, 208);
                    graphics.setColor(0xFFFFFF);
                    graphics.drawString("\u8f7d\u5165...", 88, 104, Graphics.HCENTER | Graphics.BASELINE);
                    GameEngine.sleep(50);
                    input.clearKeyStates();
                    if (loadFrames > 100) {
                        state = levelNumber;
                    }
                    break;
            }
        }
    }
}
