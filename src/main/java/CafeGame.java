/*
 * Runs a café service game: it loads the art, builds the menus, advances the barista, queues and
 * stations on each tick, draws the scene and saves progress. Key and tap input become task codes
 * in a 50-entry ring buffer. update walks the barista to the station of the head task, and
 * performTask hands the task to that station's Customer object. All state is static and shared, so
 * loadResources must fill the images and queues before startGame or continueGame, and those must
 * run before update or paint. screenState and the barAnim and barTarget arrays decide which panel
 * is open and whether the world advances, and save and load handle the same fields in the same
 * order.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The class also acts as an InputListener: onCommand handles menu commands and onAction handles
 * popup answers, while every other member is static.
 */
public final class CafeGame implements InputListener
{
    static int pendingLoad = 0;
    /**
     * Set by startGame. Mode 0 has 30000 ms days and scripted station unlocks, and mode 1 has
     * longer days with an upgrade menu between them. Mode 3 never ends the day, since update only
     * checks the day's end when the mode is not 3.
     */
    public static int gameMode = 0;
    /**
     * Scales the spawn rate in update, and in mode 3 it also becomes every starting upgrade level,
     * so it must be 0 to 3 there to index the upgrade tables.
     */
    public static int difficulty;
    /**
     * Reset at the start of every day; at five or more, update ends the run, and each strike fills
     * one star in drawMoneyPanel.
     */
    public static int strikes = 0;
    /**
     * Running time of the whole run in ms, carried across days; it raises the spawn rate and
     * stamps each queued task for the rise-in animation.
     */
    public static int elapsedTicks = 0;
    /**
     * Length of a day in ms: startGame sets 30000 for mode 0 and 150000 for the other modes.
     */
    public static int dayLength = 150000;
    /**
     * Time since the current day began; startNextDay resets it, and timeLabel shows dayLength
     * minus this value.
     */
    public static int dayTime = 0;
    public static int dayNumber = 0;
    /**
     * Cash that can be spent on upgrades, kept in a one-element array so that buildDayMenu can
     * hand the array itself to a menu item.
     */
    public static int money[] = new int[1];
    /**
     * Total added by addMoney since startGame; unlike money it is never spent, and it feeds the
     * best-score checks and the end menus.
     */
    public static int earnings[] = new int[1];
    public static Screen statsMenu;
    /**
     * Two obstacle rectangles for the walker, four ints each: left, top, width and height. They
     * use the same 0..65535 floor units as walkerX and walkerY, and clipX and clipY step through
     * them in fours.
     */
    public static final int obstacles[] = {
        14335, 16178, 36864, 26624, 22527, 57343, 20480, 16384
    };
    /**
     * Walker position in floor units, 0 to 65535 on each axis; startNextDay returns the walker to
     * this starting spot every day.
     */
    public static int walkerX = 10922;
    public static int walkerY = 32767;
    /**
     * Direction the barista faces: 0 is up, 1 down, 2 left and 3 right, as set by update from the
     * last step. It also indexes every barista image array.
     */
    public static int facing = 1;
    /**
     * Direction of movement on a scale where 256 is full speed; update multiplies it by moveSpeed
     * and the elapsed ms, then divides by 256.
     */
    public static int velX = 0;
    public static int velY = 256;
    /**
     * What the left hand carries: 0 for nothing, 11, 12, 13 or 500 for one of four effect images,
     * 21 and up below 500 for an emoteIcons index, or 990 plus an order id for an order card.
     * drawEffects reads these values, and rightHand uses only 0 and the four effect values.
     */
    public static int leftHand = 0;
    public static int rightHand = 0;
    /**
     * startNextDay sets it to 30 plus 20 per level of upgrade 0, giving 30, 50, 70 or 90.
     */
    public static int moveSpeed = 30;
    /**
     * Where the walker is heading. When it equals the walker position the walker is idle, and
     * update then takes the station of the head task as the new target.
     */
    public static int targetX = walkerX;
    public static int targetY = walkerY;
    /**
     * Milliseconds the walker stands still after finishing a task; update carries any overrun into
     * the same tick's movement.
     */
    public static int pauseTimer = 0;
    /**
     * Chooses between the two head image sets and the side on which the sign bobs in
     * drawMenuPanel; it is stored with each resume slot.
     */
    public static boolean mirrored = false;
    /**
     * Stations by index 1 to 11, with slot 0 always null. A null entry means the station is not in
     * play: queueTask drops tasks for it and the drawing code skips it.
     */
    public static Customer stations[] = new Customer[12];
    /**
     * Stations 1, 2 and 3 again, one per queue; index k pairs with queues[k] and slotBusy[k].
     */
    public static Customer spawnSlots[] = new Customer[3];
    /**
     * performTask sets entry k when a plain task for queue station k + 1 runs, which lets that
     * queue's front patron step up to the counter in updateQueue; removePatron clears it.
     */
    public static boolean slotBusy[] = {
        false, false, false
    };
    public static Customer cashier;
    public static Customer manager;
    /**
     * Set when a quick-panel task is queued and flipped back when that task is undone. While it is
     * set, key '5' does not open the quick panel; resetRound clears it.
     */
    public static boolean paused = false;
    /**
     * Order objects now in play. The day cannot end while any remain, and several draw methods
     * write each card's screen position.
     */
    public static Vector orderCards = new Vector();
    /**
     * Which panel is open: 0 for play, 1 for the pause menu, 3 for the quick panel, 4 for a state
     * that select dismisses, and 5 for the full-size end menus. The world only advances in states
     * 0 and 3.
     */
    public static int screenState = 0;
    /**
     * Openness of each screenState's panel, moved toward barTarget by one unit per ms in update;
     * the draw code treats 600 as fully open for states 1 and 3.
     */
    public static int barAnim[] = new int[6];
    public static int barTarget[] = new int[6];
    /**
     * One vector of Patron objects per spawn slot, front first; loadResources creates the three
     * vectors.
     */
    public static Vector queues[] = new Vector[3];
    /**
     * Counted down in update and set back to 0 whenever every open queue is empty.
     */
    public static int spawnTimer = 0;
    /**
     * Ring buffer of encoded tasks and their queue times, head at taskHead, tail at taskTail,
     * with taskCount entries and a capacity of 50.
     */
    public static int taskCodes[] = new int[50];
    /**
     * Holds the elapsedTicks value at the time the entry at the same index was queued. Each code
     * in taskCodes keeps the station index in its low 8 bits and an argument above them; for
     * example 5381 is 21 * 256 + 5, which is station 5 with argument 21.
     */
    public static int taskTimes[] = new int[50];
    public static int taskCount = 0;
    public static int taskTail = 0;
    public static int taskHead = 0;
    /**
     * Remaining slide of the task row in 16.16 fixed point: performTask adds one slot and update
     * drains it.
     */
    public static int taskSlide = 0;
    public static Screen upgradeMenu;
    public static Screen dayMenu;
    public static Screen gameOverMenu;
    public static Screen retryMenu;
    /**
     * Index of the upgrade last picked in the upgrade menu, kept so that onAction can buy it after
     * the confirm popup.
     */
    public static int selectedUpgrade;
    /**
     * Level 0 to 3 of each of the four upgrades. Upgrade 0 raises walker speed, 1 shortens station
     * 5 and picks its frame, 2 shortens stations 6, 9 and 11 and picks their frames, and 3 adds an
     * icon at the counter.
     */
    public static int upgradeLevels[] = {
        0, 0, 0, 0
    };
    public static int upgradeMax[] = {
        3, 3, 3, 3
    };
    /**
     * Price of the step up from each level. The -1 at index 3 keeps the lookup in buyUpgrade in
     * bounds at the top level; it is never charged, because buyUpgrade stops at the cap first.
     */
    public static int upgradeCost[][] = {
        {
            100, 250, 500, -1
        }, {
            100, 250, 500, -1
        }, {
            100, 250, 500, -1
        }, {
            200, 450, 900, -1
        }
    };
    /**
     * String ids for each upgrade's menu label at its current level. Id 64 fills the top-level
     * column, and it is the same string onCommand shows for an upgrade that is already at maximum.
     */
    public static short upgradeLabelIds[][] = {
        {
            48, 49, 50, 64
        }, {
            51, 52, 53, 64
        }, {
            54, 55, 56, 64
        }, {
            57, 58, 59, 64
        }
    };
    /**
     * String id per upgrade, shown in the confirm popup before a purchase.
     */
    public static short upgradeIconIds[] = {
        60, 61, 62, 63
    };
    /**
     * Sixteen flags, two per order milestone, which checkAchievements sets together. drawFloor
     * reads flags 0, 4 and 6 to pick the wall art.
     */
    public static boolean achievementFlags[] = {
        false, false, false, false, false, false, false, false, false, false, 
        false, false, false, false, false, false
    };
    /**
     * Order totals that set flags 2i and 2i + 1 in checkAchievements.
     */
    public static final int orderMilestones[] = {
        50, 200, 500, 900, 1300, 1800, 2500, 3500
    };
    public static Image signIcon;
    public static Image titleImage;
    public static Image bannerImage;
    public static Image alertIcon;
    public static Image counterTop;
    public static Image counterMid;
    public static Image counterSide;
    public static Image bossDeskLeft;
    public static Image bossDeskMid;
    public static Image bossDeskRight;
    public static Image floorTile;
    public static Image wallPatchA;
    public static Image wallPatchB;
    public static Image weatherSunny;
    public static Image wallTileA;
    public static Image wallTileB;
    public static Image skyLeft;
    public static Image skyMid;
    public static Image skyRight;
    public static Image tableImage;
    public static Image tableAlt;
    public static Image tipFrames[] = new Image[4];
    public static Image gaugeNormal;
    public static Image gaugeAlert;
    public static Image dressBackdrop;
    public static Image doorImage;
    public static Image gaugeFill;
    public static Image gaugeBack;
    public static Image faceIcons[] = new Image[7];
    public static Image bossWindow;
    public static Image emoteIcons[] = new Image[30];
    public static Image gaugeTop1;
    public static Image gaugeTop2;
    public static Image gaugeTop3;
    public static Image effectA;
    public static Image effectB;
    public static Image effectC;
    public static Image effectD;
    public static Image waitingA[] = new Image[8];
    public static Image waitingB[] = new Image[15];
    public static Image waitingC[] = new Image[12];
    public static Image customerSetA[] = new Image[6];
    public static Image customerSetB[] = new Image[3];
    public static Image customerSetC[] = new Image[20];
    public static Image orderBubble;
    public static Image orderBubbleTip;
    public static Image stationIcons[] = new Image[4];
    public static Image serviceA;
    public static Image serviceB;
    public static Image counterPattern;
    public static Image moneyBoxLeft;
    public static Image clockBox;
    public static Image scoreBox;
    public static Image mugIcon;
    public static Image starEmpty;
    public static Image starFull;
    public static Image counterEnd;
    public static Image floorBase;
    public static Image roofBeam;
    public static Image lampA;
    public static Image lampB;
    public static Image lampC;
    public static Image stationFrames[] = new Image[6];
    public static Image baristaIcons[] = new Image[3];
    public static Image baristaA[] = new Image[4];
    public static Image baristaB[] = new Image[4];
    public static Image baristaC[] = new Image[4];
    public static Image baristaD[] = new Image[4];
    public static Image baristaGrid[][] = new Image[4][5];
    public static Image baristaE[] = new Image[4];
    public static Image baristaF[] = new Image[4];
    public static Image cashFrames[] = new Image[72];
    public static Image cashSet[] = new Image[2];
    public static Image shelfSet[] = new Image[4];
    public static Image queueSet[] = new Image[5];
    public static Image queueSetB[] = new Image[3];
    public static Image queueSetC[] = new Image[5];
    /**
     * Per-station value that queueTask passes to the cash particle bursts; entry 0 is a
     * placeholder for the unused station index.
     */
    public static final int stationSpriteIds[] = {
        -1, 2, 2, 2, 3, 5, 1, 6, 8, 7, 
        4, 0
    };
    /**
     * Pitch of one task-row slot in pixels, 9/8 of a customer sprite's width; a 32-pixel sprite
     * gives 36.
     */
    public static int stationSpacing;
    public static ParticleSystem cashFx;
    public static ParticleSystem smokeFx;
    public static ParticleSystem dropFx;
    /**
     * Accumulates ms for the alert particle puffs in update.
     */
    public static int sparkTimer = 0;
    public static ParticleSystem alertFx;
    public static ParticleSystem sparkFx;
    /**
     * Screen-pixel centre of each station's icon, with index 0 unused. The same coordinates are
     * used for drawing, order-tag positions and queue bursts.
     */
    public static final int stationX[] = {
        -1, 140, 240, 340, 30, 240, 460, 30, 240, 460, 
        30, 460
    };
    public static final int stationY[] = {
        -1, 370, 370, 370, 512, 525, 512, 612, 712, 612, 
        712, 712
    };
    /**
     * Width and height of each station's tap rectangle. pointerPressed centres the rectangle at
     * stationX plus stationDx and stationY plus stationDy.
     */
    public static final int stationW[] = {
        0, 80, 80, 80, 120, 120, 120, 120, 120, 120, 
        120, 120
    };
    public static final int stationH[] = {
        0, 160, 160, 160, 80, 120, 80, 80, 120, 80, 
        80, 80
    };
    public static final int stationDx[] = {
        -1, 40, 0, -40, 20, 0, -20, 20, 0, -20, 
        20, -20
    };
    public static final int stationDy[] = {
        -1, -40, -40, -40, -40, 60, -40, -40, 26, -40, 
        -40, -40
    };
    /**
     * Key code that a tap on each station turns into: '1' to '9' for stations 1 to 9, '*' for
     * station 10 and '#' for station 11.
     */
    public static final int stationKeys[] = {
        0, 49, 50, 51, 52, 53, 54, 55, 56, 57, 
        42, 35
    };
    /**
     * Counts paint calls from 0 to 39; the machines show one frame for the first 20 counts and
     * another for the last 20.
     */
    static int animTick = 0;
    /**
     * Scratch copy of an order's items for Customer.countOf in drawOrderBubbles; it holds at most
     * 3 entries.
     */
    private static int itemBuffer[] = new int[3];
    private static int itemCount = 0;
    /**
     * Cached label text and the value it was built from, so moneyLabel and timeLabel only build a
     * new String when the number changes.
     */
    private static String moneyText = null;
    private static int moneyTextValue = -1;
    private static String timeText = null;
    private static int timeTextValue = -1;
    /**
     * Last string sent through Assets.sendText; showMessage compares against it by reference.
     */
    private static String lastMessage = null;
    /**
     * True only during a tap-driven keyPressed call, so that queueTask aims its second burst at
     * tapX and tapY instead of the station.
     */
    public static boolean tapOverride = false;
    public static int tapX;
    public static int tapY;
    /**
     * Best mode 3 earnings, best mode 1 earnings, and the day that best mode 1 result was reached.
     * updateBestScores sets them and the main menu shows them.
     */
    public static int bestMoney;
    public static int bestScore;
    public static int bestDay;
    /**
     * Per-slot patron counts for the stats menu, which shows the sum of the three entries.
     */
    public static int happyPatrons[] = new int[3];
    public static int contentPatrons[] = new int[3];
    public static int grumpyPatrons[] = new int[3];
    public static int ordersTaken;
    public static int ordersServed;
    public static int daysWorked;
    public static int missedCounter;
    public static int moneyEarned;
    public static long playTimeMs;
    /**
     * Resume data for mode 1 (the A group), mode 3 (the B group) and mode 0 (the C group).
     * saveProgress writes each group at the end of a day and continueGame reads it back.
     */
    public static boolean savedFlagA = false;
    public static int savedDifficulty;
    public static int savedLevelsA[] = new int[4];
    public static int savedTicksA;
    public static int savedDayA;
    public static int savedMoneyA;
    public static int savedEarningsA;
    public static boolean savedMirrorA = false;
    public static boolean savedFlagB = false;
    public static int savedDifficultyB;
    public static int savedUpgradesB[] = new int[4];
    public static int savedElapsedB;
    public static int savedDayB;
    public static int savedCashB;
    public static int savedEarnB;
    public static boolean savedMirrorB = false;
    public static int savedGrid[][];
    public static int savedCountA;
    public static int savedCountB;
    public static int savedCountC;
    public static int savedArrA[] = new int[50];
    public static int savedArrB[] = new int[50];
    public static int statA;
    public static int statB;
    public static int statC;
    public static int statD;
    public static int statE;
    public static int statF;
    public static int statG;
    public static int statH;
    public static int statI;
    public static int statJ;
    public static int savedMatrix[][] = new int[12][];
    public static boolean savedBools[] = new boolean[3];
    public static boolean flagC;
    public static int savedStat;
    public static boolean savedFlagC = false;
    public static int savedDifficultyC;
    public static int savedLevelsC[] = new int[4];
    public static int savedTicksC;
    public static int savedDayC;
    public static int savedCashC;
    public static int savedEarnC;
    public static boolean savedMirrorC = false;

