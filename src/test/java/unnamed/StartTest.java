/*
 * Follows a launch from the intro, through the sound question and the cover, to the slot list with
 * three empty slots, using the canvas the Emulator's midlet put on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void launchGoesThroughIntroAndCoverToThreeEmptySlots() throws Exception {
        GameCanvas canvas = Emulator.midlet.canvas;
        assertSame(canvas, Emulator.shown);
        assertEquals(320, canvas.getHeight());
        // the canvases of other tests share the static state
        KeyInput.reset();
        // Restarting at state 0 replays the intro. It halts at step 24 until the sound question is
        // answered, and SOFT_LEFT answers yes.
        canvas.changeState(0);
        while (canvas.screen.introScene.step != 24) Emulator.frames(canvas, 1);
        Emulator.frames(canvas, 5);
        assertEquals("the sound question waits", 24, canvas.screen.introScene.step);
        assertNotNull(canvas.screen.logoAnim);
        Emulator.press(canvas, Emulator.SOFT_LEFT);
        assertTrue(canvas.soundOn);
        Emulator.stepTo(canvas, 18);
        // By the cover screen 124 texts are loaded. FIRE moves to state 5 and from there to the
        // slot list in state 26.
        assertEquals(124, canvas.texts.length);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals(5, canvas.screen.screenState);
        Emulator.stepTo(canvas, 26);
        for (int slot = 0; slot < 3; slot++) assertEquals(canvas.texts[TextIds.EMPTY_SLOT], canvas.slotNames[slot]);
    }
}
