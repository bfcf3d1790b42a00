/*
 * Runs one race of a side-scrolling motorbike game on a 130 by 130 pixel MIDP canvas. The player
 * is rider index 7 and seven computer riders are indexes 0 to 6, on a four-lane track whose cells
 * hold hills, dirt and junk. doFrame is the per-frame entry: it draws the background, handles the
 * quit and pause overlays, the start intro and the finish bonus, turns key state into player speed
 * and lane moves, and checks collisions. orderPaint then draws obstacles and riders lane by lane,
 * running robot steering, jump and crash logic while it paints, and prepareVelocity moves the
 * player last. All state lives in static fields shared by these methods; init allocates the arrays
 * and images doFrame reads, and deInit drops them again.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class Game {

    /**
     * SCORE_X/Y place the money line of the HUD and TRAK_X/Y the minimap strip. TURN_DIRECTION_*
     * are the sign passed to canTurnOnHill, and DELTA_Y_INCREASE_IN_AIR is the 4 pixels the player
     * shifts per frame when steering on a ramp or in the air.
     */
    static final int SCORE_X = 10,
                     SCORE_Y = 15,
                     TURN_DIRECTION_LEFT = -1,
                     TURN_DIRECTION_RIGHT = 1,
                     TRAK_X = 36,
                     TRAK_Y = 3,
                     DELTA_Y_INCREASE_IN_AIR = 4;
    /**
     * Picture of the hill the player last started to climb, chosen by setCurrHillImg from
     * checkJump; half its width is how far past the take-off point a jump must carry before
     * playerPaint lets the player touch down.
     */
    static Image currHillImg = null;

    /**
     * Set when checkJump starts a climb and cleared when playerPaint lands the player; holding UP
     * or DOWN during a jump moves the player between lanes only while it is set.
     */
    static boolean flagFlying = true;

    /**
     * CONSTANT_JUMP times 4 is the 40 units of jumpSpeed the player loses each airborne frame. The
     * DELTA_X_* values are per-picture horizontal nudges that drawObstacles adds so each obstacle
     * image lines up with its 32-pixel cell.
     */
    static final int CONSTANT_JUMP = 10,
                     DELTA_X_DIRT = 5,
                     DELTA_X_JUNK = 0,
                     DELTA_X_HSML = -2,
                     DELTA_X_HMED = -8,
                     DELTA_X_HBIG = -2;

    /**
     * GAP4CRASH_X is the reach within which checkMotoCrash treats two riders in the same lane as
     * touching; distances up to 25 pixels count. TIPS_NUM has to match the size of TEXT_TIPS,
     * because loadText and deInit loop over that many entries.
     */
    static final int GAP4CRASH_Y = 4,
                     GAP4CRASH_X = 26,
                     TIPS_NUM = 11,
                     TIPS_Y = 15;

    static byte[] TEXT_SCORE;
    static byte[] TEXT_TIPS_TITLE;
    /**
     * One entry per tip, each a set of text lines from Font.getTextArray; currentTip selects the
     * entry in drawTips.
     */
    static final byte[][][] TEXT_TIPS = new byte[11][][];
    static byte[][] TEXT_EXIT;
    static byte[] TEXT_BONUS;
    static byte[][] TEXT_PAUSE;

    /**
     * Top-left corners of the damage and heat bars on the panel; both bars draw imgHeat and differ
     * only in the width of their clip.
     */
    static final int DRAW_DAMAGE_X = 98,
                     DRAW_DAMAGE_Y = 116,
                     DRAW_TURBO_X = 58,
                     DRAW_TURBO_Y = 116;
    static int imgLightRedX = 80;
    static int imgLightRedY = 124;

    /**
     * ARROW_X/Y are the speedometer needle pivot and ARROW_RADIUS its length; prepareVelocity also
     * uses twice the radius as the screen offset the player reaches at normal top speed.
     * MAX_DELTA_SHOW_X caps how many pixels that offset may shrink per frame.
     */
    static final int ARROW_RADIUS = 16,
                     ARROW_X = 24,
                     ARROW_Y = 129,
                     ARROW_BASE_LENGTH = 2,
                     MAX_DELTA_SHOW_X = 3,
                     START_DELAY_STEP = 5;
    /**
     * Frames each rider waits after the race starts before playerTurn lets it steer or accelerate;
     * filled per start slot in the STADY_RESET step of drawIntro.
     */
    static int[] start_delays;
    /**
     * Track cell numbers at which tips appear on a first run. Leading zeros are tips shown during
     * the intro by checkTips, which moves on every TIPS_TIME while the next entry is still zero.
     * Nonzero entries are shown by orderPaint while the player is within four cells of them, and
     * the very large final entry follows the eleventh tip.
     */
    static final int[] TIPS_PERIOD = {0, 0, 0, 0, 0, 4, 13, 24, 35, 50, 62, 1000000};
    static int currentTip = 0;

    /**
     * Positions are fixed point with DIV_VELOCITY (50) units per pixel, so a velocity of 512 moves
     * a rider about 10 pixels per frame. The player's normal top speed grows by DELTA_MOTOR_SPEED
     * per motor level, the heat limit by DELTA_MOTOR_HEAT per turbo level, and the robots' top
     * speed by DELTA_LEVEL_SPEED per track. MONEY_* are the finishing bonuses and the reward for
     * knocking over a robot from behind.
     */
    static final int TIPS_TIME = 2000,
                     DIV_VELOCITY = 50,
                     DELTA_VERT_SPEED = 40,
                     MONEY_FIRST = 2000,
                     MONEY_SECOND = 1000,
                     MONEY_THIRD = 500,
                     MONEY_CRASH = 100,
                     DAMAGE_CRASH_JUNK = 1,
                     DAMAGE_CRASH_HEAT = 2,
                     DAMAGE_CRASH_ROBO = 1,
                     MAX_DAMAGE = 14,
                     DELTA_LEVEL_SPEED = 7,
                     DELTA_MOTOR_SPEED = 40,
                     DELTA_MOTOR_HEAT = 150;

    /**
     * Set while the quit dialog is open; doFrame then draws only that dialog and the panel until a
     * choice is confirmed.
     */
    static boolean quitConfirm = false;
    static boolean finish;
    static boolean firstRun = false;
    static boolean firstGarage;
    static boolean showTips = false;
    /**
     * State of a 48-bit linear congruential generator using the java.util.Random multiplier and
     * increment. Robot steering and the intro shuffle and placement all advance it in place, and
     * its top bits (seed >>> 40 and similar shifts) supply the random numbers.
     */
    static long seed = System.currentTimeMillis();
    /**
     * Horizontal offset of the sliding track title. It starts at -96 and rises by TRACK_SPEED per
     * frame to 0 or just past it while the riders roll in, then keeps rising until it reaches 130
     * and the title has left on the right.
     */
    static int trackDelta;
    static final int TRACK_SPEED = 7;
    /**
     * Selected button of the quit dialog: 0 confirms quitting, 1 cancels.
     */
    static int quitMenu;
    static final int QUIT_RECT_OFFSET_Y = 1,
                     QUIT_RECT_OFFSET_X = 5,
                     QUIT_RECT_HEIGHT = 15,
                     QUIT_RECT_WIDTH = 25;
    /**
     * Falling pointer shown above the player during the light countdown; pointerY moves by
     * pointerSpeed/50 per frame toward pointerTargetY and bounces there.
     */
    static int pointerSpeed = 0;
    static int pointerY = 0;
    static int pointerTargetY = 0;
    /**
     * Starting values only; init(true) sets both to zero.
     */
    static int score = 10000;
    static int money = 10000;
    static int damage = 0;
    static int level = 0;
    static int motor = 0;
    static int turbo = 0;
    /**
     * Permutation mapping the eight start slots to rider indexes, 7 being the player. The intro
     * shuffles it, and slot l shares lane l with slot l+4.
     */
    static int[] player_index;
    static int cloudeHeight;
    /**
     * Screen x of the player sprite. Every world x is drawn at worldX - globalX + showX, so a
     * larger showX pushes the player right and shows more track ahead; prepareVelocity grows it
     * with speed.
     */
    static int showX = 0;
    /**
     * Player position in fixed point, 50 units per pixel; globalX is its whole-pixel value.
     */
    static int x = 0;
    static int globalX = 0;
    static long GAMEOVER_WAIT_TIME = 2000L;
    static long gameoverTime = 0L;
    static boolean quit = false;
    /**
     * The start-light strip holds twelve 15-pixel countdown frames followed by one wider frame of
     * svetoWidth2 pixels, which doFrame draws after the start.
     */
    static int svetoWidth;
    static int svetoHeight;
    static int svetoWidth2;

    /**
     * QUADRANT_LENGTH is the 32-pixel width of one field cell along the track. UP_LENGTH_MAX caps
     * the ramp length that counts toward jump speed. Engine heat rises DELTA_HEATING_PLUS per
     * accelerating frame and falls DELTA_HEATING_MINUS otherwise, against a base limit of
     * MAX_MOTOR_HEATING. MIN_SWAP_VELOCITY is the lowest speed dirt can slow a rider to.
     */
    static final int CELL_WIDTH = 32,
                     QUADRANT_LENGTH = 32,
                     DELTA_UP = 9,
                     JUMP_START = 11,
                     DELTA_JUMP = 20,
                     UP_LENGTH_MAX = 50,
                     TARGET_LINE = 1600,
                     MAX_MOTOR_HEATING = 1000,
                     HEATING_NORMAL = 568,
                     DELTA_HEATING_PLUS = 50,
                     DELTA_HEATING_MINUS = 15,
                     TIME_DELAY_SVETOFOR = 150,
                     CRASH_PAINT = 0,
                     CRASH_NEW = 1,
                     CRASH_PAINT_LENGTH = 4,
                     NEW_IDLE = 40,
                     SWAMP_HIT_VELOCITY = 30,
                     MIN_SWAP_VELOCITY = 50,
                     HILL_MIN_HEIGHT = 7;
    /**
     * Indexed by hill type 1 to 3 (small, medium, big); index 0 fills the slot for code 0.
     * HILL_HEIGHT is the rise in pixels before take-off, HILL_KU the slope as a percent of
     * horizontal travel, and HILL_KJ the percent of velocity turned into jump speed. On a medium
     * hill the player leaves the ramp once dx*48/100 reaches 18, first at dx = 38.
     */
    static final int[] HILL_HEIGHT = {0, 11, 18, 30};
    static final int[] HILL_KU = {0, 26, 48, 58};
    static final int[] HILL_KJ = {0, 29, 36, 44};
    static final int BLINK_TIME = 2000,
                     DROP_PERIOD = 2000,
                     DELTA_X_FORWARD_INIT = 6;
    /**
     * Speed added per frame when driving forward below normal top speed; init sets it to
     * DELTA_X_FORWARD_INIT plus the motor level, so motor 2 gives 8.
     */
    static int DELTA_X_FORWARD = 6;
    /**
     * MAX_VELOCITY_TURBO is three times MAX_VELOCITY_NORMAL. DELTA_X_BRAKE is taken off per frame
     * when braking on the ground and DELTA_X_BRAKE_IN_AIR when braking in the air.
     */
    static final int DELTA_X_ACCEL = 10,
                     DELTA_X_BRAKE = 10,
                     DELTA_X_BRAKE_IN_AIR = 3,
                     DELTA_X_BRAKE_SLOW = 1,
                     DELTA_X_BRAKE_SLOW_TURBO = 10,
                     MAX_VELOCITY_TURBO = 1536,
                     MAX_VELOCITY_NORMAL = 512,
                     FLASH_PERIOD = 100,
                     TOURNS_LANDING = 7,
                     TOURNS_LANDING_HILL = 10;

    /**
     * Finishing place, 0 meaning first; -1 until doFrame counts it as the player passes the last
     * cell.
     */
    static int place = 0;
    /**
     * jumpMoney counts the player's airborne frames above the ramp surface and is paid into money
     * and score times jumpMoneyMult, which starts at 1 on take-off and rises by one for each hill
     * landed on in a chain.
     */
    static int jumpMoney = 0;
    static int jumpMoneyMult = 1;
    static Image imgTrak;
    static Image imgGameOver;
    /**
     * Pixel width of the minimap before its finish part; drawPosition scales track positions into
     * 0..trakLen.
     */
    static int trakLen;
    static final int TRAK_FINISH_LENGTH = 5;
    /**
     * Minimap heads, built in init with the same sequence of HLS calls as imgPlayers.
     */
    static Image[] imgTrakP;
    static Image imgTrack;
    static Image imgNumTitle;
    static int numTitleWidth;
    static int numTitleHeight;
    static Image imgQuit;
    static Image imgParticles;
    static int partWidth;
    static int partHeight;
    static Image imgTips;
    static Image imgPointer;
    static int tipsWidth;
    static int tipsHeight;
    /**
     * Set when the player leaves a ramp and cleared when the post-landing brake countdown ends.
     * While it is set, acceleration and dirt slowdown are skipped and overheating does not crash
     * the player.
     */
    static boolean doJumping;
    static boolean[] robodoJumping;
    static boolean[] roboAccelerated;
    static int motorHeating;
    static int[] roboHeating;
    static boolean pause;
    /**
     * Scratch arrays for orderPaint's depth sort: curY holds each rider's ground Y plus a sentinel
     * 0 in slot 8, orderY receives rider indexes from far to near, and wasPainted marks riders
     * first as already picked, then as already drawn.
     */
    static int[] orderY;
    static int[] curY;
    static boolean[] wasPainted;
    static int crashCount = 0;
    static int[] roboCrashCount;
    /**
     * 0 while the crash explosion plays, 1 once the player is back in motion and blinking.
     */
    static int crashStady;
    static int[] roboCrashStady;
    /**
     * Time stamps in milliseconds, 0 meaning not running: timeVarTips paces intro tips, timeVar
     * the heat-warning blink, timeVar2 the start-light ticks, dropTime the wait between stopping
     * and recovering after a crash.
     */
    static long timeVarTips = 0L;
    static long timeVar = 0L;
    static long timeVar2 = 0L;
    static long dropTime = 0L;
    static long[] roboDropTimeVar;
    /**
     * Overheat warning blink, on during alternate 100 ms slices while the heat bar shows more than
     * 8 segments.
     */
    static boolean tempflash = false;
    static boolean[] roboTempFlash;
    static boolean[] roboWasCrash;
    static int jumpSpeed = 0;
    static int[] roboTempFrame;
    static int tempFrame = 0;
    /**
     * Extra ticks spent on a held light frame; see the countdown in drawIntro.
     */
    static int svetNum = 0;
    static int playerVelocity = 100;
    static int[] roboVelocity;
    /**
     * Rider positions: roboX1 in fixed point and roboX in pixels, kept in step as roboX =
     * roboX1/50. The eight-entry arrays include slot 7 for the player, which only the intro uses.
     */
    static int[] roboX;
    static int[] roboX1;
    static int[] roboY;
    /**
     * Lane 0 to 3 of each rider, index 7 being the player; orderPaint draws each rider during the
     * pass for its lane.
     */
    static int[] motoRoad;
    /**
     * Robot state as STATUS_* codes; drawPlayer also uses it to choose the sprite row.
     */
    static int[] roboStatus;
    /**
     * Set while a robot is climbing, jumping, crashing, braking after a landing or past the
     * finish; it stops new jumps and removes the robot from collision tests.
     */
    static boolean[] roboBusy;
    static String[] roboNames;
    static int[] roboJumpYBegin;
    static int[] roboJumpXBegin;
    static int[] roboUpXBegin;
    static int[] roboJumpSpeed;
    static int[] roboHillType;
    static int[] roboJumpY;
    static int[] roboJumpCount;
    static Image[] imgPlayers;
    /**
     * Track map from LoadSave.getMap, indexed field[cell][lane] with four lanes; each byte is one
     * of the OBJECT_* codes.
     */
    static byte[][] field;
    static Image imgHilTop = null;
    static Image imgDirt = null;
    static Image imgJunk = null;
    static Image imgHillSmall = null;
    static Image imgHillMedium = null;
    static Image imgHillBig = null;
    static Image imgStartLights = null;
    static Image imgBack = null;
    static Image imgCloude = null;
    static Image imgInterface = null;
    static int imgInterfaceY;
    static Image imgHeat = null;
    static Image imgLightRed = null;
    static Image imgFinish = null;
    /**
     * Frame counter advanced once per playerPaint call; its low two bits pick the animation column
     * for all riders and the dirt particles.
     */
    static int iterator = 0;

    // глобальные функции
    public Game() {
    }

    /**
     * Prepares a race: an optional full reset, fresh per-rider arrays, tinted sprites, texts,
     * images and the map for the current level. The eight-entry arrays include the player and the
     * seven-entry ones are robot-only. doFrame and loadImages read these arrays, so init has to
     * run before them.
     */
    static void init(boolean reset) {
        // true starts a new game; false keeps score, money, damage and upgrades from the previous
        // track.
        if (reset == true) {
            score = 0;
            money = 0;
            damage = 0;
            motor = 0;
            turbo = 0;
        }
        showPause = false;

        maxCells = 0;

        quit = false;

        gameoverTime = 0;

        finish = false;

        orderY = new int[8];
        curY = new int[9];
        wasPainted = new boolean[8];
        roboVelocity = new int[8];
        roboX = new int[8];
        roboX1 = new int[8];
        roboY = new int[8];
        motoRoad = new int[8];
        roboNames = new String[7];
        roboStatus = new int[7];
        roboBusy = new boolean[7];
        roboJumpCount = new int[7];
        roboJumpYBegin = new int[7];
        roboJumpXBegin = new int[7];
        roboUpXBegin = new int[7];
        roboJumpSpeed = new int[7];
        roboHillType = new int[7];
        roboTempFrame = new int[7];
        roboCrashStady = new int[7];
        roboCrashCount = new int[7];
        roboDropTimeVar = new long[7];
        roboTempFlash = new boolean[7];
        roboWasCrash = new boolean[7];
        robodoJumping = new boolean[7];
        roboAccelerated = new boolean[7];
        roboHeating = new int[7];

        start_delays = new int[8];
        targetX = new int[8];
        player_index = new int[8];
        // Identity order that the intro shuffle starts from.
        for (int i = 8; i-- > 0;) {
            player_index[i] = i;
        }

        roboJumpY = new int[7];
        // One source picture yields all eight sprite sets. Slot 7, the player, takes it as loaded;
        // then HLS(60,0,0) is applied, and each robot from 6 down to 0 takes the current picture
        // followed by another HLS(40,0,0) call, so each robot is taken after one more adjustment
        // than the one before.
        LoadSave.loadPNG("player.png");
        imgPlayers = new Image[8];
        imgPlayers[7] = LoadSave.getPNGImage();
        LoadSave.HLS(60, 0, 0);

        for (int i = 7; --i >= 0;) {
            imgPlayers[i] = LoadSave.getPNGImage();
            LoadSave.HLS(40, 0, 0);
        }

        // The minimap heads go through the same sequence of adjustments, slot for slot.
        LoadSave.loadPNG("head.png");
        imgTrakP = new Image[8];
        imgTrakP[7] = LoadSave.getPNGImage();
        LoadSave.HLS(60, 0, 0);

        for (int i = 7; --i >= 0;) {
            imgTrakP[i] = LoadSave.getPNGImage();
            LoadSave.HLS(40, 0, 0);
        }
        loadText();
        loadImages();
        field = LoadSave.getMap(level);
        // Motor 2, for example, gives 8 units per frame.
        DELTA_X_FORWARD = DELTA_X_FORWARD_INIT + motor;
        Screen.isGame = true;
    }

    /**
     * Decides whether the player may shift 4 pixels up (direction -1) or down (+1) while on a
     * ramp; any nonzero jumpSpeed allows it. Otherwise an up-hill code (1 to 3) must lie in the
     * target lane at the current, next or previous cell, and the target lane's previous and
     * current cells must hold the same codes as the current lane's. Example: y = 56 moving up
     * compares target lane (56-4-38)/18 = 0 with current lane (56-38)/18 = 1.
     */
    static boolean canTurnOnHill(int direction){
        if(jumpSpeed!=0){
            return true;
        }
        // (y - 42 + 4)/18 is the lane formula used for the player throughout; adding 4 times
        // direction moves the test point to where the player would be.
        int Ob = getObject(globalX, (y + DELTA_Y_INCREASE_IN_AIR*direction - 42 + 4) / ROAD_HEIGHT);
        int ObNext = getObject(globalX + QUADRANT_LENGTH, (y + DELTA_Y_INCREASE_IN_AIR*direction - 42 + 4) / ROAD_HEIGHT);
        int ObBack = getObject(globalX - QUADRANT_LENGTH, (y + DELTA_Y_INCREASE_IN_AIR*direction - 42 + 4) / ROAD_HEIGHT);
        if (!(Ob == Game.OBJECT_SU || Ob == Game.OBJECT_MU || Ob == Game.OBJECT_BU || 
                ObNext == Game.OBJECT_SU || ObNext == Game.OBJECT_MU || ObNext == Game.OBJECT_BU ||
                ObBack == Game.OBJECT_SU || ObBack == Game.OBJECT_MU || ObBack == Game.OBJECT_BU)) {
            return false;
        }
        int ObBackFuture = getObject(globalX - QUADRANT_LENGTH, (y+DELTA_Y_INCREASE_IN_AIR*direction - 42 + 4) / ROAD_HEIGHT);
        int ObBackNextFuture = getObject(globalX - QUADRANT_LENGTH + QUADRANT_LENGTH, (y+DELTA_Y_INCREASE_IN_AIR*direction - 42 + 4) / ROAD_HEIGHT);
        int ObBackNow = getObject(globalX - QUADRANT_LENGTH, (y - 42 + 4) / ROAD_HEIGHT);
        int ObBackNextNow = getObject(globalX - QUADRANT_LENGTH + QUADRANT_LENGTH, (y - 42 + 4) / ROAD_HEIGHT);
        if (ObBackFuture == ObBackNow && ObBackNextFuture == ObBackNextNow){
            return true;
        }
        return false;
    }

    /**
     * Codes other than the three up-hills leave currHillImg unchanged.
     */
    static void setCurrHillImg(int ob) {
        switch (ob) {
            case OBJECT_SU:
                currHillImg = imgHillSmall;
                break;
            case OBJECT_MU:
                currHillImg = imgHillMedium;
                break;
            case OBJECT_BU:
                currHillImg = imgHillBig;
                break;
        }
    }

    /**
     * Tip texts use keys "tips_text_0" upward, one per TEXT_TIPS slot.
     */
    static void loadText() {

        TEXT_SCORE = Font.getText("score");
        TEXT_TIPS_TITLE = Font.getText("tips");
        for (int i = TIPS_NUM; --i >= 0;) {
            TEXT_TIPS[i] = Font.getTextArray("tips_text_" + i);
        }
        TEXT_EXIT = Font.getTextArray("exit");
        TEXT_BONUS = Font.getText("bonus");
        TEXT_PAUSE = Font.getTextArray("pause");
    }

    /**
     * Returns the object code at world pixel x and lane y. x below 0 or past cell maxCells reads
     * as OBJECT_NULL, i.e. open road, and a lane outside 0 to 3 as OBJECT_ERROR; as the largest
     * code, the edge is the worst choice in robot steering. The x < 0 test comes first because
     * Java division truncates toward zero, so -10/32 would otherwise read cell 0.
     */
    static int getObject(int x, int y) {
        if (x < 0 || x / QUADRANT_LENGTH > maxCells) {
            return OBJECT_NULL;
        }
        if ((y > 3) || (y < 0)) {
            return OBJECT_ERROR;
        }
        return field[x / QUADRANT_LENGTH][y];
    }

    /**
     * DELTA_X is the slack, in pixels, by which another rider may be behind and still count as
     * occupying a neighbouring lane in playerTurn.
     */
    final static int DELTA_X = 5;
    final static int DELTA_Y = 10;

    /**
     * Robot steering and speed control for rider RN, called once per frame from drawPlayer. It
     * probes its own lane and both neighbours ahead, turns each probe into a cost where lower is
     * better (open road and hills 0, dirt 8, occupied 9, junk 10, edge 500), moves 3 pixels per
     * frame toward the cheapest lane, and manages throttle, turbo and heat against a top speed of
     * 512 plus 7 per level.
     */
    static void playerTurn(int RN) {

        int RXN = roboX[RN];
        int RYN = roboY[RN];

        // Rear start slots wait here, one frame removed per call.
        if (start_delays[RN] > 0) {
            start_delays[RN]--;
            return;
        }

        // Airborne, climbing or crashed robots do not steer. Below 512 they gain 10 and then lose
        // 3, so 500 becomes 507; heat cools by 15 but not below 0.
        if (STATUS_JUMP == roboStatus[RN]
          || STATUS_UP == roboStatus[RN]
          || STATUS_CRASH == roboStatus[RN]) {
            if (roboVelocity[RN] < MAX_VELOCITY_NORMAL) {
                roboVelocity[RN] += 10;
            }
            roboHeating[RN] -= DELTA_HEATING_MINUS;
            if (roboHeating[RN] < 0) {
                roboHeating[RN] = 0;
            }
            if (roboVelocity[RN] > 0) {
                roboVelocity[RN] -= 3;
                if (roboVelocity[RN] < 0) {
                    roboVelocity[RN] = 0;
                }
            }
            return;
        }
        
        // After a landing the jump code sets roboJumpCount to 7, so the robot brakes by 10 for
        // seven frames; once the count is 0 its flags clear and the rest of this call runs.
        if (roboStatus[RN] == STATUS_BRAKE) {
            if (roboVelocity[RN] > 0) {
                roboVelocity[RN] -= DELTA_X_BRAKE;
            }
            if (roboVelocity[RN] < 0) {
                roboVelocity[RN] = 0;
            }
            if (roboJumpCount[RN] > 0) {
                roboJumpCount[RN]--;
                return;
            } else {
                robodoJumping[RN] = false;
                roboBusy[RN] = false;
            }
        }

        // Past the last cell the robot brakes to a stop and stays busy, which keeps it out of
        // jumps and collision tests.
        if (RXN / 32 > maxCells) {
            roboStatus[RN] = STATUS_BRAKE;
            roboVelocity[RN] -= DELTA_X_BRAKE;
            if (roboVelocity[RN] < 0) {
                roboVelocity[RN] = 0;
            }
            roboBusy[RN] = true;
            return;
        }
        
        // Fwd, FUp and FDown read 64 pixels ahead, two cells, in the robot's lane and the lanes
        // above and below; Side reads one cell ahead.
        int Fwd = getObject(RXN + 64, motoRoad[RN]);
        int FUp = getObject(RXN + 64, motoRoad[RN] - 1);
        int FDown = getObject(RXN + 64, motoRoad[RN] + 1);
        int Side = getObject(RXN + 32, motoRoad[RN]);
        if (Side >= OBJECT_DIRT) {
            Side = Fwd;
        }
        
        // A passable neighbour code (0 to 7, hills included) becomes 0 unless a rider sits there:
        // the player or a robot whose x is from 5 pixels behind to 31 ahead of this robot and
        // whose y is 1 to 27 pixels above. Example: a robot at x 200, y 87 with the player at x
        // 220, y 69 marks the upper lane occupied.
        if (FUp < OBJECT_DIRT && FUp >= OBJECT_NULL) {
            FUp = 0;
            if (RXN <= (globalX + DELTA_X) && (globalX - RXN) < QUADRANT_LENGTH 
              && RYN>y && (RYN - y) < 28) {
                FUp = OBJECT_ENEMY;
            }

            for (int i = 7; --i >= 0;) {
                int RXi = roboX[i];
                int RYi = roboY[i];
                if (RXN <= (RXi + DELTA_X) && (RXi - RXN) < QUADRANT_LENGTH 
                  && RYN>RYi && (RYN - RYi) < 28) {
                    FUp = OBJECT_ENEMY;
                }
            }
        }
        // Mirror of the test above, for riders 1 to 27 pixels below.
        if (FDown < OBJECT_DIRT && FDown >= OBJECT_NULL) {
            FDown = 0;
            // проверим правую нижнюю
            if (RXN <= (globalX + DELTA_X) && (globalX - RXN) < QUADRANT_LENGTH 
              && RYN<y && (y - RYN) < 28) {
                FDown = OBJECT_ENEMY;
            }

            for (int i = 7; --i >= 0;) {
                int RXi = roboX[i];
                int RYi = roboY[i];
                if (RXN <= (RXi + DELTA_X) && (RXi - RXN) < QUADRANT_LENGTH 
                  && RYN < RYi && (RYi - RYN) < 28) {
                    FDown = OBJECT_ENEMY;
                }
            }
        }
        // Forward counts as occupied by a rider 1 to 52 pixels ahead and less than 6 pixels away
        // vertically, or by a robot in that band already past the track end, but only while
        // neither neighbour is occupied, so a robot boxed in on both sides keeps its lane.
        if (Fwd < OBJECT_DIRT && Fwd >= OBJECT_NULL) {
            Fwd = 0;
            if (RXN < globalX && (globalX - RXN) < 53 
              && (RYN - y) < 6 && (y - RYN) < 6 
              && FDown != OBJECT_ENEMY && FUp != OBJECT_ENEMY) {
                Fwd = OBJECT_ENEMY;
            }
            for (int i = 7; --i >= 0;) {
                int RXi = roboX[i];
                int RYi = roboY[i];
                if (RXN < RXi && ((RXi - RXN) < 53 || RXi > QUADRANT_LENGTH * maxCells)
                  && (RYN - RYi) < 6 
                  && (RYi - RYN) < 6 
                  && FDown != OBJECT_ENEMY && FUp != OBJECT_ENEMY) {
                    Fwd = OBJECT_ENEMY;
                }
            }
        }

        // переезжем подстаканник 
        if (roboWasCrash[RN] && Fwd != OBJECT_ENEMY) {
            // While the robot blinks after a crash only riders block its way, so junk and dirt
            // ahead do not make it steer.
            Fwd = 0;
        }

        // At the top edge a left turn in progress is cancelled; the next test does the same for
        // right turns at the bottom edge.
        if (FUp == OBJECT_ERROR && roboStatus[RN] == STATUS_LEFT) {
            roboStatus[RN] = STATUS_FORWARD;
        }
        if (FDown == OBJECT_ERROR && roboStatus[RN] == STATUS_RIGHT) {
            roboStatus[RN] = STATUS_FORWARD;
        }

        // One generator step; bits 40 to 47 give RND in 0..255. With probability 6/256 per frame
        // the forward cost rises by one, so a tie with an empty neighbour now and then becomes a
        // lane change.
        seed = ((seed * 0x5DEECE66DL) + 0xBL) & ((1L << 48) - 1);
        int RND = (int)((seed >>> 40) % 256);
        if (RND < 6 && Fwd < OBJECT_ERROR) {
            Fwd++;
        }

        int targetY;

        // Keeping the lane wins ties. A robot within 2 pixels of its lane centre from Y_ROAD ends
        // a turn unless it is in turbo. Example: moving up from y 69, the lane becomes 0 at y 55
        // and the turn ends at y 52, within 2 of 51.
        if (Fwd <= FDown && Fwd <= FUp && Fwd < OBJECT_DIRT) {
            targetY = Y_ROAD[motoRoad[RN]];

            if (targetY - RYN < 3 && RYN - targetY < 3 && roboStatus[RN] != STATUS_ACCELERATE) {
                roboStatus[RN] = STATUS_FORWARD;
            }
        } else {
            // A turn starts only from FORWARD or ACCELERATE. Equal neighbours no worse than
            // forward are chosen by the parity of the current millisecond; otherwise RIGHT (down)
            // wins if it is no worse than forward and up, else LEFT (up). At an edge, with junk or
            // the edge ahead, the robot turns away from the edge.
            if ((roboStatus[RN] == STATUS_FORWARD) || (roboStatus[RN] == STATUS_ACCELERATE)) {
                if ((FDown <= Fwd) && (FDown == FUp)) {
                    if (0 == (System.currentTimeMillis() % 2)) {
                        roboStatus[RN] = STATUS_LEFT;
                    } else {
                        roboStatus[RN] = STATUS_RIGHT;
                    }
                } else if ((FDown <= Fwd) && (FDown <= FUp)) {
                    roboStatus[RN] = STATUS_RIGHT;
                } else {
                    roboStatus[RN] = STATUS_LEFT;
                }
                if (FUp == OBJECT_ERROR && (Fwd >= OBJECT_JUNK)) {
                    roboStatus[RN] = STATUS_RIGHT;
                }
                if (FDown == OBJECT_ERROR && (Fwd >= OBJECT_JUNK)) {
                    roboStatus[RN] = STATUS_LEFT;
                }
            }
        }

        // Lane changes move 3 pixels per frame and recompute the lane, then rerun this robot's and
        // the player's collision tests at the new y.
        switch (roboStatus[RN]) {
            case STATUS_LEFT:
                roboY[RN] -= 3;
                motoRoad[RN] = (roboY[RN] - 42 + 4) / ROAD_HEIGHT; 
                roboCheckCollisionWall(RN);
                checkCollisionWall();
                break;
            case STATUS_RIGHT:
                roboY[RN] += 3;
                motoRoad[RN] = (roboY[RN] - 42 + 4) / ROAD_HEIGHT;
                roboCheckCollisionWall(RN);
                checkCollisionWall();
                break;
        }

        // With the throttle flag on, a robot below its top speed (512 + 7*level) gains
        // DELTA_X_FORWARD per frame. At top speed a cool engine switches it to ACCELERATE, adding
        // 10 per frame up to 1536 and 50 heat; the flag drops once heat passes 1000, which from
        // cold takes 21 frames.
        if (roboAccelerated[RN]) // можем разогнаться если еще не тормознули на максимум
        {
            if (roboVelocity[RN] >= (MAX_VELOCITY_NORMAL + level * DELTA_LEVEL_SPEED)) {
                if ((roboStatus[RN] == STATUS_FORWARD) && (roboHeating[RN] == 0)) {
                    roboStatus[RN] = STATUS_ACCELERATE;
                }
                if (roboStatus[RN] == STATUS_ACCELERATE) {
                    roboHeating[RN] += DELTA_HEATING_PLUS;
                    if (roboVelocity[RN] < MAX_VELOCITY_TURBO) {
                        roboVelocity[RN] += 10;
                    }
                    if (roboHeating[RN] > MAX_MOTOR_HEATING) {
                        // перегрелись
                        roboAccelerated[RN] = false;
                    }
                } else {
                    roboStatus[RN] = STATUS_FORWARD;
                    roboHeating[RN] -= DELTA_HEATING_MINUS;
                    if (roboHeating[RN] < 0) {
                        roboHeating[RN] = 0;
                    }
                }
            } // разгоняемся больше 1 скорости
            else {
                roboStatus[RN] = STATUS_FORWARD;
                roboVelocity[RN] += DELTA_X_FORWARD;
                roboHeating[RN] -= DELTA_HEATING_MINUS;
                if (roboHeating[RN] < 0) {
                    roboHeating[RN] = 0;
                }
            }
        } else {
            // Throttle off: cool and coast, losing 10 per frame at or above top speed and 1 below
            // it.
            roboHeating[RN] -= DELTA_HEATING_MINUS;
            if (roboHeating[RN] < 0) {
                roboHeating[RN] = 0;
            }
            roboStatus[RN] = STATUS_FORWARD;
            if (roboVelocity[RN] >= (MAX_VELOCITY_NORMAL + level * DELTA_LEVEL_SPEED)) {
                roboVelocity[RN] -= 10;
            } else {
                roboVelocity[RN]--;
            }
        }

        // Falling below top speed re-arms the throttle. At top speed with heat over 500 the robot
        // lets off with chance (20 - 2*level)/256 per frame, e.g. 20/256 on the first track; RND
        // is recomputed from the unchanged seed, so it equals the earlier draw.
        if (roboVelocity[RN] < (MAX_VELOCITY_NORMAL + level * DELTA_LEVEL_SPEED)) {
            roboAccelerated[RN] = true;
        } else if (roboAccelerated[RN]) // разогнались до максимума: при сильном нагреве иногда отпускаем газ
        {
            if (roboHeating[RN] > (MAX_MOTOR_HEATING / 2)) {
                RND = (int)((seed >>> 40) % 256);
                if (RND < (20 - level * 2)) {
                    roboAccelerated[RN] = false;
                }
            }
        }
        roboCheckCollisionWall(RN);
        checkCollisionWall();
    }

    /**
     * Loads all race pictures and derives frame sizes from them, then resets player and robot
     * motion and sets the intro to STADY_RESET so the next drawIntro call rebuilds the start grid.
     * It writes into the robot arrays, which init allocates before calling it.
     */
    static void loadImages() {

        imgParticles = LoadSave.getImage("particle.png");
        partWidth = imgParticles.getWidth() / 4; // 4 кадра всего
        partHeight = imgParticles.getHeight();

        imgPointer = LoadSave.getImage("pointer.png");
        imgTips = LoadSave.getImage("tips.png");
        // The tips picture stacks two equal halves; drawTips fills each text row from the lower
        // half.
        tipsHeight = imgTips.getHeight() >> 1;
        tipsWidth = imgTips.getWidth();

        imgNumTitle = LoadSave.getImage("numtitle.png");
        numTitleWidth = imgNumTitle.getWidth();
        // numtitle.png holds four stacked place labels (first, second, third, other); doFrame
        // picks one by shifting the picture up by whole rows.
        numTitleHeight = imgNumTitle.getHeight() >> 2;

        imgTrak = LoadSave.getImage("g_trak.png");
        trakLen = imgTrak.getWidth() - TRAK_FINISH_LENGTH;
        imgTrack = LoadSave.getImage("trktitle.png");
        imgQuit = LoadSave.getImage("menuexit.png");
        imgGameOver = LoadSave.getImage("gameover.png");
        imgCloude = LoadSave.getImage("cloude.png");
        imgBack = LoadSave.getImage("rollback.png");
        cloudeHeight = imgCloude.getHeight();
        imgHillSmall = LoadSave.getImage("hill_sm.png");
        imgHillMedium = LoadSave.getImage("hill_mid.png");
        imgHillBig = LoadSave.getImage("hill_big.png");
        imgDirt = LoadSave.getImage("dirt.png");
        imgJunk = LoadSave.getImage("junk.png");
        imgStartLights = LoadSave.getImage("123.png");
        svetoHeight = imgStartLights.getHeight();
        svetoWidth = 15;
        // Whatever follows the twelve 15-pixel countdown frames is the wider closing light.
        svetoWidth2 = imgStartLights.getWidth() - 12 * svetoWidth;

        imgInterface = LoadSave.getImage("panel.png");
        // Puts the panel's bottom edge on the screen's bottom at y 130.
        imgInterfaceY = 130 - imgInterface.getHeight();
        imgHeat = LoadSave.getImage("heat.png");
        imgLightRed = LoadSave.getImage("red.png");
        imgFinish = LoadSave.getImage("finish.png");

        // сброс
        accelerated = false;
        doJumping = false;

        motorHeating = 0;
        playerVelocity = 0;
        busy = false;
        // сбросим роботов
        for (int i = 0; i < 7; i++) {
            roboBusy[i] = false;
            roboVelocity[i] = 0;
            roboX[i] = 0;
            robodoJumping[i] = false;
            roboWasCrash[i] = false;
        }

        doIntro = true;
        playerVelocity = 0;
        status = STATUS_FORWARD;
        busy = false;
        doJumping = false;
        accelerated = false;

        motorHeating = 0;

        showX = 0;

        introStady = STADY_RESET;
        mins = 0;
        secs = 0;
        startTime = 0;

    }

    /**
     * Updates and draws robot RN for one frame: runs playerTurn, advances the fixed-point
     * position, plays the crash, climb and jump states, and blits one 32 by 30 cell of the robot's
     * sprite sheet. The local y is taken before playerTurn, so a lane step made this frame shows
     * on the next one; the jump states overwrite it with the current height.
     */
    static void drawPlayer(Graphics g, int RN) {

        int y = roboY[RN];
        playerTurn(RN);

        // движение игрока
        roboX1[RN] = roboX1[RN] + roboVelocity[RN];

        // roboX1 keeps the fraction, so a speed of 25 still advances one pixel every second frame,
        // and 512 advances 10.24.
        roboX[RN] = roboX1[RN] / DIV_VELOCITY;  // X

        currentImage = imgPlayers[RN];

        // Status doubles as the sprite row, each row 30 pixels high; climbing uses row 5, the same
        // row as jumping.
        int spriteRow = roboStatus[RN];

        if (roboStatus[RN] == STATUS_UP) {
            spriteRow = 5;
        }

        switch (roboStatus[RN]) {
            case STATUS_CRASH:
                // Explosion: the column advances every 4 frames and holds at column 3 once the
                // count reaches 12. The wreck then slides at 512 unless it is past the end or on
                // an empty or dirt cell, where it stops; two seconds after stopping it returns to
                // FORWARD, no longer busy, with roboWasCrash set for the blink.
                if (roboCrashStady[RN] == 0) {
                    // взрываемся
                    if (roboCrashCount[RN] >= 12) {
                        roboCrashCount[RN] = 12;
                        roboVelocity[RN] = MAX_VELOCITY_NORMAL;

                        // на куче мусора тормознем
                        if (roboX[RN] / 32 > maxCells) {
                            roboVelocity[RN] = 0;
                        } else if ((field[roboX[RN] / 32][(roboY[RN] - 42) / 18] == OBJECT_NULL) 
                          || (OBJECT_DIRT == field[roboX[RN] / 32][(roboY[RN] - 42) / 18])) {
                            roboVelocity[RN] = 0;
                        }

                        if (roboVelocity[RN] == 0) {
                            if (0 == roboDropTimeVar[RN]) {
                                roboDropTimeVar[RN] = System.currentTimeMillis();
                            } else if (System.currentTimeMillis() - roboDropTimeVar[RN] > DROP_PERIOD) {
                                // упали
                                roboCrashStady[RN] = 1;
                                roboDropTimeVar[RN] = System.currentTimeMillis();
                                roboTempFrame[RN] = 0;
                                roboWasCrash[RN] = true;
                                roboStatus[RN] = STATUS_FORWARD;
                                roboBusy[RN] = false;
                            }
                        }
                    }
                    // Drawn only when its screen x is between -32 and 129, i.e. at least partly
                    // visible.
                    if ((roboX[RN] - globalX + showX) >= -32 
                      && (roboX[RN] - globalX + showX) < (130)) {
                        g.setClip(roboX[RN] - globalX + showX, y - 30 + 7 - 4, 32, 30);
                        g.drawImage(currentImage, roboX[RN] + showX - globalX - 32 * (roboCrashCount[RN] / 4), y - 30 + 7 - 4 - spriteRow * 30, 0);
                    }
                    roboCrashCount[RN]++;
                    return;
                } // удар уже проигран
                else {
                    // падаем
                    if ((1 == roboCrashStady[RN]) && ((roboCrashCount[RN] / 4) < 40)) {
                        spriteRow = 0;
                        if ((roboCrashCount[RN] / 4) % 2 == 0) // мигаем
                        {
                            g.setClip(roboX[RN] - globalX + showX, y + 7 - 30 - 2, 32, 30);
                            g.drawImage(currentImage, roboX[RN] - globalX + showX - 32, y - 30 + 7 - 2 - spriteRow * 30, 0);
                        }
                        roboCrashCount[RN]++;
                        if (roboCrashCount[RN] == 160) {
                            roboStatus[RN] = STATUS_FORWARD;
                            roboBusy[RN] = false;
                        }
                        return;
                    }
                }
                break;
            // Climb: y rises along the slope by HILL_KU percent of the distance since
            // roboJumpXBegin. Once the rise exceeds the hill height the robot takes off with
            // velocity*KJ/100, scaled by climbed length over 50 and lowered by 100 for runs under
            // 40. Example: big hill at 512 gives 225; a 30-pixel run gives 225*30/50 = 135, minus
            // 100 = 35.
            case STATUS_UP:
                spriteRow = 5;
                y = roboJumpYBegin[RN] - (roboX[RN] - roboJumpXBegin[RN]) * HILL_KU[roboHillType[RN]] / 100;
                if (roboJumpYBegin[RN] - y > HILL_HEIGHT[roboHillType[RN]]) {
                    roboStatus[RN] = STATUS_JUMP;
                    // закон сохранения импульса
                    roboJumpSpeed[RN] = roboVelocity[RN] * HILL_KJ[roboHillType[RN]] / 100;
                    if ((roboX[RN] - roboUpXBegin[RN]) > UP_LENGTH_MAX) {
                        roboUpXBegin[RN] = roboX[RN] - UP_LENGTH_MAX;
                    }
                    roboJumpSpeed[RN] = roboJumpSpeed[RN] * (roboX[RN] - roboUpXBegin[RN]) / UP_LENGTH_MAX; // чем ближе к краю тем меньше скорость
                    if ((roboX[RN] - roboUpXBegin[RN]) < 40) {
                        roboJumpSpeed[RN] -= 100;
                    }
                    roboJumpXBegin[RN] = roboX[RN] + 10;
                    roboJumpY[RN] = y;
                    robodoJumping[RN] = true;
                }
                break;
            case STATUS_JUMP:
                // парабола
                int YMIN = roboJumpYBegin[RN] - HILL_HEIGHT[roboHillType[RN]] + (roboX[RN] - roboJumpXBegin[RN]) * HILL_KU[roboHillType[RN]] / 100;
                // YMIN follows the far slope of the hill and is the lowest the rider may be drawn
                // at this x, so a weak jump rides down the back of the hill. jumpY rises by
                // speed/50 per frame while speed loses 40 per frame, tracing a parabola.
                roboJumpY[RN] = roboJumpY[RN] - (roboJumpSpeed[RN] / 50);

                if (roboJumpY[RN] > YMIN) {
                    roboJumpY[RN] = YMIN;
                }

                // посмотрим где мы можем упасть
                int ob = getObject(roboX[RN], motoRoad[RN]);
                int obn = getObject(roboX[RN] + QUADRANT_LENGTH, motoRoad[RN]);

                // если попадаем на горку
                if (obn > 0 && obn <= 3 && (roboX[RN] % 32 > 9) && roboJumpSpeed[RN] < 0) {
                    // Landing on an up-hill in the next cell is tried only while falling and more
                    // than 9 pixels into the current cell. The ramp start is 9 pixels into the
                    // current cell, or the current x when that lies within a cell of the take-off;
                    // reaching the ramp line there switches the robot to climbing that hill.
                    int oX = (roboX[RN] / 32) * 32 + 9;

                    // если,все-таки разогнались выше края горки, падаем с краю
                    if (oX < (roboJumpXBegin[RN] + QUADRANT_LENGTH)) {
                        oX = roboX[RN];	// в точке приземления
                    }

                    int obnYMIN = roboJumpYBegin[RN] - (roboX[RN] - oX) * HILL_KU[obn] / 100;  // находим мин Y до следущей горки

                    if (roboJumpY[RN] >= obnYMIN) {
                        roboUpXBegin[RN] = roboX[RN];
                        roboStatus[RN] = STATUS_UP;
                        roboJumpY[RN] = obnYMIN;  // кидаем на обьект пока идем вверх
                        roboHillType[RN] = obn;
                        roboJumpXBegin[RN] = oX;
                        y = roboJumpY[RN];
                        break;
                    }
                } else if (ob > 0 && ob <= 3 && roboJumpSpeed[RN] < 0) {
                    // Same landing test for an up-hill in the current cell, with the ramp start 9
                    // pixels into the previous cell.
                    int oX = (roboX[RN] / 32 - 1) * 32 + 9;

                    // если, все-таки, разогнались выше края горки, падаем с краю
                    if (oX < (roboJumpXBegin[RN] + QUADRANT_LENGTH)) {
                        oX = roboX[RN]; // в точке приземления
                    }

                    int obnYMIN = roboJumpYBegin[RN] - (roboX[RN] - oX) * HILL_KU[ob] / 100;

                    if (roboJumpY[RN] >= obnYMIN) {
                        // кидаме на обьект пока идем вверх
                        roboJumpY[RN] = obnYMIN;
                        roboStatus[RN] = STATUS_UP;
                        roboUpXBegin[RN] = roboX[RN];
                        roboHillType[RN] = ob;
                        roboJumpXBegin[RN] = oX;
                        y = roboJumpY[RN];
                        break;
                    }
                } else if (ob >= 4 && ob <= 6) {
                    // мы падем на горку вверх ногами :) это соскок с дирты на горку
                    int oX = (roboX[RN] / 32 - 1) * 32 + 20;

                    // Over a down-hill code (4 to 6) the hill type becomes ob - 3, and when the
                    // new start is more than a cell past the old one the landing reference moves
                    // there.
                    if (oX > (roboJumpXBegin[RN] + QUADRANT_LENGTH)) {
                        // новое место приземления
                        roboUpXBegin[RN] = roboX[RN];
                        roboJumpXBegin[RN] = oX;
                        roboHillType[RN] = ob - 3;
                        YMIN = roboJumpYBegin[RN] - HILL_HEIGHT[ob - 3] + (roboX[RN] - roboJumpXBegin[RN]) * HILL_KU[ob - 3] / 100;
                    }
                }


                // Back at take-off height the robot lands and brakes for 7 frames.
                if (roboJumpY[RN] >= roboJumpYBegin[RN]) {
                    roboJumpY[RN] = roboJumpYBegin[RN];
                    spriteRow = 2;
                    roboJumpCount[RN] = 7;
                    roboStatus[RN] = STATUS_BRAKE;
                }

                y = roboJumpY[RN];
                roboJumpSpeed[RN] = roboJumpSpeed[RN] - 40;
                break;
            case STATUS_FORWARD:
                if (roboJumpCount[RN] > 0) {
                    roboJumpCount[RN]--;
                } else {
                    roboBusy[RN] = false;
                }
                break;
        }

        // For two seconds after recovering every third frame is skipped, so the robot blinks; the
        // same flag keeps it out of junk and rider collisions.
        if (roboWasCrash[RN]) {
            if (System.currentTimeMillis() - roboDropTimeVar[RN] > DROP_PERIOD) {
                roboDropTimeVar[RN] = 0;
                roboWasCrash[RN] = false;
            }
            roboTempFrame[RN]++;	// мигаем
            if ((roboTempFrame[RN] % 3) == 0) {
                return;
            }
        }

        if ((roboX[RN] - globalX) >= (-32 - showX) 
          && (roboX[RN] - globalX) < (130 - showX)) {
            g.setClip(roboX[RN] - globalX + showX, y - 30 + 7 - 4, 32, 30);
            // The column comes from iterator&3, shared by all riders, so their animations run in
            // step.
            g.drawImage(currentImage, showX - 32 * (iterator & 0x3) + (roboX[RN] - globalX), y - 30 + 7 - 4 - spriteRow * 30, 0);
        }
    }

    /**
     * Draws one lane's obstacles for the cells from two left of the screen's left edge to four
     * right of it; orderPaint calls it lane by lane so riders overlap correctly. cellNum is the
     * cell at the left screen edge, (globalX - showX)/32. The field index is pulled back inside
     * the array while the screen x keeps the unclamped cell, and any exception ends this lane's
     * drawing.
     */
    static void drawObstacles(Graphics g, int line) {
        int cellNum = (globalX - showX) / QUADRANT_LENGTH;

        try {
            g.setClip(0, 0, 130, 130);
            for (int k = 5, newK; --k >= -2;) {
                newK = k;
                while (cellNum + newK < 0) {
                    newK++;
                }

                while (cellNum + newK >= field.length) {
                    newK--;
                }


                switch (field[cellNum + newK][line]) {
                    case OBJECT_SU:
                        // Each picture is placed from the lane's bottom edge, 42 + (line+1)*18,
                        // minus a per-picture height correction.
                        g.drawImage(imgHillSmall, (cellNum + k) * 32 - globalX + showX + DELTA_X_HSML, 42 + (line + 1) * ROAD_HEIGHT - 38 + 6, 0);
                        break;
                    case OBJECT_MU:
                        g.drawImage(imgHillMedium, (cellNum + k) * 32 - globalX + showX + DELTA_X_HMED, 42 + (line + 1) * ROAD_HEIGHT - 38 - 1, 0);
                        break;
                    case OBJECT_BU:
                        g.drawImage(imgHillBig, (cellNum + k) * 32 - globalX + showX + DELTA_X_HBIG, 42 + (line + 1) * ROAD_HEIGHT - 49, 0);
                        break;
                    case OBJECT_DIRT:
                        g.drawImage(imgDirt, (cellNum + k) * 32 - globalX + showX + DELTA_X_DIRT, 42 + (line + 1) * ROAD_HEIGHT - 38 + 19, 0);
                        break;
                    case OBJECT_JUNK:
                        g.drawImage(imgJunk, (cellNum + k) * 32 - globalX + showX + DELTA_X_JUNK, 42 + (line + 1) * ROAD_HEIGHT - 38 + 8, 0);
                        break;
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * roboX is used directly as screen x, which holds because the intro keeps showX equal to
     * globalX; the column is introCount%4.
     */
    static void drawMotoIntro(int RN, Graphics g) {
        g.setClip(roboX[RN], roboY[RN] - 30 + 7, 32, 30);
        g.drawImage(imgPlayers[RN], roboX[RN] - (introCount % 4) * 32, roboY[RN] - 30 + 7 - 4, 0);
    }

    /**
     * Start sequence in three stages held in introStady. STADY_RESET shuffles and places the grid,
     * STADY_RUNNING rolls riders to their marks while the track title slides in, and
     * STADY_SVETOFOR shows tips, runs the light countdown and bounces a pointer onto the player.
     * doIntro is cleared when the last light frame is reached.
     */
    static void drawIntro(Graphics g) {
        switch (introStady) {
            case STADY_RUNNING: {
                // The pointer restarts at the top each rolling frame and aims at the top of the
                // player's sprite.
                pointerY = 0; // вышли за 0 указателя
                pointerSpeed = 0;
                pointerTargetY = y - 30 + 7;

                introStady = STADY_SVETOFOR;

                // The stage stays RUNNING while any rider is short of its target; a rider that
                // would overshoot is snapped to it and stopped.
                for (int l = 0; l < 4; l++) {
                    int RN = player_index[l];

                    drawMotoIntro(RN, g);

                    if (roboX1[RN] < targetX[RN]) {
                        roboX1[RN] += roboVelocity[RN];
                        roboX[RN] = roboX1[RN] / DIV_VELOCITY;
                        introStady = STADY_RUNNING;
                    }

                    if (roboX1[RN] > targetX[RN]) {
                        roboX1[RN] = targetX[RN];
                        roboVelocity[RN] = 0;
                        roboX[RN] = roboX1[RN] / DIV_VELOCITY;
                    }

                    RN = player_index[l + 4];
                    drawMotoIntro(RN, g);
                    if (roboX1[RN] < targetX[RN]) {
                        roboX1[RN] += roboVelocity[RN];
                        roboX[RN] = roboX1[RN] / DIV_VELOCITY;
                        introStady = STADY_RUNNING;
                    }

                    if (roboX1[RN] > targetX[RN]) {
                        roboX1[RN] = targetX[RN];
                        roboVelocity[RN] = 0;
                        roboX[RN] = roboX1[RN] / DIV_VELOCITY;
                    }
                }

                introCount++; // отрисовка

                g.setClip(0, 0, 130, 130);
                // The camera follows the player's intro position, and globalX equal to showX makes
                // world x equal screen x.
                x = roboX1[7];
                globalX = roboX[7];
                showX = globalX;

                // The title slides in by 7 pixels per frame from -96, reaching 2 after 14 frames,
                // and is drawn centred plus that offset with the track number after it.
                if (trackDelta < 0) {
                    trackDelta += TRACK_SPEED;
                }

                int x = trackDelta + ((130 - imgTrack.getWidth()) >> 1);

                // Clipped to the upper half of the title picture.
                g.setClip(0, 65, 130, imgTrack.getHeight() >> 1);
                g.drawImage(imgTrack, x, 65, 0);
                if ((level + 1) <= 4) {
                    Font.setFont(Font.FONT_BIG1);
                } else {
                    Font.setFont(Font.FONT_BIG2);
                }
                Font.drawString(new StringBuffer(" ").append(level + 1), x + imgTrack.getWidth(), 65, g);
                break;
            }
            case STADY_SVETOFOR: {
                introCount++; // отрисовка

                for (int l = 0; l < 4; l++) {
                    int RN = player_index[l];
                    drawMotoIntro(RN, g);
                    RN = player_index[l + 4];
                    drawMotoIntro(RN, g);
                }

                // After the roll-in the title keeps sliding right until it is off screen at 130.
                if (trackDelta < 130) {
                    trackDelta += TRACK_SPEED;

                    int x = trackDelta + ((130 - imgTrack.getWidth()) >> 1);

                    g.setClip(0, 65, 130, imgTrack.getHeight() >> 1);
                    g.drawImage(imgTrack, x, 65, 0);
                    if ((level + 1) <= 4) {
                        Font.setFont(Font.FONT_BIG1);
                    } else {
                        Font.setFont(Font.FONT_BIG2);
                    }
                    Font.drawString(new StringBuffer(" ").append(level + 1), x + imgTrack.getWidth(), 65, g);
                }

                // Tips run first; the countdown starts only once checkTips reports them finished.
                if (showTips) {
                    showTips = checkTips(g);
                }

                if (timeVar2 == 0 && !showTips) {
                    timeVar2 = System.currentTimeMillis();
                    tempFrame = 0;
                    svetNum = 0;
                }

                if (timeVar2 > 0) {
                    // играем светофор
                    g.setClip((130 - svetoWidth) / 2, (130 - svetoHeight) / 2, svetoWidth, svetoHeight);
                    // tempFrame 0 shows the rightmost of the twelve countdown frames and 11 the
                    // leftmost.
                    g.drawImage(imgStartLights, (130 - svetoWidth) / 2 - (11 - tempFrame) * svetoWidth, (130 - svetoHeight) / 2, 0);
                }

                // Each 150 ms tick advances one frame and beeps, except frames where tempFrame%4
                // is 3, which svetNum holds for four ticks; frames 3, 7 and 11 therefore last 600
                // ms and the rest 150 ms.
                if ((System.currentTimeMillis() - timeVar2) > TIME_DELAY_SVETOFOR && !showTips) // 150 мсек анимация статусов светофора
                {
                    timeVar2 = System.currentTimeMillis();
                    if ((tempFrame % 4) == 3)
                    {
                        if (svetNum < 3) {
                            svetNum++;
                        } else {
                            svetNum = 0;
                            tempFrame++;
                        }
                    } else {
                        tempFrame++;
                        SoundEffect.play(SoundEffect.SOUND_321);
                    }

                }

                // The loop retries until the GO sound is accepted; the race clock starts here.
                if (12 == tempFrame) {
                    while (!SoundEffect.play(SoundEffect.SOUND_GO)) {
                    }

                    doIntro = false;
                    startTime = System.currentTimeMillis();
                }

                g.setClip(0, 0, 130, 130);
                // Pointer gravity: speed grows 40 per frame and moves it speed/50 pixels. On
                // reaching the target it bounces back at half a speed of at least 280, e.g. 280
                // becomes -140.
                pointerSpeed += 40;
                pointerY += pointerSpeed / 50;

                if (pointerY >= pointerTargetY) {
                    // отскоки указателя
                    if (pointerSpeed < 280) {
                        pointerSpeed = 280;
                    }
                    pointerSpeed = -pointerSpeed / 2;
                    pointerY = pointerTargetY;
                }

                g.drawImage(imgPointer, globalX + 20 - imgPointer.getWidth() / 2, pointerY - imgPointer.getHeight(), 0);

                break;
            }
            case STADY_RESET: {
                // -1 marks the finishing place as not yet counted.
                place = -1;
                globalX = 0;
                showX = 0;
                currentTip = 0;
                timeVar2 = 0;
                introStady = STADY_RUNNING;
                introCount = 0;

                // Fisher-Yates shuffle of the start slots: r from the top 8 bits times (i+1),
                // divided by 256, falls in 0..i; e.g. i = 7 and r = 200 give 1600/256 = 6.
                byte[] tmp = new byte[8];

                for (int i = 0; i <= 7; i++) {
                    tmp[i] = (byte)player_index[i];
                }

                for (int i = 7; i >= 0; i--) {
                    seed = ((seed * 0x5DEECE66DL) + 0xBL) & ((1L << 48) - 1);
                    int index = (int)(((seed >>> 40) % 256) * (i + 1));
                    index = index / 256;
                    player_index[i] = tmp[index];
                    tmp[index] = tmp[i];
                }

                // установим роботов на исходные позиции

                for (int i = 0; i < 7; i++) {
                    roboVelocity[i] = 0;
                    roboX[i] = 0;
                    roboX1[i] = 0;
                    roboStatus[i] = STATUS_FORWARD;
                    roboBusy[i] = false;
                    robodoJumping[i] = false;
                    roboAccelerated[i] = false;
                }

                // Targets are fixed point: 4800, 3200, 1600 and 0 are 96, 64, 32 and 0 pixels, so
                // front slots 0 to 3 stop staggered at 96 and 64 and rear slots 4 to 7 at 32 and
                // 0.
                targetX[player_index[0]] = 4800;
                targetX[player_index[1]] = 3200;
                targetX[player_index[2]] = 4800;
                targetX[player_index[3]] = 3200;
                targetX[player_index[4]] = 1600;
                targetX[player_index[5]] = 0;
                targetX[player_index[6]] = 1600;
                targetX[player_index[7]] = 0;


                // стартовые задержки для очереди в 2 колонны
                start_delays[player_index[0]] = 0;
                start_delays[player_index[1]] = 0;
                // Counts are frames, one consumed per playerTurn call after the race starts.
                start_delays[player_index[2]] = 5;
                start_delays[player_index[3]] = 5;
                start_delays[player_index[4]] = 10;
                start_delays[player_index[5]] = 10;
                start_delays[player_index[6]] = 15;
                start_delays[player_index[7]] = 15;


                for (int i = 0; i < 4; i++) {
                    motoRoad[player_index[i]] = i;
                    motoRoad[player_index[i + 4]] = i;
                    // 42 + (i+1)*18 - 9 equals Y_ROAD[i]: 51, 69, 87 or 105.
                    roboY[player_index[i]] = 42 + (i + 1) * 18 - ROAD_CENTER; // установили ролбота на стартовые позиции
                    roboY[player_index[i + 4]] = 42 + (i + 1) * 18 - ROAD_CENTER; // установили ролбота на стартовые позиции

                    // Front riders start 42 to 105 pixels left of 0 since seed>>>42 is 0..63; r =
                    // 20 puts one at -62 pixels, -3100 units. Rear riders start a further 32 to
                    // 128 pixels back, seed>>>46 being 0..3.
                    seed = ((seed * 0x5DEECE66DL) + 0xBL) & ((1L << 48) - 1);
                    roboX1[player_index[i]] = (-((int)(seed >>> 42)) - 10 - 32) * DIV_VELOCITY;

                    seed = ((seed * 0x5DEECE66DL) + 0xBL) & ((1L << 48) - 1);
                    roboX1[player_index[i + 4]] = roboX1[player_index[i]] - (((int)(seed >>> 46)) + 1) * 32 * DIV_VELOCITY;

                    roboX[player_index[i]] = roboX1[player_index[i]] / DIV_VELOCITY;
                    roboX[player_index[i + 4]] = roboX1[player_index[i + 4]] / DIV_VELOCITY;

                    seed = ((seed * 0x5DEECE66DL) + 0xBL) & ((1L << 48) - 1);
                    // seed>>>43 is 0..31, so roll-in speed is 50 to 81 units, 1 to about 1.6
                    // pixels per frame, the same for both riders of a lane.
                    roboVelocity[player_index[i]] = 50 + ((int)(seed >>> 43));	// скорость бегаем не спешим
                    roboVelocity[player_index[i + 4]] = roboVelocity[player_index[i]];
                }
                
                x = roboX1[7];
                globalX = roboX[7];
                showX = globalX;
                // The player's lane y comes from its shuffled slot.
                y = roboY[7];
                trackDelta = -96;
                tempFrame = 0;
                break;
            }
        }
    }

    /**
     * Two-layer parallax that wraps every 130 pixels: clouds scroll at half the camera's speed and
     * the back layer at full speed, each drawn twice side by side. Example: globalX - showX = 300
     * puts the clouds at -(150 % 130) = -20 and the back layer at -40.
     */
    static void drawBackground(Graphics g) {
        int x = -(((globalX - showX) >> 1) % 130);
        g.setClip(0, 0, 130, 130);
        g.drawImage(imgCloude, x, 0, 0);
        g.drawImage(imgCloude, 130 + x, 0, 0);
        x = -((globalX - showX) % 130);
        g.drawImage(imgBack, x, 0, 0);
        g.drawImage(imgBack, 130 + x, 0, 0);
    }

    /**
     * Player counterpart of drawPlayer: plays the crash, climb and jump states with key input and
     * draws at screen x showX. Game.y stays the player's lane position while the local y is the
     * drawn height. The finally block advances iterator on every call, including the early returns
     * of crash frames.
     */
    static void playerPaint(Graphics g) {
        int spriteRow = 0;
        int yMIN = 0;
        int y = Game.y;

        try {
            currentImage = imgPlayers[7];

            spriteRow = status;

            if (status == STATUS_FINISH) {
                if (place > 0) {
                    spriteRow = 0; // нормальный бег вперед
                } else {
                    spriteRow = 5; // победный прыжок
                }
            }

            switch (status) {
                case STATUS_CRASH:
                    // During a crash the camera offset eases back by one pixel per frame.
                    if (showX > 0) {
                        showX--;
                    }

                    // Same explosion, slide and stop-to-recover sequence as in drawPlayer, using
                    // dropTime and wasCrash.
                    if (crashStady == 0) {
                        // взрываемся
                        if (crashCount >= 12) {
                            crashCount = 12;
                            playerVelocity = MAX_VELOCITY_NORMAL;

                            // на куче мусора тормознем
                            if (globalX / 32 > maxCells) {
                                playerVelocity = 0;
                            } else if ((field[globalX / 32][(y - 42) / 18] == OBJECT_NULL) || (OBJECT_DIRT == field[globalX / 32][(y - 42) / 18])) {
                                playerVelocity = 0;
                            }

                            if (playerVelocity == 0) {
                                if (0 == dropTime) {
                                    dropTime = System.currentTimeMillis();
                                } else if (System.currentTimeMillis() - dropTime > DROP_PERIOD) {
                                    // упали
                                    crashStady = 1;
                                    dropTime = System.currentTimeMillis();
                                    tempFrame = 0;
                                    wasCrash = true;
                                    status = STATUS_FORWARD;
                                    busy = false;
                                }
                            }
                        }
                        g.setClip(showX, y + 7 - 30, 32, 30);
                        g.drawImage(currentImage, showX - 32 * (crashCount / 4), y - 30 + 7 - spriteRow * 30, 0);
                        crashCount++;
                        return;
                    } // удар уже проигран
                    else {
                        // падаем
                        if ((1 == crashStady) && ((crashCount / 4) < 40)) {
                            spriteRow = 0;
                            if ((crashCount / 4) % 2 == 0) // мигаем
                            {
                                g.setClip(showX, y + 7 - 30 - 2, 32, 30);
                                g.drawImage(currentImage, showX - 32, y - 30 + 7 - 2 - spriteRow * 30, 0);
                            }
                            crashCount++;
                            if (crashCount == 160) {
                                status = STATUS_FORWARD;
                                busy = false;
                            }
                            return;
                        }
                    }
                    break;
                case STATUS_JUMP:
                    // парабола
                    yMIN = jumpYBegin - HILL_HEIGHT[hillType] + (globalX - jumpXBegin) * HILL_KU[hillType] / 100;
                    // jumpY rises jumpSpeed/100 pixels per frame; holding UP lifts it 4 more,
                    // matching the 4-pixel lane shift further down so the height above the new
                    // lane is kept when that shift is allowed.
                    if ((Screen.key & Screen.KEY_UP) != 0) {
                        jumpY = jumpY - (jumpSpeed / 100 + DELTA_Y_INCREASE_IN_AIR);
                    } else {
                        jumpY = jumpY - (jumpSpeed / 100);
                    }

                    // While the player rests on the far slope the frames counted so far are paid
                    // and the counter restarts; each frame above the slope adds one.
                    if (jumpY > yMIN) {
                        jumpY = yMIN;
                        // зачислим деньги
                        money += jumpMoney * jumpMoneyMult;
                        score += jumpMoney * jumpMoneyMult;
                        jumpMoney = 0;
                    } else {
                        jumpMoney++;
                    }

                    // посмотрим где мы можем упасть
                    int ob = getObject(globalX, motoRoad[7]);
                    // Landing on a following hill works as in drawPlayer, and each such landing
                    // raises jumpMoneyMult.
                    int obn = getObject(globalX + 32, motoRoad[7]);

                    // если попадаем на горку
                    if (obn > 0 && obn <= 3 && globalX % 32 > 9 && jumpSpeed < 0) {
                        int oX = (globalX / QUADRANT_LENGTH) * QUADRANT_LENGTH + 9;

                        // если,все-таки,разогнались выше края горки, падаем с краю
                        if (oX < (jumpXBegin + QUADRANT_LENGTH)) {
                            oX = globalX;	// в точке приземления
                        }

                        int obnYMIN = jumpYBegin - (globalX - oX) * HILL_KU[obn] / 100;  // находим мин Y до следущей горки

                        if (jumpY >= obnYMIN) {
                            status = STATUS_UP;
                            upXBegin = globalX;
                            jumpY = obnYMIN;  // кидаем на обьект пока идем вверх
                            jumpMoneyMult++;
                            hillType = obn;
                            jumpXBegin = oX;
                            y = jumpY;
                            break;
                        }
                    } else if (ob > 0 && ob <= 3 && jumpSpeed < 0) {
                        int oX = (globalX / QUADRANT_LENGTH - 1) * QUADRANT_LENGTH + 9;

                        // если, все-таки, разогнались выше края горки, падаем с краю
                        if (oX < (jumpXBegin + QUADRANT_LENGTH)) {
                            oX = globalX; // в точке приземления
                        }

                        int obnYMIN = jumpYBegin - (globalX - oX) * HILL_KU[ob] / 100;

                        if (jumpY >= obnYMIN) {
                            // кидаме на обьект пока идем вверх
                            jumpY = obnYMIN;
                            status = STATUS_UP;
                            upXBegin = globalX;
                            jumpMoneyMult++;
                            hillType = ob;
                            jumpXBegin = oX + 10;
                            y = jumpY;
                            break;
                        }
                    } else if (ob >= 4 && ob <= 6) {
                        // мы падем на горку вверх ногами :) это соскок с дирты на горку
                        int oX = (globalX / QUADRANT_LENGTH - 1) * QUADRANT_LENGTH + 20;

                        if (oX > (jumpXBegin + QUADRANT_LENGTH)) {
                            // новое место приземления
                            jumpXBegin = oX;
                            upXBegin = globalX;
                            hillType = ob - 3;
                            yMIN = jumpYBegin - HILL_HEIGHT[hillType] + (globalX - jumpXBegin) * HILL_KU[hillType] / 100;
                            if (jumpY >= yMIN) {
                                jumpY = yMIN;
                            }
                        }
                    }

                    // Touchdown needs both the take-off height and a run past half the hill
                    // picture. The pending money is paid, the player brakes for 7 frames and the
                    // lane is recomputed from Game.y, which air steering may have moved.
                    if (jumpY >= jumpYBegin && globalX-jumpXBegin> currHillImg.getWidth()/2) { 
                        // на землю
                        // зачислим деньги
                        money += jumpMoney * jumpMoneyMult;
                        score += jumpMoney * jumpMoneyMult;
                        jumpMoney = 0;

                        jumpY = jumpYBegin;
                        spriteRow = 2;
                        jumpCount = 7;
                        status = STATUS_BRAKE;
                        flagFlying = false;
                        motoRoad[7] = (Game.y - 42 + 4) / ROAD_HEIGHT;
                    }
                    
                    y = jumpY;
                    // Air steering moves the take-off height and Game.y together by 4 pixels, up
                    // only while Game.y is above 48 and down only while it is below 106.
                    if(flagFlying) {
                        if((Screen.key&Screen.KEY_UP)!=0) {                 
                            if(canTurnOnHill(TURN_DIRECTION_LEFT) && (Game.y>48)){
                                jumpYBegin -= DELTA_Y_INCREASE_IN_AIR;
                                Game.y -= DELTA_Y_INCREASE_IN_AIR;
                            }
                        }
                        if((Screen.key&Screen.KEY_DOWN)!=0) {
                            if(canTurnOnHill(TURN_DIRECTION_RIGHT) && (Game.y<106)){
                                jumpYBegin+= DELTA_Y_INCREASE_IN_AIR;
                                Game.y += DELTA_Y_INCREASE_IN_AIR;
                                motoRoad[7] = (Game.y - 42 + 4) / ROAD_HEIGHT; 
                            }
                        }
                    }
                    // Gravity of 40 per frame, so a take-off speed of 200 peaks after 5 frames.
                    jumpSpeed = jumpSpeed - CONSTANT_JUMP * 4;
                    
                    break;
                case STATUS_FORWARD:
                    break;
                case STATUS_ACCELERATE:
                    break;
                case STATUS_LEFT:
                case STATUS_RIGHT:
                    break;
                case STATUS_BRAKE:
                    break;
                // Climb along the hill slope; while moving, UP or DOWN shifts the drawn height,
                // the take-off height and Game.y together when canTurnOnHill allows.
                case STATUS_UP:
                    spriteRow = 5;

                    y = jumpYBegin - (globalX - jumpXBegin) * HILL_KU[hillType] / 100;

                    if (((Screen.key & Screen.KEY_UP) != 0) && playerVelocity > 0 && canTurnOnHill(TURN_DIRECTION_LEFT) && (Game.y > 48)) {
                        y -= DELTA_Y_INCREASE_IN_AIR;
                        jumpYBegin -= DELTA_Y_INCREASE_IN_AIR;
                        Game.y -= DELTA_Y_INCREASE_IN_AIR;
                    }

                    if (((Screen.key & Screen.KEY_DOWN) != 0) && playerVelocity > 0 &&  canTurnOnHill(TURN_DIRECTION_RIGHT) && (Game.y < 106)){
                        y += DELTA_Y_INCREASE_IN_AIR;
                        jumpYBegin+= DELTA_Y_INCREASE_IN_AIR;
                        Game.y += DELTA_Y_INCREASE_IN_AIR;
                        motoRoad[7] = (Game.y - 42 + 4) / ROAD_HEIGHT; 
                    }

                    // Take-off needs at least 11 pixels into the cell and a rise of the full hill
                    // height; jump speed follows the same formula as in drawPlayer and jumpXBegin
                    // is placed 10 pixels ahead.
                    if ((globalX % QUADRANT_LENGTH >= 11) && (jumpYBegin - y >= HILL_HEIGHT[hillType])) {
                        status = STATUS_JUMP;
                        // закон сохранения импульса на высоту
                        jumpSpeed = playerVelocity * HILL_KJ[hillType] / 100;
                        if ((globalX - upXBegin) > UP_LENGTH_MAX) {
                            upXBegin = globalX - UP_LENGTH_MAX;
                        }
                        jumpSpeed = jumpSpeed * (globalX - upXBegin) / UP_LENGTH_MAX; // чем ближе к краю тем меньше скорость
                        if ((globalX - upXBegin) < 40) {
                            jumpSpeed -= 100;
                        }
                        jumpXBegin = globalX + 10;
                        jumpY = y;
                        doJumping = true;
                    }

                    break;
            }
            
            // For two seconds after recovering every third frame is skipped, so the player blinks.
            if (wasCrash) {
                if (System.currentTimeMillis() - dropTime > DROP_PERIOD) {
                    dropTime = 0;
                    wasCrash = false;
                }
                tempFrame++;	// мигаем
                if ((tempFrame % 3) == 0) {
                    return;
                }
            }
            g.setClip(showX, y + 7 - 30 - 4, 32, 30);
            g.drawImage(currentImage, showX - 32 * (iterator % 4), y - 30 + 7 - 4 - spriteRow * 30, 0);
        } finally {
            iterator++;
        }
    }

    /**
     * Sets FORWARD and resets stady only on a change, leaving speed and heat alone.
     */
    static void playertoForwardNormal() {
        if (status != STATUS_FORWARD) {
            status = STATUS_FORWARD;
            stady = 0;
        }
    }

    /**
     * Cools the engine by 15 plus the turbo level and gains DELTA_X_FORWARD up to normal top
     * speed, 512 plus 40 per motor level (552 at motor 1). While jumping the status is left
     * unchanged.
     */
    static void playertoForward() {
        motorHeating -= DELTA_HEATING_MINUS + turbo;
        if (motorHeating < 0) {
            motorHeating = 0;
        }

        if (playerVelocity < MAX_VELOCITY_NORMAL + (motor * DELTA_MOTOR_SPEED)) {
            playerVelocity += DELTA_X_FORWARD;
        }

        if (doJumping) {
            return;
        }

        if (status != STATUS_FORWARD) {
            status = STATUS_FORWARD;
            stady = 0;
        }
    }

    /**
     * Moves the player 3 pixels down unless an up-hill lies in the destination lane at the
     * previous, current or next cell; y stops at 107 in the bottom lane, where the turn ends.
     * Example: y = 104 gives destination lane (104+3-38)/18 = 3.
     */
    static void playertoRight() {
        int Ob = getObject(globalX, (y + 3 - 42 + 4) / ROAD_HEIGHT);
        int ObNext = getObject(globalX + QUADRANT_LENGTH, (y + 3 - 42 + 4) / ROAD_HEIGHT);
        int ObBack = getObject(globalX - QUADRANT_LENGTH, (y + 3 - 42 + 4) / ROAD_HEIGHT);
        if (!((Ob == Game.OBJECT_SU || Ob == Game.OBJECT_MU || Ob == Game.OBJECT_BU) 
                || (ObNext == Game.OBJECT_SU || ObNext == Game.OBJECT_MU || ObNext == Game.OBJECT_BU) 
                || (ObBack == Game.OBJECT_SU || ObBack == Game.OBJECT_MU || ObBack == Game.OBJECT_BU))) {
            if (y < 107) {
                y += 3;
                status = STATUS_RIGHT;
            } else {
                y = 107;
                status = STATUS_FORWARD;
            }
            motoRoad[7] = (y - 42 + 4) / ROAD_HEIGHT;
        }
    }

    /**
     * Mirror of playertoRight moving up, stopping at y 47 in lane 0 since (47-38)/18 = 0.
     */
    static void playertoLeft() {

        int Ob = getObject(globalX, (y - 3 - 42 + 4) / ROAD_HEIGHT);
        int ObNext = getObject(globalX + QUADRANT_LENGTH, (y - 3 - 42 + 4) / ROAD_HEIGHT);
        int ObBack = getObject(globalX - QUADRANT_LENGTH, (y - 3 - 42 + 4) / ROAD_HEIGHT);
        if (!((Ob == Game.OBJECT_SU || Ob == Game.OBJECT_MU || Ob == Game.OBJECT_BU) 
                || (ObNext == Game.OBJECT_SU || ObNext == Game.OBJECT_MU || ObNext == Game.OBJECT_BU) 
                || (ObBack == Game.OBJECT_SU || ObBack == Game.OBJECT_MU || ObBack == Game.OBJECT_BU))) {
            if (y > 47) {
                y -= 3;
                status = STATUS_LEFT;
            } else {
                y = 47;
                status = STATUS_FORWARD;
            }
            motoRoad[7] = (y - 42 + 4) / ROAD_HEIGHT;
        }
    }

    /**
     * Ground brake: 10 per frame, never below 0.
     */
    static void playertoBrake() {
        if (STATUS_BRAKE != status) {
            status = STATUS_BRAKE;
            stady = 0;
        }

        if (playerVelocity > 0) {
            playerVelocity -= DELTA_X_BRAKE;
        }

        if (playerVelocity < 0) {
            playerVelocity = 0;
        }

    }

    /**
     * Air brake: 3 per frame and never below 10, so a jump keeps moving forward.
     */
    static void playertoBrakeInAir() {
        if (playerVelocity > 10) {
            playerVelocity -= DELTA_X_BRAKE_IN_AIR;
        }

        if (playerVelocity < 10) {
            playerVelocity = 10;
        }
    }

    /**
     * Turbo: no effect while airborne. Below 1536 it adds 5 per frame under 512 and 10 above, plus
     * the turbo level, and it adds 50 heat capped at 1000 + 150 per turbo level; drawHeating
     * crashes the engine once heat reaches that cap.
     */
    static void playertoAccelerate() {
        if (doJumping) {
            return;
        }
        if ((STATUS_ACCELERATE != status) && (STATUS_UP != status)) {
            status = STATUS_ACCELERATE;
            stady = 0;
        }

        accelerated = true;
        motorHeating += DELTA_HEATING_PLUS;
        if (playerVelocity < MAX_VELOCITY_TURBO) {
            playerVelocity += (playerVelocity < MAX_VELOCITY_NORMAL) ? 5 : 10;
            playerVelocity += turbo;
        }

        if (motorHeating > MAX_MOTOR_HEATING + turbo * DELTA_MOTOR_HEAT) {
            motorHeating = MAX_MOTOR_HEATING + turbo * DELTA_MOTOR_HEAT;
        }
    }

    /**
     * Starts a climb when the player is free, or braking after a landing, and the next cell in its
     * lane is an up-hill while the player is more than 9 pixels into the current cell. The ramp
     * reference snaps 9 pixels into the current cell, e.g. globalX 75 gives 64 + 9 = 73, and the
     * jump-money counters restart.
     */
    static void checkJump() {
        if (busy && status != STATUS_BRAKE) {
            return;
        }

        int obn = getObject(globalX + 32, motoRoad[7]);
        if (obn >= 1 && obn <= 3 && globalX % 32 > 9) {
            status = STATUS_UP;
            jumpYBegin = y;
            jumpXBegin = globalX / 32;
            jumpXBegin *= 32;
            jumpXBegin += 9;
            upXBegin = jumpXBegin;
            hillType = obn;
            jumpMoneyMult = 1;
            jumpMoney = 0;

            busy = true;
            setCurrHillImg(hillType);
            flagFlying = true;
        }

        if (busy) {
            return;
        }
    }

    /**
     * Same trigger for robot RN, but the ramp reference is the robot's own x rather than a snapped
     * cell position.
     */
    static void roboCheckJump(int RN) {
        if (roboBusy[RN] && roboStatus[RN] != STATUS_BRAKE) {
            return;
        }

        int obn = getObject(roboX[RN] + 32,motoRoad[RN]);

        if (obn >= OBJECT_SU && obn <= OBJECT_BU 
          && (roboX[RN] % QUADRANT_LENGTH > 9)) {
            roboStatus[RN] = STATUS_UP;
            roboJumpYBegin[RN] = roboY[RN];
            roboJumpXBegin[RN] = roboX[RN];
            roboUpXBegin[RN] = roboX[RN];
            roboBusy[RN] = true;
            roboHillType[RN] = obn;
        }

        if (roboBusy[RN]) return;
    }

    /**
     * Returns the speed after dirt for a rider at pixel x and sprite y. On a dirt cell it draws
     * splash particles at the rider and takes off 30, with a floor of 50: 512 becomes 482 and 70
     * becomes 50. Past the last cell, or while the player is jumping, vel comes back unchanged.
     */
    static int penetrateSwamp(Graphics g, int x, int y, int vel) {
        if (x / QUADRANT_LENGTH >= maxCells) {
            return vel;
        }
        // если мы прыгаем, то нет
        if (doJumping) {
            return vel;
        }

        // The lane here is (y - 42)/18, without the +4 of the player's lane formula.
        if (OBJECT_DIRT == field[x / 32][(y - 42) / ROAD_HEIGHT]) {
            // рисуем доп навороты
            if (x % 32 < 35) {
                g.setClip(x - globalX + showX, y + 7 - partHeight, partWidth, partHeight);
                g.drawImage(imgParticles, x - globalX + showX - partWidth * (iterator % 4), y + 7 - partHeight, 0);
            }

            // проезжаем, но если быстро очень то потеря скорость (разбрызги)
            return ((vel - DELTA_X_BRAKE * 3) > MIN_SWAP_VELOCITY) ? (vel - DELTA_X_BRAKE * 3) : MIN_SWAP_VELOCITY;
        } else {
            return vel;
        }
    }

    /**
     * Per-frame driver. The quit dialog, the pause overlay, the pause key and the intro each
     * return early. Once the player passes the last cell it shows the place and bonus and slows
     * the player; otherwise keys drive movement, then collisions, drawing, HUD and the closing
     * start light follow. After finish or quit the else branch shows game over if needed and moves
     * to the next track or the menu.
     */
    static void doFrame(Graphics g) {
        drawBackground(g);
        if (!finish && !quit) {
            if (quitConfirm) {
                g.setClip(0, 0, 130, 130);
                g.drawImage(imgInterface, 0, imgInterfaceY, 0);
                drawArrow(g, playerVelocity);
                drawDamage(g);
                drawHeating(g);
                g.setClip(0, 0, 130, 130);
                g.drawImage(imgQuit, (130 - imgQuit.getWidth()) / 2, (130 - imgQuit.getHeight()) / 2, 0);
                g.setColor(255, 255, 0);
                g.drawRect(65 + quitMenu * 30 - QUIT_RECT_WIDTH - 1, 66, QUIT_RECT_WIDTH, QUIT_RECT_HEIGHT);
                Font.drawStringHCenter(TEXT_EXIT, 65, (130 - imgQuit.getHeight()) / 2 + Font.currentFontHeight / 2, g);
                // Any of the four lowest key bits flips the choice and bits 0x30 confirm it;
                // quitting also needs the pause key to be absent from that press. Each sound loop
                // retries until the click is accepted.
                if ((Screen.key & 0xf) != 0) {
                    while (!SoundEffect.play(SoundEffect.SOUND_CLICK)) {
                    }
                    Screen.keyReset();
                    quitMenu = 1 - quitMenu;
                }

                if ((Screen.key & 0x30) != 0) {
                    while (!SoundEffect.play(SoundEffect.SOUND_CLICK)) {
                    }
                    quitConfirm = false;
                    if (quitMenu == 0) {
                        if ((Screen.key & Screen.KEY_PAUSE) == 0) {
                            quit = true;
                        }
                    }
                    Screen.keyReset();
                }
                return;
            }
            // While paused only the panel and the text are drawn, until FIRE clears showPause.
            if (showPause) {

                g.setClip(0, 0, 130, 130);
                g.drawImage(imgInterface, 0, imgInterfaceY, 0);
                drawArrow(g, playerVelocity);
                drawDamage(g);
                drawHeating(g);
                g.setClip(0, 0, 130, 130);
                g.drawImage(imgQuit, (130 - imgQuit.getWidth()) / 2, (130 - imgQuit.getHeight()) / 2, 0);

                Font.drawStringHCenter(TEXT_PAUSE, 65, (130 - imgQuit.getHeight()) / 2 + Font.currentFontHeight / 2, g);

                if ((Screen.key & Screen.KEY_FIRE) != 0) {
                    showPause = false;
                }
                return;
            }
            // The pause key opens the quit dialog rather than the pause overlay.
            if ((Screen.key & Screen.KEY_PAUSE) != 0) {
                quitConfirm = true;
                quitMenu = 1; // Нет
                Screen.keyReset();
                return;
            }
            // During the intro no input is read and rider logic runs only inside drawIntro.
            if (doIntro) {
                drawIntro(g);
                drawStatus(g);
                return;
            }


            // Finish: place is counted once as the number of robots further along. Places 0 to 2
            // earn 2000, 1000 or 500 and pick the matching label row; others show the fourth row
            // and earn nothing. The player slows by 8 per frame and, when speed drops below zero,
            // the bonus is paid once and finish is set, e.g. after 65 frames from 512.
            if (globalX > maxCells * 32) {
                if (place < 0) {
                    place = 0;

                    for (int i = 7; --i >= 0;) {
                        if (roboX[i] > globalX) {
                            place++;
                        }
                    }
                }

                int titleShift = 3 * numTitleHeight;
                int bonus = 0;
                if (place == 0) {
                    bonus = MONEY_FIRST;
                    titleShift = 0;
                }
                if (place == 1) {
                    bonus = MONEY_SECOND;
                    titleShift = numTitleHeight;
                }
                if (place == 2) {
                    bonus = MONEY_THIRD;
                    titleShift = numTitleHeight << 1;
                }

                g.setClip(0, 65, 130, imgTrack.getHeight() >> 1);
                if ((place + 1) <= 4) {
                    Font.setFont(Font.FONT_BIG1);
                } else {
                    Font.setFont(Font.FONT_BIG2);
                }
                int y = 65 - (imgTrack.getHeight() >> 1);
                // Centres the place number, its label and the track title as one line.
                int x = (130 - Font.currentFontWidth - imgTrack.getWidth() - numTitleWidth) >> 1;
                x = Font.drawString(new StringBuffer().append(place + 1), x, 65, g);
                g.drawImage(imgNumTitle, x, 65 - titleShift, 0);
                g.drawImage(imgTrack, x + numTitleWidth + 4, y, 0);

                Font.setFont(Font.FONT_DEFAULT);
                y += imgTrack.getHeight() + Font.currentFontHeight;
                Font.drawStringHCenter(TEXT_BONUS, 65, y, g);
                Font.drawStringHCenter(new StringBuffer().append(bonus), 65, y + Font.currentFontHeight, g);

                busy = true;
                playerVelocity -= 8;
                if (status != STATUS_CRASH) {
                    status = STATUS_FINISH;
                }
                if (playerVelocity < 0 && !finish) {
                    playerVelocity = 0;

                    money += bonus;
                    score += bonus;
                    finish = true;
                    return;
                }
            }

            // выполняем движение игрока по экрану
            if (busy) {
                // Busy in the air: cool the engine, apply the air brake, let RIGHT add speed only
                // below 100, and let LEFT brake by 10.
                if (doJumping) {
                    motorHeating -= DELTA_HEATING_MINUS + turbo;
                    if (motorHeating < 0) {
                        motorHeating = 0;
                    }
                    playertoBrakeInAir();

                    if ((Screen.key & Screen.KEY_RIGHT) != 0 && playerVelocity < 100) {
                        if (playerVelocity < MAX_VELOCITY_NORMAL + (motor * DELTA_MOTOR_SPEED)) {
                            playerVelocity += DELTA_X_FORWARD;
                        }
                    }

                    if ((Screen.key & Screen.KEY_LEFT) != 0) {
                        playerVelocity -= DELTA_X_BRAKE;
                        if (playerVelocity < 0) {
                            playerVelocity = 0;
                        }
                    }
                }
                switch (status) {
                    // After a landing the brake runs for jumpCount frames, then the manoeuvre
                    // ends.
                    case STATUS_BRAKE:
                        playertoBrake();
                        if (jumpCount > 0) {
                            jumpCount--;
                        } else {
                            doJumping = false;
                            busy = false;
                        }
                        break;
                    case STATUS_LEFT:
                        playertoLeft();
                        break;
                    case STATUS_RIGHT:
                        playertoRight();
                        break;
                    case STATUS_UP:
                        if ((Screen.key & Screen.KEY_RIGHT) != 0) {
                            if (playerVelocity < MAX_VELOCITY_NORMAL + (motor * DELTA_MOTOR_SPEED)) {
                                playerVelocity += DELTA_X_FORWARD;
                            }
                            break;
                        } else if ((Screen.key & Screen.KEY_FIRE) != 0) { // turbo
                            // Turbo on a ramp needs a cold engine or turbo already held; otherwise
                            // FIRE does nothing here.
                            if (!acceleratedRestricted) {
                                if (motorHeating == 0 || // разрешим мгновенное нажатие с 0
                                        accelerated == true) {
                                    playertoAccelerate();
                                    break;
                                } else {
                                    break;
                                }
                            }
                        }
                        if ((Screen.key & Screen.KEY_LEFT) != 0) {
                            playerVelocity -= DELTA_X_BRAKE;
                            if (playerVelocity < 0) {
                                playerVelocity = 0;
                            }
                            break;
                        }
                        // Without turbo the player coasts as on the ground.
                        if (!accelerated) {
                            if (playerVelocity > MAX_VELOCITY_NORMAL + motor * DELTA_MOTOR_SPEED) {
                                playerVelocity -= 10;
                            } else {
                                playerVelocity -= 1;
                            }

                            motorHeating -= DELTA_HEATING_MINUS + turbo;
                            if (motorHeating < 0) {
                                motorHeating = 0;
                            }
                        }

                        if (playerVelocity < 0) {
                            playerVelocity = 0;
                        }
                        break;
                    default:
                        ;
                }
            } else {
                // Free driving: LEFT brakes, RIGHT drives forward, and neither coasts, losing 10
                // per frame above normal top speed and 1 below while cooling unless turbo is on.
                if ((Screen.key & Screen.KEY_LEFT) != 0) // торможение
                {
                    playertoBrake();
                }

                if ((Screen.key & Screen.KEY_RIGHT) != 0) {
                    playertoForward();
                } // обычное замедление
                else {
                    if (!doJumping) {
                        if (!accelerated) {
                            if (playerVelocity > MAX_VELOCITY_NORMAL + motor * DELTA_MOTOR_SPEED) {
                                playerVelocity -= 10;
                            } else {
                                playerVelocity -= 1;
                            }

                            motorHeating -= DELTA_HEATING_MINUS + turbo;
                            if (motorHeating < 0) {
                                motorHeating = 0;
                            }
                        }

                        if (playerVelocity < 0) {
                            playerVelocity = 0;
                        }
                    }
                }

                // Turbo engages only from a cold engine or while already held, so after releasing
                // FIRE the heat must fall back to 0 first; releasing also sheds 10 per frame above
                // normal top speed.
                if ((Screen.key & Screen.KEY_FIRE) != 0) // ускорение
                {
                    if (motorHeating == 0 ||
                            accelerated == true) {
                        if (!accelerated) {
                            SoundEffect.play(SoundEffect.SOUND_TURBO);
                        }
                        playertoAccelerate();
                    }
                } else {
                    accelerated = false;
                    if (playerVelocity > MAX_VELOCITY_NORMAL + motor * DELTA_MOTOR_SPEED) {
                        playerVelocity -= 10;
                    }
                }

                // UP takes precedence over DOWN, and neither moves a stopped rider.
                if ((Screen.key & Screen.KEY_UP) != 0) {
                    if (playerVelocity > 0) {
                        playertoLeft();
                    }
                } else {
                    if ((Screen.key & Screen.KEY_DOWN) != 0) {
                        if (playerVelocity > 0) {
                            playertoRight();
                        }
                    }
                }
                // With no key at all the status returns to FORWARD.
                if (Screen.key == 0) {
                    playertoForwardNormal();
                }
            }

            checkCollisionWall(); // Все-таки авто-движение и проверка столкновений должны быть вне буфера

            // Every robot also gets its collision test each frame, not only when it steers.
            for (int i = 7; --i >= 0;) {
                roboCheckCollisionWall(i);
            }

            // Finish gates first, then obstacles and riders lane by lane, then the HUD on top.
            drawFinish(g);
            orderPaint(g);
            drawStatus(g);

            // After the countdown timeVar2 still holds the last tick time, so the wider closing
            // light stays up for 900 ms into the race.
            if (timeVar2 > 0) {
                if (System.currentTimeMillis() - timeVar2 > 900) // 900 мсек свет на финише
                {
                    timeVar2 = 0;
                }
                g.setClip((130 - svetoWidth2) / 2, (130 - svetoHeight) / 2, svetoWidth2, svetoHeight);
                g.drawImage(imgStartLights, (130 - svetoWidth2) / 2 - 12 * svetoWidth, (130 - svetoHeight) / 2, 0);
            }
        } else {
            // Last place (7) or a wreck shows GAME OVER for GAMEOVER_WAIT_TIME before the
            // transition.
            if (finish && (place == 7 || damage >= MAX_DAMAGE)) {
                // показать GAME OVER
                if (gameoverTime == 0) {
                    gameoverTime = System.currentTimeMillis();
                }
                if (System.currentTimeMillis() - gameoverTime < GAMEOVER_WAIT_TIME) {
                    g.drawImage(imgGameOver, (130 - imgGameOver.getWidth()) / 2, (130 - imgGameOver.getHeight()) / 2, 0);
                    return;
                }
            }

            finish = false;
            Menu.canContinue = true;
            // Any other result moves on: the next map loads and the garage opens, except after
            // track index 9, which ends the game. Quitting clears money and score; otherwise the
            // score goes to the high-score table.
            if (place != 7 && damage < MAX_DAMAGE && !quit && level != 9) {
                field = LoadSave.getMap(++level);
                Screen.startGarage();
            } else {
                Screen.startMenu();

                level = 0;
                damage = 0;
                motor = 0;
                turbo = 0;

                if (quit) {
                    money = 0;
                    score = 0;
                } else {
                    Menu.canContinue = false;
                    Menu.localPos = 1;
                    Menu.addHiScore();
                }
            }
            firstRun = false;
            showTips = false;

            byte[][] RS = LoadSave.getRecord();
            // Keeps only the bit with value 2 in that record byte and writes the record back.
            RS[0][1] &= 2;
            LoadSave.setRecord(RS);
            RS = null;
            System.gc();

            quit = false;

            Screen.keyReset();
        }
    }

    /**
     * Draws riders back to front, then runs per-frame robot and player logic. A selection sort
     * fills orderY from slot 7 down with the rider of largest ground Y among those not yet picked,
     * so orderY[0] is the farthest. Each lane is then drawn top to bottom, obstacles before
     * riders; jumping riders sort by their take-off height and stay in their lane's layer.
     */
    static void orderPaint(Graphics g) {
        // особо сложная система - движемся от 3 к 0 и выбираем самое нижнее
        wasPainted[7] = true;
        for (int i = 7; i-- > 0;) // идем по игрокам
        {
            wasPainted[i] = true;

            if (robodoJumping[i]) {
                curY[i] = roboJumpYBegin[i];
            } else {
                curY[i] = roboY[i];
            }
        }

        if (doJumping) {
            curY[7] = jumpYBegin;
        } else {
            curY[7] = y;
        }

        // запасной элемент с минимальным Y
        curY[8] = 0;

        for (int i = 8; --i >= 0;) {
            orderY[i] = 8;
            for (int j = 8; --j >= 0;) {
                if (wasPainted[j] && curY[j] > curY[orderY[i]]) {
                    orderY[i] = j;
                }
            }

            // Clearing the flag removes the rider from later passes; from here on false means not
            // yet drawn.
            wasPainted[orderY[i]] = false;
        }

        // выводим горки
        for (int i = 0; i < 4; i++) {
            drawObstacles(g, i);

            // остальных отрисовываем от дальних к ближним
            for (int num = 0; num <= 7; num++) {

                // Each rider is drawn once, in the pass of its own lane.
                if (!wasPainted[orderY[num]] && (motoRoad[orderY[num]] == i)) {
                    if (orderY[num] == 7) {
                        playerPaint(g);
                    } else {
                        drawPlayer(g, orderY[num]);
                    }

                    wasPainted[orderY[num]] = true;
                }
            }
        }

        // A tip shows while the player's cell is within 4 of its TIPS_PERIOD cell, a 9-cell
        // window; after the last entry firstRun is cleared and tips stop.
        if (firstRun) {
            int line = globalX / QUADRANT_LENGTH;
            if (line >= TIPS_PERIOD[currentTip] - 4 && line <= TIPS_PERIOD[currentTip] + 4) {
                drawTips(g, TIPS_PERIOD[currentTip]);
            }

            if (line > TIPS_PERIOD[currentTip] + 4) {
                currentTip++;
            }

            if (currentTip >= TIPS_PERIOD.length) {
                firstRun = false;
            }
        }

        // Robot speeds pass through the dirt check, and robots that are not crashing look for a
        // hill.
        for (int i = 7; --i >= 0;) {
            roboVelocity[i] = penetrateSwamp(g, roboX[i], roboY[i], roboVelocity[i]);

            if (roboStatus[i] != STATUS_CRASH // не определяем аут, когда машина обречена на гибель
            ) {
                roboCheckJump(i);
            }
        }

        // The player's dirt check is skipped while busy and the hill check while crashing.
        if (!busy) {
            playerVelocity = penetrateSwamp(g, globalX, y, playerVelocity);
        }


        if (STATUS_CRASH != status) {
            checkJump();
        }

        // The player moves last, so this frame was drawn at its old position.
        prepareVelocity();
    }
    
    /**
     * Advances the player and moves showX toward velocity*32/(normal top speed): 32 pixels at top
     * speed, 96 in turbo at motor 0. The offset may grow by at most velocity/50 and shrink by at
     * most 3 per frame; while crashing it only shrinks by 1.
     */
    static void prepareVelocity() { 
        x += playerVelocity;
        globalX = x / DIV_VELOCITY;
            
        if (status == STATUS_CRASH) {
            // чтобы легче было
            if (showX > 0) {
                showX--;
            }
            return;
        }
        
        int old_showX = showX;
        showX = (playerVelocity * ARROW_RADIUS * 2) / (MAX_VELOCITY_NORMAL + motor * DELTA_MOTOR_SPEED);
        
        if (showX - old_showX > playerVelocity / DIV_VELOCITY) {
            showX = old_showX + playerVelocity / DIV_VELOCITY;
        }

        if (old_showX - showX > MAX_DELTA_SHOW_X) {
            showX = old_showX - MAX_DELTA_SHOW_X;
        }
    }

    /**
     * Finds a rider touching RN, with RN = 10 meaning the player. Only robots that are not
     * blinking, jumping or busy count, within 3 pixels vertically. It returns 10 when the other is
     * 11 to 25 pixels ahead, -(k+1) when within 10 pixels either way, k+1 when robot k is 11 to 25
     * pixels behind, and 0 otherwise. Example: player at 100 and robot 3 at 120 gives 10; at 105
     * it gives -4.
     */
    static int checkMotoCrash(int RN) {
        // ищем мотоциклист рядом
        if (RN == 10) {
            if (busy) {
                return 0;
            }

            for (int k = 0; k < 7; k++) {
                if (!roboWasCrash[k]
                        && !robodoJumping[k] 
                        && !roboBusy[k] 
                        ) {
                    if (roboY[k] - y < 4 && y - roboY[k] < 4) {
                        if (globalX <= roboX[k] && roboX[k] - globalX < GAP4CRASH_X) {
                            if ((roboX[k] - globalX) > 10) {
                                return 10; // обман роботом игрока
                            } else {
                                return -k - 1; // столкновение
                            }
                        }

                        if (globalX > roboX[k] && (globalX - roboX[k]) < GAP4CRASH_X) {
                            if ((globalX - roboX[k]) > 10) {
                                return k + 1;
                            } else {
                                return -k - 1;
                            }
                        }
                    }
                }
            }
        } else {
            if (roboBusy[RN]) {
                return 0;
            }

            int RXN = roboX[RN];
            int RYN = roboY[RN];

            for (int k = 0; k < 7; k++) {
                if (!roboWasCrash[k]
                        && !robodoJumping[k] 
                        && !roboBusy[k] 
                        ) {
                    if (roboY[k] - RYN < 4 && RYN - roboY[k] < 4) {
                        if (RXN <= roboX[k] && roboX[k] - RXN < GAP4CRASH_X && RN != k) {
                            if ((roboX[k] - RXN) > 10) {
                                return 10;
                            } else {
                                return -k - 1; // столкновение
                            }
                        }

                        if (RXN > roboX[k] && (RXN - roboX[k]) < GAP4CRASH_X) {
                            if ((RXN - roboX[k]) > 10) {
                                return k + 1;
                            } else {
                                return -k - 1;
                            }
                        }
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Player collisions for this frame. Junk in the current cell, or in the next cell once more
     * than 5 pixels into this one, costs one damage and a crash unless jumping, busy or blinking.
     * checkMotoCrash then decides the rider outcome: running into a robot costs damage, a close
     * hit crashes both, and a robot hit from behind crashes alone and pays MONEY_CRASH.
     */
    static void checkCollisionWall() {
        int cellField2 = OBJECT_NULL;
        // Past LoadSave.scrNum*4 cells nothing is checked.
        if (globalX / QUADRANT_LENGTH > ((LoadSave.scrNum << 2))) {
            return;
        }

        int cellField1 = field[globalX / QUADRANT_LENGTH][(y - 42 + 4) / ROAD_HEIGHT];
        cellField2 = field[globalX / QUADRANT_LENGTH + 1][(y - 42 + 4) / ROAD_HEIGHT];

        if (cellField1 == OBJECT_JUNK && !doJumping && !busy && !wasCrash) {
            damage++;
            doCrash();
            return;
        }

        // если мы не оторвались от мусорной кучи хоть на один пиксель, протаранили ее
        if (cellField2 == OBJECT_JUNK && globalX % QUADRANT_LENGTH > 5 && !doJumping && !busy && !wasCrash) {
            damage++;
            doCrash();
            return;
        }

        // ищем мотоциклист рядом
        int moto = 0;

        if (!wasCrash) {
            moto = checkMotoCrash(10);
        }

        if (moto == 10) {
            damage++;
            doCrash();
            return;
        }

        // On a close hit a player changing lane is set 10 pixels (32/3) below or above the robot
        // before both crash.
        if (moto < 0) {
            moto = -moto - 1;

            if (status == STATUS_LEFT) {
                y = roboY[moto] + QUADRANT_LENGTH/3;
            } else if (status == STATUS_RIGHT) {
                y = roboY[moto] - QUADRANT_LENGTH/3;
            }

            damage++;
            doCrash();
            roboDoCrash(moto);
            return;
        } else if (moto > 0) {
            moto--;

            roboDoCrash(moto);
            money += MONEY_CRASH;
            score += MONEY_CRASH;
        }
    }

    /**
     * Robot version of the collision check: junk in its own cell crashes it unless it is in the
     * last 2 pixels of the cell. Rider hits follow checkMotoCrash, and a robot that knocks over
     * another from behind earns nothing.
     */
    static void roboCheckCollisionWall(int RN) {
        int cellField = OBJECT_NULL;

        if (roboX[RN] / QUADRANT_LENGTH > (((LoadSave.scrNum << 2) - 1))) {
            return;
        }

        cellField = field[roboX[RN] / QUADRANT_LENGTH][(roboY[RN] - 42) / ROAD_HEIGHT];

        if (cellField == OBJECT_JUNK && !robodoJumping[RN] && !roboBusy[RN] && !roboWasCrash[RN] // если мы не оторвались от мусорной кучи хоть на один пиксель, протаранили ее
          && roboX[RN] % QUADRANT_LENGTH < (32 - 2)) {
            roboDoCrash(RN);
            return;
        }

        int moto = 0;
        if (!roboWasCrash[RN]) {
            moto = checkMotoCrash(RN);
        }

        if (moto != 0) {
            if (moto == 10) {
                roboDoCrash(RN);
                return;
            }

            if (moto < 0) {
                moto = -moto - 1;

                if (roboStatus[RN] == STATUS_LEFT) {
                        roboY[RN] = roboY[moto] + QUADRANT_LENGTH/3;
                } else if (roboStatus[RN] == STATUS_RIGHT) {
                        roboY[RN] = roboY[moto] - QUADRANT_LENGTH/3;
                }


                roboDoCrash(RN);
                roboDoCrash(moto);
                return;
            } else if (moto > 0) {
                moto--;
                roboDoCrash(moto);
            }
        }
    }

    /**
     * Starts the player's crash: explosion stage, busy so input and other manoeuvres stop, heat
     * cleared. Callers add the damage.
     */
    static void doCrash() {
        doJumping = false;
        motorHeating = 0;
        status = STATUS_CRASH;
        busy = true;

        crashStady = 0;
        crashCount = 0;

        SoundEffect.play(SoundEffect.SOUND_CRUSH);
    }

    /**
     * Robot crash start; drawPlayer starts the drop timer once the wreck stops.
     */
    static void roboDoCrash(int RN) {
        robodoJumping[RN] = false;
        roboStatus[RN] = STATUS_CRASH;
        roboBusy[RN] = true;

        roboCrashStady[RN] = 0;
        roboCrashCount[RN] = 0;
        roboHeating[RN] = 0;
    }

//	ARROW
    static void drawArrow(Graphics g, int velocity) {
        g.setColor(255, 255, 255);
        // Needle angle from speed: alpha/3 indexes the tables, whose entries are divided by 1000
        // after scaling by the radius. Example: 512 gives alpha 58 and index 19, where COS is -499
        // and SIN 838, so the tip lands at (24 - 7, 129 - 13) = (17, 116).
        int alpha = (velocity - 1) * 180 / MAX_VELOCITY_TURBO - 1; // -1 для правдоподобности
        
        int x = ARROW_X + ARROW_RADIUS * COS_TABLE[alpha / 3] / 1000;
        int y = ARROW_Y - ARROW_RADIUS * SIN_TABLE[alpha / 3] / 1000;
        g.drawLine(x, y, ARROW_X, ARROW_Y);
    }

 //	DAMAGE

    static void drawDamage(Graphics g) {
        // The bar shows 1 pixel plus 2 per damage point, 29 pixels at 14. Reaching MAX_DAMAGE ends
        // the race on the first frame the player is not in a crash.
        g.setClip(DRAW_DAMAGE_X, DRAW_DAMAGE_Y, 1 + (damage << 1), 130);
        g.drawImage(imgHeat, DRAW_DAMAGE_X, DRAW_DAMAGE_Y, 0);


        if (damage >= MAX_DAMAGE) {
            if (status != STATUS_CRASH) {
                finish = true;
            }
        }
    }

    /**
     * The first call only starts the timer. After that tempflash is on during even 100 ms slices
     * since the start, and true is returned, with the timer reset, once heat reaches the limit.
     */
    static boolean checkCrashHeatingTime() {
        long curTime = System.currentTimeMillis();

        if (0 == timeVar) {
            timeVar = curTime;
            return false;
        }

        if (0 == (((curTime - timeVar) / 100) % 2)) {
            tempflash = true;
        } else {
            tempflash = false;
        }

        if (motorHeating >= MAX_MOTOR_HEATING + turbo * DELTA_MOTOR_HEAT) {
            timeVar = 0;
            return true;
        }
        return false;
    }

//	HEATING

    static void drawHeating(Graphics g) {
        // Heat bar in 0 to 14 segments of the current limit, e.g. 650 of 1000 gives 9. Up to 8
        // segments nothing warns; above that the lamp blinks, and at the limit a player on the
        // ground crashes for 2 damage.
        int k = motorHeating * 14 / (MAX_MOTOR_HEATING + turbo * DELTA_MOTOR_HEAT);

        // сброс
        tempflash = false;

        if (k <= 8) {
            timeVar = 0;
        } else {
            if (checkCrashHeatingTime()) {
                if (!doJumping) {
                    k = 0;
                    motorHeating = 0;
                    doJumping = false;
                    damage += 2;
                    doCrash();
                }
            }
        }

        g.setClip(DRAW_TURBO_X, DRAW_TURBO_Y, 1 + (k << 1), 130);
        g.drawImage(imgHeat, DRAW_TURBO_X, DRAW_TURBO_Y, 0);
        if (tempflash == true) {
            g.setClip(0, 0, 130, 130);
            g.drawImage(imgLightRed, imgLightRedX, imgLightRedY, 0);
        }
    }

//	FINISH
    static void drawFinish(Graphics g) {
        // Start gate while in the first five cells and finish gate within four cells of the end,
        // both placed with the world-to-screen offset.
        if (globalX / QUADRANT_LENGTH <= 5) {
            g.setClip(0, 0, 130, 130);
            g.drawImage(imgFinish, 130 - globalX + showX, 42, 0);
        }

        if (maxCells - globalX / QUADRANT_LENGTH <= 4) {
            g.setClip(0, 0, 130, 130);
            g.drawImage(imgFinish, -(32 - ((maxCells + 1) * 32 - globalX + showX)), 44, 0);
        }
    }

//	STATUS

    static void drawStatus(Graphics g) {
        // HUD: panel, needle, damage, heat, minimap, then money with any pending jump money and
        // its multiplier.
        g.setClip(0, 0, 130, 130);
        g.drawImage(imgInterface, 0, imgInterfaceY, 0);

        drawArrow(g, playerVelocity);

        drawDamage(g);
        drawHeating(g);
        drawPosition(g);

        Font.setFont(Font.FONT_YELLOW);
        int xx = Font.drawString(TEXT_SCORE, SCORE_X, SCORE_Y, g);
        xx = Font.drawString(new StringBuffer().append(money), xx, SCORE_Y, g);
        if (jumpMoney > 0) {
            if (jumpMoneyMult == 1) {
                Font.drawString(new StringBuffer().append(" +").append(jumpMoney), xx, SCORE_Y, g);
            } else {
                Font.drawString(new StringBuffer().append(" +").append(jumpMoney).append("X").append(jumpMoneyMult), xx, SCORE_Y, g);
            }
        }
    }

    /**
     * Minimap: dx = x*trakLen/(maxCells*32), capped 3 past trakLen; the player is drawn last so it
     * stays on top.
     */
    static void drawPosition(Graphics g) {
        g.setClip(0, 0, 130, 130);
        g.drawImage(imgTrak, TRAK_X, TRAK_Y, 0);
        for (int i = 7; --i >= 0;) {
            int dx = roboX[i] * trakLen / (maxCells * 32);
            if (dx > trakLen + 3) {
                dx = trakLen + 3;
            }
            g.drawImage(imgTrakP[i], TRAK_X + dx, TRAK_Y, 0);
        }
        int dx = globalX * trakLen / (maxCells * 32);
        if (dx > trakLen + 3) {
            dx = trakLen + 3;
        }
        g.drawImage(imgTrakP[7], TRAK_X + dx, TRAK_Y, 0);
    }

    /**
     * Returns true while intro tips remain: every TIPS_TIME ms the next tip comes up, and the run
     * ends when the next TIPS_PERIOD entry is a track cell rather than 0. Example: moving from tip
     * 4 to tip 5, whose period is 4, returns false.
     */
    static boolean checkTips(Graphics g) {
        if (timeVarTips == 0) {
            timeVarTips = System.currentTimeMillis();
        }

        if (timeVarTips > 0 && (System.currentTimeMillis() - timeVarTips > TIPS_TIME)) {
            currentTip++;
            timeVarTips = System.currentTimeMillis();

            if (TIPS_PERIOD[currentTip] > 0) {
                return false;
            }
        }


        drawTips(g, 0);

        return true;
    }

    /**
     * Draws the current tip panel; cell 0 during the intro lands it centred, other cells place it
     * at that track cell. The title sits in the top row, and one row per text line plus one is
     * filled from the picture's lower half through clip windows one tipsHeight tall.
     */
    static void drawTips(Graphics g, int cell) {
        g.setClip(0, 0, 130, 130);

        int x = (130 - tipsWidth) / 2 + cell * QUADRANT_LENGTH - globalX + showX;

        g.drawImage(Game.imgTips, x, TIPS_Y, 0);

        Font.setFont(Font.FONT_DEFAULT);
        Font.drawStringHCenter(TEXT_TIPS_TITLE, x + (tipsWidth >> 1), TIPS_Y + ((tipsHeight - Font.currentFontHeight) / 2) + 1, g);

        for (int lines = TEXT_TIPS[currentTip].length + 1; lines >= 1;) {
            g.setClip(x, TIPS_Y + (lines * tipsHeight), tipsWidth, tipsHeight);
            g.drawImage(Game.imgTips, x, TIPS_Y + ((--lines) * tipsHeight), 0);
        }

        Font.drawStringHCenter(TEXT_TIPS[currentTip], x + (tipsWidth >> 1), TIPS_Y + tipsHeight + (tipsHeight >> 1), g);
    }

    /**
     * Drops arrays, texts and images and clears Screen.isGame; init has to run again before
     * another race.
     */
    static void deInit() {
        orderY = null;
        curY = null;
        wasPainted = null;
        roboVelocity = null;
        roboX = null;
        roboX1 = null;
        roboY = null;
        motoRoad = null;
        roboNames = null;
        roboStatus = null;
        roboBusy = null;
        roboJumpCount = null;
        roboJumpYBegin = null;
        roboJumpXBegin = null;
        roboUpXBegin = null;
        roboJumpSpeed = null;
        roboHillType = null;
        roboTempFrame = null;
        roboCrashStady = null;
        roboCrashCount = null;
        roboDropTimeVar = null;
        roboTempFlash = null;
        roboWasCrash = null;
        robodoJumping = null;
        roboAccelerated = null;
        roboHeating = null;

        start_delays = null;
        targetX = null;
        player_index = null;

        roboJumpY = null;

        for (int i = 7; --i >= 0;) {
            imgPlayers[i] = null;
        }
        imgPlayers[7] = null;
        imgPlayers = null;

        for (int i = 7; --i >= 0;) {
            imgTrakP[i] = null;
        }
        imgTrakP[7] = null;

        imgPlayers = null;
        imgTrakP = null;

        TEXT_SCORE = null;
        TEXT_TIPS_TITLE = null;
        for (int i = TIPS_NUM; --i >= 0;) {
            TEXT_TIPS[i] = null;
        }
        TEXT_EXIT = null;
        TEXT_BONUS = null;
        TEXT_PAUSE = null;

        imgParticles = null;
        imgPointer = null;
        imgTips = null;
        imgNumTitle = null;
        imgTrak = null;
        imgTrack = null;
        imgQuit = null;
        imgGameOver = null;
        imgCloude = null;
        imgBack = null;
        imgHillSmall = null;
        imgHillMedium = null;
        imgHillBig = null;
        imgDirt = null;
        imgJunk = null;
        imgStartLights = null;
        imgInterface = null;
        imgHeat = null;
        imgLightRed = null;
        imgFinish = null;
        currHillImg = null;

        System.gc();
        Screen.isGame = false;
    }

    // все константы
    final static int OBJECT_NULL = 0,
            OBJECT_JUNK = 10,
            OBJECT_ENEMY = 9,
            OBJECT_DIRT = 8,
            OBJECT_HILL = 7,
            OBJECT_SU = 1,
            OBJECT_SD = 4,
            OBJECT_MU = 2,
            OBJECT_MD = 5,
            OBJECT_BU = 3,
            OBJECT_BD = 6,
            OBJECT_ERROR = 500, // запредельное облако
            MAX_ROBOTS = 7,
            HALF_MAX_ROBOTS = 4,
            MOTOR_HEIGHT = 30,
            MOTOR_DELTA_HEIGHT = 7,
            OBSTACLE_HEIGHT = 38,
            STATUS_FINISH = -1,
            STATUS_FORWARD = 0,
            STATUS_ACCELERATE = 1,
            STATUS_BRAKE = 2,
            STATUS_LEFT = 3,
            STATUS_RIGHT = 4,
            STATUS_JUMP = 5,
            STATUS_CRASH = 6,
            STATUS_UP = 9,
            ROAD_HEIGHT =18,
            ROAD_CENTER = 9,
            TRIBUNE_HEIGHT = 42,
            TRACE_HEIGHT = 112;

    /**
     * Lane centre y for lanes 0 to 3: 51, 69, 87, 105, the targets of robot steering.
     */
    final static int[] Y_ROAD = {
        TRIBUNE_HEIGHT + ROAD_HEIGHT - ROAD_CENTER, 
        TRIBUNE_HEIGHT + ROAD_HEIGHT * 2 - ROAD_CENTER, 
        TRIBUNE_HEIGHT + ROAD_HEIGHT * 3 - ROAD_CENTER, 
        TRIBUNE_HEIGHT + ROAD_HEIGHT * 4 - ROAD_CENTER
    };

    /**
     * y is the player's lane position, from which the lane is (y - 38)/18; hillType is the hill
     * being climbed or jumped, 1 to 3; maxCells is the last track cell index.
     */
    static int status = Game.STATUS_FORWARD,
            stady = 0,
            y,
            hillType,
            maxCells;

    // глобальные
    static Image currentImage = null;
    static boolean showPause = false;
    /**
     * busy marks a player manoeuvre (climb, jump, crash, brake after landing, finish), wasCrash
     * the post-crash blink, and accelerated that turbo is held.
     */
    static boolean busy = false,
            wasCrash = false,
            acceleratedRestricted, // нельзя выжать газ
            accelerated;
    /**
     * Player jump state: jumpYBegin is the take-off height, jumpXBegin the ramp or take-off x,
     * upXBegin where the current climb began, jumpY the current height, and jumpCount the
     * post-landing brake frames.
     */
    static int jumpMode,
            jumpCount,
            jumpYBegin,
            jumpXBegin,
            upXBegin,
            jumpY;

    // фазы состояния
    final static int STADY_RESET = 10,
            STADY_RUNNING = 0,
            STADY_HAND = 1,
            STADY_SVETOFOR = 2;
    static boolean doIntro;
    static int introStady,
            introCount;
    /**
     * Intro stop positions per rider, in fixed point.
     */
    static int[] targetX;
    final static int COUNT_SIN_TABLE = 20;
    final static int[] SIN_TABLE_20 = {0,78,156,233,309,382,453,522,587,649,707,760,809,852,891,923,951,972,987,996};
    final static int[] SIN_TABLE = {0, 52, 104, 156, 207, 258, 309, 358, 406, 453, 499, 544, 587, 629, 669, 707,
        743, 777, 809, 838, 866, 891, 913, 933, 951, 965, 978, 987, 994, 998, 1000, 998, 994, 987, 978,
        965, 951, 933, 913, 891, 866, 838, 809, 777, 743, 707, 669, 629, 587, 544, 500, 453, 406, 358, 309, 258, 207, 156, 104, 52,52};
    final static int[] COS_TABLE = {-998,-994,-987,-978,-965,-951,-933,-913,-891,-866,-848,-809,-777,-743,-707,-669,-629,-587,-544,-499,-453,-406,-358,-309,-258,-207,-156,-104,-52,2,52,104,156,207,258,309,358,406,453,500,544,587,629,669,707,743,777,809,838,866,891,913,933,951,965,978,987,994,998,1000,1000};

    /**
     * startTime is set when the GO sound plays; loadImages resets all three.
     */
    static int mins = 0;
    static int secs = 0;
    static long startTime = 0;
}