    /**
     * Checks every milestone on each call, so crossing two milestones in one call shows two
     * messages. The flag at 2i marks a milestone as done. Each message names the count reached
     * and, except for the last milestone, the next one: at 55 orders the 50 milestone fires once,
     * and its message points to 200.
     */
    public static void checkAchievements()
    {
        for(int i = 0; i < orderMilestones.length; i++)
            if(ordersTaken >= orderMilestones[i] && !achievementFlags[i * 2])
            {
                achievementFlags[i * 2] = true;
                achievementFlags[i * 2 + 1] = true;
                String message = Assets.strings[91] + orderMilestones[i] + Assets.strings[92] + Assets.strings[93 + i];
                // Only the last milestone, 3500, has no next target, so i + 1 stays in range here.
                if(i < orderMilestones.length - 1)
                    message = message + Assets.strings[101] + orderMilestones[i + 1] + Assets.strings[102];
                showMessage(message);
            }

    }

    /**
     * Reads every image from six resource files in a fixed order: each loadImage or loadImages
     * call takes the next entries from the open file, so reordering or removing a call shifts
     * everything after it. It must run before paint and before startGame, because it also creates
     * the three queue vectors at the end.
     */
    public static void loadResources()
    {
        // Created before its images exist: it keeps the queueSetC array itself, which loadImages
        // fills in place later on.
        sparkFx = new ParticleSystem(6, 4, 1, 40);
        sparkFx.images = queueSetC;
        Assets.openResource("/shop.res");
        Assets.loadImages(baristaIcons);
        counterTop = Assets.loadImage();
        counterMid = Assets.loadImage();
        counterSide = Assets.loadImage();
        floorTile = Assets.loadImage();
        bossDeskLeft = Assets.loadImage();
        bossDeskRight = Assets.loadImage();
        bossDeskMid = Assets.loadImage();
        bossWindow = Assets.loadImage();
        gaugeTop1 = Assets.loadImage();
        gaugeTop2 = Assets.loadImage();
        gaugeTop3 = Assets.loadImage();
        Assets.loadImages(waitingA);
        Assets.loadImages(waitingB);
        Assets.loadImages(waitingC);
        // Only these indices are loaded. The other emoteIcons slots stay null, and
        // drawOrderBubbles skips any emote whose icon is null.
        emoteIcons[2] = Assets.loadImage();
        emoteIcons[3] = Assets.loadImage();
        emoteIcons[4] = Assets.loadImage();
        emoteIcons[5] = Assets.loadImage();
        emoteIcons[6] = Assets.loadImage();
        emoteIcons[7] = Assets.loadImage();
        emoteIcons[11] = Assets.loadImage();
        emoteIcons[12] = Assets.loadImage();
        emoteIcons[13] = Assets.loadImage();
        emoteIcons[14] = Assets.loadImage();
        emoteIcons[15] = Assets.loadImage();
        emoteIcons[16] = Assets.loadImage();
        effectA = Assets.loadImage();
        effectB = Assets.loadImage();
        effectC = Assets.loadImage();
        effectD = Assets.loadImage();
        Assets.loadImages(tipFrames);
        gaugeNormal = Assets.loadImage();
        gaugeAlert = Assets.loadImage();
        doorImage = Assets.loadImage();
        Assets.loadImages(faceIcons);
        gaugeFill = Assets.loadImage();
        gaugeBack = Assets.loadImage();
        Assets.closeResource();
        Assets.openResource("/particles_alpha.res");
        Assets.loadImages(queueSetC);
        Assets.loadImages(shelfSet);
        orderBubble = Assets.loadImage();
        // Read and thrown away so that the loads after it stay aligned with the file.
        Assets.loadImage();
        orderBubbleTip = Assets.loadImage();
        Assets.loadImages(cashSet);
        Assets.loadImages(queueSet);
        Assets.loadImages(queueSetB);
        Assets.loadImages(cashFrames);
        // Both fields refer to the same image.
        tableAlt = tableImage = Assets.loadImage();
        Assets.closeResource();
        Assets.openResource("/decorations.res");
        wallPatchA = Assets.loadImage();
        wallPatchB = Assets.loadImage();
        weatherSunny = Assets.loadImage();
        wallTileA = Assets.loadImage();
        wallTileB = Assets.loadImage();
        skyMid = Assets.loadImage();
        skyLeft = Assets.loadImage();
        skyRight = Assets.loadImage();
        Assets.closeResource();
        Assets.openResource("/abstract.res");
        signIcon = Assets.loadImage();
        titleImage = Assets.loadImage();
        bannerImage = Assets.loadImage();
        alertIcon = Assets.loadImage();
        Assets.loadImages(stationFrames);
        floorBase = Assets.loadImage();
        roofBeam = Assets.loadImage();
        lampA = Assets.loadImage();
        lampB = Assets.loadImage();
        lampC = Assets.loadImage();
        Assets.loadImages(stationIcons);
        serviceA = Assets.loadImage();
        serviceB = Assets.loadImage();
        dressBackdrop = Assets.loadImage();
        counterPattern = Assets.loadImage();
        moneyBoxLeft = Assets.loadImage();
        clockBox = Assets.loadImage();
        scoreBox = Assets.loadImage();
        mugIcon = Assets.loadImage();
        starEmpty = Assets.loadImage();
        starFull = Assets.loadImage();
        counterEnd = Assets.loadImage();
        Assets.closeResource();
        Assets.openResource("/customers.res");
        Assets.loadImages(customerSetA);
        Assets.loadImages(customerSetB);
        Assets.loadImages(customerSetC);
        Assets.closeResource();
        Assets.openResource("/barista.res");
        Assets.loadImages(baristaA);
        Assets.loadImages(baristaB);
        Assets.loadImages(baristaC);
        Assets.loadImages(baristaD, 2);
        // Slots 2 and 3 of baristaD share baristaC's images.
        baristaD[2] = baristaC[2];
        baristaD[3] = baristaC[3];
        Assets.loadImages(baristaGrid[0]);
        Assets.loadImages(baristaGrid[1]);
        Assets.loadImages(baristaGrid[2]);
        Assets.loadImages(baristaGrid[3]);
        Assets.loadImages(baristaE);
        Assets.loadImages(baristaF);
        Assets.closeResource();
        // These particle systems are set up after their image arrays are filled, and they share
        // those arrays.
        cashFx = new ParticleSystem(15, 12, 1, 50);
        cashFx.images = cashFrames;
        smokeFx = new ParticleSystem(11, 0, 1, 10);
        smokeFx.images = cashSet;
        dropFx = new ParticleSystem(11, 5, 1, 10);
        dropFx.images = queueSet;
        alertFx = new ParticleSystem(11, 11, 1, 10);
        alertFx.images = queueSetB;
        Assets.openResource("/icons.res");
        Assets.loadImages(Customer.customerSprites);
        Assets.loadImages(Customer.customerSpritesLit);
        Assets.closeResource();
        // Needs icons.res loaded first, because the pitch comes from the width of the first
        // customer sprite.
        stationSpacing = Customer.customerSprites[0].getWidth() * 9 / 8;
        for(int i = 0; i < 3; i++)
            queues[i] = new Vector();

    }

    /**
     * Rebuilt on every command 6, so the figures are current. Play time shows as hours and then
     * minutes: 5400000 ms gives 1 and 30.
     */
    private static void buildStatsMenu()
    {
        statsMenu = Screen.create(0, 14, 14, null, -1, -1, null);
        String s = playTimeMs / 3600000L + Assets.strings[89] + playTimeMs % 3600000L / 60000L + Assets.strings[90];
        statsMenu.addItem(Screen.create(Assets.strings[88] + s, -1, -1, null), false, 0, 0, 20);
        statsMenu.addItem(Screen.create(Assets.strings[80] + daysWorked, -1, -1, null), false, 0, 0, 20);
        statsMenu.addItem(Screen.create(Assets.strings[87] + moneyEarned, -1, -1, null), false, 0, 0, 20);
        statsMenu.addItem(Screen.create(Assets.strings[81] + ordersTaken, -1, -1, null), false, 0, 0, 20);
        statsMenu.addItem(Screen.create(Assets.strings[82] + ordersServed, -1, -1, null), false, 0, 0, 20);
        statsMenu.addItem(Screen.create(Assets.strings[83] + (happyPatrons[0] + happyPatrons[1] + happyPatrons[2]), -1, -1, null), false, 0, 0, 20);
        statsMenu.addItem(Screen.create(Assets.strings[84] + (contentPatrons[0] + contentPatrons[1] + contentPatrons[2]), -1, -1, null), false, 0, 0, 20);
        statsMenu.addItem(Screen.create(Assets.strings[85] + (grumpyPatrons[0] + grumpyPatrons[1] + grumpyPatrons[2]), -1, -1, null), false, 0, 0, 20);
    }

    /**
     * Builds the main menu tree. Its first item opens a mode list whose three submenus are built
     * here: for modes 1 and 3, a resume entry when a save exists, three new-game entries and the
     * best score once one is set; for mode 0, a resume entry and a single start entry. It is
     * rebuilt after saves and new records so the labels stay current.
     */
    public static void buildMainMenu()
    {
        Screen screen = Assets.mainMenu = Screen.create(0, 21, 21, null, -1, -1, null);
        Screen screen2 = Screen.create(0, 21, 21, null, -1, -1, null);
        Screen screen3 = Screen.create(0, 22, 22, null, -1, -1, null);
        // The label shows savedDayA + 1 because continueGame resumes on the day after the saved
        // one.
        if(savedFlagA)
            screen3.addItem(Screen.create(Assets.strings[36] + (savedDayA + 1), 7, 1, Main.commands), false, 0, 0, 20);
        // The three new-game arguments are 257, 513 and 769, that is 1, 2 or 3 times 256 plus 1.
        // The mode 3 list below uses 3 in the low byte, and the mode 0 list has one entry with 0.
        screen3.addItem(Screen.create(31, 17, 257, Main.listener), false, 0, savedFlagA ? Assets.highlight : 0, 20);
        screen3.addItem(Screen.create(32, 17, 513, Main.listener), false, 0, 0, 20);
        screen3.addItem(Screen.create(33, 17, 769, Main.listener), false, 0, 0, 20);
        if(bestScore > 0)
        {
            screen3.addItem(Screen.create(40, -1, -1, null), true, 0, Assets.highlight, 20);
            screen3.addItem(Screen.create("$" + bestScore + Assets.strings[41] + bestDay + Assets.strings[42], -1, -1, null), true, Assets.highlight, 0, 20);
        }
        Screen screen4 = Screen.create(0, 23, 23, null, -1, -1, null);
        if(savedFlagB)
        {
            String s = Assets.strings[35];
            // The label chosen depends on savedDifficultyB, so that value must be 1 or more. The
            // label loses its last character and gains the saved cash and a closing parenthesis.
            String s1 = Assets.strings[28 + savedDifficultyB - 1];
            String s2 = s1.substring(0, s1.length() - 1) + ", $" + savedCashB + ")";
            screen4.addItem(Screen.create(s, 7, 3, Main.commands), false, 0, 0, 20);
            screen4.addItem(Screen.create(s2, -1, -1, Main.commands), true, Assets.unit, 0, 20);
        }
        screen4.addItem(Screen.create(31, 17, 259, Main.listener), false, 0, savedFlagB ? Assets.highlight : 0, 20);
        screen4.addItem(Screen.create(32, 17, 515, Main.listener), false, 0, 0, 20);
        screen4.addItem(Screen.create(33, 17, 771, Main.listener), false, 0, 0, 20);
        if(bestMoney > 0)
        {
            screen4.addItem(Screen.create(40, -1, -1, null), true, 0, Assets.highlight, 20);
            screen4.addItem(Screen.create("$" + bestMoney, -1, -1, null), true, Assets.highlight, 0, 20);
        }
        Screen screen5 = Screen.create(0, 24, 24, null, -1, -1, null);
        if(savedFlagC)
            screen5.addItem(Screen.create(Assets.strings[36] + (savedDayC + 1), 7, 0, Main.commands), false, 0, 0, 20);
        screen5.addItem(Screen.create(34, 17, 0, Main.listener), false, 0, savedFlagC ? Assets.highlight : 0, 20);
        // The order of the submenus fixes which mode each choice opens: modes 1, 3 and 0.
        screen2.addItem(Screen.create(25, screen3, -1, -1, null), false, 0, 0, 20);
        screen2.addItem(Screen.create(26, screen4, -1, -1, null), false, 0, 0, 20);
        screen2.addItem(Screen.create(27, screen5, -1, -1, null), false, 0, 0, 20);
        screen.addItem(Screen.create(10, screen2, -1, -1, Main.listener), false, 0, 0, 20);
        screen.addItem(Screen.create(11, Assets.subMenuA, -1, -1, null), false, 0, 0, 20);
        screen.addItem(Screen.create(13, Assets.subMenuB, -1, -1, null), false, 0, 0, 20);
        screen.addItem(Screen.create(14, 6, -1, Main.commands), false, 0, 0, 20);
        screen.addItem(Screen.create(15, 2, -1, Main.listener), false, 0, Assets.highlight, 20);
    }

    /**
     * Shown at the end of a mode 1 day. It rebuilds the upgrade menu first, so that command 4
     * shows current prices and cash, then offers command 1 for the next day, 4 for upgrades and 3
     * to save and leave.
     */
    private static void buildDayMenu()
    {
        buildUpgradeMenu();
        dayMenu = Screen.create(0, 21, 21, null, -1, -1, null);
        dayMenu.titles[0] = Assets.strings[43] + dayNumber + Assets.strings[44];
        dayMenu.addItem(Screen.create(46, money, -1, -1, null), true);
        // On day 1 the earnings line is left out.
        if(dayNumber != 1)
            dayMenu.addItem(Screen.create(Assets.strings[45] + earnings[0], -1, -1, null), true);
        dayMenu.addItem(Screen.create(6, 1, -1, Main.commands), false, 0, Assets.unit / 2, 20);
        dayMenu.append(Screen.create(39, 4, -1, Main.commands));
        dayMenu.append(Screen.create(37, 3, -1, Main.commands));
    }

