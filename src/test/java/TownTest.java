/*
 * Drives the game with simulated key presses and checks private screen fields, which it reads by
 * name from the town screen. Each test starts from a fresh save or from a Save subclass whose
 * write method sets up GameState first. It then enters the game, often skips the act's dialogue,
 * and walks to a place by number with go. Finally it asserts the state code, message code, money,
 * stock or unlocked recipes. boot, key, frames, go, message and state are inherited from Phone.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Acts, the town map and its places, the day end and the ending (jobs 8-13, 16, 22). */
public class TownTest extends Phone {

    /**
     * Looked up on every use instead of kept in a field, so tests that boot twice read whatever
     * instance getInstance returns after the second boot.
     */
    private static CakeShopScreen town() {
        return CakeShopScreen.getInstance();
    }

    /**
     * Current dialogue index, taken from the field questIndex. The act tests compare it with
     * indices such as 18, 29, 41 and 76.
     */
    private static int line() {
        return num(town(), "questIndex");
    }

    @Test
    public void actOpensWithItsTitleCardThenItsLinesAndLine41OffersTheTutorial() {
        boot();
        enterGame();
        assertEquals("第1幕", get(town(), "titleText"));
        // titleText holds only the short title card, while questionLines starts with the act's
        // title line.
        assertEquals("第1幕 标题", ((String[]) get(town(), "questionLines"))[0]);
        assertFalse(flag(town(), "questStarted"));
        key(FIRE);
        assertTrue(flag(town(), "questStarted"));
        key(FIRE);
        assertEquals(1, line());
        key(POUND);
        assertEquals("'#' skips to line 29 in act 1", 29, line());
        while (line() < 41) {
            key(FIRE);
        }
        key(FIRE);
        assertTrue(town().tutorialMode);
        assertEquals(41, line());
        // Answering with key '2' leaves tutorial mode and reaches state 3, with three recipes
        // unlocked, recipe 2 among them.
        key('2');
        until(3, 5);
        assertEquals(3, state());
        assertFalse(town().tutorialMode);
        assertEquals(3, game().countUnlocked());
        assertTrue(game().isUnlocked((byte) 2));
    }

    @Test
    public void theLastLineOfAnActOpensTheMap() {
        bootWith(new Save() {
            public void write(GameState game) {
                // Step 2 starts at act 2, whose 19 dialogue lines run from index 0 to 18.
                game.setStep((byte) 2);
            }
        });
        enterGame();
        String[] lines = (String[]) get(town(), "dialogLines");
        assertEquals(19, lines.length);
        // A byte-order mark left at the start of the file would make this first line differ.
        assertEquals("act 2 drops its byte-order mark", "三顺#第2幕 第0句", lines[0]);
        key(FIRE);
        while (line() < 18) {
            key(FIRE);
        }
        assertEquals(2, state());
        // FIRE on index 18 ends the act, and two frames pass before the state moves from 2 to 3.
        key(FIRE);
        frames(2);
        assertEquals(3, state());
    }

