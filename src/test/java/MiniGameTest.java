/*
 * Plays both rest-day mini-games to a win or a loss and checks what each result does to the
 * stress, which is kept as stamina. openMiniGame boots a save on day 7 of act 2, goes to place 4
 * and confirms one of the meeting's two rows. Row 0 leads to state 11, the sneaking game, and row
 * 1 to state 12, the stone game. The sneaking game is steered by nextMove, a search that asks the
 * game's own overlap check through blocked. The stone game is won or lost by timing FIRE against
 * the projectile's x position.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/** The rest day's mini-games, reached through the meeting (jobs 17, 18), and their stress floors. */
public class MiniGameTest extends Phone {

    /** A rest day (day 7) in act 2 at a stress, then the meeting's option row (0 or 1). */
    private static void openMiniGame(final int stress, int row) {
        bootWith(new Save() {
            public void write(GameState game) {
                game.setStep((byte) 2);
                game.setDay((byte) 7);
                game.setStamina((byte) stress);
            }
        });
        enterGame();
        // skipAct takes act 2's title card straight to the map, and go(4) then confirms place 4.
        skipAct();
        go(4);
        if (row == 1) {
            key(DOWN);
        }
        key(FIRE);
        frames(2);
    }

    /**
     * Moves the hand to (x, y) just long enough to ask the private checkOverlap, then puts it back
     * in the finally block, so the search leaves the hand where it was even if the call throws.
     */
    private static boolean blocked(StoryScreen s, int x, int y) {
        int atX = num(s, "handX");
        int atY = num(s, "handY");
        set(s, "handX", x);
        set(s, "handY", y);
        try {
            Method check = StoryScreen.class.getDeclaredMethod("checkOverlap");
            check.setAccessible(true);
            return (Boolean) check.invoke(s);
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            set(s, "handX", atX);
            set(s, "handY", atY);
        }
    }

    /** The first key of a shortest way from the hand to the target, the moves bounded as keys are. */
    private static int nextMove(StoryScreen s) {
        // Half the hero's size and the side margin bound each direction separately: going up y
        // must stay above 30, going down below 176 - h, going right x below 176 - w - margin - 3,
        // going left above w + margin.
        int w = num(s, "heroWidth") / 2, h = num(s, "heroHeight") / 2, margin = num(s, "marginX");
        int tx = num(s, "targetX"), ty = num(s, "targetY");
        int[][] moves = {{0, -5, UP}, {5, 0, RIGHT}, {0, 5, DOWN}, {-5, 0, LEFT}};
        Map<Long, Integer> first = new HashMap<Long, Integer>();
        ArrayDeque<int[]> open = new ArrayDeque<int[]>();
        // Breadth-first search: each queued point carries the key of the first move on its path, 0
        // at the hand.
        open.add(new int[] {num(s, "handX"), num(s, "handY"), 0});
        while (!open.isEmpty()) {
            int[] p = open.poll();
            // The goal box runs from just below the target's y to 30 below it, and from 15 left of
            // its x to 20 right; with the target at (80, 60), a point at (90, 70) counts.
            if (p[1] > ty && p[1] < ty + 30 && p[0] < tx + 20 && p[0] > tx - 15) {
                return p[2];
            }
            for (int[] m : moves) {
                int x = p[0] + m[0], y = p[1] + m[1];
                boolean inside = m[1] < 0 ? y > 30 : m[1] > 0 ? y < 176 - h : m[0] > 0 ? x < 176 - w - margin - 3 : x > w + margin;
                // Points are keyed as x * 1000 + y, which keeps them distinct while y stays below
                // 1000.
                long at = x * 1000L + y;
                if (inside && !first.containsKey(at) && !blocked(s, x, y)) {
                    // Neighbours of the start record their own key; deeper points inherit the
                    // first key of their parent.
                    first.put(at, p[2] == 0 ? m[2] : p[2]);
                    open.add(new int[] {x, y, first.get(at)});
                }
            }
        }
        throw new AssertionError("no way to the target");
    }

    @Test
    public void sneakingUpOnTheTargetWhileItLooksAwayWinsAndClearsTheStress() throws Exception {
        openMiniGame(40, 0);
        assertEquals(11, state());
        StoryScreen s = StoryScreen.getInstance();
        // Presses FIRE past state 0, moves only while countdown is 9 or more or 1 or less, and
        // otherwise waits a frame; it stops at state 4 or after 5000 turns.
        for (int i = 0; i < 5000 && num(s, "state") != 4; i++) {
            int countdown = num(s, "countdown");
            if (num(s, "state") == 0) {
                frames(1);
                key(FIRE);
            } else if (countdown >= 9 || countdown <= 1) {
                int k = nextMove(s);
                key(k);
            } else {
                frames(1);
            }
        }
        assertEquals("won", 4, num(s, "state"));
        assertEquals(3, num(s, "lives"));
        // After 30 frames a key leaves the result and returns to the day end with the stress at 0.
        frames(30);
        canvas.keyPressed(FIRE);
        assertEquals("back to the day end", 9, state());
        assertEquals(0, game().getStamina());
        // The day end saves day 8 in record byte 7, and two more FIREs reach the map on that day.
        key(FIRE, FIRE);
        assertEquals("an ordinary day end saves the next day", 8, record()[7]);
        key(FIRE, FIRE);
        frames(2);
        assertEquals(3, state());
        assertEquals(8, game().getDay());
    }

    @Test
    public void hittingTheStarTenTimesWinsAndClearsTheStress() {
        openMiniGame(40, 1);
        assertEquals(12, state());
        StoneGame s = StoneGame.getInstance();
        key(FIRE);
        for (int i = 0; i < 5000 && num(s, "state") < 4; i++) {
            // FIRE is pressed only once the game has started and is in state 0, with the
            // projectile at x 35 and the shake down to 1 or less. Timed that way, hits pile up
            // until state 4 is reached with at least 10.
            if (flag(s, "started") && num(s, "state") == 0 && num(s, "projX") == 35 && num(s, "shakeTimer") <= 1) {
                key(FIRE);
            } else {
                frames(1);
            }
        }
        assertEquals("won", 4, num(s, "state"));
        assertTrue(num(s, "score") >= 10);
        frames(30);
        canvas.keyPressed(FIRE);
        assertEquals(9, state());
        assertEquals(0, game().getStamina());
    }

    @Test
    public void losingTheStoneGameHalvesTheStress() {
        openMiniGame(40, 1);
        StoneGame s = StoneGame.getInstance();
        key(FIRE);
        for (int i = 0; i < 5000 && num(s, "state") < 4; i++) {
            // Firing with the projectile at x -28 misses; four misses end in state 5, and the
            // stress is halved from 40 to 20.
            if (flag(s, "started") && num(s, "state") == 0 && num(s, "projX") == -28) {
                key(FIRE);
            } else {
                frames(1);
            }
        }
        assertEquals("four misses", 5, num(s, "state"));
        frames(30);
        canvas.keyPressed(FIRE);
        assertEquals(9, state());
        assertEquals("half of 40", 20, game().getStamina());
    }
}
