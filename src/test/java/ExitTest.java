import static org.junit.Assert.*;

import org.junit.Test;

/** Main menu item 7 ends the MIDlet (job 7); its own class, since it ends this phone's MIDlet. */
public class ExitTest extends Phone {

    @Test
    public void exitYesEndsTheMidlet() {
        boot();
        toMenu();
        key(UP, FIRE);
        assertTrue(flag(GameScreen.getInstance(), "confirmExit"));
        assertFalse(flag(midlet, "destroyed"));
        canvas.keyPressed('1');
        assertTrue("notifyDestroyed", flag(midlet, "destroyed"));
    }
}