    /**
     * Shown when five strikes end the run. Unless the mode is 3 or it is day 1, it offers command
     * 8, which restarts the current mode from its resume data.
     */
    private static void buildRetryMenu()
    {
        retryMenu = Screen.create(0, 21, 105, null, 9, -1, null);
        retryMenu.addItem(Screen.create(103, -1, -1, null), true);
        retryMenu.addItem(Screen.create(104, -1, -1, null), true);
        retryMenu.addItem(Screen.create(Assets.strings[45] + earnings[0], -1, -1, null), true, 0, Assets.highlight, 20);
        if(gameMode != 3 && dayNumber > 1)
            retryMenu.addItem(Screen.create(Assets.strings[38] + dayNumber, 8, -1, Main.commands), false, 0, Assets.highlight, 20);
        retryMenu.addItem(Screen.create(21, 14, -1, Main.listener), false, 0, 0, 20);
    }

    /**
     * End of a mode 0 day. From day 8 on it shows two closing lines and one exit item; earlier
     * days offer command 1 for the next day and command 3 to save and leave.
     */
    private static void buildGameOverMenu()
    {
        gameOverMenu = Screen.create(0, 21, 21, null, -1, -1, null);
        gameOverMenu.titles[0] = Assets.strings[43] + dayNumber + Assets.strings[44];
        if(dayNumber >= 8)
        {
            gameOverMenu.addItem(Screen.create(74, -1, -1, null), true);
            gameOverMenu.addItem(Screen.create(75, -1, -1, null), true);
            gameOverMenu.addItem(Screen.create(6, 14, -1, Main.listener), false, 0, Assets.highlight, 20);
        } else
        {
            gameOverMenu.append(Screen.create(6, 1, -1, Main.commands));
            gameOverMenu.append(Screen.create(37, 3, -1, Main.commands));
        }
    }

    /**
     * Adds one entry per upgrade with its label, the price of the next level and the current
     * level; each entry sends command 2 with the upgrade index. The title shows current cash, so
     * the menu is rebuilt after every purchase.
     */
    private static void buildUpgradeMenu()
    {
        upgradeMenu = Screen.create(0, 21, 21, null, 5, -1, null);
        for(int i = 0; i < 4; i++)
        {
            int level = upgradeLevels[i];
            String s = Assets.strings[upgradeLabelIds[i][level]];
            upgradeMenu.append(Screen.create(s, upgradeCost[i][level], level, stationIcons[i], 2, i, Main.commands));
        }

        upgradeMenu.titles[0] = Assets.strings[47] + "$" + money[0] + ")";
    }

    /**
     * Runs after the confirm popup. Buying level 1 of upgrade 3 with 300 cash: the cost of 200
     * leaves 100, the level becomes 1, and the rebuilt menu is shown with that entry selected.
     */
    private static void buyUpgrade(int i)
    {
        int level = upgradeLevels[i];
        int max = upgradeMax[i];
        int cost = upgradeCost[i][level];
        // Checked after the cost lookup; the -1 column is what keeps that lookup in bounds at the
        // top level.
        if(level >= max)
            return;
        if(money[0] < cost)
        {
            Screen.popup(Assets.strings[65], 2, -1, false, -1, null);
            return;
        } else
        {
            money[0] -= cost;
            upgradeLevels[i]++;
            buildUpgradeMenu();
            // Only station durations change here. Walker speed from upgrade 0 is applied when
            // startNextDay runs.
            applyUpgrades();
            // Focus stays on the upgrade just bought, and the new menu is ticked forward before it
            // replaces the current screen.
            upgradeMenu.select(i);
            upgradeMenu.tick(500L);
            upgradeMenu.tick(500L);
            upgradeMenu.tick(500L);
            Screen.current = upgradeMenu;
            Assets.refreshScreen();
            return;
        }
    }

    /**
     * Resets run state, adds the starting stations and upgrade levels for the mode, then starts
     * day 1 through startNextDay and moves Assets to phase 2. The queue vectors from loadResources
     * must already exist.
     */
    public static void startGame(int mode, int newDifficulty)
    {
        gameMode = mode;
        difficulty = newDifficulty;
        dayNumber = 0;
        elapsedTicks = 0;
        dayLength = mode != 0 ? 150000 : 30000;
        money[0] = 0;
        earnings[0] = 0;
        strikes = 0;
        for(int k = 0; k < 3; k++)
            spawnSlots[k] = null;

        orderCards.removeAllElements();
        // Clearing every station matters because addStation only fills the indices it is given.
        for(int k = 0; k < stations.length; k++)
            stations[k] = null;

        for(int k = 0; k < 3; k++)
            queues[k].removeAllElements();

        // Stations 1, 5 and 8 are present in every mode.
        addStation(1);
        addStation(5);
        addStation(8);
        // Falls through on purpose. Mode 3 adds stations 10, 9 and 11 (and 3 from difficulty 2),
        // then everything mode 1 adds (2, 7 and 6), then mode 0's station 4. Mode 1 therefore
        // starts with stations 1, 2, 4, 5, 6, 7 and 8.
        switch(gameMode)
        {
        case 3:
            if(difficulty >= 2)
                addStation(3);
            addStation(10);
            addStation(9);
            addStation(11);
            // fall through

        case 1:
            addStation(2);
            addStation(7);
            addStation(6);
            // fall through

        case 0:
            addStation(4);
            for(int k = 0; k < 4; k++)
                upgradeLevels[k] = 0;

            break;

        default:
            break;
        }
        // Modes 0 and 1 start every upgrade at level 0, and mode 3 sets each level to difficulty,
        // so mode 3 needs a difficulty from 0 to 3.
        switch(gameMode)
        {
        default:
            break;

        case 0:
        case 1:
        {
            for(int k = 0; k < 4; k++)
                upgradeLevels[k] = 0;

            break;
        }

        case 3:
        {
            for(int k = 0; k < 4; k++)
                upgradeLevels[k] = difficulty;

            break;
        }
        }
        // Must come after the levels are set, because startNextDay applies them to station
        // durations and walker speed.
        startNextDay();
        Assets.setPhase(2);
    }

    /**
     * Moves to the next day and rebuilds its starting state. Besides startGame and command 1,
     * continueGame calls it several times to replay the station unlocks of earlier days.
     */
    private static void startNextDay()
    {
        dayNumber++;
        dayTime = 0;
        spawnTimer = 0;
        strikes = 0;
        // Clears any open panel and sets Screen.current to null.
        closePanel();
        if(gameMode == 0)
        {
            // Mode 0 shows one message per day starting at string 66, so day 3 shows string 68. It
            // unlocks stations on days 2, 3, 5, 6, 7 and 8.
            showMessage(Assets.strings[66 + dayNumber - 1]);
            switch(dayNumber)
            {
            default:
                break;

            case 2:
                addStation(7);
                break;

            case 3:
                addStation(6);
                break;

            case 5:
                addStation(9);
                break;

            case 6:
                addStation(2);
                break;

            case 7:
                addStation(10);
                addStation(11);
                break;

            case 8:
                addStation(3);
                break;
            }
        } else
        if(gameMode == 1)
            switch(dayNumber)
            {
            default:
                break;

            // Mode 1 shows messages starting at string 76 on days 1 to 4. It unlocks station 9 on
            // day 2, stations 10 and 11 on day 3, and on day 4 station 3 only from difficulty 3;
            // day 4 shows its message only in that case.
            case 1:
                showMessage(Assets.strings[76 + dayNumber - 1]);
                break;

            case 2:
                showMessage(Assets.strings[76 + dayNumber - 1]);
                addStation(9);
                break;

            case 3:
                showMessage(Assets.strings[76 + dayNumber - 1]);
                addStation(10);
                addStation(11);
                break;

            case 4:
                if(difficulty >= 3)
                {
                    showMessage(Assets.strings[76 + dayNumber - 1]);
                    addStation(3);
                }
                break;
            }
        // The day 4 override below runs after resetStations and applyUpgrades, so its level of 0
        // is the value the day starts with.
        resetStations();
        applyUpgrades();
        // On mode 0 day 4, station 7 starts at level 0, which drawStationIcons shows as a flashing
        // icon.
        if(gameMode == 0 && dayNumber == 4)
            stations[7].level = 0;
        // Both hands are emptied and the walker returns to its start spot with a matching target,
        // so it stands idle until a task arrives.
        leftHand = 0;
        rightHand = 0;
        walkerX = 10922;
        targetX = 10922;
        walkerY = 32767;
        targetY = 32767;
        // For example, level 3 gives 30 + 60 = 90.
        moveSpeed = 30 + upgradeLevels[0] * 20;
    }

    private static void resetStations()
    {
        for(int i = 0; i < stations.length; i++)
        {
            Customer customer;
            if((customer = stations[i]) != null)
                customer.reset();
        }

    }

    /**
     * Applies upgrade durations to the stations in play and skips absent ones. Stations 6, 9 and
     * 11 get 5000 minus 700 per level of upgrade 2, so level 3 gives 2900. Station 5 gets 10000
     * minus 1600 per level of upgrade 1, so level 3 gives 5200.
     */
    private static void applyUpgrades()
    {
        if(stations[6] != null)
            stations[6].duration = 5000 - upgradeLevels[2] * 700;
        if(stations[9] != null)
            stations[9].duration = 5000 - upgradeLevels[2] * 700;
        if(stations[11] != null)
            stations[11].duration = 5000 - upgradeLevels[2] * 700;
        if(stations[5] != null)
            stations[5].duration = 10000 - upgradeLevels[1] * 1600;
    }

    /**
     * Creates a new Customer for one station index, replacing any existing one, and ignores
     * indices not listed. Stations 1 to 3 are also stored as spawn slots 0 to 2, so adding one
     * opens a queue. Station 5 is also kept as manager and station 8 as cashier.
     */
    private static void addStation(int i)
    {
        switch(i)
        {
        case 1:
            spawnSlots[0] = stations[1] = new Customer(0, 0, 0, 250, 250, 16383, 7864, 1);
            break;

        case 2:
            spawnSlots[1] = stations[2] = new Customer(0, 0, 0, 250, 250, 32767, 7864, 2);
            break;

        case 3:
            spawnSlots[2] = stations[3] = new Customer(0, 0, 0, 250, 250, 49151, 12287, 3);
            break;

        case 4:
            stations[4] = new Customer(11, 0, 10, 250, 250, 0, 16383, 4);
            break;

        case 5:
            manager = stations[5] = new Customer(0, 10000, 0, 250, 250, 32767, 43690, 5);
            break;

        case 6:
            stations[6] = new Customer(2, 5000, 0, 250, 250, 65535, 16383, 6);
            break;

        case 7:
            stations[7] = new Customer(12, 0, 10, 250, 250, 0, 38228, 7);
            break;

        case 8:
            cashier = stations[8] = new Customer(0, 0, 0, 250, 250, 32767, 56173, 8);
            break;

        case 9:
            stations[9] = new Customer(3, 5000, 0, 250, 250, 65535, 38228, 9);
            break;

        case 10:
            stations[10] = new Customer(13, 0, 10, 250, 250, 0, 60073, 10);
            break;

        case 11:
            stations[11] = new Customer(4, 5000, 0, 250, 250, 65535, 60073, 11);
            break;
        }
    }

    // Adds a patron to the shortest open queue, starting the search at a random one.
    private static void spawnPatron()
    {
        // Example with all slots open, a start of 1 and queue sizes 2, 3 and 1: best starts at
        // slot 1 with size 3, slot 2 wins with size 1, and slot 0 with size 2 loses, so the patron
        // joins slot 2. A tie keeps the slot found earlier in the search.
        int start;
        int best = start = (ParticleSystem.random.nextInt() & 0xffff) % 3;
        int size = queues[start].size();
        // A start slot without a station gets the largest size, so any open slot beats it.
        if(spawnSlots[best] == null)
            size = Integer.MAX_VALUE;
        for(int k = start + 1; k < start + 3; k++)
            if(spawnSlots[k % 3] != null)
            {
                int otherSize;
                if((otherSize = queues[k % 3].size()) < size)
                {
                    best = k % 3;
                    size = otherSize;
                }
            }

        // A queue holds at most 4 patrons. If the smallest open queue is full, nothing spawns.
        if(size >= 4)
        {
            return;
        } else
        {
            Patron patron = new Patron(best);
            queues[best].addElement(patron);
            return;
        }
    }

    /**
     * Takes the patron out of its queue and, only if it was found, frees that slot's busy flag. A
     * patron at distance 0 was standing at the counter, so the station's front order and patron
     * references are cleared too.
     */
    public static void removePatron(Patron patron)
    {
        if(queues[patron.queueIndex].removeElement(patron))
        {
            Customer customer = spawnSlots[patron.queueIndex];
            slotBusy[patron.queueIndex] = false;
            if(customer != null && patron.distance == 0)
            {
                customer.frontOrder = null;
                customer.frontPatron = null;
            }
        }
    }

    /**
     * Adds a task at the tail. Tasks for absent stations and pushes beyond 50 entries are dropped
     * without notice. Only the low byte picks the station, but the whole code is stored, so the
     * argument is kept.
     */
    private static void queueTask(int task)
    {
        if(taskCount >= 50)
            return;
        if(stations[task & 0xff] == null)
            return;
        // The first burst is placed at the next free slot of the task row near the bottom of the
        // screen, with more particles the longer the queue. The second burst rises from the tap
        // point or from the station icon.
        cashFx.emit(3 + taskCount, stationSpacing + taskCount * stationSpacing, Assets.screenH - 10, 4000, 4000, 0, 0, 3000, 3000, 1200, 500, stationSpriteIds[task & 0xff], 0, 0);
        if(tapOverride)
            cashFx.emit(10, tapX, tapY, 8000, 8000, 0, 0, 3000, 3000, 1200, 500, stationSpriteIds[task & 0xff], 0, 0);
        else
            cashFx.emit(5 + taskCount / 2, stationX[task & 0xff], stationY[task & 0xff], 4000, 4000, 0, 0, 3000, 3000, 1200, 500, stationSpriteIds[task & 0xff], 0, 0);
        // Stored before the count and tail move on; the tail wraps at 50.
        taskCodes[taskTail] = task;
        // The queue time drives the rise-in animation in drawTaskRow.
        taskTimes[taskTail] = elapsedTicks;
        taskCount++;
        taskTail = (taskTail + 1) % 50;
    }

    /**
     * Station of the head task, or null when there are no tasks; the walker heads there next.
     */
    private static Customer currentTaskStation()
    {
        if(taskCount == 0)
            return null;
        else
            return stations[taskCodes[taskHead] & 0xff];
    }

    /**
     * Argument bits of the head task, or 0 when there are no tasks; for example 5893 gives 23.
     */
    private static int currentTaskArg()
    {
        if(taskCount == 0)
            return 0;
        else
            return taskCodes[taskHead] >> 8;
    }

    /**
     * Empties the task queue and stops the walker where it stands by setting the target to its
     * current position.
     */
    public static void clearTasks()
    {
        targetX = walkerX;
        targetY = walkerY;
        taskHead = 0;
        taskTail = 0;
        taskCount = 0;
    }

    /**
     * Removes the newest task, not the oldest, and stops the walker in place; on the next update
     * it aims again at whatever task is now at the head.
     */
    private static void undoLastTask()
    {
        if(taskCount == 0)
            return;
        int station;
        // Undoing a station 5 task with an argument flips paused, which mirrors the pause set when
        // the quick panel queues one. A plain station 5 task ('#') never set it.
        if((station = taskCodes[(taskTail + 50 - 1) % 50]) != 5 && (station & 0xff) == 5)
            paused = !paused;
        taskCount--;
        taskTail = (taskTail + 50 - 1) % 50;
        targetX = walkerX;
        targetY = walkerY;
    }

