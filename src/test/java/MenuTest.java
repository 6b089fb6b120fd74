/*
 * Drives the real MIDlet through Phone's boot, key and frame helpers to check the start sequence,
 * each main-menu page, the in-game pause panel, host pause and resume, and the sound switch. Each
 * test boots afresh, sometimes with a save written first, then steers by pressing keys and
 * painting frames. It reads the results from private screen fields by reflection, from the global
 * MainGameCanvas.state, from the strings the last frame drew and from the bytes of the saved
 * record.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Start, main menu and its pages, pause panel, host pause and music (jobs 1-7, 19-21). */
public class MenuTest extends Phone {

    /**
     * boot clears the GameScreen singleton, so this is fetched on each call to follow the instance
     * of the current start.
     */
    private static GameScreen menu() {
        return GameScreen.getInstance();
    }

    /**
     * On the main menu the page number matches the item number: 3 guide, 4 settings, 5 stats, 6
     * about, 0 the list itself. The pause panel numbers its own pages apart from these.
     */
    private static int page() {
        return num(menu(), "screenState");
    }

    @Test
    public void startShowsLogoThenTitleThenMenuOnAKeyAfter30Frames() {
        boot();
        assertEquals(13, state());
        // until stops on the first frame in state 0, so the title has run no frames yet and the
        // FIRE below comes too early.
        until(0, 40);
        assertEquals(0, state());
        key(FIRE);
        assertEquals("a key before 30 frames is ignored", 0, state());
        // After 30 more frames the same key is accepted; with no save the cursor field reads 1.
        frames(30);
        key(FIRE);
        assertEquals(1, state());
        assertEquals(1, num(menu(), "menuCursor"));
    }

    @Test
    public void newGameStartsAct1AndAsksBeforeClearingARealSave() throws Exception {
        boot();
        enterGame();
        assertEquals(2, state());
        assertEquals(1, game().getStep());

        // A save with money 999 counts as real, so the menu opens on item 2 and UP moves to item
        // 1, whose confirm asks before clearing.
        bootWith(new Save() {
            public void write(GameState game) {
                game.setMoney(999);
            }
        });
        toMenu();
        key(UP, FIRE);
        assertTrue(shows("是否清除现有"));
        // '2' declines: the question closes, the menu stays and the saved money is untouched.
        key('2');
        assertFalse(flag(menu(), "confirmReset"));
        assertEquals(1, state());
        assertEquals(999, game().getMoney());
        // FIRE asks again and '1' accepts: the game restarts with the starting 300 money and the
        // record is rewritten.
        key(FIRE, '1');
        until(2, 5);
        assertEquals(2, state());
        assertEquals(300, game().getMoney());
        // Bytes 0-3 hold the money low byte first: 300 = 0x012c gives 0x2c, then 1.
        assertEquals(0x2c, record()[0]);
        assertEquals(1, record()[1]);
    }

