/*
 * Holds the whole game state as public static fields, so the game code and the tests read and
 * write the same values directly rather than passing objects around. Scalars hold the score,
 * lives, timers, the player's position and upgrades, the boss fields and the menu cursors. Each
 * kind of actor is a pool of parallel arrays indexed by slot, and a slot's Active flag says
 * whether it is in use. Pool arrays have no initializer, so they stay null until they are given a
 * size. The tables at the end hold fixed text, tile codes and the ending's path.
 */
import java.util.Random;

/**
 * The game's shared state: static fields that every other class reads and writes. GameLogic
 * allocates the per-level pools in loadLevel; GameRenderer draws them and applies hits.
 */
public class GameData {
    /**
     * BossTest swaps this field for a Random whose nextInt always returns -1; only code that reads
     * the field at each draw sees the swap.
     */
    public static Random random = new Random();

    // game
    public static int score;
    /**
     * Drops by one on each death; LevelTest sees 3 become 2, and GameOverTest waits for a death at
     * 0 to take it below zero as the game-over sign.
     */
    public static int lives;
    public static int stageTimer;
    public static int gameCounter;
    public static int kills;
    public static int hits;
    public static int shotCount;
    public static int bombCount;
    public static int hitCount;
    public static int idleFrames;
    public static int lastClockTick;
    public static int animTime;

    // player (the chariot); playerDirection is 0..7 clockwise from up
    public static int playerX;
    public static int playerY;
    /**
     * False from a death until the respawn, which LevelTest sees come back with chariotHp at 10
     * and shielded set two frames later.
     */
    public static boolean playerAlive;
    public static boolean playerHit;
    public static boolean shielded;
    /**
     * The 9 key (code 57, down and right) gives 3, and LevelTest sees x and y grow by equal steps.
     */
    public static byte playerDirection;
    /**
     * Full is 10; the HUD bar at screen pixel 34,3 turns black once HP is lost.
     */
    public static int chariotHp;
    public static int chariotHitTime;
    public static int deathTick;
    public static int respawnTick;
    /**
     * Pixels per frame on open ground; swamp tiles cut this to one pixel a frame, so 10 frames
     * there move the player about 10 px.
     */
    public static int playerSpeed = 3;
    public static int fireDelay;
    public static int projectileSpeed;
    public static int hitPadX;
    public static int hitPadY;
    public static int weaponLevel;
    public static byte secondaryWeapon;
    /**
     * Toggled by the 5 key (code 53); LevelTest turns it on to destroy a turret and off again.
     */
    public static boolean autoFire;
    public static boolean secondaryFire;
    public static byte lastShotTime;
    public static byte lastSecondaryShotTime;

    // chasing enemies
    public static byte[] enemyState;
    public static boolean[] enemyActive;
    /**
     * A set flag costs the slot one HP at the next update; LevelTest sets HP 1 and the flag on an
     * enemy, a spider, a sentry and a wall, sees all four slots freed within three frames, and
     * sees their scores add up to 550.
     */
    public static boolean[] enemyHit;
    public static byte[] enemyLife;
    public static int[] enemyX;
    public static int[] enemyY;
    public static byte[] enemyLastTick;
    public static byte[] enemyLastRoll;

    // sentries
    public static byte[] sentryFrame;
    public static boolean[] sentryActive;
    public static boolean[] sentryHit;
    public static byte[] sentryHp;
    public static int[] sentryX;
    public static int[] sentryY;
    public static byte[] sentryLastTick;
    public static byte[] sentryShots;
    public static byte[] sentryLastShot;

    // spiders
    public static byte[] spiderFrame;
    public static boolean[] spiderActive;
    public static boolean[] spiderHit;
    public static byte[] spiderHp;
    public static int[] spiderX;
    public static int[] spiderY;
    public static byte[] spiderLastTick;
    public static byte[] spiderLastShot;

    // what spiders drop
    public static boolean[] missileActive;
    public static int[] missileX;
    public static int[] missileY;
    public static byte[] missileLastTick;

    // the player's shots, kinds 15 and 16
    public static boolean[] projActive;
    public static byte[] projDir;
    public static int[] projX;
    public static int[] projY;