    /**
     * Carries out the head task once the walker stands on its station. If the station's interact
     * returns false, the task stays at the head; because the walker is still on its target, update
     * calls this method again on later ticks until interact succeeds.
     */
    private static void performTask()
    {
        Customer customer;
        if((customer = currentTaskStation()) == null)
            return;
        facing = Customer.dirs[taskCodes[taskHead] & 0xff];
        // Plain codes 1 to 3, with no argument bits, are queue stations 1 to 3. Working on one
        // marks its slot as busy, so updateQueue lets the front patron move up to the counter.
        if(taskCodes[taskHead] <= slotBusy.length && taskCodes[taskHead] > 0 && !slotBusy[taskCodes[taskHead] - 1])
            slotBusy[taskCodes[taskHead] - 1] = true;
        if(!customer.interact(currentTaskArg()))
            return;
        // Starts the post-task pause unless one is still running.
        if(pauseTimer <= 0)
            pauseTimer = Customer.taskPause;
        if(taskCount > 0)
        {
            cashFx.emit(5 + taskCount, stationSpacing + taskSlide * stationSpacing / 65536, Assets.screenH - 10, 4000, 4000, 0, 0, 3000, 3000, 1200, 500, 0, 9, 0);
            // Zeroes the used entry, then advances the head.
            taskCodes[taskHead] = 0;
            taskHead = (taskHead + 1) % 50;
            taskCount--;
            // Each completed task adds one slot width in 16.16 fixed point. update drains 200 per
            // ms, so one slot is gone in about 328 ms (65536 / 200). drawTaskRow shifts the
            // task row right by this amount, so the remaining icons slide left instead of jumping.
            taskSlide += 65536;
        }
    }

    /**
     * Moves each patron toward the counter while keeping them 5000 units apart. The front patron
     * stops at 5000, or at 0 once the slot is busy, and each later patron stops 5000 behind the
     * current distance of the one ahead. For example, a front patron at 3000 with a free slot does
     * not move, and the next patron's limit becomes 8000. step receives ms times 9 and the
     * stopping distance.
     */
    private static void updateQueue(long ms, Vector queue, int slot)
    {
        int gap = 5000;
        for(int k = 0; k < queue.size(); k++)
        {
            if(k == 0 && slotBusy[slot])
                gap -= 5000;
            Patron patron;
            if((patron = (Patron)queue.elementAt(k)).distance > gap)
                patron.step((int)ms * 9, gap);
            gap = patron.distance + 5000;
        }

    }

    /**
     * Clears all particles, the queue-slot flags, the quick panel, the pause flag and the task
     * queue; the walker's target is left as it is.
     */
    public static void resetRound()
    {
        dropFx.reset();
        cashFx.reset();
        alertFx.reset();
        smokeFx.reset();
        sparkFx.reset();
        slotBusy[0] = false;
        slotBusy[1] = false;
        slotBusy[2] = false;
        if(screenState == 3)
            closePanel();
        paused = false;
        taskHead = 0;
        taskTail = 0;
        taskCount = 0;
    }

    /**
     * Mode 3 keeps its best earnings and rebuilds the main menu on every call. Mode 1 records
     * earnings and day only on a new record. Other modes keep no best score.
     */
    private static void updateBestScores()
    {
        if(gameMode == 3)
        {
            if(earnings[0] > bestMoney)
                bestMoney = earnings[0];
            buildMainMenu();
        } else
        if(gameMode == 1 && earnings[0] > bestScore)
        {
            bestScore = earnings[0];
            bestDay = dayNumber;
            buildMainMenu();
        }
    }

    /**
     * Advances the game by i ms per call. Panel animations and the current menu always tick;
     * everything else runs only in screenState 0 or 3. Each tick handles, in order: clocks and the
     * task-row slide, end-of-run and end-of-day checks, stations, spawning, queues, order patrons,
     * particles, alert puffs and finally walker movement, which may return early after a pause or
     * a finished task.
     */
    public static void update(int i)
    {
        if(Assets.loading)
            return;
        // Each bar moves by i toward its target and stops exactly on it without overshooting; a
        // target of 600 is reached 600 ms after openPanel.
        for(int k = 0; k < 6; k++)
            if(barAnim[k] > barTarget[k])
            {
                barAnim[k] -= i;
                if(barAnim[k] < barTarget[k])
                    barAnim[k] = barTarget[k];
            } else
            if(barAnim[k] < barTarget[k])
            {
                barAnim[k] += i;
                if(barAnim[k] > barTarget[k])
                    barAnim[k] = barTarget[k];
            }

        if(Screen.current != null)
            Screen.current.tick(i);
        if(screenState != 0 && screenState != 3)
            return;
        elapsedTicks += i;
        dayTime += i;
        playTimeMs += i;
        // The slide is dropped at once when no tasks remain.
        if(taskSlide > 0)
        {
            taskSlide -= i * 200;
            if(taskSlide < 0 || taskCount <= 0)
                taskSlide = 0;
        }
        // Five strikes end the run: the round is reset, records are kept, and the retry menu
        // appears. openPanel switches to state 5, so from the next call on the world stops.
        if(strikes >= 5)
        {
            resetRound();
            updateBestScores();
            Assets.refreshScreen();
            buildRetryMenu();
            Screen.clear();
            Screen.show(retryMenu);
            // A target of 1 opens the full-size panel within 1 ms, without a slide.
            openPanel(5, 1);
        } else
        if(gameMode != 3 && dayTime > dayLength)
        {
            // Past dayLength the day only ends once every order card is gone; until then the clock
            // keeps running and no new patrons spawn. The finished day is counted and saved, then
            // mode 0 shows its game over menu and mode 1 shows the day menu.
            if(orderCards.size() == 0)
            {
                daysWorked++;
                updateBestScores();
                saveProgress();
                taskHead = 0;
                taskTail = 0;
                taskCount = 0;
                taskSlide = 0;
                resetRound();
                if(gameMode == 0)
                {
                    buildGameOverMenu();
                    Screen.clear();
                    Screen.show(gameOverMenu);
                    openPanel(5, 1);
                    return;
                }
                if(gameMode == 1)
                {
                    buildDayMenu();
                    Screen.clear();
                    Screen.show(dayMenu);
                    openPanel(5, 1);
                }
                return;
            }
        }
        for(int k = 0; k < 12; k++)
        {
            Customer customer;
            if((customer = stations[k]) != null)
                customer.advance(i);
        }

        // Spawning stops at dayLength, except in mode 3.
        if(gameMode == 3 || dayTime < dayLength)
        {
            spawnTimer -= i;
            int empty = 1;
            for(int k = 0; k < 3; k++)
                if(spawnSlots[k] != null && queues[k].size() != 0)
                {
                    empty = 0;
                    break;
                }

            if(empty != 0)
                spawnTimer = 0;
            // 1, 2 or 3, depending on whether spawn slots 1 and 2 have stations.
            int openSlots = spawnSlots[1] != null ? spawnSlots[2] != null ? 3 : 2 : 1;
            int waiting = 0;
            for(int k = 0; k < 3; k++)
                if(spawnSlots[k] != null)
                    waiting += queues[k].size();

            // A batch arrives only while the open queues together hold at most elapsedTicks *
            // difficulty / 540000 patrons, and it has openSlots + difficulty * elapsedTicks /
            // 480000 patrons. With difficulty 2 at 600000 ms and 3 open slots, a batch of 3 + 2 =
            // 5 comes whenever 2 or fewer wait, still capped at 4 per queue by spawnPatron. At 0
            // elapsed the threshold is 0, so a batch comes only when the queues are empty.
            if(waiting <= elapsedTicks * difficulty / 540000)
            {
                int count = openSlots + difficulty * elapsedTicks / 480000;
                for(int k = 0; k < count; k++)
                    spawnPatron();

            }
        }
        for(int k = 0; k < 3; k++)
            updateQueue(i, queues[k], k);

        // Each order card's patron also advances on every tick.
        for(int k = 0; k < orderCards.size(); k++)
            ((Order)orderCards.elementAt(k)).patron.advance(i);

        cashFx.update(i);
        smokeFx.update(i);
        dropFx.update(i);
        alertFx.update(i);
        sparkFx.update(i);
        // Puffs appear only while both Assets flags at index 0 are set. After each puff the timer
        // drops by a random 300 to 811 ms, so the puffs come at uneven intervals above the icon
        // that drawCounter draws.
        if(Assets.sfxFlags[0] != 0 && Assets.musicFlags[0] != 0)
        {
            sparkTimer += i;
            if(sparkTimer > 1000)
            {
                sparkTimer -= (ParticleSystem.random.nextInt() & 0x1ff) + 300;
                int counterY = 148 * Assets.screenH / 320 + counterTop.getHeight();
                alertFx.emit(1, Assets.screenW - 60, counterY - counterTop.getHeight() * 2 / 3, 0, 0, -3000, -14000, 1500, 5000, 1500, 800, 0, 3, 0);
            }
        }
        int newX = walkerX;
        int newY = walkerY;
        int oldX = walkerX;
        int oldY = walkerY;
        // A running pause freezes the walker. If it ends within this tick, the overrun becomes
        // this tick's time: a 30 ms pause with i of 50 leaves 20 ms of movement.
        if(pauseTimer > 0)
        {
            pauseTimer -= i;
            if(pauseTimer >= 0)
                return;
            i = -pauseTimer;
        }
        // When the walker stands on its target and tasks are pending, it aims at the head task's
        // station and sets the direction on each axis; if it is already there, the task runs at
        // once.
        if(walkerX == targetX && walkerY == targetY)
        {
            if(taskCount > 0)
            {
                Customer customer;
                targetX = (customer = currentTaskStation()).x;
                targetY = customer.y;
                if(targetX > walkerX)
                    velX = 256;
                if(targetX < walkerX)
                    velX = -256;
                if(targetY > walkerY)
                    velY = 256;
                if(targetY < walkerY)
                    velY = -256;
                if(targetX == walkerX && targetY == walkerY)
                {
                    performTask();
                    return;
                }
            }
        } else
        {
            // Speed rises by 2 for each queued task, so a long queue makes the walker hurry: a
            // base of 30 with 5 tasks gives 40.
            int speed = moveSpeed + taskCount * 2;
            // Each probe moves one unit and asks the clip functions whether it would be pushed
            // back to the current position. A direction counts as free unless the walker is
            // resting against an obstacle edge on that side.
            int upFree = clipY(-1, walkerX, walkerY - 1) != walkerY ? 1 : 0;
            int downFree = clipY(1, walkerX, walkerY + 1) != walkerY ? 1 : 0;
            int rightFree = clipX(1, walkerX + 1, walkerY) != walkerX ? 1 : 0;
            int leftFree = clipX(-1, walkerX - 1, walkerY) != walkerX ? 1 : 0;
            // While touching an obstacle, each axis gets a full-speed direction toward the target
            // only when movement toward the target on the other axis is open or not needed;
            // otherwise that axis keeps its previous direction.
            if(upFree == 0 || downFree == 0 || leftFree == 0 || rightFree == 0)
            {
                if(targetY == walkerY || targetY > walkerY && downFree != 0 || targetY < walkerY && upFree != 0)
                {
                    if(targetX > walkerX)
                        velX = 256;
                    if(targetX < walkerX)
                        velX = -256;
                }
                if(targetX == walkerX || targetX > walkerX && rightFree != 0 || targetX < walkerX && leftFree != 0)
                {
                    if(targetY > walkerY)
                        velY = 256;
                    if(targetY < walkerY)
                        velY = -256;
                }
            }
            // On open floor the direction points straight at the target, scaled so that the larger
            // component is 256: a target 3000 to the right and 1000 up gives velX 256 and velY
            // -85.
            if(upFree != 0 && downFree != 0 && leftFree != 0 && rightFree != 0)
            {
                velX = targetX - walkerX;
                velY = targetY - walkerY;
                int absX = velX < 0 ? -velX : velX;
                int absY = velY < 0 ? -velY : velY;
                int longest;
                if((longest = absX > absY ? absX : absY) != 0)
                {
                    velX = velX * 256 / longest;
                    velY = velY * 256 / longest;
                }
            } else
            {
                // Next to an obstacle, small components are raised to full speed, and a zero
                // component becomes -256, so the walker keeps pressing along both axes.
                if(velX < 128 && velX > 0)
                    velX = 256;
                if(velX > -128 && velX <= 0)
                    velX = -256;
                if(velY < 128 && velY > 0)
                    velY = 256;
                if(velY > -128 && velY <= 0)
                    velY = -256;
            }
            if(velX != 0)
            {
                // Step length is velocity times speed times ms, divided by 256: velX 256, speed 30
                // and 50 ms give 1500 units, so crossing the full 65535 width takes a little over
                // 2 s.
                int stepX = newX + velX * speed * i / 256;
                newX = clipX(velX, stepX, walkerY);
                // The step is held at targetX only when the vertical move toward the target is
                // open; otherwise it keeps its stepped value.
                if(velY >= 0 && downFree != 0 || velY <= 0 && upFree != 0)
                {
                    if(velX > 0 && newX > targetX)
                        newX = targetX;
                    if(velX < 0 && newX < targetX)
                        newX = targetX;
                }
            }
            // Keeps the position inside the floor range of 0 to 65535.
            if(newX > 65535)
                newX = 65535;
            else
            if(newX < 0)
                newX = 0;
            walkerX = newX;
            if(velY != 0)
            {
                int stepY = newY + velY * speed * i / 256;
                // Uses the new x, so the vertical clip tests the position after the horizontal
                // move.
                newY = clipY(velY, walkerX, stepY);
                if(velX >= 0 && rightFree != 0 || velX <= 0 && leftFree != 0)
                {
                    if(velY > 0 && newY > targetY)
                        newY = targetY;
                    if(velY < 0 && newY < targetY)
                        newY = targetY;
                }
            }
            if(newY > 65535)
                newY = 65535;
            else
            if(newY < 0)
                newY = 0;
            walkerY = newY;
            // Reaching the target in this step runs the task at once and skips the facing update.
            if(targetX == walkerX && targetY == walkerY)
            {
                performTask();
                return;
            }
        }
        // Facing follows the larger component of this tick's actual movement, and equal nonzero
        // components count as vertical. When the walker did not move, it keeps its old facing.
        int dx = walkerX - oldX;
        int dy = walkerY - oldY;
        int absDx = dx < 0 ? -dx : dx;
        int absDy = dy < 0 ? -dy : dy;
        if(absDx > absDy)
        {
            facing = dx < 0 ? 2 : 3;
            return;
        }
        if(absDy != 0)
            facing = dy < 0 ? 0 : 1;
    }

    // Pushes an x coordinate out of any obstacle rectangle it falls into.
    private static int clipX(int direction, int x, int y)
    {
        for(int k = 0; k < obstacles.length; k += 4)
        {
            int left = obstacles[k];
            int top = obstacles[k + 1];
            int right = left + obstacles[k + 2];
            int bottom = top + obstacles[k + 3];
            // Edges count as outside, so an x already on an edge is not pushed again; only the
            // first rectangle that contains the point counts.
            if(x > left && x < right && y > top && y < bottom)
            {
                // Moving right lands on the left edge; moving left, or a direction of 0, lands on
                // the right edge.
                if(direction > 0)
                    return left;
                else
                    return right;
            }
        }

        return x;
    }

    // Pushes a y coordinate out of any obstacle rectangle it falls into.
    private static int clipY(int direction, int x, int y)
    {
        for(int k = 0; k < obstacles.length; k += 4)
        {
            int left = obstacles[k];
            int top = obstacles[k + 1];
            int right = left + obstacles[k + 2];
            int bottom = top + obstacles[k + 3];
            // Same test as clipX, with edges counting as outside.
            if(x > left && x < right && y > top && y < bottom)
            {
                // Moving down lands on the top edge; moving up, or a direction of 0, lands on the
                // bottom edge.
                if(direction > 0)
                    return top;
                else
                    return bottom;
            }
        }

        return y;
    }

