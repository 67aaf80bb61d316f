/*
 * Plays whole levels through the real canvas, from the main menu to a result and back, and checks
 * the save tables and menu positions they leave. Static helpers build every path: cheated opens
 * everything with the digit cheat, mode and firstStoryLevel walk the menus, play waits for state
 * 5, win and lose step until game.result is 1 or 2, and choose picks an entry of the result list.
 * Each test starts from atMainMenu, whose newCanvas deletes every record store, so no test sees
 * another's saves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LevelTest {
    /** A new player at the main menu, with every mode and level opened by the cheat. */
    static GameCanvas cheated() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        // The digits 1, 3, 7, 9 are the code KeyInputTest matches, followed by '*'.
        String keys = "1379*";
        for (int index = 0; index < keys.length(); index++) Emulator.press(canvas, keys.charAt(index));
        assertTrue(canvas.unlockAll);
        return canvas;
    }

    /** From the main menu: Start, then the mode at row. */
    static void mode(GameCanvas canvas, int row, int screen) throws Exception {
        // Start leads to screen 8, where rows are the modes; a screen of 0 skips the wait, for a
        // mode that loads at once.
        Emulator.choose(canvas, TextIds.MENU_START, 8);
        for (int index = 0; index < row; index++) Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.FIRE);
        if (screen != 0) Emulator.stepTo(canvas, screen);
    }

    static void press(GameCanvas canvas, int keyCode, int times) {
        for (int index = 0; index < times; index++) Emulator.press(canvas, keyCode);
    }

    /** A new player playing story level 1. */
    static GameCanvas firstStoryLevel() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        mode(canvas, 0, 1);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.FIRE);
        play(canvas);
        return canvas;
    }

    /** Steps through the loading to the level being played. */
    static void play(GameCanvas canvas) {
        // The loading gets at most 20 frames to reach state 5, and a new level must not start with
        // a result.
        for (int frame = 0; frame < 20 && GameCanvas.currentState != 5; frame++) Emulator.frames(canvas, 1);
        assertEquals(5, GameCanvas.currentState);
        assertEquals(0, canvas.game.result);
    }

    /** Plays the level to a win, hitting every gap frames, and waits for the list. */
    static void win(GameCanvas canvas, int gap) {
        // A gap of 0 presses fire every frame; a larger gap makes a slower win, as the best-score
        // test does with 20. The final 10 frames let the result list appear.
        while (canvas.game.result == 0) {
            Emulator.frames(canvas, gap);
            Emulator.press(canvas, Emulator.FIRE);
        }
        assertEquals(1, canvas.game.result);
        Emulator.frames(canvas, 10);
    }

    static void lose(GameCanvas canvas) {
        while (canvas.game.result == 0) Emulator.frames(canvas, 1);
        // Result 2 is the loss reached by only letting frames pass.
        assertEquals(2, canvas.game.result);
        Emulator.frames(canvas, 10);
    }

    /** Chooses an entry of the result list; 1 (main menu) and 2 (end the level) are confirmed. */
    static void choose(GameCanvas canvas, int entry) throws Exception {
        press(canvas, Emulator.DOWN, entry);
        Emulator.press(canvas, Emulator.FIRE);
        // Entries 1 and 2 ask for confirmation, given with the left soft key.
        if (entry > 0) Emulator.press(canvas, Emulator.SOFT_LEFT);
    }

    @Test
    public void storyWinsThenNextThenALossBackToTheLevelKeys() throws Exception {
        GameCanvas canvas = firstStoryLevel();
        win(canvas, 0);
        Game first = canvas.game;
        choose(canvas, 0);
        play(canvas);
        // Entry 0 after a win loads a new Game for level index 1.
        assertNotSame(first, canvas.game);
        assertEquals(1, canvas.screen.levelIndex);
        lose(canvas);
        choose(canvas, 1);
        Emulator.stepTo(canvas, 1);
        assertFalse(canvas.playing);
        assertNull(canvas.game);
        // Story rows hold the open flag, best score and stars as strings: the won first level
        // keeps its score and 2 stars, the second is open with score 0, the third stays shut.
        assertEquals(String.valueOf(first.score), canvas.storyLevels[0][1]);
        assertEquals("2", canvas.storyLevels[0][2]);
        assertEquals("1", canvas.storyLevels[1][0]);
        assertEquals("0", canvas.storyLevels[1][1]);
        assertEquals("a loss opens nothing", "0", canvas.storyLevels[2][0]);
    }

    @Test
    public void mainMenuAfterAnEarlierEndReturnsToTheMenus() throws Exception {
        GameCanvas canvas = firstStoryLevel();
        win(canvas, 0);
        // Entry 2 ends the level; on screen 1, fire and right then choose the second level
        // directly.
        choose(canvas, 2);
        Emulator.stepTo(canvas, 1);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        play(canvas);
        assertEquals(1, canvas.screen.levelIndex);
        win(canvas, 0);
        choose(canvas, 1);
        Emulator.stepTo(canvas, 1);
    }

    @Test
    public void aWonLevelSkippedToAfterALossOpensForTheKeys() throws Exception {
        GameCanvas canvas = firstStoryLevel();
        win(canvas, 0);
        choose(canvas, 0);
        play(canvas);
        lose(canvas);
        choose(canvas, 0);
        play(canvas);
        assertEquals(2, canvas.screen.levelIndex);
        win(canvas, 0);
        choose(canvas, 1);
        Emulator.stepTo(canvas, 1);
        assertEquals("1", canvas.storyLevels[2][0]);
        Emulator.press(canvas, Emulator.FIRE);
        // Index 2 was reached by next after the loss at index 1; winning it marks it open, so
        // three rights now land on index 3.
        press(canvas, Emulator.RIGHT, 3);
        assertEquals("the keys reach level 4", 3, canvas.screen.cursorIndex);
    }

    @Test
    public void specialWinBackToTheMainMenu() throws Exception {
        GameCanvas canvas = cheated();
        mode(canvas, 1, 19);
        press(canvas, Emulator.RIGHT, 3);
        Emulator.press(canvas, Emulator.FIRE);
        play(canvas);
        // Integer division makes 3 / 4 zero, so the fourth special level's target is 5.
        assertEquals(5 + 3 / 4, canvas.game.target);
        win(canvas, 0);
        choose(canvas, 1);
        Emulator.stepTo(canvas, 6);
        assertEquals(0, canvas.gameMode);
        // The name entry draws with the images that the level released and the menus reloaded.
        canvas.screen.setScreen(28);
        Emulator.frames(canvas, 1);
    }

    @Test
    public void puzzleWinEndedFromTheListOpensTheNextPuzzle() throws Exception {
        GameCanvas canvas = cheated();
        mode(canvas, 2, 20);
        Emulator.press(canvas, Emulator.DOWN);
        Emulator.press(canvas, Emulator.RIGHT);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.FIRE);
        play(canvas);
        assertEquals(7, canvas.screen.stageColumn);
        win(canvas, 0);
        choose(canvas, 2);
        Emulator.stepTo(canvas, 6);
        // Ending the won puzzle with entry 2 still saves it as open with a nonzero score and opens
        // puzzle 8.
        assertEquals("1", canvas.puzzleLevels[7][0]);
        assertFalse(canvas.puzzleLevels[7][1].equals("0"));
        assertEquals("1", canvas.puzzleLevels[8][0]);
    }

    @Test
    public void endlessCountsStagesAndKeepsTheBest() throws Exception {
        GameCanvas canvas = cheated();
        mode(canvas, 3, 0);
        play(canvas);
        win(canvas, 0);
        choose(canvas, 0);
        play(canvas);
        // Entry 0 after an endless win counts stage 2; the loss then keeps a best of 1 and puts
        // the stage back to 1.
        assertEquals(2, canvas.endlessStage);
        lose(canvas);
        choose(canvas, 1);
        Emulator.stepTo(canvas, 6);
        assertEquals(1, canvas.endlessBest);
        assertEquals(1, canvas.endlessStage);
    }

    @Test
    public void pauseResumesHelpsAndEndsTheLevel() throws Exception {
        GameCanvas canvas = firstStoryLevel();
        Emulator.frames(canvas, 5);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertTrue(GameCanvas.paused);
        int timeLeft = canvas.game.timeLeft;
        Emulator.frames(canvas, 5);
        assertEquals("no time passes", timeLeft, canvas.game.timeLeft);
        Emulator.press(canvas, Emulator.FIRE);
        assertFalse(GameCanvas.paused);
        Emulator.press(canvas, Emulator.SOFT_LEFT);
        press(canvas, Emulator.DOWN, 2);
        Emulator.press(canvas, Emulator.FIRE);
        assertTrue(canvas.screen.detailMode);
        Emulator.press(canvas, Emulator.LEFT);
        // Left from the page the help opens on wraps to index 10, the last.
        assertEquals("help pages wrap", 10, canvas.screen.cursorIndex);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertFalse(canvas.screen.detailMode);
        press(canvas, Emulator.DOWN, 3);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.SOFT_RIGHT);
        assertTrue("no returns to the pause menu", GameCanvas.paused);
        // The last path ends the level from the pause menu, confirms with the left soft key and
        // returns to the level keys on screen 1.
        press(canvas, Emulator.DOWN, 3);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.SOFT_LEFT);
        Emulator.stepTo(canvas, 1);
        assertFalse(canvas.playing);
    }

    @Test
    public void nextMovesToTheNextChapterAndIsRefusedAfterTheLastLevels() throws Exception {
        GameCanvas canvas = cheated();
        mode(canvas, 0, 1);
        Emulator.press(canvas, Emulator.FIRE);
        press(canvas, Emulator.RIGHT, 7);
        Emulator.press(canvas, Emulator.FIRE);
        play(canvas);
        win(canvas, 0);
        choose(canvas, 0);
        play(canvas);
        // Seven rights reach index 7, the chapter's last level; next goes to row 1, level 0,
        // overall index 8, whose target 5 + 8 / 4 is 7.
        assertEquals(1, canvas.screen.cursorRow);
        assertEquals(0, canvas.screen.levelIndex);
        assertEquals(5 + 8 / 4, canvas.game.target);

        // The menu positions are set by hand to each mode's last level, and assertLastLevel plays
        // from each of them.
        canvas.screen.cursorRow = 6;
        canvas.screen.levelIndex = 7;
        assertLastLevel(canvas);
        canvas.gameMode = 2;
        canvas.screen.stageRow = 15;
        assertLastLevel(canvas);
        canvas.gameMode = 3;
        canvas.screen.stageColumn = 20;
        assertLastLevel(canvas);
    }

    /** Ends the level being played, starts the one the menus hold, wins it and asks for the next. */
    private static void assertLastLevel(GameCanvas canvas) throws Exception {
        // changeState(2) ends the level in play, so the level the menus now hold loads.
        canvas.changeState(2);
        play(canvas);
        win(canvas, 0);
        // Fire on the first entry asks for next; two frames later the state is still 5 with no
        // restart, which shows the request was refused.
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.frames(canvas, 2);
        assertEquals(5, GameCanvas.currentState);
        assertFalse(canvas.restarting);
    }

    @Test
    public void aSlowerWinKeepsTheBestScoreAndStars() throws Exception {
        GameCanvas canvas = firstStoryLevel();
        win(canvas, 0);
        choose(canvas, 1);
        assertEquals("saved before the answer", String.valueOf(canvas.game.score), canvas.storyLevels[0][1]);
        Emulator.stepTo(canvas, 1);
        String best = canvas.storyLevels[0][1];
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.press(canvas, Emulator.FIRE);
        play(canvas);
        // A fire every 20 frames wins with a lower score, which must not replace the best, while
        // the stars stay 2.
        win(canvas, 20);
        choose(canvas, 1);
        assertEquals(best, canvas.storyLevels[0][1]);
        assertEquals("2", canvas.storyLevels[0][2]);
        // A new launch on the same stores, where fire picks slot 0 again.
        canvas = Emulator.toSlotList(Emulator.canvasWithSaves());
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.stepTo(canvas, 6);
        assertEquals("saved", best, canvas.storyLevels[0][1]);
    }
}
