/*
 * Draws the front-end screens of a MIDP game and turns key presses into cursor moves, page changes
 * and game-level requests. The screens are a timed logo, an animated title, a main menu with
 * guide, settings, stats and about pages and yes/no dialogs, and an in-game pause panel. paint and
 * handleKey both switch first on the shared MainGameCanvas.state and then on the private
 * screenState and subState pair, so the two must keep the same numbering. The single instance owns
 * image and position arrays that loadImages builds for the current state, so start must run after
 * that state is set. Key handling edits the cursors and flags the next paint reads, saves settings
 * and resets through GameState, and records requests in pendingAction and in handleKey's return
 * value.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Lazily created singleton; every piece of screen state lives in its instance fields, so a repaint
 * and the following key press always see the same cursors and flags.
 */
public class GameScreen {

    private static GameScreen instance = null;

    /**
     * Both helpers are fetched once, when the instance is built; every music toggle, save and load
     * in this class goes through these two references.
     */
    private MusicPlayer musicPlayer = MusicPlayer.getInstance();
    private GameState gameState = GameState.getInstance();

    /**
     * One-based row on the current list: 1 to 7 on the main menu, where the key handlers wrap at
     * 7, and 1 to 5 on the pause panel, where they wrap at 5.
     */
    private byte menuCursor;
    /**
     * Settings row, kept at 1 or 3 only: row 2 of the settings page is a blank label, and
     * handleOptionKey jumps straight between the two real rows.
     */
    private byte optionCursor;
    /**
     * Chapter chosen on the guide's chapter list, 1 to 3, wrapping in both directions in navigate.
     */
    private byte titleCursor;
    private byte pageIndex;
    /**
     * Page shown on top of the list. On the main menu 0 is the list, and 3 to 6 are the guide,
     * settings, stats and about, matching menu rows 3 to 6. On the pause panel 0 is the list, 2
     * the guide and 3 the settings.
     */
    private byte screenState;
    /**
     * Position inside the guide: 1 is the chapter list, and 2, 3 and 4 are the chapters drawn from
     * GameData.menuTexts, helpTexts and tipTexts.
     */
    private byte subState;

    /**
     * Whether the pause panel is shown in states 3, 6, 11 and 12; paint draws nothing for those
     * states while it is false.
     */
    protected boolean panelOpen;
    protected boolean loading;

    /**
     * Request left for the caller by handleKey: 1 starts a fresh game, 2 loads the save, and 5, 3,
     * 15 and 16 leave states 3, 6, 11 and 12 for the main menu.
     */
    protected byte pendingAction;
    protected byte pendingEvent;

    /**
     * Counts paint calls. The logo timeout, the one-time title music cue, every blink phase and
     * the gate on key 21 are all read from this one counter.
     */
    private int frameCount = 0;
    /**
     * Index, 0 to 6, of the first cooking picture drawn in the title's ring of seven slots.
     */
    private byte animFrame = 0;
    private byte flashPhase = 0;

    /**
     * Each of these four flags opens one dialog. While any of them is set, the list cursor keys
     * are ignored.
     */
    private boolean confirmReset;
    private boolean confirmLoad;
    private boolean confirmExit;
    private boolean confirmMenu;
    private boolean dirty;

    /**
     * images, xs and ys are parallel arrays sized together by loadImages. What an index means
     * depends on which state's set was loaded.
     */
    private Image[] images;
    private byte imageCount;
    private int[] xs;
    private int[] ys;

    /**
     * Indices into images, set per image set: 21 and 22 on the main menu, 2 and 3 on the pause
     * panel. arrowIcon is drawn at the left of a row or page and arrowIcon + 1 at the right.
     */
    private byte selectIcon;
    private byte arrowIcon;

    private GameScreen() {
    }

    /**
     * Builds the instance on first call and returns the same object afterwards.
     */
    public static GameScreen getInstance() {
        if (instance == null) {
            instance = new GameScreen();
        }
        return instance;
    }

    /**
     * Images must be loaded before resetState, because the paints that follow read the arrays
     * loadImages fills. initState may also read the save through gameState.load.
     */
    public void start() {
        loadImages();
        resetState();
    }

    /**
     * Drops the image slots and disposes the music player; handleKey calls this before ending the
     * MIDlet or leaving the title.
     */
    public void shutdown() {
        freeImages();
        musicPlayer.dispose();
    }

    /**
     * Closes the pause panel and clears both pending values, then runs the same cursor and dialog
     * reset as initState.
     */
    private void resetState() {
        panelOpen = false;
        loading = false;

        pendingAction = 0;
        pendingEvent = 0;
        initState();
    }

    /**
     * Puts every cursor, page and dialog flag back to the start of the list. Besides start,
     * handleKey calls it each time the pause panel opens, so the panel always opens on its list
     * with nothing selected but row 1.
     */
    public void initState() {
        screenState = 0;
        // Only on the main menu does the cursor start on the load row, and only when a save loads
        // and differs from a fresh profile. Any other state, a failed load or a fresh save starts
        // it on row 1.
        if (MainGameCanvas.state == 1) {
            if (gameState.load()) {
                // These seven values are the fresh profile that key 1 writes on reset. For
                // example, a save holding money 450 fails the test and puts the cursor on row 2.
                if (gameState.getStamina() == 20 &&
                        gameState.getMoney() == 300 &&
                        gameState.getStage() == 1 &&
                        gameState.getSelectedItem() == 0 &&
                        gameState.getDay() == 1 &&
                        gameState.getHappiness() == 0 &&
                        gameState.getStep() == 1) {
                    menuCursor = 1;
                } else {
                    menuCursor = 2;
                }
            } else {
                menuCursor = 1;
            }
        } else {
            menuCursor = 1;
        }
        titleCursor = 1;
        pageIndex = 1;
        subState = 1;
        optionCursor = 1;
        confirmReset = false;
        confirmLoad = false;
        confirmExit = false;
        confirmMenu = false;
        dirty = false;
    }

    public void paint(Graphics g) {
        // The counter wraps from 30000 back to 61 instead of growing without limit: the checks
        // <15, ==17 and >=30 stay past, and the %3, %4 and %5 blinks go on in step.
        if (frameCount < 30000) {
            ++frameCount;
        } else {
            frameCount = 61;
        }

        // State 13 is the logo, 0 the title, 1 the main menu, and 3, 6, 11 and 12 share the pause
        // panel. Any other state draws nothing here.
        switch (MainGameCanvas.state) {
            case 0:
                paintTitle(g);
                return;
            case 1:
                // The menu is drawn first and at most one dialog goes over it, checked in the
                // order reset, no-save, exit, so an earlier flag hides a later one.
                paintMenu(g);
                if (confirmReset) {
                    paintConfirmReset(g);
                    return;
                }
                if (confirmLoad) {
                    paintNoSave(g);
                    return;
                }
                if (confirmExit) {
                    paintConfirmExit(g);
                    return;
                }
                break;
            case 3:
            case 6:
            case 11:
            case 12:
                // Over the panel, the return-to-menu dialog takes priority over the exit dialog.
                if (panelOpen) {
                    paintSubMenu(g);
                    if (confirmMenu) {
                        paintConfirmMenu(g);
                        return;
                    }
                    if (confirmExit) {
                        paintConfirmExit(g);
                    }
                }
                break;
            case 13:
                paintLogo(g);
                return;
        }
    }