    /**
     * Draws a menu panel into a rectangle: a scrolling tiled floor, the screen's items laid out
     * below the title, beams at the top and bottom, page arrows and a bobbing sign in stage 9, and
     * hint texts along the bottom edge of the screen. The title is read before layout and paint
     * run.
     */
    public static void drawMenuPanel(Graphics graphics, Screen screen, int x, int y, int width, 
            int height)
    {
        graphics.setClip(x, y, width, height);
        int contentX = x;
        int contentY;
        // Content starts 8/6 of a text unit below the top; if that would land above y, content
        // starts at y.
        if((contentY = y + Assets.unit * 8 / 6) < y)
            contentY = y;
        int contentW = width;
        int contentH = (y + height) - contentY;
        int beamHeight = roofBeam.getHeight();
        String s = screen == null ? null : screen.titles[0];
        int tile = floorBase.getWidth();
        // The tile offset moves one tile every 3000 ticks vertically and every 2475 horizontally.
        // Masking with 0xfffffff keeps the value positive before the modulo, so tiling starts at
        // most one tile before the edge.
        for(int tileY = y - (int)(Assets.ticks * tile / 3000L & 0xfffffffL) % tile; tileY < y + height; tileY += tile)
        {
            for(int tileX = x - (int)(Assets.ticks * tile / 2475L & 0xfffffffL) % tile; tileX < x + width; tileX += tile)
                graphics.drawImage(floorBase, tileX, tileY, 20);

        }

        if(screen != null)
        {
            // On the title screen the content reaches a third of a unit further left.
            if(screen == Assets.titleScreen)
            {
                contentX -= Assets.unit / 3;
                contentW += Assets.unit / 3;
            }
            screen.layout(contentX + Assets.unit / 3, contentY, contentW - Assets.unit / 3, contentH);
            screen.paint(graphics);
        }
        // The clip is set again because screen.paint may have changed it.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(roofBeam, x + width / 2, y, 17);
        if(s != null)
            Assets.drawText(graphics, s, x + width / 2, (y + beamHeight / 2) - Assets.unit / 2, 17);
        if(Assets.stage == 9)
        {
            graphics.drawImage(Assets.arrowLeft, x + width / 4, (y + height) - beamHeight / 2, 33);
            graphics.drawImage(Assets.arrowRight, x + width * 3 / 4, (y + height) - beamHeight / 2, 33);
            // The sine entry, advancing every 4 ticks and wrapping at 256, is scaled by 80/1024 to
            // move the sign up and down.
            int bob = ParticleSystem.sinTable[(int)(Assets.ticks / 4L) & 0xff] * 80 / 1024;
            graphics.drawImage(signIcon, x + (mirrored ? width * 3 / 4 : width / 4), y + (beamHeight * 5) / 2 + bob, 3);
        }
        graphics.drawImage(roofBeam, x + width / 2, (y + height) - beamHeight / 2, 17);
        // The bottom beam is drawn a second time, clipped to its lowest quarter and aligned to the
        // panel's bottom edge.
        graphics.setClip(x, (y + height) - beamHeight / 4, width, beamHeight / 4);
        graphics.drawImage(roofBeam, x + width / 2, (y + height) - roofBeam.getHeight(), 17);
        // No hints while a popup is open. The left hint is hidden for an item of kind 4 and for
        // the stats menu. The right hint shows outside stage 4 and the main menu, when inside a
        // submenu or with an item focused.
        if(!Screen.popupOpen && screen != null)
        {
            int textY = Assets.screenH - 1 - Assets.unit;
            graphics.setClip(0, 0, Assets.screenW, Assets.screenH);
            if((screen.focused() == null || screen.focused().kind != 4) && screen != statsMenu)
                Assets.drawText(graphics, Assets.strings[122], Assets.unit / 3, textY, 20);
            if(Assets.stage != 4 && screen != Assets.mainMenu && (Screen.depth > 0 || Screen.current.focus != -1))
                Assets.drawText(graphics, Assets.strings[Screen.depth > 0 ? 5 : 123], Assets.screenW - Assets.unit / 3, textY, 24);
        }
    }

    /**
     * Draws the whole game frame from back to front: floor and sky, patrons, counter, tags,
     * machines, gauges, station icons, the barista and the station 5 figure in depth order, the
     * door, effects, the money and task rows, bubbles, patience bars and finally any open panel.
     * When viewHeight is not above viewWidth, everything shifts down by two thirds of a slot, and
     * the HUD rows and the later menus shift back up.
     */
    public static void paint(Graphics graphics)
    {
        int shift = stationSpacing * 2 / 3;
        if(Assets.viewHeight <= Assets.viewWidth)
            graphics.translate(0, shift);
        // When the view is wider than the logical screen, black bars fill 100 pixels on either
        // side.
        if(Assets.viewWidth > Assets.screenW)
        {
            graphics.setColor(0);
            graphics.setClip(-100, -100, Assets.screenW + 200, Assets.screenH + 200);
            graphics.fillRect(-100, -100, 100, Assets.screenH + 200);
            graphics.fillRect(Assets.screenW, -100, 100, Assets.screenH + 200);
        }
        graphics.setClip(0, 0, Assets.screenW, Assets.screenH);
        drawFloor(graphics);
        drawPatrons(graphics);
        drawCounter(graphics);
        drawQueueTags(graphics);
        drawMachines(graphics);
        drawGauges(graphics);
        drawStationIcons(graphics);
        // The floor area maps logical 0..65535 to 244 by 260 pixels at offset 118,490. For
        // example, walkerX 10922 lands at 10922*244/65535 = 40, which is 158 on screen.
        graphics.translate(118, 490);
        // Depth sort by y. When the walker is below the middle line (walkerY over 32767), the
        // station 5 figure is drawn first so the walker overlaps it. Otherwise it is drawn after
        // the walker.
        if(walkerY > 32767)
        {
            drawBoss(graphics);
            // drawManagerIcon uses untranslated screen coordinates, so the floor offset is removed
            // around the call and restored afterwards.
            graphics.translate(-118, -490);
            drawManagerIcon(graphics);
            graphics.translate(118, 490);
        }
        drawBarista(graphics);
        if(walkerY <= 32767)
        {
            drawBoss(graphics);
            graphics.translate(-118, -490);
            drawManagerIcon(graphics);
            graphics.translate(118, 490);
        }
        // Station 8 is always present, because startGame adds it in every mode.
        int doorX = stations[8].x * 244 / 65535;
        int doorY = stations[8].y * 260 / 65535;
        graphics.drawImage(doorImage, doorX, doorY, 17);
        graphics.translate(-118, -490);
        drawCashierIcon(graphics);
        smokeFx.draw(graphics);
        // The HUD rows draw only in play states 0 and 3, without the landscape shift.
        if(screenState == 0 || screenState == 3)
        {
            if(Assets.viewHeight <= Assets.viewWidth)
                graphics.translate(0, -shift);
            drawMoneyPanel(graphics);
            drawTaskRow(graphics);
            if(Assets.viewHeight <= Assets.viewWidth)
                graphics.translate(0, shift);
        }
        // drawQueueTags, drawMachines and drawEffects (via drawBarista) write order.x and order.y
        // earlier in this paint. drawOrderBubbles reads them, so it must stay after those calls.
        drawOrderBubbles(graphics);
        sparkFx.draw(graphics);
        cashFx.draw(graphics);
        // Drawn after the bubbles, so the patience overlays sit on top of them.
        drawPatienceBars(graphics);
        if(barAnim[3] > 0)
            drawQuickMenu(graphics);
        if(Assets.viewHeight <= Assets.viewWidth)
            graphics.translate(0, -shift);
        if(barAnim[1] > 0)
            drawMenuAnimated(graphics);
        if(barAnim[5] > 0)
            drawMenuFull(graphics);
    }

    /**
     * Full-size panel for state 5: its height is viewWidth less one text unit in portrait, or
     * viewHeight less 80 otherwise, centred on the middle of the view at the bottom of the screen.
     */
    private static void drawMenuFull(Graphics graphics)
    {
        int height = Assets.viewWidth < Assets.viewHeight ? Assets.viewWidth - Assets.unit : Assets.viewHeight - 80;
        drawMenuPanel(graphics, Screen.current, 0, (Assets.screenH - Assets.viewHeight / 2) - height / 2, Assets.screenW, height);
    }

    /**
     * The same panel with its height scaled by barAnim[1] / 600, so it grows from its centre over
     * 600 ms; at a barAnim of 300 it is half height.
     */
    private static void drawMenuAnimated(Graphics graphics)
    {
        int fullHeight = Assets.viewWidth < Assets.viewHeight ? Assets.viewWidth - Assets.unit : Assets.viewHeight - 80;
        int height = barAnim[1] * fullHeight / 600;
        drawMenuPanel(graphics, Screen.current, 0, (Assets.screenH - Assets.viewHeight / 2) - height / 2, Assets.screenW, height);
    }

    /**
     * Slides in the quick panel: up to three rows from the left for stations 4, 7 and 10, plus one
     * row from the right that is always drawn. The left rows arrive at staggered times, reaching
     * the edge at barAnim values of 360, 450 and 600. When station 7 is absent, the station 10 row
     * takes its place.
     */
    private static void drawQuickMenu(Graphics graphics)
    {
        int width = dressBackdrop.getWidth();
        int height = dressBackdrop.getHeight();
        int rowY = 425;
        graphics.setClip(0, 0, Assets.screenW, Assets.screenH);
        if(stations[4] != null)
        {
            int left;
            if((left = -width + width * barAnim[3] * 10 / 6 / 600) > 0)
                left = 0;
            graphics.drawImage(dressBackdrop, left, 425, 20);
            graphics.drawImage(bossDeskLeft, left + width / 3, 425 + height / 2, 3);
            graphics.drawImage(Customer.customerSprites[4], left + (width * 3) / 4, 425 + height / 2, 3);
        }
        if(stations[7] != null)
        {
            int left;
            if((left = -width + width * barAnim[3] * 8 / 6 / 600) > 0)
                left = 0;
            rowY = 425 + height;
            graphics.drawImage(dressBackdrop, left, rowY, 20);
            graphics.drawImage(bossDeskMid, left + width / 3, rowY + height / 2, 3);
            graphics.drawImage(Customer.customerSprites[7], left + (width * 3) / 4, rowY + height / 2, 3);
        }
        if(stations[10] != null)
        {
            int left = -width + width * barAnim[3] / 600;
            int top = rowY + height;
            graphics.drawImage(dressBackdrop, left, top, 20);
            graphics.drawImage(bossDeskRight, left + width / 3, top + height / 2, 3);
            graphics.drawImage(Customer.customerSprites[10], left + (width * 3) / 4, top + height / 2, 3);
        }
        int left;
        // The right backdrop stops once it is fully visible, at screenW minus its width.
        if((left = Assets.screenW - width * barAnim[3] / 600) < Assets.screenW - width)
            left = Assets.screenW - width;
        graphics.drawImage(dressBackdrop, left, 425, 20);
        graphics.drawImage(bossWindow, left + width / 3, 425 + height / 2, 3);
        graphics.drawImage(Customer.customerSprites[11], left + (width * 3) / 4, 425 + height / 2, 3);
    }

    /**
     * Draws the barista at its floor position: the table image, a body frame, arms, head and the
     * carried items. drawEffects runs before or after the body depending on facing, so items
     * appear behind or in front. It must run inside paint's floor translation.
     */
    private static void drawBarista(Graphics graphics)
    {
        int x = walkerX * 244 / 65535;
        int y = walkerY * 260 / 65535;
        graphics.drawImage(tableImage, x, y, 3);
        int bodyY = y - baristaGrid[2][0].getHeight();
        if(facing == 3 || leftHand >= 990 && facing == 0)
            drawEffects(graphics, true);
        if(facing == 2)
            drawEffects(graphics, false);
        // An arm shows its holding image when the matching hand carries something. Facing up swaps
        // which hand feeds which side; facing left or right draws only one arm.
        Image leftImage = leftHand == 0 ? baristaC[facing] : baristaA[facing];
        Image rightImage = rightHand == 0 ? baristaD[facing] : baristaB[facing];
        if(facing == 0)
        {
            leftImage = rightHand == 0 ? baristaC[facing] : baristaA[facing];
            rightImage = leftHand == 0 ? baristaD[facing] : baristaB[facing];
        }
        if(facing == 3)
        {
            if(rightHand != 0)
                leftImage = null;
            else
                rightImage = null;
        } else
        if(facing == 2)
        {
            rightImage = null;
        }
        // Idle shows frame 4. While moving, the frame cycles 0, 1, 2, 3, 3, 2, 1 by folding 4, 5
        // and 6 back, and a higher moveSpeed cycles faster: at speed 30 each frame lasts 50 ticks.
        int moving = walkerX == targetX && walkerY == targetY ? 0 : 1;
        int frame = 4;
        if(moving != 0 && (frame = (int)((Assets.ticks * moveSpeed & 0xfffffffL) / 1500L) % 7) > 3)
            frame = 7 - frame;
        graphics.drawImage(baristaGrid[facing][frame], x, bodyY, 17);
        // Facing up or down, the arms hang on either side of x; facing sideways, both are centred.
        if(facing != 2 && facing != 3)
        {
            if(leftImage != null)
                graphics.drawImage(leftImage, x, bodyY, 36);
            if(rightImage != null)
                graphics.drawImage(rightImage, x, bodyY, 40);
        } else
        {
            if(leftImage != null)
                graphics.drawImage(leftImage, x, bodyY, 33);
            if(rightImage != null)
                graphics.drawImage(rightImage, x, bodyY, 33);
        }
        // The head sits on top of whichever arm image is drawn; the branches above always leave at
        // least one arm set.
        int headY;
        if(leftImage != null)
            headY = bodyY - leftImage.getHeight();
        else
            headY = bodyY - rightImage.getHeight();
        graphics.drawImage((mirrored ? baristaE : baristaF)[facing], x, headY, 33);
        // This second pass draws the items that belong in front of the body; together with the
        // pass before the body, these conditions set the layering for each facing.
        if(facing != 3 && leftHand < 990 || leftHand >= 990 && facing != 0)
            drawEffects(graphics, true);
        if(facing != 2)
            drawEffects(graphics, false);
    }

    /**
     * Draws one carried item for the left or right pass, relative to the walker. An emote (21 up
     * to 499) or an order card (990 and up) only draws on the left pass, and a card's screen
     * position is stored for drawOrderBubbles. Effects 11, 12, 13 and 500 draw on their own hand's
     * pass; other values draw nothing.
     */
    private static void drawEffects(Graphics graphics, boolean left)
    {
        int x = walkerX * 244 / 65535;
        int y = walkerY * 260 / 65535;
        int offsetX = 24;
        int offsetY = 50;
        if(facing == 1 || facing == 3)
            offsetX = -24;
        if(facing == 2 || facing == 3)
            offsetX = offsetX * 2 / 3;
        // Facing up or down, the icon is centred on the body.
        if(leftHand >= 21 && leftHand < 500)
        {
            if(facing == 1 || facing == 0)
                offsetX = 0;
            if(left)
            {
                graphics.drawImage(emoteIcons[leftHand], x - offsetX * 2, y - 50, 3);
                return;
            }
        } else
        {
            if(leftHand >= 990)
            {
                if(facing == 1 || facing == 0)
                    offsetX = 0;
                int id = leftHand - 990;
                Order order = null;
                // Finds the card by id. It expects a match: otherwise the loop ends on the last
                // card, and an empty list leaves order null.
                for(int k = 0; k < orderCards.size(); k++)
                    if((order = (Order)orderCards.elementAt(k)).id == id)
                        break;

                // Adds the floor offset of 118 and 490, so the stored position is in screen pixels
                // like the positions written by the tags and machines.
                order.x = (x - offsetX * 2) + 118;
                order.y = (y - 50) + 490;
                if(left)
                    graphics.drawImage(faceIcons[order.faceIndex], x - offsetX * 2, y - 50, 3);
                return;
            }
            if(left && leftHand != 0)
            {
                if(facing == 3)
                    offsetY -= 5;
                if(leftHand == 11)
                    graphics.drawImage(effectA, x - offsetX, y - offsetY, 3);
                else
                if(leftHand == 12)
                    graphics.drawImage(effectB, x - offsetX, y - offsetY, 3);
                else
                if(leftHand == 13)
                    graphics.drawImage(effectC, x - offsetX, y - offsetY, 3);
                else
                if(leftHand == 500)
                    graphics.drawImage(effectD, x - offsetX, y - offsetY, 3);
            }
            if(!left && rightHand != 0)
            {
                // When facing sideways, the right-hand item sits on the opposite side.
                if(facing == 2 || facing == 3)
                    offsetX = -offsetX;
                if(facing == 2)
                    offsetY -= 5;
                if(rightHand == 11)
                    graphics.drawImage(effectA, x + offsetX, y - offsetY, 3);
                else
                if(rightHand == 12)
                    graphics.drawImage(effectB, x + offsetX, y - offsetY, 3);
                else
                if(rightHand == 13)
                    graphics.drawImage(effectC, x + offsetX, y - offsetY, 3);
                else
                if(rightHand == 500)
                    graphics.drawImage(effectD, x + offsetX, y - offsetY, 3);
            }
        }
    }

