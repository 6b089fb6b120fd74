/*
 * Runs one business day of the cake-shop game for a Java ME lcdui paint loop. startDay builds the
 * day's customer schedule from GameState, loads images and starts the screen manager. After that,
 * paint is called once per frame and, while refreshFlag is set, first advances the simulation
 * through updateDay. screenState chooses which overlay is drawn and which keys are read, and phase
 * switches between serving seated customers and a cooking rhythm screen, where a marker sweeps the
 * pot rim and each press must match a step number from the GameData tables. The day closes through
 * the report, settleDay or finishDay, which write results back to GameState, drop images and hand
 * control to CakeShopScreen.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * There is a single shared instance, obtained through getInstance. Per-day state lives in its
 * fields and is reset by initialize each time startDay runs, so no field value carries over
 * between days unless initialize leaves it alone (expenses, for example, is zeroed there before
 * setupDay adds to it).
 */
public class CakeShopCanvas {

    /**
     * When true, any counted press in paintCookingGauge is scored as a perfect hit and fills
     * progress to the recipe's total step count. It starts false and nothing in this class sets
     * it.
     */
    private boolean autoPlay = false;

    /**
     * Column 2 grows by one per updateDay call while the customer is not the one being cooked for.
     * At 15 the customer is placed on a seat, and at 430 an unserved customer leaves angry. Column
     * 3 is a bubble timer that runs from 1 until it passes 20; the bubble then closes, and a
     * customer with a result in column 5 leaves.
     */
    private int[][] customerState;//[12][7] 0 x坐标,1 y坐标,2 等待帧数,3 气泡计时,4 气泡状态,5 点餐结果(1成功,2失败),6 保留
    /**
     * Index 2 counts frames in the current state. paintWaiter returns the waiter to state 2 once
     * it passes 20 in state 0 or 40 in state 1.
     */
    private int[] waiterPosition;// 0 当前x坐标,1 当前y坐标,2 计时,3 状态(0走向客人,1送餐,2回原位)

    private Image[] backgroundImages;

    private Image[] kitchenImages;

    /**
     * Rows are customer types 0 to 6, matching the seven rows of cakeOffsets. loadImages fills all
     * three parts, from files named after the type and part.
     */
    private Image[][] cakeImages;//[类型][0]身体,[1]行走,[2]坐下

    private Image[] itemImages;

    /**
     * Entries 0 to 11 come from the num2_ files. In paintStatusBar, entry 10 follows the money
     * digits and entry 11 is drawn between digit groups. Entries 12 and 13 are loaded from their
     * own files and used by the inventory and page indicator.
     */
    private Image[] numberImages;//[0-9]数字,[12],[13]

    private Image[] lowerImages;

    private Image waiterImage;//服务员图片

    private Image[] dayImages;

    private Image[] nameImages;

    private Image[] textImages;

    /**
     * Indexed by cake type, so levelIndex and ingredient ids select from it directly.
     * paintCustomerOrder also draws entries 12 to 14 as the stage picture, chosen as stage + 11
     * for stages 1 to 3.
     */
    private Image[] cookImages;//[0-14]蛋糕,[15]未知蛋糕

    private Image[] gameOverImages;

    /**
     * Entry 0 is the bobbing mark shown at medium patience. Entries 1 to 4 go on the four corners
     * of a seat panel once patience is in its last third.
     */
    private Image[] effectImages;//特效图片

    private Image[] tipImages;

    private Image[] uiImages;

    private Image[] arrowImages;

    private Image[] comboImages;

    /**
     * Entry 0 is drawn over a step slot marked as passed in comboFlagArray, and entry 1 over a
     * slot marked as failed.
     */
    private Image[] oxImages;

    //***************游戏变量**********************

    protected byte phase = 0;//阶段， 0为服务客人，1为做蛋糕
    /**
     * Index into rimPoints for the sweep marker while cooking, from 0 to 56. paintReaction may set
     * it to 64 so that updateDay's greater-than-56 test ends the current sweep on the next update.
     */
    private byte frameCounter = 0;

    /**
     * Set by handleKey and cleared at the end of every paint call, so each key press is seen by
     * the handlers of one frame only. Handlers test it by command value, for example 5 or 15 as
     * confirm.
     */
    public int pendingAction;//按键动作
    /**
     * Score for the order being cooked. It goes up by one per accepted hit and down by one per
     * miss or wrong key, and paintCookingGauge clamps it to 0 through the sum of the three stage
     * step counts.
     */
    private int progress;
    /**
     * Position within the current stage's seven-entry block of the step the gauge is waiting for.
     * It moves on when the marker passes the end of that step's window.
     */
    private int slotIndex = 0;
    private boolean running = true;
    public boolean refreshFlag = false;
    private int frameTickA = 0;
    private int idleTicks = 0;
    /**
     * While true, presses on the cooking screen are ignored. It is set during the step reveal,
     * after a press for the current slot, and after the last slot. It is cleared when the marker
     * leaves a slot's window, so each slot accepts at most one press.
     */
    private boolean moving = false;
    /**
     * True from a customer's arrival frame until updateCustomer removes them after their result
     * bubble. paintCakes and updateDay only touch active customers.
     */
    private boolean[] customerActive;
    private GameState gameState;
    private MusicPlayer musicPlayer;

    private Random random;

    /**
     * setupDay fills each row at random: type 0 to 5 (0 to 6 from level 4 on), seat 0 to 3, cake 0
     * to typeCount - 1, and an arrival frame (the first at 30, each later one 140 to 230 frames
     * after the previous). The hint offset is 0 to 19 and becomes the column into cookMasks.
     */
    protected int[][] customerSpecs;//客人(0 类型,1 座位,2 蛋糕种类,3 到店时间,4 提示偏移)
    /**
     * Number of rows in customerSpecs. It comes from happiness in setupDay, is 5 on level 13 and 2
     * in the tutorial.
     */
    protected int customerCount;

    /**
     * Frame count of the day, advanced by updateDay while refreshFlag is set. Blink timers, the
     * serving reveal pace and the three lighting periods in paintShop all read it. The tutorial
     * script in paintHint also moves it directly.
     */
    public int gameTime = 0;//记录一天时间
    private int elapsedTicks = 0;
    /**
     * Number of recipe steps already revealed on the rim in the current stage. paintCustomerOrder
     * raises it, one every other frame, until it reaches the stage's step count.
     */
    protected int serveTicks = 0;
    /**
     * True while the steps of a stage are still being revealed. paintCustomerOrder clears it and
     * sets orderDone when the reveal completes, and updateDay sets it again when the sweep ends.
     */
    protected boolean waitingForCustomer = true;
    protected boolean orderDone = false;//当前订单完成
    /**
     * Current stage of the recipe, from 1 to 3. Expressions such as (stage - 1) * 7 use it to pick
     * that stage's seven-entry block in the GameData sequence tables.
     */
    protected int stage;
    /**
     * Cake type of the order being made, set when an order is accepted in paintCustomers. It is
     * the row into the sequence tables and the index for cook and name images.
     */
    private int levelIndex;
    protected int matchCount;
    private byte faceIndex;
    private int originX;
    private int originY;
    /**
     * Starts as the stored happiness, goes up by 2 per served customer and down by 2 per penalty.
     * It also set the day's customer count before play began, and settleDay writes it back.
     */
    private int progressPoints;
    /**
     * Goal flags for the day. Level 4 uses only entry 0 (the type-6 customer served) and level 13
     * uses five entries, one per served customer. Other levels use the array from buildSlots,
     * whose length is the divisor for progress percentages.
     */
    private byte[] ingredientFlags;

    private byte spareByte;

    /**
     * Read from gameState.getStep(). It selects the menu text, the cake variety, the cookMasks row
     * and the goal rules, with levels 4 and 13 handled as special cases throughout.
     */
    private byte shopLevel;
    /**
     * A byte that receives the day's fixed cost in setupDay and a per-order cost for each accepted
     * order. settleDay subtracts it from profit.
     */
    private byte expenses;

    final int baseSlot = 0;
    final int secondSlot = 1;
    final int modeOne = 1;
    final int stateOne = 1;
    final int flagOne = 1;
    final byte modeZero = 0;
    final byte typeOne = 1;
    final byte typeTwo = 2;
    final byte typeThree = 3;
    final byte typeFour = 4;

    final int idxZero = 0;
    final int idxOne = 1;
    final int idxTwo = 2;
    final int idxThree = 3;

    final int idxFour = 4;
    final int idxFive = 5;
    final int idxSix = 6;

    final int pageSize = 28;
    final int rowCount = 2;
    final int colCount = 4;

    final int maxRows = 6;
    final int waiterHomeY = 46;
    final int defaultDelay = 15;
    final int maxSlots = 14;

    final int maxTimer = 77;
    final int byteMask = 127;
    final int rowsVisible = 4;
    final int tableOffset = 140;

    final byte endTick = 56;

    /**
     * Fifty-seven offsets from the pot origin (cursorX, cursorY), one per frameCounter value, in
     * sweep order. sequenceTableC entries pick points on it as step positions. paintCustomerOrder
     * groups indices in blocks of 15 to decide which way a step icon is pushed off the rim.
     */
    private final int[][] rimPoints
            = {{30, 0}, {33, 0}, {36, 1}, {39, 2}, {41, 3},
            {44, 5}, {46, 6}, {48, 8}, {50, 10}, {53, 15},
            {54, 18}, {55, 20}, {56, 23}, {56, 26}, {56, 28},
            {56, 31}, {55, 34}, {55, 37}, {52, 42}, {51, 44},
            {49, 46}, {47, 48}, {45, 50}, {43, 52}, {40, 53},
            {38, 54}, {35, 55}, {30, 56}, {27, 56},
            {24, 56}, {21, 55}, {19, 54}, {16, 53}, {13, 52},
            {11, 50}, {9, 49}, {5, 44}, {4, 42}, {2, 40},
            {1, 37}, {1, 34}, {0, 31}, {0, 29},
            {0, 26}, {0, 23}, {2, 18}, {3, 15},
            {5, 13}, {6, 10}, {8, 8}, {10, 7},
            {12, 5}, {15, 3}, {17, 2}, {23, 1},
            {25, 0}, {28, 0}};//锅边框的位子

    final int seatRadius = 15;
    final int startDelay = 30;
    final int lowIndex = 0;
    final int highIndex = 1;
    final int zeroIndex = 0;
    final int oneIndex = 1;
    final int twoIndex = 2;
    final int unitStep = 1;
    final int stepTwo = 2;
    final int stepThree = 3;
    final int slotHeight = 20;
    final int cardHeight = 20;
    final byte noneType = 0;

    final byte typeIndexOne = 1;

    private GameScreen screenManager;

    private int screenWidth;
    private int screenHeight;
    /**
     * Copied from gameState.getStage(). It sets frostingColor, the success threshold (reputation +
     * 1) / 2 used when an order completes, the marker in paintProgressBar, and the digit image
     * loaded for the status bar.
     */
    private byte reputation;
    /**
     * Copied from stamina. penalize adds 20 per failure, and a failure that would bring it to 100
     * or more ends the game instead.
     */
    private byte pressure;
    private boolean[] ingredientsUsed;
    /**
     * Set only by setupDay mode 2. It skips the day title, runs paintHint every frame, and makes
     * handleKey drop all keys but confirm while the hint box is visible.
     */
    private boolean tutorial;
    /**
     * Index of the customer whose order opens the mixing conversation in paintCustomers instead of
     * going straight to cooking.
     */
    private byte focusCustomer;
    /**
     * Start index into titleStrings for the mixing conversation. setupDay sets it to the sum of
     * the first recipeStep ingredientCounts, which is a multiple of 8.
     */
    private byte recipeOffset;
    final byte maxIngredients = 8;
    /**
     * Lines per mixing conversation. paintMixing shows two lines per page, so each conversation
     * has 8 / 2 = 4 pages before its outcome applies.
     */
    final byte[] ingredientCounts = {8, 8, 8, 8, 8, 8, 8, 8};
    /**
     * Chosen in setupDay: 3 to 7 when the focus customer is not type 6, 0 to 2 otherwise. Value 3
     * adds one of each unlocked ingredient, value 4 adds 100 to profit, and other values only lead
     * to cooking.
     */
    private byte recipeStep;
    /**
     * Once true, paint shows only the end screen, and handleKey lets commands 16 and 19 through to
     * it.
     */
    private boolean dayEnded;

    /**
     * Eight conversations of eight lines each. paintMixing reads two lines per page, starting at
     * recipeOffset and stepping by mixStep.
     */
    final String[] titleStrings = {
        "给我一个豆包", "", "对不起，妈妈", "只有蛋糕...", "好了！", "这可不行..",
        "偿偿...", "这个...",
        "店铺里", "怎么没有人", "妈妈，你来了？", " ",
        "这还了得，你想", "这样就结婚？",
        "请不要担心", "我有信心",
        "星期天", "给你找个对象？", "什么啊？除了真",
        "贤我不考虑别人",
        "别当真", "随便问问..", "妈妈..",
        "开这种玩笑.", "知道你忙",
        "给你准备了材料", "你就这模样",
        "去市场了？",
        "我有的是办法",
        "哈哈",
        "哇，爸爸", "你真厉害～",
        "这是100元", "好好利用",
        "这个是给我", "的零花钱么？",
        "这个是我过去", "的小金库",
        "怪不得..昨晚",
        "看到小猪..", "怎么看不到", "我那姑爷？",
        "三植为什么", "在这里？",
        "是吗？", "摸头", "啊,.啊;", "",
        "昨天是不是吃完", "拉面睡的？",
        "", "怎么了？", "你的脸像十五的", "月亮..",
        "爸爸", "",
        "你妈", "还好吗？",
        "还是老样子…", "",
        "好好照顾", "你妈妈",
        "放心吧", "爸爸."
    };
    /**
     * Counts customers currently in the shop: one more on arrival, one fewer when a customer
     * leaves. updateDay postpones new arrivals while it is 4 or more, and stateServing falls back
     * to stateIdle when it reaches 0.
     */
    private int comboCount = 0;
    final int cookTimeLimit = 430;
    /**
     * Money earned today, added by serveCustomer, endDayEarly and the mixing outcome. The status
     * bar shows the stored money plus this. settleDay subtracts expenses before storing it.
     */
    private int profit;
    /**
     * Customer whose order is being cooked, or 25 when none. updateCustomer does not advance that
     * customer's patience, so they cannot leave while being cooked for.
     */
    private byte currentCustomer;
    /**
     * Frame after which the day may end: the last arrival plus 430, capped at 2300.
     */
    private int dayLimit;
    private boolean dayEnded2Unused;
    /**
     * Frames spent continuously in stateIdle. updateDay only ends the day after 25 such frames.
     */
    private int satisfiedStreak;
    protected int[] seatOccupant;//4个座位上的客人编号，20为空

    private boolean hasCombo = false;
    /**
     * Seat 0 to 3 chosen for serving or cooking. The value 5 means no seat, and it must be a real
     * seat before seatOccupant[selectedSeat] is read.
     */
    private int selectedSeat = 5;

    final byte customerTypeTwo = 2;

    final byte customerTypeThree = 3;

    final byte customerTypeZero = 0;
    final byte customerTypeOne = 1;
    final byte customerTypeFour = 2;
    final byte customerTypeFive = 3;
    final byte noneOrder = 0;
    final byte orderOne = 1;

    final byte orderTwo = 2;

    final byte orderThree = 3;

    /**
     * Thirteen two-line entries, one per shopLevel, read at index (shopLevel - 1) * 2 by the day
     * title and by page 1 of the inventory.
     */
    final String[] menuStrings
            = {"出售鲜稀奶油", "干酪、玛德琳",
                "出售三个", "提拉米苏蛋糕",
                "约会是最好的", "解压方法",
                "一定完成", "罗社长的订单！",
                "出售三个", "奥利奥巧克力",
                "出售三个", "巧克力小甜饼",
                "出售三个", "巧克力花",
                "出售三个", "巧克力饼干",
                "出售三个", "摩卡咖啡蛋糕",
                "出售三个", "巧克力圆饼",
                "出售三个", "白巧克力",
                "出售三个", "芒果慕思蛋糕",
                "通过罗社长的", "五次测试"};

    final byte menuSize = 11;

    //提示信息
    final String[] hintStrings
            = {"-压力-", "压力积累太多",
                "三顺会因疲劳", "无法工作",
                "-声望-", "照顾好顾客",
                "声望会提高", "顾客也会增加",
                "-选择顾客-", "如果顾客生气",
                "顾客出去之前", "要得到订单",
                "-成功-", "只有超过成功",
                "线顾客才会满", "意",
                "-真贤-", "通过与真贤的",
                "约会可以消除", "压力",
                "-蛋糕制作-", "通过揉面-烤",
                "箱-装点然后", "制作出蛋糕",
                "-饼干制作-", "通过揉面-烤",
                "箱然后制作出", "美味饼干",
                "-巧克力制作-", "通过揉面-烤",
                "箱然后制作出", "美味饼干",
                "-提示数字-", "料理中的数字",
                "等级越高就会", "越少",
                "-消息窗口-", "按*键就可以",
                "随时查看蛋糕",
                "的材料和目标",
                "-连击-", "连续5次以上",
                "漂亮的点击就", "可以增加材料"};
    /**
     * Scratch string shared by several painters for the line currently being drawn. It is not read
     * between frames.
     */
    public String currentText;
    /**
     * Frames since the current overlay appeared, capped at 20. Overlays accept confirm only after
     * it passes 5 (2 for the tip page), so a key held from the previous screen does not skip the
     * new one.
     */
    private byte textTimer;
    /**
     * Frame counter for report-style screens. It drives the staggered lines of the report, the
     * auto-close of the completion panel at 100, and the blinking on the inventory and end
     * screens.
     */
    public int reportTicks;
    /**
     * Besides the named constants, three literal values are used: 18 for the inventory window, 20
     * for the end screen and 25 for the game-over panel.
     */
    public byte screenState;
    final byte stateDayTitle = 1;

    final byte stateIdle = 2;
    final byte stateServing = 3;
    final byte stateCooking = 4;
    final byte stateDayOver = 5;
    final byte stateReport = 10;
    final byte stateNoIngredients = 6;
    final byte stateComplete = 12;

    final byte stateMixing = 22;
    final byte stateRecipeTips = 29;
    final byte stateStats = 37;

    /**
     * Animation frame for the mixing and tip screens, wrapping to 0 after 120. Its remainder
     * modulo 4 or 8 picks the blink frames.
     */
    private byte mixFrame;
    /**
     * Page of the current mixing conversation. Even pages draw one speaker and odd pages the
     * other, and the conversation ends when it reaches ingredientCounts[recipeStep] / 2.
     */
    private byte mixStep;
    /**
     * Derived from reputation in setupDay. Values 0 to 4 pick the swatch colour painted in the
     * shop, the report and the mixing scene, and other values leave the previous colour set.
     */
    private byte frostingColor;

    /**
     * Count of tutorial confirm presses. Specific counts (4, 5, 10 to 13) open or close the hint
     * box and pause or resume the simulation.
     */
    private byte dialogStep;
    /**
     * Pair index into hintLines for the tutorial box. At 14 the script may restart, and at 16 the
     * tutorial day ends.
     */
    private byte dialogIndex;
    /**
     * True while the tutorial hint box is hidden and normal play runs. handleKey lets all keys
     * through only then.
     */
    private boolean dialogOpen;

    /**
     * Inventory page, 1 to 4. Left and right wrap between 4 and 1, and closing resets it to 1.
     */
    public byte shopMenuItem;
    /**
     * screenState at the end of the last paint outside the inventory. Closing the inventory
     * restores it.
     */
    public byte lastScreenState;

