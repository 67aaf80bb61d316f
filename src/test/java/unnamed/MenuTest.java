/*
 * Drives the main menu through the Emulator helpers by pressing keys, touching the screen and
 * stepping frames. It checks the help pages, the scrolling credits, the sound settings and the two
 * ways out of the game. Each test starts from Emulator.atMainMenu and steps back to screen state 6
 * before choosing the next entry. The shared static Emulator.platformRequests list is emptied
 * before a test reads it, so that entries left by other tests do not count.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MenuTest {
    @Test
    public void helpTurnsElevenPagesByKeysAndTouchAndScrollsALongPage() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        // Paging wraps both ways across the eleven pages: LEFT from page 0 lands on 10, then two
        // RIGHT presses go 10, 0, 1, and turning a page resets textScroll to 0.
        Emulator.choose(canvas, TextIds.MENU_HELP, 9);
        Emulator.frames(canvas, 3);
        assertTrue("the first page is taller than its box", canvas.screen.textScroll < 0);
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals(10, canvas.screen.cursorIndex);
        assertEquals(0, canvas.screen.textScroll);
        LevelTest.press(canvas, Emulator.RIGHT, 2);
        assertEquals(1, canvas.screen.cursorIndex);
        // A touch near the left edge turns back a page and one near the right edge turns forward,
        // each taking effect on the next frame; the touch at 230, 310 in the bottom-right corner
        // leaves help.
        canvas.pointerPressed(10, 150);
        Emulator.frames(canvas, 1);
        assertEquals(0, canvas.screen.cursorIndex);
        canvas.pointerPressed(220, 150);
        Emulator.frames(canvas, 1);
        assertEquals(1, canvas.screen.cursorIndex);
        canvas.pointerPressed(230, 310);
        Emulator.stepTo(canvas, 6);
    }

    @Test
    public void aboutScrollsTheCreditsFasterWhileDownIsHeld() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        Emulator.choose(canvas, TextIds.MENU_ABOUT, 10);
        // The credits rise one pixel per frame on their own and ten per frame while DOWN is held,
        // so two held frames take creditY[0] from top - 1 to top - 21, and one frame after release
        // gives top - 22.
        Emulator.frames(canvas, 1);
        int top = canvas.screen.creditY[0];
        Emulator.frames(canvas, 1);
        assertEquals(top - 1, canvas.screen.creditY[0]);
        canvas.keyPressed(Emulator.DOWN);
        Emulator.frames(canvas, 2);
        assertEquals(top - 21, canvas.screen.creditY[0]);
        canvas.keyReleased(Emulator.DOWN);
        Emulator.frames(canvas, 1);
        assertEquals(top - 22, canvas.screen.creditY[0]);
    }

    @Test
    public void soundTurnsOnAndOffAndTheVolumeStepsByTen() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        assertFalse(canvas.soundOn);
        // The volume moves in steps of ten and stays between 0 and 100: seven RIGHT presses reach
        // the cap of 100, three LEFT give 70, and seven more LEFT reach 0, which also turns sound
        // off and stops the music.
        Emulator.choose(canvas, TextIds.MENU_SOUND, 30);
        Emulator.press(canvas, Emulator.FIRE);
        assertTrue(canvas.soundOn);
        assertEquals(400, canvas.music.getState());
        Emulator.press(canvas, Emulator.DOWN);
        LevelTest.press(canvas, Emulator.RIGHT, 7);
        assertEquals(100, canvas.volume);
        LevelTest.press(canvas, Emulator.LEFT, 3);
        assertEquals("70 / 100", canvas.screen.volumeLines[1]);
        LevelTest.press(canvas, Emulator.LEFT, 7);
        assertEquals(0, canvas.volume);
        assertFalse(canvas.soundOn);
        assertEquals("volume 0 is silent", 0, canvas.music.getState());
        // Turning sound on again from volume 0 brings it back at 10. Once sound is off, it stays
        // off on the main menu, and the music only returns there after sound is switched on again.
        Emulator.press(canvas, Emulator.UP);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals("a silent restore plays at 10", 10, canvas.volume);
        assertEquals(400, canvas.music.getState());
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals("off is silent", 0, canvas.music.getState());
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.stepTo(canvas, 6);
        Emulator.frames(canvas, 3);
        assertEquals("and stays so on the main menu", 0, canvas.music.getState());
        Emulator.choose(canvas, TextIds.MENU_SOUND, 30);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.stepTo(canvas, 6);
        assertEquals(400, canvas.music.getState());
        // Help runs with the music stopped, and the music is playing again once the game is back
        // on the main menu.
        Emulator.choose(canvas, TextIds.MENU_HELP, 9);
        assertEquals("help is silent", 0, canvas.music.getState());
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.stepTo(canvas, 6);
        assertEquals(400, canvas.music.getState());
    }

    @Test
    public void exitEndsTheGameAfterTheMoreGamesPromptWhenThereIsAnAddress() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        // With no address, exit needs no prompt: SOFT_RIGHT first backs out to the menu, and FIRE
        // then stops the game at once.
        canvas.screen.appUrl = null;
        Emulator.choose(canvas, TextIds.MENU_EXIT, 11);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.stepTo(canvas, 6);
        Emulator.choose(canvas, TextIds.MENU_EXIT, 11);
        Emulator.press(canvas, Emulator.FIRE);
        assertFalse(canvas.running);

        // With an address, exit first shows the more-games prompt in state 101, and SOFT_RIGHT
        // there ends the game without any platform request.
        canvas = Emulator.atMainMenu();
        Emulator.platformRequests.removeAllElements();
        Emulator.choose(canvas, TextIds.MENU_EXIT, 11);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.stepTo(canvas, 101);
        assertTrue(canvas.running);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertFalse(canvas.running);
        assertTrue(Emulator.platformRequests.isEmpty());
    }

    @Test
    public void moreGamesOpensTheJadAddressAndEnds() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        // The more-games entry passes the address to a platform request and stops the game;
        // emptying the list first makes elementAt(0) this test's request.
        Emulator.platformRequests.removeAllElements();
        Emulator.choose(canvas, TextIds.MENU_MORE_GAMES, 102);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        Emulator.stepTo(canvas, 6);
        Emulator.choose(canvas, TextIds.MENU_MORE_GAMES, 102);
        Emulator.press(canvas, Emulator.FIRE);
        assertFalse(canvas.running);
        assertEquals("http://localhost:8080/games", Emulator.platformRequests.elementAt(0));
    }
}
