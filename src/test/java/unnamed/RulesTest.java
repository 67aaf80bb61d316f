/*
 * Checks how cleared chapters, cleared puzzles, the endless best and stars open modes, reward
 * boxes and achievements, and how the records screen and the cheat keys behave. Tests write scores
 * straight into storyLevels and puzzleLevels. They then call Emulator.relaunch or loadStats so
 * that the flags are worked out again from that data.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RulesTest {
    /**
     * Each chapter spans eight story rows, and a score in column 1 of its last row counts as
     * clearing it; chapter 2, for example, writes row 23.
     */
    private static void clearChapter(GameCanvas canvas, int chapter) {
        canvas.storyLevels[8 * chapter + 7][1] = "500";
    }

    /**
     * Gives every puzzle from first to first + count - 1 a score of 300.
     */
    private static void clearPuzzles(GameCanvas canvas, int first, int count) {
        for (int index = first; index < first + count; index++) canvas.puzzleLevels[index][1] = "300";
    }

    @Test
    public void modesOpenWithChaptersOneToFour() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        // Mode 1 is refused while chapter 0 is uncleared, so the screen stays in state 8. Clearing
        // chapter n opens mode n + 1, so chapters 0 to 3 open modes 1 to 4.
        LevelTest.mode(canvas, 1, 8);
        assertEquals("special refused", 8, canvas.screen.screenState);
        assertArrayEquals(new int[] {1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, canvas.screen.levelStatus);
        clearChapter(canvas, 0);
        canvas = Emulator.relaunch(canvas);
        assertArrayEquals(new int[] {0, 1, 0, 0, 0}, canvas.progress.modeUnlocked);
        LevelTest.mode(canvas, 1, 19);
        clearChapter(canvas, 1);
        clearChapter(canvas, 2);
        clearChapter(canvas, 3);
        canvas = Emulator.relaunch(canvas);
        assertArrayEquals(new int[] {0, 1, 1, 1, 1}, canvas.progress.modeUnlocked);
        assertEquals(1, canvas.screen.levelStatus[4]);
    }

    @Test
    public void rewardBoxesFollowTheChaptersAndTheCharacter() throws Exception {
        GameCanvas canvas = Emulator.newPlayer(Emulator.toSlotList(Emulator.newCanvas()), 1, 1);
        clearChapter(canvas, 0);
        clearChapter(canvas, 6);
        canvas = Emulator.relaunch(canvas);
        // Box 0 is lit from the start and chapter 0 adds box 1. With character 1, chapter 6 lights
        // boxes 6, 7 and 13. After switching to character 0, loadStats lights box 5 instead of 6,
        // so that ending box follows the character.
        assertArrayEquals(new int[] {1, 1, 0, 0, 0, 0, 1, 1, 0, 0, 0, 0, 0, 1}, canvas.screen.levelStatus);
        canvas.playerCharacter = 0;
        canvas.loadStats();
        assertEquals("the boy's ending", 1, canvas.screen.levelStatus[5]);
        assertEquals(0, canvas.screen.levelStatus[6]);
    }

    @Test
    public void achievementsFromChaptersPuzzlesEndlessAndStars() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        clearChapter(canvas, 2);
        clearPuzzles(canvas, 0, 7);
        clearPuzzles(canvas, 7, 6);
        canvas.endlessBest = 19;
        canvas = Emulator.relaunch(canvas);
        // Chapter 2 gives achievement 2, the puzzle groups of seven and six give 7 and 8, and an
        // endless best of 19 gives 11.
        assertArrayEquals(new int[] {0, 0, 1, 0, 0, 0, 0, 1, 1, 0, 0, 1, 0, 0, 0}, canvas.achievements);
        // Two stars on all 56 story rows and an endless best of 32 add achievements 13 and 14 and
        // one more, raising the count to 7.
        for (int row = 0; row < 56; row++) canvas.storyLevels[row][2] = "2";
        canvas.endlessBest = 32;
        canvas.loadStats();
        assertEquals(1, canvas.achievements[14]);
        assertEquals(1, canvas.achievements[13]);
        assertEquals(7, canvas.achievementCount);
    }

    @Test
    public void recordsPageThroughTheEarnedAchievements() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        clearChapter(canvas, 0);
        clearPuzzles(canvas, 3, 1);
        canvas.endlessBest = 12;
        canvas = Emulator.relaunch(canvas);
        Emulator.choose(canvas, TextIds.MENU_RECORDS, 31);
        assertEquals(canvas.playerName, canvas.screen.recordName);
        assertEquals(500, canvas.screen.storyRecord);
        assertEquals(12, canvas.screen.endlessRecord);
        assertEquals(300, canvas.screen.puzzleRecord);
        assertEquals(3, canvas.achievementCount);
        // Each pair is the achievement index and its position after one RIGHT press. The earned 0,
        // 7 and 11 come in order, then -1 at position 0, then the list wraps to the first; LEFT
        // from the first goes back to -1.
        int[][] pages = {{0, 1}, {7, 2}, {11, 3}, {-1, 0}, {0, 1}};
        for (int index = 0; index < pages.length; index++) {
            Emulator.press(canvas, Emulator.RIGHT);
            assertEquals(pages[index][0], canvas.achievementIndex);
            assertEquals(pages[index][1], canvas.achievementPosition);
        }
        Emulator.press(canvas, Emulator.LEFT);
        assertEquals(-1, canvas.achievementIndex);
        assertEquals(0, canvas.achievementPosition);
    }

    @Test
    public void theCheatThenStarOpensModesAndRewardBoxes() throws Exception {
        GameCanvas canvas = Emulator.atMainMenu();
        String keys = "3179*";
        // These keys in this order leave unlockAll off. LevelTest.cheated supplies a canvas where
        // it is on, and there mode 3 starts endless play.
        for (int index = 0; index < keys.length(); index++) Emulator.press(canvas, keys.charAt(index));
        assertFalse("wrong order", canvas.unlockAll);
        canvas = LevelTest.cheated();
        LevelTest.mode(canvas, 3, 0);
        assertEquals("endless starts", 2, GameCanvas.currentState);

        canvas = Emulator.atMainMenu();
        Emulator.choose(canvas, TextIds.MENU_REWARDS, 23);
        keys = "1379";
        // On the rewards screen the digits alone leave box 10 closed. The following '*' sets
        // rewardsUnlocked, after which FIRE opens the box in state 25.
        for (int index = 0; index < keys.length(); index++) Emulator.press(canvas, keys.charAt(index));
        LevelTest.press(canvas, Emulator.DOWN, 2);
        Emulator.press(canvas, Emulator.FIRE);
        assertEquals("box 10 closed", 23, canvas.screen.screenState);
        Emulator.press(canvas, '*');
        assertTrue(canvas.rewardsUnlocked);
        Emulator.press(canvas, Emulator.FIRE);
        Emulator.stepTo(canvas, 25);
    }
}