    @Test
    public void mapBakeryNeedsStockRestDaysAllowOnlyTheMeetingAndStarOpensTheWindow() {
        boot();
        enterGame();
        skipTutorial();
        // With a fresh save's stock, place 3 is refused with message 13 and the map stays open.
        go(3);
        assertEquals("材料最少储备五个", 13, message());
        assertEquals(3, state());
        waitMessage();
        // waitMessage clears the refusal first. STAR then opens the menu window and SOFT_RIGHT
        // closes it.
        key(STAR);
        assertTrue(town().menuOpen);
        key(SOFT_RIGHT);
        assertFalse(town().menuOpen);

        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) 2);
                // On day 7, places 1, 2, 3 and 5 are refused with message 12, and only place 4
                // moves on, to state 7.
                game.setDay((byte) 7);
            }
        });
        enterGame();
        skipAct();
        for (int place = 1; place <= 5; place++) {
            if (place != 4) {
                go(place);
                assertEquals("今天是休息日", 12, message());
                assertEquals(3, state());
            }
        }
        go(4);
        assertEquals(7, state());
    }

    @Test
    public void recipeShopSellsAnAvailableRecipeAndRefusesOwnedUnavailableAndTooExpensive() {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) 5);
                // Recipe 3 costs 50, which leaves 50. That is below the 80 recipe 4 would need, so
                // money stays 50 after the refusal.
                game.setMoney(100);
                for (byte i = 0; i < 3; i++) {
                    game.unlock(i);
                }
            }
        });
        enterGame();
        skipAct();
        go(1);
        assertEquals(4, state());
        key(FIRE, FIRE);
        assertEquals("owned", 7, message());
        waitMessage();
        key(DOWN, DOWN, FIRE);
        assertEquals(2, message());
        assertTrue(game().isUnlocked((byte) 3));
        assertEquals(50, game().getMoney());
        waitMessage();
        key(DOWN, FIRE);
        assertEquals("not yet available", 8, message());
        waitMessage();
        key(SOFT_RIGHT, DOWN, DOWN, FIRE, FIRE);
        assertEquals("too expensive", 6, message());
        assertFalse("80 is more than 50", game().isUnlocked((byte) 4));
        assertEquals(50, game().getMoney());
        waitMessage();
        key(SOFT_RIGHT, SOFT_RIGHT);
        frames(1);
        assertEquals(3, state());
    }

    @Test
    public void helperAgencyHiresByLevel() {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) 2);
                // Level 3 is enough to hire row 1 but not row 2, which needs 6.
                game.setStage((byte) 3);
            }
        });
        enterGame();
        skipAct();
        go(2);
        assertEquals(5, state());
        key(DOWN, FIRE);
        assertEquals(3, message());
        // The refusals that follow leave the selected item at 1.
        assertEquals(1, game().getSelectedItem());
        waitMessage();
        key(DOWN, FIRE);
        assertEquals("level 3 is below row 2's 6", 9, message());
        waitMessage();
        key(UP, FIRE);
        assertEquals("already hired", 10, message());
        assertEquals(1, game().getSelectedItem());
    }

    @Test
    public void meetingMayLowerStressOnceAndIsDoneForTheDay() {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) 2);
                game.setStamina((byte) 40);
            }
        });
        enterGame();
        skipAct();
        go(4);
        assertEquals(7, state());
        // The roll is read before FIRE so the expected stamina can be chosen: a roll below 10
        // lowers 40 to 30, and any other roll keeps 40.
        int roll = num(town(), "randomRoll");
        key(FIRE);
        frames(3);
        assertEquals(roll < 10 ? 30 : 40, game().getStamina());
        key(FIRE, SOFT_RIGHT);
        frames(1);
        assertEquals(3, state());
        // A second visit on the same day is refused with message 15.
        go(4);
        assertEquals("开始工作", 15, message());
        assertEquals(3, state());
    }

    @Test
    public void marketSellsAnAmountOfAnOwnedIngredientUpToTen() {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setMoney(30);
                for (byte i = 0; i < 3; i++) {
                    game.unlock(i);
                }
                // Ingredient 1 starts at 10, so RIGHT on its row leaves the amount at 0 and FIRE
                // gives message 5.
                game.addIngredient((byte) 1, (byte) 10);
            }
        });
        enterGame();
        skipAct();
        go(5);
        assertEquals(8, state());
        key(FIRE, FIRE);
        assertEquals("nothing chosen", 4, message());
        waitMessage();
        // Seven RIGHT presses ask 35, more than the 30 held. Three presses on the row above then
        // buy three of ingredient 0 for 15.
        key(RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals("35 is more than 30", 6, message());
        waitMessage();
        key(UP, RIGHT, RIGHT, RIGHT, FIRE);
        assertEquals(1, message());
        assertEquals(15, game().getMoney());
        assertEquals(3, game().getIngredient((byte) 0));
        waitMessage();
        key(DOWN, RIGHT);
        assertEquals("no more than 10 in stock", 0, num(town(), "amountCount"));
        key(FIRE);
        assertEquals(5, message());
        waitMessage();
        key(DOWN, DOWN, FIRE);
        assertEquals("recipe not owned", 11, message());
        assertEquals(15, game().getMoney());
    }

    @Test
    public void dayEndWithTheActsGoalMetPaysAndSavesAndOpensTheNextAct() throws Exception {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) 3);
                // Stamina 40 is halved to 20 by the lost round, and the goal's day end takes the
                // remaining 20.
                game.setStamina((byte) 40);
            }
        });
        enterGame();
        skipAct();
        go(4);
        key(FIRE);
        frames(2);
        assertEquals(11, state());
        StoryScreen story = StoryScreen.getInstance();
        key(FIRE, FIRE);
        // Presses FIRE while the story state is 0 and otherwise alternates UP and DOWN until the
        // state reaches 5. The 2000-press cap stops a stuck round from hanging the test.
        for (int i = 0; i < 2000 && num(story, "state") != 5; i++) {
            key(num(story, "state") == 0 ? FIRE : i % 2 == 0 ? UP : DOWN);
        }
        assertEquals("three lives lost", 5, num(story, "state"));
        frames(30);
        // The press goes straight to the canvas, and the state and the halved stamina are checked
        // before another frame runs. The day end's cut shows only after frames(1).
        canvas.keyPressed(FIRE);
        assertEquals(9, state());
        assertEquals("a lost round halves the stress", 20, game().getStamina());
        frames(1);
        assertEquals("the goal's day end takes 20 more", 0, game().getStamina());
        assertTrue(game().isDirty());
        key(FIRE, FIRE, FIRE);
        assertEquals(4, game().getStep());
        assertEquals("leaving act 3 keeps the level", 1, game().getStage());
        assertEquals(2, game().getDay());
        assertEquals(300 + 300, game().getMoney());
        assertEquals(4, record()[9]);
        key(FIRE);
        frames(2);
        assertEquals(2, state());
        assertEquals("第4幕", get(town(), "titleText"));
    }

    @Test
    public void act14EndsOnItsLastLineAndGoesBackToTheMainMenu() {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) 14);
            }
        });
        enterGame();
        // POUND has no effect in act 14, so the index stays 0 and every line up to 76 must be
        // read.
        key(FIRE, POUND);
        assertEquals("act 14 cannot be skipped", 0, line());
        while (line() < 76) {
            key(FIRE);
        }
        assertEquals(77, ((String[]) get(town(), "dialogLines")).length);
        // FIRE on the last index, 76, ends the act, and after two frames the state is 1.
        key(FIRE);
        frames(2);
        assertEquals(1, state());
    }
}