    @Test
    public void continueStartsTheSavedActOrSaysThereIsNoSave() {
        boot();
        toMenu();
        // With no save, DOWN reaches item 2, which only shows a message; FIRE dismisses it and the
        // menu stays.
        key(DOWN, FIRE);
        assertTrue(shows("没有保存数据"));
        key(FIRE);
        assertFalse(shows("没有保存数据"));
        assertEquals(1, state());

        // With a save the plain confirm in enterGame lands on continue, which resumes the saved
        // step and money.
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) 3);
                game.setMoney(777);
            }
        });
        enterGame();
        assertEquals(2, state());
        assertEquals(3, game().getStep());
        assertEquals(777, game().getMoney());
        assertEquals("第3幕", get(CakeShopScreen.getInstance(), "titleText"));
    }

    @Test
    public void guideShowsThreePagedTextsAndBacksOut() {
        boot();
        toMenu();
        key(DOWN, DOWN, FIRE);
        assertEquals(3, page());
        assertTrue(shows("游戏介绍"));
        key(DOWN, FIRE);
        assertEquals(3, num(menu(), "subState"));
        assertTrue(shows("-游戏方法-"));
        // The page index ends at 2 after two RIGHTs, and LEFT steps back one.
        key(RIGHT, RIGHT);
        assertEquals("seven lines fill two pages", 2, num(menu(), "pageIndex"));
        key(LEFT);
        assertEquals(1, num(menu(), "pageIndex"));
        // SOFT_RIGHT backs out one level per press: from the entry to the guide list, then to the
        // menu.
        key(SOFT_RIGHT);
        assertEquals(1, num(menu(), "subState"));
        assertEquals(3, page());
        key(SOFT_RIGHT);
        assertEquals(0, page());
    }

    @Test
    public void settingsAreSavedOnLeavingAndUsedByTheNextStart() throws Exception {
        boot();
        // startPeriod is MainGameCanvas.animationTimer as startApp left it; with no save it is
        // 150.
        assertEquals(150, startPeriod);
        toMenu();
        key(DOWN, DOWN, DOWN, FIRE);
        assertEquals(4, page());
        assertTrue(shows("速度"));
        key(LEFT);
        assertEquals(0, MusicPlayer.getInstance().getMode());
        // DOWN moves to the speed row and LEFT sets the period to 200.
        key(DOWN, LEFT);
        assertEquals(200, MainGameCanvas.animationTimer);
        key(SOFT_RIGHT);
        assertEquals(0, page());
        // Leaving the page writes the record: byte 44 is the sound mode and bytes 46-47 hold the
        // period, so 200 is 0xC8, then 0.
        byte[] saved = record();
        assertEquals("sound mode", 0, saved[44]);
        assertEquals("speed, low byte first", 200, saved[46] & 0xff);
        assertEquals(0, saved[47]);

        // restart keeps the record store, so the new start reads 200 and mode 0 back instead of
        // the defaults.
        restart();
        assertEquals(200, startPeriod);
        assertEquals(0, MusicPlayer.getInstance().getMode());
    }

    @Test
    public void statsShowTheSave() {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStamina((byte) 40);
                game.setMoney(1234);
                game.setStage((byte) 2);
                game.setSelected((byte) 1);
                game.setDay((byte) 5);
                game.setHappiness((byte) 10);
            }
        });
        toMenu();
        // The menu wraps. With a save it opens on item 2, and four UPs run 2, 1, 7, 6, 5, landing
        // on stats.
        key(UP, UP, UP, UP, FIRE);
        assertEquals(5, page());
        for (String value : new String[] {"40", "1234元", "2", "胡胡", "5", "10"}) {
            assertTrue(value, texts.contains(": " + value));
        }
        key(SOFT_RIGHT);
        assertEquals(0, page());
    }

    @Test
    public void aboutOpensAndExitAsksFirst() {
        boot();
        toMenu();
        // From item 1, two UPs wrap through 7 to 6, the about page.
        key(UP, UP, FIRE);
        assertEquals(6, page());
        assertTrue(shows("示例工作室"));
        // Back on the menu at item 6, DOWN reaches item 7, whose confirm asks first; '2' declines.
        key(SOFT_RIGHT, DOWN, FIRE);
        assertTrue(shows("结束游戏?"));
        key('2');
        assertFalse(shows("结束游戏?"));
        assertEquals(1, state());
    }

    @Test
    public void pausePanelResumesOpensGuideAndSettingsAndGoesBackToTheMenu() {
        boot();
        enterGame();
        // skipTutorial ends on the map in state 3, where SOFT_RIGHT opens the pause panel and its
        // first item resumes.
        skipTutorial();
        assertEquals(3, state());
        key(SOFT_RIGHT);
        assertTrue(menu().panelOpen);
        key(FIRE);
        assertFalse("item 1 resumes", menu().panelOpen);

        key(SOFT_RIGHT, DOWN, FIRE);
        assertEquals(2, page());
        assertTrue(shows("烹饪方法"));
        key(SOFT_RIGHT);
        assertEquals(0, page());
        key(DOWN, FIRE);
        assertEquals(3, page());
        assertTrue(shows("速度"));
        // RIGHT on the speed row sets the period to 250, and leaving the page copies it into the
        // time limit in GameState.
        key(DOWN, RIGHT);
        assertEquals(250, MainGameCanvas.animationTimer);
        key(SOFT_RIGHT);
        assertEquals(0, page());
        assertEquals(250, game().getTimeLimit());

        // The fourth panel item asks first: '2' stays on the map, while FIRE, then '1', reaches
        // state 1 within two frames.
        key(DOWN, FIRE, '2');
        assertEquals(3, state());
        key(FIRE, '1');
        frames(2);
        assertEquals(1, state());
    }

    @Test
    public void hostPauseStopsTheMusicAndOpensThePanelAndResumeShowsTheSameCanvas() throws Exception {
        boot();
        enterGame();
        skipTutorial();
        // pauseApp is called directly, as the host would call it.
        midlet.pauseApp();
        assertTrue(MusicPlayer.getInstance().disabled);
        assertTrue(menu().panelOpen);
        MainGameCanvas paused = canvas;
        // On resume startApp must keep the same canvas; flush waits for the queued display events
        // before the current screen is compared.
        midlet.startApp();
        flush();
        assertSame(paused, midlet.canvas);
        assertSame(paused, javax.microedition.lcdui.Display.getDisplay(midlet).getCurrent());
        key(FIRE);
        assertFalse(MusicPlayer.getInstance().disabled);
        assertFalse(menu().panelOpen);
    }

    @Test
    public void soundSwitchReachesThePlayerAndTheSaveAndAFailedPlayerLeavesTheGameRunning() throws Exception {
        boot();
        toMenu();
        // RIGHT steps the sound row from the default 1 to 0, and leaving stores it in byte 44; the
        // second pass brings it back to 1.
        key(DOWN, DOWN, DOWN, FIRE, RIGHT, SOFT_RIGHT);
        assertEquals(0, MusicPlayer.getInstance().getMode());
        assertEquals(0, record()[44]);
        key(FIRE, RIGHT, SOFT_RIGHT);
        assertEquals(1, MusicPlayer.getInstance().getMode());
        assertEquals(1, record()[44]);

        // No audio device here: the player cannot start, the key still moves the cursor.
        key(DOWN);
        assertEquals(1, state());
        // Leaving settings returns the cursor to item 4, so DOWN gives 5.
        assertEquals(5, num(menu(), "menuCursor"));
    }
}
