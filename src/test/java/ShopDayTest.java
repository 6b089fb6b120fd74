/*
 * Plays whole shop days through the real canvas and checks the money, the stress (kept as stamina)
 * and the way each day ends. openShop boots a save at a chosen act, level, money and stress, with
 * each recipe on offer unlocked and stocked with 5, then confirms place 3, which puts the game in
 * state 6. play advances one frame at a time: it confirms card screens, counts orders, and presses
 * each cooking key on its due frame, letting the first steps of an order pass as a Hits decides.
 * playDay repeats play with one Hits for the first order and another for the rest. The tutorial
 * test walks act 1's scripted shop visits and tutorial day instead.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The shop day and the tutorial day (jobs 14, 15) and the rules they rest on. */
public class ShopDayTest extends Phone {

    private static CakeShopCanvas day() {
        return CakeShopCanvas.getInstance();
    }

    /** A save in an act at a level, with the act's recipes and five of each; then the bakery. */
    private static void openShop(final int step, final int level, final int money, final int stress) {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) step);
                game.setStage((byte) level);
                game.setMoney(money);
                game.setStamina((byte) stress);
                // getMaxCount is read after setStep, so only the recipes the act offers are
                // unlocked and stocked.
                for (byte i = 0; i < game.getMaxCount(); i++) {
                    game.unlock(i);
                    game.addIngredient(i, (byte) 5);
                }
            }
        });
        enterGame();
        skipAct();
        go(3);
    }

    /** Steps of the current order that the player hits; the ones before them are let pass. */
    interface Hits {
        /**
         * Given an order's step count, returns how many of its last steps are hit: NONE lets every
         * step pass, ALL hits every one.
         */
        int of(int steps);
    }

    static final Hits ALL = new Hits() {
        public int of(int steps) {
            return steps;
        }
    };

    static final Hits NONE = new Hits() {
        public int of(int steps) {
            return 0;
        }
    };

    private static int steps() {
        // The step count sums entries 6, 13 and 20 of sequenceTableA for the level, the last entry
        // of each 7-entry stage.
        int[] counts = {6, 13, 20};
        int total = 0;
        for (int c : counts) {
            total += GameData.sequenceTableA[num(day(), "levelIndex")][c];
        }
        return total;
    }

    /**
     * Counts screens in state 3 during phase 0, so playDay uses the first Hits until the second
     * order starts.
     */
    private static int orders;

    /**
     * One frame of play: every card and scene is confirmed, the selected customer is served, and
     * each cooking step is hit on its mark with the key it asks for, while the order still has
     * steps to let pass before its hits.
     */
    private static void play(Hits hits) {
        CakeShopCanvas day = day();
        int s = day.screenState;
        if (day.phase == 1 && s == 4) {
            int stage = day.stage;
            // index is the slot's place in the level's tables, at 7 entries per stage: slot 2 in
            // stage 2 is entry 9.
            int index = num(day, "slotIndex") + stage * 7 - 7;
            int level = num(day, "levelIndex");
            // done is the slot within this stage plus the step counts of the earlier stages, each
            // read from the last entry of its stage.
            int done = index - (stage - 1) * 7;
            for (int st = 1; st < stage; st++) {
                done += GameData.sequenceTableA[level][st * 7 - 1];
            }
            int target = GameData.sequenceTableC[level][index];
            int steps = steps();
            // A step is hit only when the order is running, nothing moves, the next frame is its
            // target from sequenceTableC and done has reached the first hit. With 10 steps and 4
            // hits, steps 0-5 pass and 6-9 are hit, each with '0' plus the sequenceTableB digit.
            if (day.orderDone && !flag(day, "moving") && num(day, "frameCounter") + 1 == target
                    && done >= steps - hits.of(steps)) {
                key('0' + GameData.sequenceTableB[level][index]);
            } else {
                frames(1);
            }
        } else if (s == 1 || s == 29 || s == 12 || s == 37 || s == 22 || s == 5 || s == 10 || s == 25
                || (s == 3 && day.phase == 0)) {
            // FIRE confirms each listed screen; screenState 3 in phase 0 also marks the start of a
            // new order.
            if (s == 3) {
                orders++;
            }
            key(FIRE);
        } else {
            frames(1);
        }
    }

    /** Plays until the shop day is over: the day end, a game-over screen or the map. */
    private static void playDay(Hits first, Hits rest) {
        orders = 0;
        // The 20000-frame cap bounds a day that never ends; dayEnded stops the loop on a game-over
        // or bankruptcy screen that is still in state 6.
        for (int i = 0; i < 20000 && state() == 6 && !flag(day(), "dayEnded"); i++) {
            play(orders <= 1 ? first : rest);
        }
    }

    @Test
    public void shopDayServesCustomersAndTheReportSettlesTheMoney() {
        openShop(1, 1, 500, 20);
        assertEquals(6, state());
        frames(1);
        assertTrue(shows("第1天"));
        playDay(ALL, ALL);
        assertEquals("the day end", 9, state());
        assertEquals("no failure, no stress", 20, game().getStamina());
        // The test counts served customers as half the happiness.
        int served = game().getHappiness() / 2;
        assertTrue(served >= 5);
        assertTrue("paid more than spent", game().getMoney() > 500);
    }

    @Test
    public void passMarkDecidesAnOrderAndAFailureAddsTwentyStress() {
        // Level 3 needs a score of 2 of 5: the first order is one hit short, the others just make it.
        openShop(1, 3, 300, 20);
        playDay(new Hits() {
            public int of(int steps) {
                // (2 * steps + 4) / 5 is two fifths of the steps, rounded up: 10 steps give 24 / 5
                // = 4 hits, and the first order gets one fewer.
                return (2 * steps + 4) / 5 - 1;
            }
        }, new Hits() {
            public int of(int steps) {
                return (2 * steps + 4) / 5;
            }
        });
        assertEquals(9, state());
        assertEquals("one failure", 40, game().getStamina());
    }

    @Test
    public void stressReaching100EndsTheDayInGameOverAndContinueDropsTheDay() {
        openShop(1, 1, 500, 20);
        // Hitting nothing fails every order: from 20, the fourth failure brings the stress to 100
        // and ends the day.
        playDay(NONE, NONE);
        assertTrue("the fourth failure", flag(day(), "dayEnded"));
        assertEquals(100, num(day(), "pressure"));
        // SOFT_LEFT, then FIRE, takes the continue, which reloads the save, so the stress and
        // money are back at 20 and 500 on the map.
        key(SOFT_LEFT);
        frames(1);
        key(FIRE);
        frames(2);
        assertEquals(3, state());
        assertEquals("the save is loaded again", 20, game().getStamina());
        assertEquals(500, game().getMoney());
    }

    @Test
    public void bankruptcyEndsTheDayWithoutContinue() {
        openShop(1, 1, 0, 0);
        set(day(), "recipeStep", (byte) 5);
        set(day(), "recipeOffset", (byte) 40);
        playDay(ALL, NONE);
        assertTrue(flag(day(), "dayEnded"));
        assertTrue("no continue after bankruptcy", flag(day(), "closed"));
        // SOFT_LEFT leaves the shop shut, and SOFT_RIGHT returns to the main menu, state 1.
        key(SOFT_LEFT);
        assertFalse(flag(day(), "shopOpen"));
        key(SOFT_RIGHT);
        assertEquals(1, state());
    }

    @Test
    public void mixingSceneStep3AddsOneToEveryUnlockedIngredient() {
        openShop(1, 1, 500, 20);
        set(day(), "focusCustomer", (byte) 0);
        set(day(), "recipeStep", (byte) 3);
        set(day(), "recipeOffset", (byte) 24);
        for (int i = 0; i < 2000 && day().screenState != 22; i++) {
            play(ALL);
        }
        byte[] before = new byte[3];
        for (byte i = 0; i < 3; i++) {
            before[i] = game().getIngredient(i);
        }
        for (int i = 0; i < 10 && day().screenState != 37; i++) {
            play(ALL);
        }
        frames(1);
        assertTrue(shows("全部材料"));
        // Act 1 unlocks only ingredients 0-2, so each gains one and ingredient 3 stays at 0.
        for (byte i = 0; i < 3; i++) {
            assertEquals(before[i] + 1, game().getIngredient(i));
        }
        assertEquals(0, game().getIngredient((byte) 3));
    }

    @Test
    public void level4WindowShowsTheGoalBeforeAndAfterTheTestCustomer() {
        openShop(4, 2, 500, 20);
        assertEquals(6, state());
        for (int i = 0; i < 2000 && day().screenState != 2; i++) {
            play(ALL);
        }
        key(STAR);
        // The goal window reads 0/1 before play, and 1/1 once the first byte of ingredientFlags is
        // set and a waiting screen comes back.
        assertTrue(shows("进展率: 0/1"));
        key(SOFT_RIGHT);
        for (int i = 0; i < 20000 && ((byte[]) get(day(), "ingredientFlags"))[0] == 0; i++) {
            play(ALL);
        }
        for (int i = 0; i < 2000 && day().screenState != 2 && day().screenState != 3; i++) {
            play(ALL);
        }
        key(STAR);
        assertTrue(shows("进展率: 1/1"));
    }

    @Test
    public void tutorialLeadsThroughShopsAndAScriptedDay() {
        boot();
        enterGame();
        CakeShopScreen town = CakeShopScreen.getInstance();
        key(FIRE, POUND);
        while (num(town, "questIndex") < 41) {
            key(FIRE);
        }
        key(FIRE, '1');
        until(3, 5);
        assertTrue(town.tutorialMode);
        // Each FIRE on the map, two frames apart, advances the tutorial script until a line opens
        // a shop.
        while (state() == 3) {
            key(FIRE);
            frames(2);
        }
        assertEquals("line 57 opens the recipe shop", 4, state());
        while (!flag(town, "pastEnd")) {
            key(FIRE);
        }
        assertEquals(64, num(town, "questIndex"));
        key(FIRE, FIRE);
        waitMessage();
        // Each purchase is followed by waitMessage, so the notice has run out before the next key;
        // the three buys leave 3 recipes unlocked.
        key(DOWN, FIRE);
        waitMessage();
        key(SOFT_RIGHT, DOWN, FIRE, FIRE);
        waitMessage();
        key(SOFT_RIGHT, SOFT_RIGHT);
        frames(2);
        assertEquals(3, game().countUnlocked());
        assertEquals(3, state());
        while (state() == 3) {
            key(FIRE);
            frames(2);
        }
        assertEquals("line 74 opens the market", 8, state());
        while (!flag(town, "pastEnd")) {
            key(FIRE);
        }
        assertEquals(81, num(town, "questIndex"));
        // Five RIGHTs before each of three market buys; the assertion expects 300 - 3 * 5 * 5 =
        // 225 left.
        key(FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        waitMessage();
        key(DOWN, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        waitMessage();
        key(SOFT_RIGHT, DOWN, FIRE, RIGHT, RIGHT, RIGHT, RIGHT, RIGHT, FIRE);
        waitMessage();
        assertEquals(300 - 3 * 5 * 5, game().getMoney());
        key(SOFT_RIGHT, SOFT_RIGHT);
        frames(2);
        assertEquals(3, state());
        while (state() == 3) {
            key(FIRE);
            frames(2);
        }
        assertEquals("line 91 opens the tutorial day", 6, state());
        assertTrue(flag(day(), "tutorial"));
        // FIRE is pressed while dialogOpen is false, otherwise play runs, until the day returns to
        // the map with tutorial mode off.
        for (int i = 0; i < 20000 && state() == 6; i++) {
            if (!flag(day(), "dialogOpen")) {
                key(FIRE);
            } else {
                play(ALL);
            }
        }
        assertEquals(3, state());
        assertFalse(town.tutorialMode);
        assertTrue(game().getStamina() <= 60);
    }
}
