/*
 * Unit checks of the static KeyInput state, driven directly without a canvas. The state is shared,
 * so each test begins from reset and startFrame. The checks pin down that presses show only after
 * the next startFrame and last one frame, that held follows a key until its release, and how key
 * codes, game actions and the digit cheat map to bits.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class KeyInputTest {
    @Before
    public void forget() {
        KeyInput.reset();
        KeyInput.startFrame();
    }

    @Test
    public void pressesWaitForTheNextFrameAndLastOneFrame() {
        KeyInput.keyPressed(-6, 0);
        assertFalse(KeyInput.pressed(65536));
        KeyInput.startFrame();
        assertTrue(KeyInput.pressed(65536));
        // -1 has every bit set, so it matches any press.
        assertTrue(KeyInput.pressed(-1));
        assertFalse(KeyInput.pressed(131072));
        KeyInput.clear();
        assertFalse(KeyInput.anyPressed());
        assertTrue("still down", KeyInput.held(65536));
        KeyInput.keyReleased(-6, 0);
        KeyInput.startFrame();
        assertFalse(KeyInput.pressed(65536));
        assertFalse(KeyInput.held(65536));
    }

    @Test
    public void aTapWithinOneFrameCountsAsHeldForThatFrame() {
        KeyInput.keyPressed(-3, Canvas.LEFT);
        KeyInput.keyReleased(-3, Canvas.LEFT);
        KeyInput.startFrame();
        assertTrue(KeyInput.held(4));
        KeyInput.startFrame();
        assertFalse(KeyInput.held(4));
    }

    @Test
    public void keyCodesAndGameActionsGiveTheirBits() {
        assertEquals(131072, KeyInput.toBit(-7, 0));
        // A digit gives 16 shifted by the digit, so '7' is 2048.
        assertEquals(16 << 7, KeyInput.toBit('7', 0));
        assertEquals(16384, KeyInput.toBit('*', 0));
        assertEquals(32768, KeyInput.toBit('#', 0));
        assertEquals(262144, KeyInput.toBit(-5, Canvas.FIRE));
        assertEquals(2, KeyInput.toBit(-2, Canvas.DOWN));
    }

    @Test
    public void resetForgetsHeldKeysAndTouches() {
        KeyInput.keyPressed(-1, Canvas.UP);
        KeyInput.pointerPressed(10, 100);
        KeyInput.pointerPressed(230, 310);
        KeyInput.pointerPressed(200, 100);
        assertTrue(KeyInput.touchLeft && KeyInput.touchBack && KeyInput.touchRight);
        KeyInput.reset();
        KeyInput.startFrame();
        assertFalse(KeyInput.held(1) || KeyInput.touchLeft || KeyInput.touchBack || KeyInput.touchRight);
    }

    @Test
    public void theCheatMatchesTheLastPressesInOrder() {
        // The code is the digits 1, 3, 7, 9; the leading 5 shows that only the latest presses
        // count.
        int[] code = {16 << 1, 16 << 3, 16 << 7, 16 << 9};
        String keys = "51379";
        for (int index = 0; index < keys.length(); index++) KeyInput.keyPressed(keys.charAt(index), 0);
        assertTrue(KeyInput.matches(code));
        // One more press makes the newest four 3, 7, 9, 1, which no longer match.
        KeyInput.keyPressed('1', 0);
        assertFalse(KeyInput.matches(code));
        keys = "3197";
        for (int index = 0; index < keys.length(); index++) KeyInput.keyPressed(keys.charAt(index), 0);
        assertFalse("out of order", KeyInput.matches(code));
    }
}
