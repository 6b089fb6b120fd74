/*
 * Checks the save format and rules of GameState and the dialog parsing in CakeShopScreen by
 * calling them directly, without keys. Each test starts from a fresh boot with no save and works
 * on that boot's singleton. The save tests read the raw record through Phone.record, or open the
 * store themselves to plant a short record. The dialog tests reach the private loadDialog by
 * reflection and read the parsed lines from private fields.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Method;

import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

/** The save record, the act rules and the shipped dialog files that the jobs rest on. */
public class RulesTest extends Phone {

    private GameState game;

    /**
     * Runs before each test, so each starts with an empty record store and fresh singletons.
     */
    @Before
    public void start() {
        boot();
        game = GameState.getInstance();
    }

    @Test
    public void saveWrites48BytesLowByteFirstAndLoadReadsThemBack() throws Exception {
        // 0x12345678 has four distinct bytes, so the low-byte-first order shows in bytes 0-3 as 78
        // 56 34 12.
        game.setMoney(0x12345678);
        game.setTimeLimit(250);
        game.setStep((byte) 9);
        game.unlock((byte) 11);
        game.addIngredient((byte) 11, (byte) 7);
        game.setCursor((byte) 0);
        game.save();
        byte[] data = record();
        assertEquals(48, data.length);
        assertArrayEquals(new byte[] {0x78, 0x56, 0x34, 0x12}, new byte[] {data[0], data[1], data[2], data[3]});
        // Per these checks, byte 9 holds the step, byte 10 + i the stock of ingredient i, byte 22
        // + i its unlocked flag, and bytes 46-47 the time limit: 250 is 0xFA, then 0.
        assertEquals(9, data[9]);
        assertEquals(7, data[10 + 11]);
        assertEquals(1, data[22 + 11]);
        assertEquals((byte) 250, data[46]);
        assertEquals(0, data[47]);

        // reset and a different time limit ensure the values read back come from load, not from
        // leftover state.
        game.reset();
        game.setTimeLimit(150);
        assertTrue(game.load());
        assertEquals(0x12345678, game.getMoney());
        assertEquals("a byte above 127 reads back unsigned", 250, game.getTimeLimit());
        assertEquals(9, game.getStep());
        assertEquals(7, game.getIngredient((byte) 11));
        assertTrue(game.isUnlocked((byte) 11));
        assertEquals(0, game.getCursor());
    }

    @Test
    public void aShortRecordFailsToLoad() throws Exception {
        game.save();
        RecordStore rs = RecordStore.openRecordStore("sa", false);
        rs.setRecord(1, new byte[10], 0, 10);
        rs.closeRecordStore();
        // A record of 10 bytes, shorter than the 48 written, makes load return false.
        assertFalse(game.load());
    }

    @Test
    public void advanceStepPaysTheActAndRaisesTheLevelExceptAfterActs3And4And12And13() {
        // From the starting 300, acts 1-5 pay 100 times their number, act 12 pays 1400 and act 13
        // nothing; the level rises by one except after acts 3, 4, 12 and 13.
        int[][] cases = {
            // step, money added, level added
            {1, 100, 1}, {2, 200, 1}, {3, 300, 0}, {4, 400, 0}, {5, 500, 1}, {12, 1400, 0}, {13, 0, 0}};
        for (int[] c : cases) {
            game.reset();
            game.setStep((byte) c[0]);
            game.buildSlots((byte) c[0]);
            game.advanceStep();
            assertEquals("money after act " + c[0], 300 + c[1], game.getMoney());
            assertEquals("level after act " + c[0], 1 + c[2], game.getStage());
            assertEquals(c[0] + 1, game.getStep());
        }
    }

    @Test
    public void stockOfAnIngredientStopsAtTen() {
        // addIngredient returns false and adds nothing when the total would pass 10: 8 + 3 fails,
        // while 8 + 2 reaches exactly 10.
        assertTrue(game.addIngredient((byte) 4, (byte) 8));
        assertFalse(game.addIngredient((byte) 4, (byte) 3));
        assertEquals(8, game.getIngredient((byte) 4));
        assertTrue(game.addIngredient((byte) 4, (byte) 2));
        assertEquals(10, game.getIngredient((byte) 4));
    }

    @Test
    public void recipesOnOfferGrowWithTheAct() {
        int[][] cases = {
            // step, recipes on offer
            {1, 3}, {2, 4}, {4, 4}, {5, 5}, {7, 7}, {12, 12}};
        for (int[] c : cases) {
            game.setStep((byte) c[0]);
            assertEquals("act " + c[0], c[1], game.getMaxCount());
            assertTrue("act " + c[0], game.canTake((byte) (c[1] - 1)));
            // With all 12 on offer there is no next index to refuse.
            if (c[1] < 12) {
                assertFalse("act " + c[0], game.canTake((byte) c[1]));
            }
        }
    }

    @Test
    public void shippedDialogFilesParseIntoTheirLineCounts() throws Exception {
        CakeShopScreen town = CakeShopScreen.getInstance();
        Method load = CakeShopScreen.class.getDeclaredMethod("loadDialog", String.class, int.class);
        load.setAccessible(true);
        // Expected line counts of dialog-1.txt to dialog-14.txt; mode 1 fills dialogLines, and
        // each line must start with the same prefix.
        int[] acts = {92, 19, 25, 38, 18, 20, 29, 30, 18, 38, 19, 34, 19, 77};
        for (int act = 1; act <= 14; act++) {
            game.setStep((byte) act);
            load.invoke(town, "dialog-" + act + ".txt", 1);
            String[] lines = (String[]) get(town, "dialogLines");
            assertEquals("act " + act, acts[act - 1], lines.length);
            for (String line : lines) {
                assertTrue("act " + act + ": " + line, line.startsWith("三顺#"));
            }
        }
        game.setStep((byte) 1);
        String[][] others = {{"dialog-questtitle.txt", "14"}, {"dialog-samsic1.txt", "18"},
            {"dialog-samsic2.txt", "2"}, {"dialog-samsun.txt", "6"}};
        for (String[] file : others) {
            // Mode 2 fills questionLines instead; the last line must be non-empty and free of
            // '\r', so the line endings are fully stripped.
            load.invoke(town, file[0], 2);
            String[] lines = (String[]) get(town, "questionLines");
            assertEquals(file[0], Integer.parseInt(file[1]), lines.length);
            assertTrue(file[0], lines[lines.length - 1].length() > 0 && lines[lines.length - 1].indexOf('\r') < 0);
        }
    }

    /**
     * The 10-second timeout fails the test if parsing text without a final line break never
     * returns; all three lines must be kept.
     */
    @Test(timeout = 10000)
    public void dialogTextWithoutAFinalLineBreakKeepsItsLastLine() {
        CakeShopScreen town = CakeShopScreen.getInstance();
        town.parseLines("三顺#a\r\n三顺#b\r\n三顺#c", 1);
        assertArrayEquals(new String[] {"三顺#a", "三顺#b", "三顺#c"}, (String[]) get(town, "dialogLines"));
    }
}