    /**
     * Draws the backdrop: three sky pieces, wall tiles down to half the screen height, an optional
     * wall patch, and floor tiles below the counter.
     */
    private static void drawFloor(Graphics graphics)
    {
        int leftWidth = skyLeft.getWidth();
        int midWidth = skyMid.getWidth();
        graphics.drawImage(skyLeft, 0, 0, 20);
        int farthest = 0;
        for(int k = 0; k < 3; k++)
        {
            Patron patron;
            // Finds the farthest patron in any open queue by looking at each queue's last element.
            if(spawnSlots[k] != null && queues[k] != null && queues[k].size() > 0 && (patron = (Patron)queues[k].lastElement()) != null && patron.distance > farthest)
                farthest = patron.distance;
        }

        // After closing time outside mode 3, once the farthest last patron is within 16383 of the
        // counter, the middle sky piece switches to weatherSunny.
        graphics.drawImage(dayTime >= dayLength && gameMode != 3 && farthest < 16383 ? weatherSunny : skyMid, leftWidth, 0, 20);
        graphics.drawImage(skyRight, leftWidth + midWidth, 0, 20);
        int skyHeight = skyLeft.getHeight();
        Image wall = achievementFlags[4] ? wallTileB : wallTileA;
        int wallWidth = wall.getWidth();
        int wallHeight = wall.getHeight();
        for(int wallY = skyHeight; wallY < Assets.screenH / 2; wallY += wallHeight)
            for(int wallX = 0; wallX < Assets.screenW; wallX += wallWidth)
                graphics.drawImage(wall, wallX, wallY, 20);

        // The counter line sits at 148/320 of the screen height: 296 on a 640-pixel screen.
        int counterY = 148 * Assets.screenH / 320;
        // Flag 6 takes priority over flag 0.
        Image patch = achievementFlags[6] ? wallPatchB : achievementFlags[0] ? wallPatchA : null;
        if(patch != null)
            graphics.drawImage(patch, Assets.screenW / 2, counterY, 33);
        int floorY = 148 * Assets.screenH / 320 + counterTop.getHeight();
        int floorHeight = floorTile.getHeight();
        int floorWidth = floorTile.getWidth();
        for(int floorX = 0; floorX < Assets.screenW; floorX += floorWidth)
            for(int row = 0; row < Assets.screenH - floorY; row += floorHeight)
                graphics.drawImage(floorTile, floorX, floorY + row, 17);

    }

    /**
     * Draws the counter images right-aligned at the counter line. From level 1 of upgrade 3 it
     * also draws that level's icon near the right end, together with the alert puffs.
     */
    private static void drawCounter(Graphics graphics)
    {
        graphics.setClip(0, 0, Assets.screenW, Assets.screenH);
        int counterY = 148 * Assets.screenH / 320;
        graphics.drawImage(counterTop, Assets.screenW, counterY, 24);
        graphics.drawImage(counterMid, Assets.screenW, counterY + counterTop.getHeight(), 24);
        graphics.drawImage(counterSide, counterMid.getWidth(), counterY + counterTop.getHeight(), 40);
        int level;
        if((level = upgradeLevels[3]) > 0)
        {
            graphics.drawImage(baristaIcons[level - 1], Assets.screenW - 60, (counterY + counterTop.getHeight()) - counterTop.getHeight() / 5, 33);
            alertFx.draw(graphics);
        }
    }

    private static void drawManagerIcon(Graphics graphics)
    {
        // Uses untranslated screen coordinates from the station tables, unlike drawBoss.
        graphics.drawImage(Customer.customerSprites[5], stationX[5], stationY[5], 3);
    }

    private static void drawCashierIcon(Graphics graphics)
    {
        graphics.drawImage(Customer.customerSprites[8], stationX[8], stationY[8], 3);
    }

    /**
     * Draws each present station's icon, switching to the lit sprite during every other 256-tick
     * span when the station needs attention: a queue station whose front patron is at the counter
     * with no emotes yet, a gauge station 4, 7 or 10 at level 0, or a machine 6, 9 or 11 in state
     * 2.
     */
    private static void drawStationIcons(Graphics graphics)
    {
        if(stations[1] != null)
        {
            Patron patron = queues[0].size() == 0 ? null : (Patron)queues[0].firstElement();
            boolean flash = patron != null && patron.distance == 0 && patron.order.emotes == null && (Assets.ticks & 0x100L) == 0L;
            graphics.drawImage(flash ? Customer.customerSpritesLit[1] : Customer.customerSprites[1], stationX[1], stationY[1], 3);
        }
        if(stations[2] != null)
        {
            Patron patron = queues[1].size() == 0 ? null : (Patron)queues[1].firstElement();
            boolean flash = patron != null && patron.distance == 0 && patron.order.emotes == null && (Assets.ticks & 0x100L) == 0L;
            graphics.drawImage(flash ? Customer.customerSpritesLit[2] : Customer.customerSprites[2], stationX[2], stationY[2], 3);
        }
        if(stations[3] != null)
        {
            Patron patron = queues[2].size() == 0 ? null : (Patron)queues[2].firstElement();
            boolean flash = patron != null && patron.distance == 0 && patron.order.emotes == null && (Assets.ticks & 0x100L) == 0L;
            graphics.drawImage(flash ? Customer.customerSpritesLit[3] : Customer.customerSprites[3], stationX[3], stationY[3], 3);
        }
        if(stations[4] != null)
        {
            graphics.drawImage(stations[4].level == 0 && (Assets.ticks & 0x100L) == 0L ? Customer.customerSpritesLit[4] : Customer.customerSprites[4], stationX[4], stationY[4], 3);
        }
        if(stations[7] != null)
        {
            graphics.drawImage(stations[7].level == 0 && (Assets.ticks & 0x100L) == 0L ? Customer.customerSpritesLit[7] : Customer.customerSprites[7], stationX[7], stationY[7], 3);
        }
        if(stations[10] != null)
        {
            graphics.drawImage(stations[10].level == 0 && (Assets.ticks & 0x100L) == 0L ? Customer.customerSpritesLit[10] : Customer.customerSprites[10], stationX[10], stationY[10], 3);
        }
        if(stations[6] != null)
        {
            graphics.drawImage(stations[6].state == 2 && (Assets.ticks & 0x100L) == 0L ? Customer.customerSpritesLit[6] : Customer.customerSprites[6], stationX[6], stationY[6], 3);
        }
        if(stations[9] != null)
        {
            graphics.drawImage(stations[9].state == 2 && (Assets.ticks & 0x100L) == 0L ? Customer.customerSpritesLit[9] : Customer.customerSprites[9], stationX[9], stationY[9], 3);
        }
        if(stations[11] != null)
        {
            graphics.drawImage(stations[11].state == 2 && (Assets.ticks & 0x100L) == 0L ? Customer.customerSpritesLit[11] : Customer.customerSprites[11], stationX[11], stationY[11], 3);
        }
    }

    /**
     * Draws a fill gauge for stations 4, 7 and 10. Pixels per level are the gauge height divided
     * by capacity, rounded down, and the fill is revealed from the bottom by clipping: height 60,
     * capacity 10 and level 4 show 24 pixels. Capacity must be above zero.
     */
    private static void drawGauges(Graphics graphics)
    {
        if(stations[4] != null)
        {
            graphics.drawImage(gaugeTop1, 0, 417, 20);
            graphics.drawImage(gaugeBack, 0, 417, 20);
            int unit = gaugeBack.getHeight() * 100 / stations[4].capacity / 100;
            int fill = unit * 100 * stations[4].level / 100;
            graphics.setClip(0, 417 + (gaugeBack.getHeight() - fill), Assets.screenW, gaugeBack.getHeight());
            graphics.drawImage(gaugeFill, 0, 417, 20);
            // Resets the clip to a fixed 800 by 800 area.
            graphics.setClip(0, 0, 800, 800);
        }
        if(stations[7] != null)
        {
            int offset = -gaugeTop2.getWidth() / 8;
            graphics.drawImage(gaugeTop2, offset, 517, 20);
            graphics.drawImage(gaugeBack, 0, 517, 20);
            int unit = gaugeBack.getHeight() * 100 / stations[7].capacity / 100;
            int fill = unit * 100 * stations[7].level / 100;
            graphics.setClip(0, 517 + (gaugeBack.getHeight() - fill), Assets.screenW, gaugeBack.getHeight());
            graphics.drawImage(gaugeFill, 0, 517, 20);
            graphics.setClip(0, 0, 800, 800);
        }
        if(stations[10] != null)
        {
            int offset = -gaugeTop2.getWidth() / 4;
            graphics.drawImage(gaugeTop3, offset, 592, 20);
            graphics.drawImage(gaugeBack, 0, 592, 20);
            int unit = gaugeBack.getHeight() * 100 / stations[10].capacity / 100;
            int fill = unit * 100 * stations[10].level / 100;
            graphics.setClip(0, 592 + (gaugeBack.getHeight() - fill), Assets.screenW, gaugeBack.getHeight());
            graphics.drawImage(gaugeFill, 0, 592, 20);
            graphics.setClip(0, 0, 800, 800);
        }
    }

    /**
     * Draws machines 6, 9 and 11, choosing frames by the upgrade 2 level and animTick. For each
     * busy machine it stores the order card's screen position so drawOrderBubbles can place the
     * bubble. State 1 shows the working frames; state 2 draws the finished card's face icon.
     */
    private static void drawMachines(Graphics graphics)
    {
        animTick++;
        if(animTick >= 40)
            animTick = 0;
        if(stations[6] != null)
        {
            // Even indices of waitingA hold each level's base frame and odd indices its working
            // frame: level 2 uses frames 4 and 5.
            graphics.drawImage(waitingA[upgradeLevels[2] * 2], 392, 400, 20);
            int state;
            if((state = stations[6].state) == 1)
            {
                if(animTick < 20)
                    graphics.drawImage(waitingA[upgradeLevels[2] * 2 + 1], 392, 400, 20);
                // Expects a card whose id matches the station's orderId while the state is 1 or 2.
                Order order = null;
                for(int k = 0; k < orderCards.size(); k++)
                    if((order = (Order)orderCards.elementAt(k)).id == stations[6].orderId)
                        break;

                order.x = 407;
                order.y = 400 + waitingA[0].getHeight() / 2;
            } else
            if(state == 2)
            {
                Order order = null;
                for(int k = 0; k < orderCards.size(); k++)
                    if((order = (Order)orderCards.elementAt(k)).id == stations[6].orderId)
                        break;

                order.x = 392;
                order.y = 400 + waitingA[0].getHeight() / 2;
                graphics.drawImage(faceIcons[order.faceIndex], 392, 400 + waitingA[0].getHeight() / 2, 36);
            }
        }
        if(stations[9] != null)
        {
            // The base frame is 14 at level 3, 13 at levels 1 and 2, and 12 at level 0. Frames
            // level*3 to level*3 + 2 are the two working frames and the idle frame.
            if(upgradeLevels[2] == 3)
                graphics.drawImage(waitingB[14], 406, 525, 20);
            else
            if(upgradeLevels[2] != 2 && upgradeLevels[2] != 1)
                graphics.drawImage(waitingB[12], 406, 525, 20);
            else
                graphics.drawImage(waitingB[13], 406, 525, 20);
            int state;
            if((state = stations[9].state) == 1)
            {
                Order order = null;
                for(int k = 0; k < orderCards.size(); k++)
                    if((order = (Order)orderCards.elementAt(k)).id == stations[9].orderId)
                        break;

                order.x = 406;
                order.y = 525 + waitingB[0].getHeight() / 2;
                graphics.drawImage(faceIcons[order.faceIndex], 406, 525 + waitingB[0].getHeight() / 2, 6);
                if(animTick < 20)
                    graphics.drawImage(waitingB[upgradeLevels[2] * 3], 406, 525, 20);
                else
                    graphics.drawImage(waitingB[upgradeLevels[2] * 3 + 1], 406, 525, 20);
            } else
            {
                if(state == 2)
                {
                    Order order = null;
                    for(int k = 0; k < orderCards.size(); k++)
                        if((order = (Order)orderCards.elementAt(k)).id == stations[9].orderId)
                            break;

                    order.x = 406;
                    order.y = 525 + waitingB[0].getHeight() / 2;
                    graphics.drawImage(faceIcons[order.faceIndex], 406, 525 + waitingB[0].getHeight() / 2, 6);
                }
                graphics.drawImage(waitingB[upgradeLevels[2] * 3 + 2], 406, 525, 20);
            }
        }
        if(stations[11] != null)
        {
            // Level 3 uses frames 11 and 10, other levels 9 and 8. Frames level*2 and level*2 + 1
            // alternate while the machine works.
            if(upgradeLevels[2] == 3)
                graphics.drawImage(waitingC[11], 402, 607, 20);
            else
                graphics.drawImage(waitingC[9], 402, 607, 20);
            int state;
            if((state = stations[11].state) == 1)
            {
                if(upgradeLevels[2] == 3 && animTick >= 20)
                    graphics.drawImage(waitingC[10], 402, 607, 20);
                else
                if(animTick >= 20)
                    graphics.drawImage(waitingC[8], 402, 607, 20);
                Order order = null;
                for(int k = 0; k < orderCards.size(); k++)
                    if((order = (Order)orderCards.elementAt(k)).id == stations[11].orderId)
                        break;

                order.x = 402;
                order.y = 607 + waitingC[0].getHeight() / 2;
                graphics.drawImage(faceIcons[order.faceIndex], 402, 607 + waitingC[0].getHeight() / 2, 6);
                if(animTick < 20)
                    graphics.drawImage(waitingC[upgradeLevels[2] * 2 + 1], 402, 607, 20);
                else
                    graphics.drawImage(waitingC[upgradeLevels[2] * 2], 402, 607, 20);
            } else
            {
                if(state == 2)
                {
                    Order order = null;
                    for(int k = 0; k < orderCards.size(); k++)
                        if((order = (Order)orderCards.elementAt(k)).id == stations[11].orderId)
                            break;

                    order.x = 402;
                    order.y = 607 + waitingC[0].getHeight() / 2;
                    graphics.drawImage(faceIcons[order.faceIndex], 402, 607 + waitingC[0].getHeight() / 2, 6);
                }
                graphics.drawImage(waitingC[upgradeLevels[2] * 2 + 1], 402, 607, 20);
            }
        }
    }