    // enemy shots
    public static boolean[] shotActive;
    public static int[] shotX;
    public static int[] shotY;
    public static byte[] shotLastTick;
    public static boolean[] shotHoming;
    /**
     * Counts the moves a shot has made; LevelTest picks out a sentry's shot after at least 6 steps
     * and checks it has moved towards a player 150 px below, a distance past 127.
     */
    public static short[] shotStep;
    public static int[] shotDX;
    public static int[] shotDY;
    /**
     * Where the shot was fired from, which lets a test tell which sentry fired it.
     */
    public static int[] shotOriginX;
    public static int[] shotOriginY;

    // explosions, kind 17
    public static boolean[] explosionActive;
    public static byte[] explosionFrame;
    public static int[] explosionX;
    public static int[] explosionY;

    // coins, kind 20
    public static boolean[] coinActive;
    public static int[] coinX;
    public static int[] coinY;

    // turrets
    public static boolean[] turretActive;
    public static boolean[] turretHit;
    public static byte[] turretHp;
    public static int[] turretX;
    public static int[] turretY;

    // walls
    public static boolean[] wallActive;
    public static boolean[] wallHit;
    public static byte[] wallHp;
    public static int[] wallX;
    public static int[] wallY;

    // bosses: stage2 to stage5 are the bosses of levels 1 to 4
    public static boolean activated;
    public static boolean bonusReady;
    public static boolean bossReady;
    public static int bonusCounter;
    public static int lastSpawnTick;
    public static int spawnCount;

    /**
     * BossTest takes mode 1 as the moment this boss starts its attack pattern.
     */
    public static boolean stage2Active;
    public static byte stage2Mode;
    public static boolean stage2Hit;
    public static int stage2Hp;
    public static int stage2X;
    public static int stage2Y;
    public static int[] stage2Times;
    public static int stage2DX;
    public static int stage2DY;
    public static int stage2Dist;
    public static int stage2StartX;
    public static int stage2StartY;

    /**
     * This boss's pattern adds chasing enemies, seen in BossTest as more active enemyActive slots.
     */
    public static boolean stage3Active;
    public static byte stage3Mode;
    public static boolean stage3Hit;
    public static int stage3Hp;
    public static int stage3X;
    public static int stage3Y;
    public static int[] stage3Times;
    public static int stage3Tick;
    public static int stage3DX;
    public static int stage3DY;
    public static int stage3Dist;
    public static int stage3StartX;
    public static int stage3StartY;

    /**
     * This boss's pattern fires into the laser pool.
     */
    public static boolean stage4Active;
    public static byte stage4Mode;
    public static boolean stage4Hit;
    public static int stage4Hp;
    public static int stage4X;
    public static int stage4Y;
    public static int stage4BodyX;
    public static int stage4BodyY;
    public static int[] stage4Times;
    public static int stage4DX;
    public static int stage4DY;
    public static int stage4Dist;

    public static boolean stage5Active;
    public static boolean stage5Hit;
    public static int stage5Hp;
    public static int stage5X;
    public static int stage5Y;
    public static int stage5BodyX;
    public static int stage5BodyY;
    public static boolean stage5Blink;
    public static int[] stage5Times;

    /**
     * Filled by the level 3 boss; BossTest waits for any slot to become active.
     */
    public static boolean[] laserActive;
    public static byte[] laserDir;
    public static int[] laserX;
    public static int[] laserY;

    public static boolean[] waveActive;
    public static int[] waveX;
    public static int[] waveY;
    public static int[] waveTargetX;
    public static int[] waveTargetY;

    /**
     * The level 4 boss drops blasts in a row of seven columns at x = column*32 + stage5X - 70,
     * with a gap column drawn from random that BossTest expects in columns 2 to 5 even when the
     * draw is negative.
     */
    public static boolean[] blastActive;
    public static int[] blastX;
    public static int[] blastY;

    // menus
    public static int pauseMenuIndex;
    public static int optionIndex;
    public static int upgradePoints;
    public static int upgradeCursor;
    public static boolean[] upgradeCells;
    public static int[][] slotPositions;
    /**
     * Seven letters, starting as AAAAAAA; up and down change the letter under nameCursor and left
     * and right move it, wrapping at both ends: DOWN, RIGHT, UP, LEFT, LEFT, DOWN gives BZAAAAB,
     * because A goes down to B, A goes up to Z, and left from the first letter reaches the last.
     */
    public static char[] playerName = new char[7];
    public static int nameCursor;
    public static int creditsY;
    public static int creditsTime;
    public static int scrollY;
    public static int scrollIndex;

    // prolog
    public static int prologTextY;
    public static boolean prologTextDone;
    public static int prologTitleX;
    public static int prologTitleY;
    public static int[] stripY = {68, 0, 78};

