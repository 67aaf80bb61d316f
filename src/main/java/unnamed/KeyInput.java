/*
 * Turns key and pointer events into per-frame bit sets shared by the event thread and the frame
 * loop. The synchronized event methods add to pendingKeys and heldKeys. startFrame then moves the
 * pending presses into pressedKeys, which pressed, held and anyPressed read for the rest of the
 * frame. A history of the last eight pressed bits lets matches check a typed sequence, and the
 * touch flags stay set until reset clears them.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Key state as bit flags: 1 up, 2 down, 4 left, 8 right, 16 << d the digit d, 16384 '*', 32768 '#',
 * 65536 left soft key, 131072 right soft key, 262144 fire. GameCanvas feeds it from the event
 * thread; presses wait in pendingKeys until the next frame starts, so a frame sees them all at once.
 */
public final class KeyInput {
    private static int pendingKeys;
    private static int pressedKeys;
    private static int heldKeys;
    /** The last presses, oldest first, for the cheat code. */
    private static int[] history = new int[8];
    public static boolean touchBack;
    public static boolean touchLeft;
    public static boolean touchRight;

    /**
     * The digits, '*' and '#' go by key code and the soft keys by their codes -6 and -7; anything
     * else by its game action.
     */
    public static int toBit(int keyCode, int gameAction) {
        // The key code is the character code, so the key '3' (51) gives 16 << 3 = 128.
        if (keyCode >= '0' && keyCode <= '9') return 16 << (keyCode - '0');
        if (keyCode == '*') return 16384;
        if (keyCode == '#') return 32768;
        if (keyCode == -6) return 65536;
        if (keyCode == -7) return 131072;
        switch (gameAction) {
            case Canvas.UP:
                return 1;
            case Canvas.DOWN:
                return 2;
            case Canvas.LEFT:
                return 4;
            case Canvas.RIGHT:
                return 8;
            case Canvas.FIRE:
                return 262144;
            default:
                return 0;
        }
    }

    public static synchronized void keyPressed(int keyCode, int gameAction) {
        int bit = toBit(keyCode, gameAction);
        // Keys that map to no bit are dropped and leave the history alone.
        if (bit == 0) return;
        pendingKeys |= bit;
        heldKeys |= bit;
        // Drops the oldest press to make room at the end.
        System.arraycopy(history, 1, history, 0, history.length - 1);
        history[history.length - 1] = bit;
    }

    public static synchronized void keyReleased(int keyCode, int gameAction) {
        // Only the held bit is cleared, so a press and release within one frame still reaches
        // pressedKeys through pendingKeys.
        heldKeys &= ~toBit(keyCode, gameAction);
    }

    /** Bottom-right corner is back, the left and right thirds turn pages. */
    public static synchronized void pointerPressed(int x, int y) {
        // A corner tap counts only as back, not as a page turn; taps in the middle, x from 80 to
        // 159, set nothing.
        if (x > 180 && y > 290) touchBack = true;
        else if (x < 80) touchLeft = true;
        else if (x >= 160) touchRight = true;
    }

    /** Called by GameCanvas as each frame starts. */
    public static synchronized void startFrame() {
        // Presses that arrive during a frame wait for the next startFrame, so each press is seen
        // in exactly one frame.
        pressedKeys = pendingKeys;
        pendingKeys = 0;
    }

    public static boolean pressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    /** A key pressed this frame counts as held, so a tap shorter than a frame is still seen. */
    public static boolean held(int mask) {
        return ((heldKeys | pressedKeys) & mask) != 0;
    }

    public static boolean anyPressed() {
        return pressedKeys != 0;
    }

    /**
     * Clears only this frame's presses, so later checks in the same frame ignore a press already
     * used; pending presses still arrive next frame.
     */
    public static void clear() {
        pressedKeys = 0;
    }

    public static synchronized void reset() {
        pendingKeys = 0;
        pressedKeys = 0;
        heldKeys = 0;
        touchBack = false;
        touchLeft = false;
        touchRight = false;
    }

    public static synchronized boolean matches(int[] code) {
        // Compares the code with the newest entries: a four-entry code is checked against
        // history[4] to history[7].
        int start = history.length - code.length;
        for (int index = 0; index < code.length; index++) {
            if (history[start + index] != code[index]) return false;
        }
        return true;
    }
}