    /**
     * Draws station 5 with the frame for the upgrade 1 level, then an alert overlay in state 1 or
     * the normal overlay otherwise. It runs inside paint's floor translation.
     */
    private static void drawBoss(Graphics graphics)
    {
        Customer customer = stations[5];
        Image image = tipFrames[upgradeLevels[1]];
        int x = (customer.x * 244) / 65535 - image.getWidth() / 2;
        int y = customer.y * 260 / 65535;
        graphics.drawImage(image, x, y, 36);
        if(customer.state == 1)
        {
            graphics.drawImage(gaugeAlert, x, y, 36);
            return;
        }
        graphics.drawImage(gaugeNormal, x, y, 36);
    }

    /**
     * Places a face tag over each queue station whose patron is at the counter, when the card has
     * an item list and is neither done nor hidden, and stores the tag position for the bubble.
     */
    private static void drawQueueTags(Graphics graphics)
    {
        for(int k = 0; k < orderCards.size(); k++)
        {
            Order order;
            if((order = (Order)orderCards.elementAt(k)).patron.distance == 0 && order.item != null && !order.done && !order.hidden)
            {
                // Queue index k belongs to station k + 1.
                int x = stationX[order.patron.queueIndex + 1];
                order.x = stationX[order.patron.queueIndex + 1];
                order.y = 395;
                graphics.drawImage(faceIcons[order.faceIndex], x, 395, 3);
            }
        }

    }

    /**
     * Draws a bubble for each card whose patron is at the counter and has emotes, spacing the
     * emotes evenly across six sevenths of the bubble width. For 3 emotes in a 70-pixel bubble,
     * the icons centre at -20, 0 and 20 around bubbleX. An emote that also appears in the order's
     * items is drawn with alertIcon instead.
     */
    private static void drawOrderBubbles(Graphics graphics)
    {
        int bubbleHeight = orderBubble.getHeight();
        int innerWidth = orderBubble.getWidth() * 6 / 7;
        for(int k = 0; k < orderCards.size(); k++)
        {
            Order order;
            if((order = (Order)orderCards.elementAt(k)).patron.distance == 0)
            {
                int bubbleX = order.x;
                int bubbleY = order.y - 20;
                if(order.emotes != null)
                {
                    // The patron's update runs from here, once for every drawn frame.
                    order.patron.update();
                    // order.item must hold at most 3 entries, the size of itemBuffer.
                    itemCount = order.item.length;
                    System.arraycopy(order.item, 0, itemBuffer, 0, itemCount);
                    graphics.drawImage(orderBubble, bubbleX, bubbleY, 33);
                    graphics.drawImage(orderBubbleTip, bubbleX, bubbleY - 1, 17);
                    int emotes[];
                    int count = (emotes = order.emotes).length;
                    for(int e = 0; e < count; e++)
                    {
                        int emote = emotes[e];
                        Image image;
                        if((image = emoteIcons[emote]) != null)
                        {
                            Customer.tinted = true;
                            if(Customer.countOf(itemBuffer, emote) > 0)
                                image = alertIcon;
                            graphics.drawImage(image, bubbleX - innerWidth / 2 + innerWidth / (order.emotes.length * 2) + e * (innerWidth / order.emotes.length), bubbleY - bubbleHeight / 2, 3);
                        }
                    }

                }
            }
        }

    }

    /**
     * Draws each patron's overlay with the back rows first, so front patrons' overlays end up on
     * top, then draws the drop particles.
     */
    private static void drawPatienceBars(Graphics graphics)
    {
        int longest = 0;
        for(int k = 0; k < 3; k++)
        {
            int size;
            if(spawnSlots[k] != null && (size = queues[k].size()) > longest)
                longest = size;
        }

        // Going from the longest queue's last row down to the front interleaves all queues row by
        // row.
        for(int row = longest - 1; row >= 0; row--)
        {
            for(int k = 0; k < 3; k++)
                if(spawnSlots[k] != null)
                {
                    int x = 118 + (spawnSlots[k].x * 244) / 65535;
                    Vector vector = queues[k];
                    if(row < vector.size())
                        ((Patron)vector.elementAt(row)).paintOverlay(graphics, x, 416);
                }

        }

        dropFx.draw(graphics);
    }

    /**
     * Draws the patrons in the same order, back rows first, so nearer patrons overlap those behind
     * them.
     */
    private static void drawPatrons(Graphics graphics)
    {
        int longest = 0;
        for(int k = 0; k < 3; k++)
        {
            int size;
            if(spawnSlots[k] != null && (size = queues[k].size()) > longest)
                longest = size;
        }

        for(int row = longest - 1; row >= 0; row--)
        {
            for(int k = 0; k < 3; k++)
                if(spawnSlots[k] != null)
                {
                    // Each queue is drawn at its station's floor x scaled to screen pixels, with a
                    // fixed base y of 416.
                    int x = 118 + (spawnSlots[k].x * 244) / 65535;
                    Vector vector = queues[k];
                    if(row < vector.size())
                        ((Patron)vector.elementAt(row)).paint(graphics, x, 416);
                }

        }

    }

    /**
     * Draws the bottom task bar: a tiled pattern, an end cap, and for each queued task, head
     * first, a station sprite over a mug icon. When the tasks would not fit in the available
     * width, they share it evenly instead.
     */
    private static void drawTaskRow(Graphics graphics)
    {
        int width = counterPattern.getWidth();
        int height = counterPattern.getHeight();
        for(int x = 0; x < Assets.screenW; x += width)
            graphics.drawImage(counterPattern, x, Assets.screenH - height, 20);

        graphics.drawImage(counterEnd, Assets.screenW, Assets.screenH - height, 24);
        int rowY = Assets.screenH - height * 11 / 12;
        graphics.drawImage(moneyBoxLeft, 20, Assets.screenH - height, 24);
        // Width left after the 20-pixel margins and two and a half slots.
        int available = Assets.screenW - 40 - stationSpacing * 5 / 2;
        int start;
        // taskSlide shifts the row right by one slot per 65536, using the squeezed pitch when the
        // row is crowded.
        if(taskCount * stationSpacing > available)
            start = 20 + taskSlide * available / taskCount / 65536;
        else
            start = 20 + taskSlide * stationSpacing / 65536;
        int originX = start + stationSpacing / 2;
        graphics.translate(originX, rowY);
        int slot = taskHead;
        for(int k = 0; k < taskCount; k++)
        {
            Customer customer;
            if((customer = stations[taskCodes[slot] & 0xff]) != null)
            {
                int x = k * stationSpacing;
                if(taskCount * stationSpacing > available)
                    x = available * k / taskCount;
                Image image = Customer.customerSprites[taskCodes[slot] & 0xff];
                int rise;
                // A new task settles into place: its sprite starts half a slot above the bar and
                // drops onto it over 250 ms. With a 36-pixel pitch it starts 18 pixels up and is 9
                // up after 125 ms.
                if((rise = ((taskTimes[slot] - elapsedTicks) + 250) * stationSpacing / 500) < 0)
                    rise = 0;
                graphics.drawImage(mugIcon, x + rise / 2, 0, 17);
                graphics.drawImage(image, x, -rise, 17);
            }
            slot = (slot + 1) % 50;
        }

        graphics.translate(-originX, -rowY);
    }

    /**
     * The stars fill from the right, one per strike, and five end the run in update.
     */
    private static void drawMoneyPanel(Graphics graphics)
    {
        // Switches the Assets clip mode for the panel and restores the previous mode at the end.
        int previousMode = Assets.setClipMode(1);
        int top = Assets.screenH - Assets.viewHeight;
        int width = counterPattern.getWidth();
        int height = counterPattern.getHeight();
        for(int x = 0; x < Assets.screenW; x += width)
            graphics.drawImage(counterPattern, x, top, 20);

        graphics.drawImage(clockBox, 0, top, 20);
        Assets.drawText(graphics, moneyLabel(), (clockBox.getWidth() * 5) / 4, top + (height - Assets.unit) / 2, 20);
        int right = Assets.screenW;
        // Modes 0 and 1 show the remaining time right-aligned. The value drawText returns is taken
        // as the text width, which places the box to the left of the text and moves the star row
        // further left.
        if(gameMode == 1 || gameMode == 0)
        {
            graphics.drawImage(scoreBox, right, top, 24);
            int textRight;
            int textLeft = (textRight = right - (scoreBox.getWidth() * 5) / 4) - Assets.drawText(graphics, timeLabel(), textRight, top + (height - Assets.unit) / 2, 24);
            textLeft -= 4;
            graphics.drawImage(moneyBoxLeft, textLeft, top, 24);
            right = textLeft - moneyBoxLeft.getWidth();
        }
        int starWidth = starEmpty.getWidth();
        for(int k = 0; k < 5; k++)
        {
            graphics.drawImage(strikes > k ? starFull : starEmpty, right, top, 24);
            right -= starWidth;
        }

        Assets.setClipMode(previousMode);
    }

    /**
     * Adds to spendable cash, the run's earnings and the lifetime total at the same time.
     */
    public static void addMoney(int amount)
    {
        money[0] += amount;
        earnings[0] += amount;
        moneyEarned += amount;
    }

    /**
     * Returns the cached text while money is unchanged, so frames where the value stays the same
     * build no new String.
     */
    private static String moneyLabel()
    {
        if(money[0] == moneyTextValue)
        {
            return moneyText;
        } else
        {
            moneyTextValue = money[0];
            moneyText = String.valueOf(moneyTextValue);
            return moneyText;
        }
    }

    /**
     * Shows the remaining day as m:ss, rounded to the nearest second and never negative. 150000
     * remaining becomes 150500, giving 2 minutes, 3 tens and 0 ones: "2:30". At or past the end it
     * shows "0:00".
     */
    private static String timeLabel()
    {
        int remaining;
        if((remaining = dayLength - dayTime + 500) < 0)
            remaining = 0;
        if(remaining == timeTextValue)
        {
            return timeText;
        } else
        {
            timeTextValue = remaining;
            int minutes = timeTextValue / 60000;
            int tens = timeTextValue % 60000 / 10000;
            int ones = timeTextValue % 10000 / 1000;
            timeText = minutes + ":" + tens + ones;
            return timeText;
        }
    }

    /**
     * Sends the text on only when it is a different String object from the last one sent, but
     * shows the popup on every call.
     */
    private static void showMessage(String s)
    {
        if(lastMessage != s)
        {
            lastMessage = s;
            Assets.sendText(400, lastMessage);
        }
        Screen.popup(s, 2, -1, false, -1, Main.listener);
    }

    /**
     * Opens a panel; the state value also picks the barAnim slot whose target is set.
     */
    private static void openPanel(int state, int target)
    {
        screenState = state;
        barTarget[state] = target;
    }

    /**
     * Lets the current panel's bar slide back to 0 and returns to play. The target has to be
     * cleared before screenState changes, because it uses the slot of the state being left.
     */
    public static void closePanel()
    {
        barTarget[screenState] = 0;
        screenState = 0;
        Screen.current = null;
    }

    // Maps soft keys and QWERTY letters onto the keypad digits used for controls.
    private static int mapKey(int key)
    {
        if(key == -3)
            return 42;
        if(key == -4)
            return 35;
        switch(key)
        {
        case 32: // ' '
            return 48;

        case 66: // 'B'
        case 86: // 'V'
        case 98: // 'b'
        case 118: // 'v'
            return 56;

        case 67: // 'C'
        case 88: // 'X'
        case 99: // 'c'
        case 120: // 'x'
            return 55;

        case 68: // 'D'
        case 70: // 'F'
        case 100: // 'd'
        case 102: // 'f'
            return 52;

        case 69: // 'E'
        case 82: // 'R'
        case 101: // 'e'
        case 114: // 'r'
            return 49;

        case 71: // 'G'
        case 72: // 'H'
        case 103: // 'g'
        case 104: // 'h'
            return 53;

        case 73: // 'I'
        case 85: // 'U'
        case 105: // 'i'
        case 117: // 'u'
            return 51;

        case 74: // 'J'
        case 75: // 'K'
        case 106: // 'j'
        case 107: // 'k'
            return 54;

        case 77: // 'M'
        case 78: // 'N'
        case 109: // 'm'
        case 110: // 'n'
            return 57;

        case 84: // 'T'
        case 89: // 'Y'
        case 90: // 'Z'
        case 116: // 't'
        case 121: // 'y'
        case 122: // 'z'
            return 50;

        default:
            // Other keys, digits included, pass through unchanged.
            return key;
        }
    }

    /**
     * Routes a key press. An open menu gets it first, and back leaves a submenu or closes the
     * panel. State 4 only waits for select, and the quick panel in state 3 takes its own keys.
     * Otherwise back opens the pause menu and the digit keys queue station tasks.
     */
    public static void keyPressed(int key, int action)
    {
        if(Screen.current != null)
        {
            if(action == Keys.BACK)
            {
                if(Screen.depth > 0)
                {
                    Screen.returnTo(null);
                    return;
                }
                closePanel();
                return;
            } else
            {
                Screen.current.key(key, action);
                return;
            }
        }
        if(screenState == 4)
        {
            if(action == -5 || key == Keys.SELECT)
                closePanel();
            return;
        }
        int mapped = mapKey(key);
        if(screenState == 3)
        {
            switch(mapped)
            {
            // '#' queues a plain station 5 task with a delay of 500, then falls through to close
            // the panel in the same way as '0'.
            case 35: // '#'
                queueTask(5);
                stations[5].delay = 500;
                // fall through

            case 48: // '0'
                closePanel();
                break;

            // Each quick option needs its station present: '*' needs station 10, '4' station 4 and
            // '7' station 7. It queues a station 5 task with argument 23, 21 or 22, sets station
            // 5's delay to -1, and sets paused, which undoLastTask flips back.
            case 42: // '*'
                if(stations[10] != null)
                {
                    stations[5].delay = -1;
                    queueTask(5893);
                    closePanel();
                    paused = true;
                    return;
                }
                break;

            case 52: // '4'
                if(stations[4] != null)
                {
                    stations[5].delay = -1;
                    queueTask(5381);
                    closePanel();
                    paused = true;
                    return;
                }
                break;

            case 55: // '7'
                if(stations[7] != null)
                {
                    stations[5].delay = -1;
                    queueTask(5637);
                    closePanel();
                    paused = true;
                    return;
                }
                break;

            default:
                break;
            }
            // Any other key leaves the quick panel open.
            return;
        }
        // Back opens the pause menu for the mode with its first item selected, and slides it in
        // over 600 ms.
        if(action == Keys.BACK || mapped == Keys.BACK)
        {
            Screen.clear();
            Screen.show(gameMode == 3 ? Assets.timedScreen : Assets.dayScreen);
            Screen.current.select(0);
            openPanel(1, 600);
            return;
        }
        switch(mapped)
        {
        // '#' and '*' queue stations 11 and 10. Keys '1' to '9' queue the matching station, except
        // '5', which opens the quick panel unless paused is set. '0' removes the newest task.
        case 35: // '#'
            queueTask(11);
            break;

        case 42: // '*'
            queueTask(10);
            break;

        case 48: // '0'
            undoLastTask();
            break;

        case 49: // '1'
            queueTask(1);
            break;

        case 50: // '2'
            queueTask(2);
            break;

        case 51: // '3'
            queueTask(3);
            break;

        case 52: // '4'
            queueTask(4);
            break;

        case 53: // '5'
            if(paused)
                break;
            openPanel(3, 600);
            break;

        case 54: // '6'
            queueTask(6);
            break;

        case 55: // '7'
            queueTask(7);
            break;

        case 56: // '8'
            queueTask(8);
            break;

        case 57: // '9'
            queueTask(9);
            break;

        default:
            break;
        }
    }