    /**
     * Frames the no-ingredients box has been shown.
     */
    private byte waitTickCount;
    /**
     * Set when the player picks the second option on the end screen. paintIntro then shows the
     * encouragement panel, and confirm goes to finishDay.
     */
    private boolean shopOpen;
    /**
     * Reaction shown after a press: 0 miss or wrong key, 1 near hit, 2 exact hit, 3 nothing, 4
     * combo counter. paintReaction returns it to 3 after four frames.
     */
    private byte cookPhase;
    /**
     * Frame counter for the reaction image currently shown.
     */
    private byte cookSubFrame;
    private String currentMessage;

    /**
     * One row per customer type, indexed like cakeImages.
     */
    final byte[][] cakeOffsets
            = {{2, 1}, {0, 0}, {4, 4}, {1, 1},
        {3, 3}, {3, 3},
        {4, 4}, //[0]行走图的偏移量，[1]坐下图的偏移量
    };

    final byte cookOne = 1;
    final byte cookZero = 0;
    final byte cookTwenty = 20;
    /**
     * One row per cake type (levelIndex). It holds two zero-based item indices that are drawn as
     * item image 19 instead when the customer is type 6 and the level is not 13.
     */
    final byte specialCakeTypes[][]
            = {{2, 4},
            {7, 10},
            {8, 10},
            {14, 15},
            {15, 16},
            {8, 9},
            {2, 4},
            {8, 9},
            {7, 9},
            {2, 4},
            {14, 16},
            {14, 16}
    };

    /**
     * Origin of the pot rim coordinates relative to originX and originY. initialize sets it to
     * (32, 66), and rimPoints offsets are added to it.
     */
    private byte cursorX;
    private byte cursorY;
    //每一位表示对应步骤是否隐藏数字
    final int[][] cookMasks = {
        {0x02, 0x10, 0x04, 0x20,
            0x01, 0x08, 0x20, 0x02,
            0x08, 0x10, 0x01, 0x04,
            0x20, 0x10, 0x01, 0x08,
            0x04, 0x20, 0x04, 0x10},
        {0x11, 0x06, 0x24, 0x18,
            0x05, 0x12, 0x30, 0x09,
            0x14, 0x0C, 0x21, 0x28,
            0x03, 0x14, 0x11, 0x30,
            0x05, 0x0C, 0x06, 0x18
        },
        {0x15, 0x26, 0x1C, 0x31,
            0x0B, 0x13, 0x2C, 0x07,
            0x2A, 0x29, 0x0E, 0x32,
            0x16, 0x38, 0x19, 0x0D,
            0x23, 0x25, 0x1A, 0x34},
        {0x35, 0x1B, 0x0F, 0x3A,
            0x2B, 0x1E, 0x27, 0x33,
            0x17, 0x39, 0x1D, 0x0F,
            0x36, 0x2D, 0x1B, 0x2B,
            0x2E, 0x17, 0x35, 0x3A}};

    /**
     * Column into cookMasks: the customer's hint offset plus stage, set to 0 once it passes 19.
     * For example, offset 18 with stage 2 gives 20, which becomes 0.
     */
    byte cookIndex;
    /**
     * Row into cookMasks: 0 for level 2, 1 for level 4, 2 for level 5 and 3 for level 6. Other
     * levels keep whatever value it already had (0 on a fresh instance), and level 1 shows every
     * number regardless.
     */
    byte cookMaskRow;
    final byte bonusTwo = 2, bonusNegTwo = -2, bonusTwenty = 20;
    private boolean gaugeStop;
    private boolean aborted;
    final int cakeTypeTwo = 2;
    final int cakeTypeTwoB = 2;

    /**
     * Consecutive exact hits. A near hit, a miss or a wrong key resets it, and five or more awards
     * an extra ingredient when the combo display ends.
     */
    private byte comboStreak;
    /**
     * One mark per step of the current stage, indexed by step number minus 1: 0 unmarked, 1
     * passed, 2 failed. It is cleared when a stage or order ends.
     */
    private byte[] comboFlagArray;

    /**
     * Score of the last completed order, on the 0 to 5 scale computed in updateDay.
     */
    int lastRevenue;
    /**
     * Weekday 0 to 6 from the day number. Only that day's image is loaded.
     */
    int weekdayIndex;

    final int centerOffset = 95;
    final byte twentyTicks = 20;
    final byte twentyFive = 25;
    final byte eighteen = 18;

    private boolean paid;

    private int bonusStart = 0;

    private boolean closed;
    private String[] hintLines;
    private int marginLeft;
    private int marginTop;

    /**
     * Holds the single instance created by getInstance.
     */
    private static CakeShopCanvas instance = null;

    /**
     * Only fetches the screen manager. Every per-day field is set later by initialize and
     * setupDay.
     */
    private CakeShopCanvas() {
        screenManager = GameScreen.getInstance();
    }

    /**
     * Creates the instance on first use. There is no locking, so it must be called from one
     * thread.
     */
    public static CakeShopCanvas getInstance() {
        if (instance == null) {
            instance = new CakeShopCanvas();
        }

        return instance;

    }

    /**
     * initialize must run before setupDay because setupDay writes into the arrays and uses the
     * Random that initialize creates. Mode 0 loads only the images the inventory pages need and
     * does not start the screen manager. Any other mode loads all images and starts it.
     */
    public void startDay(byte initMode) {
        gameState = GameState.getInstance();
        initialize();
        setupDay(initMode);
        if (initMode == 0) {
            loadBasicImages();
            return;
        }
        loadImages();
        screenManager.start();
    }

    /**
     * Builds the day from GameState: the customer count, the level rules, a random customer table
     * with some guarantees, the seat and waiter reset, the day length and the customer who
     * triggers the mixing conversation. Mode 2 makes it the two-customer tutorial.
     */
    public void setupDay(byte setupMode) {
        weekdayIndex = (gameState.getDay() - 1) % 7;
        int range = 0;
        progressPoints = gameState.getHappiness();
        // For example, happiness 45 gives 45 / 20 + 5 = 7 customers, and happiness 0 gives 5.
        customerCount = (progressPoints / 20 + 5);//设置客人数
        shopLevel = gameState.getStep();
        if (2 == shopLevel) {
            cookMaskRow = 0;
        } else if (4 == shopLevel) {
            cookMaskRow = 1;
        } else if (5 == shopLevel) {
            cookMaskRow = 2;
        } else if (6 == shopLevel) {
            cookMaskRow = 3;
        }

        pressure = gameState.getStamina();

        reputation = gameState.getStage();

        // For example, reputation 5 gives (6 / 2) - 1 = 2 and reputation 1 gives 0. Reputation 0
        // gives -1, which matches no colour case.
        frostingColor = (byte) ((reputation + 1) / 2 - 1);
        // Column 0 of the helper's stepRewards row is a daily cost. serveCustomer adds column 1 of
        // the same row to profit for each served customer.
        expenses += GameData.stepRewards[gameState.getSelectedItem()][0];
        byte typeCount;
        // typeCount bounds the random cake choice. Levels 3 and 4 build goal slots as if for level
        // 5, and level 4 then clears entry 0 so its goal starts open.
        if (shopLevel == 1) {
            typeCount = 3;
            ingredientFlags = gameState.buildSlots(shopLevel);
            ingredientsUsed = gameState.getChecked();
        } else if (2 == shopLevel) {
            typeCount = 4;
            ingredientFlags = gameState.buildSlots(shopLevel);
            ingredientsUsed = gameState.getChecked();
        } else if (shopLevel == 3) {
            typeCount = 4;
            ingredientFlags = gameState.buildSlots((byte) 5);
            ingredientsUsed = gameState.getChecked();
        } else if (shopLevel == 4) {
            typeCount = 4;
            ingredientFlags = gameState.buildSlots((byte) 5);
            ingredientsUsed = gameState.getChecked();
            ingredientFlags[0] = 0;
        } else if (shopLevel == 13) {
            // Level 13 has five customers. The goal array is replaced with five zeros, so each
            // served customer fills one entry.
            typeCount = 12;
            customerCount = 5;
            ingredientFlags = gameState.buildSlots((byte) 5);
            ingredientsUsed = gameState.getChecked();
            ingredientFlags = new byte[5];
            ingredientFlags[0] = 0;
            ingredientFlags[1] = 0;
            ingredientFlags[2] = 0;
            ingredientFlags[3] = 0;
            ingredientFlags[4] = 0;
        } else {
            typeCount = shopLevel;
            ingredientFlags = gameState.buildSlots(shopLevel);
            ingredientsUsed = gameState.getChecked();
        }

        // Tutorial: two customers, and the hint text is loaded before the table is built.
        if (setupMode == 2) {
            customerCount = 2;
            tutorial = true;
            loadHints();
        }
        // Each field draws a fresh roll. Only the arrival field is computed from range instead of
        // taking roll % range.
        customerSpecs = new int[customerCount][5];
        for (int m = 0; m < customerCount; m++) {
            for (int n = 0; n < 5; n++) {
                int roll;
                // The roll is negated when negative so that the modulo gives a value from 0 to
                // range - 1.
                if ((roll = random.nextInt()) < 0) {
                    roll *= -1;
                }
                switch (n) {
                    case 0:
                        if (shopLevel >= 4) {
                            range = 7;
                        } else {
                            range = 6;
                        }
                        break;
                    case 1:
                        range = 4;
                        break;
                    case 2:
                        range = typeCount;
                        break;
                    case 3:
                        if (m == 0) {
                            range = 30;
                        } else {
                            // Each arrival is the previous one plus 140 to 230 frames in steps of
                            // 10. For example, 30 followed by a roll ending in 7 gives 30 + 140 +
                            // 70 = 240.
                            range = customerSpecs[m - 1][n] + 140 + roll % 10 * 10;
                        }
                        break;
                    case 4:
                        range = 20;
                        break;
                    default:
                        break;
                }
                int value;
                if (n == 3) {
                    value = range;
                } else {
                    value = roll % range;
                }
                customerSpecs[m][n] = value;
            }

        }

        // Level 4 needs at least one type-6 customer for its goal. If none was rolled, customer 2
        // becomes one, which relies on at least three customers.
        if (shopLevel == 4) {
            int found = 0;
            for (int i = 0; i < customerCount; i++) {
                if (customerSpecs[i][0] == 6) {
                    ++found;
                }
            }
            if (found == 0) {
                customerSpecs[2][0] = 6;
            }
        } else if (shopLevel == 13) {
            customerSpecs[0][0] = 6;
            customerSpecs[1][0] = 6;
            customerSpecs[2][0] = 6;
            customerSpecs[3][0] = 6;
            customerSpecs[4][0] = 6;
        } else if (shopLevel != 1) {
            matchCount = 0;
            for (int i = 0; i < customerCount; i++) {
                if (customerSpecs[i][2] == typeCount - 1) {
                    ++matchCount;
                }
            }
            if (matchCount == 0) {
                int randomValue;
                if ((randomValue = random.nextInt()) < 0) {
                    randomValue *= -1;
                }
                int customerIndex = randomValue % customerCount;
                customerSpecs[customerIndex][2] = typeCount - 1;
            }
        }

        // The tutorial puts both customers on seat 0 with the first on cake 0, and delays the
        // second to frame 500.
        if (setupMode == 2) {
            customerSpecs[0][1] = 0;
            customerSpecs[0][2] = 0;
            customerSpecs[1][1] = 0;
            customerSpecs[1][3] = 500;
        }

        if (shopLevel != 13) {
            //相邻客人的类型不重复
            boolean[] counts = {false, false, false, false, false, false, false};
            boolean found = false;
            // The window is the current customer and up to three before it, and counts marks which
            // types appear in it. On a repeat, the customer takes the lowest type missing from the
            // window. At most four of seven types can be marked, so one is always free and the
            // result is at most 4.
            for (int i = 0; i < customerCount; i++) {
                int limit;
                if (i < 3) {
                    limit = i;
                } else {
                    limit = 3;
                }
                for (int j = 0; j <= limit; j++) {
                    counts[customerSpecs[i - j][0]] = true;
                    if (j != 0 && customerSpecs[i][0] == customerSpecs[i - j][0]) {
                        found = true;
                    }
                }
                if (found) {
                    for (int k = 0; k < 7; k++) {
                        if (!counts[k]) {
                            customerSpecs[i][0] = k;
                            break;
                        }
                    }
                    found = false;
                }
                for (int k = 0; k < 7; k++) {
                    counts[k] = false;
                }
            }
        }

        // Clears the active flags from a previous day, since updateDay and paintCakes loop over
        // customerCount rows.
        for (int i = 0; i < customerCount; i++) {
            customerActive[i] = false;
        }
        // Starts the waiter in state 2. paintWaiter then moves it to the home position on the
        // first frame.
        waiterPosition[0] = 6;
        waiterPosition[1] = 46;
        waiterPosition[2] = 0;
        waiterPosition[3] = 2;

        // 20 marks a seat as empty throughout the class.
        for (int i = 0; i < 4; i++) {
            seatOccupant[i] = 20;
        }

        // For example, a last arrival at 1000 gives a limit of 1430, while any last arrival past
        // 1870 gives the 2300 cap.
        if (2300 > customerSpecs[customerCount - 1][3] + 430) {
            dayLimit = customerSpecs[customerCount - 1][3] + 430;
        } else {
            dayLimit = 2300;
        }

        int roll;
        if ((roll = random.nextInt()) < 0) {
            roll *= -1;
        }
        // On level 4 the conversation goes with the first type-6 customer. Elsewhere it goes with
        // a random customer.
        if (shopLevel == 4) {
            for (int i = 0; i < customerCount; i++) {
                if (customerSpecs[i][0] == 6) {
                    focusCustomer = (byte) i;
                    break;
                }
            }
        } else {
            focusCustomer = (byte) (roll % customerCount);
        }
        int total = 0;
        if (roll < 0) {
            roll *= -1;
        }
        // The recipe page choice depends on whether the focus customer is type 6: 3 + roll % 5
        // gives 3 to 7, otherwise roll % 3 gives 0 to 2.
        if (customerSpecs[focusCustomer][0] != 6) {
            int count = 3 + roll % 5;
            recipeStep = (byte) count;
            for (int i = 0; i < count; i++) {
                total += ingredientCounts[i];
            }
            // All counts are 8, so the offset is recipeStep * 8. For example, recipeStep 5 starts
            // at titleStrings entry 40.
            recipeOffset = (byte) total;
        } else {
            byte count = (byte) (roll % 3);

            recipeStep = count;
            for (int i = 0; i < count; i++) {
                total += ingredientCounts[i];
            }
            recipeOffset = (byte) total;
        }

        // Tutorial customers are numbered 0 and 1, so focus index 3 matches neither and the
        // tutorial never opens the mixing conversation.
        if (setupMode == 2) {
            focusCustomer = 3;
        }

    }

    /**
     * One simulation step, called from paint only while refreshFlag is set. It handles the end of
     * the day, arrivals, each active customer's update, the end of a cooking sweep with scoring,
     * and the automatic moves between stateIdle and stateServing.
     */
    public void updateDay() {
        // The day ends once stateIdle (no seated customer) has lasted 25 frames, and either the day
        // limit has passed or the last customer has been inside for more than 15 ticks. Reaching
        // stateDayOver freezes gameTime.
        if ((gameTime > dayLimit && screenState != stateCooking && satisfiedStreak >= 25) || (satisfiedStreak >= 25 && customerState[customerCount - 1][2] > 15)) {

            screenState = stateDayOver;
            refreshFlag = false;
        } else {
            ++gameTime;
        }
        // satisfiedStreak counts consecutive frames in stateIdle; any other state resets it to 0.
        if (screenState == stateIdle) {
            satisfiedStreak++;
        } else {
            satisfiedStreak = 0;
        }

        // A customer arrives when gameTime equals their arrival frame exactly, so a frame skipped
        // while refreshFlag was off would miss them. Postponing instead moves the frame forward so
        // the test can match later.
        for (int m = 0; m < customerCount; m++) {
            if (gameTime == customerSpecs[m][3]) {
                // With four or more customers inside, this arrival and every later one are pushed
                // back by 50 frames, which keeps the gaps between them.
                if (comboCount >= 4) {
                    for (int i = m; i < customerCount; i++) {
                        customerSpecs[i][3] = customerSpecs[i][3] + 50;
                    }
                } else {
                    // Arrival resets the customer's row to the entrance at (6, 46) with all timers
                    // and results cleared.
                    comboCount++;
                    customerActive[m] = true;
                    customerState[m][0] = 6;
                    customerState[m][1] = 46;
                    customerState[m][2] = 0;
                    customerState[m][3] = 0;
                    customerState[m][4] = 0;
                    customerState[m][5] = 0;
                    customerState[m][6] = 0;
                }
            }

            if (customerActive[m]) {
                updateCustomer((byte) m);
            }
        }

        if (phase == 1) {
            // In phase 1 the customer on the selected seat is the one being cooked for.
            // updateCustomer reads this field to freeze their patience.
            currentCustomer = (byte) seatOccupant[selectedSeat];
            if (orderDone) {
                // While orderDone is set, frameCounter moves one rim position per tick. Passing
                // 56, the last of the 57 points in rimPoints, ends the current stage.
                if (frameCounter > 56) {
                    frameCounter = 0;
                    // The next stage exists when the first entry of the next seven-entry block is
                    // nonzero. For example, at the end of stage 1 it checks index 7.
                    if (stage < 3 && GameData.sequenceTableA[levelIndex][stage * 7] != 0) {
                        stage++;
                        serveTicks = 0;
                        frameCounter = 0;
                        // Pass and fail marks are per stage, so they are cleared before the next
                        // stage's reveal.
                        for (byte i = 0; i < comboFlagArray.length; i++) {
                            comboFlagArray[i] = 0;
                        }
                    } else {
                        stage = 1;
                        phase = 0;
                        // Score on a 0 to 5 scale. For example, 9 good presses out of 12 steps
                        // gives 5 * 9 / 12 = 3, which succeeds when reputation is 3 (threshold 2)
                        // and fails when it is 9 (threshold 5).
                        int revenue = 5 * progress / (GameData.sequenceTableA[levelIndex][6] + GameData.sequenceTableA[levelIndex][13] + GameData.sequenceTableA[levelIndex][20]);
                        if (revenue < (reputation + 1) / 2) {
                            // Column 5 holds the result. updateCustomer acts on it once the
                            // customer's bubble timer is 0 by serving or penalizing, then removes
                            // the customer.
                            customerState[seatOccupant[selectedSeat]][5] = 2;
                        } else {
                            customerState[seatOccupant[selectedSeat]][5] = 1;
                        }
                        lastRevenue = revenue;
                        // The seat is freed right away, so the next selection below skips it.
                        seatOccupant[selectedSeat] = 20;

                        screenState = stateComplete;

                        slotIndex = 0;
                        comboStreak = 0;

                        for (byte i = 0; i < comboFlagArray.length; i++) {
                            comboFlagArray[i] = 0;
                        }

                        // Selects the first occupied seat, or 5 when every seat is empty.
                        for (int m = 0; m < 4; m++) {
                            if (seatOccupant[m] != 20) {
                                selectedSeat = m;
                                break;
                            }
                            selectedSeat = 5;
                        }
                    }
                    // Prepares for the next stage's reveal, or for the next order.
                    orderDone = false;
                    waitingForCustomer = true;
                    serveTicks = 0;
                    slotIndex = 0;

                } else {
                    frameCounter++;
                }
            }
        }
        // stateIdle moves to stateServing as soon as any seat is occupied, and stateServing falls
        // back to stateIdle when the shop is empty. Other states are left alone.
        if (screenState != stateDayTitle) {
            if (screenState == stateIdle) {
                for (int m = 0; m < 4; m++) {
                    if (seatOccupant[m] != 20) {
                        selectedSeat = m;
                        screenState = stateServing;
                        break;
                    }
                }
            } else if (screenState == stateServing) {
                if (comboCount == 0) {
                    screenState = stateIdle;
                }
            } else {
                byte state = screenState;
            }
        }

        // Command 17 opens the inventory window from any screen except cooking. paint keeps
        // lastScreenState so that closing returns here.
        if (screenState != stateCooking && pendingAction == 17) {
            screenState = 18;//查看消息窗口
        }

    }

