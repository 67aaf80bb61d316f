/*
 * Checks the save slots: making a new player in a slot, reloading saved data on a fresh canvas,
 * refusing bad names and overwriting a filled slot. A second launch is imitated by calling
 * saveLevels and saveSettings and then building Emulator.canvasWithSaves. Only data written by
 * those two calls is expected to come back.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PlayerTest {
    @Test
    public void aNewPlayerTakesTheSlotAndStartsWithFreshLevels() throws Exception {
        // Slot and character are both 1 here. The name is padded to five characters, the first
        // story level starts open as "1" and the second closed as "0", and 21 puzzle levels are
        // set up.
        GameCanvas canvas = Emulator.newPlayer(Emulator.toSlotList(Emulator.newCanvas()), 1, 1);
        assertEquals("A    ", canvas.playerName);
        assertEquals("A    ", canvas.slotNames[1]);
        assertEquals(1, canvas.slotCharacters[1]);
        assertEquals(1, canvas.playerCharacter);
        assertTrue(canvas.dataLoaded);
        assertEquals("1", canvas.storyLevels[0][0]);
        assertEquals("0", canvas.storyLevels[1][0]);
        assertEquals(21, canvas.puzzleLevels.length);
    }

    @Test
    public void aReturningPlayerFindsWhatAnEarlierLaunchSaved() throws Exception {
        GameCanvas first = Emulator.newPlayer(Emulator.toSlotList(Emulator.newCanvas()), 2, 1);
        Emulator.choose(first, TextIds.MENU_SOUND, 30);
        Emulator.press(first, Emulator.DOWN);
        Emulator.press(first, Emulator.RIGHT);
        assertEquals(60, first.volume);
        first.storyLevels[1][0] = "1";
        first.saveLevels();
        first.saveSettings();

        // The new canvas lists slot 2 under its saved name and slot 0 as empty. Two DOWN presses
        // select slot 2, and FIRE loads its character, the volume of 60 reached with one RIGHT
        // step, and the opened second level.
        GameCanvas second = Emulator.toSlotList(Emulator.canvasWithSaves());
        assertEquals("A    ", second.slotNames[2]);
        assertEquals(second.texts[TextIds.EMPTY_SLOT], second.slotNames[0]);
        Emulator.press(second, Emulator.DOWN);
        Emulator.press(second, Emulator.DOWN);
        Emulator.press(second, Emulator.FIRE);
        Emulator.stepTo(second, 6);
        assertEquals(2, second.slotIndex);
        assertEquals(1, second.playerCharacter);
        assertEquals(60, second.volume);
        assertEquals("1", second.storyLevels[1][0]);
    }

    @Test
    public void aBlankOrTakenNameIsRefused() throws Exception {
        GameCanvas canvas = Emulator.newPlayer(Emulator.toSlotList(Emulator.newCanvas()), 0, 0);
        canvas.saveSettings();
        canvas = Emulator.toSlotList(Emulator.canvasWithSaves());
        // Slot 1 is empty, so FIRE leads to name entry in state 28. FIRE on a blank name stays
        // there. One DOWN gives A, which slot 0 already holds, so the taken flag shows and clears
        // within 52 frames. A second DOWN gives B, which is accepted.
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.stepTo(canvas, 28);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals("blank", 28, canvas.screen.screenState);
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        assertTrue("taken", canvas.screen.inputFlag);
        Emulator.frames(canvas, 52);
        assertFalse(canvas.screen.inputFlag);
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals("B    ", canvas.playerName);
        assertEquals(29, canvas.screen.screenState);
    }

    @Test
    public void overwritingAFilledSlotAsksThenMakesANewPlayerThere() throws Exception {
        GameCanvas canvas = Emulator.newPlayer(Emulator.toSlotList(Emulator.newCanvas()), 0, 0);
        canvas.storyLevels[1][0] = "1";
        canvas.saveLevels();
        canvas.saveSettings();
        canvas = Emulator.toSlotList(Emulator.canvasWithSaves());
        // SOFT_RIGHT on a filled slot opens a yes/no panel. A second SOFT_RIGHT answers no and
        // stays on the slot list, while SOFT_RIGHT followed by SOFT_LEFT answers yes and goes to
        // name entry for slot 0.
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertTrue(canvas.screen.subMenuFlag);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertFalse("no closes the panel", canvas.screen.subMenuFlag);
        assertEquals(26, canvas.screen.screenState);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.press(canvas, Emulator.SOFT_LEFT);
        Emulator.stepTo(canvas, 28);
        assertEquals(0, canvas.slotIndex);
        // UP from a blank name gives 9. The new player starts with fresh levels, so level 2 is
        // closed again.
        Emulator.press(canvas, Emulator.UP);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.stepTo(canvas, 6);
        assertEquals("9    ", canvas.slotNames[0]);
        assertEquals("the old player's levels stay behind", "0", canvas.storyLevels[1][0]);
    }
}