    /**
     * Handles menu commands: 1 starts the next day, 2 asks to buy upgrade arg, 3 saves and leaves
     * through command 14 of Main.listener, 4 shows the upgrade menu, 5 closes the panel, 6 shows
     * stats, 7 resumes mode arg, and 8 restarts the current mode from its resume data.
     */
    public final void onCommand(int command, int arg)
    {
        switch(command)
        {
        case 1:
            closePanel();
            startNextDay();
            break;

        case 2:
        {
            int level;
            // A level of 3 or more gets the maxed-out popup; otherwise a confirm popup is shown
            // with 1000, the action that onAction checks for a purchase.
            if((level = upgradeLevels[selectedUpgrade = arg]) >= 3)
            {
                Screen.popup(Assets.strings[64], 2, -1, false, -1, null);
                return;
            } else
            {
                Screen.popup(Assets.strings[upgradeIconIds[selectedUpgrade]], 0, 1, false, 1000, Main.commands);
                return;
            }
        }

        case 3:
            updateBestScores();
            saveProgress();
            Main.listener.onCommand(14, -1);
            break;

        case 4:
            Screen.show(upgradeMenu);
            break;

        case 5:
            closePanel();
            break;

        case 6:
            buildStatsMenu();
            Screen.show(statsMenu);
            break;

        case 7:
            continueGame(arg);
            break;

        case 8:
            continueGame(gameMode);
            break;

        default:
            break;
        }
    }

    /**
     * Clears the popup state. Answer 0 to action 1000 buys the selected upgrade.
     */
    public final void onAction(int action, int choice)
    {
        Screen.popupOpen = false;
        Screen.popupListener = null;
        if(action == 1000 && choice == 0)
            buyUpgrade(selectedUpgrade);
    }

    /**
     * Turns a touch into a key press. A tap in the bottom strip left of the last three text units,
     * or at a negative x, acts as key '0'. Otherwise the first station rectangle that contains the
     * point sends that station's key, with tapOverride set only for that call so the burst starts
     * at the tap. Index 0 is skipped because its table entries are placeholders.
     */
    public static void pointerPressed(int x, int y)
    {
        if(y > Assets.screenH - Assets.unit && x < Assets.screenW - Assets.unit * 3 || x < 0)
        {
            keyPressed(48, 48);
            return;
        }
        tapX = x;
        tapY = y;
        for(int k = 1; k < stationX.length; k++)
        {
            int width = stationW[k];
            int height = stationH[k];
            int left = (stationX[k] + stationDx[k]) - width / 2;
            int top = (stationY[k] + stationDy[k]) - height / 2;
            if(x > left && x < left + width && y > top && y < top + height)
            {
                tapOverride = true;
                keyPressed(stationKeys[k], 0);
                tapOverride = false;
                return;
            }
        }

    }

    /**
     * Restores a saved run. startGame resets everything, and the saved upgrade levels are applied
     * first so every replayed day uses them. The startNextDay calls then replay the station
     * unlocks of earlier days, the saved values are copied back, and a final startNextDay opens
     * the following day. With a saved day of 3, play resumes on day 4, matching the menu label.
     */
    private static void continueGame(int mode)
    {
        pendingLoad = 0;
        switch(mode)
        {
        case 0:
            startGame(mode, savedDifficultyC);
            for(int k = 0; k < 4; k++)
                upgradeLevels[k] = savedLevelsC[k];

            for(int day = 1; day < savedDayC; day++)
                startNextDay();

            money[0] = savedCashC;
            earnings[0] = savedEarnC;
            elapsedTicks = savedTicksC;
            dayNumber = savedDayC;
            mirrored = savedMirrorC;
            break;

        case 1:
            startGame(mode, savedDifficulty);
            for(int k = 0; k < 4; k++)
                upgradeLevels[k] = savedLevelsA[k];

            for(int day = 1; day < savedDayA; day++)
                startNextDay();

            money[0] = savedMoneyA;
            earnings[0] = savedEarningsA;
            elapsedTicks = savedTicksA;
            dayNumber = savedDayA;
            mirrored = savedMirrorA;
            break;

        case 3:
            startGame(mode, savedDifficultyB);
            for(int k = 0; k < 4; k++)
                upgradeLevels[k] = savedUpgradesB[k];

            for(int day = 1; day < savedDayB; day++)
                startNextDay();

            money[0] = savedCashB;
            earnings[0] = savedEarnB;
            elapsedTicks = savedElapsedB;
            dayNumber = savedDayB;
            mirrored = savedMirrorB;
            break;

        default:
            break;
        }
        startNextDay();
        // In mode 1 from day 2 on, the upgrade menu opens in the pause panel before play
        // continues.
        if(mode == 1 && dayNumber >= 2)
        {
            Screen.popupOpen = false;
            closePanel();
            buildUpgradeMenu();
            Screen.clear();
            Main.commands.onCommand(4, -1);
            openPanel(1, 600);
        }
    }

    /**
     * Called at the end of a day and on command 3. It refreshes the screen and rebuilds the main
     * menu so the resume entries show the new day. Mode 0's levels go into a new array, while
     * modes 1 and 3 overwrite their arrays in place.
     */
    private static void saveProgress()
    {
        // Modes 0, 1 and 3 each record their own resume data here.
        switch(gameMode)
        {
        case 0:
            savedFlagC = true;
            savedDifficultyC = difficulty;
            savedLevelsC = new int[4];
            for(int k = 0; k < 4; k++)
                savedLevelsC[k] = upgradeLevels[k];

            savedTicksC = elapsedTicks;
            savedDayC = dayNumber;
            savedCashC = money[0];
            savedEarnC = earnings[0];
            savedMirrorC = mirrored;
            break;

        case 1:
            savedFlagA = true;
            savedDifficulty = difficulty;
            for(int k = 0; k < 4; k++)
                savedLevelsA[k] = upgradeLevels[k];

            savedTicksA = elapsedTicks;
            savedDayA = dayNumber;
            savedMoneyA = money[0];
            savedEarningsA = earnings[0];
            savedMirrorA = mirrored;
            break;

        case 3:
            savedFlagB = true;
            savedDifficultyB = difficulty;
            for(int k = 0; k < 4; k++)
                savedUpgradesB[k] = upgradeLevels[k];

            savedElapsedB = elapsedTicks;
            savedDayB = dayNumber;
            savedCashB = money[0];
            savedEarnB = earnings[0];
            savedMirrorB = mirrored;
            break;

        default:
            break;
        }
        Assets.refreshScreen();
        buildMainMenu();
    }

    /**
     * Writes all persistent fields in a fixed order that load reads back field by field, so any
     * change here needs the same change in load. Int arrays and grids are written as a length and
     * then their values, or as -1 when null. Any exception is caught and printed, which can leave
     * a partly written stream.
     */
    public static void save(DataOutputStream dataoutputstream)
    {
        try
        {
            for(int i = 0; i < achievementFlags.length; i++)
                dataoutputstream.writeBoolean(achievementFlags[i]);

            dataoutputstream.writeInt(bestMoney);
            dataoutputstream.writeInt(bestScore);
            dataoutputstream.writeInt(bestDay);
            for(int j = 0; j < 3; j++)
            {
                dataoutputstream.writeInt(happyPatrons[j]);
                dataoutputstream.writeInt(contentPatrons[j]);
                dataoutputstream.writeInt(grumpyPatrons[j]);
            }

            dataoutputstream.writeInt(ordersTaken);
            dataoutputstream.writeInt(ordersServed);
            dataoutputstream.writeInt(daysWorked);
            dataoutputstream.writeInt(missedCounter);
            dataoutputstream.writeInt(moneyEarned);
            dataoutputstream.writeLong(playTimeMs);
            dataoutputstream.writeBoolean(savedFlagA);
            dataoutputstream.writeInt(savedDifficulty);
            writeInts(dataoutputstream, savedLevelsA);
            dataoutputstream.writeInt(savedTicksA);
            dataoutputstream.writeInt(savedDayA);
            dataoutputstream.writeInt(savedMoneyA);
            dataoutputstream.writeInt(savedEarningsA);
            dataoutputstream.writeBoolean(savedMirrorA);
            dataoutputstream.writeBoolean(savedFlagB);
            dataoutputstream.writeInt(savedDifficultyB);
            writeInts(dataoutputstream, savedUpgradesB);
            dataoutputstream.writeInt(savedElapsedB);
            dataoutputstream.writeInt(savedDayB);
            dataoutputstream.writeInt(savedCashB);
            dataoutputstream.writeInt(savedEarnB);
            dataoutputstream.writeBoolean(savedMirrorB);
            writeIntGrid(dataoutputstream, savedGrid);
            dataoutputstream.writeInt(savedCountA);
            dataoutputstream.writeInt(savedCountB);
            dataoutputstream.writeInt(savedCountC);
            writeInts(dataoutputstream, savedArrA);
            writeInts(dataoutputstream, savedArrB);
            dataoutputstream.writeInt(statA);
            dataoutputstream.writeInt(statB);
            dataoutputstream.writeInt(statC);
            dataoutputstream.writeInt(statD);
            dataoutputstream.writeInt(statE);
            dataoutputstream.writeInt(statF);
            dataoutputstream.writeInt(statG);
            dataoutputstream.writeInt(statH);
            dataoutputstream.writeInt(statI);
            dataoutputstream.writeInt(statJ);
            writeIntGrid(dataoutputstream, savedMatrix);
            dataoutputstream.writeBoolean(flagC);
            dataoutputstream.writeInt(savedStat);
            dataoutputstream.writeBoolean(savedFlagC);
            dataoutputstream.writeInt(savedDifficultyC);
            writeInts(dataoutputstream, savedLevelsC);
            dataoutputstream.writeInt(savedTicksC);
            dataoutputstream.writeInt(savedDayC);
            dataoutputstream.writeInt(savedCashC);
            dataoutputstream.writeInt(savedEarnC);
            dataoutputstream.writeBoolean(savedMirrorC);
            writeBools(dataoutputstream, savedBools);
        }
        catch(Throwable ignored)
        {
            System.out.println("AZA bug in save");
        }
    }

    /**
     * Writes the length, then each flag.
     */
    private static void writeBools(DataOutputStream dataoutputstream, boolean values[])
        throws Throwable
    {
        if(values == null)
        {
            dataoutputstream.writeBoolean(false);
            return;
        }
        dataoutputstream.writeInt(values.length);
        for(int i = 0; i < values.length; i++)
            dataoutputstream.writeBoolean(values[i]);

    }

    /**
     * Writes the row count, then each row through writeInts; a null grid is written as -1, and a
     * null row becomes -1 within the grid.
     */
    private static void writeIntGrid(DataOutputStream dataoutputstream, int rows[][])
        throws Throwable
    {
        if(rows == null)
        {
            dataoutputstream.writeInt(-1);
            return;
        }
        dataoutputstream.writeInt(rows.length);
        for(int i = 0; i < rows.length; i++)
            writeInts(dataoutputstream, rows[i]);

    }

    /**
     * Writes the length, then the values; null is written as -1, so an empty array with length 0
     * stays distinct from null.
     */
    private static void writeInts(DataOutputStream dataoutputstream, int values[])
        throws Throwable
    {
        if(values == null)
        {
            dataoutputstream.writeInt(-1);
            return;
        }
        dataoutputstream.writeInt(values.length);
        for(int i = 0; i < values.length; i++)
            dataoutputstream.writeInt(values[i]);

    }

    /**
     * Reverses writeIntGrid: a count of -1 gives null, otherwise each row is read through
     * readInts.
     */
    private static int[][] readIntGrid(DataInputStream datainputstream)
        throws Throwable
    {
        int i;
        if((i = datainputstream.readInt()) == -1)
            return null;
        int rows[][] = new int[i][];
        for(int j = 0; j < i; j++)
            rows[j] = readInts(datainputstream);

        return rows;
    }

    /**
     * Reads a count and then that many flags; a count of -1 gives null.
     */
    private static boolean[] readBools(DataInputStream datainputstream)
        throws Throwable
    {
        int i;
        if((i = datainputstream.readInt()) == -1)
            return null;
        boolean values[] = new boolean[i];
        for(int j = 0; j < i; j++)
            values[j] = datainputstream.readBoolean();

        return values;
    }

    /**
     * Reverses writeInts: -1 gives null, otherwise that many ints are read.
     */
    private static int[] readInts(DataInputStream datainputstream)
        throws Throwable
    {
        int i;
        if((i = datainputstream.readInt()) == -1)
            return null;
        int values[] = new int[i];
        for(int j = 0; j < i; j++)
            values[j] = datainputstream.readInt();

        return values;
    }

    /**
     * Reads the fields in exactly the order save writes them. On any exception it prints a note
     * and stops: fields read before the failure keep their new values and the rest keep their old
     * ones. Arrays are replaced by new arrays of the stored length, which may differ from the
     * default sizes.
     */
    public static void load(DataInputStream datainputstream)
        throws Throwable
    {
        try
        {
            for(int i = 0; i < achievementFlags.length; i++)
                achievementFlags[i] = datainputstream.readBoolean();

            bestMoney = datainputstream.readInt();
            bestScore = datainputstream.readInt();
            bestDay = datainputstream.readInt();
            for(int j = 0; j < 3; j++)
            {
                happyPatrons[j] = datainputstream.readInt();
                contentPatrons[j] = datainputstream.readInt();
                grumpyPatrons[j] = datainputstream.readInt();
            }

            ordersTaken = datainputstream.readInt();
            ordersServed = datainputstream.readInt();
            daysWorked = datainputstream.readInt();
            missedCounter = datainputstream.readInt();
            moneyEarned = datainputstream.readInt();
            playTimeMs = datainputstream.readLong();
            savedFlagA = datainputstream.readBoolean();
            savedDifficulty = datainputstream.readInt();
            savedLevelsA = readInts(datainputstream);
            savedTicksA = datainputstream.readInt();
            savedDayA = datainputstream.readInt();
            savedMoneyA = datainputstream.readInt();
            savedEarningsA = datainputstream.readInt();
            savedMirrorA = datainputstream.readBoolean();
            savedFlagB = datainputstream.readBoolean();
            savedDifficultyB = datainputstream.readInt();
            savedUpgradesB = readInts(datainputstream);
            savedElapsedB = datainputstream.readInt();
            savedDayB = datainputstream.readInt();
            savedCashB = datainputstream.readInt();
            savedEarnB = datainputstream.readInt();
            savedMirrorB = datainputstream.readBoolean();
            savedGrid = readIntGrid(datainputstream);
            savedCountA = datainputstream.readInt();
            savedCountB = datainputstream.readInt();
            savedCountC = datainputstream.readInt();
            savedArrA = readInts(datainputstream);
            savedArrB = readInts(datainputstream);
            statA = datainputstream.readInt();
            statB = datainputstream.readInt();
            statC = datainputstream.readInt();
            statD = datainputstream.readInt();
            statE = datainputstream.readInt();
            statF = datainputstream.readInt();
            statG = datainputstream.readInt();
            statH = datainputstream.readInt();
            statI = datainputstream.readInt();
            statJ = datainputstream.readInt();
            savedMatrix = readIntGrid(datainputstream);
            flagC = datainputstream.readBoolean();
            savedStat = datainputstream.readInt();
            savedFlagC = datainputstream.readBoolean();
            savedDifficultyC = datainputstream.readInt();
            savedLevelsC = readInts(datainputstream);
            savedTicksC = datainputstream.readInt();
            savedDayC = datainputstream.readInt();
            savedCashC = datainputstream.readInt();
            savedEarnC = datainputstream.readInt();
            savedMirrorC = datainputstream.readBoolean();
            savedBools = readBools(datainputstream);
        }
        catch(Throwable ignored)
        {
            System.out.println("AZA bug in load");
        }
    }
}