    // ending
    public static int endingStartTime;
    /**
     * Each ending starts with endingTitleX 148, jetX -50, playerX 90, thingStep 0 and
     * endingSpriteFrame 0, also when a second game reaches it.
     */
    public static int endingBgX1;
    public static int endingBgX2;
    public static int jetX;
    public static int endingTitleX;
    public static int endingTitleY;
    /**
     * Indexes the ten columns of thingPath; BossTest waits for it to pass 9, the end of the path.
     */
    public static int thingStep;
    public static int thingPiece;
    public static int endingTick;
    public static int endingSpriteFrame;

    // music
    public static String level1IntroMusic = "/res/bgm/intro1.mid";
    public static String level2IntroMusic = "/res/bgm/intro2.mid";
    public static String level3IntroMusic = "/res/bgm/intro3.mid";
    public static String level4IntroMusic = "/res/bgm/intro4.mid";
    public static String stageMusic = "/res/bgm/stage.mid";
    public static String alternateMusic = "/res/bgm/alternate.mid";
    public static boolean level1KeepStageMusic;
    public static boolean level2KeepStageMusic;
    public static boolean level3KeepStageMusic;
    public static boolean level4KeepStageMusic;
    public static boolean introFinished;
    public static int musicCounter;

    /**
     * Per level (row = state - 19): enemies, spiders, sentries, turrets, walls; each at least the
     * number of such tiles in that level's info file.
     */
    public static int[][] levelCounts = {
            {6, 3, 3, 2, 1},
            {6, 3, 3, 2, 1},
            {6, 3, 3, 2, 1},
            {6, 3, 3, 2, 1}
    };

    /**
     * Attribute chars of the info files: 0 open ground, 1 blocks, 2 slows, 3 unused, 4 player
     * start, 5 enemy, 6 spider, 7 sentry, 8 turret, 9 to 12 the bosses of levels 1 to 4, 13 wall.
     */
    public static char[] tileCodes = {'.', '#', '~', '-', 'P', 'E', 'S', 'T', 'G', '1', '2', '3', '4', 'W'};

    // tile char of a fore file to its x, y in the 176x96 tile sheet
    public static char[] tableKeys = {'.', '#', '~'};
    /**
     * Pairs with tableKeys by index: '#' at index 1 is drawn from x 16, y 0 of the sheet.
     */
    public static int[][] tableValues = {{0, 0}, {16, 0}, {32, 0}};

    /**
     * Four pages of seven lines each, a heading, five lines of text and the page-turn hint; the
     * help screen is state 15.
     */
    public static String[][] helpPages = {
            {"操作说明", "方向键或2468移动", "1379斜向移动", "5或*键开关自动射击", "0键开关副武器", "左软键打开菜单", "左右键翻页 确定键返回"},
            {"游戏规则", "击毁敌人获得分数", "击毁炮台会掉落芯片", "拾取芯片得到改装点数", "生命值为零失去一条命", "没有命时游戏结束", "左右键翻页 确定键返回"},
            {"装备改装", "在菜单中分配改装点数", "第一行提高射速", "第二行提高移动速度", "第三行强化主武器", "第四行装满得到副武器", "左右键翻页 确定键返回"},
            {"关卡", "共有四个关卡", "每关尽头都有首领", "首领出现时显示血条", "击败首领进入下一关", "石门可以击毁", "左右键翻页 确定键返回"}
    };

    /**
     * Scrolled by the credits, state 14, which the title menu and the ending both reach.
     */
    public static String[] creditLines = {
            "感谢游玩",
            "第一关 巨蛙",
            "第二关 巨蜂",
            "第三关 鬼花",
            "第四关 生化电脑",
            "蠕虫 甲虫 蜥蜴",
            "炮台与石门",
            "战车驶离了战场",
            "四个首领都被击败",
            "欢迎再次挑战",
            "完"
    };

    /**
     * Shown in the prolog, state 1; a FIRE press skips to level 1.
     */
    public static String[] prologLines = {
            "战车出发了",
            "前方有四个区域",
            "每个区域都有首领",
            "击毁炮台收集芯片",
            "用芯片改装装备",
            "击败所有首领吧"
    };

    // the ending's piece: x (row 0) and y (row 1) of each step, relative to 37, 48
    public static int[][] thingPath = {
            {60, 54, 48, 42, 36, 30, 26, 22, 19, 17},
            {40, 37, 34, 31, 28, 25, 23, 21, 20, 19}
    };
}
