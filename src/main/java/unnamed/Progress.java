/*
 * A shared holder of one open flag per game mode, indexed directly by mode number.
 */
package unnamed;

/**
 * Which game modes are open: [1] special, [2] and [3] puzzle, [4] endless; 1 means open.
 * GameCanvas derives it from the level tables.
 */
public final class Progress {
    public int[] modeUnlocked = new int[5];
}
