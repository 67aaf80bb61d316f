/*
 * Counts FIRE presses against a target while a frame countdown runs. update is called once a frame
 * and fixes the result as won or lost. After that it keeps counting shown frames, so canContinue
 * can hold the result on screen for ten frames.
 */
package unnamed;

/**
 * A plain stand-in for the level play, which the first commit does not hold: a countdown of
 * TIME frames (about 10 seconds), each FIRE press a hit. Reaching the target before the time ends
 * wins; the score and the stars come from the time left.
 */
public final class Game {
    public static final int TIME = 150;
    public boolean ready;
    /** 0 playing, 1 won, 2 lost. */
    public int result;
    public int target;
    public int hits;
    public int timeLeft = TIME;
    public int score;
    public int stars;
    private int shownFrames;

    public Game(int level) {
        // Integer division adds one hit every four levels: level 0 needs 5 hits, level 8 needs 7.
        target = 5 + level / 4;
    }

    /** One frame; after the result it counts the frames the result has been shown. */
    public final void update() {
        if (result != 0) {
            shownFrames++;
            return;
        }
        if (KeyInput.pressed(262144)) hits++;
        if (hits >= target) {
            result = 1;
            score = timeLeft * 10;
            // With TIME 150, 75 or more frames left give 2 stars and 38 to 74 give 1; fewer leave
            // stars at 0.
            if (timeLeft * 2 >= TIME) stars = 2;
            else if (timeLeft * 4 >= TIME) stars = 1;
        } else if (--timeLeft == 0) result = 2;
        ready = result != 0;
    }

    public final boolean canContinue() {
        return shownFrames >= 10;
    }
}