    private void paintLogo(Graphics g) {
        // paint raises frameCount before this check, so starting from 0 the logo shows for counts
        // 1 to 14, and the paint that reaches 15 switches to the title without drawing it.
        if (frameCount < 15) {
            // The white fill runs 16 pixels past screenHeight, so it also covers that strip below
            // the reported height.
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, MainGameCanvas.screenWidth, MainGameCanvas.screenHeight + 16);
            g.drawImage(images[0], xs[0], ys[0], 0);
        } else {
            // The state must change before start(), because loadImages picks the image set from
            // MainGameCanvas.state. frameCount is not reset, so the title's music cue at
            // frame 17 fires only a couple of frames after the title appears.
            MainGameCanvas.state = 0;
            // The logo set is released before start loads the title set into the same fields.
            freeImages();
            start();
        }
    }

    private void paintTitle(Graphics g) {
        // Fires exactly once: after 30000 the counter wraps to 61, so it never returns to 17.
        if (frameCount == 17) {
            musicPlayer.play(15);
        }

        paintBackground(g);

        // A 152 by 47 box sits behind four 148-wide stripes that start 2 pixels inside it. The
        // stripes are 12, 10, 11 and 10 rows, 43 in all, running from y+119 to y+162 inside a box
        // spanning y+117 to y+163.
        g.setColor(218, 0, 170);
        g.fillRect(xs[0] + 88 - 76, ys[0] + 113 + 4, 152, 47);

        g.setColor(108, 255, 170);
        g.fillRect(xs[0] + 88 - 74, ys[0] + 115 + 4, 148, 12);

        g.setColor(182, 255, 170);
        g.fillRect(xs[0] + 88 - 74, ys[0] + 127 + 4, 148, 10);

        g.setColor(255, 255, 170);
        g.fillRect(xs[0] + 88 - 74, ys[0] + 137 + 4, 148, 11);

        g.setColor(218, 255, 170);
        g.fillRect(xs[0] + 88 - 74, ys[0] + 148 + 4, 148, 10);

        // Slots 14 to 21 are the corner pieces; loadImages places them in pairs at the four
        // corners of the 176 square.
        for (int i = 0; i < 8; ++i) {
            g.drawImage(images[14 + i], xs[14 + i], ys[14 + i], 20);
        }

        g.drawImage(images[0], xs[0] + 28, ys[0] + 165, 20);
        g.drawImage(images[1], xs[1] + 3, ys[1] + 25, 20);
        g.drawImage(images[2], xs[2] - 3, ys[2] + 5, 20);
        g.drawImage(images[3], xs[3], ys[3] + 5, 20);
        g.drawImage(images[4], xs[4], ys[4] + 5, 20);

        // Slots 5 and 6 share one x position and swap places every third frame. The one on the
        // right is shifted by the width of image 4 plus 8 pixels.
        if (frameCount % 3 == 0) {
            g.drawImage(images[5], xs[5], ys[5], 20);
            g.drawImage(images[6], xs[6] + images[4].getWidth() + 8, ys[6], 20);
        } else {
            g.drawImage(images[6], xs[6], ys[6], 20);
            g.drawImage(images[5], xs[5] + images[4].getWidth() + 8, ys[5], 20);
        }

        // Seven draws with a wrap after 6 form a full cycle of seven, so each slot shows a
        // different picture and animFrame ends where it began. For example, starting at 2 the
        // slots get 2, 3, 4, 5, 6, 0, 1 and animFrame is 2 again.
        for (int i = 0; i < 7; ++i) {
            g.drawImage(images[7 + animFrame], xs[7 + i], ys[7 + i], 20);
            if (animFrame < 6) {
                ++animFrame;
            } else {
                animFrame = 0;
            }
        }

        // Only this step changes animFrame from frame to frame, so the pictures in the ring move
        // on one slot every fifth frame.
        if (frameCount % 5 == 0) {
            if (animFrame < 6) {
                ++animFrame;
            } else {
                animFrame = 0;
            }
        }

        // Slot 22 is drawn only on every fourth frame, so it blinks.
        if (frameCount % 4 == 0) {
            g.drawImage(images[22], xs[22], ys[22], 20);
        }
    }

    /**
     * The screenState values below pick which page is drawn on top of the menu background and the
     * white box.
     */
    private void paintMenu(Graphics g) {
        // Background, the corner pieces in slots 25 to 32, and a white 70 by 80 box centred at
        // offset + 88 that holds the menu rows.
        paintBackground(g);

        for (int i = 0; i < 8; ++i) {
            g.drawImage(images[25 + i], xs[25 + i], ys[25 + i], 20);
        }

        g.setColor(255, 255, 255);
        g.fillRect(MainGameCanvas.offsetX + 88 - 35, MainGameCanvas.offsetY + 88 - 40, 70, 80);

        // Slots 16 to 19 edge the white box: 16 sits just above it, 17 just below, and 18 and 19
        // on its top edge, as placed by loadImages.
        for (int i = 0; i < 4; ++i) {
            g.drawImage(images[16 + i], xs[16 + i], ys[16 + i], 20);
        }

        g.drawImage(images[20], xs[20] + 28, ys[20] + 165, 20);

        switch (screenState) {
            // Row i is drawn from slot 2 + i, or from the highlighted slot 9 + i when selected, 12
            // pixels below the row before. For example, menuCursor 3 gives cursor 2, which draws
            // images[11] 24 pixels down.
            case 0:
                int cursor = menuCursor - 1;
                for (int i = 0; i < 6; ++i) {
                    if (cursor == i) {
                        g.drawImage(images[9 + i], xs[2 + i], ys[2 + i] + i * 12, 20);
                    } else {
                        g.drawImage(images[2 + i], xs[2 + i], ys[2 + i] + i * 12, 20);
                    }
                }

                // The seventh row does not follow the 2 + i and 9 + i pattern: it uses slot 8 or
                // slot 15, drawn at 6 × 12 = 72 pixels down.
                if (cursor == 6) {
                    g.drawImage(images[15], xs[8], ys[8] + 72, 20);
                } else {
                    g.drawImage(images[8], xs[8], ys[8] + 72, 20);
                }

                // Two pointers flank the selected row and switch between slot 1 and slot 0 every
                // third frame; slot 0 sits one pixel lower. Both sides are spaced from the width
                // of row image 2, whichever row is selected.
                if (frameCount % 3 == 0) {
                    g.drawImage(images[1], xs[2] - images[1].getWidth() - 4, ys[2] + cursor * 12, 20);
                    g.drawImage(images[1], xs[2] + images[2].getWidth() + 4, ys[2] + cursor * 12, 20);
                } else {
                    g.drawImage(images[0], xs[2] - images[0].getWidth() - 4, ys[2] + cursor * 12 + 1, 20);
                    g.drawImage(images[0], xs[2] + images[2].getWidth() + 4, ys[2] + cursor * 12 + 1, 20);
                }
                return;
            case 3:
                paintGuide(g);
                return;
            case 4:
                paintSettings(g);
                return;
            case 5:
                paintStats(g);
                return;
            case 6:
                paintAbout(g);
        }
    }

    /**
     * The pause panel draws an 88 by 118 panel, then either its five-row list or the guide or
     * settings page, chosen by screenState.
     */
    private void paintSubMenu(Graphics g) {
        paintBackground(g);
        drawPanel(g, 88, 118);
        switch (screenState) {
            case 0:
                int cursor = menuCursor - 1;
                // Rows are 18 pixels apart starting 8 above ys[5 + i], with highlighted slot 10 +
                // i replacing 5 + i. For example, menuCursor 4 draws images[13] at ys[8] + 46.
                for (int i = 0; i < 5; ++i) {
                    if (cursor == i) {
                        g.drawImage(images[10 + i], xs[5 + i], ys[5 + i] + i * 18 - 8, 20);
                    } else {
                        g.drawImage(images[5 + i], xs[5 + i], ys[5 + i] + i * 18 - 8, 20);
                    }
                }

                // Same blinking pointer pair as the main menu, spaced from the width of the first
                // pause row image.
                if (frameCount % 3 == 0) {
                    g.drawImage(images[1], xs[5] - images[1].getWidth() - 4, ys[5] + cursor * 18 - 8, 20);
                    g.drawImage(images[1], xs[5] + images[5].getWidth() + 4, ys[5] + cursor * 18 - 8, 20);
                } else {
                    g.drawImage(images[0], xs[5] - images[0].getWidth() - 4, ys[5] + cursor * 18 + 1 - 8, 20);
                    g.drawImage(images[0], xs[5] + images[5].getWidth() + 4, ys[5] + cursor * 18 + 1 - 8, 20);
                }
                break;
            case 2:
                paintGuide(g);
                break;
            case 3:
                paintSettings(g);
                break;
        }
        g.setColor(0);
    }

    private void paintGuide(Graphics g) {
        int index;
        // On the chapter list, the three titles are centred with anchor 17 (HCENTER | TOP), 20
        // pixels apart, and one pointer blinks left of the title picked by titleCursor.
        if (subState == 1) {
            drawPanel(g, 118, 88);

            String[] titles = {"游戏介绍", "游戏方法", "烹饪方法"};
            g.setColor(0, 0, 0);

            for (int i = 0; i < titles.length; ++i) {
                g.drawString(titles[i], MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight / 2 - 27 + i * 20 - 10, 17);
            }

            index = titleCursor - 1;

            if (frameCount % 3 == 0) {
                g.drawImage(images[0], MainGameCanvas.screenWidth / 2 - 26 - (images[0].getWidth() << 1), MainGameCanvas.screenHeight / 2 - 26 + index * 20 - 9, 20);
            } else {
                g.drawImage(images[1], MainGameCanvas.screenWidth / 2 - 26 - (images[0].getWidth() << 1), MainGameCanvas.screenHeight / 2 - 26 + index * 20 - 9, 20);
            }

            g.drawImage(images[selectIcon], MainGameCanvas.screenWidth / 2 + (images[selectIcon].getWidth() / 2), MainGameCanvas.screenHeight / 2 + 29, 20);
            return;
        }

        if (subState == 2) {
            drawPanel(g, 132, 118);
            g.setColor(0, 0, 0);
            int startIndex = pageIndex - 1 << 2;
            int endIndex;
            if (pageIndex << 2 > GameData.menuTexts.length) {
                endIndex = GameData.menuTexts.length;
                g.drawImage(images[arrowIcon], MainGameCanvas.screenWidth / 2 - 40, MainGameCanvas.screenHeight / 2 + 34 + 5, 20);
            } else {
                endIndex = pageIndex << 2;
                if (pageIndex > 1) {
                    g.drawImage(images[arrowIcon], MainGameCanvas.screenWidth / 2 - 40, MainGameCanvas.screenHeight / 2 + 34 + 5, 20);
                }
                if (pageIndex << 2 != GameData.menuTexts.length) {
                    g.drawImage(images[arrowIcon + 1], MainGameCanvas.screenWidth / 2 + 36, MainGameCanvas.screenHeight / 2 + 34 + 5, 20);
                }
            }
            for (int i = pageIndex - 1 << 2; i < endIndex; ++i) {
                g.drawString(GameData.menuTexts[i], MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight / 2 - 35 + (i - startIndex) * 20 - 13, 17);
            }
            // The page number appears as "<n>", with its left edge half the select icon's width
            // left of centre.
            g.drawString(new StringBuffer().append("<").append(String.valueOf(pageIndex)).append(">").toString(), MainGameCanvas.screenWidth / 2 - images[selectIcon].getWidth() / 2, MainGameCanvas.screenHeight / 2 + 34, 20);
            return;
        }

        // Same paging as chapter 2 over GameData.helpTexts, in a panel 10 pixels shorter.
        if (subState == 3) {
            drawPanel(g, 132, 108);
            g.setColor(0, 0, 0);
            int startIndex = pageIndex - 1 << 2;
            int endIndex;
            if (pageIndex << 2 > GameData.helpTexts.length) {
                endIndex = GameData.helpTexts.length;
                g.drawImage(images[arrowIcon], MainGameCanvas.screenWidth / 2 - 40, MainGameCanvas.screenHeight / 2 + 34 + 5, 20);
            } else {
                endIndex = pageIndex << 2;
                if (pageIndex > 1) {
                    g.drawImage(images[arrowIcon], MainGameCanvas.screenWidth / 2 - 40, MainGameCanvas.screenHeight / 2 + 34 + 5, 20);
                }
                if (pageIndex << 2 != GameData.helpTexts.length) {
                    g.drawImage(images[arrowIcon + 1], MainGameCanvas.screenWidth / 2 + 36, MainGameCanvas.screenHeight / 2 + 34 + 5, 20);
                }
            }
            for (int i = pageIndex - 1 << 2; i < endIndex; ++i) {
                g.drawString(GameData.helpTexts[i], MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight / 2 - 35 + (i - startIndex) * 20 - 13, 17);
            }
            g.drawString(new StringBuffer().append("<").append(String.valueOf(pageIndex)).append(">").toString(), MainGameCanvas.screenWidth / 2 - images[selectIcon].getWidth() / 2, MainGameCanvas.screenHeight / 2 + 34, 20);
            return;
        }

        // The third chapter pages GameData.tipTexts the same way but draws no arrows, and shows
        // the page number only from page 2 on.
        if (subState == 4) {
            drawPanel(g, 132, 108);
            g.setColor(0, 0, 0);
            int startIndex = pageIndex - 1 << 2;
            int endIndex;
            if (pageIndex << 2 > GameData.tipTexts.length) {
                endIndex = GameData.tipTexts.length;
            } else {
                endIndex = pageIndex << 2;
            }
            for (int i = pageIndex - 1 << 2; i < endIndex; ++i) {
                g.drawString(GameData.tipTexts[i], MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight / 2 - 35 + (i - startIndex) * 20 - 13, 17);
            }
            if (pageIndex != 1) {
                g.drawString(new StringBuffer().append("<").append(String.valueOf(pageIndex)).append(">").toString(), MainGameCanvas.screenWidth / 2 - images[selectIcon].getWidth() / 2, MainGameCanvas.screenHeight / 2 + 34, 20);
            }
        }
    }

    private void paintSettings(Graphics g) {
        drawPanel(g, 118, 88);

        // The middle label is empty, which is why optionCursor only ever sits on row 1 or row 3.
        String[] titles = {"声音", "", "速度"};
        g.setColor(0, 0, 0);

        for (int i = 0; i < titles.length; ++i) {
            g.drawString(titles[i], MainGameCanvas.screenWidth / 2 - 32, MainGameCanvas.screenHeight / 2 - 27 + i * 18 - 3, 20);
        }

        int index = optionCursor - 1;

        // Only modes 0 and 1 print a state word after the first label; any other mode leaves that
        // place empty.
        switch (musicPlayer.getMode()) {
            case 0:
                g.drawString("关闭", MainGameCanvas.screenWidth / 2 + 10, MainGameCanvas.screenHeight / 2 - 28 - 3, 20);
                break;
            case 1:
                g.drawString("开启", MainGameCanvas.screenWidth / 2 + 10, MainGameCanvas.screenHeight / 2 - 28 - 3, 20);
                break;
        }

        g.setColor(0, 0, 0);
        int level = 0;
        // The speed row is a level from animationTimer: 150 gives 3 bars, 200 gives 2, 250 gives
        // 1, and any other value gives none.
        switch (MainGameCanvas.animationTimer) {
            case 150:
                level = 3;
                break;
            case 200:
                level = 2;
                break;
            case 250:
                level = 1;
                break;
        }

        // Three black bars, 4 wide and 6 apart, with heights 6, 8 and 10. Each top rises by 2
        // pixels as the height grows by 2, so every bottom lands on screenHeight/2 + 16.
        for (int i = 0; i < 3; ++i) {
            g.fillRect(MainGameCanvas.screenWidth / 2 + 13 + i * 6, MainGameCanvas.screenHeight / 2 + 13 - (i << 1) - 3, 4, 6 + (i << 1));
        }

        g.setColor(255, 68, 170);
        // The first level bars are then painted over in pink, so the filled count shows the level.
        for (int i = 0; i < level; ++i) {
            g.fillRect(MainGameCanvas.screenWidth / 2 + 13 + i * 6, MainGameCanvas.screenHeight / 2 + 13 - (i << 1) - 3, 4, 6 + (i << 1));
        }

        // The two arrows bracket the value on the selected row, 18 pixels per row.
        g.drawImage(images[arrowIcon], MainGameCanvas.screenWidth / 2 + 2, MainGameCanvas.screenHeight / 2 - 24 + index * 18 - 3, 20);
        g.drawImage(images[arrowIcon + 1], MainGameCanvas.screenWidth / 2 + 45, MainGameCanvas.screenHeight / 2 - 24 + index * 18 - 3, 20);

        if (frameCount % 3 == 0) {
            g.drawImage(images[0], MainGameCanvas.screenWidth / 2 - 34 - images[0].getWidth(), MainGameCanvas.screenHeight / 2 - 25 + index * 18 + 1 - 3, 20);
        } else {
            g.drawImage(images[1], MainGameCanvas.screenWidth / 2 - 34 - images[0].getWidth(), MainGameCanvas.screenHeight / 2 - 25 + index * 18 - 3, 20);
        }

        // The select icon is drawn below the rows, offset right of centre by half its width.
        g.drawImage(images[selectIcon], MainGameCanvas.screenWidth / 2 + (images[selectIcon].getWidth() / 2), MainGameCanvas.screenHeight / 2 + 24 + 3, 20);
    }

    /**
     * Six labels in a column, with the values from getStatusLines to their right after ": ", rows
     * 17 pixels apart. The value count comes from the returned array, not from the labels.
     */
    private void paintStats(Graphics g) {
        String[] labels = {"压力", "储备金", "等级", "职员", "日期", "声望"};
        drawPanel(g, 141, 146);
        g.setColor(0, 0, 0);
        for (int i = 0; i < labels.length; ++i) {
            g.drawString(labels[i], MainGameCanvas.screenWidth / 2 - 50, MainGameCanvas.screenHeight / 2 - 55 + i * 17, 20);
        }
        String[] values = GameState.getInstance().getStatusLines();
        for (int i = 0; i < values.length; ++i) {
            g.drawString(new StringBuffer().append(": ").append(values[i]).toString(), MainGameCanvas.screenWidth / 2 + 10, MainGameCanvas.screenHeight / 2 - 55 + i * 17, 20);
        }
        g.drawImage(images[21], MainGameCanvas.screenWidth / 2 + images[21].getWidth(), MainGameCanvas.screenHeight / 2 + 58, 20);
    }

    private void paintAbout(Graphics g) {
        // Six fixed lines centred in a 141 by 141 panel, 18 pixels apart, with the select icon
        // below.
        drawPanel(g, 141, 141);
        String[] lines = {"示例工作室", "www.studio.example", "电话：", "000-00000000", "邮件:", "info@studio.example"};
        g.setColor(0, 0, 0);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight / 2 - 48 + i * 18 - 10, 17);
        }
        g.drawImage(images[21], MainGameCanvas.screenWidth / 2 + images[21].getWidth(), MainGameCanvas.screenHeight / 2 + 57, 20);
    }

    private void paintBackground(Graphics g) {
        // Six horizontal bands 176 wide, 32, 28, 29, 28, 28 and 32 rows, stacked from ys[0]. If xs
        // or ys is null, the NullPointerException is caught and printed, and the bands from that
        // point on are not drawn.
        try {
            g.setColor(182, 0, 85);
            g.fillRect(xs[0], ys[0], 176, 32);
            g.setColor(218, 0, 85);
            g.fillRect(xs[0], ys[0] + 32, 176, 28);
            g.setColor(255, 0, 85);
            g.fillRect(xs[0], ys[0] + 60, 176, 29);
            g.setColor(255, 73, 85);
            g.fillRect(xs[0], ys[0] + 89, 176, 28);
            g.setColor(255, 108, 85);
            g.fillRect(xs[0], ys[0] + 117, 176, 28);
            g.setColor(255, 146, 85);
            g.fillRect(xs[0], ys[0] + 145, 176, 32);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Centres a white box of the given size and outlines it 2 pixels inside on every side.
     * drawRect covers width + 1 pixels, so with width 88 the outline spans 84 pixels, leaving 2 on
     * each side.
     */
    private void drawPanel(Graphics g, int width, int height) {
        g.setColor(255, 255, 255);
        g.fillRect(MainGameCanvas.screenWidth / 2 - (width / 2), MainGameCanvas.screenHeight / 2 - (height / 2), width, height);
        g.setColor(255, 36, 170);
        g.drawRect(MainGameCanvas.screenWidth / 2 - (width / 2) + 2, MainGameCanvas.screenHeight / 2 - (height / 2) + 2, width - 5, height - 5);
    }

    private void paintConfirmReset(Graphics g) {
        drawPanel(g, 154, 132);
        String[] lines = {"是否清除现有", "数据并且重新", "开始游戏？", " 1.是  2.否"};
        g.setColor(0, 0, 0);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], MainGameCanvas.screenWidth / 2 - 46, MainGameCanvas.screenHeight / 2 - 37 + i * 19, 20);
        }
    }

    /**
     * Shown while confirmLoad is set, with slot 24 of the menu set centred under the single line.
     */
    private void paintNoSave(Graphics g) {
        drawPanel(g, 154, 88);
        String[] lines = {"没有保存数据"};
        g.setColor(0, 0, 0);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], MainGameCanvas.screenWidth / 2 - 41, MainGameCanvas.screenHeight / 2 - 17 + i * 17, 20);
        }
        g.drawImage(images[24], MainGameCanvas.screenWidth / 2 - images[24].getWidth() / 2, MainGameCanvas.screenHeight / 2 + 20, 20);
    }

    /**
     * Two centred lines; key 1 picks this state's return request in pendingAction, and key 2
     * closes the dialog.
     */
    private void paintConfirmMenu(Graphics g) {
        drawPanel(g, 176, 55);
        String[] lines = {"返回主菜单?", "1.是  2.否"};
        g.setColor(0, 0, 0);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight / 2 - 17 + i * 17, 17);
        }
    }

    /**
     * Same layout as the return dialog; key 1 shuts down and ends the MIDlet, and key 2 closes it.
     */
    private void paintConfirmExit(Graphics g) {
        drawPanel(g, 176, 55);
        String[] lines = {"结束游戏?", "1.是  2.否"};
        g.setColor(0, 0, 0);
        for (int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight / 2 - 17 + i * 17, 17);
        }
    }

    /**
     * A 154 by 30 box with an outline 1 pixel inside. drawRect with width 151 covers 152 pixels,
     * leaving 1 on each side.
     */
    protected void paintLoading(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(MainGameCanvas.screenWidth / 2 - (154 / 2), MainGameCanvas.screenHeight / 2 - (30 / 2), 154, 30);
        g.setColor(0xb60055);
        g.drawRect(MainGameCanvas.screenWidth / 2 - (154 / 2) + 1, MainGameCanvas.screenHeight / 2 - (30 / 2) + 1, 154 - 3, 30 - 3);
        g.setColor(0);
        g.drawString("读取中...", MainGameCanvas.screenWidth / 2, MainGameCanvas.screenHeight / 2 - 6, 17);
    }

    private void handleOptionKey(int key) {
        // The settings page has two usable rows, so the up and down pairs both just toggle between
        // rows 1 and 3.
        switch (key) {
            case 2:
            case 13:
                if (optionCursor > 2) {
                    optionCursor = 1;
                    break;
                }
                optionCursor = 3;
                break;
            // On row 1 these keys toggle the music on or off. On row 3 they step the speed level
            // down with a wrap: 150 to 200 to 250 and back to 150, that is, 3 bars, 2, 1, 3.
            case 4:
            case 11:
                switch (optionCursor) {
                    case 1:
                        if (musicPlayer.getMode() == 0) {
                            musicPlayer.enable();
                        } else {
                            musicPlayer.disable();
                        }
                        break;
                    case 3:
                        switch (MainGameCanvas.animationTimer) {
                            case 150:
                                MainGameCanvas.animationTimer = 200;
                                break;
                            case 200:
                                MainGameCanvas.animationTimer = 250;
                                break;
                            case 250:
                                MainGameCanvas.animationTimer = 150;
                                break;
                        }
                        break;
                }
                break;
            // The reverse step: 150 to 250, 200 to 150, 250 to 200, that is, 3 bars, 1, 3, 2. A
            // timer value outside the three cases stays unchanged under either pair.
            case 6:
            case 12:
                switch (optionCursor) {
                    case 1:
                        if (musicPlayer.getMode() == 0) {
                            musicPlayer.enable();
                        } else {
                            musicPlayer.disable();
                        }
                        break;
                    case 3:
                        switch (MainGameCanvas.animationTimer) {
                            case 150:
                                MainGameCanvas.animationTimer = 250;
                                break;
                            case 200:
                                MainGameCanvas.animationTimer = 150;
                                break;
                            case 250:
                                MainGameCanvas.animationTimer = 200;
                                break;
                        }
                        break;
                }
                break;
            case 8:
            case 14:
                if (optionCursor < 3) {
                    optionCursor = 3;
                    break;
                }
                optionCursor = 1;
                break;
        }
    }

    /**
     * Guide keys: 2/13 and 8/14 move the chapter choice with a wrap on the chapter list only; 4/11
     * and 6/12 turn pages inside a chapter; 5/15 opens the chosen chapter at page 1.
     */
    private void navigate(int key) {
        switch (key) {
            case 2:
            case 13:
                if (subState == 1) {
                    if (titleCursor > 1) {
                        --titleCursor;
                        break;
                    }
                    titleCursor = 3;
                    break;
                }
                break;
            case 4:
            case 11:
                switch (subState) {
                    case 2:
                    case 3:
                    case 4:
                        // Going back stops at page 1 with no wrap.
                        if (pageIndex > 1) {
                            --pageIndex;
                        }
                        break;
                }
                break;
            case 5:
            case 15:
                if (subState == 1) {
                    switch (titleCursor) {
                        case 1:
                            subState = 2;
                            pageIndex = 1;
                            break;
                        case 2:
                            subState = 3;
                            pageIndex = 1;
                            break;
                        case 3:
                            subState = 4;
                            pageIndex = 1;
                            break;
                    }
                    break;
                }
                break;
            case 6:
            case 12:
                switch (subState) {
                    case 2:
                        // Moves forward only while lines remain past this page. With 10 lines,
                        // page 2 gives 10 - 8 = 2, so page 3 follows; page 3 gives -2, so it
                        // stays. That is where paintGuide draws its short last page.
                        if (GameData.menuTexts.length - 4 * pageIndex <= 0) break;
                        ++pageIndex;
                        break;
                    case 3:
                        if (GameData.helpTexts.length - 4 * pageIndex <= 0) break;
                        ++pageIndex;
                        break;
                    case 4:
                        if (GameData.tipTexts.length - 4 * pageIndex <= 0) break;
                        ++pageIndex;
                        break;
                }
                break;
            case 8:
            case 14:
                if (subState == 1) {
                    if (titleCursor < 3) {
                        ++titleCursor;
                        break;
                    }
                    titleCursor = 1;
                    break;
                }
                break;
        }
    }

    /**
     * Routes a key by the key, then by MainGameCanvas.state, then by screenState and any open
     * dialog. Returns 1 only for key 21 on the title, after shutdown; every other path returns 0
     * and works through fields.
     */
    protected int handleKey(int key) {
        int state = 0;
        switch (key) {
            case 1:
                switch (MainGameCanvas.state) {
                    case 1:
                        // Key 1 confirms only from the list. A reset first writes the fresh
                        // profile and saves it, so a later initState or key 5 sees a fresh save
                        // and offers row 1 without asking again.
                        if (screenState == 0) {
                            if (confirmReset) {
                                gameState.setStamina((byte) 20);
                                gameState.setMoney(300);
                                gameState.setStage((byte) 1);
                                gameState.setSelected((byte) 0);
                                gameState.setDay((byte) 1);
                                gameState.setHappiness((byte) 0);
                                gameState.setStep((byte) 1);
                                gameState.save();
                                pendingAction = 1;
                                confirmReset = false;
                            }
                            if (confirmExit) {
                                // Images and the music player are released before the MIDlet is
                                // told it is destroyed.
                                shutdown();
                                ((MIDlet) MainGameCanvas.midlet).notifyDestroyed();
                            }
                        }
                        break;
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        // The return-to-menu dialog is checked before the exit dialog; the value
                        // it leaves in pendingAction depends on which play state is active.
                        if (screenState != 0) break;
                        if (confirmMenu) {
                            switch (MainGameCanvas.state) {
                                case 3:
                                    pendingAction = 5;
                                    break;
                                case 6:
                                    pendingAction = 3;
                                    break;
                                case 11:
                                    pendingAction = 15;
                                    break;
                                case 12:
                                    pendingAction = 16;
                                    break;
                            }
                            break;
                        }
                        if (confirmExit) {
                            shutdown();
                            ((MIDlet) MainGameCanvas.midlet).notifyDestroyed();
                        }
                        break;
                }
                break;
            case 2:
            case 13:
                switch (MainGameCanvas.state) {
                    case 1:
                        // In the guide or settings, the key goes to those handlers. On the list it
                        // moves the cursor up, wrapping from row 1 to 7, unless a dialog or an
                        // info page is open.
                        if (screenState == 3) {
                            navigate(key);
                        } else if (screenState == 4) {
                            handleOptionKey(key);
                        } else if (!confirmReset && !confirmLoad && !confirmExit
                                && screenState != 5 && screenState != 6 && screenState != 7) {
                            if (menuCursor > 1) {
                                --menuCursor;
                            } else {
                                menuCursor = 7;
                            }
                        }
                        // only key 2 dismisses an open dialog
                        if (screenState == 0 && key == 2) {
                            if (confirmReset) {
                                confirmReset = false;
                            }
                            if (confirmExit) {
                                confirmExit = false;
                            }
                        }
                        break;
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        // The pause panel uses the same routing with its own page numbers,
                        // wrapping from row 1 to row 5.
                        if (screenState == 2) {
                            navigate(key);
                        } else if (screenState == 3) {
                            handleOptionKey(key);
                        } else if (!confirmReset && !confirmLoad && !confirmMenu && !confirmExit) {
                            if (menuCursor > 1) {
                                --menuCursor;
                            } else {
                                menuCursor = 5;
                            }
                        }
                        if (screenState == 0 && key == 2) {
                            if (confirmMenu) {
                                confirmMenu = false;
                            }
                            if (confirmExit) {
                                confirmExit = false;
                            }
                        }
                        break;
                }
                break;
            case 4:
            case 11:
                // These keys only act inside the guide or settings; on the lists they do nothing.
                switch (MainGameCanvas.state) {
                    case 1:
                        if (screenState == 3) {
                            navigate(key);
                            break;
                        }
                        if (screenState != 4) break;
                        handleOptionKey(key);
                        break;
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        if (screenState == 2) {
                            navigate(key);
                            break;
                        }
                        if (screenState != 3) break;
                        handleOptionKey(key);
                        break;
                }
                break;
            case 5:
            case 15:
                switch (MainGameCanvas.state) {
                    case 1:
                        if (screenState == 3) {
                            navigate(key);
                            break;
                        }
                        // Row 1 starts a new game at once when there is no save or the save is
                        // still fresh. Otherwise it opens the reset dialog, so progress is
                        // overwritten only after key 1.
                        if (screenState == 0) {
                            switch (menuCursor) {
                                case 1:
                                    if (gameState.load()) {
                                        if (gameState.getStamina() == 20 &&
                                                gameState.getMoney() == 300 &&
                                                gameState.getStage() == 1 &&
                                                gameState.getSelectedItem() == 0 &&
                                                gameState.getDay() == 1 &&
                                                gameState.getHappiness() == 0 &&
                                                gameState.getStep() == 1) {
                                            pendingAction = 1;
                                            confirmReset = false;
                                            break;
                                        }
                                        confirmReset = true;
                                        break;
                                    }
                                    pendingAction = 1;
                                    confirmReset = false;
                                    break;
                                case 2:
                                    // Row 2 asks for a load only when the save exists and is not
                                    // fresh; a missing or fresh save opens the no-save notice
                                    // instead. Pressing this key again while the notice is open
                                    // closes it, since no other key clears confirmLoad.
                                    if (!confirmLoad) {
                                        if (gameState.load()) {
                                            if (gameState.getStamina() == 20 &&
                                                    gameState.getMoney() == 300 &&
                                                    gameState.getStage() == 1 &&
                                                    gameState.getSelectedItem() == 0 &&
                                                    gameState.getDay() == 1 &&
                                                    gameState.getHappiness() == 0 &&
                                                    gameState.getStep() == 1) {
                                                confirmLoad = true;
                                                break;
                                            }
                                            pendingAction = 2;
                                            confirmLoad = false;
                                            break;
                                        }
                                        confirmLoad = true;
                                        break;
                                    }
                                    if (!confirmLoad) break;
                                    confirmLoad = false;
                                    break;
                                // Rows 3 to 6 set screenState to the row number, which paintMenu
                                // reads as guide, settings, stats and about.
                                case 3:
                                    screenState = 3;
                                    break;
                                case 4:
                                    screenState = 4;
                                    break;
                                case 5:
                                    screenState = 5;
                                    break;
                                case 6:
                                    screenState = 6;
                                    break;
                                case 7:
                                    if (confirmExit) break;
                                    confirmExit = true;
                                    break;
                            }
                        }
                        break;
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        if (screenState == 2) {
                            navigate(key);
                            break;
                        }
                        // Pause rows: 1 resumes by closing the panel, 2 opens the guide, 3 the
                        // settings, and 4 and 5 open the return and exit dialogs.
                        if (screenState == 0) {
                            switch (menuCursor) {
                                case 1:
                                    panelOpen = false;
                                    break;
                                case 2:
                                    screenState = 2;
                                    break;
                                case 3:
                                    screenState = 3;
                                    break;
                                case 4:
                                    if (confirmMenu) break;
                                    confirmMenu = true;
                                    break;
                                case 5:
                                    if (confirmExit) break;
                                    confirmExit = true;
                                    break;
                            }
                        }
                        break;
                }
                break;
            case 6:
            case 12:
                switch (MainGameCanvas.state) {
                    case 1:
                        if (screenState == 3) {
                            navigate(key);
                            break;
                        }
                        if (screenState != 4) break;
                        handleOptionKey(key);
                        break;
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        if (screenState == 2) {
                            navigate(key);
                            break;
                        }
                        if (screenState != 3) break;
                        handleOptionKey(key);
                        break;
                }
                break;
            case 8:
            case 14:
                switch (MainGameCanvas.state) {
                    case 1:
                        if (screenState == 3) {
                            navigate(key);
                            break;
                        }
                        if (screenState == 4) {
                            handleOptionKey(key);
                            break;
                        }
                        if (confirmReset || confirmLoad || confirmExit) break;
                        if (screenState == 5 || screenState == 6 || screenState == 7) break;
                        if (menuCursor < 7) {
                            ++menuCursor;
                            break;
                        }
                        menuCursor = 1;
                        break;
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        if (screenState == 2) {
                            navigate(key);
                            break;
                        }
                        if (screenState == 3) {
                            handleOptionKey(key);
                            break;
                        }
                        if (confirmReset || confirmLoad || confirmMenu || confirmExit) break;
                        if (menuCursor < 5) {
                            ++menuCursor;
                            break;
                        }
                        menuCursor = 1;
                        break;
                }
                break;
            case 16:
                switch (MainGameCanvas.state) {
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        // Back key in play. On the list with no dialog it toggles the panel,
                        // running initState before opening so the panel starts clean. With a
                        // dialog open it closes the dialogs instead of the panel.
                        if (confirmReset || confirmLoad) break;
                        if (screenState == 0) {
                            if (!confirmExit && !confirmMenu) {
                                if (!panelOpen) {
                                    initState();
                                    panelOpen = true;
                                    break;
                                }
                                panelOpen = false;
                                break;
                            }
                            if (confirmMenu) {
                                confirmMenu = false;
                            }
                            if (!confirmExit) break;
                            confirmExit = false;
                            break;
                        }
                        // From a chapter it returns to the chapter list, and from the chapter list
                        // to the panel's list.
                        if (screenState == 2) {
                            if (subState > 1) {
                                screenState = 2;
                                subState = 1;
                                break;
                            }
                            if (subState != 1) break;
                            screenState = 0;
                            subState = 1;
                            break;
                        }
                        if (screenState != 3) break;
                        // Leaving settings stores the music mode through setCursor, starts or
                        // stops track 1 to match it, then stores whether the player is ready and
                        // the current animationTimer before saving. After that the screen returns to
                        // the panel list.
                        gameState.setCursor(musicPlayer.getMode());
                        if (musicPlayer.getMode() == 0) {
                            musicPlayer.stop();
                        } else {
                            musicPlayer.play(1);
                        }
                        gameState.setSoundOn(musicPlayer.isReady());
                        gameState.setTimeLimit(MainGameCanvas.animationTimer);
                        gameState.save();
                        screenState = 0;
                        subState = 1;
                        break;
                    case 1:
                        // Back key on the main menu: ignored while a dialog is open. From a
                        // chapter it returns to the chapter list; from the chapter list, settings,
                        // stats or about it returns to the list, and leaving settings saves them
                        // the same way the pause panel does.
                        if (confirmReset || confirmLoad || confirmExit) break;
                        if (screenState == 3 && subState > 1) {
                            screenState = 3;
                            subState = 1;
                            break;
                        }
                        if (screenState != 3 || subState != 1) {
                            if (screenState != 4 && screenState != 5 && screenState != 6 && screenState != 7)
                                break;
                            if (screenState == 4) {
                                gameState.setCursor(musicPlayer.getMode());
                                if (musicPlayer.getMode() == 0) {
                                    musicPlayer.stop();
                                } else {
                                    musicPlayer.play(1);
                                }
                                gameState.setSoundOn(musicPlayer.isReady());
                                gameState.setTimeLimit(MainGameCanvas.animationTimer);
                                gameState.save();
                            }
                            screenState = 0;
                            subState = 1;
                            break;
                        }
                        screenState = 0;
                        subState = 1;
                        break;
                }
                break;
            case 19:
                // Same behaviour as key 16 in the play states; this key has no main-menu branch.
                switch (MainGameCanvas.state) {
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        if (confirmReset || confirmLoad) break;
                        if (screenState == 0) {
                            if (!confirmExit && !confirmMenu) {
                                if (!panelOpen) {
                                    initState();
                                    panelOpen = true;
                                    break;
                                }
                                panelOpen = false;
                                break;
                            }
                            if (confirmMenu) {
                                confirmMenu = false;
                            }
                            if (!confirmExit) break;
                            confirmExit = false;
                            break;
                        }
                        if (screenState == 2) {
                            if (subState > 1) {
                                screenState = 2;
                                subState = 1;
                                break;
                            }
                            if (subState != 1) break;
                            screenState = 0;
                            subState = 1;
                            break;
                        }
                        if (screenState != 3) break;
                        gameState.setCursor(musicPlayer.getMode());
                        if (musicPlayer.getMode() == 0) {
                            musicPlayer.stop();
                        } else {
                            musicPlayer.play(1);
                        }
                        gameState.setSoundOn(musicPlayer.isReady());
                        gameState.setTimeLimit(MainGameCanvas.animationTimer);
                        gameState.save();
                        screenState = 0;
                        subState = 1;
                        break;
                }
                break;
            case 20:
                switch (MainGameCanvas.state) {
                    case 3:
                    case 6:
                    case 11:
                    case 12:
                        // Like key 16, except that on the list it only closes the panel and never
                        // opens it.
                        if (confirmReset || confirmLoad) break;
                        if (screenState == 0) {
                            if (!confirmExit && !confirmMenu) {
                                panelOpen = false;
                                break;
                            }
                            if (confirmMenu) {
                                confirmMenu = false;
                            }
                            if (!confirmExit) break;
                            confirmExit = false;
                            break;
                        }
                        if (screenState == 2) {
                            if (subState > 1) {
                                screenState = 2;
                                subState = 1;
                                break;
                            }
                            if (subState != 1) break;
                            screenState = 0;
                            subState = 1;
                            break;
                        }
                        if (screenState != 3) break;
                        gameState.setCursor(musicPlayer.getMode());
                        if (musicPlayer.getMode() == 0) {
                            musicPlayer.stop();
                        } else {
                            musicPlayer.play(1);
                        }
                        gameState.setSoundOn(musicPlayer.isReady());
                        gameState.setTimeLimit(MainGameCanvas.animationTimer);
                        gameState.save();
                        screenState = 0;
                        subState = 1;
                        break;
                }
                break;
            case 21:
                // Accepted only on the title once frameCount has reached 30. The counter wraps to
                // 61, not 0, so it stays open after that.
                if (MainGameCanvas.state != 0 || frameCount < 30) break;
                shutdown();
                state = 1;
                break;
        }
        return state;
    }

    /**
     * Loads the image set and positions for the current MainGameCanvas.state, so that field
     * must be set before this runs. Each set reuses the same indices for different pictures, and
     * the paint methods rely on the index layout of the set that was loaded. If any createImage
     * call throws, the remaining slots and every position after it stay unset, and the exception
     * is only printed.
     */
    private void loadImages() {
        try {
            switch (MainGameCanvas.state) {
                case 0:
                    // The title set has 29 slots. The first seven are /title0 to /title6, slots 7
                    // to 13 are /cook0 to /cook6, slots 14 to 21 are /title7 to /title14 (slot 14
                    // reads /title7.png), and slot 22 is /title15.
                    imageCount = 29;
                    images = new Image[imageCount];
                    for (int i = 0; i < 7; ++i) {
                        images[i] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i)).append(".png").toString());
                    }
                    for (int i = 7; i < 14; ++i) {
                        images[i] = Image.createImage(new StringBuffer().append("/cook").append(Integer.toString(i - 7)).append(".png").toString());
                    }
                    for (int i = 14; i < 22; ++i) {
                        images[i] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i - 7)).append(".png").toString());
                    }
                    images[22] = Image.createImage("/title15.png");

                    xs = new int[images.length];
                    ys = new int[images.length];

                    // Every slot first gets the canvas offset, one pixel up; the lines below then
                    // override the slots that need their own place.
                    for (int i = 0; i < images.length; ++i) {
                        xs[i] = MainGameCanvas.offsetX;
                        ys[i] = MainGameCanvas.offsetY - 1;
                    }

                    // Each position here is built from earlier ones, so their order matters: slot
                    // 2 uses slot 1's width and position, and slots 3 and 4 use slot 1's y.
                    xs[1] = xs[0] + 88 + images[1].getWidth() / 2 + 5;
                    ys[1] = ys[0] + 82 + 3;

                    xs[2] = xs[0] + 88 - images[2].getWidth() / 2 - images[1].getWidth() / 2 - 20;
                    ys[2] = ys[1] + 30 + 2;

                    xs[3] = xs[1] - 30;
                    ys[3] = ys[1] + images[1].getHeight() + 22 + 2 - 7;

                    xs[4] = xs[0] + 88 - images[4].getWidth() / 2;
                    ys[4] = ys[1] - images[4].getHeight() + 26 + 2;

                    // Slots 5 and 6 share an x just left of image 4; slot 6 is raised by half its
                    // height, giving the two places the title swaps between.
                    for (int i = 0; i < 2; ++i) {
                        xs[5 + i] = xs[4] - images[5].getWidth();
                        ys[5 + i] = ys[4] - i * (images[5 + i].getHeight() / 2) + 2;
                    }

                    // The seven cooking slots form a ring over image 4 with slot 9 at the top.
                    // Slots 10, 11 and 12 step down the right side, and 8, 7 and 13 mirror them on
                    // the left. The left side is worked out after slots 9 and 10, which it depends
                    // on.
                    xs[9] = xs[4] + 3;
                    ys[9] = ys[4] - 45 - 15;

                    xs[10] = xs[9] + images[7].getWidth() + 15;
                    ys[10] = ys[9] + 15;

                    xs[11] = xs[10] + 15;
                    ys[11] = ys[10] + images[7].getHeight() + 6;

                    xs[12] = xs[10] + 10;
                    ys[12] = ys[10] + images[7].getHeight() + 38;

                    xs[8] = xs[9] - images[7].getWidth() - 15;
                    ys[8] = ys[9] + 15;

                    xs[7] = xs[8] - 15;
                    ys[7] = ys[10] + images[7].getHeight() + 6;

                    xs[13] = xs[8] - 10;
                    ys[13] = ys[10] + images[7].getHeight() + 38;

                    // Corner pairs in the 176 square: 14 and 15 top left, 16 and 17 bottom left,
                    // 18 and 19 top right, 20 and 21 bottom right. Each second piece sits beside
                    // the first, so xs[15] = xs[14] + width of image 14.
                    xs[14] = xs[0];
                    ys[14] = ys[0];

                    xs[15] = xs[14] + images[14].getWidth();
                    ys[15] = ys[0];

                    xs[16] = xs[0];
                    ys[16] = ys[0] + 176 - images[16].getHeight();

                    xs[17] = xs[16] + images[16].getWidth();
                    ys[17] = ys[0] + 176 - images[17].getHeight();

                    xs[18] = xs[0] + 176 - images[18].getWidth();
                    ys[18] = ys[0];

                    xs[19] = xs[18] - images[19].getWidth();
                    ys[19] = ys[0];

                    xs[20] = xs[0] + 176 - images[20].getWidth();
                    ys[20] = ys[0] + 176 - images[20].getHeight();

                    xs[21] = xs[20] - images[21].getWidth();
                    ys[21] = ys[0] + 176 - images[21].getHeight();

                    // Slot 22, the blinking picture, sits three of its own heights above image 4.
                    xs[22] = xs[4] - 3;
                    ys[22] = ys[4] - images[22].getHeight() * 3 - 3 + 2;
                    break;
                case 1:
                    // Slots 0 to 19 are /menu0 to /menu19, slot 20 is /title0, slots 21 to 23 are
                    // /menu20 to /menu22 (slot 21 reads /menu20.png), slot 24 is /text3, and slots
                    // 25 to 32 are /title7 to /title14, the same corner pieces the title uses.
                    imageCount = 35;
                    images = new Image[imageCount];
                    for (int i = 0; i < 20; ++i) {
                        images[i] = Image.createImage(new StringBuffer().append("/menu").append(Integer.toString(i)).append(".png").toString());
                    }
                    images[20] = Image.createImage("/title0.png");
                    for (int i = 21; i < 24; ++i) {
                        images[i] = Image.createImage(new StringBuffer().append("/menu").append(Integer.toString(i - 1)).append(".png").toString());
                    }
                    images[24] = Image.createImage("/text3.png");
                    for (int i = 25; i < 33; ++i) {
                        images[i] = Image.createImage(new StringBuffer().append("/title").append(Integer.toString(i - 18)).append(".png").toString());
                    }

                    selectIcon = 21;
                    arrowIcon = 22;

                    xs = new int[images.length];
                    ys = new int[images.length];

                    for (int i = 0; i < images.length; ++i) {
                        xs[i] = MainGameCanvas.offsetX;
                        ys[i] = MainGameCanvas.offsetY - 1;
                    }

                    // Slots 2 to 15, the plain and highlighted menu rows, are each centred on the
                    // screen at one base height; paintMenu adds 12 pixels per row.
                    for (int i = 0; i < 14; ++i) {
                        xs[2 + i] = MainGameCanvas.screenWidth / 2 - images[2 + i].getWidth() / 2;
                        ys[2 + i] = MainGameCanvas.offsetY + 88 - 41;
                    }

                    for (int i = 0; i < 2; ++i) {
                        xs[16 + i] = MainGameCanvas.offsetX + 88 - images[16 + i].getWidth() / 2;
                    }

                    // The white box spans offset + 48 to offset + 128, so slot 16 ends right at
                    // its top edge and slot 17 begins right at its bottom edge.
                    ys[16] = MainGameCanvas.offsetY + 88 - 40 - images[16].getHeight();
                    ys[17] = MainGameCanvas.offsetY + 88 + 40;

                    for (int i = 0; i < 2; ++i) {
                        ys[18 + i] = MainGameCanvas.offsetY + 88 - 40;
                    }

                    // Slots 18 and 19 sit on the box's top edge: 18 two pixels left of slot 16's
                    // left edge, and 19 right-aligned two pixels past slot 16's right edge.
                    xs[18] = xs[16] - 2;
                    xs[19] = xs[16] + images[16].getWidth() - images[19].getWidth() + 2;

                    xs[25] = xs[0];
                    ys[25] = ys[0];

                    xs[26] = xs[25] + images[25].getWidth();
                    ys[26] = ys[0];

                    xs[27] = xs[0];
                    ys[27] = ys[0] + 176 - images[27].getHeight();

                    xs[28] = xs[27] + images[27].getWidth();
                    ys[28] = ys[0] + 176 - images[28].getHeight();

                    xs[29] = xs[0] + 176 - images[29].getWidth();
                    ys[29] = ys[0];

                    xs[30] = xs[29] - images[30].getWidth();
                    ys[30] = ys[0];

                    xs[31] = xs[0] + 176 - images[31].getWidth();
                    ys[31] = ys[0] + 176 - images[31].getHeight();

                    xs[32] = xs[31] - images[32].getWidth();
                    ys[32] = ys[0] + 176 - images[32].getHeight();
                    break;
                case 3:
                case 6:
                case 11:
                case 12:
                    // In the pause set, slots 0 and 1 are the pointers, and slots 2 to 4 are
                    // /menu20 to /menu22, the same files slots 21 to 23 hold in the menu set. Each
                    // pause row i has its plain picture at 5 + i and its highlighted one at 10 +
                    // i.
                    imageCount = 15;
                    images = new Image[imageCount];
                    images[0] = Image.createImage("/menu0.png");
                    images[1] = Image.createImage("/menu1.png");
                    for (int i = 2; i < 5; ++i) {
                        images[i] = Image.createImage(new StringBuffer().append("/menu").append(Integer.toString(i + 18)).append(".png").toString());
                    }
                    images[5] = Image.createImage("/menu23.png");
                    images[10] = Image.createImage("/menu25.png");
                    images[6] = Image.createImage("/menu4.png");
                    images[11] = Image.createImage("/menu11.png");
                    images[7] = Image.createImage("/menu5.png");
                    images[12] = Image.createImage("/menu12.png");
                    images[8] = Image.createImage("/menu24.png");
                    images[13] = Image.createImage("/menu26.png");
                    images[9] = Image.createImage("/menu8.png");
                    images[14] = Image.createImage("/menu15.png");

                    selectIcon = 2;
                    arrowIcon = 3;

                    xs = new int[images.length];
                    ys = new int[images.length];

                    for (int i = 0; i < images.length; ++i) {
                        xs[i] = MainGameCanvas.offsetX;
                        ys[i] = MainGameCanvas.offsetY - 1;
                    }

                    // All ten row pictures are centred on the screen at offset + 60; paintSubMenu
                    // adds 18 pixels per row.
                    for (int i = 5; i < 15; ++i) {
                        xs[i] = MainGameCanvas.screenWidth / 2 - images[i].getWidth() / 2;
                        ys[i] = MainGameCanvas.offsetY + 60;
                    }
                    break;
                case 13:
                    // The logo set is a single image centred on the whole screen, not on the 176
                    // square.
                    imageCount = 1;
                    images = new Image[imageCount];
                    images[0] = Image.createImage("/logo.png");

                    xs = new int[images.length];
                    ys = new int[images.length];

                    xs[0] = MainGameCanvas.screenWidth / 2 - images[0].getWidth() / 2;
                    ys[0] = MainGameCanvas.screenHeight / 2 - images[0].getHeight() / 2;
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Needs images already loaded. It clears every slot so the pictures can be collected, requests
     * a collection and waits 100 ms before returning. xs and ys keep their values until the next
     * loadImages.
     */
    private void freeImages() {
        for (int i = 0; i < images.length; ++i) {
            images[i] = null;
        }
        System.gc();
        try {
            Thread.sleep(100L);
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }
}
