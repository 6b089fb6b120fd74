/*
 * Runs the game's full-screen canvas. A background thread asks for a repaint at a fixed delay.
 * Each paint draws a tiled background and then hands drawing to one of several screen objects,
 * chosen by the static state value. Screens ask for a change of screen by setting
 * menuBoard.pendingAction: paint shows a loading frame on one pass and performs the switch on the
 * next, releasing the old screen's resources before setting state and starting the new one.
 * keyPressed turns device key codes into small command codes for the screen that owns the current
 * state, and hideNotify mutes sound and opens the pause menu when the canvas is hidden.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainGameCanvas extends FullCanvas implements Runnable {
    /**
     * Assigned from the constructor argument; being static, it holds the MIDlet passed to the most
     * recently built canvas.
     */
    public static Midlet midlet;
    /**
     * Holds the last value returned by menuBoard.handleKey in state 1: 1 starts a new game and 2
     * continues a saved one, while other values change nothing here.
     */
    int menuChoice;
    Font font;
    static final int BACKGROUND_DELAY_FRAMES = 15;
    /**
     * Digit key codes equal the character codes of '0' to '9', so KEY_0 is 48 and KEY_9 is 57;
     * star and pound are the codes of '*' (42) and '#' (35).
     */
    static final int KEY_0 = 48;
    static final int KEY_1 = 49;
    static final int KEY_2 = 50;
    static final int KEY_3 = 51;
    static final int KEY_4 = 52;
    static final int KEY_5 = 53;
    static final int KEY_6 = 54;
    static final int KEY_7 = 55;
    static final int KEY_8 = 56;
    static final int KEY_9 = 57;
    static final int KEY_STAR = 42;
    static final int KEY_POUND = 35;
    /**
     * Negative codes are the ones keyPressed matches for the direction keys, the centre fire key
     * and the two soft keys, and it turns each into a command code for the active screen.
     */
    static final int KEY_UP = -1;
    static final int KEY_LEFT = -3;
    static final int KEY_RIGHT = -4;
    static final int KEY_DOWN = -2;
    static final int fire = -5;
    static final int softLeft = -6;
    static final int softRight = -7;
    static int mode;
    static final int STATE_MENU_ITEM_1 = 1;
    static final int STATE_MENU_ITEM_2 = 2;
    static final int STATE_MENU_ITEM_3 = 3;
    static final int STATE_MENU_ITEM_4 = 4;
    static final int STATE_MENU_ITEM_5 = 5;
    static final int STATE_MENU_ITEM_6 = 6;
    static final int STATE_MENU_ITEM_7 = 7;
    static final int STATE_MENU_ITEM_8 = 8;
    static final int STATE_MENU_ITEM_9 = 9;
    static final int STATE_MENU_ITEM_9_ALT = 9;
    static final int STATE_MENU_ITEM_11 = 11;
    static final int STATE_MENU_ITEM_12 = 12;
    static final int STATE_MENU_ITEM_13 = 13;
    static final int STATE_MENU_ITEM_14 = 14;
    static final int STATE_MENU_ITEM_15 = 15;
    static final int STATE_MENU_ITEM_16 = 16;
    static final int STATE_MENU_ITEM_17 = 17;
    static final int STATE_MENU_ITEM_18 = 18;
    static final int STATE_MENU_ITEM_19 = 19;
    static final int STATE_MENU_ITEM_20 = 20;
    static final int STATE_MENU_ITEM_21 = 21;
    static byte screenType;
    static final byte MAX_VISIBLE_ITEMS = 13;
    static final byte BYTE_1 = 1;
    static final byte BYTE_2 = 2;
    static final byte BYTE_3 = 3;
    static final byte BYTE_4 = 4;
    static final byte BYTE_5 = 5;
    static final byte BYTE_6 = 6;
    static final byte BYTE_7 = 7;
    static final byte BYTE_8 = 8;
    static final byte BYTE_9 = 9;
    static final byte BYTE_11 = 11;
    static final byte BYTE_12 = 12;
    /**
     * Selects which screen paint draws and which handler keyPressed feeds: 0, 1 and 13 the menu
     * board, 2 to 5 and 7 to 9 the cake shop screen, 6 the shop canvas, 11 the story screen and 12
     * the stone game. Being static, it is one value for the whole program.
     */
    static int state;
    static int screenWidth;
    /**
     * Delay in milliseconds that run sleeps between repaint requests. It is 150 while the
     * constructor runs and is then replaced by the saved time limit, so a larger saved value slows
     * every animation driven by the repaint loop.
     */
    static int animationTimer;
    static int screenHeight;
    static int offsetX;
    static int offsetY;
    private CakeShopScreen cakeShopScreen;
    private CakeShopCanvas shopCanvas;
    private StoryScreen storyScreen;
    private StoneGame stoneGame;
    private GameScreen menuBoard;
    private MusicPlayer soundManager;
    private GameState saveData;
    private String message = null;
    private Thread animThread;
    /**
     * Five images loaded from /tile1.png to /tile5.png; only the first is drawn, repeated across
     * the screen by drawBackground.
     */
    private Image[] tiles;
    /**
     * Entry 0 holds the first tile's width and height, used as the grid step; entries 1 to 4 are
     * set to fixed points near the screen's left and right edges.
     */
    private int[] tileXs;
    private int[] tileYs;
    /**
     * Number of tile columns and rows needed to cover the screen, one more than fits whole, so a
     * partial tile fills the last edge. Both stay 0 if image loading fails, and then
     * drawBackground draws nothing.
     */
    private int tilesPerRow;
    private int tilesPerColumn;
    /**
     * Counts paint calls up to a cap of 30000 so the int never overflows; the background is drawn
     * only from the 15th paint on.
     */
    private int frameTicks;
    /**
     * Set to true by handleLoading for pending actions 4 and 17.
     */
    private boolean exitRequested;
    
    /**
     * Builds the canvas and brings up the game objects in order: fixed screen size and offsets,
     * the repaint thread, the screen objects, then the menu board start, loading the save and
     * applying its music mode, sound flag and time limit, and finally the tile images. The thread
     * is already running while this continues, so its first sleeps use the 150 ms default.
     */
    MainGameCanvas(Midlet app) {
        frameTicks = 0;
        exitRequested = false;
        tiles = new Image[5];
        tileXs = new int[5];
        tileYs = new int[5];
        midlet = app;
        screenWidth = 176;
        screenHeight = 208;
        // With the fixed 176 by 208 size the offsets come out as 176/2 - 88 = 0 and 208/2 - 88 - 7
        // = 9. This centres a 176-pixel-square area vertically at y = 16 and then shifts it 7
        // pixels up.
        offsetX = screenWidth / 2 - 88;
        offsetY = screenHeight / 2 - 88 - 7;
        // The program opens in state 13, which paint gives to the menu board and in which
        // keyPressed plays no click sound and routes no keys.
        state = 13;
        animationTimer = 150;
        (animThread = new Thread(this)).start();
        // Each screen object is fetched once here and kept in a field, so every later state change
        // reuses the same object and relies on its start, enterScreen or release methods to set it
        // up and free it.
        shopCanvas = CakeShopCanvas.getInstance();
        storyScreen = StoryScreen.getInstance();
        stoneGame = StoneGame.getInstance();
        cakeShopScreen = CakeShopScreen.getInstance();
        menuBoard = GameScreen.getInstance();
        soundManager = MusicPlayer.getInstance();
        saveData = GameState.getInstance();
        menuBoard.start();
        saveData.load();
        soundManager.loadTrackWithLog(saveData.getCursor());
        // Settings save the music mode as the cursor byte, so the saved mode is restored here.
        soundManager.setMode(saveData.getCursor());
        soundManager.setReady(saveData.isSoundOn());
        animationTimer = saveData.getTimeLimit();
        soundManager.loadTrack();
        int tileIndex = 0;
        // If any image fails to load, the exception is printed and the rest of the block is
        // skipped. tilesPerRow and tilesPerColumn then keep their default 0, so the background
        // stays blank instead of failing later.
        try {
            while (tileIndex < tiles.length) {
                tiles[tileIndex] = Image.createImage("/tile" + Integer.toString(tileIndex + 1) + ".png");
                ++tileIndex;
            }
            // Example: for a 20-pixel tile, 176/20 = 8 plus 1 gives 9 columns (180 pixels) and
            // 208/20 = 10 plus 1 gives 11 rows, so the grid overruns both edges rather than
            // leaving a gap.
            tilesPerRow = screenWidth / tiles[0].getWidth() + 1;
            tilesPerColumn = screenHeight / tiles[0].getHeight() + 1;
            tileXs[0] = tiles[0].getWidth();
            tileYs[0] = tiles[0].getHeight();
            tileXs[1] = 0;
            tileYs[1] = 10;
            tileXs[2] = 0;
            tileYs[2] = screenHeight - 30;
            tileXs[3] = screenWidth - 16;
            tileYs[3] = 19;
            tileXs[4] = screenWidth - 17;
            tileYs[4] = screenHeight - 30;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Called for each repaint request. It advances the frame count, draws the background once 15
     * frames have passed, lets the screen for the current state draw on top, and then handles any
     * screen change queued in menuBoard.pendingAction.
     */
    public void paint(Graphics graphics) {
        if (frameTicks < 30000) {
            ++frameTicks;
        }
        if (frameTicks >= 15) {
            drawBackground(graphics);
        }
        // States 0, 1 and 13 are painted by the menu board, and states 2-5 and 7-9 by the cake shop
        // screen. Any state not listed gets only the background.
        switch (state) {
        case 0:
        case 1:
        case 13: {
            menuBoard.paint(graphics);
            break;
        }
        case 2:
        case 3:
        case 4:
        case 5:
        case 7:
        case 8:
        case 9: {
            cakeShopScreen.updateAndPaint(graphics);
            break;
        }
        case 6: {
            shopCanvas.paint(graphics);
            break;
        }
        case 11: {
            storyScreen.paint(graphics);
            break;
        }
        case 12: {
            stoneGame.paint(graphics);
            break;
        }
        }
        // A queued change takes two paints. The first, seen with pendingEvent 0, resets the
        // music's finished flag, draws the loading screen, marks pendingEvent 1 and returns; the
        // next paint performs the change. The loading frame is therefore on screen before the
        // release and setup calls run.
        if (menuBoard.pendingAction != 0) {
            if (menuBoard.pendingEvent == 0) {
                soundManager.resetFinished();
                menuBoard.paintLoading(graphics);
                menuBoard.pendingEvent = 1;
                return;
            }
            // Each action releases the screen being left, sets state and then starts the next
            // screen. Actions: 1 new game, 2 continue, 3 shop canvas to menu, 4, 6, 11 to 14 and
            // 17 cake shop to states 3, 2, 4, 5, 7, 8 and 3, 5 cake shop to menu, 7 and 8 shop day
            // 2 and 1, 9 story, 10 stone game, 15 and 16 story and stone game back to menu.
            switch (menuBoard.pendingAction) {
            case 1: {
                // The save data is reset before the cake shop screen is entered, so a new game
                // begins from fresh values.
                menuBoard.shutdown();
                state = 2;
                saveData.reset();
                cakeShopScreen.enterScreen();
                break;
            }
            case 2: {
                menuBoard.shutdown();
                state = 2;
                // Continue uses the saved game when load() succeeds and otherwise starts fresh, so
                // the cake shop screen always starts from valid data.
                if (saveData.load()) {
                    cakeShopScreen.enterScreen();
                    break;
                }
                saveData.reset();
                cakeShopScreen.enterScreen();
                break;
            }
            case 3: {
                shopCanvas.releaseResources();
                state = 1;
                menuBoard.start();
                break;
            }
            case 4: {
                cakeShopScreen.releaseResources();
                state = 3;
                cakeShopScreen.enterScreen();
                break;
            }
            case 5: {
                cakeShopScreen.releaseResources();
                state = 1;
                menuBoard.start();
                break;
            }
            case 6: {
                cakeShopScreen.releaseResources();
                state = 2;
                cakeShopScreen.enterScreen();
                break;
            }
            case 7: {
                cakeShopScreen.releaseResources();
                state = 6;
                shopCanvas.startDay((byte)2);
                break;
            }
            case 8: {
                cakeShopScreen.releaseResources();
                state = 6;
                shopCanvas.startDay((byte)1);
                break;
            }
            case 9: {
                cakeShopScreen.releaseResources();
                state = 11;
                storyScreen.start();
                break;
            }
            case 10: {
                cakeShopScreen.releaseResources();
                state = 12;
                stoneGame.reset();
                break;
            }
            case 11: {
                cakeShopScreen.releaseResources();
                state = 4;
                cakeShopScreen.enterScreen();
                break;
            }
            case 12: {
                cakeShopScreen.releaseResources();
                state = 5;
                cakeShopScreen.enterScreen();
                break;
            }
            case 13: {
                cakeShopScreen.releaseResources();
                state = 7;
                cakeShopScreen.enterScreen();
                break;
            }
            case 14: {
                cakeShopScreen.releaseResources();
                state = 8;
                cakeShopScreen.enterScreen();
                break;
            }
            case 15: {
                storyScreen.releaseImages();
                state = 1;
                menuBoard.start();
                break;
            }
            case 16: {
                stoneGame.release();
                state = 1;
                menuBoard.start();
                break;
            }
            case 17: {
                cakeShopScreen.releaseResources();
                // Clearing tutorialMode before entering state 3 lets hideNotify open the pause
                // menu again, since its pause check is skipped while tutorialMode is set.
                cakeShopScreen.tutorialMode = false;
                state = 3;
                cakeShopScreen.enterScreen();
                break;
            }
            }
        }
    }
    
    /**
     * Performs the same screen changes as the second pass of paint, keyed on
     * menuBoard.pendingAction, but at once and with no loading frame. Actions 4 and 17 also set
     * exitRequested, and action 17 requests a repaint before releasing the cake shop screen. Any
     * other action value, including 0, leaves everything as it is apart from the printed trace.
     */
    public void handleLoading() {
        System.out.println("m_menuBoard.m_loading" + menuBoard.pendingAction);
        switch (menuBoard.pendingAction) {
        case 1: {
            menuBoard.shutdown();
            state = 2;
            saveData.reset();
            cakeShopScreen.enterScreen();
            break;
        }
        case 2: {
            menuBoard.shutdown();
            state = 2;
            if (saveData.load()) {
                cakeShopScreen.enterScreen();
                break;
            }
            saveData.reset();
            cakeShopScreen.enterScreen();
            break;
        }
        case 3: {
            shopCanvas.releaseResources();
            state = 1;
            menuBoard.start();
            break;
        }
        case 4: {
            exitRequested = true;
            cakeShopScreen.releaseResources();
            state = 3;
            cakeShopScreen.enterScreen();
            break;
        }
        case 5: {
            cakeShopScreen.releaseResources();
            state = 1;
            menuBoard.start();
            break;
        }
        case 6: {
            cakeShopScreen.releaseResources();
            state = 2;
            cakeShopScreen.enterScreen();
            break;
        }
        case 7: {
            cakeShopScreen.releaseResources();
            state = 6;
            shopCanvas.startDay((byte)2);
            break;
        }
        case 8: {
            cakeShopScreen.releaseResources();
            state = 6;
            shopCanvas.startDay((byte)1);
            break;
        }
        case 9: {
            cakeShopScreen.releaseResources();
            state = 11;
            storyScreen.start();
            break;
        }
        case 10: {
            cakeShopScreen.releaseResources();
            state = 12;
            stoneGame.reset();
            break;
        }
        case 11: {
            cakeShopScreen.releaseResources();
            state = 4;
            cakeShopScreen.enterScreen();
            break;
        }
        case 12: {
            cakeShopScreen.releaseResources();
            state = 5;
            cakeShopScreen.enterScreen();
            break;
        }
        case 13: {
            cakeShopScreen.releaseResources();
            state = 7;
            cakeShopScreen.enterScreen();
            break;
        }
        case 14: {
            cakeShopScreen.releaseResources();
            state = 8;
            cakeShopScreen.enterScreen();
            break;
        }
        case 15: {
            storyScreen.releaseImages();
            state = 1;
            menuBoard.start();
            break;
        }
        case 16: {
            stoneGame.release();
            state = 1;
            menuBoard.start();
            break;
        }
        case 17: {
            exitRequested = true;
            repaint();
            cakeShopScreen.releaseResources();
            cakeShopScreen.tutorialMode = false;
            state = 3;
            cakeShopScreen.enterScreen();
            break;
        }
        }
    }
    
    /**
     * Translates a device key code into a command code for the screen owning the current state: 11
     * to 14 for left, right, up and down, 15 to confirm, 16 for the right soft key, 17 and 18 for
     * star and pound, and the digit itself for number keys. The left soft key may send 15 or 19
     * and the right one 16, 19 or 20, depending on panel state. Keys a state does not list are
     * ignored apart from the click sound.
     */
    protected void keyPressed(int keyCode) {
        // Every key plays sound 1 except in state 13, where the only effect of a key is the line
        // below.
        if (state != 13) {
            soundManager.play(1);
        }
        // Clears the flag hideNotify sets, so sound resumes on the first key after the canvas is
        // shown again.
        soundManager.disabled = false;
        switch (state) {
        // In state 0 any key sends 21 to the menu board; a result of 1 moves to the main menu
        // state 1 and restarts the board.
        case 0: {
            if (menuBoard.handleKey(21) == 1) {
                state = 1;
                menuBoard.start();
            }
            break;
        }
        case 1: {
            switch (keyCode) {
            case softRight: {
                menuBoard.handleKey(16);
                break;
            }
            case softLeft:
            case fire: {
                // Confirm here does the same as pending actions 1 and 2, but immediately and
                // without calling menuBoard.shutdown. Choice 1 starts a new game from a reset
                // save; choice 2 loads the save and falls back to a reset if loading fails.
                menuChoice = menuBoard.handleKey(15);
                if (menuChoice == 1) {
                    state = 2;
                    saveData.reset();
                    cakeShopScreen.enterScreen();
                    return;
                }
                if (menuChoice == 2) {
                    state = 2;
                    if (saveData.load()) {
                        cakeShopScreen.enterScreen();
                        return;
                    }
                    saveData.reset();
                    cakeShopScreen.enterScreen();
                    return;
                }
                break;
            }
            case KEY_UP: {
                menuBoard.handleKey(13);
                break;
            }
            // Key 1 can only start a new game; a result of 2 from this key is not acted on.
            case KEY_1: {
                menuChoice = menuBoard.handleKey(1);
                if (menuChoice == 1) {
                    state = 2;
                    saveData.reset();
                    cakeShopScreen.enterScreen();
                }
                break;
            }
            case KEY_LEFT: {
                menuBoard.handleKey(11);
                break;
            }
            case KEY_2: {
                menuBoard.handleKey(2);
                break;
            }
            case KEY_RIGHT: {
                menuBoard.handleKey(12);
                break;
            }
            case KEY_4: {
                menuBoard.handleKey(4);
                break;
            }
            case KEY_DOWN: {
                menuBoard.handleKey(14);
                break;
            }
            case KEY_5: {
                menuBoard.handleKey(5);
                break;
            }
            case KEY_6: {
                menuBoard.handleKey(6);
                break;
            }
            case KEY_8: {
                menuBoard.handleKey(8);
                break;
            }
            }
            break;
        }
        // These cake shop states share one mapping, and state 3 differs from it only in its soft
        // key handling. Fire, the left soft key and key 5 are dropped while pending action 7 is
        // queued, so no confirm reaches the screen during that change.
        case 2:
        case 4:
        case 5:
        case 7:
        case 8:
        case 9: {
            switch (keyCode) {
            case softRight: {
                cakeShopScreen.handleKey(16);
                break;
            }
            case softLeft:
            case fire: {
                if (menuBoard.pendingAction != 7) {
                    cakeShopScreen.handleKey(15);
                }
                break;
            }
            case KEY_UP: {
                cakeShopScreen.handleKey(13);
                break;
            }
            case KEY_LEFT: {
                cakeShopScreen.handleKey(11);
                break;
            }
            case KEY_1: {
                cakeShopScreen.handleKey(1);
                break;
            }
            case KEY_2: {
                cakeShopScreen.handleKey(2);
                break;
            }
            case KEY_RIGHT: {
                cakeShopScreen.handleKey(12);
                break;
            }
            case KEY_4: {
                cakeShopScreen.handleKey(4);
                break;
            }
            case KEY_DOWN: {
                cakeShopScreen.handleKey(14);
                break;
            }
            case KEY_5: {
                if (menuBoard.pendingAction != 7) {
                    cakeShopScreen.handleKey(5);
                }
                break;
            }
            case KEY_6: {
                cakeShopScreen.handleKey(6);
                break;
            }
            case KEY_8: {
                cakeShopScreen.handleKey(8);
                break;
            }
            case KEY_STAR: {
                cakeShopScreen.handleKey(17);
                break;
            }
            case KEY_POUND: {
                cakeShopScreen.handleKey(18);
                break;
            }
            }
            break;
        }
        case 3: {
            switch (keyCode) {
            case softRight: {
                // The right soft key sends 19 when the pause panel is closed and the game menu is
                // closed. Otherwise it sends 20.
                if (!menuBoard.panelOpen && !cakeShopScreen.menuOpen) {
                    cakeShopScreen.handleKey(19);
                }
                else {
                    cakeShopScreen.handleKey(20);
                }
                break;
            }
            case softLeft: {
                // In state 3 the left soft key confirms only while the pause panel is open.
                if (menuBoard.panelOpen) {
                    cakeShopScreen.handleKey(15);
                }
                break;
            }
            case fire: {
                if (menuBoard.pendingAction != 7) {
                    cakeShopScreen.handleKey(15);
                }
                break;
            }
            case KEY_UP: {
                cakeShopScreen.handleKey(13);
                break;
            }
            case KEY_LEFT: {
                cakeShopScreen.handleKey(11);
                break;
            }
            case KEY_1: {
                cakeShopScreen.handleKey(1);
                break;
            }
            case KEY_2: {
                cakeShopScreen.handleKey(2);
                break;
            }
            case KEY_RIGHT: {
                cakeShopScreen.handleKey(12);
                break;
            }
            case KEY_4: {
                cakeShopScreen.handleKey(4);
                break;
            }
            case KEY_DOWN: {
                cakeShopScreen.handleKey(14);
                break;
            }
            case KEY_5: {
                if (menuBoard.pendingAction != 7) {
                    cakeShopScreen.handleKey(5);
                }
                break;
            }
            case KEY_6: {
                cakeShopScreen.handleKey(6);
                break;
            }
            case KEY_8: {
                cakeShopScreen.handleKey(8);
                break;
            }
            case KEY_STAR: {
                cakeShopScreen.handleKey(17);
                break;
            }
            case KEY_POUND: {
                cakeShopScreen.handleKey(18);
                break;
            }
            }
            break;
        }
        // The shop canvas also receives keys 3, 7 and 9, which the cake shop states drop.
        case 6: {
            switch (keyCode) {
            case softRight: {
                // Here the right soft key sends 16 whether or not the pause panel is open. The
                // left soft key sends 19 while the panel is closed.
                if (!menuBoard.panelOpen) {
                    shopCanvas.handleKey(16);
                    break;
                }
                shopCanvas.handleKey(16);
                break;
            }
            // While the pause panel is open, the left soft key confirms with 15 unless pending
            // action 7 is queued.
            case softLeft: {
                if (!menuBoard.panelOpen) {
                    shopCanvas.handleKey(19);
                    break;
                }
                if (menuBoard.pendingAction != 7) {
                    shopCanvas.handleKey(15);
                    break;
                }
                break;
            }
            case fire: {
                if (menuBoard.pendingAction != 7) {
                    shopCanvas.handleKey(15);
                    break;
                }
                break;
            }
            case KEY_UP: {
                shopCanvas.handleKey(13);
                break;
            }
            case KEY_LEFT: {
                shopCanvas.handleKey(11);
                break;
            }
            case KEY_1: {
                shopCanvas.handleKey(1);
                break;
            }
            case KEY_2: {
                shopCanvas.handleKey(2);
                break;
            }
            case KEY_3: {
                shopCanvas.handleKey(3);
                break;
            }
            case KEY_RIGHT: {
                shopCanvas.handleKey(12);
                break;
            }
            case KEY_4: {
                shopCanvas.handleKey(4);
                break;
            }
            case KEY_DOWN: {
                shopCanvas.handleKey(14);
                break;
            }
            case KEY_5: {
                if (menuBoard.pendingAction != 7) {
                    shopCanvas.handleKey(5);
                    break;
                }
                break;
            }
            case KEY_6: {
                shopCanvas.handleKey(6);
                break;
            }
            case KEY_7: {
                shopCanvas.handleKey(7);
                break;
            }
            case KEY_8: {
                shopCanvas.handleKey(8);
                break;
            }
            case KEY_9: {
                shopCanvas.handleKey(9);
                break;
            }
            case KEY_STAR: {
                shopCanvas.handleKey(17);
                break;
            }
            case KEY_POUND: {
                shopCanvas.handleKey(18);
                break;
            }
            }
            break;
        }
        // The story screen follows the same left soft key rule as the shop canvas. Fire, however,
        // always sends 15 with no pending-action check, and star, pound, 3, 7 and 9 are not passed
        // on.
        case 11: {
            switch (keyCode) {
            case softRight: {
                if (!menuBoard.panelOpen) {
                    storyScreen.handleKey(16);
                    break;
                }
                storyScreen.handleKey(16);
                break;
            }
            case softLeft: {
                if (!menuBoard.panelOpen) {
                    storyScreen.handleKey(19);
                    break;
                }
                if (menuBoard.pendingAction != 7) {
                    storyScreen.handleKey(15);
                    break;
                }
                break;
            }
            case fire: {
                storyScreen.handleKey(15);
                break;
            }
            case KEY_UP: {
                storyScreen.handleKey(13);
                break;
            }
            case KEY_LEFT: {
                storyScreen.handleKey(11);
                break;
            }
            case KEY_1: {
                storyScreen.handleKey(1);
                break;
            }
            case KEY_2: {
                storyScreen.handleKey(2);
                break;
            }
            case KEY_RIGHT: {
                storyScreen.handleKey(12);
                break;
            }
            case KEY_4: {
                storyScreen.handleKey(4);
                break;
            }
            case KEY_DOWN: {
                storyScreen.handleKey(14);
                break;
            }
            case KEY_5: {
                storyScreen.handleKey(5);
                break;
            }
            case KEY_6: {
                storyScreen.handleKey(6);
                break;
            }
            case KEY_8: {
                storyScreen.handleKey(8);
                break;
            }
            }
            break;
        }
        case 12: {
            switch (keyCode) {
            case softRight: {
                if (!menuBoard.panelOpen) {
                    stoneGame.handleKey(16);
                    break;
                }
                stoneGame.handleKey(16);
                break;
            }
            case softLeft: {
                if (!menuBoard.panelOpen) {
                    stoneGame.handleKey(19);
                    break;
                }
                if (menuBoard.pendingAction != 7) {
                    stoneGame.handleKey(15);
                    break;
                }
                break;
            }
            // The stone game maps keypad keys onto directions: 5 confirms like fire, 4/6 act as
            // left/right and 2/8 as up/down.
            case fire:
            case KEY_5: {
                stoneGame.handleKey(15);
                break;
            }
            case KEY_RIGHT:
            case KEY_6: {
                stoneGame.handleKey(12);
                break;
            }
            case KEY_LEFT:
            case KEY_4: {
                stoneGame.handleKey(11);
                break;
            }
            case KEY_DOWN:
            case KEY_8: {
                stoneGame.handleKey(14);
                break;
            }
            case KEY_UP:
            case KEY_2: {
                stoneGame.handleKey(13);
                break;
            }
            // Key 1 is passed through as 1; digits outside the direction set, such as 3, 7 and 9,
            // are ignored in this state.
            case KEY_1: {
                stoneGame.handleKey(1);
                break;
            }
            }
            break;
        }
        }
    }
    
    /**
     * Repaint loop on the thread started in the constructor. repaint only requests a paint, which
     * the system performs later; the loop then sleeps animationTimer milliseconds, so a changed
     * delay takes effect from the next sleep. Any exception, such as an interrupt, is printed and
     * ends the loop, after which this thread no longer repaints the canvas.
     */
    public void run() {
        try {
            while (true) {
                repaint();
                Thread.sleep(animationTimer);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Tiles the first image over the screen in a tilesPerColumn by tilesPerRow grid, stepping by
     * the tile's own width and height. Anchor 20 is Graphics.TOP | Graphics.LEFT (16 + 4), so each
     * position is the tile's top-left corner; with a 20-pixel tile the last column starts at x =
     * 160 and is cut at the 176-pixel edge.
     */
    private void drawBackground(Graphics graphics) {
        for (int i = 0; i < tilesPerColumn; ++i) {
            for (int j = 0; j < tilesPerRow; ++j) {
                graphics.drawImage(tiles[0], j * tileXs[0], i * tileYs[0], 20);
            }
        }
    }
    
    /**
     * Called by the platform when the canvas leaves the screen. It mutes and stops the music and
     * closes the cake shop game menu. If the shop canvas is in screen state 18, it returns the
     * shop to its previous screen state with menu item 1 and the report tick count cleared.
     */
    protected void hideNotify() {
        soundManager.disabled = true;
        soundManager.stop();
        cakeShopScreen.menuOpen = false;
        if (shopCanvas.screenState == 18) {
            shopCanvas.screenState = shopCanvas.lastScreenState;
            shopCanvas.refreshFlag = true;
            shopCanvas.shopMenuItem = 1;
            shopCanvas.reportTicks = 0;
        }
        switch (state) {
        // Only states 3, 6, 11 and 12 open the pause menu; in the other states hiding just mutes
        // sound and applies the resets above.
        case 3:
        case 6:
        case 11:
        case 12: {
            // The pause menu (code 19) opens only if the pause panel is closed, no tutorial is
            // running and the shop is not in state 20.
            if (!menuBoard.panelOpen && !cakeShopScreen.tutorialMode && shopCanvas.screenState != 20) {
                menuBoard.handleKey(19);
                break;
            }
            break;
        }
        }
    }
}