    /**
     * Draws one panel per occupied seat: seats 0 and 2 on the left, 1 and 3 on the right, 0 and 1
     * on the top row, 2 and 3 on the bottom row. Each panel shows the customer's head over a
     * patience colour. In stateServing it also reads the arrow and confirm keys.
     */
    public void paintCustomers(Graphics g) {
        // Row 0 gives the left column x and top row y, row 1 the right column x and bottom row y.
        // All panels are 27 by 25.
        int[][] boxPositions = {{-27, 46, 27, 25}, {120, 115, 27, 25}};
        int currentSeats = 0;
        int shakeX;
        int shakeY;

        // The shake offset is 0 on frames where gameTime % 4 is 3 and 1 otherwise, so the anger
        // marks jitter.
        if (gameTime % 4 > 2) {
            shakeX = 0;
            shakeY = 0;
        } else {
            shakeX = 1;
            shakeY = 1;
        }

        for (int i = 0; i < 4; i++) {
            if (seatOccupant[i] != 20) {
                currentSeats++;
                int id = customerSpecs[seatOccupant[i]][0];
                int patience = customerState[seatOccupant[i]][2];
                switch (i) {
                    case 0:
                        // The selected seat's border alternates colour every frame while serving,
                        // and stays lit during cooking.
                        if (selectedSeat == i) {
                            if (screenState != stateCooking) {
                                if (gameTime % 2 == 0) {
                                    g.setColor(0xff55);
                                } else {
                                    g.setColor(0x55);
                                }
                            } else {
                                g.setColor(0xff55);
                            }
                        } else {
                            g.setColor(0x55);
                        }

                        g.fillRect(originX + boxPositions[0][0], originY + boxPositions[0][1], boxPositions[0][2], boxPositions[0][3]);
                        int centerX = boxPositions[0][0] + boxPositions[0][2] / 2;
                        int centerY = boxPositions[0][1] + boxPositions[0][3] / 2;
                        // 143 and 286 split the 430-frame patience into thirds: green, then a
                        // middle colour with a bobbing mark, then red with four corner marks. For
                        // example, patience 200 is in the middle band.
                        if (patience < 143) {
                            g.setColor(0x49aa);//绿色
                            g.fillRect(originX + boxPositions[0][0] + 2, originY + boxPositions[0][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + centerX, originY + centerY, Graphics.VCENTER | Graphics.HCENTER);

                        } else if (patience < 286) {
                            g.setColor(0xb60055);
                            g.fillRect(originX + boxPositions[0][0] + 2, originY + boxPositions[0][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + centerX, originY + centerY, Graphics.VCENTER | Graphics.HCENTER);
                            if (gameTime % 4 > 2) {
                                g.drawImage(effectImages[0], originX + boxPositions[0][0] + 7, originY + boxPositions[0][1] + 5, 20);
                            } else {
                                g.drawImage(effectImages[0], originX + boxPositions[0][0] + 7, originY + boxPositions[0][1] + 6, 20);
                            }

                        } else {
                            g.setColor(0xff0000);
                            g.fillRect(originX + boxPositions[0][0] + 2, originY + boxPositions[0][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + centerX, originY + centerY, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(effectImages[1], originX + boxPositions[0][0] + 1 + shakeX, originY + boxPositions[0][1] + 2 + shakeY, 20);
                            g.drawImage(effectImages[2], originX + boxPositions[0][0] + boxPositions[0][2] - 3 - shakeX, originY + boxPositions[0][1] + 2 + shakeY, 20);
                            g.drawImage(effectImages[3], originX + boxPositions[0][0] + 1 + shakeX, originY + boxPositions[0][1] + boxPositions[0][3] - 3 - shakeY, 20);
                            g.drawImage(effectImages[4], originX + boxPositions[0][0] + boxPositions[0][2] - 3 - shakeX, originY + boxPositions[0][1] + boxPositions[0][3] - 3 - shakeY, 20);

                        }
                        break;
                    case 1:
                        if (selectedSeat == i) {
                            if (screenState != stateCooking) {
                                if (gameTime % 2 == 0) {
                                    g.setColor(0xff55);
                                } else {
                                    g.setColor(0x55);
                                }
                            } else {
                                g.setColor(0xff55);
                            }
                        } else {
                            g.setColor(0x55);
                        }

                        g.fillRect(originX + boxPositions[1][0], originY + boxPositions[0][1], boxPositions[0][2], boxPositions[0][3]);
                        int label3 = boxPositions[1][0] + boxPositions[0][2] / 2;
                        int label4 = boxPositions[0][1] + boxPositions[0][3] / 2;
                        if (patience < 143) {
                            g.setColor(0x49aa);//绿色
                            g.fillRect(originX + boxPositions[1][0] + 2, originY + boxPositions[0][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label3, originY + label4, Graphics.VCENTER | Graphics.HCENTER);

                        } else if (patience < 286) {
                            g.setColor(0xb60055);
                            g.fillRect(originX + boxPositions[1][0] + 2, originY + boxPositions[0][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label3, originY + label4, Graphics.VCENTER | Graphics.HCENTER);
                            if (gameTime % 4 > 2) {
                                g.drawImage(effectImages[0], originX + boxPositions[1][0] + 7, originY + boxPositions[0][1] + 5, 20);
                            } else {
                                g.drawImage(effectImages[0], originX + boxPositions[1][0] + 7, originY + boxPositions[0][1] + 6, 20);
                            }
                        } else {
                            g.setColor(0xff0000);
                            g.fillRect(originX + boxPositions[1][0] + 2, originY + boxPositions[0][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label3, originY + label4, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(effectImages[1], originX + boxPositions[1][0] + 1 + shakeX, originY + boxPositions[0][1] + 2 + shakeY, 20);
                            g.drawImage(effectImages[2], originX + boxPositions[1][0] + boxPositions[0][2] - 3 - shakeX, originY + boxPositions[0][1] + 2 + shakeY, 20);
                            g.drawImage(effectImages[3], originX + boxPositions[1][0] + 1 + shakeX, originY + boxPositions[0][1] + boxPositions[0][3] - 3 - shakeY, 20);
                            g.drawImage(effectImages[4], originX + boxPositions[1][0] + boxPositions[0][2] - 3 - shakeX, originY + boxPositions[0][1] + boxPositions[0][3] - 3 - shakeY, 20);

                        }
                        break;
                    case 2:
                        if (selectedSeat == i) {
                            if (screenState != stateCooking) {
                                if (gameTime % 2 == 0) {
                                    g.setColor(0xff55);
                                } else {
                                    g.setColor(0x55);
                                }
                            } else {
                                g.setColor(0xff55);
                            }
                        } else {
                            g.setColor(0x55);
                        }

                        g.fillRect(originX + boxPositions[0][0], originY + boxPositions[1][1], boxPositions[0][2], boxPositions[0][3]);
                        int label5 = boxPositions[0][0] + boxPositions[0][2] / 2;
                        int label6 = boxPositions[1][1] + boxPositions[0][3] / 2;
                        if (patience < 143) {
                            g.setColor(0x49aa);//绿色
                            g.fillRect(originX + boxPositions[0][0] + 2, originY + boxPositions[1][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label5, originY + label6, Graphics.VCENTER | Graphics.HCENTER);

                        } else if (patience < 286) {
                            g.setColor(0xb60055);
                            g.fillRect(originX + boxPositions[0][0] + 2, originY + boxPositions[1][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label5, originY + label6, Graphics.VCENTER | Graphics.HCENTER);
                            if (gameTime % 4 > 2) {
                                g.drawImage(effectImages[0], originX + boxPositions[0][0] + 7, originY + boxPositions[1][1] + 5, 20);
                            } else {
                                g.drawImage(effectImages[0], originX + boxPositions[0][0] + 7, originY + boxPositions[1][1] + 6, 20);
                            }
                        } else {
                            g.setColor(0xff0000);
                            g.fillRect(originX + boxPositions[0][0] + 2, originY + boxPositions[1][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label5, originY + label6, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(effectImages[1], originX + boxPositions[0][0] + 1 + shakeX, originY + boxPositions[1][1] + 2 + shakeY, 20);
                            g.drawImage(effectImages[2], originX + boxPositions[0][0] + boxPositions[0][2] - 3 - shakeX, originY + boxPositions[1][1] + 2 + shakeY, 20);
                            g.drawImage(effectImages[3], originX + boxPositions[0][0] + 1 + shakeX, originY + boxPositions[1][1] + boxPositions[0][3] - 3 - shakeY, 20);
                            g.drawImage(effectImages[4], originX + boxPositions[0][0] + boxPositions[0][2] - 3 - shakeX, originY + boxPositions[1][1] + boxPositions[0][3] - 3 - shakeY, 20);

                        }
                        break;
                    case 3:
                        if (selectedSeat == i) {
                            if (screenState != stateCooking) {
                                if (gameTime % 2 == 0) {
                                    g.setColor(0xff55);
                                } else {
                                    g.setColor(0x55);
                                }
                            } else {
                                g.setColor(0xff55);
                            }
                        } else {
                            g.setColor(0x55);
                        }

                        g.fillRect(originX + boxPositions[1][0], originY + boxPositions[1][1], boxPositions[0][2], boxPositions[0][3]);
                        int label7 = boxPositions[1][0] + boxPositions[0][2] / 2;
                        int label8 = boxPositions[1][1] + boxPositions[0][3] / 2;
                        if (patience < 143) {
                            g.setColor(0x49aa);//绿色
                            g.fillRect(originX + boxPositions[1][0] + 2, originY + boxPositions[1][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label7, originY + label8, Graphics.VCENTER | Graphics.HCENTER);

                        } else if (patience < 286) {
                            g.setColor(0xb60055);
                            g.fillRect(originX + boxPositions[1][0] + 2, originY + boxPositions[1][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label7, originY + label8, Graphics.VCENTER | Graphics.HCENTER);
                            if (gameTime % 4 > 2) {
                                g.drawImage(effectImages[0], originX + boxPositions[1][0] + 7, originY + boxPositions[1][1] + 5, 20);
                            } else {
                                g.drawImage(effectImages[0], originX + boxPositions[1][0] + 7, originY + boxPositions[1][1] + 6, 20);
                            }
                        } else {
                            g.setColor(0xff0000);
                            g.fillRect(originX + boxPositions[1][0] + 2, originY + boxPositions[1][1] + 2, boxPositions[0][2] - 4, boxPositions[0][3] - 4);
                            g.drawImage(cakeImages[id][0], originX + label7, originY + label8, Graphics.VCENTER | Graphics.HCENTER);
                            g.drawImage(effectImages[1], originX + boxPositions[1][0] + 1 + shakeX, originY + boxPositions[1][1] + 2 + shakeY, 20);
                            g.drawImage(effectImages[2], originX + boxPositions[1][0] + boxPositions[0][2] - 3 - shakeX, originY + boxPositions[1][1] + 2 + shakeY, 20);
                            g.drawImage(effectImages[3], originX + boxPositions[1][0] + 1 + shakeX, originY + boxPositions[1][1] + boxPositions[0][3] - 3 - shakeY, 20);
                            g.drawImage(effectImages[4], originX + boxPositions[1][0] + boxPositions[0][2] - 3 - shakeX, originY + boxPositions[1][1] + boxPositions[0][3] - 3 - shakeY, 20);

                        }
                        break;
                    default:
                        break;
                }
            }

        }
        // Arrow keys move the selection only when isAdjacentOccupied finds a customer that way.
        // The bubble of the previously selected customer is closed and the newly selected one's is
        // opened, using bubble state 3.
        if (screenState == stateServing) {
            paintSeatButtons(g, (byte) selectedSeat);
            switch (pendingAction) {
                // Commands 2 and 13 move up.
                case 2:
                case 13:
                    if (isAdjacentOccupied((byte) selectedSeat, (byte) 0)) {
                        if (customerState[seatOccupant[selectedSeat]][4] == 3) {
                            customerState[seatOccupant[selectedSeat]][4] = 0;
                        }
                        moveSelection((byte) selectedSeat, (byte) 0);
                        if (customerState[seatOccupant[selectedSeat]][4] == 0) {
                            customerState[seatOccupant[selectedSeat]][4] = 3;
                        }
                    }
                    break;
                // Commands 4 and 11 move left.
                case 4:
                case 11:
                    if (isAdjacentOccupied((byte) selectedSeat, (byte) 2)) {
                        if (customerState[seatOccupant[selectedSeat]][4] == 3) {
                            customerState[seatOccupant[selectedSeat]][4] = 0;
                        }

                        moveSelection((byte) selectedSeat, (byte) 2);
                        if (customerState[seatOccupant[selectedSeat]][4] == 0) {
                            customerState[seatOccupant[selectedSeat]][4] = 3;
                        }
                    }
                    break;
                // Commands 5 and 15 take the selected customer's order. The order needs one unit
                // of that cake's ingredient from gameState; without it the no-ingredients box
                // appears.
                case 5:
                case 15:
                    int seatCustomer = seatOccupant[selectedSeat];
                    if (customerState[seatOccupant[selectedSeat]][4] == 3) {
                        customerState[seatOccupant[selectedSeat]][4] = 0;
                    }
                    if (gameState.useIngredient((byte) customerSpecs[seatCustomer][2])) {
                        levelIndex = customerSpecs[seatCustomer][2];
                        // The focus customer first gets the mixing conversation, with the
                        // simulation paused by clearing refreshFlag. Anyone else goes straight to
                        // phase 1 cooking.
                        if (focusCustomer == seatCustomer) {
                            screenState = stateMixing;
                            progress = 0;
                            refreshFlag = false;
                        } else {
                            phase = 1;
                            screenState = stateCooking;
                            progress = 0;
                        }
                        // Each accepted order adds that cake type's cost to expenses.
                        expenses += GameData.stepLevels[levelIndex];
                    } else {
                        //没有材料
                        screenState = stateNoIngredients;
                    }
                    // Command 5 is consumed here, so later handlers in the same paint call do not
                    // also react to it. Command 15 is left set.
                    if (pendingAction == 5) {
                        pendingAction = 0;
                    }
                    break;
                // Commands 6 and 12 move right.
                case 6:
                case 12:
                    if (isAdjacentOccupied((byte) selectedSeat, (byte) 3)) {
                        if (customerState[seatOccupant[selectedSeat]][4] == 3) {
                            customerState[seatOccupant[selectedSeat]][4] = 0;
                        }

                        moveSelection((byte) selectedSeat, (byte) 3);
                        if (customerState[seatOccupant[selectedSeat]][4] == 0) {
                            customerState[seatOccupant[selectedSeat]][4] = 3;
                        }
                    }
                    break;
                // Commands 8 and 14 move down.
                case 8:
                case 14:
                    if (isAdjacentOccupied((byte) selectedSeat, (byte) 1)) {
                        if (customerState[seatOccupant[selectedSeat]][4] == 3) {
                            customerState[seatOccupant[selectedSeat]][4] = 0;
                        }

                        moveSelection((byte) selectedSeat, (byte) 1);
                        if (customerState[seatOccupant[selectedSeat]][4] == 0) {
                            customerState[seatOccupant[selectedSeat]][4] = 3;
                        }

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Draws blinking arrows next to the selected seat for each direction in which
     * isAdjacentOccupied finds a customer.
     */
    private void paintSeatButtons(Graphics g, byte seatIndex) {
        // Entries 0 to 3 place the horizontal arrow for each seat, and entries 4 to 7 the vertical
        // arrow. From a corner seat only one horizontal and one vertical direction can be true, so
        // left and right can share a position.
        int[][] buttonCoords = {{28, 52}, {137, 52}, {28, 122}, {136, 122}, {9, 71}, {154, 71}, {9, 104}, {154, 102}};
        int dx = 0;
        int dy = 0;
        // Horizontal arrows shift by dx and vertical arrows by dy on frames where gameTime % 4 is
        // 3.
        if (gameTime % 4 > 2) {
            switch (seatIndex) {
                case 0:
                    dx = 2;
                    dy = 2;
                    break;
                case 1:
                    dx = -2;
                    dy = 2;
                    break;
                case 2:
                    dx = 2;
                    dy = -2;
                    break;
                case 3:
                    dx = 2;
                    dy = 2;
                    break;
                default:
                    break;
            }
        }
        if (isAdjacentOccupied(seatIndex, (byte) 2)) {//向左移动的箭头
            g.drawImage(arrowImages[0], marginLeft + buttonCoords[seatIndex][0] + dx, originY + buttonCoords[seatIndex][1], 20);
        }
        if (isAdjacentOccupied(seatIndex, (byte) 3)) {//向右移动的箭头
            g.drawImage(arrowImages[1], marginLeft + buttonCoords[seatIndex][0] + dx, originY + buttonCoords[seatIndex][1], 20);
        }
        if (isAdjacentOccupied(seatIndex, (byte) 0)) {//向上移动的箭头
            g.drawImage(arrowImages[2], marginLeft + buttonCoords[seatIndex + 4][0], originY + buttonCoords[seatIndex + 4][1] + dy, 20);
        }
        if (isAdjacentOccupied(seatIndex, (byte) 1)) {//向下移动的箭头
            g.drawImage(arrowImages[3], marginLeft + buttonCoords[seatIndex + 4][0], originY + buttonCoords[seatIndex + 4][1] + dy, 20);
        }

    }

    /**
     * Direction 0 is up, 1 down, 2 left and 3 right. The seat across that edge is checked first,
     * then the diagonal one. For example, right from seat 0 finds seat 1, or seat 3 when seat 1 is
     * empty. Directions that lead off the grid from a seat return false.
     */
    private boolean isAdjacentOccupied(byte currentSeat, byte direction) {
        //0上 1下 2左 3右
        switch (currentSeat) {
            case 0:
                if (direction == 3) {
                    if (seatOccupant[1] != 20) {
                        return true;
                    } else {
                        if (seatOccupant[3] != 20) {
                            return true;
                        }
                    }
                    return false;
                } else if (direction == 1) {
                    if (seatOccupant[2] != 20) {
                        return true;
                    } else {
                        if (seatOccupant[3] != 20) {
                            return true;
                        }
                    }
                    return false;
                }
                break;
            case 1:
                if (direction == 2) {
                    if (seatOccupant[0] != 20) {
                        return true;
                    } else {
                        if (seatOccupant[2] != 20) {
                            return true;
                        }
                    }
                    return false;
                } else if (direction == 1) {
                    if (seatOccupant[3] != 20) {
                        return true;
                    } else {
                        if (seatOccupant[2] != 20) {
                            return true;
                        }
                    }
                    return false;
                }
                break;
            case 2:
                if (direction == 3) {
                    if (seatOccupant[3] != 20) {
                        return true;
                    } else {
                        if (seatOccupant[1] != 20) {
                            return true;
                        }
                    }
                    return false;
                } else if (direction == 0) {
                    if (seatOccupant[0] != 20) {
                        return true;
                    } else {
                        if (seatOccupant[1] != 20) {
                            return true;
                        }
                    }
                    return false;
                }
                break;
            case 3:
                if (direction == 2) {
                    if (seatOccupant[2] != 20) {
                        return true;
                    } else {
                        if (seatOccupant[0] != 20) {
                            return true;
                        }
                    }
                    return false;
                } else if (direction == 0) {
                    if (seatOccupant[1] != 20) {
                        return true;
                    } else {
                        if (seatOccupant[0] != 20) {
                            return true;
                        }
                    }
                    return false;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Follows the same order as isAdjacentOccupied and leaves selectedSeat unchanged when neither
     * candidate is occupied, so the two must stay in step.
     */
    private void moveSelection(byte currentSeat, byte direction) {
        switch (currentSeat) {
            case 0:
                if (direction == 3) {
                    if (seatOccupant[1] != 20) {
                        selectedSeat = 1;
                    } else if (seatOccupant[3] != 20) {
                        selectedSeat = 3;
                    }
                } else if (direction == 1) {
                    if (seatOccupant[2] != 20) {
                        selectedSeat = 2;
                    } else if (seatOccupant[3] != 20) {
                        selectedSeat = 3;
                    }
                }
                break;
            case 1:
                if (direction == 2) {
                    if (seatOccupant[0] != 20) {
                        selectedSeat = 0;
                    } else if (seatOccupant[2] != 20) {
                        selectedSeat = 2;
                    }
                } else if (direction == 1) {
                    if (seatOccupant[3] != 20) {
                        selectedSeat = 3;
                    } else if (seatOccupant[2] != 20) {
                        selectedSeat = 2;
                    }
                }
                break;
            case 2:
                if (direction == 3) {
                    if (seatOccupant[3] != 20) {
                        selectedSeat = 3;
                    } else if (seatOccupant[1] != 20) {
                        selectedSeat = 1;
                    }
                } else if (direction == 0) {
                    if (seatOccupant[0] != 20) {
                        selectedSeat = 0;
                    } else if (seatOccupant[1] != 20) {
                        selectedSeat = 1;
                    }
                }
                break;
            case 3:
                if (direction == 2) {
                    if (seatOccupant[2] != 20) {
                        selectedSeat = 2;
                    } else if (seatOccupant[0] != 20) {
                        selectedSeat = 0;
                    }
                } else if (direction == 0) {
                    if (seatOccupant[1] != 20) {
                        selectedSeat = 1;
                    } else if (seatOccupant[0] != 20) {
                        selectedSeat = 0;
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Shows the message box. After 11 frames it returns to stateServing on its own, without any
     * key.
     */
    public void paintNoIngredients(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(originX + 10, originY + 50, 100, 25);
        g.setColor(0xff00aa);
        g.fillRect(originX + 10 + 1, originY + 50 + 1, 100 - 2, 25 - 2);
        g.setColor(0xffffff);
        g.fillRect(originX + 10 + 2, originY + 50 + 2, 100 - 4, 25 - 4);
        g.setColor(0);
        g.drawString("没有材料", originX + 10 + 6, originY + 50 + 5, Graphics.LEFT | Graphics.TOP);
        waitTickCount++;
        if (waitTickCount > 10) {
            screenState = stateServing;
            waitTickCount = 0;
        }
    }

    /**
     * State 0 (walking to a customer) and state 1 (delivering) both place the waiter 27 right of
     * and 30 above the seat's position from GameData. State 2 places the waiter at home (26, 26).
     * The second argument is not read.
     */
    public void setWaiterPosition(byte seatIndex, byte current, byte state/*0 走向客人,1 送餐,2 回原位*/) {
        waiterPosition[3] = state;
        if (waiterPosition[3] == 0) {
            waiterPosition[0] = GameData.positions[seatIndex][0] + 27;
            waiterPosition[1] = GameData.positions[seatIndex][1] - 30;
            return;
        }
        if (waiterPosition[3] == 2) {
            waiterPosition[0] = 26;
            waiterPosition[1] = 26;
            return;
        }
        if (waiterPosition[3] == 1) {
            waiterPosition[0] = GameData.positions[seatIndex][0] + 27;
            waiterPosition[1] = GameData.positions[seatIndex][1] - 30;
        }
    }

    /**
     * Opening panel for the day: the day number from shopLevel and two lines of the day's menu
     * text. Confirm, accepted after five frames, moves to the tip page.
     */
    public void paintDayTitle(Graphics g) {
        g.setColor(0xffffff);
        g.fillRect(originX + 0, originY + 40, 120, 80);
        g.setColor(0xff00aa);
        g.fillRect(originX + 0 + 1, originY + 40 + 1, 120 - 2, 80 - 2 + 10);
        g.setColor(0xffffff);
        g.fillRect(originX + 0 + 2, originY + 40 + 2, 120 - 4, 80 - 4 + 10);
        g.setColor(0xffffff);
        // For example, shopLevel 3 reads entries 4 and 5.
        byte firstLine = (byte) ((shopLevel - 1) << 1);
        g.setColor(0xff00aa);
        currentText = new StringBuffer().append("第").append(shopLevel).append("天").toString();
        g.drawString(currentText, marginLeft + 88, originY + 40 + 7, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        g.drawString(menuStrings[firstLine], marginLeft + 88, originY + 40 + 30, Graphics.HCENTER | Graphics.TOP);
        g.drawString(menuStrings[firstLine + 1], marginLeft + 88, originY + 40 + 50, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(tipImages[3], originX + 54, originY + 40 + 80 - 10, 20);
        if (textTimer >= 20) {
            textTimer = 20;
        } else {
            textTimer++;
        }
        if (pendingAction == 15 || pendingAction == 5) {
            if (textTimer > 5) {
                screenState = stateRecipeTips;
                textTimer = 0;
            }

        }

    }

    /**
     * Forces pressure to 100 so the status bar shows it full. Confirm, after five frames, sets
     * dayEnded, plays track 7 and moves to the end screen.
     */
    public void paintGameOver(Graphics g) {
        pressure = 100;
        g.setColor(0xffffff);
        g.fillRect(originX + 5, originY + 40, 110, 80);
        g.setColor(0xff00aa);
        g.fillRect(originX + 5 + 1, originY + 40 + 1, 110 - 2, 80 - 2);
        g.setColor(0xffffff);
        g.fillRect(originX + 5 + 2, originY + 40 + 2, 110 - 4, 80 - 4);
        g.setColor(0xffffff);
        g.setColor(0xff00aa);
        currentText = "=游戏结束=";
        g.drawString(currentText, marginLeft + 88, originY + 40 + 12, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        currentText = "压力 100%";
        g.drawString(currentText, marginLeft + 88, originY + 40 + 35, Graphics.HCENTER | Graphics.TOP);
        currentText = "三顺累倒了";
        g.drawString(currentText, marginLeft + 88, originY + 40 + 58, Graphics.HCENTER | Graphics.TOP);
        if (textTimer >= 20) {
            textTimer = 20;
        } else {
            textTimer++;
        }
        if (pendingAction == 15 || pendingAction == 5) {
            if (textTimer > 5) {
                dayEnded = true;
                musicPlayer.play(7);
                screenState = 20;
            }

        }

    }

    /**
     * End-of-day report, with lines that appear as reportTicks grows. The first confirm before
     * tick 40 only jumps ahead to 40. After that, confirm ends the game when money plus profit
     * minus expenses is zero or less, and calls settleDay otherwise.
     */
    public void paintReport(Graphics g) {
        int xp = originX - 28;
        int yp = originY + 20;

        g.setColor(255, 0, 85);
        g.fillRect(xp, originY + 0, 176, 140);

        g.setColor(255, 0, 85);
        g.fillRect(xp, originY + 40, 176, 140);

        g.setColor(255, 73, 85);
        g.fillRect(xp, originY + 80, 176, 140);

        g.setColor(255, 108, 85);
        g.fillRect(xp, originY + 120, 176, 140);

        g.setColor(0xffffff);
        g.fillRect(originX, yp + 10, 120, 120);
        g.setColor(0xff00aa);
        g.fillRect(originX + 1, yp + 1 + 10, 120 - 2, 120 - 2);
        g.setColor(0xffffff);
        g.fillRect(originX + 1 + 1, yp + 1 + 1 + 10, 120 - 2 - 2, 120 - 2 - 2);
        int x = 15;
        int y = 15;
        int experience = 0;
        // Experience is the goal completion percentage. Level 4 is 100 or 0 depending on its
        // single flag, and level 13 always shows 100.
        if (shopLevel == 4) {
            if (ingredientFlags[0] == 1) {
                experience = 100;
            }
        } else if (shopLevel == 13) {
            int countChecked = 0;
            for (int i = 0; i < 5; i++) {
                if (ingredientFlags[i] == 1) {
                    countChecked++;
                }
            }
            experience = 100;
        } else if (ingredientFlags.length == 0) {
            experience = 0;
        } else {
            // For example, 3 checked goals out of 4 slots gives 100 * 3 / 4 = 75. An empty goal
            // array is handled before this to avoid dividing by zero.
            experience = 100 * gameState.countChecked() / ingredientFlags.length;
        }

        g.setColor(0);
        int plusY = 0;
        // Lines appear after ticks 5, 10, 15, 20 and 30, and the continue arrow after tick 35,
        // blinking with reportTicks % 4.
        if (reportTicks > 5) {
            g.drawString("-结束营业-", xp + 88, yp + y + plusY, Graphics.HCENTER | Graphics.TOP);
        }
        plusY += 20;
        if (reportTicks > 10) {
            g.drawString(new StringBuffer().append("销售额:").append(Integer.toString(gameState.getMoney() + profit)).append("元")
                    .toString(), originX + x - 5, yp + y + plusY, Graphics.LEFT | Graphics.TOP);
        }
        plusY += 20;
        if (reportTicks > 15) {
            g.drawString(new StringBuffer().append("盈利:").append(Integer.toString(profit)).append("元").toString(), originX + x - 5, yp + y + plusY,
                    Graphics.LEFT | Graphics.TOP);
        }
        plusY += 20;
        if (reportTicks > 20) {
            g.drawString(new StringBuffer().append("支出:").append(Integer.toString(expenses)).append("元").toString(), originX + x - 5, yp + y + plusY,
                    Graphics.LEFT | Graphics.TOP);
        }
        plusY += 20;
        if (reportTicks > 30) {
            g.drawString(new StringBuffer().append("经验:").append(Integer.toString(experience)).append("%").toString(), originX + x - 5,
                    yp + y + plusY, Graphics.LEFT | Graphics.TOP);
        }
        plusY += 20;
        if (reportTicks > 35) {
            if (reportTicks % 4 > 2) {
                g.drawImage(tipImages[3], originX + 50, yp + y + plusY, Graphics.LEFT | Graphics.TOP);
            }
        }
        switch (frostingColor) {
            case 0:
                g.setColor(0, 73, 255);
                break;
            case 1:
                g.setColor(255, 255, 0);
                break;
            case 2:
                g.setColor(0, 108, 255);
                break;
            case 3:
                g.setColor(255, 0, 85);
                break;
            case 4:
                g.setColor(0, 0, 0);
                break;
            default:
                break;
        }
        g.fillRect(originX + 90, originY + y + 117, 7, 5);
        g.drawImage(backgroundImages[22], originX + 85, yp + y + 80, Graphics.LEFT | Graphics.TOP);
        g.drawImage(uiImages[0], originX + 11, yp + 11, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(uiImages[0], originX + 11, yp + 129, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(uiImages[0], originX + 109, yp + 11, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(uiImages[0], originX + 109, yp + 129, Graphics.VCENTER | Graphics.HCENTER);
        if (pendingAction == 15 || pendingAction == 5) {
            if (reportTicks > 40) {
                // Setting closed hides the second option on the end screen, so the player cannot
                // continue from there.
                if (gameState.getMoney() + profit - expenses <= 0) {
                    gotoGameOver();
                    closed = true;
                } else {
                    settleDay();
                }
            } else {
                reportTicks = 40;
            }
            if (reportTicks == 100) {
                reportTicks = 40;
            }
        }
    }

    /**
     * Shows the result of recipe pages 3 and 4. Confirm, after five frames, starts phase 1 cooking
     * for the order already accepted, with the mixing counters reset.
     */
    private void paintStats(Graphics g) {
        int y = 40, h = 80;
        g.setColor(0xffffff);
        g.fillRect(originX + 5, originY + 40, 110, 80);
        g.setColor(0xff00aa);
        g.fillRect(originX + 5 + 1, originY + 40 + 1, 110 - 2, 80 - 2 + 5);
        g.setColor(0xffffff);
        g.fillRect(originX + 5 + 2, originY + 40 + 2, 110 - 4, 80 - 4 + 5);
        g.setColor(0xffffff);
        g.setColor(0xff00aa);

        if (recipeStep == 3) {
            currentText = "=统计=";
            g.drawString(currentText, marginLeft + 88, originY + y + 8, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0);

            currentText = "全部材料";
            g.drawString(currentText, marginLeft + 88, originY + y + 28, Graphics.HCENTER | Graphics.TOP);

            currentText = "+1 增加";
            g.drawString(currentText, marginLeft + 88, originY + y + 48, Graphics.HCENTER | Graphics.TOP);

        } else if (recipeStep == 4) {
            currentText = "=统计=";
            g.drawString(currentText, marginLeft + 88, originY + y + 8, Graphics.HCENTER | Graphics.TOP);
            g.setColor(0);

            currentText = "金钱";
            g.drawString(currentText, marginLeft + 88, originY + y + 28, Graphics.HCENTER | Graphics.TOP);

            currentText = "增加100";
            g.drawString(currentText, marginLeft + 88, originY + y + 48, Graphics.HCENTER | Graphics.TOP);

        }

        g.drawImage(tipImages[3], originX + 54, originY + y + h - 14, 20);
        if (textTimer >= 20) {
            textTimer = 20;
        } else {
            textTimer++;
        }
        if (pendingAction == 15 || pendingAction == 5) {
            if (textTimer > 5) {
                phase = 1;
                screenState = stateCooking;
                refreshFlag = true;
                mixFrame = 0;
                mixStep = 0;
            }
        }

    }

    /**
     * Called once per frame. When the screen manager's panel is open, the whole frame goes to it.
     * Otherwise the simulation steps while refreshFlag is set, then the shop, customers and the
     * current overlay are drawn. pendingAction is cleared at the end, so each key lasts one frame.
     */
    public void paint(Graphics g) {
        if (screenManager.panelOpen) {
            screenManager.paint(g);
        } else {
            if (refreshFlag) {
                updateDay();
            }
            // The report and end screens replace the whole shop view, so the shop layers are drawn
            // only when neither is active.
            if (screenState != stateReport && screenState != 20 && !dayEnded) {
                paintShop(g);

                if (screenState == stateMixing) {
                    paintMixing(g);
                    paintStatusBar(g, gameState.getMoney() + profit);
                } else if (screenState == stateStats) {
                    paintStats(g);
                    paintStatusBar(g, gameState.getMoney() + profit);
                } else {

                    // The waiter and walking customers are hidden while cooking, when the pot,
                    // gauge and order panel cover the shop.
                    if (phase != 1) {
                        paintWaiter(g);
                        paintCakes(g);

                    }
                    paintCustomers(g);
                    paintStatusBar(g, gameState.getMoney() + profit);
                    if (phase == 1) {
                        g.setColor(0xffffff);
                        g.fillArc(originX + cursorX - 13, originY + cursorY - 13, 80, 80, 0, 360);
                        paintCookingGauge(g);
                        paintKitchenPanel(g);
                        paintCustomerOrder(g);
                        paintProgressBar(g);
                        paintReaction(g);

                    }
                }
                // Overlays are drawn after the shop, in the state chosen this frame. The
                // completion panel and the inventory clear refreshFlag every frame, which keeps
                // the simulation paused while they are up.
                if (screenState == stateDayTitle) {
                    if (tutorial) {
                        screenState = stateIdle;
                    } else {
                        paintDayTitle(g);
                    }
                } else if (screenState == stateNoIngredients) {
                    paintNoIngredients(g);
                } else if (screenState == stateComplete) {
                    reportTicks++;
                    refreshFlag = false;
                    paintComplete(g);
                } else if (screenState == 18) {
                    reportTicks++;
                    refreshFlag = false;
                    paintInventory(g);
                } else if (screenState == stateDayOver) {
                    paintEndButton(g);
                } else if (screenState == 25) {
                    paintGameOver(g);
                } else if (screenState == stateRecipeTips) {
                    paintRecipeTips(g);
                }
                if (tutorial) {
                    paintHint(g);
                }
            } else if (screenState == stateReport) {
                reportTicks++;
                paintReport(g);
            } else if (screenState == 20 || dayEnded) {
                reportTicks++;
                paintIntro(g);
                refreshFlag = false;
            }
        }
        // Keeping lastScreenState out of the inventory state is what lets paintInventory restore
        // the screen it was opened from.
        pendingAction = 0;
        if (screenState != 18) {
            lastScreenState = screenState;
        }
    }

    /**
     * Mixing conversation for the focus customer. Each confirm turns a page, and after
     * ingredientCounts[recipeStep] / 2 pages the outcome is applied and play moves to cooking,
     * either directly or through the stats panel.
     */
    private void paintMixing(Graphics g) {
        //搅拌动画
        int y = 61, w = 176, h = 42;
        int xportion = 0;
        int figureIndex;

        // Recipe pages below 3 show the type-6 customer figure, and pages 3 and above show image
        // 23. The speaker image on even pages follows the same split.
        if (recipeStep < 3) {
            g.drawImage(cakeImages[6][0], originX + 67, originY + 144 - (cakeImages[6][1].getHeight() - cakeOffsets[6][0]), 36);
            g.drawImage(cakeImages[6][1], originX + 67 + cakeOffsets[6][0], originY + 144, 36);
            figureIndex = 0;
        } else {
            g.drawImage(uiImages[23], originX + 67, originY + 144, 36);
            figureIndex = 1;
        }
        g.setColor(0xff00aa);
        int xp = 0;
        g.fillRoundRect(0 + xp, originY + y, w, h, 10, 10);
        g.setColor(0xffffff);
        g.fillRoundRect(0 + xp + 1, originY + y + 1, w - 2, h - 2, 10, 10);

        g.setColor(0);
        // Page p shows titleStrings entries recipeOffset + 2p and recipeOffset + 2p + 1. For
        // example, offset 40 on page 1 shows entries 42 and 43.
        g.drawString(titleStrings[(mixStep << 1) + recipeOffset], 0 + w / 2, originY + y + 2, Graphics.HCENTER | Graphics.TOP);
        g.drawString(titleStrings[(mixStep << 1) + 1 + recipeOffset], 0 + w / 2, originY + y + 20 + 2,
                Graphics.HCENTER | Graphics.TOP);

        if (mixStep % 2 == 0) {
            if (figureIndex == 0) {
                int x2 = 79;
                g.drawImage(uiImages[14], originX + x2, originY + y, 36);
                if (mixFrame % 4 >= 2) {
                    g.drawImage(uiImages[15], originX + x2 + 7, originY + y - 7, 36);
                }
            } else {
                int x2 = 79;
                g.drawImage(uiImages[9], originX + x2, originY + y, 36);
                if (mixFrame % 4 >= 2) {
                    g.drawImage(uiImages[20], originX + x2 + 4, originY + y - 8, 36);
                }
            }
            g.drawImage(uiImages[16], originX + 68, originY + 107, 20);
            // Four-frame cycle of a white streak: offset 0, 2, 4, 6 with widths 6, 4, 2, 0.
            xp = mixFrame % 4 << 1;
            switch (mixFrame % 4) {
                case 0:
                    xportion = 6;
                    break;
                case 1:
                    xportion = 4;
                    break;
                case 2:
                    xportion = 2;
                    break;
                case 3:
                    xportion = 0;
                    break;
                default:
                    break;
            }
            g.setColor(0xffffff);
            g.fillRect(originX + 72 + xp, originY + 110, xportion, 2);
        } else {
            xp = 2;
            switch (frostingColor) {
                case 0:
                    g.setColor(0, 73, 255);
                    break;
                case 1:
                    g.setColor(255, 255, 0);
                    break;
                case 2:
                    g.setColor(0, 108, 255);
                    break;
                case 3:
                    g.setColor(255, 0, 85);
                    break;
                case 4:
                    g.setColor(0, 0, 0);
                    break;
                default:
                    break;
            }
            g.fillRect(originX + xp + 12, originY + y - 9, 13, 9);
            g.drawImage(uiImages[17], originX + xp, originY + y, 36);
            if (mixFrame % 4 >= 2) {
                g.drawImage(uiImages[18], originX + xp + 19, originY + y - 8, 36);
            }
            if (mixFrame % 8 == 7) {
                g.drawImage(uiImages[22], originX + xp + 14, originY + y - 16, 36);
            }

            g.drawImage(uiImages[16], originX + 122, originY + 104, 20);
            xp = mixFrame % 4 << 1;
            switch (mixFrame % 4) {
                case 0:
                    xportion = 6;
                    break;
                case 1:
                    xportion = 4;
                    break;
                case 2:
                    xportion = 2;
                    break;
                case 3:
                    xportion = 0;
                    break;
                default:
                    break;
            }
            g.setColor(0xffffff);
            g.fillRect(originX + 126 + xp, originY + 107, xportion, 2);

        }

        mixFrame++;
        if (mixFrame > 120) {
            mixFrame = 0;
        }
        if (pendingAction == 15 || pendingAction == 5) {
            mixStep++;
            // With 8 lines per conversation this triggers on the fourth confirm.
            if (mixStep >= ingredientCounts[recipeStep] / 2) {
                moving = true;
                // Page 3 grants one of each unlocked ingredient and page 4 adds 100 to profit,
                // both shown on the stats panel first. Other pages start cooking right away.
                if (recipeStep == 3) {
                    for (int i = 0; i < 12; i++) {
                        if (gameState.isUnlocked((byte) i)) {
                            gameState.addIngredient((byte) i, (byte) 1);
                        }
                    }
                    screenState = stateStats;
                } else if (recipeStep == 4) {
                    profit += 100;
                    screenState = stateStats;
                } else {
                    phase = 1;
                    screenState = stateCooking;
                    refreshFlag = true;
                    mixFrame = 0;
                    mixStep = 0;
                }
            }
            pendingAction = 0;
        }
    }

    /**
     * Tip page shown after the day title. The four lines come from the entry for the day. Confirm,
     * after two frames, starts the simulation in stateIdle.
     */
    private void paintRecipeTips(Graphics g) {
        int x3, y3, w3, h3;
        x3 = marginLeft + 28;
        y3 = originY + 19;
        w3 = 121;
        h3 = 122;
        g.setColor(0xffffff);
        g.fillRect(x3, y3, w3, h3);
        g.setColor(0xff00aa);
        g.fillRect(x3 + 1, y3 + 1, w3 - 2, h3 - 2);
        g.setColor(0xffffff);
        g.fillRect(x3 + 2, y3 + 2, w3 - 4, h3 - 4);

        g.setColor(0xffffff);
        g.drawImage(uiImages[19], marginLeft + 88, y3 + 10, Graphics.VCENTER | Graphics.HCENTER);
        byte firstLine;
        // Each day has a four-line tip (title plus three lines), and days past the eleventh cycle
        // back to the start. For example, day 13 gives (12 % 11) * 4 = entry 4.
        if ((gameState.getDay() - 1) < 11) {
            firstLine = (byte) ((gameState.getDay() - 1) << 2);
        } else {
            firstLine = (byte) (((gameState.getDay() - 1) % 11) << 2);
        }
        g.setColor(0xff0055);
        g.drawString(hintStrings[firstLine], marginLeft + 88, y3 + 20, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        g.drawString(hintStrings[firstLine + 1], marginLeft + 88, y3 + 40, Graphics.HCENTER | Graphics.TOP);
        g.drawString(hintStrings[firstLine + 2], marginLeft + 88, y3 + 60, Graphics.HCENTER | Graphics.TOP);
        g.drawString(hintStrings[firstLine + 3], marginLeft + 88, y3 + 80, Graphics.HCENTER | Graphics.TOP);
        g.drawImage(tipImages[3], marginLeft + 88, y3 + h3 - 12, Graphics.VCENTER | Graphics.HCENTER);//底部向下三角
        mixFrame++;
        if (mixFrame > 120) {
            mixFrame = 0;
        }
        if (textTimer >= 20) {
            textTimer = 20;
        } else {
            textTimer++;
        }
        if (pendingAction == 15 || pendingAction == 5) {
            if (textTimer > 2) {
                refreshFlag = true;
                screenState = stateIdle;
                textTimer = 0;
                mixFrame = 0;
            }
        }
    }

    /**
     * Tutorial script, run every frame after the overlays. It reads gameTime as a script position:
     * it holds the simulation at set points, fakes confirm presses, and counts real confirms in
     * dialogStep to open and close the hint box.
     */
    private void paintHint(Graphics g) {
        // While dialogOpen is false the box shows hint pair dialogIndex.
        if (!dialogOpen) {
            int x2, y2, w2, h2;
            x2 = 87;
            y2 = 142;
            w2 = 176;
            h2 = 42;

            g.drawImage(uiImages[9], originX + x2, originY + y2, 36);

            g.setColor(0xff00aa);
            int xp = 2;
            g.fillRoundRect(0 + xp, originY + y2, w2, h2, 5, 5);
            g.setColor(0xffffff);
            g.fillRoundRect(0 + xp + 1, originY + y2 + 1, w2 - 2, h2 - 2, 5, 5);
            g.setColor(0);
            g.drawString(hintLines[dialogIndex << 1], 0 + xp + w2 / 2, originY + y2 + 3, Graphics.HCENTER | Graphics.TOP);
            g.drawString(hintLines[(dialogIndex << 1) + 1], 0 + xp + w2 / 2, originY + y2 + 20, Graphics.HCENTER | Graphics.TOP);
        }

        boolean hasPendingAction = false;
        // At frame 0 the simulation waits. Confirms step through the first hints, and the fourth
        // one resumes play.
        if (gameTime == 0) {
            refreshFlag = false;
            hasPendingAction = true;
        } else if ((45 <= gameTime) && gameTime < 59) {
            refreshFlag = false;
            hasPendingAction = false;
            ++gameTime;
            if (gameTime >= 59) {
                gameTime = 45;
            }
            if (phase == 1) {
                gameTime = 59;
            }
            if (pendingAction == 15 || pendingAction == 5) {
                gameTime = 59;
            }
        } else if (59 <= gameTime && gameTime < 80) {
            ++gameTime;
            if (gameTime == 80) {
                hasPendingAction = true;
                pendingAction = 15;
            }
        } else if (80 == gameTime) {
            hasPendingAction = true;
        } else if ((81 <= gameTime) && gameTime < 300) {
            if (stage == 2 && dialogStep == 10) {
                refreshFlag = false;
                hasPendingAction = true;
                dialogOpen = false;
            } else if (stage == 3 && dialogStep == 11) {
                refreshFlag = false;
                hasPendingAction = true;
                dialogOpen = false;
            }
        } else if (300 == gameTime) {
            refreshFlag = false;
            pendingAction = 15;
            hasPendingAction = true;
            if (customerState[0][5] == 1) {
                dialogIndex = 13;
            } else if (customerState[0][5] == 2) {
                dialogIndex = 11;
                customerState[0][0] = 6;
                customerState[0][1] = 46;
                customerState[0][2] = 0;
                customerState[0][3] = 0;
                customerState[0][4] = 0;
                customerState[0][5] = 0;
                customerState[0][6] = 0;
                currentCustomer = 25;

            }

            ++gameTime;
        } else if (301 == gameTime) {
            hasPendingAction = true;
        }

        if ((pendingAction == 15 || pendingAction == 5) && hasPendingAction) {
            dialogStep++;
            switch (dialogStep) {
                case 4:
                    dialogOpen = true;
                    refreshFlag = true;
                    dialogIndex++;
                    break;
                case 5:
                    dialogOpen = false;
                    refreshFlag = false;
                    dialogIndex++;
                    break;
                case 10:
                    dialogOpen = true;
                    refreshFlag = true;
                    dialogIndex++;
                    break;
                case 11:
                    dialogOpen = true;
                    refreshFlag = true;
                    dialogIndex++;
                    break;
                case 12:
                    dialogOpen = true;
                    refreshFlag = true;
                    dialogIndex++;
                    break;
                case 13:
                    dialogOpen = false;
                    refreshFlag = false;
                    dialogIndex++;
                    break;
                default:
                    dialogIndex++;
                    dialogOpen = false;
                    break;
            }
        }

        // When dialogIndex reaches 14 and customer 0 has not yet walked in again (their frame
        // count is still 0), the script restarts from frame 0. This happens after a failure.
        if (dialogIndex == 14 && customerState[0][2] == 0) {
            gameTime = 0;
            dialogStep = 0;
            dialogIndex = 0;
        }
        // Pair 16 ends the tutorial day through finishDay.
        if (dialogIndex == 16) {
            finishDay();
        }

    }

    /**
     * Result panel for a finished order, showing the cake, its name and the money earned (0 when
     * the score is below the threshold). It returns to serving after 100 frames or on confirm.
     */
    private void paintComplete(Graphics g) {
        int x = 15, y = 27, w = 90, h = 102;
        g.setColor(0xffffff);
        g.fillRect(originX + x, originY + y, w, h);
        g.setColor(0xff00aa);
        g.fillRect(originX + x + 1, originY + y + 1, w - 2, h - 2);
        g.setColor(0xffffff);
        g.fillRect(originX + x + 2, originY + y + 2, w - 4, h - 4);
        g.setColor(0);
        g.drawString("-完成-", originX + x + w / 2, originY + y + 2, Graphics.HCENTER | Graphics.TOP);
        // Same score as in updateDay. For example, 12 of 12 good presses gives 5, and 6 of 12
        // gives 2.
        int score = 5 * progress / (GameData.sequenceTableA[levelIndex][6] + GameData.sequenceTableA[levelIndex][13] + GameData.sequenceTableA[levelIndex][20]);
        g.drawImage(cookImages[levelIndex], originX + x + w / 2, originY + y + 32, Graphics.VCENTER | Graphics.HCENTER);
        if (score < (reputation + 1) / 2) {
            currentText = "+ 0 元";
            g.setColor(0x9292aa);
        } else {
            currentText = new StringBuffer().append("+ ").append(GameData.stepTimes[levelIndex]).append("元").toString();
            g.setColor(0xff00aa);
        }
        g.fillRect(originX + x + 1, originY + y + 47, w - 2, 14);
        g.drawImage(nameImages[levelIndex], originX + x + w / 2, originY + y + 49, Graphics.HCENTER | Graphics.TOP);
        g.setColor(0);
        g.drawString(currentText, originX + x + w / 2, originY + y + 70, Graphics.HCENTER | Graphics.TOP);
        if (reportTicks > 100) {
            reportTicks = 0;
            screenState = stateServing;
            progress = 0;
            refreshFlag = true;
            // If seat 0 is empty the state becomes stateIdle. updateDay then moves to stateServing
            // when any other seat is occupied, so the check does not need all four seats.
            for (int i = 0; i < 4 && seatOccupant[i] == 20; i++) {
                screenState = stateIdle;//没有客人时回到空闲状态
            }
        }

        if (pendingAction == 15 || pendingAction == 5) {
            reportTicks = 0;
            screenState = stateServing;
            progress = 0;
            refreshFlag = true;
            for (int i = 0; i < 4 && seatOccupant[i] == 20; i++) {
                screenState = stateIdle;
            }
        }
    }

    /**
     * Message window with four pages: page 1 shows money, the day's menu and goal progress; page 2
     * helper, happiness, stamina and stage; pages 3 and 4 the ingredient stock for ids 0 to 5 and
     * 6 to 11. Left and right change page, and commands 16, 19 and 20 close it back to
     * lastScreenState.
     */
    public void paintInventory(Graphics g) {
        int x = 2, y = 4, w = 116, h = 134;
        g.setColor(0xffffff);
        g.fillRect(originX + x, originY + y, w, h);
        g.setColor(0xff00aa);
        g.fillRect(originX + x + 1, originY + y + 1, w - 2, h - 2);
        g.setColor(0xffffff);
        g.fillRect(originX + x + 2, originY + y + 2, w - 4, h - 4);
        byte i = 0;
        int xBasePosition = originX + 10;
        int yBasePosition = originY + 5;
        int margin = 0;
        if (shopMenuItem == 1) {
            margin += 5;

            if (reportTicks % 4 > 2) {
                g.drawImage(uiImages[3], xBasePosition - 1, yBasePosition + margin + 3, 20);
                g.drawImage(uiImages[4], originX + w - 9, yBasePosition + margin + 3, 20);
            } else {
                g.drawImage(uiImages[3], xBasePosition, yBasePosition + margin + 3, 20);
                g.drawImage(uiImages[4], originX + w - 10, yBasePosition + margin + 3, 20);

            }

            g.setColor(0);
            g.drawString("三顺消息", originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);

            margin += 20;
            g.drawString(new StringBuffer().append("储备:").append(Integer.toString(gameState.getMoney())).append("元").toString(),
                    xBasePosition, yBasePosition + margin, Graphics.LEFT | Graphics.TOP);

            margin += 20;

            byte firstLine = (byte) ((gameState.getStep() - 1) << 1);
            g.drawString(menuStrings[firstLine], originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);
            margin += 20;
            g.drawString(menuStrings[firstLine + 1], originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);
            margin += 20;
            // The goal line follows the same per-level rules as paintReport: level 4 shows its
            // single flag out of 1, level 13 its checked flags out of 5, others checked goals out
            // of the slot count.
            if (ingredientFlags.length != 0) {
                if (shopLevel == 4) {
                    g.drawString(new StringBuffer().append("进展率: ").append(Integer.toString(ingredientFlags[0])).append("/1").toString(),
                            originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);
                } else if (shopLevel == 13) {
                    int countChecked = 0;
                    for (int i1 = 0; i1 < 5; i1++) {
                        if (ingredientFlags[i1] == 1) {
                            countChecked++;
                        }
                    }
                    g.drawString(new StringBuffer().append("进展率: ").append(Integer.toString(countChecked)).append("/5").toString(),
                            originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);
                } else if (ingredientFlags.length != 0) {
                    currentText = (new StringBuffer()).append("进展率: ").append(Integer.toString(gameState.countChecked())).append("/").
                            append(Integer.toString(ingredientFlags.length)).toString();
                    g.drawString(currentText, originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);
                }
            }
            // Page indicator: the page digit, image 13 and the digit 4.
            g.setColor(0x2449aa);
            g.fillRect(originX + 50, originY + h - 10, 18, 7);
            g.drawImage(numberImages[shopMenuItem], originX + 50 + 2, originY + h - 10 + 1, 20);
            g.drawImage(numberImages[13], originX + 50 + 8, originY + h - 10 + 1, 20);
            g.drawImage(numberImages[4], originX + 50 + 13, originY + h - 10 + 1, 20);
        } else if (shopMenuItem == 2) {
            margin += 5;

            if (reportTicks % 4 > 2) {
                g.drawImage(uiImages[3], xBasePosition - 1, yBasePosition + margin + 3, 20);
                g.drawImage(uiImages[4], originX + w - 9, yBasePosition + margin + 3, 20);
            } else {
                g.drawImage(uiImages[3], xBasePosition, yBasePosition + margin + 3, 20);
                g.drawImage(uiImages[4], originX + w - 10, yBasePosition + margin + 3, 20);
            }

            g.setColor(0);
            g.drawString("三顺消息", originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);
            margin += 20;
            g.drawString(new StringBuffer().append("店员数: ").append(GameData.helperNames[gameState.getSelectedItem()]).toString(),
                    xBasePosition, yBasePosition + margin, Graphics.LEFT | Graphics.TOP);

            margin += 20;
            g.drawString(new StringBuffer().append("声望度: ").append(Integer.toString(gameState.getHappiness())).toString(),
                    xBasePosition, yBasePosition + margin, Graphics.LEFT | Graphics.TOP);
            margin += 20;
            g.drawString(new StringBuffer().append("压力: ").append(Integer.toString(gameState.getStamina())).toString(),
                    xBasePosition, yBasePosition + margin, Graphics.LEFT | Graphics.TOP);
            margin += 20;
            g.drawString(new StringBuffer().append("等级: ").append(Integer.toString(gameState.getStage())).toString(),
                    xBasePosition, yBasePosition + margin, Graphics.LEFT | Graphics.TOP);

            g.setColor(0x2449aa);
            g.fillRect(originX + 50, originY + h - 10, 18, 7);
            g.drawImage(numberImages[shopMenuItem], originX + 50 + 2, originY + h - 10 + 1, 20);
            g.drawImage(numberImages[13], originX + 50 + 8, originY + h - 10 + 1, 20);
            g.drawImage(numberImages[4], originX + 50 + 13, originY + h - 10 + 1, 20);
        } else if (shopMenuItem == 3) {
            margin += 5;

            if (reportTicks % 4 > 2) {
                g.drawImage(uiImages[3], xBasePosition - 1, yBasePosition + margin + 3, 20);
                g.drawImage(uiImages[4], originX + w - 9, yBasePosition + margin + 3, 20);
            } else {
                g.drawImage(uiImages[3], xBasePosition, yBasePosition + margin + 3, 20);
                g.drawImage(uiImages[4], originX + w - 10, yBasePosition + margin + 3, 20);
            }

            g.setColor(0);
            g.drawString("材料储备", originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);
            margin += 25;
            // Two rows of three cells. The ingredient id i increases across the six cells. Locked
            // ingredients show the unknown image, and unlocked ones show the count as two digits,
            // so counts of 100 or more show only their last two digits.
            for (int i1 = 0; i1 < 2; i1++) {
                for (int j = 0; j < 3; j++) {
                    if (gameState.isUnlocked(i)) {
                        g.drawImage(cookImages[i], xBasePosition + 15 + j * 34, yBasePosition + 15 + margin + i1 * 40, Graphics.VCENTER | Graphics.HCENTER);
                        //数字显示在下方
                        byte tenDig = (byte) (gameState.getIngredient(i) / 10 % 10);
                        byte single = (byte) (gameState.getIngredient(i) % 10);
                        g.fillRect(xBasePosition + 5 + j * 34, yBasePosition + 30 + margin + i1 * 40, 9, 7);

                        g.drawImage(numberImages[tenDig], xBasePosition + 7 + j * 34, yBasePosition + 33 + margin + i1 * 40,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(numberImages[single], xBasePosition + 11 + j * 34, yBasePosition + 33 + margin + i1 * 40,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(numberImages[12], xBasePosition + 18 + j * 34, yBasePosition + 33 + margin + i1 * 40, Graphics.VCENTER | Graphics.HCENTER);

                    } else {
                        g.drawImage(cookImages[15], xBasePosition + 15 + j * 34, yBasePosition + 15 + margin + i1 * 40, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    i++;
                }

            }
            g.setColor(0x2449aa);
            g.fillRect(originX + 50, originY + h - 10, 18, 7);
            g.drawImage(numberImages[shopMenuItem], originX + 50 + 2, originY + h - 10 + 1, 20);
            g.drawImage(numberImages[13], originX + 50 + 8, originY + h - 10 + 1, 20);
            g.drawImage(numberImages[4], originX + 50 + 13, originY + h - 10 + 1, 20);
        } else if (shopMenuItem == 4) {
            margin += 5;
            if (reportTicks % 4 > 2) {
                g.drawImage(uiImages[3], xBasePosition - 1, yBasePosition + margin + 3, 20);
                g.drawImage(uiImages[4], originX + w - 9, yBasePosition + margin + 3, 20);
            } else {
                g.drawImage(uiImages[3], xBasePosition, yBasePosition + margin + 3, 20);
                g.drawImage(uiImages[4], originX + w - 10, yBasePosition + margin + 3, 20);
            }

            g.setColor(0);
            g.drawString("材料储备", originX + x + w / 2, yBasePosition + margin, Graphics.HCENTER | Graphics.TOP);
            margin += 25;
            i = 6;
            for (int i1 = 0; i1 < 2; i1++) {
                for (int j = 0; j < 3; j++) {
                    if (gameState.isUnlocked(i)) {
                        g.drawImage(cookImages[i], xBasePosition + 15 + j * 34, yBasePosition + 15 + margin + i1 * 40, Graphics.VCENTER | Graphics.HCENTER);
                        //数字显示在下方
                        byte tenDig = (byte) (gameState.getIngredient(i) / 10 % 10);
                        byte single = (byte) (gameState.getIngredient(i) % 10);
                        g.fillRect(xBasePosition + 5 + j * 34, yBasePosition + 30 + margin + i1 * 40, 9, 7);

                        g.drawImage(numberImages[tenDig], xBasePosition + 7 + j * 34, yBasePosition + 33 + margin + i1 * 40,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(numberImages[single], xBasePosition + 11 + j * 34, yBasePosition + 33 + margin + i1 * 40,
                                Graphics.VCENTER | Graphics.HCENTER);
                        g.drawImage(numberImages[12], xBasePosition + 18 + j * 34, yBasePosition + 33 + margin + i1 * 40, Graphics.VCENTER | Graphics.HCENTER);

                    } else {
                        g.drawImage(cookImages[15], xBasePosition + 15 + j * 34, yBasePosition + 15 + margin + i1 * 40, Graphics.VCENTER | Graphics.HCENTER);
                    }
                    i++;
                }

            }
            g.setColor(0x2449aa);
            g.fillRect(originX + 50, originY + h - 10, 18, 7);
            g.drawImage(numberImages[shopMenuItem], originX + 50 + 2, originY + h - 10 + 1, 20);
            g.drawImage(numberImages[13], originX + 50 + 8, originY + h - 10 + 1, 20);
            g.drawImage(numberImages[4], originX + 50 + 13, originY + h - 10 + 1, 20);
        }

        // Closing also resumes the simulation, since paint paused it while the window was open.
        switch (pendingAction) {
            case 4:
            case 11:
                if (shopMenuItem <= 1) {
                    shopMenuItem = 4;
                } else {
                    shopMenuItem--;
                }
                break;
            case 6:
            case 12:
                if (shopMenuItem >= 4) {
                    shopMenuItem = 1;
                } else {
                    shopMenuItem++;
                }
                break;
            case 16:
            case 19:
            case 20:
                screenState = lastScreenState;
                refreshFlag = true;
                shopMenuItem = 1;
                reportTicks = 0;
                break;
            default:
                break;
        }

    }

    /**
     * "End" panel shown once the day is over. Confirm moves to the daily report.
     */
    public void paintEndButton(Graphics g) {
        int x = 10, y = 65, w = 100, h = 25;
        g.setColor(0xffffff);
        g.fillRect(originX + x, originY + y, w, h);
        g.setColor(0xff00aa);
        g.fillRect(originX + x + 1, originY + y + 1, w - 2, h - 2);
        g.setColor(0xffffff);
        g.fillRect(originX + x + 2, originY + y + 2, w - 4, h - 4);
        g.setColor(0);
        g.drawString("-结束-", originX + x + w / 2, originY + y + 5, Graphics.HCENTER | Graphics.TOP);
        if (pendingAction == 15 || pendingAction == 5) {
            // stateReport routes paint() to the daily report.
            screenState = stateReport;
        }
    }

    /**
     * Leaves the shop day without settling money. After the tutorial (dialogIndex 16) it saves the
     * goal flags except on level 13 and caps stamina at 60. From the end screen it reloads the
     * game state instead. Either way it drops all images and arrays and hands control to
     * CakeShopScreen with state 3.
     */
    private void finishDay() {
        if (dialogIndex == 16) {
            if (shopLevel != 13) {
                gameState.setChecked(ingredientsUsed);
            }
            if (gameState.getStamina() >= 60) {
                gameState.setStamina((byte) 60);
            }
        } else {
            gameState.load();
        }
        unloadImages();
        clearResources();

        screenManager.shutdown();
        MainGameCanvas.state = 3;
        CakeShopScreen.getInstance().enterScreen();
    }

    /**
     * End screen after a game over. Command 16 drops everything, stops music and returns to
     * MainGameCanvas state 1. Command 19, offered only when closed is false, shows an
     * encouragement panel whose confirm leads to finishDay.
     */
    public void paintIntro(Graphics g) {
        int operationY = 0;
        int frameX = originX - 28 + 88;
        int frameY = originY + 88 - 20;

        g.setColor(0);
        g.fillRect(originX - 28, originY, 176, 176);
        g.setColor(0xb60055);
        g.fillRect(originX - 28, originY, 176, 5);
        g.setColor(0xb60055);
        g.fillRect(originX - 28, originY + 176 - 8, 176, 8);

        if (shopOpen) {
            g.setColor(0xff00aa);
            g.fillRect(originX - 28, originY + 5, 176, 163);
            g.drawImage(gameOverImages[3], frameX, frameY, Graphics.VCENTER | Graphics.HCENTER);
            g.setColor(0xffffff);
            g.drawString("加油~~三顺！！", frameX, frameY + 40, Graphics.HCENTER | Graphics.TOP);
            if (pendingAction == 15 || pendingAction == 5) {
                finishDay();
            }
        } else {
            // The animated figures blink and bob with reportTicks.
            if (reportTicks % 8 > 1) {
                g.drawImage(gameOverImages[1], frameX + 4, frameY + 9, Graphics.VCENTER | Graphics.HCENTER);
            }
            if (reportTicks % 4 > 2) {
                operationY = 2;
            }
            g.drawImage(gameOverImages[2], frameX, frameY + operationY + 35, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(gameOverImages[0], frameX, frameY, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(tipImages[0], originX + 116, originY + 165, 20);
            if (!closed) {
                g.drawImage(tipImages[1], originX - 24, originY + 165, 20);
            }
        }
        // Images are unloaded here, so return right away; nothing below may touch them.
        if (pendingAction == 16 && !shopOpen) {
            unloadImages();
            clearResources();
            musicPlayer.dispose();
            MainGameCanvas.state = 1;
            screenManager.start();
            return;
        }
        if (pendingAction == 19 && !closed && !shopOpen) {
            shopOpen = true;
            musicPlayer.dispose();
            musicPlayer.play(11);
        }

    }

    /**
     * Shows the press reaction chosen by paintCookingGauge for four frames, then returns to the
     * idle phase 3. It also ends the sweep early when the current stage has no more steps.
     */
    public void paintReaction(Graphics g) {
        // Phases 0 to 2 show their text image. When a miss or near hit ends, the combo streak
        // resets, so only consecutive exact hits build the streak.
        if (cookPhase <= 2) {
            if (cookSubFrame <= 3) {
                g.drawImage(textImages[cookPhase], marginLeft + 88, originY + 92, Graphics.VCENTER | Graphics.HCENTER);
                cookSubFrame++;
            } else {
                cookSubFrame = 0;
                if (cookPhase != 2) {
                    comboStreak = 0;
                }
                cookPhase = 3;
            }
        } else if (cookPhase == 4) {
            if (cookSubFrame <= 3) {
                if (comboStreak < 10) {
                    g.drawImage(comboImages[comboStreak], marginLeft + 88, originY + 84, Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(comboImages[1], marginLeft + 88 - 9, originY + 84, Graphics.VCENTER | Graphics.HCENTER);
                    int ones = comboStreak % 10;
                    g.drawImage(comboImages[ones], marginLeft + 88 + 9, originY + 85, Graphics.VCENTER | Graphics.HCENTER);
                }

                g.drawImage(comboImages[10], marginLeft + 88, originY + 95, Graphics.VCENTER | Graphics.HCENTER);

                if (cookSubFrame % 2 == 0) {
                    g.drawImage(comboImages[11], originX + 40, originY + 86, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(comboImages[11], originX + 53, originY + 80, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(comboImages[11], originX + 71, originY + 87, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(comboImages[11], originX + 80, originY + 91, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(comboImages[11], originX + 48, originY + 105, Graphics.VCENTER | Graphics.HCENTER);
                    g.drawImage(comboImages[11], originX + 70, originY + 104, Graphics.VCENTER | Graphics.HCENTER);
                }

                if (comboStreak >= 5) {
                    g.drawImage(uiImages[21], marginLeft + 88, originY + 71 - cookSubFrame,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
                cookSubFrame++;
            } else {
                cookSubFrame = 0;
                cookPhase = 3;
                if (comboStreak >= 5) {
                    //连击5次以上增加材料
                    gameState.addIngredient((byte) levelIndex, (byte) 1);
                }
            }

        }
        // Offset of the current step: slot plus the stage block start. For example, stage 2 slot 1
        // gives 8.
        int index = slotIndex + (stage * 7 - 7);

        // An empty table entry or the seventh slot means the stage's steps are done. Setting
        // frameCounter past 56 makes updateDay close the sweep on its next step, but only while
        // orderDone is set.
        if ((GameData.sequenceTableA[levelIndex][index] == 0 || slotIndex == 6) && cookPhase == 3) {
            frameCounter = 64;
        }
    }

    /**
     * Fills the four bands around the 176-pixel play area with a solid colour.
     */
    public void paintBorder(Graphics g) {
        g.setColor(0xb6aa);
        g.fillRect(0, 0, screenWidth, originY);
        g.fillRect(0, originY + 176, screenWidth, screenHeight);
        g.fillRect(0, originY, marginLeft, screenHeight - (originY << 1));
        g.fillRect(screenWidth - marginLeft, originY, marginLeft, screenHeight - (originY << 1));
    }

    /**
     * Draws the shop floor and furniture. The pieces at indices 1 to 3 and 19 change image at
     * gameTime 766 and again after 1533, roughly thirds of the 2300-frame longest day.
     */
    public void paintShop(Graphics g) {
        // Columns -1 to 4 and rows 0 to 5 cover a 6 by 6 grid of 32-pixel tiles, starting 32
        // pixels left of the coordinate origin.
        for (int i = -1; i < 5; i++) {
            for (int j = 0; j < 6; j++) {
                g.drawImage(backgroundImages[0], originX + GameData.coordinatesA[0][0] + 32 * i, originY + GameData.coordinatesA[0][1] + 32 * j, 20);
            }

        }

        // Image 12 is drawn at coordinate entries 12 to 15.
        for (int j = 12; j < 16; j++) {
            g.drawImage(backgroundImages[12], originX + GameData.coordinatesA[j][0], originY + GameData.coordinatesA[j][1], 20);
        }
        for (int i = 1; i < 13; i++) {
            if (1 <= i && i <= 3) {
                if (gameTime < 766) {
                    g.drawImage(backgroundImages[i], originX + GameData.coordinatesA[i][0], originY + GameData.coordinatesA[i][1], 20);
                    g.drawImage(backgroundImages[25], originX + GameData.coordinatesA[19][0], originY + GameData.coordinatesA[19][1], 20);
                } else if (766 <= gameTime && gameTime <= 1533) {
                    g.drawImage(backgroundImages[i + 12], originX + GameData.coordinatesA[i][0], originY + GameData.coordinatesA[i][1], 20);
                    g.drawImage(backgroundImages[26], originX + GameData.coordinatesA[19][0], originY + GameData.coordinatesA[19][1], 20);
                } else {
                    g.drawImage(backgroundImages[i + 15], originX + GameData.coordinatesA[i][0], originY + GameData.coordinatesA[i][1], 20);
                    g.drawImage(backgroundImages[27], originX + GameData.coordinatesA[19][0], originY + GameData.coordinatesA[19][1], 20);
                }
            } else {
                g.drawImage(backgroundImages[i], originX + GameData.coordinatesA[i][0], originY + GameData.coordinatesA[i][1], 20);
            }
        }
        g.drawImage(backgroundImages[23], originX + GameData.coordinatesA[17][0], originY + GameData.coordinatesA[17][1], 20);
        g.drawImage(backgroundImages[24], originX + GameData.coordinatesA[18][0], originY + GameData.coordinatesA[18][1], 20);
        g.drawImage(backgroundImages[19], originX + GameData.coordinatesA[16][0], originY + GameData.coordinatesA[16][1], 20);
        g.drawImage(backgroundImages[19], originX + GameData.coordinatesA[16][0] + 15, originY + GameData.coordinatesA[16][1] + 7, 20);
        g.drawImage(backgroundImages[19], originX + GameData.coordinatesA[16][0] + 30, originY + GameData.coordinatesA[16][1] + 14, 20);
        g.drawImage(backgroundImages[19], originX - 25, originY + 77, 20);
        g.drawImage(backgroundImages[19], originX - 25, originY + 77, 20);
        g.drawImage(backgroundImages[19], originX + 117, originY + 45, 20);
        g.drawImage(backgroundImages[19], originX + 131, originY + 51, 20);
        switch (frostingColor) {
            case 0://蓝
                g.setColor(0, 73, 255);
                break;
            case 1://黄
                g.setColor(255, 255, 0);
                break;
            case 2://灰青
                g.setColor(0, 108, 255);
                break;
            case 3://红
                g.setColor(255, 0, 85);
                break;
            case 4://黑
                g.setColor(0, 0, 0);
                break;
            default:
                break;
        }
        g.fillRect(originX + GameData.coordinatesA[16][0] + 115, originY + GameData.coordinatesA[16][1] + 19, 7, 5);
        g.fillRect(originX - 12, originY + 167, 7, 5);
        g.drawImage(backgroundImages[22], originX + GameData.coordinatesA[16][0] + 110, originY + GameData.coordinatesA[16][1] + 3, 20);
        g.drawImage(backgroundImages[21], originX - 22, originY, 20);
        g.drawImage(backgroundImages[20], originX + 106, originY, 20);
    }

    /**
     * Draws every active customer, seated or walking, then the speech bubble of any customer whose
     * bubble state is nonzero. The bubble shows the ordered cake's name, or a message once a
     * result is set.
     */
    public void paintCakes(Graphics g) {
        int xp = 0;
        int yp = 0;
        int xp2 = 0;
        int w = 120;
        int h = 22;
        for (int i = 0; i < customerCount; i++) {
            if (customerActive[i]) {
                byte rotation = (byte) customerSpecs[i][1];
                byte type = (byte) customerSpecs[i][0];
                int positionX = originX + customerState[i][0];
                int positionY = originY + customerState[i][1];

                cakeImages[type][0].getWidth();
                int dh = cakeImages[type][2].getHeight() - 2;
                int dh2 = cakeImages[type][1].getHeight() - 2;
                // A customer counts as seated only when standing exactly on their seat's
                // coordinates, which updateCustomer sets at frame 15. The body is drawn to end 2
                // pixels below the top of the leg image so the two overlap.
                if (customerState[i][0] == GameData.positions[rotation][0] && customerState[i][1] == GameData.positions[rotation][1]) {
                    //已经坐下
                    g.drawImage(cakeImages[type][0], positionX, positionY - dh, 36);
                    g.drawImage(cakeImages[type][2], positionX + cakeOffsets[type][1], positionY, 36);

                } else {
                    g.drawImage(cakeImages[type][0], positionX, positionY - dh2, 36);
                    g.drawImage(cakeImages[type][1], positionX + cakeOffsets[type][0], positionY, 36);

                }
            }
        }

        for (int i = 0; i < customerCount; i++) {
            if (customerActive[i]) {
                currentMessage = GameData.cakeNames[customerSpecs[i][2]];
                if (customerState[i][4] != 0) {
                    switch (customerSpecs[i][1]) {
                        case 0:
                            xp = -20;
                            yp = 85;
                            xp2 = 5;
                            break;
                        case 1:
                            xp = 25;
                            yp = 60;
                            xp2 = 63;
                            break;
                        case 2:
                            xp = 10;
                            yp = 110;
                            xp2 = 52;
                            break;
                        case 3:
                            xp = 20;
                            yp = 85;
                            xp2 = 100;
                            break;
                        default:
                            break;
                    }
                    // Success also draws an image at the seat. When a helper is selected, image 10
                    // + helper index rises above the waiter, one pixel per 5 frames of the bubble
                    // timer.
                    switch (customerState[i][5]) {
                        case 1:
                            if (customerSpecs[i][0] == 6) {
                                currentMessage = "很不错";
                            } else {
                                currentMessage = "好棒啊";
                            }
                            g.drawImage(uiImages[7], originX + GameData.positions[customerSpecs[i][1]][0] + 10,
                                    originY + GameData.positions[customerSpecs[i][1]][1] - 15, 20);
                            if (gameState.getSelectedItem() != 0) {
                                byte indx = (byte) (customerState[i][3] / 5);
                                g.drawImage(uiImages[10 + gameState.getSelectedItem()],
                                        originX + waiterPosition[0] + 2, originY + waiterPosition[1] - indx, 36);
                            }
                            break;
                        case 2:
                            if (customerSpecs[i][0] == 6) {
                                currentMessage = "还差好远啊";
                            } else {
                                currentMessage = "太失败";
                            }
                            break;
                        default:
                            break;
                    }
                    g.setColor(0xff00aa);
                    g.fillRoundRect(originX + xp, originY + yp, w, h, 5, 5);
                    g.setColor(0xffffff);
                    g.fillRoundRect(originX + xp + 1, originY + yp + 1, w - 2, h - 2, 5, 5);
                    g.drawImage(uiImages[2], originX + xp2, originY + yp + 1, 33);
                    g.setColor(0);
                    g.drawString(currentMessage, originX + xp + w / 2, originY + yp + 3, Graphics.HCENTER | Graphics.TOP);
                }
            }
        }

    }

    /**
     * Draws the waiter and runs its state timer. State 0 returns home after its counter passes 20,
     * and state 1 switches to state 2 after it passes 40. State 2 re-applies the home position
     * every frame.
     */
    public void paintWaiter(Graphics g) {
        if (waiterPosition[3] == 0) {
            if (waiterPosition[2] > 20) {
                waiterPosition[2] = 0;
                waiterPosition[3] = 2;
                setWaiterPosition((byte) 0, (byte) 0, (byte) 2);
            } else {
                waiterPosition[2]++;
            }
            g.drawImage(waiterImage, originX + waiterPosition[0], originY + waiterPosition[1], Graphics.TOP | Graphics.LEFT);
        } else if (waiterPosition[3] == 1) {
            if (waiterPosition[2] > 40) {
                waiterPosition[2] = 0;
                waiterPosition[3] = 2;
            } else {
                waiterPosition[2]++;
            }
            g.drawImage(waiterImage, originX + waiterPosition[0], originY + waiterPosition[1], Graphics.TOP | Graphics.LEFT);

        } else if (waiterPosition[3] == 2) {
            setWaiterPosition((byte) 0, (byte) 0, (byte) 2);
            g.drawImage(waiterImage, originX + waiterPosition[0], originY + waiterPosition[1], Graphics.TOP | Graphics.LEFT);

        }
    }

    /**
     * Draws the six step cells of the order strip and the pot at the cursor position.
     */
    public void paintKitchenPanel(Graphics g) {
        int xp = GameData.coordinatesC[2][0];
        int yp = GameData.coordinatesC[2][1];
        int w = 148;
        int h = 32;

        g.setColor(0xffffff);
        g.fillRect(originX + xp, originY + yp, w, h);
        g.setColor(0xaa);
        g.fillRect(originX + xp + 1, originY + yp, w - 2, h - 1);

        for (int i = 0; i < 6; i++) {
            g.setColor(0x49aa);
            g.fillRect(originX + (xp + 3) + 24 * i, originY + yp, 22, 22);
            g.setColor(0x6caa);
            g.fillRect(originX + (xp + 5) + 24 * i, originY + yp + 2, 18, 18);
        }
        g.setColor(0xffffff);
        g.fillRect(originX + xp + 50, originY + 24, 95, 5);
        g.drawImage(kitchenImages[0], originX + cursorX - 13, originY + cursorY - 13, 20);
        g.drawImage(kitchenImages[1], originX + GameData.coordinatesC[1][0],
                originY + GameData.coordinatesC[1][1], 20);
    }

    /**
     * Draws the current stage of the order: the list of steps along the top, the steps revealed so
     * far around the pot rim, and the pass and fail marks. It also runs the reveal: serveTicks
     * grows every other frame, and once it reaches the stage's step count the reveal ends and the
     * sweep starts.
     */
    public void paintCustomerOrder(Graphics g) {
        // Hint offset plus stage, wrapped to 0 once past 19, so each stage of one customer uses a
        // different hint mask.
        cookIndex = (byte) (customerSpecs[seatOccupant[selectedSeat]][4] + stage);
        if (cookIndex > 19) {
            cookIndex = 0;
        }
        // Steps are revealed every other frame, so a 5-step stage finishes revealing after about
        // 10 frames. moving stays true until then, which blocks presses.
        if (waitingForCustomer) {
            if (serveTicks >= GameData.sequenceTableA[levelIndex][7 * stage - 1]) {
                waitingForCustomer = false;
                orderDone = true;
                moving = false;
            } else {
                if (gameTime % 2 == 0) {
                    serveTicks++;
                }
                moving = true;
            }
        }

        g.drawImage(cookImages[stage + 11], originX + 88 - 28, originY + cursorY + 28, Graphics.VCENTER | Graphics.HCENTER);

        //上方的步骤列表
        for (int i = 0; i < GameData.sequenceTableA[levelIndex][7 * stage - 1]; i++) {
            // Table entries are one-based item ids, hence the minus one. For a type-6 customer
            // outside level 13, the two item ids in specialCakeTypes for this cake are drawn as
            // image 19 instead.
            int itemIndex;
            if (((itemIndex = GameData.sequenceTableA[levelIndex][i + (stage - 1) * 7] - 1) == specialCakeTypes[levelIndex][0]
                    || itemIndex == specialCakeTypes[levelIndex][1])
                    && customerSpecs[seatOccupant[selectedSeat]][0] == 6 && shopLevel != 13) {
                itemIndex = 19;
            }

            g.setColor(0xffffff);
            g.fillRect(originX + GameData.offsets[0] + i * (GameData.offsets[2] + 2), originY + GameData.offsets[1], 22, 22);

            g.drawImage(itemImages[itemIndex], originX + GameData.offsets[0] + i * (GameData.offsets[2] + 2), originY + GameData.offsets[1],
                    Graphics.TOP | Graphics.LEFT);

            g.setColor(0xaa);
            g.fillRect(originX + GameData.offsets[0] + 24 * i + 17, originY + 16, 5, 7);
            // Top list slot i is labelled i + 1, the same number that step shows on the rim.
            g.drawImage(numberImages[i + 1], originX + GameData.offsets[0] + 24 * i + 19, originY + 17, Graphics.TOP | Graphics.LEFT);
        }

        //锅边上的步骤
        for (int i = 0; i < serveTicks; i++) {
            // stepKey is the step number placed at rim position i, and rimPoint is where that step
            // sits on the rim.
            int stepKey = GameData.sequenceTableB[levelIndex][i + (stage - 1) * 7];
            int rimPoint;
            int xp;
            int yp;

            // Each quarter of the 57 rim points pushes the icon 14 pixels out diagonally. For
            // example, rim point 20 is in the second quarter and moves by (14, 14).
            if ((rimPoint = GameData.sequenceTableC[levelIndex][i + (stage - 1) * 7]) < 15) {
                xp = 14;
                yp = -14;
            } else if (15 <= rimPoint && rimPoint < 30) {
                xp = 14;
                yp = 14;
            } else if (30 <= rimPoint && rimPoint < 45) {
                xp = -14;
                yp = 14;
            } else {
                xp = -14;
                yp = -14;
            }
            g.setColor(0xffffff);
            g.fillRect(originX + cursorX + rimPoints[rimPoint][0] + xp - 11, cursorY + originY + rimPoints[rimPoint][1] - 11 + yp, 22, 22);
            if (GameData.sequenceTableA[levelIndex][stepKey - 1 + (stage - 1) * 7] - 1 == specialCakeTypes[levelIndex][0]
                    || GameData.sequenceTableA[levelIndex][stepKey - 1 + (stage - 1) * 7] - 1 == specialCakeTypes[levelIndex][1]) {
                if (customerSpecs[seatOccupant[selectedSeat]][0] == 6 && shopLevel != 13) {
                    g.drawImage(itemImages[19],
                            originX + cursorX + rimPoints[rimPoint][0] + xp,
                            cursorY + originY + rimPoints[rimPoint][1] + yp,
                            Graphics.VCENTER | Graphics.HCENTER);
                } else {
                    g.drawImage(itemImages[GameData.sequenceTableA[levelIndex][stepKey - 1 + (stage - 1) * 7] - 1],
                            originX + cursorX + rimPoints[rimPoint][0] + xp,
                            cursorY + originY + rimPoints[rimPoint][1] + yp,
                            Graphics.VCENTER | Graphics.HCENTER);
                }
            } else {
                g.drawImage(itemImages[GameData.sequenceTableA[levelIndex][stepKey - 1 + (stage - 1) * 7] - 1],
                        originX + cursorX + rimPoints[rimPoint][0] + xp,
                        cursorY + originY + rimPoints[rimPoint][1] + yp,
                        Graphics.VCENTER | Graphics.HCENTER);
            }

            g.drawImage(kitchenImages[2 + faceIndex], originX + cursorX + rimPoints[rimPoint][0], cursorY + originY
                    + rimPoints[rimPoint][1], Graphics.VCENTER | Graphics.HCENTER);

            // Number badges on the rim are shown on levels up to 6 when bit i of the cookMasks
            // entry is clear, or always on level 1. They are never shown for type-6 customers or
            // above level 6. For example, mask 0x02 hides the badge of the second revealed step.
            if (shopLevel <= 6 && ((cookMasks[cookMaskRow][cookIndex] >> i & 1) != 1 || shopLevel == 1)
                    && customerSpecs[seatOccupant[selectedSeat]][0] != 6) {

                g.setColor(0xaa);
                g.fillRect(originX + cursorX + rimPoints[rimPoint][0] + xp + 4, cursorY + originY + rimPoints[rimPoint][1] + yp + 4, 7, 7);
                g.drawImage(numberImages[stepKey], originX + cursorX + rimPoints[rimPoint][0] + xp + 6,
                        cursorY + originY + rimPoints[rimPoint][1] + yp + 5, 20);
            }

        }
        g.drawImage(nameImages[levelIndex], originX + GameData.offsets[0] + 24 + 7, originY + GameData.offsets[1] + 38,
                Graphics.VCENTER | Graphics.HCENTER);

        // The marks are indexed by step number minus 1, which is also the slot position in the top
        // list.
        for (byte i = 0; i < comboFlagArray.length; i++) {
            if (comboFlagArray[i] == 1) {
                g.drawImage(oxImages[0], originX + GameData.offsets[0] + i * 24 + 3, originY + GameData.offsets[1] + 3, 20);
            } else if (comboFlagArray[i] == 2) {//失败
                g.drawImage(oxImages[1], originX + GameData.offsets[0] + i * 24 + 3, originY + GameData.offsets[1] + 3, 20);
            }
        }
    }

    /**
     * Advances one customer per frame: it picks a free seat on arrival, counts patience, seats
     * them at frame 15, applies a served or failed result once the bubble timer is idle, makes
     * them leave at 430, and finally removes them after their result bubble.
     */
    public void updateCustomer(byte index) {
        boolean[] seatTaken = {false, false, false, false};
        if (customerState[index][2] == 0) {
            // The loop stops when j reaches index, so only customers earlier in the table mark
            // seats as taken. If all four are taken the rolled seat is kept.
            for (int j = 0; j < customerCount && index != j; j++) {
                if (customerActive[j]) {
                    seatTaken[customerSpecs[j][1]] = true;
                }
            }
            if (seatTaken[customerSpecs[index][1]]) {
                for (int s = 0; s < 4; s++) {
                    if (!seatTaken[s]) {
                        customerSpecs[index][1] = s;
                        break;
                    }
                }

            }
        }
        if (index != currentCustomer) {
            customerState[index][2]++;
        }
        int id = customerSpecs[index][0];
        byte sit = (byte) customerSpecs[index][1];
        // At frame 15 the customer is placed on the seat and recorded as its occupant, the waiter
        // walks over, and the order bubble opens with its timer at 1.
        if (customerState[index][2] == 15) {
            customerState[index][0] = GameData.positions[sit][0];
            customerState[index][1] = GameData.positions[sit][1];
            seatOccupant[sit] = index;
            setWaiterPosition(sit, index, (byte) 0);
        }
        if (customerState[index][2] == 15) {
            customerState[index][4] = 1;
            customerState[index][3]++;

        }
        // A result written by updateDay is acted on once the bubble timer is 0. Success opens
        // bubble 2 and pays through serveCustomer; failure opens bubble 3 and calls penalize. The
        // timer then restarts, which makes the customer leave when it expires.
        if (customerState[index][3] == 0 && (customerState[index][5] == 1 || customerState[index][5] == 2)) {
            setWaiterPosition(sit, index, (byte) 1);
            if (customerState[index][5] == 1) {
                customerState[index][4] = 2;
                customerState[index][3]++;
                serveCustomer(index);
            } else if (customerState[index][5] == 2) {
                customerState[index][4] = 3;
                customerState[index][3]++;
                penalize();
            }
        }
        // At 430 ticks an unserved customer leaves angry. If the order is on the cooking screen,
        // aborted is set instead of changing the screen. Otherwise selection moves to the first
        // occupied seat, or stateIdle with seat 5 when none is.
        if (customerState[index][2] == 430) {
            customerState[index][4] = 3;
            customerState[index][5] = 2;
            customerState[index][3]++;
            if (screenState == stateCooking) {
                aborted = true;
            }

            seatOccupant[sit] = 20;
            if (screenState != stateCooking) {
                for (int i = 0; i < 4; i++) {
                    selectedSeat = 5;
                    screenState = stateIdle;
                    if (seatOccupant[i] != 20) {
                        selectedSeat = i;
                        screenState = stateServing;
                        break;
                    }
                }
            }
            penalize();
            musicPlayer.reset();

        }
        // Any running bubble timer closes the bubble after 20 frames. If a result is set, the
        // customer leaves, the shop count goes down, and the selection moves to the first occupied
        // seat or to stateIdle.
        if (customerState[index][3] != 0) {
            customerState[index][3]++;
            if (customerState[index][3] > 20) {
                customerState[index][3] = 0;
                customerState[index][4] = 0;
                if (customerState[index][5] == 2 || customerState[index][5] == 1) {
                    customerActive[index] = false;
                    seatOccupant[sit] = 20;

                    if (comboCount <= 0) {
                        comboCount = 0;
                    } else {
                        comboCount--;
                    }
                    if (screenState != stateCooking) {
                        for (int i = 0; i < 4; i++) {
                            selectedSeat = 5;
                            screenState = stateIdle;
                            if (seatOccupant[i] != 20) {
                                selectedSeat = i;
                                screenState = stateServing;
                                return;
                            }
                        }
                    }
                }
            }

        }
    }

    /**
     * Records a served order: the level 4 goal when the customer is type 6, the next free level 13
     * goal, or otherwise the cake's goal in gameState. Profit rises by the cake price plus the
     * helper's per-customer amount, and happiness by 2.
     */
    public void serveCustomer(byte index) {
        if (shopLevel == 4) {
            if (customerSpecs[index][0] == 6) {
                ingredientFlags[0] = 1;
            }
        } else if (shopLevel == 13) {
            for (int i = 0; i < 5; i++) {
                if (ingredientFlags[i] == 0) {
                    ingredientFlags[i] = 1;
                    break;
                }
            }
        } else {
            gameState.checkIngredient((byte) levelIndex);
        }
        profit += GameData.stepTimes[levelIndex];
        profit += GameData.stepRewards[gameState.getSelectedItem()][1];
        progressPoints += 2;
    }

    /**
     * A failed or lost customer adds 20 pressure and costs 2 happiness. On level 13, or when
     * pressure would reach 100, it goes straight to game over without changing those values. For
     * example, pressure 80 ends the game and 70 becomes 90.
     */
    public void penalize() {
        if (shopLevel == 13) {
            gotoGameOver();
            return;
        }
        if (pressure + 20 >= 100) {
            gotoGameOver();
            return;
        }
        progressPoints -= 2;
        pressure += 20;
    }

    /**
     * Judges one press against the current step and draws the marker trail. A press counts only
     * when moving is false and the command is not one of the ignored values. A hit needs
     * frameCounter within 2 of the step's rim point and the command equal to its step number. When
     * the marker passes the window with no press, that is a miss.
     */
    public void paintCookingGauge(Graphics g) {
        int index = slotIndex + (stage * 7 - 7);
        // For example, a step at rim point 20 accepts presses at frameCounter 18 to 22 and counts
        // as exact at 20.
        int lowerLimit = GameData.sequenceTableC[levelIndex][index] - 2;
        int upperLimit = GameData.sequenceTableC[levelIndex][index] + 2;
        if (pendingAction != 0 && !moving && pendingAction != 7 && pendingAction != 15 && pendingAction != 8 && pendingAction != 17 && pendingAction != 18) {
            moving = true;
            if (autoPlay) {
                progress = GameData.sequenceTableA[levelIndex][6] + GameData.sequenceTableA[levelIndex][13] + GameData.sequenceTableA[levelIndex][20];
                frameCounter = 56;
                cookSubFrame = 0;
                comboFlagArray[GameData.sequenceTableB[levelIndex][index] - 1] = 1;
                comboStreak++;

                if (comboStreak >= 2) {
                    cookPhase = 4;
                } else {
                    cookPhase = 2;
                }
                if (pendingAction == 9) {
                    progress = GameData.sequenceTableA[levelIndex][6] + GameData.sequenceTableA[levelIndex][13] + GameData.sequenceTableA[levelIndex][20];
                }
            } else if (lowerLimit <= frameCounter && frameCounter <= upperLimit) {
                if (pendingAction == GameData.sequenceTableB[levelIndex][index]) {
                    // An exact hit builds the streak, showing the combo display from two in a row.
                    // A near hit still scores but shows phase 1, which resets the streak when its
                    // display ends.
                    if (frameCounter == GameData.sequenceTableC[levelIndex][index]) {//正中
                        progress++;
                        cookSubFrame = 0;
                        comboFlagArray[GameData.sequenceTableB[levelIndex][index] - 1] = 1;
                        comboStreak++;
                        if (comboStreak >= 2) {
                            cookPhase = 4;
                        } else {
                            cookPhase = 2;
                        }

                    } else {
                        progress++;
                        cookSubFrame = 0;
                        comboFlagArray[GameData.sequenceTableB[levelIndex][index] - 1] = 1;
                        cookPhase = 1;
                    }
                } else if (pendingAction != GameData.sequenceTableB[levelIndex][index] && pendingAction != 0) {//按错
                    progress--;
                    cookSubFrame = 0;
                    comboStreak = 0;
                    comboFlagArray[GameData.sequenceTableB[levelIndex][index] - 1] = 2;
                    cookPhase = 0;
                }
            } else {//时机不对
                progress--;
                cookSubFrame = 0;
                comboStreak = 0;
                comboFlagArray[GameData.sequenceTableB[levelIndex][index] - 1] = 2;
                cookPhase = 0;
            }
        }
        // The slot closes three frames after its rim point (frame 23 in the example above). The
        // slot index then moves on and presses are allowed again, unless the block's seventh entry
        // equals the new slot index, in which case further presses stay blocked.
        if (GameData.sequenceTableC[levelIndex][index] + 1 + 2 == frameCounter) {
            slotIndex++;
            if (slotIndex >= GameData.sequenceTableC[levelIndex].length) {
                slotIndex = 0;
            }
            if (!moving) {
                progress--;
                cookSubFrame = 0;
                comboStreak = 0;
                comboFlagArray[GameData.sequenceTableB[levelIndex][index] - 1] = 2;
                cookPhase = 0;
            }
            if (GameData.sequenceTableC[levelIndex][stage * 7 - 7 + 6] == slotIndex) {
                moving = true;
            } else {
                moving = false;
            }
        }
        // Total steps over the three stages, the same divisor used for scoring.
        int limit = GameData.sequenceTableA[levelIndex][6] + GameData.sequenceTableA[levelIndex][13] + GameData.sequenceTableA[levelIndex][20];
        if (progress > limit) {
            progress = limit;
        } else if (progress < 0) {
            progress = 0;
        }
        g.setColor(0xff0055);
        // The trail fills every rim point the marker has passed this sweep.
        for (int i = 0; i < frameCounter; i++) {
            g.fillRect(originX + cursorX + rimPoints[i][0] - 3, originY + cursorY + rimPoints[i][1] - 3, 6, 6);
        }
    }

    /**
     * Bottom bar: money as digits, pressure and goal bars, the weekday, and the stage digit. The
     * pressure icon has one image below 33, another at 66 and above, and none between.
     */
    public void paintStatusBar(Graphics g, int money) {
        int y = originY + 24, x = originX - 28;
        g.drawImage(lowerImages[0], originX - 21, y + 124, 20);
        if (0 <= pressure && pressure < 33) {
            g.drawImage(lowerImages[2], originX - 10, y + 135, 20);
        } else if (66 <= pressure) {
            g.drawImage(lowerImages[3], originX - 10, y + 135, 20);
        }

        g.setColor(0xffffff);
        g.fillRect(x + 31, y + 124, 108, 25);
        g.setColor(0);
        g.fillRect(x + 32, y + 125, 108, 23);

        g.setColor(0x24aa);
        g.fillRect(x + 33, y + 126, 78, 9);

        g.setColor(0x6c0055);
        g.fillRect(x + 112, y + 126, 27, 9);

        g.setColor(0xffdaaa);//压力条
        g.fillRect(x + 33, y + 136, 99, 5);
        g.setColor(0xdaffaa);//目标条
        g.fillRect(x + 33, y + 142, 99, 5);
        g.drawImage(lowerImages[1], x + 133, y + 124, 20);
        // Digits are drawn right to left. Positions 1 and 2 are always 0 and positions 3 and 7 use
        // image 11, so real digits fill positions 4 to 6, 8 and 9. Drawing stops once the place
        // value passes money. For example, 1234 draws 0, 0, image 11, 4, 3, 2, image 11, 1, and 0
        // draws nothing.
        int inc = 1;
        for (int i = 1; i < 10; i++) {
            if (inc <= money) {
                if (i == 3 || i == 7) {
                    g.drawImage(numberImages[11], x + GameData.anchorPoints[0][0] + 4 * (9 - i),
                            y + GameData.anchorPoints[0][1], 20);
                } else if (i > 3) {
                    int digit = money / inc % 10;
                    g.drawImage(numberImages[digit], x + GameData.anchorPoints[0][0] + 4 * (9 - i),
                            y + GameData.anchorPoints[0][1], 20);
                    inc *= 10;
                } else {
                    g.drawImage(numberImages[0], x + GameData.anchorPoints[0][0] + 4 * (9 - i),
                            y + GameData.anchorPoints[0][1], 20);
                }
            }
        }
        g.drawImage(numberImages[10], x + GameData.anchorPoints[0][0] + 40, y + GameData.anchorPoints[0][1], 20);
        // Bars are 99 pixels at full. For example, pressure 40 gives 99 * 40 / 100 = 39 pixels.
        int pressureProgress = 99 * pressure / 100;
        g.setColor(0xffdaaa);
        g.fillRect(x + 33, y + 136, pressureProgress, 1);
        g.setColor(0xff0055);
        g.fillRect(x + 33, y + 137, pressureProgress, 3);
        g.setColor(0xb60055);
        g.fillRect(x + 33, y + 140, pressureProgress, 1);
        int goalProgress;
        // The goal bar uses the same per-level rules as the report percentage.
        if (shopLevel == 4) {
            if (ingredientFlags[0] == 1) {
                goalProgress = 99;
            } else {
                goalProgress = 0;
            }
        } else if (shopLevel == 13) {
            int countChecked = 0;
            for (int i = 0; i < 5; i++) {
                if (ingredientFlags[i] == 1) {
                    countChecked++;
                }
            }
            goalProgress = 99 * countChecked / 5;
        } else if (ingredientFlags.length == 0) {
            goalProgress = 0;
        } else {
            goalProgress = 99 * gameState.countChecked() / ingredientFlags.length;
        }

        g.setColor(0xdaffaa);
        g.fillRect(x + 33, y + 142, goalProgress, 1);
        g.setColor(0xb655);
        g.fillRect(x + 33, y + 143, goalProgress, 3);
        g.setColor(0x6c55);
        g.fillRect(x + 33, y + 146, goalProgress, 1);
        g.drawImage(dayImages[weekdayIndex], x + 117 - 6, y + GameData.anchorPoints[0][1], 20);

        // Below 10, one digit image is drawn. At 10 and above, image 5 (loaded as 1 in that case)
        // is followed by image 8, loaded as 0.
        if (reputation < 10) {
            g.drawImage(uiImages[5], x + 147, y + GameData.anchorPoints[0][1] + 12, 20);
            return;
        }
        g.drawImage(uiImages[5], x + 147, y + GameData.anchorPoints[0][1] + 12, 20);
        g.drawImage(uiImages[8], x + 150, y + GameData.anchorPoints[0][1] + 12, 20);
    }

    /**
     * Shows order progress against the success threshold. markerX is the threshold in pixels. For
     * example, reputation 3 gives threshold 2 and marker 95 * 2 / 5 = 38. With 5 of 12 steps the
     * bar is 39 pixels, past the marker, matching a score of 2, which succeeds.
     */
    public void paintProgressBar(Graphics g) {
        int markerX = 95 * ((reputation + 1) / 2) / 5;
        int barWidth;
        if ((barWidth = 95 * progress / (GameData.sequenceTableA[levelIndex][6] + GameData.sequenceTableA[levelIndex][13]
                + GameData.sequenceTableA[levelIndex][20])) >= markerX) {
            g.setColor(0xff0055);
            g.fillRect(originX + GameData.sizes[0], originY + GameData.sizes[1], markerX, 5);
            g.setColor(0xb600);
            g.fillRect(originX + GameData.sizes[0] + markerX, originY + GameData.sizes[1], barWidth
                    - markerX, 5);
        } else {
            g.setColor(0xff0055);
            g.fillRect(originX + GameData.sizes[0], originY + GameData.sizes[1], barWidth, 5);
        }
        g.fillRect(originX + GameData.sizes[0] + 55, originY + GameData.sizes[1] + 7, 42, 13);
        g.drawImage(uiImages[10], originX + GameData.sizes[0] + 54, originY + GameData.sizes[1] + 7, 20);
        g.setColor(0xaa);
        g.fillRect(originX + GameData.sizes[0] + markerX, originY + GameData.sizes[1], 1,
                5);
    }

    /**
     * Routes commands to pendingAction, or to the screen manager while its panel is open, which
     * then zeroes pendingAction. Command 16 goes to the manager except on the inventory, end
     * screen or ended day. Command 19 is used only on those screens. In the tutorial, with the
     * hint box visible, only confirm passes, mapped to 15.
     */
    protected void handleKey(int command) {
        switch (command) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                if (screenManager.panelOpen) {
                    screenManager.handleKey(command);
                } else {
                    pendingAction = command;
                }
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
                if (screenManager.panelOpen) {
                    screenManager.handleKey(command);
                } else {
                    pendingAction = command;
                }
                break;
            case 16:
                if (screenState == 18 || screenState == 20 || dayEnded) {
                    pendingAction = command;
                } else {
                    screenManager.handleKey(command);
                }
                break;
            case 17:
                if (screenManager.panelOpen) {
                    screenManager.handleKey(command);
                } else {
                    pendingAction = command;
                }
                break;
            case 18:
                if (screenManager.panelOpen) {
                    screenManager.handleKey(command);
                } else {
                    pendingAction = command;
                }
                break;
            case 19:
                if (screenState == 18 || screenState == 20 || dayEnded) {
                    pendingAction = command;
                }
                break;
            default:
                break;
        }
        if (screenManager.panelOpen) {
            pendingAction = 0;
        }
        if (tutorial && !dialogOpen) {
            if (pendingAction == 5 || pendingAction == 15) {
                pendingAction = 15;
            } else {
                pendingAction = 0;
            }
        }
    }

    /**
     * Forces the day past any limit, since 2302 exceeds the 2300 cap, and credits every customer's
     * order at once: the level 4 goal, or each unlocked cake's goal, price and 2 happiness.
     */
    public void endDayEarly() {
        gameTime = 2302;
        screenState = stateServing;
        for (int i = 0; i < customerCount; i++) {
            if (shopLevel == 4) {
                if (ingredientFlags[0] == 0) {
                    ingredientFlags[0] = 1;
                }
            } else if (gameState.isUnlocked((byte) customerSpecs[i][2])) {
                gameState.checkIngredient((byte) customerSpecs[i][2]);
                profit += GameData.stepTimes[customerSpecs[i][2]];
                progressPoints += 2;
            }
        }
    }

    /**
     * Game-over panel state. The simulation stops so that nothing moves behind it.
     */
    private void gotoGameOver() {
        screenState = 25;
        refreshFlag = false;
    }

    /**
     * Applies the day to GameState: net profit, happiness, and pressure clamped to 0 to 100 as
     * stamina. It marks the save dirty when the day's goal is met (level 13 always), then releases
     * resources and moves MainGameCanvas to state 9 through CakeShopScreen.
     */
    private void settleDay() {
        profit -= expenses;
        gameState.addMoney(profit);
        gameState.setHappiness((byte) progressPoints);
        if (pressure >= 100) {
            pressure = 100;
        } else if (pressure < 0) {
            pressure = 0;
        }
        gameState.setStamina(pressure);
        if (shopLevel == 4) {
            if (ingredientFlags[0] == 1) {
                gameState.markDirty();
            }
        } else {
            if (shopLevel == 13) {
                gameState.markDirty();
            }
            if (gameState.countChecked() == ingredientFlags.length) {
                gameState.markDirty();
            }
        }
        releaseResources();
        MainGameCanvas.state = 9;
        CakeShopScreen.getInstance().enterScreen();
    }

    /**
     * Frees all images and per-day arrays and stops the screen manager. Nothing may paint this
     * instance until startDay runs again.
     */
    public void releaseResources() {
        unloadImages();
        clearResources();
        screenManager.shutdown();
    }

    /**
     * Loads every image the day uses, filling the arrays allocated by initialize. The indices must
     * match the fixed ones used by the painters. Any failure stops loading at that point and
     * leaves the rest null.
     */
    public void loadImages() {
        try {
            for (int j = 0; j < backgroundImages.length; j++) {
                backgroundImages[j] = Image.createImage(new StringBuffer().append("/holl").append(Integer.toString(j)).append(".png").toString());
            }
            for (int index = 0; index < cakeImages.length; index++) {
                for (int i = 0; i < 3; i++) {
                    cakeImages[index][i] = Image.createImage(new StringBuffer().append("/0").append(Integer.toString(index)).append("_0").append(Integer.toString(i)).append(".png").toString());
                }
            }
            waiterImage = Image.createImage(new StringBuffer().append("/waiter").append(Integer.toString(gameState.getSelectedItem())).append("_0.png").toString()); //服务员图片
            for (int n = 0; n < kitchenImages.length; n++) {
                kitchenImages[n] = Image.createImage(new StringBuffer().append("/kitchen").append(Integer.toString(n)).append(".png").toString());
            }
            for (int m = 0; m < itemImages.length; m++) {
                itemImages[m] = Image.createImage(new StringBuffer().append("/item").append(Integer.toString(m)).append(".png").toString());
            }
            // The last two number slots come from separate files, so the loop stops two short.
            for (int k = 0; k < numberImages.length - 2; k++) {
                numberImages[k] = Image.createImage(new StringBuffer().append("/num2_").append(Integer.toString(k)).append(".png").toString());
            }
            numberImages[12] = Image.createImage("/word_4.png");
            numberImages[13] = Image.createImage("/score_0.png");
            for (int counter = 0; counter < lowerImages.length; counter++) {
                lowerImages[counter] = Image.createImage(new StringBuffer().append("/lower").append(Integer.toString(counter)).append(".png").toString());
            }
            // Only the current weekday's image is loaded; the others are set to null.
            for (int t = 0; t < dayImages.length; t++) {
                if (weekdayIndex == t) {
                    dayImages[t] = Image.createImage(new StringBuffer().append("/day_0").append(Integer.toString(t)).append(".png").toString());
                } else {
                    dayImages[t] = null;
                }
            }
            for (int id = 0; id < nameImages.length; id++) {
                nameImages[id] = Image.createImage(new StringBuffer().append("/name").append(Integer.toString(id)).append(".png").toString());
            }

            for (int id = 0; id < textImages.length; id++) {
                textImages[id] = Image.createImage(new StringBuffer().append("/text_").append(Integer.toString(id)).append(".png").toString());
            }
            for (int q = 0; q < cookImages.length - 1; q++) {
                cookImages[q] = Image.createImage(new StringBuffer().append("/cook").append(Integer.toString(q)).append(".png").toString());
            }
            cookImages[15] = Image.createImage("/unknown_cake.png");
            for (int q = 0; q < gameOverImages.length; q++) {
                gameOverImages[q] = Image.createImage(new StringBuffer().append("/gameover").append(Integer.toString(q)).append(".png").toString());
            }
            for (int b = 0; b < effectImages.length; b++) {
                effectImages[b] = Image.createImage(new StringBuffer().append("/effect_0").append(Integer.toString(b)).append(".png").toString());
            }
            for (int t = 0; t < tipImages.length; t++) {
                tipImages[t] = Image.createImage(new StringBuffer().append("/text").append(Integer.toString(t)).append(".png").toString());
            }
            uiImages[0] = Image.createImage("/heart_0.png");
            uiImages[1] = Image.createImage("/arrow2_0.png");
            uiImages[2] = Image.createImage("/arrow2_1.png");
            uiImages[3] = Image.createImage("/arrow_0.png");
            uiImages[4] = Image.createImage("/arrow_1.png");
            // The stage digit image: the matching digit below 10, otherwise the 1 used with image
            // 8 to show 10.
            if (reputation < 10) {
                uiImages[5] = Image.createImage(new StringBuffer().append("/num_").append(Integer.toString(reputation)).append(".png").toString());
            } else {
                uiImages[5] = Image.createImage("/num_1.png");
            }
            uiImages[6] = Image.createImage("/clr.png");
            uiImages[7] = Image.createImage("/cakebox.png");
            uiImages[8] = Image.createImage("/num_0.png");
            uiImages[9] = Image.createImage("/char_3.png");
            uiImages[10] = Image.createImage("/small_success.png");
            uiImages[11] = Image.createImage("/tip_0.png");
            uiImages[12] = Image.createImage("/tip_1.png");
            uiImages[13] = Image.createImage("/tip_2.png");
            uiImages[14] = Image.createImage("/char_2.png");
            uiImages[15] = Image.createImage("/char2_2.png");
            uiImages[16] = Image.createImage("/communication.png");
            uiImages[17] = Image.createImage("/samsun_body.png");
            uiImages[18] = Image.createImage("/samsun_mouth.png");
            uiImages[19] = Image.createImage("/tip.png");
            uiImages[20] = Image.createImage("/char2_3.png");
            uiImages[21] = Image.createImage("/plus.png");
            uiImages[22] = Image.createImage("/char3_0.png");
            uiImages[23] = Image.createImage("/pig_0.png");
            for (int f = 0; f < arrowImages.length; f++) {
                arrowImages[f] = Image.createImage(new StringBuffer().append("/arrow").append(Integer.toString(f)).append(".png").toString());
            }
            for (int f = 0; f < comboImages.length; f++) {
                comboImages[f] = Image.createImage(new StringBuffer().append("/combo_").append(Integer.toString(f)).append(".png").toString());
            }
            for (int f = 0; f < oxImages.length; f++) {
                oxImages[f] = Image.createImage(new StringBuffer().append("/ox_").append(Integer.toString(f)).append(".png").toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("createImg errorrrrrr");
        }
    }

    /**
     * Drops references to the loaded images so they can be collected. clearResources then drops
     * the arrays themselves.
     */
    public void unloadImages() {
        for (int j = 0; j < backgroundImages.length; j++) {
            backgroundImages[j] = null;
        }
        for (int i = 0; i < cakeImages.length; i++) {
            for (int j = 0; j < 2; j++) {
                cakeImages[i][j] = null;
            }
        }
        waiterImage = null;
        for (int j = 0; j < kitchenImages.length; j++) {
            kitchenImages[j] = null;
        }
        for (int j = 0; j < itemImages.length; j++) {
            itemImages[j] = null;
        }
        for (int j = 0; j < numberImages.length; j++) {
            numberImages[j] = null;
        }
        for (int j = 0; j < lowerImages.length; j++) {
            lowerImages[j] = null;
        }
        for (int i = 0; i < dayImages.length; i++) {
            dayImages[i] = null;
        }
        for (int i = 0; i < nameImages.length; i++) {
            nameImages[i] = null;
        }
        for (int i = 0; i < textImages.length; i++) {
            textImages[i] = null;
        }
        for (int i = 0; i < effectImages.length; i++) {
            effectImages[i] = null;
        }
        for (int i = 0; i < gameOverImages.length; i++) {
            gameOverImages[i] = null;
        }
        for (int i = 0; i < cookImages.length; i++) {
            cookImages[i] = null;
        }
        for (int i = 0; i < tipImages.length; i++) {
            tipImages[i] = null;
        }
        for (int i = 0; i < uiImages.length; i++) {
            uiImages[i] = null;
            System.out.println("iiiiiiiiiiiiii");
        }
        for (int i = 0; i < arrowImages.length; i++) {
            arrowImages[i] = null;
        }
        for (int i = 0; i < comboImages.length; i++) {
            comboImages[i] = null;
        }
        for (int i = 0; i < oxImages.length; i++) {
            oxImages[i] = null;
        }
    }

    /**
     * Allocates the image arrays at the sizes the loaders and painters index into, and the
     * per-customer arrays. It resets every per-day counter and flag, and places the play area 28
     * pixels right of the canvas offset, so originX - 28 is the left edge of the 176-pixel field.
     */
    public void initialize() {
        random = new Random();
        backgroundImages = new Image[28];
        cakeImages = new Image[7][3];
        waiterImage = null;
        kitchenImages = new Image[6];
        nameImages = new Image[12];
        itemImages = new Image[20];
        numberImages = new Image[14];
        lowerImages = new Image[4];
        dayImages = new Image[7];
        textImages = new Image[3];
        cookImages = new Image[16];
        gameOverImages = new Image[4];
        effectImages = new Image[5];
        tipImages = new Image[4];
        uiImages = new Image[24];
        System.out.println("oooooooooooooo");
        arrowImages = new Image[4];
        comboImages = new Image[12];
        oxImages = new Image[2];

        // Customer state has twelve rows and the active flags ten entries, so customerCount must
        // stay within these sizes.
        customerState = new int[12][7];
        waiterPosition = new int[4];
        customerActive = new boolean[10];
        seatOccupant = new int[4];
        gameTime = 0;
        comboCount = 0;
        hasCombo = false;
        selectedSeat = 5;
        frameCounter = 0;
        progress = 0;
        slotIndex = 0;
        running = true;
        refreshFlag = false;
        frameTickA = 0;
        idleTicks = 0;
        moving = false;
        gameTime = 0;
        elapsedTicks = 0;
        serveTicks = 0;
        waitingForCustomer = true;
        orderDone = false;
        stage = 1;
        levelIndex = 0;
        screenState = stateDayTitle;
        cookPhase = 3;
        cookSubFrame = 0;

        profit = 0;
        faceIndex = 0;
        reportTicks = 0;
        paid = false;
        spareByte = 0;
        shopOpen = false;
        waitTickCount = 0;
        expenses = 0;
        lastScreenState = 0;
        shopMenuItem = 1;
        phase = 0;
        marginLeft = MainGameCanvas.offsetX;
        marginTop = MainGameCanvas.offsetY;
        originX = marginLeft + 28;
        originY = marginTop;
        screenWidth = MainGameCanvas.screenWidth;
        screenHeight = MainGameCanvas.screenHeight;
        musicPlayer = MusicPlayer.getInstance();
        aborted = false;
        // 25 and 5 mean no customer and no seat, and 3 is the idle reaction phase.
        currentCustomer = 25;
        gaugeStop = false;
        closed = false;
        dayEnded = false;
        textTimer = 0;
        cursorX = 32;
        cursorY = 66;
        comboStreak = 0;
        comboFlagArray = new byte[6];
        for (byte k = 0; k < comboFlagArray.length; k++) {
            comboFlagArray[k] = 0;
        }
        mixFrame = 0;
        mixStep = 0;
        tutorial = false;
        hintLines = null;
        dialogStep = 0;
        dialogOpen = false;
        dialogIndex = 0;
    }

    /**
     * Tutorial hint text in pairs, selected by dialogIndex * 2 in paintHint.
     */
    private void loadHints() {
        hintLines = new String[]{"这里就是今后你", "要工作的地方", "店前的职员负责", "提供服务",
            "客人进店以后按", "", "5号键或", "确认键",
            "屏幕上面的内容", "就是制作方法",
            "需要找出跟圆圈", "里的相同的图标",
            "然后按对应的按", "键，如果按的时",
            "机正确那么就完", "成了这个步骤。",
            "圆圈上的图标也", "是有号码的，这",
            "个号码是跟上面", "相同的。",
            "难度提高的时候", "号码就会消失。",
            "每个蛋糕都有固", "定的步骤",
            "最好把每个面包", "的步骤都背下来。",
            "如果做的一团糟", "顾客就走了。",
            "看来已经不用我", "再说一次了。",
            "嗯，做得不错", "不愧是我女儿",
            "要认真做,争取得到", "罗社长的结婚允诺"};
    }

    /**
     * Drops all per-day arrays and images, so getInstance may still return this object but
     * startDay must run before any paint.
     */
    public void clearResources() {
        random = null;
        customerSpecs = null;
        customerState = null;
        waiterPosition = null;
        customerActive = null;
        seatOccupant = null;
        ingredientFlags = null;

        backgroundImages = null;

        cakeImages = null;

        waiterImage = null;

        kitchenImages = null;

        nameImages = null;

        itemImages = null;

        numberImages = null;

        lowerImages = null;

        dayImages = null;

        textImages = null;

        cookImages = null;

        gameOverImages = null;

        effectImages = null;

        tipImages = null;
        uiImages = null;
        arrowImages = null;

        comboImages = null;

        oxImages = null;
        currentText = null;
        hintLines = null;
    }

    /**
     * Loads only the arrow, cake and number images used by the inventory pages, for the mode 0
     * start. A failure is reported and the remaining images stay null.
     */
    public void loadBasicImages() {
        try {
            uiImages[3] = Image.createImage("/arrow_0.png");
            System.out.println("22");
            uiImages[4] = Image.createImage("/arrow_1.png");
            System.out.println("33");
            uiImages[6] = Image.createImage("/clr.png");
            for (int q = 0; q < cookImages.length - 1; q++) {
                cookImages[q] = Image.createImage(new StringBuffer().append("/cook").append(Integer.toString(q)).append(".png").toString());
            }
            cookImages[15] = Image.createImage("/unknown_cake.png");
            System.out.println("33");
            for (int k = 0; k < numberImages.length - 2; k++) {
                numberImages[k] = Image.createImage(new StringBuffer().append("/num2_").append(Integer.toString(k)).append(".png").toString());
            }
            numberImages[12] = Image.createImage("/word_4.png");
            System.out.println("44");
            numberImages[13] = Image.createImage("/score_0.png");
        } catch (Exception e) {
            System.out.println("Image Load Error!!");
        }
    }

}
